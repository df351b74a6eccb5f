package com.fennenex.view;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fennenex.data.Usuario;
import com.fennenex.nflpamanager14.R;
import com.fennenex.tools.Functions;

import org.json.JSONObject;

/**
 * Knock-out table of a tournament, built from its "jornadas": -7 (last 32) or -6 (last 16) down
 * to -4 (semifinal) split into a left and a right half around -3 (the final). Each match "pN"
 * shows its "local" and "visitante" with their wins; a match not drawn yet shows "-".
 */
public class ClasificacionEliminatoriaView extends LinearLayout
{
	public ClasificacionEliminatoriaView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
	}

	/**
	 * Children, in the order TDSEliminatoria measures them: left column and separator per round,
	 * the final, then separator and right column per round back down. 17 children from the last
	 * 32, 13 from the last 16.
	 */
	public void init(JSONObject torneo)
	{
		removeAllViews();
		setOrientation(HORIZONTAL);
		JSONObject jornadas = torneo.optJSONObject("jornadas");
		int primera = jornadas.has("-7")? -7 : -6;

		for(int j = primera; j < -3; j++)
		{
			addView(columna(jornadas.optJSONObject("" + j), 1, partidos(j) / 2));
			addView(separador());
		}
		addView(columna(jornadas.optJSONObject("-3"), 1, 1));
		for(int j = -4; j >= primera; j--)
		{
			addView(separador());
			addView(columna(jornadas.optJSONObject("" + j), partidos(j) / 2 + 1, partidos(j)));
		}
	}

	/**
	 * Matches in a round: 1 in the final (-3), doubling each round back.
	 */
	private int partidos(int jornada)
	{
		return 1 << (-3 - jornada);
	}

	private View columna(JSONObject jornada, int desde, int hasta)
	{
		LinearLayout col = new LinearLayout(getContext());
		col.setOrientation(VERTICAL);
		col.setLayoutParams(new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
		for(int i = desde; i <= hasta; i++)
		{
			JSONObject p = jornada == null? null : jornada.optJSONObject("p" + i);
			LinearLayout partido = new LinearLayout(getContext());
			partido.setOrientation(VERTICAL);
			partido.setGravity(Gravity.CENTER);
			partido.addView(equipo(p == null? null : p.optJSONObject("local")));
			partido.addView(equipo(p == null? null : p.optJSONObject("visitante")));
			col.addView(partido, new LayoutParams(LayoutParams.WRAP_CONTENT, 0, 1));
		}
		return col;
	}

	private TextView equipo(JSONObject e)
	{
		int pad = (int) getResources().getDimension(R.dimen._5dp);
		TextView tv = new TextView(getContext());
		tv.setWidth((int) getResources().getDimension(R.dimen._110dp));
		tv.setSingleLine();
		tv.setEllipsize(TextUtils.TruncateAt.END);
		tv.setTextSize(10);
		tv.setPadding(pad, pad, pad, pad);
		tv.setBackgroundColor(Color.parseColor("#2f2f2f"));
		if(e == null || e.optString("nombre").equals(""))
		{
			tv.setText("-");
			tv.setTextColor(Color.GRAY);
		}
		else
		{
			tv.setText(e.optInt("ganados") + "  " + e.optString("nombre").toUpperCase());
			// The player's own team in the team colour.
			tv.setTextColor(e.optInt("id") == Usuario.getInstance().getUserId()? Functions.getColorPrincipalTeam() : Color.WHITE);
		}
		LayoutParams lp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		lp.setMargins(0, 1, 0, 1);
		tv.setLayoutParams(lp);
		return tv;
	}

	private View separador()
	{
		View v = new View(getContext());
		v.setLayoutParams(new LayoutParams((int) getResources().getDimension(R.dimen._20dp), LayoutParams.MATCH_PARENT));
		return v;
	}
}
