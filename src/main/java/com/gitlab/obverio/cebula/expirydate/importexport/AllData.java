/*
 * Bundles every model list into one object that Gson turns into JSON and back, so all data can be
 * exported and imported at once. create() snapshots the current static stores, and toJson()
 * serializes that snapshot. fromJson() rebuilds a bundle from text, and replaceCurrentData()
 * pushes a bundle's lists into the stores, overwriting their contents.
 */
package com.gitlab.obverio.cebula.expirydate.importexport;

import com.gitlab.obverio.cebula.expirydate.gson.GsonProvider;
import com.gitlab.obverio.cebula.expirydate.model.ExpiryProduct;
import com.gitlab.obverio.cebula.expirydate.model.ExpiryProducts;
import com.gitlab.obverio.cebula.expirydate.model.PlanningListItem;
import com.gitlab.obverio.cebula.expirydate.model.ProductHistoryEntries;
import com.gitlab.obverio.cebula.expirydate.model.ProductHistoryEntry;
import com.gitlab.obverio.cebula.expirydate.model.ProductSummary;
import com.gitlab.obverio.cebula.expirydate.model.ProductTemplate;
import com.gitlab.obverio.cebula.expirydate.model.ProductsSummaries;
import com.gitlab.obverio.cebula.expirydate.model.ProductsTemplates;
import com.gitlab.obverio.cebula.expirydate.model.ShoppingAndPlanningList;
import com.gitlab.obverio.cebula.expirydate.model.ShoppingListItem;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;

import java.util.List;
import java.util.Optional;

public class AllData {

    private final List<ExpiryProduct> expiryProducts;
    private final List<ProductTemplate> productTemplates;
    private final List<ProductSummary> productSummaries;
    private final List<ProductHistoryEntry> productHistoryEntries;
    private final List<PlanningListItem> planningListItems;
    private final List<ShoppingListItem> shoppingListItems;

    private AllData(List<ExpiryProduct> expiryProducts, List<ProductTemplate> productTemplates, List<ProductSummary> productSummaries, List<ProductHistoryEntry> productHistoryEntries, List<PlanningListItem> planningListItems, List<ShoppingListItem> shoppingListItems) {
        this.expiryProducts = expiryProducts;
        this.productTemplates = productTemplates;
        this.productSummaries = productSummaries;

        // History is capped at 100 entries. With 150 entries, subList(0, 100) keeps indices 0 to
        // 99, the first 100 in list order, and drops the rest. subList returns a view backed by
        // the given list, not a copy.
        if (productHistoryEntries.size() > 100) {
            this.productHistoryEntries = productHistoryEntries.subList(0, 100);
        } else {
            this.productHistoryEntries = productHistoryEntries;
        }

        this.planningListItems = planningListItems;
        this.shoppingListItems = shoppingListItems;
    }

    public String toJson() {
        Gson gson = GsonProvider.provide();
        return gson.toJson(this);
    }

    /**
     * Returns empty for malformed JSON. ofNullable also maps a null result from Gson to empty, so
     * callers only have to check isPresent.
     */
    public static Optional<AllData> fromJson(String text) {
        Gson gson = GsonProvider.provide();
        try {
            return Optional.ofNullable(gson.fromJson(text, AllData.class));
        } catch (JsonSyntaxException e) {
            return Optional.empty();
        }
    }

    /**
     * ExpiryProducts hands over its own backing list and ProductHistoryEntries an unmodifiable
     * view of its list. The snapshot therefore follows later changes to those stores until it is
     * serialized.
     */
    public static AllData create() {
        return new AllData(
                ExpiryProducts.getExpiryProducts(),
                ProductsTemplates.getProductsTemplates(),
                ProductsSummaries.getProductsSummaries(),
                ProductHistoryEntries.getProductHistoryEntries(),
                ShoppingAndPlanningList.getPlanningList(),
                ShoppingAndPlanningList.getShoppingList()
        );
    }

    /**
     * The stores are replaced one after another with no rollback. If one setter throws, the stores
     * set before it already hold the imported data.
     */
    public void replaceCurrentData() {
        ExpiryProducts.setExpiryProducts(expiryProducts);
        ProductsTemplates.setProductsTemplates(productTemplates);
        ProductsSummaries.setProductSummaries(productSummaries);
        ProductHistoryEntries.setProductHistoryEntries(productHistoryEntries);
        ShoppingAndPlanningList.setPlanningList(planningListItems);
        ShoppingAndPlanningList.setShoppingList(shoppingListItems);
    }
}
