/*
 * Builds the entrance and exit animations of dialogs and popups as SimpleAnimation chains:
 * confirmations, alerts, a welcome alert, slide-in popups and step lists. In each chain
 * newAnimation begins an animation on a view, addAnimation adds another property to that view, and
 * playWithLast or playAfterLast places it next to or after the previous one. setDurationGeneral
 * sets the timing, and addListener receives the caller's Runnable. Entrance methods read sizes
 * inside View.post, while exit methods read them when called.
 */
package com.fennenex.animations;

import android.view.View;

import com.fennenex.lib.animations.SimpleAnimation;
import com.fennenex.nflpamanager14.R;

import java.util.ArrayList;

public class DialogsAnimations {	
	// CONFIRMATION
	public static void showEnterConfirm(final View back, final View character, View text, View btnAccept, View btnCancel){
		// Posted so the heights and widths used as slide distances come from a finished layout.
		character.post(new Runnable(){
			@Override
			public void run(){
				// The background rises by its own height and fades in, the character comes from
				// the right by the _300dp dimension, the text fades in after it, and both buttons
				// slide in from the left by their own widths. No end callback is taken.
				new SimpleAnimation()
					.newAnimation(back, "translationY", back.getHeight(), 0)
						.setVisibilityInitial(View.INVISIBLE)
						.addAnimation("alpha", 0, 1)
							.playWithLast()
					.newAnimation(character, "translationX", character.getResources().getDimension(R.dimen._300dp), 0)
						.setVisibilityInitial(View.INVISIBLE)
						.playAfterLast()
						.addAnimation("alpha", 0, 1)
							.playWithLast()
					.newAnimation(text, "alpha", 0, 1)
						.setVisibilityInitial(View.INVISIBLE)
						.playAfterLast()
					.newAnimation(btnAccept, "translationX", -btnAccept.getWidth(), 0)
						.setVisibilityInitial(View.INVISIBLE)
						.playWithLast()
					.newAnimation(btnCancel, "translationX", -btnCancel.getWidth(), 0)
						.setVisibilityInitial(View.INVISIBLE)
						.playWithLast()
						.setDurationGeneral(300)
						.start();
			}
		});

	}
	
	// ALERT
	public static void showExitAlert(View back, View character, View text, View btn, final Runnable onEnd){
		// Reverse of showEnterAlert: the text and button fade out, then the background drops and
		// the character leaves to the right. onEnd goes to addListener.
		new SimpleAnimation()
		.newAnimation(text, "alpha", 1, 0)
		.newAnimation(btn, "alpha", 1, 0)
		.playWithLast()
		.newAnimation(back, "translationY", 0, back.getHeight())
		.playAfterLast()
		.addAnimation("alpha", 1, 0)
		.playWithLast()
		.newAnimation(character, "translationX", 0, character.getResources().getDimension(R.dimen._300dp))
		.playWithLast()
		.addAnimation("alpha", 1, 0)
		.playWithLast()
		.setDurationGeneral(300)
		.addListener(onEnd, false)
		.start();
	}
	
	// ALERT
	public static void showEnterAlert(final View back, final View character, View text, View btn, final Runnable onEnd){
		character.post(new Runnable() {
			@Override
			public void run() {
				new SimpleAnimation()
				.newAnimation(back, "translationY", back.getHeight(), 0)
				.setVisibilityInitial(View.INVISIBLE)
				.addAnimation("alpha", 0, 1)
				.playWithLast()
				.newAnimation(character, "translationX", character.getResources().getDimension(R.dimen._300dp), 0)
				.setVisibilityInitial(View.INVISIBLE)
				.playAfterLast()
				.addAnimation("alpha", 0, 1)
				.playWithLast()
				.newAnimation(text, "alpha", 0, 1)
				.setVisibilityInitial(View.INVISIBLE)
				.playAfterLast()
				.newAnimation(btn, "translationX", -btn.getWidth(), 0)
				.setVisibilityInitial(View.INVISIBLE)
				.playWithLast()
				.addListener(onEnd, false)
				.setDurationGeneral(300)
				.start();
			}
		});
	}

	// ALERT
	public static void showEnterAlertWelcome(final View back, final View character, View text, final Runnable onEnd){
		// Same sequence as showEnterAlert but with no button.
		character.post(new Runnable() {
			@Override
			public void run() {
				new SimpleAnimation()
				.newAnimation(back, "translationY", back.getHeight(), 0)
				.setVisibilityInitial(View.INVISIBLE)
				.addAnimation("alpha", 0, 1)
				.playWithLast()
				.newAnimation(character, "translationX", character.getResources().getDimension(R.dimen._300dp), 0)
				.setVisibilityInitial(View.INVISIBLE)
				.playAfterLast()
				.addAnimation("alpha", 0, 1)
				.playWithLast()
				.newAnimation(text, "alpha", 0, 1)
				.setVisibilityInitial(View.INVISIBLE)
				.playAfterLast()
				.addListener(onEnd, false)
				.setDurationGeneral(300)
				.start();
			}
		});
	}
	
	public static void showExitSlidePopup(View popup, View text, View arrow, View viewEmp, final Runnable callback)
	{
		// The extra _20dp distance added to each slide-out makes each view travel past its own
		// size.
		final float safeGap = popup.getResources().getDimension(R.dimen._20dp);
		final SimpleAnimation sa = new SimpleAnimation();
		
		sa	.newAnimation(arrow, "translationY", 0, -(arrow.getHeight()+safeGap))
				.setVisibility(View.INVISIBLE, false)
		.newAnimation(text, "translationX", 0, -(text.getWidth()+safeGap))
				.playAfterLast()
		;
		
		// viewEmp is optional; when it is null the popup simply follows the text.
		if(viewEmp != null)
		{
			sa.newAnimation(viewEmp, "translationX", 0, -(viewEmp.getWidth()+safeGap));
			sa.playWithLast();
			sa.addAnimation("alpha", 1, 0);
			sa.playWithLast();
		}
		
		sa .newAnimation(popup, "translationX", 0, -(popup.getWidth()+safeGap))
				.playAfterLast()
		.addListener(callback, false)
		.setDurationGeneral(300)
		.start();
	}
	
	public static void showEnterSlidePopup(View popup, View text, View arrow, View viewEmp)
	{
		final View basePopup = popup,
				   baseText = text,
				   baseArrow = arrow,
				   baseViewEmp = viewEmp;
		
		// Posted so the widths and heights used below are measured. viewEmp may be null here too.
		basePopup.post(new Runnable(){
			@Override
			public void run(){
				SimpleAnimation sa = new SimpleAnimation();
				
				sa	.newAnimation(basePopup, "translationX", basePopup.getWidth(), 0)
						.setVisibilityInitial(View.INVISIBLE)
				.newAnimation(baseText, "translationX", baseText.getWidth(), 0)
						.setVisibilityInitial(View.INVISIBLE)
						.playAfterLast()
				;
				
				if(baseViewEmp != null)
				{
					sa.newAnimation(baseViewEmp, "translationX", baseViewEmp.getWidth(), 0);
					sa.setVisibilityInitial(View.INVISIBLE);
					sa.playWithLast();
					sa.addAnimation("alpha", 0, 1);
					sa.playWithLast();
				}
				
				sa.newAnimation(baseArrow, "translationY", -baseArrow.getHeight(), 0)
				.setVisibilityInitial(View.INVISIBLE)
				.playAfterLast()
				.setDurationGeneral(300)
				.start();
			}
		});
	}
	
	public static void showCloseStepsPopup(ArrayList<View> elements,final Runnable callback)
	{
		// Collapses the views to height 0 starting from the last one, each at the 166 ms default.
		// For three views that is indices 2, 1 and 0.
		final int total = elements.size();
		final SimpleAnimation sa = new SimpleAnimation().setDurationDefault(166);
		
		for(int i = total - 1 ; i >= 0 ;i--)
		{
			sa.newAnimation(elements.get(i), "height", elements.get(i).getHeight(), 0)
			 .playAfterLast();
			
			// The callback is added only after the index 0 animation, the last one chained; an
			// empty list adds no listener at all.
			if(i == 0)
				sa.addListener(callback,false);
		}
		
		sa.start();
	}
	
	/**
	 * Grows each view from 0 back to the height it has at call time, in list order, so the heights
	 * must already be nonzero.
	 */
	public static void showOpenStepsPopup(ArrayList<View> elements)
	{
		final SimpleAnimation sa = new SimpleAnimation().setDurationDefault(166);
		
		for(View element: elements)
			sa.newAnimation(element, "height", 0, element.getHeight())
			 .setVisibilityInitial(View.INVISIBLE)
			 .playAfterLast();
		
		sa.start();
	}
}
