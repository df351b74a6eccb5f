/*
 * Dims the text to alpha 0.6 while pressed and restores full alpha otherwise, rechecked whenever
 * the view's drawable state changes.
 */
package com.fennenex.lib.views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * TextView that dims while pressed.
 */
public class TextViewPulsado extends TextView
{
	public TextViewPulsado(Context context, AttributeSet attrs)
	{
		super(context, attrs);
	}

	@Override
	protected void drawableStateChanged()
	{
		super.drawableStateChanged();
		setAlpha(isPressed()? 0.6f : 1f);
	}
}
