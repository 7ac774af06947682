package com.company.qbucks.adapters;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import com.company.qbucks.fragments.DailyFragment;
import com.company.qbucks.fragments.HourlyFragment;

/**
 * Pager with the hourly page at position 0. Every other position gets the daily page.
 */
public class DCAndHCPagerAdapter extends FragmentStatePagerAdapter {

    CharSequence Titles[]; // This will Store the Titles of the Tabs which are Going to be passed when ViewPagerAdapter is created
    int tabCount;

    // This is the Adapter constructor
    public DCAndHCPagerAdapter(FragmentManager fm, CharSequence mTitles[], int mNumbOfTabsumb) {
        super(fm);
        this.Titles = mTitles;
        this.tabCount = mNumbOfTabsumb;
    }

    @Override
    public Fragment getItem(int position) {
        // A new fragment is created on every call. FragmentStatePagerAdapter saves and restores
        // the state of pages it drops.
        Fragment tab = null;
        if (position == 0) {
            tab = new HourlyFragment();
        } else {
            tab = new DailyFragment();
        }
        return tab;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        // Titles must hold at least tabCount entries.
        return Titles[position];
    }

    @Override
    public int getCount() {
        return tabCount;
    }
}
