package com.fennenex.lib.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.view.View;

/**
 * A filled polygon of values over a radial grid, centred in the view. Value i (1 is the grid's
 * radius, size / 2) sits on spoke i, the first at the top and the rest clockwise.
 */
public class RadialPolygonView extends View
{
	private float[] values;
	private int size;
	private Paint paint, gridPaint;
	private Path path = new Path();

	public RadialPolygonView(Context context)
	{
		super(context);
		paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		gridPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		gridPaint.setStyle(Paint.Style.STROKE);
		gridPaint.setColor(Color.argb(80, 255, 255, 255));
	}

	/**
	 * With null values nothing is drawn.
	 */
	public void generate(float[] values, int color, int size)
	{
		this.values = values;
		this.size = size;
		paint.setColor(color);
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas)
	{
		if(values == null) return;
		float cx = getWidth() / 2f, cy = getHeight() / 2f, radius = size / 2f;
		path.reset();
		for(int i = 0; i < values.length; i++)
		{
			double a = 2 * Math.PI * i / values.length - Math.PI / 2;
			float dx = (float) Math.cos(a) * radius, dy = (float) Math.sin(a) * radius;
			canvas.drawLine(cx, cy, cx + dx, cy + dy, gridPaint);
			canvas.drawCircle(cx, cy, radius * (i + 1) / values.length, gridPaint);
			if(i == 0) path.moveTo(cx + dx * values[i], cy + dy * values[i]);
			else path.lineTo(cx + dx * values[i], cy + dy * values[i]);
		}
		path.close();
		canvas.drawPath(path, paint);
	}
}
