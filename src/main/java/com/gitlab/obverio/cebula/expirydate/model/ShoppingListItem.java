/*
 * Holds one shopping-list entry's product name, amount, cross-out flag and category, all of them
 * mutable. Items order by category display name and then by lower-cased product name, using the
 * collator from CollatorProvider, which groups the list by category.
 */
package com.gitlab.obverio.cebula.expirydate.model;

public class ShoppingListItem implements Comparable<ShoppingListItem> {
    private String productName;
    private Integer amount;
    private Boolean crossOut;
    private ShoppingCategory category;

    public ShoppingListItem(String productName, Integer amount, Boolean crossOut, ShoppingCategory category) {
        this.productName = productName;
        this.amount = amount;
        this.crossOut = crossOut;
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

    public void setName(String productName) {
        this.productName = productName;
    }

    public void setCategory(ShoppingCategory category) {
        this.category = category;
    }

    @Override
    public int compareTo(ShoppingListItem second) {
        // A null category throws NullPointerException here, as does a null product name when the
        // categories tie.
        int compare = CollatorProvider.provide().compare(category.getName(), second.category.getName());

        if (compare == 0) {
            compare = CollatorProvider.provide().compare(productName.toLowerCase(), second.productName.toLowerCase());
        }

        return compare;
    }

    public void decreaseAmount() {
        amount--;
    }

    public void increaseAmount() {
        amount++;
    }

    public void addAmount(Integer amount) {
        this.amount += amount;
    }

    public void setAmount(int amount) {
        this.amount = amount;
    }

    public void toggleCrossOut() {
        // Unlike isCrossOut, does not default a null flag, so unboxing throws NullPointerException
        // if the flag was never set.
        this.crossOut = !(this.crossOut);
    }

    public Boolean isCrossOut() {
    	// A null flag, such as one passed as null to the constructor, is set to false and stored.
    	if (this.crossOut == null) {
    		this.crossOut = false;
		}
        return this.crossOut;
    }

    public void setCrossOutToFalse() {
        crossOut = false;
    }
}
