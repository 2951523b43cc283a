/*
 * Counts how often a product name has been added. Summaries sort by count descending, then by name
 * case-insensitively, so a count of 5 comes before a count of 2. equals and hashCode use both name
 * and count, so a summary changed in place no longer matches its old hash.
 */
package com.gitlab.obverio.cebula.expirydate.model;

import java.util.Objects;

public class ProductSummary implements Comparable<ProductSummary> {

    private String name;
    private int count;

    ProductSummary(String name, int count) {
        this.name = name;
        this.count = count;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        ProductSummary that = (ProductSummary) o;
        if (count != that.count) return false;
        return Objects.equals(name, that.name);
    }

    @Override
    public int hashCode() {
        int result = name != null ? name.hashCode() : 0;
        result = 31 * result + count;
        return result;
    }

    public String getName() {
        return name;
    }

    public int getCount() {
        return count;
    }

    @Override
    public int compareTo(ProductSummary productSummary) {
        //Reverse order
        int compare = Integer.compare(productSummary.count, count);
        if (compare != 0) {
            return compare;
        }
        return CollatorProvider.provide().compare(name.toLowerCase(), productSummary.name.toLowerCase());
    }

    void increaseCount() {
        count++;
    }

    void decreaseCount() {
        // There is no lower bound; the count can go below zero.
        count--;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void addCount(int increment) {
        count += increment;
    }

}
