/*
 * Animates a view's layout height in pixels, setting it each frame and requesting a new layout.
 */
package com.fennenex.animations;

import android.view.View;
import android.view.animation.Animation;
import android.view.animation.Transformation;

/**
 * Changes a view's layout height from one value to another (pixels).
 */
public class HeightAnimation extends Animation {
	private final View view;
	private final int from, to;

	public HeightAnimation(View view, int from, int to) {
		this.view = view;
		this.from = from;
		this.to = to;
	}

	@Override
	protected void applyTransformation(float interpolatedTime, Transformation t) {
		// Interpolates linearly and truncates: from 0 to 200 at time 0.5 gives 100.
		view.getLayoutParams().height = (int) (from + (to - from) * interpolatedTime);
		view.requestLayout();
	}

	@Override
	public boolean willChangeBounds() {
		return true;
	}
}
