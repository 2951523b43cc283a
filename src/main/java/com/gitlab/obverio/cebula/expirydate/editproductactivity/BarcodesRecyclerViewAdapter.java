/*
 * A RecyclerView adapter shows a list of barcode strings and keeps one row highlighted. It holds
 * the caller's list itself, so the owner mutates that list and then calls a notify method. A row
 * tap repaints the old and new rows and stores the new position. Every change of position, whether
 * from a tap or from setSelectedPos, is reported to OnSelectedPositionChangedListener with the
 * selected string or an empty Optional.
 */
package com.gitlab.obverio.cebula.expirydate.editproductactivity;

import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.gitlab.obverio.cebula.expirydate.R;

import java.util.List;
import java.util.Optional;

public class BarcodesRecyclerViewAdapter extends RecyclerView.Adapter<BarcodesRecyclerViewAdapter.ViewHolder> {

    private final List<String> barcodes;
    private final OnSelectedPositionChangedListener onSelectedPositionChangedListener;

    private int selectedPos = RecyclerView.NO_POSITION;

    BarcodesRecyclerViewAdapter(List<String> items, OnSelectedPositionChangedListener onSelectedPositionChangedListener) {
        barcodes = items;
        this.onSelectedPositionChangedListener = onSelectedPositionChangedListener;
    }

    /**
     * Unlike the row tap, this does not repaint rows. Positions outside 0..size-1 report an empty
     * Optional; examples are NO_POSITION, or 2 on a list of two codes.
     */
    void setSelectedPos(int selectedPos) {
        this.selectedPos = selectedPos;
        if (this.selectedPos >= 0 && this.selectedPos < barcodes.size()) {
            var selectedItem = barcodes.get(this.selectedPos);
            onSelectedPositionChangedListener.onSelectedPositionChanged(Optional.of(selectedItem));
        } else {
            onSelectedPositionChangedListener.onSelectedPositionChanged(Optional.empty());
        }
    }

    int getSelectedPos() {
        return selectedPos;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        var view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.barcodes_list_item, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, int position) {
        holder.mItem = barcodes.get(position);

        holder.barcodeTextView.setText(holder.mItem);
        // Recycled rows need their background reset, or a reused view would keep an old highlight.
        if (getSelectedPos() == position) {
            holder.itemView.setBackgroundColor(Color.LTGRAY);
        } else {
            holder.itemView.setBackgroundColor(Color.TRANSPARENT);
        }
    }

    @Override
    public int getItemCount() {
        return barcodes.size();
    }

    class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        String mItem;
        final View mView;
        final TextView barcodeTextView;

        ViewHolder(View view) {
            super(view);
            mView = view;
            barcodeTextView = mView.findViewById(R.id.barcodeText);
            view.setOnClickListener(this);
        }

        @Override
        public void onClick(View view) {
            // Notifying both before and after the update makes the previously selected row and the
            // newly selected row rebind with the right background.
            notifyItemChanged(selectedPos);
            setSelectedPos(getAdapterPosition());
            notifyItemChanged(selectedPos);
        }
    }

    public interface OnSelectedPositionChangedListener {
        void onSelectedPositionChanged(Optional<String> selectedItem);
    }
}
