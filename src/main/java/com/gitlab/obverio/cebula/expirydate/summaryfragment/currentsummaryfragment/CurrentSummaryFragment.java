/*
 * Shows product summaries as a vertical list with dividers and logs a screen view each time the
 * fragment resumes. The adapter is built in onCreateView around the list returned by
 * ProductsSummaries.getProductsSummaries(). onResume asks it to redraw, so the rows reflect
 * whatever that list holds at that moment. The fragment lifecycle runs onCreateView before
 * onResume, so the adapter is always set by the time it is notified.
 */
package com.gitlab.obverio.cebula.expirydate.summaryfragment.currentsummaryfragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.gitlab.obverio.cebula.expirydate.R;
import com.gitlab.obverio.cebula.expirydate.firebase.FirebaseEvents;
import com.gitlab.obverio.cebula.expirydate.model.ProductsSummaries;
import com.google.firebase.analytics.FirebaseAnalytics;

public class CurrentSummaryFragment extends Fragment {
    private FirebaseAnalytics firebaseAnalytics;
    private CurrentSummaryRecyclerViewAdapter adapter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Fetched once per fragment instance and reused for every screen-view log in onResume.
        firebaseAnalytics = FirebaseAnalytics.getInstance(requireContext());
    }

    @Override
    public void onResume() {
        super.onResume();
        notifyAdapter();
        FirebaseEvents.logScreenViewOnFragment(firebaseAnalytics, this);
    }

    /**
     * Redraws every row from the adapter's list; it fetches no new list.
     */
    private void notifyAdapter() {
        adapter.notifyDataSetChanged();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View view = inflater.inflate(R.layout.fragment_current_summary, container, false);
        RecyclerView recyclerView = view.findViewById(R.id.summary_list);
        recyclerView.addItemDecoration(new DividerItemDecoration(requireContext(), DividerItemDecoration.VERTICAL));
        recyclerView.setLayoutManager(new LinearLayoutManager(view.getContext()));

        // The adapter holds this list object, so later changes to its contents show up after the
        // next notify.
        adapter = new CurrentSummaryRecyclerViewAdapter(ProductsSummaries.getProductsSummaries());
        recyclerView.setAdapter(adapter);
        return view;
    }
}
