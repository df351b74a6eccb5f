package com.fennenex.lib.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;

import com.fennenex.lib.R;

/**
 * AutoScaleTextView set by its own attributes: sizeToFit turns the shrinking on or off,
 * minTextSizeAutoFix is the smallest size and precision the step, in pixels.
 */
public class AutofitTextView extends AutoScaleTextView
{
	public AutofitTextView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.AutofitTextView);
		sizeToFit = a.getBoolean(R.styleable.AutofitTextView_sizeToFit, true);
		minTextSize = a.getDimension(R.styleable.AutofitTextView_minTextSizeAutoFix, minTextSize);
		precision = a.getFloat(R.styleable.AutofitTextView_precision, precision);
		a.recycle();
	}
}
