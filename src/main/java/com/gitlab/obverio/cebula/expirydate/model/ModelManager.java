/*
 * Applies user actions that touch several stores at once. addProduct builds an ExpiryProduct from
 * the form data, stores it with a NEW history entry, records its template and name count, and
 * returns the new UUID. When ProductsTemplates.add returns true, it also adds a planning item with
 * amount 0 in category OTHER. setProductTemplate carries a template rename into every store.
 */
package com.gitlab.obverio.cebula.expirydate.model;

import com.gitlab.obverio.cebula.expirydate.addproductactivity.AddedProduct;

import java.util.UUID;

public class ModelManager {

    public static UUID addProduct(AddedProduct addedProduct) {
        String name = addedProduct.getName();
        ExpiryProduct expiryProduct = new ExpiryProduct(
                name,
                addedProduct.getExpiryDate(),
                addedProduct.getDaysFreshAfterOpen(),
                addedProduct.getBarcode()
        );
        ExpiryProducts.addItem(expiryProduct);
        ProductHistoryEntries.add(ProductHistoryEntry.newEntry(expiryProduct));

        if (ProductsTemplates.add(name, addedProduct.getDaysFreshAfterOpen(), addedProduct.getBarcode())) {
            ShoppingAndPlanningList.addIfDontExist(new PlanningListItem(
                    name,
                    0,
                    ShoppingCategory.OTHER
            ));
        }
        ProductsSummaries.add(name);

        return expiryProduct.getUUID();
    }

    public static void setProductTemplate(ProductTemplate toChange, ProductTemplate template) {
        // The new name is trimmed before it is passed on, so every store receives the same trimmed
        // name. The stores find their entries by toChange's name and fresh days.
        template.setName(template.getName().trim());

        ExpiryProducts.setName(toChange, template);
        ProductHistoryEntries.setName(toChange, template);
        ProductsTemplates.setName(toChange, template);
        ProductsSummaries.setName(toChange, template);
        // The shopping and planning lists are matched by name alone, without the fresh days.
        ShoppingAndPlanningList.setName(toChange.getName(), template.getName());
    }

}
