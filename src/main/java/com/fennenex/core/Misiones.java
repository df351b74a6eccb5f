/*
 * Shows a notebook screen listing missions, taken from the tournament controller when the
 * arguments ask for a tournament and from the general controller otherwise, and slides between
 * that list and a single-mission panel. onActivityCreated reads the arguments and then calls
 * loadView, which binds the views, fills the list and schedules the first slide-in. A Timer
 * started in loadMissionList ticks every second: it refreshes countdown text and, once a timed
 * mission runs out, rebuilds the rows on the UI thread. The inMission flag records which panel is
 * showing so the slide back knows what to fade out, and onDestroy cancels the timer and the
 * controller countdown.
 */
package com.fennenex.core;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fennenex.commons.CommonFragment;
import com.fennenex.commons.Layer;
import com.fennenex.controllers.MissionController;
import com.fennenex.controllers.TournamentMissionController;
import com.fennenex.data.Lang;
import com.fennenex.data.Mision;
import com.fennenex.interfaces.IMisiones;
import com.fennenex.interfaces.MiInterfaz;
import com.fennenex.lib.animations.SimpleAnimation;
import com.fennenex.nflpamanager14.R;
import com.fennenex.tools.Functions;

import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONObject;

public class Misiones extends CommonFragment{
	private View vList;
	private ViewGroup vMission;
	private View vNotebook;
	private View vContent;
	private View vGirlLeft;
	private View vGirlRight;
	/**
	 * Scheduled only once, in loadMissionList; a cancelled java.util.Timer cannot be scheduled
	 * again, so after backOnList or onDestroy cancels it the rows stop refreshing.
	 */
	private Timer listTimer = new Timer();
	/**
	 * Argument keys read in onActivityCreated; callers must use these exact strings.
	 */
	public static final String MISSION_TYPE = "mission_type";
	public static final String ID_TOURNAMENT = "id_tournamnet";
	/**
	 * Stays null when no type argument is given; only TYPE_TOURNAMENT switches the list source to
	 * TournamentMissionController.
	 */
	private Mision.MissionTypes missionType;
	/**
	 * Stays 0 when the argument is absent or is -1.
	 */
	private int idTournament;
	
	/**
	 * Passed to miInterfaz.checkBackRunnable with a false flag while the list is showing; running
	 * it only cancels the refresh timer, and it does nothing when the interface, its last layer or
	 * the timer is null.
	 */
	final Runnable backOnList = new Runnable() {
		@Override
		public void run(){
			if(Misiones.this.miInterfaz == null || Misiones.this.miInterfaz.getLastLayer() == null || Misiones.this.listTimer == null)
				return;
			
			Misiones.this.listTimer.cancel();
		}
	};

	/**
	 * Passed with a true flag when the mission panel opens; running it passes backOnList back with
	 * a false flag and then slides back to the list.
	 */
	final Runnable backOnMission = new Runnable() {
		@Override
		public void run() {
			Misiones.this.miInterfaz.checkBackRunnable(false, backOnList);
			moveToMissionList();
		}
	};
	
	/**
	 * Set by moveToMissionFromList and cleared by moveToMissionList; it picks the reverse
	 * animation rather than the plain fade-in used on the first show.
	 */
	private boolean inMission = false;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		return inflater.inflate(R.layout.misiones_general, container, false);
	}
	@Override
	public void onDestroy(){
		if(listTimer != null)
			listTimer.cancel();
		MissionController.getInstance().cancelCountdown();
		// Both cancels run before the view is torn down, so no later timer tick or countdown can
		// post work to this fragment.
		miInterfaz.checkBackRunnable(true, null);
		super.onDestroy();
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Without arguments, missionType stays null and idTournament stays 0, so the general
		// mission list loads.
		if(getArguments() != null){
			if(getArguments().getSerializable(MISSION_TYPE) != null)
				this.missionType = (Mision.MissionTypes) getArguments().getSerializable(MISSION_TYPE);
			
			// -1 is the absent marker, so a passed -1 also leaves idTournament at 0.
			if(getArguments().getInt(ID_TOURNAMENT, -1) != -1)
				this.idTournament = getArguments().getInt(ID_TOURNAMENT, -1);
		}
		loadView();
	}
	private void loadView(){
		vList = getView().findViewById(R.id.misiones_general_inc_lista);
		vMission = (ViewGroup) getView().findViewById(R.id.misiones_general_inc_mision);
		vNotebook = getView().findViewById(R.id.misiones_general_iv_notebook);
		vContent = getView().findViewById(R.id.misiones_general_ll_notebook_content);
		vGirlLeft = getView().findViewById(R.id.misiones_general_iv_girlleft);
		vGirlRight = getView().findViewById(R.id.misiones_general_iv_girlright);
		
		// Both panels start hidden; the first moveToMissionList fades the list in, and the mission
		// panel appears only through moveToMissionFromList.
		vList.setVisibility(View.INVISIBLE);
		vMission.setVisibility(View.INVISIBLE);
		
		vGirlLeft.setVisibility(View.GONE);
		vGirlRight.setVisibility(View.GONE);
		
		View bg = getView().findViewById(R.id.misiones_general_rl_bg);
		bg.setBackgroundColor(Functions.getColorPrincipalTeam());
		// Fades the team-coloured background in from transparent over 1000 ms.
		new SimpleAnimation().newAnimation(bg, "alpha", 0.0f, 1.0f).setDuration(1000).start();
		
		setListeners();
		loadMissionList();
		miInterfaz.checkBackRunnable(false, backOnList);
		// Deferred with post so that the quarter-width offset reads vNotebook's width on a later
		// pass of the UI queue rather than during setup.
		vGirlLeft.post(new Runnable() {
			@Override
			public void run() {
				moveToMissionList();
			}
		});
		miInterfaz.setTransition(false);
	}

	private void setListeners(){
		// One listener serves both close buttons, on the list and on the mission panel; it
		// finishes the fragment through miInterfaz.
		View.OnClickListener closeL = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Misiones.this.miInterfaz.finishFragment();
			}
		};
		
		getView().findViewById(R.id.inc_misiones_lista_iv_close).setOnClickListener(closeL);
		getView().findViewById(R.id.inc_mision_iv_close).setOnClickListener(closeL);
	}
	private void moveToMissionFromList(){
		inMission = true;
		// Back stays disabled while the transition plays; the Runnable added at the end turns it
		// on again, and until then the back action is backOnMission.
		miInterfaz.setBackEnabled(false);
		miInterfaz.checkBackRunnable(true, backOnMission);
		vMission.setTranslationX(0);
		SimpleAnimation anim = new SimpleAnimation();
			// Moves the notebook to minus a quarter of its width, for example -200 for an
			// 800-pixel notebook. vContent starts from the notebook's translation, so the two move
			// in step.
			anim.newAnimation(vNotebook, "translationX", vNotebook.getTranslationX(), -vNotebook.getWidth()/4);
			anim.newAnimation(vContent, "translationX", vNotebook.getTranslationX(), -vNotebook.getWidth()/4).playWithLast();
			anim.newAnimation(vList, "alpha", 1.0f, 0.0f).playWithLast();
			anim.newAnimation(vGirlLeft, "translationX", 0, -300).playWithLast();
			anim.addAnimation("alpha", 1.0f, 0.0f).playWithLast();
			// These mission-panel steps are chained with playAfterLast, while the list-leaving
			// steps above use playWithLast.
			anim.newAnimation(vMission, "alpha", 0.0f, 1.0f).playAfterLast().setVisibilityInitial(View.INVISIBLE);
			anim.newAnimation(vGirlRight, "translationX", 300, 0).playWithLast().setVisibilityInitial(View.INVISIBLE);
			anim.addAnimation("alpha", 0.0f, 1.0f).playWithLast();
			anim.newAnimation(vMission.findViewById(R.id.inc_mision_tv_aceptar), "translationY", 50, 0).playWithLast().setVisibilityInitial(View.INVISIBLE);
			anim.addAnimation("alpha", 0.0f, 1.0f).playWithLast();
			anim.newAnimation(vMission.findViewById(R.id.inc_mision_tv_cancelar), "translationY", 50, 0).playWithLast().setVisibilityInitial(View.INVISIBLE);
			anim.addAnimation("alpha", 0.0f, 1.0f).playWithLast();
			anim.addListener(new Runnable() {
				@Override
				public void run() {
					Misiones.this.miInterfaz.setBackEnabled(true);
				}
			}, false);
		anim.start();
	}
	
	private void moveToMissionList(){
		SimpleAnimation anim = new SimpleAnimation();
			// Mirrors moveToMissionFromList, ending the notebook at plus a quarter of its width,
			// for example +200 for 800 pixels.
			anim.newAnimation(vNotebook, "translationX", vNotebook.getTranslationX(), vNotebook.getWidth()/4);
			anim.newAnimation(vContent, "translationX", vNotebook.getTranslationX(), vNotebook.getWidth()/4).playWithLast();
			if(inMission){
				anim.newAnimation(vList, "alpha", 0.0f, 1.0f).playWithLast();
				anim.newAnimation(vMission, "alpha", 1.0f, 0.0f).playWithLast();
				anim.newAnimation(vGirlRight, "translationX", 0,  300).playWithLast();
				anim.addAnimation("alpha", 1.0f, 0.0f).playWithLast();
				anim.newAnimation(vMission.findViewById(R.id.inc_mision_tv_aceptar), "translationY", 0, 50).playWithLast();
				anim.addAnimation("alpha", 1.0f, 0.0f).playWithLast();
				anim.newAnimation(vMission.findViewById(R.id.inc_mision_tv_cancelar), "translationY", 0, 50).playWithLast();
				anim.addAnimation("alpha", 1.0f, 0.0f).playWithLast();
			}else{
				// On the first show nothing is on screen to fade out, so only the list fades in.
				anim.newAnimation(vList, "alpha", 0.0f, 1.0f).playAfterLast();
			}
			anim.newAnimation(vGirlLeft, "translationX", -300, 0).playWithLast().setVisibilityInitial(View.INVISIBLE);
			anim.addAnimation("alpha", 0.0f, 1.0f).playWithLast();
		anim.start();
		// Cleared after the animation is built, so it affects only the next call.
		inMission = false;
	}
	
	
	private void loadMissionList(){
		final Context ctx = getActivity();
		final List<Mision> listaMisiones;
		// The list is chosen once here and captured by the timer below, which pairs row i with
		// element i of this list.
		if(missionType == Mision.MissionTypes.TYPE_TOURNAMENT)
			listaMisiones = TournamentMissionController.getInstance().getListaMisionesByTournamentId(idTournament);
		else 
			listaMisiones = MissionController.getInstance().getListaMisiones();

		final View listContent = getView().findViewById(R.id.misiones_general_inc_lista);
		final LinearLayout ll = (LinearLayout) listContent.findViewById(R.id.inc_misiones_lista_ll_container);
		((TextView) listContent.findViewById(R.id.inc_misiones_lista_tv_numtareas)).setText(""+listaMisiones.size());
		((TextView) listContent.findViewById(R.id.inc_misiones_lista_tv_numtareas)).setTextColor(Functions.getColorPrincipalTeam());
		listContent.findViewById(R.id.inc_misiones_lista_v_line1).setBackgroundColor(Functions.getColorPrincipalTeam());
		listContent.findViewById(R.id.inc_misiones_lista_v_line2).setBackgroundColor(Functions.getColorPrincipalTeam());
		((TextView) listContent.findViewById(R.id.inc_misiones_lista_tv_tasks)).setText(Lang.get("misiones","tareas"));
		((TextView) listContent.findViewById(R.id.inc_misiones_lista_tv_available)).setText(Lang.get("misiones","disponibles"));
		
		loadMissionListItems(miInterfaz, iMisiones, ctx, ll);
		
		// Every second: refresh the countdowns, rebuild the list once a mission has expired
		listTimer.scheduleAtFixedRate(new TimerTask() {
			
			@Override
			public void run() {
				// Runs on the Timer's own thread, scheduled with no delay and a 1000 ms period at
				// a fixed rate. Rows are read from here, but every view change goes through post.
				if(ll != null){
					for(int i = 0; i < ll.getChildCount(); i++){
						View item = ll.getChildAt(i);
						if(item == null) continue;
						final Mision m = listaMisiones.get(i);
						if(m == null) continue;
						// Missions with getTiempo() equal to 0 are skipped, so they never trigger
						// a rebuild or a countdown update.
						if(m.getTiempo() == 0) continue;
						
						// A negative remaining time posts one rebuild and ends this tick with
						// return, so the remaining rows wait for the next second.
						if(m.getTiempo_restante()<0){
							ll.post(new Runnable() {
								@Override
								public void run() {
									// Removes expired missions from the matching controller; the
									// header count below then re-reads that controller's list.
									if(missionType == Mision.MissionTypes.TYPE_TOURNAMENT)
										TournamentMissionController.getInstance().deleteUnusedMisions(idTournament);
									else 
										MissionController.getInstance().deleteUnusedMisions();
									
									// When the fragment has no view, the header update is skipped;
									// the rebuild still runs, but loadMissionListItems returns
									// early.
									if(getView() != null){
										((TextView)listContent.findViewById(R.id.inc_misiones_lista_tv_numtareas)).setText(""+(missionType == Mision.MissionTypes.TYPE_TOURNAMENT ? TournamentMissionController.getInstance().getListaMisionesByTournamentId(idTournament) : MissionController.getInstance().getListaMisiones()).size());
										((TextView)listContent.findViewById(R.id.inc_misiones_lista_tv_numtareas)).setTextColor(Functions.getColorPrincipalTeam());
										listContent.findViewById(R.id.inc_misiones_lista_v_line1).setBackgroundColor(Functions.getColorPrincipalTeam());
										listContent.findViewById(R.id.inc_misiones_lista_v_line2).setBackgroundColor(Functions.getColorPrincipalTeam());
										((TextView)listContent.findViewById(R.id.inc_misiones_lista_tv_tasks)).setText(Lang.get("misiones","tareas"));
										((TextView)listContent.findViewById(R.id.inc_misiones_lista_tv_available)).setText(Lang.get("misiones","disponibles"));
									}
									// Removes the old rows before rebuilding, so rows are never
									// added twice.
									ll.removeAllViews();
									loadMissionListItems(miInterfaz, iMisiones, ctx, ll);
								}
							});
							return;
						}
						
						// Only NEW and IN_PROGRESS rows show a countdown; the seconds left are
						// formatted by Functions.getFormattedTextFromSecs on the UI thread.
						if((m.getEstado() == Mision.k_MISSION_STATE_NEW || m.getEstado() == Mision.k_MISSION_STATE_IN_PROGRESS)){
							final TextView tvTiempo = (TextView) item.findViewById(R.id.item_misiones_lista_tv_tiempo);
							// The return ends the whole tick, not just this row, when a row has no
							// time view.
							if(tvTiempo == null) return;
							tvTiempo.post(new Runnable() {
								
								@Override
								public void run() {
									if(tvTiempo != null) tvTiempo.setText(Functions.getFormattedTextFromSecs(m.getTiempo_restante()));
								}
							});
						}
					}
				}
			}
		}, 0, 1000);
	}
	/**
	 * Re-reads the list from the controller on each call, inflates one item_misiones_lista row per
	 * mission and appends it to ll, adding no rows when the fragment has no view. Finished rows,
	 * whose state is neither NEW nor IN_PROGRESS, show a tick and the collect label and launch the
	 * mission when tapped anywhere. Active rows show progress and time, and only their back image
	 * launches the mission and slides to the mission panel.
	 */
	public void loadMissionListItems(final MiInterfaz miInterfaz, final IMisiones iMisiones, final Context cxt, LinearLayout ll){
		if(getView() == null) return;
		List<Mision> lista_misiones;
		// Only TYPE_TOURNAMENT reads the tournament list here; any other value, including null, reads the
		// normal list.
		if(missionType != Mision.MissionTypes.TYPE_TOURNAMENT)
			lista_misiones = MissionController.getInstance().getListaMisiones();
		else
			lista_misiones = TournamentMissionController.getInstance().getListaMisionesByTournamentId(idTournament);
		
		for(int i = 0; i < lista_misiones.size(); i++){
			final View item = Layer.inflar(cxt, R.layout.item_misiones_lista, ll, false);
			if(item != null){
				final Mision m = lista_misiones.get(i);
					
				((TextView) item.findViewById(R.id.item_misiones_lista_tv_titulo)).setText(m.getTitulo());
				
				LinearLayout llRecompensa = ((LinearLayout)item.findViewById(R.id.item_misiones_lista_ll_recompensa));
				// All reward slots are hidden first, so only the kinds named in this mission's
				// reward array appear.
				for (int j = 0; j < llRecompensa.getChildCount(); j++) {
					LinearLayout ll_item = (LinearLayout)llRecompensa.getChildAt(j);
					ll_item.setVisibility(View.GONE);	
				}

				JSONArray jRecompensa = m.getRecompensa();
				if(jRecompensa != null){
					
					JSONObject j;
					// tipo 1 goes to slot 1, tipo 2 to slot 2 and tipo 5 to slot 0; other tipos
					// are ignored, and a repeated tipo overwrites the same slot's amount.
					for (int k = 0; k < jRecompensa.length(); k++) {
						j = jRecompensa.optJSONObject(k);
						
						if(j.optInt("tipo") == 1){ // escudos
							LinearLayout llpremio = ((LinearLayout)llRecompensa.getChildAt(1));
							llpremio.setVisibility(View.VISIBLE);
							((TextView)llpremio.findViewById(R.id.amount)).setText(Functions.formatearNumero(j.optInt("cantidad")));
							((TextView)llpremio.findViewById(R.id.type)).setText(Lang.get("comun","escudos"));
						}else if(j.optInt("tipo") == 2){ // cash
							LinearLayout llpremio = ((LinearLayout)llRecompensa.getChildAt(2));
							llpremio.setVisibility(View.VISIBLE);
							((TextView)llpremio.findViewById(R.id.amount)).setText(Functions.formatearNumero(j.optInt("cantidad")));
							((TextView)llpremio.findViewById(R.id.type)).setText(Lang.get("comun","cash"));
						}else if(j.optInt("tipo") == 5){ // experiencia
							LinearLayout llpremio = ((LinearLayout)llRecompensa.getChildAt(0));
							llpremio.setVisibility(View.VISIBLE);
							((TextView)llpremio.findViewById(R.id.amount)).setText(Functions.formatearNumero(j.optInt("cantidad")));
							((TextView)llpremio.findViewById(R.id.type)).setText(Lang.get("comun","experiencia"));
						}
					}
				}
				
				if(m.getEstado() != Mision.k_MISSION_STATE_NEW && m.getEstado() != Mision.k_MISSION_STATE_IN_PROGRESS){
					item.findViewById(R.id.item_misiones_lista_iv_tick).setVisibility(View.VISIBLE);
					item.findViewById(R.id.item_misiones_lista_tv_progreso).setVisibility(View.GONE);
					item.findViewById(R.id.item_misiones_lista_fl_barra).setVisibility(View.GONE);
					item.findViewById(R.id.item_misiones_lista_iv_reloj).setVisibility(View.GONE);
					item.findViewById(R.id.item_misiones_lista_tv_progreso).setVisibility(View.GONE);
					item.findViewById(R.id.item_misiones_lista_iv_tick).setVisibility(View.VISIBLE);
					((TextView) item.findViewById(R.id.item_misiones_lista_tv_tiempo)).setText(Lang.get("comun","recoger"));
					((TextView) item.findViewById(R.id.item_misiones_lista_tv_tiempo)).setTextColor(cxt.getResources().getColor(R.color.white));
					
					
					// Tapping a finished row launches it in vMission without sliding the panels.
					item.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							MissionController.getInstance().launchDynamicMision(miInterfaz, iMisiones, cxt, m, vMission);
						}
					});
				}else{
					// Listing a NEW mission marks that shared Mision object IN_PROGRESS, so
					// showing the list itself changes the state.
					if(m.getEstado() == Mision.k_MISSION_STATE_NEW){
						m.setEstado(Mision.k_MISSION_STATE_IN_PROGRESS);
					}
					
					// Progress appears only when total is above 0, which also keeps the division
					// below from dividing by zero.
					if(m.getTotal() > 0){
						item.findViewById(R.id.item_misiones_lista_rl_progress).setVisibility(View.VISIBLE);
						item.findViewById(R.id.item_misiones_lista_iv_tick).setVisibility(View.GONE);
						item.findViewById(R.id.item_misiones_lista_tv_progreso).setVisibility(View.VISIBLE);
						((TextView) item.findViewById(R.id.item_misiones_lista_tv_progreso)).setText(m.getProgreso()+"/"+m.getTotal());
						// Posted so the bar is sized after layout, once its measured width is
						// known.
						item.post(new Runnable(){
							@Override
							public void run() {
								FrameLayout llBarra = (FrameLayout) item.findViewById(R.id.item_misiones_lista_fl_barra);
								// The portion is progreso divided by total; for example, 3/10
								// gives 0.3, and a 200-pixel bar becomes 60 pixels wide.
								float portion = (((float)m.getProgreso()/(float)m.getTotal())*1f);
								float max = llBarra.getWidth();
								float width = max*portion;
								RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) llBarra.getLayoutParams();
								lp.width = (int) width;
								llBarra.setLayoutParams(lp);
							}
						});
					}else item.findViewById(R.id.item_misiones_lista_rl_progress).setVisibility(View.INVISIBLE);
					// Clock and time text appear only while remaining time is above 0.
					if(m.getTiempo_restante() <= 0){
						item.findViewById(R.id.item_misiones_lista_tv_tiempo).setVisibility(View.GONE);
						item.findViewById(R.id.item_misiones_lista_iv_reloj).setVisibility(View.GONE);
					}else{
						item.findViewById(R.id.item_misiones_lista_tv_tiempo).setVisibility(View.VISIBLE);
						item.findViewById(R.id.item_misiones_lista_iv_reloj).setVisibility(View.VISIBLE);
					}
					// The back image launches the mission and then plays the slide to the mission
					// panel.
					item.findViewById(R.id.item_misiones_lista_iv_back).setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							MissionController.getInstance().launchDynamicMision(miInterfaz, iMisiones, cxt, m, vMission);
							moveToMissionFromList();
						}
					});
				}
				
				// Sets the left figure's bottom margin to the mission count times h, with 3 × h as
				// the floor. For example, with h = 60, two missions give 120, raised to 180, while
				// five give 300. The cast to int happens before the multiplication by 3.
				if(lista_misiones.size() > 0){
					float h = getResources().getDimension(R.dimen._n60dp);
					int maxMargin =(int)h*3;
					RelativeLayout.LayoutParams rl = (RelativeLayout.LayoutParams) vGirlLeft.getLayoutParams();
					rl.bottomMargin = (int) (lista_misiones.size()*h);
					if(rl.bottomMargin < maxMargin) rl.bottomMargin = maxMargin;
					Functions.myLog("tester", "MARGIN: "+rl.bottomMargin);
				}
				// Rows are appended in list order, which keeps row i matched to element i for the
				// timer.
				ll.addView(item);
			}	
		}
	}
}
