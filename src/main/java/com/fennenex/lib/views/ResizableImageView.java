/*
 * An ImageView that fixes one axis from its measure spec and derives the other from the drawable's
 * aspect ratio, then scrolls its content to align the overflow. onHeight, read from a styled
 * attribute and false by default, chooses the axis: true keeps the spec height and derives the
 * width, false keeps the spec width and derives the height. The gravity attribute picks the
 * alignment. scale keeps the ratio of intrinsic size to spec size, and margin keeps the scroll
 * offset, both readable through getters.
 */
package com.fennenex.lib.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.ImageView;

import com.fennenex.lib.R;

public class ResizableImageView extends ImageView
{
	private static String LOG_TAG = ResizableImageView.class.getSimpleName();
	private boolean onHeight;
	private float margin;
	private float scale;
	private final int gravity;

    public ResizableImageView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.ResizableImageView);
        onHeight = a.getBoolean(R.styleable.ResizableImageView_onHeight, false);
        // The default follows onHeight: LEFT when fitting height, TOP when fitting width; gravity
        // is final, so a later setOnHeight does not change it.
        gravity = a.getInt(R.styleable.ResizableImageView_gravity, onHeight? Gravity.LEFT : Gravity.TOP);
        a.recycle();
    }
    
    @Override
    protected void onMeasure (int widthMeasureSpec, int heightMeasureSpec)
    {
        Drawable d =  getDrawable();

        if(d != null)
        {
            if(onHeight)
            {
            	//ajuste de heigth
            	int height = MeasureSpec.getSize(heightMeasureSpec), // coger la altura máxima que nos ha pasado
        		width = d.getIntrinsicHeight() == 0? 0 : (d.getIntrinsicWidth() * height / d.getIntrinsicHeight()) ;
        		
            	setScale((float)d.getIntrinsicHeight() / (float)MeasureSpec.getSize(heightMeasureSpec));
            	
            	// With width 600 and spec width 400, CENTER scrolls by 100, RIGHT by 200, and any
            	// other gravity by 0.
            	if((width - MeasureSpec.getSize(widthMeasureSpec)) > 0)
            	{
            		     if(gravity == Gravity.CENTER)	margin = (width - MeasureSpec.getSize(widthMeasureSpec)) / 2;//centrar
				     else if(gravity == Gravity.RIGHT)	margin = width - MeasureSpec.getSize(widthMeasureSpec); 			//alinear a la derecha
				     else								margin = 0; 												//alinear a la izquierda
					
					scrollTo(Math.round(margin), 0);//si hace falta desplazar horizontalmente
            	}
            	else
            	{
            		margin = 0;
            		scrollTo(0, 0);
            	}

                setMeasuredDimension(width, height); //aqui anulamos el medidor del AdjustViewBounds para el alto
            }
            else
            {
            	//ajuste de widthMeasureSpec
            	int width = MeasureSpec.getSize(widthMeasureSpec),
				height = d.getIntrinsicWidth() == 0? 0 : (d.getIntrinsicHeight() * width / d.getIntrinsicWidth()) ;
				
				setScale((float)d.getIntrinsicWidth() / (float)MeasureSpec.getSize(widthMeasureSpec));
			
				// Margin is always computed here; a non-positive margin resets the scroll to zero.
				if(gravity == Gravity.CENTER) 		margin = (height - MeasureSpec.getSize(heightMeasureSpec)) / 2;
				else if(gravity == Gravity.BOTTOM) 			margin = height - MeasureSpec.getSize(heightMeasureSpec);
				else margin = 0;

				scrollTo(0, Math.max(0, Math.round(margin)));
				
				setMeasuredDimension(width, height); //aqui anulamos el medidor del AdjustViewBounds para el alto
            }
        }
        else
        {
        	// Without a drawable there is no ratio to follow, so normal ImageView measuring
        	// applies and scale and margin stay unchanged.
        	super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        }
    }

	public float getMargen() 
	{
		return margin;
	}

	public void setMargen(float margen) 
	{
		this.margin = margen;
	}

	public float getScale() 
	{
		return scale;
	}

	public void setScale(float scale) 
	{
		this.scale = scale;
	}

	public void setOnHeight(boolean onHeight)
	{
		this.onHeight = onHeight;
	}

	public boolean isOnHeight()
	{
		return onHeight;
	}
}
