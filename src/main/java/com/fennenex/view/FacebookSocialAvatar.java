package com.fennenex.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * A friend's picture cut to a circle inside a white ring, with an optional drop shadow.
 */
public class FacebookSocialAvatar extends ImageView
{
	private Paint framePaint;
	private Path clip = new Path();
	private int borderWidth = 0;
	private float shadowSpace = 0;

	public FacebookSocialAvatar(Context context)
	{
		super(context);
		init();
	}

	public FacebookSocialAvatar(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		init();
	}

	private void init()
	{
		framePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		framePaint.setColor(Color.WHITE);
		setScaleType(ScaleType.CENTER_CROP);
	}

	public void setBorderWidth(int borderWidth)
	{
		this.borderWidth = borderWidth;
		invalidate();
	}

	/**
	 * A shadow of the given blur radius, dy pixels below the ring.
	 */
	public void setShadow(float radius, float dy)
	{
		// Shadows on shapes are drawn only in software.
		setLayerType(LAYER_TYPE_SOFTWARE, null);
		framePaint.setShadowLayer(radius, 0, dy, Color.argb(128, 0, 0, 0));
		shadowSpace = radius + Math.abs(dy);
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas)
	{
		float cx = getWidth() / 2f, cy = getHeight() / 2f;
		// The ring and its shadow stay inside the view.
		float outer = Math.min(cx, cy) - shadowSpace;
		canvas.drawCircle(cx, cy, outer, framePaint);
		clip.reset();
		clip.addCircle(cx, cy, outer - borderWidth, Path.Direction.CW);
		canvas.save();
		canvas.clipPath(clip);
		super.onDraw(canvas);
		canvas.restore();
	}
}
