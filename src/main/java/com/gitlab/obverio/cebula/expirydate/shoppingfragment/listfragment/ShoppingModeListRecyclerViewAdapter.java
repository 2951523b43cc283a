/*
 * Lays out the shopping list as a flat sequence of rows, with a category header row before each
 * run of items that share a category, and tracks which item row is selected. calculate rebuilds
 * two maps, one from adapter position to item and one from adapter position to category.
 * getItemViewType, onBindViewHolder and getItemCount all read those maps, so calculate must run
 * (through notifyDataChanged) before the view is told the data changed. The selection is kept as
 * an index among item rows only, with headers not counted, and the two convert methods translate
 * between that index and adapter positions by walking the maps. Row clicks, the row buttons and
 * selection changes are passed out through the three listener interfaces.
 */
package com.gitlab.obverio.cebula.expirydate.shoppingfragment.listfragment;

import android.graphics.Color;
import android.graphics.Paint;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.gitlab.obverio.cebula.expirydate.R;
import com.gitlab.obverio.cebula.expirydate.model.ShoppingAndPlanningList;
import com.gitlab.obverio.cebula.expirydate.model.ShoppingCategory;
import com.gitlab.obverio.cebula.expirydate.model.ShoppingListItem;

import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Optional;

public class ShoppingModeListRecyclerViewAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private static final int ITEM_VIEW_TYPE = 0;
    private static final int CATEGORY_VIEW_TYPE = 1;

    private final OnRemoveButtonClickedListener onRemoveButtonClickedListener;
    private final OnCrossOutButtonClickedListener onCrossOutButtonClickedListener;
    private final OnSelectedPositionChangedListener onSelectedPositionChangedListener;

    /**
     * The list passed in is kept as is and re-read by each calculate, so changes made to it show
     * up after notifyDataChanged.
     */
    private final List<ShoppingListItem> shoppingListItems;
    /**
     * Together with the item map, this map covers positions 0 to getItemCount() - 1 with no gaps
     * and no overlap.
     */
    private final Map<Integer, ShoppingCategory> adapterPositionToCategoryMap;
    private final Map<Integer, ShoppingListItem> adapterPositionToShoppingListItem;

    /**
     * Index among item rows (headers not counted), or NO_POSITION when nothing is selected.
     */
    private int selectedPos = RecyclerView.NO_POSITION;

    public ShoppingModeListRecyclerViewAdapter(OnRemoveButtonClickedListener onRemoveButtonClickedListener,
                                               OnCrossOutButtonClickedListener onCrossOutButtonClickedListener,
                                               OnSelectedPositionChangedListener onSelectedPositionChangedListener,
                                               List<ShoppingListItem> shoppingListItems) {
        this.onRemoveButtonClickedListener = onRemoveButtonClickedListener;
        this.onCrossOutButtonClickedListener = onCrossOutButtonClickedListener;
        this.onSelectedPositionChangedListener = onSelectedPositionChangedListener;

        this.shoppingListItems = shoppingListItems;
        this.adapterPositionToCategoryMap = new HashMap<>();
        this.adapterPositionToShoppingListItem = new HashMap<>();

        calculate();
    }

    public void notifyDataChanged() {
        calculate();
        // calculate must come first so the counts and view types read during the redraw match the
        // new list.
        notifyDataSetChanged();
    }

    public void notifyCurrentlySelectedItemChanged() {
        // With NO_POSITION the conversion returns -1.
        notifyItemChanged(convertShoppingItemPositionToAdapterPosition(selectedPos));
    }

    /**
     * Worked example: items A and B in category X, then C in category Y, give 0 header X, 1 A, 2
     * B, 3 header Y, 4 C, so getItemCount is 5. Only consecutive runs are grouped, so a list that
     * returns to an earlier category gets a second header for it. Categories are compared by
     * reference.
     */
    private void calculate() {
        // Every rebuild drops the selection and reports an empty selection to the listener.
        setSelectedPos(RecyclerView.NO_POSITION);
        adapterPositionToShoppingListItem.clear();
        adapterPositionToCategoryMap.clear();

        // An empty list leaves both maps empty and the count at 0.
        if (0 == shoppingListItems.size()) {
            return;
        }

        // The first item's category takes position 0 and becomes the previous category, so the
        // loop does not add a second header for it.
        ShoppingCategory previousShoppingCategory = shoppingListItems.get(0).getCategory();
        int adapterPosition = 0;
        adapterPositionToCategoryMap.put(adapterPosition, previousShoppingCategory);
        adapterPosition += 1;
        for (ShoppingListItem shoppingListItem : shoppingListItems) {
            ShoppingCategory currentShoppingCategory = shoppingListItem.getCategory();
            if (currentShoppingCategory != previousShoppingCategory) {
                adapterPositionToCategoryMap.put(adapterPosition, currentShoppingCategory);
                previousShoppingCategory = currentShoppingCategory;
                adapterPosition += 1;
            }

            adapterPositionToShoppingListItem.put(adapterPosition, shoppingListItem);
            adapterPosition += 1;
        }
    }

    @Override
    public int getItemViewType(int position) {
        // Any position that has no item is treated as a header.
        if (adapterPositionToShoppingListItem.containsKey(position)) {
            return ITEM_VIEW_TYPE;
        } else {
            return CATEGORY_VIEW_TYPE;
        }
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        if (ITEM_VIEW_TYPE == viewType) {
            View view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.fragment_shopping_list_shopping_mode_item, parent, false);
            return new ItemViewHolder(view);
        } else if (CATEGORY_VIEW_TYPE == viewType) {
            View view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.fragment_shopping_list_shopping_mode_category, parent, false);
            return new CategoryViewHolder(view);
        } else {
            throw new RuntimeException("Can't handle view type: " + viewType);
        }
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        if (holder.getItemViewType() == ITEM_VIEW_TYPE) {
            ItemViewHolder itemViewHolder = (ItemViewHolder) holder;
            ShoppingListItem shoppingListItem = adapterPositionToShoppingListItem.get(position);
            itemViewHolder.mItem = shoppingListItem;
            itemViewHolder.nameTextView.setText(shoppingListItem.getProductName());
            // A fixed locale keeps the digits the same whatever the device locale is.
            itemViewHolder.amountTextView.setText(String.format(Locale.ENGLISH, "%d", shoppingListItem.getAmount()));
            // Only the row whose adapter position matches the converted selection is grey. With no
            // selection the conversion gives -1, which matches no row.
            itemViewHolder.itemView.setBackgroundColor((convertShoppingItemPositionToAdapterPosition(selectedPos) == position) ? Color.LTGRAY : Color.TRANSPARENT);
            // Both branches set the colour and the strike-through flag explicitly, because holders
            // are reused for other items and would otherwise keep the old style.
            if (shoppingListItem.isCrossOut()) {
                itemViewHolder.nameTextView.setTextColor(Color.GRAY);
                itemViewHolder.nameTextView.setPaintFlags(itemViewHolder.nameTextView.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
                itemViewHolder.amountTextView.setTextColor(Color.GRAY);
                itemViewHolder.amountTextView.setPaintFlags(itemViewHolder.amountTextView.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
            } else {
                itemViewHolder.nameTextView.setTextColor(Color.BLACK);
                itemViewHolder.nameTextView.setPaintFlags(itemViewHolder.nameTextView.getPaintFlags() & (~Paint.STRIKE_THRU_TEXT_FLAG));
                itemViewHolder.amountTextView.setTextColor(Color.BLACK);
                itemViewHolder.amountTextView.setPaintFlags(itemViewHolder.amountTextView.getPaintFlags() & (~Paint.STRIKE_THRU_TEXT_FLAG));
            }
        } else if (holder.getItemViewType() == CATEGORY_VIEW_TYPE) {
            CategoryViewHolder categoryViewHolder = (CategoryViewHolder) holder;
            ShoppingCategory shoppingCategory = adapterPositionToCategoryMap.get(position);
            categoryViewHolder.category = shoppingCategory;
            categoryViewHolder.categoryTextView.setText(shoppingCategory.getName());
        }
    }

    @Override
    public int getItemCount() {
        // Items plus headers; with the example in calculate, 3 + 2 = 5.
        return adapterPositionToShoppingListItem.size() + adapterPositionToCategoryMap.size();
    }

    public void setSelectedPos(int selectedPos) {
        this.selectedPos = selectedPos;

        // The bounds are checked against the model's full shopping list, and the item is fetched
        // from that list by the same index.
        if (selectedPos < 0 || selectedPos >= ShoppingAndPlanningList.shoppingListSize()) {
            onSelectedPositionChangedListener.onSelectedPositionChanged(Optional.empty());
        } else {
            ShoppingListItem selectedShoppingListItem = ShoppingAndPlanningList.getShoppingListItem(this.selectedPos);
            onSelectedPositionChangedListener.onSelectedPositionChanged(Optional.of(selectedShoppingListItem));
        }
    }

    /**
     * With true, the stored index is returned as is. With false, it is taken as an index among
     * items that are not crossed out and mapped to the full list: for A crossed out, B, C and a
     * stored 1, the walk skips A, counts B and C, stops at i = 3 and returns 2, which is C.
     */
    public int getSelectedPos(boolean shoppingItemPosition) {
        if (shoppingItemPosition) {
            return selectedPos;
        }
        // Map the position among visible (not crossed out) items to the position in the full list
        List<ShoppingListItem> shoppingList = ShoppingAndPlanningList.getShoppingList();
        int i = 0;
        int shoppingItemPositionIterator = 0;
        while (shoppingItemPositionIterator <= selectedPos) {
            if (!shoppingList.get(i).isCrossOut()) {
                shoppingItemPositionIterator += 1;
            }
            i += 1;
        }
        return i - 1;
    }

    public int getSelectedAdapterPos() {
        return convertShoppingItemPositionToAdapterPosition(selectedPos);
    }

    /**
     * Counts item rows from 0 up to adapterPosition inclusive and subtracts one. With the example
     * in calculate, position 4 gives 3 - 1 = 2, and the header at 0 gives -1.
     */
    private int convertAdapterPositionToShoppingItemPosition(int adapterPosition) {
        int shoppingItemPosition = -1;
        for (int i = 0; i <= adapterPosition; ++i) {
            if (adapterPositionToShoppingListItem.containsKey(i)) {
                shoppingItemPosition += 1;
            }
        }
        return shoppingItemPosition;
    }

    /**
     * Walks rows from the top, stepping over headers and counting items until shoppingItemPosition
     * + 1 items are passed, then returns the last position passed. In the calculate example, 2
     * passes header 0, A at 1, B at 2, header 3 and C at 4, and returns 4. A negative input skips
     * the loop and returns -1.
     */
    private int convertShoppingItemPositionToAdapterPosition(int shoppingItemPosition) {
        int shoppingItemPositionIterator = 0;
        int adapterPosition = 0;
        while (shoppingItemPositionIterator <= shoppingItemPosition) {
            if (adapterPositionToCategoryMap.containsKey(adapterPosition)) {
                adapterPosition += 1;
            } else if (adapterPositionToShoppingListItem.containsKey(adapterPosition)) {
                shoppingItemPositionIterator += 1;
                adapterPosition += 1;
            }
        }

        return adapterPosition - 1;
    }

    public interface OnRemoveButtonClickedListener {
        void onRemoveButtonClicked(ShoppingListItem shoppingListItem);
    }

    public interface OnCrossOutButtonClickedListener {
        void onCrossOutButtonClicked(ShoppingListItem shoppingListItem);
    }

    public interface OnSelectedPositionChangedListener {
        void onSelectedPositionChanged(Optional<ShoppingListItem> shoppingListItem);
    }

    class ItemViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        final View mView;
        final TextView nameTextView;
        final TextView amountTextView;
        final ImageButton removeButton;
        final ImageButton crossOutButton;
        ShoppingListItem mItem;

        ItemViewHolder(View view) {
            super(view);
            mView = view;
            nameTextView = mView.findViewById(R.id.nameText);
            amountTextView = mView.findViewById(R.id.amountText);
            removeButton = mView.findViewById(R.id.removeButton);
            crossOutButton = mView.findViewById(R.id.crossoutButton);
            // The buttons read mItem at click time, so they act on whatever item onBindViewHolder
            // last put in this holder.
            removeButton.setOnClickListener((v) -> onRemoveButtonClickedListener.onRemoveButtonClicked(mItem));
            crossOutButton.setOnClickListener(v -> onCrossOutButtonClickedListener.onCrossOutButtonClicked(mItem));
            mView.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            // getAdapterPosition gives the row's current place, which is converted to an index
            // among item rows.
            final int newShoppingItemPosition = convertAdapterPositionToShoppingItemPosition(getAdapterPosition());
            // Notify changes from the old selection position
            final int oldAdapterPosition = convertShoppingItemPositionToAdapterPosition(ShoppingModeListRecyclerViewAdapter.this.selectedPos);
            notifyItemChanged(oldAdapterPosition);
            // Reselect position
            ShoppingModeListRecyclerViewAdapter.this.setSelectedPos(newShoppingItemPosition);
            // Notify changes from selected position
            notifyItemChanged(this.getAdapterPosition());
        }
    }

    /**
     * Header row holder; onBindViewHolder fills its text from the category map.
     */
    static class CategoryViewHolder extends RecyclerView.ViewHolder {
        final View mView;
        final TextView categoryTextView;
        ShoppingCategory category;

        CategoryViewHolder(View mView) {
            super(mView);
            this.mView = mView;
            this.categoryTextView = mView.findViewById(R.id.categoryText);
        }
    }
}
