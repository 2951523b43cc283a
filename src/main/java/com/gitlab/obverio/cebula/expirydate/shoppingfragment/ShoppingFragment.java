/*
 * Builds the shopping screen as a two-page swiper whose pages are the shopping list and the
 * planning view. onCreateView inflates the layout, finds the pager and gives it an adapter backed
 * by the child fragment manager, so the page fragments live inside this fragment.
 */
package com.gitlab.obverio.cebula.expirydate.shoppingfragment;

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
import com.gitlab.obverio.cebula.expirydate.shoppingfragment.listfragment.ShoppingListFragment;
import com.gitlab.obverio.cebula.expirydate.shoppingfragment.planningfragment.ShoppingPlanningFragment;

public class ShoppingFragment extends Fragment {
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_shopping, container, false);
        ViewPager viewPager = root.findViewById(R.id.container_main);
        // The child fragment manager ties the page fragments to this fragment's lifecycle rather
        // than to the activity's.
        viewPager.setAdapter(new SectionsPagerAdapter(getChildFragmentManager()));
        return root;
    }

    /**
     * Serves the two pages; getCount, getItem and getPageTitle must agree on positions 0 and 1.
     */
    private static class SectionsPagerAdapter extends FragmentPagerAdapter {
        private ShoppingListFragment shoppingListFragment;
        private ShoppingPlanningFragment shoppingPlanningFragment;

        SectionsPagerAdapter(FragmentManager fragmentManager) {
            // With this behavior only the page on screen is resumed, so each page's onResume runs
            // when the user swipes to it.
            super(fragmentManager, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT);
        }

        @Override
        @NonNull
        public Fragment getItem(int position) {
            switch (position) {
                case 0:
                    // Each page fragment is created at most once per adapter and reused on later
                    // calls.
                    if (shoppingListFragment == null) {
                        shoppingListFragment = new ShoppingListFragment();
                    }
                    return shoppingListFragment;
                case 1:
                    if (shoppingPlanningFragment == null) {
                        shoppingPlanningFragment = new ShoppingPlanningFragment();
                    }
                    return shoppingPlanningFragment;
                default:
                    // The pager asks only for positions below getCount, so this branch is reached
                    // only if the switch and the count stop matching.
                    throw new RuntimeException("");
            }
        }

        @Override
        @Nullable
        public CharSequence getPageTitle(int position) {
            switch (position) {
                case 0:
                    return "List";
                case 1:
                    return "Planning";
                default:
                    throw new RuntimeException("");
            }
        }

        @Override
        public int getCount() {
            return 2;
        }
    }
}
