/*
 * Image view that scrolls its bitmap from side to side, turning back at each edge. On layout it
 * scales the bitmap to cover the view and restarts a Handler tick that moves xpos by scrollgap
 * every scrollspeed milliseconds. onDraw paints the bitmap shifted by xpos, and an optional
 * listener hears each bounce. The tick posts itself again only while the view is shown.
 */
package com.fennenex.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.fennenex.nflpamanager14.R;

public class BounceBackground extends ImageView
{
	Bitmap img;
	Handler handler;
	float scrollspeed = 50;
	float scrollgap = 0.5f;
	int scrolldir = -1; // 1 (right), -1 (left)
	private float xpos = 0;
	private OnBounceListener listener;
	
	public BounceBackground(Context context, AttributeSet attrs)
	{
		super(context, attrs);	
        scrollgap = getResources().getDimension(R.dimen._05dp);
        // The view's drawable must be a BitmapDrawable; its bitmap becomes the scrolled image.
        img = ((BitmapDrawable)getDrawable()).getBitmap();
        handler = new Handler();
	}
	
	public void setOnBounceListener(OnBounceListener listener)
	{
		this.listener = listener;
	}
	
    @Override
    protected void onLayout(boolean changed, int l, int t, int r,
            int b)
    {
		// A layout that changes the bounds rescales the image to the view's size; each layout
		// then restarts the single tick chain.
		if(changed)
			img = adaptImage(img, r-l, b-t);
		handler.removeCallbacks(movement_tick);
		move();
    }
    
    public void setDirection(int dir)
    {
    	scrolldir = dir;
    }
    
    /**
     * The first argument is the step in pixels, and the second is the delay in milliseconds
     * between steps.
     */
    public void setSpeed(float pixels_per_update, float time_gap_to_update)
    {
    	scrollgap = pixels_per_update;
    	scrollspeed = time_gap_to_update; 
    }
    
    public void goToRight()
    {
    	// Puts the image's right edge on the view's right edge and moves right, toward xpos 0.
    	xpos = -(img.getWidth()-getWidth());
    	scrolldir = 1;
    }
    
    public void goToLeft()
    {
    	xpos = 0;
    	scrolldir = -1;
    }
    
    public float getScroll()
    {
    	return xpos;
    }
    
    public void setScroll(float pos)
    {
    	xpos = pos;
    }
    
    
	private void move()
	{
		handler.postDelayed(movement_tick, (long)scrollspeed);
	}
	
	Runnable movement_tick = new Runnable()
	{
		public void run()
		{
			// xpos stays within [getWidth() - image width, 0]; for a 480-wide view and a 600-wide
			// image that is [-120, 0]. Crossing either bound sets xpos to that bound and reverses
			// direction, and the listener fires only when the direction actually changes.
			xpos = xpos + scrollgap*scrolldir;
			
			// SI EL LIMITE DERECHO DE LA IMAGEN ES MENOR QUE EL DERECHO DE LA PANTALLA
			if(xpos+img.getWidth() < getWidth())
			{
				xpos = getWidth() - img.getWidth();
				if(listener!=null && scrolldir<0)
					listener.OnRightBounce();
				scrolldir = 1;
			}// SI EL LIMITE IZQUIERDO DE LA IMAGEN ES MAYOR QUE 0
			if(xpos > 0)
			{
				xpos = 0;
				if(listener!=null && scrolldir>0)
					listener.OnLeftBounce();
				scrolldir = -1;
			}
			invalidate();
			
			// Once the view is hidden the chain stops, and the next layout starts it again.
			if(isShown())
				move();
		}
	};

    @Override
    public void onDraw(Canvas canvas)
    {
    	// super.onDraw is not called, so only the shifted bitmap is painted.
    	canvas.save();

    	canvas.translate(xpos, 0);
    	
        canvas.drawBitmap(img, 0, 0, null);
    	
    	canvas.restore();
    }
    
    public Bitmap adaptImage(Bitmap bitmap, int neww, int newh)
    {
    	// altura y anchura originales
    	int width = bitmap.getWidth();
        int height = bitmap.getHeight();
    	
    	// obtenemos la diferencia de tamaño
        float scaleWidth = ((float) neww) / width;
        float scaleHeight = ((float) newh) / height;
        // Taking the larger factor makes the image cover both dimensions. A 200x100 bitmap for a
        // 480x320 view gets factor 3.2 and becomes 640x320, centred vertically with no crop, which
        // leaves 160 pixels to scroll.
        float factor = Math.max(scaleWidth, scaleHeight);
        
        // la escalamos proporcionalmente y la centramos en vertical
        float finalw = width*factor;
        float finalh = height*factor;
        RectF dst = new RectF(0, (newh-finalh)/2, finalw, finalh+(newh-finalh)/2);
        
        Bitmap adjustedBitmap = Bitmap.createBitmap((int)finalw, newh, bitmap.getConfig());
        Canvas cv = new Canvas(adjustedBitmap);
        cv.drawBitmap(bitmap, null, dst, null);
        
        return adjustedBitmap;
    }
    
    public interface OnBounceListener
    {
    	public void OnRightBounce();
    	public void OnLeftBounce();
    }
}
