package com.fennenex.lib.animations;

import android.graphics.Camera;
import android.graphics.Matrix;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.Transformation;

/**
 * Turns a view in 3D, from one angle to another (degrees), around the vertical axis through
 * (centerX, centerY) when ejeY is set, else around the horizontal one.
 */
public class Flip3dAnimation extends Animation {
	private final float fromDegrees, toDegrees, centerX, centerY;
	private final boolean ejeY;
	private Camera camera;

	public Flip3dAnimation(float fromDegrees, float toDegrees, float centerX, float centerY, boolean ejeY) {
		this.fromDegrees = fromDegrees;
		this.toDegrees = toDegrees;
		this.centerX = centerX;
		this.centerY = centerY;
		this.ejeY = ejeY;
	}

	/**
	 * Turns v around its own centre on the vertical axis, linearly, keeping the end angle. onEnd,
	 * if any, runs when it ends. v must be laid out (post it otherwise).
	 */
	public static void start(View v, int duration, final Runnable onEnd, float fromDegrees, float toDegrees) {
		Flip3dAnimation a = new Flip3dAnimation(fromDegrees, toDegrees, v.getWidth() / 2.0f, v.getHeight() / 2.0f, true);
		a.setDuration(duration);
		a.setInterpolator(new LinearInterpolator());
		a.setFillAfter(true);
		if(onEnd != null)
			a.setAnimationListener(new AnimationListener() {
				@Override public void onAnimationStart(Animation animation) {}
				@Override public void onAnimationRepeat(Animation animation) {}
				@Override public void onAnimationEnd(Animation animation) {
					onEnd.run();
				}
			});
		v.startAnimation(a);
	}

	@Override
	public void initialize(int width, int height, int parentWidth, int parentHeight) {
		super.initialize(width, height, parentWidth, parentHeight);
		camera = new Camera();
	}

	@Override
	protected void applyTransformation(float interpolatedTime, Transformation t) {
		float degrees = fromDegrees + (toDegrees - fromDegrees) * interpolatedTime;
		Matrix matrix = t.getMatrix();
		camera.save();
		if(ejeY) camera.rotateY(degrees);
		else camera.rotateX(degrees);
		camera.getMatrix(matrix);
		camera.restore();
		matrix.preTranslate(-centerX, -centerY);
		matrix.postTranslate(centerX, centerY);
	}
}
