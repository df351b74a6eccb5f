package com.fennenex.lib.views;

import android.content.Context;
import android.graphics.Typeface;
import android.widget.TextView;

/**
 * TextView in the app's font.
 */
public class FontTextView extends TextView
{
	/** Set once by Launcher from the assets; views made before that keep the system font. */
	public static Typeface DefaultFont;

	public FontTextView(Context context)
	{
		super(context);
		setTypeface(DefaultFont);
	}
}
