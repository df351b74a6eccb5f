/*
 * Shows a team picker. loadTeams inflates a layout with one grid per league and fills each grid
 * through a TeamAdapter; it can also reveal three filter shields for all teams, one league or the
 * other. selectedId holds either a team id or a negative filter code, and it decides which grid
 * cell or shield gets the tinted check mark. Tapping a team cell passes its Equipo to each
 * listener added with addListener, in the order they were added. Nothing appears until loadTeams
 * runs, because the constructors inflate nothing.
 */
package com.fennenex.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fennenex.commons.Layer;
import com.fennenex.data.Config;
import com.fennenex.data.Equipo;
import com.fennenex.data.Lang;
import com.fennenex.nflpamanager14.R;
import com.fennenex.tools.Functions;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class TeamSelectorView extends RelativeLayout {
	/**
	 * The filter codes are negative, so they never collide with the team ids that getView compares
	 * against. Each code also picks a shield image through Functions.getShield.
	 */
	public static int FILTER_BLUE = -2;
	public static int FILTER_RED = -3;
	public static int FILTER_ALL = -1;
	/**
	 * Starts at -4, which matches none of the three filter codes, so nothing is marked until
	 * loadTeams stores the caller's choice.
	 */
	public int selectedId = -4;
	private List<TeamSelectorListener> listeners = new ArrayList<TeamSelectorView.TeamSelectorListener>();
	
	public interface TeamSelectorListener {
		public void onSelect(Equipo selected);
	}
	
	public TeamSelectorView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
	
	public TeamSelectorView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}
	
	public TeamSelectorView(Context context) {
		super(context);
	}

	@Override
	protected void onAttachedToWindow() {
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		// Lays every child over the view's full area; r - l and b - t turn parent coordinates into
		// the child's own width and height.
		for (int i = 0; i < getChildCount(); i++) {
		    View child = getChildAt(i);
		    child.layout(0, 0, r - l, b - t);
		}
	}
	
	public void addListener(TeamSelectorListener toAdd) {
		this.listeners.add(toAdd);
	}
	
	/**
	 * Hides the check mark on all three shields first, so loadTeams can then mark at most one of
	 * them.
	 */
	private void showFilters(View v) {
		((RelativeLayout)v.findViewById(R.id.inc_teams_filters)).setVisibility(View.VISIBLE);
		RelativeLayout f1 = (RelativeLayout)v.findViewById(R.id.inc_teams_filter_1_shield);
		((ImageView)f1.findViewById(R.id.item_sel_franquicia_iv_equipo)).setImageResource(Functions.getShield(FILTER_ALL));
		((TextView)f1.findViewById(R.id.item_sel_franquicia_tv_equipo)).setText(Lang.get("comun", "todos"));
		f1.findViewById(R.id.item_sel_franquicia_iv_selected).setVisibility(View.GONE);
		RelativeLayout f2 = (RelativeLayout)v.findViewById(R.id.inc_teams_filter_2_shield);
		((ImageView)f2.findViewById(R.id.item_sel_franquicia_iv_equipo)).setImageResource(Functions.getShield(FILTER_RED));
		((TextView)f2.findViewById(R.id.item_sel_franquicia_tv_equipo)).setText(Lang.get("comun", "liga_americana"));
		f2.findViewById(R.id.item_sel_franquicia_iv_selected).setVisibility(View.GONE);
		RelativeLayout f3 = (RelativeLayout)v.findViewById(R.id.inc_teams_filter_3_shield);
		((ImageView)f3.findViewById(R.id.item_sel_franquicia_iv_equipo)).setImageResource(Functions.getShield(FILTER_BLUE));
		((TextView)f3.findViewById(R.id.item_sel_franquicia_tv_equipo)).setText(Lang.get("comun", "liga_nacional"));
		f3.findViewById(R.id.item_sel_franquicia_iv_selected).setVisibility(View.GONE);
	}
	
	public void loadTeams(Context context, Boolean filters, int selected) {
		View v = Layer.inflar(context, R.layout.inc_teams, this, false);
		
		GridView gv_americanos = (GridView)v.findViewById(R.id.inc_teams_gv_equipos_rojos);
		GridView gv_nacionales = (GridView)v.findViewById(R.id.inc_teams_gv_equipos_azules);
		// Must be stored before the adapters are built, because getView reads it to decide which
		// cell shows the check mark.
		selectedId = selected;

		// League 1 fills the grid with the red ids and league 2 fills the blue one, matching the
		// header texts set below.
		TeamAdapter teamAdapter1 = new TeamAdapter(1, v);
		gv_americanos.setAdapter(teamAdapter1);
		Functions.setListViewSize(gv_americanos, 3);

		TeamAdapter teamAdapter2 = new TeamAdapter(2, v);
		gv_nacionales.setAdapter(teamAdapter2);
		Functions.setListViewSize(gv_nacionales, 3);

		if (filters) {
			showFilters(v);
		}
		
		// Only the three negative codes mark a shield here, and this happens even when filters is
		// false. A team id is marked inside the grid by getView instead.
		if (selectedId == FILTER_BLUE) {
			setSelected(v.findViewById(R.id.inc_teams_filter_3_shield));
		} else if (selected == FILTER_RED) {
			setSelected(v.findViewById(R.id.inc_teams_filter_2_shield));
		} else if (selected == FILTER_ALL) {
			setSelected(v.findViewById(R.id.inc_teams_filter_1_shield));
		}

		((TextView) v.findViewById(R.id.inc_teams_tv_equipos_rojos))
		.setText(Lang.get("comun", "liga_americana"));
		((TextView) v.findViewById(R.id.inc_teams_tv_equipos_azules))
		.setText(Lang.get("comun", "liga_nacional"));
		this.addView(v);
	}

	private void setSelected(View v) {
		ImageView sel = (ImageView)v.findViewById(R.id.item_sel_franquicia_iv_selected);
		sel.setColorFilter(Functions.getColorPrincipalTeam());
		sel.setVisibility(View.VISIBLE);
	}
	
	private class TeamAdapter extends BaseAdapter {

		/**
		 * Holds the teams of one league only, sorted once in the constructor and never changed
		 * afterward.
		 */
		private ArrayList<Equipo> list = new ArrayList<Equipo>();

		public TeamAdapter(int tipo_liga, final View rootView) {
			// Reads entries by keys 1 through size(), skipping teams flagged by isNo_confeccion
			// and teams of the other league.
			for (int i = 0; i < Config.equipos.size(); i++) {
				Equipo e = Config.equipos.get(i + 1);
				if (!e.isNo_confeccion() && e.getLiga() == tipo_liga) {
					list.add(e);			
				}
			}
			Collections.sort(list, new Functions.ComparadorEquipos());
		}

		@Override
		public int getCount() {
			return list.size();
		}

		@Override
		public Equipo getItem(int position) {
			return list.get(position);
		}
		
		private class ViewHolder {
			ImageView iv_escudo;
			ImageView iv_bg;
		}

		@Override
		public long getItemId(int id) {
			return 0;
		}

		
		@Override
		public View getView(final int position, View view, ViewGroup parent) {
			ViewHolder vh;
			
			final Equipo h = list.get(position);
			if (view == null) {
				view = LayoutInflater.from(TeamSelectorView.this.getContext()).inflate(R.layout.item_sel_franquicia, parent, false);
				vh = new ViewHolder();
				vh.iv_escudo = (ImageView) view.findViewById(R.id.item_sel_franquicia_iv_equipo);
				vh.iv_bg = (ImageView) view.findViewById(R.id.item_sel_franquicia_iv_selected);
				view.setTag(vh);
			} else {
				vh = (ViewHolder) view.getTag();
			}
			
			// The else branch is needed because a recycled cell may still show the mark from the
			// team it showed before.
			if (TeamSelectorView.this.selectedId == h.getId()) {
				vh.iv_bg.setColorFilter(Functions.getColorPrincipalTeam());
				vh.iv_bg.setVisibility(View.VISIBLE);
			} else {
				vh.iv_bg.setVisibility(View.GONE);
			}
			
			Functions.setShieldTeam(h.getId(), vh.iv_escudo, TeamSelectorView.this.getContext());
			
			// A new listener is attached on every bind, so a recycled cell reports the team
			// captured in h for its current position, not the team it first showed.
			view.findViewById(R.id.item_sel_franquicia_bg).setOnClickListener(new OnClickListener() {			
				@Override
				public void onClick(View v) {					
					for (TeamSelectorListener l : listeners) {
						l.onSelect(h);
					}
				}
			});

			return view;
		}
	}

}
