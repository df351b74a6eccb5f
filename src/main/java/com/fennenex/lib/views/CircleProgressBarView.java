package com.fennenex.lib.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * A ring that startAnim draws clockwise from the top, speed degrees a frame, up to percent of
 * the full circle. onPercentUpdate runs after every frame and onEnd once the ring is complete.
 */
public class CircleProgressBarView extends View
{
	private static final int FRAME = 16;

	private Paint paint;
	private RectF oval = new RectF();
	private int percent = 0;
	private float speed = 1;
	private float angle = 0;
	private Runnable onPercentUpdate, onEnd;

	public CircleProgressBarView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		paint.setStyle(Paint.Style.STROKE);
	}

	public void setStrokeWidth(float width)
	{
		paint.setStrokeWidth(width);
	}

	public void setColor(int color)
	{
		paint.setColor(color);
	}

	public void setPercent(int percent)
	{
		this.percent = percent;
	}

	public void setSpeed(float speed)
	{
		this.speed = speed;
	}

	public void setOnPercentUpdate(Runnable onPercentUpdate)
	{
		this.onPercentUpdate = onPercentUpdate;
	}

	public void setOnEnd(Runnable onEnd)
	{
		this.onEnd = onEnd;
	}

	/**
	 * How much of the ring to percent is drawn, from 0 to 1; 1 when percent is 0.
	 */
	public float getProgress()
	{
		return percent <= 0? 1 : angle / (percent * 3.6f);
	}

	public void startAnim()
	{
		angle = 0;
		removeCallbacks(step);
		post(step);
	}

	private final Runnable step = new Runnable()
	{
		public void run()
		{
			float end = percent * 3.6f;
			angle = Math.min(angle + speed, end);
			invalidate();
			if(onPercentUpdate != null) onPercentUpdate.run();
			if(angle < end) postDelayed(this, FRAME);
			else if(onEnd != null) onEnd.run();
		}
	};

	@Override
	protected void onDraw(Canvas canvas)
	{
		float half = paint.getStrokeWidth() / 2;
		oval.set(half, half, getWidth() - half, getHeight() - half);
		canvas.drawArc(oval, -90, angle, false, paint);
	}
}
