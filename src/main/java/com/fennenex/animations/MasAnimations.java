/*
 * Cross-fades two sections. The first fades out over 500 ms, then it is set GONE, the second is
 * made VISIBLE and fades in over 500 ms, and onEnd runs after that.
 */
package com.fennenex.animations;

import android.view.View;

import com.nineoldandroids.animation.ObjectAnimator;

public class MasAnimations {
	public static void showChangeSection(final View sfrom, final View sto, final Runnable onEnd) {		
		ObjectAnimator anim1 = ObjectAnimator.ofFloat(sfrom, "alpha", 1F, 0F);
		anim1.setDuration(500);
		
		Animations.setCallback(new Runnable() {
			@Override
			public void run() {
				// If either view is null by then, the swap, the second fade and onEnd are all
				// skipped.
				if(sto == null || sfrom == null)
					return;

				sfrom.setVisibility(View.GONE);
				sto.setVisibility(View.VISIBLE);
				ObjectAnimator anim2 = ObjectAnimator.ofFloat(sto, "alpha", 0F, 1F);
				anim2.setDuration(500);

				Animations.setCallback(onEnd, anim2);
				anim2.start();
			}
		}, anim1);

		anim1.start();
	}
}
