/*
 * Describes a kind of product by its name and the days it stays fresh after opening, plus the
 * barcodes linked to it. Equality, hashing and ordering use only the name and fresh days, so two
 * templates with different barcodes are equal. Ordering is by name, compared case-insensitively
 * with the shared collator, then by fresh days ascending.
 */
package com.gitlab.obverio.cebula.expirydate.model;

import java.io.Serializable;
import java.text.Collator;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Objects;
import java.util.Set;

public class ProductTemplate implements Comparable<ProductTemplate>, Serializable {

    private String name;
    private final int freshDaysAfterOpen;
    /**
     * getBarcodes hands out a read-only view; changes go through the add, remove and set methods.
     */
    private final Set<String> barcodes;

    public ProductTemplate(String name, int freshDaysAfterOpen) {
        this.name = name;
        this.freshDaysAfterOpen = freshDaysAfterOpen;
        barcodes = new HashSet<>();
    }

    /**
     * Stores the given set itself, not a copy. The add and remove methods then change that
     * caller's set, and they need it to be mutable.
     */
    public ProductTemplate(String name, int freshDaysAfterOpen, Set<String> barcodes) {
        this.name = name;
        this.freshDaysAfterOpen = freshDaysAfterOpen;
        this.barcodes = barcodes;
    }

    public String getName() {
        return name;
    }

    public int getFreshDaysAfterOpen() {
        return freshDaysAfterOpen;
    }

    /**
     * Null and empty barcodes are ignored. Because this is a set, a barcode that is already
     * present is not added twice.
     */
    void addBarcode(String barcode) {
        if (barcode == null) {
            return;
        }

        if (barcode.equals("")) {
            return;
        }

        barcodes.add(barcode);
    }

    void removeBarcode(String barcode) {
        barcodes.remove(barcode);
    }

    public Set<String> getBarcodes() {
        return Collections.unmodifiableSet(barcodes);
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        ProductTemplate that = (ProductTemplate) o;
        if (freshDaysAfterOpen != that.freshDaysAfterOpen) return false;
        return Objects.equals(name, that.name);
    }

    @Override
    public int hashCode() {
        int result = name != null ? name.hashCode() : 0;
        result = 31 * result + freshDaysAfterOpen;
        return result;
    }

    @Override
    public int compareTo(ProductTemplate productTemplate) {
        Collator collator = CollatorProvider.provide();
        int compare = collator.compare(name.toLowerCase(), productTemplate.name.toLowerCase());
        if (compare != 0) {
            return compare;
        }
        return Integer.compare(freshDaysAfterOpen, productTemplate.freshDaysAfterOpen);
    }

    /**
     * Clears the set and refills it; duplicates in the list collapse into one entry.
     */
    public void setBarcodes(List<String> barcodes) {
        this.barcodes.clear();
        this.barcodes.addAll(barcodes);
    }

    /**
     * The name is part of equals and hashCode, so renaming changes both.
     */
    public void setName(String name) {
        this.name = name;
    }

    /**
     * Unlike addBarcode, this adds every element as given, with no null or empty check.
     */
    public void addBarcodes(Collection<? extends String> barcodes) {
        this.barcodes.addAll(barcodes);
    }

    @Override
    public String toString() {
        return "ProductTemplate{" +
                "name='" + name + '\'' +
                ", freshDaysAfterOpen=" + freshDaysAfterOpen +
                ", barcodes=" + barcodes +
                '}';
    }

    /**
     * Removes each listed barcode; any that are not present are ignored.
     */
    void removeBarcodes(Set<String> toRemove) {
        barcodes.removeAll(toRemove);
    }
}
