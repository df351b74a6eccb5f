/*
 * Scrolls one child in both axes. The child is measured UNSPECIFIED both ways so it keeps its full
 * size, and scrollTo is overridden so every scroll, whether a drag, a fling step or
 * smoothScrollTo, stays within 0 to child size minus view size. onInterceptTouchEvent claims a
 * gesture past the touch slop in either axis; onTouchEvent then drags by the finger's moves and on
 * release flings through the Scroller, whose positions computeScroll applies each frame.
 */
package com.fennenex.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;
import android.widget.Scroller;

/**
 * Scrolls its one child both ways: dragged, flung, or with smoothScrollTo. The child is measured
 * at its full size in both directions.
 */
public class TwoDScrollView extends FrameLayout
{
	private Scroller scroller;
	private VelocityTracker velocityTracker;
	private float lastX, lastY, downX, downY;
	private boolean dragging = false;
	private int touchSlop;

	public TwoDScrollView(Context context)
	{
		super(context);
		init();
	}

	public TwoDScrollView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		init();
	}

	public TwoDScrollView(Context context, AttributeSet attrs, int defStyle)
	{
		super(context, attrs, defStyle);
		init();
	}

	private void init()
	{
		scroller = new Scroller(getContext());
		touchSlop = ViewConfiguration.get(getContext()).getScaledTouchSlop();
	}

	public void smoothScrollTo(int x, int y)
	{
		scroller.forceFinished(true);
		scroller.startScroll(getScrollX(), getScrollY(), x - getScrollX(), y - getScrollY());
		invalidate();
	}

	private int getMaxScrollX()
	{
		// The largest scroll shows the child's right edge at the view's right edge: a 1500 px
		// child in a 1000 px view gives 500, and a narrower child gives 0.
		return getChildCount() == 0? 0 : Math.max(0, getChildAt(0).getWidth() - getWidth());
	}

	private int getMaxScrollY()
	{
		return getChildCount() == 0? 0 : Math.max(0, getChildAt(0).getHeight() - getHeight());
	}

	/**
	 * Kept inside the child.
	 */
	@Override
	public void scrollTo(int x, int y)
	{
		// View.scrollBy goes through scrollTo, so drags are clamped here too.
		super.scrollTo(Math.max(0, Math.min(x, getMaxScrollX())), Math.max(0, Math.min(y, getMaxScrollY())));
	}

	@Override
	protected void measureChildWithMargins(View child, int parentWidthMeasureSpec, int widthUsed, int parentHeightMeasureSpec, int heightUsed)
	{
		// Ignores margins and the parent's specs, so the child takes whatever size it asks for.
		int unspecified = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
		child.measure(unspecified, unspecified);
	}

	@Override
	public void computeScroll()
	{
		if(scroller.computeScrollOffset())
		{
			scrollTo(scroller.getCurrX(), scroller.getCurrY());
			postInvalidate();
		}
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev)
	{
		switch(ev.getAction())
		{
			case MotionEvent.ACTION_DOWN:
				downX = lastX = ev.getX();
				downY = lastY = ev.getY();
				// A down while a fling is still running is intercepted at once, so the finger
				// stops and grabs the content.
				dragging = !scroller.isFinished();
				break;
			case MotionEvent.ACTION_MOVE:
				// Either axis past the slop starts a drag, and ancestors are then kept from taking
				// the gesture.
				if(Math.abs(ev.getX() - downX) > touchSlop || Math.abs(ev.getY() - downY) > touchSlop)
				{
					dragging = true;
					lastX = ev.getX();
					lastY = ev.getY();
					getParent().requestDisallowInterceptTouchEvent(true);
				}
				break;
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL:
				dragging = false;
				break;
		}
		return dragging;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev)
	{
		if(velocityTracker == null) velocityTracker = VelocityTracker.obtain();
		velocityTracker.addMovement(ev);

		switch(ev.getAction())
		{
			case MotionEvent.ACTION_DOWN:
				scroller.forceFinished(true);
				lastX = ev.getX();
				lastY = ev.getY();
				break;
			case MotionEvent.ACTION_MOVE:
				// The content moves against the finger: a finger going up and left scrolls down
				// and right.
				scrollBy((int) (lastX - ev.getX()), (int) (lastY - ev.getY()));
				lastX = ev.getX();
				lastY = ev.getY();
				break;
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL:
				velocityTracker.computeCurrentVelocity(1000);
				// Velocity is negated because scrolling runs opposite to the finger; the fling
				// bounds match the clamp in scrollTo, and invalidate starts the computeScroll
				// frames.
				scroller.fling(getScrollX(), getScrollY(), (int) -velocityTracker.getXVelocity(), (int) -velocityTracker.getYVelocity(), 0, getMaxScrollX(), 0, getMaxScrollY());
				velocityTracker.recycle();
				velocityTracker = null;
				dragging = false;
				invalidate();
				break;
		}
		return true;
	}
}
