/*
 * Shows a tournament's standings as a popup layer over a CommonActivity, reached through the
 * getInstance singleton and its two show overloads. show chooses between two layers. One is a
 * league table, which ClasifAdapter fills into a ListView from the tournament's "clasificacion"
 * array. The other is a knockout view built from TDSEliminatoria and
 * ClasificacionEliminatoriaView. Both layers share the same header setup, slide-in and slide-out
 * animations, and the same three exits: close, continue, and a jump to the Tienda fragment. The
 * instance keeps the latest activity and end callback in shared fields, which the exits and the
 * adapter read when they run rather than when the layer was built.
 */
package com.fennenex.core.tournaments;

import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fennenex.animations.DialogsAnimations;
import com.fennenex.commons.CommonActivity;
import com.fennenex.commons.Layer;
import com.fennenex.core.Tienda;
import com.fennenex.data.Config;
import com.fennenex.data.Lang;
import com.fennenex.data.Usuario;
import com.fennenex.imagedownloader.ImageDownloader;
import com.fennenex.interfaces.IBoxPreview;
import com.fennenex.lib.animations.SimpleAnimation;
import com.fennenex.memory.LiberarMemoria;
import com.fennenex.nflpamanager14.R;
import com.fennenex.tools.Functions;
import com.fennenex.view.ClasificacionEliminatoriaView;
import com.fennenex.view.TDSEliminatoria;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class TorneosRanking {
	private static TorneosRanking _instance;
	/**
	 * Created on the first call and reused afterwards, so the fields set by one show call stay in
	 * place for the next one.
	 */
	public static TorneosRanking getInstance()
	{
		if (_instance == null)
			_instance = new TorneosRanking();
		return _instance;
	}
	/**
	 * Activity from the latest show call. ClasifAdapter inflates rows and reads resources through
	 * it, and the knockout preview box reads its dimensions from it.
	 */
	private CommonActivity _act;
	/**
	 * Run after a layer is closed through close, continue or the shop button; null means nothing
	 * runs. Handlers read it at click time, so a later show call replaces the callback for any
	 * layer still on screen.
	 */
	private Runnable _rEndCheck;
	/**
	 * Same as the three-argument form with no end callback.
	 */
	void show(JSONObject torneo, CommonActivity act)
	{
		show(torneo, act, null);
	}
	/**
	 * Chooses the layer from "jornada_actual" and "tipo". For example, -1 opens the knockout view,
	 * while -2 or any value from 0 up opens the league table unless tipo is 2.
	 */
	void show(JSONObject torneo, CommonActivity act, Runnable rEndCheck)
	{
		_act = act;
		_rEndCheck = rEndCheck;
		if (torneo.optInt("jornada_actual") < 0 && torneo.optInt("jornada_actual") != -2)
		{
			loadRankingEliminatorias(torneo, act);
		}
		else
		{
			// With tipo 2 on this branch no layer is built, and rEndCheck is never run because
			// there is nothing to close.
			if (torneo.optInt("tipo") != 2)
				loadRankingLiga(torneo, act);
		}
	}
	
	/**
	 * Builds the league standings popup: header, translated column titles, exit buttons and the
	 * ListView. Nothing happens if inflation returns null.
	 */
	private void loadRankingLiga(JSONObject torneo, CommonActivity act)
	{
		_act = act;
		
		final View vClasif = Layer.inflar(act, R.layout.inc_torneo_clasificacion, null, false);
		if (vClasif != null)
		{
			// The layer takes its layout id as its view id, so every exit can remove it later with
			// removeLayerById using the same constant.
			vClasif.setId(R.layout.inc_torneo_clasificacion);
			// Posting defers the entry animations until after this method returns, by which time
			// setLayer has already added the view.
			vClasif.post(new Runnable() {
				@Override
				public void run() {
					// The button bar starts invisible and slides up 200 units into place after a
					// 500 ms delay. The close handler plays the reverse movement without a delay.
					new SimpleAnimation().
					setStartDelayGeneral(500).
					newAnimation(vClasif.findViewById(R.id.inc_torneo_clasificacion_ll_botones), "translationY", 200, 0).
					setVisibilityInitial(View.INVISIBLE).
					start();
					DialogsAnimations.showEnterSlidePopup(vClasif.findViewById(R.id.inc_popup_header_rl_bar), vClasif.findViewById(R.id.inc_popup_header_rl_title), vClasif.findViewById(R.id.inc_torneo_clasificacion_rl_content), vClasif.findViewById(R.id.inc_popup_header_iv_shield));
				}
			});
			
			// Cargamos el encabezado
			vClasif.findViewById(R.id.inc_popup_header_iv_close).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View vv) {
					new SimpleAnimation().
					newAnimation(vClasif.findViewById(R.id.inc_torneo_clasificacion_ll_botones), "translationY", 0, 200).
					start();
					// The layer is removed only in the runnable passed here, after the exit slide
					// finishes, so the popup stays visible while it animates out.
					DialogsAnimations.showExitSlidePopup(vClasif.findViewById(R.id.inc_popup_header_rl_bar), vClasif.findViewById(R.id.inc_popup_header_rl_title), vClasif.findViewById(R.id.inc_torneo_clasificacion_rl_content), vClasif.findViewById(R.id.inc_popup_header_iv_shield), 
						new Runnable() {
							@Override
							public void run() {
								// The layer is detached first, then drawables are released from
								// the list and then from the whole layer, and only after that does
								// control pass to the end callback.
								act.removeLayerById(R.layout.inc_torneo_clasificacion);
								LiberarMemoria.unbindDrawablesSingle(vClasif.findViewById(R.id.inc_torneo_clasificacion_lv));
								LiberarMemoria.unbindDrawablesSingle(vClasif);
								if (_rEndCheck != null)
									_rEndCheck.run();
							}
						}
					);
				}
			});
			vClasif.findViewById(R.id.inc_popup_header_iv_employed).setVisibility(View.INVISIBLE);
			vClasif.findViewById(R.id.inc_popup_header_iv_shield).setVisibility(View.VISIBLE);
			// The shield URL is the CDN base, then the device type, then ".icono_torneo_", the
			// tournament id and ".png". An id of 12 ends in ".icono_torneo_12.png".
			ImageDownloader.setImageCache(Config.config_cdn_base_url + Config.device_type +".icono_torneo_" + torneo.optInt("id") + ".png", (ImageView)vClasif.findViewById(R.id.inc_popup_header_iv_shield));
			// The title bar takes the team's main color. The subtitle below joins
			// "torneo_cabecera" and "torneo_nombre" in upper case, separated by " : ".
			vClasif.findViewById(R.id.inc_popup_header_rl_title).setBackgroundColor(Functions.getColorPrincipalTeam());
			((TextView)vClasif.findViewById(R.id.inc_popup_header_tv_titulo)).setText(Lang.get("torneos", "clasificacion"));
			((TextView)vClasif.findViewById(R.id.inc_popup_header_tv_titulo_desc)).setText(torneo.optString("torneo_cabecera").toUpperCase() + " : " + torneo.optString("torneo_nombre").toUpperCase());
			
			// Cargamos textos
			((TextView)vClasif.findViewById(R.id.inc_torneo_clasificacion_tv_reforzar)).setText(Lang.get("torneos", "reforzar_equipo").toUpperCase());
			((TextView)vClasif.findViewById(R.id.inc_torneo_clasificacion_tv_continuar)).setText(Lang.get("comun", "continuar"));
			
			((TextView)vClasif.findViewById(R.id.inc_torneo_clasificacion_tv_texto_pos)).setText(Lang.get("clasificacion", "pos"));
			((TextView)vClasif.findViewById(R.id.inc_torneo_clasificacion_tv_texto_nombre)).setText(Lang.get("clasificacion", "usuario"));
			((TextView)vClasif.findViewById(R.id.inc_torneo_clasificacion_tv_texto_pg)).setText(Lang.get("clasificacion", "pg"));
			((TextView)vClasif.findViewById(R.id.inc_torneo_clasificacion_tv_texto_pp)).setText(Lang.get("clasificacion", "pp"));
			((TextView)vClasif.findViewById(R.id.inc_torneo_clasificacion_tv_texto_v)).setText(Lang.get("clasificacion", "porcentaje_victorias"));
			((TextView)vClasif.findViewById(R.id.inc_torneo_clasificacion_tv_texto_pf)).setText(Lang.get("clasificacion", "pf"));
			((TextView)vClasif.findViewById(R.id.inc_torneo_clasificacion_tv_texto_pc)).setText(Lang.get("clasificacion", "pc"));
			
			// Clicks
			vClasif.findViewById(R.id.inc_torneo_clasificacion_tv_continuar).setOnClickListener(new View.OnClickListener() {
				// Continue closes at once, without the exit animation, and cleans up in the same
				// order as the close button.
				@Override
				public void onClick(View v) {
					act.removeLayerById(R.layout.inc_torneo_clasificacion);
					LiberarMemoria.unbindDrawablesSingle(vClasif.findViewById(R.id.inc_torneo_clasificacion_lv));
					LiberarMemoria.unbindDrawablesSingle(vClasif);
					if (_rEndCheck != null)
						_rEndCheck.run();
				}
			});
			
			
			vClasif.findViewById(R.id.inc_torneo_clasificacion_tv_reforzar).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					act.removeLayerById(R.layout.inc_torneo_clasificacion);
					LiberarMemoria.unbindDrawablesSingle(vClasif.findViewById(R.id.inc_torneo_clasificacion_lv));
					LiberarMemoria.unbindDrawablesSingle(vClasif);
					// The fragment switches to the shop before the end callback runs, so the
					// callback sees the new fragment already requested.
					act.cambiarDeFragment(new Tienda()); // Llevar a la tienda	
					if (_rEndCheck != null)
						_rEndCheck.run();
				}
			});
			
			// add calls clasif.length() on the "clasificacion" array, so it needs that array.
			// optJSONArray returns null when the key is missing, and add then throws a
			// NullPointerException.
			ClasifAdapter clasifAdapter = new ClasifAdapter();
			clasifAdapter.add(torneo.optJSONArray("clasificacion"));
			
			final ListView lv = (ListView)vClasif.findViewById(R.id.inc_torneo_clasificacion_lv);
			lv.setAdapter(clasifAdapter);
			lv.setDivider(null);
			lv.setDividerHeight((int)act.getResources().getDimension(R.dimen._1dp));
			
			// The layer is added only after all its content is set. The animations posted earlier
			// then run on a filled view.
			act.setLayer(vClasif);
		}
	}

	/**
	 * Builds the knockout popup: header, the bracket in TDSEliminatoria, its preview box and
	 * section title, and the ClasificacionEliminatoriaView. Unlike the league popup, it also takes
	 * over the back key while shown.
	 */
	private void loadRankingEliminatorias(JSONObject torneo, final CommonActivity activity)
	{
		_act = activity;
		
		final View v = Layer.inflar(activity, R.layout.inc_torneos_ranking_eliminatorias, null, false);
		if (v != null)
		{
			v.setId(R.layout.inc_torneos_ranking_eliminatorias);
			// Back removes the layer directly, without the exit animation, drawable unbinding or
			// rEndCheck, and gives the back key back.
			activity.checkBackRunnable(true, new Runnable() {
				@Override
				public void run() {
					activity.removeLayerById(R.layout.inc_torneos_ranking_eliminatorias);
					activity.checkBackRunnable(false, null);
				}
			});
			
			// Cargamos el encabezado
			v.post(new Runnable() {
				@Override
				public void run() {
					DialogsAnimations.showEnterSlidePopup(v.findViewById(R.id.inc_popup_header_rl_bar), v.findViewById(R.id.inc_popup_header_rl_title), v.findViewById(R.id.inc_torneos_ranking_eliminatorias_rl_content), v.findViewById(R.id.inc_popup_header_iv_shield));
					new SimpleAnimation().
					setStartDelayGeneral(500).
					newAnimation(v.findViewById(R.id.inc_torneos_ranking_buttons), "translationY", 200, 0).
					setVisibilityInitial(View.INVISIBLE).
					start();
				}
			});
			
			
			v.findViewById(R.id.inc_popup_header_iv_close).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View vv) {
					new SimpleAnimation().
					newAnimation(v.findViewById(R.id.inc_torneos_ranking_buttons), "translationY", 0, 200).
					start();
					// After the slide-out, besides removing the layer and running the callback,
					// the back handler registered above is released so the back key returns to the
					// activity.
					DialogsAnimations.showExitSlidePopup(v.findViewById(R.id.inc_popup_header_rl_bar), v.findViewById(R.id.inc_popup_header_rl_title), v.findViewById(R.id.inc_torneos_ranking_eliminatorias_rl_content), v.findViewById(R.id.inc_popup_header_iv_shield), 
						new Runnable() {
							@Override
							public void run() {
								activity.removeLayerById(R.layout.inc_torneos_ranking_eliminatorias);
								LiberarMemoria.unbindDrawablesSingle(v);
								activity.checkBackRunnable(false, null);
								if (_rEndCheck != null)
									_rEndCheck.run();
							}
						}
					);
				}
			});
			v.findViewById(R.id.inc_popup_header_iv_employed).setVisibility(View.INVISIBLE);
			v.findViewById(R.id.inc_popup_header_iv_shield).setVisibility(View.VISIBLE);
			// Same shield URL scheme as the league popup. The subtitle here is only
			// "torneo_nombre", without upper-casing.
			ImageDownloader.setImageCache(Config.config_cdn_base_url + Config.device_type +".icono_torneo_" + torneo.optInt("id") + ".png", (ImageView)v.findViewById(R.id.inc_popup_header_iv_shield));
			v.findViewById(R.id.inc_popup_header_rl_title).setBackgroundColor(Functions.getColorPrincipalTeam());
			((TextView)v.findViewById(R.id.inc_popup_header_tv_titulo)).setText(Lang.get("torneos", "clasificacion"));
			((TextView)v.findViewById(R.id.inc_popup_header_tv_titulo_desc)).setText(torneo.optString("torneo_nombre"));
			
			// Recargamos textos
			((TextView)v.findViewById(R.id.inc_torneos_ranking_tv_reforzar)).setText(Lang.get("torneos", "reforzar_equipo").toUpperCase());
			((TextView)v.findViewById(R.id.inc_torneos_ranking_tv_continuar)).setText(Lang.get("comun", "continuar"));
			
			// Clicks
			v.findViewById(R.id.inc_torneos_ranking_tv_reforzar).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View clicked) {
					// The shop button follows the same order as continue: remove, unbind, release
					// back, then switch fragment and run the callback.
					activity.removeLayerById(R.layout.inc_torneos_ranking_eliminatorias);
					LiberarMemoria.unbindDrawablesSingle(v);
					activity.checkBackRunnable(false, null);
					activity.cambiarDeFragment(new Tienda());
					if (_rEndCheck != null)
						_rEndCheck.run();
				}
			});
			v.findViewById(R.id.inc_torneos_ranking_tv_continuar).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View clicked) {
					activity.removeLayerById(R.layout.inc_torneos_ranking_eliminatorias);
					LiberarMemoria.unbindDrawablesSingle(v);
					activity.checkBackRunnable(false, null);
					if (_rEndCheck != null)
						_rEndCheck.run();
				}
			});
			
			// TDSEliminatoria reports its scroll position and current section through IBoxPreview,
			// and this popup mirrors both in the preview image and the name label.
			final TDSEliminatoria tdse = (TDSEliminatoria)v.findViewById(R.id.inc_torneos_ranking_eliminatoria_tdse);
			tdse.setInterface(new IBoxPreview() {
				@Override
				public void moveLittleBox(int scrollWidth, int scrollHeight, int containerWidth, int containerHeight) {
					if (v != null)
					{
						ImageView iv = (ImageView)v.findViewById(R.id.inc_torneos_ranking_eliminatorias_iv_preview);
						RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams)iv.getLayoutParams();
						if (iv != null)
						{
							// Desplaza la caja de previsualizacion en proporcion al scroll
							int max_margin = (int)_act.getResources().getDimension(R.dimen._100dp);
							// The offset scales the scroll position to at most the 100dp
							// dimension. For example, with scrollWidth 300, containerWidth 600 and
							// a 200-pixel max_margin, the offset is 100, so leftMargin becomes the
							// 5dp dimension plus 100.
							int offset = (int) (((float)scrollWidth*max_margin)/containerWidth);
							lp.leftMargin = (int)_act.getResources().getDimension(R.dimen._5dp) + offset;
							iv.setLayoutParams(lp);
						}
					}
				}
				// parcial is used as a key in the "torneos" language group, so the label shows the
				// translated name of the section the bracket reports.
				@Override
				public void titleSeccion(String parcial) {
					if (v != null)
					{
						((TextView)v.findViewById(R.id.inc_torneos_ranking_eliminatorias_tv_nombre)).setText(Lang.get("torneos", parcial));
					}
				}
			});
			
			v.findViewById(R.id.inc_torneos_ranking_eliminatorias_iv_anterior).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// The arrow buttons only delegate to the bracket view. Any resulting section
					// change comes back through titleSeccion.
					tdse.anterior();
				}
			});
			v.findViewById(R.id.inc_torneos_ranking_eliminatorias_iv_posterior).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					tdse.posterior();
				}
			});
			
			
			// The standings view receives the whole tournament object and reads what it needs from
			// it itself.
			ClasificacionEliminatoriaView cev = (ClasificacionEliminatoriaView)v.findViewById(R.id.inc_torneos_ranking_eliminatorias_view);
			cev.init(torneo);
			
			activity.setLayer(v);
		}
	}




	
	
	
	/**
	 * ListView adapter for the league table. Its rows come only from add, which replaces the whole
	 * list, and the row order in the JSON array decides each displayed position.
	 */
	public class ClasifAdapter extends BaseAdapter
	{
		private List<Holder> list;
		
		public ClasifAdapter()
		{
			list = new ArrayList<TorneosRanking.ClasifAdapter.Holder>();
			list.clear();
		}
		
		public void clear()
		{
			list.clear();
		}
		
		@Override
		public int getCount() {
			return list.size();
		}

		/**
		 * Positions range from 0 to getCount() minus 1. Any other position throws
		 * IndexOutOfBoundsException from the list.
		 */
		@Override
		public Holder getItem(int position) {
			return list.get(position);
		}

		@Override
		public long getItemId(int id) {
			return 0;
		}

		/**
		 * Inflates item_torneo_clasificacion only when no recycled view is given, and caches the
		 * child lookups in a ViewHolder tag. A recycled row then just gets new colors and texts.
		 */
		@Override
		public View getView(int position, View view, ViewGroup parent) {
			final Holder h = list.get(position);
			
			ViewHolder vh;
			if(view == null){
				LayoutInflater inflater = LayoutInflater.from(_act);
				view = inflater.inflate(R.layout.item_torneo_clasificacion, parent, false);
				
				vh = new ViewHolder();
				vh.item_torneo_clasificacion_ll_item = ((LinearLayout)view.findViewById(R.id.item_torneo_clasificacion_ll_item));
				vh.item_torneo_clasificacion_iv_color = ((ImageView)view.findViewById(R.id.item_torneo_clasificacion_iv_color));
				vh.item_torneo_clasificacion_tv_pos = ((TextView)view.findViewById(R.id.item_torneo_clasificacion_tv_pos));
				vh.item_torneo_clasificacion_tv_nombre = ((TextView)view.findViewById(R.id.item_torneo_clasificacion_tv_nombre));
				vh.item_torneo_clasificacion_iv_decorate = ((ImageView)view.findViewById(R.id.item_torneo_clasificacion_iv_decorate));
				vh.item_torneo_clasificacion_tv_pg = ((TextView)view.findViewById(R.id.item_torneo_clasificacion_tv_pg));
				vh.item_torneo_clasificacion_tv_pp = ((TextView)view.findViewById(R.id.item_torneo_clasificacion_tv_pp));
				vh.item_torneo_clasificacion_tv_v = ((TextView)view.findViewById(R.id.item_torneo_clasificacion_tv_v));
				vh.item_torneo_clasificacion_tv_pf = ((TextView)view.findViewById(R.id.item_torneo_clasificacion_tv_pf));
				vh.item_torneo_clasificacion_tv_pc = ((TextView)view.findViewById(R.id.item_torneo_clasificacion_tv_pc));
				
				view.setTag(vh);
			} else {
				vh = (ViewHolder)view.getTag();
			}
			
			// Row shading alternates by position. Rows 0, 2, 4 get "#2f2f2f" on every child of the
			// row layout, and rows 1, 3, 5 get "#242424".
			if(position % 2 == 0)
				for (int i = 0; i < vh.item_torneo_clasificacion_ll_item.getChildCount(); i++)
						vh.item_torneo_clasificacion_ll_item.getChildAt(i).setBackgroundColor(Color.parseColor("#2f2f2f"));
			else
				for (int i = 0; i < vh.item_torneo_clasificacion_ll_item.getChildCount(); i++)
						vh.item_torneo_clasificacion_ll_item.getChildAt(i).setBackgroundColor(Color.parseColor("#242424"));
				
			// The shield comes from the team id, while the comparison below uses the row's id. The
			// signed-in user's own row is tinted with the team's main color, and every other name
			// is set to white.
			Functions.setShieldTeam(h.id_equipo, vh.item_torneo_clasificacion_iv_decorate, _act.getApplicationContext());
			if (Usuario.getInstance().getUserId() == h.id)
			{
				vh.item_torneo_clasificacion_iv_color.setBackgroundColor(Functions.getColorPrincipalTeam());
				vh.item_torneo_clasificacion_tv_nombre.setTextColor(Functions.getColorPrincipalTeam());
			}
			else
				vh.item_torneo_clasificacion_tv_nombre.setTextColor(_act.getResources().getColor(R.color.white));
				
			// The rank shown is the list position plus one, not a field from the data. The first
			// JSON entry shows as 1.
			vh.item_torneo_clasificacion_tv_pos.setText("" + (position + 1));
			
			String nombre = h.nombre + "";
			vh.item_torneo_clasificacion_tv_nombre.setText(nombre.toUpperCase());
			
			vh.item_torneo_clasificacion_tv_pg.setText(h.pg+"");
			vh.item_torneo_clasificacion_tv_pp.setText(h.pp+"");
			vh.item_torneo_clasificacion_tv_v.setText(h.v+"");
			vh.item_torneo_clasificacion_tv_pf.setText(h.pf+"");
			vh.item_torneo_clasificacion_tv_pc.setText(h.pc+"");
			
			return view;
		}
		/**
		 * Clears the list first, so each call replaces the rows rather than appending. Each array
		 * element must be a JSON object, or optJSONObject returns null and the next line throws.
		 */
		public void add(JSONArray clasif){
			clear();
			for (int i = 0; i < clasif.length(); i++) {
				JSONObject j = clasif.optJSONObject(i);
				Holder h = new Holder();
				// The JSON keys "ptsf" and "ptsc" fill pf and pc. Missing numeric keys read as 0
				// through optInt.
				h.id = j.optInt("id");
				h.id_equipo = j.optInt("id_equipo");
				h.nombre = j.optString("nombre");
				h.pg = j.optInt("pg");
				h.pp = j.optInt("pp");
				h.pf = j.optInt("ptsf");
				h.pc = j.optInt("ptsc");
				// v is the win percentage, "pg" of "pj" games, shown in the column headed by
				// "porcentaje_victorias".
				h.v = j.optInt("pj") > 0 ? j.optInt("pg") * 100 / j.optInt("pj") : 0;
				// The integer division above truncates: 2 wins of 3 played gives 66. A "pj" of 0
				// or absent gives 0 instead of dividing by zero.
				list.add(h);
			}
		}
		
		/**
		 * Child views of one row, found once at inflation and reused each time the row is
		 * recycled.
		 */
		private class ViewHolder{
			LinearLayout item_torneo_clasificacion_ll_item;
			ImageView item_torneo_clasificacion_iv_color;
			TextView item_torneo_clasificacion_tv_pos;
			TextView item_torneo_clasificacion_tv_nombre;
			ImageView item_torneo_clasificacion_iv_decorate;
			TextView item_torneo_clasificacion_tv_pg, item_torneo_clasificacion_tv_pp, item_torneo_clasificacion_tv_v, item_torneo_clasificacion_tv_pf, item_torneo_clasificacion_tv_pc, item_torneo_clasificacion_tv_ur;
		}
		/**
		 * One standings row as parsed by add. v holds the already computed win percentage, not a
		 * raw field.
		 */
		private class Holder {
			int id;
			int id_equipo;
			String nombre;
			int pg;
			int pp;
			int v;
			int pf;
			int pc;
		}
	}
}
