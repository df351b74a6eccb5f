package com.fennenex.lib.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.TextView;

import com.fennenex.lib.R;

/**
 * TextView whose text shrinks, from the size it was given down to minTextSize, until it fits
 * its width on one line.
 */
public class AutoScaleTextView extends TextView
{
	protected float maxTextSize, minTextSize, precision = 1;
	protected boolean sizeToFit = true;
	private Paint testPaint = new Paint();

	public AutoScaleTextView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.AutoScaleTextView);
		minTextSize = a.getDimension(R.styleable.AutoScaleTextView_minTextSize, getResources().getDisplayMetrics().scaledDensity * 8);
		a.recycle();
		maxTextSize = getTextSize();
	}

	/**
	 * Does nothing while TextView's constructor sets the first text: sizeToFit is still false.
	 */
	protected void refit(String text, int width)
	{
		if(!sizeToFit || width <= 0) return;
		float available = width - getCompoundPaddingLeft() - getCompoundPaddingRight();
		float size = maxTextSize;
		testPaint.set(getPaint());
		testPaint.setTextSize(size);
		while(size - precision >= minTextSize && testPaint.measureText(text) > available)
		{
			size -= precision;
			testPaint.setTextSize(size);
		}
		if(size != getTextSize()) setTextSize(TypedValue.COMPLEX_UNIT_PX, size);
	}

	@Override
	protected void onTextChanged(CharSequence text, int start, int before, int after)
	{
		super.onTextChanged(text, start, before, after);
		refit(text.toString(), getWidth());
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh)
	{
		super.onSizeChanged(w, h, oldw, oldh);
		if(w != oldw) refit(getText().toString(), w);
	}
}
