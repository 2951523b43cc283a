/*
 * Binds each product summary to a row that shows its name and its count. The adapter reads its
 * list on every size and bind call instead of copying it. Changes the owner makes to that list
 * therefore appear once the owner notifies the adapter.
 */
package com.gitlab.obverio.cebula.expirydate.summaryfragment.currentsummaryfragment;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.gitlab.obverio.cebula.expirydate.R;
import com.gitlab.obverio.cebula.expirydate.model.ProductSummary;

import java.util.List;
import java.util.Locale;

public class CurrentSummaryRecyclerViewAdapter extends RecyclerView.Adapter<CurrentSummaryRecyclerViewAdapter.ViewHolder> {

    /**
     * The list passed in by the fragment, held by reference.
     */
    private final List<ProductSummary> mValues;

    CurrentSummaryRecyclerViewAdapter(List<ProductSummary> items) {
        mValues = items;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.fragment_current_summary_list_item, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        // Recording the bound item on the holder ties each recycled row to the summary it
        // currently shows.
        holder.mItem = mValues.get(position);
        holder.nameTextView.setText(holder.mItem.getName());
        // Locale.ENGLISH keeps the digits ASCII whatever the device locale, so a count of 12
        // always shows as "12".
        holder.countTextView.setText(String.format(Locale.ENGLISH, "%d", holder.mItem.getCount()));
    }

    @Override
    public int getItemCount() {
        return mValues.size();
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        final View mView;
        final TextView nameTextView;
        final TextView countTextView;
        ProductSummary mItem;

        ViewHolder(View view) {
            super(view);
            mView = view;
            nameTextView = view.findViewById(R.id.nameText);
            countTextView = view.findViewById(R.id.countText);
        }
    }
}
