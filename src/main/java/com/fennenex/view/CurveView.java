/*
 * Draws white, 2-pixel stroked connector lines. Each line runs from the vertical middle of one
 * side edge to the view centre, then vertically to an end point and horizontally out to it.
 * onSizeChanged rebuilds the end points from the new size and the current direction. onDraw traces
 * one path per end point.
 */
package com.fennenex.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.View;

import java.util.ArrayList;
import java.util.Iterator;

public class CurveView extends View {
	private class Point {
		float x, y;
	}
	private ArrayList<Point> lista = new ArrayList<Point>();
	private int w = 0, h = 0;
	private Paint paint;
	private boolean izq = true;
	
	public CurveView(Context context, AttributeSet attrs) {
		super(context, attrs);
		
		paint = new Paint();
		paint.setAntiAlias(true);
		paint.setColor(Color.parseColor("#ffffff"));
		paint.setStyle(Paint.Style.STROKE);
		paint.setStrokeWidth(2);
		
		izq = true;
	}
	
	public void setDirection(boolean izquierda) {
		izq = izquierda;
		invalidate();
	}
	
	@Override
	public void onDraw(Canvas canvas) {
		Path path1 = new Path();
		Point pi = new Point(), pf;
		
		// The start edge is opposite the end points: with izq true the start is at x = w, and
		// onSizeChanged placed the end points at x = 0.
		pi.x = ((izq) ? w : 0);
		pi.y = h / 2;
		
		Iterator<Point> it = lista.iterator();
		while(it.hasNext()) {
			path1 = new Path();
			
			pf = it.next();
			path1.moveTo(pi.x, h / 2);
			path1.lineTo(w / 2, h / 2);
			path1.lineTo(w / 2, pf.y);
			path1.lineTo(pf.x, pf.y);
			// The path returns to the centre column, so the horizontal stretch is stroked twice.
			path1.lineTo(w / 2, pf.y);
			
			if(paint != null) canvas.drawPath(path1, paint);
		}
		
		// Requests another frame after every draw, so onDraw keeps running continuously.
		invalidate();
	}
	
	@Override
	public void onSizeChanged(int w, int h, int oldw, int oldh) {
		int i, n = 2;
		Point p;
		
		this.w = w;
		this.h = h;
		lista.clear();
	
		// --n turns 2 into 1, so the else branch runs and adds n + 1 = 2 points at y = 0 and y =
		// h; for example, h = 100 gives y values 0 and 100.
		if(--n == 0){
			p = new Point();
			p.x = w / 2;
			p.y = 0;
			lista.add(p);
		}
		else {
			for(i = 0; i <= n; i++) {
				p = new Point();
				p.x = (izq ? 0 : w);
				p.y = i * h / n;
				lista.add(p);
			}
		}
	}
}
