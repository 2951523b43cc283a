/*
 * Edits a planning item passed in under the "item" extra. It shows the original name and category,
 * prefills the editable field and spinner with them, and returns both the old and new values. The
 * Save button and the Enter/Done action both call finishActivity. That method only rejects a blank
 * name and does not compare against other planning items. The original values are captured in
 * onCreate and sent back with the edits so the caller can find the entry to update.
 */
package com.gitlab.obverio.cebula.expirydate.shoppingfragment.planningfragment.editplanningitem;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.gitlab.obverio.cebula.expirydate.R;
import com.gitlab.obverio.cebula.expirydate.model.PlanningListItem;
import com.gitlab.obverio.cebula.expirydate.model.ShoppingCategory;
import com.google.android.material.snackbar.Snackbar;

import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

public class EditPlanningItemActivity
        extends AppCompatActivity {

    private EditText planningItemNameText;
    private Spinner categorySpinner;
    private ArrayAdapter<String> categorySpinnerAdapter;
    private String originalPlanningItemName;
    private ShoppingCategory originalPlanningItemCategory;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edit_planning_item);

        // The launching intent must carry a PlanningListItem under "item"; its name and category
        // become the fixed originals for this screen.
        PlanningListItem planningListItem = (PlanningListItem) getIntent().getSerializableExtra("item");
        TextView originalPlanningItemTextView = findViewById(R.id.originalPlanningItemNameTextView);
        originalPlanningItemName = planningListItem.getProductName();
        originalPlanningItemCategory = planningListItem.getCategory();
        originalPlanningItemTextView.setText(originalPlanningItemName);

        planningItemNameText = findViewById(R.id.planningItemNameText);
        planningItemNameText.setText(originalPlanningItemName);
        // Puts the cursor after the prefilled name.
        planningItemNameText.setSelection(originalPlanningItemName.length());
        planningItemNameText.requestFocus();
        // Enter or Done saves like the Save button; returning false leaves the event to the
        // editor's default handling.
        planningItemNameText.setOnEditorActionListener((view, actionId, event) -> {
            if ((event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER) ||
                    (actionId == EditorInfo.IME_ACTION_DONE)) {
                finishActivity();
            }
            return false;
        });
        InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        // Forces the soft keyboard open so editing can start at once.
        imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);

        Button saveButton = findViewById(R.id.saveButton);
        saveButton.setOnClickListener(this::onSaveButtonClicked);

        categorySpinner = findViewById(R.id.categorySpinner);
        // Hides the keyboard so it does not cover the dropdown, then lets the spinner handle the
        // touch.
        categorySpinner.setOnTouchListener((view, motionEvent) -> {
            hideKeyboard();
            view.performClick();
            return false;
        });
        // Entries are display names in enum order; finishActivity converts the selection back with
        // fromName.
        List<String> categoryNames = Arrays.stream(ShoppingCategory.values())
                .map(ShoppingCategory::getName)
                .collect(Collectors.toList());
        categorySpinnerAdapter = new ArrayAdapter<>
                (this, android.R.layout.simple_spinner_dropdown_item, categoryNames);
        categorySpinner.setAdapter(categorySpinnerAdapter);
        // Preselects the item's current category.
        int originalCategoryIndex = categorySpinnerAdapter.getPosition(originalPlanningItemCategory.getName());
        categorySpinner.setSelection(originalCategoryIndex);

        TextView originalPlanningItemCategoryTextView = findViewById(R.id.originalPlanningItemCategoryTextView);
        originalPlanningItemCategoryTextView.setText(originalPlanningItemCategory.getName());
    }

    @SuppressWarnings("UnusedParameters")
    private void onSaveButtonClicked(View view) {
        finishActivity();
    }

    private void finishActivity() {

        String newPlanningItemName = planningItemNameText.getText().toString().trim();
        // A whitespace-only name counts as blank; the snackbar sits above the Save button and the
        // activity stays open.
        if ( newPlanningItemName.trim().isEmpty() ) {
            Snackbar snackbar = Snackbar.make(findViewById(R.id.activity_edit_planning_item),
                    "New planning item name can't be blank", Snackbar.LENGTH_LONG);
            snackbar.setAnchorView(findViewById(R.id.saveButton));
            snackbar.show();
            return;
        }
        ShoppingCategory newPlanningItemCategory =
                ShoppingCategory.fromName(categorySpinner.getSelectedItem().toString());
        // Runs on both save paths, since onSaveButtonClicked does not hide the keyboard itself.
        hideKeyboard();

        // All four values are always sent; when nothing was changed, each new value equals its
        // original.
        Intent returnIntent = new Intent();
        returnIntent.putExtra("newPlanningItemName", newPlanningItemName);
        returnIntent.putExtra("originalPlanningItemName", originalPlanningItemName);
        returnIntent.putExtra("newPlanningItemCategory", newPlanningItemCategory);
        returnIntent.putExtra("originalPlanningItemCategory", originalPlanningItemCategory);
        setResult(Activity.RESULT_OK, returnIntent);
        finish();
    }

    private void hideKeyboard() {

        InputMethodManager inputMethodManager =
                (InputMethodManager) this.getSystemService(Activity.INPUT_METHOD_SERVICE);
        // With no focused view there is no window token to use, so the keyboard is left as it is.
        View view = this.getCurrentFocus();
        if ( inputMethodManager != null && view != null )
            inputMethodManager.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }
}
