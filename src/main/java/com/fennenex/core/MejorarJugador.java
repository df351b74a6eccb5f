/*
 * Shows a screen of up to five slots where squad players are put through a timed improvement,
 * backed by server calls to mejorar_jugador.php. fillData builds the map of occupied slots from
 * players whose state is 3, draws each unlocked slot with loadDatosHueco and restarts a one-second
 * Timer whose tick, updateMejorando, refreshes each slot's countdown text on the UI thread. An
 * empty slot opens a player selector popup whose adapter lists squad players not in state 3.
 * Picking a player requests a simulated improvement preview, whose confirm callback sends the real
 * improvement for the slot stored in selectedPos. forzeEndImprovement lets the user pay shields to
 * finish a running improvement early, and most successful server replies end in fillData to redraw
 * the slots.
 */
package com.fennenex.core;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fennenex.animations.DialogsAnimations;
import com.fennenex.animations.TransitionsAnimations;
import com.fennenex.commons.CommonFragment;
import com.fennenex.commons.Dialogs;
import com.fennenex.commons.Layer;
import com.fennenex.connect.Connect_Holder;
import com.fennenex.core.pushes.ImprovePush;
import com.fennenex.data.Config;
import com.fennenex.data.Constant;
import com.fennenex.data.Empleados;
import com.fennenex.data.GPSAchievements;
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
import com.gameanalytics.android.GameAnalytics;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

public class MejorarJugador extends CommonFragment
{
	/**
	 * Static, so it is shared by every instance: the intro bounce animation in onActivityCreated
	 * plays only the first time the screen is built while the class stays loaded, and later builds
	 * drop the coloured background at once.
	 */
	private static boolean animShowed = false;
	
	/**
	 * Maps a slot number (1 to 5, from getPosicionMejora) to the player improving in it; rebuilt
	 * from scratch by each fillData call and set to null in onDestroyView, which updateMejorando
	 * checks for.
	 */
	private HashMap<Integer, Jugador> mejorando;
	/**
	 * Index 0 is a -1 placeholder so that slot numbers 1 to 5 index this array directly; the loops
	 * in loadHuecos and updateMejorando start at 1 for that reason.
	 */
	private final int[] idHuecos = {-1,
			R.id.mejorar_jugador_ll_hueco01,
			R.id.mejorar_jugador_ll_hueco02,
			R.id.mejorar_jugador_ll_hueco03, 
			R.id.mejorar_jugador_ll_hueco04,
			R.id.mejorar_jugador_ll_hueco05};
	private SelectorAdapter selAdapter = new SelectorAdapter();
	private View playerSel;
	private PlayerFilter filter;
	/**
	 * Slot number of the empty slot the user tapped; it is read later when the op=mejora request
	 * is built in loadPreviewStats.
	 */
	private int selectedPos;
	/**
	 * Tells the selector's close button which panel to slide out: the preview once it has been
	 * shown, otherwise the player grid.
	 */
	private boolean inPreview = false;
	/**
	 * Ticks every second to call updateMejorando; fillData cancels any previous timer before
	 * making a new one, so only one runs per fragment.
	 */
	private Timer tMejorando;
	/**
	 * Upper bound for the slot loop in updateMejorando; it matches the five real entries in
	 * idHuecos.
	 */
	private static int MEJORA_SLOTS = 5;

	//si falla la peticion, recargamos los datos
	final Runnable rFail = new Runnable()
	{
		// Used as the failure callback of the preview and improvement requests: it asks the server
		// for fresh data with op=dame_datos, then resets and refills the slots the same way
		// onActivityCreated does.
		public void run()
		{
			ConnectToServerAsyncTask at = new ConnectToServerAsyncTask();
			at.execute(new Connect_Holder("mejorar_jugador.php", "op=dame_datos", 2, null, new Runnable()
			{
				public void run()
				{
					loadHuecos();
					fillData();
				}
			}));
		}
	};

	/**
	 * Rounds up, so any started block of 600 seconds costs a full shield: 600 secs gives 1, 601
	 * secs gives ceil(1.0017) = 2, and 0 secs gives 0.
	 */
	private static int getShieldsToPay(int secs)
	{
		// 1 escudo cada 10 minutos
		return (int)Math.ceil(((float)secs) / 600f);
	}

	/**
	 * Checks the user's shields against the cost of the remaining countdown and, if there are
	 * enough, shows a confirm layer; only the accept button sends op=termina for the player, and
	 * rTermina runs once the server reply has been stored in cf.receivedData. Static so it can be
	 * called with any CommonFragment that supplies the interface and response data.
	 */
	public static synchronized void forzeEndImprovement(final Jugador j, final CommonFragment cf, final Runnable onEnd)
	{
		final Runnable rTermina = new Runnable()
		{
			@Override
			public void run()
			{
				// The success path only runs when ErrorManager does not flag the reply; on a
				// flagged reply nothing here runs, so the alarm stays set and onEnd is not called.
				// The analytics value is recomputed from the countdown at reply time, not taken
				// from coste.
				if(!ErrorManager.getInstance().check(cf.receivedData))
				{
					//game analytics
					if(Config.config_gameanalytics_abierto)
						GameAnalytics.newDesignEvent("CoinsGastadas:MejorarJugador", getShieldsToPay(j.getCountdownMejora()));

					//si no hay error al terminar, mostramos PUSH
					ImprovePush.show(j, j.getNivel()+1, R.layout.inc_alerta_push_entmej, (MainActivity)cf.miInterfaz);
					// The early finish makes the scheduled end-of-improvement alarm pointless, so
					// it is cancelled before the caller's redraw.
					j.cancelAlarm(cf.miInterfaz.getScheduleClient(), Constant.PENDING_INTENT_MEJORANDO);
					
					if(onEnd != null)
						onEnd.run();
				}
			}
		};

		//escudos necesarios
		final int coste = getShieldsToPay(j.getCountdownMejora());
		
		//escudos suficientes?
		if(Usuario.getInstance().getEscudos() < coste)
		{
			// Not enough shields: an error layer is shown instead of the confirm dialog and no
			// request is sent.
			ErrorHandler.loadErrorNoEscudos((MainActivity)cf.miInterfaz);
		}
		else
		{
			// Layer.inflar may return null, in which case no dialog is shown and nothing else
			// happens.
			View v = Layer.inflar(cf.miInterfaz, R.layout.inc_alerta_img, null, false);
			if(v != null)
			{
				// The layer's id is set to the layout id so that the close, cancel and accept
				// handlers can remove it with removeLayerById(R.layout.inc_alerta_img).
				v.setId(R.layout.inc_alerta_img);
				v.findViewById(R.id.inc_alerta_img_rl_jugador).setVisibility(View.VISIBLE);
				View inc_jugador_confirm = v.findViewById(R.id.inc_jugador_confirm);
				DownloadSkinPlayer.setSkinJugador(inc_jugador_confirm, j.getId(), Config.id_franquicia);
				String nombre = j.getNombre()+" "+j.getApellido();
				((TextView) v.findViewById(R.id.inc_alerta_img_tv_nombre_jugador)).setText(nombre.toUpperCase().trim());
				((TextView) v.findViewById(R.id.inc_alerta_img_tv_msg)).setText(Lang.get("mejorar", "completar_nivel").replace("&PARAM2&", ""+coste));
				((TextView) v.findViewById(R.id.inc_alerta_img_tv_aceptar)).setText(Lang.get("comun", "si"));
				((TextView) v.findViewById(R.id.inc_alerta_img_tv_cancelar)).setText(Lang.get("comun", "no"));
				((ImageView) v.findViewById(R.id.inc_alerta_iv_cerrar)).setOnClickListener(new View.OnClickListener()
				{
					public void onClick(View v)
					{
						cf.miInterfaz.removeLayerById(R.layout.inc_alerta_img);
					};
				});
				v.findViewById(R.id.inc_alerta_img_tv_cancelar).setOnClickListener(new View.OnClickListener()
				{
					public void onClick(View v)
					{
						cf.miInterfaz.removeLayerById(R.layout.inc_alerta_img);
					};
				});
				v.findViewById(R.id.inc_alerta_img_tv_aceptar).setOnClickListener(new View.OnClickListener()
				{
					public void onClick(View v)
					{
						Functions.myLog("tester", "SERVER: TERMINAR");
						// The request is started before the dialog is removed; the dialog's
						// removal does not wait for the reply, which is handled in rTermina.
						cf.new ConnectToServerAsyncTask().execute(new Connect_Holder("mejorar_jugador.php", "op=termina&jugador="+j.getId(), 
								2, null, rTermina));
						cf.miInterfaz.removeLayerById(R.layout.inc_alerta_img);
					};
				});
				// The dialog only becomes visible here, after all its texts and listeners are set.
				cf.miInterfaz.setLayer(v);
			}
		}
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		return inflater.inflate(R.layout.mejorar_jugador, container, false);
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState)
	{
		super.onActivityCreated(savedInstanceState);
		// Order matters: loadHuecos resets every slot to empty or blocked before fillData fills in
		// the occupied ones and starts the countdown timer.
		loadTextos();
		loadHuecos();
		fillData();
		
		if(!animShowed)
		{
			animShowed = true;
			// On the first showing the content and grid are hidden so they can be faded in by the
			// bounce animation below.
			final View content = getView().findViewById(R.id.mejorar_jugador_rl_content);
			final View grid = getView().findViewById(R.id.mejorar_jugador_iv_grid);
			content.setVisibility(View.GONE);
			grid.setVisibility(View.GONE);
			
			// Posted so the bounce backgrounds are looked up and configured after the current
			// layout pass rather than inside onActivityCreated.
			getView().post(new Runnable()
			{
				public void run()
				{
					final BounceBackground bgColor = (BounceBackground)getView().findViewById(R.id.mejorar_jugador_iv_fondo);
					bgColor.setSpeed(getResources().getDimension(R.dimen._7dp), 10f);
					final BounceBackground bgGrey = (BounceBackground)getView().findViewById(R.id.mejorar_jugador_iv_fondogrey);

					//logica del bounce
					bgColor.setOnBounceListener(new BounceBackground.OnBounceListener()
					{
						@Override
						public void OnRightBounce()
						{
							// The bounce callback can fire after the user has left the screen, so
							// the animation only starts while the fragment's view exists and is
							// visible.
							if(getView() != null && getView().isShown())
							{
								// The grey background takes over the coloured one's scroll
								// position so the swap is not visible when the coloured layer
								// fades out.
								bgGrey.setScroll(bgColor.getScroll());
								bgColor.setSpeed(getResources().getDimension(R.dimen._05dp), 50f);

								// Sequence: the coloured background fades out, then the grid fades
								// in while sliding up 50 from below, and the content fades in
								// together with the grid.
								SimpleAnimation anim = new SimpleAnimation();
								anim.newAnimation(bgColor,"alpha", 1f, 0f);
								anim.newAnimation(grid,"alpha", 0f, 1f).playAfterLast().setVisibilityInitial(View.GONE).addAnimation("translationY", 50f, 0f).playWithLast();
								anim.newAnimation(content,"alpha", 0f, 1f).playWithLast().setVisibilityInitial(View.GONE);
								
								anim.addListener(new Runnable()
								{
									public void run()
									{
										// The same visibility guard as above, since the animation
										// may end after the view is gone.
										if(getView() != null && getView().isShown())
										{
											((ViewGroup)bgColor.getParent()).removeView(bgColor);
										}
									}
								}, false);
								anim.start();
							}
						}
						@Override
						public void OnLeftBounce(){}
					});
				}
			});
		}
		else
		{
			// On later showings no intro runs, so the coloured background is removed straight
			// away.
			View bgColor = getView().findViewById(R.id.mejorar_jugador_iv_fondo);
			((ViewGroup)bgColor.getParent()).removeView(bgColor);
		}
	}
	
	private void loadHuecos()
	{
		// Starts at 1 to skip the placeholder entry of idHuecos.
		for(int i=1; i<idHuecos.length; i++)
		{
			View lHueco = getView().findViewById(idHuecos[i]);
			lHueco.findViewById(R.id.item_mejorar_jugador_rl_carta_peq).setVisibility(View.GONE);
			lHueco.findViewById(R.id.item_mejorar_jugador_ll_crono).setVisibility(View.GONE);
			lHueco.findViewById(R.id.item_mejorar_jugador_tv_terminar).setVisibility(View.GONE);
			
			// Slot i is open when the employee's slot count is at least i: with getHuecosMejora()
			// of 3, slots 1 to 3 get the empty button and slots 4 and 5 get the blocked image and
			// its click handler.
			if(Empleados.getSegundoEntrenadorEmp().getHuecosMejora() > (i-1))
			{
				((ImageView)lHueco.findViewById(R.id.item_mejorar_jugador_iv_sincargar_addplayer)).
					setImageResource(R.drawable.ff_improve_button_empty);
			}
			else
			{
				((ImageView)lHueco.findViewById(R.id.item_mejorar_jugador_iv_sincargar_addplayer))
					.setImageResource(R.drawable.ff_improve_button_blocked);
				// A blocked slot either opens the hire screen, when hiring is unlocked for the
				// user, or shows an alert that only offers to close it.
				lHueco.findViewById(R.id.item_mejorar_jugador_iv_sincargar_addplayer).setOnClickListener(new View.OnClickListener()
				{
					public void onClick(View vv)
					{
						if(Usuario.getInstance().isHireEmployerUnlocked())
						{
							miInterfaz.cambiarDeFragment(new ContratarEmpleado());
						}
						else
						{
							View v = Dialogs.createViewAlert(getActivity(), "", Lang.get("mejorar", "entrenador_bloqueado"), 0, Lang.get("comun", "btn_aceptar"), new View.OnClickListener()
							{
								public void onClick(View v)
								{
									miInterfaz.removeLayerById(R.layout.inc_alerta);
								}
							});
							miInterfaz.setLayer(v);
						}
					}
				});
			}
		}
	}

	public void loadData(){}
	
	/**
	 * Rebuilds the slot map, redraws each unlocked slot and restarts the countdown timer; it is
	 * called on first display, after an improvement ends or is forced, and after a new improvement
	 * is accepted.
	 */
	public void fillData()
	{
		mejorando = new HashMap<Integer, Jugador>();
		for(Jugador j : Usuario.getInstance().getListaPlantilla())
		{
			// State 3 marks a player who is in an improvement slot; the same value is excluded
			// from the selector list in SelectorAdapter.add.
			if(j.getEstadoJugador() == 3)
			{
				// Each rebuild resets the player's countdown to its initial value from
				// getCountdown_mejora_inicial.
				j.setCountdownMejora(j.getCountdown_mejora_inicial());
				mejorando.put(j.getPosicionMejora(), j);
			}
		}

		// The cases fall through on purpose, so a count of N loads slots N down to 1: a count of 3
		// loads slots 3, 2 and 1. A count of 0 or above 5 matches no case and loads no slot.
		switch (Empleados.getSegundoEntrenadorEmp().getHuecosMejora())
		{
			case 5:
				loadDatosHueco(5);
			case 4:
				loadDatosHueco(4);
			case 3:
				loadDatosHueco(3);
			case 2:
				loadDatosHueco(2);
			case 1:
				loadDatosHueco(1);
			break;
		}
		
		//start timers
		if(tMejorando != null) tMejorando.cancel();
		// First tick runs at once (delay 0), then every 1000 ms on the timer's own thread.
		tMejorando = new Timer();
		tMejorando.scheduleAtFixedRate(new TimerTask()
		{
			@Override
			public void run()
			{
				updateMejorando();
			}
		}, 0, 1000);

		//gps achievements
		GPSAchievements.checkPlayerLevels();
	}
	
	//varia cada segundo
	private synchronized void updateMejorando()
	{
		//text
		if(getActivity() != null)
		{
			// The timer runs off the UI thread, so all view work is posted to it; with no activity
			// attached the tick does nothing.
			getActivity().runOnUiThread(new Runnable()
			{
				public void run()
				{
					// Returns early after onDestroyView has nulled the map or when no slot is
					// occupied.
					if(getView() == null || mejorando == null || mejorando.size() == 0) return;
					
					for(int i = 1; i <= MEJORA_SLOTS; i++)
					{
						final Jugador j = mejorando.get(i);
						
						if(j != null)
						{
							// This method only reads the countdown; when it has reached 0 the
							// player is taken out of state 3, raised one level and its alarm is
							// cancelled.
							if(j.getCountdownMejora() <= 0)
							{
								//countdown acabado
								j.cancelAlarm(miInterfaz.getScheduleClient(), Constant.PENDING_INTENT_MEJORANDO);
								j.setEstado_jugador(0);
								j.setNivel(mejorando.get(i).getNivel()+1);
								// fillData rebuilds the map and replaces the timer, so the loop
								// stops here instead of carrying on over the old map; other
								// finished slots are handled on later ticks.
								fillData();
								
								return;
							}
							else
							{
								// Guards the array access in case MEJORA_SLOTS is ever larger than
								// the number of slot views.
								if(i>=idHuecos.length) return;
								View lHueco = getView().findViewById(idHuecos[i]);
								if(lHueco == null) return;
								if(lHueco.findViewById(R.id.item_mejorar_jugador_tv_tiempo) != null)
								{
										((TextView)lHueco.findViewById(R.id.item_mejorar_jugador_tv_tiempo)).setText(Functions.getFormattedTextFromSecs(mejorando.get(i).getCountdownMejora()));
								}
								else
								{
									Functions.myLog("tester", "Trying to update but null!!! ----");
								}
							}
						}
					}
				}
			});
		}
	}
	
	private void loadTextos()
	{
		((TextView) getView().findViewById(R.id.cabecera_02_tv_titulo)).setText(Lang.get("seccion", "mejorar_jugador"));
	}
	
	@Override
	public void onStart(){super.onStart();}
	@Override
	public void onStop(){super.onStop();}

	private void loadPlayerSelector()
	{
		// A new selector always opens on the grid, so the close button must slide the grid out
		// until a preview is shown.
		inPreview = false;
		playerSel = Layer.inflar(getActivity(), R.layout.inc_selector_general, null, false);
		if(playerSel != null)
		{
			// The id matches the layout id so the layer can later be removed with
			// removeLayerById(R.layout.inc_selector_general).
			playerSel.setId(R.layout.inc_selector_general);
			final View headerBar = playerSel.findViewById(R.id.inc_popup_header_rl_bar);
			final View headerTitle = playerSel.findViewById(R.id.inc_popup_header_rl_title);
			final View gridContainer = playerSel.findViewById(R.id.inc_selector_ll_grid);

			//color principal equipo
			headerTitle.setBackgroundColor(Functions.getColorPrincipalTeam());
						
			//head employed
			final ImageView employedIcon = (ImageView)playerSel.findViewById(R.id.inc_popup_header_iv_employed);
			ImageDownloader.setImageEmployed(employedIcon, Empleados.TYPE_ENTRENADOR,
					Empleados.getSegundoEntrenadorEmp().getNivel(), Functions.getColorIdTeam());
			
			//title
			playerSel.findViewById(R.id.inc_popup_header_rl_title).setBackgroundColor(Functions.getColorPrincipalTeam());
			((TextView) playerSel.findViewById(R.id.inc_popup_header_tv_titulo)).setText(Lang.get("seccion", "mejorar_jugador"));
			((TextView) playerSel.findViewById(R.id.inc_popup_header_tv_titulo_desc)).setText(Lang.get("mejorar", "selecciona_jugador"));

			//list + adapter
			((GridView)playerSel.findViewById(R.id.inc_selector_general_gv)).setAdapter(selAdapter);
			
			//filter
			filter = new PlayerFilter((TextView)playerSel.findViewById(R.id.inc_selector_tv_filter),
					playerSel.findViewById(R.id.inc_selector_ll_filters));
			// Every change of the position filter rebuilds the list from the squad.
			filter.addPropertyChangeListener(new PropertyChangeListener()
			{
				public void propertyChange(PropertyChangeEvent event)
				{
					selAdapter.update();
				}
			});
			
			//listeners
			playerSel.findViewById(R.id.inc_popup_header_iv_close).setOnClickListener(new View.OnClickListener()
			{
				public void onClick(View v)
				{
					// Slides out whichever panel is visible, then removes the whole selector layer
					// once the exit animation finishes.
					View content;
					if(inPreview)content = playerSel.findViewById(R.id.inc_selector_general_rl_other_content);
					else content = gridContainer;
					
					DialogsAnimations.showExitSlidePopup(headerBar, headerTitle, content, employedIcon, new Runnable()
					{
						public void run()
						{
							miInterfaz.removeLayerById(R.layout.inc_selector_general);
						}
					});
				}
			});

			//animation
			employedIcon.post(new Runnable()
			{
				public void run()
				{
					// Deferred with post so the slide-in runs after the layer has been added by
					// setLayer below.
					DialogsAnimations.showEnterSlidePopup(headerBar, headerTitle, gridContainer, employedIcon);
				}
			});

			//show
			selAdapter.update();
			// The list is filled before the layer is shown, so the grid opens with data already
			// loaded.
			miInterfaz.setLayer(playerSel);
		}
	}
	
	/**
	 * Shown when a busy player is tapped in the selector; the message and the target of the accept
	 * button depend on the player's state.
	 */
	private void loadAlertaNoMejorar(final Jugador j)
	{
		String title = Lang.get("alertas", "jugador_ocupado");
		String desc = "";
		String btnAccept = Lang.get("comun", "ver");
		String btnCancel = Lang.get("comun", "btn_cancelar");
		
		// State 4 or a training player gets the training message, state 5 gets the working message
		// with a close label on accept, and state 1 gets the lined-up message; any other state
		// keeps an empty description.
		if(j.getEstadoJugador() == 4 || j.isEntrenando())
			desc = Lang.get("error", "msg_ko_mejorar_entrenando").replace("$$$", j.getNombre()+" "+j.getApellido());
		else if(j.getEstadoJugador() == 5)
		{
			desc = Lang.get("alertas", "jugador_trabajando").replace("$$$", j.getNombre()+" "+j.getApellido());
			btnAccept = Lang.get("comun", "cerrar");
		}
		else if(j.getEstadoJugador() == 1)
			desc = Lang.get("error", "msg_ko_mejorar_alineados").replace("$$$", j.getNombre()+" "+j.getApellido());

		View v = Dialogs.createViewConfirm(getActivity(), title, desc, 0,
				Empleados.TYPE_ENTRENADOR, Empleados.getSegundoEntrenadorEmp().getNivel(),
				new View.OnClickListener()
				{
					public void onClick(View v)
					{
						// Accept removes the warning and the selector, finishes this fragment, and
						// then opens Entrenamiento for state 4 or a training player, or Alineacion
						// for state 1 or 2; other states only close.
						miInterfaz.removeLayerById(R.layout.inc_alerta_img); //warn popup
						miInterfaz.removeLayerById(R.layout.inc_selector_general); //selector popup
						miInterfaz.finishFragment();
						
						if(j.getEstadoJugador() == 4 || j.isEntrenando())
						{
							Fragment frg = new Entrenamiento();
							if(frg!=null) miInterfaz.cambiarDeFragment(frg);
						}
						else if(j.getEstadoJugador() == 1 || j.getEstadoJugador() == 2)
						{
							Fragment frg = new Alineacion();
							if(frg != null) miInterfaz.cambiarDeFragment(frg);
						}
					}
		}, new View.OnClickListener()
		{
			public void onClick(View v)
			{
				miInterfaz.removeLayerById(R.layout.inc_alerta_img);
			}
		});

		v.setId(R.layout.inc_alerta_img);
		((TextView) v.findViewById(R.id.inc_alerta_tv_aceptar)).setText(btnAccept);
		((TextView) v.findViewById(R.id.inc_alerta_tv_cancelar)).setText(btnCancel);
		miInterfaz.setLayer(v);
	}
	
	/**
	 * Sends op=simula_mejora for the tapped player; on success the reply is turned into a preview
	 * panel that slides in over the grid and whose confirm button starts the real improvement.
	 */
	private void loadPreviewStats(final int idJugador)
	{
		final Runnable rPreview = new Runnable()
		{
			public void run()
			{
				// When ErrorManager flags the reply, receivedData is set back to the previous
				// response and no preview is built.
				if(ErrorManager.getInstance().check(receivedData))
				{
					receivedData = lastReceivedData;
					return;
				}

				// The runnable passed here is the preview's confirm action; it runs later and
				// reads receivedData at that time.
				final View v = MejorarJugadorPreview.create(MejorarJugador.this, new Runnable()
				{
					public void run()
					{
						if(receivedData.optJSONObject("datos") != null &&
								receivedData.optJSONObject("datos").optJSONObject("jugador") != null)
						{
							// The player id for the real request is read from the reply data, not
							// from the idJugador parameter of loadPreviewStats.
							int idJugador = receivedData.optJSONObject("datos").optJSONObject("jugador").optInt("id");
							Runnable rMejora = new Runnable()
							{
								public void run()
								{
									if(ErrorManager.getInstance().check(receivedData))
										receivedData = lastReceivedData;
									else
									{
										// A successful improvement sets the home-refresh flag,
										// redraws the slots and closes the selector; a flagged
										// reply only restores the previous response data.
										Usuario.getInstance().setForzarHome(true);
										fillData();
										miInterfaz.removeLayerById(R.layout.inc_selector_general);
									}
								}
							};
							
							ConnectToServerAsyncTask mejoraAT = new ConnectToServerAsyncTask();
							// Uses the slot stored in selectedPos when the empty slot was tapped;
							// on failure rFail reloads data from the server.
							mejoraAT.execute(new Connect_Holder("mejorar_jugador.php",
									"op=mejora&jugador="+idJugador+"&posicion_mejorando="+selectedPos,
                                    2, rFail, rMejora));
						}
					}
				});
				
				if(v != null)
				{
					// The preview is added to the selector's second panel; the slide waits for a
					// post so the new view is attached first.
					final RelativeLayout preview = (RelativeLayout)playerSel.findViewById(R.id.inc_selector_general_rl_other_content);
					preview.addView(v);
					v.post(new Runnable()
					{
						public void run()
						{
			    			TransitionsAnimations.slideLeft(playerSel.findViewById(R.id.inc_selector_ll_grid), preview, new Runnable()
			    			{
								public void run()
								{
									// Set only after the slide ends, so a close during the
									// transition still animates the grid.
									inPreview = true;
									MejorarJugadorPreview.animate(v);
								}
							});
						}
					});
				}
			}
		};

		ConnectToServerAsyncTask previewAT = new ConnectToServerAsyncTask();
		previewAT.execute(new Connect_Holder("mejorar_jugador.php",
				"op=simula_mejora&jugador="+idJugador, 2, rFail, rPreview));
	}

	@Override
	public void onDestroyView()
	{
		// Clearing the map and cancelling the timer stops ticks from updating views that no longer
		// exist; updateMejorando's null check covers a tick already queued.
		mejorando.clear(); mejorando=null;
		if(tMejorando != null)
		{
			tMejorando.cancel();
			tMejorando=null;
		}
		super.onDestroyView();
	}
	
	/**
	 * Draws one slot: an empty slot shows the add button that opens the selector, an occupied one
	 * shows the player's card, countdown, current and next level icons and the finish button.
	 */
	private void loadDatosHueco(final int hueco)
	{
		RelativeLayout lHueco = (RelativeLayout)getView().findViewById(idHuecos[hueco]);
		final Jugador j = mejorando.get(hueco);
		
		if(j == null)
		{
			lHueco.findViewById(R.id.item_mejorar_jugador_rl_carta_peq).setVisibility(View.GONE);
			lHueco.findViewById(R.id.item_mejorar_jugador_ll_crono).setVisibility(View.GONE);
			lHueco.findViewById(R.id.item_mejorar_jugador_tv_terminar).setVisibility(View.GONE);
			lHueco.findViewById(R.id.item_mejorar_jugador_iv_sincargar_addplayer).setVisibility(View.VISIBLE);
			
			lHueco.findViewById(R.id.item_mejorar_jugador_iv_sincargar_addplayer).setOnClickListener(new View.OnClickListener()
			{
				public void onClick(View v)
				{
					// The selector is opened before selectedPos is set, which is fine because
					// selectedPos is only read after a preview reply arrives.
					loadPlayerSelector();
					selectedPos = hueco;
				}
			});
		}
		else
		{
			// All four parts are set in both branches because the same slot view is reused when
			// fillData redraws.
			lHueco.findViewById(R.id.item_mejorar_jugador_iv_sincargar_addplayer).setVisibility(View.GONE);
			lHueco.findViewById(R.id.item_mejorar_jugador_rl_carta_peq).setVisibility(View.VISIBLE);
			lHueco.findViewById(R.id.item_mejorar_jugador_ll_crono).setVisibility(View.VISIBLE);
			lHueco.findViewById(R.id.item_mejorar_jugador_tv_terminar).setVisibility(View.VISIBLE);
			
			((TextView)lHueco.findViewById(R.id.item_mejorar_jugador_tv_terminar)).setText(Lang.get("mejorar", "acelerar"));
			
			((TextView)lHueco.findViewById(R.id.item_mejorar_jugador_tv_nombre_jugador)).setText(j.getNombre().charAt(0)+". "+j.getApellido().toUpperCase());
			((TextView)lHueco.findViewById(R.id.item_mejorar_jugador_tv_team_value)).setText(Functions.formatearNumero(j.getTotal_fantasy()));
			((TextView)lHueco.findViewById(R.id.item_mejorar_jugador_tv_tiempo)).setText(Functions.getFormattedTextFromSecs(j.getCountdownMejora()));
			// Level icons are fetched by URL from the configured base, device type and level, so
			// the next-level icon uses getNivel()+1.
			ImageDownloader.setImageCache(Config.config_cdn_base_url+Config.device_type+".icon_level"+j.getNivel()+".png", ((ImageView)lHueco.findViewById(R.id.item_mejorar_jugador_iv_nivel_ahora)));
			ImageDownloader.setImageCache(Config.config_cdn_base_url+Config.device_type+".icon_level"+(j.getNivel()+1)+".png", ((ImageView)lHueco.findViewById(R.id.item_mejorar_jugador_iv_nivel_despues)));
			
			// The hexagon animation runs only on occupied slots.
			lHueco.findViewById(R.id.item_mejorar_jugador_iv_hexa).startAnimation(AnimationUtils.loadAnimation(getActivity(),R.anim.improving));
			DownloadSkinPlayer.setSkinJugador(lHueco.findViewById(R.id.item_mejorar_jugador_inc_player), j.getId(), Config.id_franquicia);
			lHueco.findViewById(R.id.item_mejorar_jugador_rl_carta_peq).setOnClickListener(new View.OnClickListener()
			{
				public void onClick(View v)
				{
					FichaJugador.show(Config.id_franquicia, FichaJugador.FICHA_JUGADOR_NORMAL, j, MejorarJugador.this);
				}
			});
			lHueco.findViewById(R.id.item_mejorar_jugador_tv_terminar).setOnClickListener(new View.OnClickListener()
			{
				public void onClick(View v)
				{
					// Forcing the end redraws the slots only after the server confirms it, through
					// the onEnd callback.
					forzeEndImprovement(j, MejorarJugador.this, new Runnable()
					{
						public void run()
						{
							fillData();
						}
					});
				}
			});
		}
	}
	
	/**
	 * Backs the selector grid with a list filtered from the squad; the list is rebuilt only by
	 * update and add.
	 */
	private class SelectorAdapter extends BaseAdapter
	{
		private List<Jugador> list = new ArrayList<Jugador>();
		
		public void clear(){list.clear();}
		@Override
		public int getCount(){return list.size();}
		@Override
		public Jugador getItem(int position){return list.get(position);}
		/**
		 * Every row reports id 0, so the grid cannot tell rows apart by id.
		 */
		@Override
		public long getItemId(int id){return 0;}
		
		@Override
		public View getView(int position, View view, ViewGroup parent)
		{
			final Jugador j = list.get(position);
			
			// Local holder class caching each row's child views in the view's tag so recycled rows
			// skip the findViewById lookups.
			class ViewHolder
			{
				RelativeLayout item_selector_general_carta;
				RelativeLayout item_selector_general_rl_jugador;
				TextView item_selector_general_tv_team_value;
				TextView item_selector_general_tv_nombre;
				ImageView item_selector_general_iv_pos;
				TextView item_selector_general_tv_posreal;
				ImageView item_selector_general_iv_nivel;
				ImageView item_selector_general_iv_active;
			}
			
			ViewHolder vh;
			
			// A null view means a new row is inflated; otherwise a recycled row is reused with its
			// stored holder.
			if(view == null)
			{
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
				// The training panel is hidden once when the row is created and stays hidden
				// through reuse.
				view.findViewById(R.id.item_selector_general_rl_training).setVisibility(View.GONE);
				
				view.setTag(vh);
			}
			else vh = (ViewHolder)view.getTag();
			
			//imagen
			DownloadSkinPlayer.setSkinJugador(vh.item_selector_general_rl_jugador, j.getId(), Config.id_franquicia);
			vh.item_selector_general_tv_nombre.setText(j.getNombre().charAt(0)+". "+j.getApellido().toUpperCase());
			vh.item_selector_general_tv_team_value.setText(Functions.formatearNumero(j.getTotal_fantasy()));
			vh.item_selector_general_iv_pos.setImageDrawable(getResources().getDrawable(Functions.getIdImgPosPlayer(j.getPosicion())));
			vh.item_selector_general_tv_posreal.setText(j.getPosicionReal());
			// The active icon is hidden only for players whose field position is the bench
			// ordinal.
			vh.item_selector_general_iv_active.setVisibility(
					j.getId_pos_campo() == Constant.PlayerFieldPos.BENCH.ordinal() ?
					View.INVISIBLE : View.VISIBLE);

			// ocultar la posicion real en las posiciones 1 y 7
			if (j.getPosicion() == 1 || j.getPosicion() == 7)
			{
				vh.item_selector_general_tv_posreal.setVisibility(View.GONE);
			}
			else
			{
				vh.item_selector_general_tv_posreal.setVisibility(View.VISIBLE);
			}

			//stats
			ImageDownloader.setImageCache(Config.config_cdn_base_url+Config.device_type+".icon_level"+j.getNivel()+".png", vh.item_selector_general_iv_nivel);
			
			//status
			if(j.getEstadoJugador() == 0 && !j.isEntrenando())
			{
				// Only players in state 0 who are not training can be previewed; both branches set
				// alpha and a click listener because recycled rows keep the previous player's
				// values otherwise.
				vh.item_selector_general_carta.setAlpha(1);
				vh.item_selector_general_carta.startAnimation(AnimationUtils.loadAnimation(getActivity(),R.anim.enabled));
				vh.item_selector_general_carta.setOnClickListener(new View.OnClickListener()
				{
					public void onClick(View v)
					{
						loadPreviewStats(j.getId());
					}
				});
			}
			else
			{
				// Busy players are drawn at half opacity and open the explanation alert instead of
				// the preview.
				vh.item_selector_general_carta.setAlpha((float) 0.5);
				vh.item_selector_general_carta.setOnClickListener(new View.OnClickListener()
				{
					public void onClick(View v)
					{
						loadAlertaNoMejorar(j);
					}
				});
			}

			return view;
		}
		
		/**
		 * add already clears the list, so clear here has no extra effect; notifyDataSetChanged
		 * makes the grid redraw from the new list.
		 */
		public void update()
		{
			clear();
			add();
			notifyDataSetChanged();
		}
		
		public void add()
		{
			list.clear();
			
			// A null or empty squad leaves the list empty.
			if(Usuario.getInstance().getListaPlantilla() == null ||
					Usuario.getInstance().getListaPlantilla().size() == 0) return;

			for(Jugador j : Usuario.getInstance().getListaPlantilla())
			{
				// A filter value of 0 matches every position; players in state 3, already
				// improving, are always left out.
				if(filter.getFilteredPosition() == j.getPosicion() || filter.getFilteredPosition() == 0)
				{
					if(j.getEstadoJugador() != 3)
						list.add(j);
				}
			}
			// The result is sorted by position using the shared comparator, so the grid order does
			// not depend on the squad's order.
			Collections.sort(list,new Functions.CompararPorPosiciones());
		}
	}
}
