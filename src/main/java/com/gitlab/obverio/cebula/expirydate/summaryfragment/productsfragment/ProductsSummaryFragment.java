/*
 * Shows the product templates in a selectable list and lets the user remove or edit the selected
 * one. The adapter is built over the list returned by ProductsTemplates.getProductsTemplates(),
 * and each change made here is followed by a data-set refresh. The fragment registers itself as
 * the adapter's selection listener, and onSelectedPositionChanged enables or disables the remove
 * and edit buttons. Removing a template also drops the planning-list entry with the same name, and
 * a snackbar offers to restore both.
 */
package com.gitlab.obverio.cebula.expirydate.summaryfragment.productsfragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.gitlab.obverio.cebula.expirydate.R;
import com.gitlab.obverio.cebula.expirydate.addproductactivity.ProductsTemplatesInAddProductRecyclerViewAdapter;
import com.gitlab.obverio.cebula.expirydate.editproductactivity.EditProductActivity;
import com.gitlab.obverio.cebula.expirydate.firebase.FirebaseEvents;
import com.gitlab.obverio.cebula.expirydate.model.PlanningListItem;
import com.gitlab.obverio.cebula.expirydate.model.ProductTemplate;
import com.gitlab.obverio.cebula.expirydate.model.ProductsTemplates;
import com.gitlab.obverio.cebula.expirydate.model.ShoppingAndPlanningList;
import com.google.android.material.snackbar.Snackbar;
import com.google.firebase.analytics.FirebaseAnalytics;

import java.util.Optional;

public class ProductsSummaryFragment extends Fragment implements
        ProductsTemplatesInAddProductRecyclerViewAdapter.OnCLickListener,
        ProductsTemplatesInAddProductRecyclerViewAdapter.OnSelectedPositionChangedListener {

    /**
     * Identifies the edit request so onActivityResult can tell its result apart from other results
     * passed to this fragment.
     */
    private static final int REQUEST_CODE_EDIT_PRODUCT = 1;

    /**
     * Created in onCreateView, so onResume and the button handlers depend on the view having been
     * built first.
     */
    private ProductsTemplatesInAddProductRecyclerViewAdapter adapter;
    private Button removeButton;
    private Button editButton;
    private FirebaseAnalytics firebaseAnalytics;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        firebaseAnalytics = FirebaseAnalytics.getInstance(requireContext());
    }

    @Override
    public void onResume() {
        super.onResume();
        // Refreshes on every return to this screen, because the templates may have changed while
        // another screen was showing.
        notifyAdapter();

        FirebaseEvents.logScreenViewOnFragment(firebaseAnalytics, this);
    }

    private void notifyAdapter() {
        adapter.notifyDataSetChanged();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_products, container, false);
        Context context = view.getContext();
        RecyclerView recyclerView = view.findViewById(R.id.products_list);
        recyclerView.setLayoutManager(new LinearLayoutManager(context));
        recyclerView.addItemDecoration(new DividerItemDecoration(requireContext(), DividerItemDecoration.VERTICAL));
        adapter = new ProductsTemplatesInAddProductRecyclerViewAdapter(ProductsTemplates.getProductsTemplates(), this, this);
        recyclerView.setAdapter(adapter);
        // Touching the list clears the current selection
        recyclerView.setOnTouchListener((v, event) -> {
            // Rebinds the previously selected row before clearing the position so it is redrawn
            // without the selection; returning false leaves the touch unconsumed, so scrolling and
            // row clicks still work.
            adapter.notifyItemChanged(adapter.getSelectedPos());
            adapter.setSelectedPos(RecyclerView.NO_POSITION);
            return false;
        });
        removeButton = view.findViewById(R.id.button_remove);
        removeButton.setOnClickListener(v -> {
            int pos = adapter.getSelectedPos();
            // NO_POSITION is -1, so a negative position means nothing is selected and the button
            // does nothing.
            if (pos < 0)
                return;

            ProductTemplate item = ProductsTemplates.removeItem(pos);
            // Kept so that Undo restores a planning-list entry only if one was actually removed.
            Optional<PlanningListItem> removedItem = ShoppingAndPlanningList.removeByName(item.getName());
            // Runs after the removal, so the item count it checks already excludes the removed
            // template.
            setSelectedPos(pos);
            adapter.notifyDataSetChanged();

            // Builds a message such as "Milk(5) removed" from the name and the fresh-days value.
            String text = item.getName() +
                    "(" +
                    item.getFreshDaysAfterOpen() +
                    ") removed";

            // The anchor places the snackbar above the buttons layout so that it does not cover
            // those buttons.
            Snackbar snackbar = Snackbar.make(getActivity().findViewById(R.id.products_layout), text, Snackbar.LENGTH_SHORT);
            snackbar.setAnchorView(R.id.buttons_layout);
            // Undo uses the captured item, removedItem and original pos to restore the template
            // and any removed planning entry, then reselects the old position.
            snackbar.setAction("Undo", v2 -> {
                ProductsTemplates.add(item);
                removedItem.ifPresent(ShoppingAndPlanningList::addIfDontExist);
                adapter.setSelectedPos(pos);
                adapter.notifyDataSetChanged();
            });
            snackbar.show();
        });

        editButton = view.findViewById(R.id.button_edit);
        editButton.setOnClickListener(v -> {
            int pos = adapter.getSelectedPos();
            if (pos < 0)
                return;

            ProductTemplate productItem = ProductsTemplates.getItem(pos);
            Intent intent = new Intent(getContext(), EditProductActivity.class);
            // The template travels as an intent extra, so ProductTemplate must be Serializable or
            // Parcelable.
            intent.putExtra("product", productItem);

            startActivityForResult(intent, REQUEST_CODE_EDIT_PRODUCT);
        });
        return view;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The list is refreshed for any result code, including a cancelled edit; results for other
        // request codes go to the default handling.
        if (requestCode == REQUEST_CODE_EDIT_PRODUCT) {
            adapter.notifyDataSetChanged();
        }
        else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    // Moves the selection to the previous item after a removal
    private void setSelectedPos(int pos) {
        // For example, removing at 3 selects 2; removing at 0 selects the new first item, or
        // clears the selection when the list is now empty.
        if (pos > 0)
            adapter.setSelectedPos(pos - 1);
        else if (adapter.getItemCount() > 0)
            adapter.setSelectedPos(0);
        else
            adapter.setSelectedPos(RecyclerView.NO_POSITION);
    }

    @Override
    public void onSelectedPositionChanged(Optional<ProductTemplate> item) {
        // A present item means a row is selected; both buttons act on that row, so they are
        // enabled and disabled together.
        if (item.isPresent()) {
            removeButton.setEnabled(true);
            editButton.setEnabled(true);
        }
        else {
            removeButton.setEnabled(false);
            editButton.setEnabled(false);
        }
    }

    @Override
    public void onClick(ProductTemplate item) {
    }
}
