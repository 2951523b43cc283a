/*
 * Flattens a list of expiry products into a RecyclerView list that mixes product rows with text
 * header rows, highlights one selected product and reports selection changes to a listener.
 * `calculateDates` decides where headers go and fills `adapterPositionToDateMap`.
 * `calculateAdapterPositionToExpiryProductsPosition` then maps every non-header adapter position
 * to a product index. Both must run in that order whenever the data changes, and binding and
 * clicks read both maps. `selectedPos` holds a product index, not an adapter position, so it is
 * converted with `expiryProductsPositionToAdapterPosition` before refreshing a row.
 */
package com.gitlab.obverio.cebula.expirydate.expirydatesfragment;

import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.gitlab.obverio.cebula.expirydate.R;
import com.gitlab.obverio.cebula.expirydate.model.ExpiryProduct;
import com.gitlab.obverio.cebula.expirydate.model.ExpiryProducts;
import com.gitlab.obverio.cebula.expirydate.model.ProductStatus;
import com.gitlab.obverio.cebula.utils.StringUtils;

import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;

public class ExpiryDatesRecyclerViewAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    public static final int ITEM_VIEW_TYPE = 0;
    public static final int DATE_VIEW_TYPE = 1;
    /**
     * Header rows keyed by adapter position; its size is added to the product count in
     * `getItemCount`, so every other map is derived from it.
     */
    private final Map<Integer, String> adapterPositionToDateMap;
    private final OnSelectedPositionChangedListener onSelectedPositionChangedListener;
    private final List<ExpiryProduct> expiryProducts;
    private int selectedPos = RecyclerView.NO_POSITION;
    /**
     * Rebuilt as a new map on each recalculation; covers exactly the adapter positions that are
     * not keys of `adapterPositionToDateMap`.
     */
    private Map<Integer, Integer> adapterPositionToExpiryProductPosition;

    ExpiryDatesRecyclerViewAdapter(OnSelectedPositionChangedListener onSelectedPositionChangedListener,
                                   List<ExpiryProduct> expiryProducts) {
        this.onSelectedPositionChangedListener = onSelectedPositionChangedListener;
        this.expiryProducts = expiryProducts;
        adapterPositionToDateMap = new HashMap<>();
        // Dates must be computed first because the position mapping iterates up to
        // `getItemCount()`, which counts headers.
        calculateDates();
        calculateAdapterPositionToExpiryProductsPosition();
    }

    public void notifyDataChanged() {
        calculateDates();
        calculateAdapterPositionToExpiryProductsPosition();
        notifyDataSetChanged();
    }

    /**
     * Numbers non-header positions in order. Example: with headers at 1 and 3 and five rows,
     * adapter 0→0, 2→1, 4→2.
     */
    private void calculateAdapterPositionToExpiryProductsPosition() {
        adapterPositionToExpiryProductPosition = new HashMap<>();
        int expiryProductsOffset = 0;
        for (int adapterPosition = 0; adapterPosition < getItemCount(); adapterPosition++) {
            if (!adapterPositionToDateMap.containsKey(adapterPosition)) {
                adapterPositionToExpiryProductPosition.put(adapterPosition, expiryProductsOffset);
                expiryProductsOffset++;
            }
        }
    }

    /**
     * Walks the products in list order, advancing `position` once per inserted header and once per
     * product, so each header lands just before the product that triggered it.
     */
    private void calculateDates() {
        adapterPositionToDateMap.clear();

        if (expiryProducts.size() == 0) {
            return;
        }

        // Starting from the current year means products expiring this year get no year header; a
        // header is added each time a product's year differs from the previous one.
        int currentYear = Calendar.getInstance().get(Calendar.YEAR);
        int position = 0;
        boolean twoWeeksShown = false;
        boolean oneWeekShown = false;
        for (ExpiryProduct expiryProduct : expiryProducts) {
            int year = getYear(expiryProduct);
            if (year != currentYear) {
                currentYear = year;
                adapterPositionToDateMap.put(position, Integer.toString(currentYear));
                position++;
            }
            // The "2 weeks" header goes before the first product expiring more than 14 days from
            // today. Once it has appeared, the "1 week" check below is skipped, so a list whose
            // first product is already past two weeks never gets a "1 week" header.
            if (!twoWeeksShown && isWeeksAfter(2, expiryProduct.getExpiryDate())) {
                adapterPositionToDateMap.put(position, "2 weeks");
                twoWeeksShown = true;
                position++;
            }
            if (!twoWeeksShown && !oneWeekShown && isWeeksAfter(1, expiryProduct.getExpiryDate())) {
                adapterPositionToDateMap.put(position, "1 week");
                oneWeekShown = true;
                position++;
            }
            // Example: products 3, 10 and 20 days away in the current year give product at 0, "1
            // week" at 1, product at 2, "2 weeks" at 3, product at 4.
            position++;
        }
    }

    /**
     * Compares whole days: a date exactly weeks*7 days from today is not "after"; one day more is.
     */
    private boolean isWeeksAfter(int weeks, Date date) {
        Calendar weekFromNowCalendar = Calendar.getInstance();
        resetHoursMinutesAndSeconds(weekFromNowCalendar);
        weekFromNowCalendar.add(Calendar.DATE, weeks * 7);
        Calendar dateCalendar = new GregorianCalendar();
        dateCalendar.setTime(date);
        resetHoursMinutesAndSeconds(dateCalendar);
        return dateCalendar.after(weekFromNowCalendar);
    }

    /**
     * Truncating both calendars to midnight makes the comparison in `isWeeksAfter` depend on the
     * calendar day only.
     */
    private void resetHoursMinutesAndSeconds(Calendar calendar) {
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
    }

    private int getYear(ExpiryProduct expiryProduct) {
        Calendar calendar = new GregorianCalendar();
        calendar.setTime(expiryProduct.getExpiryDate());
        return calendar.get(Calendar.YEAR);
    }

    /**
     * Expects a product index. Out-of-range values, including `RecyclerView.NO_POSITION` (-1),
     * make the listener receive an empty Optional.
     */
    void setSelectedPos(int selectedPos) {
        this.selectedPos = selectedPos;

        if (this.selectedPos >= 0 && this.selectedPos < ExpiryProducts.size()) {
            final ExpiryProduct selectedItem = ExpiryProducts.getItem(this.selectedPos);
            onSelectedPositionChangedListener.onSelectedPositionChanged(Optional.of(selectedItem));
        } else {
            onSelectedPositionChangedListener.onSelectedPositionChanged(Optional.empty());
        }
    }

    int getSelectedPos() {
        return selectedPos;
    }

    @Override
    public int getItemViewType(int position) {
        // Any position holding a header, whether it is a year or a week label, uses the header
        // layout.
        if (adapterPositionToDateMap.containsKey(position)) {
            return DATE_VIEW_TYPE;
        }
        return ITEM_VIEW_TYPE;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        if (viewType == ITEM_VIEW_TYPE) {
            View view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.fragment_expiry_dates_list_item, parent, false);
            return new ItemViewHolder(view);
        } else if (viewType == DATE_VIEW_TYPE) {
            View view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.fragment_expiry_dates_list_year_item, parent, false);
            return new YearViewHolder(view);
        } else {
            // Only the two constants above are ever returned by `getItemViewType`, so other types
            // mean an unexpected caller.
            throw new RuntimeException("Can't handle view type: " + viewType);
        }
    }

    @Override
    public void onBindViewHolder(@NonNull final RecyclerView.ViewHolder holder, final int position) {
        if (holder.getItemViewType() == ITEM_VIEW_TYPE) {
            final ItemViewHolder itemViewHolder = (ItemViewHolder) holder;
            // The adapter position is translated through the mapping, because header rows shift
            // products down the list.
            final ExpiryProduct expiryProduct =
                    expiryProducts.get(adapterPositionToExpiryProductPosition.get(position));
            itemViewHolder.mItem = expiryProduct;
            itemViewHolder.nameTextView.setText(expiryProduct.getName());
            itemViewHolder.expiryDateTextView.setText(ExpiryProducts.expiryDateShortFormat.format(expiryProduct.getExpiryDate()));
            itemViewHolder.freshAfterOpenDaysTextView.setText(StringUtils.getFreshDaysAfterOpen(expiryProduct.getFreshDaysAfterOpen()));
            if (expiryProduct.getProductStatus().equals(ProductStatus.NEW)) {
                itemViewHolder.statusImageView.setImageResource(R.drawable.ic_closed_box);
            } else {
                itemViewHolder.statusImageView.setImageResource(R.drawable.ic_opened_box);
            }
            // `selectedPos` is compared with the product index here, not with the adapter
            // position.
            itemViewHolder.itemView.setBackgroundColor(
                    selectedPos == adapterPositionToExpiryProductPosition.get(position) ? Color.LTGRAY : Color.TRANSPARENT);

            setTextColor(itemViewHolder, expiryProduct);

        } else if (holder.getItemViewType() == DATE_VIEW_TYPE) {
            final YearViewHolder yearViewHolder = (YearViewHolder) holder;
            yearViewHolder.date = adapterPositionToDateMap.get(position);
            yearViewHolder.dateTextView.setText(yearViewHolder.date);
        }
    }

    public void notifyCurrentlySelectedItemChanged() {
        // `selectedPos` is a product index, so it is converted before refreshing the row; a
        // negative value passes through unchanged.
        notifyItemChanged(expiryProductsPositionToAdapterPosition(selectedPos));
    }

    // Walks adapter positions, skipping date headers, until the given product index is reached.
    int expiryProductsPositionToAdapterPosition(int expiryProductsPosition) {
        // `NO_POSITION` and other negative indexes are returned as they are.
        if (expiryProductsPosition < 0) {
            return expiryProductsPosition;
        }
        int i = 0;
        int positionWithoutDates = -1;
        // Example: with headers at 1 and 3, product index 2 is reached at i=4, so 4 is returned.
        while (true) {
            if (!adapterPositionToDateMap.containsKey(i)) {
                positionWithoutDates++;
            }
            if (positionWithoutDates == expiryProductsPosition) {
                return i;
            }
            i++;
        }
    }

    /**
     * The colour depends on where the expiry date falls relative to today and two days ahead, both
     * with the time set to 01:01:01.
     */
    private void setTextColor(ItemViewHolder itemViewHolder, ExpiryProduct expiryProduct) {
        Calendar nowPlusTwoCalendar = Calendar.getInstance();
        nowPlusTwoCalendar.add(Calendar.DATE, 2);
        Date nowPlusTwoDate = nowPlusTwoCalendar.getTime();
        nowPlusTwoDate.setSeconds(1);
        nowPlusTwoDate.setMinutes(1);
        nowPlusTwoDate.setHours(1);
        Date now = new Date();
        now.setSeconds(1);
        now.setMinutes(1);
        now.setHours(1);
        // Red when the expiry date is before today at 01:01:01, amber when it is before the day
        // after tomorrow at 01:01:01, and black otherwise.
        if (now.after(expiryProduct.getExpiryDate())) {
            setTextColor(itemViewHolder, Color.RED);
        } else if (nowPlusTwoDate.after(expiryProduct.getExpiryDate())) {
            setTextColor(itemViewHolder, Color.rgb(194, 118, 19));
        } else {
            setTextColor(itemViewHolder, Color.BLACK);
        }
    }

    /**
     * Applies one colour to the three text views. The status icon is left unchanged.
     */
    private void setTextColor(ItemViewHolder holder, int color) {
        holder.nameTextView.setTextColor(color);
        holder.freshAfterOpenDaysTextView.setTextColor(color);
        holder.expiryDateTextView.setTextColor(color);
    }

    @Override
    public int getItemCount() {
        // The count includes header rows, so it is only correct after `calculateDates` has run.
        return expiryProducts.size() + adapterPositionToDateMap.size();
    }

    /**
     * Counts products only, without header rows.
     */
    public int size() {
        return expiryProducts.size();
    }

    public interface OnSelectedPositionChangedListener {
        void onSelectedPositionChanged(Optional<ExpiryProduct> selectedItem);
    }

    /**
     * Used for every header row, including the "1 week" and "2 weeks" labels, not only years.
     */
    static class YearViewHolder extends RecyclerView.ViewHolder {
        final View mView;
        final TextView dateTextView;
        String date;

        YearViewHolder(View view) {
            super(view);
            mView = view;
            dateTextView = view.findViewById(R.id.dateText);
        }
    }

    /**
     * A non-static inner class, because the click handler reads and updates the adapter's
     * selection state and maps.
     */
    class ItemViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        final View mView;
        final TextView nameTextView;
        final TextView expiryDateTextView;
        final TextView freshAfterOpenDaysTextView;
        final ImageView statusImageView;
        ExpiryProduct mItem;

        ItemViewHolder(View view) {
            super(view);
            mView = view;
            nameTextView = view.findViewById(R.id.nameText);
            expiryDateTextView = view.findViewById(R.id.expiry_date);
            freshAfterOpenDaysTextView = view.findViewById(R.id.freshAfterOpenDaysText);
            statusImageView = view.findViewById(R.id.statusText);

            view.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            // A row tapped while the list is being rebuilt has no adapter position yet, so the tap
            // is ignored.
            if (getAdapterPosition() == RecyclerView.NO_POSITION) {
                return;
            }
            // The previously selected row is refreshed first so that its highlight is cleared.
            int previousAdapterPosition = expiryProductsPositionToAdapterPosition(selectedPos);
            notifyItemChanged(previousAdapterPosition);
            // Stores the product index of the tapped row, which notifies the listener, and then
            // redraws the row with the highlight.
            setSelectedPos(adapterPositionToExpiryProductPosition.get(getAdapterPosition()));
            notifyItemChanged(getAdapterPosition());
        }
    }
}
