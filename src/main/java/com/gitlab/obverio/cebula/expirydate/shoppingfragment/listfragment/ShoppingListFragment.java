/*
 * Shows the shopping list page: items grouped under category headers, with remove and cross-out
 * buttons on each row, an edit button for the selected row, a checkbox that hides or shows
 * crossed-out items, and a button that copies the list as text. onCreateView builds the views, and
 * onViewCreated then subscribes to an activity-scoped view model so that changes announced by
 * other fragments rebuild this list. User actions write to the ShoppingAndPlanningList model
 * through its static methods and then refresh either this adapter alone (notifyAdapter) or every
 * subscriber (notifyAdapters). Editing opens an activity for the matching planning item, and
 * onActivityResult applies the returned name and category.
 */
package com.gitlab.obverio.cebula.expirydate.shoppingfragment.listfragment;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageButton;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.gitlab.obverio.cebula.expirydate.R;
import com.gitlab.obverio.cebula.expirydate.clipboard.Clipboard;
import com.gitlab.obverio.cebula.expirydate.firebase.FirebaseEvents;
import com.gitlab.obverio.cebula.expirydate.model.PlanningListItem;
import com.gitlab.obverio.cebula.expirydate.model.ShoppingAndPlanningList;
import com.gitlab.obverio.cebula.expirydate.model.ShoppingCategory;
import com.gitlab.obverio.cebula.expirydate.model.ShoppingListItem;
import com.gitlab.obverio.cebula.expirydate.shoppingfragment.notifyadapters.NotifyAdaptersViewModel;
import com.gitlab.obverio.cebula.expirydate.shoppingfragment.planningfragment.editplanningitem.EditPlanningItemActivity;
import com.google.android.material.snackbar.Snackbar;
import com.google.firebase.analytics.FirebaseAnalytics;

import java.util.Optional;
import java.util.stream.Collectors;

public class ShoppingListFragment extends Fragment implements ShoppingModeListRecyclerViewAdapter.OnRemoveButtonClickedListener,
        ShoppingModeListRecyclerViewAdapter.OnCrossOutButtonClickedListener,
        ShoppingModeListRecyclerViewAdapter.OnSelectedPositionChangedListener {

    private NotifyAdaptersViewModel notifyAdaptersViewModel;
    private ShoppingModeListRecyclerViewAdapter shoppingListAdapter;
    private ImageButton editButton;
    private RecyclerView shoppingListRecyclerView;
    private CheckBox showCrossedOutItemsCheckBox;
    private FirebaseAnalytics firebaseAnalytics;

    /**
     * Tags the edit activity's result so onActivityResult can tell it apart from other results.
     */
    private static final int REQUEST_CODE_EDIT_ITEM = 1;

    @Override
    public void onResume() {
        super.onResume();
        // Because the pager resumes only the current page, this refreshes the list and signals the
        // other subscribers each time the page comes into view.
        notifyAdapters();
        FirebaseEvents.logScreenViewOnFragment(firebaseAnalytics, this);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        firebaseAnalytics = FirebaseAnalytics.getInstance(requireContext());
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Scoped to the activity, so every fragment that asks the same provider gets this one
        // instance.
        this.notifyAdaptersViewModel = new ViewModelProvider(requireActivity()).get(NotifyAdaptersViewModel.class);
        // The emitted value is ignored, and any emission rebuilds this list. The view lifecycle
        // owner stops delivery once the view is destroyed.
        this.notifyAdaptersViewModel.getObserver().observe(getViewLifecycleOwner(), (_dummy) -> notifyAdapter());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_shopping_list_shopping_mode, container, false);
        editButton = root.findViewById(R.id.buttonEdit);
        editButton.setOnClickListener(this::onEditButtonClicked);
        // Starts disabled because nothing is selected; onSelectedPositionChanged turns it on and
        // off.
        editButton.setEnabled(false);
        shoppingListRecyclerView = root.findViewById(R.id.shopping_list);
        shoppingListRecyclerView.addItemDecoration(new DividerItemDecoration(requireContext(), DividerItemDecoration.VERTICAL));
        shoppingListRecyclerView.setLayoutManager(new LinearLayoutManager(root.getContext()));
        // The fragment serves as all three listeners. The adapter's constructor already reports an
        // empty selection, and that callback touches editButton, so editButton must be assigned
        // before this line.
        shoppingListAdapter = new ShoppingModeListRecyclerViewAdapter(this, this, this, ShoppingAndPlanningList.getShoppingListView());
        shoppingListRecyclerView.setAdapter(shoppingListAdapter);
        // A touch that reaches the list itself redraws the highlighted row and then clears the
        // selection, which disables the edit button. Returning false leaves the event unconsumed.
        shoppingListRecyclerView.setOnTouchListener((v, event) -> {
            shoppingListAdapter.notifyCurrentlySelectedItemChanged();
            shoppingListAdapter.setSelectedPos(RecyclerView.NO_POSITION);
            return false;
        });
        showCrossedOutItemsCheckBox = root.findViewById(R.id.checkbox_show_crossed_out_items);
        // The checkbox shows the opposite of the model's filter flag: checked means crossed-out
        // items are shown.
        showCrossedOutItemsCheckBox.setChecked(!ShoppingAndPlanningList.filterOutCrossedOutItems());
        showCrossedOutItemsCheckBox.setOnCheckedChangeListener((buttonView, isChecked) -> {
            ShoppingAndPlanningList.filterOutCrossedOutItems(!isChecked);
            notifyAdapter();
        });
        root.findViewById(R.id.button_copy_shopping_list).setOnClickListener(this::onCopyShoppingListButtonClicked);
        return root;
    }

    @Override
    public void onRemoveButtonClicked(ShoppingListItem shoppingListItem) {
        // Removal sets the amount to 0 and keeps the cross-out state and category.
        ShoppingAndPlanningList.setAmountTo(shoppingListItem.getProductName(), 0, shoppingListItem.isCrossOut(), shoppingListItem.getCategory());

        String text = shoppingListItem.getProductName() + " removed from shopping list";
        Snackbar snackbar = Snackbar.make(
                getActivity().findViewById(R.id.shopping_mode_layout),
                text,
                Snackbar.LENGTH_LONG
        );
        // Undo writes back the amount read from the same item object and signals all subscribers
        // again.
        snackbar.setAction("Undo", v -> {
            ShoppingAndPlanningList.setAmountTo(shoppingListItem.getProductName(), shoppingListItem.getAmount(), shoppingListItem.isCrossOut(), shoppingListItem.getCategory());
            notifyAdapters();
        });
        snackbar.show();

        notifyAdapters();
    }

    @Override
    public void onCrossOutButtonClicked(ShoppingListItem shoppingListItem) {
        // The item is changed in place, the model is told its items changed, and only this adapter
        // is refreshed.
        shoppingListItem.toggleCrossOut();
        ShoppingAndPlanningList.shoppingListItemsChanged();
        notifyAdapter();
    }

    @Override
    public void onSelectedPositionChanged(Optional<ShoppingListItem> shoppingListItem) {
        if (shoppingListItem.isPresent()) {
            editButton.setImageResource(R.drawable.ic_edit_enabled);
            editButton.setEnabled(true);
        } else {
            editButton.setImageResource(R.drawable.ic_edit_disabled);
            editButton.setEnabled(false);
        }
    }

    /**
     * Rebuilds this adapter's row layout, which also clears its selection.
     */
    public void notifyAdapter() {
        shoppingListAdapter.notifyDataChanged();
    }

    /**
     * Refreshes this list and then signals the shared view model. This fragment's own observer
     * from onViewCreated also receives that signal.
     */
    private void notifyAdapters() {
        notifyAdapter();
        this.notifyAdaptersViewModel.notifyAdapters();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        // Any result code is accepted as long as the result carries data; everything else goes to
        // the default handler.
        if ((requestCode == REQUEST_CODE_EDIT_ITEM) && (data != null)) {
            handleEditPlanningItem(data);
        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    private void handleEditPlanningItem(Intent data) {
        final String newItemName = (String) data.getSerializableExtra("newPlanningItemName");
        final String originalItemName = (String) data.getSerializableExtra("originalPlanningItemName");
        final ShoppingCategory newItemCategory = (ShoppingCategory) data.getSerializableExtra("newPlanningItemCategory");
        final ShoppingCategory originalItemCategory = (ShoppingCategory) data.getSerializableExtra("originalPlanningItemCategory");
        // The model is updated only when the name or category actually changed. No refresh happens
        // here; it is left to onResume.
        if (!(newItemName.equals(originalItemName) && newItemCategory.equals(originalItemCategory))) {
            ShoppingAndPlanningList.setNameAndCategory(originalItemName, newItemName, newItemCategory);
        }
    }

    private void onCopyShoppingListButtonClicked(View view) {
        // Getting the clipboard can fail. In that case the user is told and nothing is copied.
        final Optional<ClipboardManager> clipboardManagerOptional = Clipboard.getClipboardManager(getContext());
        if (!clipboardManagerOptional.isPresent()) {
            showSnackbarWith("Can't access clipboard");
            return;
        }

        final ClipboardManager clipboardManager = clipboardManagerOptional.get();
        ClipData clipData = ClipData.newPlainText("shopping list data", getShoppingListText());
        clipboardManager.setPrimaryClip(clipData);
        showSnackbarWith("Shopping list copied to clipboard");
    }

    private void onEditButtonClicked(View view) {
        // The selected index is first mapped to a full-list index (see getSelectedPos), and the
        // product name is read there. The planning item with that name is then looked up. The edit
        // button is enabled only while a selection exists.
        PlanningListItem itemToEdit = ShoppingAndPlanningList.findInPlanningList(ShoppingAndPlanningList.getShoppingListItem(shoppingListAdapter.getSelectedPos(showCrossedOutItemsCheckBox.isChecked())).getProductName()).get();

        Intent intent = new Intent(getContext(), EditPlanningItemActivity.class);
        intent.putExtra("item", itemToEdit);
        startActivityForResult(intent, REQUEST_CODE_EDIT_ITEM);
    }

    private String getShoppingListText() {
        // Copies only items that are not crossed out, one "name: amount" line each, each ending in
        // a newline. For Milk 2 and a crossed-out Eggs 6 the text is the single line Milk: 2 plus
        // a newline, and an empty list gives an empty string.
        return ShoppingAndPlanningList.getShoppingList().stream()
                .filter(i -> !i.isCrossOut())
                .map(this::toString)
                .map(line -> line + "\n")
                .collect(Collectors.joining());
    }

    private String toString(ShoppingListItem shoppingListItem) {
        return shoppingListItem.getProductName() + ": " + shoppingListItem.getAmount();
    }

    /**
     * Snackbars are anchored to the shopping mode layout found in the hosting activity.
     */
    private void showSnackbarWith(String text) {
        Snackbar.make(
                getActivity().findViewById(R.id.shopping_mode_layout),
                text,
                Snackbar.LENGTH_LONG
        ).show();
    }
}
