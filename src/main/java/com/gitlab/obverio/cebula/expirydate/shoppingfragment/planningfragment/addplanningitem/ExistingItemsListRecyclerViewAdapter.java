/*
 * Shows existing item names as clickable rows and reports the tapped item to a listener. It reads
 * directly from the list it is given, which the caller owns and refills, so the caller must notify
 * the adapter after each change. Each holder keeps the item it last bound, and its click handler
 * passes that item on.
 */
package com.gitlab.obverio.cebula.expirydate.shoppingfragment.planningfragment.addplanningitem;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.gitlab.obverio.cebula.expirydate.R;
import com.gitlab.obverio.cebula.expirydate.model.ExistingListItem;

import java.util.List;

public class ExistingItemsListRecyclerViewAdapter
        extends RecyclerView.Adapter<ExistingItemsListRecyclerViewAdapter.ViewHolder> {

    /**
     * Kept as the caller's list rather than a copy, so the caller's in-place changes show up after
     * a notify call.
     */
    private final List<ExistingListItem> mValues;
    private final OnCLickListener onCLickListener;

    public ExistingItemsListRecyclerViewAdapter(List<ExistingListItem> items, OnCLickListener clickListener) {
        mValues = items;
        this.onCLickListener = clickListener;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.existing_items_list_item, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull final ViewHolder holder, int position) {
        ExistingListItem item = mValues.get(position);
        // Holders are recycled for other positions, so storing the item at bind time makes a tap
        // report what the row shows now.
        holder.mItem = item;
        holder.productNameTextView.setText(item.getProductName());
    }

    @Override
    public int getItemCount() {
        return mValues.size();
    }

    class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        final View mView;
        final TextView productNameTextView;
        ExistingListItem mItem;

        ViewHolder(View view) {
            super(view);
            mView = view;
            productNameTextView = view.findViewById(R.id.productNameText);
            // The whole row view is the click target.
            view.setOnClickListener(this);
        }

        @Override
        public void onClick(View view) {
            onCLickListener.onClick(mItem);
        }
    }

    public interface OnCLickListener {
        void onClick(ExistingListItem item);
    }
}
