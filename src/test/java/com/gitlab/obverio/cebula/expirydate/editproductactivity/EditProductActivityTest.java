/*
 * Tests EditProductActivity, the editor of a product template. Each test launches it with the
 * stored template as its extra and drives its name field, save button, barcode list and dialogs
 * through AppDriver. Every test begins with one product, Milk, whose template holds one barcode,
 * and checks where a change lands: templates, the expiry list, history, summaries and the shopping
 * and planning lists. A save that is accepted finishes the activity, and a refused or questioned
 * one leaves it open.
 */
package com.gitlab.obverio.cebula.expirydate.editproductactivity;

import static com.gitlab.obverio.cebula.expirydate.AppDriver.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;

import com.gitlab.obverio.cebula.expirydate.R;
import com.gitlab.obverio.cebula.expirydate.addproductactivity.AddedProducts;
import com.gitlab.obverio.cebula.expirydate.model.ExpiryProducts;
import com.gitlab.obverio.cebula.expirydate.model.ProductHistoryEntries;
import com.gitlab.obverio.cebula.expirydate.model.ProductTemplate;
import com.gitlab.obverio.cebula.expirydate.model.ProductsSummaries;
import com.gitlab.obverio.cebula.expirydate.model.ProductsTemplates;
import com.gitlab.obverio.cebula.expirydate.model.ShoppingAndPlanningList;
import com.gitlab.obverio.cebula.expirydate.model.ShoppingCategory;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;
import java.util.Set;

@RunWith(RobolectricTestRunner.class)
public class EditProductActivityTest {

    @Before
    public void setUp() {
        clearModel();
        AddedProducts.add("Milk", daysFromToday(5), 5, "5901234123457");
    }

    /**
     * Opens the editor as the Products page does, with the stored template as its extra.
     */
    private static EditProductActivity edit(String name) {
        // get throws when no template has this exact name, so the name passed in must be one a
        // test has added.
        ProductTemplate template = ProductsTemplates.findAnyByName(name).get();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), EditProductActivity.class);
        intent.putExtra("product", template);
        return launch(EditProductActivity.class, intent);
    }

    private static void save(EditProductActivity edit, String name) {
        ((EditText) edit.findViewById(R.id.productNameText)).setText(name);
        // Idling after the tap lets any dialog, snackbar or finish that the save triggers take
        // effect before the test looks.
        edit.findViewById(R.id.saveButton).performClick();
        idle();
    }

    @Test
    public void renameReachesProductsHistorySummariesAndLists() {
        // Milk is put on the lists too, so the last two asserts can check that the rename reaches
        // them.
        ShoppingAndPlanningList.setAmountTo("Milk", 2, false, ShoppingCategory.DAIRY);

        EditProductActivity edit = edit("Milk");
        // The trailing space is trimmed before the name is stored, as the asserts below expect
        // plain Whole milk.
        save(edit, "Whole milk ");

        assertTrue(edit.isFinishing());
        assertEquals("Whole milk", ProductsTemplates.getItem(0).getName());
        assertEquals(Set.of("5901234123457"), ProductsTemplates.getItem(0).getBarcodes());
        assertEquals("Whole milk", ExpiryProducts.getItem(0).getName());
        assertEquals("Whole milk", ProductHistoryEntries.getProductHistoryEntries().get(0).getName());
        assertEquals("Whole milk", ProductsSummaries.getProductsSummaries().get(0).getName());
        assertEquals("Whole milk", ShoppingAndPlanningList.getPlanningListItem(0).getProductName());
        assertEquals("Whole milk", ShoppingAndPlanningList.getShoppingListItem(0).getProductName());
    }

    @Test
    public void savingTheSameNameWithATrailingSpaceKeepsTheSummary() {
        EditProductActivity edit = edit("Milk");
        // After trimming, the name equals the current one, so the test expects a single summary
        // entry that still counts one.
        save(edit, "Milk ");

        assertEquals("Milk", ProductsTemplates.getItem(0).getName());
        assertEquals(1, ProductsSummaries.getProductsSummaries().size());
        assertEquals(1, ProductsSummaries.getProductsSummaries().get(0).getCount());
    }

    @Test
    public void renameOntoAnExistingProductMergesOnYesAndChangesNothingOnNo() {
        // A second product takes the target name with its own barcode, so renaming Milk collides
        // with it.
        AddedProducts.add("Whole milk", daysFromToday(7), 5, "4006381333931");

        EditProductActivity edit = edit("Milk");
        save(edit, "Whole milk");
        assertEquals("Duplicated products", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle());
        // Answering no keeps the editor open and leaves both templates.
        answerDialog(DialogInterface.BUTTON_NEGATIVE);
        assertFalse(edit.isFinishing());
        assertEquals(2, ProductsTemplates.size());

        // Saving again asks the same question; yes merges Milk into Whole milk, pooling both
        // barcodes and counting two products under one summary.
        save(edit, "Whole milk");
        answerDialog(DialogInterface.BUTTON_POSITIVE);
        assertTrue(edit.isFinishing());
        assertEquals(1, ProductsTemplates.size());
        assertEquals(Set.of("5901234123457", "4006381333931"), ProductsTemplates.getItem(0).getBarcodes());
        assertEquals("Whole milk", ExpiryProducts.getItem(0).getName());
        assertEquals(2, ProductsSummaries.getProductsSummaries().get(0).getCount());
        assertEquals(1, ShoppingAndPlanningList.planningListSize());
    }

    @Test
    public void scannedBarcodeIsAddedUnlessAnotherProductOwnsIt() {
        AddedProducts.add("Bread", daysFromToday(2), 3, "4006381333931");
        // Adding a barcode opens the camera scanner, so the permission is granted up front.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        EditProductActivity edit = edit("Milk");
        RecyclerView barcodes = edit.findViewById(R.id.barcodesRecyclerView);

        edit.findViewById(R.id.addBarcodeButton).performClick();
        // The scan result goes straight to the editor. This barcode belongs to Bread, so a toast
        // names Bread with its fresh days and the list keeps only Milk's barcode.
        scan(edit, "4006381333931");
        assertEquals("Barcode is already assigned to product Bread(3)", ShadowToast.getTextOfLatestToast());
        assertEquals(List.of("5901234123457"), rows(barcodes));

        edit.findViewById(R.id.addBarcodeButton).performClick();
        scan(edit, "0012345678905");
        // The new barcode, which no product owns, is kept and stored with the template on save.
        save(edit, "Milk");
        assertEquals(Set.of("5901234123457", "0012345678905"), ProductsTemplates.findAnyByName("Milk").get().getBarcodes());
    }

    @Test
    public void removedBarcodeComesBackOnUndo() {
        EditProductActivity edit = edit("Milk");
        RecyclerView barcodes = edit.findViewById(R.id.barcodesRecyclerView);

        // Remove acts on the selected row, so the barcode is tapped first.
        clickRow(barcodes, 0);
        edit.findViewById(R.id.removeBarcodeButton).performClick();
        idle();
        assertEquals(List.of(), rows(barcodes));
        assertEquals("5901234123457 removed", snackbar(edit));

        // Undo taps the snackbar's action, which puts the barcode back in the list.
        undo(edit);
        assertEquals(List.of("5901234123457"), rows(barcodes));
    }

    @Test
    public void blankNameIsRefused() {
        EditProductActivity edit = edit("Milk");

        // A name of spaces only is blank once trimmed, so the save is refused with a snackbar and
        // the old name stays.
        save(edit, "  ");

        assertEquals("New product name can't be blank", snackbar(edit));
        assertFalse(edit.isFinishing());
        assertEquals("Milk", ProductsTemplates.getItem(0).getName());
    }
}
