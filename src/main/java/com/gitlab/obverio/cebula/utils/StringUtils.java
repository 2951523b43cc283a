package com.gitlab.obverio.cebula.utils;

import java.text.Normalizer;
import java.util.Locale;

public class StringUtils {

    public static String getFreshDaysAfterOpen(int days) {
        String day;
        if (days == 1)
            day = "day";
        else
            day = "days";
        // Locale.ENGLISH keeps the digits Western, e.g. 1 gives "1 day" and 3 gives "3 days".
        return String.format(Locale.ENGLISH, "%d ", days) + day;
    }

    // Query words must match consecutive name words; the last query word may be a prefix
    public static boolean matchWords(String name, String query) {
        name = normalize(name);
        query = normalize(query).trim();

        // A blank query matches nothing.
        if (query.isEmpty())
            return false;

        String[] querySplitted = query.split("\\s+");
        int lastWordIndexInQuery = querySplitted.length - 1;
        String lastWordInQuery = querySplitted[lastWordIndexInQuery];
        int queryIndex = 0;
        String[] nameSplitted = name.split("\\s+");
        for (int nameIndex = 0; nameIndex < nameSplitted.length; nameIndex++) {
            String nameWord = nameSplitted[nameIndex];
            // Once every earlier query word has matched, the last one only needs to start a name
            // word, so "green te" matches "green tea".
            if (queryIndex == lastWordIndexInQuery && nameWord.startsWith(lastWordInQuery))
                return true;

            // After a partial match, a name word that differs restarts the search one word after
            // where that match began, so matched words must be consecutive.
            if (nameWord.equals(querySplitted[queryIndex]))
                queryIndex += 1;
            else if (queryIndex > 0) {
                nameIndex -= queryIndex;
                queryIndex = 0;
            }
        }
        return false;
    }

    // Strips diacritics and other non-ASCII characters
    private static String normalize(String name) {
        String normalized = Normalizer.normalize(name, Normalizer.Form.NFD);
        // NFD splits accented letters into base letter plus mark, and the marks are then dropped,
        // so "é" becomes "e".
        return normalized.replaceAll("[^\\p{ASCII}]", "");
    }
}
