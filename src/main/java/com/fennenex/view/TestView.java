/*
 * Animates falling copies of a bitmap. onSizeChanged scatters four Flag objects with random
 * positions and speeds. Each onDraw draws them, advances their physics at most once per
 * UPDATE_TIME milliseconds and calls invalidate to request the next frame. Flags tip backward once
 * they drop past a quarter of the height. onSizeChanged must run before onDraw, since the flag
 * array starts empty.
 */
package com.fennenex.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Camera;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.view.View;
import android.widget.LinearLayout;

public class TestView extends View {

	private final static int NUM_FLAGS = 4;
	private final static int UPDATE_TIME = 30;
	private class Flag {
		private int x;
		private int y;
		private int vely;
		private int z;
		
		private float degrees = 0;
		public Flag(int x, int y) {
			this.x = x;
			this.y = y;
			this.vely = 0;
			this.z = 0;
		}
		
		public void doDraw(Canvas canvas){
			canvas.save();
			
			canvas.translate(0, y);
			
			Matrix matrix = new Matrix();
			Camera camera = new Camera();
			camera.save();
			camera.translate(x, 0, z);
			camera.rotateX(degrees);
			camera.getMatrix(matrix);
			camera.restore();
			// Translating by a point before and after the camera transform makes the rotation
			// pivot on that point, here (1.75 × width, height), which is (350, 260) for the 200 ×
			// 260 bitmap.
			matrix.preTranslate(-b.getWidth()*1.75f,-b.getHeight());
			matrix.postTranslate(b.getWidth()*1.75f, b.getHeight());
			
			canvas.drawBitmap(b, matrix, new Paint());
			canvas.restore();
		}
		
		public void updatePhysics() {
			y += vely;
			if(y < h/4) {
				degrees = 0;
				z = 0;
			} else {
				// Tilt grows linearly with y: about 1 degree at y = h/4 and about 80 degrees at y
				// = h. The cast binds to -degrees before the multiply, so 10.5 degrees gives
				// (int)-10.5 = -10 and z = -60.
				degrees = -25.333f + 105.33f/h * y;
				z = (int)-degrees*6;
				if(degrees > 90) degrees = 90;
			}
		}
	}

	public TestView(Context context) {
		super(context);
		b = loadBitmapFromView(new LinearLayout(context));
	}

	public static Bitmap loadBitmapFromView(LinearLayout drawingCanvas) {
		drawingCanvas.setLayoutParams(new LinearLayout.LayoutParams(200,
				260));
		drawingCanvas.measure(
				MeasureSpec.makeMeasureSpec(
						drawingCanvas.getLayoutParams().width,
						MeasureSpec.EXACTLY),
				MeasureSpec.makeMeasureSpec(
						drawingCanvas.getLayoutParams().height,
						MeasureSpec.EXACTLY));
		drawingCanvas.layout(0, 0, drawingCanvas.getMeasuredWidth(),
				drawingCanvas.getMeasuredHeight());

		Bitmap overAllDrawing = Bitmap.createBitmap(200, 260,
				Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(overAllDrawing);

		drawingCanvas.draw(canvas);

		return overAllDrawing;
	}

	private Flag[] fs = new Flag[NUM_FLAGS];
	private Bitmap b;
	private int w, h;
	private long lastUpdatePhysics = 0;

	@Override
	public void onDraw(Canvas c) {
		for(Flag f : fs)
			f.doDraw(c);
		
		updatePhysics();
		
		invalidate();
	}

	@Override
	public void onSizeChanged(int w, int h, int oldW, int oldH) {
		this.w = w;
		this.h = h;
		
		int x, y, vely;
		Flag f;
		
		for(int i=0; i<NUM_FLAGS; i++) {
			// Starting y lies between four bitmap heights above the top and h minus that amount,
			// so most flags enter from above. vely ranges from 10 to 15 pixels per step.
			x = (int) (Math.random()*w - b.getWidth()/2);
			y = (int) (Math.random()*h - b.getHeight()*4);
			vely = (int) (Math.random()*6) + 10;
			f = new Flag(x, y);
			f.vely = vely;
			fs[i] = f;
		}
	}
	
	private void updatePhysics() {
		if(System.currentTimeMillis() - lastUpdatePhysics > UPDATE_TIME) {
			for(Flag f : fs)
				f.updatePhysics();
			lastUpdatePhysics = System.currentTimeMillis();
		}
	}
}
