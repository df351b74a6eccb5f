/*
 * Feeds a pager its pages, taking each position's fragment and the page count from
 * HandlerFragment.
 */
package com.fennenex.core.myaccount;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

/**
 * The account tabs' pages, one per HandlerFragment position.
 */
public class MyAccountAdapter extends FragmentPagerAdapter {

    public MyAccountAdapter(Context context, FragmentManager fm) {
        super(fm);
    }

    @Override
    public Fragment getItem(int position) {
        return HandlerFragment.returnFragmentDependsOn(position);
    }

    @Override
    public int getCount() {
        // The pager requests each position below this count, so returnFragmentDependsOn must
        // handle all of them.
        return HandlerFragment.TOTAL_FRAGMENTS;
    }
}
