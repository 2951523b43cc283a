/*
 * History screen that narrows the shared product history by status and by product name using two
 * spinners. Matching entries are listed newest-position-last first, and a header shows the year of
 * the top visible row. statusOrNameSpinnerChanged rebuilds productHistoryEntries in place from the
 * applied filters. The adapter renders that same list object, so every rebuild must be followed by
 * a notify. The clear button deletes only the currently displayed entries from the shared history
 * and then rebuilds the name choices.
 */
package com.gitlab.obverio.cebula.expirydate.summaryfragment.historyfragment;

import android.app.AlertDialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.gitlab.obverio.cebula.expirydate.R;
import com.gitlab.obverio.cebula.expirydate.firebase.FirebaseEvents;
import com.gitlab.obverio.cebula.expirydate.model.ProductHistoryEntries;
import com.gitlab.obverio.cebula.expirydate.model.ProductHistoryEntry;
import com.gitlab.obverio.cebula.expirydate.model.ProductStatus;
import com.google.firebase.analytics.FirebaseAnalytics;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.ListIterator;
import java.util.Locale;
import java.util.stream.Collectors;

public class HistorySummaryFragment extends Fragment {
    /**
     * Sentinel at index 0 of both spinners; when applied it lets every entry through that filter.
     */
    private static final String ALL = "ALL";
    /**
     * Year-only pattern used just for the header; the instance is static and shared.
     */
    private static final SimpleDateFormat yearsOnlyDateFormat = new SimpleDateFormat("yyyy", Locale.ENGLISH);
    /**
     * The adapter renders this exact list, so it is only ever cleared and refilled, never
     * reassigned.
     */
    private final List<ProductHistoryEntry> productHistoryEntries = new ArrayList<>();
    private FirebaseAnalytics firebaseAnalytics;
    private HistorySummaryRecyclerViewAdapter adapter;
    private ArrayAdapter<String> nameSpinnerAdapter;
    private Spinner nameSpinner;
    private List<String> statusSpinnerItems;
    private TextView dateHeaderTextView;
    /**
     * Year currently written in the header, or null when the header shows plain "DATE" or is
     * fresh. Comparing against it skips redundant setText calls.
     */
    private String lastDisplayedYear;
    /**
     * These fields outlive the view, so the chosen filters survive view recreation and are
     * reapplied in onCreateView.
     */
    private String currentStatusSpinnerItem = ALL;
    private String currentNameSpinnerItem = ALL;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        firebaseAnalytics = FirebaseAnalytics.getInstance(requireContext());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View view = inflater.inflate(R.layout.fragment_history_summary, container, false);
        dateHeaderTextView = view.findViewById(R.id.dateText);
        // A new header view starts with its layout text, so clearing this forces the next year to
        // be written.
        lastDisplayedYear = null;

        Spinner statusSpinner = view.findViewById(R.id.status_spinner);
        // Position in the status spinner equals the index into this list: ALL first, then the
        // ProductStatus names.
        statusSpinnerItems = new ArrayList<>(Collections.singletonList(ALL));
        statusSpinnerItems.addAll(ProductStatus.getNames());
        statusSpinner.setAdapter(new ArrayAdapter<>(requireContext(), android.R.layout.simple_spinner_dropdown_item, statusSpinnerItems));
        // A selection event that repeats the applied value, such as position 0 while the filter is
        // ALL, is ignored by the listener.
        statusSpinner.setOnItemSelectedListener(new StatusSpinerItemSelected());

        nameSpinner = view.findViewById(R.id.name_spinner);
        // A mutable copy is needed because notifyAdapter clears and refills the adapter's backing
        // list.
        List<String> spinnerItems = new ArrayList<>(getProductNames());
        nameSpinnerAdapter = new ArrayAdapter<>(requireContext(), android.R.layout.simple_spinner_dropdown_item, spinnerItems);
        nameSpinner.setAdapter(nameSpinnerAdapter);
        nameSpinner.setOnItemSelectedListener(new NameSpinerItemSelected());

        Button clearHistoryButton = view.findViewById(R.id.clear_history_button);
        clearHistoryButton.setOnClickListener(v -> new AlertDialog.Builder(getActivity())
                .setTitle("Clear history")
                .setMessage("You are about to clear history entries for all displayed items\nDo you want to do that?")
                .setIcon(android.R.drawable.ic_dialog_alert)
                .setPositiveButton("yes", (dialog, which) -> {
                    // The shared store is emptied of exactly the filtered entries, so items hidden
                    // by the current filters stay in the history.
                    ProductHistoryEntries.removeAll(productHistoryEntries);
                    productHistoryEntries.clear();
                    // Also rebuilds the name spinner, so names with no entries left disappear from
                    // it.
                    notifyAdapter();
                })
                .setNegativeButton("no", (dialog, which) -> {
                })
                .show());

        // The filtered list is filled before the adapter exists, so the first layout already has
        // rows.
        statusOrNameSpinnerChanged(currentStatusSpinnerItem, currentNameSpinnerItem);

        RecyclerView recyclerView = view.findViewById(R.id.product_history_entries_list);
        recyclerView.addItemDecoration(new DividerItemDecoration(requireContext(), DividerItemDecoration.VERTICAL));
        recyclerView.setLayoutManager(new LinearLayoutManager(view.getContext()));

        adapter = new HistorySummaryRecyclerViewAdapter(productHistoryEntries);
        recyclerView.setAdapter(adapter);

        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                if (productHistoryEntries.isEmpty()) {
                    if (lastDisplayedYear != null) {
                        dateHeaderTextView.setText("DATE");
                        lastDisplayedYear = null;
                    }
                } else {
                    // With a LinearLayoutManager the first attached child is the topmost visible
                    // row, so the header follows the year of what the user sees at the top.
                    View firstListItemView = recyclerView.getChildAt(0);
                    final HistorySummaryRecyclerViewAdapter.ViewHolder holder = (HistorySummaryRecyclerViewAdapter.ViewHolder) recyclerView.getChildViewHolder(firstListItemView);
                    setDateHeaderText(holder.mItem.getDate());
                }
            }
        });

        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // The shared history may have changed while the screen was away, so the filters are
        // reapplied before redrawing.
        statusOrNameSpinnerChanged(currentStatusSpinnerItem, currentNameSpinnerItem);
        notifyAdapter();
        FirebaseEvents.logScreenViewOnFragment(firebaseAnalytics, this);
    }

    private void notifyAdapter() {
        adapter.notifyDataSetChanged();
        // Rebuilding the name choices keeps them matching the current history after entries are
        // cleared or added. The selection follows the applied name to its new position, or goes
        // back to "ALL" when that name is gone.
        nameSpinnerAdapter.clear();
        nameSpinnerAdapter.addAll(getProductNames());
        nameSpinner.setSelection(Math.max(nameSpinnerAdapter.getPosition(currentNameSpinnerItem), 0));
    }

    /**
     * Returns ALL followed by the distinct names of the whole unfiltered history, sorted in
     * natural String order, which is case-sensitive. For example, names milk, Bread, milk give
     * ALL, Bread, milk. Because the status filter is ignored here, a listed name can still yield
     * an empty result.
     */
    private List<String> getProductNames() {
        List<String> result = new ArrayList<>(Collections.singletonList(ALL));
        result.addAll(ProductHistoryEntries.getProductHistoryEntries().stream()
                .map(ProductHistoryEntry::getName)
                .distinct()
                .sorted()
                .collect(Collectors.toList()));
        return result;
    }

    /**
     * Used after a filter change, when the top row is the first filtered entry rather than
     * whatever the scroll listener last saw.
     */
    private void setDateHeaderText() {
        if (productHistoryEntries.isEmpty()) {
            if (lastDisplayedYear != null) {
                dateHeaderTextView.setText("DATE");
                lastDisplayedYear = null;
            }
        } else {
            setDateHeaderText(productHistoryEntries.get(0).getDate());
        }
    }

    /**
     * Text changes only when the year differs, so scrolling between two rows of the same year
     * leaves the header untouched.
     */
    private void setDateHeaderText(Date date) {
        final String displayedYear = yearsOnlyDateFormat.format(date);
        if (lastDisplayedYear == null || !lastDisplayedYear.equals(displayedYear)) {
            lastDisplayedYear = displayedYear;
            dateHeaderTextView.setText("DATE (" + displayedYear + ")");
        }
    }

    private void statusOrNameSpinnerChanged(String status, String name) {
        currentNameSpinnerItem = name;
        currentStatusSpinnerItem = status;
        productHistoryEntries.clear();
        List<ProductHistoryEntry> originalProductHistoryEntries = ProductHistoryEntries.getProductHistoryEntries();
        // Walking from the end to the start reverses the shared order. A shared list a, b, c is
        // shown as c, b, a.
        for (ListIterator<ProductHistoryEntry> iterator = originalProductHistoryEntries.listIterator(originalProductHistoryEntries.size()); iterator.hasPrevious(); ) {
            final ProductHistoryEntry productHistoryEntry = iterator.previous();
            if (filter(productHistoryEntry)) {
                productHistoryEntries.add(productHistoryEntry);
            }
        }
    }

    private boolean filter(ProductHistoryEntry productHistoryEntry) {
        // Both conditions must hold, and ALL switches one off. Status matches only when the enum
        // name() equals the spinner string.
        return (currentStatusSpinnerItem.equals(ALL) || productHistoryEntry.getProductStatus().name().equals(currentStatusSpinnerItem))
                && (currentNameSpinnerItem.equals(ALL) || productHistoryEntry.getName().equals(currentNameSpinnerItem));
    }

    private class StatusSpinerItemSelected implements AdapterView.OnItemSelectedListener {
        @Override
        public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
            // The spinner position indexes statusSpinnerItems directly, as both were built from
            // the same list.
            final String status = statusSpinnerItems.get(position);
            if (!status.equals(currentStatusSpinnerItem)) {
                statusOrNameSpinnerChanged(status, currentNameSpinnerItem);
                // Only the rows are redrawn here; the name spinner's choices are left as they are.
                adapter.notifyDataSetChanged();
                setDateHeaderText();
            }
        }

        @Override
        public void onNothingSelected(AdapterView<?> parent) {
        }
    }

    private class NameSpinerItemSelected implements AdapterView.OnItemSelectedListener {
        @Override
        public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
            // The item comes from the name adapter, whose contents notifyAdapter may have rebuilt
            // since the last selection.
            final String name = nameSpinnerAdapter.getItem(position);
            if (!name.equals(currentNameSpinnerItem)) {
                statusOrNameSpinnerChanged(currentStatusSpinnerItem, name);
                adapter.notifyDataSetChanged();
                setDateHeaderText();
            }
        }

        @Override
        public void onNothingSelected(AdapterView<?> parent) {
        }
    }
}
