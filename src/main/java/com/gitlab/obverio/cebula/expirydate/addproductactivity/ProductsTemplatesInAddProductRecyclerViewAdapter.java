/*
 * A RecyclerView adapter lists product templates on the add-product screen and keeps one row
 * highlighted. Each row shows a template's name, its fresh-days-after-open text and how many
 * barcodes it has. A tap goes through the holder's onClick. It repaints the old and new rows,
 * stores the new position and reports the selected template through
 * OnSelectedPositionChangedListener. It then passes the tapped item to OnCLickListener.
 * selectedPos is the only selection state, and onBindViewHolder reads it to choose each row's
 * background.
 */
package com.gitlab.obverio.cebula.expirydate.addproductactivity;

import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.gitlab.obverio.cebula.expirydate.R;
import com.gitlab.obverio.cebula.expirydate.model.ProductTemplate;
import com.gitlab.obverio.cebula.expirydate.model.ProductsTemplates;
import com.gitlab.obverio.cebula.utils.StringUtils;

import java.util.List;
import java.util.Locale;
import java.util.Optional;

public class ProductsTemplatesInAddProductRecyclerViewAdapter extends RecyclerView.Adapter<ProductsTemplatesInAddProductRecyclerViewAdapter.ViewHolder> {

    private final List<ProductTemplate> mValues;
    private final OnCLickListener onCLickListener;
    private final OnSelectedPositionChangedListener onSelectedPositionChangedListener;

    /**
     * NO_POSITION (-1) means nothing is selected, so no row is highlighted until a tap or a
     * setSelectedPos call.
     */
    private int selectedPos = RecyclerView.NO_POSITION;

    public ProductsTemplatesInAddProductRecyclerViewAdapter(List<ProductTemplate> items,
                                                            OnCLickListener onCLickListener,
                                                            OnSelectedPositionChangedListener onSelectedPositionChangedListener) {
        mValues = items;
        this.onCLickListener = onCLickListener;
        this.onSelectedPositionChangedListener = onSelectedPositionChangedListener;
    }

    /**
     * Stores the position and always notifies the listener, looking the item up in
     * ProductsTemplates. Any position outside 0..size-1 of that collection, such as NO_POSITION,
     * is reported as an empty Optional. It does not repaint rows, so callers must call
     * notifyItemChanged themselves.
     */
    public void setSelectedPos(int selectedPos) {
        this.selectedPos = selectedPos;
        if (this.selectedPos >= 0 && this.selectedPos < ProductsTemplates.size()) {
            var selectedItem = ProductsTemplates.getItem(this.selectedPos);
            onSelectedPositionChangedListener.onSelectedPositionChanged(Optional.of(selectedItem));
        } else {
            onSelectedPositionChangedListener.onSelectedPositionChanged(Optional.empty());
        }
    }

    public int getSelectedPos() {
        return selectedPos;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        var view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.products_in_add_product_activity_list_item, parent, false);
        return new ViewHolder(view, onCLickListener);
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, int position) {
        holder.mItem = mValues.get(position);

        holder.nameTextView.setText(holder.mItem.getName());
        holder.freshAfterOpenDaysTextView.setText(StringUtils.getFreshDaysAfterOpen(holder.mItem.getFreshDaysAfterOpen()));
        // Shows the barcode count, not the codes themselves. Locale.ENGLISH keeps the digits ASCII
        // whatever the device locale, so 3 barcodes give "3".
        holder.barcodeTextView.setText(String.format(Locale.ENGLISH, "%d", holder.mItem.getBarcodes().size()));

        // Rows are recycled, so unselected rows must be reset to transparent, or a reused view
        // would keep an old highlight.
        if (getSelectedPos() == position) {
            holder.itemView.setBackgroundColor(Color.LTGRAY);
        } else {
            holder.itemView.setBackgroundColor(Color.TRANSPARENT);
        }
    }

    @Override
    public int getItemCount() {
        return mValues.size();
    }

    class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        ProductTemplate mItem;
        final View mView;
        final TextView nameTextView;
        final TextView freshAfterOpenDaysTextView;
        final TextView barcodeTextView;
        final OnCLickListener onCLickListener;

        ViewHolder(View view, OnCLickListener onCLickListener) {
            super(view);
            mView = view;
            nameTextView = mView.findViewById(R.id.nameText);
            freshAfterOpenDaysTextView = mView.findViewById(R.id.freshAfterOpenDaysText);
            barcodeTextView = mView.findViewById(R.id.barcodeText);
            this.onCLickListener = onCLickListener;
            view.setOnClickListener(this);
        }

        @Override
        public void onClick(View view) {
            // The old row is notified before the position changes and the new row after, so both
            // rebind and the highlight moves. getAdapterPosition can return NO_POSITION during a
            // layout change, and that clears the selection.
            notifyItemChanged(selectedPos);
            setSelectedPos(getAdapterPosition());
            notifyItemChanged(selectedPos);
            onCLickListener.onClick(mItem);
        }
    }

    public interface OnCLickListener {
        void onClick(ProductTemplate clickedItem);
    }

    public interface OnSelectedPositionChangedListener {
        void onSelectedPositionChanged(Optional<ProductTemplate> selectedItem);
    }
}
