/*
 * Shows an overlay layer that lists the players whose fantasy points changed, one row about every
 * second, and then, after the skip button, an animated team value update. show() fills a single
 * static instance from the server response and starts a chain of delayed Handler callbacks in
 * showNextPlayer that appends rows until the array is used up. After skip, updateTeamValue counts
 * the shown team value from the previous week's figure to the current one. close() sets the static
 * shown flag, clears the host's views, runs the caller's onEnd and drops the instance; queued row
 * callbacks check that flag and stop. Each row is built from one player JSON object, and
 * setGameHeader and setStats pick matching column labels and values by position group.
 */
package com.fennenex.core;

import android.content.Context;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.fennenex.animations.UpdateValueAnimations;
import com.fennenex.commons.CommonFragment;
import com.fennenex.commons.Layer;
import com.fennenex.data.Config;
import com.fennenex.data.Constant;
import com.fennenex.data.Jugador;
import com.fennenex.data.Lang;
import com.fennenex.data.Usuario;
import com.fennenex.imagedownloader.DownloadSkinPlayer;
import com.fennenex.interfaces.MiInterfaz;
import com.fennenex.lib.data.Data;
import com.fennenex.lib.utils.UnitLocale;
import com.fennenex.nflpamanager14.R;
import com.fennenex.tools.Functions;
import com.fennenex.view.UpdateValuePolygonView;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds the state of one showing of the layer; in this class an instance is only ever created by
 * show() and kept in _instance.
 */
public class UpdateValue {
	
	// Fields
	private static UpdateValue _instance = null;
	/**
	 * Static, so it outlives _instance: close() sets it true and nothing in this class sets it
	 * false, so after the first close every later show() returns false at once and queued
	 * showNextPlayer callbacks exit without adding rows.
	 */
	private static boolean isAnimPuntosMostrado = false;
	
	/**
	 * Score-change entries from the response, one JSON object per player; read by row building, by
	 * the team value sum and by the polygon view.
	 */
	private JSONArray players = null;
	/**
	 * Index of the next entry to try in showNextPlayer; it counts skipped entries too, so it
	 * reaches players.length() when the list is done.
	 */
	private int showedPlayers = 0;
	private LinearLayout playerList;
	private ScrollView svPlayers;
	private MiInterfaz miInterfaz;
	private Runnable onEnd;
	/**
	 * Set on the first touch of the scroll view; after that, new rows no longer force a scroll to
	 * the bottom, so the user's position is kept.
	 */
	private boolean hasScrolled = false;
	/**
	 * Root of the inflated layer; every findViewById in the instance methods searches under it.
	 */
	private View view;
	private int VALUE_ANIM_INC = 10;	// Cantidad a descontar/incrementar en cada iteración
	private int VALUE_ANIM_TIME = 10;	// Tiempo entre la iteración previa y la iteración actual
	private int showedTeamValue;		// Team value mostrado
	
	
	/**
	 * Comprueba si debe mostrar el Layer 'Actualización de rendimiento' y lo muestra
	 * @param receivedData
	 * @param fr
	 * @param onEnd
	 * @return true si ha podido mostrar el layer, false en caso contrario
	 */
	public static boolean show(JSONObject receivedData, CommonFragment fr, Runnable onEnd){
		// The instance is created when none is held. showedPlayers and hasScrolled are not reset
		// here, so they carry over to later calls on the same instance.
		if(_instance == null) _instance = new UpdateValue();
		
		// Obtenemos los jugadores a cambiar con puntuación
		_instance.players = Data.getInstance(receivedData).getJSONObject("datos").getJSONArray("cambios_puntuacion").toJSONArray();
		
		// The host interface and callback are stored before the early-return check because close()
		// calls miInterfaz.removeAllViews() and onEnd even on the paths that return false.
		_instance.miInterfaz = fr.miInterfaz;
		_instance.onEnd = onEnd;
		
		// With zero entries there is nothing to list, so the layer is skipped, but onEnd still
		// runs through close().
		if(_instance.players.length() == 0 || isAnimPuntosMostrado){
			_instance.close();
			return false;
		}
		
		// Cargamos la animación de vuelta de puntos (jugadores)
		final View view = Layer.inflar((Context) _instance.miInterfaz, R.layout.update_value, null, false);
		// A null result from Layer.inflar is handled like an empty list: close() runs and show()
		// returns false.
		if(view != null){
			_instance.view = view;
			
			// Ocultamos vista de team value
			view.findViewById(R.id.update_value_rl_content_team_value).setVisibility(View.GONE);
			
			// Cargamos info de la lista de jugadores
			_instance.playerList = (LinearLayout) view.findViewById(R.id.update_value_ll_players);
			_instance.svPlayers = (ScrollView) view.findViewById(R.id.update_value_sv);
			// The listener returns false so the ScrollView still gets the event and scrolls
			// normally; it only records that the user took control.
			_instance.svPlayers.setOnTouchListener(new View.OnTouchListener() {
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					_instance.hasScrolled = true;
					return false;
				}
			});
			// The first row appears after a one-second delay; rows are inflated with the fragment
			// view's context, while the layer itself was inflated from miInterfaz.
			_instance.showNextPlayer(fr.getView().getContext());
			
			// Otros
			_instance.loadTexts();
			_instance.addListeners();
			
			// Realizamos animación
			UpdateValueAnimations.showEnterPlayerList(view);
			
			view.setId(R.layout.update_value);
			// Back is turned off while the layer is up; nothing in this class turns it on again.
			fr.miInterfaz.setBackEnabled(false);
			fr.miInterfaz.setLayer(view);
		}else{
			_instance.close();
			return false;
		}
		
		return true;
	}
	
	// Eventos
	private void addListeners(){
		// Saltar
		view.findViewById(R.id.update_value_tv_skip).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View vi) {
				// The skip animation runs first and the team value screen is built in its
				// completion callback, so the player list is hidden only after that animation
				// ends.
				UpdateValueAnimations.showSkipPlayerList(view, new Runnable() {
					@Override
					public void run() {
						showTeamValueUpdate();
					}
				});
			}
		});
		
		// Ir a alineación
		view.findViewById(R.id.update_value_tv_alineacion).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View vi) {
				// The fragment change is requested before close(), since close() sets miInterfaz
				// to null.
				miInterfaz.setTransition(true);
				miInterfaz.cambiarDeFragment(new Alineacion());
				close();
			}
		});
		
		// Aceptar
		view.findViewById(R.id.update_value_tv_aceptar).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View vi) {
				// Accept only closes; the caller's onEnd runs inside close().
				close();
			}
		});
	}
	
	// Otros
	private void loadTexts(){
		((TextView) view.findViewById(R.id.update_value_tv_skip)).setText(Lang.get("comun", "saltar").toUpperCase());
		((TextView) view.findViewById(R.id.update_value_tv_alineacion)).setText(Lang.get("seccion", "alineacion"));
		((TextView) view.findViewById(R.id.update_value_tv_aceptar)).setText(Lang.get("comun", "btn_aceptar"));
		((TextView) view.findViewById(R.id.update_value_tv_msg_title)).setText(Lang.get("puntos", "team_value_cambiado"));
		((TextView) view.findViewById(R.id.update_value_tv_msg)).setText(Lang.get("puntos", "team_value_cambiado_descrip"));
		((TextView) view.findViewById(R.id.update_value_tv_title)).setText(Lang.get("puntos", "actualizacion_rendimiento"));
	}
	
	// Cierra el layer y libera las referencias
	private void close(){
		// The flag is set first, so any row callback that fires after this point returns without
		// touching the fields cleared below.
		isAnimPuntosMostrado = true;
		miInterfaz.removeAllViews();
		
		// onEnd runs before the references are cleared.
		if(onEnd != null) onEnd.run();
		
		miInterfaz = null;
		players = null;
		playerList = null;
		onEnd = null;
		// Clearing _instance lets a later show() build a fresh object, though the static flag
		// still makes it return false.
		_instance = null;
	}

	
	
	// Lógica para cambiar las vistas y realizar las animaciones de Team Value
	private void showTeamValueUpdate(){
		// Cambiamos interfaz
		view.findViewById(R.id.update_value_rl_content_team_value).setVisibility(View.VISIBLE);
		view.findViewById(R.id.update_value_tv_team_value_diff).setVisibility(View.INVISIBLE);
		// The player list is hidden and the message and buttons are made invisible; nothing in
		// this method makes them visible again, and the view is then passed to the animation
		// helpers.
		view.findViewById(R.id.update_value_ll_content_players).setVisibility(View.GONE);
		view.findViewById(R.id.update_value_tv_msg).setVisibility(View.INVISIBLE);
		view.findViewById(R.id.update_value_tv_msg_title).setVisibility(View.INVISIBLE);
		view.findViewById(R.id.update_value_tv_alineacion).setVisibility(View.INVISIBLE);
		view.findViewById(R.id.update_value_tv_aceptar).setVisibility(View.INVISIBLE);
		
		((TextView) view.findViewById(R.id.update_value_tv_title)).setText(Lang.get("puntos", "team_value_update"));
		final TextView value_diff = ((TextView) view.findViewById(R.id.update_value_tv_team_value_diff));
		value_diff.setVisibility(View.GONE);
		final TextView value = ((TextView) view.findViewById(R.id.update_value_tv_team_value));
		value.setVisibility(View.GONE);
		
		// Calculamos cuanto ha cambiado y que Team Value había la semana previa
		int diff = 0;
		try {
			// Only players off the bench count toward the change. For example, diffs of +30 and
			// -10 for field players and +50 for a bench player give diff = 20.
			for(int i = 0; i < players.length(); i++){
				Jugador j = new Jugador(players.getJSONObject(i));
				if(j.getId_pos_campo() != Constant.PlayerFieldPos.BENCH.ordinal())
					diff += j.getTotalDiff();
			}
			// Quitamos a la semana principal, la diferencia para saber el Team Value inicial (semana previa)
			showedTeamValue = Usuario.getInstance().getTeamValue() - diff;
			// Example: with a current team value of 1200 and diff 20, the counter starts at 1180,
			// the previous week's value, and updateTeamValue later counts it up to 1200.
			value.setText(Functions.formatearNumero(showedTeamValue));
			
			// Añadimos + si es positivo y coloreamos el texto
			String sign = "";
			// A positive diff gets '+' and green, and zero gets grey. A negative diff adds no sign
			// of its own and keeps the layout's text color, so 20 shows as '+20'.
			if(diff > 0) {
				sign = "+";
				value_diff.setTextColor(view.getResources().getColor(R.color.green));
			}else if(diff == 0){
				value_diff.setTextColor(view.getResources().getColor(R.color.grey));
			}
			
			value_diff.setText(sign + Functions.formatearNumero(diff));
		} catch (JSONException e) {
			// On a JSON error the sum is abandoned and showedTeamValue keeps its prior value (0 on
			// a fresh instance), so the counter starts from there.
			e.printStackTrace();
		}
		
		// Mostramos poligono y obtenemos referencias para animar
		final UpdateValuePolygonView poly = (UpdateValuePolygonView) view.findViewById(R.id.inc_update_value_polygon_poly);
		// Cargamos datos e iniciamos poly
		poly.generate(players);
		poly.setLabels(view.findViewById(R.id.update_value_ll_polygon));
		poly.setButtons(view.findViewById(R.id.update_value_rl_btn_previousgame), view.findViewById(R.id.update_value_rl_btn_latestgame));
		poly.showInitAnim();
		
		// This is integer math. A diff of 20 gives (20/10)*10*3 = 60, and a diff of 25 also gives
		// 60 because the remainder is dropped; a negative diff gives a negative value.
		final int animTime = (diff / VALUE_ANIM_INC) * VALUE_ANIM_TIME * 3;		// Tiempo de iteración de la actualización de Team Value
		
		// Mostramos botones respectivos
		UpdateValueAnimations.showEnterTeamValue(view, new Runnable() {
			@Override
			public void run() {
				// The counter starts 500 ms after the enter animation ends, the same 500 given as
				// the polygon's first argument.
				updateTeamValue(value, 500);
				// Trabajamos animaciones de poligono
				poly.showLatestAnim(500, animTime);
			}
		});
	}
	
	/**
	 * Moves showedTeamValue one VALUE_ANIM_INC step toward the user's current team value per
	 * callback and reschedules itself every VALUE_ANIM_TIME ms until they match, then runs the
	 * closing animation.
	 */
	private void updateTeamValue(final TextView v, int delay){
		// new Handler() binds to the looper of the calling thread, so each tick runs on the thread
		// that started the chain.
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				// Each step is clamped to the target so it never overshoots. From 1175 toward 1200
				// it shows 1185, 1195, then 1200 instead of 1205.
				if(Usuario.getInstance().getTeamValue() > showedTeamValue){
					showedTeamValue += VALUE_ANIM_INC;
					if(showedTeamValue > Usuario.getInstance().getTeamValue())
						showedTeamValue = Usuario.getInstance().getTeamValue();
				}else{
					// This branch also handles an equal start (diff 0): the value drops by 10, is
					// clamped back to the target, and the chain ends after one tick.
					showedTeamValue -= VALUE_ANIM_INC;
					if(showedTeamValue < Usuario.getInstance().getTeamValue())
						showedTeamValue = Usuario.getInstance().getTeamValue();
				}
				
				v.setText(Functions.formatearNumero(showedTeamValue));
				
				// The target is read from Usuario again on every tick, so the count follows it if
				// it changes mid-animation.
				if(Usuario.getInstance().getTeamValue() != showedTeamValue){
					updateTeamValue(v, VALUE_ANIM_TIME);
				}else{
					// Fin anim
					UpdateValueAnimations.showEnterTeamValueAfterPoints(view);
				}
			}
		}, delay);
	}
	
	
	/******* Lista de jugadores ********/
	private class ViewHolder{
		/**
		 * Row view references, filled and used only inside createPlayerView; the holder is not
		 * stored on the row.
		 */
		TextView item_update_value_tv_player_name;
		TextView item_update_value_tv_prev_ptos;
		TextView item_update_value_tv_current_ptos;
		TextView item_update_value_tv_average_value;
		TextView item_update_value_tv_diff;
		ImageView item_update_value_iv_shield;
		RelativeLayout item_update_value_rl_player;
		LinearLayout item_update_value_ll_details;
		TextView item_update_value_tv_date;
		View item_game;
	}
	
	// Muestra el siguiente jugador en la lista
	private void showNextPlayer(final Context ctx){
		// Each call posts one callback a second later; a row that is shown schedules the next
		// call, so rows appear one per second.
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				// Stops the chain once the layer has closed, since close() sets players and
				// playerList to null.
				if(isAnimPuntosMostrado) return;
				
				View item = null;
				// Entries with no points are skipped within the same callback. With three entries
				// where the second has 0 and 0, the first call shows index 0 and schedules
				// another. The next call gets null for index 1, moves on to index 2, shows it, and
				// schedules nothing, since 3 is not below 3.
				do{
					item = createPlayerView(ctx, showedPlayers);
					if(item != null){
						playerList.addView(item);
						
						// INVISIBLE, rather than the GONE set at inflation, lets the row take its
						// space, so the scroll can reach it before showEnterPlayer animates it.
						item.setVisibility(View.INVISIBLE);
						
						if(!_instance.hasScrolled){
							// Posting to the row delays the scroll until the row has been laid
							// out, so FOCUS_DOWN reaches the new bottom.
							item.post(new Runnable() {
								@Override
								public void run() {
									svPlayers.fullScroll(View.FOCUS_DOWN);
								}
							});
						}
						
						// Animamos
						UpdateValueAnimations.showEnterPlayer(item);
						
						// Programamos el siguiente jugador
						if(showedPlayers + 1 < players.length())
							showNextPlayer(ctx);
					}
					
					// The index advances for shown and skipped entries alike; the next scheduled
					// call reads it after this increment.
					showedPlayers++;
				}while(showedPlayers < players.length() && item == null);
				
			}
		}, 1000);
	}
	
	/**
	 * Returns null for a player with 0 current and 0 previous points, so the caller skips it;
	 * otherwise it returns the filled row, left GONE. Both point fields are strings parsed with
	 * Integer.parseInt.
	 */
	private View createPlayerView(Context ctx, int index){
		View v = null;
		try {
			JSONObject j = (JSONObject) players.get(index);
			
			int ptos = Integer.parseInt(j.getString("fantasy_ptos"));
			int ptosPrev = Integer.parseInt(j.getString("fantasy_ptos_anterior"));
			
			if(ptos == 0 && ptosPrev == 0){
				return null;
			}
			
			
			// Inflamos vista
			LayoutInflater inflate = LayoutInflater.from(ctx);
			// Inflated against playerList for its layout params but not attached; showNextPlayer
			// adds it.
			v = inflate.inflate(R.layout.item_update_value, playerList, false);
			
			// Preparamos ViewHolder
			ViewHolder vh = new ViewHolder();
			vh.item_update_value_tv_player_name = (TextView) v.findViewById(R.id.item_update_value_tv_player_name);
			vh.item_update_value_tv_average_value = (TextView) v.findViewById(R.id.item_update_value_tv_average_value);
			vh.item_update_value_tv_prev_ptos = (TextView) v.findViewById(R.id.item_update_value_tv_prev_ptos);
			vh.item_update_value_tv_current_ptos = (TextView) v.findViewById(R.id.item_update_value_tv_current_ptos);
			vh.item_update_value_tv_diff = (TextView) v.findViewById(R.id.item_update_value_tv_diff_ptos);
			vh.item_update_value_iv_shield = (ImageView) v.findViewById(R.id.item_update_value_iv_shield);
			vh.item_update_value_tv_date = (TextView) v.findViewById(R.id.item_update_value_tv_date);
			vh.item_update_value_rl_player = (RelativeLayout) v.findViewById(R.id.item_update_value_rl_player);
			vh.item_update_value_ll_details = (LinearLayout) v.findViewById(R.id.item_update_value_ll_details);
			vh.item_game = v.findViewById(R.id.item_update_value_inc_line1);
			v.setVisibility(View.GONE);
			
			// Cargamos datos
			vh.item_update_value_tv_player_name.setText(j.getString("nombre").toUpperCase() + " " + j.getString("apellidos").toUpperCase());
			vh.item_update_value_tv_prev_ptos.setText(j.getString("fantasy_ptos_anterior"));
			vh.item_update_value_tv_current_ptos.setText(j.getString("fantasy_ptos"));
			// The average field shows the same fantasy_ptos value as the current points.
			vh.item_update_value_tv_average_value.setText(j.getString("fantasy_ptos"));
			
			// Formateamos fecha
			SimpleDateFormat formatoDelTexto = new SimpleDateFormat("yyyy-MM-dd");
		    Date date = null;
			// On a parse failure, date stays null and the date text keeps its layout value.
			try {
				date = formatoDelTexto.parse(j.getString("fecha_modificacion"));
			} catch (ParseException e) {
				e.printStackTrace();
			}
			SimpleDateFormat sdf = new SimpleDateFormat("MMM d,y");
			if(date != null)
				vh.item_update_value_tv_date.setText(sdf.format(date));
			
			// Calculamos diferencia de puntos
			int diff = Integer.parseInt(j.getString("fantasy_ptos_diff"));
			// '+' is the default, so zero shows as '+0' in grey; only negative values drop it and
			// turn red.
			String sign = "+";
			if(diff < 0){
				sign = "";
				vh.item_update_value_tv_diff.setTextColor(ctx.getResources().getColor(R.color.red));
			}else if(diff > 0){
				vh.item_update_value_tv_diff.setTextColor(ctx.getResources().getColor(R.color.green));
			}else{
				vh.item_update_value_tv_diff.setTextColor(ctx.getResources().getColor(R.color.grey));
			}
			vh.item_update_value_tv_diff.setText(sign + Functions.formatearNumero(diff));
			
			// Cargamos logo de equipo
			Functions.setShieldTeam(j.getInt("id_equipo_real"), vh.item_update_value_iv_shield, ctx);
			
			// Cargamos skin
			DownloadSkinPlayer.setSkinJugador(vh.item_update_value_rl_player, j.getInt("id"), Config.id_franquicia);
			
			// Otros Textos
			((TextView) v.findViewById(R.id.item_update_value_tv_average)).setText(Lang.get("puntos", "ptos_estadisticas"));
			
			// Mostramos información de partido
			Constant.PlayerFieldPos ppos = Constant.PlayerFieldPos.values()[j.getInt("id_pos_campo")];
			// id_pos_campo must be a valid PlayerFieldPos ordinal. A missing nflpa_info_partidos
			// or info_partido yields an empty string, which the JSON constructors reject; the
			// JSONException is caught below and the row is returned with only the fields set so
			// far.
			JSONArray partidos = new JSONArray(j.optString("nflpa_info_partidos"));
			
			setGameHeader(v, ppos);
			setGameInfo(vh.item_game, new JSONObject(j.optString("info_partido")));
			// Stats come from the last entry of the games array, so the array must hold at least
			// one entry.
			setStats(v, ppos, (JSONObject) partidos.get(partidos.length() - 1));
			
		} catch (JSONException e) {
			// A JSON error still returns the inflated row rather than null, so it is added and
			// shown partly filled.
			e.printStackTrace();
		}
		return v;
	}
	
	/**
	 * Sets the column labels for a row, with slot 7 always holding the win label. The position
	 * checks run in the same order as in setStats, so each header sits over the value read from
	 * the matching key.
	 */
	private void setGameHeader(View v, Constant.PlayerFieldPos pos){
		((TextView) v.findViewById(R.id.item_update_value_tv_stat7_header)).setText(Lang.get("ficha_jugador", "victoria_short"));
		if(Functions.isPlayerPos(1, pos)){
			// Quarterback
			((TextView) v.findViewById(R.id.item_update_value_tv_stat1_header)).setText(Lang.get("ficha_jugador", "intercepcion_short"));
			((TextView) v.findViewById(R.id.item_update_value_tv_stat2_header)).setText(Lang.get("ficha_jugador", "sacks_short"));
			((TextView) v.findViewById(R.id.item_update_value_tv_stat3_header)).setText(Lang.get("ficha_jugador", "touchdowns_short"));
			((TextView) v.findViewById(R.id.item_update_value_tv_stat4_header)).setText(Lang.get("ficha_jugador", "yardas_avance_short"));
			((TextView) v.findViewById(R.id.item_update_value_tv_stat5_header)).setText(Lang.get("ficha_jugador", "yardas_pase_short"));
			((TextView) v.findViewById(R.id.item_update_value_tv_stat6_header)).setText(Lang.get("ficha_jugador", "porcentaje_comple_short"));
		}else if(Functions.isPlayerPos(7, pos)){
			// Kicker
			((TextView) v.findViewById(R.id.item_update_value_tv_stat1_header)).setVisibility(View.INVISIBLE);
			((TextView) v.findViewById(R.id.item_update_value_tv_stat2_header)).setVisibility(View.INVISIBLE);
			((TextView) v.findViewById(R.id.item_update_value_tv_stat3_header)).setText(Lang.get("ficha_jugador", "puntos_extra_perdidos_short"));
			((TextView) v.findViewById(R.id.item_update_value_tv_stat4_header)).setText(Lang.get("ficha_jugador", "gol_campo_perdido_short"));
			((TextView) v.findViewById(R.id.item_update_value_tv_stat5_header)).setText(Lang.get("ficha_jugador", "puntos_extra_short"));
			((TextView) v.findViewById(R.id.item_update_value_tv_stat6_header)).setText(Lang.get("ficha_jugador", "gol_campo_short"));
		}else if(Functions.isPlayerPos(2, pos)){
			// OLine
			((TextView) v.findViewById(R.id.item_update_value_tv_stat1_header)).setVisibility(View.INVISIBLE);
			((TextView) v.findViewById(R.id.item_update_value_tv_stat2_header)).setVisibility(View.INVISIBLE);
			((TextView) v.findViewById(R.id.item_update_value_tv_stat3_header)).setText(Lang.get("ficha_jugador", "touchdowns_short"));
			((TextView) v.findViewById(R.id.item_update_value_tv_stat4_header)).setText(Lang.get("ficha_jugador", "sacks_short"));
			((TextView) v.findViewById(R.id.item_update_value_tv_stat5_header)).setText(Lang.get("comun", UnitLocale.getDefault() == UnitLocale.Imperial ? "libras_short" : "kilogramo_short"));
			((TextView) v.findViewById(R.id.item_update_value_tv_stat6_header)).setText(Lang.get("ficha_jugador", "porcentaje_tiempo_juego_short"));
		}else if(Functions.isPlayerPos(3, pos)){
			// Offense
			((TextView) v.findViewById(R.id.item_update_value_tv_stat1_header)).setVisibility(View.INVISIBLE);
			((TextView) v.findViewById(R.id.item_update_value_tv_stat2_header)).setText(Lang.get("ficha_jugador", "fumbles_short"));
			((TextView) v.findViewById(R.id.item_update_value_tv_stat3_header)).setText(Lang.get("ficha_jugador", "touchdowns_short"));
			((TextView) v.findViewById(R.id.item_update_value_tv_stat4_header)).setText(Lang.get("ficha_jugador", "yardas_avance_short"));
			((TextView) v.findViewById(R.id.item_update_value_tv_stat5_header)).setText(Lang.get("ficha_jugador", "yardas_recepcion_short"));
			((TextView) v.findViewById(R.id.item_update_value_tv_stat6_header)).setText(Lang.get("ficha_jugador", "recepciones_short"));
		}else{
			// Linebacker, DB (special team)
			((TextView) v.findViewById(R.id.item_update_value_tv_stat1_header)).setText(Lang.get("ficha_jugador", "touchdowns_short"));
			((TextView) v.findViewById(R.id.item_update_value_tv_stat2_header)).setText(Lang.get("ficha_jugador", "intercepcion_short"));
			((TextView) v.findViewById(R.id.item_update_value_tv_stat3_header)).setText(Lang.get("ficha_jugador", "fumbles_forzados_short"));
			((TextView) v.findViewById(R.id.item_update_value_tv_stat4_header)).setText(Lang.get("ficha_jugador", "sacks_short"));
			((TextView) v.findViewById(R.id.item_update_value_tv_stat5_header)).setText(Lang.get("ficha_jugador", "placajes_asistencia_short"));
			((TextView) v.findViewById(R.id.item_update_value_tv_stat6_header)).setText(Lang.get("ficha_jugador", "placajes_short"));
		}
	}
	
	/**
	 * Fills the value columns with optInt, so a missing key shows 0. Slots 1 and 2 are hidden in
	 * the same branches where setGameHeader hides their headers. The weight in slot 5 of the third
	 * branch is printed as given, whatever unit the header names.
	 */
	private void setStats(View v, Constant.PlayerFieldPos pos, JSONObject info){
		((TextView) v.findViewById(R.id.item_update_value_tv_av7)).setText(info.optInt("m_result") + "");
		if(Functions.isPlayerPos(1, pos)){
			// Quarterback
			((TextView) v.findViewById(R.id.item_update_value_tv_av1)).setText(info.optInt("m_int") + "");
			((TextView) v.findViewById(R.id.item_update_value_tv_av2)).setText(info.optInt("m_sk") + "");
			((TextView) v.findViewById(R.id.item_update_value_tv_av3)).setText(info.optInt("m_td") + "");
			((TextView) v.findViewById(R.id.item_update_value_tv_av4)).setText(info.optInt("m_rush_yds") + "");
			((TextView) v.findViewById(R.id.item_update_value_tv_av5)).setText(info.optInt("m_pass_yds") + "");
			((TextView) v.findViewById(R.id.item_update_value_tv_av6)).setText(info.optInt("m_pass_perc") + "");
		}else if(Functions.isPlayerPos(7, pos)){
			// Kicker
			((TextView) v.findViewById(R.id.item_update_value_tv_av1)).setVisibility(View.INVISIBLE);
			((TextView) v.findViewById(R.id.item_update_value_tv_av2)).setVisibility(View.INVISIBLE);
			((TextView) v.findViewById(R.id.item_update_value_tv_av3)).setText(info.optInt("m_xp_miss") + "");
			((TextView) v.findViewById(R.id.item_update_value_tv_av4)).setText(info.optInt("m_fg_miss") + "");
			((TextView) v.findViewById(R.id.item_update_value_tv_av5)).setText(info.optInt("m_xp_t") + "");
			((TextView) v.findViewById(R.id.item_update_value_tv_av6)).setText(info.optInt("m_fg_t") + "");
		}else if(Functions.isPlayerPos(2, pos)){
			// OLine
			((TextView) v.findViewById(R.id.item_update_value_tv_av1)).setVisibility(View.INVISIBLE);
			((TextView) v.findViewById(R.id.item_update_value_tv_av2)).setVisibility(View.INVISIBLE);
			((TextView) v.findViewById(R.id.item_update_value_tv_av3)).setText(info.optInt("m_td") + "");
			((TextView) v.findViewById(R.id.item_update_value_tv_av4)).setText(info.optInt("m_sacks") + "");
			((TextView) v.findViewById(R.id.item_update_value_tv_av5)).setText(info.optInt("m_peso") + "");
			((TextView) v.findViewById(R.id.item_update_value_tv_av6)).setText(info.optInt("m_playt_perc") + "");
		}else if(Functions.isPlayerPos(3, pos)){
			// Offense
			((TextView) v.findViewById(R.id.item_update_value_tv_av1)).setVisibility(View.INVISIBLE);
			((TextView) v.findViewById(R.id.item_update_value_tv_av2)).setText(info.optInt("m_fum") + "");
			((TextView) v.findViewById(R.id.item_update_value_tv_av3)).setText(info.optInt("m_td") + "");
			((TextView) v.findViewById(R.id.item_update_value_tv_av4)).setText(info.optInt("m_rush_yds") + "");
			((TextView) v.findViewById(R.id.item_update_value_tv_av5)).setText(info.optInt("m_rec_yds") + "");
			((TextView) v.findViewById(R.id.item_update_value_tv_av6)).setText(info.optInt("m_red") + "");
		}else{
			// Linebacker, DB (special team)
			((TextView) v.findViewById(R.id.item_update_value_tv_av1)).setText(info.optInt("m_tf") + "");
			((TextView) v.findViewById(R.id.item_update_value_tv_av2)).setText(info.optInt("m_int") + "");
			((TextView) v.findViewById(R.id.item_update_value_tv_av3)).setText(info.optInt("m_ffmb") + "");
			((TextView) v.findViewById(R.id.item_update_value_tv_av4)).setText(info.optInt("m_sk") + "");
			((TextView) v.findViewById(R.id.item_update_value_tv_av5)).setText(info.optInt("m_tkl_ast") + "");
			((TextView) v.findViewById(R.id.item_update_value_tv_av6)).setText(info.optInt("m_tkl") + "");
		}
	}

	// Carga la información del último juego disputado por el jugador
	private void setGameInfo(View line, JSONObject info) throws JSONException{
		// Only optional getters are used, so missing keys show empty text. A missing ganado counts
		// as a loss, since optInt then gives 0 and only 1 picks the win icon.
		line.setVisibility(View.VISIBLE);
		
		((TextView) line.findViewById(R.id.item_update_value_line_tv_date_lbl)).setText(Lang.get("ficha_jugador", "fecha"));
		((TextView) line.findViewById(R.id.item_update_value_line_tv_result_lbl)).setText(Lang.get("ficha_jugador", "resultado"));
		((TextView) line.findViewById(R.id.item_update_value_line_tv_date)).setText(info.optString("fecha_dia"));
		((TextView) line.findViewById(R.id.item_update_value_line_tv_result)).setText(info.optString("result"));
		
		// Indicador de victoria o derrota
		if(info.optInt("ganado") == 1) {
			((ImageView)line.findViewById(R.id.item_update_value_line_iv_point)).setImageResource(R.drawable.ff_icon_win_puntos_android);
		}else{
			((ImageView)line.findViewById(R.id.item_update_value_line_iv_point)).setImageResource(R.drawable.ff_icon_lose_puntos_android);
		}
	}
}
