/*
 * Drives the three pages of SummaryFragment in MainActivity. Page 0 counts current products per
 * name. Page 1 lists product history with status and name filters and a clear button. Page 2 lists
 * products by name with remove, undo and edit. Each test seeds the model through AddedProducts and
 * ProductHistoryEntries, then calls showSummaryPage so that the page is built from that data.
 */
package com.gitlab.obverio.cebula.expirydate.summaryfragment;

import static com.gitlab.obverio.cebula.expirydate.AppDriver.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.DialogInterface;
import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.gitlab.obverio.cebula.expirydate.MainActivity;
import com.gitlab.obverio.cebula.expirydate.R;
import com.gitlab.obverio.cebula.expirydate.addproductactivity.AddedProducts;
import com.gitlab.obverio.cebula.expirydate.editproductactivity.EditProductActivity;
import com.gitlab.obverio.cebula.expirydate.model.ExpiryProducts;
import com.gitlab.obverio.cebula.expirydate.model.ProductHistoryEntries;
import com.gitlab.obverio.cebula.expirydate.model.ProductHistoryEntry;
import com.gitlab.obverio.cebula.expirydate.model.ProductsTemplates;
import com.gitlab.obverio.cebula.expirydate.model.ShoppingAndPlanningList;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

@RunWith(RobolectricTestRunner.class)
public class SummaryFragmentTest {

    /**
     * Every history entry is created while the test runs, so its row starts with this short date.
     */
    private final String today = ExpiryProducts.expiryDateShortFormat.format(new Date());
    private MainActivity activity;
    private View page;

    @Before
    public void setUp() {
        clearModel();
    }

    /**
     * page is the whole SummaryFragment view, so the lists and controls of every page are looked
     * up from it by id.
     */
    private void showSummaryPage(int number) {
        activity = start(1);
        SummaryFragment summary = fragment(activity, SummaryFragment.class);
        showPage(summary, number);
        page = summary.requireView();
    }

    private RecyclerView list(int id) {
        return page.findViewById(id);
    }

    /**
     * Selects by value, not by position, because the spinner's entries depend on the seeded names.
     * idle lets the list catch up with the new filter, and an item that is not offered fails the
     * test.
     */
    private void choose(int spinnerId, String item) {
        Spinner spinner = page.findViewById(spinnerId);
        for (int position = 0; position < spinner.getCount(); position++) {
            if (spinner.getItemAtPosition(position).equals(item)) {
                spinner.setSelection(position);
                idle();
                return;
            }
        }
        throw new AssertionError(item + " is not offered");
    }

    @Test
    public void currentSummaryShowsCountsHighestFirst() {
        AddedProducts.add("Bread", daysFromToday(2), 3, "");
        AddedProducts.add("Milk", daysFromToday(5), 5, "");
        AddedProducts.add("Milk", daysFromToday(6), 5, "");

        showSummaryPage(0);

        // Milk has two products and Bread has one, and the higher count comes first.
        assertEquals(List.of("Milk 2", "Bread 1"), rows(list(R.id.summary_list)));
    }

    @Test
    public void historyShowsNewestFirstWithTheYearInTheHeader() {
        AddedProducts.add("Milk", daysFromToday(5), 5, "");
        AddedProducts.add("Bread", daysFromToday(2), 3, "");
        // ExpiryProducts is ordered by date, so item 1 is Milk (5 days), not Bread (2 days). Its
        // OPENED entry is the newest and heads the list.
        ProductHistoryEntries.add(ProductHistoryEntry.openedEntry(ExpiryProducts.getItem(1)));

        showSummaryPage(1);

        assertEquals(List.of(today + " Milk 5 days OPENED", today + " Bread 3 days NEW", today + " Milk 5 days NEW"),
                rows(list(R.id.product_history_entries_list)));
        String year = new SimpleDateFormat("yyyy", Locale.ENGLISH).format(new Date());
        // The header of the date column carries the year.
        assertEquals("DATE (" + year + ")", ((TextView) page.findViewById(R.id.dateText)).getText().toString());
    }

    @Test
    public void historyFiltersByStatusAndNameAndClearsOnlyTheShownEntriesOnYes() {
        AddedProducts.add("Milk", daysFromToday(5), 5, "");
        AddedProducts.add("Bread", daysFromToday(2), 3, "");
        // Item 1 is Milk, so a USED Milk entry joins the two NEW entries.
        ProductHistoryEntries.add(ProductHistoryEntry.usedEntry(ExpiryProducts.getItem(1)));
        showSummaryPage(1);
        RecyclerView history = list(R.id.product_history_entries_list);

        choose(R.id.status_spinner, "NEW");
        assertEquals(List.of(today + " Bread 3 days NEW", today + " Milk 5 days NEW"), rows(history));
        choose(R.id.name_spinner, "Milk");
        assertEquals(List.of(today + " Milk 5 days NEW"), rows(history));

        // No keeps all three entries. Yes deletes only the one NEW Milk entry being shown, so the
        // USED Milk and NEW Bread entries appear once both filters are back on ALL.
        page.findViewById(R.id.clear_history_button).performClick();
        answerDialog(DialogInterface.BUTTON_NEGATIVE);
        assertEquals(3, ProductHistoryEntries.getProductHistoryEntries().size());
        page.findViewById(R.id.clear_history_button).performClick();
        answerDialog(DialogInterface.BUTTON_POSITIVE);
        assertEquals(List.of(), rows(history));
        choose(R.id.name_spinner, "ALL");
        choose(R.id.status_spinner, "ALL");
        assertEquals(List.of(today + " Milk 5 days USED", today + " Bread 3 days NEW"), rows(history));
    }

    @Test
    public void clearingAllOfTheFilteredNameTurnsTheNameFilterBackToAll() {
        AddedProducts.add("Milk", daysFromToday(5), 5, "");
        AddedProducts.add("Bread", daysFromToday(2), 3, "");
        showSummaryPage(1);

        // Clearing every Bread entry leaves nothing to filter by, and the name spinner falls back
        // to ALL.
        choose(R.id.name_spinner, "Bread");
        page.findViewById(R.id.clear_history_button).performClick();
        answerDialog(DialogInterface.BUTTON_POSITIVE);

        assertEquals("ALL", ((Spinner) page.findViewById(R.id.name_spinner)).getSelectedItem());
        assertEquals(List.of(today + " Milk 5 days NEW"), rows(list(R.id.product_history_entries_list)));
    }

    @Test
    public void productsRemoveWithUndoAndEditShowTheChangeOnReturn() {
        AddedProducts.add("Milk", daysFromToday(5), 5, "5901234123457");
        AddedProducts.add("Bread", daysFromToday(2), 3, "");
        showSummaryPage(2);
        RecyclerView products = list(R.id.products_list);
        // Products are sorted by name, so Bread is row 0. Remove stays disabled until a row is
        // selected.
        assertEquals(List.of("Bread 3 days 0", "Milk 5 days 1"), rows(products));
        assertFalse(page.findViewById(R.id.button_remove).isEnabled());

        // Removing Bread also drops its planning-list entry, and the snackbar names it with its
        // days. Undo brings both back.
        clickRow(products, 0);
        page.findViewById(R.id.button_remove).performClick();
        idle();
        assertEquals(List.of("Milk 5 days 1"), rows(products));
        assertFalse(ShoppingAndPlanningList.findInPlanningList("Bread").isPresent());
        assertEquals("Bread(3) removed", snackbar(activity));
        undo(activity);
        assertEquals(List.of("Bread 3 days 0", "Milk 5 days 1"), rows(products));
        assertTrue(ShoppingAndPlanningList.findInPlanningList("Bread").isPresent());

        // Editing Milk renames its template, and the list shows the new name once the result is
        // returned.
        clickRow(products, 1);
        page.findViewById(R.id.button_edit).performClick();
        idle();
        EditProductActivity edit = startedActivity(activity, EditProductActivity.class);
        ((EditText) edit.findViewById(R.id.productNameText)).setText("Whole milk");
        edit.findViewById(R.id.saveButton).performClick();
        returnResult(activity, edit);
        assertEquals(List.of("Bread 3 days 0", "Whole milk 5 days 1"), rows(products));
        assertEquals("Whole milk", ProductsTemplates.getItem(1).getName());
    }
}
