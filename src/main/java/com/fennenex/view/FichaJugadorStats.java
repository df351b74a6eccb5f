/*
 * Shows a line chart of per-entry totals as a filled polygon with white-dotted vertices, a
 * tappable value label above each vertex and a row of date captions along the bottom. generate
 * rebuilds everything: it clears child views, resets both paths, adds one point per entry through
 * addPathPoint, closes the polygon and stores the integer mean of the totals. Without data it
 * plots five random placeholder points. onDraw shifts the canvas by half a point spacing and by
 * the top margin, matching the offsets addPathPoint gives the labels.
 */
package com.fennenex.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fennenex.commons.Layer;
import com.fennenex.lib.views.FontTextView;
import com.fennenex.nflpamanager14.R;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class FichaJugadorStats extends RelativeLayout{

	/**
	 * Receives the zero-based index of a tapped value label, before that label is highlighted.
	 */
	public static interface OnLabelClickListener {
		void onClick(int index);
	}
	
	Paint polygonPaint = new Paint(), linePaint = new Paint(), circlePaint = new Paint();
	Path polygonPath = new Path(), circlesPath = new Path();
	int numPoints, color, circleRadiusInner, circleRadiusOut, pointDist;
	LinearLayout llDates;
	/**
	 * selected is the index in labels whose value text uses the series colour; average is only
	 * recomputed from real data and keeps its previous value when stats is null.
	 */
	int maxHeight, marginTop, selected = 0, average;

	private OnLabelClickListener onLabelClick;
	
	public void setOnLabelClick(OnLabelClickListener onLabelClick) {
		this.onLabelClick = onLabelClick;
	}
	
	List<View> labels = new ArrayList<View>();

	public FichaJugadorStats(Context context) {
		super(context);
		setWillNotDraw(false);
		
		// Passing null and -1 shows a placeholder chart until real data is supplied.
		generate(null, -1);
	}

	public FichaJugadorStats(Context context, AttributeSet attrs) {
		super(context, attrs);
		setWillNotDraw(false);
		
		generate(null, -1);
	}

	public FichaJugadorStats(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		setWillNotDraw(false);
		
		generate(null, -1);
	}
	
	public int getAverage() {
		return average;
	}
	
	public void generate(JSONArray stats, int color) {
		if(color == -1)
			color = 0xFFFF00FF;
		
		// The fill reuses the colour's RGB at alpha 127, about half opacity, so the full-colour
		// outline stays visible over it.
		int colorFill = Color.argb(127, Color.red(color), Color.green(color), Color.blue(color));

		this.color = color;
		
		polygonPaint.setColor(colorFill);
		polygonPaint.setStyle(Paint.Style.FILL);
		
		linePaint.setColor(color);
		linePaint.setStyle(Paint.Style.STROKE);
		linePaint.setStrokeWidth((int)getResources().getDimension(R.dimen._1dp));
		
		circlePaint.setColor(Color.WHITE);
		circlePaint.setStyle(Paint.Style.FILL);

		// Labels and child views are dropped before rebuilding so repeated calls do not stack old
		// points on top of new ones.
		labels.clear();
		removeAllViews();

		llDates = new LinearLayout(getContext());
		addView(llDates);
		
		numPoints = 0;
		maxHeight = (int)getResources().getDimension(R.dimen._60dp);
		pointDist = (int)getResources().getDimension(R.dimen._40dp);
		marginTop = (int)getResources().getDimension(R.dimen._25dp);
		
		circlesPath.reset();
		polygonPath.reset();
		// Both paths start at the bottom-left corner (0, maxHeight), so the polygon rises from the
		// baseline to the first point.
		polygonPath.moveTo(0, maxHeight);
		circlesPath.moveTo(0, maxHeight);
		
		if(stats == null) {
			int num = 5;
			int distMin = (int)(getResources().getDimension(R.dimen._250dp) / num);

			// Spacing widens so that all points together span at least the 250dp dimension; for
			// example, if that dimension is 500px and num is 5, distMin is 100.
			if(distMin > pointDist)
				pointDist = distMin;
			
			for(int i = 0; i < num; i++) {
				addPathPoint(i, (float)Math.random(), "99/99", 0, i == num - 1);
			}
		}
		else {
			average = 0;
			
			float maxValue = 0;
			int num = stats.length();
			int val, distMin = num > 0 ? (int)(getResources().getDimension(R.dimen._250dp) / num) : 0;
			
			if(distMin > pointDist)
				pointDist = distMin;
			
			for(int i=0; i<num; i++) {
				JSONObject item = stats.optJSONObject(i);
				
				// The first pass finds the largest total so the second pass can scale each value
				// into the range 0 to 1.
				if(item.optInt("total") > maxValue)
					maxValue = item.optInt("total"); 
			}
			
			for(int i=0; i<num; i++) {
				JSONObject item = stats.optJSONObject(i);
				val = item.optInt("total");
				
				// Totals of 5 and 10 give percents 0.5 and 1.0, so the largest total reaches the
				// top; a zero maxValue puts every point on the baseline.
				addPathPoint(i, maxValue > 0 ? val / maxValue : 0, item.optString("titulo"), val, i == num - 1);
				
				average += val;
			}
			
			// Integer division truncates the mean: totals of 5 and 10 give 7. The num check avoids
			// dividing by zero.
			if(num > 0)
				average /= num;
		}
		
		// Drops back to the baseline under the last point before closing the shape.
		polygonPath.lineTo(pointDist * (numPoints - 1), maxHeight);
		polygonPath.close();
		
		((RelativeLayout.LayoutParams)llDates.getLayoutParams()).addRule(ALIGN_PARENT_BOTTOM);
		((RelativeLayout.LayoutParams)llDates.getLayoutParams()).setMargins(0, 0, 0, (int)getResources().getDimension(R.dimen._2dp));
		
		invalidate();
	}

	/**
	 * Resets the previously selected value text to white and colours the new one; the last point's
	 * label starts as the selection.
	 */
	private void selectLabel(int index) {
		((TextView)labels.get(selected).findViewById(R.id.item_ficha_jugador_stats_point_tv_value)).setTextColor(Color.WHITE);
		((TextView)labels.get(index).findViewById(R.id.item_ficha_jugador_stats_point_tv_value)).setTextColor(color);
		
		selected = index;
	}
	
	private void addPathPoint(final int index, float percent, String date, int value, boolean last) {
		View label;
		int labelW, labelH;
		
		// y grows downward: percent 1 gives y = 0 and percent 0 gives y = maxHeight, while x steps
		// by pointDist per index.
		float x = pointDist * index, y = maxHeight * (1 - percent);
		
		polygonPath.lineTo(x, y);
		circlesPath.addCircle(x, y, (int)getResources().getDimension(R.dimen._2dp), Path.Direction.CW);
		
		if(last) {
			label = Layer.inflar(getContext(), R.layout.item_ficha_jugador_stats_last_point, null, false);
			labelW = (int)getResources().getDimension(R.dimen._60dp);
			labelH = (int)getResources().getDimension(R.dimen._40dp);
		
			selected = index;
		}
		else {
			label = Layer.inflar(getContext(), R.layout.item_ficha_jugador_stats_point, null, false);
			labelW = (int)getResources().getDimension(R.dimen._30dp);
			labelH = (int)getResources().getDimension(R.dimen._15dp);
		}
		
		addView(label);
		// The label is inflated without a parent, so it only receives layout params once addView
		// attaches it.
		label.getLayoutParams().width = labelW;
		label.getLayoutParams().height = labelH;

		// Adds the same pointDist / 2 and marginTop offsets that onDraw uses, then centres the
		// label on the point with its bottom edge at the point's y.
		label.setX(pointDist / 2 + x - labelW / 2);
		label.setY(y - labelH + marginTop);

		TextView tvValue = (TextView)label.findViewById(R.id.item_ficha_jugador_stats_point_tv_value);
		if(tvValue != null) {
			tvValue.setText(value + "");
			
			if(last)
				tvValue.setTextColor(color);
			
			tvValue.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					if(onLabelClick != null)
						onLabelClick.onClick(index);
					
					selectLabel(index);
				}
			});
		}
		
		labels.add(label);
		
		FontTextView tv = new FontTextView(getContext());
		tv.setTextSize(6);
		tv.setHeight((int)getResources().getDimension(R.dimen._15dp));
		tv.setTextColor(Color.WHITE);
		tv.setText(date);
		// Caption i spans pointDist, so its centre sits at i * pointDist + pointDist / 2, the same
		// x that the onDraw translation gives point i.
		tv.setWidth(pointDist);
		tv.setGravity(Gravity.CENTER);
		tv.setTypeface(FontTextView.DefaultFont, Typeface.BOLD);
		llDates.addView(tv);
		
		numPoints++;
	}
	
	@Override
	protected void onDraw(Canvas canvas) {
		canvas.save();
		canvas.translate(pointDist / 2, marginTop);
		
		canvas.drawPath(polygonPath, polygonPaint);
		// The same polygon is drawn twice: filled at half alpha, then stroked in full colour.
		canvas.drawPath(polygonPath, linePaint);
		
		canvas.drawPath(circlesPath, circlePaint);
		canvas.drawPath(circlesPath, linePaint);
		
		canvas.restore();
		
		// Children are drawn after onDraw returns, so the labels and captions appear above the
		// chart.
		super.onDraw(canvas);
	}
}
