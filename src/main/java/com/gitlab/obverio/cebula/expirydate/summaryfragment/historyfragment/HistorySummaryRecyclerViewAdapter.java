/*
 * Renders product history entries as rows showing the name, the fresh-after-opening days, a short
 * date and the status. The list is the fragment's filtered list, held by reference, so the
 * fragment mutates it and then notifies. The holder keeps the bound entry, and the fragment's
 * scroll listener reads its date to update the year header.
 */
package com.gitlab.obverio.cebula.expirydate.summaryfragment.historyfragment;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.gitlab.obverio.cebula.expirydate.R;
import com.gitlab.obverio.cebula.expirydate.model.ExpiryProducts;
import com.gitlab.obverio.cebula.expirydate.model.ProductHistoryEntry;
import com.gitlab.obverio.cebula.utils.StringUtils;

import java.util.List;

public class HistorySummaryRecyclerViewAdapter extends RecyclerView.Adapter<HistorySummaryRecyclerViewAdapter.ViewHolder> {

    /**
     * Same object as HistorySummaryFragment's filtered list; its size is read on each call, never
     * cached.
     */
    private final List<ProductHistoryEntry> mValues;

    HistorySummaryRecyclerViewAdapter(List<ProductHistoryEntry> items) {
        mValues = items;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.fragment_history_summary_list_item, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        // Must be set on every bind, because the fragment's scroll listener reads
        // holder.mItem.getDate() for the topmost visible row.
        holder.mItem = mValues.get(position);
        holder.nameTextView.setText(holder.mItem.getName());
        // StringUtils.getFreshDaysAfterOpen turns the stored day count into display text.
        holder.freshAfterOpenDaysTextView.setText(StringUtils.getFreshDaysAfterOpen(holder.mItem.getFreshAfterOpenedDays()));
        // Uses the shared short expiry-date format from ExpiryProducts, so history dates look like
        // expiry dates elsewhere.
        holder.dateTextView.setText(ExpiryProducts.expiryDateShortFormat.format(holder.mItem.getDate()));
        // name() gives the enum constant identifier, the same string the fragment's status filter
        // compares against.
        holder.statusTextView.setText(holder.mItem.getProductStatus().name());

    }

    @Override
    public int getItemCount() {
        return mValues.size();
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        final View mView;
        final TextView nameTextView;
        final TextView freshAfterOpenDaysTextView;
        final TextView dateTextView;
        final TextView statusTextView;
        ProductHistoryEntry mItem;

        ViewHolder(View view) {
            super(view);
            mView = view;
            nameTextView = view.findViewById(R.id.nameText);
            freshAfterOpenDaysTextView = view.findViewById(R.id.freshAfterOpenDaysText);
            dateTextView = view.findViewById(R.id.dateText);
            statusTextView = view.findViewById(R.id.statusText);
        }
    }
}
