/*
 * Stand-in for SwipeDismissList (de.timroes swipe-to-dismiss, which no registry serves): a small
 * working replacement. A list row dragged sideways past half the list's width, or flung sideways,
 * slides out and is handed to the OnDismissCallback; the row then stands in place again, as the
 * list's adapter decides what stays. The app's callback offers no undo.
 */
package de.timroes.swipetodismiss;

import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.ListView;

import com.nineoldandroids.animation.Animator;
import com.nineoldandroids.animation.AnimatorListenerAdapter;
import com.nineoldandroids.view.ViewHelper;
import com.nineoldandroids.view.ViewPropertyAnimator;

public final class SwipeDismissList implements View.OnTouchListener {

	public enum UndoMode { SINGLE_UNDO }

	public static abstract class Undoable {
	}

	public interface OnDismissCallback {
		/** The row at position was swiped away. */
		Undoable onDismiss(ListView listView, int position);
	}

	private static final long ANIMATION_TIME = 200;

	private final ListView listView;
	private final OnDismissCallback callback;
	private final int slop, minFling;
	private View downView;
	private int downPosition;
	private float downX, downY;
	private boolean swiping;
	private VelocityTracker velocityTracker;

	public SwipeDismissList(ListView listView, OnDismissCallback callback, UndoMode mode) {
		this.listView = listView;
		this.callback = callback;
		ViewConfiguration vc = ViewConfiguration.get(listView.getContext());
		slop = vc.getScaledTouchSlop();
		minFling = vc.getScaledMinimumFlingVelocity() * 16;
		listView.setOnTouchListener(this);
	}

	@Override
	public boolean onTouch(View v, MotionEvent e) {
		switch (e.getActionMasked()) {
			case MotionEvent.ACTION_DOWN:
				downX = e.getRawX();
				downY = e.getRawY();
				downPosition = listView.pointToPosition((int) e.getX(), (int) e.getY());
				downView = downPosition == ListView.INVALID_POSITION ? null : listView.getChildAt(downPosition - listView.getFirstVisiblePosition());
				if (downView != null) {
					velocityTracker = VelocityTracker.obtain();
					velocityTracker.addMovement(e);
				}
				return false;
			case MotionEvent.ACTION_MOVE:
				if (downView == null) return false;
				velocityTracker.addMovement(e);
				float dx = e.getRawX() - downX;
				if (!swiping && Math.abs(dx) > slop && Math.abs(dx) > Math.abs(e.getRawY() - downY)) {
					swiping = true;
					// The list gives up its own scroll and press for this gesture.
					listView.requestDisallowInterceptTouchEvent(true);
					MotionEvent cancel = MotionEvent.obtain(e);
					cancel.setAction(MotionEvent.ACTION_CANCEL);
					listView.onTouchEvent(cancel);
					cancel.recycle();
				}
				if (!swiping) return false;
				ViewHelper.setTranslationX(downView, dx);
				ViewHelper.setAlpha(downView, Math.max(0f, 1f - Math.abs(dx) / listView.getWidth()));
				return true;
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL:
				if (downView == null) return false;
				boolean wasSwiping = swiping;
				float deltaX = e.getRawX() - downX;
				velocityTracker.addMovement(e);
				velocityTracker.computeCurrentVelocity(1000);
				float vx = velocityTracker.getXVelocity();
				boolean dismiss = swiping && e.getActionMasked() == MotionEvent.ACTION_UP
						&& (Math.abs(deltaX) > listView.getWidth() / 2
							|| (Math.abs(vx) > minFling && Math.abs(vx) > Math.abs(velocityTracker.getYVelocity()) && vx * deltaX > 0));
				slide(downView, downPosition, dismiss, deltaX > 0);
				velocityTracker.recycle();
				velocityTracker = null;
				downView = null;
				swiping = false;
				return wasSwiping;
		}
		return false;
	}

	/** Slides the row out and dismisses it, or back in place. */
	private void slide(final View row, final int position, final boolean dismiss, boolean right) {
		ViewPropertyAnimator.animate(row)
				.translationX(dismiss ? (right ? listView.getWidth() : -listView.getWidth()) : 0)
				.alpha(dismiss ? 0 : 1)
				.setDuration(ANIMATION_TIME)
				.setListener(new AnimatorListenerAdapter() {
					@Override
					public void onAnimationEnd(Animator animation) {
						ViewPropertyAnimator.animate(row).setListener(null);
						if (!dismiss) return;
						callback.onDismiss(listView, position);
						ViewHelper.setTranslationX(row, 0);
						ViewHelper.setAlpha(row, 1);
					}
				});
	}
}
