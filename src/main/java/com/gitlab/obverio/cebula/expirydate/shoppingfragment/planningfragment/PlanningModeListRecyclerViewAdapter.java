/*
 * Shows planning-list items as rows, each with a name, an amount and increase and decrease
 * buttons, and highlights at most one row. Button taps and selection changes are not handled here;
 * they are forwarded to the three listeners the owner passes in. Selection is a single position. A
 * row click redraws the old and new rows, and setSelectedPos reports the item read from the
 * ShoppingAndPlanningList store, or an empty Optional when the position is out of range.
 */
package com.gitlab.obverio.cebula.expirydate.shoppingfragment.planningfragment;

import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.gitlab.obverio.cebula.expirydate.R;
import com.gitlab.obverio.cebula.expirydate.model.PlanningListItem;
import com.gitlab.obverio.cebula.expirydate.model.ShoppingAndPlanningList;

import java.util.List;
import java.util.Locale;
import java.util.Optional;

/**
 * Recycler view adapter for planning list shopping fragment
 */
public class PlanningModeListRecyclerViewAdapter extends RecyclerView.Adapter<PlanningModeListRecyclerViewAdapter.ViewHolder> {

    /**
     * The list is held by reference, not copied, so the owner's changes show only after the owner
     * calls a notify method.
     */
    @NonNull
    private final List<PlanningListItem> mValues;
    @NonNull
    private final OnSelectedPositionChangedListener onSelectedPositionChangedListener;
    @NonNull
    private final OnIncreaseButtonClickListener onIncreaseButtonClickListener;
    @NonNull
    private final OnDecreaseButtonClickListener onDecreaseButtonClickListener;

    /**
     * Index of the highlighted row, or NO_POSITION (-1) for none. onBindViewHolder reads it to
     * pick each row's background.
     */
    private int selectedPos = RecyclerView.NO_POSITION;


    public PlanningModeListRecyclerViewAdapter(@NonNull final OnSelectedPositionChangedListener onSelectedPositionChangedListener,
                                               @NonNull final OnIncreaseButtonClickListener onIncreaseButtonClickListener,
                                               @NonNull final OnDecreaseButtonClickListener onDecreaseButtonClickListener,
                                               @NonNull final List<PlanningListItem> items) {
        this.onSelectedPositionChangedListener = onSelectedPositionChangedListener;
        this.onIncreaseButtonClickListener = onIncreaseButtonClickListener;
        this.onDecreaseButtonClickListener = onDecreaseButtonClickListener;
        this.mValues = items;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        final View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.fragment_shopping_list_planning_mode_item, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull final ViewHolder holder, int position) {
        PlanningListItem item = mValues.get(position);
        holder.mItem = item;
        holder.nameTextView.setText(item.getProductName());
        // Locale.ENGLISH keeps the amount in ASCII digits whatever the device locale is, so 12
        // shows as "12".
        holder.amountTextView.setText(String.format(Locale.ENGLISH, "%d", item.getAmount()));
        // The background is set in both branches because holders are recycled; a reused holder
        // would otherwise keep a stale grey highlight.
        holder.itemView.setBackgroundColor(selectedPos == position ? Color.LTGRAY : Color.TRANSPARENT);
    }

    @Override
    public int getItemCount() {
        return mValues.size();
    }

    /**
     * Inner (non-static) class, so the click handlers can reach the adapter's listeners,
     * selectedPos and notifyItemChanged.
     */
    class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        final View mView;
        final TextView nameTextView;
        final TextView amountTextView;

        final ImageButton increaseButton;
        final ImageButton decreaseButton;

        /**
         * The item last bound to this holder. The button lambdas read it at click time, so they
         * report the row currently shown, not the one present when the holder was built.
         */
        PlanningListItem mItem;

        ViewHolder(View view) {
            super(view);
            mView = view;

            nameTextView = view.findViewById(R.id.nameText);
            amountTextView = view.findViewById(R.id.amountText);

            increaseButton = view.findViewById(R.id.increaseButton);
            // The buttons handle their own clicks, so tapping them does not also run the row's
            // onClick selection.
            increaseButton.setOnClickListener(v -> onIncreaseButtonClickListener.onIncreaseButtonClicked(mItem));

            decreaseButton = view.findViewById(R.id.decreaseButton);
            decreaseButton.setOnClickListener(v -> onDecreaseButtonClickListener.onDecreaseButtonClicked(mItem));

            view.setOnClickListener(this);
        }

        @Override
        public void onClick(View view) {
            // Redraw the old selection and the new item
            notifyItemChanged(selectedPos);
            // getAdapterPosition can be NO_POSITION while a layout is pending; setSelectedPos then
            // reports an empty selection and nothing is highlighted.
            setSelectedPos(getAdapterPosition());
            notifyItemChanged(selectedPos);
        }
    }

    /**
     * Stores the position and tells the listener what is now selected, without redrawing any row;
     * callers notify the adapter themselves. The range check and the lookup use the store's
     * planning list, not mValues, so the index is treated as a position in that list. For example,
     * -1 or an index equal to the list size gives Optional.empty().
     */
    public void setSelectedPos(int newSelectedPos) {
        selectedPos = newSelectedPos;
        if (selectedPos >= 0 && selectedPos < ShoppingAndPlanningList.planningListSize()) {
            final PlanningListItem planningListItem = ShoppingAndPlanningList.getPlanningListItem(selectedPos);
            onSelectedPositionChangedListener.onSelectedPositionChanged(Optional.of(planningListItem));
        } else {
            onSelectedPositionChangedListener.onSelectedPositionChanged(Optional.empty());
        }
    }

    public int getSelectedPos() {
        return selectedPos;
    }

    /**
     * Receives the item bound to the row whose increase button was tapped.
     */
    public interface OnIncreaseButtonClickListener {
        void onIncreaseButtonClicked(final PlanningListItem item);
    }

    /**
     * Receives the item bound to the row whose decrease button was tapped.
     */
    public interface OnDecreaseButtonClickListener {
        void onDecreaseButtonClicked(final PlanningListItem item);
    }

    /**
     * Called after every setSelectedPos call, with the selected item or empty.
     */
    public interface OnSelectedPositionChangedListener {
        void onSelectedPositionChanged(final Optional<PlanningListItem> selectedItem);
    }
}
