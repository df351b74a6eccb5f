/*
 * Shows the result of a finished match from a JSON payload passed in the fragment arguments: an
 * animated scoreboard that counts both scores up, a win or loss banner, the reward, and an
 * expandable statistics panel with quarter scores, per-side leaders and circular stat gauges.
 * onActivityCreated picks the match object, then fills and hides the views. The entry animation
 * starts a 30 ms counting loop, and when that loop ends it runs onEndCounting to reveal the rest.
 * isVictory, set while loading resources, later drives the ad choice and the achievement check, so
 * those steps must follow loadResources. Leader and game-stat animations run once each: the first
 * is started by the stats button, the second by scrolling the game-stats block into view.
 */
package com.fennenex.core.challenges;

import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.fennenex.ads.AdsConfig;
import com.fennenex.ads.AdsDialogs;
import com.fennenex.ads.AdsPercents;
import com.fennenex.commons.CommonFragment;
import com.fennenex.controllers.MissionController;
import com.fennenex.core.FichaEquipo;
import com.fennenex.core.Hitos;
import com.fennenex.core.LevelUp;
import com.fennenex.core.MainActivity;
import com.fennenex.core.tournaments.TorneoReward;
import com.fennenex.data.GPSAchievements;
import com.fennenex.data.Lang;
import com.fennenex.data.Usuario;
import com.fennenex.error.ErrorHandler;
import com.fennenex.imagedownloader.DownloadSkinPlayer;
import com.fennenex.lib.ads.AdsManager;
import com.fennenex.lib.animations.SimpleAnimation;
import com.fennenex.lib.views.CircleProgressBarView;
import com.fennenex.memory.LiberarMemoria;
import com.fennenex.nflpamanager14.R;
import com.fennenex.tools.Functions;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Relies on members inherited from CommonFragment that are used here but not declared:
 * receivedData, miInterfaz, iMisiones and idr.
 */
public class RetosResultado extends CommonFragment {
	/**
	 * Argument key whose string value onActivityCreated parses as JSON into receivedData.
	 */
	public static final String RECEIVED_DATA = "received_data";
	/**
	 * Match block chosen from receivedData in onActivityCreated; every loader and listener reads
	 * from it, and onDestroyView clears it.
	 */
	private JSONObject miPartidoJSON;

	/**
	 * Static, so the count survives across instances for the life of the process and grows by one
	 * with each defeat screen; it is passed to AdsDialogs.showOnLoseGames.
	 */
	private static int numDefeats = 0;
	/**
	 * True when the signed-in user owns the local team; decides whether the local score counts as
	 * the user's score.
	 */
	private boolean casa = true;
	/**
	 * Indexed by digit value, so lcdNumbers[7] is the image for seven.
	 */
	private int[] lcdNumbers = new int[]{R.drawable.ff_score_scoreboard_numberon_0, R.drawable.ff_score_scoreboard_numberon_1,
											R.drawable.ff_score_scoreboard_numberon_2, R.drawable.ff_score_scoreboard_numberon_3,
											R.drawable.ff_score_scoreboard_numberon_4, R.drawable.ff_score_scoreboard_numberon_5,
											R.drawable.ff_score_scoreboard_numberon_6, R.drawable.ff_score_scoreboard_numberon_7,
											R.drawable.ff_score_scoreboard_numberon_8, R.drawable.ff_score_scoreboard_numberon_9};
	/**
	 * Index 0 holds the tens digit and index 1 the units digit, as showLCDNumbers fills them.
	 */
	private ImageView[] lcdLocal = new ImageView[2];
	private ImageView[] lcdVisit = new ImageView[2];
	private int ptosLocal;
	private int ptosVisit;
	/**
	 * Values currently shown on the LCDs; each counting tick moves them one step toward ptosLocal
	 * and ptosVisit.
	 */
	private int currentPtosLocal = 0;
	private int currentPtosVisit = 0;
	private Handler countingHandler;
	/**
	 * Built in loadResources and run by nextCounting once both counters reach their targets.
	 */
	private Runnable onEndCounting;
	private TextView btnStats;
	
	/**
	 * Once-only flags, so the game-stats gauges and the leader portraits animate a single time per
	 * view.
	 */
	private boolean gamestatsAnimated = false;
	private boolean gameleadersAnimated = false;
	/**
	 * statsShowed means the panel is expanded; statsShowing means a collapse animation is running,
	 * during which clicks on the stats button are ignored.
	 */
	private boolean statsShowed = false;
	private boolean statsShowing = false;
	/**
	 * Expanded height of the stats panel, measured on the first expansion; -1 until then, and the
	 * collapse animation starts from it.
	 */
	private int statsHeight= -1;
	/**
	 * Key fragments joined with "local_" or "visitante_" and suffixes to form resumen keys, e.g.
	 * "local_pass_lead". They are also compared with ==, which matches only when callers pass
	 * these same constant objects.
	 */
	private static String STAT_PASS = "pass";
	private static String STAT_RUSH = "rush";
	private static String STAT_REC = "rec";
	private static String STAT_OFFYDS = "yd";
	private static String STAT_TURNOVERS = "lost";
	private static String STAT_TIMEPOSS = "adv";
	/**
	 * Set only in loadResources; loadAds and checkLogros read it afterwards.
	 */
	private boolean isVictory = false;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return inflater.inflate(R.layout.retos_resultado, container, false);
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		
		// Parses only a non-empty string; on a JSONException the message is logged and
		// receivedData keeps whatever value it already had.
		if(getArguments() != null && getArguments().getString(RECEIVED_DATA) != null && ! getArguments().getString(RECEIVED_DATA).isEmpty()){
			try {
				receivedData = new JSONObject(getArguments().getString(RECEIVED_DATA));
			} catch (JSONException e) {
				Functions.myLog("error", e.getMessage());
			}
		}
		
		/*
			Elegimos los datos del partido: mi_partido, sprint o el propio bloque de datos
		 */
		if( receivedData.optJSONObject("datos") != null ){
			// Whichever object is picked must carry local, visitante, partido and stats, since the
			// loaders below read them without null checks.
			if( receivedData.optJSONObject("datos").optJSONObject("mi_partido") != null ) {
				miPartidoJSON = receivedData.optJSONObject("datos").optJSONObject("mi_partido");
			}else if( receivedData.optJSONObject("datos").optJSONObject("sprint") != null ){
				miPartidoJSON = receivedData.optJSONObject("datos").optJSONObject("sprint");
			}else{
				miPartidoJSON = receivedData.optJSONObject("datos");
			}
		}else{
			miPartidoJSON = receivedData;
		}
		// The user is at home when the local team's id equals the user id; in every other case the
		// user is treated as the visitor.
		casa = miPartidoJSON.optJSONObject("local").optInt("id") == Usuario.getInstance().getUserId();
		miInterfaz.setTabsVisibles(true);
		// Handler bound to the thread creating the fragment; nextCounting posts its ticks on it.
		countingHandler = new Handler();
		setCabeceraLayout();
		// loadResources must run before loadTextos, which calls setText on the btnStats it
		// assigns, and before checkLogros, which reads the isVictory it sets.
		loadResources();
		loadTextos();
		setListeners();
		loadDatosPartido();
		loadStats();
		// After the views are filled, the reward and equipment dialogs, the achievement check,
		// level-up, mission collection and milestone dialogs are started in this order.
		checkRewardsAndEquipments();
		checkLogros();
		LevelUp.show(this);
		MissionController.getInstance().launchRecogerLastMision(miInterfaz, iMisiones, getActivity());
		Hitos.show(this);
	}
	
	/**
	 * Acts only when datos exists. With both a reward and a tournament, the tournament reward
	 * dialog comes first and its callback then shows the equipment message and the tournament-win
	 * ad; otherwise the equipment message is shown right away. Without datos neither runs.
	 */
	private void checkRewardsAndEquipments(){
		if(receivedData.optJSONObject("datos") != null) {
			if(!receivedData.optJSONObject("datos").isNull("recompensa") && !receivedData.optJSONObject("datos").isNull("torneo")){
				TorneoReward.show(receivedData.optJSONObject("datos"), this, new Runnable() {
					@Override
					public void run() {
						checkEquipments();
						AdsDialogs.showOnWinTournament((MainActivity) miInterfaz);
					}
				});
			}else{
				checkEquipments();
			}
		}
	}
	
	/**
	 * Reads usuario.mensaje; a tipo of 3 or 4 goes to loadNuevoItem, and any other number goes to
	 * ErrorHandler.loadNoEquipamientos. A missing tipo makes getString throw a JSONException,
	 * which is caught and printed, so no message is shown.
	 */
	private void checkEquipments(){
		if(receivedData != null && !receivedData.isNull("usuario")){
			try {
				JSONObject msj = receivedData.optJSONObject("usuario").optJSONObject("mensaje");
				if(msj != null)
				{
					switch(Integer.parseInt(receivedData.optJSONObject("usuario").optJSONObject("mensaje").getString("tipo")))
					{
						case 3:
						case 4:
							loadNuevoItem(msj);
							break;
						default:
							ErrorHandler.loadNoEquipamientos(this, msj);
							break;
					}
				}
			}
			catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * Counts an achievement victory only for a win outside a tournament; isNull is true both when
	 * torneo is absent and when it holds JSON null.
	 */
	private void checkLogros(){
		if(receivedData.optJSONObject("datos") != null) {
			if (isVictory && receivedData.optJSONObject("datos").isNull("torneo")){
				GPSAchievements.increaseVictory();
			}
		}
	}
	
	private void loadDatosPartido(){
		if(miPartidoJSON.optJSONObject("recompensa") != null){
			// Experience takes precedence over budget; -1 as the fallback marks a missing key, so
			// a reward with neither key leaves the reward text and icon untouched.
			if(miPartidoJSON.optJSONObject("recompensa").optInt("experiencia", -1) != -1){
				((TextView) getView().findViewById(R.id.retos_resultado_tv_recompensa)).setText(Functions.formatearNumero(miPartidoJSON.optJSONObject("recompensa").optInt("experiencia")));
				((ImageView) getView().findViewById(R.id.retos_resultado_iv_recompensa)).setImageResource(R.drawable.ff_iconmini_experience);
			}else if(miPartidoJSON.optJSONObject("recompensa").optInt("presupuesto", -1) != -1){
				((TextView) getView().findViewById(R.id.retos_resultado_tv_recompensa)).setText(Functions.formatearNumero(miPartidoJSON.optJSONObject("recompensa").optInt("presupuesto")));
				((ImageView) getView().findViewById(R.id.retos_resultado_iv_recompensa)).setImageResource(R.drawable.ff_iconmini_cash);
			}
		}
		
		// Team values arrive as strings and are parsed with Integer.parseInt before formatting.
		String tv_visit = miPartidoJSON.optJSONObject("partido").optString("tv_visitante");
		String tv_local = miPartidoJSON.optJSONObject("partido").optString("tv_local");
		
		((TextView) getView().findViewById(R.id.retos_resultado_tv_nombre_eq1)).setText(miPartidoJSON.optJSONObject("local").optString("nombre_equipo"));
		((TextView) getView().findViewById(R.id.retos_resultado_tv_value_eq1)).setText(Functions.formatearNumero(Integer.parseInt(tv_local)));
		((TextView) getView().findViewById(R.id.retos_resultado_tv_nombre_eq2)).setText(miPartidoJSON.optJSONObject("visitante").optString("nombre_equipo"));
		((TextView) getView().findViewById(R.id.retos_resultado_tv_value_eq2)).setText(Functions.formatearNumero(Integer.parseInt(tv_visit)));
	}
	
	/**
	 * Fills fixed labels from Lang; btnStats must already be assigned by loadResources.
	 */
	private void loadTextos(){
		((TextView) getView().findViewById(R.id.cabecera_02_tv_titulo)).setText(Lang.get("retos", "resumen_partido"));
		((TextView) getView().findViewById(R.id.retos_stats_tv_brief)).setText(Lang.get("torneos", "final").toUpperCase());
		((TextView) getView().findViewById(R.id.retos_stats_tv_brief_total)).setText(Lang.get("comun", "total"));
		((TextView) getView().findViewById(R.id.retos_resultado_tv_continuar)).setText(Lang.get("comun", "continuar"));
		btnStats.setText(Lang.get("retos", "mas_info"));
		((TextView) getView().findViewById(R.id.retos_resultado_tv_masinfo_eq1)).setText(Lang.get("retos", "mas_info"));
		((TextView) getView().findViewById(R.id.retos_resultado_tv_masinfo_eq2)).setText(Lang.get("retos", "mas_info"));
	}
	
	@Override
	public void onStop() {
		// On leaving, the menu, the tabs and back navigation are enabled again for the next
		// screen.
		miInterfaz.setMenuActive(true);
		miInterfaz.setTabsVisibles(true);
		miInterfaz.setBackEnabled(true);
		super.onStop();
	}
	
	@Override
	public void onPause() {
		miInterfaz.setTabsVisibles(true);
		super.onPause();
	}
	
	@Override
	public void onResume() {
		super.onResume();
	}
	
	private void loadResources(){
		ptosLocal = miPartidoJSON.optJSONObject("partido").optInt("ptos_local");
		ptosVisit = miPartidoJSON.optJSONObject("partido").optInt("ptos_visitante");
		final ImageView bg = ((ImageView) getView().findViewById(R.id.retos_resultado_iv_background));
		// The user wins when their side has more points: 24-17 with casa true is a victory, and
		// the same score with casa false is a defeat.
		if(ptosLocal > ptosVisit){
			if(casa){
				isVictory = true;
				bg.setImageResource(R.drawable.ff_score_background_win);
				((TextView) getView().findViewById(R.id.retos_resultado_tv_win)).setText(Lang.get("retos", "victoria"));
			}else{
				bg.setImageResource(R.drawable.ff_score_background_lost);
				((TextView) getView().findViewById(R.id.retos_resultado_tv_win)).setText(Lang.get("retos", "derrota"));
			}
		}else{
			if(casa){
				bg.setImageResource(R.drawable.ff_score_background_lost);
				((TextView) getView().findViewById(R.id.retos_resultado_tv_win)).setText(Lang.get("retos", "derrota"));
			}else{
				isVictory = true;
				bg.setImageResource(R.drawable.ff_score_background_win);
				((TextView) getView().findViewById(R.id.retos_resultado_tv_win)).setText(Lang.get("retos", "victoria"));
			}
		}
		
		// The background stays hidden until onEndCounting fades it in.
		bg.setVisibility(View.INVISIBLE);

		int idLocal = miPartidoJSON.optJSONObject("local").optInt("id_franquicia");
		int idAway = miPartidoJSON.optJSONObject("visitante").optInt("id_franquicia");
		
		Functions.setShieldTeam(idLocal, ((ImageView) getView().findViewById(R.id.retos_resultado_iv_escudo_eq1)), getActivity());
		Functions.setShieldTeam(idAway, ((ImageView) getView().findViewById(R.id.retos_resultado_iv_escudo_eq2)), getActivity());
		
		final ImageView leftHelmet = (ImageView) getView().findViewById(R.id.retos_resultado_iv_helmet_eq1);
		final ImageView rightHelmet = (ImageView) getView().findViewById(R.id.retos_resultado_iv_helmet_eq2);

		Functions.setHelmetLocal(idLocal, leftHelmet, getActivity());
		Functions.setHelmetAway(idAway, rightHelmet, getActivity());
		
		// Both scoreboards reuse the same child ids, so each lookup is scoped to its own
		// container.
		lcdLocal[0] = (ImageView) getView().findViewById(R.id.retos_resultado_ll_lcd_eq1).findViewById(R.id.retos_resultado_iv_number1);
		lcdLocal[1] = (ImageView) getView().findViewById(R.id.retos_resultado_ll_lcd_eq1).findViewById(R.id.retos_resultado_iv_number2);

		lcdVisit[0] = (ImageView) getView().findViewById(R.id.retos_resultado_ll_lcd_eq2).findViewById(R.id.retos_resultado_iv_number1);
		lcdVisit[1] = (ImageView) getView().findViewById(R.id.retos_resultado_ll_lcd_eq2).findViewById(R.id.retos_resultado_iv_number2);
		// The digits stay hidden until the slide-in below finishes.
		lcdLocal[0].setVisibility(View.INVISIBLE);
		lcdLocal[1].setVisibility(View.INVISIBLE);
		lcdVisit[0].setVisibility(View.INVISIBLE);
		lcdVisit[1].setVisibility(View.INVISIBLE);
		getView().findViewById(R.id.retos_resultado_rl_content).setVisibility(View.INVISIBLE);
		// The result panel slides down from 100dp above while fading in; its end listener starts
		// the counting loop and reveals the four digits.
		new SimpleAnimation()
				.newAnimation(getView().findViewById(R.id.retos_resultado_rl_resultado), "translationY", -getResources().getDimension(R.dimen._100dp), 0f)
					.setInterpolator(SimpleAnimation.INTERPOLATOR_DECELERATE)
					.setVisibilityInitial(View.INVISIBLE)
					.addAnimation("alpha", 0f, 1f).playWithLast()
					.addListener(new Runnable() {
						@Override
						public void run() {
							nextCounting();
							lcdLocal[0].setVisibility(View.VISIBLE);
							lcdLocal[1].setVisibility(View.VISIBLE);
							lcdVisit[0].setVisibility(View.VISIBLE);
							lcdVisit[1].setVisibility(View.VISIBLE);
						}
					}, false)
				.start();
		final View tvContinue = getView().findViewById(R.id.retos_resultado_tv_continuar);
		// The continue and stats buttons stay hidden until onEndCounting slides them in.
		tvContinue.setVisibility(View.INVISIBLE);
		btnStats = ((TextView) getView().findViewById(R.id.retos_resultado_tv_showstats));
		btnStats.setVisibility(View.INVISIBLE);
		onEndCounting = new Runnable() {
			public void run() {
				// Runs from a delayed handler tick, so it returns early if the view is gone or the
				// fragment is being removed.
				if (getView() == null || isRemoving())
					return;

				updateHeader(true);
				SimpleAnimation anim = new SimpleAnimation();
				// Helmets slide in from opposite sides at the same time; both offsets use
				// leftHelmet's width.
				anim.newAnimation(leftHelmet, "translationX", -leftHelmet.getWidth(), 0f)
						.setVisibilityInitial(View.INVISIBLE)
						.setInterpolator(SimpleAnimation.INTERPOLATOR_DECELERATE);
				anim.newAnimation(rightHelmet, "translationX", leftHelmet.getWidth(), 0f)
						.setVisibilityInitial(View.INVISIBLE)
						.setInterpolator(SimpleAnimation.INTERPOLATOR_DECELERATE)
						.playWithLast();
				// The shine effects fade in together with the helmets.
				anim.newAnimation(getView().findViewById(R.id.retos_resultado_sa_shines_eq1), "alpha", 0f, 1f)
						.setVisibilityInitial(View.INVISIBLE)
						.playWithLast();
				anim.newAnimation(getView().findViewById(R.id.retos_resultado_sa_shines_eq2), "alpha", 0f, 1f)
						.setVisibilityInitial(View.INVISIBLE)
						.playWithLast();
				// After the helmet group, the win or loss text scales up while fading in, and the
				// background fades in with it.
				anim.newAnimation(getView().findViewById(R.id.retos_resultado_tv_win), "scaleXY", 0f, 1f)
						.setVisibilityInitial(View.INVISIBLE)
						.playAfterLast();
				anim.addAnimation("alpha", 0f, 1f).playWithLast();
				anim.newAnimation(bg, "alpha", 0f, 1f)
						.playWithLast();
				// The reward box pops in over 300 ms after the previous group, only when the match
				// carries a reward.
				if (miPartidoJSON.optJSONObject("recompensa") != null)
					anim.newAnimation(getView().findViewById(R.id.retos_resultado_ll_recompensa), "scaleXY", 0f, 1f)
							.setVisibilityInitial(View.INVISIBLE)
							.playAfterLast()
							.setInterpolator(SimpleAnimation.INTERPOLATOR_DECELERATE)
							.setDuration(300);
				anim.addAnimation("alpha", 0f, 1f).playWithLast();
				// The continue and stats buttons both slide up by the continue button's height and
				// fade in, joined to the last group.
				anim.newAnimation(tvContinue, "translationY", tvContinue.getHeight(), 0f)
						.playWithLast();
				anim.addAnimation("alpha", 0f, 1f).playWithLast();
				anim.newAnimation(btnStats, "translationY", tvContinue.getHeight(), 0f)
						.playWithLast();
				anim.addAnimation("alpha", 0f, 1f).playWithLast();
				anim.start();
				// The content container is made visible only after the whole sequence has been
				// started.
				getView().findViewById(R.id.retos_resultado_rl_content).setVisibility(View.VISIBLE);
			}
		};
		// loadAds reads isVictory, so it must stay after the branches above.
		loadAds();
	}
	
	/**
	 * On a victory, an interstitial is requested when the ad percentages allow one for a won game,
	 * and shown 2000 ms later. On a defeat, the static counter grows and is passed to the
	 * lose-games dialog.
	 */
	private void loadAds(){
		if(isVictory) {
			Functions.myLog("MoPub", "VAMOS A MOSTRAR INTERSTITIAL");
			if (AdsManager.getInstance().getPercents().canShowAd(AdsManager.AdProvider.MoPub, AdsPercents.INTERS_GAME_WON)) {
				final AdsManager adsMgr = AdsManager.getInstance();
				Functions.myLog("MoPub", "LO SOLICITAMOS!");
				adsMgr.getMoPub().loadInterstitial(miInterfaz, adsMgr.getMoPub().getConfig().getAdKey(AdsConfig.ID_INTERSTICIAL_MOPUB));
				getView().postDelayed(new Runnable() {
					public void run() {
						adsMgr.getMoPub().showInterstitial();
					}
				}, 2000);
			}
		}else {
			numDefeats++;
			AdsDialogs.showOnLoseGames((MainActivity) miInterfaz, numDefeats);
		}
	}
	
	/**
	 * Quarter rows come from resumen, while the total columns read partido's points directly, not
	 * a sum of the quarters.
	 */
	private void loadStats(){
		View stats = getView().findViewById(R.id.retos_resultado_ll_stats);
		JSONObject jsonBrief = miPartidoJSON.optJSONObject("stats").optJSONObject("resumen");
		
		/* EQUIPO LOCAL */
		stats.findViewById(R.id.retos_stats_v_eq1_color).setBackgroundColor(Functions.getColorPrincipalTeam(miPartidoJSON.optJSONObject("local").optInt("id_franquicia")));
		((TextView) stats.findViewById(R.id.retos_stats_tv_eq1_name)).setText(miPartidoJSON.optJSONObject("local").optString("nombre_equipo"));
		((TextView) stats.findViewById(R.id.retos_stats_tv_eq1_q1_ptos)).setText(""+jsonBrief.optInt("local_q1_pt"));
		((TextView) stats.findViewById(R.id.retos_stats_tv_eq1_q2_ptos)).setText(""+jsonBrief.optInt("local_q2_pt"));
		((TextView) stats.findViewById(R.id.retos_stats_tv_eq1_q3_ptos)).setText(""+jsonBrief.optInt("local_q3_pt"));
		((TextView) stats.findViewById(R.id.retos_stats_tv_eq1_q4_ptos)).setText(""+jsonBrief.optInt("local_q4_pt"));
		((TextView) stats.findViewById(R.id.retos_stats_tv_eq1_total_ptos)).setText(""+miPartidoJSON.optJSONObject("partido").optInt("ptos_local"));
		
		/* EQUIPO VISITANTE */
		stats.findViewById(R.id.retos_stats_v_eq2_color).setBackgroundColor(Functions.getColorPrincipalTeam(miPartidoJSON.optJSONObject("visitante").optInt("id_franquicia")));
		((TextView) stats.findViewById(R.id.retos_stats_tv_eq2_name)).setText(miPartidoJSON.optJSONObject("visitante").optString("nombre_equipo"));
		((TextView) stats.findViewById(R.id.retos_stats_tv_eq2_q1_ptos)).setText(""+jsonBrief.optInt("visitante_q1_pt"));
		((TextView) stats.findViewById(R.id.retos_stats_tv_eq2_q2_ptos)).setText(""+jsonBrief.optInt("visitante_q2_pt"));
		((TextView) stats.findViewById(R.id.retos_stats_tv_eq2_q3_ptos)).setText(""+jsonBrief.optInt("visitante_q3_pt"));
		((TextView) stats.findViewById(R.id.retos_stats_tv_eq2_q4_ptos)).setText(""+jsonBrief.optInt("visitante_q4_pt"));
		((TextView) stats.findViewById(R.id.retos_stats_tv_eq2_total_ptos)).setText(""+miPartidoJSON.optJSONObject("partido").optInt("ptos_visitante"));

		
		/* GAME STATS - EQUIPOS */
		((TextView) getView().findViewById(R.id.retos_stats_tv_gamestats_eq1_name)).setText(miPartidoJSON.optJSONObject("local").optString("nombre_equipo"));
		((TextView) getView().findViewById(R.id.retos_stats_tv_gamestats_eq2_name)).setText(miPartidoJSON.optJSONObject("visitante").optString("nombre_equipo"));
		
		
		/* GAME LEADERES - PASS */
		loadPlayerStats(getView().findViewById(R.id.retos_stats_inc_gameleaders_pass), STAT_PASS);

		/* GAME LEADERES - RUSH */
		loadPlayerStats(getView().findViewById(R.id.retos_stats_inc_gameleaders_rush), STAT_RUSH);

		/* GAME LEADERES - REC */
		loadPlayerStats(getView().findViewById(R.id.retos_stats_inc_gameleaders_rec), STAT_REC);

		/* GAME LEADERES - EQUIPOS */
		((TextView) getView().findViewById(R.id.retos_stats_tv_gameleaders_eq1_name)).setText(miPartidoJSON.optJSONObject("local").optString("nombre_equipo"));
		((TextView) getView().findViewById(R.id.retos_stats_tv_gameleaders_eq2_name)).setText(miPartidoJSON.optJSONObject("visitante").optString("nombre_equipo"));
		
		/* GAME STATS - OFF.YDS */
		loadGameStats(getView().findViewById(R.id.retos_stats_inc_gamestats_offyds), STAT_OFFYDS);
		
		/* GAME STATS - TURNOVERS */
		loadGameStats(getView().findViewById(R.id.retos_stats_inc_gamestats_turnovers), STAT_TURNOVERS);
		
		/* GAME STATS - TIME POSS */
		loadGameStats(getView().findViewById(R.id.retos_stats_inc_gamestats_timeposs), STAT_TIMEPOSS);
		
		/* LABELS */
		((TextView) getView().findViewById(R.id.retos_stats_tv_gameleaders)).setText(Lang.get("retos", "lideres_juego"));
		((TextView) getView().findViewById(R.id.retos_stats_tv_gamestats)).setText(Lang.get("retos", "game_stats"));

	}
	
	/**
	 * Both gauges share one total, the sum of both sides' values, so their percentages together
	 * come to about 100.
	 */
	private void loadGameStats(View v, String stat){
		
		View s1 = v.findViewById(R.id.item_retos_stats_player_ll_s1);
		View s2 = v.findViewById(R.id.item_retos_stats_player_ll_s2);
		
		
		int lstat = miPartidoJSON.optJSONObject("stats").optJSONObject("resumen").optInt("local_"+stat);
		int vstat = miPartidoJSON.optJSONObject("stats").optJSONObject("resumen").optInt("visitante_"+stat);


		
		loadGameStats(s1, stat, "local", lstat + vstat);
		loadGameStats(s2, stat, "visitante", lstat + vstat);
		
		/* LABELS */
		if(stat == STAT_OFFYDS){
			((TextView) v.findViewById(R.id.item_retos_stats_gamestat_tv_stat)).setText("OFF.YDS");
		}else if(stat == STAT_TURNOVERS){
			((TextView) v.findViewById(R.id.item_retos_stats_gamestat_tv_stat)).setText("TURNOVERS");
		}else if(stat == STAT_TIMEPOSS){
			((TextView) v.findViewById(R.id.item_retos_stats_gamestat_tv_stat)).setText("TIME POSS");

		}
		
		// Hidden so animateGameStats can grow it from zero width.
		v.findViewById(R.id.item_retos_stats_gamestat_ll_stat).setVisibility(View.INVISIBLE);

		
	}
	
	/**
	 * Fills one side's gauge: ring color, starting text of 0, target percent and the text update
	 * that runs as the ring advances.
	 */
	private void loadGameStats(View v, final String stat, String localOrAway, float tot){
		int idFranquicia = miPartidoJSON.optJSONObject(localOrAway).optInt("id_franquicia");
		int val = miPartidoJSON.optJSONObject("stats").optJSONObject("resumen").optInt(localOrAway+"_"+stat);
		
		// Time of possession is turned into seconds of a 3600-second game: with 30 and 20, the
		// total is 50 and the local value becomes 30*3600/50 = 2160, with the total fixed at 3600,
		// so the ring ends at 60% and the text at 36:00.
		if(stat == STAT_TIMEPOSS){
			val = (int) ((val * 3600.0f) / tot);
			tot = 3600;
		}
		final float value = val;
		final float total = tot;
		
		((ImageView) v.findViewById(R.id.inc_retos_stats_stat_iv_circle)).setColorFilter(Functions.getColorPrincipalTeam(idFranquicia));
		
		final TextView txtValue = ((TextView) v.findViewById(R.id.inc_retos_stats_stat_tv_number));
		txtValue.setText(""+0);

		final CircleProgressBarView pb = ((CircleProgressBarView)  v.findViewById(R.id.inc_retos_stats_stat_pb_circle));
		pb.setStrokeWidth(getResources().getDimension(R.dimen._15dp));
		pb.setColor(Functions.getColorPrincipalTeam(idFranquicia));
		// Target percent, truncated: 350 offensive yards out of 600 gives (350/600)*100 = 58.
		pb.setPercent((int) ((value / total) * 100.0f));
		pb.setSpeed(8.0f);
		
		pb.setOnPercentUpdate(new Runnable() {
			@Override
			public void run() {
				// The shown value is the final value scaled by the ring's current progress, so the
				// text climbs as the ring fills.
				float currentVal = value * pb.getProgress();
				if(stat == STAT_TIMEPOSS){
					int mins = (int) (currentVal / 60.0f);
					// Seconds are rounded, so a carry is needed: 119.6 gives 1 minute and
					// round(59.6) = 60 seconds, which becomes 02:00.
					int secs = Math.round(currentVal % 60.0f);
					if(secs >= 60){
						secs -= 60;
						mins++;
					}
					txtValue.setText(String.format("%02d", mins)+":"+String.format("%02d", secs));
				}else{
					// Other stats are shown truncated to whole numbers.
					txtValue.setText(""+(int)currentVal);
				}
			}
		});
		
	}
	
	/**
	 * Fills both players of one leader category and sets its label.
	 */
	private void loadPlayerStats(View v, String stat){
		View p1 = v.findViewById(R.id.item_retos_stats_player_ll_p1);
		View p2 = v.findViewById(R.id.item_retos_stats_player_ll_p2);

		loadPlayerStats(p1, stat, "local");
		loadPlayerStats(p2, stat, "visitante");
		
		/* LABELS */
		if(stat == STAT_PASS){
			((TextView) v.findViewById(R.id.item_retos_stats_player_tv_stat)).setText("PASS");
		}else if(stat == STAT_RUSH){
			((TextView) v.findViewById(R.id.item_retos_stats_player_tv_stat)).setText("RUSH");
		}else if(stat == STAT_REC){
			((TextView) v.findViewById(R.id.item_retos_stats_player_tv_stat)).setText("REC");
		}
		
		//Hide all
		p1.setVisibility(View.INVISIBLE);
		p2.setVisibility(View.INVISIBLE);
		// Both portraits and the stat bar stay hidden until animateGameLeaders reveals them.
		v.findViewById(R.id.item_retos_stats_player_ll_stat).setVisibility(View.INVISIBLE);
		
	}
	
	private void loadPlayerStats(View p, String stat, String localOrAway){
		// Reads the leader entry, e.g. "visitante_rush_lead", then looks up its idjugador in that
		// side's plantilla by its string id.
		JSONObject json = miPartidoJSON.optJSONObject("stats").optJSONObject("resumen").optJSONObject(localOrAway+"_"+stat+"_lead");
		int idFranquicia = miPartidoJSON.optJSONObject(localOrAway).optInt("id_franquicia");
		int idPlayer = json.optInt("idjugador");
		JSONObject jsonP = miPartidoJSON.optJSONObject(localOrAway).optJSONObject("plantilla").optJSONObject(""+idPlayer);
		// An initial, a dot and the upper-case surname: nombre "Ana" with apellidos "Ruiz" gives
		// "A. RUIZ".
		String nombre = jsonP.optString("nombre").substring(0,1)+". "+jsonP.optString("apellidos").toUpperCase();
		((TextView)p.findViewById(R.id.item_retos_stats_player_tv_nombre)).setText(nombre);
		((TextView)p.findViewById(R.id.item_retos_stats_player_tv_stat1)).setText(json.optString(stat+"_total"));
		((TextView)p.findViewById(R.id.item_retos_stats_player_tv_stat2)).setText(json.optString(stat+"_yds"));
		((TextView)p.findViewById(R.id.item_retos_stats_player_tv_stat3)).setText(json.optString(stat+"_tds"));

		((TextView)p.findViewById(R.id.item_retos_stats_player_tv_stat1)).setTextColor(Functions.getColorPrincipalTeam(idFranquicia));
		((TextView)p.findViewById(R.id.item_retos_stats_player_tv_stat2)).setTextColor(Functions.getColorPrincipalTeam(idFranquicia));
		((TextView)p.findViewById(R.id.item_retos_stats_player_tv_stat3)).setTextColor(Functions.getColorPrincipalTeam(idFranquicia));
		
		// Line, circle and stat texts all take the team's main color.
		p.findViewById(R.id.item_retos_stats_player_v_line).setBackgroundColor(Functions.getColorPrincipalTeam(idFranquicia));
		((ImageView)p.findViewById(R.id.item_retos_stats_player_iv_circle)).setColorFilter(Functions.getColorPrincipalTeam(idFranquicia));
		
		// The skin is applied to the included player view, which is then invalidated so it
		// redraws.
		DownloadSkinPlayer.setSkinJugador(p.findViewById(R.id.item_retos_stats_player_inc_player), idPlayer, idFranquicia);
		p.findViewById(R.id.item_retos_stats_player_inc_player).invalidate();
		
		// Only rush and rec replace the first stat label; pass keeps the layout's own text.
		if(stat == STAT_RUSH){
			((TextView)p.findViewById(R.id.item_retos_stats_player_tv_stat1_lbl)).setText("[CAR]");
		}else if(stat == STAT_REC){
			((TextView)p.findViewById(R.id.item_retos_stats_player_tv_stat1_lbl)).setText("[CP/AT]");
		}
		
	}
	
	/**
	 * Every 30 ms each counter rises by at most one, so with 24-17 the visitor stops after 17
	 * ticks and the loop ends after 24 ticks, about 720 ms plus scheduling. With a 0-0 result, the
	 * first tick already ends the loop.
	 */
	private void nextCounting(){
		countingHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				if(currentPtosLocal < ptosLocal){
					currentPtosLocal++;
				}
				
				if(currentPtosVisit < ptosVisit){
					currentPtosVisit++;
				}
				
				showLCDNumbers(lcdLocal, currentPtosLocal);
				showLCDNumbers(lcdVisit, currentPtosVisit);
				
				if(currentPtosLocal == ptosLocal && currentPtosVisit == ptosVisit){
					onEndCounting.run();
				}else{
					nextCounting();
				}
			}
		}, 30);
	}
	
	/**
	 * Chains the pass, rush and rec blocks: each next block starts when the previous stat bar
	 * starts growing, 1000 ms after that block began, and the getView checks stop the chain once
	 * the view is gone.
	 */
	private void animateGameLeaders(){
		animateGameLeaders(getView().findViewById(R.id.retos_stats_inc_gameleaders_pass), new Runnable() {
			@Override
			public void run() {
				if(getView() != null)
				animateGameLeaders(getView().findViewById(R.id.retos_stats_inc_gameleaders_rush), new Runnable() {
					@Override
					public void run() {
						if(getView() != null)
							animateGameLeaders(getView().findViewById(R.id.retos_stats_inc_gameleaders_rec), null);
					}
				});
			}
		});
	}
	
	/**
	 * Portraits animate right away. After 1000 ms the stat bar grows from zero to its current
	 * width and onEnd runs, only if the bar is found.
	 */
	private void animateGameLeaders(final View v, final Runnable onEnd){
		View p1 = v.findViewById(R.id.item_retos_stats_player_ll_p1);
		View p2 = v.findViewById(R.id.item_retos_stats_player_ll_p2);
		
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				View stat = v.findViewById(R.id.item_retos_stats_player_ll_stat);
				
				if(stat != null) {
					new SimpleAnimation().newAnimation(stat, "width", 0f, stat.getWidth())
							.setVisibilityInitial(View.INVISIBLE)
							.start();
					
					if(onEnd != null)
						onEnd.run();
				}
			}
		}, 1000);

		animateGameLeaderPortrait(p1);
		animateGameLeaderPortrait(p2);

		p1.setVisibility(View.VISIBLE);
		p2.setVisibility(View.VISIBLE);
	}
	
	/**
	 * Player image and its circle scale in together, using the 300 ms default, followed one after
	 * another by the outer circle, the name height, a 100 ms line fade, the stats height and the
	 * labels height. Target heights are read from the current layout before animating.
	 */
	private void animateGameLeaderPortrait(View v) {
		final View player_name = v.findViewById(R.id.item_retos_stats_player_tv_nombre);
		final View player_stats = v.findViewById(R.id.item_retos_stats_player_ll_stats);
		final View player_stats_lbls = v.findViewById(R.id.item_retos_stats_player_ll_stats_lbls);

		new SimpleAnimation()
				.newAnimation(v.findViewById(R.id.item_retos_stats_player_rv_player), "scaleXY", 0f, 1f)
					.setDurationDefault(300)
					.setVisibilityInitial(View.INVISIBLE)
					.setInterpolator(SimpleAnimation.INTERPOLATOR_DECELERATE)
				.newAnimation(v.findViewById(R.id.item_retos_stats_player_iv_circle_player), "scaleXY", 0f, 1f)
					.setVisibilityInitial(View.INVISIBLE)
					.setInterpolator(SimpleAnimation.INTERPOLATOR_DECELERATE)
					.playWithLast()
				.newAnimation(v.findViewById(R.id.item_retos_stats_player_iv_circle), "scaleXY", 0f, 1f)
					.playAfterLast()
					.setVisibilityInitial(View.INVISIBLE)
				.newAnimation(player_name, "height", 0f, player_name.getHeight())
					.playAfterLast()
					.setVisibilityInitial(View.INVISIBLE)
				.newAnimation(v.findViewById(R.id.item_retos_stats_player_v_line), "alpha", 0f, 1f)
					.playAfterLast()
					.setDuration(100)
					.setVisibilityInitial(View.INVISIBLE)
				.newAnimation(player_stats, "height", 0f, player_stats.getHeight())
					.playAfterLast()
					.setVisibilityInitial(View.GONE)
				.newAnimation(player_stats_lbls, "height", 0f, player_stats_lbls.getHeight())
					.playAfterLast()
					.setVisibilityInitial(View.GONE)
				.start();
	}
	
	/**
	 * Chains the offensive-yards, turnovers and time-of-possession gauges; each next step runs
	 * when the previous local ring reports its end, and stops if the view is gone or not shown.
	 */
	private void animateGameStats(){
		animateGameStats(getView().findViewById(R.id.retos_stats_inc_gamestats_offyds), new Runnable() {
			@Override
			public void run() {
				if(getView() != null && getView().isShown())
					animateGameStats(getView().findViewById(R.id.retos_stats_inc_gamestats_turnovers), new Runnable() {
						@Override
						public void run() {
							if(getView() != null && getView().isShown())
								animateGameStats(getView().findViewById(R.id.retos_stats_inc_gamestats_timeposs), null);
						}
					});
			}
		});
	}
	
	/**
	 * Starts both rings and widens the stat row; only the local ring's end triggers r, so the
	 * chain follows the local ring's timing.
	 */
	private void animateGameStats(View v, Runnable r){
		View c1 = v.findViewById(R.id.item_retos_stats_player_ll_s1);
		((CircleProgressBarView) c1.findViewById(R.id.inc_retos_stats_stat_pb_circle)).startAnim();
		
		View c2 = v.findViewById(R.id.item_retos_stats_player_ll_s2);
		((CircleProgressBarView) c2.findViewById(R.id.inc_retos_stats_stat_pb_circle)).startAnim();
		
		View stat = v.findViewById(R.id.item_retos_stats_gamestat_ll_stat);
		new SimpleAnimation().newAnimation(stat, "width", 0f, stat.getWidth()).setVisibilityInitial(View.INVISIBLE).start();
		
		if(r != null)
			((CircleProgressBarView) c1.findViewById(R.id.inc_retos_stats_stat_pb_circle)).setOnEnd(r);
	}
	
	/**
	 * Zero-pads to two characters and maps each digit to its image: 7 becomes "07", showing the
	 * images for 0 and 7.
	 */
	private void showLCDNumbers(ImageView[] lcd, int number){
		String s = String.format("%02d", number);
		lcd[0].setImageResource(lcdNumbers[Integer.parseInt(s.substring(0, 1))]);
		lcd[1].setImageResource(lcdNumbers[Integer.parseInt(s.substring(1, 2))]);
	}
	
	private void setListeners(){
		// Opens the local team's sheet; the rival flag is true when that team's id is not the
		// user's.
		getView().findViewById(R.id.retos_resultado_tv_masinfo_eq1).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				JSONObject eq = miPartidoJSON.optJSONObject("local");
				FichaEquipo fichaEquipo = new FichaEquipo();

				Bundle bundleFE = new Bundle();
				bundleFE.putBoolean("rival", eq.optInt("id") != Usuario.getInstance().getUserId());
				bundleFE.putInt("id_franquicia", eq.optInt("id_franquicia"));
				bundleFE.putInt("id", eq.optInt("id"));
				bundleFE.putInt("server", eq.optInt("server"));
				fichaEquipo.setArguments(bundleFE);

				miInterfaz.cambiarDeFragment(fichaEquipo);
			}
		});
		// Same as the local button, for the visiting team.
		getView().findViewById(R.id.retos_resultado_tv_masinfo_eq2).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				JSONObject eq = miPartidoJSON.optJSONObject("visitante");
				FichaEquipo fichaEquipo = new FichaEquipo();
				
				Bundle bundleFE = new Bundle();
				bundleFE.putBoolean("rival", eq.optInt("id") != Usuario.getInstance().getUserId());
				bundleFE.putInt("id_franquicia", eq.optInt("id_franquicia"));
				bundleFE.putInt("id", eq.optInt("id"));
				bundleFE.putInt("server", eq.optInt("server"));
				fichaEquipo.setArguments(bundleFE);

				miInterfaz.cambiarDeFragment(fichaEquipo);
			}
		});
		getView().findViewById(R.id.retos_resultado_tv_showstats).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Clicks are ignored while a collapse animation is running.
				if(! statsShowing){
					final View stats = getView().findViewById(R.id.retos_resultado_ll_stats);
					stats.setVisibility(View.VISIBLE);
					ViewGroup.LayoutParams lp = stats.getLayoutParams();
					// Height goes back to WRAP_CONTENT because a previous collapse animated it to
					// 0; the post below runs after layout, so getHeight gives a real value.
					lp.height = ViewGroup.LayoutParams.WRAP_CONTENT;
					stats.requestLayout();
					stats.post(new Runnable() {
						@Override
						public void run() {
							// Expand branch: statsHeight is captured once, the scroll view moves
							// to the panel, the button switches to its less-info state, and the
							// leader portraits animate on the first expansion only.
							if (!statsShowed) {
								if (statsHeight == -1)
									statsHeight = stats.getHeight();

								statsShowed = true;
								statsShowing = false;
								((ScrollView) getView().findViewById(R.id.retos_resultado_sv_content)).smoothScrollTo(0, (int) stats.getY());
								btnStats.setText(Lang.get("retos", "menos_info"));
								btnStats.setBackgroundResource(R.drawable.ff_score_button_lessinfo);
								if (!gameleadersAnimated) {
									Functions.myLog("dev", "ANIMAMOS GAMELEADERS");
									gameleadersAnimated = true;
									animateGameLeaders();
								}
							} else {
								// Collapse branch: the height animates from the stored value to 0,
								// and the flags and button text are restored when the animation
								// ends.
								new SimpleAnimation().newAnimation(stats, "height", statsHeight, 0f)
										.addListener(new Runnable() {
											@Override
											public void run() {
												statsShowed = false;
												statsShowing = false;
												btnStats.setText(Lang.get("retos", "mas_info"));
												btnStats.setBackgroundResource(R.drawable.ff_score_button_moreinfo);
											}
										}, false)
										.start();
								// Set after start so further clicks are ignored until the end
								// listener clears it.
								statsShowing = true;
							}
						}
					});

				}
			}
		});
		getView().findViewById(R.id.retos_resultado_tv_continuar).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				miInterfaz.finishFragment();
			}
		});
		
		final View gamestats = getView().findViewById(R.id.retos_stats_ll_gamestats);
		final ScrollView sv = ((ScrollView) getView().findViewById(R.id.retos_resultado_sv_content));
		// Each touch checks whether the game-stats block lies within the scroll view's hit rect;
		// the first time it does, the gauges animate once. Returning false leaves the touch to the
		// ScrollView so scrolling still works.
		sv.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				Rect scrollBounds = new Rect();
				sv.getHitRect(scrollBounds);
				if (gamestats.getLocalVisibleRect(scrollBounds) && ! gamestatsAnimated) {
					gamestatsAnimated = true;
					animateGameStats();
				}
				
				return false;
			}
		});

	}
	
	@Override
	public void onDestroyView() {
		// Clears the match block, passes receivedData to idr.updateTorneos and calls
		// updateRivalesSprints, then releases the drawables of the four digits, the stats button
		// and the stats panel before the view is destroyed.
		miPartidoJSON = null;
		idr.updateTorneos(receivedData);
		idr.updateRivalesSprints();
		LiberarMemoria.unbindDrawablesSingle(lcdLocal[0]);
		LiberarMemoria.unbindDrawablesSingle(lcdLocal[1]);
		LiberarMemoria.unbindDrawablesSingle(lcdVisit[0]);
		LiberarMemoria.unbindDrawablesSingle(lcdVisit[1]);
		LiberarMemoria.unbindDrawablesSingle(btnStats);
		LiberarMemoria.start(getView().findViewById(R.id.retos_resultado_ll_stats));
		miInterfaz.setTabsVisibles(true);
		super.onDestroyView();
	}
}
