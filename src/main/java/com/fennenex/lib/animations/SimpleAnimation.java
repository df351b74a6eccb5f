package com.fennenex.lib.animations;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.animation.TimeInterpolator;
import android.animation.ValueAnimator;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.BounceInterpolator;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.LinearInterpolator;

import java.util.ArrayList;
import java.util.List;

/**
 * Chained builder over an AnimatorSet. newAnimation adds a step on a view, addAnimation another
 * step on the view of the last one; the setters that follow a step apply to that step. A step
 * starts with the set unless playWithLast (it starts with the step before it) or playAfterLast
 * (it starts when the step before it ends) is called on it. The *General setters apply to the
 * whole set. Besides the View float properties ("alpha", "translationX", "rotation" ...) a step
 * can animate "scaleXY" (both scales), "translationXY" (values x0, x1, y0, y1) and the layout's
 * "height" or "width".
 */
public class SimpleAnimation {
	public static final TimeInterpolator INTERPOLATOR_LINEAR = new LinearInterpolator();
	public static final TimeInterpolator INTERPOLATOR_DECELERATE = new DecelerateInterpolator();
	public static final TimeInterpolator INTERPOLATOR_BOUNCE = new BounceInterpolator();

	private static final int SOLA = 0, CON_ANTERIOR = 1, TRAS_ANTERIOR = 2;

	private static class Paso {
		View view;
		ValueAnimator anim;
		int orden = SOLA;
		boolean conDuracion = false;
	}

	private final List<Paso> pasos = new ArrayList<Paso>();
	private AnimatorSet set = new AnimatorSet();
	private AnimatorSet enMarcha;
	private long duracionDefecto = -1;

	public SimpleAnimation newAnimation(final View view, String property, float... values) {
		Paso p = new Paso();
		p.view = view;
		if(property.equals("scaleXY"))
			p.anim = ObjectAnimator.ofPropertyValuesHolder(view, PropertyValuesHolder.ofFloat("scaleX", values), PropertyValuesHolder.ofFloat("scaleY", values));
		else if(property.equals("translationXY"))
			p.anim = ObjectAnimator.ofPropertyValuesHolder(view, PropertyValuesHolder.ofFloat("translationX", values[0], values[1]), PropertyValuesHolder.ofFloat("translationY", values[2], values[3]));
		else if(property.equals("height") || property.equals("width")){
			final boolean height = property.equals("height");
			p.anim = ValueAnimator.ofFloat(values);
			p.anim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
				@Override
				public void onAnimationUpdate(ValueAnimator animation) {
					ViewGroup.LayoutParams lp = view.getLayoutParams();
					int size = Math.round((Float) animation.getAnimatedValue());
					if(height) lp.height = size;
					else lp.width = size;
					view.setLayoutParams(lp);
				}
			});
		}
		else
			p.anim = ObjectAnimator.ofFloat(view, property, values);
		pasos.add(p);
		// a step shows its view as it starts
		return setVisibility(View.VISIBLE, true);
	}

	public SimpleAnimation addAnimation(String property, float... values) {
		return newAnimation(last().view, property, values);
	}

	public SimpleAnimation playWithLast() {
		last().orden = CON_ANTERIOR;
		return this;
	}

	public SimpleAnimation playAfterLast() {
		last().orden = TRAS_ANTERIOR;
		return this;
	}

	public SimpleAnimation setDuration(long duration) {
		last().anim.setDuration(duration);
		last().conDuracion = true;
		return this;
	}

	public SimpleAnimation setStartDelay(long delay) {
		last().anim.setStartDelay(delay);
		return this;
	}

	public SimpleAnimation setInterpolator(TimeInterpolator interpolator) {
		last().anim.setInterpolator(interpolator);
		return this;
	}

	public SimpleAnimation setRepeatMode(int mode) {
		last().anim.setRepeatMode(mode);
		return this;
	}

	public SimpleAnimation setRepeatCount(int count) {
		last().anim.setRepeatCount(count);
		return this;
	}

	/**
	 * Sets the view's visibility now, until the step starts.
	 */
	public SimpleAnimation setVisibilityInitial(int visibility) {
		last().view.setVisibility(visibility);
		return this;
	}

	/**
	 * Sets the view's visibility when the step starts (alInicio) or ends.
	 */
	public SimpleAnimation setVisibility(final int visibility, boolean alInicio) {
		final View v = last().view;
		return addListener(new Runnable() {
			@Override
			public void run() {
				v.setVisibility(visibility);
			}
		}, alInicio);
	}

	/**
	 * Runs r when the last step starts (alInicio) or ends. A null r adds nothing.
	 */
	public SimpleAnimation addListener(Runnable r, boolean alInicio) {
		escuchar(last().anim, r, alInicio);
		return this;
	}

	/**
	 * Runs r when the whole set starts (alInicio) or ends. A null r adds nothing.
	 */
	public SimpleAnimation addListenerGeneral(Runnable r, boolean alInicio) {
		escuchar(set, r, alInicio);
		return this;
	}

	/** The duration of every step that doesn't set its own. */
	public SimpleAnimation setDurationDefault(long duration) {
		duracionDefecto = duration;
		return this;
	}

	/** The duration of every step, its own or not. */
	public SimpleAnimation setDurationGeneral(long duration) {
		set.setDuration(duration);
		return this;
	}

	/** A delay before the whole set. */
	public SimpleAnimation setStartDelayGeneral(long delay) {
		set.setStartDelay(delay);
		return this;
	}

	public SimpleAnimation setInterpolatorGeneral(TimeInterpolator interpolator) {
		set.setInterpolator(interpolator);
		return this;
	}

	/**
	 * Starts the steps added so far, stopping what this object started before. The object is then
	 * empty and can be built and started again.
	 */
	public void start() {
		stop();
		for(int i = 0; i < pasos.size(); i++){
			Paso p = pasos.get(i);
			if(duracionDefecto >= 0 && !p.conDuracion) p.anim.setDuration(duracionDefecto);
			if(i == 0 || p.orden == SOLA) set.play(p.anim);
			else if(p.orden == CON_ANTERIOR) set.play(pasos.get(i - 1).anim).with(p.anim);
			else set.play(p.anim).after(pasos.get(i - 1).anim);
		}
		enMarcha = set;
		set.start();
		set = new AnimatorSet();
		pasos.clear();
		duracionDefecto = -1;
	}

	/** Cancels what start began, as it is; endless steps stop this way. */
	public void stop() {
		if(enMarcha != null) enMarcha.cancel();
		enMarcha = null;
	}

	private Paso last() {
		return pasos.get(pasos.size() - 1);
	}

	private static void escuchar(Animator a, final Runnable r, final boolean alInicio) {
		if(r == null) return;
		a.addListener(new AnimatorListenerAdapter() {
			@Override
			public void onAnimationStart(Animator animation) {
				if(alInicio) r.run();
			}

			@Override
			public void onAnimationEnd(Animator animation) {
				// after the frame, once every animation ending in it has set its last values
				if(!alInicio) new Handler(Looper.getMainLooper()).post(r);
			}
		});
	}
}
