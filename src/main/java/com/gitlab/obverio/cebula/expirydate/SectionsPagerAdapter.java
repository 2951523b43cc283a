/*
 * Supplies the three fragments behind the main screen's tabs and their localized titles. Each
 * fragment is created the first time its position is requested and then reused. Positions 0 to 2
 * map to expiry dates, summary and shopping; the title array, the switch and getCount all depend
 * on that same order and count.
 */
package com.gitlab.obverio.cebula.expirydate;

import android.content.Context;

import androidx.annotation.StringRes;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import com.gitlab.obverio.cebula.expirydate.expirydatesfragment.ExpiryDatesFragment;
import com.gitlab.obverio.cebula.expirydate.shoppingfragment.ShoppingFragment;
import com.gitlab.obverio.cebula.expirydate.summaryfragment.SummaryFragment;

public class SectionsPagerAdapter extends FragmentPagerAdapter {
    /**
     * The order must match the cases in getItem: index 0 is the expiry dates tab, 1 is summary and
     * 2 is shopping.
     */
    @StringRes
    private static final int[] TAB_TITLES = new int[]{
            R.string.expiry_date_tab_text,
            R.string.summary_tab_text,
            R.string.shopping_tab_text
    };
    private final Context mContext;

    /**
     * Cached so that repeated getItem calls for one position return the same instance instead of
     * building a new fragment.
     */
    private ExpiryDatesFragment expiryDatesFragment;
    private SummaryFragment summaryFragment;
    private ShoppingFragment shoppingFragment;

    SectionsPagerAdapter(Context context, FragmentManager fm) {
        // With this behavior, only the fragment on screen is moved to the resumed state; the
        // neighbours the pager keeps are held at started.
        super(fm, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT);
        mContext = context;
    }

    @Override
    public Fragment getItem(int position) {
        switch (position) {
        case 0:
            if (expiryDatesFragment == null) {
                expiryDatesFragment = new ExpiryDatesFragment();
            }
            return expiryDatesFragment;
        case 1:
            if (summaryFragment == null) {
                summaryFragment = new SummaryFragment();
            }
            return summaryFragment;
        case 2:
            if (shoppingFragment == null) {
                shoppingFragment = new ShoppingFragment();
            }
            return shoppingFragment;
        default:
            // Any position outside 0 to 2 throws; getCount must stay at 3 so the pager never asks
            // for another.
            throw new RuntimeException("");
        }
    }

    @Override
    public CharSequence getPageTitle(int position) {
        // There is no bounds check, so a position of 3 or more fails with
        // ArrayIndexOutOfBoundsException.
        return mContext.getResources().getString(TAB_TITLES[position]);
    }

    @Override
    public int getCount() {
        return 3;
    }
}
