/*
 * Keeps one shared list of the player's missions, rebuilt from the user JSON and pruned of
 * stateless or expired timed entries. While the server reports fewer than the configured maximum,
 * it schedules a randomly delayed request for one more mission, and the reply feeds back into
 * loadMisiones. The UI methods fill a mission card with rewards, a progress bar, a once-per-second
 * countdown and two buttons, or push a reward layer for a completed mission. Its accept button
 * maps the mission id to a destination screen. The list, the loading flag, the countdown Timer and
 * showingReward are shared across calls.
 */
package com.fennenex.controllers;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fennenex.ads.AdsDialogs;
import com.fennenex.commons.CommonFragment;
import com.fennenex.commons.Layer;
import com.fennenex.connect.ConnectToServerAsyncTaskMaster;
import com.fennenex.connect.Connect_Holder;
import com.fennenex.core.Alineacion;
import com.fennenex.core.Banco;
import com.fennenex.core.ContratarEmpleado;
import com.fennenex.core.Entrenamiento;
import com.fennenex.core.MainActivity;
import com.fennenex.core.MejorarJugador;
import com.fennenex.core.Misiones;
import com.fennenex.core.Socios;
import com.fennenex.core.Subastas;
import com.fennenex.core.challenges.Retos;
import com.fennenex.core.tournaments.Torneos;
import com.fennenex.data.Config;
import com.fennenex.data.Lang;
import com.fennenex.data.Mision;
import com.fennenex.data.Usuario;
import com.fennenex.interfaces.IMisiones;
import com.fennenex.interfaces.MiInterfaz;
import com.fennenex.nflpamanager14.R;
import com.fennenex.tools.Functions;
import com.gameanalytics.android.GameAnalytics;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Random;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONObject;

public class MissionController
{
	/**
	 * Lazily created by getInstance; every caller shares this one list and its flags.
	 */
	private static MissionController instance = null;
	/**
	 * Replaced with a new list on each loadMisiones that carries missions, so references taken
	 * earlier through getListaMisiones go stale after a reload.
	 */
	private List<Mision> lista_misiones;
	/**
	 * Set while a delayed mission request is pending or running; loadPeticion refuses to schedule
	 * another one while it is true.
	 */
	private boolean loading = false;
	private Timer t = new Timer();
	/**
	 * Runs the card countdown; loadMisionNueva swaps in a new Timer before each schedule because a
	 * cancelled java.util.Timer cannot take new tasks.
	 */
	private Timer tDesc = new Timer();
	/**
	 * Keeps a second reward layer from being stacked on one already shown. The collect button
	 * clears it; a reward layer that something else removed no longer counts.
	 */
	private Boolean showingReward = false;

	private MissionController()
	{
		lista_misiones = new ArrayList<Mision>();
	}

	public static MissionController getInstance()
	{
		if(instance == null)
			instance = new MissionController();
		return instance;
	}

	/**
	 * Rebuilds the list from every key of "misiones", sending an analytics design event for each
	 * new mission when analytics is enabled. Without "misiones" the old list is kept but still
	 * pruned. A null user does nothing.
	 */
	public void loadMisiones(JSONObject usuario)
	{
		if(usuario != null)
		{
			if(usuario.optJSONObject("misiones") != null)
			{
				Functions.myLog("misiones", "lenght: "+usuario.optJSONObject("misiones").length());
				JSONObject misionsFromUser = usuario.optJSONObject("misiones");
				lista_misiones = new ArrayList<Mision>();
				for(Iterator<?> iter = misionsFromUser.keys(); iter.hasNext();)
				{
					String key = (String) iter.next();
					Mision m = new Mision(misionsFromUser.optJSONObject(key));
					lista_misiones.add(m);
					if(Config.config_gameanalytics_abierto && m.getEstado() == Mision.k_MISSION_STATE_NEW)
						GameAnalytics.newDesignEvent("Mision:Nueva", 0, m.getId_mision()+"", 0, 0, 0);
				}
			}
			deleteUnusedMisions();
			// Compares the raw server count, before pruning: with a maximum of 3 and 2 missions
			// sent, a new request is scheduled.
			if(usuario.optJSONObject("misiones") == null || usuario.optJSONObject("misiones").length() < Config.config_misiones_max_num)
				loadPeticion();
		}
	}

	/**
	 * The reply runnable calls loadMisiones again, so missions are requested one at a time until
	 * the server count reaches the maximum or no delay entry exists for the next slot.
	 */
	private synchronized void loadPeticion()
	{
		if(Usuario.getInstance().getNivel() < Config.config_misiones_nivel_min)
			Functions.myLog("misiones", "No tenemos el nivel mínimo");
		else if(loading)
			Functions.myLog("misiones","Ya hay una peticion en espera");
		else if(lista_misiones.size() > Config.config_misiones_max_num)
			Functions.myLog("misiones","Sobrepasamos el número de misiones máximas");
		else
		{
			final ConnectToServerAsyncTaskMaster ct = new ConnectToServerAsyncTaskMaster(true);
			
			final Runnable rMisiones = new Runnable()
			{
				@Override
				public void run()
				{
					// Cleared before handling the reply so the nested loadMisiones can schedule
					// the next request.
					loading = false;
					if(ct.getReceivedData() != null)
					{
						// Only status 0 is acted on; the user is refreshed before the missions are
						// rebuilt from the same object.
						if(ct.getReceivedData().optInt("status") == 0)
						{
							Usuario.getInstance().updateUsuario(ct.getReceivedData().optJSONObject("usuario"));
							loadMisiones(ct.getReceivedData().optJSONObject("usuario"));
						}
					}
				}
			};

			// The delay window is keyed by the next slot: holding 2 missions reads entry "3". No
			// entry means no request.
			JSONObject j = Config.config_misiones_tiempo.optJSONObject(""+(lista_misiones.size()+1));
			if(j == null)
				loading = false;
			else
			{
				loading = true;
				// Random delay in seconds between "min" and "max" before asking for a new mission
				Random r = new Random();
				// Gives a value in [min, max): min 30 and max 90 yield 30 to 89 seconds. max must
				// exceed min because nextInt needs a positive bound.
				int s = r.nextInt(j.optInt("max") - j.optInt("min")) + j.optInt("min");
				long delayMillis = s*1000;

				// A Handler created this way is bound to the calling thread's Looper, so the
				// request starts on that thread after the delay.
				new Handler().postDelayed
				(
					new Runnable()
					{
						@Override
						public void run()
						{
							loading = true;
							// Both runnables clear loading, so a failed request does not block
							// later ones; rMisiones also processes the reply.
							ct.execute
							(
								new Connect_Holder
								(
									"misiones.php",
									"op=asignar",
									2,
									new Runnable()
									{
										@Override
										public void run()
										{
											loading = false;
										}
									},
									rMisiones
								)
							);
						}
					},
					delayMillis
				);
			}
		}
	}

	/**
	 * Counts without pruning first, unlike getMisionesCount.
	 */
	public int getNumNewMision()
	{
		int count = 0;
		for(Mision m : lista_misiones)
			if(m.getEstado() == Mision.k_MISSION_STATE_NEW)
				count++;
		return count;
	}

	public int getMisionesCompletedCount()
	{
		int count = 0;
		for(Mision m : lista_misiones)
			if(m.getEstado() == Mision.k_MISSION_STATE_COMPLETE)
				count++;
		return count;
	}

	/**
	 * Prunes before counting, so expired timed missions are left out.
	 */
	public int getMisionesCount()
	{
		deleteUnusedMisions();
		return lista_misiones.size();
	}

	public List<Mision> getListaMisiones()
	{
		return lista_misiones;
	}
	
	/**
	 * After pruning, every new mission becomes in progress, so getNumNewMision then returns 0.
	 */
	public void setAllMisionToNotNew()
	{
		deleteUnusedMisions();
		for(Mision m : lista_misiones)
			if(m.getEstado() == Mision.k_MISSION_STATE_NEW)
				m.setEstado(Mision.k_MISSION_STATE_IN_PROGRESS);
	}

	public void cancelCountdown()
	{
		tDesc.cancel();
	}

	/**
	 * Opens the missions screen in normal mode, and only when at least one mission is held.
	 */
	public void launchMision(MiInterfaz miInterfaz, IMisiones iMisiones, Context cxt)
	{
		if(lista_misiones.size() != 0)
		{
			miInterfaz.setTransition(true);			
			Misiones misiones = new Misiones();
			Bundle bundle = new Bundle();
			bundle.putSerializable("mission_type", Mision.MissionTypes.TYPE_NORMAL);
			misiones.setArguments(bundle);
			miInterfaz.cambiarDeFragment(misiones);
		}
	}

	/**
	 * New or in-progress missions fill the supplied card view, and complete ones show the reward
	 * layer. Other states do nothing. The return value is null in every case.
	 */
	public View launchDynamicMision(MiInterfaz miInterfaz, IMisiones iMisiones, Context cxt, Mision m, View v)
	{
		if(m.getEstado() == Mision.k_MISSION_STATE_NEW || m.getEstado() == Mision.k_MISSION_STATE_IN_PROGRESS)
			loadMisionNueva(miInterfaz, iMisiones, cxt, m, v);
		else if(m.getEstado() == Mision.k_MISSION_STATE_COMPLETE)
			loadMisionRecoger(miInterfaz, iMisiones, cxt, m);
		return null;
	}

	/**
	 * Fills the card v in place: labels, team colour, reward rows, progress and countdown for
	 * non-tutorial missions, and both buttons. Returns the same view.
	 */
	private View loadMisionNueva(final MiInterfaz miInterfaz, final IMisiones iMisiones, Context cxt, final Mision m, View v)
	{
		((TextView) v.findViewById(R.id.inc_mision_tv_nueva)).setText(Lang.get("misiones", "nueva_tarea"));
		((TextView) v.findViewById(R.id.inc_mision_tv_titulo)).setText(m.getTitulo().toUpperCase());
		((TextView) v.findViewById(R.id.inc_mision_tv_titulo)).setTextColor(Functions.getColorPrincipalTeam());
		((TextView) v.findViewById(R.id.inc_mision_tv_desc)).setText(m.getTexto());
		v.findViewById(R.id.inc_mision_v_line).setBackgroundColor(Functions.getColorPrincipalTeam());

		LinearLayout llRecompensa = (LinearLayout) v.findViewById(R.id.inc_mision_ll_recompensa);
		// Every reward row is hidden first so a reused card keeps no rows from an earlier mission.
		for(int i=0; i<llRecompensa.getChildCount(); i++)
			((LinearLayout)llRecompensa.getChildAt(i)).setVisibility(View.GONE);
		JSONArray jRecompensa = m.getRecompensa();
		if(jRecompensa != null)
		for(int i=0; i<jRecompensa.length(); i++)
		{
			JSONObject j = jRecompensa.optJSONObject(i);
			// Rows are picked by child index: tipo 1 to child 1 (escudos), tipo 2 to child 0
			// (cash), tipo 5 to child 2 (experiencia). Other tipos show nothing. The layout needs
			// at least three LinearLayout children.
			if(j.optInt("tipo") == 1)
			{
				((LinearLayout)llRecompensa.getChildAt(1)).setVisibility(View.VISIBLE);
				((TextView) v.findViewById(R.id.inc_mision_tv_coins)).setText(Functions.formatearNumero(j.optInt("cantidad")));
				((TextView) v.findViewById(R.id.inc_mision_tv_coins)).setTextColor(Functions.getColorPrincipalTeam());
				((TextView) v.findViewById(R.id.inc_mision_tv_coinslbl)).setText(Lang.get("comun", "escudos"));
			}
			else if(j.optInt("tipo") == 2){
				((LinearLayout)llRecompensa.getChildAt(0)).setVisibility(View.VISIBLE);
				((TextView) v.findViewById(R.id.inc_mision_tv_cash)).setText(Functions.formatearNumero(j.optInt("cantidad")));
				((TextView) v.findViewById(R.id.inc_mision_tv_cash)).setTextColor(Functions.getColorPrincipalTeam());
				((TextView) v.findViewById(R.id.inc_mision_tv_cashlbl)).setText(Lang.get("comun", "cash"));
			}
			else if(j.optInt("tipo") == 5){
				((LinearLayout)llRecompensa.getChildAt(2)).setVisibility(View.VISIBLE);
				((TextView) v.findViewById(R.id.inc_mision_tv_exp)).setText(Functions.formatearNumero(j.optInt("cantidad")));
				((TextView) v.findViewById(R.id.inc_mision_tv_exp)).setTextColor(Functions.getColorPrincipalTeam());
				((TextView) v.findViewById(R.id.inc_mision_tv_explbl)).setText(Lang.get("comun", "experiencia"));
			}
		}

		if(m.isTutorial())
		{
			v.findViewById(R.id.inc_mision_rl_initialized).setVisibility(View.GONE);
			v.findViewById(R.id.inc_mision_tv_progreso).setVisibility(View.GONE);
			v.findViewById(R.id.inc_mision_tv_duracion).setVisibility(View.GONE);
		}
		else
		{
			v.findViewById(R.id.inc_mision_rl_initialized).setVisibility(View.VISIBLE);
			v.findViewById(R.id.inc_mision_tv_progreso).setVisibility(View.VISIBLE);
			v.findViewById(R.id.inc_mision_tv_duracion).setVisibility(View.VISIBLE);

			((TextView) v.findViewById(R.id.inc_mision_tv_progreso)).setText(m.getProgreso()+"/"+m.getTotal());

			// Posted so the bar width is read after layout; read at once it may still be 0.
			v.post
			(
				new Runnable()
				{
					public void run()
					{
						View llBarra = v.findViewById(R.id.inc_mision_fl_barra);

						// Fraction of the full bar: progress 3 of total 4 gives 0.75, which on a
						// 200px bar gives 150px after the int cast.
						float porcentaje = (((float)m.getProgreso()/(float)m.getTotal())*1);

						float barraWidth = 1f * (float)llBarra.getWidth();

						float width = barraWidth * porcentaje;

						RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) llBarra.getLayoutParams();
						lp.width = (int) width;
						llBarra.setLayoutParams(lp);

					}
				}
			);

			final TextView tvCrono = (TextView) v.findViewById(R.id.inc_mision_tv_duracion);

			// With tiempo 0 the clock icon and countdown are hidden and no timer runs.
			if(m.getTiempo() == 0)
			{
				v.findViewById(R.id.inc_mision_iv_reloj).setVisibility(View.GONE);
				tvCrono.setVisibility(View.GONE);
			}
			else
			{
				// Any earlier countdown is cancelled first, so tDesc holds the only one running.
				tDesc.cancel();
				tDesc = new Timer();
				// Fires at once and then every second on the Timer thread. The text change is
				// posted to the view because views may only be changed on the UI thread.
				tDesc.scheduleAtFixedRate
				(
					new TimerTask()
					{
						@Override
						public void run()
						{
							if(tvCrono != null)
								tvCrono.post
								(
									new Runnable()
									{
										@Override
										public void run()
										{
											if(tvCrono != null)
												tvCrono.setText(Functions.getFormattedTextFromSecsChrono(m.getTiempo_restante()));
										}
									}
								);
						}
					},
					0,
					1000
				);
			}
		}

		v.findViewById(R.id.inc_mision_tv_cancelar).setOnClickListener
		(
			new View.OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					// For these four ids, leaving also shows the abandon-purchase dialog.
					// miInterfaz must be a MainActivity for the cast.
					if(m.getId_mision()==10 || m.getId_mision()==112 || (m.getId_mision()==111) || (m.getId_mision()==109))
					{
						AdsDialogs.showOnAbandonInAppPurchase(((MainActivity)miInterfaz));
					}
					
					tDesc.cancel();
					miInterfaz.finishFragment();
				}
			}
		);
		((TextView) v.findViewById(R.id.inc_mision_tv_cancelar)).setText(Lang.get("misiones", "en_otro_momento"));

		v.findViewById(R.id.inc_mision_tv_aceptar).setOnClickListener
		(
			new View.OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					// Stops both timers and drops the card layer. It then opens the mapped
					// fragment, opens the store for the four store ids, or for 104 removes the
					// list and card layers.
					tDesc.cancel();
					t.cancel();
					if(!((MainActivity)miInterfaz).checkLastFragment())
						miInterfaz.finishFragment();
					miInterfaz.removeLayerById(R.layout.inc_mision);

					// Looked up first; a non-null fragment takes precedence over the id checks
					// below.
					CommonFragment cf = getFragmentToGo(m.getId_mision());
					miInterfaz.checkBackRunnable(true, null);

					if(cf != null)
					{
						miInterfaz.finishFragment();
						miInterfaz.cambiarDeFragment(cf);
					}
					else if(m.getId_mision() == 10 || m.getId_mision() == 112 || (m.getId_mision() == 111 ) || (m.getId_mision() == 109))
						iMisiones.abrirTienda(m.getId_mision());
					else if(m.getId_mision() == 104)
					{
						tDesc.cancel();
						t.cancel();
						miInterfaz.removeLayerById(R.layout.inc_misiones_lista);
						miInterfaz.removeLayerById(R.layout.inc_mision);
					}
				}
			}
		);
		((TextView) v.findViewById(R.id.inc_mision_tv_aceptar)).setText(Lang.get("misiones", "ir_ya"));

		return v;
	}

	/**
	 * Inflates the completed-mission layer, fills its rewards and shows it with back disabled
	 * until the collect button is pressed.
	 */
	private void loadMisionRecoger(final MiInterfaz miInterfaz, final IMisiones iMisiones, Context cxt, final Mision m)
	{
		// Only one reward layer is shown at a time. Further calls are ignored while it is on the
		// layer stack.
		if(!showingReward || miInterfaz.getLayerById(R.layout.inc_mision_completada) == null)
		{
			Functions.myLog("josue", "Recoger!!");
			View v = Layer.inflar(cxt, R.layout.inc_mision_completada, null, false);
	
	
			if(v != null)
			{
				// The layout id doubles as the view id so getLayerById and removeLayerById can
				// find this layer.
				v.setId(R.layout.inc_mision_completada);
	
				((TextView) v.findViewById(R.id.inc_mision_completada_tv_titulo)).setText(Lang.get("comun", "enhorabuena"));
				((TextView) v.findViewById(R.id.inc_mision_completada_tv_subtitulo)).setText(Lang.get("misiones", "has_completado").replace("$$$", m.getTitulo().toUpperCase()));
				((TextView) v.findViewById(R.id.inc_mision_completada_tv_conseguido)).setText(Lang.get("misiones", "has_conseguido"));
	
				LinearLayout llRecompensa = (LinearLayout) v.findViewById(R.id.inc_mision_completada_ll_recompensa);
				for(int i=0; i<llRecompensa.getChildCount(); i++)
					((LinearLayout)llRecompensa.getChildAt(i)).setVisibility(View.GONE);
				JSONArray jRecompensa = m.getRecompensa();
				if(jRecompensa != null)
				for(int i=0; i<jRecompensa.length(); i++)
				{
					JSONObject j = jRecompensa.optJSONObject(i);
					// Same tipo-to-row mapping as the card, but coins get a leading "+".
					if(j.optInt("tipo") == 1)
					{
						((LinearLayout)llRecompensa.getChildAt(1)).setVisibility(View.VISIBLE);
						((TextView) v.findViewById(R.id.inc_mision_completada_tv_coins)).setText("+"+Functions.formatearNumero(j.optInt("cantidad")));
						((TextView) v.findViewById(R.id.inc_mision_completada_tv_coinslbl)).setText(Lang.get("comun", "escudos"));
					}
					else if(j.optInt("tipo") == 2)
					{
						((LinearLayout)llRecompensa.getChildAt(0)).setVisibility(View.VISIBLE);
						((TextView) v.findViewById(R.id.inc_mision_completada_tv_cash)).setText(Functions.formatearNumero(j.optInt("cantidad")));
						((TextView) v.findViewById(R.id.inc_mision_completada_tv_cashlbl)).setText(Lang.get("comun", "cash"));
					}
					else if(j.optInt("tipo") == 5)
					{
						((LinearLayout)llRecompensa.getChildAt(2)).setVisibility(View.VISIBLE);
						((TextView) v.findViewById(R.id.inc_mision_completada_tv_exp)).setText(Functions.formatearNumero(j.optInt("cantidad")));
						((TextView) v.findViewById(R.id.inc_mision_completada_tv_explbl)).setText(Lang.get("comun", "experiencia"));
					}
				}
	
				v.findViewById(R.id.inc_mision_completada_tv_aceptar).setOnClickListener
				(
					new View.OnClickListener()
					{
						@Override
						public void onClick(View v)
						{
							// The layer is removed before recoger receives the mission. Back is
							// then restored and the flag cleared so a later reward can be shown.
							miInterfaz.removeLayerById(R.layout.inc_mision_completada);
							iMisiones.recoger(m);
							miInterfaz.setBackEnabled(true);
							showingReward = false;
						}
					}
				);
				((TextView) v.findViewById(R.id.inc_mision_completada_tv_aceptar)).setText(Lang.get("misiones", "recoger_ahora"));
	
				// With back disabled, the collect button is the only way off the layer.
				miInterfaz.setBackEnabled(false);
	
				miInterfaz.setLayer(v);
	
				showingReward = true;
			}
		}
	}

	/**
	 * Shows the reward for the first completed mission in list order, and nothing if none is
	 * complete.
	 */
	public void launchRecogerLastMision(MiInterfaz miInterfaz, IMisiones iMisiones, Context cxt)
	{
		for(int i=0; i<lista_misiones.size(); i++)
		{
			Mision m = lista_misiones.get(i);
			if(m.getEstado() == Mision.k_MISSION_STATE_COMPLETE)
			{
				loadMisionRecoger(miInterfaz, iMisiones, cxt, m);
				break;
			}
		}
	}

	/**
	 * Several ids share one screen. Unlisted ids, such as 104 or the store ids, return null so the
	 * accept handler falls through to its own branches.
	 */
	private CommonFragment getFragmentToGo(int id_mision)
	{
		CommonFragment fragment = null;
		switch(id_mision)
		{
			case 1: //Lineup
				fragment = new Alineacion();
				break;
			case 2: //Training
			case 102:
				fragment = new Entrenamiento();
				break;
			case 3:
			case 105:
				fragment = new Socios();
				break;
			case 4:
			case 100:
			case 108:
			case 200:
			case 201:
				fragment = new Retos();
				break;
			case 5:
				fragment = new Banco();
				break;
			case 6:
			case 103:
			case 107:
				fragment = new Torneos();
				break;
			case 7:
			case 101:
				fragment = new MejorarJugador();
				break;
			case 9:
				fragment = new ContratarEmpleado();
				break;
			case 110:
				fragment = new Subastas();
				break;
			default:
				fragment = null;
				break;
		}
		return fragment;
	}

	/**
	 * Removes missions in state NONE, plus non-tutorial in-progress missions with a time limit and
	 * negative remaining time. For example, tiempo 3600 with remaining -5 is removed, while tiempo
	 * 0 is kept. Matches are collected first and removed after the loop, since removing during a
	 * for-each would throw ConcurrentModificationException.
	 */
	public synchronized void deleteUnusedMisions()
	{
		List<Mision> toDelete = new ArrayList<Mision>();
		for(Mision m : lista_misiones)
			if(m.getEstado() == Mision.k_MISSION_STATE_NONE)
				toDelete.add(m);
			else if(!m.isTutorial() && m.getEstado() == Mision.k_MISSION_STATE_IN_PROGRESS && m.getTiempo_restante() < 0 && m.getTiempo() != 0)
				toDelete.add(m);
		lista_misiones.removeAll(toDelete);
	}
}
