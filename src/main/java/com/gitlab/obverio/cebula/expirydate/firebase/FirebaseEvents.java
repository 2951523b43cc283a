/*
 * Sends Firebase Analytics events for product, planning, barcode, rating, screen and data-transfer
 * actions. Each static method builds a Bundle of parameters and passes it with a fixed event name
 * to the given `FirebaseAnalytics` instance. No state is kept between calls, so callers may invoke
 * them in any order.
 */
package com.gitlab.obverio.cebula.expirydate.firebase;

import android.os.Bundle;

import androidx.fragment.app.Fragment;

import com.google.firebase.analytics.FirebaseAnalytics;

public class FirebaseEvents {
    /**
     * Product lifecycle events (added, add one more, opened, used) share the same two parameter
     * keys, so reports can group them by product name and freshness days.
     */
    public static void logProductAdded(FirebaseAnalytics mFirebaseAnalytics, String name, int freshDaysAfterOpened) {
        Bundle bundle = new Bundle();
        bundle.putString("product_name", name);
        bundle.putInt("fresh_days_after_opened", freshDaysAfterOpened);
        mFirebaseAnalytics.logEvent("product_added", bundle);
    }

    public static void logAddOneMoreClicked(FirebaseAnalytics mFirebaseAnalytics, String name, int freshDaysAfterOpened) {
        Bundle bundle = new Bundle();
        bundle.putString("product_name", name);
        bundle.putInt("fresh_days_after_opened", freshDaysAfterOpened);
        mFirebaseAnalytics.logEvent("add_one_more_clicked", bundle);
    }

    public static void logProductOpened(FirebaseAnalytics mFirebaseAnalytics, String name, int freshDaysAfterOpened) {
        Bundle bundle = new Bundle();
        bundle.putString("product_name", name);
        bundle.putInt("fresh_days_after_opened", freshDaysAfterOpened);
        mFirebaseAnalytics.logEvent("product_opened", bundle);
    }

    public static void logProductUsed(FirebaseAnalytics mFirebaseAnalytics, String name, int freshDaysAfterOpened) {
        Bundle bundle = new Bundle();
        bundle.putString("product_name", name);
        bundle.putInt("fresh_days_after_opened", freshDaysAfterOpened);
        mFirebaseAnalytics.logEvent("product_used", bundle);
    }

    /**
     * Uses the library's standard screen-view event and parameter names. Both screen name and
     * screen class are set to the fragment's simple class name.
     */
    public static void logScreenViewOnFragment(FirebaseAnalytics mFirebaseAnalytics, Fragment fragment) {
        Bundle bundle = new Bundle();
        bundle.putString(FirebaseAnalytics.Param.SCREEN_NAME, fragment.getClass().getSimpleName());
        bundle.putString(FirebaseAnalytics.Param.SCREEN_CLASS, fragment.getClass().getSimpleName());
        mFirebaseAnalytics.logEvent(FirebaseAnalytics.Event.SCREEN_VIEW, bundle);
    }

    public static void logAppRateDialogShown(FirebaseAnalytics mFirebaseAnalytics) {
        // Logged without any parameters; a null bundle is passed instead of an empty one.
        mFirebaseAnalytics.logEvent("app_rate_dialog_shown", null);
    }

    /**
     * The scanned barcode text is sent unchanged as the only parameter.
     */
    public static void logBarcodeScanned(FirebaseAnalytics mFirebaseAnalytics, String barcode) {
        Bundle bundle = new Bundle();
        bundle.putString("barcode", barcode);
        mFirebaseAnalytics.logEvent("barcode_scanned", bundle);
    }

    /**
     * The three planned-product events carry only the product name, with no freshness value.
     */
    public static void logPlannedProductAdded(FirebaseAnalytics mFirebaseAnalytics, String name) {
        Bundle bundle = new Bundle();
        bundle.putString("product_name", name);
        mFirebaseAnalytics.logEvent("planned_product_added", bundle);
    }

    public static void logPlannedProductIncreased(FirebaseAnalytics mFirebaseAnalytics, String name) {
        Bundle bundle = new Bundle();
        bundle.putString("product_name", name);
        mFirebaseAnalytics.logEvent("planned_product_increased", bundle);
    }

    public static void logPlannedProductDecreased(FirebaseAnalytics mFirebaseAnalytics, String name) {
        Bundle bundle = new Bundle();
        bundle.putString("product_name", name);
        mFirebaseAnalytics.logEvent("planned_product_decreased", bundle);
    }

    /**
     * The import and export events send an empty bundle, so they carry no parameters, only the
     * event name.
     */
    public static void logAllDataImported(FirebaseAnalytics mFirebaseAnalytics) {
        Bundle bundle = new Bundle();
        mFirebaseAnalytics.logEvent("all_data_imported", bundle);
    }

    public static void logAllDataExported(FirebaseAnalytics mFirebaseAnalytics) {
        Bundle bundle = new Bundle();
        mFirebaseAnalytics.logEvent("all_data_exported", bundle);
    }
}
