/*
 * Base fragment for the game's screens. It shares the top resource header, the server calls and
 * the follow-up handling after each server reply. onAttach binds the host activity, which must be
 * both a CommonActivity and an InterfazDeRetorno. onActivityCreated picks and wires one of two
 * header layouts, or sends the user back to the launcher when there is no session ticket. Each
 * request goes through the inner ConnectToServerAsyncTask, whose onPostExecute stores the reply in
 * receivedData, refreshes the shared Usuario and mission state, redraws the header and buttons,
 * shows errors and level-ups, then hands over to the caller's Runnable. Navigation helpers swap
 * fragments through miInterfaz or push overlay layers onto it.
 */
package com.fennenex.commons;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fennenex.ads.AdsDialogs;
import com.fennenex.compat.Compatibility;
import com.fennenex.connect.ConnectToServerAsyncTaskMaster;
import com.fennenex.connect.Connect_Holder;
import com.fennenex.connect.Response_Holder;
import com.fennenex.controllers.MissionController;
import com.fennenex.core.Alineacion;
import com.fennenex.core.Banco;
import com.fennenex.core.ContratarEmpleado;
import com.fennenex.core.Entrenamiento;
import com.fennenex.core.Equipo;
import com.fennenex.core.FichaEquipo;
import com.fennenex.core.Finanzas;
import com.fennenex.core.Home;
import com.fennenex.core.LevelUp;
import com.fennenex.core.MainActivity;
import com.fennenex.core.Mas;
import com.fennenex.core.MejorarJugador;
import com.fennenex.core.Socios;
import com.fennenex.core.Subastas;
import com.fennenex.core.TeamValue;
import com.fennenex.core.Tienda;
import com.fennenex.core.TiendaEscudosCash;
import com.fennenex.core.challenges.Retos;
import com.fennenex.core.challenges.RetosPresentacion;
import com.fennenex.core.myaccount.MyAccountFragment;
import com.fennenex.core.tournaments.Torneos;
import com.fennenex.data.Config;
import com.fennenex.data.Constant;
import com.fennenex.data.Empleados;
import com.fennenex.data.GPSAchievements;
import com.fennenex.data.Jugador;
import com.fennenex.data.Lang;
import com.fennenex.data.Mision;
import com.fennenex.data.Usuario;
import com.fennenex.error.ErrorHandler;
import com.fennenex.imagedownloader.ImageDownloader;
import com.fennenex.interfaces.IMisiones;
import com.fennenex.interfaces.InterfazDeRetorno;
import com.fennenex.interfaces.MiInterfaz;
import com.fennenex.lib.error.ErrorManager;
import com.fennenex.memory.LiberarMemoria;
import com.fennenex.nflpamanager14.R;
import com.fennenex.tools.Functions;
import com.gameanalytics.android.GameAnalytics;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Subclasses inherit the header, navigation and server plumbing; several methods branch on the
 * exact runtime class (Home, Equipo, Finanzas, Mas, Tienda), so a subclass of those screens takes
 * the generic branch.
 */
public class CommonFragment extends Fragment{
	/**
	 * Host activity seen as the return interface; onDestroyView uses it to ask the home screen to
	 * refresh.
	 */
	protected InterfazDeRetorno	idr;
	/**
	 * Host activity; every navigation, layer and loading-overlay call goes through it, and
	 * onAttach sets it.
	 */
	public CommonActivity miInterfaz;
	
	/**
	 * receivedData holds the newest server reply, and Runnable callbacks read it. When the
	 * holder's mode is 2, onPostExecute first copies the old value into lastReceivedData, so a
	 * callback can restore it if the new reply fails the error check.
	 */
	public JSONObject receivedData,
					  lastReceivedData;
	
	/**
	 * Callback that only closes the current fragment; subclasses can pass it as the follow-up for
	 * a request.
	 */
	protected final Runnable rError = new Runnable() {
		@Override
		public void run() {
			miInterfaz.finishFragment();
		}
	};
	
	/**
	 * Mission actions handed to MissionController; it lets a mission open the shop or claim its
	 * reward through this fragment.
	 */
	protected IMisiones	iMisiones = new IMisiones() {
		@Override
		public void abrirTienda(int categoria) {
			// Categories 111 and 112 open the shop with argument 1; every other category opens it
			// with argument 2.
			if(categoria == 111 || categoria == 112)
				loadTienda(1);
			else
				loadTienda(2);			
		}

		// Claims the reward for mission m on the server; the Runnable runs the bookkeeping once
		// the reply has been stored in receivedData.
		@Override
		public void recoger(final Mision m) {
			// The back button was disabled in onPreExecute, so it is turned on again here before
			// the reply is checked.
			Runnable rRecoger = new Runnable() {
				@Override
				public void run() {
					miInterfaz.setBackEnabled(true);
					// Work happens only when the error check passes; on a failed reply the mission
					// keeps its state, so the user can claim it again.
					if(!ErrorManager.getInstance().check(receivedData)){
						m.setEstado(Mision.k_MISSION_STATE_NONE);

						if(Config.config_gameanalytics_abierto){
							GameAnalytics.newDesignEvent("Mision:Terminada", 0f, m.getId_mision()+"", 0f, 0f, 0f);
							// Each reward entry is an object with "tipo" and "cantidad"; only
							// tipos 1, 2 and 5 are reported, and any other type is skipped.
							JSONArray jRecompensa = m.getRecompensa();

							for(int i=0;i<jRecompensa.length();i++){
								JSONObject j = jRecompensa.optJSONObject(i);
								if(j.optInt("tipo") == 1){
									GameAnalytics.newDesignEvent("Shields:Misiones", j.optInt("cantidad"));
								}
								else if(j.optInt("tipo") == 2){
									GameAnalytics.newDesignEvent("Cash:Misiones", j.optInt("cantidad"));
								}
								else if(j.optInt("tipo") == 5){
									GameAnalytics.newDesignEvent("Exp:Misiones", j.optInt("cantidad"));
								}
							}
						}
						// These run only after a successful claim, so the achievement counter and
						// the pending-mission badge stay in step with the server.
						GPSAchievements.increaseTask();
						miInterfaz.updateNumMisionesPendientes();
						// Only the home screen lists missions, so only it reloads them here.
						if(CommonFragment.this instanceof Home)  ((Home) CommonFragment.this).loadMisiones();
					}
				}
			};
			ConnectToServerAsyncTask recogerAT = new ConnectToServerAsyncTask();
			// NO_LOAD_MISIONES_RECOGER stops onPostExecute from launching another automatic claim
			// from this claim's own reply.
			recogerAT.execute(new Connect_Holder("misiones.php", 
									   "op=recompensa&id_mision="+m.getId_mision(), 
									   2, 
									   null, 
									   rRecoger,
									   Constant.NO_LOAD_MISIONES_RECOGER));
		}
	};
	
	/**
	 * Set to true when onActivityCreated finds no ticket and starts sending the user back;
	 * protected so that subclasses can read it.
	 */
	protected boolean isNoContinue = false;

	//METODOS
	@Override
	public void onAttach(Activity activity) {
		// Binds the host. Both casts must succeed or a ClassCastException with an explanatory
		// message is thrown. The host is also stored in the static Dialogs.miInterfaz, so the most
		// recently attached fragment's host is the one Dialogs uses.
		super.onAttach(activity);
		try {
			miInterfaz = (CommonActivity) activity;
			Dialogs.miInterfaz = miInterfaz;
		} catch (ClassCastException e) {
			throw new ClassCastException(activity.toString()
					+ " must implement MiInterfaz");
		}
		// A second cast of the same activity; a host that is a CommonActivity but not an
		// InterfazDeRetorno still fails here.
		try {
			idr = (InterfazDeRetorno) activity;
		} catch (ClassCastException e) {
			throw new ClassCastException(activity.toString()
					+ " must implement InterfazDeRetorno");
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		// A null or empty ticket means there is no session, so the fragment finishes at once and
		// skips building the header.
		if(Config.ticket == null || Config.ticket.length() == 0){
			isNoContinue = true;
			miInterfaz.reiniciarToLauncher();
			miInterfaz.finishFragment();
		}
		else{
			isNoContinue = false;

			// The header is set up only when there is a session; actualizarBotones below still
			// runs in both cases.
			setCabeceraLayout();
		}

		actualizarBotones();

		// Returning true consumes every touch on the root view, so taps on empty areas do not fall
		// through to the views underneath.
		if(getView() != null){
			getView().setOnTouchListener(new View.OnTouchListener() {
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					return true;
				}
			});
		}
	}

	@Override
	public void onDestroyView() {
		// Drawables are released before super tears the view down, while getView() still returns
		// the hierarchy.
		LiberarMemoria.unbindDrawablesSingle(getView());
		// Any screen other than Home asks the host to refresh the home screen as it goes away, so
		// the home screen shows current values.
		if(getClass()!=Home.class)
			idr.updateHome();
		super.onDestroyView();
	}

	/**
	 * Lets a caller inject a reply that later callbacks and subclass code read from receivedData.
	 */
	public void setReceivedData(JSONObject rd){this.receivedData = rd;};

	/**
	 * Expects getView() to be non-null. Layouts without cabecera_raiz get no header work at all.
	 * Visibility must be set before setCabeceraListeners, because that method picks which header
	 * to wire by checking which one is VISIBLE.
	 */
	public void setCabeceraLayout() {
		if (getView().findViewById(R.id.cabecera_raiz) != null) {
			// Exact class match: only these four screens use the large header 01; every other
			// screen gets the compact header 02.
			if (getClass() == Home.class 
					|| getClass() == Equipo.class
					|| getClass() == Finanzas.class
					|| getClass() == Mas.class) {
				getView().findViewById(R.id.cabecera_cab01)
						.setVisibility(View.VISIBLE);
				getView().findViewById(R.id.cabecera_cab02).setVisibility(
						View.GONE);
				setCabecera01ImagenesPersonalizadas();
			} else {
				getView().findViewById(R.id.cabecera_cab01).setVisibility(
						View.GONE);
				getView().findViewById(R.id.cabecera_cab02).setVisibility(
						View.VISIBLE);
			}

			setCabeceraListeners();
			// The header is first filled without animation, so values on a freshly opened screen
			// do not slide in.
			updateHeader(false);
		}
	}

	/**
	 * Team branding for header 01: the shield goes into the master shield image if the layout has
	 * one, otherwise into the sub-header shield; the team value text and experience bar take the
	 * team's main colour.
	 */
	private void setCabecera01ImagenesPersonalizadas() {
		if (getView().findViewById(R.id.cabecera_raiz) != null) {
			if (getView().findViewById(R.id.cabecera_01_iv_shieldmaster) != null) {									
				Functions.setHeaderShieldTeam(Config.id_franquicia,(ImageView) getView().findViewById(R.id.cabecera_01_iv_shieldmaster), getActivity());									
			}
			else if(getView().findViewById(R.id.sub_head_iv_shield) != null){
				Functions.setShieldTeam(Config.id_franquicia,(ImageView) getView().findViewById(R.id.sub_head_iv_shield), getActivity());									
			}

			((TextView) getView().findViewById(R.id.cabecera_01_tv_teamValue))
					.setTextColor(Functions.getColorPrincipalTeam());
			((ImageView) getView().findViewById(R.id.cabecera_01_iv_exp_bar))
					.setBackgroundColor(Functions.getColorPrincipalTeam());
		}
	}

	/**
	 * Wires the header that setCabeceraLayout made visible. In both headers the shields icon opens
	 * TiendaEscudosCash with no arguments, while the cash icon passes is_escudos=false so the same
	 * screen opens on the other currency.
	 */
	private void setCabeceraListeners() {
		if (getView().findViewById(R.id.cabecera_raiz) != null) {
			// CABECERA 01
			if (getView().findViewById(R.id.cabecera_cab01).getVisibility() == View.VISIBLE) {
				getView().findViewById(R.id.cabecera_01_iv_shields).setOnClickListener(
						new View.OnClickListener() {
							public void onClick(View v) {								
								miInterfaz.cambiarDeFragment(new TiendaEscudosCash());
							}
						});
				getView().findViewById(R.id.cabecera_01_iv_presupuesto).setOnClickListener(
						new View.OnClickListener() {
							public void onClick(View v) {
								Fragment newFragment = new TiendaEscudosCash();
								Bundle b = new Bundle();
								b.putBoolean("is_escudos", false);
								newFragment.setArguments(b);
								miInterfaz.cambiarDeFragment(newFragment);
							}
						});

				// Tablet and phone layouts place the team shield in different views, so the
				// tap-to-open-team-sheet handler goes on whichever one the layout has.
				if (Config.isTablet) {
					View v = getView().findViewById(R.id.sub_head_iv_shield);
					if(v!=null){ 
						v.setOnClickListener(new View.OnClickListener() {
							public void onClick(View v) {
								miInterfaz.cambiarDeFragment(new FichaEquipo());
							}
						});
					}
				} else {
					getView().findViewById(R.id.cabecera_01_iv_shieldmaster).setOnClickListener(
							new View.OnClickListener() {
								public void onClick(View v) {
									miInterfaz.cambiarDeFragment(new FichaEquipo());
								}
							});
				}

				getView().findViewById(R.id.cabecera_01_iv_energy).setOnClickListener( 
						new View.OnClickListener() {
							public void onClick(View v) {
								loadTienda();
							}
						});
				getView().findViewById(R.id.cabecera_01_iv_value).setOnClickListener(
						new View.OnClickListener() {
							public void onClick(View v) {
								TeamValue.show(miInterfaz, getActivity());
							}
						});
			} else if (getView().findViewById(R.id.cabecera_cab02).getVisibility() == View.VISIBLE) {
				// CABECERA 02
				getView().findViewById(R.id.cabecera_02_iv_shields).setOnClickListener(
						new View.OnClickListener() {
							public void onClick(View v) {
								miInterfaz.cambiarDeFragment(new TiendaEscudosCash());
							}
						});
				getView().findViewById(R.id.cabecera_02_iv_cash).setOnClickListener(
						new View.OnClickListener() {
							public void onClick(View v) {
								Fragment newFragment = new TiendaEscudosCash();
								Bundle b = new Bundle();
								b.putBoolean("is_escudos", false);
								newFragment.setArguments(b);
								miInterfaz.cambiarDeFragment(newFragment);
							}
						});
				getView().findViewById(R.id.cabecera_02_iv_value).setOnClickListener(
						new View.OnClickListener() {
							public void onClick(View v) {
								TeamValue.show(miInterfaz, getActivity());
							}
						});
				getView().findViewById(R.id.cabecera_02_iv_energy).setOnClickListener( new View.OnClickListener() {
					public void onClick(View v) {
						loadTienda();
					}
				});
			}
		}
	}

	/**
	 * Writes the current Usuario values into whichever header is visible; with anim true it first
	 * runs updateVisualHeader, which animates the change since the last snapshot. Subclasses call
	 * it directly, and onPostExecute calls it after each reply.
	 */
	public void updateHeader(boolean anim) {
		if (getView() != null) {
			// Cabecera
			if (getView().findViewById(R.id.cabecera_cab01) != null
					&& getView().findViewById(R.id.cabecera_cab02) != null) {

				// Only the visible header is written; header 01 also carries level, experience
				// text and experience bar, which header 02 lacks, except for the level on tablets.
				if (getView().findViewById(R.id.cabecera_cab01).getVisibility() == View.VISIBLE) {
					// Animacion
					if (anim) updateVisualHeader(true); 

					String experience = Lang.get("comun", "experiencia");
					if(experience != null) ((TextView)getView().findViewById(R.id.title_experience)).setText(experience);

					// Set valores
					((TextView) getView().findViewById(R.id.cabecera_01_tv_num_level)).setText("LVL " + Usuario.getInstance().getNivel());
					// The span colours only the current-experience digits. For "1250/2000" it
					// covers characters 0 to 4, "1250", and leaves "/2000" in the default colour.
					SpannableString	exp_txt = new SpannableString(Usuario.getInstance().getExperiencia() + "/" + Usuario.getInstance().getExpMaxNivel());
					exp_txt.setSpan(new ForegroundColorSpan(Functions.getColorPrincipalTeam()), 0, String.valueOf(Usuario.getInstance().getExperiencia()).length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);

					((TextView) getView().findViewById(R.id.cabecera_01_tv_exp)).setText(exp_txt);

					// Posting defers the bar resize to a later pass of the UI thread, so the
					// fragment may have lost its view by then; hence the second getView() check
					// inside.
					getView().findViewById(R.id.cabecera_01_iv_exp_bar).post(new Runnable() {
						@Override
						public void run() {
							if (getView() != null) {
								double d = Config.displayMetrics.widthPixels;
								int widthBar = (int) (d * (Config.isTablet ? 0.52 : 0.77));

								ImageView iv = (ImageView) getView().findViewById(R.id.cabecera_01_iv_exp_bar);
								// Bar fill is the percentage of the way from the level's minimum
								// to its maximum experience. For a minimum of 100, a maximum of
								// 300 and a current value of 200: xpc = 100*100/200 = 50. On a
								// 1080 px phone, widthBar = (int)(1080*0.77) = 831, x = 415.5, and
								// the width rounds to 416.
								float xpc = (Usuario.getInstance().getExperiencia() - Usuario.getInstance().getExpMinNivel()) * 100 / (Usuario.getInstance().getExpMaxNivel() - Usuario.getInstance().getExpMinNivel());
								float x = (widthBar * xpc) / 100.0f;

								RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) iv.getLayoutParams();
								lp.width = Math.round(x);
								iv.setLayoutParams(lp);
							}
						}
					});

					String userEnergy = Usuario.getInstance().getEnergia() + "/" + 
										Usuario.getInstance().getEnergiaMaxima();

					((TextView)getView().findViewById(R.id.cabecera_01_tv_energia_1)).setText(userEnergy);

					((TextView) getView().findViewById(R.id.cabecera_01_tv_presupuesto)).setText(Functions.formatearNumero(Usuario.getInstance().getPresupuesto()));
					((TextView) getView().findViewById(R.id.cabecera_01_tv_escudos)).setText(Functions.formatearNumero(Usuario.getInstance().getEscudos()));
					((TextView) getView().findViewById(R.id.cabecera_01_tv_teamValue)).setText(Functions.formatearNumero(Usuario.getInstance().getTeamValue()));
				} else if(getView().findViewById(R.id.cabecera_cab02).getVisibility() == View.VISIBLE){
					// Animacion
					if (anim) updateVisualHeader(false);

					String userEnergy = Usuario.getInstance().getEnergia() + "/" + 
							Usuario.getInstance().getEnergiaMaxima();
					((TextView)getView().findViewById(R.id.cabecera_02_tv_energia_1)).setText(userEnergy);

					// Set valores
					((TextView) getView().findViewById(R.id.cabecera_02_tv_presupuesto)).setText(Functions.formatearNumero(Usuario.getInstance().getPresupuesto()));
					((TextView) getView().findViewById(R.id.cabecera_02_tv_escudos)).setText(Functions.formatearNumero(Usuario.getInstance().getEscudos()));
					((TextView) getView().findViewById(R.id.cabecera_02_tv_value)).setText(Functions.formatearNumero(Usuario.getInstance().getTeamValue()));

					((TextView) getView().findViewById(R.id.cabecera_02_tv_value)).setTextColor(Functions.getColorPrincipalTeam(Config.id_franquicia));

					if(Config.isTablet) ((TextView)getView().findViewById(R.id.cabecera_02_tv_num_level)).setText("LVL " + Functions.formatearNumero(Usuario.getInstance().getNivel()));
				}

				// Actualizar la cabecera de la tienda
				if (getClass() == Tienda.class) {
					if (miInterfaz.getLayerById(R.layout.tienda) != null) {
						View vTienda = miInterfaz.getLayerById(R.layout.tienda);
						if (vTienda != null) {
							Tienda.updateCabeceraTienda(vTienda);
						}
					}
				}
			}
		}
	}
	
	/**
	 * Animates a team value change of diffTV on the host's animation header; a zero change shows
	 * nothing.
	 */
	protected void updateFakeTeamValue(int diffTV) {
		RelativeLayout rl = (RelativeLayout)miInterfaz.getAnimHeader();
		
		if(diffTV !=0){
			TextView tv = (TextView) rl.findViewById(R.id.cabecera_02_tv_teamvalue);
			setAnimHeader(tv, diffTV);
		}
	}
	
	/**
	 * Sends a refresh with no parameters and no callback; the new user data comes from
	 * onPostExecute's handling of the reply.
	 */
	public void updateUser(){
		ConnectToServerAsyncTask updateAT = new ConnectToServerAsyncTask();
		updateAT.execute(new Connect_Holder("usuario_refresh.php", "", 2, null, null));
	}

	/**
	 * Compares each Usuario value (shields, cash, team value, energy) with its stored old value,
	 * animates any change, then stores the current value as the new old one, so the same change is
	 * never animated twice. Needs both the fragment view and the host's animation header;
	 * otherwise nothing happens and no snapshot moves.
	 */
	protected void updateVisualHeader(boolean primeraCabecera) {
		RelativeLayout	rl = (RelativeLayout)miInterfaz.getAnimHeader();

		if(getView() != null && rl != null){
			if(primeraCabecera){
				int diff = Usuario.getInstance().getEscudos() - Usuario.getInstance().getOldEscudos();

				if (diff != 0) {
					// A change that leaves shields at exactly zero opens the out-of-currency
					// dialog. The cast requires the host to be a MainActivity.
					if (Usuario.getInstance().getEscudos() == 0) {
						AdsDialogs.showOnOutOfCurrency((MainActivity)miInterfaz);
					}

					TextView tv = (TextView) rl.findViewById(R.id.cabecera_01_tv_escudos);
					setAnimHeader(tv, diff);
					Usuario.getInstance().setOldEscudos();
				}

				// diff is reused for each value in turn; each one is compared and snapshotted on
				// its own, so one can change without the others.
				diff = Usuario.getInstance().getPresupuesto() - Usuario.getInstance().getOldPresupuesto();
				if(diff != 0){
					TextView tv = (TextView) rl.findViewById(R.id.cabecera_01_tv_presupuesto);
					setAnimHeader(tv, diff);
					Usuario.getInstance().setOldPresupuesto();
				}

				diff = Usuario.getInstance().getTeamValue() - Usuario.getInstance().getOldTeamValue();
				if(diff != 0){
					TextView tv = (TextView)rl.findViewById(R.id.cabecera_01_tv_teamvalue);
					setAnimHeader(tv, diff);
					Usuario.getInstance().setOldTeamValue();
				}
				
				diff = Usuario.getInstance().getEnergia() - Usuario.getInstance().getOldEnergia();
				if(diff != 0){
					TextView tv = (TextView)rl.findViewById(R.id.cabecera_01_tv_energia_1);
					setAnimHeader(tv, diff);
					Usuario.getInstance().setOldEnergia();
				}
			}
			else{
				// Same steps as header 01, aimed at header 02's text views in the animation
				// header.
				int diff = Usuario.getInstance().getEscudos() - Usuario.getInstance().getOldEscudos();
				if(diff != 0){
					if(Usuario.getInstance().getEscudos() == 0){
						AdsDialogs.showOnOutOfCurrency((MainActivity)miInterfaz);
					}
					TextView tv = (TextView)rl.findViewById(R.id.cabecera_02_tv_escudos);
					setAnimHeader(tv, diff);
					Usuario.getInstance().setOldEscudos();
				}

				diff = Usuario.getInstance().getPresupuesto() - Usuario.getInstance().getOldPresupuesto();
				if(diff != 0){
					TextView tv = (TextView)rl.findViewById(R.id.cabecera_02_tv_presupuesto);
					setAnimHeader(tv, diff);
					Usuario.getInstance().setOldPresupuesto();
				}

				diff = Usuario.getInstance().getTeamValue() - Usuario.getInstance().getOldTeamValue();
				if(diff != 0){
					TextView tv = (TextView)rl.findViewById(R.id.cabecera_02_tv_teamvalue);
					setAnimHeader(tv, diff);
					Usuario.getInstance().setOldTeamValue();
				}
				
				diff = Usuario.getInstance().getEnergia() - Usuario.getInstance().getOldEnergia();
				if(diff != 0){
					TextView tv = (TextView)rl.findViewById(R.id.cabecera_02_tv_energia_1);
					setAnimHeader(tv, diff);
					Usuario.getInstance().setOldEnergia();
				}
			}
		}
	}

	/**
	 * Plays a floating delta on tv for two seconds: gains are green and rise from two view-heights
	 * below into place while slowing down; losses are red and fall from place to two view-heights
	 * below while speeding up. A null view is ignored.
	 */
	protected void setAnimHeader(TextView tv,final int diff) {
		if(tv != null){
			tv.setTextColor(Color.parseColor(diff >= 0? "#3cbb47" : "#cc3333"));

			TranslateAnimation ta = new TranslateAnimation(TranslateAnimation.RELATIVE_TO_SELF, 
					0, 
					TranslateAnimation.RELATIVE_TO_SELF, 
					0, 
					TranslateAnimation.RELATIVE_TO_SELF, 
					diff >= 0? 2 : 0, 
					TranslateAnimation.RELATIVE_TO_SELF, 
					diff >= 0? 0 : 2);

			ta.setDuration(2000);
			ta.setInterpolator(diff >= 0? new DecelerateInterpolator() : new AccelerateInterpolator());
			final TextView t = tv;
			ta.setAnimationListener(new Animation.AnimationListener() {
				@Override
				public void onAnimationStart(Animation animation) {
					// The delta text is set when the animation starts and cleared at its end. A
					// gain gets a "+" prefix, e.g. 250 shows "+250"; a loss gets no prefix.
					if(t != null) t.setText((diff>=0 ? "+" : "") + Functions.formatearNumero(diff));
				}
				
				@Override
				public void onAnimationRepeat(Animation animation) {}
				
				@Override
				public void onAnimationEnd(Animation animation) {
					if(t != null) t.setText("");
				}
			});
			tv.startAnimation(ta);
		}
	}

	/**
	 * Returns the host under its MiInterfaz type.
	 */
	public MiInterfaz getMiInterfaz() {
		return miInterfaz;
	}

	public void loadEscudosCash(){
		miInterfaz.cambiarDeFragment(new TiendaEscudosCash());
	}
	
	/**
	 * Opens the shop with no arguments; loadTienda(int) below passes a starting section as
	 * "actual" instead.
	 */
	public void loadTienda(){
		miInterfaz.cambiarDeFragment(new Tienda());
	}
	
	public void loadTienda(int id){
		Tienda tienda = new Tienda();
		Bundle bundle = new Bundle();
		bundle.putInt("actual", id);
		tienda.setArguments(bundle);
		miInterfaz.cambiarDeFragment(tienda);
	}

	/**
	 * tipo 0 builds a market: link for the installed store app; any other value builds the web
	 * store page. Both end with this app's package name.
	 */
	public String getURLStore(int tipo){
		String store;
		if(tipo == 0){
			store = "market://details?id=";
		}
		else{
			store = "http://play.google.com/store/apps/details?id=";
		}

		return store + getActivity().getApplicationContext().getPackageName();
	}

	/**
	 * Reveals feature buttons that the server reports as active in Usuario's botonesActivos,
	 * grouped by "inicio", "finanzas" and "equipo" for Home, Finanzas and Equipo; other screens
	 * are untouched. It only ever sets VISIBLE, so buttons are never hidden again here.
	 */
	public synchronized void actualizarBotones() {
		Functions.myLog(Usuario.getInstance().getBotonesActivos().toString());
		if (getView() != null) {
			if (getClass() == Home.class) {
				if (Usuario.getInstance().getBotonesActivos() != null) {
					if (Usuario.getInstance().getBotonesActivos().optJSONObject("inicio") != null) {
						// JSONObject.isNull is true both for a missing key and for JSON null, so a
						// button shows only when its key is present with a non-null value.
						if (!Usuario.getInstance().getBotonesActivos().optJSONObject("inicio").isNull("jugar_torneo")) {
							if (getView() != null && getView().findViewById(R.id.home_rl_tournaments) != null) {
								getView().findViewById(R.id.home_rl_tournaments).setVisibility(View.VISIBLE);
								getView().findViewById(R.id.home_text_rl_tournaments).setVisibility(View.VISIBLE);
							}
						}
						
						if(!Usuario.getInstance().getBotonesActivos().optJSONObject("inicio").isNull("sprint")){
							if(getView() != null && getView().findViewById(R.id.home_rl_sprint) != null){
								getView().findViewById(R.id.home_rl_sprint).setVisibility(View.VISIBLE);
								getView().findViewById(R.id.home_text_rl_sprints).setVisibility(View.VISIBLE);
							}
						}
					}
				}
			} else if (getClass() == Finanzas.class) {
				if (Usuario.getInstance().getBotonesActivos() != null) {
					if (Usuario.getInstance().getBotonesActivos().optJSONObject("finanzas") != null) {
						if (!Usuario.getInstance().getBotonesActivos().optJSONObject("finanzas").isNull("socios")) {
							if (getView() != null && getView().findViewById(R.id.finanzas_rl_socios) != null) {
								getView().findViewById(R.id.finanzas_rl_socios).setVisibility(View.VISIBLE);
								getView().findViewById(R.id.finanzas_text_rl_text_socios).setVisibility(View.VISIBLE);
							}
						}
						if (!Usuario.getInstance().getBotonesActivos().optJSONObject("finanzas").isNull("trabajos")) {
							if (getView() != null && getView().findViewById(R.id.finanzas_rl_instalaciones) != null) {
								getView().findViewById(R.id.finanzas_rl_instalaciones).setVisibility(View.VISIBLE);
								getView().findViewById(R.id.finanzas_rl_contratar_empleado).setVisibility(View.VISIBLE);
								getView().findViewById(R.id.finanzas_text_rl_text_instalaciones).setVisibility(View.VISIBLE);
								getView().findViewById(R.id.finanzas_text_rl_text_contratar_empleado).setVisibility(View.VISIBLE);
							}
						}
						if (!Usuario.getInstance().getBotonesActivos().optJSONObject("finanzas").isNull("invitar_amigos")) {
							if (getView() != null && getView().findViewById(R.id.finanzas_rl_compartir) != null) {
								getView().findViewById(R.id.finanzas_rl_compartir).setVisibility(View.VISIBLE);
								getView().findViewById(R.id.finanzas_text_rl_text_compartir).setVisibility(View.VISIBLE);
							}
						}
						
					}
				}
			} else if (getClass() == Equipo.class) {
				if (Usuario.getInstance().getBotonesActivos() != null) {
					if (Usuario.getInstance().getBotonesActivos().optJSONObject("equipo") != null) {
						if (!Usuario.getInstance().getBotonesActivos().optJSONObject("equipo").isNull("mejorar_jugador")) {
							if (getView() != null && getView().findViewById(R.id.equipo_rl_mejorar) != null) {
								getView().findViewById(R.id.equipo_rl_mejorar).setVisibility(View.VISIBLE);
								getView().findViewById(R.id.equipo_text_rl_mejorar).setVisibility(View.VISIBLE);
							}
						}
						if (!Usuario.getInstance().getBotonesActivos().optJSONObject("equipo").isNull("mejorar_empleado")) {
							if (getView() != null && getView().findViewById(R.id.equipo_rl_entrenador) != null) {
								getView().findViewById(R.id.equipo_rl_entrenador).setVisibility(View.VISIBLE);
								getView().findViewById(R.id.equipo_text_rl_entrenador).setVisibility(View.VISIBLE);
							}
						}
					}
				}
			}
		}
	}

	/**
	 * Maps a link type to a destination; types with no case do nothing.
	 */
	public void goTo(int tipo, String enlace) {
		switch(tipo){
			case 0:
				// Type 0 opens the link in an external viewer, but only when it is non-empty.
				if(enlace != null && !enlace.equals("")){
					Intent browser = new Intent(Intent.ACTION_VIEW, Uri.parse(enlace == null? "" : enlace));
					startActivity(browser);
				}
				break;
			// Types 2 and 3 both open the shop without a section argument.
			case 2:
				miInterfaz.cambiarDeFragment(new Tienda());
				break;
			case 3:
				miInterfaz.cambiarDeFragment(new Tienda());
				break;
			// 4 and 1001 both lead to the auctions screen.
			case 4:
			case 1001:
				miInterfaz.cambiarDeFragment(new Subastas());
				break;
			case 5:
				miInterfaz.cambiarDeFragment(new Retos());
				break;
			case 6:
				miInterfaz.cambiarDeFragment(new TiendaEscudosCash());
				break;
			case 7:
				Fragment newFragment = new TiendaEscudosCash();
				Bundle b = new Bundle();
				b.putBoolean("is_escudos", false);
				newFragment.setArguments(b);
				miInterfaz.cambiarDeFragment(newFragment);
				break;
			case 8:
				miInterfaz.cambiarDeFragment(new Banco());
				break;
			case 9:
				miInterfaz.cambiarDeFragment(new Entrenamiento());
				break;
			case 10:
				// Shows a help web view. The team colour is sent as six hex digits: %06X of
				// 0xFF1A2B3C gives "FF1A2B3C", and substring(2) drops the alpha byte to leave
				// "1A2B3C". The close callback removes the layer by R.layout.ayuda, so the alert
				// view must carry that id.
				miInterfaz.setLayer(Dialogs.createAlertWebView(getActivity(),
						Lang.get("puntos", "ptos_fantasy"),
			            "", 
			            Config.gameURL + "ayuda.php?seccion=rendimiento&idioma=" +
								         Usuario.getInstance().getIdioma() +
								         "&id_franquicia=" +
								         String.format("%06X", Functions.getColorPrincipalTeam()).substring(2),  
			            						new Runnable() {
														@Override
														public void run() {
															miInterfaz.removeLayerById(R.layout.ayuda);
														}
													}));
				break;
			case 12:
				miInterfaz.cambiarDeFragment(new ContratarEmpleado());
				break;
			case 14:
				miInterfaz.cambiarDeFragment(new Torneos());
				break;
			case 16:
				miInterfaz.cambiarDeFragment(new MejorarJugador());
				break;
			case 17:
				miInterfaz.cambiarDeFragment(new Socios());
				break;
			case 18:
				miInterfaz.cambiarDeFragment(new Alineacion());
				break;
			case 20:
				miInterfaz.cambiarDeFragment(new MyAccountFragment());
				break;
		}
	}
	
	//Lanza un reto al rival con el id de servidor indicado
	protected void procesarPartido(final int id,final int servidor) {
		//Comprobamos que el jugador tenga energía suficiente para jugar el reto
		if (Usuario.getInstance().getEnergia() < Config.config_coste_reto_energia) {
			// procesarPartido challenges rival id on server servidor. With less energy than the
			// configured challenge cost, only the no-energy error is shown and no request is sent.
			ErrorHandler.loadErrorNoEnergia(this);
		} 
		else {
			// On a failed reply receivedData is rolled back to the previous reply and the screen
			// stays as it is.
			Runnable rReto = new Runnable(){
				@Override
				public void run() {
					//Recibimos la respuesta
					if(ErrorManager.getInstance().check(receivedData)) receivedData = lastReceivedData;
					else{

						// Analytics only: this block does not change the flow that follows it.
						if(Config.config_gameanalytics_abierto){
							GameAnalytics.newDesignEvent("EnergiaGastada:Retos", Config.config_coste_reto_energia);
							if(receivedData.optJSONObject("datos") != null && receivedData.optJSONObject("datos").optJSONObject("resumen") != null){					
								// A win means the user is team 1 with more points than team 2, or
								// team 2 with more than team 1. A tie, e.g. 21 to 21, matches
								// neither side and is counted in the else branch.
								if((receivedData.optJSONObject("datos").optJSONObject("resumen").optInt("id_equipo1") == Usuario.getInstance().getUserId() && receivedData.optJSONObject("datos").optJSONObject("resumen").optInt("puntos1") > receivedData.optJSONObject("datos").optJSONObject("resumen").optInt("puntos2")) || (receivedData.optJSONObject("datos").optJSONObject("resumen").optInt("id_equipo2") == Usuario.getInstance().getUserId() && receivedData.optJSONObject("datos").optJSONObject("resumen").optInt("puntos2") > receivedData.optJSONObject("datos").optJSONObject("resumen").optInt("puntos1"))){
									GameAnalytics.newDesignEvent("Retos:Victoria", 1.0f);

									if(receivedData.optJSONObject("datos").optJSONObject("resumen").optJSONObject("recomensa") != null && receivedData.optJSONObject("datos").optJSONObject("resumen").optJSONObject("recomensa").optInt("experiencia") > 0){
										GameAnalytics.newDesignEvent("Exp:Retos", receivedData.optJSONObject("datos").optJSONObject("resumen").optJSONObject("recomensa").optInt("experiencia"));
									}									

								}
								else{
									// On a loss, the "presupuesto" of the "recomensa" object,
									// defaulting to 0, is reported as cash spent.
									GameAnalytics.newDesignEvent("Retos:Derrota", 1.0f);
									if(receivedData.optJSONObject("datos").optJSONObject("resumen").optJSONObject("recomensa") != null){
										GameAnalytics.newDesignEvent("CashGastado:Retos", receivedData.optJSONObject("datos").optJSONObject("resumen").optJSONObject("recomensa").optInt("presupuesto", 0));
									}
								}
							}
						}
						
						// The current fragment is closed before the result screen opens, so back
						// navigation from the result skips the challenge list.
						miInterfaz.finishFragment();
						RetosPresentacion retosPresentacion = new RetosPresentacion();
						Bundle bundle = new Bundle();
						// The whole reply travels to RetosPresentacion as a JSON string in its
						// arguments.
						bundle.putString("received_data", receivedData.toString());
						retosPresentacion.setArguments(bundle);
						miInterfaz.cambiarDeFragment(retosPresentacion);
					}
				}
			};

			ConnectToServerAsyncTask retoAT = new ConnectToServerAsyncTask();
			retoAT.execute(new Connect_Holder("retos.php",
											  "op=lanzar_reto&rival="+id+"&servidor="+servidor,
											  2,
											  null,
											  rReto,
											  22));
		}
	}
	
	/**
	 * Sale flow for player j; viewId is the layer to close once the sale succeeds. Only players in
	 * state 0 can be sold and get a confirmation dialog; every other state gets an alert that
	 * explains why not.
	 */
	public void venderJugador(final int viewId, final Jugador j) {
		if(j.getEstadoJugador() == 0){
			View confirma = Dialogs.createViewConfirm(getActivity(), "", 
					Lang.get("ficha_equipo", "vender_pregunta").replace("$$$", j.getNombre()), 0, Empleados.TYPE_DIRECTIVO, Empleados.MAXLEVEL_DIRECTIVO, new View.OnClickListener() {

				//Si se acepta la venta
				@Override
				public void onClick(View v) {
					// The confirmation is dismissed before the request, so it cannot be confirmed
					// twice while the request runs.
					miInterfaz.removeLayerById(R.layout.inc_alerta);
						//Al terminarse de vender
					Runnable rVender = new Runnable(){
						@Override
						public void run() {
							//Obtenemos la respuesta del servidor
							if(ErrorManager.getInstance().check(receivedData)) receivedData = lastReceivedData;
							else{	
								// The player's layer is removed only after the server accepts the
								// sale; on failure receivedData is rolled back and the layer
								// stays.
								miInterfaz.removeLayerById(viewId);
							}
						}
					};
					
					ConnectToServerAsyncTask venderAT = new ConnectToServerAsyncTask();
					venderAT.execute(new Connect_Holder("ficha_equipo.php", 
								 		"op=vender"+
								 		"&id_jugador="+j.getId(),
								 			 2, 
								 			 null, 
								 			 rVender));
				}
			}
					
			//Si se cancela la venta
			,new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					miInterfaz.removeLayerById(R.layout.inc_alerta);
				}
			});
			
			miInterfaz.setLayer(confirma);
		}
		else{
			// Title and message size stay at their defaults, and only the message text varies by
			// state.
			String titulo="", msg="", txt_btn;
			int msgSize = 0;
			txt_btn = Lang.get("comun", "btn_aceptar");
			View.OnClickListener onClickListener = new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					miInterfaz.removeLayerById(R.layout.inc_alerta);
				}
			};
			// Order matters: states 1 and 2 are checked first, so a player in one of them who is
			// also training gets the lined-up message. Any state not matched below leaves msg
			// empty, and the alert shows no message.
			if((j.getEstadoJugador() == 1) || (j.getEstadoJugador() == 2)){
				msg = Lang.get("error", "no_vender_alineado");
			}
			else if((j.getEstadoJugador() == 4) || (j.isEntrenando())){
				msg = Lang.get("error", "no_vender_entrenando");
			}
			else if(j.getEstadoJugador() == 3){
				msg = Lang.get("error", "no_vender_mejorando");
			}
			
			View v  = Dialogs.createViewAlert(getActivity(), titulo, msg, msgSize, txt_btn, onClickListener);
			miInterfaz.setLayer(v);
		}
	}
	
	/**
	 * Shows the purchase-complete popup from a server JSON object; a null msg shows nothing.
	 */
	protected void loadNuevoItem(JSONObject msg) {
		if(msg != null){
			View v = Layer.inflar(getActivity(), R.layout.inc_alerta_compra_tienda_terminada, null, false);
		
			if(v != null){
				// The view id is set to its layout id so that both close buttons can remove it
				// with removeLayerById on that same id.
				v.setId(R.layout.inc_alerta_compra_tienda_terminada);
				
				v.findViewById(R.id.inc_alerta_iv_close).setOnClickListener(
						new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								miInterfaz.removeLayerById(R.layout.inc_alerta_compra_tienda_terminada);
							}
						});
				v.findViewById(R.id.inc_alerta_tv_aceptar).setOnClickListener(
						new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								miInterfaz.removeLayerById(R.layout.inc_alerta_compra_tienda_terminada);
							}
						});
				
				((TextView)v.findViewById(R.id.inc_alerta_compra_tienda_terminada_tv_titulo)).setText(msg.optString("titulo").toUpperCase());
				((TextView)v.findViewById(R.id.inc_alerta_compra_tienda_terminada_tv_item)).setText(msg.optString("nombre").toUpperCase());
				// The image URL is the CDN base, then the device type, a dot and the "imagen" name
				// from msg.
				ImageDownloader.setImageCache(Config.config_cdn_base_url + Config.device_type + "." + msg.optString("imagen"), ((ImageView)v.findViewById(R.id.inc_alerta_compra_tienda_terminada_iv_item)));
				((TextView)v.findViewById(R.id.inc_alerta_compra_tienda_terminada_tv_desc)).setText(msg.optString("descripcion"));

				// optInt returns -1 only when the key is absent or not a number, so the
				// before/after block is hidden only when the reply carries neither before value.
				if(msg.optInt("antes", -1) == -1 && msg.optInt("antes_team_value", -1) == -1){
					v.findViewById(R.id.inc_alerta_compra_tienda_terminada_ll_estimulo).setVisibility(View.INVISIBLE);
				}
				else{
					// Type 1 items show a games count before and after, taken from the user's
					// bottle count, and hide the team value panel; other types show the team value
					// gained.
					if(msg.optInt("tipo") == 1){
						if(msg.optInt("nuevo") != -1){
							v.findViewById(R.id.inc_alerta_compra_tienda_terminada_iv_teamvalue).setVisibility(View.GONE);
						}
						((TextView)v.findViewById(R.id.inc_alerta_compra_tienda_terminada_tv_games)).setText(Lang.get("comun", "partidos"));
						((TextView)v.findViewById(R.id.inc_alerta_pedir_equipamiento_tv_equipamiento_antes)).setText(Functions.formatearNumero(msg.optInt("antes")));
						((TextView)v.findViewById(R.id.inc_alerta_pedir_equipamiento_tv_equipamiento_despues)).setText(Functions.formatearNumero(Usuario.getInstance().getNumBotellas()));
						((TextView)v.findViewById(R.id.inc_alerta_compra_tienda_terminada_tv_partidos)).setText("+" + Usuario.getInstance().getNumBotellas() + " " + Lang.get("comun", "partidos"));
						v.findViewById(R.id.inc_alerta_compra_tienda_terminada_ll_teamvalue).setVisibility(View.INVISIBLE);
					}
					else{
						((TextView)v.findViewById(R.id.inc_alerta_compra_tienda_terminada_tv_teamvalue)).setText("+" + Functions.formatearNumero(msg.optInt("team_value")));
						
						// When nuevo is 1, team value before and after are shown. The after value
						// is green if the current team value went up, brown if it is unchanged and
						// red if it went down.
						if(msg.optInt("nuevo") == 1){
							((TextView) v.findViewById(R.id.inc_alerta_compra_tienda_terminada_tv_games)).setVisibility(View.INVISIBLE);
							((TextView) v.findViewById(R.id.inc_alerta_compra_tienda_terminada_tv_partidos)).setText("+"+Functions.formatearNumero(msg.optInt("partidos_valido")) + " " + Lang.get("comun", "partidos"));
							v.findViewById(R.id.inc_alerta_compra_tienda_terminada_iv_teamvalue).setVisibility(View.VISIBLE);

							((TextView) v.findViewById(R.id.inc_alerta_pedir_equipamiento_tv_equipamiento_antes)).setText(Functions.formatearNumero(msg.optInt("antes_team_value")));
							((TextView) v.findViewById(R.id.inc_alerta_pedir_equipamiento_tv_equipamiento_despues)).setText(Functions.formatearNumero(Usuario.getInstance().getTeamValue()));
							if(msg.optInt("antes_team_value") < Usuario.getInstance().getTeamValue()){
								((TextView)v.findViewById(R.id.inc_alerta_pedir_equipamiento_tv_equipamiento_despues)).setTextColor(v.getResources().getColor(R.color.green));
							}
							else if(msg.optInt("antes_team_value") == Usuario.getInstance().getTeamValue()){
								((TextView)v.findViewById(R.id.inc_alerta_pedir_equipamiento_tv_equipamiento_despues)).setTextColor(v.getResources().getColor(R.color.brown));
							}
							else if(msg.optInt("antes_team_value") > Usuario.getInstance().getTeamValue()){
								((TextView)v.findViewById(R.id.inc_alerta_pedir_equipamiento_tv_equipamiento_despues)).setTextColor(v.getResources().getColor(R.color.red));
							}
						}

						else{
							((TextView)v.findViewById(R.id.inc_alerta_compra_tienda_terminada_tv_games)).setText(Lang.get("comun", "partidos"));
							// Otherwise games before and after come from msg's "antes" and
							// "despues", with the after value always green.
							v.findViewById(R.id.inc_alerta_compra_tienda_terminada_iv_teamvalue).setVisibility(View.GONE);
							((TextView)v.findViewById(R.id.inc_alerta_compra_tienda_terminada_tv_partidos)).setText("+" + Functions.formatearNumero(msg.optInt("despues")) + " " + Lang.get("comun", "partidos"));
							((TextView)v.findViewById(R.id.inc_alerta_pedir_equipamiento_tv_equipamiento_antes)).setText(Functions.formatearNumero(msg.optInt("antes")));
							((TextView)v.findViewById(R.id.inc_alerta_pedir_equipamiento_tv_equipamiento_despues)).setText(Functions.formatearNumero(msg.optInt("despues")));
							((TextView)v.findViewById(R.id.inc_alerta_pedir_equipamiento_tv_equipamiento_despues)).setTextColor(getResources().getColor(R.color.green));
						}
					}
				}
				miInterfaz.setLayer(v);
			}
		}
	}
	
	/**
	 * Inner class, so each reply lands in this fragment's receivedData and reaches its header,
	 * iMisiones and LevelUp handling.
	 */
	public class ConnectToServerAsyncTask extends ConnectToServerAsyncTaskMaster{
		public ConnectToServerAsyncTask() {}
		/**
		 * hide=true lets a request run without the loading overlay; the default constructor leaves
		 * that choice to ConnectToServerAsyncTaskMaster.
		 */
		public ConnectToServerAsyncTask(boolean hide) {
			super(hide);
		}
		@Override
		protected void onPreExecute() {
			// The overlay shows unless hide_loading is set, and back is disabled so the user
			// cannot leave mid-request.
			miInterfaz.setTransition(!hide_loading);
			miInterfaz.setBackEnabled(false);
			super.onPreExecute();
		}

		@Override
		protected void onCancelled() {
			super.onCancelled();
			// A cancelled task still clears the overlay so the screen does not stay blocked.
			miInterfaz.setTransition(false);
		}

		@Override
		protected void onPostExecute(Response_Holder rh) {
			// Back is turned on again first, so the error and level-up layers shown later can
			// still be closed with back unless they turn it off.
			if(miInterfaz != null) miInterfaz.setBackEnabled(true);

			// Mode 0 leaves receivedData untouched; mode 1 overwrites it; mode 2 also keeps the
			// previous reply in lastReceivedData.
			if(holder.getMode() != 0){
				if(holder.getMode() == 1){
					receivedData = rh.getResponse();
				}
				else if(holder.getMode() == 2){
					lastReceivedData = receivedData;
					receivedData = rh.getResponse();
				}
			}
			// Every non-null reply may carry a "usuario" object; it updates the shared user and
			// the mission list before the header is redrawn below, so the header shows the new
			// values.
			if(rh.getResponse() != null){
				(Usuario.getInstance()).updateUsuario(rh.getResponse().optJSONObject("usuario"),miInterfaz.getScheduleClient());
				// Flags are bit sets: each check masks the flag with one constant and compares the
				// result to that constant.
				MissionController.getInstance().loadMisiones(rh.getResponse().optJSONObject("usuario"));
				// Flag 16: no recoger misiones automaticamente
				if((holder.getFlag() & Constant.NO_LOAD_MISIONES_RECOGER) != Constant.NO_LOAD_MISIONES_RECOGER)
					MissionController.getInstance().launchRecogerLastMision(miInterfaz, iMisiones, getActivity());
				
				// Badge counters are refreshed after each reply that has a body.
				miInterfaz.updateNumMensajesNoLeidos();
				miInterfaz.updateNumMisionesPendientes();
				miInterfaz.updateNumSolicitudesSocios();
			}
			// Flag 4: actualizar la cabecera sin animacion
			updateHeader((holder.getFlag() & Constant.NO_LOAD_ANIM_HEADER) == Constant.NO_LOAD_ANIM_HEADER? false : true);
			// This runs even for failed or empty replies, so the header and buttons always match
			// the current Usuario state.
			actualizarBotones();
			
			// The overlay is cleared only if this task turned it on.
			if(!hide_loading && miInterfaz != null) miInterfaz.setTransition(false);

			// Flag 8: no mostrar errores
			if((holder.getFlag() & Constant.CONEXION_NO_ERROR_MANAGER) != Constant.CONEXION_NO_ERROR_MANAGER){
				ErrorHandler.handler(rh.getResponse(), miInterfaz);

				if(rh.getStatus() == -1){
					miInterfaz.removeAllViews();

					final String titulo="", txt_btn;
					String msg;
					int msgSize = 0;
					txt_btn = Lang.get("comun", "btn_aceptar");
					View.OnClickListener onClickListener = new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							miInterfaz.removeAllViews();
						}
					};

					// Debuggable builds show the server's "mensaje" text, or the generic error if
					// there is none. Release builds show a timeout message, with the HTML markup
					// stripped, when there is no network, and the generic error otherwise.
					if(Compatibility.debuggable){
						msg = rh.getResponse() != null ? rh.getResponse().optString("mensaje") : "";
						if(msg.length() == 0)
							msg = Lang.get("error", "error_generico");
					}
					else{
						if(!Functions.isThereInet(getActivity()))
							msg = Html.fromHtml(Lang.get("error", "connection_timeout")).toString();
						else
							msg = Lang.get("error", "error_generico");
					}
					// Tablets pass a message size of 10 to the alert; phones keep 0.
					if(Config.isTablet) msgSize = 10;
					
					// Back stays disabled while the alert is up; its accept button clears all
					// views.
					miInterfaz.setBackEnabled(false);
					View v;
					v = Dialogs.createViewAlert(getActivity(), 
											titulo,
											msg,
											msgSize,
											txt_btn,												
											onClickListener
											);
					miInterfaz.setLayer(v);
				}
			}

			// Flag 2: no procesar la subida de nivel
			if((holder.getFlag() & Constant.NO_LOAD_SUBE_NIVEL) != Constant.NO_LOAD_SUBE_NIVEL) LevelUp.show(CommonFragment.this);
			// Level-up handling runs before super.onPostExecute, which receives the reply last.
			super.onPostExecute(rh);
		}
	}
}
