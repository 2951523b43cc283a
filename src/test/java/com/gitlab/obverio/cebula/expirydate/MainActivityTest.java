/*
 * Checks MainActivity's start under Robolectric: the toolbar title and tabs, that stopping the
 * activity saves the model's lists so a later start reads them back, and that the first-start hint
 * shows once. setUp empties the static lists before each test. Most tests go through
 * AppDriver.start, which marks the user as having seen the hint, while firstStartShowsTheHintOnce
 * builds the activity directly so that mark is not set.
 */
package com.gitlab.obverio.cebula.expirydate;

import static com.gitlab.obverio.cebula.expirydate.AppDriver.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;

import com.gitlab.obverio.cebula.expirydate.addproductactivity.AddedProducts;
import com.gitlab.obverio.cebula.expirydate.db.Database;
import com.gitlab.obverio.cebula.expirydate.model.ExpiryProduct;
import com.gitlab.obverio.cebula.expirydate.model.ExpiryProducts;
import com.gitlab.obverio.cebula.expirydate.model.ProductHistoryEntries;
import com.gitlab.obverio.cebula.expirydate.model.ProductsSummaries;
import com.gitlab.obverio.cebula.expirydate.model.ProductsTemplates;
import com.gitlab.obverio.cebula.expirydate.model.ShoppingAndPlanningList;
import com.gitlab.obverio.cebula.expirydate.model.ShoppingCategory;
import com.google.android.material.tabs.TabLayout;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Before
    public void setUp() {
        clearModel();
    }

    @Test
    public void startShowsTodayInTheTitleAndThreeTabs() {
        MainActivity activity = start(0);

        // The title carries today's date as day and month, for example 05.03 on the fifth of
        // March, formatted in the English locale.
        String today = new SimpleDateFormat("dd.MM", Locale.ENGLISH).format(new Date());
        assertEquals("Expiry Date (" + today + ")", ((Toolbar) activity.findViewById(R.id.toolbar)).getTitle());
        TabLayout tabs = activity.findViewById(R.id.tabs);
        assertEquals(3, tabs.getTabCount());
        assertEquals(activity.getString(R.string.expiry_date_tab_text), tabs.getTabAt(0).getText());
        assertEquals(activity.getString(R.string.summary_tab_text), tabs.getTabAt(1).getText());
        assertEquals(activity.getString(R.string.shopping_tab_text), tabs.getTabAt(2).getText());
    }

    @Test
    public void stoppedActivitySavesEveryListAndTheNextStartReadsThemBack() {
        // Products are added to the model before any activity exists, so only the stop of the
        // first activity can write them to storage.
        Date expiryDate = daysFromToday(40);
        AddedProducts.add("Milk", expiryDate, 5, "5901234123457");
        ShoppingAndPlanningList.addWithOneAmountOrIncrease("Bread", ShoppingCategory.BREAD);
        // The history entry that adding Milk made is read now, because clearModel later drops it.
        long historyDateInSeconds = ProductHistoryEntries.getProductHistoryEntries().get(0).getDate().getTime() / 1000;
        ActivityController<MainActivity> first = Robolectric.buildActivity(MainActivity.class).setup();

        first.pause().stop();
        // Emptying the model between the two activities means anything the second one shows must
        // have come from storage.
        clearModel();
        MainActivity second = start(0);

        ExpiryProduct milk = ExpiryProducts.getItem(0);
        assertEquals("Milk", milk.getName());
        assertEquals(expiryDate, milk.getExpiryDate());
        assertEquals(List.of("5901234123457"), List.copyOf(ProductsTemplates.getItem(0).getBarcodes()));
        assertEquals(1, ProductsSummaries.getProductsSummaries().get(0).getCount());
        // Dates are stored to the second.
        assertEquals(historyDateInSeconds, ProductHistoryEntries.getProductHistoryEntries().get(0).getDate().getTime() / 1000);
        assertEquals(2, ShoppingAndPlanningList.planningListSize());
        assertEquals("Bread", ShoppingAndPlanningList.getShoppingListItem(0).getProductName());
        RecyclerView list = second.findViewById(R.id.expiry_dates_list);
        // The row reads date, name and fresh days joined by spaces, as AppDriver.rows builds it.
        assertTrue(rows(list).contains(ExpiryProducts.expiryDateShortFormat.format(expiryDate) + " Milk 5 days"));
    }

    @Test
    public void firstStartShowsTheHintOnce() {
        Activity first = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Idling lets the main looper finish showing the snackbar before its text is read.
        idle();

        assertEquals("Tap Add to add your first product, or Scan to add it by its barcode", snackbar(first));
        assertFalse(Database.isFirstTimeUser(first));
        // The second start finds the flag that the first one cleared, so it shows no hint.
        Activity second = Robolectric.buildActivity(MainActivity.class).setup().get();
        idle();
        assertNull(snackbar(second));
    }
}
