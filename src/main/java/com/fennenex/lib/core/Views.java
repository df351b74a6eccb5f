/*
 * Caches child views of one root view by id, so repeated get calls for an id return the stored
 * view instead of searching the hierarchy again.
 */
package com.fennenex.lib.core;

import android.view.View;

import java.util.HashMap;
import java.util.Map;

/**
 * Simple view cache
 */
public class Views
{
    private View rootView = null;
    public Map<Integer, View> hm;

    public Views(View v)
    {
        this.hm = new HashMap<Integer, View>();
        if(v != null)
        {
            hm.clear();
            rootView = v;
        }
    }

    public View get(final int id)
    {
        View tmp;

        // Null lookups are never stored, so an id that is not found is searched again on every
        // call.
        if(hm.containsKey(id) && hm.get(id) != null)
            tmp = hm.get(id);
        else
        {
            tmp = rootView.findViewById(id);
            if(tmp != null)
                hm.put(id, tmp);
        }

        return tmp;
    }
}
