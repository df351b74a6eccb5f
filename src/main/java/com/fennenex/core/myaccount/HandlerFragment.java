/*
 * Maps a ViewPager position to the fragment shown on that page of My Account: 0 connect, 1 data, 2
 * other; TOTAL_FRAGMENTS equals the number of positions.
 */
package com.fennenex.core.myaccount;

import android.support.v4.app.Fragment;

import com.fennenex.commons.CommonFragment;

public class HandlerFragment {
    public static final int POSITION_CONNECT = 0;
    public static final int POSITION_DATA = 1;
    public static final int POSITION_OTHER = 2;
    public static final int TOTAL_FRAGMENTS = 3;

    private static ConnectFragment instanceConnect;
    private static DataFragment instanceData;
    private static OtherFragment instanceOther;

    /**
     * Returns the stored instance for the position when its field is set, else a new fragment; any
     * position outside 0 to 2 returns null.
     */
    static Fragment returnFragmentDependsOn(int position){
        CommonFragment fragment;

        switch (position) {
            case POSITION_CONNECT:
                fragment = instanceConnect==null? new ConnectFragment() : instanceConnect;
                break;
            case POSITION_DATA:
                fragment = instanceData==null? new DataFragment() : instanceData;
                break;
            case POSITION_OTHER:
                fragment = instanceOther==null? new OtherFragment() : instanceOther;
                break;
            default:
                fragment = null;
        }

        return fragment;
    }
}
