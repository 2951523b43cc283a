/*
 * Represents one product wanted on the planning list, with an amount and a shopping category.
 * Items sort by name only, case-insensitively with the shared collator, so two items with the same
 * name compare equal whatever their amount or category.
 */
package com.gitlab.obverio.cebula.expirydate.model;

import java.io.Serializable;

public class PlanningListItem implements Comparable<PlanningListItem>, Serializable {
    private String productName;
    /**
     * A boxed Integer: the arithmetic methods unbox it, so a null amount makes them throw
     * NullPointerException.
     */
    private Integer amount;
    private ShoppingCategory category;

    public PlanningListItem(String productName, Integer amount, ShoppingCategory category) {
        this.productName = productName;
        this.amount = amount;
        this.category = category;
    }

    public String getProductName() {
        return productName;
    }

    public Integer getAmount() {
        return amount;
    }

    public ShoppingCategory getCategory() {
        return category;
    }

    public void setAmount(Integer amount) {
        this.amount = amount;
    }

    /**
     * There is no lower bound: decreasing from 0 gives -1.
     */
    public void decreaseAmount() {
        amount = amount - 1;
    }

    public void increaseAmount() {
        amount = amount + 1;
    }

    @Override
    public int compareTo(PlanningListItem planningListItem) {
        return CollatorProvider.provide().compare(productName.toLowerCase(), planningListItem.productName.toLowerCase());
    }

    public void addAmount(int amountToAdd) {
        amount = amount + amountToAdd;
    }

    public void setName(String productName) {
        this.productName = productName;
    }

    public void setCategory(ShoppingCategory category) {
        this.category = category;
    }

}
