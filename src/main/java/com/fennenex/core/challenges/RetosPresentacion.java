/*
 * Presents a head-to-head challenge between a home and an away team, read from a JSON string
 * passed in the fragment arguments. It shows both shields, team values and names with flip and
 * fade animations. It then reveals one row per field position, pairing a home player with an away
 * player, and each row's animation end triggers the next row. A one-second countdown updates the
 * continue label, and reaching zero or tapping the label calls stop(). stop() animates everything
 * out and replaces this fragment with RetosResultado, which gets the same JSON. onActivityCreated
 * must parse the arguments before loadJSON, and loadView must run before addListeners and
 * nextTick.
 */
package com.fennenex.core.challenges;

import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.fennenex.commons.CommonFragment;
import com.fennenex.commons.Layer;
import com.fennenex.data.Constant;
import com.fennenex.data.Jugador;
import com.fennenex.data.Lang;
import com.fennenex.imagedownloader.DownloadSkinPlayer;
import com.fennenex.lib.animations.Flip3dAnimation;
import com.fennenex.lib.animations.SimpleAnimation;
import com.fennenex.memory.LiberarMemoria;
import com.fennenex.nflpamanager14.R;
import com.fennenex.tools.Functions;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

public class RetosPresentacion extends CommonFragment
{

	JSONObject local, visitante;
	
	/**
	 * Static, so these lists outlive each fragment instance; loadLineup replaces their contents
	 * only when the team JSON has a plantilla object.
	 */
	private static ArrayList<Jugador> plantillaLocal = new ArrayList<Jugador>();
	private static ArrayList<Jugador> plantillaVisitante = new ArrayList<Jugador>();
	
	/**
	 * Index into both lineups for the next row; showNextPlayers increments it once per row added.
	 */
	int currentPosCampos = 0;
	
	TextView tvContinue;
	
	/**
	 * Cleared by stop(); it stops new rows from being added and keeps onResume from restarting the
	 * countdown.
	 */
	boolean showNextPair = true;
	
	/**
	 * Returned by the scroll view's touch listener, so touches are consumed and the list can't be
	 * scrolled until the last row has appeared.
	 */
	boolean isBlockedScrollView = true;
	
	Handler timerHandler;
	/**
	 * Seconds left; each tick decrements before displaying, so the first label shows 39.
	 */
	int remainingTime = 40;
	
	ViewGroup playerList;	
	ScrollView playersSv;
	
	boolean showing;

	public final static String RECEIVED_DATA = "received_data";
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		return inflater.inflate(R.layout.retos_empezar, container, false);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState)
	{
		super.onActivityCreated(savedInstanceState);
		// Parses only a non-empty string; a parse error is only logged.
		if(getArguments() != null && getArguments().getString(RECEIVED_DATA) != null && !getArguments().getString(RECEIVED_DATA).isEmpty()) {
			try {
				receivedData = new JSONObject(getArguments().getString(RECEIVED_DATA));
			} catch(JSONException e) {
				Functions.myLog("ERROR", e.getMessage());
			}
		}

		loadJSON();
		loadView();
		addListeners();
		
		// Must exist before nextTick, which posts to it; onResume runs afterwards and clears it
		// before posting again.
		timerHandler = new Handler();
		
		nextTick();
	}
		
	@Override
	public void onResume()
	{
		super.onResume();
		miInterfaz.setBackEnabled(false);
		miInterfaz.setTabsVisibles(false);
		// Dropping pending ticks keeps a single countdown chain alive, instead of the one from
		// onActivityCreated plus this one.
		timerHandler.removeCallbacksAndMessages(null);
		if(showNextPair){
			nextTick();
		}
	}
	
	@Override
	public void onDestroy()
	{
		super.onDestroy();
		LiberarMemoria.start(playersSv);
		LiberarMemoria.unbindDrawablesSingle(tvContinue);
	}
	
	@Override
	public void onPause()
	{
		super.onPause();
		// Restores the back button and tabs that onResume disabled.
		miInterfaz.setBackEnabled(true);
		miInterfaz.setTabsVisibles(true);
	}
	
	private void loadJSON()
	{
		local = getJSONData("local");
		visitante = getJSONData("visitante");
		
		loadLineup(local, plantillaLocal);
		loadLineup(visitante, plantillaVisitante);		
	}
	
	private JSONObject getJSONData(String key)
	{
		// Lookup order: with no datos object, the key at top level; otherwise datos.mi_partido.key
		// if mi_partido exists, else datos.sprint.key if sprint exists, else datos.key. Example:
		// {"datos":{"sprint":{"local":{...}}}} yields the sprint's local object.
		return 
				receivedData.optJSONObject("datos") == null
				? receivedData.optJSONObject(key)
				: receivedData.optJSONObject("datos").optJSONObject("mi_partido") != null
					? receivedData.optJSONObject("datos").optJSONObject("mi_partido").optJSONObject(key)
					: receivedData.optJSONObject("datos").optJSONObject("sprint") != null
						? receivedData.optJSONObject("datos").optJSONObject("sprint").optJSONObject(key)
						: receivedData.optJSONObject("datos").optJSONObject(key);
	}
	
	private void addListeners()
	{
		tvContinue = (TextView)getView().findViewById(R.id.retos_empezar_tv_continuar);
		tvContinue.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v)
			{
				stop();
			}
		});
	}
	
	private void stop()
	{
		// Removing the listener afterwards makes any further taps do nothing.
		showNextPair = false;
		tvContinue.setOnClickListener(null);
		
		if(getView() != null){
			// No exit animation or fragment change happens while the fragment is being removed or
			// has no view.
			if(!isRemoving()){
				View team = getView().findViewById(R.id.retos_empezar_ll_equipos);
				// After a 200 ms delay, the team block slides up by its own height and fades,
				// while the list and label fade with it. When these finish, this fragment is
				// finished and RetosResultado opens with receivedData as its argument.
				new SimpleAnimation()
					.newAnimation(team, "translationY", 0, -team.getHeight()).setStartDelay(200)
					.addAnimation("alpha", 1f, 0f).playWithLast()
					.newAnimation(playerList, "alpha", 1f, 0f).playWithLast()
					.newAnimation(tvContinue, "alpha", 1f, 0f).playWithLast()
					.addListener(new Runnable() {
						
						@Override
						public void run() {
							miInterfaz.finishFragment();
							RetosResultado retosResultado = new RetosResultado();
							Bundle bundle = new Bundle();
							bundle.putString(RetosPresentacion.RECEIVED_DATA, receivedData.toString());
							retosResultado.setArguments(bundle);
							miInterfaz.cambiarDeFragment(retosResultado);
						}
					}, false).start();
			
				// Animación a los jugadores
				for(int i=0; i<playerList.getChildCount(); i++){
					View view = playerList.getChildAt(i);
					new SimpleAnimation()
						.newAnimation(view, "translationX", 0, (i%2==0?-1:1)*view.getWidth())
						.setDuration(300)
						.start();
				}
			}
		}
	}
	
	private void loadLineup(JSONObject data, ArrayList<Jugador> plantilla)
	{
		// Keys of plantilla are player ids and each value is one player's object; without
		// plantilla the list keeps its previous contents.
		if(data.optJSONObject("plantilla") != null){
			plantilla.clear();
			for (Iterator<?> it = data.optJSONObject("plantilla").keys(); it.hasNext();) {
				String id_jugador = (String) it.next();
				Jugador j = new Jugador(data.optJSONObject("plantilla").optJSONObject(id_jugador));
				plantilla.add(j);
			}
		}
		// Sorted with the same comparator for both teams, so index currentPosCampos picks the pair
		// shown in one row.
		Collections.sort(plantilla, new Functions.ComparadorIdPosCampo());
	}
	
	private void loadView()
	{
		playerList = (ViewGroup)getView().findViewById(R.id.retos_empezar_contenedor_titulares);
		
		playersSv = (ScrollView)getView().findViewById(R.id.retos_empezar_sv_players);
		// Returning true consumes the event, so the ScrollView itself never scrolls while blocked.
		playersSv.setOnTouchListener(new View.OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event)
			{
				return isBlockedScrollView;
			}
		});
		
		final View logoLeft = getView().findViewById(R.id.retos_empezar_ll_team_left);
		final View logoRight = getView().findViewById(R.id.retos_empezar_ll_team_right);
		final TextView valueLeft = (TextView)logoLeft.findViewById(R.id.retos_empezar_tv_value);
		final TextView valueRight = (TextView)logoRight.findViewById(R.id.retos_empezar_tv_value);
		final View vs = getView().findViewById(R.id.retos_empezar_rl_vs);
		
		Functions.setShieldTeam(local.optInt("id_franquicia"), (ImageView)logoLeft.findViewById(R.id.retos_empezar_iv_shield), getActivity());
		Functions.setShieldTeam(visitante.optInt("id_franquicia"), (ImageView)logoRight.findViewById(R.id.retos_empezar_iv_shield), getActivity());
		
		valueLeft.setText(Functions.formatearNumero(local.optInt("team_value")));
		valueRight.setText(Functions.formatearNumero(visitante.optInt("team_value")));
		
		valueLeft.setTextColor(Functions.getColorPrincipalTeam(local.optInt("id_franquicia")));
		valueRight.setTextColor(Functions.getColorPrincipalTeam(visitante.optInt("id_franquicia")));
		
		((TextView)logoLeft.findViewById(R.id.retos_empezar_tv_name)).setText(local.optString("nombre_equipo"));
		((TextView)logoRight.findViewById(R.id.retos_empezar_tv_name)).setText(visitante.optString("nombre_equipo"));
		
		// Animación
		getView().post(new Runnable() {
			
			@Override
			public void run()
			{
				// Runs after layout is posted; each logo flips from plus or minus 90 degrees to 0
				// over 300 ms while fading in.
				Flip3dAnimation.start(logoLeft, 300, null, 90, 0);
				new SimpleAnimation().newAnimation(logoLeft, "alpha", 0, 1).setDuration(200).start();
				
				Flip3dAnimation.start(logoRight, 300, null, -90, 0);
				new SimpleAnimation().newAnimation(logoRight, "alpha", 0, 1).setDuration(200).start();
				
				// Distance the values and VS badge drop in from.
				int offset = (int)getResources().getDimension(R.dimen._100dp);
				
				// After a general 500 ms delay, both values and the VS badge slide down from
				// -offset and fade in together. When they finish, the first player row starts, but
				// only if the view still exists.
				new SimpleAnimation()
					// Valor del equipo
					.newAnimation(valueLeft, "translationY", -offset, 0).setVisibilityInitial(View.INVISIBLE).addAnimation("alpha", 0, 1).playWithLast()
					.newAnimation(valueRight, "translationY", -offset, 0).setVisibilityInitial(View.INVISIBLE).playWithLast().addAnimation("alpha", 0, 1).playWithLast()
					// VS
					.newAnimation(vs, "translationY", -offset, 0).setVisibilityInitial(View.INVISIBLE).playWithLast().addAnimation("alpha", 0, 1).playWithLast()
					.addListener(new Runnable() {
						
						@Override
						public void run()
						{
							if(getView() != null){
								showNextPlayers((ViewGroup)getView().findViewById(R.id.retos_empezar_contenedor_titulares));
							}
						}
					}, false)
					.setStartDelayGeneral(500).start();
			}
		});
	}
	
	private void nextTick()
	{
		timerHandler.postDelayed(new Runnable() {
			
			@Override
			public void run()
			{
				remainingTime--;
				// At zero the screen moves on by itself; otherwise the label shows, for example,
				// "39 · " plus the localized start text.
				if(remainingTime <= 0) {
					stop();
				}else{
					tvContinue.setText(remainingTime + " · " + Lang.get("retos", "empezar"));
					// The chain stops while paused; onResume posts it again if stop() hasn't run.
					if(isResumed()){
						nextTick();
					}
				}
			}
		}, 1000);
	}
	
	/**
	 * Dibuja los jugadores de campo en la matriz
	 */
	private void showNextPlayers(final ViewGroup container)
	{
		// Each call adds one row; the row's end listener calls this method again, so rows appear
		// one after another.
		if(showNextPair){
			
			// Obtenemos la vista de la fila
			final View v = Layer.inflar(getActivity(), R.layout.item_retos_empezar, container, false);
			final View playerLeft = v.findViewById(R.id.item_retos_empezar_ll_player_left);
			final View playerRight = v.findViewById(R.id.item_retos_empezar_ll_player_right);
			final View playerLeftName = v.findViewById(R.id.item_retos_empezar_ll_player_left_name);
			final View playerRightName = v.findViewById(R.id.item_retos_empezar_ll_player_right_name);
			
			// Both lineups need an entry at this index. The listener continues only while the
			// incremented index is below COUNT's ordinal minus 1, so rows cover indices 0 through
			// ordinal minus 2; with an ordinal of 12, that is rows 0 to 10.
			Jugador jLocal = plantillaLocal.get(currentPosCampos);
			Jugador jVisit = plantillaVisitante.get(currentPosCampos);
			
			DownloadSkinPlayer.setSkinJugador(playerLeft, jLocal.getId(), local.optInt("id_franquicia"));
			DownloadSkinPlayer.setSkinJugador(playerRight, jVisit.getId(), visitante.optInt("id_franquicia"));
			
			showPlayerName((LinearLayout)playerLeftName, jLocal);
			showPlayerName((LinearLayout)playerRightName, jVisit);
			
			// Posición
			final ImageView playerPos = (ImageView)v.findViewById(R.id.item_retos_empezar_iv_position);
			
			// The position icon comes from the home player only.
			playerPos.setImageResource(Functions.getPosCampoIconId(jLocal.getPosicion()));
			
			// Animación
			v.post(new Runnable() {
				
				@Override
				public void run()
				{
					// Scrolls to the bottom so the new row is visible.
					playersSv.fullScroll(ScrollView.FOCUS_DOWN);
					
					// The row first grows vertically, and then the position icon fades in. The two
					// players slide in from their own widths outward while fading, and finally
					// both names fade in together.
					new SimpleAnimation()
							// Animación de toda la fila
							.newAnimation(v, "scaleY", 0, 1).setVisibilityInitial(View.INVISIBLE).setDuration(200)
							// La posición
							.newAnimation(playerPos, "alpha", 0, 1).setVisibilityInitial(View.INVISIBLE).setDurationDefault(200).playAfterLast()
							// Los jugadores
							.newAnimation(playerLeft, "translationX", -playerLeft.getWidth(), 0).setInterpolator(SimpleAnimation.INTERPOLATOR_DECELERATE).playWithLast().setVisibilityInitial(View.INVISIBLE).addAnimation("alpha", 0, 1).playWithLast()
							.newAnimation(playerRight, "translationX", playerRight.getWidth(), 0).setInterpolator(SimpleAnimation.INTERPOLATOR_DECELERATE).playWithLast().setVisibilityInitial(View.INVISIBLE).addAnimation("alpha", 0, 1).playWithLast()
							// Nombres
							.newAnimation(playerLeftName, "alpha", 0, 1).setVisibilityInitial(View.INVISIBLE).playAfterLast()
							.newAnimation(playerRightName, "alpha", 0, 1).setVisibilityInitial(View.INVISIBLE).playWithLast()
							.addListener(new Runnable() {
								
								@Override
								public void run()
								{
									if(currentPosCampos < Constant.PlayerFieldPos.COUNT.ordinal() - 1){
										showNextPlayers(container);
									}else{
										isBlockedScrollView = false;
									}
								}
							}, false)
							.start();
				}
			});
			
			// Hidden until its animation starts; the index advances before the next call can read
			// it, and the posted runnable runs after layout, when widths are known.
			v.setVisibility(View.INVISIBLE);
			currentPosCampos++;
			playerList.addView(v);
		}
	}

	/**
	 * Expects the first child to hold the first name and the second the surname, both shown
	 * uppercased.
	 */
	private void showPlayerName(LinearLayout v, Jugador j)
	{
		((TextView)v.getChildAt(0)).setText(j.getNombre().toUpperCase());
		((TextView)v.getChildAt(1)).setText(j.getApellido().toUpperCase());
	}
}
