/*
 * Builds and refreshes the app's home screen from the server data this fragment holds in
 * receivedData. After the activity is created, a welcome flow runs first if the data flags it, and
 * then loadHome fills static resources, texts and button listeners before loadData draws the
 * data-driven panels. loadData is a chain of callbacks: UpdateValue, then DailyBonus, then the
 * panel loaders for messages, missions, sprints, promotions, support alert, improving player, GPS
 * sign-in and account-link notice, with milestones shown last. Countdowns run on java.util.Timer
 * threads once per second, read and decrement counters on the shared Usuario instance, and push
 * view changes back through runOnUiThread. Purchases still marked unsent in the local database are
 * sent to the server again on every loadHome.
 */
package com.fennenex.core;

import android.database.Cursor;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fennenex.animations.HomeAnimations;
import com.fennenex.commons.CommonFragment;
import com.fennenex.commons.Dialogs;
import com.fennenex.commons.Layer;
import com.fennenex.compat.Compatibility;
import com.fennenex.connect.ConnectToServerAsyncTaskMaster;
import com.fennenex.connect.Connect_Holder;
import com.fennenex.connect.Response_Holder;
import com.fennenex.controllers.MissionController;
import com.fennenex.core.challenges.Retos;
import com.fennenex.core.pushes.PushesManager;
import com.fennenex.core.roadtoring.RoadToRingFragment;
import com.fennenex.core.tournaments.Torneos;
import com.fennenex.data.Config;
import com.fennenex.data.Contador;
import com.fennenex.data.Empleados;
import com.fennenex.data.GestorAlarmas;
import com.fennenex.data.Jugador;
import com.fennenex.data.Lang;
import com.fennenex.data.Promotions;
import com.fennenex.data.Usuario;
import com.fennenex.db.Database;
import com.fennenex.iab.IabManager;
import com.fennenex.imagedownloader.DownloadSkinPlayer;
import com.fennenex.imagedownloader.ImageDownloader;
import com.fennenex.lib.animations.SimpleAnimation;
import com.fennenex.lib.error.ErrorManager;
import com.fennenex.lib.playservices.GPSController;
import com.fennenex.lib.views.AutoScaleTextView;
import com.fennenex.lib.views.SolidColorImageViewPulsado;
import com.fennenex.nflpamanager14.R;
import com.fennenex.tools.Functions;

import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONObject;

/**
 * updateGPS fulfils the GPSStateListener contract. loadData also calls it on every refresh, so the
 * sign-in button matches the controller state after each reload.
 */
public class Home extends CommonFragment implements GPSController.GPSStateListener
{	
	/**
	 * Step in milliseconds taken off remain_time_mejora and remain_time_instalacion on each
	 * updateMejora and updateInstalacion run. Both values are divided by 1000 for display, so they
	 * hold milliseconds. Example: 250 ms left becomes 150, then 50; at 50 the check 50 - 100 < 0
	 * starts the fade-out.
	 */
	private static final int PORTION_TIME = 100;
	
	//Variables
	private int remain_time_mejora = -1,
	            remain_time_proteccion = -1,
				remain_time_instalacion = -1;
	/**
	 * Install progress as a percentage from 0 to 100. updateInstalacion moves it toward 100, and
	 * setProgressInstalacion turns it into a bar width.
	 */
	private float progress_instalacion = 0.0f;
	/**
	 * tRoad drives the sprint clock, tProteccion the protection countdown, and tMejora the
	 * improving-player countdown. Each is cancelled before it is replaced, so at most one task per
	 * field ticks at a time.
	 */
	private Timer tMejora, tProteccion, tRoad;
	/**
	 * Built with no Looper argument, so it is bound to the looper of the thread that creates the
	 * fragment. loadDelayedData posts rUpdateData through it, and onDestroyView removes that
	 * runnable through it.
	 */
	private Handler handler = new Handler();
	/**
	 * Kept as a field so that a later loadMisiones call with no new missions can stop the pen and
	 * shadow animation that an earlier call started.
	 */
	private SimpleAnimation mission_btn_anim = new SimpleAnimation();
	/**
	 * Lets the entry animation in loadData's last callback run only the first time for this
	 * instance. Later reloads skip it.
	 */
	private boolean animated = false;
	private JSONObject promocion;
	/**
	 * Newspaper.show runs only on the first completed loadData. Later reloads still call
	 * Newspaper.checkNews.
	 */
	private boolean newsPaperShown = false;
	/**
	 * Set by loadSprints when the sprint button is shown and never cleared here. loadPromotions
	 * reads it to shrink the promo badge, so loadData calls loadSprints first.
	 */
	private boolean existSprint = false;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) 
	{
		// attachToRoot is false because the fragment manager adds the returned view to the
		// container itself.
		return inflater.inflate(R.layout.home, container, false);
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState)
	{
		super.onActivityCreated(savedInstanceState);
		
		//Si se inicia sesión por primera vez
		receivedData = miInterfaz.getHomeFirstData();
		// Both inherited fields now point to the same JSONObject, so a change made through either
		// name shows in the other.
		lastReceivedData = receivedData;

		//Si se recibe la bandera welcome
		if(receivedData != null && receivedData.optInt("loadBienvenida") == 1)
		{
			//Cargar fragment de bienvenida
			Welcome.show(miInterfaz, getActivity(), new Runnable() {
				// Runs when the welcome flow ends. The flag is removed from the same data object
				// first, so this payload does not trigger the welcome again, and only then is the
				// home screen built.
				@Override
				public void run() {
					//Indicar que ya se ha mostrado la bienvenida
					receivedData.remove("loadBienvenida");
					
					//Cargar home
					loadHome();
				}
			});
		} else {
			//Cargar home	
			loadHome();
		}
	}
	
	/**
	 * Runs after the view exists, because each loader below calls getView().findViewById without a
	 * null check. The result of ErrorManager.check is not used here; the data is loaded either
	 * way.
	 */
	public void loadHome()
	{
		//Actualizar mensajes y solicitudes pendientes
		miInterfaz.updateNumMensajesNoLeidos();
		miInterfaz.updateNumSolicitudesSocios();
        
		//Cargar recursos
		loadResources();
		
		//Cargar textos
		loadTextos();
		
		//Establecer listeners
		setListeners();
					
		//Cargar datos
		loadData();
		
		//Chequear errores
        ErrorManager.getInstance().check(receivedData);
        
        // Sends any unsent purchases again before alarms and notifications are scheduled. Each
        // purchase is its own network request, so this call returns before any of them finish.
        loadRetryPagosConsumedAsync();
		
		// Registers pending alarms for two categories, "3" and then "1", through the activity's
		// schedule client. The user's notifications are set up after them.
		GestorAlarmas.getInstance().setAllPendingAlarms(miInterfaz.getScheduleClient(), "3");
		GestorAlarmas.getInstance().setAllPendingAlarms(miInterfaz.getScheduleClient(), "1");
		Usuario.getInstance().setNotifs(miInterfaz.getScheduleClient());

		//Animar
		HomeAnimations.showEnter((ViewGroup)getView().findViewById(R.id.home_ll_buttons));
		HomeAnimations.showEnter((ViewGroup)getView().findViewById(R.id.home_ll_button_texts));

	}
	
	/**
	 * Schedules a server reload after mTime milliseconds. Each call posts another run, so two
	 * calls mean two reloads. onDestroyView drops any run that has not started yet.
	 */
	public void loadDelayedData(int mTime){
		handler.postDelayed(rUpdateData, mTime);
	}
	
	/**
	 * Requests escritorio.php with mode 2. A failure only writes a log line. On success rData
	 * runs, reads the fragment's receivedData and redraws the screen through loadData.
	 */
	private Runnable rUpdateData = new Runnable() {
		@Override
		public void run() {
			Runnable rData = new Runnable() {
				@Override
				public void run() {
					// loadData runs only when ErrorManager.check returns false for the current
					// data. When it returns true, the panels are left as they were.
					if(!ErrorManager.getInstance().check(receivedData))
						loadData();
				}
			};
			
			Functions.myLog("andres", "rUpdateData");
			ConnectToServerAsyncTask dataAT = new ConnectToServerAsyncTask(true);
			dataAT.execute(
					new Connect_Holder("escritorio.php", null, 2, new Runnable() {
						@Override
						public void run() {
							Functions.myLog("andres", "error rUpdateEscritorio");
						}
					}, rData)
			);
		}
	};
	
	/**
	 * Each database row holds an encrypted "data" blob and an orderId. The blob is decrypted and
	 * split on '#', and only the part before the first '#' is kept. That part is encrypted again
	 * together with the current Config.ticket. Example: a decrypted "P#old" becomes "P#" followed
	 * by the current ticket before it is encrypted again. Every row starts its own request and
	 * they finish independently. The database is closed only when the query returned at least one
	 * row.
	 */
	private void loadRetryPagosConsumedAsync(){
		//Inicializar base de datos
		Database.initialize(getActivity());
				
		//Si el sistema está en debbug mode, mostrar tabla de pagos
		if(Compatibility.debuggable)
			Database.db.showTable("payments");
		
		//Obtener información de pagos a enviar
		final Cursor c = Database.db.queryAllPagosNotSent();
		
		//Si hay pagos
		if(c != null && c.getCount() != 0){
			//Mover al primero
			if(c.moveToFirst())
				//Recorrer uno por uno
				do{
					//Almacenar información a enviar
					String purchaseJson = c.getString(c.getColumnIndex("data"));
					// Declared final so that rPagos for this row captures its own order id and
					// marks the right payment as sent.
					final String orderId = c.getString(c.getColumnIndex("orderId"));
					
					//Desencriptar chorizo y obtener datos
					String[] tmp = Functions.desencriptarChorizo(purchaseJson, Config.config_private_key_chorizo).split("#");
					// Only the purchase JSON is kept. The trailing part after '#' is dropped and
					// replaced below by the current ticket.
					purchaseJson = tmp[0];
					
					//Encriptar datos con nuevo ticket
					String chorizoData = Functions.encriptar_chorizo(purchaseJson+"#"+Config.ticket, Config.config_private_key_chorizo);
					
					//Crear ATask y ejecutar
					final ConnectToServerPagosAsyncTask pagosAT = new ConnectToServerPagosAsyncTask();
					// Runs after this row's request finishes. It reads pagosAT's own receivedData,
					// not the fragment's. Only status 0 marks the row as sent, so a failed or
					// empty reply leaves the row to be retried on the next loadHome. On success
					// the user data is refreshed and the header redrawn.
					Runnable rPagos = new Runnable() {
						public void run(){
							//Si se ha obtenido respuesta y estado correcto
							if(pagosAT.receivedData != null && pagosAT.receivedData.optInt("status") == 0){
								Database.db.setPagoEnviado(orderId, true);
								
								//Crear ATask y ejecutar
								ConnectToServerAsyncTask updateAT = new ConnectToServerAsyncTask(true);
								updateAT.execute(new Connect_Holder("usuario_refresh.php", null, 0, null, new Runnable(){
									@Override
									public void run(){
										//Actualizar cabecera
										idr.updateHeader();
									}
								}, 2));
							}
						}
					};
					// Mode 2 makes ConnectToServerPagosAsyncTask store the reply in its
					// receivedData, which rPagos checks. The POST body carries op=final and the
					// re-encrypted blob.
					pagosAT.execute(new Connect_Holder("googleplay.php", "op=final&data="+chorizoData, 2, null, rPagos));
				} while(c.moveToNext());
			
			//Cerrar base de datos
			Database.db.close();
		}
	}

	@Override
	public void onResume(){
		super.onResume();
	}
	
	/**
	 * Also reached from delayed reloads and other callbacks, so it returns early once the view is
	 * gone. Each stage waits for the previous dialog's callback: UpdateValue, then DailyBonus,
	 * then every panel below.
	 */
	public void loadData()
	{		
		if(getView() == null) return;
		
		Newspaper.checkNews(receivedData);
		
		UpdateValue.show(receivedData, this, new Runnable() {
			@Override
			public void run() {
				
				DailyBonus.show(Home.this, new Runnable() {
					@Override
					public void run() {
						
						// Called on every reload. Whether a level-up is actually shown is left to
						// LevelUp.
						LevelUp.show(Home.this);
						
						if(!newsPaperShown) {
							Newspaper.show(Home.this);
							newsPaperShown = true;
						}
						
						// Order matters here: loadSprints sets existSprint, which loadPromotions
						// then reads to size the promo badge.
						loadMensajes();
						loadMisiones();
						loadSprints();
						loadPromotions();
						
						PushesManager.getInstance().check();
						
						loadAlertaSoporte();
			
						// Each reload creates a fresh IabManager with a new Handler and starts its
						// setup.
						loadPagosPendientes();
						// The improving-player banner is refreshed only when no promotion exists.
						// While a promotion exists, the banner keeps whatever state it already
						// had.
						if(!Promotions.getInstance().existPromo())
							loadMejorando();
						
						updateGPS();
						loadAvisoFTB();
						// Last, so that the milestone's layer is the top one that its button removes.
						Hitos.show(Home.this);

						// Runs the entry animation only on the first loadData. The flag stops
						// later reloads from running it again.
						if(!animated){
							HomeAnimations.showEnter((ViewGroup)getView().findViewById(R.id.home_ll_buttons));
							HomeAnimations.showEnter((ViewGroup)getView().findViewById(R.id.home_ll_button_texts));
							animated = true;
						}
					}
				});
			}
		});
			
	}
	
	/**
	 * Shows the account-link notice when datos.mostrar_aviso_vinculacion_ftb equals 1. The flag is
	 * removed once the alert view is created, so reloads that use the same data object do not show
	 * it again. Its button removes the layer registered under R.layout.inc_alerta.
	 */
	private void loadAvisoFTB(){
		if(receivedData != null && receivedData.optJSONObject("datos") != null){			
			if(receivedData.optJSONObject("datos").optInt("mostrar_aviso_vinculacion_ftb") == 1){				
				String titulo = "", msg = Lang.get("alertas", "activar_ftb_account"), txtBtn = Lang.get("comun", "btn_aceptar");
				int msgSize = 0;
				View.OnClickListener onClickListener = new View.OnClickListener(){
					@Override
					public void onClick(View v) {
						miInterfaz.removeLayerById(R.layout.inc_alerta);						
					}					
				};				
				View v = Dialogs.createViewAlert(getActivity(), titulo, msg, msgSize, txtBtn, onClickListener);					
				if(v != null) receivedData.optJSONObject("datos").remove("mostrar_aviso_vinculacion_ftb");
				miInterfaz.setLayer(v);
			}			
		}		
	}

	//Sprints
	private void loadSprints(){
		// The sprint button is shown when Config.config_sprint_abierto is true and the user's
		// active buttons do not switch it off. It stays on when there are no active buttons or no
		// "inicio" object. A present "inicio" needs a non-zero "sprint". Example:
		// {"inicio":{"sprint":0}} hides it, and so does {"inicio":{}}, because optInt defaults to
		// 0.
		if(getView() == null) return;
		// The layout may have no sprint container, in which case there is nothing to show or hide.
		if(getView().findViewById(R.id.home_rl_sprint) == null) return;
		
		//Si está activado
		if(Config.config_sprint_abierto && 
		  (Usuario.getInstance().getBotonesActivos() == null || 
		   Usuario.getInstance().getBotonesActivos().optJSONObject("inicio") == null || 
		   Usuario.getInstance().getBotonesActivos().optJSONObject("inicio").optInt("sprint", 0) != 0)){
			
			//Mostrar botón
			getView().findViewById(R.id.home_rl_sprint).setVisibility(View.VISIBLE);
			// Only ever set to true here. A sprint button shown once keeps later promo layouts
			// scaled down for this instance.
			existSprint = true;
			
			//Si es un sprint en vivo
			if(Usuario.getInstance().getTime_remaining_sprint() > 0){
				//Añadir etiqueta live
				((TextView)getView().findViewById(R.id.home_tv_live_sprint_texto)).setText(Lang.get("sprints", "live"));
				
				//Desplazar texto de Road To The Ring
				AutoScaleTextView homeTvSprint = (AutoScaleTextView)getView().findViewById(R.id.home_tv_sprint);
				// The title's top margin is set to the _n14dp dimension while the live label is
				// showing.
				RelativeLayout.LayoutParams homeTvSprintParams = ((RelativeLayout.LayoutParams)homeTvSprint.getLayoutParams());
				homeTvSprintParams.topMargin = getResources().getDimensionPixelSize(R.dimen._n14dp);
				homeTvSprint.setLayoutParams(homeTvSprintParams);

				//Si ya hay un temporizador ejecutandose
				if(tRoad != null)
					tRoad.cancel();

				//Crear y ejecutar temporizador
				tRoad = new Timer();
				// Ticks every 1000 ms starting at once, on the Timer's own thread. While the
				// shared sprint time is above zero, each tick decrements it and posts the new
				// value to the clock. Example: starting at 2, the ticks show 1 and then 0; the
				// third tick finds 0, hides the clock and cancels the timer on the UI thread.
				// Because the count lives on Usuario, a restarted timer carries on from the
				// remaining time.
				tRoad.scheduleAtFixedRate(new TimerTask() {
					@Override
					public void run() {
						//Comprobar si la actividad aún está activa
						if(getActivity() != null){
							//Obtener tiempo restante
							if(Usuario.getInstance().getTime_remaining_sprint() > 0){
								//Decrementar tiempo
								Usuario.getInstance().decTime_remaining_sprint();

								//Comprobar si la actividad aún está activa
								if(getActivity() != null){
									//Ejecutar en ciclo de UI
									getActivity().runOnUiThread(new Runnable() {
										@Override
										public void run() {
											//Comprobar si existen vistas
											if(getView() != null && getView().findViewById(R.id.home_rl_sprint) != null){
												//Mostrar reloj
												if(getView().findViewById(R.id.home_ll_sprint_time).getVisibility() == View.GONE)
													getView().findViewById(R.id.home_ll_sprint_time).setVisibility(View.VISIBLE);
												
												//Obtener contenedor de texto
												if(getView().findViewById(R.id.home_tv_tiempo_sprint) != null){
													//Establecer tiempo restante
													((TextView)getView().findViewById(R.id.home_tv_tiempo_sprint)).setText(Functions.getFormattedTextFromSecs(Usuario.getInstance().getTime_remaining_sprint()));
												}
											}
										}
									});
								}
							} else {
								//Comprobar si la actividad aún está activa
								if(getActivity() != null){
									//Ejecutar en ciclo de UI
									getActivity().runOnUiThread(new Runnable() {
										@Override
										public void run() {
											//Comprobar si existen vistas
											if(getView() != null && getView().findViewById(R.id.home_ll_sprint_time) != null){
												//Marcar reloj como oculto
												getView().findViewById(R.id.home_ll_sprint_time).setVisibility(View.GONE);
											}
											
											//Cancelar temporizador
											tRoad.cancel();
										}
									});
								}
							}
						}
					}
				}, 0, 1000);
			} else {
				//Si estaba el reloj mostrado
				if(getView().findViewById(R.id.home_ll_sprint_time).getVisibility() == View.VISIBLE){
					//Ocultar reloj
					getView().findViewById(R.id.home_ll_sprint_time).setVisibility(View.GONE);
					
					//Aplicar tinte de color
					((SolidColorImageViewPulsado)getView().findViewById(R.id.home_iv_sprint)).setTeamColor(Functions.getColorPrincipalTeam());
				}
			}
		} else {
			//Ocultar botón
			getView().findViewById(R.id.home_rl_sprint).setVisibility(View.GONE);
		}
			
	}
	
	//Protección
	private void loadPopUpProteccion(){
		//Crear layer
		View vProteccion = Layer.inflar(getActivity(), R.layout.inc_proteccion, null, false);
		
		//Rellenar información
		if(vProteccion != null){
			// The layer id is the layout id, which lets removeLayerById(R.layout.inc_proteccion)
			// find and remove this exact view.
			vProteccion.setId(R.layout.inc_proteccion);
			
			// Counts down from the user's protection seconds into the time text view. The end
			// callback moves to the UI thread before it removes the layer, because removing a view
			// must happen on that thread.
			Contador cProteccion = new Contador(Usuario.getInstance().getProteccion(), (TextView) vProteccion.findViewById(R.id.inc_proteccion_tv_tiempo), new Runnable(){
				@Override
				public void run() {
					getActivity().runOnUiThread(new Runnable() {
						@Override
						public void run() {
							miInterfaz.removeLayerById(R.layout.inc_proteccion);
						}
					});
				}
			});
			cProteccion.start();
			
			((TextView) vProteccion.findViewById(R.id.inc_proteccion_titulo)).setText(Lang.get("proteccion","modo_proteccion"));
			((TextView) vProteccion.findViewById(R.id.inc_proteccion_desc)).setText(Lang.get("proteccion","descripcion_proteccion"));
			((TextView) vProteccion.findViewById(R.id.inc_proteccion_tv_ampliar)).setText(Lang.get("proteccion","ampliar"));
			
			//Establecer listeners
			vProteccion.findViewById(R.id.inc_proteccion_tv_ampliar).setOnClickListener(new View.OnClickListener(){
				@Override
				public void onClick(View v) {
					//Cerrar layer
					miInterfaz.removeLayerById(R.layout.inc_proteccion);
					
					//Cargar tienda
					loadTienda(1);
				}
			});
			vProteccion.findViewById(R.id.inc_proteccion_iv_close).setOnClickListener(new View.OnClickListener(){
				@Override
				public void onClick(View v) {
					//Cerrar layer
					miInterfaz.removeLayerById(R.layout.inc_proteccion);
				}
			});
			
			// The countdown has already started when the layer is attached, so the text shows the
			// current value from its first tick.
			miInterfaz.setLayer(vProteccion);
		}
	}
	
	private void loadProteccion(){
		if(Usuario.getInstance().getProteccion() > 0){
			//Si ya hay un temporizador ejecutandose
			if(tProteccion != null)
				tProteccion.cancel();
			
			//Crear y ejecutar temporizador
			tProteccion = new Timer();
			// Ticks every second on the Timer thread. While protection is above zero, it sets the
			// click listener, decrements the shared counter and shows the protection view. Once
			// the counter is at zero it plays the exit animation, hides the container when the
			// animation ends, and cancels itself.
			tProteccion.scheduleAtFixedRate(new TimerTask() {
				@Override
				public void run() {
					//Ejecutar en ciclo de UI
					getActivity().runOnUiThread(new Runnable() {
						@Override
						public void run() {
							//Cambiar imagen en función del estado de la protección
							if(Usuario.getInstance().getProteccion() < 60)
								((ImageView)getView().findViewById(R.id.home_iv_proteccion)).setImageResource(R.drawable.ff_pixel);
							else
								((ImageView)getView().findViewById(R.id.home_iv_proteccion)).setImageResource(R.drawable.ff_pixel);
						}
					});
					
					//Obtener tiempo restante
					if(Usuario.getInstance().getProteccion() > 0){
						//Establecer listener
						getView().findViewById(R.id.home_iv_proteccion).setOnClickListener(new View.OnClickListener(){
							@Override
							public void onClick(View v) {
								loadPopUpProteccion();
							}
						});
						
						//Decrementar tiempo
						Usuario.getInstance().decProteccion();
						
						//Comprobar si la actividad aún está activa
						if(getActivity() != null){
							//Ejecutar en ciclo de UI
							getActivity().runOnUiThread(new Runnable() {
								@Override
								public void run() {
									//Comprobar si existen vistas
									if(getView() != null && getView().findViewById(R.id.home_rl_proteccion) != null){
										//Mostrar
										getView().findViewById(R.id.home_rl_proteccion).setVisibility(View.VISIBLE);
										
										//Mostrar animación
										if(getView().findViewById(R.id.home_rl_proteccion).getVisibility() == View.GONE){
											Animation anim = AnimationUtils.loadAnimation(getActivity(), R.anim.entrada_diagonal_superior_der);
											getView().findViewById(R.id.home_iv_proteccion).setAnimation(anim);
										}
									}
								}
							});
						}
					} else {
						//Comprobar si la actividad aún está activa
						if(getActivity() != null){
							//Ejecutar en ciclo de UI
							getActivity().runOnUiThread(new Runnable() {
								@Override
								public void run() {
									//Comprobar si existen vistas
									if(getView() != null && getView().findViewById(R.id.home_rl_proteccion) != null){
										//Mostrar animación
										Animation anim = AnimationUtils.loadAnimation(getActivity(), R.anim.salida_diagonal_superior_der);
										getView().findViewById(R.id.home_iv_proteccion).startAnimation(anim);
										anim.setAnimationListener(new Animation.AnimationListener(){
											@Override
											public void onAnimationStart(Animation animation) {}
											@Override
											public void onAnimationRepeat(Animation animation) {}
											@Override
											public void onAnimationEnd(Animation animation) {
												//Ocultar
												getView().findViewById(R.id.home_rl_proteccion).setVisibility(View.GONE);
											}
										});
									}
								}
							});
						}
						
						//Cancelar temporizador
						tProteccion.cancel();
					}
				}
			}, 0, 1000);
		}
	}

	/**
	 * Every squad player with state 3 has its countdown reset to its initial value and is
	 * collected. Only the first match drives the banner; j is built from it with Jugador's
	 * constructor. With no match, the timer is cancelled and the banner hidden.
	 */
	private void loadMejorando(){
		// Obtenemos al jugador que se esta mejorando
		final ArrayList<Jugador> mejorando = new ArrayList<Jugador>();
		for (Jugador jugador : Usuario.getInstance().getListaPlantilla()) 
			if(jugador.getEstadoJugador() == 3) {
				// The reset happens on each loadMejorando call, so a reload starts the displayed
				// countdown again from getCountdown_mejora_inicial.
				jugador.setCountdownMejora(jugador.getCountdown_mejora_inicial());
				mejorando.add(jugador);
			}
		
		final Jugador j;
		if(mejorando.size() > 0){
			j = new Jugador(mejorando.get(0));

			// Recargar
			getView().findViewById(R.id.inc_banner_home_tv_recargar).setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					// Ends the improvement at once for the selected player, with this fragment
					// passed as context.
					MejorarJugador.forzeEndImprovement(j, Home.this, null);
				}
			});

			// Crono
			if(tMejora != null)
				tMejora.cancel();
			tMejora = new Timer();
			// Every 1000 ms the timer reads j's countdown. While it is positive, the time text is
			// updated. When it is zero or less, the banner is hidden and the timer cancels itself.
			// The timer itself does not decrement the countdown.
			tMejora.scheduleAtFixedRate(new TimerTask() {
				public void run() 
				{
					if(j.getCountdownMejora() > 0)
					{
						if (getActivity() != null) {
							getActivity().runOnUiThread(new Runnable() {
								public void run() {
									
									if(getView() != null && j != null){
										if(getView().findViewById(R.id.inc_banner_home_tv_tiempo)  != null){
										((TextView)getView().findViewById(R.id.inc_banner_home_tv_tiempo))
										.setText(Functions.getFormattedTextFromSecs(j.getCountdownMejora()));
										}
									}

								}
							});
						}
					}
					else
					{
						if(getActivity() != null){
							getActivity().runOnUiThread(new Runnable() {
								public void run() {
									if(getView() != null){
										if(getView().findViewById(R.id.home_ll_barra_mejora) != null)
										getView().findViewById(R.id.home_ll_barra_mejora).setVisibility(View.GONE);
									}
								}
							});
						
						}
						tMejora.cancel();
					}
				}
			}, 0, 1000);
			
			// Icono animado
			ImageView iv = (ImageView)getView().findViewById(R.id.inc_banner_home_iv_reloj);
			// The clock icon's drawable must be an AnimationDrawable for this cast; the frame
			// animation starts once per load.
			AnimationDrawable ivanim = (AnimationDrawable)iv.getDrawable();
			ivanim.start();
			
			getView().findViewById(R.id.inc_banner_home_fl_jugador).setOnClickListener(new View.OnClickListener() {
			
				@Override
				public void onClick(View v) {		
					// Opens the limited player card for j within the user's franchise.
					FichaJugador.show(Config.id_franquicia, FichaJugador.FICHA_JUGADOR_LIMITED, j, (Home.this));		
				}
			});
			
			// Skin del jugador
			DownloadSkinPlayer.setSkinJugador(getView().findViewById(R.id.inc_banner_home_fl_jugador), j.getId(), Config.id_franquicia);
			
			// Nivel del jugador
			ImageDownloader.setImagePlayerLevel((ImageView) getView().findViewById(R.id.inc_banner_home_iv_level), j.getNivel()+1);

            ((ImageView)getView().findViewById(R.id.inc_banner_home_iv_level_hex))
                    .startAnimation( AnimationUtils.loadAnimation(getActivity(), R.anim.improving));

			// Textos
			((TextView)getView().findViewById(R.id.inc_banner_home_tv_recargar))
				.setText(Lang.get("mejorar", "mejorar_ahora_menu"));
			((TextView)getView().findViewById(R.id.inc_banner_home_tv_mejorando))
				.setText(Lang.get("mejorar", "mejorar_jugador_menu")
					.replace("$$$", j.getNombre().charAt(0)+". "+j.getApellido().toUpperCase())
				);
			((TextView)getView().findViewById(R.id.inc_banner_home_tv_tiempo))
				.setText(Functions.getFormattedTextFromSecs(j.getCountdownMejora()));

			//Mostrar banner de mejora
			getView().findViewById(R.id.home_ll_barra_mejora).setVisibility(View.VISIBLE);
		} else {
			//Marcar temporizador de mejora como nullo
			if(tMejora != null){
				// Set to null so the next loadMejorando, and onDestroyView, find no timer to
				// cancel.
				tMejora.cancel();
				tMejora = null;
			}
			
			//Ocultar banner
			getView().findViewById(R.id.home_ll_barra_mejora).setVisibility(View.GONE);
		}
	}
	
	/**
	 * Builds a new IabManager from the Google Play public key and starts its setup. What happens
	 * with pending purchases after that is handled inside IabManager.
	 */
	public void loadPagosPendientes()
	{
		IabManager iabManager = new IabManager(getActivity(), new Handler(), Config.config_google_public_publisher_key);
		iabManager.startSetup();
	}
	
	/**
	 * The count text is cleared first so that an old number never stays on screen. The banner
	 * shows only when unread messages exceed zero, and tapping the icon opens Mensajes.
	 */
	private void loadMensajes(){
		if(getView().findViewById(R.id.home_rl_message) == null) return;
		
		((TextView)getView().findViewById(R.id.home_tv_num_msg)).setText("");
		if(Usuario.getInstance().getNum_mensajes_no_leidos() > 0){
			//Mostrar banner
			getView().findViewById(R.id.home_rl_message).setVisibility(View.VISIBLE);
			
			//Establecer número de mensajes
			((TextView)getView().findViewById(R.id.home_tv_num_msg)).setText(Functions.formatearNumero(Usuario.getInstance().getNum_mensajes_no_leidos()));
			
			//Tintar círculo
			Functions.tintCircle((ImageView)getView().findViewById(R.id.home_iv_num_msg_back), Functions.getColorPrincipalTeam());
			
			//Añadir listener al click
			getView().findViewById(R.id.home_iv_message).setOnClickListener(new View.OnClickListener(){
				@Override
				public void onClick(View v) {					
					miInterfaz.cambiarDeFragment(new Mensajes(), false, R.anim.entrada_horizontal_der, R.anim.salida_horizontal_izq);		
				}
			});
		} else {
			//Ocultar banner
			getView().findViewById(R.id.home_rl_message).setVisibility(View.GONE);
		}
	}
	
	/**
	 * Public entry point that lets other code refresh the unread-message badge. It just calls
	 * loadMensajes again.
	 */
	public void updateNumMensajesNoLeidos(){
		loadMensajes();
	}
	
	/**
	 * Hides the flying-book and notebook images left over from showBookAnimation. The second block
	 * can override the first one's visibility: with 0 new missions but 3 in total, the button is
	 * hidden and then shown again with a badge of 3.
	 */
	public void loadMisiones() {

		ViewGroup mission_btn = (ViewGroup) getView().findViewById(R.id.home_rl_missions);
		getView().findViewById(R.id.home_iv_mission_anim).setVisibility(View.GONE);
		getView().findViewById(R.id.home_iv_notebook).setVisibility(View.GONE);
		// Misiones nuevas
		if(MissionController.getInstance().getNumNewMision() > 0)
		{
			mission_btn.setVisibility(View.VISIBLE);

			RotateAnimation ra = new RotateAnimation(0, 5, Animation.RELATIVE_TO_SELF, .5f, Animation.RELATIVE_TO_SELF, .5f);
			ra.setStartOffset((long)(Math.random()*20));
			ra.setDuration(100);
			ra.setRepeatCount(Animation.INFINITE);
			ra.setRepeatMode(Animation.REVERSE);
			ra.setInterpolator(new LinearInterpolator());

			// The pen bobs vertically while its shadow scales from 0.5 to 1.5. playWithLast runs
			// both together, and each repeats forever in reverse.
			mission_btn_anim
					.newAnimation(mission_btn.findViewById(R.id.inc_home_mission_button_iv_pen), "translationY", 0, mission_btn.getResources().getDimension(R.dimen._n10dp))
					.setRepeatCount(Animation.INFINITE)
					.setRepeatMode(Animation.REVERSE);
			mission_btn_anim
					.newAnimation(mission_btn.findViewById(R.id.inc_home_mission_button_iv_shadow), "scaleXY", .5f, 1.5f)
					.setRepeatCount(Animation.INFINITE)
					.setRepeatMode(Animation.REVERSE)
					.playWithLast();
			mission_btn_anim.start();


			ImageView circle = (ImageView)mission_btn.findViewById(R.id.inc_home_mission_button_iv_circle);
			circle.setVisibility(View.VISIBLE);
			circle.setColorFilter(Functions.getColorPrincipalTeam());
			// The circle is tinted with the team colour and keeps pulsing with the improving
			// animation until the no-new-missions branch clears it.
			circle.startAnimation( AnimationUtils.loadAnimation(getActivity(), R.anim.improving));
		}
		// Sin misiones nuevas
		else
		{
			// Stops the animation a previous call started on this same SimpleAnimation.
			mission_btn_anim.stop();


			View circle = (ImageView)mission_btn.findViewById(R.id.inc_home_mission_button_iv_circle);
			circle.clearAnimation();
			circle.setVisibility(View.INVISIBLE);

			mission_btn.setVisibility(View.GONE);
		}

		// A total above zero keeps the button visible and starts collecting the last mission
		// through MissionController.
		int num_total_misiones = MissionController.getInstance().getMisionesCount();
		miInterfaz.updateNumMisionesPendientes();
		if(num_total_misiones > 0)
		{
			getView().findViewById(R.id.home_iv_num_misiones_back).setVisibility(View.VISIBLE);
			getView().findViewById(R.id.home_tv_num_misiones).setVisibility(View.VISIBLE);
			mission_btn.setVisibility(View.VISIBLE);
			
			//Tintar círculo
			Functions.tintCircle((ImageView)getView().findViewById(R.id.home_iv_num_misiones_back), Functions.getColorPrincipalTeam());

			//Establecer número de misiones
			((TextView)getView().findViewById(R.id.home_tv_num_misiones)).setText(""+num_total_misiones);

			//Lanzar recogida de la última misión
			MissionController.getInstance().launchRecogerLastMision(miInterfaz, iMisiones, getActivity());
		}
		else
		{
			getView().findViewById(R.id.home_iv_num_misiones_back).setVisibility(View.GONE);
			getView().findViewById(R.id.home_tv_num_misiones).setVisibility(View.GONE);
			mission_btn.setVisibility(View.GONE);
		}
	}

	/**
	 * Each run moves both countdowns on by one PORTION_TIME step, first the improvement and then
	 * the install.
	 */
	private class ContadoresTt extends TimerTask {
		@Override
		public void run() {
			updateMejora();
			updateInstalacion();
		}	    		
	}
	
	/**
	 * Cancels tMejora, the same field loadMejorando uses, once both countdowns are below zero.
	 * Otherwise it shows the remaining seconds and starts a 1.5 s fade-out once less than one step
	 * is left. It subtracts PORTION_TIME on every run that reaches the end.
	 */
	private void updateMejora(){
		if(tMejora != null && remain_time_mejora < 0 && remain_time_instalacion < 0){
			tMejora.cancel();
			return;
		}
		
		if(remain_time_mejora < 0) return;
		
		if(getView() != null){
			if(getView().findViewById(R.id.inc_banner_home_tv_tiempo)  != null){
				final TextView tv_time = (TextView)getView().findViewById(R.id.inc_banner_home_tv_tiempo);
				if(tv_time != null){
					if(remain_time_mejora >= 0)
						tv_time.post(new Runnable() {
							public void run() {
								tv_time.setText(Functions.getFormattedTextFromSecs(remain_time_mejora / 1000));
							}
						}
					);
				}
			}	
		}
	
	
		// Example: 80 ms left gives 80 - 100 < 0, so the fade starts on this run, and the value
		// drops to -20, so the next run returns early.
		if(remain_time_mejora - PORTION_TIME < 0){
			if(getView().findViewById(R.id.home_ll_barra_mejora) == null){ return; }
			
			getView().findViewById(R.id.home_ll_barra_mejora).post(new Runnable() {
				public void run() {
					AlphaAnimation fadeOut = new AlphaAnimation(1.0f, 0.0f);
					fadeOut.setDuration(1500);
					fadeOut.setAnimationListener(new Animation.AnimationListener(){
						@Override
						public void onAnimationStart(Animation animation){}
						@Override
						public void onAnimationRepeat(Animation animation){}
						@Override
						public void onAnimationEnd(Animation animation){
							getView().findViewById(R.id.home_ll_barra_mejora).setVisibility(View.GONE);
						}
					});
					getView().findViewById(R.id.home_ll_barra_mejora).setAnimation(fadeOut);
				}
			});
		} 
		remain_time_mejora -= PORTION_TIME;
	}
	
	/**
	 * The notice appears when datos contains an alerta_soporte object. Its text is only read when
	 * the icon is tapped.
	 */
	private void loadAlertaSoporte(){
		if(receivedData != null && receivedData.optJSONObject("datos") != null && receivedData.optJSONObject("datos").optJSONObject("alerta_soporte") != null){		
			getView().findViewById(R.id.home_rl_notification).setVisibility(View.VISIBLE);
			ImageView not = (ImageView)getView().findViewById(R.id.home_iv_open_notification);
			not.setVisibility(View.VISIBLE);
			not.setOnClickListener(oclNotificationOpen);
			
			((ImageView)getView().findViewById(R.id.home_iv_open_notification_back)).setColorFilter(Functions.getColorPrincipalTeam());
		} else getView().findViewById(R.id.home_rl_notification).setVisibility(View.GONE);
	}
	
	/**
	 * Reads receivedData again at tap time, so the text reflects the latest data. It falls back to
	 * an empty string when the alert or its "aviso" field is missing.
	 */
	private View.OnClickListener oclNotificationOpen = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			View vNotif = Layer.inflar(getActivity(), R.layout.inc_notification, null, false);
			
			
			if(vNotif != null){
				// The layer id is the layout id so the close button can remove it with
				// removeLayerById.
				vNotif.setId(R.layout.inc_notification);
				((TextView)vNotif.findViewById(R.id.inc_notification_tv_titulo)).setText(Lang.get("soporte", "aviso_soporte"));
				((TextView)vNotif.findViewById(R.id.inc_notification_tv_titulo)).setTextColor(Functions.getColorPrincipalTeam());
				
				if(receivedData != null && receivedData.optJSONObject("datos") != null && receivedData.optJSONObject("datos").optJSONObject("alerta_soporte") != null)
					((TextView)vNotif.findViewById(R.id.inc_notification_texto)).setText(receivedData.optJSONObject("datos").optJSONObject("alerta_soporte").optString("aviso", ""));
				else ((TextView)vNotif.findViewById(R.id.inc_notification_texto)).setText("");
				
				vNotif.findViewById(R.id.inc_notification_iv_close).setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						miInterfaz.removeLayerById(R.layout.inc_notification);
					}
				});
				
				miInterfaz.setLayer(vNotif);

			}
		}
	};
	
	/**
	 * Each run moves the progress toward 100 by an equal share of the remaining steps. Example:
	 * 1000 ms left at 50% gives 1000 / 100 = 10 steps, so the progress goes up by 5 to 55. The
	 * step count uses integer division, so 150 ms counts as a single step that covers all the
	 * remaining progress.
	 */
	private void updateInstalacion(){
		if(tMejora != null && remain_time_mejora < 0 && remain_time_instalacion < 0){
			tMejora.cancel();
			return;
		}
		
		if(remain_time_instalacion < 0) return;

		float incremento = (100 - progress_instalacion) / (remain_time_instalacion != 0 ? remain_time_instalacion / PORTION_TIME : -1);
		progress_instalacion += incremento;
		setProgressInstalacion(progress_instalacion);
		
		if(getView() != null){
			if(getView().findViewById(R.id.home_tv_instalacion_time)  != null){
				final TextView tv_time = (TextView)getView().findViewById(R.id.home_tv_instalacion_time);
				if(tv_time != null){
					if(remain_time_instalacion >= 0)
						tv_time.post(new Runnable() {
							public void run() {
								tv_time.setText(Functions.getFormattedTextFromSecs(remain_time_instalacion / 1000));
							}
						}
					);
				}
			}	
		}
	
	
		// Once less than one step is left, the install bar fades out for 1.5 s and is hidden
		// afterwards, provided the view still exists.
		if(remain_time_instalacion - PORTION_TIME < 0){
			if(getView().findViewById(R.id.home_ll_barra_instalacion) == null){ return; }
			
			getView().findViewById(R.id.home_ll_barra_instalacion).post(new Runnable() {
				public void run() {
					AlphaAnimation fadeOut = new AlphaAnimation(1.0f, 0.0f);
					fadeOut.setDuration(1500);
					fadeOut.setAnimationListener(new Animation.AnimationListener(){
						@Override
						public void onAnimationStart(Animation animation){}
						@Override
						public void onAnimationRepeat(Animation animation){}
						@Override
						public void onAnimationEnd(Animation animation){
							if(getView() != null)
								getView().findViewById(R.id.home_ll_barra_instalacion).setVisibility(View.GONE);
						}
					});
					getView().findViewById(R.id.home_ll_barra_instalacion).setAnimation(fadeOut);
				}
			});
		} 
		remain_time_instalacion -= PORTION_TIME;
	}
	
	/**
	 * Width is 98 × percent × Config.scale / 100, rounded. Example: 50% at scale 2 gives 98 px.
	 * The params change at once but are applied through iv.post, which runs them on the UI thread.
	 */
	private void setProgressInstalacion(float cantidad){
		if(getView() != null){		
			final ImageView iv = (ImageView) getView().findViewById(R.id.home_iv_instalacion);
			if (iv!=null) {
				float x = ((float)98* cantidad * Config.scale)/(float)100;
				final ViewGroup.LayoutParams lp = iv.getLayoutParams();
				lp.width = Math.round(x);
				iv.post(new Runnable() {
					public void run() {
						iv.setLayoutParams(lp);
					}
				});
			}
		}
	}
	
	/**
	 * Three buttons open Retos, Subastas and Torneos with the same slide animations. The sprint
	 * button opens RoadToRingFragment with no animations. The missions button reloads the missions
	 * before it plays the book animation.
	 */
	private void setListeners() {
		//Jugar partido
		getView().findViewById(R.id.home_iv_jugar_partido).setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {				
				miInterfaz.cambiarDeFragment(new Retos(), false, R.anim.entrada_horizontal_der, R.anim.salida_horizontal_izq);		
			}
		});
		
		//Fichajes
		getView().findViewById(R.id.home_iv_signings).setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				miInterfaz.cambiarDeFragment(new Subastas(), false, R.anim.entrada_horizontal_der, R.anim.salida_horizontal_izq);	
			}
		});
		
		//Torneos
		getView().findViewById(R.id.home_iv_tournaments).setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {				
				miInterfaz.cambiarDeFragment(new Torneos(), false, R.anim.entrada_horizontal_der, R.anim.salida_horizontal_izq);		
			}
		});
		
		//Sprints
		getView().findViewById(R.id.home_iv_sprint).setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				miInterfaz.cambiarDeFragment(new RoadToRingFragment(), false);
			}
		});
		
		//Misiones
		getView().findViewById(R.id.home_inc_mission).setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				loadMisiones();
				showBookAnimation(v);
			}
		});
	}

	/**
	 * The book image flies from the button's screen position to the centre of the screen. Example:
	 * on a 1080-wide screen, a 200-wide button at x = 100 gives transX = 540 - 100 - 100 = 340, so
	 * translationX runs from 100 to 440. Over 300 ms it scales from 1 to 7 while the button fades
	 * out. At the end the notebook is shown, the mission launches and the button's alpha returns
	 * to 1.
	 */
	private void showBookAnimation(final View v) {
		int[] btnpos = new int[2];
		v.getLocationOnScreen(btnpos);
		final ImageView animiv = (ImageView) getView().findViewById(R.id.home_iv_mission_anim);

		AnimationDrawable anim = (AnimationDrawable) animiv.getDrawable();
		// Setting one-shot and going back to frame 0 makes each tap play the frame animation once,
		// from its first frame.
		anim.setOneShot(true);
		anim.selectDrawable(0);
		anim.start();

		// This cast requires miInterfaz to be the MainActivity.
		int[] s = Functions.getScreenDimensions((MainActivity) miInterfaz);
		Point size = new Point(s[0],s[1]);
		int maxScale = 7;
		int transX = size.x/2-btnpos[0]-v.getWidth()/2;
		int transY = size.y /2-btnpos[1] -v.getHeight()/2;

		final SimpleAnimation sa = new SimpleAnimation();
		sa.setDurationDefault(300);
		sa.newAnimation(animiv, "scaleXY", 1, maxScale);
		sa.addAnimation("translationX", btnpos[0], btnpos[0] + transX).playWithLast();
		sa.addAnimation("translationY", btnpos[1], btnpos[1] + transY).playWithLast();
		sa.newAnimation(v, "alpha", 1, 0).playWithLast();
		sa.addListener(new Runnable() {
			@Override
			public void run() {
				getView().findViewById(R.id.home_iv_notebook).setVisibility(View.VISIBLE);
				MissionController.getInstance().launchMision(miInterfaz, iMisiones, getActivity());
				v.setAlpha(1);
			}
		},false);
		sa.start();
	}

	/**
	 * Loads the home employee image, of type TYPE_JUGADOR_HOME, coloured with the team colour id.
	 */
	private void loadResources() {
		
		ImageView ivEmployed;
		
		ivEmployed = (ImageView)getView().findViewById(R.id.home_iv_jugador);
		ImageDownloader.setImageEmployed(ivEmployed, Empleados.TYPE_JUGADOR_HOME, 1, Functions.getColorIdTeam());
	}
	
	/**
	 * With no promotion the badge is hidden. Otherwise the trophy opens StarterPack, a non-zero
	 * time adds a ticking counter, the discount text is shown or hidden, and the badge slides and
	 * fades in. When a sprint button exists, it is scaled to 0.8 and given a bottom margin.
	 */
	private void loadPromotions() {

		final View promo = getView().findViewById(R.id.home_rl_megapremio);
		if(!Promotions.getInstance().existPromo()) {
			promo.setVisibility(View.GONE);
		} else {
			promo.findViewById(R.id.home_iv_megapremio_copa).setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					StarterPack.show((MainActivity)miInterfaz);
				}
			});
			Promotions.PromotionBundle bundle = Promotions.getInstance().getBundle();
			if(bundle.getTime() != 0) {
				final TextView counter = (TextView)promo.findViewById(R.id.home_tv_megapremio_contador);
                //noinspection ConstantConditions
                Promotions.getInstance().addOnClockTickListener((Promotions.getInstance()).new OnPromoClockTick() {
					@Override
					public void OnTick(final Promotions.PromotionBundle bundle) {
						if(getView() != null && getView().isShown()) {
							getActivity().runOnUiThread( new Runnable() {
								public void run() {
									counter.setText(
											String.format("%02d", bundle.getRemainingDays()) +
											":" + String.format("%02d", bundle.getRemainingHours()) +
											":" + String.format("%02d", bundle.getRemainingMinutes()) +
											":" + String.format("%02d", bundle.getRemainingSeconds()));

									if(bundle.getRemainingTime() <= 0)
										promo.setVisibility(View.GONE);
								}
							});
						}
					}
				});
				// Left blank until the first tick fills it in.
				counter.setText("");
			} else
				((TextView)promo.findViewById(R.id.home_tv_megapremio_contador)).setVisibility(View.GONE);
			
			if(bundle.getDiscount()>0)
				((TextView)promo.findViewById(R.id.home_tv_megapremio_discount)).setText(""+bundle.getDiscount());
			else
				promo.findViewById(R.id.home_tv_megapremio_discount).setVisibility(View.INVISIBLE);

			if(existSprint) {
				promo.setScaleX(.8f);
				promo.setScaleY(.8f);
				((RelativeLayout.LayoutParams)promo.getLayoutParams())
				.setMargins(0, 0, 0, (int)getResources().getDimension(R.dimen._n14dp));
			}
			// Starts invisible, then slides down from -50dp to its place while fading from 0 to 1,
			// both at once.
			SimpleAnimation anim = new SimpleAnimation();
			anim.newAnimation(promo, "translationY", -getResources().getDimension(R.dimen._50dp), 0)
					.setVisibilityInitial(View.INVISIBLE)
					.addAnimation("alpha", 0, 1)
					.playWithLast()
					.start();
		}
	}

	private void loadTextos(){
		((TextView)getView().findViewById(R.id.home_tv_play_match)).setText(Lang.get("seccion", "btn_jugar_partido"));
		((TextView)getView().findViewById(R.id.home_tv_signings)).setText(Lang.get("seccion", "btn_fichajes"));
		((TextView)getView().findViewById(R.id.home_tv_tournaments)).setText(Lang.get("seccion", "torneos"));
		((TextView)getView().findViewById(R.id.home_tv_sprint)).setText(Lang.get("seccion", "road_to_the_superbowl"));
		
		((SolidColorImageViewPulsado)getView().findViewById(R.id.home_iv_jugar_partido)).setTeamColor(Functions.getColorPrincipalTeam());
		((SolidColorImageViewPulsado)getView().findViewById(R.id.home_iv_signings)).setTeamColor(Functions.getColorPrincipalTeam());
		((SolidColorImageViewPulsado)getView().findViewById(R.id.home_iv_tournaments)).setTeamColor(Functions.getColorPrincipalTeam());
		((SolidColorImageViewPulsado)getView().findViewById(R.id.home_iv_sprint)).setTeamColor(Color.parseColor("#757575"));
	}

	@Override
	public void onDestroyView(){
		// The improvement and sprint timers and the pending delayed reload are stopped here, so
		// none runs after the views are gone.
		if(tRoad != null)
			tRoad.cancel();
		if(tMejora != null){
            //noinspection ConstantConditions
            tMejora.cancel();
			tMejora = null;
		}
	    // Removes only a reload that has not started yet. A request already running is not stopped
	    // by this.
	    handler.removeCallbacks(rUpdateData);
		super.onDestroyView();	
	}
	
	@Override
	public void onPause(){
		Functions.myLog("cicloVidaHome", "onPause");
		miInterfaz.setTransition(false);
		
		super.onPause();
	}
	
	/**
	 * Keeps each request's reply in its own public receivedData, which hides the fragment field of
	 * the same name. This lets each purchase callback check the result of its own request.
	 */
	private class ConnectToServerPagosAsyncTask extends ConnectToServerAsyncTaskMaster{
		public JSONObject receivedData; 
		
		public ConnectToServerPagosAsyncTask(){
			
		}
		
		@Override
		protected void onPreExecute(){
			super.onPreExecute();
		}
		
		@Override
		protected void onCancelled() {
			super.onCancelled();			
		}
		
		@Override
		protected void onPostExecute(Response_Holder rh) {
			// Modes 1 and 2 both store the reply, while mode 0 leaves the field null. The field is
			// set before super.onPostExecute, so anything the base class runs afterwards can
			// already read it.
			if(holder.getMode() != 0){
				if (holder.getMode() == 1) receivedData = rh.getResponse();
				else if(holder.getMode() == 2) receivedData = rh.getResponse();
			}
			super.onPostExecute(rh);		
		}
	}

	@Override
	public void updateGPS()
	{
		View rl_gpslogin = null;
		if(getView() != null)
			rl_gpslogin = getView().findViewById(R.id.home_rl_gpslogin);
		if(rl_gpslogin != null) {
			GPSController gpsController = GPSController.GetInstancia();
			ImageView not = (ImageView)getView().findViewById(R.id.home_iv_gpslogin);
			not.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {

					GPSController.GetInstancia().UserIniciatedLogin(miInterfaz);
				}
			});
		
			// The sign-in button shows only when Play Games is available but not yet ready. The
			// click listener is set again on every call, and tapping it starts a login the user
			// asked for.
			if(gpsController.GPSIsAvailable() && !gpsController.GPSIsReady())
				rl_gpslogin.setVisibility(View.VISIBLE);
			else
				rl_gpslogin.setVisibility(View.GONE);
		}
	}
}
