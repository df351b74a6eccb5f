/*
 * Runs the lineup screen, where the user reorders a roster by dragging player cards between field
 * slots and a slide-up bench, one unit (offense or defense) at a time. After layout, init copies
 * the roster into plantilla and binds one AlineacionItem per field slot, keyed by slot ordinal,
 * and one per bench player. Touch listeners drive dragInit, dragUpdate and drop, which hand off to
 * swapPlayers; that exchanges players and slot ids and writes them back into plantilla. isChanged
 * compares plantilla's sorted id list with the snapshot in aliInicial, and that result switches
 * between the tab buttons and the save button. The recommended lineup is a greedy per-slot pick of
 * stronger bench players, used both for scoring and for the preview dialog.
 */
package com.fennenex.core;

import android.graphics.Color;
import android.graphics.Point;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.view.MotionEventCompat;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.MotionEvent.PointerProperties;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fennenex.commons.CommonFragment;
import com.fennenex.commons.Dialogs;
import com.fennenex.commons.Layer;
import com.fennenex.connect.Connect_Holder;
import com.fennenex.data.Config;
import com.fennenex.data.Constant;
import com.fennenex.data.Constant.LineupType;
import com.fennenex.data.Constant.PlayerFieldPos;
import com.fennenex.data.Empleados;
import com.fennenex.data.Jugador;
import com.fennenex.data.Lang;
import com.fennenex.data.Usuario;
import com.fennenex.imagedownloader.DownloadSkinPlayer;
import com.fennenex.lib.animations.SimpleAnimation;
import com.fennenex.lib.error.ErrorManager;
import com.fennenex.lib.views.AutoScaleTextView;
import com.fennenex.lib.views.TextViewPulsado;
import com.fennenex.memory.LiberarMemoria;
import com.fennenex.nflpamanager14.R;
import com.fennenex.tools.Functions;
import com.fennenex.view.BounceBackground;
import com.fennenex.view.ConfigurableHorizontalScrollView;
import com.fennenex.view.FlowLayout;
import com.nineoldandroids.animation.AnimatorSet;
import com.nineoldandroids.animation.ObjectAnimator;
import com.nineoldandroids.view.ViewHelper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;

/**
 * A fragment holding all drag, bench and value state in instance fields, which the touch callbacks
 * and animation runnables read and change on the UI thread.
 */
public class Alineacion extends CommonFragment {
	/**
	 * Static, so the bounce intro plays once per process; onActivityCreated sets it on first use
	 * and takes the plain branch afterwards.
	 */
	private static boolean animShowed;
	private Point screenSize;
	private View rlField, btnOffensive, btnDefensive, benchPlayerDummy;
	private RelativeLayout rlPlayers;
	private LinearLayout llLineupsButtons, banquilloViewGroup;
	private ConfigurableHorizontalScrollView horizontalScrollView;
	private TextView tvTitle, tvTitleRecommended;
	private TextViewPulsado tvSaveBtn, ivRecommendedBtn;
	/**
	 * current_value/last_value are the shown team value and the one before the last refresh.
	 * drag_x/drag_y hold the accumulated finger offset of the card being dragged. benchY and
	 * benchYOpen are the bench's closed and open Y positions.
	 */
	private int current_value, last_value, recommended_value, drag_id, drag_x, drag_y, benchY, benchYOpen;
	/**
	 * benchScrolling keeps the benchScroll loop running; clearing it, or benchOpened, stops the
	 * loop at its next tick.
	 */
	private Boolean benchOpened, benchScrolling;
	private View bench, ivPlayerInfo;
	/**
	 * dragPlayer is the card being dragged, null when idle; focusedPlayer is the highlighted drop
	 * target under it, null when none.
	 */
	private AlineacionItem dragPlayer, focusedPlayer;
	/**
	 * changeable collects the cards sharing the dragged player's position during a drag;
	 * benchPlayers holds one item per roster entry whose slot is BENCH.
	 */
	private ArrayList<AlineacionItem> benchPlayers, changeable;
	/**
	 * Working roster: swaps change id_pos_campo on these entries, and getAlineados/getBanquillo
	 * sort it in place by slot.
	 */
	private List<Jugador> plantilla;
	private boolean isSwaping, dragging;
	/**
	 * Key is the PlayerFieldPos ordinal of the slot; created in configField, so it is null until
	 * init runs.
	 */
	private HashMap<Integer,AlineacionItem> players;
	/**
	 * JSON text of the field ids taken in loadView and after each save; isChanged compares against
	 * it.
	 */
	private String aliInicial;
	/**
	 * Time of the last ACTION_DOWN; a move more than 250 ms after it starts a drag.
	 */
	private Long downTime;
	private Constant.LineupType currentLineup;
	
	
	static{
		animShowed = false;
	}
	
	/**
	 * players and changeable are not created here but in configField, which init calls.
	 */
	public Alineacion(){
		super();
		currentLineup = Constant.LineupType.OFFENSIVE;
		focusedPlayer = null;
		benchPlayers = new ArrayList<AlineacionItem>();
		recommended_value = 0;
		benchOpened = false;
		benchScrolling = false;
		dragPlayer = null;
		isSwaping = false;
		plantilla = new ArrayList<Jugador>();
		downTime = 0L;
		dragging = false;
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.alineacion, container, false);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		
		// Posted to the view's queue so init runs after this call returns; iniBench reads rlField
		// and button heights.
		getView().post(new Runnable() {
			@Override
			public void run() {
				init();
			}
		});
		
		//tv value
		current_value = Usuario.getInstance().getTeamValue();
		miInterfaz.setTransition(false);
		
		//animaciones
		if(!animShowed){
			animShowed = true;
			final View content = getView().findViewById(R.id.alineacion_rl_content);
			content.setVisibility(View.GONE);
			
			getView().post(new Runnable() {
				@Override
				public void run() {
					final BounceBackground bgColor = (BounceBackground)getView().findViewById(R.id.alineacion_iv_fondo);
					bgColor.setSpeed(getResources().getDimension(R.dimen._7dp), 10);
					final BounceBackground bgGrey = (BounceBackground)getView().findViewById(R.id.alineacion_iv_fondogrey);
					
					bgColor.setOnBounceListener(new BounceBackground.OnBounceListener() {
						@Override
						public void OnRightBounce() {
							// The bounce listener can fire after the fragment's view is gone or
							// hidden, so it is checked before anything is touched.
							if(getView() != null && getView().isShown()){
								//guardamos la cantidad de scroll
								bgGrey.setVisibility(View.VISIBLE);
								// The grey layer takes the colored layer's scroll amount, so the
								// two line up while the colored one fades away.
								bgGrey.setScroll(bgColor.getScroll());
								
								//lanzamos animacion de aparicion del contenido
								bgColor.setSpeed(getResources().getDimension(R.dimen._05dp), 50);
								
								SimpleAnimation anim = new SimpleAnimation();
									anim.newAnimation(bgColor, "alpha", 1f, 0f);
									// playAfterLast chains the content fade-in to start after the
									// background fade-out ends.
									anim.newAnimation(content, "alpha", 0f, 1f).playAfterLast().setVisibilityInitial(View.GONE);
									anim.addListener(new Runnable() {
										@Override
										public void run() {
											// Same guard as the bounce callback, because the fade
											// completes asynchronously.
											if(getView() != null && getView().isShown()){
												//quitamos el fondo bouncing
												((ViewGroup)bgColor.getParent()).removeView(bgColor);
												iniBench();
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
		else{
			// Later visits skip the intro: the colored layer is dropped and the grey one is shown
			// at once.
			View bgColor = getView().findViewById(R.id.alineacion_iv_fondo);
			((ViewGroup)bgColor.getParent()).removeView(bgColor);
			getView().findViewById(R.id.alineacion_iv_fondogrey).setVisibility(View.VISIBLE);
		}
	}
	
	
	/**
	 * String comparison of the current field ids against the snapshot; getAlineados sorts
	 * plantilla first, so both strings list ids in slot order. aliInicial must already be set
	 * (loadView does it), or this throws NullPointerException.
	 */
	public boolean isChanged(){
		return !aliInicial.equals(getAlineados().toString());
	}
	
	/**
	 * Order matters: loadView builds plantilla and the buttons that loadTexts labels. configField
	 * creates players before loadLineup fills it. Both lineup and bench must be loaded before the
	 * recommended value is computed, and addListeners sets btnOffensive/btnDefensive before
	 * showLineup styles them.
	 */
	private void init(){
		loadView();	
		loadTexts();
		configField();
		loadLineup();
		loadBench();
		recommended_value = calculateRecommendedTeamValue();
		addListeners();
		showLineup(LineupType.OFFENSIVE);
		updateUI(false);
	}
	
	/**
	 * Parks the bench so only its toggle strip shows at the bottom of the field; the toggle flips
	 * between open and closed.
	 */
	private void iniBench(){
		TextView benchBtn = (TextView)getView().findViewById(R.id.alineacion_v_banquillo_open);
		benchBtn.setText(Lang.get("alineacion", "no_juegan"));
		benchBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(!benchOpened)
					benchOpen();
				else
					benchClose();
			}
		});
		
		// Example: field height 1000 and button height 80 give benchY 920. With a 1920 px screen,
		// benchYOpen is 920 - 960 = -40, i.e. half a screen higher.
		benchY = rlField.getHeight() 
				- benchBtn.getHeight(); 
		benchYOpen = (int) (benchY - (screenSize.y * 0.5f));
		
		bench = getView().findViewById(R.id.alineacion_ll_banquillo);
		ViewHelper.setY(bench, benchY);
		
		// Slides the bench up from the bottom edge of the field to its closed position.
		new SimpleAnimation().newAnimation(bench, "translationY", rlField.getHeight(), benchY).start();
	}
	
	private void addListeners(){
		btnOffensive = getView().findViewById(R.id.alineacion_tv_offensive);
		btnDefensive = getView().findViewById(R.id.alineacion_tv_defensive);
		
		btnOffensive.setOnClickListener(getTabListener(LineupType.OFFENSIVE));
		btnDefensive.setOnClickListener(getTabListener(LineupType.DEFENSIVE));
	}
	
	/**
	 * A tab only acts when it names the other unit: it closes the bench, lays out that unit and
	 * recomputes the recommended value for it. updateUI(false) leaves the shown team value alone.
	 */
	private OnClickListener getTabListener(final LineupType t){
		return new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(currentLineup != t){
					benchClose();
					showLineup(t);
					recommended_value = calculateRecommendedTeamValue();
					updateUI(false);
				}
			}
		};
	}
	
	private void loadView(){
		// screenSize feeds slot placement (player_pos percentages), bench cell widths and the edge
		// thresholds used while dragging.
		int[] s = Functions.getScreenDimensions(getActivity());
		screenSize = new Point(s[0], s[1]);
		
		//banquillo
		horizontalScrollView = (ConfigurableHorizontalScrollView) getView().findViewById(R.id.scrollViewBanquillo);
		banquilloViewGroup = (LinearLayout) getView().findViewById(R.id.alineacion_scrollview_ll_banquillo);
		
		rlPlayers = (RelativeLayout) getView().findViewById(R.id.alineacion_rl_players);
		rlField = getView().findViewById(R.id.alineacion_rl_field);
		ivPlayerInfo = getView().findViewById(R.id.alineacion_iv_player_info);
		ViewHelper.setAlpha(ivPlayerInfo, 0);
		
		tvSaveBtn = (TextViewPulsado) getView().findViewById(R.id.alineacion_tv_save);
		tvSaveBtn.setClickable(true);
		tvSaveBtn.setVisibility(View.GONE);
		tvSaveBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				guardarAlineacion();
			}
		});
		
		tvTitle = (TextView) getView().findViewById(R.id.alineacion_tv_title);
		tvTitleRecommended = (TextView) getView().findViewById(R.id.alineacion_tv_title_recomendada);
		tvTitleRecommended.setVisibility(View.GONE);
		
		iniBench();
		
		benchPlayerDummy = rlPlayers.findViewById(R.id.alineacion_player_bench);
		benchPlayerDummy.setVisibility(View.GONE);
		
		ivRecommendedBtn = (TextViewPulsado) getView().findViewById(R.id.cabecera_02_iv_alineacion_rec);
		ivRecommendedBtn.setVisibility(View.VISIBLE);
		ivRecommendedBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// If the current unit already scores the recommended value, only a notice is
				// shown; otherwise the preview dialog with the proposed swaps opens.
				if(calculateTeamValue(false) == recommended_value){
					String msg = Lang.get("alineacion", "recomendada_ya_activa");
					String btn = Lang.get("comun", "btn_aceptar");
					View d = Dialogs.createViewAlert(getActivity(), "", msg, 0 , btn, new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							miInterfaz.removeLayerById(R.layout.inc_alerta);
						}
					}, Empleados.TYPE_ENTRENADOR, Empleados.getSegundoEntrenadorEmp().getNivel());
					miInterfaz.setLayer(d);
				}
				else
					showAlertaAlineacionRecomendada();
			}
		});
		
		
		// A new Jugador is built from each entry of the user's roster; swaps on this screen change
		// these entries, and saving sends their ids.
		plantilla = new ArrayList<Jugador>();
		for(Jugador j: Usuario.getInstance().getListaPlantilla()){
			plantilla.add(new Jugador(j));
		}
		
		// Snapshot taken before any swap, so isChanged starts false.
		aliInicial = getAlineados().toString();
		
		llLineupsButtons = (LinearLayout) getView().findViewById(R.id.alineacion_ll_players_players);
	}
	
	/**
	 * Places and animates in the cards of one unit and gives each one a drag listener. Slot
	 * positions are player_pos percentages of the screen. Example: WR_R {40, 28} on a 1080x1920
	 * screen gives translation (432, 537).
	 */
	private void showLineup(LineupType type){
		miInterfaz.setTransition(true);
		Point ssize = screenSize;
		currentLineup = type;
		
		if(type == LineupType.OFFENSIVE){
			btnOffensive.setBackgroundResource(R.drawable.ff_lineup_button_offensive_on);
			btnDefensive.setBackgroundResource(R.drawable.ff_lineup_button_defensive_off);
			// The QB..RB ordinal range is the offensive set; the kicker is handled separately
			// because its ordinal lies outside that range.
			for(int i=PlayerFieldPos.QB.ordinal(); i<=PlayerFieldPos.RB.ordinal(); i++){
				AlineacionItem p = players.get(i);
				p.pos = new Point((int)(ssize.x*player_pos[i][0]/100f), (int)(ssize.y*player_pos[i][1]/100f));
				p.view.setOnTouchListener(getDragAndDropListener(p));
			}
			
			int i = PlayerFieldPos.KICKER.ordinal();
			AlineacionItem p = players.get(i);
			p.pos = new Point((int)(ssize.x*player_pos[i][0]/100f), (int)(ssize.y*player_pos[i][1]/100f));
			p.view.setVisibility(View.VISIBLE);
			p.view.setOnTouchListener(getDragAndDropListener(p));
		}
		else{
			btnOffensive.setBackgroundResource(R.drawable.ff_lineup_button_offensive_off);
			btnDefensive.setBackgroundResource(R.drawable.ff_lineup_button_defensive_on);
			for(int i=PlayerFieldPos.DE_L.ordinal(); i<=PlayerFieldPos.CB_R.ordinal(); i++){
				AlineacionItem p = players.get(i);
				p.pos = new Point((int)(ssize.x*player_pos[i][0]/100f), (int)(ssize.y*player_pos[i][1]/100f));
				p.view.setOnTouchListener(getDragAndDropListener(p));
			}
			// The kicker card is hidden on defense and shown again by the offensive branch.
			players.get(PlayerFieldPos.KICKER.ordinal()).view.setVisibility(View.GONE);
		}
		// The two clauses together keep a position only when its offensive flag matches the unit
		// shown; BENCH and COUNT have no field card.
		for(PlayerFieldPos p: PlayerFieldPos.values()){
			//que no sea offensive si lo que se muestra es defensa y viceversa
			if((!Functions.isOffensivePos(p) || type == LineupType.OFFENSIVE)
			&& (Functions.isOffensivePos(p) || type != LineupType.OFFENSIVE)
			&& p != PlayerFieldPos.BENCH && p != PlayerFieldPos.COUNT){
				int pos = p.ordinal();
				loadPlayer(players.get(pos));
				// Each card drops in from its slot y minus the _n24dp dimension while fading in.
				// The translationX animation from x to x just sets its horizontal slot.
				new SimpleAnimation()
					.newAnimation(players.get(pos).view, "translationY", players.get(pos).pos.y - getResources().getDimension(R.dimen._n24dp), players.get(pos).pos.y)
					.setVisibilityInitial(View.INVISIBLE)
					.addAnimation("alpha", 0f, 1f).playWithLast()
					.addAnimation("translationX", players.get(pos).pos.x, players.get(pos).pos.x).playWithLast()
					.start();
			}
		}
		// Transition flag set true at entry and false here, around the layout work.
		miInterfaz.setTransition(false);
	}
	
	private void loadTexts(){
		((TextView)getView().findViewById(R.id.alineacion_tv_save)).setText(Lang.get("alineacion", "guarda_alineacion"));
		((TextView)getView().findViewById(R.id.cabecera_02_tv_titulo)).setText(Lang.get("seccion", "alineacion"));
		((TextView)getView().findViewById(R.id.alineacion_tv_offensive)).setText(Lang.get("comun", "offense"));
		((TextView)getView().findViewById(R.id.alineacion_tv_defensive)).setText(Lang.get("comun", "defense"));
		ivRecommendedBtn.setText(Lang.get("alineacion", "btn_recomendada"));
		tvTitle.setText(Lang.get("alineacion", "drag_and_drop"));
		tvTitleRecommended.setText(Lang.get("alineacion", "recomendada_activa"));
	}
	
	/**
	 * Binds a card view to a player. pos is the slot's translation in pixels, set only for field
	 * items by showLineup, so bench items keep it null; swapPlayers uses that to tell them apart.
	 */
	private class AlineacionItem {
		public View view;
		public Point pos;
		public Jugador data;
		
		public AlineacionItem(View v){
			view = v;
		}
	}
	
	/**
	 * Creates one item per field slot, keyed by ordinal, with its view looked up through
	 * player_ids at the same index.
	 */
	private void configField(){
		changeable = new ArrayList<AlineacionItem>();
		players = new HashMap<Integer,AlineacionItem>();
		
		for(Constant.PlayerFieldPos pos: Constant.PlayerFieldPos.values()){
			if(pos != Constant.PlayerFieldPos.BENCH && pos != Constant.PlayerFieldPos.COUNT){
				int i = pos.ordinal();
				int pid = player_ids[i];
				
				AlineacionItem item = new AlineacionItem(getView().findViewById(pid));
				players.put(i, item);
				item.view.setClickable(true);
			}
		}
	}
	
	/**
	 * Indexed by slot ordinal; entry 0 is a placeholder. Offensive slots 1-11 and defensive slots
	 * 12-22 reuse the same eleven views, so showLineup rebinds them on each tab change, and entry
	 * 23 (the kicker) has its own view.
	 */
	private final int player_ids[] = new int[]{
			-1,
			R.id.alineacion_player_p_1,
			R.id.alineacion_player_p_2,
			R.id.alineacion_player_p_3,
			R.id.alineacion_player_p_4,
			R.id.alineacion_player_p_5,
			R.id.alineacion_player_p_6,
			R.id.alineacion_player_p_7,
			R.id.alineacion_player_p_8,
			R.id.alineacion_player_p_9,
			R.id.alineacion_player_p_10,
			R.id.alineacion_player_p_11,
			R.id.alineacion_player_p_1,
			R.id.alineacion_player_p_2,
			R.id.alineacion_player_p_3,
			R.id.alineacion_player_p_4,
			R.id.alineacion_player_p_5,
			R.id.alineacion_player_p_6,
			R.id.alineacion_player_p_7,
			R.id.alineacion_player_p_8,
			R.id.alineacion_player_p_9,
			R.id.alineacion_player_p_10,
			R.id.alineacion_player_p_11,
			R.id.alineacion_player_p_12
	};
	
	/**
	 * Sums getTotal_fantasy over field slots: all slots when entirelineup is true, else only those
	 * whose player's offensive flag matches the unit shown. Every slot must hold a player, since
	 * data is dereferenced without a check.
	 */
	private int calculateTeamValue(boolean entirelineup){
		int tv = 0; 
		Functions.myLog("dev_trace", "CALCULAMOS: TODA LA ALINEACION? " + entirelineup);
		for(Map.Entry<Integer, AlineacionItem> p: players.entrySet()){
			AlineacionItem pi = p.getValue();
			if(entirelineup || 
			  ((!Functions.isOffensivePos(pi.data.getPosicion()) || currentLineup == Constant.LineupType.OFFENSIVE) //es defensa, pero queremos ver la ofense
			  && (Functions.isOffensivePos(pi.data.getPosicion())  || currentLineup != Constant.LineupType.OFFENSIVE)))//es ofense, pero queremos ver la defense
			{
				Functions.myLog("dev_trace", "SUMAMOS:" + pi.data.getApodo() + " , VALUE: " + pi.data.getTotal_fantasy());
				tv += pi.data.getTotal_fantasy();
			}
		}
		Functions.myLog("dev_trace", "TOTAL:" + tv);
		return tv;
	}
	
	/**
	 * Example: last_value 5000 and current_value 5200 set the header to 5200 and pass a difference
	 * of 200 to updateFakeTeamValue.
	 */
	private void updateTeamValue(){
		int dif = current_value - last_value;
		((AutoScaleTextView)getView().findViewById(R.id.cabecera_02_tv_value)).setText(Functions.formatearNumero(current_value));
		updateFakeTeamValue(dif);
	}
	
	/**
	 * Scores the best lineup reachable with bench swaps, without changing any item. Each slot of
	 * the shown unit takes the highest-valued bench player with the same posicion, a value at
	 * least the starter's, and a state other than 3 or 5. On ties the later one in the list wins.
	 */
	private int calculateRecommendedTeamValue(){
		// Local list of bench players, so the simulated swaps below leave benchPlayers untouched.
		ArrayList<Jugador> bench = new ArrayList<Jugador>();
		for(AlineacionItem bp: benchPlayers)
			bench.add(bp.data);
		
		int tv = 0;
		for(Map.Entry<Integer, AlineacionItem> p: players.entrySet()){
			AlineacionItem pi = p.getValue();
			if((!Functions.isOffensivePos(pi.data.getPosicion()) || currentLineup == Constant.LineupType.OFFENSIVE) //es defensa, pero queremos ver la ofense
			  && (Functions.isOffensivePos(pi.data.getPosicion())  || currentLineup != Constant.LineupType.OFFENSIVE))//es ofense, pero queremos ver la defense
			{
				Jugador best = null;
				for(Jugador j: bench){
					
					if(j.getEstadoJugador() != 3
					&& j.getEstadoJugador() != 5
					&& j.getPosicion() == pi.data.getPosicion()
					&& j.getTotal_fantasy() >= pi.data.getTotal_fantasy()
					&& isLineUpSuitable(j)
					&& (best == null || j.getTotal_fantasy() >= best.getTotal_fantasy())){
						best = j;
					}
				}
				// The displaced starter goes back into the simulated bench, so a later slot can
				// pick him. Example: WR_L at 80 and bench WRs at 90 and 95: WR_L takes 95, and
				// WR_R at 85 can then take the 90.
				if(best != null){
					bench.remove(best);
					bench.add(pi.data);
					tv += best.getTotal_fantasy();
				}
				else
					tv += pi.data.getTotal_fantasy();
			}
		}
		Functions.myLog("debug", "TEAM VALUE: " + current_value + ", REC:" + tv);
		return tv;
	}
	
	/**
	 * False for state codes 3 and 5, which are left out of recommended picks.
	 */
	private boolean isLineUpSuitable(Jugador j){
		return j.getEstadoJugador() != 3 && j.getEstadoJugador() != 5;
	}
	
	/**
	 * Applies the recommended swaps to the real cards, but only when the current unit's value
	 * differs from recommended_value. It shows the "recommended active" title for a second, then
	 * fades it out.
	 */
	private void loadRecommended(){
		if(calculateTeamValue(false) != recommended_value){
			tvTitleRecommended.setVisibility(View.VISIBLE);
			ViewHelper.setAlpha(tvTitleRecommended, 1f);
			
			new Handler().postDelayed(new Runnable() {
				@Override
				public void run() {
					ObjectAnimator.ofFloat(tvTitleRecommended, "alpha", 1f, 0.0f).start();
				}
			}, 1000);
			// Same greedy choice as calculateRecommendedTeamValue. swapPlayers moves the starter
			// into the bench item right away, so later slots see him just as the simulation does.
			for(Map.Entry<Integer, AlineacionItem> p: players.entrySet()){
				AlineacionItem pi = p.getValue();
				if(pi != null
				&& (!Functions.isOffensivePos(pi.data.getPosicion()) 
				|| currentLineup == Constant.LineupType.OFFENSIVE) //es defensa, pero queremos ver la ofense
				&& (Functions.isOffensivePos(pi.data.getPosicion())
				|| currentLineup != Constant.LineupType.OFFENSIVE)) //es ofense, pero queremos ver la defense	
				{
					AlineacionItem best = null;
					for(AlineacionItem bp: benchPlayers){
						Jugador j = bp.data;
						if(j.getPosicion() == pi.data.getPosicion()
						&& j.getTotal_fantasy() >= pi.data.getTotal_fantasy()
						&& isLineUpSuitable(j)
						&& (best == null || j.getTotal_fantasy() >= best.data.getTotal_fantasy())){
							best = bp;
						}
					}
					// Swaps run with no animation and no team value refresh; a single
					// updateUI(true) afterwards updates the value once.
					if(best != null)
						swapPlayers(best, pi, false, false);
				}
			}
			updateUI(true);
		}
	}
	
	/**
	 * Every roster entry in the BENCH slot gets an item, whatever its state; benchOpen filters
	 * them and replaces their views each time it opens.
	 */
	private void loadBench(){
		for(Jugador j: plantilla){
			if(j.getId_pos_campo() == PlayerFieldPos.BENCH.ordinal()){
				//juegue o no juegue se cargan todos
				LinearLayout jv = (LinearLayout) Layer.inflar(getActivity(), R.layout.item_jugador_alineacion_titular, null, false);		
				AlineacionItem ji = new AlineacionItem(jv);
				ji.data = j;
				benchPlayers.add(ji);
			}
		}
	}
	
	/**
	 * A player's id_pos_campo is the key into players, so each non-bench slot value must have a
	 * map entry, or get returns null and the assignment throws.
	 */
	private void loadLineup(){
		Log.d("debug", "PLANTILLA SIZE:" + plantilla.size());
		for(Jugador j: plantilla){
			int pos = j.getId_pos_campo();
			if(pos != PlayerFieldPos.BENCH.ordinal()){
				players.get(pos).data = j;
			}
		}
	}
	
	/**
	 * The snapshot is retaken, and the UI and back handler are reset, only when the reply passes
	 * the error check.
	 */
	private void guardarAlineacion(){
		// Sorting puts plantilla in slot order, so the snapshot below and the request both list
		// ids by slot.
		Collections.sort(plantilla, new Functions.ComparadorIdPosCampo());
		miInterfaz.setTransition(true);
		// Captured before the request, so the snapshot only moves to what was actually sent once
		// the reply checks out.
		final String aliGuardada = getAlineados().toString();
		Runnable rGuardar = new Runnable() {
			@Override
			public void run() {
				if(!ErrorManager.getInstance().check(receivedData)){
					aliInicial = aliGuardada;
					miInterfaz.checkBackRunnable(false, null);
					miInterfaz.setTransition(false);
					updateUI(true);
				}
			}
		};
		ConnectToServerAsyncTask guardarAT = new ConnectToServerAsyncTask();
		// The request carries the field ids and bench ids as JSON arrays in its parameters, along
		// with rGuardar.
		guardarAT.execute(new Connect_Holder("alineacion.php", "op=guarda_alineacion&alineacion="+ getAlineados() + "&banquillo=" + getBanquillo(), 2, null, rGuardar));
	}
	
	
	/**
	 * After sorting by slot, the first COUNT.ordinal() - 1 entries are the field ids and the rest
	 * go to getBanquillo, so both split the roster at the same index. A roster shorter than that
	 * throws IndexOutOfBoundsException.
	 */
	public JSONArray getAlineados(){
		Collections.sort(plantilla, new Functions.ComparadorIdPosCampo());
		JSONArray j = new JSONArray();
		for(int i = 0; i < Constant.PlayerFieldPos.COUNT.ordinal() - 1; i++)
			j.put(plantilla.get(i).getId());
		return j;
	}
	
	public JSONArray getBanquillo(){
		Collections.sort(plantilla, new Functions.ComparadorIdPosCampo());
		JSONArray j = new JSONArray();
		for(int i = Constant.PlayerFieldPos.COUNT.ordinal() - 1; i < plantilla.size(); i++)
			j.put(plantilla.get(i).getId());
		return j;
	}
	
	/**
	 * Rebinds an item's view to its current data; called after every swap.
	 */
	private void loadPlayer(AlineacionItem i){
		loadPlayer(i.view, i.data);
	}
	
	/**
	 * Fills a card from a player; a null player leaves the view as it was. The second position
	 * label and its white backing are hidden for the QB and kicker slots.
	 */
	private void loadPlayer(View v, Jugador j){
		if(j !=null){
			PlayerFieldPos pos = Constant.PlayerFieldPos.values()[j.getId_pos_campo()];
			((TextView)v.findViewById(R.id.item_jugador_tv_nombre)).setText(j.getApodo().toUpperCase());
			((ImageView)v.findViewById(R.id.item_jugador_iv_pos1)).setImageResource(Functions.getPosCampoIconId(j.getPosicion()));
			
			if(pos == PlayerFieldPos.QB || pos == PlayerFieldPos.KICKER){
				((TextView)v.findViewById(R.id.item_jugador_tv_pos2)).setVisibility(View.GONE);
				v.findViewById(R.id.item_jugador_ll_positions).setBackgroundResource(R.color.transparent);
			}
			else{
				((TextView)v.findViewById(R.id.item_jugador_tv_pos2)).setVisibility(View.VISIBLE);
				((TextView)v.findViewById(R.id.item_jugador_tv_pos2)).setText(j.getPosicionReal());
				v.findViewById(R.id.item_jugador_ll_positions).setBackgroundResource(R.color.white);
			}
				
			//borde de los jugadores
			if(j.getPosicion() != 7){
				if(Functions.isOffensivePos(j.getPosicion()))
					((ImageView)v.findViewById(R.id.item_jugador_iv_back)).setImageResource(R.drawable.ff_lineup_off_portrait);
				else
					((ImageView)v.findViewById(R.id.item_jugador_iv_back)).setImageResource(R.drawable.ff_lineup_def_portrait);
				ViewHelper.setScaleX(v, 1f);
				ViewHelper.setScaleY(v, 1f);
			}
			else{
				((ImageView)v.findViewById(R.id.item_jugador_iv_back)).setImageResource(R.drawable.ff_lineup_pk_portrait);
				// Players with posicion 7 get their own frame and show at 0.8 scale on the field,
				// but at full size on the bench.
				if(j.getId_pos_campo() != PlayerFieldPos.BENCH.ordinal()){
					ViewHelper.setScaleX(v, 0.8f);
					ViewHelper.setScaleY(v, 0.8f);
				}
			}
			
			
			// The card shows the same getTotal_fantasy figure that the team value sums.
			int value = j.getTotal_fantasy();
			((TextView)v.findViewById(R.id.item_jugador_tv_value)).setText(Functions.formatearNumero(value));
			DownloadSkinPlayer.setSkinJugador(v.findViewById(R.id.item_jugador_fl_player), j.getId(), Config.id_franquicia);
		}
	}
	
	/**
	 * Does nothing when already closed; clearing benchScrolling also ends any running auto-scroll
	 * loop.
	 */
	private void benchClose(){
		if(benchOpened){
			ObjectAnimator.ofFloat(bench, "translationY", benchYOpen, benchY).start();
			benchOpened = false;
			benchScrolling = false;
		}
	}
	
	/**
	 * Rebuilds the bench pages each time it opens. States 3 and 5 are skipped. During a drag only
	 * players with the dragged card's posicion are listed; otherwise only those of the unit shown.
	 */
	private void benchOpen(){
		// Pages restart at the first one, and manual scrolling stays off until a touch ends.
		horizontalScrollView.scrollTo(0,0);
		horizontalScrollView.setScrollingEnabled(false);

		FlowLayout banquilloPlayersPage = null;
		int num, playersPerRow;
		playersPerRow = 3;
		num = 0;

		banquilloViewGroup.removeAllViews();
		for(AlineacionItem i: benchPlayers){
			if(i.data.getEstadoJugador() != 3
			&& i.data.getEstadoJugador() != 5
			&&  (dragPlayer != null? i.data.getPosicion() == dragPlayer.data.getPosicion() : (!Functions.isOffensivePos(i.data.getPosicion()) || currentLineup == Constant.LineupType.OFFENSIVE)
				 													&&	(Functions.isOffensivePos(i.data.getPosicion())  || currentLineup != Constant.LineupType.OFFENSIVE))){ //es defensa, pero queremos ver la ofense /es ofense, pero queremos ver la defense	
					
				if(num == 0)
					banquilloPlayersPage = new FlowLayout(getActivity());
				
				//le cargamos los datos y el click listener al player
				LinearLayout jv = (LinearLayout) Layer.inflar(getActivity(), R.layout.item_jugador_alineacion_titular, null, false);		
				// A fresh card and drag listener replace the item's previous view on every
				// opening.
				i.view = jv;
				i.view.setOnTouchListener(getDragAndDropListener(i));
				
				loadPlayer(i);
				
				//creamos el wrapper del player
				RelativeLayout parent = new RelativeLayout(getActivity()); 
				RelativeLayout.LayoutParams playerParams = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
					playerParams.addRule(RelativeLayout.CENTER_IN_PARENT);
				parent.addView(i.view, playerParams);
				// Each cell is a third of the screen wide, so one page shows three per row.
				LayoutParams lp = new LayoutParams(screenSize.x/playersPerRow, LayoutParams.WRAP_CONTENT);	
				
				//lo añadimos al contenedor principal
				banquilloPlayersPage.addView(parent, lp);
				
				//nuevo layout? (seis jugadores por pagina)
				if(num == 5){
					// num counts 0-5, so the sixth card completes a page. Example: 8 eligible
					// players give one full page added here and a page of 2 added after the loop.
					num = 0;
					banquilloViewGroup.addView(banquilloPlayersPage, new LinearLayout.LayoutParams(screenSize.x, LinearLayout.LayoutParams.MATCH_PARENT));
				}
				else
					num++;
			}
		}
		//si hay sobrantes creamos el banquillo
		if(num > 0){
			// Adds the last partly filled page; when the count is a multiple of six, it was
			// already added in the loop.
			banquilloViewGroup.addView(banquilloPlayersPage, new LinearLayout.LayoutParams(screenSize.x, LinearLayout.LayoutParams.MATCH_PARENT));
		}
		rlPlayers.invalidate();
		// Bench is raised above the field cards, and the dragged card above the bench, so it stays
		// visible while moving over it.
		bench.bringToFront();
		
		if(dragPlayer != null)
			dragPlayer.view.bringToFront();
		
		ObjectAnimator.ofFloat(bench, "translationY", benchY, benchYOpen).start();
		benchOpened = true;
	}
	
	/**
	 * Reschedules itself every 20 ms, scrolling px each time, while both flags hold. Example: 15
	 * px per tick is about 750 px per second.
	 */
	private void benchScroll(final int px){
		if(benchScrolling && benchOpened){
			new Handler().postDelayed(new Runnable() {
				@Override
				public void run() {
					Functions.myLog("dev_trace", "scroll!" + px);
					horizontalScrollView.scrollBy(px, 0);
					benchScroll(px);
				}
			}, 20);
		}
	}
	
	/**
	 * Marks drop candidates for the current drag: field cards of the shown unit, plus all bench
	 * cards. Needs dragPlayer set, because the check reads its posicion.
	 */
	private void changeableShow(){
		changeable.clear();
		
		//marcamos los jugadores intercambiables del campo
		for(Map.Entry<Integer, AlineacionItem> p: players.entrySet()){
			AlineacionItem i = p.getValue();
			if(Functions.isOffensivePos(Constant.PlayerFieldPos.values()[i.data.getId_pos_campo()]) && currentLineup == LineupType.OFFENSIVE)
				changeableCheckAndSet(i);
			if(!Functions.isOffensivePos(Constant.PlayerFieldPos.values()[i.data.getId_pos_campo()]) && currentLineup != LineupType.OFFENSIVE)
				changeableCheckAndSet(i);
		}
		
		//potenciales del banquillo
		for(AlineacionItem i: benchPlayers){
			changeableCheckAndSet(i);	
		}
	}
	
	/**
	 * Same posicion as the dragged player: full opacity, highlight cleared, added as a candidate.
	 * Anything else is dimmed to 0.4. The dragged card is skipped.
	 */
	private void changeableCheckAndSet(AlineacionItem i){
		if(i != null && i != dragPlayer){
			View jv = i.view;
			if(i.data.getPosicion() == dragPlayer.data.getPosicion()){
				ViewHelper.setAlpha(jv, 1f);
				focusHide(i.view);
				changeable.add(i);
			}
			else{
				ViewHelper.setAlpha(jv, .4f);
			}
		}
	}
	
	/**
	 * Restores opacity on all cards and clears highlights on candidates; the list itself is
	 * cleared by the next changeableShow.
	 */
	private void changeableHide(){
		for(Map.Entry<Integer, AlineacionItem> p: players.entrySet()){
			AlineacionItem i = p.getValue();
			ViewHelper.setAlpha(i.view, 1f);
			if(changeable.contains(i)) changeableUnset(i);
		}
		for(AlineacionItem i: benchPlayers){
			ViewHelper.setAlpha(i.view, 1f);
			if(changeable.contains(i)) changeableUnset(i);
		}
	}
	
	private void changeableUnset(AlineacionItem i){
		focusHide(i.view);
		
	}
	
	/**
	 * Picks the drop target: the first candidate whose on-screen corner lies within half its own
	 * width of the dragged card's corner. Example: a 200 px wide card must be within 100 px.
	 */
	private void changeableCheckNearest(){
		int[] pos1 = new int[2];
		// A bench drag moves the dummy card, not the item's own view, so the dummy's location is
		// the reference.
		if(dragPlayer.data.getId_pos_campo() != PlayerFieldPos.BENCH.ordinal())
			dragPlayer.view.getLocationOnScreen(pos1);
		else 
			benchPlayerDummy.getLocationOnScreen(pos1);
		
		int[] pos2 = new int[2];
		AlineacionItem fp = null;
		float dist = -1;
		Log.d("debug", "c:" + changeable.size());
		for(AlineacionItem i: changeable){
			
			// While the bench is open, only bench cards can be targets, because field cards sit
			// behind it.
			if(i == dragPlayer || i.data.getPosicion() != dragPlayer.data.getPosicion()){}
			else if(benchOpened && !(i.data.getId_pos_campo() == PlayerFieldPos.BENCH.ordinal())){}
			else{
				i.view.getLocationOnScreen(pos2);
				dist = (float) Functions.calculateDistance(pos1[0], pos1[1], pos2[0], pos2[1]);
				if(dist <= i.view.getWidth()*0.5f){
					fp = i;
					break;
				}
			}
		}
		// A new target moves the highlight to it; finding none clears the old highlight and
		// focusedPlayer.
		if(fp != null && fp != focusedPlayer){
			if(focusedPlayer != null)
				focusHide(focusedPlayer.view);
			focusedPlayer = fp;
			focusShow(focusedPlayer.view);
		}
		else if(fp == null && focusedPlayer != null){
			focusHide(focusedPlayer.view);
			focusedPlayer = null;
		}
	}

	private void focusShow(View v){
		// Translucent white tint over the frame, face and shirt marks the current drop target.
		final int c = Color.parseColor("#88ffffff");
		((ImageView)v.findViewById(R.id.item_jugador_iv_back)).setColorFilter(c);
		((ImageView)v.findViewById(R.id.item_jugador_iv_cara)).setColorFilter(c);
		((ImageView)v.findViewById(R.id.item_jugador_iv_camiseta)).setColorFilter(c);
	}
	
	private void focusHide(View v){
		((ImageView)v.findViewById(R.id.item_jugador_iv_back)).clearColorFilter();
		((ImageView)v.findViewById(R.id.item_jugador_iv_cara)).clearColorFilter();
		((ImageView)v.findViewById(R.id.item_jugador_iv_camiseta)).clearColorFilter();		
	}
	
	/**
	 * Exchanges the players of two items while each item keeps its slot. Example: a WR_L item
	 * holding A and a bench item holding B end with B in WR_L and A on the bench. Without anim it
	 * finishes at once; with anim, rEndSwap runs when the moving animation ends, and isSwaping
	 * stays true until then.
	 */
	private void swapPlayers(final AlineacionItem p1, final AlineacionItem p2, final boolean updatetv, boolean anim){
		Runnable rEndSwap = new Runnable() {
			@Override
			public void run() {
				//intercambiamos datos
				Jugador jtemp = p1.data;
				
				// Slots are read before the data moves; each item then gives its old slot to the
				// incoming player.
				int posCampo1 = p1.data.getId_pos_campo(),
					posCampo2 = p2.data.getId_pos_campo();
				
				p1.data = p2.data;
				p1.data.setId_pos_campo(posCampo1);
				
				p2.data = jtemp;
				p2.data.setId_pos_campo(posCampo2);
				
				//actualizamos las view
				loadPlayer(p1);
				loadPlayer(p2);
				
				//actualizamos plantilla principal
				for(Jugador j: plantilla){
					// plantilla is matched by id and given the new slots, because getAlineados,
					// saving and isChanged read plantilla.
					if(j.getId() == p1.data.getId())
						j.setId_pos_campo(p1.data.getId_pos_campo());
					if(j.getId() == p2.data.getId())
						j.setId_pos_campo(p2.data.getId_pos_campo());
				}
				
				//actualizamos el team value
				updateUI(updatetv);
				
				//indicamos los cambios pendientes
				if(isChanged())
					miInterfaz.checkBackRunnable(true, onBack);
				else
					miInterfaz.checkBackRunnable(false, null);
				
				//reset position
				resetViewPosition(p1);
				// Cards snap to their item's slot, or to 0,0 in their bench cell, because the
				// animations left them wherever they finished.
				resetViewPosition(p2);
				
				// The dummy used to show a bench card in flight is hidden again.
				benchPlayerDummy.setVisibility(View.GONE);
				isSwaping = false;
			}
		};
		
		if(!anim){
			// The non-animated path (recommended lineup) swaps at once and fades both cards in.
			rEndSwap.run();
			new SimpleAnimation().newAnimation(p1.view, "alpha", 0, 1).start();
			new SimpleAnimation().newAnimation(p2.view, "alpha", 0, 1).start();
		}
		else{
			isSwaping = true;
			
			//intercambiar posiciones con reparto de tiempo
			if(p1.pos == null){
				// p1 comes from the bench: the dummy shows it rising from the screen bottom into
				// p2's slot while p2's card is hidden.
				loadPlayer(benchPlayerDummy, p1.data);
				new SimpleAnimation()
				.newAnimation(benchPlayerDummy, "translationX", p2.pos.x, p2.pos.x)
				.addAnimation("translationY", screenSize.y, p2.pos.y).playWithLast()
				.addListener(rEndSwap, false)
				.start();
				p2.view.setVisibility(View.INVISIBLE);
			}
			else if(p2.pos == null){
				// p2 comes from the bench: the dummy moves to p1's slot while p1's card slides
				// down off screen.
				new SimpleAnimation()
				.newAnimation(benchPlayerDummy, "translationX", benchPlayerDummy.getTranslationX(), p1.pos.x)
				.addAnimation("translationY", benchPlayerDummy.getTranslationY(), p1.pos.y).playWithLast()
				.addListener(rEndSwap, false)
				.start();
				
				new SimpleAnimation()
					.newAnimation(p1.view, "translationX", p1.view.getTranslationX(), p1.pos.x)
					.addAnimation("translationY", p1.view.getTranslationY(), screenSize.y).playWithLast()
					.start();
				
			}
			else{
				// Both on the field: the cards cross to each other's slots, and only the first
				// animation carries the end runnable.
				new SimpleAnimation()
					.newAnimation(p1.view, "translationX", p1.view.getTranslationX(), p2.pos.x)
					.addAnimation("translationY", p1.view.getTranslationY(), p2.pos.y).playWithLast()
					.addListener(rEndSwap, false)
					.start();
				
				new SimpleAnimation()
					.newAnimation(p2.view, "translationX", p2.view.getTranslationX(), p1.pos.x)
					.addAnimation("translationY", p2.view.getTranslationY(), p1.pos.y).playWithLast()
					.start();
			}
			
		}
	}
	
	/**
	 * Refreshes the recommended button state, optionally the team value, and whether tabs or the
	 * save button are shown.
	 */
	private void updateUI(boolean updatetv){
		//indicamos si la alineacion recomendada es visible
		if(calculateTeamValue(false) == recommended_value)
			ivRecommendedBtn.setBackgroundResource(R.drawable.ff_lineup_buttonrec_on);
		else
			ivRecommendedBtn.setBackgroundResource(R.drawable.ff_lineup_buttonrec_off);
		
		//actualizamos el team value
		if(updatetv){
			// last_value keeps the old figure so updateTeamValue can pass the difference; the new
			// value counts both units.
			last_value = current_value;
			current_value = calculateTeamValue(true);
			updateTeamValue();
		}
		
		//indicamos si pueden pulsar el boton a tabs o a guardar lineup
		if(!isChanged()){ 
			// Tabs are only offered when nothing is unsaved, so switching units cannot happen with
			// pending changes.
			llLineupsButtons.setVisibility(View.VISIBLE);
			tvSaveBtn.setVisibility(View.GONE);
		}
		else {
			llLineupsButtons.setVisibility(View.GONE);
			tvSaveBtn.setVisibility(View.VISIBLE);
		}
	}
	
	
	/**
	 * One listener per card. A move more than 250 ms after touch-down starts a drag; every move
	 * calls dragUpdate, which does nothing until a drag has begun. Touch-up always runs drop.
	 * Returning true consumes every event, so the card keeps getting the rest of the gesture.
	 */
	private OnTouchListener getDragAndDropListener(final AlineacionItem i){
		return new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				Long now = 0L;
				switch (event.getAction()) {
					case MotionEvent.ACTION_DOWN:
						// While a swap animates, downTime is not refreshed.
						if(!isSwaping)
							downTime = System.currentTimeMillis();
						break;
					case MotionEvent.ACTION_UP:
						horizontalScrollView.setScrollingEnabled(true);
						dragging = false;
						drop(event);
						break;
					case (MotionEvent.ACTION_MOVE):
						dragUpdate(event);
						now = System.currentTimeMillis();
						// Example: down at t = 1000 and a move at t = 1300 gives 300 > 250, which
						// starts the drag once; later moves skip dragInit because dragging is set.
						if((now - downTime) > 250){
							if(!dragging){
								dragInit(i, event);
								dragging = true;
								horizontalScrollView.setScrollingEnabled(false);
							}
						}
						break;
				}
				return true;
			}
		};
	}
	
	public void drop(MotionEvent me){
		// Only the pointer that started the drag ends it. A plain tap arrives with dragPlayer null
		// and does nothing.
		if(dragPlayer != null && drag_id == MotionEventCompat.getPointerId(me, MotionEventCompat.getActionIndex(me))){
			//dropeado de jugador
			if(focusedPlayer != null)
				swapPlayers(focusedPlayer, dragPlayer, true, true);
			//click en el jugador
			else{
				//info click?
				int distInfo = (int) Functions.calculateDistance(ViewHelper.getX(dragPlayer.view), ViewHelper.getY(dragPlayer.view), ViewHelper.getX(ivPlayerInfo), ViewHelper.getY(ivPlayerInfo));
				// With no target, a release with the card's corner within the info icon's width of
				// the icon's corner opens that player's detail card.
				if(distInfo < ivPlayerInfo.getWidth())
					FichaJugador.show(Config.id_franquicia, FichaJugador.FICHA_JUGADOR_NORMAL, dragPlayer.data, this);

			}
			
			// The check uses the slot after any instant swap. A field card returns to its slot
			// only when no swap started, since the swap resets positions itself, and gets its
			// normal scale back (0.8 for the kicker slot).
			if(dragPlayer.data.getId_pos_campo() != PlayerFieldPos.BENCH.ordinal()){
				if(focusedPlayer == null)
					resetViewPosition(dragPlayer);
				if(dragPlayer.data.getId_pos_campo() == PlayerFieldPos.KICKER.ordinal()){
					ViewHelper.setScaleX(dragPlayer.view, 0.8f);
					ViewHelper.setScaleY(dragPlayer.view, 0.8f);
				}
				else{
					ViewHelper.setScaleX(dragPlayer.view, 1f);
					ViewHelper.setScaleY(dragPlayer.view, 1f);
				}
			}
			else{
				// A bench drag hides the dummy unless a swap is about to animate it.
				if(focusedPlayer == null)
					benchPlayerDummy.setVisibility(View.GONE);
				
				ViewHelper.setScaleX(benchPlayerDummy, 1f);
				ViewHelper.setScaleY(benchPlayerDummy, 1f);
			}
			
			// Drag state cleared before the UI cleanup below; an animated swap keeps its own
			// references to the two items.
			dragPlayer = null;
			focusedPlayer = null;
			
			changeableHide();
			
			// Info icon flies out to the upper right as it fades, undoing the dragInit animation.
			AnimatorSet a = new AnimatorSet();
				a.playTogether(
					ObjectAnimator.ofFloat(ivPlayerInfo, "translationX", 0, 100),
					ObjectAnimator.ofFloat(ivPlayerInfo, "translationY", 0, -100),
					ObjectAnimator.ofFloat(ivPlayerInfo, "alpha",1 ,0)
				);
				a.start();
			
			if(benchOpened){
				bench.bringToFront();
				rlPlayers.invalidate();
				benchClose();
			}
			
			// The tab buttons hidden by dragInit come back only when the lineup still matches the
			// snapshot.
			if(!isChanged()){ 
				llLineupsButtons.setVisibility(View.VISIBLE);
			}
		}
	}
	
	/**
	 * Uses the item's current slot: field cards go to their slot's pixel position, bench cards to
	 * the origin of their cell.
	 */
	private void resetViewPosition(AlineacionItem i){
		if(i.data.getId_pos_campo() != PlayerFieldPos.BENCH.ordinal()){
			ViewHelper.setTranslationX(i.view, i.pos.x);
			ViewHelper.setTranslationY(i.view, i.pos.y);
			i.view.setVisibility(View.VISIBLE);
		}
		else{
			ViewHelper.setTranslationX(i.view, 0);
			ViewHelper.setTranslationY(i.view, 0);
		}
	}
	
	/**
	 * Starts a drag only when none is running. drag_x/drag_y begin as the touch offset from the
	 * card's centre, because getX/getY are relative to the card.
	 */
	public void dragInit(final AlineacionItem i, MotionEvent me){
		if(dragPlayer == null){
			dragPlayer = i;
			drag_id = MotionEventCompat.getPointerId(me, MotionEventCompat.getActionIndex(me));
			drag_x = (int)(me.getX() - (dragPlayer.view.getWidth()/2));
			drag_y = (int)(me.getY() - (dragPlayer.view.getHeight()/2)); 
	
			changeableShow();
			
			rlPlayers.invalidate();
			bench.invalidate();
			
			// A bench card cannot leave its scrolling page, so a dummy card over the field stands
			// in for it and the bench closes.
			if(dragPlayer.data.getId_pos_campo() == PlayerFieldPos.BENCH.ordinal()){
				i.view.setVisibility(View.INVISIBLE);
				benchPlayerDummy.setVisibility(View.VISIBLE);
				benchPlayerDummy.bringToFront();
				loadPlayer(benchPlayerDummy, i.data);
				benchClose();
				ViewHelper.setScaleX(benchPlayerDummy, 1.2f);
				ViewHelper.setScaleY(benchPlayerDummy, 1.2f);
			}
			else{
				i.view.bringToFront();
				ViewHelper.setScaleX(dragPlayer.view, 1.2f);
				ViewHelper.setScaleY(dragPlayer.view, 1.2f);
			}
			
			// Info icon flies in from the upper right as a drop target for opening the player
			// card.
			AnimatorSet a = new AnimatorSet();
			a.playTogether(
				ObjectAnimator.ofFloat(ivPlayerInfo, "translationX", 100, 0),
				ObjectAnimator.ofFloat(ivPlayerInfo, "translationY", -100, 0),
				ObjectAnimator.ofFloat(ivPlayerInfo, "alpha", 0, 1));
				a.start();
			// Tabs are hidden during a drag so a switch cannot change the unit under the dragged
			// card.
			llLineupsButtons.setVisibility(View.INVISIBLE);
		}
	}
	
	/**
	 * Moves the dragged card, auto-scrolls or opens and closes the bench, and updates the drop
	 * target.
	 */
	public void dragUpdate(MotionEvent me){
		Functions.myLog("dev_trace", "update!");
		// Pointer id of the event's action index, compared with the id recorded in dragInit.
		PointerProperties pp = new PointerProperties();
		me.getPointerProperties(me.getActionIndex(), pp);
		
		if(drag_id == pp.id && dragPlayer != null){
			View v = dragPlayer.view;
			// The card moves with the finger, so each event's position relative to the card is a
			// step to add. Example: drag_x 10, finger at 130 in a 200 px card gives drag_x 40 and
			// x = pos.x + 40.
			int ox = (int)(drag_x + (me.getX() - (v.getWidth()/2)));
			int oy = (int)(drag_y + (me.getY() - (v.getHeight()/2)));
			drag_x = ox;
			drag_y = oy;

			if(dragPlayer.data.getId_pos_campo() != PlayerFieldPos.BENCH.ordinal()){
				ViewHelper.setX(v, dragPlayer.pos.x + ox);
				ViewHelper.setY(v, dragPlayer.pos.y + oy);
			}
			else{
				// The dummy follows raw screen coordinates, centred on the finger, with y shifted
				// by the field's own y.
				ViewHelper.setX(benchPlayerDummy, me.getRawX() - benchPlayerDummy.getWidth()/2);
				ViewHelper.setY(benchPlayerDummy, me.getRawY() - (ViewHelper.getY(rlField) + benchPlayerDummy.getHeight()/2));
			}
			if(benchOpened){
				boolean scrolling = false;
				// Left 10% of the screen scrolls back, only while not already at the start; right
				// 10% scrolls forward. Only the first hit starts the loop.
				if(me.getRawX() < screenSize.x*0.1f && horizontalScrollView.getScrollX() > 0){
					if(!benchScrolling){
						benchScrolling = true;
						benchScroll(-15);
					}
					scrolling = true;
				}
				if(me.getRawX() > screenSize.x*0.9f){
					if(!benchScrolling){
						benchScrolling = true;
						benchScroll(15);
					}
					scrolling = true;
				}
				
				// Leaving both edge zones stops the running auto-scroll.
				if(!scrolling) benchScrolling = false;
				
				// Dragging up past the top part of the open bench closes it to return to the
				// field.
				if(me.getRawY() < benchYOpen + screenSize.y*0.15f)
					benchClose();
			}
			else{
				// Pulling a field card below the closed bench strip opens the bench, filtered to
				// that card's posicion.
				if(me.getRawY() > benchY  + screenSize.y*0.1f
				&& dragPlayer.data.getId_pos_campo() != PlayerFieldPos.BENCH.ordinal())
					benchOpen();
			}
			changeableCheckNearest();
		}
	}
	
	/**
	 * Back handler registered by swapPlayers while changes are pending: one button saves when
	 * something is unsaved, the other leaves without saving.
	 */
	final Runnable onBack = new Runnable() {
		@Override
		public void run() {
			final View v = Dialogs.createViewConfirm(getActivity(), Lang.get("alertas", "espera"), Lang.get("alertas", "alineacion_no_guardada"), 0, Empleados.TYPE_ENTRENADOR, Empleados.getSegundoEntrenadorEmp().getNivel(), new OnClickListener() {
				@Override
				public void onClick(View v) {
					// Saving still needs the server reply before the snapshot updates; the dialog
					// is closed either way.
					if(isChanged())
						guardarAlineacion();
					miInterfaz.removeLayerById(R.layout.inc_alerta);	
				}
			}, new OnClickListener() {
				@Override
				public void onClick(View v) {
					// Leaving drops the unsaved swaps; onDestroyView puts back the stored team
					// value.
					miInterfaz.removeLayerById(R.layout.inc_alerta);
					miInterfaz.finishFragment();
				}
			});
			((TextView)v.findViewById(R.id.inc_alerta_tv_cancelar)).setText(Lang.get("comun", "salir"));
			((TextView)v.findViewById(R.id.inc_alerta_tv_aceptar)).setText(Lang.get("alineacion", "guarda_alineacion"));
			miInterfaz.setLayer(v);
		}
	};
	
	/**
	 * Slot centres as percentages of screen width and height, indexed by slot ordinal; negative x
	 * means left of centre. Offense and defense use the same three rows at 8, 28 and 48.
	 */
	private final int[][] player_pos = new int[][]{
		{  0,   0}, // CERO
		
		{  0,  28}, // 1: QB
		{-40,   8}, // 2: OT_L
		{-20,   8}, // 3: G_L
		{  0,   8}, // 4: C
		{ 20,   8}, // 5: G_R
		{ 40,   8}, // 6: OT_R
		{-40,  28}, // 7: WR_L
		{ 40,  28}, // 8: WR_R
		{-20,  48}, // 9: FB
		{  0,  48}, // 10: TE
		{ 20,  48}, // 11: RB

		{-40,   8}, // 12: DE_L
		{-13,   8}, // 13: DT_L
		{ 13,   8}, // 14: DT_R
		{ 40,   8}, // 15: DE_R
		{-30,  28}, // 16: LB_L
		{  0,  28}, // 17: LB_C
		{ 30,  28}, // 18: LB_R
		{-40,  48}, // 19: CB_L
		{-13,  48}, // 20: S_L
		{ 13,  48}, // 21: S_R
		{ 40,  48}, // 22: CB_R

		{ 40,  49}, // 23: K
	};
	
	@Override
	public void onDestroyView() {
		// Field views are handed to LiberarMemoria before the view goes away.
		LiberarMemoria.start(getView().findViewById(R.id.alineacion_rl_field));
		
		//teamvalue
		((AutoScaleTextView)getView().findViewById(R.id.cabecera_02_tv_value)).setText(Functions.formatearNumero(Usuario.getInstance().getTeamValue()));
		
		//borramos runnable
		miInterfaz.checkBackRunnable(false, null);
		
		// The back handler is cleared so it cannot open a dialog after the screen closes.
		super.onDestroyView();
	}
	
	
	/**
	 * Opens a preview of the recommended lineup for the shown unit, using the same greedy pick as
	 * calculateRecommendedTeamValue. It shows current_value and current_value plus the gain.
	 * Accept applies the swaps through loadRecommended; close only dismisses.
	 */
	private void showAlertaAlineacionRecomendada() {
		View vMod = Layer.inflar(getActivity(), R.layout.inc_alerta_alineacion_recomendada, null, false);
		if(vMod != null) {
			vMod.setId(R.layout.inc_alerta_alineacion_recomendada);
			miInterfaz.setTransition(true);

			// Local table, same index as slot ordinal, pointing at the preview cards instead of
			// the field cards.
			final int[] player_ids = new int[]{
				-1,
				R.id.inc_alerta_alineacion_player_qb,
				R.id.inc_alerta_alineacion_player_ot_l,
				R.id.inc_alerta_alineacion_player_g_l,
				R.id.inc_alerta_alineacion_player_c,
				R.id.inc_alerta_alineacion_player_g_r,
				R.id.inc_alerta_alineacion_player_ot_r,
				R.id.inc_alerta_alineacion_player_wr_l,
				R.id.inc_alerta_alineacion_player_wr_r,
				R.id.inc_alerta_alineacion_player_fb,
				R.id.inc_alerta_alineacion_player_te,
				R.id.inc_alerta_alineacion_player_rb,
				
				R.id.inc_alerta_alineacion_player_de_l,
				R.id.inc_alerta_alineacion_player_dt_l,
				R.id.inc_alerta_alineacion_player_dt_r,
				R.id.inc_alerta_alineacion_player_de_r,
				R.id.inc_alerta_alineacion_player_lb_l,
				R.id.inc_alerta_alineacion_player_lb_c,
				R.id.inc_alerta_alineacion_player_lb_r,
				R.id.inc_alerta_alineacion_player_cb_l,
				R.id.inc_alerta_alineacion_player_s_l,
				R.id.inc_alerta_alineacion_player_s_r,
				R.id.inc_alerta_alineacion_player_cb_r,

				R.id.inc_alerta_alineacion_player_k,
			};
			
			int diff, prev_tv, post_tv;
			prev_tv = post_tv = 0;
			HashMap<Integer, Jugador> recommendedLineup = new HashMap<Integer, Jugador>();
			
			// Simulated bench, so the preview changes no items.
			ArrayList<Jugador> bench = new ArrayList<Jugador>();
			for(AlineacionItem bp: benchPlayers){
				bench.add(bp.data);
			}
			
			for(Map.Entry<Integer, AlineacionItem> p: players.entrySet()){
				AlineacionItem pi = p.getValue();
				if(((!Functions.isOffensivePos(pi.data.getPosicion()) || currentLineup == LineupType.OFFENSIVE) //es defensa, pero queremos ver la ofense
				&& (Functions.isOffensivePos(pi.data.getPosicion())  || currentLineup != LineupType.OFFENSIVE)))//es ofense, pero queremos ver la defense
				{
					//total actual
					prev_tv += pi.data.getTotal_fantasy();
					
					//total recomendado
					Jugador best = null;
					
					for(Jugador j: bench){
						if(j.getEstadoJugador() != 3
						&& j.getEstadoJugador() != 5
						&& j.getPosicion() == pi.data.getPosicion()
						&& j.getTotal_fantasy() >= pi.data.getTotal_fantasy()
						&& isLineUpSuitable(j)
						&& (best == null || j.getTotal_fantasy() >= best.getTotal_fantasy())){
							best = j;
						}
					}
					
					if(best != null){
						bench.remove(best);
						bench.add(pi.data);
						// Keyed by slot ordinal so the loop below finds the preview card for that
						// slot.
						recommendedLineup.put(pi.data.getId_pos_campo(), best);
					}
					else 
						recommendedLineup.put(pi.data.getId_pos_campo(), pi.data);
				}
			}
			
			//cargamos la ventana con la info recomendada
			View field = null;
			if(currentLineup == Constant.LineupType.OFFENSIVE){
				((TextView)vMod.findViewById(R.id.inc_alerta_alineacion_recomendada_tv_titulo)).setText(Lang.get("alineacion", "alineacion_recomendada_ofensiva"));
				vMod.findViewById(R.id.inc_alerta_alineacion_ll_players_defensive).setVisibility(View.GONE);
				field = vMod.findViewById(R.id.inc_alerta_alineacion_ll_players_offensive);
				field.setVisibility(View.VISIBLE);
			}
			else{
				((TextView)vMod.findViewById(R.id.inc_alerta_alineacion_recomendada_tv_titulo)).setText(Lang.get("alineacion", "alineacion_recomendada_defensiva"));
				field = vMod.findViewById(R.id.inc_alerta_alineacion_ll_players_defensive);
				field.setVisibility(View.VISIBLE);
				vMod.findViewById(R.id.inc_alerta_alineacion_ll_players_offensive).setVisibility(View.GONE);
			}
			for(Map.Entry<Integer, Jugador> e: recommendedLineup.entrySet()){
				post_tv += e.getValue().getTotal_fantasy();
				loadPlayer(field.findViewById(player_ids[e.getKey()]), e.getValue());
			}
			
			// Example: current cards sum to 1200 and recommended ones to 1290, so with
			// current_value 5000 the dialog shows 5000 and 5090.
			diff = post_tv - prev_tv;
			
			((TextView)vMod.findViewById(R.id.inc_alerta_alineacion_recomendada_tv_texto)).setText(Lang.get("alineacion", "utilizar_mejor_quinteto"));
			((TextView)vMod.findViewById(R.id.inc_alerta_alineacion_recomendada_tv_guardar)).setText(Lang.get("comun", "btn_aceptar"));
			((TextView)vMod.findViewById(R.id.inc_alerta_alineacion_remoendada_tv_puntos_iniciales)).setText(Functions.formatearNumero(current_value));
			((TextView)vMod.findViewById(R.id.inc_alerta_alineacion_remoendada_tv_puntos_finales)).setText(Functions.formatearNumero(current_value + diff));
			
			// The coach image is hidden in this dialog.
			vMod.findViewById(R.id.inc_alerta_alineacion_recomendada_iv_entrenador).setVisibility(View.INVISIBLE);
			
			// Accept closes the preview first, then applies the swaps, which run only if the value
			// still differs.
			vMod.findViewById(R.id.inc_alerta_alineacion_recomendada_tv_guardar).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					miInterfaz.removeLayerById(R.layout.inc_alerta_alineacion_recomendada);
					loadRecommended();
				}
			});
			
			vMod.findViewById(R.id.inc_alineacion_recomendada_iv_close).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					miInterfaz.removeLayerById(R.layout.inc_alerta_alineacion_recomendada);
				}
			});
			
			miInterfaz.setLayer(vMod);
			
			miInterfaz.setTransition(false);
		}
	}
	
}
