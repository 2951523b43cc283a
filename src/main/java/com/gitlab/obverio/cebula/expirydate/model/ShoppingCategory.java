/*
 * Lists the shopping categories, each with a lower-case display name. ShoppingListItem sorts by
 * this name, and fromName maps it back to a constant.
 */
package com.gitlab.obverio.cebula.expirydate.model;

import java.util.Arrays;

public enum ShoppingCategory {
    ALCOHOL("alcohol"),
    BREAD("bread"),
    COSMETIC("cosmetic"),
    DAIRY("dairy"),
    DRY("dry"),
    FROZEN("frozen"),
    FRUITS_AND_VEGETABLES("fruits and vegetables"),
    LIQUID("liquid"),
    MEAT("meat"),
    OTHER("other"),
    SAUCE("sauce"),
    SNACK("snack"),
    SPICE("spice"),
    SWEET("sweet");

    private final String name;

    ShoppingCategory(final String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    /**
     * Needs an exact, case-sensitive match on the display name; "Dairy" or null throws
     * IllegalArgumentException instead of returning null.
     */
    public static ShoppingCategory fromName(final String name) {
        return Arrays.stream(ShoppingCategory.values())
                .filter(shoppingCategory -> shoppingCategory.getName().equals(name))
                .findFirst()
                .orElseThrow(() -> new IllegalArgumentException("No shopping category with name " + name));

    }

}
