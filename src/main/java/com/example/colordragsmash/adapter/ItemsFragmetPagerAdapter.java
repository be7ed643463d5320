/*
 * Backs a FragmentPagerAdapter with a list of fragments: addFragment appends a page, getItem
 * returns the page at that list index and getCount the list size, so the page order is the order
 * of the addFragment calls.
 */
package com.example.colordragsmash.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import java.util.ArrayList;

/**
 * Pages of the items shop, in the order they were added.
 */
public class ItemsFragmetPagerAdapter extends FragmentPagerAdapter {

    private ArrayList<Fragment> fragments = new ArrayList<>();

    public ItemsFragmetPagerAdapter(FragmentManager fm) {
        super(fm);
    }

    public void addFragment(Fragment fragment) {
        fragments.add(fragment);
    }

    @Override
    public Fragment getItem(int position) {
        // A position outside 0 to getCount() - 1 makes ArrayList.get throw
        // IndexOutOfBoundsException.
        return fragments.get(position);
    }

    @Override
    public int getCount() {
        return fragments.size();
    }
}
