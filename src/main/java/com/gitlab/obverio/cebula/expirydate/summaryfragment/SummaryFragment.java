package com.gitlab.obverio.cebula.expirydate.summaryfragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.gitlab.obverio.cebula.expirydate.R;
import com.gitlab.obverio.cebula.expirydate.summaryfragment.currentsummaryfragment.CurrentSummaryFragment;
import com.gitlab.obverio.cebula.expirydate.summaryfragment.historyfragment.HistorySummaryFragment;
import com.gitlab.obverio.cebula.expirydate.summaryfragment.productsfragment.ProductsSummaryFragment;

/**
 * Hosts the summary screen as a three-page pager: page 0 is the current summary, page 1 the
 * history and page 2 the product templates.
 */
public class SummaryFragment extends Fragment {
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_summary, container, false);
        ViewPager viewPager = root.findViewById(R.id.container_summary);
        // The child fragment manager ties the page fragments to this fragment's lifecycle.
        viewPager.setAdapter(new SectionsPagerAdapter(getChildFragmentManager()));
        return root;
    }

    private static class SectionsPagerAdapter extends FragmentPagerAdapter {
        /**
         * The order of the titles must match the cases in getItem. getCount comes from this
         * array's length, so a title without a case makes getItem throw.
         */
        private static final String[] TITLES = {"Current", "History", "Products"};

        SectionsPagerAdapter(FragmentManager fragmentManager) {
            // Only the visible page is resumed, so each page refreshes its list when it is shown.
            super(fragmentManager, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT);
        }

        @Override
        @NonNull
        public Fragment getItem(int position) {
            // Called only for a page that the fragment manager does not hold yet.
            switch (position) {
                // Page fragments are created only here, one per position.
                case 0:
                    return new CurrentSummaryFragment();
                case 1:
                    return new HistorySummaryFragment();
                case 2:
                    return new ProductsSummaryFragment();
                default:
                    // This is reached only if getCount grows beyond the cases above.
                    throw new RuntimeException("");
            }
        }

        @Override
        @Nullable
        public CharSequence getPageTitle(int position) {
            // The pager asks only for positions below getCount, which keeps the index inside the
            // array.
            return TITLES[position];
        }

        @Override
        public int getCount() {
            return TITLES.length;
        }
    }
}
