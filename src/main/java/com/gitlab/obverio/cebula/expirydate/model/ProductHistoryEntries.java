/*
 * Keeps a static log of product status changes in the order they were added. New entries go to the
 * end, so removeLast undoes the most recent add. Outside code gets an unmodifiable view and
 * changes the log only through these methods.
 */
package com.gitlab.obverio.cebula.expirydate.model;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class ProductHistoryEntries {

    private static List<ProductHistoryEntry> entries = new ArrayList<>();

    public static void setProductHistoryEntries(List<ProductHistoryEntry> toSet) {
        entries.clear();
        entries.addAll(toSet);
    }

    /**
     * removeAll relies on equals, which ProductHistoryEntry does not override, so only the same
     * instances are removed.
     */
    public static void removeAll(List<ProductHistoryEntry> toRemove) {
        entries.removeAll(toRemove);
    }

    public static void add(ProductHistoryEntry e) {
        entries.add(e);
    }

    /**
     * Throws IndexOutOfBoundsException when the log is empty.
     */
    public static void removeLast() {
        entries.remove(entries.size() - 1);
    }

    public static List<ProductHistoryEntry> getProductHistoryEntries() {
        return Collections.unmodifiableList(entries);
    }

    /**
     * Drops every OPENED entry for that product, matched by UUID; its NEW and USED entries stay.
     */
    public static void removeOpenedStatusFor(ExpiryProduct expiryProduct) {
        entries.removeIf(productHistoryEntry -> productHistoryEntry.getExpiryProductUUID().equals(expiryProduct.getUUID()) &&
                productHistoryEntry.getProductStatus().equals(ProductStatus.OPENED));
    }

    /**
     * Matches on exact name and fresh days, as the other stores do, and renames the matching
     * entries in place.
     */
    static void setName(ProductTemplate toChange, ProductTemplate template) {
        entries.stream()
                .filter(productHistoryEntry -> productHistoryEntry.getName().equals(toChange.getName()))
                .filter(productHistoryEntry -> productHistoryEntry.getFreshAfterOpenedDays() == toChange.getFreshDaysAfterOpen())
                .forEach(productHistoryEntry -> productHistoryEntry.setName(template.getName()));
    }
}
