/*
 * Drives the shopping tab of MainActivity. It has a List page showing what to buy, grouped by
 * category, and a Planning page holding every item with its wanted amount. setUp seeds
 * ShoppingAndPlanningList so that Milk has amount 2, Bread and Apples 1 and Butter 0. The tests
 * then add, edit, remove, search, cross out and copy through the UI, and check that both lists
 * stay in step. Items at amount 0 remain on the Planning page but are absent from the shopping
 * list, as Butter and the decreased Apples show.
 */
package com.gitlab.obverio.cebula.expirydate.shoppingfragment;

import static com.gitlab.obverio.cebula.expirydate.AppDriver.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.gitlab.obverio.cebula.expirydate.MainActivity;
import com.gitlab.obverio.cebula.expirydate.R;
import com.gitlab.obverio.cebula.expirydate.model.PlanningListItem;
import com.gitlab.obverio.cebula.expirydate.model.ShoppingAndPlanningList;
import com.gitlab.obverio.cebula.expirydate.model.ShoppingCategory;
import com.gitlab.obverio.cebula.expirydate.shoppingfragment.listfragment.ShoppingListFragment;
import com.gitlab.obverio.cebula.expirydate.shoppingfragment.planningfragment.ShoppingPlanningFragment;
import com.gitlab.obverio.cebula.expirydate.shoppingfragment.planningfragment.addplanningitem.AddPlanningItemActivity;
import com.gitlab.obverio.cebula.expirydate.shoppingfragment.planningfragment.editplanningitem.EditPlanningItemActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ShoppingFragmentTest {

    private MainActivity activity;
    private ShoppingPlanningFragment planning;
    private ShoppingListFragment shopping;
    private RecyclerView list;

    @Before
    public void setUp() {
        clearModel();
        // Adding Milk a second time raises its amount to 2 instead of creating a second item.
        ShoppingAndPlanningList.addWithOneAmountOrIncrease("Milk", ShoppingCategory.DAIRY);
        ShoppingAndPlanningList.addWithOneAmountOrIncrease("Milk", ShoppingCategory.DAIRY);
        ShoppingAndPlanningList.addWithOneAmountOrIncrease("Bread", ShoppingCategory.BREAD);
        ShoppingAndPlanningList.addWithOneAmountOrIncrease("Apples", ShoppingCategory.FRUITS_AND_VEGETABLES);
        ShoppingAndPlanningList.addWithOneAmountOrIncrease("Butter", ShoppingCategory.DAIRY);
        // Butter drops to 0, so it stays in planning but never appears in the shopping-list rows
        // checked below.
        ShoppingAndPlanningList.decrease(ShoppingAndPlanningList.findInPlanningList("Butter").get());
    }

    /**
     * Starts MainActivity with argument 2 and switches the ShoppingFragment pager to page 1. Only
     * then does it look up ShoppingPlanningFragment and its planning_list.
     */
    private void showPlanning() {
        activity = start(2);
        ShoppingFragment shoppingFragment = fragment(activity, ShoppingFragment.class);
        showPage(shoppingFragment, 1);
        planning = fragment(activity, ShoppingPlanningFragment.class);
        list = planning.requireView().findViewById(R.id.planning_list);
    }

    /**
     * Without a page switch the List page is shown, so ShoppingListFragment is the fragment found.
     */
    private void showShoppingList() {
        activity = start(2);
        shopping = fragment(activity, ShoppingListFragment.class);
        list = shopping.requireView().findViewById(R.id.shopping_list);
    }

    /**
     * Spinner positions follow the order of ShoppingCategory.values(), so the constant's index is
     * its position. Returns the form so the caller can pass it to returnResult or read its
     * snackbar.
     */
    private static AddPlanningItemActivity typeInAddForm(AddPlanningItemActivity form, String name, ShoppingCategory category) {
        ((EditText) form.findViewById(R.id.planningItemNameText)).setText(name);
        Spinner categories = form.findViewById(R.id.categorySpinner);
        categories.setSelection(List.of(ShoppingCategory.values()).indexOf(category));
        form.findViewById(R.id.addButton).performClick();
        idle();
        return form;
    }

    private AddPlanningItemActivity openAddForm() {
        click(planning, R.id.buttonAdd);
        return startedActivity(activity, AddPlanningItemActivity.class);
    }

    /**
     * Throws NoSuchElementException when the name is not in the planning list.
     */
    private int amountOf(String name) {
        return ShoppingAndPlanningList.findInPlanningList(name).get().getAmount();
    }

    /**
     * Clicks a button inside the row, not the row itself, so the selection is not changed.
     */
    private void clickInRow(int position, int buttonId) {
        row(list, position).findViewById(buttonId).performClick();
        idle();
    }

    @Test
    public void planningAddsItemsAndChangesAmountsThatTheShoppingListFollows() {
        showPlanning();
        ViewPager pages = (ViewPager) fragment(activity, ShoppingFragment.class).requireView();
        assertEquals("List", pages.getAdapter().getPageTitle(0));
        assertEquals("Planning", pages.getAdapter().getPageTitle(1));
        // Rows are sorted by name. Each shows the name, the Less label, the amount and the More
        // label.
        assertEquals(List.of("Apples Less 1 More", "Bread Less 1 More", "Butter Less 0 More", "Milk Less 2 More"), rows(list));

        // Eggs sorts after Butter, which puts it at row 3. Adding the same name again raises it to
        // 2.
        returnResult(activity, typeInAddForm(openAddForm(), "Eggs", ShoppingCategory.DAIRY));
        assertEquals(1, amountOf("Eggs"));
        assertEquals(ShoppingCategory.DAIRY, ShoppingAndPlanningList.findInShoppingList("Eggs").get().getCategory());
        assertEquals("Eggs Less 1 More", rows(list).get(3));
        returnResult(activity, typeInAddForm(openAddForm(), "Eggs", ShoppingCategory.DAIRY));
        assertEquals(2, amountOf("Eggs"));

        // A change in planning moves the shopping amount too. At 0, Apples leaves the shopping
        // list but stays planned.
        clickInRow(0, R.id.increaseButton);
        assertEquals(2, amountOf("Apples"));
        assertEquals(2, (int) ShoppingAndPlanningList.findInShoppingList("Apples").get().getAmount());
        clickInRow(0, R.id.decreaseButton);
        clickInRow(0, R.id.decreaseButton);
        assertEquals(0, amountOf("Apples"));
        assertFalse(ShoppingAndPlanningList.findInShoppingList("Apples").isPresent());
    }

    @Test
    public void addFormSuggestsNarrowingNamesAndRefusesBlankAndClashingNames() {
        showPlanning();
        AddPlanningItemActivity form = openAddForm();
        EditText name = form.findViewById(R.id.planningItemNameText);
        RecyclerView suggestions = form.findViewById(R.id.existing_items_list);

        // Typing narrows the suggestions, and the lower-case "b" still matches names that start
        // with a capital letter.
        name.setText("b");
        assertEquals(List.of("Bread", "Butter"), rows(suggestions));
        name.setText("bu");
        assertEquals(List.of("Butter"), rows(suggestions));
        // Picking a suggestion copies both its name and its category into the form.
        clickRow(suggestions, 0);
        assertEquals("Butter", name.getText().toString());
        assertEquals("dairy", ((Spinner) form.findViewById(R.id.categorySpinner)).getSelectedItem());

        // A name of only a space counts as blank. Reusing Butter with another category is refused,
        // and the form stays open.
        typeInAddForm(form, " ", ShoppingCategory.DAIRY);
        assertEquals("Planning item name can't be blank", snackbar(form));
        typeInAddForm(form, "Butter", ShoppingCategory.SWEET);
        assertEquals("Planning item Butter with different category (dairy) already exists", snackbar(form));
        assertFalse(form.isFinishing());
    }

    @Test
    public void planningRemovesWithUndoEditsAndEnablesButtonsOnlyWithASelection() {
        showPlanning();
        // Remove and Edit stay disabled until a row is selected. Row 3 is Milk.
        assertFalse(planning.requireView().findViewById(R.id.buttonRemove).isEnabled());

        clickRow(list, 3);
        assertTrue(planning.requireView().findViewById(R.id.buttonEdit).isEnabled());
        // Removing in planning drops Milk from both lists. Undo restores amount 2 in both.
        click(planning, R.id.buttonRemove);
        assertFalse(ShoppingAndPlanningList.findInPlanningList("Milk").isPresent());
        assertFalse(ShoppingAndPlanningList.findInShoppingList("Milk").isPresent());
        undo(activity);
        assertEquals(2, amountOf("Milk"));
        assertEquals(2, (int) ShoppingAndPlanningList.findInShoppingList("Milk").get().getAmount());

        clickRow(list, 1);
        click(planning, R.id.buttonEdit);
        EditPlanningItemActivity edit = startedActivity(activity, EditPlanningItemActivity.class);
        assertEquals("Bread", text(edit, R.id.originalPlanningItemNameTextView));
        ((EditText) edit.findViewById(R.id.planningItemNameText)).setText("Rolls");
        ((Spinner) edit.findViewById(R.id.categorySpinner)).setSelection(ShoppingCategory.SNACK.ordinal());
        edit.findViewById(R.id.saveButton).performClick();
        returnResult(activity, edit);
        // The new name and category apply to both lists.
        assertEquals(ShoppingCategory.SNACK, ShoppingAndPlanningList.findInPlanningList("Rolls").get().getCategory());
        assertEquals(ShoppingCategory.SNACK, ShoppingAndPlanningList.findInShoppingList("Rolls").get().getCategory());
        assertTrue(rows(list).contains("Rolls Less 1 More"));
    }

    @Test
    public void searchSelectsMatchesInTurnAndTurnsRedWithoutOne() {
        showPlanning();
        EditText search = planning.requireView().findViewById(R.id.searchEditText);

        // Matching is case-sensitive, as StringUtils.matchWords is written.
        search.setText("B");
        idle();
        assertEquals("Bread", selectedPlanningItem());
        // Next steps to the following match and wraps from Butter back to Bread.
        click(planning, R.id.nextSearchButton);
        assertEquals("Butter", selectedPlanningItem());
        click(planning, R.id.nextSearchButton);
        assertEquals("Bread", selectedPlanningItem());
        // The search box is white while a match exists and turns red when none does.
        assertEquals(R.drawable.back_white, shadowOf(search.getBackground()).getCreatedFromResId());

        search.setText("cheese");
        idle();
        assertEquals(R.drawable.back_red, shadowOf(search.getBackground()).getCreatedFromResId());
    }

    /**
     * Finds the selected row by its light-gray background and returns its name, or null if no row
     * is highlighted.
     */
    private String selectedPlanningItem() {
        for (int position = 0; position < list.getAdapter().getItemCount(); position++) {
            View row = row(list, position);
            if (row.getBackground() instanceof ColorDrawable && ((ColorDrawable) row.getBackground()).getColor() == Color.LTGRAY) {
                return ((TextView) row.findViewById(R.id.nameText)).getText().toString();
            }
        }
        return null;
    }

    @Test
    public void shoppingListGroupsByCategoryCrossesOutHidesAndCopies() {
        showShoppingList();
        // Lower-case category headers come before their items. Butter is missing because its
        // amount is 0.
        assertEquals(List.of("bread", "Bread 1 Cross out Remove", "dairy", "Milk 2 Cross out Remove",
                "fruits and vegetables", "Apples 1 Cross out Remove"), rows(list));

        // Crossing out strikes the name through but keeps the row. Copy then leaves crossed-out
        // Bread out and writes one "name: amount" line per item.
        clickInRow(1, R.id.crossoutButton);
        TextView bread = row(list, 1).findViewById(R.id.nameText);
        assertTrue((bread.getPaintFlags() & Paint.STRIKE_THRU_TEXT_FLAG) != 0);
        shopping.requireView().findViewById(R.id.button_copy_shopping_list).performClick();
        assertEquals("Milk: 2\nApples: 1\n", clipboardText());

        CheckBox showCrossedOut = shopping.requireView().findViewById(R.id.checkbox_show_crossed_out_items);
        // The first click hides crossed-out items, together with the bread header that is left
        // empty. The second click shows all six rows again.
        showCrossedOut.performClick();
        assertEquals(List.of("dairy", "Milk 2 Cross out Remove", "fruits and vegetables", "Apples 1 Cross out Remove"), rows(list));
        showCrossedOut.performClick();
        assertEquals(6, rows(list).size());
        // Crossing out an item that is already crossed out clears the strike-through.
        clickInRow(1, R.id.crossoutButton);
        assertEquals(0, row(list, 1).<TextView>findViewById(R.id.nameText).getPaintFlags() & Paint.STRIKE_THRU_TEXT_FLAG);
    }

    @Test
    public void shoppingListRemovesWithUndo() {
        showShoppingList();

        // Row 3 is Milk. Removing it from the shopping list keeps the planning item at amount 0,
        // and undo restores 2 in both lists.
        clickInRow(3, R.id.removeButton);
        assertFalse(ShoppingAndPlanningList.findInShoppingList("Milk").isPresent());
        assertEquals(0, amountOf("Milk"));
        undo(activity);
        assertEquals(2, (int) ShoppingAndPlanningList.findInShoppingList("Milk").get().getAmount());
        assertEquals(2, amountOf("Milk"));
    }

    @Test
    public void shoppingListEditsTheSelectedItemAlsoWhileCrossedOutItemsAreHidden() {
        showShoppingList();
        clickInRow(1, R.id.crossoutButton);
        shopping.requireView().findViewById(R.id.checkbox_show_crossed_out_items).performClick();
        // Edit starts disabled because nothing is selected yet.
        assertFalse(shopping.requireView().findViewById(R.id.buttonEdit).isEnabled());

        // With Bread hidden, row 1 shows Milk, and the edit must open the item at that shown row.
        clickRow(list, 1);
        click(shopping, R.id.buttonEdit);
        EditPlanningItemActivity edit = startedActivity(activity, EditPlanningItemActivity.class);
        assertEquals("Milk", text(edit, R.id.originalPlanningItemNameTextView));
        ((EditText) edit.findViewById(R.id.planningItemNameText)).setText("Oat milk");
        edit.findViewById(R.id.saveButton).performClick();
        returnResult(activity, edit);

        // The renamed item keeps amount 2, and crossed-out items stay hidden after the return.
        assertEquals(List.of("dairy", "Oat milk 2 Cross out Remove", "fruits and vegetables", "Apples 1 Cross out Remove"), rows(list));
        PlanningListItem oatMilk = ShoppingAndPlanningList.findInPlanningList("Oat milk").get();
        assertEquals(2, (int) oatMilk.getAmount());
    }
}
