/*
 * Horizontal scroll view whose scrolling can be turned off at runtime with setScrollingEnabled.
 */
package com.fennenex.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.HorizontalScrollView;

public class ConfigurableHorizontalScrollView extends HorizontalScrollView  {

    // true if we can scroll (not locked)
    // false if we cannot scroll (locked)
    private boolean mScrollable = true;

    public ConfigurableHorizontalScrollView(Context context)
    {
        super(context);
    }

    public ConfigurableHorizontalScrollView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
    }

    public ConfigurableHorizontalScrollView(Context context, AttributeSet attrs, int defStyle)
    {
        super(context, attrs, defStyle);
    }

    public void setScrollingEnabled(boolean enabled)
    {
        mScrollable = enabled;
    }

    public boolean isScrollable()
    {
        return mScrollable;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // When locked, returning false for ACTION_DOWN declines the gesture, so the rest
                // of that touch is not delivered here and nothing scrolls.
                return mScrollable? super.onTouchEvent(ev) : mScrollable;
            default:
                return super.onTouchEvent(ev);
        }

    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev)
    {
        // When locked it never intercepts, so child views keep receiving their touches.
        return mScrollable? super.onInterceptTouchEvent(ev) : false;
    }
}
