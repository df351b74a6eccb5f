/*
 * Slides one view out and another in sideways at the same time, each by its own width, and runs
 * onEnd when both are done.
 */
package com.fennenex.animations;

import android.view.View;

import com.fennenex.lib.animations.SimpleAnimation;

public class TransitionsAnimations {
	/**
	 * The exit view moves right while the entering view comes in from the left; the work is posted
	 * on v_enter so both widths are measured.
	 */
	public static void slideRight(final View v_exit, final View v_enter, final Runnable onEnd) {
		v_enter.post(new Runnable() {
			@Override
			public void run() {
				new SimpleAnimation()
					.newAnimation(v_exit, "translationX", 0, v_exit.getWidth())
				 	.newAnimation(v_enter, "translationX", -v_enter.getWidth(), 0).playWithLast()
				 	.addListener(onEnd, false)
				 	.start();
			}
		});		
	}
	
	/**
	 * Mirror of slideRight: the exit view goes left and the entering view comes in from the right.
	 */
	public static void slideLeft(final View v_exit, final View v_enter, final Runnable onEnd) {
		v_enter.post(new Runnable() {
			@Override
			public void run() {
				new SimpleAnimation()
					.newAnimation(v_exit, "translationX", 0, -v_exit.getWidth())
					.newAnimation(v_enter, "translationX", v_enter.getWidth(), 0).playWithLast()
					.addListener(onEnd, false)
					.start();				
			}
		});		
	}
}
