/*
 * Persists the app's in-memory model in one private SharedPreferences file named by SP_KEY_DB.
 * saveToDatabase turns six static collections into JSON strings under fixed keys: expiry products,
 * templates, summaries, history entries, and the planning and shopping lists. readFromDatabase
 * parses the same keys back and hands each list to its collection's setter. The same file also
 * holds the first_time_user flag. Both directions use the Gson built by GsonProvider, so writing
 * and reading share one configuration.
 */
package com.gitlab.obverio.cebula.expirydate.db;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;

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
import com.gitlab.obverio.cebula.expirydate.model.ShoppingCategory;
import com.gitlab.obverio.cebula.expirydate.model.ShoppingListItem;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.List;

public class Database {

    public static final String SP_KEY_DB = "database";

    /**
     * A missing flag reads as true, so a fresh install counts as a first-time user until
     * setIsNotFirstTimeUser writes false.
     */
    public static boolean isFirstTimeUser(Activity activity) {
        return activity.getSharedPreferences(SP_KEY_DB, Context.MODE_PRIVATE)
                .getBoolean("first_time_user", true);
    }

    /**
     * apply updates the in-memory preferences at once and writes to disk in the background, so a
     * later read in the same process sees false.
     */
    public static void setIsNotFirstTimeUser(Activity activity) {
        activity.getSharedPreferences(SP_KEY_DB, Context.MODE_PRIVATE)
                .edit().putBoolean("first_time_user", false).apply();
    }

    /**
     * All six strings go through one editor and one apply, so they are committed together. apply
     * returns at once and writes to disk in the background.
     */
    public static void saveToDatabase(Activity activity) {
        final SharedPreferences sharedPref = activity.getSharedPreferences(SP_KEY_DB, Context.MODE_PRIVATE);

        final Gson gson = GsonProvider.provide();

        final var sharedPreferencesEditor = sharedPref.edit();
        sharedPreferencesEditor.putString("expiry_products", gson.toJson(ExpiryProducts.getExpiryProducts()));
        sharedPreferencesEditor.putString("products_templates", gson.toJson(ProductsTemplates.getProductsTemplates()));
        sharedPreferencesEditor.putString("product_summaries", gson.toJson(ProductsSummaries.getProductsSummaries()));
        sharedPreferencesEditor.putString("product_history_entries", gson.toJson(ProductHistoryEntries.getProductHistoryEntries()));
        sharedPreferencesEditor.putString("planning_list_items", gson.toJson(ShoppingAndPlanningList.getPlanningList()));
        sharedPreferencesEditor.putString("shopping_list_items", gson.toJson(ShoppingAndPlanningList.getShoppingList()));
        sharedPreferencesEditor.apply();
    }

    public static void readFromDatabase(Activity activity) {
        // Each section reads one key written by saveToDatabase. A section whose key is absent is
        // skipped without affecting the others.
        final SharedPreferences sharedPref = activity.getSharedPreferences(SP_KEY_DB, Context.MODE_PRIVATE);

        final Gson gson = GsonProvider.provide();

        // An anonymous TypeToken subclass keeps the List element type, which erasure would
        // otherwise drop, so Gson builds ExpiryProduct objects rather than generic maps.
        final Type expiryProductsListType = new TypeToken<List<ExpiryProduct>>() {
        }.getType();
        // A missing key yields an empty string, which Gson parses to null. The null check then
        // leaves the in-memory collection unchanged, as on first launch.
        final String expiryProductsJson = sharedPref.getString("expiry_products", "");
        final List<ExpiryProduct> expiryProducts = gson.fromJson(expiryProductsJson, expiryProductsListType);
        if (expiryProducts != null) {
            ExpiryProducts.setExpiryProducts(expiryProducts);
        }

        final Type productsTemplatesListType = new TypeToken<List<ProductTemplate>>() {
        }.getType();
        final String productsTemplatesJson = sharedPref.getString("products_templates", "");
        final List<ProductTemplate> productsTemplates = gson.fromJson(productsTemplatesJson, productsTemplatesListType);
        if (productsTemplates != null) {
            ProductsTemplates.setProductsTemplates(productsTemplates);
        }

        final Type productSummaryListType = new TypeToken<List<ProductSummary>>() {
        }.getType();
        final String productSummariesJson = sharedPref.getString("product_summaries", "");
        final List<ProductSummary> productSummaries = gson.fromJson(productSummariesJson, productSummaryListType);
        if (productSummaries != null) {
            ProductsSummaries.setProductSummaries(productSummaries);
        }

        final Type productHistoryEntriesListType = new TypeToken<List<ProductHistoryEntry>>() {
        }.getType();
        final String productHistoryEntriesJson = sharedPref.getString("product_history_entries", "");
        final List<ProductHistoryEntry> productHistoryEntries = gson.fromJson(productHistoryEntriesJson, productHistoryEntriesListType);
        if (productHistoryEntries != null) {
            ProductHistoryEntries.setProductHistoryEntries(productHistoryEntries);
        }

        final Type planningListItemsType = new TypeToken<List<PlanningListItem>>() {
        }.getType();
        final String planningListItemsJson = sharedPref.getString("planning_list_items", "");
        final List<PlanningListItem> planningListItems = gson.fromJson(planningListItemsJson, planningListItemsType);
        if (planningListItems != null) {
            // Items stored without a category get ShoppingCategory.OTHER before the list is
            // installed, so code using the list can rely on a non-null category.
            planningListItems.stream().filter(x -> x.getCategory() == null).forEach(x -> x.setCategory(ShoppingCategory.OTHER));
            ShoppingAndPlanningList.setPlanningList(planningListItems);
        }

        final Type shoppingListItemsType = new TypeToken<List<ShoppingListItem>>() {
        }.getType();
        final String shoppingListItemsJson = sharedPref.getString("shopping_list_items", "");
        final List<ShoppingListItem> shoppingListItems = gson.fromJson(shoppingListItemsJson, shoppingListItemsType);
        if (shoppingListItems != null) {
            shoppingListItems.stream().filter(x -> x.getCategory() == null).forEach(x -> x.setCategory(ShoppingCategory.OTHER));
            ShoppingAndPlanningList.setShoppingList(shoppingListItems);
        }
    }
}
