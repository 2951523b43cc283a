/*
 * Planning-mode screen: it lists planned products and lets the user select one to edit or remove,
 * change amounts, add products and search by prefix. Data lives in the static
 * ShoppingAndPlanningList store. The adapter reports button taps and selection changes back here;
 * this class changes the store and then calls notifyAdapters, which rebinds this list and posts
 * through the activity-scoped NotifyAdaptersViewModel so other observers refresh too. Adding and
 * editing happen in separate activities, whose results arrive in onActivityResult. The search
 * position lives in previousSearchIndex and is reset whenever the text changes.
 */
package com.gitlab.obverio.cebula.expirydate.shoppingfragment.planningfragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageButton;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.gitlab.obverio.cebula.expirydate.R;
import com.gitlab.obverio.cebula.expirydate.components.BackPressEditText;
import com.gitlab.obverio.cebula.expirydate.firebase.FirebaseEvents;
import com.gitlab.obverio.cebula.expirydate.model.PlanningListItem;
import com.gitlab.obverio.cebula.expirydate.model.ShoppingAndPlanningList;
import com.gitlab.obverio.cebula.expirydate.model.ShoppingCategory;
import com.gitlab.obverio.cebula.expirydate.model.ShoppingListItem;
import com.gitlab.obverio.cebula.expirydate.shoppingfragment.notifyadapters.NotifyAdaptersViewModel;
import com.gitlab.obverio.cebula.expirydate.shoppingfragment.planningfragment.addplanningitem.AddPlanningItemActivity;
import com.gitlab.obverio.cebula.expirydate.shoppingfragment.planningfragment.editplanningitem.EditPlanningItemActivity;
import com.gitlab.obverio.cebula.utils.StringUtils;
import com.google.android.material.snackbar.Snackbar;
import com.google.firebase.analytics.FirebaseAnalytics;

import java.util.List;
import java.util.Optional;
import java.util.stream.Collectors;

public class ShoppingPlanningFragment extends Fragment implements PlanningModeListRecyclerViewAdapter.OnDecreaseButtonClickListener, PlanningModeListRecyclerViewAdapter.OnIncreaseButtonClickListener, PlanningModeListRecyclerViewAdapter.OnSelectedPositionChangedListener {

    /**
     * Request codes tell the two activity results apart in onActivityResult.
     */
    private static final int REQUEST_CODE_ADD_PLANNING_ITEM = 1;
    private static final int REQUEST_CODE_EDIT_ITEM = 2;
    private PlanningModeListRecyclerViewAdapter planningListAdapter;
    private RecyclerView planningListRecyclerView;
    private ImageButton removeButton;
    private ImageButton editButton;
    private NotifyAdaptersViewModel notifyAdaptersViewModel;
    private BackPressEditText searchEditText;
    private View mainView;
    private FirebaseAnalytics firebaseAnalytics;

    /**
     * Index, within the latest match list, of the last search hit selected; -1 makes the next
     * search pick the first match.
     */
    private int previousSearchIndex = -1;

    @Override
    public void onResume() {
        super.onResume();

        // Each time the fragment becomes visible, it rebinds its list and signals the other
        // observers.
        notifyAdapters();

        FirebaseEvents.logScreenViewOnFragment(firebaseAnalytics, this);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        firebaseAnalytics = FirebaseAnalytics.getInstance(requireContext());
    }

    @Override
    public void onViewCreated(@NonNull final View view, @Nullable final Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Scoped to the activity, so other components that get the model from the same activity
        // share this instance. Observing with the view lifecycle removes the observer when the
        // view is destroyed. The observer calls notifyAdapter, not notifyAdapters, so receiving a
        // signal never posts another one.
        notifyAdaptersViewModel = new ViewModelProvider(requireActivity()).get(NotifyAdaptersViewModel.class);
        notifyAdaptersViewModel.getObserver().observe(getViewLifecycleOwner(), item -> notifyAdapter());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_shopping_list_planning_mode, container, false);

        view.findViewById(R.id.buttonAdd).setOnClickListener(view1 -> {
            final Intent intent = new Intent(getContext(), AddPlanningItemActivity.class);
            startActivityForResult(intent, REQUEST_CODE_ADD_PLANNING_ITEM);
        });
        removeButton = view.findViewById(R.id.buttonRemove);
        removeButton.setOnClickListener(this::onRemoveButtonClicked);
        // Edit and remove stay disabled until onSelectedPositionChanged reports an item.
        removeButton.setEnabled(false);
        editButton = view.findViewById(R.id.buttonEdit);
        editButton.setOnClickListener(this::onEditButtonClicked);
        editButton.setEnabled(false);

        planningListRecyclerView = view.findViewById(R.id.planning_list);
        planningListRecyclerView.addItemDecoration(new DividerItemDecoration(requireContext(), RecyclerView.VERTICAL));
        planningListRecyclerView.setLayoutManager(new LinearLayoutManager(view.getContext()));

        // The fragment acts as all three listeners, and the adapter gets the store's own planning
        // list.
        planningListAdapter = new PlanningModeListRecyclerViewAdapter(this, this, this, ShoppingAndPlanningList.getPlanningList());
        planningListRecyclerView.setAdapter(planningListAdapter);

        // Any touch on the list first clears the selection and redraws the old row. Returning
        // false lets the touch continue, so a tap on a row then selects it again through the
        // holder's onClick.
        planningListRecyclerView.setOnTouchListener((view1, motionEvent) -> {
            planningListAdapter.notifyItemChanged(planningListAdapter.getSelectedPos());
            planningListAdapter.setSelectedPos(RecyclerView.NO_POSITION);
            return false;
        });

        this.searchEditText = view.findViewById(R.id.searchEditText);
        // mainView is assigned at the end of onCreateView; the lambda reads the field only when it
        // runs, so it is set by then.
        this.searchEditText.setOnBackPressed(() -> mainView.requestFocus());
        this.searchEditText.setOnEditorActionListener((v, actionId, event) -> {
            // The Enter key or the Done action clears the text, which resets the search through
            // onTextChanged, then hides the keyboard and moves focus away. Returning false leaves
            // the event unconsumed.
            if ((event != null && (event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) || (actionId == EditorInfo.IME_ACTION_DONE)) {
                this.searchEditText.setText("");
                hideKeyboard();
                mainView.requestFocus();
            }
            return false;
        });

        this.searchEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                final String prefix = charSequence.toString();
                // Every edit restarts the search from the first match.
                ShoppingPlanningFragment.this.previousSearchIndex = -1;
                findProductWithOneWordIgnoringSpecialCharactersStartingWithPrefixAndSelect(prefix);
            }

            @Override
            public void afterTextChanged(Editable editable) {
            }
        });
        view.findViewById(R.id.clearSearchButton).setOnClickListener((v) -> {
            clearSearchEditText();
        });
        view.findViewById(R.id.nextSearchButton).setOnClickListener((v) -> {
            nextSearch();
        });

        // The layout that takes focus away from the search field.
        mainView = view.findViewById(R.id.planning_mode_layout);

        return view;
    }

    /**
     * Runs the search again with the same text; previousSearchIndex is not reset, so the next
     * match is selected.
     */
    private void nextSearch() {
        findProductWithOneWordIgnoringSpecialCharactersStartingWithPrefixAndSelect(this.searchEditText.getText().toString());
    }

    /**
     * setText("") already triggers onTextChanged, which resets the index. The explicit reset keeps
     * this method correct on its own.
     */
    private void clearSearchEditText() {
        this.searchEditText.setText("");
        this.previousSearchIndex = -1;
    }


    private void hideKeyboard() {
        final InputMethodManager inputMethodManager = (InputMethodManager) requireActivity().getSystemService(Activity.INPUT_METHOD_SERVICE);
        View currentFocus = requireActivity().getCurrentFocus();
        // Hiding needs the focused view's window token, so nothing happens if no view has focus.
        if (inputMethodManager != null && currentFocus != null) {
            inputMethodManager.hideSoftInputFromWindow(currentFocus.getWindowToken(), 0);
        }
    }

    /**
     * Text that is empty or only spaces restores the white background and keeps the current
     * selection.
     */
    private void findProductWithOneWordIgnoringSpecialCharactersStartingWithPrefixAndSelect(@NonNull final String rawPrefix) {
        String prefix = rawPrefix.trim();
        if (prefix.isEmpty()) {
            this.searchEditText.setBackgroundResource(R.drawable.back_white);
            return;
        }

        // Names of all planning items that StringUtils.matchWords accepts for the prefix, in list
        // order.
        final List<String> matchedWords = ShoppingAndPlanningList.getPlanningList()
                .stream()
                .map(PlanningListItem::getProductName)
                .filter(productName -> StringUtils.matchWords(productName, prefix))
                .collect(Collectors.toList());

        // A red background signals that no item matches.
        if (matchedWords.isEmpty()) {
            this.searchEditText.setBackgroundResource(R.drawable.back_red);
        } else {
            final String first;
            // Picks the match after the last one and wraps around. With 3 matches, successive
            // searches pick 0, 1, 2; at index 2, 2+1 >= 3 resets the index to -1 and picks 0, and
            // the increment below leaves the index at 0.
            if (previousSearchIndex + 1 >= matchedWords.size()) {
                previousSearchIndex = -1;
                first = matchedWords.get(0);
            } else {
                first = matchedWords.get(previousSearchIndex + 1);
            }
            previousSearchIndex++;
            // Maps the matched name back to its position in the store.
            scrollToPos(ShoppingAndPlanningList.getPlanningListItemPos(first));
            this.searchEditText.setBackgroundResource(R.drawable.back_white);
        }
    }

    /**
     * setSelectedPos does not redraw, so notifyAdapters is needed to show the new highlight.
     */
    private void scrollToPos(final Integer index) {
        planningListAdapter.setSelectedPos(index);
        planningListRecyclerView.scrollToPosition(index);
        notifyAdapters();
    }

    /**
     * Relies on the edit button being enabled only while onSelectedPositionChanged reports a
     * selected item.
     */
    private void onEditButtonClicked(View view) {
        final PlanningListItem planningListItem = ShoppingAndPlanningList.getPlanningListItem(this.planningListAdapter.getSelectedPos());
        final Intent intent = new Intent(getContext(), EditPlanningItemActivity.class);
        intent.putExtra("item", planningListItem);
        startActivityForResult(intent, REQUEST_CODE_EDIT_ITEM);
    }

    /**
     * The matching shopping-list entry is looked up before removal, so Undo can restore its
     * crossed-out state.
     */
    private void onRemoveButtonClicked(View view) {
        final int removedPos = planningListAdapter.getSelectedPos();
        final PlanningListItem item = ShoppingAndPlanningList.getPlanningListItem(removedPos);
        final Optional<ShoppingListItem> shoppingListItemInShoppingList = ShoppingAndPlanningList.findInShoppingList(item.getProductName());

        ShoppingAndPlanningList.forceRemoveByName(item.getProductName());
        // The adapter's list is the store's list, which is already shortened here, so getItemCount
        // inside this call counts the remaining rows.
        setSelectedPosForRemovedItem(removedPos);

        final String barText = item.getProductName() + " removed from planning list";
        final Snackbar snackbar = Snackbar.make(getActivity().findViewById(R.id.planning_mode_layout), barText, Snackbar.LENGTH_LONG);
        snackbar.setAnchorView(R.id.buttonRemove);
        // addIfDontExist returns whether it added the item. Only then is the removed index
        // selected again and all lists refreshed.
        snackbar.setAction("Undo", v -> {
            final boolean crossOut = shoppingListItemInShoppingList.map(ShoppingListItem::isCrossOut).orElse(false);
            final boolean added = ShoppingAndPlanningList.addIfDontExist(item, crossOut);
            if (added) {
                planningListAdapter.setSelectedPos(removedPos);
                notifyAdapters();
            }
        });
        snackbar.show();
        notifyAdapters();
    }

    /**
     * Moves the selection to the row above the removed one. When row 0 was removed it selects the
     * new row 0 if any rows remain, otherwise nothing. For example, removing row 3 selects row 2,
     * and removing the only row gives NO_POSITION, which disables edit and remove.
     */
    private void setSelectedPosForRemovedItem(final int removedPos) {
        if (removedPos > 0) {
            planningListAdapter.setSelectedPos(removedPos - 1);
        } else {
            if (planningListAdapter.getItemCount() > 0) {
                planningListAdapter.setSelectedPos(0);
            } else {
                planningListAdapter.setSelectedPos(RecyclerView.NO_POSITION);
            }
        }
    }

    /**
     * Full rebind of this fragment's list only; the shared refresh signal calls this.
     */
    public void notifyAdapter() {
        planningListAdapter.notifyDataSetChanged();
    }

    /**
     * The post also reaches this fragment's own observer, so this list is rebound a second time.
     */
    private void notifyAdapters() {
        notifyAdapter();
        notifyAdaptersViewModel.notifyAdapters();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent intent) {
        // The search is cleared for every result, including cancelled ones.
        clearSearchEditText();

        // resultCode is not read; any non-null intent for a known request code is handled, and
        // anything else goes to super.
        if (requestCode == REQUEST_CODE_ADD_PLANNING_ITEM && intent != null) {
            handleAddPlanningItem(intent);
        } else if (requestCode == REQUEST_CODE_EDIT_ITEM && intent != null) {
            handleEditPlanningItem(intent);
        } else {
            super.onActivityResult(requestCode, resultCode, intent);
        }
    }

    private void handleEditPlanningItem(@NonNull final Intent intent) {
        // The extras are cast and used without null checks, so the edit activity must set all
        // four.
        final String newPlanningItemName = (String) intent.getSerializableExtra("newPlanningItemName");
        final String originalPlanningItemName = (String) intent.getSerializableExtra("originalPlanningItemName");

        final ShoppingCategory newPlanningItemCategory = (ShoppingCategory) intent.getSerializableExtra("newPlanningItemCategory");
        final ShoppingCategory originalPlanningItemCategory = (ShoppingCategory) intent.getSerializableExtra("originalPlanningItemCategory");

        // The store is changed only when the name or the category differs; the selection then
        // follows the item under its new name.
        if (!newPlanningItemName.equals(originalPlanningItemName) || !newPlanningItemCategory.equals(originalPlanningItemCategory)) {
            ShoppingAndPlanningList.setNameAndCategory(originalPlanningItemName, newPlanningItemName, newPlanningItemCategory);
            scrollToPos(ShoppingAndPlanningList.getPlanningListItemPos(newPlanningItemName));
        }
    }

    private void handleAddPlanningItem(@NonNull final Intent intent) {
        final String planningItemName = (String) intent.getSerializableExtra("planningItemName");
        // Adds the product with amount one or increases an existing one, then selects it and logs
        // the event.
        ShoppingAndPlanningList.addWithOneAmountOrIncrease(planningItemName, (ShoppingCategory) intent.getSerializableExtra("planningItemCategory"));
        scrollToPos(ShoppingAndPlanningList.getPlanningListItemPos(planningItemName));

        FirebaseEvents.logPlannedProductAdded(firebaseAnalytics, planningItemName);
    }

    @Override
    public void onDecreaseButtonClicked(final PlanningListItem item) {
        // The store applies the change; notifyAdapters redraws the amount here and in other
        // observers.
        ShoppingAndPlanningList.decrease(item);
        notifyAdapters();

        FirebaseEvents.logPlannedProductDecreased(firebaseAnalytics, item.getProductName());
    }

    @Override
    public void onIncreaseButtonClicked(final PlanningListItem item) {
        // The same flow as decrease, with the amount going up.
        ShoppingAndPlanningList.increase(item);
        notifyAdapters();

        FirebaseEvents.logPlannedProductIncreased(firebaseAnalytics, item.getProductName());
    }

    @Override
    public void onSelectedPositionChanged(final Optional<PlanningListItem> selectedItem) {
        // Edit and remove are enabled only while an item is selected. The icon is swapped together
        // with the enabled state, so the button's look matches it.
        if (selectedItem.isPresent()) {
            removeButton.setImageResource(R.drawable.ic_trash_enabled);
            removeButton.setEnabled(true);
            editButton.setImageResource(R.drawable.ic_edit_enabled);
            editButton.setEnabled(true);
        } else {
            removeButton.setImageResource(R.drawable.ic_trash_disabled);
            removeButton.setEnabled(false);
            editButton.setImageResource(R.drawable.ic_edit_disabled);
            editButton.setEnabled(false);
        }
    }
}
