/*
 * Animates a view's layout width in pixels, setting it each frame and requesting a new layout.
 */
package com.fennenex.animations;

import android.view.View;
import android.view.animation.Animation;
import android.view.animation.Transformation;

/**
 * Changes a view's layout width from one value to another (pixels).
 */
public class WidthAnimation extends Animation {
	private final View view;
	private final int from, to;

	public WidthAnimation(View view, int from, int to) {
		this.view = view;
		this.from = from;
		this.to = to;
	}

	@Override
	protected void applyTransformation(float interpolatedTime, Transformation t) {
		// Interpolates linearly and truncates: from 300 to 0 at time 0.25 gives 225.
		view.getLayoutParams().width = (int) (from + (to - from) * interpolatedTime);
		view.requestLayout();
	}

	@Override
	public boolean willChangeBounds() {
		return true;
	}
}
