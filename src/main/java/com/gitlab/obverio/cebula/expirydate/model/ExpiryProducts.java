/*
 * Keeps the app-wide product list in a static list, sorted by expiry date, then by name
 * (case-insensitive, shared collator), then by freshDaysAfterOpen. Each method that adds, replaces
 * or renames items re-sorts afterwards, so positions from getPos can change after such calls.
 * After editing a product's date or name in place, callers use notifyDataSetChange to restore the
 * order. Removal keeps the order, so the removeItem methods do not re-sort.
 */
package com.gitlab.obverio.cebula.expirydate.model;

import java.text.Collator;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.UUID;

public class ExpiryProducts {

    /**
     * Shared display formats: two-digit day and month with a four-digit year, or without the year.
     */
    public static final SimpleDateFormat expiryDateFormat = new SimpleDateFormat("dd.MM.yyyy", Locale.ENGLISH);
    public static final SimpleDateFormat expiryDateShortFormat = new SimpleDateFormat("dd.MM", Locale.ENGLISH);

    private static final List<ExpiryProduct> expiryProducts = new ArrayList<>();

    /**
     * Replaces the contents in place, so the list object handed out by getExpiryProducts stays the
     * same.
     */
    public static void setExpiryProducts(List<ExpiryProduct> toSet) {
        expiryProducts.clear();
        expiryProducts.addAll(toSet);
        sortProducts();
    }

    /**
     * Returns the backing list itself. Changes made through it bypass sorting.
     */
    public static List<ExpiryProduct> getExpiryProducts() {
        return expiryProducts;
    }

    public static void addItem(ExpiryProduct item) {
        expiryProducts.add(item);
        sortProducts();
    }

    public static void notifyDataSetChange() {
        sortProducts();
    }

    /**
     * indexOf relies on equals, which ExpiryProduct does not override, so only the same instance
     * is found. Returns -1 when it is absent.
     */
    public static int getPos(ExpiryProduct expiryProduct) {
        return expiryProducts.indexOf(expiryProduct);
    }

    /**
     * Linear scan; returns -1 when no product has this UUID.
     */
    public static int getPos(UUID uuid) {
        for (int i = 0; i < expiryProducts.size(); i++) {
            if (expiryProducts.get(i).getUUID().equals(uuid)) {
                return i;
            }
        }
        return -1;
    }

    public static boolean existsWith(UUID uuid) {
        return expiryProducts.stream().anyMatch(expiryProduct -> expiryProduct.getUUID().equals(uuid));
    }

    public static ExpiryProduct getItem(int pos) {
        return expiryProducts.get(pos);
    }

    /**
     * Throws IndexOutOfBoundsException for a position outside 0 to size-1.
     */
    public static ExpiryProduct removeItem(int pos) {
        return expiryProducts.remove(pos);
    }

    public static void removeItem(UUID uuid) {
        expiryProducts.removeIf(expiryProduct -> expiryProduct.getUUID().equals(uuid));
    }

    /**
     * List.sort is stable, so items equal on all three keys keep their relative order.
     */
    private static void sortProducts() {
        expiryProducts.sort((expiryProduct, t1) -> {
            int compare = expiryProduct.getExpiryDate().compareTo(t1.getExpiryDate());
            if (compare != 0) {
                return compare;
            }

            //Lower sensitive compare
            Collator collator = CollatorProvider.provide();
            compare = collator.compare(expiryProduct.getName().toLowerCase(), t1.getName().toLowerCase());
            if (compare != 0) {
                return compare;
            }

            return Integer.compare(expiryProduct.getFreshDaysAfterOpen(), t1.getFreshDaysAfterOpen());
        });
    }

    /**
     * Renames only products whose name equals toChange's name exactly (case-sensitive) and whose
     * fresh days match. It then re-sorts because the name is a sort key.
     */
    static void setName(ProductTemplate toChange, ProductTemplate template) {
        for (ExpiryProduct expiryProduct : expiryProducts) {
            if (!expiryProduct.getName().equals(toChange.getName())) {
                continue;
            }
            if (expiryProduct.getFreshDaysAfterOpen() != toChange.getFreshDaysAfterOpen()) {
                continue;
            }
            expiryProduct.setName(template.getName());
        }
        sortProducts();
    }

    public static int size() {
        return expiryProducts.size();
    }

    /**
     * Skips any product whose UUID already exists, so importing the same list twice adds nothing.
     * Each product that is added also bumps its name's summary count.
     */
    public static void importExpiryProducts(List<ExpiryProduct> toImport) {
        for (ExpiryProduct expiryProduct : toImport) {
            if (existsWith(expiryProduct.getUUID())) {
                continue;
            }
            expiryProducts.add(expiryProduct);
            ProductsSummaries.add(expiryProduct.getName());
        }
        sortProducts();
    }
}
