/*
 * Animates the home buttons in one by one: each child of the container starts transparent, then
 * rises 500 px while fading in.
 */
package com.fennenex.animations;

import android.view.View;
import android.view.ViewGroup;
import android.view.animation.DecelerateInterpolator;

import com.nineoldandroids.animation.AnimatorSet;
import com.nineoldandroids.animation.ObjectAnimator;
import com.nineoldandroids.view.ViewHelper;

public class HomeAnimations {

	public static void showEnter(ViewGroup buttonsContainer){
		for(int i=0; i<buttonsContainer.getChildCount(); i++){
			View btn = buttonsContainer.getChildAt(i);
			ViewHelper.setAlpha(btn, 0);
			AnimatorSet set = new AnimatorSet();
			set.playTogether(
				ObjectAnimator.ofFloat(btn, "translationY", new float[]{500, 0}),
				ObjectAnimator.ofFloat(btn, "alpha", new float[]{0,1})
			);
			set.setInterpolator(new DecelerateInterpolator());
			// Staggered delays: the first button starts after 500 ms, the second after 1000 ms,
			// and so on.
			set.setStartDelay((i+1) * 500);
			set.start();
		}
	}
}
