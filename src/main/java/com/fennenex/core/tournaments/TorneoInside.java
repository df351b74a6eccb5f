/*
 * Shows one tournament's schedule: loadData asks the server for the tournament, and its callback
 * hands the reply to loadJornadas, which picks a round and a layout from the round index
 * jornada_actual. Non-negative indices use the league or group-stage view, and negative ones the
 * knockout view. Every view fills the one PartidosAdapter from the torneo object. The arrows
 * change the shared selectedJornada and redraw from the same object without a new request.
 * Continue goes through procesarJornada, which spends energy, posts disputar_jornada and then
 * previews the results or reloads the rounds.
 */
package com.fennenex.core.tournaments;

import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.fennenex.commons.CommonFragment;
import com.fennenex.connect.Connect_Holder;
import com.fennenex.core.Tienda;
import com.fennenex.core.challenges.RetosPresentacion;
import com.fennenex.data.Config;
import com.fennenex.data.Lang;
import com.fennenex.data.Usuario;
import com.fennenex.error.ErrorHandler;
import com.fennenex.lib.animations.SimpleAnimation;
import com.fennenex.lib.error.ErrorManager;
import com.fennenex.memory.LiberarMemoria;
import com.fennenex.nflpamanager14.R;
import com.fennenex.tools.Functions;
import com.gameanalytics.android.GameAnalytics;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class TorneoInside extends CommonFragment {
	/**
	 * Argument key for the tournament id; onActivityCreated reads it and keeps 1 when it is
	 * absent.
	 */
	public static final String ID_TORNEO = "id_torneo";
	/**
	 * Sent by loadData's dame_datos request; procesarJornada uses the torneo's own "id" field
	 * instead.
	 */
	private int id_torneo = 1;
	/**
	 * Round on screen. Positive values are regular rounds, and -7 to -3 are the knockout stages
	 * named by getReferenciaElim. The group view shows -2 as round 6.
	 */
	private int selectedJornada = 0;
	/**
	 * Written only by loadCurrentJornadaLiga. The adapter compares selectedJornada against it, and
	 * only earlier rounds show scores.
	 */
	private int currentJornada = 0;
	/**
	 * One adapter for the whole fragment; each render clears it and refills it for the chosen
	 * round.
	 */
	private PartidosAdapter partidosAdapter = new PartidosAdapter();
	/**
	 * While true, onDestroyView passes the latest data to idr.updateTorneos. rCheckTorneoEnd
	 * clears it before it replaces this screen.
	 */
	private boolean updateTorneos = true;
	private int playerItem = 0;

	@Override
	public View onCreateView(LayoutInflater layoutInflater, ViewGroup container, Bundle savedInstanceState){
		return layoutInflater.inflate(R.layout.torneos_inside, container, false);
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState){
		super.onActivityCreated(savedInstanceState);
		// With no arguments, the default tournament id 1 stays.
		if (getArguments() != null)
			id_torneo = getArguments().getInt(ID_TORNEO, 1);
		final ListView lv = (ListView) getView().findViewById(R.id.torneos_inside_lv);
		// The adapter is attached before loadData, so the callback's
		// clear/add/notifyDataSetChanged redraws a list that is already bound.
		lv.setAdapter(partidosAdapter);
		loadTextos();
		setListeners();
		loadData();
		
		// The background image is chosen from the tournament id.
		Functions.setImgField((ImageView) getView().findViewById(R.id.torneos_iv_background_yd), id_torneo);
	}
	
	//CARGAMOS LOS DATOS
	public void loadData(){
		// Runs when the request finishes; a false result from ErrorManager.check lets the rounds
		// be drawn from receivedData.
		Runnable rData = new Runnable() { public void run() {
			if(!ErrorManager.getInstance().check(receivedData))
			{
				loadJornadas(false);
			}
		}};
		ConnectToServerAsyncTask dataAT = new ConnectToServerAsyncTask();
		// Requests op=dame_datos for this tournament and registers rData as the completion
		// callback.
		dataAT.execute(new Connect_Holder("torneos.php", "op=dame_datos&id_torneo=" + id_torneo, 2, null, rData));
	}

	/**
	 * Always resets selectedJornada to the server's jornada_actual, so any browsing with the
	 * arrows is discarded; jugandoJornada is not read.
	 */
	public void loadJornadas(boolean jugandoJornada) {
		// If datos or torneo is missing, the screen is left as it is.
		if(receivedData != null && receivedData.optJSONObject("datos")!=null)
		{
			final JSONObject torneo = receivedData.optJSONObject("datos").optJSONObject("torneo");
			if(torneo!=null)
			{
				selectedJornada = torneo.optInt("jornada_actual");
				if(selectedJornada<0)
				{
					if(selectedJornada==-2 || torneo.optInt("jornada_actual")==-10 || torneo.optInt("jornada_actual")==-2)
					{
						

					}
					else
					{

						String jugado_actual = torneo.optJSONObject("jornadas").optJSONObject(""+torneo.optInt("jornada_actual")).optJSONObject("p1").optJSONObject("local").optString("jugado");
						if(jugado_actual.equals("")) 
						{
							if(torneo.optJSONObject("jornadas").isNull((torneo.optInt("jornada_actual")-1)+"")) 
							{
								JSONObject jornada_anterior = torneo.optJSONObject("jornadas").optJSONObject(""+(torneo.optInt("jornada_actual")));

							}
							else
							{
								JSONObject jornada_anterior = torneo.optJSONObject("jornadas").optJSONObject(""+(torneo.optInt("jornada_actual")-1));
							}
						} 
						else 
						{
							JSONObject jornada_anterior = torneo.optJSONObject("jornadas").optJSONObject(""+(torneo.optInt("jornada_actual")));
						}
						
						// Knockout stages render with selectedJornada still equal to the negative
						// jornada_actual; for example -4 looks up the "-4" round and shows the
						// semifinal title.
						loadCurrentJornadaElim(torneo);
					}
				}
				else
					loadCurrentJornada(torneo);
			}
		}
	}
	
	/**
	 * Maps knockout indices to localised stage names: -7 round of 32, -6 last 16, -5
	 * quarterfinals, -4 semifinal, -3 final. Any other value gives "", so a title built from it
	 * starts with a space.
	 */
	private String getReferenciaElim(int jornada){
		String txt = "";
		switch(jornada){
		case -7: txt = Lang.get("torneos", "dieciseisavos_final"); break;
		case -6: txt = Lang.get("torneos", "octavos_final"); break;
		case -5: txt = Lang.get("torneos", "cuartos_final"); break;
		case -4: txt = Lang.get("torneos", "semifinal"); break;
		case -3: txt = Lang.get("torneos", "final"); break;
		}
		return txt;
	}
	
	//CARGAMOS LAS JORNADAS
	private void loadCurrentJornada(final JSONObject torneo) {
		// Routes tipo 2 tournaments to the group view when the selection is positive or -2. Every
		// other case, including a tipo 2 knockout stage, goes to the league view. The arrow
		// listeners also call this method after changing selectedJornada.
		if(torneo!=null){
			if(torneo.optInt("tipo")==2 && (selectedJornada>0 || selectedJornada==-2)){
				loadCurrentJornadaChampionsFaseGrupos(torneo);
			}else{
				loadCurrentJornadaLiga(torneo);
			}
		}
	}
	
	private void loadCurrentJornadaChampionsFaseGrupos(final JSONObject torneo) {
		// Once the groups are finished (jornada_actual -2), a selection of -2 is shown as round 6
		// and any other selection is kept; for example -2 becomes 6.
		if(torneo.optInt("jornada_actual")==-2)
			selectedJornada = selectedJornada==-2?6:selectedJornada ;


		// Next is hidden on the last round and previous on round 1 or below, so browsing that
		// starts inside 1..total_jornadas stays inside it.
		if (selectedJornada == torneo.optInt("total_jornadas"))
			getView().findViewById(R.id.torneos_inside_iv_posterior).setVisibility(View.INVISIBLE);
		else
			getView().findViewById(R.id.torneos_inside_iv_posterior).setVisibility(View.VISIBLE);
		if (selectedJornada > 1)
			getView().findViewById(R.id.torneos_inside_iv_anterior).setVisibility(View.VISIBLE);
		else
			getView().findViewById(R.id.torneos_inside_iv_anterior).setVisibility(View.INVISIBLE);
		((TextView) getView().findViewById(R.id.torneos_inside_tv_titulo)).setText((Lang.get("comun", "jornada_de").replace("$$$", selectedJornada + "")) + " " + torneo.optInt("total_jornadas"));

		final JSONObject jornadas = torneo.optJSONObject("jornadas");
		partidosAdapter.clear();
		// A round missing from jornadas leaves the list empty instead of failing.
		if (jornadas != null && jornadas.optJSONObject("" + selectedJornada) != null)
			partidosAdapter.add(jornadas.optJSONObject("" + selectedJornada), torneo.optJSONArray("clasificacion"), false);
		partidosAdapter.notifyDataSetChanged();

		// The arrows only move selectedJornada and redraw from the captured torneo; no request is
		// made.
		getView().findViewById(R.id.torneos_inside_iv_posterior).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				selectedJornada++;
				loadCurrentJornada(torneo);
			}
		});

		getView().findViewById(R.id.torneos_inside_iv_anterior).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				selectedJornada--;
				loadCurrentJornada(torneo);
			}
		});

		getView().findViewById(R.id.torneos_inside_tv_reforzar_equipo).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				miInterfaz.cambiarDeFragment(new Tienda());
			}
		});
		TextView tvContinuar = (TextView)getView().findViewById(R.id.torneos_inside_tv_jugar_jornada);
		tvContinuar.setText(Lang.get("torneos", "reforzar_equipo").toUpperCase());

		tvContinuar.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// faseFinal is true when jornada_actual is -2. After the request the rounds are
				// then reloaded instead of previewed.
				procesarJornada(torneo, 
						torneo.optInt("jornada_actual")==-2);
			}
		});
		String text;
		if(torneo.optInt("jornada_actual")==-2)
			text = Lang.get("torneos", "pasar_eliminatorias");
		else 
			text =Lang.get("comun", "continuar");
		tvContinuar.setText(text.toUpperCase());

		((TextView) getView().findViewById(R.id.torneos_inside_tv_jugar_jornada_coste)).setText((torneo.optInt("jornada_actual")==-2?"0":Config.config_torneos_coste_partido+""));
	}

	private void loadCurrentJornadaElim(final JSONObject torneo) {
		if(torneo.optJSONObject("jornadas")!=null)
		{

			// Knockout stages are keyed by their negative index as a string, such as "-3"; if the
			// stage is missing, nothing is redrawn.
			final JSONObject jJornada = torneo.optJSONObject("jornadas").optJSONObject(""+selectedJornada);
			if(jJornada!=null)
			{
				// Shows the header and continue bar and hides the play bar that
				// loadJornadaPreviewNormal reveals, restoring the browsing layout after a preview.
				getView().findViewById(R.id.torneos_inside_rl_cabecera).setVisibility(View.VISIBLE);
				getView().findViewById(R.id.torneos_inside_ll_botonera_continuar).setVisibility(View.VISIBLE);
				getView().findViewById(R.id.torneos_inside_ll_botonera_jugar).setVisibility(View.GONE);
				

				// Buttons
				if (selectedJornada == torneo.optInt("total_jornadas"))
					getView().findViewById(R.id.torneos_inside_iv_posterior).setVisibility(View.INVISIBLE);
				else
					getView().findViewById(R.id.torneos_inside_iv_posterior).setVisibility(View.VISIBLE);

				if (selectedJornada > 1)
					getView().findViewById(R.id.torneos_inside_iv_anterior).setVisibility(View.VISIBLE);
				else
					getView().findViewById(R.id.torneos_inside_iv_anterior).setVisibility(View.INVISIBLE);
				((TextView) getView().findViewById(R.id.torneos_inside_tv_titulo)).setText(getReferenciaElim(selectedJornada)+" "+Lang.get("torneos", "partido").replace("$$$", torneo.optJSONObject("jornadas").optJSONObject(""+selectedJornada).optJSONObject("p1").optJSONObject("local").optInt("jugados")+1+""));


				// Buttons
				getView().findViewById(R.id.torneos_inside_iv_posterior).setVisibility(View.GONE);
				getView().findViewById(R.id.torneos_inside_iv_anterior).setVisibility(View.GONE);

				partidosAdapter.clear();
				// Passing playoff true makes add fill in series wins, per-game scores and the
				// series summary.
				partidosAdapter.add(torneo.optJSONObject("jornadas").optJSONObject(""+selectedJornada), torneo.optJSONArray("clasificacion"), true);
				partidosAdapter.notifyDataSetChanged();

				getView().findViewById(R.id.torneos_inside_tv_reforzar_equipo).setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						miInterfaz.cambiarDeFragment(new Tienda());
					}
				});
				((TextView) getView().findViewById(R.id.torneos_inside_tv_reforzar_equipo)).setText(Lang.get("torneos", "reforzar_equipo").toUpperCase());

				final TextView tvContinuar = (TextView)getView().findViewById(R.id.torneos_inside_tv_jugar_jornada);
				tvContinuar.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						procesarJornada(torneo, false);
					}
				});
				tvContinuar.setText(Lang.get("comun", "continuar").toUpperCase());

				((TextView) getView().findViewById(R.id.torneos_inside_tv_jugar_jornada_coste)).setText(Config.config_torneos_coste_partido+"");

				// Continue is enabled only on the server's current stage; when called from
				// loadJornadas, selectedJornada already equals it.
				if (selectedJornada == torneo.optInt("jornada_actual")) {
					tvContinuar.startAnimation(AnimationUtils.loadAnimation(getActivity(), R.anim.enabled));
					tvContinuar.setEnabled(true);
					tvContinuar.setClickable(true);
				} else {
					tvContinuar.startAnimation(AnimationUtils.loadAnimation(getActivity(), R.anim.disabled));
					tvContinuar.setEnabled(false);
					tvContinuar.setClickable(false);
				}
			}
		}
	}
	
	private void loadCurrentJornadaLiga(final JSONObject torneo) {
		if(torneo.optJSONObject("jornadas")!=null)
		{

			final JSONObject jJornada = torneo.optJSONObject("jornadas").optJSONObject(""+selectedJornada);
			if(jJornada!=null)
			{
				// currentJornada is refreshed here before the list is filled, because getView
				// compares selectedJornada against it.
				currentJornada = torneo.optInt("jornada_actual");
				getView().findViewById(R.id.torneos_inside_rl_cabecera).setVisibility(View.VISIBLE);
				getView().findViewById(R.id.torneos_inside_ll_botonera_continuar).setVisibility(View.VISIBLE);
				getView().findViewById(R.id.torneos_inside_ll_botonera_jugar).setVisibility(View.GONE);
				
				
				// Buttons
				if (selectedJornada == torneo.optInt("total_jornadas"))
					getView().findViewById(R.id.torneos_inside_iv_posterior).setVisibility(View.INVISIBLE);
				else
					getView().findViewById(R.id.torneos_inside_iv_posterior).setVisibility(View.VISIBLE);

				if (selectedJornada > 1)
					getView().findViewById(R.id.torneos_inside_iv_anterior).setVisibility(View.VISIBLE);
				else
					getView().findViewById(R.id.torneos_inside_iv_anterior).setVisibility(View.INVISIBLE);
				// Same jornada_de title as the group view, but uppercased.
				String text = (Lang.get("comun", "jornada_de").replace("$$$", selectedJornada + ""));
				text += " "+torneo.optInt("total_jornadas");
				((TextView) getView().findViewById(R.id.torneos_inside_tv_titulo)).setText(text.toUpperCase());

				// Buttons
				getView().findViewById(R.id.torneos_inside_iv_posterior).setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						selectedJornada++;
						loadCurrentJornada(torneo);
					}
				});

				getView().findViewById(R.id.torneos_inside_iv_anterior).setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						selectedJornada--;
						loadCurrentJornada(torneo);
					}
				});

				getView().findViewById(R.id.torneos_inside_tv_reforzar_equipo).setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						miInterfaz.cambiarDeFragment(new Tienda());
					}
				});
				((TextView) getView().findViewById(R.id.torneos_inside_tv_reforzar_equipo)).setText(Lang.get("torneos", "reforzar_equipo").toUpperCase());

				final TextView tvContinuar = (TextView)getView().findViewById(R.id.torneos_inside_tv_jugar_jornada);
				tvContinuar.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						procesarJornada(torneo, false);
					}
				});
				tvContinuar.setText(Lang.get("comun", "continuar").toUpperCase());

				((TextView) getView().findViewById(R.id.torneos_inside_tv_jugar_jornada_coste)).setText(Config.config_torneos_coste_partido+"");

				// Only the current round can be played; past and future rounds play the disabled
				// animation and ignore taps.
				if (selectedJornada == currentJornada) {
					tvContinuar.startAnimation(AnimationUtils.loadAnimation(getActivity(), R.anim.enabled));
					tvContinuar.setEnabled(true);
					tvContinuar.setClickable(true);
				} else {
					tvContinuar.startAnimation(AnimationUtils.loadAnimation(getActivity(), R.anim.disabled));
					tvContinuar.setEnabled(false);
					tvContinuar.setClickable(false);
				}

				// The list is refilled last, after currentJornada and the buttons are set.
				partidosAdapter.clear();
				partidosAdapter.add(torneo.optJSONObject("jornadas").optJSONObject(""+selectedJornada), torneo.optJSONArray("clasificacion"), false);
				partidosAdapter.notifyDataSetChanged();
			}
		}
	}
	
	private void procesarJornada(final JSONObject torneo, final boolean faseFinal) {
		// Energy is checked on the device before any request. When it is short, the no-energy
		// error is shown and nothing is sent.
		if(Usuario.getInstance().getEnergia()<Config.config_torneos_coste_partido)
			ErrorHandler.loadErrorNoEnergia(this);
		else
		{
			final Runnable rJornada = new Runnable(){
				public void run(){
					// On success, the configured cost is recorded as a GameAnalytics design event
					// when that is enabled, then the play is previewed or the rounds are reloaded.
					if(!ErrorManager.getInstance().check(receivedData)){
						if(Config.config_gameanalytics_abierto)
							GameAnalytics.newDesignEvent("EnergiaGastada:Torneos", Config.config_torneos_coste_partido );
						if(!faseFinal){
							loadJornadaPreview();
						}
						else{
							loadJornadas(true);
						}
					}
				}
			};
			
			ConnectToServerAsyncTask jornadaAT = new ConnectToServerAsyncTask();
			// Uses the torneo's own "id" field; rJornada runs when the reply arrives.
			jornadaAT.execute(new Connect_Holder("torneos.php", "op=disputar_jornada&id_torneo=" + torneo.optInt("id"), 2, null, rJornada, 22));
		}
	}
	
	/**
	 * Reads the torneo from the new disputar_jornada reply; if datos or torneo is missing, nothing
	 * changes.
	 */
	private void loadJornadaPreview() {
		if(receivedData != null && receivedData.optJSONObject("datos")!=null &&receivedData.optJSONObject("datos").optJSONObject("torneo")!=null)
		{
			final JSONObject torneo = receivedData.optJSONObject("datos").optJSONObject("torneo");
			// selectedJornada is not refreshed here, so the choice uses the round that was
			// selected before the request.
			if(torneo.optInt("tipo")==2 && selectedJornada>0)
				loadJornadaPreviewChampionsFaseGrupos(torneo);
			else
				loadJornadaPreviewNormal(torneo);
		}
	}

	private void loadJornadaPreviewChampionsFaseGrupos(JSONObject torneo) {
		
	}

	/**
	 * Switches to the results layout: header and continue bar hidden, play bar shown, and Back
	 * disabled until rCheckTorneoEnd turns it on again.
	 */
	private void loadJornadaPreviewNormal(JSONObject torneo) {
		getView().findViewById(R.id.torneos_inside_rl_cabecera).setVisibility(View.GONE);
		JSONObject jJornada;
		partidosAdapter.clear();
		getView().findViewById(R.id.torneos_inside_ll_botonera_continuar).setVisibility(View.GONE);
		getView().findViewById(R.id.torneos_inside_ll_botonera_jugar).setVisibility(View.VISIBLE);
		miInterfaz.setBackEnabled(false);
		// In knockout stages the selected stage is previewed. When jornada_actual is -10, the
		// final ("-3") is used if its p1 local object has any fields.
		if(selectedJornada<0){
			
			if(torneo.optInt("jornada_actual")!=-10){
				jJornada = torneo.optJSONObject("jornadas").optJSONObject(""+selectedJornada);
			}else{
				if(torneo.optJSONObject("jornadas").optJSONObject("-3")!=null && torneo.optJSONObject("jornadas").optJSONObject("-3").optJSONObject("p1").optJSONObject("local")!=null && torneo.optJSONObject("jornadas").optJSONObject("-3").optJSONObject("p1").optJSONObject("local").length()>0){
					jJornada = torneo.optJSONObject("jornadas").optJSONObject("-3");
				}else{
					jJornada = torneo.optJSONObject("jornadas").optJSONObject(""+selectedJornada);
				}
			}
			partidosAdapter.clear();
			// preview and playoff are both true, so the user's own match is left out of the list
			// and the other scores animate in.
			partidosAdapter.add(jJornada, torneo.optJSONArray("clasificacion"), true, true);
			partidosAdapter.notifyDataSetChanged();
		}
		else
		{
			// The reply's jornada_actual has already moved on, so the round just played is
			// jornada_actual - 1; for example jornada_actual 5 reads key "4".
			jJornada = torneo.optJSONObject("jornadas").optJSONObject(""+(torneo.optInt("jornada_actual")-1));
			partidosAdapter.clear();
			partidosAdapter.add(jJornada, torneo.optJSONArray("clasificacion"), true, false);
			partidosAdapter.notifyDataSetChanged();
		}
		// Walks p1..pN, with N the number of keys in the round, to find the user's match. It is
		// drawn into the play bar with the user's side in the team colour, "vs" shown and scores
		// hidden.
		for (int i = 0; i < jJornada.length(); i++) {
			if (jJornada.optJSONObject("p" + (i + 1)).optJSONObject("local").optInt("id") == Usuario.getInstance().getUserId() ||
				jJornada.optJSONObject("p" + (i + 1)).optJSONObject("visitante").optInt("id") == Usuario.getInstance().getUserId()) {
				final JSONObject miPartido = jJornada.optJSONObject("p" + (i + 1));
				
				View vPartido = getView().findViewById(R.id.torneos_inside_ll_botonera_jugar);
				
				if (Usuario.getInstance().getUserId() == miPartido.optJSONObject("local").optInt("id")) {
					((TextView)vPartido.findViewById(R.id.item_torneos_inside_tv_nombre_izq)).setTextColor(Functions.getColorPrincipalTeam());
					((TextView)vPartido.findViewById(R.id.item_torneos_inside_tv_nombre_der)).setTextColor(getResources().getColor(R.color.white));
				} else {
					((TextView)vPartido.findViewById(R.id.item_torneos_inside_tv_nombre_izq)).setTextColor(getResources().getColor(R.color.white));
					((TextView)vPartido.findViewById(R.id.item_torneos_inside_tv_nombre_der)).setTextColor(Functions.getColorPrincipalTeam());
				}
				
				vPartido.findViewById(R.id.item_torneos_inside_partido_iv_bg).setBackgroundColor(Functions.getColorPrincipalTeam());
				vPartido.findViewById(R.id.item_torneos_inside_iv_vs).setVisibility(View.VISIBLE);
				vPartido.findViewById(R.id.item_torneos_inside_tv_guion).setVisibility(View.INVISIBLE);
				((TextView)vPartido.findViewById(R.id.item_torneos_inside_tv_puntos_izq)).setVisibility(View.INVISIBLE);
				((TextView)vPartido.findViewById(R.id.item_torneos_inside_tv_puntos_der)).setVisibility(View.INVISIBLE);
				((TextView)vPartido.findViewById(R.id.item_torneos_inside_tv_nombre_izq)).setText(miPartido.optJSONObject("local").optString("nombre").toUpperCase());
				((TextView)vPartido.findViewById(R.id.item_torneos_inside_tv_nombre_der)).setText(miPartido.optJSONObject("visitante").optString("nombre").toUpperCase());
				((TextView)vPartido.findViewById(R.id.item_torneos_inside_tv_puntos_izq)).setText("");
				((TextView)vPartido.findViewById(R.id.item_torneos_inside_tv_puntos_der)).setText("");
				
			
				Functions.setShieldTeam(miPartido.optJSONObject("local").optInt("id_equipo"), (ImageView)vPartido.findViewById(R.id.item_torneos_inside_iv_decor_izq), getActivity().getApplicationContext());
				Functions.setShieldTeam(miPartido.optJSONObject("visitante").optInt("id_equipo"), (ImageView)vPartido.findViewById(R.id.item_torneos_inside_iv_decor_der), getActivity().getApplicationContext());
				
				
			}
		}
		
		((TextView)getView().findViewById(R.id.torneos_inside_tv_jugar_partido)).setText(Lang.get("comun", "continuar"));
		// Continue opens RetosPresentacion with the whole reply serialised under "received_data",
		// then calls loadJornadas. The league and knockout views re-show the header and continue
		// bar.
		getView().findViewById(R.id.torneos_inside_tv_jugar_partido).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View vv) 
			{
				RetosPresentacion retosPresentacion = new RetosPresentacion();
				Bundle bundle = new Bundle();
				bundle.putString("received_data", receivedData.toString());
				retosPresentacion.setArguments(bundle);
				miInterfaz.cambiarDeFragment(retosPresentacion);
				loadJornadas(true);
			}
		});
	}
	
	//MODELO
	private class PartidosAdapter extends BaseAdapter {
		/**
		 * Caches a row's child views in the row's tag so recycled rows skip findViewById.
		 */
		private class ViewHolder {
        	
        	View item_torneo_inside_partido_fondo;
    		TextView item_torneos_inside_partido_tv_resumen;
    		ImageView item_torneos_inside_iv_vs;
    		View item_torneos_inside_tv_guion;
    		TextView item_torneos_inside_tv_nombre_izq;
    		TextView item_torneos_inside_tv_nombre_der;
    		ImageView item_torneos_inside_iv_decor_izq;
    		ImageView item_torneos_inside_iv_decor_der;
    		TextView item_torneos_inside_tv_puntos_izq;
    		TextView item_torneos_inside_tv_puntos_der;
        }
		
		/**
		 * Flattened data for one match. Positions are 1-based standings ranks and stay 0 for a
		 * team missing from clasificacion. Scores are shown verbatim, and resumen_playoff is set
		 * only for playoff rows.
		 */
		private class Holder {
			private int id_equipo_local;
			private int id_equipo_visitante;
			private int id_local;
			private int id_visitante;
			private int pos_local;
			private int pos_visitante;
			private String nombre_local;
			private String nombre_visitante;
			private String resumen_playoff;
			private int jugados_local;
			private int jugados_visitante;
			private int ganados_local;
			private int ganados_visitante;
			private String puntos_local;
			private String puntos_visitante;
		}
		private List<Holder> list = new ArrayList<Holder>();
		private boolean preview;
		private boolean playoff;
		
		public void clear() {
			list.clear();
		}

		@Override
		public int getCount() {
			return list.size();
		}

		@Override
		public Holder getItem(int position) {
			return list.get(position);
		}

		@Override
		public long getItemId(int id) {
			return 0;
		}

		@Override
		public View getView(final int position, View view, ViewGroup viewGroup) {
			final Holder h = list.get(position);
			final ViewHolder vh;
			if (view == null) {
				view = LayoutInflater.from(getActivity()).inflate(R.layout.item_torneos_inside_partido, viewGroup, false);
				vh = new ViewHolder();
				vh.item_torneo_inside_partido_fondo = view.findViewById(R.id.item_torneos_inside_partido_iv_bg);
				vh.item_torneos_inside_partido_tv_resumen = (TextView)view.findViewById(R.id.item_torneos_inside_partido_tv_resumen);
				vh.item_torneos_inside_iv_vs = (ImageView)view.findViewById(R.id.item_torneos_inside_iv_vs);
				vh.item_torneos_inside_tv_guion = view.findViewById(R.id.item_torneos_inside_tv_guion);
				vh.item_torneos_inside_tv_nombre_izq = (TextView)view.findViewById(R.id.item_torneos_inside_tv_nombre_izq);
				vh.item_torneos_inside_tv_nombre_der = (TextView)view.findViewById(R.id.item_torneos_inside_tv_nombre_der);
				vh.item_torneos_inside_iv_decor_izq = (ImageView)view.findViewById(R.id.item_torneos_inside_iv_decor_izq);
				vh.item_torneos_inside_iv_decor_der = (ImageView)view.findViewById(R.id.item_torneos_inside_iv_decor_der);
				vh.item_torneos_inside_tv_puntos_izq = (TextView)view.findViewById(R.id.item_torneos_inside_tv_puntos_izq);
				vh.item_torneos_inside_tv_puntos_der = (TextView)view.findViewById(R.id.item_torneos_inside_tv_puntos_der);
				
				view.setTag(vh);
			}else{
				vh = (ViewHolder)view.getTag();
			}
			// Colours and visibility are reset first, because a recycled row keeps whatever the
			// previous row set.
			vh.item_torneo_inside_partido_fondo.setBackgroundColor(getResources().getColor(R.color.transparent));
			vh.item_torneos_inside_iv_vs.setVisibility(View.VISIBLE);
			vh.item_torneos_inside_tv_guion.setVisibility(View.INVISIBLE);
			vh.item_torneos_inside_tv_puntos_izq.setVisibility(View.INVISIBLE);
			vh.item_torneos_inside_tv_puntos_der.setVisibility(View.INVISIBLE);
			
			// The user's match gets the team background colour, and the user's side of it the team
			// text colour.
			if(Usuario.getInstance().getUserId()==h.id_local||Usuario.getInstance().getUserId()==h.id_visitante){
				vh.item_torneos_inside_tv_puntos_izq.setText("");
				vh.item_torneos_inside_tv_puntos_der.setText("");
				vh.item_torneo_inside_partido_fondo.setBackgroundColor(Functions.getColorPrincipalTeam());
				if(Usuario.getInstance().getUserId()==h.id_local){
					vh.item_torneos_inside_tv_nombre_izq.setTextColor(Functions.getColorPrincipalTeam());
					vh.item_torneos_inside_tv_nombre_der.setTextColor(Color.WHITE);
				}else{
					vh.item_torneos_inside_tv_nombre_der.setTextColor(Functions.getColorPrincipalTeam());
					vh.item_torneos_inside_tv_nombre_izq.setTextColor(Color.WHITE);
				}
				// Scores appear only for earlier, non-playoff rounds; with currentJornada 5, round
				// 3 shows the score and round 5 shows "vs".
				if(selectedJornada<currentJornada){
					if(!playoff){
						vh.item_torneos_inside_iv_vs.setVisibility(View.GONE);
						vh.item_torneos_inside_tv_guion.setVisibility(View.VISIBLE);
						vh.item_torneos_inside_tv_puntos_izq.setVisibility(View.VISIBLE);
						vh.item_torneos_inside_tv_puntos_der.setVisibility(View.VISIBLE);
					}
				}
			}else{
				vh.item_torneos_inside_tv_nombre_izq.setTextColor(getResources().getColor(R.color.white));
				vh.item_torneos_inside_tv_nombre_der.setTextColor(getResources().getColor(R.color.white));
				
				// Other matches show scores during a preview, or for earlier non-playoff rounds.
				if(preview||(selectedJornada<currentJornada && !playoff)){
					vh.item_torneos_inside_iv_vs.setVisibility(View.GONE);
					vh.item_torneos_inside_tv_guion.setVisibility(View.VISIBLE);
					vh.item_torneos_inside_tv_puntos_izq.setVisibility(View.VISIBLE);
					vh.item_torneos_inside_tv_puntos_der.setVisibility(View.VISIBLE);
					
					// Each row's score animation starts 300 ms × (position + 1) later, so the row
					// at position 2 starts after 900 ms and the scores appear row by row.
					if(preview){
						new SimpleAnimation().newAnimation(vh.item_torneos_inside_tv_puntos_izq, "scaleXY", 3, 1).setDuration(300)
											 .addAnimation("alpha", 0f, 1f).playWithLast().setDuration(100).setVisibilityInitial(View.INVISIBLE)
											 .newAnimation(vh.item_torneos_inside_tv_puntos_der, "scaleXY", 3, 1).setDuration(300)
											 .addAnimation("alpha", 0f, 1f).playWithLast().setVisibilityInitial(View.INVISIBLE).setDuration(300)
											 .newAnimation(vh.item_torneos_inside_tv_guion, "alpha", 0f, 1f).setDuration(100).setVisibilityInitial(View.INVISIBLE)
											 .setStartDelayGeneral(300*(position+1)).start();
					}
						
				}
			}
			
			// Playoff rows show the series summary and bare names. League rows add standings
			// ranks, such as "1º - NAME" and "NAME - 4º".
			if(playoff){
				vh.item_torneos_inside_partido_tv_resumen.setText(h.resumen_playoff.toUpperCase());
				vh.item_torneos_inside_partido_tv_resumen.setVisibility(View.VISIBLE);

				vh.item_torneos_inside_tv_nombre_izq.setText(h.nombre_local.toUpperCase());
				vh.item_torneos_inside_tv_nombre_der.setText(h.nombre_visitante.toUpperCase());
			}else{
				vh.item_torneos_inside_partido_tv_resumen.setText("");
				vh.item_torneos_inside_partido_tv_resumen.setVisibility(View.INVISIBLE);
				vh.item_torneos_inside_tv_nombre_izq.setText(h.pos_local+"º - "+h.nombre_local.toUpperCase());
				vh.item_torneos_inside_tv_nombre_der.setText(h.nombre_visitante.toUpperCase()+" - "+h.pos_visitante+"º");
			}
			
			vh.item_torneos_inside_tv_puntos_izq.setText(h.puntos_local);
			vh.item_torneos_inside_tv_puntos_der.setText(h.puntos_visitante);
			Functions.setShieldTeam(h.id_equipo_local, vh.item_torneos_inside_iv_decor_izq, getActivity().getApplicationContext());
			Functions.setShieldTeam(h.id_equipo_visitante, vh.item_torneos_inside_iv_decor_der, getActivity().getApplicationContext());
			
			
			return view;
		}
		
		/**
		 * The three-argument form always adds rows in non-preview mode.
		 */
		public void add(JSONObject partidos, JSONArray clasificacion, boolean playoff) {
			add(partidos, clasificacion, false, playoff);
		}
		
		public void add(JSONObject partidos, JSONArray clasificacion, boolean preview, boolean playoff) {
			// Replaces the list. partidos and clasificacion must be non-null, with matches keyed
			// p1..pN, because the loop looks them up by count.
			clear();
			this.preview = preview;
			this.playoff = playoff;
			for (int i = 0; i < partidos.length(); i++) {
				final JSONObject j = partidos.optJSONObject("p" + (i + 1));
				Holder h = new Holder();
				// In preview the user's own match is skipped, because the play bar shows it.
				if(preview&&(j.optJSONObject("local").optInt("id")==Usuario.getInstance().getUserId()||
						j.optJSONObject("visitante").optInt("id")==Usuario.getInstance().getUserId()))
					continue;
				// A linear scan of the standings; a team found at index k gets rank k + 1.
				for (int k = 0; k < clasificacion.length(); k++) {
					if (clasificacion.optJSONObject(k).optInt("id") == j.optJSONObject("local").optInt("id"))
						h.pos_local = k + 1;
					if (clasificacion.optJSONObject(k).optInt("id") == j.optJSONObject("visitante").optInt("id"))
						h.pos_visitante = k + 1;
				}
				h.id_equipo_local = j.optJSONObject("local").optInt("id_equipo");
				h.id_local = j.optJSONObject("local").optInt("id");
				h.nombre_local = j.optJSONObject("local").optString("nombre");
				h.id_equipo_visitante = j.optJSONObject("visitante").optInt("id_equipo");
				h.id_visitante = j.optJSONObject("visitante").optInt("id");
				h.nombre_visitante = j.optJSONObject("visitante").optString("nombre");
				if(playoff)
				{
					h.jugados_local = j.optJSONObject("local").optInt("jugados");
					h.jugados_visitante = j.optJSONObject("visitante").optInt("jugados");
					h.ganados_local = j.optJSONObject("local").optInt("ganados");
					h.ganados_visitante = j.optJSONObject("visitante").optInt("ganados");
					// Score key: a preview reads puntos_p{jugados} and browsing reads
					// puntos_p{jugados+1}; for example jugados 2 gives puntos_p2 or puntos_p3.
					if(preview){
						h.puntos_local = j.optJSONObject("local").optString("puntos_p"+h.jugados_local);
						h.puntos_visitante = j.optJSONObject("visitante").optString("puntos_p"+h.jugados_visitante);
					}else{
						h.puntos_local = j.optJSONObject("local").optString("puntos_p"+(h.jugados_local+1));
						h.puntos_visitante = j.optJSONObject("visitante").optString("puntos_p"+(h.jugados_visitante+1));
					}
					// The leader's name and tally come first: local 2 and visitor 1 gives the
					// local name and "2-1", visitor 3 and local 1 gives the visitor name and
					// "3-1", and a level series uses partido_empata with "1-1".
					if(h.ganados_local>h.ganados_visitante){
						h.resumen_playoff = Lang.get("torneos", "partido_lidera").replace("$$$1", h.nombre_local).replace("$$$2", h.ganados_local+"-"+h.ganados_visitante) ;
					}else if(h.ganados_local<h.ganados_visitante){
						h.resumen_playoff = Lang.get("torneos", "partido_lidera").replace("$$$1", h.nombre_visitante).replace("$$$2", h.ganados_visitante+"-"+h.ganados_local) ;
					}else{
						h.resumen_playoff = Lang.get("torneos", "partido_empata").replace("$$$", h.ganados_local+"-"+h.ganados_visitante);
					}
				}else{
					h.puntos_visitante = j.optJSONObject("visitante").optString("puntos");
					h.puntos_local = j.optJSONObject("local").optString("puntos");
				}
				list.add(h);
			}
		}
	}

	
	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public void onStart() {
		super.onStart();
	}

	@Override
	public void onStop() {
		super.onStop();
	}
	
	
	private void setListeners() {
		
	}

	private void loadTextos() {
		((TextView) getView().findViewById(R.id.cabecera_02_tv_titulo)).setText(Lang.get("seccion", "torneos"));
	}

	@Override
	public void onDestroyView(){
		// Stores the current data as lastReceivedData and frees the list's drawables. idr is then
		// told about the tournament unless rCheckTorneoEnd already cleared updateTorneos.
		lastReceivedData = receivedData;
		removeView();
		if(updateTorneos)
			idr.updateTorneos(receivedData);
		super.onDestroyView();
	}
	
	/**
	 * Shows the TorneosRanking overlay for this torneo, with rCheckTorneoEnd as its callback; it
	 * needs both datos and torneo.
	 */
	public void loadRanking(){
		if(receivedData != null && receivedData.optJSONObject("datos")!=null&& receivedData.optJSONObject("datos").optJSONObject("torneo")!=null)
		{
			JSONObject torneo = receivedData.optJSONObject("datos").optJSONObject("torneo");
			TorneosRanking.getInstance().show(torneo, miInterfaz, rCheckTorneoEnd);	
		}
	}
	
	/**
	 * Acts only when datos holds a non-null recompensa. It then removes the reward overlay, turns
	 * Back on and copies the pack arguments from this fragment's arguments. It also clears
	 * updateTorneos so onDestroyView skips idr, then finishes two fragments and opens TorneosMapa.
	 */
	Runnable rCheckTorneoEnd = new Runnable(){public void run() {
		if(receivedData.optJSONObject("datos").isNull("recompensa")==false)
		{
			miInterfaz.removeLayerById(R.layout.inc_torneo_recompensa_overlay);
			miInterfaz.setBackEnabled(true);
			TorneosMapa tm = new TorneosMapa();
			Bundle b = new Bundle();
			b.putInt("id_pack", getArguments().getInt("id_pack"));
			b.putInt("conferencia_pack", getArguments().getInt("conferencia_pack"));
			b.putInt("ultimo_pack", getArguments().getInt("ultimo_pack"));
			tm.setArguments(b);
			updateTorneos = false;
			miInterfaz.finishFragment();
			miInterfaz.finishFragment();
			miInterfaz.cambiarDeFragment(tm);
		}
	}};
	
	private void removeView(){
		// Unbinds the drawables of the match list before the view is destroyed.
		LiberarMemoria.unbindDrawablesSingle(getView().findViewById(R.id.torneos_inside_lv));
	}
	
}
