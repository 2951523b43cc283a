#!/bin/sh
# Does the Android build's resource step with Debian's aapt, run by Maven in generate-sources:
# unpacks the AARs that Maven copied into target/aars (and target/test-aars), puts their classes on
# the class path, packages the app's and the libraries' resources into target/resources.ap_, and
# writes R for the app and for each library package. The two library R classes kept in
# src/main/java are checked against the ids in the apk instead of being written.
set -e

T=target
FRAMEWORK=/usr/share/android-framework-res/framework-res.apk
KEPT_R="androidx.cardview androidx.recyclerview"
# Reads the app's R.txt, the first file of each awk below, into value["type name"] = final id.
READ_APP_SYMBOLS='NR == FNR { key = $2 " " $3; line = $0; sub(/^[^ ]+ [^ ]+ [^ ]+ /, "", line); value[key] = line; next }'

rm -rf "$T/aar" "$T/generated-sources/r"
mkdir -p "$T/aar" "$T/generated-sources/r" "$T/classes" "$T/test-classes"

# Classes of an AAR, and the jars in its libs/, go where javac and the tests find them.
unpack_classes() {
    for jar in "$1/classes.jar" "$1"/libs/*.jar; do
        [ -f "$jar" ] && unzip -qo "$jar" -d "$2"
    done
    return 0
}

for aar in "$T"/test-aars/*.aar; do
    [ -f "$aar" ] || continue
    dir="$T/aar/test-$(basename "$aar" .aar)"
    unzip -qo "$aar" -d "$dir"
    unpack_classes "$dir" "$T/test-classes"
done

RES_DIRS=""
PACKAGES=""
for aar in "$T"/aars/*.aar; do
    dir="$T/aar/$(basename "$aar" .aar)"
    unzip -qo "$aar" -d "$dir"
    unpack_classes "$dir" "$T/classes"
    package=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n 1)
    PACKAGES="$PACKAGES $package:$dir/R.txt"
    [ -d "$dir/res" ] || continue
    # aapt v1 reads an older resource syntax than the one these AARs were built with.
    find "$dir/res" -path '*/values*/*.xml' -exec sed -i -E \
        -e 's/<id name="([^"]*)"[[:space:]]*\/>/<item type="id" name="\1"\/>/g' \
        -e 's/(<attr name="android:[^"]*")[[:space:]]+format="[^"]*"/\1/g' \
        -e 's/<attr format="[^"]*"[[:space:]]+name="android:/<attr name="android:/g' {} +
    find "$dir/res" \( -path '*/layout*/*.xml' -o -path '*/xml*/*.xml' \) -exec sed -i 's/"@id\//"@+id\//g' {} +
    # Material's resources come first, so they win over the older copies in other libraries.
    case "$aar" in
        */material-*) RES_DIRS="-S $dir/res $RES_DIRS" ;;
        *) RES_DIRS="$RES_DIRS -S $dir/res" ;;
    esac
done

# shellcheck disable=SC2086
aapt package -f --auto-add-overlay -M src/main/AndroidManifest.xml -I "$FRAMEWORK" \
    -S src/main/res $RES_DIRS \
    -m -J "$T/generated-sources/r" -F "$T/resources.ap_" --output-text-symbols "$T"

# Each library gets an R with the entries of its own R.txt and the final ids of the app's R.txt.
for entry in $PACKAGES; do
    package=${entry%%:*}
    symbols=${entry#*:}
    case " $KEPT_R " in *" $package "*) continue ;; esac
    [ -s "$symbols" ] || continue
    out="$T/generated-sources/r/$(echo "$package" | tr . /)/R.java"
    mkdir -p "$(dirname "$out")"
    awk -v package="$package" "$READ_APP_SYMBOLS"'
        ($2 " " $3) in value {
            if (!($2 in body)) types[++count] = $2
            body[$2] = body[$2] "        public static final " $1 " " $3 " = " value[$2 " " $3] ";\n"
        }
        END {
            print "package " package ";\n\npublic final class R {"
            for (i = 1; i <= count; i++) printf "    public static final class %s {\n%s    }\n", types[i], body[types[i]]
            print "}"
        }' "$T/R.txt" "$symbols" > "$out"
done

# The R classes kept in the source must hold the ids that aapt gave (pinned in values/public.xml).
for package in $KEPT_R; do
    src="src/main/java/$(echo "$package" | tr . /)/R.java"
    awk "$READ_APP_SYMBOLS"'
        /static final class/ { type = $5 }
        /public static final int [A-Za-z_]+ = [0-9]+;/ {
            name = $5; id = $7; sub(/;/, "", id)
            expected = (type == "styleable") ? id : sprintf("0x%08x", id)
            if (value[type " " name] != expected) { print FILENAME ": " type "." name " is " expected " in the source, " value[type " " name] " in the apk"; bad = 1 }
        }
        END { exit bad }' "$T/R.txt" "$src"
done
