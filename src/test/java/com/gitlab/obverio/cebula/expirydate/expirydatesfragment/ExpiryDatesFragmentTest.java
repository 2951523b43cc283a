/*
 * Drives the expiry-date list of MainActivity under Robolectric through the AppDriver helpers.
 * Each test seeds the model with AddedProducts or ProductsTemplates, calls startOnTheTab, then
 * clicks rows, buttons, forms and dialogs. Assertions read both the statically reached model
 * stores (ExpiryProducts, ProductHistoryEntries, ProductsSummaries, ShoppingAndPlanningList,
 * ProductsTemplates) and the rendered rows with their text, colours and icons. Rows are found by
 * their visible text, so changing the row wording breaks select and the row-format checks.
 */
package com.gitlab.obverio.cebula.expirydate.expirydatesfragment;

import static com.gitlab.obverio.cebula.expirydate.AppDriver.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.ClipData;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.gitlab.obverio.cebula.expirydate.MainActivity;
import com.gitlab.obverio.cebula.expirydate.R;
import com.gitlab.obverio.cebula.expirydate.addproductactivity.AddProductActivity;
import com.gitlab.obverio.cebula.expirydate.addproductactivity.AddedProduct;
import com.gitlab.obverio.cebula.expirydate.addproductactivity.AddedProducts;
import com.gitlab.obverio.cebula.expirydate.model.ExpiryProduct;
import com.gitlab.obverio.cebula.expirydate.model.ExpiryProducts;
import com.gitlab.obverio.cebula.expirydate.model.ProductHistoryEntries;
import com.gitlab.obverio.cebula.expirydate.model.ProductHistoryEntry;
import com.gitlab.obverio.cebula.expirydate.model.ProductStatus;
import com.gitlab.obverio.cebula.expirydate.model.ProductsSummaries;
import com.gitlab.obverio.cebula.expirydate.model.ProductsTemplates;
import com.gitlab.obverio.cebula.expirydate.model.ShoppingAndPlanningList;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.stream.Collectors;

@RunWith(RobolectricTestRunner.class)
public class ExpiryDatesFragmentTest {

    /**
     * These three fields are set only by startOnTheTab and stay null until it runs, so select and
     * the row checks need it called first.
     */
    private MainActivity activity;
    private ExpiryDatesFragment fragment;
    private RecyclerView list;

    @Before
    public void setUp() {
        // The model classes are reached through static calls, so anything one test leaves in them
        // would otherwise be seen by the next one.
        clearModel();
    }

    /**
     * Starts MainActivity with argument 0, finds the ExpiryDatesFragment inside it and keeps its
     * expiry_dates_list for the row helpers.
     */
    private void startOnTheTab() {
        activity = start(0);
        fragment = fragment(activity, ExpiryDatesFragment.class);
        list = fragment.requireView().findViewById(R.id.expiry_dates_list);
    }

    /**
     * Clicks the first row whose text contains the name, header rows included, so a name that is
     * part of another name matches whichever row comes first. If nothing matches, it fails and
     * shows every row.
     */
    private void select(String name) {
        List<String> rows = rows(list);
        for (int position = 0; position < rows.size(); position++) {
            if (rows.get(position).contains(name)) {
                clickRow(list, position);
                return;
            }
        }
        throw new AssertionError(name + " is not in " + rows);
    }

    /**
     * Sets only the name and the fresh-after-open days. The expiry date is not typed here. It is
     * set through pickDateInForm.
     */
    private static void fillForm(AddProductActivity form, String name, String days) {
        ((EditText) form.findViewById(R.id.productNameText)).setText(name);
        ((EditText) form.findViewById(R.id.freshAfterOpenDaysText)).setText(days);
    }

    /**
     * The date field is clicked first, and pickDate then chooses the date.
     */
    private static void pickDateInForm(AddProductActivity form, Date date) {
        form.findViewById(R.id.expiryDateText).performClick();
        pickDate(date);
    }

    /**
     * Takes the date from daysFromToday(0), moves the year one ahead and sets the month, which is
     * zero-based as Calendar expects, and the day. Hours and minutes stay as they were. For
     * example, in year Y, a call with JANUARY and 15 gives 15 January of Y+1.
     */
    private static Date nextYear(int month, int day) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(daysFromToday(0));
        calendar.set(calendar.get(Calendar.YEAR) + 1, month, day);
        return calendar.getTime();
    }

    @Test
    public void listShowsProductsByDateWithYearHeadersColoursAndBoxes() {
        // Milk expired yesterday, Eggs expire tomorrow and Rice expires next year, so the order
        // and colours checked below cover the past, near and far cases.
        Date nextYear = nextYear(Calendar.JANUARY, 15);
        AddedProducts.add("Rice", nextYear, 90, "");
        AddedProducts.add("Eggs", daysFromToday(1), 7, "");
        AddedProducts.add("Milk", daysFromToday(-1), 5, "");
        startOnTheTab();

        List<String> rows = rows(list);
        // Product rows are told apart from header rows by the text " day". Each product row starts
        // with the short date and a space, so split(" ")[1] is the name.
        List<String> products = rows.stream().filter(row -> row.contains(" day")).collect(Collectors.toList());
        assertEquals(List.of("Milk", "Eggs", "Rice"), products.stream().map(row -> row.split(" ")[1]).collect(Collectors.toList()));
        String yearHeader = new SimpleDateFormat("yyyy").format(nextYear);
        // The header for next year's four-digit year must come above the Rice row.
        assertTrue(rows.indexOf(yearHeader) < rows.indexOf(products.get(2)));
        View milk = row(list, rows.indexOf(products.get(0)));
        // Expired Milk is red and shows the closed-box icon of a NEW product. Eggs, due tomorrow,
        // use the custom rgb colour and far-off Rice stays black.
        assertEquals(Color.RED, ((TextView) milk.findViewById(R.id.nameText)).getCurrentTextColor());
        assertEquals(R.drawable.ic_closed_box, shadowOf(((ImageView) milk.findViewById(R.id.statusText)).getDrawable()).getCreatedFromResId());
        assertEquals(Color.rgb(194, 118, 19), ((TextView) row(list, rows.indexOf(products.get(1))).findViewById(R.id.nameText)).getCurrentTextColor());
        assertEquals(Color.BLACK, ((TextView) row(list, rows.indexOf(products.get(2))).findViewById(R.id.nameText)).getCurrentTextColor());

        // Selecting Eggs paints its row light gray and enables Open.
        select("Eggs");
        assertEquals(Color.LTGRAY, ((ColorDrawable) row(list, rows.indexOf(products.get(1))).getBackground()).getColor());
        assertTrue(fragment.requireView().findViewById(R.id.buttonOpen).isEnabled());

        // A tap that lands while the list is being rebuilt has no row position and changes nothing.
        View rice = row(list, rows.indexOf(products.get(2)));
        ExpiryDatesRecyclerViewAdapter adapter = (ExpiryDatesRecyclerViewAdapter) list.getAdapter();
        // This rebuilds the rows, so the Rice view held above loses its adapter position. The
        // selection must stay at 1, where Eggs was.
        adapter.notifyDataChanged();
        rice.performClick();
        idle();
        assertEquals(1, adapter.getSelectedPos());
    }

    @Test
    public void weekHeadersComeBeforeTheFirstProductsPastOneAndTwoWeeks() {
        // Products due in 3, 10 and 20 days fall before one week, between one and two weeks, and
        // past two weeks. So one "1 week" header and one "2 weeks" header appear, each just before
        // the first product past it.
        AddedProducts.add("Soon", daysFromToday(3), 1, "");
        AddedProducts.add("Later", daysFromToday(10), 1, "");
        AddedProducts.add("Latest", daysFromToday(20), 1, "");
        startOnTheTab();

        // Rows of exactly four digits are year headers and are dropped, so the check does not
        // depend on whether a year header is shown.
        List<String> rows = rows(list).stream().filter(row -> !row.matches("\\d{4}")).collect(Collectors.toList());
        assertEquals(List.of("Soon", "1 week", "Later", "2 weeks", "Latest"),
                rows.stream().map(row -> row.contains(" day") ? row.split(" ")[1] : row).collect(Collectors.toList()));
    }

    @Test
    public void addButtonAddsTheFormsProductAndSelectsIt() {
        startOnTheTab();
        Date expiryDate = daysFromToday(4);

        // Add opens AddProductActivity. The form is filled and submitted, and returnResult hands
        // its result back to MainActivity.
        click(fragment, R.id.buttonAdd);
        AddProductActivity form = startedActivity(activity, AddProductActivity.class);
        fillForm(form, "Milk", "5");
        pickDateInForm(form, expiryDate);
        form.findViewById(R.id.addProductButton).performClick();
        returnResult(activity, form);

        // One add reaches every store: the product itself, a template, a NEW history entry, a
        // planning entry with amount 0 and a summary count of 1.
        ExpiryProduct milk = ExpiryProducts.getItem(0);
        assertEquals("Milk", milk.getName());
        assertEquals(expiryDate, milk.getExpiryDate());
        assertEquals("Milk", ProductsTemplates.getItem(0).getName());
        assertEquals(ProductStatus.NEW, ProductHistoryEntries.getProductHistoryEntries().get(0).getProductStatus());
        assertEquals(0, (int) ShoppingAndPlanningList.findInPlanningList("Milk").get().getAmount());
        assertEquals(1, ProductsSummaries.getProductsSummaries().get(0).getCount());
        // The new row shows short date, name and days. Use is enabled because the added product is
        // selected.
        assertTrue(rows(list).contains(ExpiryProducts.expiryDateShortFormat.format(expiryDate) + " Milk 5 days"));
        assertTrue(fragment.requireView().findViewById(R.id.buttonUse).isEnabled());
        assertTrue(logged("product_added"));
    }

    @Test
    public void addFormRefusesEmptyFieldsAndATooBigDayCount() {
        // The form runs on its own here, without MainActivity.
        AddProductActivity form = launch(AddProductActivity.class, null);

        form.findViewById(R.id.addProductButton).performClick();
        idle();
        assertEquals("Fill all required(*) fields", snackbar(form));

        // The day count has eleven digits, which is more than an int can hold. It is refused with
        // its own message, and the form stays open instead of finishing.
        fillForm(form, "Milk", "99999999999");
        pickDateInForm(form, daysFromToday(4));
        form.findViewById(R.id.addProductButton).performClick();
        idle();
        assertEquals("Fresh after opened is too big", snackbar(form));
        assertFalse(form.isFinishing());
    }

    @Test
    public void scannedKnownBarcodeFillsTheFormAndPickingADateAddsTheProduct() {
        // A template already carries this barcode, so scanning it fills the name and days from the
        // template.
        ProductsTemplates.add("Milk", 5, "5901234123457");
        startOnTheTab();
        Date expiryDate = daysFromToday(6);

        click(fragment, R.id.buttonScan);
        scan(activity, "5901234123457");
        AddProductActivity form = startedActivity(activity, AddProductActivity.class);
        assertEquals("Milk", text(form, R.id.productNameText));
        assertEquals("5", text(form, R.id.freshAfterOpenDaysText));
        // Picking the date is enough to add the product here. The add button is never pressed.
        pickDate(expiryDate);
        returnResult(activity, form);

        ExpiryProduct milk = ExpiryProducts.getItem(0);
        assertEquals("Milk", milk.getName());
        assertEquals(expiryDate, milk.getExpiryDate());
        assertEquals("5901234123457", milk.getBarcode());
    }

    @Test
    public void duplicatedBarcodeMovesToTheNewProductOnYesAndIsDroppedOnNo() {
        ProductsTemplates.add("Milk", 5, "5901234123457");
        // The camera permission is granted so that the rescan button goes straight to scanning.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);

        // The same flow runs twice, first answering No and then Yes to the duplicated-barcode
        // dialog.
        for (int button : new int[]{DialogInterface.BUTTON_NEGATIVE, DialogInterface.BUTTON_POSITIVE}) {
            AddProductActivity form = launch(AddProductActivity.class, null);
            form.findViewById(R.id.rescanBarcodeButton).performClick();
            scan(form, "5901234123457");
            fillForm(form, "Cheese", "7");
            pickDateInForm(form, daysFromToday(4));
            form.findViewById(R.id.addProductButton).performClick();
            idle();
            assertEquals("Duplicated barcode", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle());
            answerDialog(button);

            // On Yes the barcode moves: the new product gets it and the Milk template loses it. On
            // No the product's barcode is null and the template keeps it.
            Intent result = shadowOf(form).getResultIntent();
            String barcode = ((AddedProduct) result.getSerializableExtra("productToAdd")).getBarcode();
            boolean yes = button == DialogInterface.BUTTON_POSITIVE;
            assertEquals(yes ? "5901234123457" : null, barcode);
            assertEquals(!yes, ProductsTemplates.getItem(0).getBarcodes().contains("5901234123457"));
        }
    }

    @Test
    public void openShortensTheDateAndLogsItAndUndoRestoresIt() {
        // Milk keeps 30 days closed but only 3 once opened.
        Date expiryDate = daysFromToday(30);
        AddedProducts.add("Milk", expiryDate, 3, "");
        AddedProducts.add("Eggs", daysFromToday(10), 7, "");
        startOnTheTab();
        select("Milk");

        // Opening moves Milk's date to 3 days from now, so it sorts ahead of Eggs (10 days) as
        // item 0. The dates are compared through expiryDateFormat so that the time of day does not
        // matter.
        click(fragment, R.id.buttonOpen);
        ExpiryProduct milk = ExpiryProducts.getItem(0);
        assertEquals("Milk", milk.getName());
        assertEquals(ProductStatus.OPENED, milk.getProductStatus());
        assertEquals(ExpiryProducts.expiryDateFormat.format(daysFromToday(3)), ExpiryProducts.expiryDateFormat.format(milk.getExpiryDate()));
        assertEquals(ProductStatus.OPENED, lastHistoryEntry().getProductStatus());
        assertEquals(Color.LTGRAY, ((ColorDrawable) row(list, 0).getBackground()).getColor());
        assertEquals(R.drawable.ic_opened_box, shadowOf(((ImageView) row(list, 0).findViewById(R.id.statusText)).getDrawable()).getCreatedFromResId());
        assertEquals("Milk opened", snackbar(activity));
        assertTrue(logged("product_opened"));

        // Undo restores status NEW and the exact original date, so Milk sorts back behind Eggs,
        // and the last history entry is NEW again.
        undo(activity);
        assertEquals(ProductStatus.NEW, milk.getProductStatus());
        assertEquals(expiryDate, milk.getExpiryDate());
        assertEquals("Eggs", ExpiryProducts.getItem(0).getName());
        assertEquals(ProductStatus.NEW, lastHistoryEntry().getProductStatus());
    }

    @Test
    public void useRemovesTheProductAndUndoPutsItBack() {
        AddedProducts.add("Milk", daysFromToday(5), 3, "");
        startOnTheTab();
        select("Milk");

        // Using Milk removes it, records USED and empties the summary. Use is then disabled
        // because no product is left selected.
        click(fragment, R.id.buttonUse);
        assertEquals(0, ExpiryProducts.size());
        assertEquals(ProductStatus.USED, lastHistoryEntry().getProductStatus());
        assertTrue(ProductsSummaries.getProductsSummaries().isEmpty());
        assertFalse(fragment.requireView().findViewById(R.id.buttonUse).isEnabled());
        assertTrue(logged("product_used"));

        // Undo brings back the product, its summary count of 1 and a last history entry of NEW,
        // and the list is redrawn with Milk.
        undo(activity);
        assertEquals("Milk", ExpiryProducts.getItem(0).getName());
        assertEquals(ProductStatus.NEW, lastHistoryEntry().getProductStatus());
        assertEquals(1, ProductsSummaries.getProductsSummaries().get(0).getCount());
        assertTrue(rows(list).get(0).contains("Milk"));
    }

    @Test
    public void addOneMoreAsksOnlyForTheDate() {
        AddedProducts.add("Milk", daysFromToday(5), 3, "5901234123457");
        startOnTheTab();
        select("Milk");

        // The selected product's details are carried into the form, so only a new date is picked.
        // The second Milk is appended as item 1 because it expires later.
        click(fragment, R.id.buttonAddOneMore);
        assertTrue(logged("add_one_more_clicked"));
        AddProductActivity form = startedActivity(activity, AddProductActivity.class);
        pickDate(daysFromToday(8));
        returnResult(activity, form);

        assertEquals(2, ExpiryProducts.size());
        assertEquals("Milk", ExpiryProducts.getItem(1).getName());
        assertEquals(daysFromToday(8), ExpiryProducts.getItem(1).getExpiryDate());
    }

    @Test
    public void exportCopiesAllDataAndImportReplacesItAfterConfirmation() {
        AddedProducts.add("Milk", daysFromToday(5), 3, "");
        startOnTheTab();

        // Export puts text with the quoted product name on the clipboard. Using Milk afterwards
        // lets the import below show that data comes back from that text.
        click(fragment, R.id.buttonExport);
        assertEquals("All data exported to clipboard", snackbar(activity));
        assertTrue(clipboardText().contains("\"Milk\""));
        select("Milk");
        click(fragment, R.id.buttonUse);
        assertEquals(0, ExpiryProducts.size());

        // Import asks "Are you sure?" first. On Yes it restores Milk, its NEW history entry and
        // its summary count, and refreshes the list.
        click(fragment, R.id.buttonImport);
        assertEquals("Are you sure?", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle());
        answerDialog(DialogInterface.BUTTON_POSITIVE);
        assertEquals("Milk", ExpiryProducts.getItem(0).getName());
        assertEquals(ProductStatus.NEW, lastHistoryEntry().getProductStatus());
        assertEquals(1, ProductsSummaries.getProductsSummaries().get(0).getCount());
        assertTrue(rows(list).get(0).contains("Milk"));
        assertEquals("All data imported from clipboard", snackbar(activity));
    }

    @Test
    public void importRefusesAnEmptyClipboardAndUnparsableText() {
        startOnTheTab();

        // The empty clipboard is reported before any parsing, and text that cannot be parsed gets
        // a different message.
        click(fragment, R.id.buttonImport);
        assertEquals("Nothing in clipboard", snackbar(activity));

        clipboard().setPrimaryClip(ClipData.newPlainText("text", "not the app's data"));
        click(fragment, R.id.buttonImport);
        idle();
        assertEquals("Unable to parse text from clipboard", snackbar(activity));
    }

    /**
     * Returns the final entry in the history list. With an empty history, get(-1) throws.
     */
    private static ProductHistoryEntry lastHistoryEntry() {
        List<ProductHistoryEntry> entries = ProductHistoryEntries.getProductHistoryEntries();
        return entries.get(entries.size() - 1);
    }
}
