/*
 * Lays pages side by side, each getPageWidth() wide, and shows one by setting the horizontal
 * scroll to currentScreen times the page width. onInterceptTouchEvent takes over a gesture once it
 * moves sideways past the touch slop, then onTouchEvent drags the scroll across the pages and, on
 * release, picks a page by position or fling speed. snap sets currentScreen, moves the scroll
 * (animated through the Scroller and computeScroll, or at once) and recolours the points in
 * separador.
 */
package com.fennenex.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.OvalShape;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.Scroller;

/**
 * Pages laid side by side, each 1/itemDivider of the pager's width, swiped one at a time or set
 * with setCurrentScreen. An optional LinearLayout shows one point per page.
 */
public class HorizontalPager extends ViewGroup
{
	public interface OnScreenSwitchListener
	{
		void onScreenSwitched(int screen);
	}

	private static final int SNAP_DURATION = 400;

	private Scroller scroller;
	private VelocityTracker velocityTracker;
	private OnScreenSwitchListener onScreenSwitchListener;
	private LinearLayout separador;
	private int currentScreen = 0;
	/**
	 * Page width is the view width divided by this, so 2 on a 720 px pager gives 360 px pages.
	 */
	private float itemDivider = 1;
	private int pointOn = Color.WHITE, pointOff = Color.GRAY;
	private boolean touchable = true;
	private boolean dragging = false;
	private float lastX, downX;
	private int touchSlop, snapVelocity;

	public HorizontalPager(Context context)
	{
		super(context);
		init();
	}

	public HorizontalPager(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		init();
	}

	private void init()
	{
		scroller = new Scroller(getContext());
		touchSlop = ViewConfiguration.get(getContext()).getScaledTouchSlop();
		// 300 dp per second in pixels, 600 px/s at density 2; a release faster than this turns the
		// page even if less than half of it was crossed.
		snapVelocity = (int) (300 * getResources().getDisplayMetrics().density);
		setHorizontalFadingEdgeEnabled(true);
	}

	public void setOnScreenSwitchListener(OnScreenSwitchListener onScreenSwitchListener)
	{
		this.onScreenSwitchListener = onScreenSwitchListener;
	}

	/**
	 * Pages per screen width: 1 makes each page as wide as the pager.
	 */
	public void setItemDivider(float itemDivider)
	{
		this.itemDivider = itemDivider;
		requestLayout();
	}

	public void setTouchable(boolean touchable)
	{
		this.touchable = touchable;
	}

	public int getCurrentScreen()
	{
		return currentScreen;
	}

	/**
	 * The screen is clamped to the pages there are. The listener hears every call, also one that
	 * stays on the same screen.
	 */
	public void setCurrentScreen(int screen, boolean animate)
	{
		snap(screen, animate);
		if(onScreenSwitchListener != null)
			onScreenSwitchListener.onScreenSwitched(currentScreen);
	}

	/**
	 * Colours of the current page's point and of the others.
	 */
	public void setPointsColorFilter(int on, int off)
	{
		pointOn = on;
		pointOff = off;
		updateSeparador();
	}

	/**
	 * The layout gets one point per page, rebuilt whenever pages are added or removed.
	 */
	public void setSeparadorView(LinearLayout separador)
	{
		this.separador = separador;
		updateSeparador();
	}

	private void snap(int screen, boolean animate)
	{
		// Clamps into 0..childCount-1; with no children the min gives -1 and the max turns it into
		// 0.
		currentScreen = Math.max(0, Math.min(screen, getChildCount() - 1));
		int x = currentScreen * getPageWidth();
		// Stops a running animation, so the new one starts from the present scroll position rather
		// than racing the old target.
		scroller.forceFinished(true);
		if(animate)
		{
			// The Scroller only computes positions; invalidate makes the view redraw, and each
			// draw calls computeScroll, which applies the next step.
			scroller.startScroll(getScrollX(), 0, x - getScrollX(), 0, SNAP_DURATION);
			invalidate();
		}
		else
			scrollTo(x, 0);
		updateSeparador();
	}

	private void updateSeparador()
	{
		if(separador == null) return;
		// The points are rebuilt only when the count differs, so the recolouring done on every
		// snap reuses the same point views.
		if(separador.getChildCount() != getChildCount())
		{
			separador.removeAllViews();
			// Points are 8 dp wide with half that as margin on each side, giving 8 dp between
			// neighbours.
			int size = (int) (8 * getResources().getDisplayMetrics().density);
			for(int i = 0; i < getChildCount(); i++)
			{
				View point = new View(getContext());
				point.setBackgroundDrawable(new ShapeDrawable(new OvalShape()));
				LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(size, size);
				lp.setMargins(size / 2, 0, size / 2, 0);
				separador.addView(point, lp);
			}
		}
		// The point at currentScreen gets pointOn and all others pointOff; each is invalidated so
		// the new paint colour is drawn.
		for(int i = 0; i < separador.getChildCount(); i++)
		{
			((ShapeDrawable) separador.getChildAt(i).getBackground()).getPaint().setColor(i == currentScreen? pointOn : pointOff);
			separador.getChildAt(i).invalidate();
		}
	}

	protected int getPageWidth()
	{
		// Truncated to whole pixels: a 1000 px pager with itemDivider 3 gives 333 px pages.
		return (int) (getWidth() / itemDivider);
	}

	@Override
	public void onViewAdded(View child)
	{
		super.onViewAdded(child);
		updateSeparador();
	}

	@Override
	public void onViewRemoved(View child)
	{
		super.onViewRemoved(child);
		updateSeparador();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
	{
		int width = MeasureSpec.getSize(widthMeasureSpec);
		// Each page is measured at exactly the page width, with the pager's own height spec; the
		// pager is as tall as its tallest page.
		int pageSpec = MeasureSpec.makeMeasureSpec((int) (width / itemDivider), MeasureSpec.EXACTLY);
		int height = 0;
		for(int i = 0; i < getChildCount(); i++)
		{
			getChildAt(i).measure(pageSpec, heightMeasureSpec);
			height = Math.max(height, getChildAt(i).getMeasuredHeight());
		}
		setMeasuredDimension(width, resolveSize(height, heightMeasureSpec));
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b)
	{
		int pageWidth = getPageWidth();
		for(int i = 0; i < getChildCount(); i++)
		{
			View child = getChildAt(i);
			// Pages touch edge to edge at multiples of the page width; with itemDivider above 1
			// more than one shows at a time.
			child.layout(i * pageWidth, 0, (i + 1) * pageWidth, child.getMeasuredHeight());
		}
		// A screen set before the first layout, or a new size, is put in place here.
		if(changed && !dragging)
		{
			// changed is true on the first layout and on size changes; skipping this while
			// dragging leaves the pages under the finger.
			scroller.forceFinished(true);
			scrollTo(currentScreen * pageWidth, 0);
		}
	}

	@Override
	public void computeScroll()
	{
		if(scroller.computeScrollOffset())
		{
			// postInvalidate keeps frames coming, and so computeScroll calls, until the Scroller
			// reports it has finished.
			scrollTo(scroller.getCurrX(), scroller.getCurrY());
			postInvalidate();
		}
	}

	@Override
	protected int computeHorizontalScrollRange()
	{
		// The scroll range is the total width of all pages, which the horizontal fading edges are
		// drawn from.
		return getChildCount() * getPageWidth();
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev)
	{
		if(!touchable) return false;
		switch(ev.getAction())
		{
			case MotionEvent.ACTION_DOWN:
				downX = lastX = ev.getX();
				// A down while a snap is still animating is intercepted at once, so the finger
				// catches the moving pages.
				dragging = !scroller.isFinished();
				break;
			case MotionEvent.ACTION_MOVE:
				if(Math.abs(ev.getX() - downX) > touchSlop)
				{
					dragging = true;
					lastX = ev.getX();
					// Stops ancestors such as a vertical scroller from taking the rest of this
					// gesture.
					getParent().requestDisallowInterceptTouchEvent(true);
				}
				break;
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL:
				dragging = false;
				break;
		}
		// Returning true sends the rest of the gesture to onTouchEvent.
		return dragging;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev)
	{
		if(!touchable) return false;
		// The tracker lives from the first event of a gesture until up or cancel recycles it.
		if(velocityTracker == null) velocityTracker = VelocityTracker.obtain();
		velocityTracker.addMovement(ev);

		switch(ev.getAction())
		{
			case MotionEvent.ACTION_DOWN:
				scroller.forceFinished(true);
				downX = lastX = ev.getX();
				break;
			case MotionEvent.ACTION_MOVE:
				dragging = true;
				// The largest scroll puts the last page at the left edge.
				int max = (getChildCount() - 1) * getPageWidth();
				// Moving the finger left raises the scroll: lastX 200, new x 180 and scroll 100
				// give 120, clamped to 0..max.
				int x = (int) Math.max(0, Math.min(max, getScrollX() + lastX - ev.getX()));
				scrollTo(x, 0);
				lastX = ev.getX();
				break;
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL:
				velocityTracker.computeCurrentVelocity(1000);
				float velocity = velocityTracker.getXVelocity();
				velocityTracker.recycle();
				velocityTracker = null;
				dragging = false;

				int pageWidth = getPageWidth();
				// Rounds to the nearest page: page width 360 and scroll 200 give (200 + 180) / 360
				// = 1. A zero width keeps the current screen.
				int screen = pageWidth == 0? currentScreen : (getScrollX() + pageWidth / 2) / pageWidth;
				// A positive velocity is the finger moving right, so the previous page; a fling
				// moves exactly one page from currentScreen and wins over the position.
				if(velocity > snapVelocity && currentScreen > 0)
					screen = currentScreen - 1;
				else if(velocity < -snapVelocity && currentScreen < getChildCount() - 1)
					screen = currentScreen + 1;

				int old = currentScreen;
				snap(screen, true);
				// Unlike setCurrentScreen, a release reports only a real change of page.
				if(currentScreen != old && onScreenSwitchListener != null)
					onScreenSwitchListener.onScreenSwitched(currentScreen);
				break;
		}
		// Returning true, also for the down, keeps the rest of the gesture coming here.
		return true;
	}
}
