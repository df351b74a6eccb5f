/*
 * Runs the training screen, where each side (offense and defense) has five slots that are empty,
 * locked, or hold a training player with a countdown and a progress bar. fillData splits the
 * roster's training players into two maps keyed by slot and starts a one-second Timer. loadHuecos
 * turns the visible side's map into slot views plus a list of counters. updateTimers runs on the
 * timer thread, reads those counters and posts the progress updates to the UI. Requests to
 * entrenar.php start, cancel or finish a player's training, and each success handler rebuilds the
 * screen through fillData then loadHuecos. An empty slot opens a selector popup listing eligible
 * roster players, and a player passed in the arguments is placed in the first free slot of its
 * side once the intro has finished.
 */
package com.fennenex.core;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fennenex.animations.DialogsAnimations;
import com.fennenex.commons.CommonFragment;
import com.fennenex.commons.Dialogs;
import com.fennenex.commons.Layer;
import com.fennenex.connect.Connect_Holder;
import com.fennenex.data.Config;
import com.fennenex.data.Constant;
import com.fennenex.data.Empleados;
import com.fennenex.data.Jugador;
import com.fennenex.data.Lang;
import com.fennenex.data.Usuario;
import com.fennenex.error.ErrorHandler;
import com.fennenex.imagedownloader.DownloadSkinPlayer;
import com.fennenex.imagedownloader.ImageDownloader;
import com.fennenex.lib.animations.SimpleAnimation;
import com.fennenex.lib.error.ErrorManager;
import com.fennenex.nflpamanager14.R;
import com.fennenex.tools.Functions;
import com.fennenex.view.BounceBackground;
import com.fennenex.view.BounceBackground.OnBounceListener;
import com.gameanalytics.android.GameAnalytics;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class Entrenamiento extends CommonFragment {
	/**
	 * Argument key read in onActivityCreated; a parcelable Jugador stored under it is later placed
	 * into the first free slot of its side by checkAndAddPlayer.
	 */
	public static String PLAYER_TO_ADD = "player_to_add";
	private PlayerFilter filter;
	/**
	 * Rebuilt from scratch by every fillData call and keyed by the slot number from
	 * getPosicionEntrenando, so two players of one side reporting the same slot leave only the
	 * last one in the map.
	 */
	private HashMap<Integer, Jugador> entrenandoOff;// <posHueco, Jugador>
	private HashMap<Integer, Jugador> entrenandoDef;// <posHueco, Jugador>
	/**
	 * One-second ticker that drives updateTimers; fillData cancels any previous instance before
	 * making a new one, and onDestroyView cancels it when the view goes away.
	 */
	private Timer t;
	/**
	 * Passed with every entrenar.php request in the callback slot before the response handler. It
	 * asks for fresh data with op=dame_datos and, when that answers, rebuilds the maps and redraws
	 * the slots.
	 */
	final Runnable rFail = new Runnable() {
		public void run() {
			Functions.myLog("devlog", "ERROR!");
			ConnectToServerAsyncTask at = new ConnectToServerAsyncTask();
			at.execute(new Connect_Holder(
				"entrenar.php",
				"op=dame_datos",
				2,
				null,
				new Runnable() {
					@Override
					public void run() {
						fillData();
						loadHuecos();
					}
				}
			));
		}
	};
	/**
	 * Index 0 is a placeholder so slot numbers 1 to 5 index this array directly; loadHuecos starts
	 * at 1, and a Holder's posHueco is used as the index.
	 */
	private final int[] idHuecos = { -1, R.id.entrenamiento_ll_hueco01,
			R.id.entrenamiento_ll_hueco02, R.id.entrenamiento_ll_hueco03,
			R.id.entrenamiento_ll_hueco04, R.id.entrenamiento_ll_hueco05 };
	private TextView btnOffensive;
	private TextView btnDefensive;
	/**
	 * Created with the fragment but only fed once loadPlayerSelector has built filter, because add
	 * reads filter.getFilteredPosition.
	 */
	private SelectorAdapter selAdapter = new SelectorAdapter();
	/**
	 * When true the selector leaves out bench players; toggled by the active icon inside the
	 * selector.
	 */
	private boolean filteredActive = true;
	private boolean playerSelOpened = false;
	/**
	 * Slot of the last tapped empty, unlocked slot; selector cards read it when they start
	 * training.
	 */
	private int selectedPos;
	private View playerSel;
	/**
	 * Null until the first setTab, so the loadHuecos call made before it falls into the
	 * non-offensive branches and draws from the defensive map.
	 */
	private Constant.LineupType currentLineup = null;
	
	/**
	 * Static, so the intro bounce plays only for the first instance in the process; later
	 * instances go straight to the final layout.
	 */
	private static boolean animShowed = false;
	
	/**
	 * Holds counters only for the occupied slots of the visible side. loadHuecos rebuilds it and
	 * updateTimers removes finished entries, both while holding the fragment's monitor.
	 */
	private List<Holder> contadores = new ArrayList<Holder>();
	/**
	 * Progress (ef) thresholds in percent, shared by getBarColor and the stop-training
	 * confirmation texts; above barPercent3 a stop is sent without asking.
	 */
	private int barPercent1 = 30;
	private int barPercent2 = 60;
	private int barPercent3 = 95;
	
	private Jugador playerToAdd = null;
	/**
	 * -1 means no free unlocked slot has been seen. loadDatosHueco records the lowest empty
	 * unlocked slot of the side it draws, and checkAndAddPlayer resets both fields after using
	 * one.
	 */
	private int firstOffenseFreeSlot = -1;
	private int firstDefenseFreeSlot = -1;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.entrenamiento, container, false);
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		
		// Only a non-null parcelable replaces the default null, so opening the screen without
		// arguments leaves nothing to add.
		if(getArguments() != null && getArguments().getParcelable(PLAYER_TO_ADD) != null)
			playerToAdd = getArguments().getParcelable(PLAYER_TO_ADD);
		
		// setListeners must run first because it looks up the tab buttons that loadTexts and
		// setTab write to; fillData must precede loadHuecos because it creates the two maps.
		setListeners();
		loadTexts();
		fillData();
		// This call runs with currentLineup null and records firstDefenseFreeSlot, and setTab then
		// draws the offensive side and records firstOffenseFreeSlot, so both are known before
		// checkAndAddPlayer.
		loadHuecos();
		setTab(Constant.LineupType.OFFENSIVE);
		
		// On the first show, content and grid start hidden and are revealed by the bounce
		// sequence; checkAndAddPlayer waits until that sequence ends, so any alert or tab switch
		// happens over the final layout.
		if(!animShowed){
			animShowed = true;
			final View content = getView().findViewById(R.id.entrenamiento_rl_content);
			final View grid = getView().findViewById(R.id.entrenamiento_iv_grid);
			
			content.setVisibility(View.GONE);
			grid.setVisibility(View.GONE);
			
			// Posted so the backgrounds are looked up and configured after the current UI pass
			// rather than inside onActivityCreated.
			getView().post(new Runnable() {
				@Override
				public void run() {
					final BounceBackground bgColor = (BounceBackground) getView().findViewById(R.id.entrenamiento_iv_fondo);
					// The coloured background bounces with the _7dp speed and a second argument of
					// 10 until its first right bounce, where it is switched to _05dp and 50.
					bgColor.setSpeed(getResources().getDimension(R.dimen._7dp), 10);
					final BounceBackground bgGrey = (BounceBackground) getView().findViewById(R.id.entrenamiento_iv_fondogrey);
					
					bgColor.setOnBounceListener(new OnBounceListener() {
						@Override
						public void OnRightBounce() {
							// The bounce can fire after the user has left, so the reveal runs only
							// while the fragment's view exists and is shown.
							if(getView() != null && getView().isShown()) {
								// The grey background takes the coloured one's scroll position so
								// the swap does not jump when the coloured one fades out.
								bgGrey.setScroll(bgColor.getScroll());
								bgColor.setSpeed(getResources().getDimension(R.dimen._05dp), 50);
								
								SimpleAnimation anim = new SimpleAnimation();
								anim.newAnimation(bgColor, "alpha", 1, 0);
								// The grid fades in and slides up by 50 after the coloured
								// background's fade, and the content fades in together with the
								// grid.
								anim.newAnimation(grid, "alpha", 0, 1).playAfterLast()
									.setVisibilityInitial(View.GONE).addAnimation("translationY", 50, 0).playWithLast();
								anim.newAnimation(content, "alpha", 0, 1).playWithLast()
									.setVisibilityInitial(View.GONE);
								
								anim.addListener(new Runnable() {
									@Override
									public void run() {
										if(getView() != null && getView().isShown()) {
											((ViewGroup)bgColor.getParent()).removeView(bgColor);
											checkAndAddPlayer();
										}
									}
								}, false);
								
								anim.start();
							}
						}
						@Override
						public void OnLeftBounce() {}
					});
				}
			});
		}
		else {
			View bgColor = getView().findViewById(R.id.entrenamiento_iv_fondo);
			((ViewGroup)bgColor.getParent()).removeView(bgColor);
			checkAndAddPlayer();
		}
	}
	
	private void checkAndAddPlayer() {
		// The side of the pending player picks the slot; e.g. an offensive player with slots 1 and
		// 2 taken and slot 3 unlocked goes to slot 3. With no free slot an alert names the player,
		// and playerToAdd is left as it is.
		if(playerToAdd != null){
			int freeSlot;
			if(Functions.isOffensivePos(playerToAdd.getPosicion())) freeSlot = firstOffenseFreeSlot;
			else freeSlot = firstDefenseFreeSlot;
			
			if(freeSlot == -1){
				View v = Dialogs.createViewAlert(
					getView().getContext(), "",
					Lang.get("error", "msg_ko_entrenar_huecos").replace("$$$", playerToAdd.getNombre()), 0,
					Lang.get("comun", "btn_aceptar"), new OnClickListener(){
					@Override
					public void onClick(View v) {
						miInterfaz.removeLayerById(R.layout.inc_alerta);
					}
				}, Empleados.TYPE_ENTRENADOR, Empleados.getSegundoEntrenadorEmp().getNivel());
				
				miInterfaz.setLayer(v);
			}
			else {
				// Switching to the player's side first means the redraw after the server answers
				// shows the new player in place.
				setTab(Functions.isOffensivePos(playerToAdd.getPosicion()) ? Constant.LineupType.OFFENSIVE : Constant.LineupType.DEFENSIVE);
				startTraining(freeSlot, playerToAdd);
				// Reset so later loadHuecos passes record fresh values, since loadDatosHueco only
				// writes them while they are -1.
				firstOffenseFreeSlot = firstDefenseFreeSlot = -1;
				
				playerToAdd = null;
			}
		}
	}
	
	/**
	 * Binds each tab button to a listener for its side; these fields must be set before loadTexts
	 * and setTab use them.
	 */
	private void setListeners() {
		btnOffensive = (TextView) getView().findViewById(R.id.entrenamiento_tv_offensive);
		btnDefensive = (TextView) getView().findViewById(R.id.entrenamiento_tv_defensive);
		
		btnOffensive.setOnClickListener(getTabListener(Constant.LineupType.OFFENSIVE));
		btnDefensive.setOnClickListener(getTabListener(Constant.LineupType.DEFENSIVE));
	}
	
	/**
	 * Returns a listener for one side. A tap on the side already shown does nothing; otherwise the
	 * players area fades out over 300 ms, and setTab, which fades it back in, runs when the fade
	 * ends.
	 */
	private OnClickListener getTabListener(final Constant.LineupType t) {
		return new OnClickListener() {
			@Override
			public void onClick(View v) {
				if(currentLineup != t){
					SimpleAnimation tabAnim = new SimpleAnimation();
					tabAnim.newAnimation(getView().findViewById(R.id.entrenamiento_rl_content_players), "alpha", 1, 0);
					tabAnim.setDuration(300);
					tabAnim.addListener(new Runnable() {
						@Override
						public void run() {
							setTab(t);
						}
					}, false);
					tabAnim.start();
				}
			}
		};
	}
	
	private void setTab(Constant.LineupType t) {
		// Same-side calls are ignored, so slot views and counters are rebuilt only on a real
		// change.
		if(currentLineup != t){
			currentLineup = t;
			
			btnOffensive.setBackgroundResource(currentLineup == Constant.LineupType.OFFENSIVE ? R.drawable.ff_lineup_button_offensive_on : R.drawable.ff_lineup_button_offensive_off);
			btnDefensive.setBackgroundResource(currentLineup == Constant.LineupType.OFFENSIVE ? R.drawable.ff_lineup_button_defensive_off : R.drawable.ff_lineup_button_defensive_on);
			
			// loadHuecos replaces contadores with the new side's counters, so updateTimers stops
			// updating the other side's slots.
			loadHuecos();
			
			new SimpleAnimation()
				.newAnimation(getView().findViewById(R.id.entrenamiento_rl_content_players), "alpha", 0, 1)
				.setDuration(300).start();
		}
	}

	/**
	 * Keeps only players flagged as training; each goes to the offensive or defensive map by
	 * position, keyed by its training slot.
	 */
	private void fillData() {
		entrenandoOff = new HashMap<Integer, Jugador>();
		entrenandoDef = new HashMap<Integer, Jugador>();
		
		for (Jugador j : Usuario.getInstance().getListaPlantilla()) {
			if (j.isEntrenando()) {
				// The improvement and training countdowns are reset to their initial values on every reload.
				j.setCountdownMejora(j.getCountdown_mejora_inicial());
				j.setTiempoRestanteEntrenamiento(j.getCountdown_entrenamiento_inicial());
				
				if(Functions.isOffensivePos(j.getPosicion()))
					entrenandoOff.put(j.getPosicionEntrenando(), j);
				else
					entrenandoDef.put(j.getPosicionEntrenando(), j);
			}
		}
		
		// Cancelling the old timer first prevents two tickers from calling updateTimers. The new
		// one fires at once and then every 1000 ms on the timer's own thread.
		if(t != null)
			t.cancel();
		t = new Timer();
		t.scheduleAtFixedRate(new TimerTask() {
			@Override
			public void run() {
				// An exception in a tick is dropped so the schedule keeps running; updateTimers
				// posts its view changes rather than making them on this thread.
				try { updateTimers(); }
				catch(Exception e) {}
			}
		}, 0, 1000);
	}

	private void loadTexts() {
		((TextView) getView().findViewById(R.id.cabecera_02_tv_titulo)).setText(Lang.get("seccion", "entrenamiento"));
		btnOffensive.setText(Lang.get("comun", "offense"));
		btnDefensive.setText(Lang.get("comun", "defense"));
	}

	/**
	 * Synchronized on the fragment like updateTimers, so a timer tick never reads contadores while
	 * it is being cleared and refilled.
	 */
	protected synchronized void loadHuecos() {
		contadores.clear();
		for (int i = 1; i < idHuecos.length; i++)
			loadDatosHueco(i);
	}

	/**
	 * Draws one slot of the visible side. An empty slot is either open (a tap opens the selector)
	 * or locked (a tap offers hiring or shows an alert). An occupied slot shows the player's card,
	 * the time left, and either the finished or the in-training controls.
	 */
	private void loadDatosHueco(final int hueco) {
		RelativeLayout lHueco = (RelativeLayout) getView().findViewById(idHuecos[hueco]);
		Jugador j;
		
		if(currentLineup == Constant.LineupType.OFFENSIVE)
			j = entrenandoOff.get(hueco);
		else
			j = entrenandoDef.get(hueco);
		
		if (j == null) {
			lHueco.findViewById(R.id.item_entrenamiento_hueco_rl_carta_peq).setVisibility(View.GONE);
			lHueco.findViewById(R.id.item_entrenamiento_hueco_ll_crono).setVisibility(View.GONE);
			lHueco.findViewById(R.id.item_entrenamiento_hueco_tv_terminar).setVisibility(View.GONE);
			lHueco.findViewById(R.id.item_entrenamiento_hueco_iv_sincargar_addplayer).setVisibility(View.VISIBLE);
			// Half of the coach's slot count, rounded down, is open on each side. With 6, the
			// check 3 > hueco-1 holds for slots 1 to 3 and fails for slot 4, so slots 4 and 5 are
			// locked; with 5, only slots 1 and 2 are open.
			if(Empleados.getSegundoEntrenadorEmp().getHuecosEntrenamiento()/2 > hueco-1){
				((ImageView)lHueco.findViewById(R.id.item_entrenamiento_hueco_iv_sincargar_addplayer)).setImageResource(R.drawable.ff_improve_button_empty);
				lHueco.findViewById(R.id.item_entrenamiento_hueco_iv_sincargar_addplayer).setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						// selectedPos is written before any card can be tapped, since cards react
						// only after this handler has returned.
						loadPlayerSelector();
						selectedPos = hueco;
					}
				});
				
				// Only the side being drawn records a free slot, which is why both sides are drawn
				// once before checkAndAddPlayer runs.
				if(currentLineup == Constant.LineupType.OFFENSIVE){
					if(firstOffenseFreeSlot == -1) firstOffenseFreeSlot = hueco;
				}
				else {
					if(firstDefenseFreeSlot == -1) firstDefenseFreeSlot = hueco;
				}
			}
			else {
				((ImageView)lHueco.findViewById(R.id.item_entrenamiento_hueco_iv_sincargar_addplayer)).setImageResource(R.drawable.ff_improve_button_blocked);
				lHueco.findViewById(R.id.item_entrenamiento_hueco_iv_sincargar_addplayer).setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View vv) {
						// A locked slot leads to the hire screen when that feature is unlocked,
						// and otherwise to an alert with a single accept button.
						if(Usuario.getInstance().isHireEmployerUnlocked())
							miInterfaz.cambiarDeFragment(new ContratarEmpleado());
						else {
							View v = Dialogs.createViewAlert(
								getActivity(), "",
								Lang.get("entrenamiento", "entrenador_bloqueado"), 0,
								Lang.get("comun", "btn_aceptar"), new OnClickListener(){
									@Override
									public void onClick(View v) {
										miInterfaz.removeLayerById(R.layout.inc_alerta);
									}
								}
							);
							
							miInterfaz.setLayer(v);
						}
					}
				});
			}
		}
		else {
			lHueco.findViewById(R.id.item_entrenamiento_hueco_iv_sincargar_addplayer).setVisibility(View.GONE);
			lHueco.findViewById(R.id.item_entrenamiento_hueco_rl_carta_peq).setVisibility(View.VISIBLE);
			lHueco.findViewById(R.id.item_entrenamiento_hueco_ll_crono).setVisibility(View.VISIBLE);
			lHueco.findViewById(R.id.item_entrenamiento_hueco_tv_terminar).setVisibility(View.VISIBLE);
			((TextView)lHueco.findViewById(R.id.item_entrenamiento_hueco_tv_terminar)).setText(Lang.get("entrenamiento", "acelerar"));
			
			((TextView) lHueco.findViewById(R.id.item_entrenamiento_hueco_tv_nombre_jugador)).setText(j.getNombre().charAt(0)+". "+j.getApellido().toUpperCase());
			((TextView) lHueco.findViewById(R.id.item_entrenamiento_hueco_tv_team_value)).setText(Functions.formatearNumero(j.getTotal_fantasy()));
			((TextView) lHueco.findViewById(R.id.item_entrenamiento_hueco_tv_tiempo)).setText(Functions.getFormattedTextFromSecs(j.getTiempoRestanteEntrenamiento()));
			
			// Progress of 100 or more draws the finished state, where a tap collects the player;
			// lower values draw the running countdown.
			if(j.getEf() >= 100) showPlayerFinished(lHueco, j, hueco);
			else showPlayerTraining(lHueco, j, hueco);
			
			DownloadSkinPlayer.setSkinJugador(lHueco.findViewById(R.id.item_entrenamiento_hueco_inc_player), j.getId(), Config.id_franquicia);
			
			lHueco.findViewById(R.id.item_entrenamiento_hueco_fl_bar).setVisibility(View.INVISIBLE);
			lHueco.findViewById(R.id.item_entrenamiento_hueco_iv_bar).setVisibility(View.INVISIBLE);
			
			// A counter is registered so that updateTimers can refresh this slot.
			Holder contador = new Holder();
			contador.posHueco = hueco;
			contador.jugador = j;
			// A false flag makes the first updateTimers tick grow the bar from zero with an
			// animation; later ticks set its height directly.
			contador.animated = false;
			
			contadores.add(contador);
		}
	}
	
	/**
	 * Sends op=quita for the player. Progress above barPercent3 sends it at once; lower progress
	 * first shows a confirmation whose warning text matches the progress range.
	 */
	private void stopTraining(int posHueco, final Jugador j) {
		final Runnable rQuitar = new Runnable() {
			@Override
			public void run() {
				// The redraw runs only when ErrorManager.check returns false for receivedData;
				// contadores is cleared under the fragment's lock because the timer thread may be
				// reading it.
				if (!ErrorManager.getInstance().check(receivedData)) {
					synchronized (Entrenamiento.this) {
						contadores.clear();
					}
					fillData();
					loadHuecos();
				}
			}
		};
		
		// e.g. ef 96 removes the player without asking, while ef 95 goes to the dialog.
		if(j.getEf() > barPercent3) {
			ConnectToServerAsyncTask quitarAT = new ConnectToServerAsyncTask();
			quitarAT.execute(new Connect_Holder(
				"entrenar.php",
				"op=quita&jugador=" + j.getId(),
				2,
				rFail,
				rQuitar
			));
		}
		else {
			// In the confirmation layer, the close and No buttons only remove the layer; Yes
			// removes it and sends the same quita request.
			View v = Layer.inflar(getActivity(), R.layout.inc_alerta_img, null, false);
			if (v != null) {
				v.setId(R.layout.inc_alerta_img);
				((ImageView)v.findViewById(R.id.inc_alerta_iv_cerrar)).setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						miInterfaz.removeLayerById(R.layout.inc_alerta_img);
					}
				});
				
				v.findViewById(R.id.inc_alerta_img_tv_cancelar).setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						miInterfaz.removeLayerById(R.layout.inc_alerta_img);
					}
				});
				
				v.findViewById(R.id.inc_alerta_img_tv_aceptar).setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						miInterfaz.removeLayerById(R.layout.inc_alerta_img);
						
						ConnectToServerAsyncTask quitarAT = new ConnectToServerAsyncTask();
						quitarAT.execute(new Connect_Holder(
							"entrenar.php",
							"op=quita&jugador=" + j.getId(),
							2,
							rFail,
							rQuitar
						));
					}
				});
				
				((TextView)v.findViewById(R.id.inc_alerta_img_tv_cancelar)).setText(Lang.get("comun", "no"));
				((TextView)v.findViewById(R.id.inc_alerta_img_tv_aceptar)).setText(Lang.get("comun", "si"));
				
				// Ranges follow getBarColor: ef 20 gives rango1, 45 gives rango2 and 80 gives
				// rango3. The boundary values 30 and 60 fall in the lower range because of the
				// order of the checks.
				String txt = "";
				if(j.getEf() <= barPercent1) txt = "quitar_entrenando_rango1";
				else if(j.getEf() >= barPercent1 && j.getEf() <= barPercent2) txt = "quitar_entrenando_rango2";
				else if(j.getEf() >= barPercent2 && j.getEf() <= barPercent3) txt = "quitar_entrenando_rango3";
				
				((TextView)v.findViewById(R.id.inc_alerta_img_tv_msg)).setText(Lang.get("entrenamiento", txt).replace("$$$", j.getNombre()));
				
				v.findViewById(R.id.inc_alerta_img_rl_jugador).setVisibility(View.VISIBLE);
				View inc_jugador_confirm = v.findViewById(R.id.inc_jugador_confirm);
				DownloadSkinPlayer.setSkinJugador(inc_jugador_confirm, j.getId(), Config.id_franquicia);
				String nombre = j.getNombre()+ " " + j.getApellido();
				((TextView) v.findViewById(R.id.inc_alerta_img_tv_nombre_jugador)).setText(nombre.toUpperCase().trim());
				
				miInterfaz.setLayer(v);
			}
		}
	}
	
	/*popup*/
	
	private void loadPlayerSelector() {
		// Builds the selector popup as a layer. Its header is coloured with the team colour, its
		// grid is bound to selAdapter, and it has an active-only toggle and a position filter
		// limited to the current side. Both controls refresh the list through selAdapter.update.
		playerSelOpened = true;
		playerSel = Layer.inflar(getActivity(), R.layout.inc_selector_general, null,
				false);
		
		if (playerSel != null) {
			playerSel.setId(R.layout.inc_selector_general);
			
			final View v1 = playerSel.findViewById(R.id.inc_popup_header_rl_bar);
			final View v2 = playerSel.findViewById(R.id.inc_popup_header_rl_title);
			final View v3 = playerSel.findViewById(R.id.inc_selector_ll_grid);
			
			v2.setBackgroundColor(Functions.getColorPrincipalTeam());
			
			final ImageView ve = (ImageView) playerSel.findViewById(R.id.inc_popup_header_iv_employed);
			ImageDownloader.setImageEmployed(ve, Empleados.TYPE_ENTRENADOR, Empleados.getSegundoEntrenadorEmp().getNivel(), Functions.getColorIdTeam());
			
			playerSel.findViewById(R.id.inc_popup_header_rl_title).setBackgroundColor(Functions.getColorPrincipalTeam());
			((TextView)playerSel.findViewById(R.id.inc_popup_header_tv_titulo)).setText(Lang.get("seccion", "entrenamiento"));
			((TextView)playerSel.findViewById(R.id.inc_popup_header_tv_titulo_desc)).setText(Lang.get("entrenamiento", "selecciona_jugador"));
			((GridView)playerSel.findViewById(R.id.inc_selector_general_gv)).setAdapter(selAdapter);
			
			final ImageView activeFilter = (ImageView) playerSel.findViewById(R.id.inc_selector_general_iv_active);
			activeFilter.setVisibility(View.VISIBLE);
			activeFilter.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					filteredActive = !filteredActive;
					activeFilter.setImageResource(filteredActive ? R.drawable.ff_training_button_active_on : R.drawable.ff_training_button_active_off);
					selAdapter.update();
				}
			});
			
			// A new filter is made each time the popup opens, and it must exist before
			// selAdapter.update runs, since add reads its filtered position.
			filter = new PlayerFilter(
				(TextView)playerSel.findViewById(R.id.inc_selector_tv_filter),
				playerSel.findViewById(R.id.inc_selector_ll_filters)
			);
			
			filter.addPropertyChangeListener(new PropertyChangeListener(){
				@Override
				public void propertyChange(PropertyChangeEvent event) {
					selAdapter.update();
				}
			});
			
			if(currentLineup == Constant.LineupType.OFFENSIVE){
				filter.setOffenseVisibility(View.VISIBLE);
				filter.setDefenseVisibility(View.GONE);
				filter.setAllTextId("all_offensive_line");
			}
			else {
				filter.setOffenseVisibility(View.GONE);
				filter.setDefenseVisibility(View.VISIBLE);
				filter.setAllTextId("all_defensive_line");
			}
			
			playerSel.findViewById(R.id.inc_popup_header_iv_close).setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					closePlayerSelector();
				}
			});
			
			// Fills the grid once the filter and its side are set.
			selAdapter.update();
			
			// Posted so the slide-in starts after the current UI pass, on views already placed in
			// the layer.
			ve.post(new Runnable() {
				@Override
				public void run() {
					DialogsAnimations.showEnterSlidePopup(v1, v2, v3, ve);
				}
			});
			
			miInterfaz.setLayer(playerSel);
		}
	}
	
	/**
	 * Slides the popup out; the layer is removed and playerSelOpened cleared only when the exit
	 * animation calls back.
	 */
	private void closePlayerSelector() {
		final View v1 = playerSel.findViewById(R.id.inc_popup_header_rl_bar);
		final View v2 = playerSel.findViewById(R.id.inc_popup_header_rl_title);
		final View v3 = playerSel.findViewById(R.id.inc_selector_ll_grid);
		final ImageView ve = (ImageView) playerSel.findViewById(R.id.inc_popup_header_iv_employed);
		
		DialogsAnimations.showExitSlidePopup(v1, v2, v3, ve, new Runnable() {
			@Override
			public void run() {
				miInterfaz.removeLayerById(R.layout.inc_selector_general);
				playerSelOpened = false;
			}
		});
	}
	
	/**
	 * Asks the server to put the player in slot posHueco; on success the data and slots are
	 * rebuilt and the selector layer is removed.
	 */
	private void startTraining(int posHueco, Jugador j){
		final Runnable rEntrena = new Runnable() {
			@Override
			public void run() {
				if (!ErrorManager.getInstance().check(receivedData)) {
					contadores.clear();
					fillData();
					loadHuecos();
					miInterfaz.removeLayerById(R.layout.inc_selector_general);
				}
			}
		};
		
		ConnectToServerAsyncTask entrenaAT = new ConnectToServerAsyncTask();
		entrenaAT.execute(new Connect_Holder(
			"entrenar.php",
			"op=entrena&jugador="+j.getId()+"&posicion_entrenando="+posHueco,
			2,
			rFail,
			rEntrena
		));
	}
	
	/*counters*/
	
	private class Holder {
		/**
		 * One Holder per occupied slot on the visible side; jugador is the roster object whose
		 * countdown and ef updateTimers reads and writes.
		 */
		Jugador jugador;
		int posHueco;
		boolean animated;
	}
	
	/**
	 * Finished state: only the slot background stays tappable, and it collects the player through
	 * stopTraining, which skips confirmation once ef is above barPercent3.
	 */
	private void showPlayerFinished(View lHueco, final Jugador j, final int hueco) {
		lHueco.findViewById(R.id.item_entrenamiento_hueco_ll_crono).setVisibility(View.INVISIBLE);
		lHueco.findViewById(R.id.item_entrenamiento_hueco_iv_icon_training).setVisibility(View.GONE);
		lHueco.findViewById(R.id.item_entrenamiento_hueco_iv_close).setVisibility(View.GONE);
		lHueco.findViewById(R.id.item_entrenamiento_hueco_iv_icon_training).clearAnimation();
		lHueco.findViewById(R.id.item_entrenamiento_hueco_iv_icon_ok).setVisibility(View.VISIBLE);
		((TextView)lHueco.findViewById(R.id.item_entrenamiento_hueco_tv_terminar)).setVisibility(View.GONE);
		lHueco.findViewById(R.id.item_entrenamiento_huevo_iv_bg).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				stopTraining(hueco, j);
			}
		});
		
		// setOnClickListener had made these views clickable in the in-training state, so they are
		// switched off here; showPlayerTraining does the reverse for the background.
		lHueco.findViewById(R.id.item_entrenamiento_hueco_iv_close).setClickable(false);
		lHueco.findViewById(R.id.item_entrenamiento_huevo_rl_player).setClickable(false);
		lHueco.findViewById(R.id.item_entrenamiento_hueco_tv_terminar).setClickable(false);
	}
	
	/**
	 * In-training state: a pulsing icon is shown, the accelerate button calls forzeEndTraining,
	 * the close button calls stopTraining, and a tap on the card opens the player sheet through
	 * FichaJugador.show.
	 */
	private void showPlayerTraining(View lHueco, final Jugador j, final int hueco) {
		lHueco.findViewById(R.id.item_entrenamiento_hueco_ll_crono).setVisibility(View.VISIBLE);
		lHueco.findViewById(R.id.item_entrenamiento_hueco_iv_icon_ok).setVisibility(View.GONE);
		
		Animation anim = AnimationUtils.loadAnimation(getActivity(), R.anim.pulse);
		anim.setDuration(300);
		lHueco.findViewById(R.id.item_entrenamiento_hueco_iv_icon_training).setVisibility(View.VISIBLE);
		lHueco.findViewById(R.id.item_entrenamiento_hueco_iv_icon_training).startAnimation(anim);
		lHueco.findViewById(R.id.item_entrenamiento_hueco_iv_close).setVisibility(View.VISIBLE);
		((TextView)lHueco.findViewById(R.id.item_entrenamiento_hueco_tv_terminar)).setText(Lang.get("entrenamiento", "acelerar"));
		
		lHueco.findViewById(R.id.item_entrenamiento_hueco_tv_terminar).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				forzeEndTraining(hueco, j);
			}
		});
		
		lHueco.findViewById(R.id.item_entrenamiento_hueco_iv_close).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				stopTraining(hueco, j);
			}
		});
		
		lHueco.findViewById(R.id.item_entrenamiento_huevo_rl_player).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				FichaJugador.show(
					Config.id_franquicia,
					FichaJugador.FICHA_JUGADOR_NORMAL,
					j, Entrenamiento.this
				);
			}
		});
		
		lHueco.findViewById(R.id.item_entrenamiento_huevo_iv_bg).setClickable(false);
	}
	
	/**
	 * Runs on the timer thread once per second. It iterates a copy of contadores so finished
	 * holders can be removed mid-loop, and it posts every view change to the slot's view.
	 */
	private synchronized void updateTimers() {
		for (final Holder h : new ArrayList<Holder>(contadores)) {
			final View hueco = getView().findViewById(idHuecos[h.posHueco]);
			
			// Skips holders whose player's side differs from currentLineup, e.g. a defensive
			// player's holder while the offensive tab is shown.
			if((!Functions.isOffensivePos(h.jugador.getPosicion()) || currentLineup != Constant.LineupType.OFFENSIVE)
				&& (Functions.isOffensivePos(h.jugador.getPosicion()) || currentLineup != Constant.LineupType.DEFENSIVE))
				continue;
			
			// Time left below zero or ef of 100 or more removes the holder and posts the finished
			// state; the progress update below still runs for it on this tick.
			if(h.jugador.getTiempoRestanteEntrenamiento() < 0 || h.jugador.getEf() >= 100){
				contadores.remove(h);
				if(hueco != null) hueco.post(new Runnable() {
					@Override
					public void run() {
						showPlayerFinished(hueco, h.jugador, h.posHueco);
					}
				});
			}
			
			if(hueco == null)
				break;
			
			hueco.post(new Runnable() {
				@Override
				public void run() {
					int tiempo_restante = h.jugador.getTiempoRestanteEntrenamiento();
					if(hueco.findViewById(R.id.item_entrenamiento_hueco_tv_tiempo) != null){
						((TextView) hueco.findViewById(R.id.item_entrenamiento_hueco_tv_tiempo))
							.setText(Functions.getFormattedTextFromSecs(tiempo_restante));
						
						// Progress comes from the time left: xRestante =
						// config_velocidad_entrenamiento / 60 × seconds left, and ef = 100 −
						// xRestante. E.g. with a config value of 1 and 3000 seconds left,
						// xRestante is 50 and ef becomes 50; a negative xRestante forces ef to
						// 100.
						float xRestante = Config.config_velocidad_entrenamiento / 60f * ((float)tiempo_restante);
						float xCompletado = (xRestante < 0 ? 100 : 100 - xRestante);
						h.jugador.setEf((int) xCompletado);
						
						FrameLayout fl = (FrameLayout)hueco.findViewById(R.id.item_entrenamiento_hueco_fl_bar);
						ImageView hex = (ImageView)hueco.findViewById(R.id.item_entrenamiento_hueco_iv_bar);
						hex.setColorFilter(getBarColor(h.jugador.getEf()));
						
						// First tick: the bar grows from 0 to ef percent of the _110dp dimension
						// in 300 ms. E.g. ef 40 on a 110 px total gives a 44 px fill, and the bar
						// image moves from −110 to −66.
						if(!h.animated){
							float totalHeight = getResources().getDimension(R.dimen._110dp);
							float height = h.jugador.getEf() * totalHeight / 100f;
							
							SimpleAnimation barAnim = new SimpleAnimation();
							barAnim.setDurationDefault(300);
							barAnim.newAnimation(fl, "height", 0, height);
							barAnim.newAnimation(hex, "translationY", -totalHeight, -(totalHeight-height)).playWithLast();
							barAnim.start();
							
							h.animated = true;
						}
						else {
							// Later ticks use the measured image height instead, and set the fill
							// and offset without animating.
							float totalHeight = hex.getHeight();
							float height = (h.jugador.getEf() * totalHeight / 100f);
							
							fl.getLayoutParams().height = (int) height;
							hex.setTranslationY(-(totalHeight-height));
						}
						
						((TextView) hueco.findViewById(R.id.item_entrenamiento_hueco_tv_tiempo))
							.setText(Functions.getFormattedTextFromSecs(h.jugador.getTiempoRestanteEntrenamiento()));
					}
				}
			});
			
			// Time left is clamped to 0 once it reaches zero or below.
			if(h.jugador.getTiempoRestanteEntrenamiento() <= 0)
				h.jugador.setTiempoRestanteEntrenamiento(0);
		}
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
	}
	
	@Override
	public void onDestroyView() {
		// Cancelling the timer here stops updateTimers from running after the view is destroyed;
		// contadores and selAdapter are dropped with it.
		if(t != null){
			t.cancel();
			t = null;
		}
		
		if(contadores != null) {
			contadores.clear();
			contadores = null;
		}
		
		selAdapter = null;
		
		super.onDestroyView();
	}
	
	/**
	 * Offers to finish training at once for ceil(seconds left / 1800) escudos; e.g. 4000 seconds
	 * gives ceil(2.22) = 3, and exactly 1800 seconds gives 1.
	 */
	private synchronized void forzeEndTraining(int posHueco, final Jugador j){
		final Runnable rTermina = new Runnable() {
			@Override
			public void run() {
				// On success a GameAnalytics design event is sent only when
				// config_gameanalytics_abierto is true; its value uses the same cost formula on
				// the player's time left at that moment. The data and slots are then rebuilt.
				if (!ErrorManager.getInstance().check(receivedData)) {
					if(Config.config_gameanalytics_abierto)
						GameAnalytics.newDesignEvent("CoinsGastadas:EntrenarJugador", (int)Math.ceil(j.getTiempoRestanteEntrenamiento()/1800f));
					
					contadores.clear();
					fillData();
					loadHuecos();
				}
			}
		};
		
		View v = Layer.inflar(getActivity(), R.layout.inc_alerta_img, null, false);
		if (v != null) {
			v.setId(R.layout.inc_alerta_img);
			int coste = (int)Math.ceil(j.getTiempoRestanteEntrenamiento()/1800f);
			
			// When the cost exceeds the user's escudos, the no-escudos error is shown instead and
			// the inflated layer is never added.
			if(coste > Usuario.getInstance().getEscudos()){
				ErrorHandler.loadErrorNoEscudos((MainActivity) miInterfaz);
				return;
			}
			
			((TextView)v.findViewById(R.id.inc_alerta_img_tv_msg)).setText(
				Functions.replaceText(
					Lang.get("entrenamiento", "completar_entrenamiento"),
					j.getNombre(),
					coste+""
				)
			);
			
			((TextView)v.findViewById(R.id.inc_alerta_img_tv_aceptar)).setText(Lang.get("comun", "si"));
			((TextView)v.findViewById(R.id.inc_alerta_img_tv_cancelar)).setText(Lang.get("comun", "no"));
			
			((ImageView)v.findViewById(R.id.inc_alerta_iv_cerrar)).setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					miInterfaz.removeLayerById(R.layout.inc_alerta_img);
				}
			});
			
			v.findViewById(R.id.inc_alerta_img_tv_cancelar).setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					miInterfaz.removeLayerById(R.layout.inc_alerta_img);
				}
			});
			
			v.findViewById(R.id.inc_alerta_img_tv_aceptar).setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					// The layer is removed right after the request starts, without waiting for the
					// answer.
					ConnectToServerAsyncTask terminaAT = new ConnectToServerAsyncTask();
					terminaAT.execute(new Connect_Holder(
						"entrenar.php",
						"op=termina&jugador="+j.getId(),
						2,
						rFail,
						rTermina
					));
					
					miInterfaz.removeLayerById(R.layout.inc_alerta_img);
				}
			});
			
			v.findViewById(R.id.inc_alerta_img_rl_jugador).setVisibility(View.VISIBLE);
			View inc_jugador_confirm = v.findViewById(R.id.inc_jugador_confirm);
			DownloadSkinPlayer.setSkinJugador(inc_jugador_confirm, j.getId(), Config.id_franquicia);
			String nombre = j.getNombre()+ " " + j.getApellido();
			((TextView) v.findViewById(R.id.inc_alerta_img_tv_nombre_jugador)).setText(nombre.toUpperCase().trim());
			
			miInterfaz.setLayer(v);
		}
	}
	
	@Override
	public void onStart() {
		super.onStart();
	}
	
	@Override
	public void onStop() {
		super.onStop();
	}

	/**
	 * Tells the user why a busy player cannot be picked. State 3 offers a button that closes the
	 * alert and the selector, ends this fragment and opens MejorarJugador; state 5 shows a single
	 * close button.
	 */
	private void loadAlertaNoEntrenar(Jugador j){
		View v = null;
		String title = Lang.get("alertas", "jugador_ocupado");
		String desc;
		String btnAccept = Lang.get("comun", "ver");
		String btnCancel = Lang.get("comun", "btn_cancelar");
		
		final OnClickListener onCancelListener = new OnClickListener() {
			@Override
			public void onClick(View v) {
				miInterfaz.removeLayerById(R.layout.inc_alerta);
			}
		};
		
		final OnClickListener onAcceptListener = new OnClickListener() {
			@Override
			public void onClick(View v) {
				miInterfaz.removeLayerById(R.layout.inc_alerta);
				miInterfaz.removeLayerById(R.layout.inc_selector_general);
				miInterfaz.finishFragment();
				
				Fragment frg = new MejorarJugador();
				if(frg != null) miInterfaz.cambiarDeFragment(frg);
			}
		};
		
		// 3: player is being improved
		if(j.getEstadoJugador() == 3){
			desc = Lang.get("error", "msg_ko_entrenar_mejorando").replace("$$$", j.getNombre()+" "+j.getApellido());
			
			v = Dialogs.createViewConfirm(
				getActivity(), title, desc, 0, 
				Empleados.TYPE_ENTRENADOR, Empleados.getSegundoEntrenadorEmp().getNivel(),
				onAcceptListener, onCancelListener);
			
			((TextView)v.findViewById(R.id.inc_alerta_tv_aceptar)).setText(btnAccept);
			((TextView)v.findViewById(R.id.inc_alerta_tv_cancelar)).setText(btnCancel);
		}
		// 5: player is working
		else if(j.getEstadoJugador() == 5){
			desc = Lang.get("error", "msg_ko_entrenar_trabajando").replace("$$$", j.getNombre()+" "+j.getApellido());
			btnAccept = Lang.get("comun", "cerrar");
			
			v = Dialogs.createViewAlert(
				getActivity(), title, desc, 0,
				btnAccept, new OnClickListener() {
					@Override
					public void onClick(View v) {
						miInterfaz.removeLayerById(R.layout.inc_alerta);
					}
				}, Empleados.TYPE_ENTRENADOR, Empleados.getSegundoEntrenadorEmp().getNivel()
			);
		}
		
		// v stays null for any other state, so nothing is shown.
		if(v != null)
			miInterfaz.setLayer(v);
	}
	
	/**
	 * Grid adapter for the selector popup; update rebuilds its list from the roster, and getView
	 * reads from it.
	 */
	private class SelectorAdapter extends BaseAdapter {
		private List<Jugador> list = new ArrayList<Jugador>();

		public void clear() {
			this.list.clear();
		}

		@Override
		public int getCount() {
			return list.size();
		}

		/**
		 * Clears the list, refills it from the roster and notifies the grid, so the grid redraws
		 * with the current filters and side.
		 */
		public void update() {
			clear();
			add();
			this.notifyDataSetChanged();
		}

		@Override
		public Jugador getItem(int position) {
			return list.get(position);
		}

		@Override
		public long getItemId(int id) {
			// Every item reports id 0.
			return 0;
		}

		/**
		 * Reuses row views through ViewHolder tags. Busy players (states 5 and 3) are drawn at
		 * half opacity and open loadAlertaNoEntrenar when tapped; tapping any other player starts
		 * training in selectedPos.
		 */
		@Override
		public View getView(int position, View view, ViewGroup parent) {
			final Jugador j = list.get(position);
			final ViewHolder vh;
			
			if(view == null){
				view = LayoutInflater.from(getActivity()).inflate(R.layout.item_selector_general, parent, false);
				vh = new ViewHolder();
				vh.item_selector_general_carta = (RelativeLayout) view.findViewById(R.id.item_selector_general);
				vh.item_selector_general_rl_jugador = (RelativeLayout) view.findViewById(R.id.item_selector_general_rl_jugador);
				vh.item_selector_general_tv_team_value = (TextView) view.findViewById(R.id.item_selector_general_tv_team_value);
				vh.item_selector_general_tv_nombre = (TextView) view.findViewById(R.id.item_selector_general_tv_nombre_jugador);
				vh.item_selector_general_iv_pos = (ImageView) view.findViewById(R.id.item_selector_general_iv_pos);
				vh.item_selector_general_tv_posreal = (TextView) view.findViewById(R.id.item_selector_general_tv_posreal);
				vh.item_selector_general_iv_nivel = (ImageView) view.findViewById(R.id.item_selector_general_iv_nivel);
				vh.item_selector_general_iv_active = (ImageView) view.findViewById(R.id.item_selector_general_iv_active);
				vh.item_selector_general_fl_bar = (FrameLayout) view.findViewById(R.id.item_selector_general_fl_training_bar);
				vh.item_selector_general_iv_bar = (ImageView) view.findViewById(R.id.item_selector_general_iv_training_bar);
				view.setTag(vh);
			}
			else vh = (ViewHolder)view.getTag();
			
			DownloadSkinPlayer.setSkinJugador(vh.item_selector_general_rl_jugador, j.getId(), Config.id_franquicia);
			
			vh.item_selector_general_tv_nombre.setText(j.getNombre().charAt(0)+ ". "+ j.getApellido().toUpperCase());
			vh.item_selector_general_tv_team_value.setText(Functions.formatearNumero(j.getTotal_fantasy()));
			vh.item_selector_general_iv_pos.setImageDrawable(getResources().getDrawable(Functions.getIdImgPosPlayer(j.getPosicion())));
			vh.item_selector_general_tv_posreal.setText(j.getPosicionReal());
			vh.item_selector_general_iv_nivel.setVisibility(View.INVISIBLE);
			// The active marker is shown for every player not on the bench.
			vh.item_selector_general_iv_active.setVisibility(j.getId_pos_campo() == Constant.PlayerFieldPos.BENCH.ordinal() ? View.INVISIBLE : View.VISIBLE);
			
			// For position codes 1 and 7 the real-position text is hidden.
			if(j.getPosicion() == 1 || j.getPosicion() == 7)
				vh.item_selector_general_tv_posreal.setVisibility(View.GONE);
			else vh.item_selector_general_tv_posreal.setVisibility(View.VISIBLE);
			
			// 5: working, 3: being improved
			if(j.getEstadoJugador() == 5 || j.getEstadoJugador() == 3){
				vh.item_selector_general_carta.setAlpha(0.5f);
				vh.item_selector_general_carta.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						loadAlertaNoEntrenar(j);
					}
				});
			}
			else{
				vh.item_selector_general_carta.setAlpha(1);
				vh.item_selector_general_carta.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						startTraining(selectedPos, j);
					}
				});
			}
			
			// The offset is reset before the post because a recycled row keeps the previous
			// player's translation.
			vh.item_selector_general_iv_bar.setTranslationY(0);
			vh.item_selector_general_iv_bar.setColorFilter(getBarColor(j.getEf()));
			// Posted so getHeight returns the laid-out height; the fill then grows to ef percent
			// of it, e.g. ef 50 on a 120 px image gives 60 px.
			vh.item_selector_general_iv_bar.post(new Runnable() {
				@Override
				public void run() {
					float totalHeight = vh.item_selector_general_iv_bar.getHeight();
					float h = j.getEf() * totalHeight / 100f;
					
					SimpleAnimation barAnim = new SimpleAnimation();
					barAnim.newAnimation(vh.item_selector_general_fl_bar, "height", 0, h);
					barAnim.newAnimation(vh.item_selector_general_iv_bar, "translationY", -totalHeight, -(totalHeight-h)).playWithLast();
					barAnim.start();
				}
			});

			return view;
		}

		/**
		 * Lists a player who is not training, not on the bench while filteredActive is true, on
		 * the current side, and in the filtered position, where 0 means any position. The list is
		 * cleared first so repeated calls do not duplicate rows, then sorted with
		 * CompararPorPosiciones.
		 */
		public void add() {
			this.list.clear();
			if (Usuario.getInstance().getListaPlantilla() != null) {
				for (Jugador j : Usuario.getInstance().getListaPlantilla())
					if ((!filteredActive || j.getId_pos_campo() != Constant.PlayerFieldPos.BENCH.ordinal()) && !j.isEntrenando())
						if((Functions.isOffensivePos(j.getPosicion()) && currentLineup == Constant.LineupType.OFFENSIVE) || (!Functions.isOffensivePos(j.getPosicion()) && currentLineup == Constant.LineupType.DEFENSIVE))
							if (j.getPosicion() == filter.getFilteredPosition() || (filter.getFilteredPosition() == 0)) {
								list.add(j);
				}
				Collections.sort(this.list, new Functions.CompararPorPosiciones());
			}
		}

		private class ViewHolder {
			RelativeLayout item_selector_general_carta;
			RelativeLayout item_selector_general_rl_jugador;
			TextView item_selector_general_tv_nombre;
			TextView item_selector_general_tv_team_value;
			ImageView item_selector_general_iv_pos;
			TextView item_selector_general_tv_posreal;
			ImageView item_selector_general_iv_nivel;
			ImageView item_selector_general_iv_active;
			FrameLayout item_selector_general_fl_bar;
			ImageView item_selector_general_iv_bar;
		}
	}
	/**
	 * Picks one of four bar colours using the barPercent thresholds: up to 30 the first, 31 to 60
	 * the second, 61 to 95 the third and above 95 the fourth. E.g. 60 gives the second colour and
	 * 96 the fourth.
	 */
	private int getBarColor(int ef) {
		return ef <= barPercent1 ? Color.parseColor("#C54141") :
			   ef >= barPercent1 && ef <= barPercent2 ? Color.parseColor("#D07E34") :
		       ef >= barPercent2 && ef <= barPercent3 ? Color.parseColor("#E6BA41") : Color.parseColor("#13A767");
	}
}
