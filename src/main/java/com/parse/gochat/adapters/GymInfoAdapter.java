/*
 * Backs a two-tab pager of gym information. Each tab is a GymInfoFragment created with a 1-based
 * page number and titled from a fixed array.
 */
package com.parse.gochat.adapters;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.parse.gochat.activities.BaseActivity;
import com.parse.gochat.fragments.GymInfoFragment;

public class GymInfoAdapter extends FragmentPagerAdapter {

    /**
     * Must equal the length of titles, or getPageTitle indexes past the end of the array.
     */
    final int pageCount = 2;
    private String titles[] = new String[] {"Current", "Leaderboard"};



    public GymInfoAdapter(FragmentManager fragmentManager, BaseActivity context) {
        super(fragmentManager);

    }

    @Override
    public Fragment getItem(int position) {

        // Position 0 creates fragment number 1 and position 1 creates number 2.
        return GymInfoFragment.newInstance(position + 1);


    }

    @Override
    public int getCount() {
        return pageCount;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return titles[position];
    }
}
