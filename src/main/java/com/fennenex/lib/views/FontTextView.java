package com.fennenex.lib.views;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * TextView in the app's font, keeping the style (bold, italic) that it was given.
 */
public class FontTextView extends TextView
{
	/** Set once by Launcher from the assets; views made before that keep the system font. */
	public static Typeface DefaultFont;

	public FontTextView(Context context)
	{
		super(context);
		init();
	}

	public FontTextView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		init();
	}

	private void init()
	{
		setTypeface(DefaultFont, getTypeface() == null? Typeface.NORMAL : getTypeface().getStyle());
	}
}
