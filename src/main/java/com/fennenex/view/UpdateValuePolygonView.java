/*
 * Draws a radar chart of squad points per field position, comparing totals before and after the
 * latest update with two RadialPolygonView children stacked over a white circle. generate sums the
 * fantasy totals of non-bench squad players per position, then derives the earlier totals by
 * subtracting each JSON player's difference. It scales both sets by per-position maxima and hands
 * them to the polygons. setLabels and setButtons must be called before the show methods, which
 * write totals into the labels and run the animations. Tapping either button's text brings its
 * polygon forward and switches the labels to its totals.
 */
package com.fennenex.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fennenex.data.Constant;
import com.fennenex.data.Jugador;
import com.fennenex.data.Lang;
import com.fennenex.data.Usuario;
import com.fennenex.lib.animations.SimpleAnimation;
import com.fennenex.lib.views.RadialPolygonView;
import com.fennenex.nflpamanager14.R;
import com.fennenex.tools.Functions;

import java.util.ArrayList;

import org.json.JSONArray;

public class UpdateValuePolygonView extends RelativeLayout {
	
	//CIRCLE VARS.
	private Paint circlePaint;
	/**
	 * Positions are numbered 1 to 7, and arrays sized NUM_POS+1 leave slot 0 unused so a position
	 * can index them directly.
	 */
	private static int NUM_POS = 7;
	//END CIRCLE VARS.
	
	private float[] posNewValues;
	private float[] posOldValues;
	
	private int size;
	private RadialPolygonView polyPrevious;
	private RadialPolygonView polyLatest;
	private View[] labels;
	private View btnPrevious;
	private View btnLatest;
	
	public UpdateValuePolygonView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	public UpdateValuePolygonView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public UpdateValuePolygonView(Context context) {
		super(context);
		init();
	}
	
	private void init() {
		// ViewGroups skip onDraw by default; without this call the background circle would never
		// be drawn.
		setWillNotDraw(false);
		// Runs before the value arrays are allocated, which works because the null branch of
		// generate never touches them.
		generate(null);
		
		//START CIRCLE
		circlePaint = new Paint();
		circlePaint.setStyle(Paint.Style.STROKE);
		circlePaint.setColor(Color.WHITE);
		circlePaint.setStrokeWidth(2);
		circlePaint.setAntiAlias(true);
		//END CIRCLE
		
		labels = new View[NUM_POS+1];
		posOldValues = new float[NUM_POS+1];
		posNewValues = new float[NUM_POS+1];
	}
	
	public void generate(JSONArray players) {
		// Removes the polygons from any earlier call so only the two new ones remain. polyPrevious
		// is added first, so it draws beneath polyLatest.
		this.removeAllViews();
		size = (int) getResources().getDimension(R.dimen._130dp);
		polyLatest = new RadialPolygonView(getContext());
		polyPrevious = new RadialPolygonView(getContext());
		polyPrevious.setAlpha(0.6f);
		polyLatest.setAlpha(0.76f);
		addView(polyPrevious);
		addView(polyLatest);
		((RelativeLayout.LayoutParams)polyLatest.getLayoutParams()).width = LayoutParams.MATCH_PARENT;
		((RelativeLayout.LayoutParams)polyLatest.getLayoutParams()).height = LayoutParams.MATCH_PARENT;
		((RelativeLayout.LayoutParams)polyPrevious.getLayoutParams()).width = LayoutParams.MATCH_PARENT;
		((RelativeLayout.LayoutParams)polyPrevious.getLayoutParams()).height = LayoutParams.MATCH_PARENT;
		
		if(players != null) {
			posNewValues = new float[NUM_POS+1];
			posOldValues = new float[NUM_POS+1];
			// Both arrays start from the same current totals, and bench players are skipped in
			// both loops.
			ArrayList<Jugador> plantilla = Usuario.getInstance().getListaPlantilla();
			for(Jugador j : plantilla) {
				if(j.getId_pos_campo() == Constant.PlayerFieldPos.BENCH.ordinal()) continue;
				posNewValues[j.getPosicion()] += j.getTotal_fantasy();
				posOldValues[j.getPosicion()] += j.getTotal_fantasy();
			}
			Jugador j;
			for(int i=0; i<players.length(); i++) {
				j = new Jugador(players.optJSONObject(i));
				if(j.getId_pos_campo() == Constant.PlayerFieldPos.BENCH.ordinal()) continue;
				// The earlier total is the current one minus each player's difference; for
				// example, 120 now with a difference of 30 gives 90 before.
				posOldValues[j.getPosicion()] -= j.getTotalDiff();
			}
			
			// Entry i is the full-scale total for position i; index 0 is never read.
			int[] maxValues = new int[]{0, 1000, 1500, 1500, 1500, 1050, 1750, 500};
			float[] newValuesF = new float[NUM_POS];
			float[] oldValuesF = new float[NUM_POS];
			// Polygon vertex i shows position i+1; for example, 500 points at position 1 gives
			// 500/1000 = 0.5.
			newValuesF[0] = posNewValues[1]/maxValues[1];
			newValuesF[1] = posNewValues[2]/maxValues[2];
			newValuesF[2] = posNewValues[3]/maxValues[3];
			newValuesF[3] = posNewValues[4]/maxValues[4];
			newValuesF[4] = posNewValues[5]/maxValues[5];
			newValuesF[5] = posNewValues[6]/maxValues[6];
			newValuesF[6] = posNewValues[7]/maxValues[7];
			
			oldValuesF[0] = posOldValues[1]/maxValues[1];
			oldValuesF[1] = posOldValues[2]/maxValues[2];
			oldValuesF[2] = posOldValues[3]/maxValues[3];
			oldValuesF[3] = posOldValues[4]/maxValues[4];
			oldValuesF[4] = posOldValues[5]/maxValues[5];
			oldValuesF[5] = posOldValues[6]/maxValues[6];
			oldValuesF[6] = posOldValues[7]/maxValues[7];
			
			for(int i=0; i<NUM_POS; i++) {
				// Only ratios above 1 are capped, so 650 points against a maximum of 500 gives
				// 1.3, drawn as 1. Negative ratios pass through unchanged.
				if(newValuesF[i] > 1) newValuesF[i] = 1;
				if(oldValuesF[i] > 1) oldValuesF[i] = 1;
			}
			
			polyLatest.generate(newValuesF, Functions.getColorPrincipalTeam(), size);
			polyPrevious.generate(oldValuesF, Color.WHITE, size);

		} else {
			polyLatest.generate(null, Functions.getColorPrincipalTeam(), size);
			polyPrevious.generate(null, Color.WHITE, size);
		}
		
		invalidate();
	}
	
	/**
	 * The int cast truncates each total to a whole number. The labels must already be filled by
	 * setLabels.
	 */
	public void showLatestValues() {
		for(int i=1; i<labels.length; i++) {
			((TextView)labels[i].findViewById(R.id.item_update_value_polygon_tv_value)).setText(""+(int)posNewValues[i]);
		}
		setLabelsColor(Functions.getColorPrincipalTeam());
	}
	public void showPreviousValues() {
		for(int i=1; i<labels.length; i++) {
			((TextView)labels[i].findViewById(R.id.item_update_value_polygon_tv_value)).setText(""+(int)posOldValues[i]);
		}
		setLabelsColor(Color.WHITE);
	}
	
	public void showInitAnim() {
		// Starts on the earlier totals with polyLatest collapsed to scale 0, so only the earlier
		// polygon appears as the whole view scales in. showLatestAnim later grows polyLatest back.
		showPreviousValues();
		
		polyLatest.setScaleX(0);
		polyLatest.setScaleY(0);

		SimpleAnimation anim = new SimpleAnimation();
		anim.newAnimation(this, "scaleXY", 0f, 1f);
		// Each label fades in together with the preceding animation, so all labels play alongside
		// the view's scale-up.
		for(int i=1;i<labels.length;i++){
			anim.newAnimation(this.labels[i], "alpha", 0f, 1f);
			if(i==0)
				anim.playAfterLast();
			else
				anim.playWithLast();
			anim.setVisibilityInitial(View.INVISIBLE);
		}
		anim.start();
		// The buttons stay hidden until showLatestAnim fades them in.
		btnPrevious.setVisibility(View.INVISIBLE);
		btnLatest.setVisibility(View.INVISIBLE);

	}
	public void showLatestAnim(int delay, int duration) {
		// Durations below 1000 are raised to 1000.
		if(duration < 1000) duration = 1000;
		SimpleAnimation anim = new SimpleAnimation();
		anim.newAnimation(polyLatest, "scaleXY", 0f, 1f);
		anim.setStartDelay(delay);
		anim.setDuration(duration);
		// Registers showLatestValues on the polygon animation so the labels switch to the current
		// totals as polyLatest grows.
		anim.addListener(new Runnable() {
			@Override
			public void run() {
				showLatestValues();
			}
		}, false);
		
		// After polyLatest grows, the previous button fades to half opacity and the latest one to
		// full, matching the emphasis that setButtons sets.
		anim.newAnimation(btnPrevious, "alpha", 0.0f, 0.5f).playAfterLast();
		anim.newAnimation(btnLatest, "alpha", 0.0f, 1.0f).playWithLast();
		
		anim.start();
	}
	
	public void setLabels(View v) {
		// Positions run clockwise from the top: 1 at the top, 2 to 4 down the right side and 5 to
		// 7 up the left, with text aligned away from the chart. Each label shows 999 until a show
		// method writes its total.
		setLabel(1, v.findViewById(R.id.inc_update_value_polygon_ll_label_top), 999, Lang.get("comun", "quarterback"), Gravity.CENTER);
		setLabel(7, v.findViewById(R.id.inc_update_value_polygon_ll_label_topl), 999, Lang.get("comun", "kicker"), Gravity.RIGHT);
		setLabel(6, v.findViewById(R.id.inc_update_value_polygon_ll_label_midl), 999, Lang.get("comun", "defensive_backs"), Gravity.RIGHT);
		setLabel(5, v.findViewById(R.id.inc_update_value_polygon_ll_label_bottoml), 999, Lang.get("comun", "linebackers"), Gravity.RIGHT);
		setLabel(4, v.findViewById(R.id.inc_update_value_polygon_ll_label_bottomr), 999, Lang.get("comun", "defensive_line"), Gravity.LEFT);
		setLabel(3, v.findViewById(R.id.inc_update_value_polygon_ll_label_midr), 999, Lang.get("comun", "back_receivers"), Gravity.LEFT);
		setLabel(2, v.findViewById(R.id.inc_update_value_polygon_ll_label_topr), 999, Lang.get("comun", "offensive_line"), Gravity.LEFT);
	}
	
	public void setButtons(View previous, View latest) {
		this.btnPrevious = previous; 
		this.btnLatest = latest;
		
		TextView prevText = (TextView)previous.findViewById(R.id.text);
		TextView latestText = (TextView)latest.findViewById(R.id.text);
		
		prevText.setText(Lang.get("puntos", "juego_anterior"));
		latestText.setText(Lang.get("puntos", "juego_actual"));
		previous.findViewById(R.id.box).setBackgroundColor(Color.GRAY);
		latest.findViewById(R.id.box).setBackgroundColor(Functions.getColorPrincipalTeam());
		latestText.setTextColor(Functions.getColorPrincipalTeam());
		
		// Tapping the earlier-game text raises its button and polygon, dims the other pair and
		// brings polyPrevious above polyLatest. The latest-game handler below mirrors this.
		prevText.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				btnPrevious.setAlpha(1.0f);
				btnLatest.setAlpha(0.5f);
				showPreviousValues();
				polyPrevious.setAlpha(0.76f);
				polyLatest.setAlpha(0.6f);
				polyPrevious.bringToFront();
				invalidate();
			}
		});
		
		latestText.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				btnPrevious.setAlpha(0.5f);
				btnLatest.setAlpha(1.0f);
				showLatestValues();
				polyPrevious.setAlpha(0.6f);
				polyLatest.setAlpha(0.76f);
				polyLatest.bringToFront();
				invalidate();
			}
		});
		// The latest game starts emphasized, matching polyLatest drawn on top at 0.76 alpha by
		// generate.
		btnPrevious.setAlpha(0.5f);
		btnLatest.setAlpha(1.0f);
		
	}
	public void setLabel(int pos, View v, int value, String text, int gravity) {
		TextView txtValue = (TextView)v.findViewById(R.id.item_update_value_polygon_tv_value);
		TextView txtPos = (TextView)v.findViewById(R.id.item_update_value_polygon_tv_pos);
		txtValue.setTextColor(Functions.getColorPrincipalTeam());
		txtValue.setText(""+value);
		txtPos.setText(text);
		
		txtValue.setGravity(gravity);
		txtPos.setGravity(gravity);
		
		// Stored by position so the show methods and setLabelsColor can reach it; slot 0 stays
		// empty, which is why their loops start at 1.
		labels[pos] = v;
	}
	private void setLabelsColor(int c) {
		for(int i=1; i<labels.length; i++) {
			((TextView)labels[i].findViewById(R.id.item_update_value_polygon_tv_value)).setTextColor(c);
		}
	}

	@Override
	protected void onDraw(Canvas canvas) {
		//START CIRCLE
		canvas.save();
		// Centers the circle; its diameter is size, the _130dp dimension. Children are drawn after
		// onDraw, so the circle sits beneath the polygons.
		canvas.translate(getWidth() / 2, getHeight() / 2);
		canvas.drawCircle(0, 0, size / 2, circlePaint);
		canvas.restore();
		//END CIRCLE
		
		super.onDraw(canvas);
	}
}
