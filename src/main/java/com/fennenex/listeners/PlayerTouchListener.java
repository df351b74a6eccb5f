/*
 * Gives enabled views press feedback by tinting every ImageView inside them. A down or move event
 * applies a semi-transparent black SRC_ATOP filter, and any other action, such as up or cancel,
 * removes it. It always returns false, so later touch handling on the view still receives the
 * event.
 */
package com.fennenex.listeners;

import android.graphics.Color;
import android.graphics.PorterDuff;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

public class PlayerTouchListener implements View.OnTouchListener{

	@Override
	public boolean onTouch(View v, MotionEvent event)
	{
        if(event.getAction() == MotionEvent.ACTION_DOWN || event.getAction() == MotionEvent.ACTION_MOVE)
        {
            // A disabled view keeps whatever filter it already had.
            if(v.isEnabled()) recursiveDarken(v);
        }
        else if(v.isEnabled()) recursiveLighten(v);
		return false;
	}

    /**
     * Walks ViewGroups depth-first; only ImageView leaves get the filter, and other leaf views are
     * left alone.
     */
    private void recursiveDarken(View view)
    {
        if((view instanceof ViewGroup))
        {
            ViewGroup currentViewGroup = (ViewGroup)view;
            for(int i=0; i<currentViewGroup.getChildCount(); i++){
                recursiveDarken(currentViewGroup.getChildAt(i));
            }
        }
        else if((view instanceof ImageView))
            ((ImageView)view).setColorFilter(Color.parseColor("#88000000"), PorterDuff.Mode.SRC_ATOP);
    }

    private void recursiveLighten(View view)
    {
        if((view instanceof ViewGroup))
        {
            ViewGroup currentViewGroup = (ViewGroup)view;
            for(int i=0; i<currentViewGroup.getChildCount(); i++){
                recursiveLighten(currentViewGroup.getChildAt(i));
            }
        }
        else if((view instanceof ImageView))
            ((ImageView)view).setColorFilter(null);
    }

    /**
     * Keeps hue and saturation and scales the HSV value by 0.8, so a value of 1.0 becomes 0.8.
     */
    private int darkenColor(int color)
    {
        float[] hsv = new float[3];
        Color.colorToHSV(color, hsv);
        hsv[2] *= .8f;
        color = Color.HSVToColor(hsv);
        return color;
    }
}
