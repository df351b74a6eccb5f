/*
 * Builds and shows a team-value overlay. It inflates the layout and reads the user's roster JSON.
 * Each player with a field position above zero gets a card, and their fantasy totals are summed
 * into an offense figure and a defense figure, with the top scorer marked. The static _isVisible
 * flag blocks a second show, and the static header and close views are shared by show, loadTexts,
 * addListeners and the show*Team methods. Click listeners and the back button are enabled only
 * after the enter animation and the first offensive animation finish. Close plays the exit
 * animation, clears the static views, removes the layer and resets the flag.
 */
package com.fennenex.core;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.fennenex.animations.TeamValueAnimations;
import com.fennenex.commons.Layer;
import com.fennenex.data.Config;
import com.fennenex.data.Constant;
import com.fennenex.data.Jugador;
import com.fennenex.data.Lang;
import com.fennenex.data.Usuario;
import com.fennenex.imagedownloader.DownloadSkinPlayer;
import com.fennenex.interfaces.MiInterfaz;
import com.fennenex.nflpamanager14.R;
import com.fennenex.tools.Functions;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

public class TeamValue{
	
	/**
	 * Set true when show starts. It is cleared only in the close button's exit-animation callback,
	 * so a repeated show call does nothing while the overlay is up.
	 */
	private static boolean _isVisible = false;
	/**
	 * These are held statically so loadTexts, addListeners and the show*Team methods can reach the
	 * header buttons without passing the view around; dispose nulls them.
	 */
	private static View 
		btnOffensive,
		btnDefensive,
		btnClose;
	
	/**
	 * Runs after the exit animation, just before the layer is removed, so no static reference
	 * keeps the removed view alive.
	 */
	public static void dispose(){
		btnOffensive = btnDefensive = btnClose = null;
	}
	
	public static void show(final MiInterfaz interfaz, final Context ctx){
		if(!_isVisible){
			interfaz.setBackEnabled(false);
			interfaz.setTransition(true);
			_isVisible = true;
			Functions.myLog("devlog1", "TEAM VALUE SHOW");
		    // Indexed directly by the player's field position id. Slot 0 is a placeholder, since
		    // position 0 is skipped below, and positions 1 to 23 map to the 23 card views. An id
		    // of 24 or more would fall outside the array.
		    final int []idsPlayers = {
		    		0,
		    		R.id.team_value_player_qb,
					R.id.team_value_player_ot_l,
					R.id.team_value_player_g_l,
					
					R.id.team_value_player_c,
					R.id.team_value_player_g_r,
					R.id.team_value_player_ot_r,
					
					R.id.team_value_player_wr_l,
					R.id.team_value_player_wr_r,
					R.id.team_value_player_fb,
					R.id.team_value_player_te,
					R.id.team_value_player_rb,
					
					R.id.team_value_player_de_l,
					R.id.team_value_player_dt_l,
					R.id.team_value_player_dt_r,
					R.id.team_value_player_de_r,
					R.id.team_value_player_lb_l,
					R.id.team_value_player_lb_c,
					R.id.team_value_player_lb_r,
					R.id.team_value_player_cb_l,
					R.id.team_value_player_s_l,
					R.id.team_value_player_s_r,
					R.id.team_value_player_cb_r,
					
					R.id.team_value_player_k
			};
		    // Starting at 0 means only a strictly positive total can mark a top player. If every
		    // total is 0 or less, posCampoOnFire stays -1 and no fire icon is shown.
		    int maxTV = 0;
		    final List<Jugador> plantilla = new ArrayList<Jugador>();
		    
			final View vTeamValue = Layer.inflar(ctx, R.layout.team_value, null, false);
			if(vTeamValue != null){
				vTeamValue.setId(R.layout.team_value);
				
				int posCampoOnFire = -1, valueDef = 0, valueOff = 0;
				Jugador j;
				// The roster is a JSON object keyed by strings; each value is wrapped in a
				// Jugador.
				Iterator<?> it = Usuario.getInstance().getPlantilla().keys();
				while(it.hasNext()){
					String k = (String) it.next();
					j = new Jugador(Usuario.getInstance().getPlantilla().optJSONObject(k));
					// Only players with a positive field position are placed and counted, so
					// players at position 0 or below add nothing to either sum.
					if((j.getId_pos_campo() > 0)){
						View player = vTeamValue.findViewById(idsPlayers[j.getId_pos_campo()]);
						DownloadSkinPlayer.setSkinJugador(player, j.getId(), Config.id_franquicia);
						((TextView)player.findViewById(R.id.item_jugador_tv_nombre)).setText(j.getNombre().toUpperCase() +" "+ j.getApellido().toUpperCase());
						
						TextView tw = ((TextView) player.findViewById(R.id.item_jugador_team_value_tv_value));
						tw.setText(j.getTotal_fantasy() +"");
						tw.setTextColor(Functions.getColorPrincipalTeam());
						
						// Strict comparison keeps the first player met in key order when two
						// players share the top total.
						if(j.getTotal_fantasy() > maxTV){
							posCampoOnFire = j.getId_pos_campo();
							maxTV = j.getTotal_fantasy(); 
						}
						
						// The field position id is also used as an index into the PlayerFieldPos
						// enum values, so the enum order must line up with these ids.
						if(Functions.isOffensivePos(Constant.PlayerFieldPos.values()[j.getId_pos_campo()]))
							valueOff += j.getTotal_fantasy();
						else
							valueDef += j.getTotal_fantasy();
						
						plantilla.add(j);
					}
				}
				// Only highlight a top player when someone has scored points
				if(posCampoOnFire > 0){
					// The top scorer's card shows the fire icon and its caption, with the icon
					// tinted in the team's main color.
					View onfire = vTeamValue.findViewById(idsPlayers[posCampoOnFire]);
					ImageView fire = ((ImageView)onfire.findViewById(R.id.item_jugador_iv_onfire));
					fire.setVisibility(View.VISIBLE);
					fire.setColorFilter(Functions.getColorPrincipalTeam()); 
					onfire.findViewById(R.id.item_jugador_iv_onfiretxt).setVisibility(View.VISIBLE);
				}
				// Orders the collected players using ComparadorIdPosCampo.
				Collections.sort(plantilla, new Functions.ComparadorIdPosCampo());
				
				btnOffensive = vTeamValue.findViewById(R.id.team_value_ll_header_left);
				((TextView)btnOffensive.findViewById(R.id.team_value_tv_value)).setText(Functions.formatearNumero(valueOff) +"");
					
				btnDefensive = vTeamValue.findViewById(R.id.team_value_ll_header_right);
				((TextView) btnDefensive.findViewById(R.id.team_value_tv_value)).setText(Functions.formatearNumero(valueDef) +"");
				
				btnClose = vTeamValue.findViewById(R.id.team_value_iv_close); 
				// Kept invisible until addListeners runs, so the overlay cannot be closed while
				// the enter animations are still playing.
				btnClose.setVisibility(View.INVISIBLE);
				
				// Chain order: the overlay enter animation, then the offensive header click
				// animation, then the team enter animation, then the listeners are attached and
				// back is re-enabled.
				TeamValueAnimations.showEnter(vTeamValue, new Runnable() {
					@Override
					public void run(){
						View team = vTeamValue.findViewById(R.id.team_value_ll_players);
						showOffensiveTeam(team, true, new Runnable() {
							@Override
							public void run(){
								addListeners(interfaz, vTeamValue);
								interfaz.setBackEnabled(true);
							}
						});
					}
				});
				
				// Must run after btnOffensive and btnDefensive are looked up, because loadTexts
				// writes into both.
				loadColor(vTeamValue);
				loadTexts(vTeamValue);
				
				interfaz.setLayer(vTeamValue);
				
				Functions.myLog("devlog1", "END TEAM VALUE SHOW");
				// The transition flag is cleared once the layer is added, while the animations are
				// still running; back stays disabled until the animation callback.
				interfaz.setTransition(false);
			}
		}
	}
	
	/**
	 * The close callback resets _isVisible only after showExit finishes, so show cannot rebuild
	 * the overlay in the middle of the exit.
	 */
	private static void addListeners(final MiInterfaz interfaz, final View v){
		final View team = v.findViewById(R.id.team_value_ll_players);
		btnOffensive.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View ve) {
				showOffensiveTeam(team, false, null);
			}
		});
		btnDefensive.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View ve) {
				showDefensiveTeam(team);
			}
		});
		btnClose.setVisibility(View.VISIBLE);
		btnClose.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View ve) {
				TeamValueAnimations.showExit(v, new Runnable() {
					@Override
					public void run() {
						dispose();
						interfaz.removeLayerById(R.layout.team_value);
						_isVisible = false;
					}
				});
			}
		});
	}
	
	/**
	 * Tints the title texts and the players header and footer bars with the franchise's main color
	 * from Config.id_franquicia.
	 */
	private static void loadColor(View vTeamValue){
		((TextView) vTeamValue.findViewById(R.id.team_value_tv_teamvalue)).setTextColor(Functions.getColorPrincipalTeam(Config.id_franquicia));												
		((TextView) vTeamValue.findViewById(R.id.team_value_tv_players_subtitle)).setTextColor(Functions.getColorPrincipalTeam(Config.id_franquicia));
		
		vTeamValue.findViewById(R.id.team_value_rl_players_title).setBackgroundColor(Functions.getColorPrincipalTeam(Config.id_franquicia));
		vTeamValue.findViewById(R.id.team_value_v_players_bottom).setBackgroundColor(Functions.getColorPrincipalTeam(Config.id_franquicia));
	}
	
	/**
	 * The large figure comes from the user's stored team value, not from valueOff plus valueDef
	 * computed in show.
	 */
	private static void loadTexts(View vTeamValue){
		((TextView)vTeamValue.findViewById(R.id.team_value_tv_teamvalue)).setText(Functions.formatearNumero(Usuario.getInstance().getTeamValue()));
		((TextView)vTeamValue.findViewById(R.id.team_value_tv_texto_teamvalue)).setText(Lang.get("comun", "team_value"));
		((TextView)vTeamValue.findViewById(R.id.team_value_tv_texto_teamvalue)).setText(Lang.get("comun", "team_value"));							
		
		((TextView)btnOffensive.findViewById(R.id.team_value_tv_lineup_value_name)).setText(Lang.get("comun", "offense"));
		((TextView)btnDefensive.findViewById(R.id.team_value_tv_lineup_value_name)).setText(Lang.get("comun", "defense"));
	}
	
	/**
	 * Highlights the defensive header against the offensive one, swipes the players panel to the
	 * defensive side and sets the subtitle to "11-" plus the localized unit word.
	 */
	private static void showDefensiveTeam(View team){
		TeamValueAnimations.showClick(btnDefensive, btnOffensive, null);
		TeamValueAnimations.swipeToDefensive(team);
		((TextView) team.findViewById(R.id.team_value_tv_players_subtitle)).setText("11-"+ Lang.get("alineacion", "man_unit"));
	}
	
	/**
	 * With firstTime true, the click-animation callback plays the team enter animation and then
	 * runs onEnd, so onEnd must be non-null in that case. With firstTime false, no callback is
	 * passed and the panel swipes back to the offensive side. In both cases the subtitle becomes
	 * "12-" plus the unit word.
	 */
	private static void showOffensiveTeam(final View team, boolean firstTime, final Runnable onEnd){
		TeamValueAnimations.showClick(btnOffensive, btnDefensive, firstTime ? new Runnable() {
			public void run() {
				TeamValueAnimations.showEnterTeam(team);
				onEnd.run();
			}
		} : null);
		if(!firstTime) TeamValueAnimations.swipeToOffensive(team);
		((TextView) team.findViewById(R.id.team_value_tv_players_subtitle)).setText("12-"+ Lang.get("alineacion", "man_unit"));
	}
}
