/*
 * Static helpers that animate Android views using the nineoldandroids property-animation backport,
 * plus a few classic view Animations. They fade, slide along X or Y, scale, blink and mirror
 * views. Most helpers follow the same steps: build an ObjectAnimator or an AnimatorSet, set its
 * duration and start delay, attach a listener that runs the caller's Runnable, then start it. Null
 * callbacks are skipped. The setCallback overloads and the private listener factories are the
 * shared plumbing for those listeners. The two welcome-screen methods at the top chain these
 * pieces into fixed, timed sequences.
 */
package com.fennenex.animations;

import android.os.Handler;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.Interpolator;

import com.fennenex.nflpamanager14.R;
import com.fennenex.view.AlineacionInicialView;
import com.nineoldandroids.animation.Animator;
import com.nineoldandroids.animation.AnimatorSet;
import com.nineoldandroids.animation.ObjectAnimator;
import com.nineoldandroids.animation.ValueAnimator;
import com.nineoldandroids.view.ViewHelper;

public class Animations
{
	/**
	 * Public and not final, so any caller can change it. It sets the length of the 3-argument
	 * fadeInOut and the timings in showHomeEnterBienvenida03; there the shield uses integer
	 * division, 1000/3 = 333 ms.
	 */
	public static int ANIM_DURATION_DEFAULT = 1000;
	
	//alta
	
	public static void showHomeEnterBienvenida02(final View vRoot, final AlineacionInicialView alineacion)
	{
		// When the Runnable runs is decided by AlineacionInicialView.showAnimation; once it runs,
		// the continue button slides in through showEnterButton.
		alineacion.showAnimation(new Runnable() {
			@Override
			public void run() {
				Animations.showEnterButton(vRoot.findViewById(R.id.inc_alta_02_tv_continuar));				
			}
		});
	}
	
	//alta
	public static void showHomeEnterBienvenida03(final View shield, final View btnContinue)
	{
		// The shield is hidden right away so it stays unseen during the 600 ms wait before its
		// zoom-in. The button gets the same treatment below and enters at 1000 ms. new Handler()
		// binds to the calling thread's Looper, so both Runnables run on that thread.
		shield.setVisibility(View.GONE);
		Handler handler = new Handler();
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				AnimatorSet set = new AnimatorSet();
				// Scaling from 5 to 1 while alpha goes from 0 to 1 makes the shield shrink into
				// place from five times its size as it fades in.
				set.playTogether(
						ObjectAnimator.ofFloat(shield, "scaleX", 5, 1),
						ObjectAnimator.ofFloat(shield, "scaleY", 5, 1),
						ObjectAnimator.ofFloat(shield, "alpha", 0, 1)
				);
				set.setDuration(ANIM_DURATION_DEFAULT/3);
				set.start();
				shield.setVisibility(View.VISIBLE);
			}
		}, 600);
		btnContinue.setVisibility(View.INVISIBLE);
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				AnimatorSet set = new AnimatorSet();
				set.playTogether(
						ObjectAnimator.ofFloat(btnContinue, "translationY", 50, 0),
						ObjectAnimator.ofFloat(btnContinue, "alpha", 0, 1)
				);
				set.setDuration(ANIM_DURATION_DEFAULT);
				set.start();
				btnContinue.setVisibility(View.VISIBLE);
			}
		}, 1000);
	}
	
	/**
	 * Slides the view up 50 px into place and fades it in over 300 ms. It is set VISIBLE so views
	 * left INVISIBLE or GONE show up.
	 */
	public static void showEnterButton(View btn)
	{
		AnimatorSet set = new AnimatorSet();
		set.playTogether(
				ObjectAnimator.ofFloat(btn, "translationY", 50, 0),
				ObjectAnimator.ofFloat(btn, "alpha", 0, 1)
		);
		set.setDuration(300);
		set.start();
		btn.setVisibility(View.VISIBLE);
	}
	
	/**
	 * The reverse of showEnterButton. At the end the view is set INVISIBLE rather than GONE, so it
	 * keeps its layout space. Forcing VISIBLE after start lets the fade be seen even if the view
	 * was hidden before.
	 */
	public static void showExitButton(final View btn)
	{
		AnimatorSet set = new AnimatorSet();
		set.playTogether(
				ObjectAnimator.ofFloat(btn, "translationY", 0, 50),
				ObjectAnimator.ofFloat(btn, "alpha", 1, 0)
		);
		set.setDuration(300);
		setCallback(new Runnable() {
			@Override
			public void run() {
				btn.setVisibility(View.INVISIBLE);
			}
		}, set);
		set.start();
		btn.setVisibility(View.VISIBLE);
	}
	
	/**
	 * Adds a listener that runs callback only in onAnimationEnd. Cancellation has no separate
	 * handling here. Because addListener is used, earlier listeners on the set stay in place.
	 */
	public static void setCallback(final Runnable callback, AnimatorSet animation)
	{
		animation.addListener(new Animator.AnimatorListener() {
			@Override public void onAnimationStart(Animator animation) {}
			@Override public void onAnimationRepeat(Animator animation) {}
			@Override
			public void onAnimationEnd(Animator animation) {
				if(callback != null) callback.run();
			}
			@Override public void onAnimationCancel(Animator animation) {}
		});
	}
	
	/**
	 * For a view Animation, setAnimationListener replaces any listener set earlier, so each call
	 * keeps only the latest callback.
	 */
	public static void setCallback(final Runnable callback, Animation animation)
	{
		animation.setAnimationListener(new Animation.AnimationListener() {
			@Override public void onAnimationStart(Animation animation) {}
			@Override public void onAnimationRepeat(Animation animation) {}
			@Override
			public void onAnimationEnd(Animation animation) {
				if(callback != null) callback.run();
			}
		});
	}
	
	/**
	 * Same end-only behaviour as the AnimatorSet overload, for a single ObjectAnimator.
	 */
	public static void setCallback(final Runnable callback, ObjectAnimator animation)
	{
		animation.addListener(new Animator.AnimatorListener() {
			@Override public void onAnimationStart(Animator animation) {}
			@Override public void onAnimationRepeat(Animator animation) {}
			@Override
			public void onAnimationEnd(Animator animation)
			{
				if(callback != null) callback.run();
			}
			@Override public void onAnimationCancel(Animator animation) {}
		});
	}    
    
    public static void appearFromBottom(final View view, final int duration)
    {
    	// Posting to the view defers the work until after layout, so getHeight returns the
    	// measured height and the view starts exactly one full height below its place.
    	view.post(new Runnable()
    	{
			@Override
			public void run() {
				view.setVisibility(View.VISIBLE);	
				// Alpha is zeroed before the set starts so the view does not flash fully opaque
				// when it is made visible.
				ViewHelper.setAlpha(view, 0); 
				AnimatorSet set = new AnimatorSet();
				set.playTogether(
						ObjectAnimator.ofFloat(view, "translationY", view.getHeight(), 0),
						ObjectAnimator.ofFloat(view, "alpha", 0, 1)
						);
				set.setDuration(duration);				
				set.start();
			}
		});
    }
    
    public static void appearFromTop(final View view, final int duration, final Runnable onEnd)
    {
    	view.post(new Runnable()
    	{
			@Override
			public void run() {
				view.setVisibility(View.VISIBLE);	
				ViewHelper.setAlpha(view, 0); 
				AnimatorSet set = new AnimatorSet();
				set.playTogether(
						ObjectAnimator.ofFloat(view, "translationY", -view.getHeight(), 0),
						ObjectAnimator.ofFloat(view, "alpha", 0, 1)
						);
				setCallback(onEnd, set);
				set.setDuration(duration);				
				set.start();
			}
		});
    }
    
    public static void disappearToBottom(final View view, final int duration)
    {
    	// Alpha is forced to 1 so the fade always starts from opaque. The view drops 50 px while
    	// fading out, then becomes GONE and gives up its layout space.
    	ViewHelper.setAlpha(view, 1); 
    	AnimatorSet set = new AnimatorSet();
		set.playTogether(
				ObjectAnimator.ofFloat(view, "translationY", 0, 50),
				ObjectAnimator.ofFloat(view, "alpha", 1, 0)
		);
		set.setDuration(duration);
		set.start();
		set.addListener(getAnimatorListener(new Runnable() {
			@Override
			public void run() {
				view.setVisibility(View.GONE);
			}
		}));
    }
    
    public static Animation viewBlinking(View view, int durationBlink, int repeatCountBlink, final Runnable onEnd)
    {
		// With REVERSE mode, each repeat plays the opposite direction. repeatCountBlink 3 gives
		// four passes: 0→1, 1→0, 0→1, 1→0. fillAfter is not set, so afterwards the view shows at
		// its own alpha. The Animation is returned so the caller can cancel it.
		Animation anim = new AlphaAnimation(0.0f, 1.0f);
		anim.setDuration(durationBlink);		
		anim.setStartOffset(20);
		anim.setRepeatMode(Animation.REVERSE);
		anim.setRepeatCount(repeatCountBlink);
		view.startAnimation(anim);
		setCallback(onEnd, anim);
		return anim;
	}
    
    // Posts the runnable to the current thread's handler once the animation ends
    public static Animator.AnimatorListener getAnimatorListener(final Runnable runnable)
    {
    	return new Animator.AnimatorListener()
		{
			@Override
			public void onAnimationStart(Animator animation) {}
			@Override
			public void onAnimationRepeat(Animator animation) {}
			@Override
			public void onAnimationCancel(Animator animation) {}
			@Override
			public void onAnimationEnd(Animator animation) 
			{
				// Posting instead of calling directly defers the runnable until the end-listener
				// dispatch has returned. new Handler() needs a Looper on the thread that fires
				// onAnimationEnd.
				new Handler().post(runnable);
			}
		};
    }
    
    /**
     * The single-value translationY animator moves from the view's current translationY to toY,
     * while alpha always restarts at 0. The view is made VISIBLE only when callback is null;
     * otherwise visibility is left to the caller.
     */
    public static void translationYWithFadeIn(final View view, float toY, int duration, final Runnable callback, long delay)
	{
		if(callback == null) view.setVisibility(View.VISIBLE);
		AnimatorSet set = new AnimatorSet();
		set.playTogether(
				ObjectAnimator.ofFloat(view, "alpha", 0, 1),
				ObjectAnimator.ofFloat(view, "translationY", toY)
		);
		set.setDuration(duration);
		set.setStartDelay(delay);
		set.addListener(getAnimationListenerOnEnd(callback));
		set.start();
	}
    
    /**
     * Visibility is never changed here, so the view stays laid out at alpha 0 once the fade-out
     * ends.
     */
    public static void translationYWithFadeOut(final View view, float toY, int duration, final Runnable callback, long delay)
	{
		AnimatorSet set = new AnimatorSet();
		set.playTogether(
				ObjectAnimator.ofFloat(view, "alpha", 1, 0),
				ObjectAnimator.ofFloat(view, "translationY", toY)
		);
		set.setDuration(duration);
		set.setStartDelay(delay);
		set.addListener(getAnimationListenerOnEnd(callback));
		set.start();
	}
    
    /**
     * onEnd chooses the hook: true runs callback when the move finishes, false runs it from
     * onAnimationStart.
     */
    public static void translationY(final View view, float fromY, float toY, int duration, final Runnable callback, long delay, boolean onEnd)
    {
    	ValueAnimator translateAnim = ObjectAnimator.ofFloat(view, "translationY", fromY, toY);
    	translateAnim.setStartDelay(delay);
    	if(onEnd)	translateAnim.addListener(getAnimationListenerOnEnd(callback));
    	else		translateAnim.addListener(getAnimationListenerOnStart(callback));
    	translateAnim.setDuration(duration);
    	translateAnim.start();
	}

    /**
     * Same as the flagged translationY, on the X axis.
     */
    public static void translationX(final View view, float fromX, float toX, int duration, final Runnable callback, long delay, boolean onEnd)
    {
    	ValueAnimator translateAnim = ObjectAnimator.ofFloat(view, "translationX", fromX, toX);
    	translateAnim.setStartDelay(delay);
    	if(onEnd)	translateAnim.addListener(getAnimationListenerOnEnd(callback));
    	else		translateAnim.addListener(getAnimationListenerOnStart(callback));
    	translateAnim.setDuration(duration);
    	translateAnim.start();
	}

	/**
	 * Two separate listeners are attached, so either callback may be null on its own.
	 */
	public static void translationY(View view, float fromY, float toY, int duration, final Runnable callbackOnStart, final Runnable callbackOnEnd, long delay)
    {
    	ValueAnimator translateAnim = ObjectAnimator.ofFloat(view, "translationY", fromY, toY);
    	translateAnim.setStartDelay(delay);
    	translateAnim.addListener(getAnimationListenerOnStart(callbackOnStart));
    	translateAnim.addListener(getAnimationListenerOnEnd(callbackOnEnd));
    	translateAnim.setDuration(duration);
    	translateAnim.start();
	}

    /**
     * Starts from the view's current translationY, so repeated calls move from wherever the last
     * one stopped.
     */
    public static void translationY(final View view, float toY, int duration, final Runnable callback, long delay)
    {
    	ValueAnimator translateAnim = ObjectAnimator.ofFloat(view, "translationY", toY);
    	translateAnim.setStartDelay(delay);
    	translateAnim.addListener(getAnimationListenerOnEnd(callback));
    	translateAnim.setDuration(duration);
    	translateAnim.start();
	}
    
    /**
     * Starts from the current translationX and runs callback at the end.
     */
    public static void translationX(final View view, float toX, int duration, final Runnable callback, long delay)
    {
    	ValueAnimator translateAnim = ObjectAnimator.ofFloat(view, "translationX", toX).setDuration(duration);
    	translateAnim.setStartDelay(delay);
    	translateAnim.addListener(getAnimationListenerOnEnd(callback));
    	translateAnim.setDuration(duration);
    	translateAnim.start();
	}
	
	public static void appearToCenter(final View view, float fromXY, float toXY, long duration, long delay, final Runnable onEnd)
	{
		// The view is made VISIBLE at once, before any start delay, while alpha runs 0→1 and both
		// scales run fromXY→toXY. For example, 0.5→1 grows the view to full size.
		view.setVisibility(View.VISIBLE);
		
		AnimatorSet set = new AnimatorSet();
		set.playTogether(
				ObjectAnimator.ofFloat(view, "scaleX", fromXY, toXY),
				ObjectAnimator.ofFloat(view, "scaleY", fromXY, toXY),
				ObjectAnimator.ofFloat(view, "alpha", 0, 1)
				);
		set.setDuration(duration);
		set.setStartDelay(delay);
		setCallback(onEnd, set);
		set.start();
	}
	
	/**
	 * Both axes get the same values, so the aspect ratio is kept. callback runs at the end.
	 */
	public static void scaleXY(final View view, float fromXY, float toXY, int duration, final Runnable callback, long delay)
	{
		AnimatorSet set = new AnimatorSet();
		set.playTogether(
				ObjectAnimator.ofFloat(view, "scaleX", fromXY, toXY),
				ObjectAnimator.ofFloat(view, "scaleY", fromXY, toXY)
		);
		set.setDuration(duration);
		set.setStartDelay(delay);
		set.addListener(getAnimationListenerOnEnd(callback));
		set.start();
	}
	
	/**
	 * Same as scaleXY, with the flagged choice between start and end callbacks.
	 */
	public static void scaleXY(final View view, float fromXY, float toXY, int duration, final Runnable callback, long delay, boolean onEnd)
	{
		AnimatorSet set = new AnimatorSet();
		set.playTogether(
				ObjectAnimator.ofFloat(view, "scaleX", fromXY, toXY),
				ObjectAnimator.ofFloat(view, "scaleY", fromXY, toXY)
		);
		set.setDuration(duration);
		set.setStartDelay(delay);
		if(onEnd)	set.addListener(getAnimationListenerOnEnd(callback));
    	else		set.addListener(getAnimationListenerOnStart(callback));
		set.start();
	}
	
	/**
	 * Each view moves from its current translationX to a mirrored target. With translationX 100,
	 * viewMoveLeft goes to -100 and viewMoveRight goes to +100. A negative value swaps the
	 * directions.
	 */
	public static void translateMirror(final View viewMoveLeft, final View viewMoveRight, float translationX, int duration, final Runnable callback, long delay)
	{
		AnimatorSet set = new AnimatorSet();
		set.playTogether(
				ObjectAnimator.ofFloat(viewMoveLeft, "translationX", -translationX),
				ObjectAnimator.ofFloat(viewMoveRight, "translationX", translationX)
		);
		set.setDuration(duration);
		set.setStartDelay(delay);
		set.addListener(getAnimationListenerOnEnd(callback));
		set.start();
	}
	
	/**
	 * Unlike getAnimatorListener, this runs callback synchronously inside the listener. Cancel and
	 * repeat events are ignored.
	 */
	private static Animator.AnimatorListener getAnimationListenerOnEnd(final Runnable callback)
	{
		return new Animator.AnimatorListener()
		{
			@Override
			public void onAnimationStart(Animator animation) {}
			
			@Override
			public void onAnimationEnd(Animator animation) {
				if(callback != null) callback.run();
			}
			
			@Override
			public void onAnimationCancel(Animator animation) {}
			
			@Override
			public void onAnimationRepeat(Animator animation) {}
		};
	}
	
	private static Animator.AnimatorListener getAnimationListenerOnStart(final Runnable callback)
	{
		// Runs callback from onAnimationStart only.
		return new Animator.AnimatorListener()
		{
			@Override
			public void onAnimationStart(Animator animation) {
				if(callback != null) callback.run();
			}
			
			@Override
			public void onAnimationEnd(Animator animation) {}
			
			@Override
			public void onAnimationCancel(Animator animation) {}
			
			@Override
			public void onAnimationRepeat(Animator animation) {}
		};
	}
	
	/**
	 * A view Animation with fillAfter keeps the final alpha on screen, but the view's own alpha
	 * and visibility are left unchanged. The int parameters only allow whole alpha values such as
	 * 0 and 1, so (v, 1, 0) fades the view out and leaves it transparent.
	 */
	public static void fadeInOut(View v, int from, int to) {
		Animation anim = new AlphaAnimation(from, to);
		anim.setDuration(ANIM_DURATION_DEFAULT);
		anim.setFillAfter(true);
		v.startAnimation(anim);
	}
	public static void fadeInOut(View v, int from, int to, int duration) {
		Animation anim = new AlphaAnimation(from, to);
		anim.setDuration(duration);
		anim.setFillAfter(true);
		v.startAnimation(anim);
	}
	/**
	 * delay becomes the Animation's start offset, in milliseconds.
	 */
	public static void fadeInOut(View v, int from, int to, int duration, int delay) {
		Animation anim = new AlphaAnimation(from, to);
		anim.setDuration(duration);
		anim.setStartOffset(delay);
		anim.setFillAfter(true);
		v.startAnimation(anim);
	}

	public static void translationYWithFadeInFromTo(final View view, float fromY, float toY, int duration, Interpolator interpolator, final Runnable callback, long delay)
	{
		AnimatorSet set = new AnimatorSet();
		set.playTogether(
				ObjectAnimator.ofFloat(view, "alpha", 0, 1),
				ObjectAnimator.ofFloat(view, "translationY", fromY, toY)
		);
		set.setDuration(duration);
		set.setStartDelay(delay);
		// An interpolator set on the AnimatorSet is passed to both child animators, so the fade
		// and the move share the same easing.
		set.setInterpolator(interpolator);
		set.addListener(getAnimationListenerOnEnd(callback));
		set.start();
	}

	/**
	 * Same as the interpolator overload, but the animators keep their default interpolator.
	 */
	public static void translationYWithFadeInFromTo(final View view, float fromY, float toY, int duration, final Runnable callback, long delay)
	{
		AnimatorSet set = new AnimatorSet();
		set.playTogether(
				ObjectAnimator.ofFloat(view, "alpha", 0, 1),
				ObjectAnimator.ofFloat(view, "translationY", fromY, toY)
		);
		set.setDuration(duration);
		set.setStartDelay(delay);
		set.addListener(getAnimationListenerOnEnd(callback));
		set.start();
	}
}
