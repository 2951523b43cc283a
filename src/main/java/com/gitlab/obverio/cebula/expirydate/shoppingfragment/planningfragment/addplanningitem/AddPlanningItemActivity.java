/*
 * Lets the user type a new planning item name and pick a shopping category, then returns both to
 * the caller as the activity result. As the user types, the names already in the shared planning
 * list are filtered into a sorted suggestion list. Tapping a suggestion copies its name into the
 * field and selects its stored category. Both the Add button and the keyboard's Enter/Done action
 * go through finishActivity. It rejects a blank name, or a name already planned under a different
 * category, by showing a snackbar and keeping the activity open.
 */
package com.gitlab.obverio.cebula.expirydate.shoppingfragment.planningfragment.addplanningitem;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.gitlab.obverio.cebula.expirydate.R;
import com.gitlab.obverio.cebula.expirydate.model.ExistingListItem;
import com.gitlab.obverio.cebula.expirydate.model.PlanningListItem;
import com.gitlab.obverio.cebula.expirydate.model.ShoppingAndPlanningList;
import com.gitlab.obverio.cebula.expirydate.model.ShoppingCategory;
import com.google.android.material.snackbar.Snackbar;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Optional;
import java.util.stream.Collectors;

public class AddPlanningItemActivity
        extends AppCompatActivity
        implements ExistingItemsListRecyclerViewAdapter.OnCLickListener {

    /**
     * This same list instance is handed to the adapter in onCreate, and populateExistingItemsList
     * clears and refills it in place rather than replacing it, so the adapter always reads the
     * current suggestions.
     */
    private final List<ExistingListItem> existingItemsList = new ArrayList<>();

    private EditText planningItemNameText;
    private ExistingItemsListRecyclerViewAdapter adapter;
    private Spinner categorySpinner;
    private ArrayAdapter<String> categorySpinnerAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_planning_item);

        planningItemNameText = findViewById(R.id.planningItemNameText);
        // Either a hardware Enter key event or the IME Done action tries to finish; returning
        // false leaves the event unconsumed, so the editor's default handling still runs.
        planningItemNameText.setOnEditorActionListener((view, actionId, event) -> {
            if ((event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER) ||
                    (actionId == EditorInfo.IME_ACTION_DONE)) {

                finishActivity();
            }
            return false;
        });
        planningItemNameText.requestFocus();
        InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        // Forces the soft keyboard open at start so the user can type straight away.
        imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);
        planningItemNameText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence text, int i, int i1, int i2) {
                String input = text.toString();
                populateExistingItemsList(input);
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });

        RecyclerView recyclerView = findViewById(R.id.existing_items_list);
        recyclerView.addItemDecoration(new DividerItemDecoration(this,
                DividerItemDecoration.VERTICAL));
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        // Rows report taps back to this activity's onClick.
        adapter = new ExistingItemsListRecyclerViewAdapter(existingItemsList, this);
        recyclerView.setAdapter(adapter);

        Button addButton = findViewById(R.id.addButton);
        addButton.setOnClickListener(this::onAddButtonClicked);

        // Must run after the adapter is assigned, because populateExistingItemsList calls
        // adapter.notifyDataSetChanged; an empty filter matches every name, so all planning items
        // are listed at first.
        populateExistingItemsList("");

        categorySpinner = findViewById(R.id.categorySpinner);
        // Hides the keyboard before the dropdown opens; returning false lets the spinner still
        // handle the touch itself.
        categorySpinner.setOnTouchListener((view, motionEvent) -> {
            hideKeyboard();
            view.performClick();
            return false;
        });

        // Spinner entries are the category display names in enum declaration order; finishActivity
        // maps the chosen name back with ShoppingCategory.fromName.
        List<String> categoryNames = Arrays.stream(ShoppingCategory.values())
                .map(ShoppingCategory::getName)
                .collect(Collectors.toList());
        categorySpinnerAdapter = new ArrayAdapter<>
                (this, android.R.layout.simple_spinner_dropdown_item, categoryNames);
        categorySpinner.setAdapter(categorySpinnerAdapter);
        // New items default to the OTHER category.
        int otherIndex = categorySpinnerAdapter.getPosition(ShoppingCategory.OTHER.getName());
        categorySpinner.setSelection(otherIndex);
    }

    @SuppressWarnings("UnusedParameters")
    private void onAddButtonClicked(View view) {

        hideKeyboard();
        finishActivity();
    }

    private void hideKeyboard() {

        InputMethodManager inputMethodManager =
                (InputMethodManager) AddPlanningItemActivity.this
                        .getSystemService(Activity.INPUT_METHOD_SERVICE);
        View view = AddPlanningItemActivity.this.getCurrentFocus();
        if ( inputMethodManager != null && view != null )
            inputMethodManager.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    /**
     * Matching is a case-insensitive substring test on both sides; duplicate names in the planning
     * list give duplicate rows, and the sort uses ExistingListItem's own natural ordering.
     */
    private void populateExistingItemsList(String productNamePart) {
        existingItemsList.clear();
        existingItemsList.addAll(
                ShoppingAndPlanningList.getPlanningList().stream()
                        .map(PlanningListItem::getProductName)
                        .filter(productName ->
                                productName.toLowerCase().contains(productNamePart.toLowerCase()))
                        .map(ExistingListItem::new)
                        .collect(Collectors.toList())
        );
        Collections.sort(existingItemsList);
        adapter.notifyDataSetChanged();
    }

    /**
     * Checks run in order: blank name, then a category clash with a same-named planning item. A
     * same name with the same category still succeeds, and the result carries "planningItemName"
     * and "planningItemCategory".
     */
    private void finishActivity() {

        // Trimming makes "  " count as blank and strips surrounding spaces from the returned name.
        String planningItemName = planningItemNameText.getText().toString().trim();
        if ( planningItemName.isEmpty() ) {
            showSnackbar("Planning item name can't be blank");
            return;
        }
        ShoppingCategory selectedCategory =
                ShoppingCategory.fromName(categorySpinner.getSelectedItem().toString());

        Optional<PlanningListItem> existingItem = ShoppingAndPlanningList.findInPlanningList(planningItemName);
        if ( existingItem.isPresent() ) {
            PlanningListItem item = existingItem.get();
            // For example, if the name is already planned under category A while the spinner shows
            // B, the snackbar names A and nothing is returned.
            if ( !selectedCategory.equals(item.getCategory()) ) {
                showSnackbar("Planning item " + planningItemName +
                        " with different category (" + item.getCategory().getName() + ") already exists");
                return;
            }
        }

        Intent returnIntent = new Intent();
        returnIntent.putExtra("planningItemName", planningItemName);
        returnIntent.putExtra("planningItemCategory", selectedCategory);
        setResult(Activity.RESULT_OK, returnIntent);
        finish();
    }

    private void showSnackbar(String text) {

        Snackbar snackbar = Snackbar.make(findViewById(R.id.activity_add_planning_item), text,
                Snackbar.LENGTH_LONG);
        // Anchoring places the snackbar above the Add button instead of over it.
        snackbar.setAnchorView(findViewById(R.id.addButton));
        snackbar.show();
    }

    @Override
    public void onClick(ExistingListItem item) {
        String productName = item.getProductName();
        planningItemNameText.setText(productName);
        planningItemNameText.setSelection(productName.length());
        // The lookup throws when the name is no longer in the planning list, which can only happen
        // if the list has changed since the suggestions were built.
        PlanningListItem planningItem = ShoppingAndPlanningList.findInPlanningList(productName)
                .orElseThrow(()-> new IllegalArgumentException("No planning item with name " + productName));
        categorySpinner.setSelection(categorySpinnerAdapter.getPosition(planningItem.getCategory().getName()));
    }
}
