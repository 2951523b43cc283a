/*
 * Holds a product name and orders items by that name with the shared PRIMARY-strength collator, on
 * lowercased text, so "apple" and "Apple" compare equal.
 */
package com.gitlab.obverio.cebula.expirydate.model;

public class ExistingListItem implements Comparable<ExistingListItem> {

    private final String productName;

    public ExistingListItem(String productName) {
        this.productName = productName;
    }

    public String getProductName() {
        return productName;
    }

    @Override
    public int compareTo(ExistingListItem o) {
        return CollatorProvider.provide().compare(productName.toLowerCase(), o.productName.toLowerCase());
    }
}
