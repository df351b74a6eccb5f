/*
 * Shows a team sheet for either the user's own team or a rival's, with general, roster and
 * equipment tabs. On activity creation it reads its arguments, hides its view and requests the
 * team from the server. The success callback stores the user JSON, builds the shared roster list,
 * fills the header and general tab, and shows the five top scorers, while a failure closes the
 * fragment. Each tab clears one shared container and inflates its own layout into it. Rival mode
 * hides money and equipment and offers a challenge. Own mode lets a player be sold after a
 * confirmation dialog.
 */
package com.fennenex.core;

import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.fennenex.animations.DialogsAnimations;
import com.fennenex.commons.CommonFragment;
import com.fennenex.commons.Dialogs;
import com.fennenex.commons.Layer;
import com.fennenex.connect.Connect_Holder;
import com.fennenex.data.Config;
import com.fennenex.data.Constant;
import com.fennenex.data.Empleados;
import com.fennenex.data.Equipamiento;
import com.fennenex.data.Jugador;
import com.fennenex.data.Lang;
import com.fennenex.data.Usuario;
import com.fennenex.error.ErrorHandler;
import com.fennenex.imagedownloader.DownloadSkinPlayer;
import com.fennenex.imagedownloader.ImageDownloader;
import com.fennenex.imagedownloader.ImageOptions;
import com.fennenex.lib.error.ErrorManager;
import com.fennenex.listeners.PlayerTouchListener;
import com.fennenex.nflpamanager14.R;
import com.fennenex.tools.Functions;
import com.fennenex.view.ExpandableHeightGridView;
import com.gameanalytics.android.GameAnalytics;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class FichaEquipo extends CommonFragment{
	//-----------------------------------------------------------------
	//CONSTANTS
		public static final String RIVAL = "rival";
		/**
		 * Argument keys for the rival's franchise, user id and server; they are read only when
		 * present and are sent with the data request only in rival mode.
		 */
		public static final String ID_FRANQUICIA = "id_franquicia";		
		public static final String ID = "id";
		public static final String SERVER = "server";
		
		/**
		 * Private key, so only a caller using this same literal can pick the tab opened first: 1
		 * for roster, 2 for equipment, anything else for general.
		 */
		private static final String SECTION_TO_LOAD_ON_STARTUP = "section_to_load_on_startup";
	//-----------------------------------------------------------------
	//-----------------------------------------------------------------
	//PRIVATE GLOBALS
		private static final String textoOculto = "---";
		
		/**
		 * Rival user id; it is sent in the data request and used again as the target of a
		 * challenge.
		 */
		private int id;
		/**
		 * Franchise used for team colour, shield, player skins and player sheets; it stays 0 when
		 * no argument is given.
		 */
		private int id_franquicia;
		/**
		 * Rival server id; it is sent with the data request and passed on to a challenge.
		 */
		private int server;
		/**
		 * Error callback given to the data request, so a failed connection closes the fragment
		 * instead of leaving it invisible.
		 */
		final Runnable rError = new Runnable() {
			public void run() {
				miInterfaz.finishFragment();
			}
		};
		/**
		 * The "usuario" object from the last successful data response; it stays null until the
		 * first callback, and the tab builders read it.
		 */
		private JSONObject user = null;
		/**
		 * One adapter reused across visits to the equipment tab; it is cleared and refilled each
		 * time the tab is built.
		 */
		private EquipamientoAdapter equipAdapter = new EquipamientoAdapter();
		private boolean rival = false;
		/**
		 * Host for the current tab's content; each tab builder empties it before adding its own
		 * layout.
		 */
		private ViewGroup container = null;
		
		/**
		 * Parsed roster shared by the players-on-fire slots, the per-position adapters and the
		 * equipment bonus sums; it is refilled on each parse.
		 */
		private ArrayList<Jugador> plantilla = new ArrayList<Jugador>();
		/**
		 * Id of the highest-scoring player as weighted by loadPlantilla; -1 means none has been
		 * found, so no row is highlighted.
		 */
		private int idOnFire = -1;
		/**
		 * Equipment bonus total written by EquipamientoAdapter.add and shown by loadEquipamientos
		 * right after that call.
		 */
		private int sumaTotalEquipamientos = 0;
		
		/**
		 * Tab to open once the first general tab is built; it is reset to 0 after use so later
		 * builds stay on general.
		 */
		private int sectionToLoadOnStartup = 0;
		
	//-----------------------------------------------------------------
	
	//-----------------------------------------------------------------
	//PUBLIC METHODS
	//-----------------------------------------------------------------
	//INITS AND FINISHS
		@Override
		public View onCreateView (LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState){
			// Only inflates the layout; all lookups wait for onActivityCreated, when getView is no
			// longer null.
			return inflater.inflate (R.layout.ficha_equipo, container, false);
		}
		@Override
		public void onActivityCreated (Bundle savedInstanceState){
			// The base class call comes first; the data request below depends on state it sets up,
			// such as miInterfaz.
			super.onActivityCreated(savedInstanceState);
			
			// Each int argument overrides the default only when present, because -1 is the
			// "missing" sentinel, so -1 itself can't be passed as a value.
			if(getArguments() != null){
				rival = getArguments().getBoolean(RIVAL, false);
				if(getArguments().getInt(SECTION_TO_LOAD_ON_STARTUP, -1) != -1)sectionToLoadOnStartup = getArguments().getInt(SECTION_TO_LOAD_ON_STARTUP);
				if(getArguments().getInt(ID_FRANQUICIA, -1) != -1)id_franquicia = getArguments().getInt(ID_FRANQUICIA);
				if(getArguments().getInt(ID, -1) != -1)id = getArguments().getInt(ID);
				if(getArguments().getInt(SERVER, -1) != -1)server = getArguments().getInt(SERVER);
			}
			
			// The container must be found before loadDatos, since the response callback builds a
			// tab into it.
			container = (ViewGroup) getView().findViewById(R.id.ficha_equipo_ll_contenedor);
			// The view is hidden until the first general tab has been added, then revealed with an
			// entry animation in loadGeneral.
			getView().setVisibility(View.INVISIBLE);
			
			// The request is asynchronous, so the listeners and tab labels set next are ready
			// before any data arrives.
			loadDatos();
			setListeners();
			loadTextos();
		}	
	//-----------------------------------------------------------------
			
	//-----------------------------------------------------------------
	//LOADS
		private void loadDatos(){
			// Runs once the response is in receivedData. An error response closes the fragment.
			// Otherwise the order matters: loadPlantilla must fill the roster and idOnFire before
			// loadGeneral, which may open the roster tab at startup, and before loadPlayersOnFire,
			// which reads the first five players.
			Runnable rDatos = new Runnable() {
				public void run() {
					// A true result from the error check is treated as a failed load and closes
					// the sheet.
					if(ErrorManager.getInstance().check(receivedData)) {
						miInterfaz.finishFragment();
					}
					else{
						// The own team's roster is also stored in the Usuario singleton, so other
						// screens see the fresh data; a rival's roster is not stored there.
						user = receivedData.optJSONObject("datos").optJSONObject("usuario");
						if(!rival) Usuario.getInstance().setPlantilla(user.optJSONObject("plantilla"));
						
						loadValues();
						loadPlantilla();
						loadGeneral();						
						loadPlayersOnFire();
					}
				}
			};
			// Own team sends only "op=dame_datos". In rival mode it appends the ids; for example
			// id 12, franchise 3 and server 1 give
			// "op=dame_datos&id_usuario=12&id_franquicia=3&server=1".
			ConnectToServerAsyncTask datosAT = new ConnectToServerAsyncTask();
			datosAT.execute(new Connect_Holder("ficha_equipo.php", "op=dame_datos"+(rival?"&id_usuario="+id+"&id_franquicia="+id_franquicia+"&server="+server:""), 2, rError, rDatos));
		}
		
		/**
		 * Marks selector child number id as active with the team colour and the "on" button, sets
		 * all other children to black and "off", then scrolls the content back to the top. Indexes
		 * 0, 1 and 2 match general, roster and equipment.
		 */
		private void setTabActive(int id){
			LinearLayout ll = (LinearLayout) getView().findViewById(R.id.ficha_equipo_ll_selector);
			int disabledColor = getResources().getColor(R.color.black);
			
			// Assumes every selector child is a RelativeLayout whose first child is the button,
			// because the cast below needs it.
			for(int i=0; i<ll.getChildCount(); i++){
				if(i == id){
					ll.getChildAt(i).setBackgroundColor(Functions.getColorPrincipalTeam());
					((RelativeLayout)ll.getChildAt(i)).getChildAt(0).setBackgroundResource(R.drawable.ff_fans_btn2_on);
				}
				else{
					ll.getChildAt(i).setBackgroundColor(disabledColor);
					((RelativeLayout)ll.getChildAt(i)).getChildAt(0).setBackgroundResource(R.drawable.ff_fans_btn2_off);
				}					
			}
			
			((ScrollView)getView().findViewById(R.id.ficha_equipo_sv)).fullScroll(ScrollView.FOCUS_UP);
		}
		
		/**
		 * Fills the manager header from user: name, team name and level, with the number put in
		 * place of "$$$" in the level text.
		 */
		private void loadValues(){
			//General manager data
				((TextView)getView().findViewById(R.id.inc_ficha_equipo_general_tv_general_manager)).setText(user.optString("nombre"));
				((TextView)getView().findViewById(R.id.inc_ficha_equipo_general_tv_equipo)).setText(user.optString("nombre_equipo"));
				((TextView)getView().findViewById(R.id.inc_ficha_equipo_general_tv_level)).setText(Lang.get("ficha_equipo", "directivo_nivel").replace("$$$", ""+user.optInt("nivel")));
				// A rival's team value is shown only as the placeholder text; the franchise colour
				// is applied in both cases.
				if(rival){
					((TextView)getView().findViewById(R.id.inc_ficha_equipo_general_tv_num_team_value)).setText(textoOculto);
				}else{
					((TextView)getView().findViewById(R.id.inc_ficha_equipo_general_tv_num_team_value)).setText(""+Functions.formatearNumero(user.optInt("team_value")));
				}
				((TextView)getView().findViewById(R.id.inc_ficha_equipo_general_tv_num_team_value)).setTextColor(Functions.getColorPrincipalTeam(id_franquicia));
				// Shield and colour come from id_franquicia, which is the rival's franchise when
				// one was passed and 0 otherwise.
				Functions.setShieldTeam(id_franquicia, ((ImageView)getView().findViewById(R.id.inc_ficha_equipo_general_iv_shield)), getActivity().getApplicationContext());
		}
		
		
		/**
		 * Shows the five top-scoring players in the "on fire" strip. It sorts the shared roster in
		 * place with the fantasy-points comparator and takes indexes 0 to 4, so it expects at
		 * least five players. The order it leaves behind is safe for the roster tab, because each
		 * position adapter filters and sorts again.
		 */
		private void loadPlayersOnFire(){
			ViewGroup playersOnFire = (ViewGroup) getView().findViewById(R.id.inc_ficha_equipo_playersonfire_rl_bg);
			playersOnFire.setBackgroundColor(Functions.getColorPrincipalTeam(id_franquicia));
			
			((TextView)playersOnFire.findViewById(R.id.inc_ficha_equipo_playersonfire_tv_player)).setText(Lang.get("comun", "player"));
			((TextView)playersOnFire.findViewById(R.id.inc_ficha_equipo_playersonfire_tv_onfire)).setText(Lang.get("comun", "on_fire"));
			
			Collections.sort(plantilla, new Functions.ComparadorFantasyPoints());

			DownloadSkinPlayer.setSkinJugador(playersOnFire.findViewById(R.id.inc_ficha_equipo_playersonfire_rl_player1), plantilla.get(0).getId(), id_franquicia);
			DownloadSkinPlayer.setSkinJugador(playersOnFire.findViewById(R.id.inc_ficha_equipo_playersonfire_rl_player2), plantilla.get(1).getId(), id_franquicia);
			DownloadSkinPlayer.setSkinJugador(playersOnFire.findViewById(R.id.inc_ficha_equipo_playersonfire_rl_player3), plantilla.get(2).getId(), id_franquicia);
			DownloadSkinPlayer.setSkinJugador(playersOnFire.findViewById(R.id.inc_ficha_equipo_playersonfire_rl_player4), plantilla.get(3).getId(), id_franquicia);
			DownloadSkinPlayer.setSkinJugador(playersOnFire.findViewById(R.id.inc_ficha_equipo_playersonfire_rl_player5), plantilla.get(4).getId(), id_franquicia);
		}
		
		
		/**
		 * Sets the three tab labels; the null check guards the case where the fragment has no
		 * view.
		 */
		private void loadTextos(){
			if(getView() != null){
				((TextView)((RelativeLayout)getView().findViewById(R.id.ficha_equipo_rl_tab_general)).getChildAt(0)).setText(Lang.get("comun", "general"));
				((TextView)((RelativeLayout)getView().findViewById(R.id.ficha_equipo_rl_tab_plantilla)).getChildAt(0)).setText(Lang.get("comun", "roster"));
				((TextView)((RelativeLayout)getView().findViewById(R.id.ficha_equipo_rl_tab_equipamientos)).getChildAt(0)).setText(Lang.get("comun", "equipamientos"));
			}
		}
	//-----------------------------------------------------------------
	
	//-----------------------------------------------------------------
	//SETS AND GETS
		private void setListeners(){
			//Tab general
				((RelativeLayout)getView().findViewById(R.id.ficha_equipo_rl_tab_general)).getChildAt(0).setOnClickListener(new OnClickListener() {
					// Rebuilds the general tab from the stored user JSON; no new request is made.
					public void onClick(View v) {
						loadGeneral();
					}
				});
			//Tab plantilla
				((RelativeLayout)getView().findViewById(R.id.ficha_equipo_rl_tab_plantilla)).getChildAt(0).setOnClickListener(new OnClickListener() {
					// Rebuilds the roster tab from the parsed roster list and current idOnFire.
					public void onClick(View v) {
						loadJugadores();
					}
				});
			//Tab equipamientos
				((RelativeLayout)getView().findViewById(R.id.ficha_equipo_rl_tab_equipamientos)).getChildAt(0).setOnClickListener(new OnClickListener() {
					// Rebuilds the equipment tab, which also recomputes the bonus total.
					public void onClick(View v) {
						loadEquipamientos();
					}
				});
			//Cerrar
				getView().findViewById(R.id.ficha_equipo_iv_cerrar).setOnClickListener(new OnClickListener() {
					// Plays the exit slide on the header, selector and scroll area, and closes the
					// fragment only when the animation calls back.
					public void onClick(View v) {
						View v1 = getView().findViewById(R.id.ficha_equipo_rl_top);
						View v2 = getView().findViewById(R.id.ficha_equipo_ll_selector);
						View v3 = getView().findViewById(R.id.ficha_equipo_rl_sv);
						DialogsAnimations.showExitSlidePopup(v1, v2, v3, null, new Runnable() {
							@Override
							public void run() {
								miInterfaz.finishFragment();
							}
						});
					}
				});
		}
	//-----------------------------------------------------------------
	
	//-----------------------------------------------------------------
	//OTHERS
		private void loadGeneral(){
			// Builds the general tab: a games card (own or rival layout), a finance card, a drinks
			// card for the own team only, and a challenge button for rivals only. Cards are added
			// to the inner container in that order. It also handles the first reveal of the view
			// and the startup tab switch.
			setTabActive(0);
			
			if(container != null){
				container.removeAllViews();
				View general = Layer.inflar(getActivity(), R.layout.inc_ficha_equipo_general, container, false);
				if(general != null){
					View vGame;
					
					//Games
						if(!rival){
							// Own-team games card: win counts from the ret_* fields and the next
							// milestone's title, description, cash reward and image from the
							// "hito" object.
							vGame = Layer.inflar(getActivity(), R.layout.inc_ficha_equipo_general_games_propio, ((LinearLayout)general.findViewById(R.id.inc_ficha_equipo_general_ll_contenedor)), false);
							if(vGame != null){
								((TextView)vGame.findViewById(R.id.inc_ficha_equipo_general_games_propio_tv_titulo)).setText(Lang.get("ficha_equipo", "partidos"));
								((TextView)vGame.findViewById(R.id.inc_ficha_equipo_general_games_propio_tv_titulo2)).setText(Lang.get("ficha_equipo", "proxima_recompensa"));
								((TextView)vGame.findViewById(R.id.inc_ficha_equipo_general_games_propio_tv_total_vic)).setText(Lang.get("ficha_equipo", "total_ganados"));
								((TextView)vGame.findViewById(R.id.inc_ficha_equipo_general_games_propio_tv_today_vic)).setText(Lang.get("ficha_equipo", "ganados_hoy"));
								((TextView)vGame.findViewById(R.id.inc_ficha_equipo_general_games_propio_tv_seguidas)).setText(Lang.get("ficha_equipo", "racha_ganados"));
								((TextView)vGame.findViewById(R.id.inc_ficha_equipo_general_games_propio_tv_premio)).setText(Lang.get("ficha_equipo", "premio"));
								
								((TextView)vGame.findViewById(R.id.inc_ficha_equipo_general_games_propio_tv_num_total_vic)).setText(""+Functions.formatearNumero(user.optInt("ret_ganados")));
								((TextView)vGame.findViewById(R.id.inc_ficha_equipo_general_games_propio_tv_num_today_vic)).setText(""+Functions.formatearNumero(user.optInt("ret_victxdia")));
								((TextView)vGame.findViewById(R.id.inc_ficha_equipo_general_games_propio_tv_num_seguidas)).setText(""+Functions.formatearNumero(user.optInt("ret_racha")));
								((TextView)vGame.findViewById(R.id.inc_ficha_equipo_general_games_propio_tv_hito_titulo)).setText(""+user.optJSONObject("hito").optString("titulo"));
								((TextView)vGame.findViewById(R.id.inc_ficha_equipo_general_games_propio_tv_hito_desc)).setText(""+user.optJSONObject("hito").optString("descripcion"));
								((TextView)vGame.findViewById(R.id.inc_ficha_equipo_general_games_propio_tv_num_premio)).setText(""+Functions.formatearNumero(user.optJSONObject("hito").optInt("cash")));
								// The milestone image URL is the CDN base, then the img_cab string
								// resource, a dot and the image name from the milestone.
								ImageDownloader.setImageCache(Config.config_cdn_base_url+getResources().getString(R.string.img_cab)+"."+user.optJSONObject("hito").optString("imagen"), (ImageView)vGame.findViewById(R.id.inc_ficha_equipo_general_games_propio_iv_hito));
								((LinearLayout)general.findViewById(R.id.inc_ficha_equipo_general_ll_contenedor)).addView(vGame);
							}
						}
						else{
							// The rival card shows the same three win counts but no milestone or
							// reward.
							vGame = Layer.inflar(getActivity(), R.layout.inc_ficha_equipo_general_games_rival, ((LinearLayout)general.findViewById(R.id.inc_ficha_equipo_general_ll_contenedor)), false);
							if(vGame != null){
								((TextView)vGame.findViewById(R.id.inc_ficha_equipo_general_games_rival_tv_titulo)).setText(Lang.get("ficha_equipo", "partidos"));
								((TextView)vGame.findViewById(R.id.inc_ficha_equipo_general_games_rival_tv_total_vic)).setText(Lang.get("ficha_equipo", "total_ganados"));
								((TextView)vGame.findViewById(R.id.inc_ficha_equipo_general_games_rival_tv_today_vic)).setText(Lang.get("ficha_equipo", "ganados_hoy"));
								((TextView)vGame.findViewById(R.id.inc_ficha_equipo_general_games_rival_tv_seguidas)).setText(Lang.get("ficha_equipo", "racha_ganados"));
								
								((TextView)vGame.findViewById(R.id.inc_ficha_equipo_general_games_rival_tv_num_total_vic)).setText(""+Functions.formatearNumero(user.optInt("ret_ganados")));
								((TextView)vGame.findViewById(R.id.inc_ficha_equipo_general_games_rival_tv_num_today_vic)).setText(""+Functions.formatearNumero(user.optInt("ret_victxdia")));
								((TextView)vGame.findViewById(R.id.inc_ficha_equipo_general_games_rival_tv_num_seguidas)).setText(""+Functions.formatearNumero(user.optInt("ret_racha")));
								((LinearLayout)general.findViewById(R.id.inc_ficha_equipo_general_ll_contenedor)).addView(vGame);
							}
						}
					//Finance
						vGame = Layer.inflar(getActivity(), R.layout.inc_ficha_equipo_general_financial, ((LinearLayout)general.findViewById(R.id.inc_ficha_equipo_general_ll_contenedor)), false);
						if(vGame != null){
							((TextView)vGame.findViewById(R.id.inc_ficha_equipo_general_financial_tv_titulo)).setText(Lang.get("ficha_equipo", "area_financiera"));
							((TextView)vGame.findViewById(R.id.inc_ficha_equipo_general_financial_tv_cash)).setText(Lang.get("comun", "cash"));
							((TextView)vGame.findViewById(R.id.inc_ficha_equipo_general_financial_tv_banco)).setText(Lang.get("seccion", "banco"));
							
							((TextView)vGame.findViewById(R.id.inc_ficha_equipo_general_financial_tv_num_cash)).setText(Functions.formatearNumero(user.optInt("presupuesto")));
							((TextView)vGame.findViewById(R.id.inc_ficha_equipo_general_financial_tv_num_banco)).setText(rival?textoOculto:""+Functions.formatearNumero(user.optInt("banco")));
							((TextView)vGame.findViewById(R.id.inc_ficha_equipo_general_financial_tv_getmore)).setText(Lang.get("ficha_equipo", "conseguir_mas"));
							((LinearLayout)general.findViewById(R.id.inc_ficha_equipo_general_ll_contenedor)).addView(vGame);
							
							// The "get more" link opens the cash shop for the own team, with
							// is_escudos false; for a rival the link is removed with GONE.
							if(!rival){
								((TextView)vGame.findViewById(R.id.inc_ficha_equipo_general_financial_tv_getmore)).setText(Lang.get("ficha_equipo", "conseguir_mas"));
								((TextView)vGame.findViewById(R.id.inc_ficha_equipo_general_financial_tv_getmore)).setOnClickListener(new OnClickListener() {
									public void onClick(View v) {
										TiendaEscudosCash tiendaEscudosCash = new TiendaEscudosCash();
											Bundle bundle = new Bundle();
											bundle.putBoolean("is_escudos", false);
											tiendaEscudosCash.setArguments(bundle);
										miInterfaz.cambiarDeFragment(tiendaEscudosCash);
									}
								});
							}
							else{
								((TextView)vGame.findViewById(R.id.inc_ficha_equipo_general_financial_tv_getmore)).setVisibility(View.GONE);
							}
						}
					//Drinks								
						if(!rival){
							// Drinks card, own team only; its link opens the shop in both states.
							vGame = Layer.inflar(getActivity(), R.layout.inc_ficha_equipo_general_drinks, ((LinearLayout)general.findViewById(R.id.inc_ficha_equipo_general_ll_contenedor)), false);
							if(vGame != null){
								vGame.findViewById(R.id.inc_ficha_equipo_general_drinks_tv_conseguir).setOnClickListener(new OnClickListener() {
									public void onClick(View v) {
										miInterfaz.cambiarDeFragment(new Tienda());
									}
								});
								
								
								// A positive manten_ef shows the count as "x" plus the number with
								// a "get more" label; zero or a missing field shows the "no
								// drinks" text with a plain "get" label.
								if(user.optInt("manten_ef") > 0){
									((ImageView)vGame.findViewById(R.id.inc_ficha_equipo_general_drinks_iv_drink)).setImageResource(R.drawable.ff_teamfile_icon_drinks);
									((TextView)vGame.findViewById(R.id.inc_ficha_equipo_general_drinks_tv_num)).setText("x"+Functions.formatearNumero(user.optInt("manten_ef")));
									((TextView)vGame.findViewById(R.id.inc_ficha_equipo_general_drinks_tv_conseguir)).setText(Lang.get("ficha_equipo", "conseguir_mas"));
								}
								else{
									((ImageView)vGame.findViewById(R.id.inc_ficha_equipo_general_drinks_iv_drink)).setImageResource(R.drawable.ff_teamfile_icon_drinks);
									((TextView)vGame.findViewById(R.id.inc_ficha_equipo_general_drinks_tv_num)).setText(Lang.get("ficha_equipo", "no_bebidas"));
									((TextView)vGame.findViewById(R.id.inc_ficha_equipo_general_drinks_tv_conseguir)).setText(Lang.get("ficha_equipo", "conseguir"));
								}
								
								((TextView)vGame.findViewById(R.id.inc_ficha_equipo_general_drinks_tv_titulo)).setText(Lang.get("ficha_equipo", "bebidas_isotonicas"));
								((LinearLayout)general.findViewById(R.id.inc_ficha_equipo_general_ll_contenedor)).addView(vGame);
							}
						}
					
					// Challenge button for a rival; its cost label is the configured energy cost.
					if(rival){
						general.findViewById(R.id.inc_ficha_equipo_general_rl_retar).setVisibility(View.VISIBLE);
						((TextView)general.findViewById(R.id.inc_ficha_equipo_general_tv_retar)).setText(Lang.get("retos","retar"));
						((TextView)general.findViewById(R.id.inc_ficha_equipo_general_tv_retar_cost)).setText(Config.config_coste_reto_energia+"");
						general.findViewById(R.id.inc_ficha_equipo_general_tv_retar).setOnClickListener(new OnClickListener() {
							public void onClick(View v) {
								// If the user has less energy than the cost, the no-energy error
								// is shown; otherwise the match is started against this rival's id
								// and server.
								if(Usuario.getInstance().getEnergia() < Config.config_coste_reto_energia)ErrorHandler.loadErrorNoEnergia(FichaEquipo.this);
								else procesarPartido(id, server);
							}
						});
						
					}
					else general.findViewById(R.id.inc_ficha_equipo_general_rl_retar).setVisibility(View.GONE);
					
					
					
					// Only the first build, while the view is still hidden, reveals it. The post
					// queues the work so it runs after this method adds the general view to the
					// container, and then the entry slide plays.
					if(getView().getVisibility() == View.INVISIBLE){
						general.post(new Runnable() {						
							@Override
							public void run() {
								getView().setVisibility(View.VISIBLE);

								View v1 = getView().findViewById(R.id.ficha_equipo_rl_top);
								View v2 = getView().findViewById(R.id.ficha_equipo_ll_selector);
								View v3 = getView().findViewById(R.id.ficha_equipo_rl_sv);
								DialogsAnimations.showEnterSlidePopup(v1, v2, v3, null);
							}
						});
					}
					
					container.addView(general);
					
					//cargar la seccion que toca
					if(sectionToLoadOnStartup == 1){
						loadJugadores();
					}
					else if(sectionToLoadOnStartup == 2){
						loadEquipamientos();
					}
					// Reset so tab clicks and reloads after a sale keep showing the general tab.
					sectionToLoadOnStartup = 0;
				}
			}
		}
		
		/**
		 * Parses the roster from the current receivedData into plantilla. Each entry of the
		 * "plantilla" object becomes a Jugador, whatever its key. It also picks idOnFire as the
		 * player with the highest weighted fantasy total. A missing roster leaves the old list and
		 * idOnFire in place.
		 */
		public void loadPlantilla(){
			JSONObject plantillaJson = receivedData.optJSONObject("datos").optJSONObject("usuario").optJSONObject("plantilla");
			
			if(plantillaJson != null){
				plantilla.clear();

				// Starts at 0, so a player is chosen only with a weighted score above 0; if none
				// scores, idOnFire keeps its earlier value.
				int maxTV = 0;
				for (Iterator<?> iterator = plantillaJson.keys(); iterator.hasNext();) {
					String k = (String) iterator.next();
					Jugador j = new Jugador(plantillaJson.optJSONObject(k));
					
					// A player not on the bench competes with their full fantasy total. For
					// example, a starter with 80 beats a bench player with 150, because the bench
					// score counts as 75.
					if(j.getId_pos_campo() != Constant.PlayerFieldPos.BENCH.ordinal() && j.getTotal_fantasy() > maxTV){
						idOnFire = j.getIdJugador();
						maxTV = j.getTotal_fantasy();
					}
					else if(j.getId_pos_campo() == Constant.PlayerFieldPos.BENCH.ordinal() && (j.getTotal_fantasy()/2) > maxTV){
						idOnFire = j.getIdJugador();
						maxTV = (j.getTotal_fantasy()/2);
					}
					
					plantilla.add(j);
				}
			}
		}
		
		/**
		 * Builds the roster tab with one grid per position code. The kicker group (code 7) is
		 * placed after back receivers, so the screen order is not the numeric order. It uses the
		 * parsed roster and idOnFire as they stand.
		 */
		public void loadJugadores(){
			setTabActive(1);

			if(container != null){
				container.removeAllViews();
				View jugadores = Layer.inflar(getActivity(), R.layout.inc_ficha_equipo_plantilla, container, false);
				if(jugadores != null){
					newPlayerPosAdapter(1, R.id.inc_ficha_equipo_plantilla_inc_qb, jugadores, R.color.nfl_qb, Lang.get("comun", "quarterback"));
					newPlayerPosAdapter(2, R.id.inc_ficha_equipo_plantilla_inc_ol, jugadores, R.color.nfl_ol, Lang.get("comun", "offensive_line"));
					newPlayerPosAdapter(3, R.id.inc_ficha_equipo_plantilla_inc_br, jugadores, R.color.nfl_br, Lang.get("comun", "back_receivers"));
					newPlayerPosAdapter(7, R.id.inc_ficha_equipo_plantilla_inc_pk, jugadores, R.color.nfl_pk, Lang.get("comun", "kicker"));
					newPlayerPosAdapter(4, R.id.inc_ficha_equipo_plantilla_inc_dl, jugadores, R.color.nfl_dl, Lang.get("comun", "defensive_line"));
					newPlayerPosAdapter(5, R.id.inc_ficha_equipo_plantilla_inc_lb, jugadores, R.color.nfl_lb, Lang.get("comun", "linebackers"));
					newPlayerPosAdapter(6, R.id.inc_ficha_equipo_plantilla_inc_db, jugadores, R.color.nfl_db, Lang.get("comun", "defensive_backs"));

					container.addView(jugadores);
				}
			}
		}
		
		
		/**
		 * Gives each position block its own adapter, filled with the roster players whose position
		 * equals playerType. It sets the block title and colour. The grid is expanded to full
		 * height so it sits inside the outer scroll view without scrolling on its own.
		 */
		private void newPlayerPosAdapter(int playerType, int includeId, View parent, int colorId, String title){
			JugadorAdapter adapter = new JugadorAdapter();
			adapter.clear();
			adapter.add(playerType);
			
			((TextView)parent.findViewById(includeId).findViewById(R.id.item_ficha_equipo_plantilla_pos_tv_name)).setText(title);
			((TextView)parent.findViewById(includeId).findViewById(R.id.item_ficha_equipo_plantilla_pos_tv_name)).setBackgroundResource(colorId);
			
			
			((ExpandableHeightGridView)parent.findViewById(includeId).findViewById(R.id.item_ficha_equipo_plantilla_pos_gv_players)).setAdapter(adapter);
			((ExpandableHeightGridView)parent.findViewById(includeId).findViewById(R.id.item_ficha_equipo_plantilla_pos_gv_players)).setExpanded(true);
		}
		
		//------------------------------------------------------------------------
		private class JugadorAdapter extends BaseAdapter{
			/**
			 * Players of one position, sorted by fantasy points; add refills it from the shared
			 * roster.
			 */
			private List<Jugador> list = new ArrayList<Jugador>();
			
			public void clear() {list.clear();}
			
			@Override
			public int getCount() {
				return list.size();
			}

			@Override
			public Jugador getItem(int position) {
				return list.get(position);
			}

			@Override
			public long getItemId(int v) {
				return 0;
			}

			@Override
			public View getView(int position, View view, ViewGroup parent) {
				// Binds one player row and reuses the row's holder when Android passes in a
				// recycled view.
				final Jugador j = list.get(position);
				ViewHolder vh = null;
								
				if(view == null){
					view = LayoutInflater.from(getActivity()).inflate(R.layout.item_ficha_equipo_plantilla, parent, false);
					
					vh = new ViewHolder();
					vh.item_ficha_equipo_plantilla_iv_level = (ImageView) view.findViewById(R.id.item_ficha_equipo_plantilla_iv_level);
					vh.item_ficha_equipo_plantilla_iv_active = (ImageView) view.findViewById(R.id.item_ficha_equipo_plantilla_iv_active);
					vh.item_ficha_equipo_plantilla_rl_bg = view.findViewById(R.id.item_ficha_equipo_plantilla_rl_bg);
					vh.item_ficha_equipo_plantilla_v_jugador = view.findViewById(R.id.item_ficha_equipo_plantilla_rl_jugador);
					vh.item_ficha_equipo_plantilla_tv_nombre = (TextView) view.findViewById(R.id.item_ficha_equipo_plantilla_tv_nombre);
					vh.item_ficha_equipo_plantilla_tv_equipo = (TextView) view.findViewById(R.id.item_ficha_equipo_plantilla_tv_equipo);
					vh.item_ficha_equipo_plantilla_ll_contenedor = (LinearLayout) view.findViewById(R.id.item_ficha_equipo_plantilla_ll_contenedor);
					
					view.setTag(vh);
				}
				else{
					vh = (ViewHolder) view.getTag();
				}
				
				
				// Skin, team abbreviation, full name in upper case and level icon are set on every
				// bind, so a recycled row never shows stale data.
				DownloadSkinPlayer.setSkinJugador(vh.item_ficha_equipo_plantilla_v_jugador, j.getId(), id_franquicia);
				vh.item_ficha_equipo_plantilla_tv_equipo.setText(j.getEquipoSiglas().toUpperCase());
				vh.item_ficha_equipo_plantilla_tv_nombre.setText((j.getNombre()+" "+j.getApellido()).toUpperCase());
				ImageDownloader.setImagePlayerLevel(vh.item_ficha_equipo_plantilla_iv_level, j.getNivel());		
				
				// Only the player matching idOnFire gets the on-fire background; every other row
				// gets the normal one.
				if(j.getIdJugador() == idOnFire)vh.item_ficha_equipo_plantilla_rl_bg.setBackgroundResource(R.drawable.ff_teamfile_playeronfire);
				else vh.item_ficha_equipo_plantilla_rl_bg.setBackgroundResource(R.drawable.ff_teamfile_player);
				
				// Bench players hide the active marker with INVISIBLE, which keeps its space in
				// the layout.
				if(j.getId_pos_campo() == Constant.PlayerFieldPos.BENCH.ordinal()) vh.item_ficha_equipo_plantilla_iv_active.setVisibility(View.INVISIBLE);
				else vh.item_ficha_equipo_plantilla_iv_active.setVisibility(View.VISIBLE);
				
				// New listeners are set on each bind, so a recycled row opens the player it now
				// shows, captured as the final j. Rival players open in the limited sheet and own
				// players in the roster sheet.
				vh.item_ficha_equipo_plantilla_ll_contenedor.setOnTouchListener(new PlayerTouchListener());
				vh.item_ficha_equipo_plantilla_ll_contenedor.setOnClickListener(new OnClickListener() {
					public void onClick(View v) {
						if(rival){
							FichaJugador.show(id_franquicia, FichaJugador.FICHA_JUGADOR_LIMITED, j, FichaEquipo.this);
						}
						else{
							FichaJugador.show(id_franquicia, FichaJugador.FICHA_JUGADOR_PLANTILLA, j, FichaEquipo.this);
						}
					}
				});
				
				return view;
			}
			
			/**
			 * Replaces the list with the roster players whose getPosicion equals posicion, then
			 * sorts them with the fantasy-points comparator; with no match the grid is left empty.
			 */
			public void add(int posicion){
				list.clear();
				for(Jugador j:plantilla){
					if(j.getPosicion() == posicion) list.add(j);
				}
				
				Collections.sort(list, new Functions.ComparadorFantasyPoints());
			}
			
			private class ViewHolder{
				ImageView item_ficha_equipo_plantilla_iv_active;
				ImageView item_ficha_equipo_plantilla_iv_level;
				View item_ficha_equipo_plantilla_rl_bg;
				View item_ficha_equipo_plantilla_v_jugador;
				TextView item_ficha_equipo_plantilla_tv_nombre;
				TextView item_ficha_equipo_plantilla_tv_equipo;
				LinearLayout item_ficha_equipo_plantilla_ll_contenedor;
			}
		}
		//------------------------------------------------------------------------
		
		
		
		
		private void loadEquipamientos(){
			// Builds the equipment tab. A rival gets only the "not allowed" text. For the own
			// team, equipment comes from the current receivedData: an empty array shows the "no
			// equipment" text, and a non-empty one fills the grid and the bonus total.
			setTabActive(2);
			
			if(container != null){
				container.removeAllViews();
				View vEquipamientos = Layer.inflar(getActivity(), R.layout.inc_ficha_equipo_equipamientos, container, false);
				if(vEquipamientos != null){
					if(rival){
						vEquipamientos.findViewById(R.id.inc_ficha_equipo_equipamientos_ll_equip).setVisibility(View.GONE);
						vEquipamientos.findViewById(R.id.inc_ficha_equipo_equipamientos_tv_no_equip).setVisibility(View.VISIBLE);
						((TextView)vEquipamientos.findViewById(R.id.inc_ficha_equipo_equipamientos_tv_no_equip)).setText(Lang.get("ficha_equipo", "no_permitido"));
					}
					else{
						JSONArray equipamientos = null;
						equipAdapter.clear();
						
						// Each level is null-checked because receivedData may not hold the full
						// data structure.
						if(receivedData != null && receivedData.optJSONObject("datos") != null && receivedData.optJSONObject("datos").optJSONObject("usuario") != null) equipamientos = receivedData.optJSONObject("datos").optJSONObject("usuario").optJSONArray("equipamientos");
						if(equipamientos == null){
							// Returns early without adding any view, so the container cleared
							// above stays empty.
							return;
						}
						else{
							if(equipamientos.length() == 0){
								vEquipamientos.findViewById(R.id.inc_ficha_equipo_equipamientos_ll_equip).setVisibility(View.GONE);
								vEquipamientos.findViewById(R.id.inc_ficha_equipo_equipamientos_tv_no_equip).setVisibility(View.VISIBLE);
								((TextView)vEquipamientos.findViewById(R.id.inc_ficha_equipo_equipamientos_tv_no_equip)).setText(Lang.get("ficha_equipo", "no_equipamientos"));
							}
							else{
								// This must run before the total is shown, because add recomputes
								// sumaTotalEquipamientos from the list and the roster.
								equipAdapter.add(equipamientos);
								
								vEquipamientos.findViewById(R.id.inc_ficha_equipo_equipamientos_ll_equip).setVisibility(View.VISIBLE);
								vEquipamientos.findViewById(R.id.inc_ficha_equipo_equipamientos_tv_no_equip).setVisibility(View.GONE);
								((ExpandableHeightGridView)vEquipamientos.findViewById(R.id.inc_ficha_equipo_equipamientos_ll_lista)).setAdapter(equipAdapter);
								((ExpandableHeightGridView)vEquipamientos.findViewById(R.id.inc_ficha_equipo_equipamientos_ll_lista)).setExpanded(true);
								
								((TextView)vEquipamientos.findViewById(R.id.inc_ficha_equipo_equipamientos_tv_num_total)).setText(Functions.formatearNumero(sumaTotalEquipamientos));
								((TextView)vEquipamientos.findViewById(R.id.inc_ficha_equipo_equipamientos_tv_total)).setText(Lang.get("retos", "total_bonus_equipamientos"));
								((TextView)vEquipamientos.findViewById(R.id.inc_ficha_equipo_equipamientos_tv_num_total)).setTextColor(Functions.getColorPrincipalTeam());
							}
						}
					}
					
					// Added for the rival case, the empty case and the filled case alike.
					container.addView(vEquipamientos);
				}
			}
		}
		
		@Override
		public void venderJugador(final int viewId, final Jugador j){
			if(j.getEstadoJugador() == 0 && j.isEntrenando() == false){
				final Runnable rVender = new Runnable() {
					public void run() {
						// An error response puts the previous response back into receivedData, so
						// the tabs keep reading the last good data.
						if(ErrorManager.getInstance().check(receivedData)){
							receivedData = lastReceivedData;
						}
						else{
							// A design event is logged only while analytics is enabled in the
							// config.
							if(Config.config_gameanalytics_abierto){
								// comunicamos el DESPIDO en GA
								GameAnalytics.newDesignEvent("DespedirJugador",1.0F); 
							}
							
							// loadDatos starts a new request whose callback rebuilds everything
							// and returns to the general tab. loadPlantilla and loadJugadores run
							// at once on whatever receivedData holds now.
							miInterfaz.removeLayerById(viewId);
							loadDatos();
							loadPlantilla();
							loadJugadores();
						}
					}
				};
					
				OnClickListener onClickListenerConfirm = new OnClickListener() {
					public void onClick(View v) {
						miInterfaz.removeLayerById(R.layout.inc_alerta);
						ConnectToServerAsyncTask venderAT = new ConnectToServerAsyncTask();
						// The confirm button first closes the alert layer, then posts "op=vender"
						// with the player's id; no error callback is given.
						venderAT.execute(new Connect_Holder("ficha_equipo.php", "op=vender&id_jugador="+j.getId(), 2, null, rVender));
					}
				};
				OnClickListener onClickListenerCancel = new OnClickListener() {
					public void onClick(View v) {
						miInterfaz.removeLayerById(R.layout.inc_alerta);
					}
				};
				
				// The question text puts the player's first name in place of "$$$".
				View confirma = Dialogs.createViewConfirm(getActivity(), "", Lang.get("ficha_equipo", "vender_pregunta").replace("$$$", j.getNombre()), Gravity.NO_GRAVITY, Empleados.TYPE_DIRECTIVO, Empleados.MAXLEVEL_DIRECTIVO, onClickListenerConfirm, onClickListenerCancel);	
				miInterfaz.setLayer(confirma);
			}
			else{
				String title = "";
				String msg = Lang.get("error", "error_generico");
				int msgGravity = Gravity.NO_GRAVITY;
				String msgButton = Lang.get("comun", "btn_aceptar");
				OnClickListener onClickListenerButton = new OnClickListener() {
					public void onClick(View arg0) {
						miInterfaz.removeLayerById(R.layout.inc_alerta);
					}
				};
				
				// Chooses the message by state: 1 or 2 gives the lined-up message, 4 or training
				// gives the training one, 3 the improving one, 5 the working one, and anything
				// else the generic error. A state-0 player who is training reaches the training
				// message.
				if(j.getEstadoJugador() == 1 || j.getEstadoJugador() == 2){
					msg = Lang.get("error", "no_vender_alineado");
				}
				else if(j.getEstadoJugador() == 4 || j.isEntrenando()){
					msg = Lang.get("error", "no_vender_entrenando");
				}
				else if(j.getEstadoJugador() == 3){
					msg = Lang.get("error", "no_vender_mejorando");
				}
				else if(j.getEstadoJugador() == 5){
					msg = Lang.get("error", "no_vender_trabajando");
				}
				
				View v = Dialogs.createViewAlert(getActivity(), title, msg, msgGravity, msgButton, onClickListenerButton);
				miInterfaz.setLayer(v);
			}
		}
	//-----------------------------------------------------------------
	
	//-----------------------------------------------------------------
	//INNER CLASSES
		private class EquipamientoAdapter extends BaseAdapter{
			/**
			 * Equipment items parsed from the last response; add replaces them each time the tab
			 * is built.
			 */
			private List<Equipamiento> list = new ArrayList<Equipamiento>();			

			@Override
			public int getCount() {
				return list.size();
			}
			
			public void clear() {list.clear();}

			@Override
			public Object getItem(int position) {
				// Returns null and getItemId returns 0; getView reads the list directly, so
				// neither is used here.
				return null;
			}

			@Override
			public long getItemId(int position) {
				return 0;
			}

			@Override
			public View getView(int position, View view, ViewGroup parent) {
				// Binds one equipment row: image (with a default from ImageOptions), name,
				// position icon, the per-player bonus as "+value", the row's bonus sum and the
				// count of valid matches.
				Equipamiento e = list.get(position);

				ViewHolder vh = null;
				
				if(view == null){
					view = LayoutInflater.from(getActivity()).inflate(R.layout.item_retos_equipamiento, parent, false);

					vh = new ViewHolder();
					vh.item_retos_equipamiento_iv = (ImageView) view.findViewById(R.id.item_retos_equipamiento_iv);
					vh.item_retos_equipamiento_tv_nombre = (TextView) view.findViewById(R.id.item_retos_equipamiento_tv_nombre);
					vh.item_retos_equipamiento_iv_position = (ImageView) view.findViewById(R.id.item_retos_equipamiento_iv_position);
					vh.item_retos_equipamiento_tv_suma_value = (TextView) view.findViewById(R.id.item_retos_equipamiento_tv_suma_value);
					vh.item_retos_equipamiento_tv_total_value = (TextView) view.findViewById(R.id.item_retos_equipamiento_tv_total_value);
					vh.item_retos_equipamiento_tv_partidos = (TextView) view.findViewById(R.id.item_retos_equipamiento_tv_partidos);
					
					view.setTag(vh);
				}
				else{
					vh = (ViewHolder) view.getTag();
				}
				
				ImageDownloader.setImageCache(Config.config_cdn_base_url+getResources().getString(R.string.img_cab)+"."+e.getImagen(), vh.item_retos_equipamiento_iv, ImageOptions.getInstance().getImageTiendaGeneralDefault());
				
				// Row sum: each player whose position matches the item, or every player when the
				// item position is 0, adds the full value in state 1 and half in state 2. For
				// example, a value of 10 with two state-1 players and one state-2 player gives
				// 10+10+5 = 25.
				int sumaEquip = 0;
				for(Jugador j:plantilla){
					if(j.getPosicion() == e.getPosicion() || e.getPosicion() == 0){
						if(j.getEstadoJugador() == 1) sumaEquip += e.getTeam_value();
						else if(j.getEstadoJugador() == 2) sumaEquip += (e.getTeam_value()/2);
					}
				}
				
				vh.item_retos_equipamiento_tv_nombre.setText(e.getNombre());
				vh.item_retos_equipamiento_iv_position.setImageResource(Functions.getIdImgPosPlayer(e.getPosicion()));


				vh.item_retos_equipamiento_tv_suma_value.setText("+"+e.getTeam_value());
				vh.item_retos_equipamiento_tv_total_value.setText(Functions.formatearNumero(sumaEquip));
				vh.item_retos_equipamiento_tv_total_value.setTextColor(Functions.getColorPrincipalTeam());
				vh.item_retos_equipamiento_tv_partidos.setText("("+Functions.formatearNumero(e.getPartidos_valido())+" "+Lang.get("comun", "partidos")+")");
				
				return view;
			}

			/**
			 * Rebuilds the list and the grand total from the JSON array. It also counts full value
			 * for players whose field position code is 6, unlike the row sum in getView, so the
			 * total can exceed the sum of the rows. Half values use integer division, so a value
			 * of 7 adds 3.
			 */
			public void add(JSONArray equip){
				list.clear();
				sumaTotalEquipamientos = 0;
				
				for(int i=0; i<equip.length(); i++){
					// The three false flags are passed as they are to the Equipamiento
					// constructor; this class does not read their meaning.
					Equipamiento e = new Equipamiento(equip.optJSONObject(i), false, false, false);
					for(Jugador j:plantilla){
						if(j.getPosicion() == e.getPosicion() || e.getPosicion() == 0){
							if(j.getEstadoJugador() == 1 || j.getId_pos_campo() == 6){
								sumaTotalEquipamientos += e.getTeam_value();
							}
							else if(j.getEstadoJugador() == 2){
								sumaTotalEquipamientos += (e.getTeam_value()/2);
							}
						}
					}
					// Every item is added, even one that matches no player and adds nothing to the
					// total.
					list.add(e);
				}
			}
			
			private class ViewHolder{
				ImageView item_retos_equipamiento_iv;
				TextView item_retos_equipamiento_tv_nombre;
				ImageView item_retos_equipamiento_iv_position;
				TextView item_retos_equipamiento_tv_suma_value;
				TextView item_retos_equipamiento_tv_total_value;
				TextView item_retos_equipamiento_tv_partidos;
			}
		}
	//-----------------------------------------------------------------
	//-----------------------------------------------------------------
}
