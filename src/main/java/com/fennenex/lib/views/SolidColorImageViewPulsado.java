/*
 * Tints the image with teamColor through a SRC_ATOP colour filter, which applyColor reapplies on
 * setTeamColor and on every drawable state change, so a press recolours it at once.
 */
package com.fennenex.lib.views;

import android.content.Context;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * ImageView whose image is painted in one colour, a darker shade of it while pressed.
 */
public class SolidColorImageViewPulsado extends ImageView
{
	private int teamColor;

	public SolidColorImageViewPulsado(Context context, AttributeSet attrs)
	{
		super(context, attrs);
	}

	public void setTeamColor(int color)
	{
		teamColor = color;
		applyColor();
	}

	@Override
	protected void drawableStateChanged()
	{
		super.drawableStateChanged();
		applyColor();
	}

	private void applyColor()
	{
		int c = teamColor;
		// The pressed shade keeps the alpha and two thirds of each channel, e.g. red 255 becomes
		// 170.
		if(isPressed())
			c = Color.argb(Color.alpha(c), Color.red(c) * 2 / 3, Color.green(c) * 2 / 3, Color.blue(c) * 2 / 3);
		setColorFilter(c, PorterDuff.Mode.SRC_ATOP);
	}
}
