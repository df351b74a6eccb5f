/*
 * Passes every horizontal scroll change, from drags and snaps alike, to the IBoxPreview set with
 * setInterface, together with the largest scroll, which puts the last page at the left edge;
 * nothing is passed until one is set.
 */
package com.fennenex.view;

import android.content.Context;
import android.util.AttributeSet;

import com.fennenex.interfaces.IBoxPreview;

/**
 * HorizontalPager that reports each scroll, and the largest scroll, to an IBoxPreview.
 */
public class ScrollHorizontalPager extends HorizontalPager
{
	private IBoxPreview ipreview = null;

	public ScrollHorizontalPager(Context context, AttributeSet attrs)
	{
		super(context, attrs);
	}

	public void setInterface(IBoxPreview ipreview)
	{
		this.ipreview = ipreview;
	}

	@Override
	protected void onScrollChanged(int l, int t, int oldl, int oldt)
	{
		super.onScrollChanged(l, t, oldl, oldt);
		if(ipreview != null)
			ipreview.moveLittleBox(l, t, (getChildCount() - 1) * getPageWidth(), 0);
	}
}
