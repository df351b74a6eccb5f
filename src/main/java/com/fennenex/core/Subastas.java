/*
 * Shows the current auctions returned by subastas.php (op=dame_datos) in a list and lets the user
 * buy a player outright or bid on him from a player card. loadDatos requests the data,
 * loadJugadores parses datos.subastas_actuales into listaCompleta, and populateList copies the
 * entries that pass the position and my-bids filters into the adapter's own list. A one-second
 * Timer decrements each player's countdown in listaCompleta, redraws the visible timers and the
 * open card, and messages a Handler that reloads the data when a countdown reaches zero.
 * loadJugadores, populateList and the decrement all lock the fragment instance, so the decrement
 * does not walk listaCompleta while it is being rebuilt.
 */
package com.fennenex.core;

import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.appsflyer.AppsFlyerLib;
import com.fennenex.ads.AdsConfig;
import com.fennenex.ads.AdsPercents;
import com.fennenex.commons.CommonFragment;
import com.fennenex.commons.Layer;
import com.fennenex.connect.Connect_Holder;
import com.fennenex.core.pushes.SubastasPush;
import com.fennenex.data.Config;
import com.fennenex.data.Jugador;
import com.fennenex.data.Lang;
import com.fennenex.data.Usuario;
import com.fennenex.error.ErrorHandler;
import com.fennenex.imagedownloader.DownloadSkinPlayer;
import com.fennenex.imagedownloader.ImageDownloader;
import com.fennenex.lib.ads.AdsManager;
import com.fennenex.lib.ads.MoPubAdsLoader;
import com.fennenex.lib.animations.SimpleAnimation;
import com.fennenex.lib.error.ErrorManager;
import com.fennenex.listeners.PlayerTouchListener;
import com.fennenex.memory.LiberarMemoria;
import com.fennenex.nflpamanager14.R;
import com.fennenex.tools.Functions;
import com.gameanalytics.android.GameAnalytics;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;

public class Subastas extends CommonFragment {
	/**
	 * Argument key for a player id whose card should open automatically once the auction data has
	 * loaded; onActivityCreated reads it.
	 */
	public static final String ID_JUGADOR = "id_jugador";
	/**
	 * Created in the constructor so it exists before any view or timer; loadDatos attaches it to
	 * the ListView each time data arrives.
	 */
	private SubastaAdapter subadapter;
	/**
	 * When true, populateList keeps only players with estado_puja 1 or 2; toggled by the my-bids
	 * button in addListeners.
	 */
	private boolean myBidsFilter;
	private PlayerFilter filter;
	/**
	 * Header counter showing squad size against the maximum; assigned in addListeners and written
	 * by the loadDatos callback, so addListeners must run first.
	 */
	private TextView btnPlayerNum;
	/**
	 * Root of the player card opened by loadPujarComprar; updateContadoresUI reads its countdown
	 * view, and onDestroyView unbinds its drawables.
	 */
	private View layerView = null;
	/**
	 * Every auction from the last parsed response, unfiltered; the adapter's list is rebuilt from
	 * it and the countdowns are decremented on its Jugador objects.
	 */
	private List<Jugador> listaCompleta = new ArrayList<Jugador>();
	/**
	 * Receives update messages posted from the timer thread when a countdown reaches zero and
	 * reloads the data.
	 */
	private Handler mHandler;
	private Timer t;
	private TimerTask tt;
	/**
	 * Player id (compared with getIdJugador) whose card opens on the next load; -1 means none.
	 * Reset to -1 once the card is shown, so later reloads do not reopen it.
	 */
	private int id_jugador_overlay;
	
	public Subastas() {
		super();
		myBidsFilter = false;
		subadapter = new SubastaAdapter();
		id_jugador_overlay = -1;
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Only inflates the layout; view lookups happen in onActivityCreated, once getView() is
		// available.
		return inflater.inflate(R.layout.subastas, container, false);
	}
	
	/**
	 * Shows a MoPub banner in R.id.adview when AdsPercents allows one for this screen; otherwise
	 * sets the ad view's height to 0 so it takes no space.
	 */
	private void loadAds(){
		AdsPercents adsPercents = AdsManager.getInstance().getPercents();
		if (adsPercents.canShowAd(AdsManager.AdProvider.MoPub, AdsPercents.BANNER_SUBASTAS)) {
			MoPubAdsLoader moPub = AdsManager.getInstance().getMoPub();
			moPub.showBanner(getView().findViewById(R.id.adview), moPub.getConfig().getAdKey(AdsConfig.ID_BANNER_MOPUB));
		}
		else{
			getView().findViewById(R.id.adview).getLayoutParams().height = 0;
		}
	}
	
	@Override
    public void onResume()
    {
	  super.onResume();
	  
	  // Called on every resume, so the banner decision is made again each time the screen returns
	  // to the foreground.
	  loadAds();
    }
	
	/**
	 * Alternative to the ID_JUGADOR argument; must be set before data loads, since loadJugadores
	 * only checks the id while parsing a response.
	 */
	public void setIdJugadorOverlay(int id_jugador){
		this.id_jugador_overlay = id_jugador;
	}
		
	@Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        
        // An argument of -1 (or none) keeps any id already given through setIdJugadorOverlay; this
        // runs before loadDatos so loadJugadores can match it.
        if(getArguments() != null && getArguments().getInt(ID_JUGADOR, -1) != -1)
        	id_jugador_overlay = getArguments().getInt(ID_JUGADOR, -1);
            
        loadTextos();

        // Must precede loadDatos: the data callback writes btnPlayerNum, which addListeners
        // assigns.
        addListeners();
        loadDatos();
        
        // A Handler built here, on the main thread where lifecycle callbacks run, delivers
        // handleMessage there; loadDatos is therefore triggered on the UI thread even though the
        // message is sent from the Timer thread.
        mHandler = new Handler()
        {
            @Override
            public void handleMessage(Message msg)
            {
                super.handleMessage(msg);
                Bundle bundle = msg.getData();
                if (bundle != null)
                    if (bundle.getBoolean("update"))
                        loadDatos();
            }
        };
        // Runs on the Timer's background thread every second: first lowers the countdowns in
        // listaCompleta, then posts text updates to the visible rows; the display changes
        // themselves are posted to the views.
        tt = new TimerTask() {
			@Override
			public synchronized void run() {
				if(subadapter != null){
					subadapter.decrementarContadores(mHandler);
					subadapter.updateContadoresUI((ListView)getView().findViewById(R.id.subastas_lv));
				}
			}
		};
		t = new Timer();
		// Initial delay 0 and period 1000 ms, so countdowns are treated as whole seconds; a fixed
		// rate catches up on ticks that were delayed.
		t.scheduleAtFixedRate(tt, 0, 1000);
        
        // PlayerFilter drives the position filter; any property change it fires rebuilds the
        // visible list through populateList.
        filter = new PlayerFilter((TextView)getView().findViewById(R.id.subastas_tv_filter), getView().findViewById(R.id.subastas_ll_filters));
        filter.addPropertyChangeListener(new PropertyChangeListener() {
			@Override
			public void propertyChange(PropertyChangeEvent event) {
				populateList();
			}
		});
	}
	
	/**
	 * Fills the static header and button texts from Lang, using the section/key pairs shown.
	 */
	private void loadTextos(){
		((TextView)getView().findViewById(R.id.cabecera_02_tv_titulo)).setText(Lang.get("seccion", "subasta"));
		((TextView)getView().findViewById(R.id.subastas_tv_no_puja)).setText(Lang.get("subasta", "no_tienes_pujas"));
		((TextView)getView().findViewById(R.id.subastas_tv_mis_subasta)).setText(Lang.get("subasta", "mis_pujas"));
	}
	
	/**
	 * Requests subastas.php with op=dame_datos; rDatos, passed along with the request, reads
	 * receivedData and is where the list is refreshed.
	 */
	public void loadDatos(){
		Runnable rDatos = new Runnable() {
			@Override
			public void run() {
				// ErrorManager.check returns true when it finds a problem in receivedData; only a
				// response it accepts refreshes the list and the counter.
				if(!ErrorManager.getInstance().check(receivedData)){
					// The view can be gone if the fragment was closed while the request was
					// pending; the adapter is attached again each time before reloading.
					if(getView() != null && (ListView)getView().findViewById(R.id.subastas_lv) != null){
						((ListView)getView().findViewById(R.id.subastas_lv)).setAdapter(subadapter);
						
						loadJugadores();

						populateList();
					}
					
					// Shows squad size over the maximum, e.g. a plantilla of 42 entries with
					// config_max_jugadores_plantilla 53 displays "42/53".
					btnPlayerNum.setText(Usuario.getInstance().getPlantilla().length()+"/"+Config.config_max_jugadores_plantilla);
					btnPlayerNum.setVisibility(View.VISIBLE);
				}
				
			}
		};
		ConnectToServerAsyncTask datosAT = new ConnectToServerAsyncTask();
		datosAT.execute(new Connect_Holder("subastas.php", "op=dame_datos", 2,
				null, rDatos));
	}
	
	/**
	 * Rebuilds listaCompleta from datos.subastas_actuales. When datos or the array is missing,
	 * both listaCompleta and the adapter keep their current contents. Synchronized on the
	 * fragment, the same lock the timer's decrement takes.
	 */
	private synchronized void loadJugadores(){
		if(receivedData != null && receivedData.optJSONObject("datos") != null){
			JSONArray subastas = receivedData.optJSONObject("datos").optJSONArray("subastas_actuales");
			if(subastas != null){
				listaCompleta.clear();
				if(subadapter != null)
					subadapter.clear();
				for(int i = 0; i < subastas.length(); i++){
					Jugador j = new Jugador(subastas.optJSONObject(i));
					listaCompleta.add(j);
					// Opens the card for the player requested through ID_JUGADOR or
					// setIdJugadorOverlay while parsing, using the freshly built Jugador so its
					// countdown and bid state are current.
					if(j.getIdJugador() == id_jugador_overlay){
						loadPujarComprar(j);
						id_jugador_overlay = -1;
					}
				}
				
			}
		}
	}
	
	/**
	 * Wires the my-bids toggle and the squad counter; must run before the first data callback so
	 * btnPlayerNum is not null.
	 */
	private void addListeners(){
		final TextView btnMyBids = (TextView)getView().findViewById(R.id.subastas_tv_mis_subasta);
		btnMyBids.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Each click flips myBidsFilter and swaps the highlight: the team's main colour
				// and the "on" button when filtering, transparent and "off" otherwise.
				if(myBidsFilter){
					getView().findViewById(R.id.subastas_rl_mis_subastas).setBackgroundColor(Color.TRANSPARENT);
					btnMyBids.setBackgroundResource(R.drawable.ff_freeagents_button_yourbids_off);
					myBidsFilter = false;
				}
				else{
					getView().findViewById(R.id.subastas_rl_mis_subastas).setBackgroundColor(Functions.getColorPrincipalTeam());
					btnMyBids.setBackgroundResource(R.drawable.ff_freeagents_button_yourbids_on);
					myBidsFilter = true;
				}
				
				populateList();
			}
		});
		
		btnPlayerNum = (TextView)getView().findViewById(R.id.cabecera_02_tv_subastas_num);
		// The squad counter opens FichaEquipo through the host interface.
		btnPlayerNum.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				miInterfaz.cambiarDeFragment(new FichaEquipo());
			}
		});
	}
	
	/**
	 * Refilters the adapter from listaCompleta, redraws the list, and updates the my-bids badge.
	 * For example, 10 auctions with 3 in estado_puja 1 or 2 give a badge of "3" on the bidsx
	 * background whatever filter is active, because misPujas counts over the full list.
	 */
	private synchronized void populateList(){
		subadapter.updateFilteredPlayers(getView().findViewById(R.id.subastas_tv_no_puja));
		subadapter.notifyDataSetChanged();
		
		TextView misPujas = (TextView)getView().findViewById(R.id.subastas_tv_num_mis_pujas);
		if(subadapter.misPujas > 0)
			misPujas.setBackgroundResource(R.drawable.ff_freeagents_bidsx);
		else
			misPujas.setBackgroundResource(R.drawable.ff_freeagents_bids0);

		misPujas.setText(""+subadapter.misPujas);
		// Hides the filter panel after every refresh, so choosing a filter also closes it.
		getView().findViewById(R.id.subastas_ll_filters).setVisibility(View.GONE);
	}

	@Override
	public void onDestroyView() {
		// Replaces the list after clearing it, so any Jugador references still held elsewhere see
		// an empty list rather than stale data.
		listaCompleta.clear();
		listaCompleta = new ArrayList<Jugador>();
		// The Timer and its task are cancelled here, before super.onDestroyView, so no further
		// ticks run against the destroyed view.
		if(t != null){
			t.cancel();
			t = null;
		}
		if(tt != null){
			tt.cancel();
			tt = null;
		}
		LiberarMemoria.unbindDrawablesSingle(getView().findViewById(R.id.subastas_lv));
		LiberarMemoria.unbindDrawablesSingle(layerView);
		super.onDestroyView();
	}
	
	/**
	 * Opens the player card as a layer and wires its three actions: buy outright with escudos, bid
	 * with bank money (tipo_pago=2), and bid with budget money (tipo_pago=1). Each action first
	 * checks funds, then asks for confirmation in an inc_alerta_img layer before calling
	 * subastas.php.
	 */
	private void loadPujarComprar(final Jugador j){
		// layerView is kept in a field so updateContadoresUI can find the card's countdown text on
		// each tick.
		layerView = FichaJugador.show(j.getId_equipo_real(), FichaJugador.FICHA_JUGADOR_SUBASTA, j, this);

		((TextView)layerView.findViewById(R.id.inc_ficha_jugador_fichajes_tv_termina_en)).setText(Lang.get("subasta", "subasta_termina_en"));
		((TextView)layerView.findViewById(R.id.inc_ficha_jugador_fichajes_tv_tiempo_unidades)).setTag(j.getId());
		
		// Estado 1 hides the buy-now row and its separator line.
		if(j.getEstado_puja() == 1){
			layerView.findViewById(R.id.inc_ficha_jugador_fichajes_ll_comprar).setVisibility(View.GONE);
			layerView.findViewById(R.id.inc_ficha_jugador_fichajes_v_comprar_line).setVisibility(View.GONE);
		}
		
		//COMPRAR
		layerView.findViewById(R.id.inc_ficha_jugador_fichajes_iv_comprarya).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Buying needs at least j.getEscudos() escudos; otherwise ErrorHandler shows the
				// no-escudos error and no dialog opens. Example: 40 escudos against a price of 50
				// goes to the error branch.
				if(Usuario.getInstance().getEscudos() >= j.getEscudos()){
					View vConfirma = Layer.inflar(getActivity(), R.layout.inc_alerta_img, null, false);
					if(vConfirma != null){
						// The dialog is given its layout id as view id so every close path can
						// remove it with removeLayerById(R.layout.inc_alerta_img).
						vConfirma.setId(R.layout.inc_alerta_img);
						
						vConfirma.findViewById(R.id.inc_alerta_img_rl_jugador).setVisibility(View.VISIBLE);
						((TextView)vConfirma.findViewById(R.id.inc_alerta_img_tv_msg)).setText(Functions.replaceText(Lang.get("subasta", "agregar_a"), j.getNombre()+" "+j.getApellido(), Functions.formatearNumero(j.getEscudos())+" "+Lang.get("comun", "escudos")));
						((TextView)vConfirma.findViewById(R.id.inc_alerta_img_tv_aceptar)).setText(Lang.get("comun", "si"));
						((TextView)vConfirma.findViewById(R.id.inc_alerta_img_tv_cancelar)).setText(Lang.get("comun", "no"));
						
						View inc_jugador_confirm = vConfirma.findViewById(R.id.inc_jugador_confirm);
						DownloadSkinPlayer.setSkinJugador(inc_jugador_confirm, j);
						String nombre = j.getNombre() + " " + j.getApellido();
						((TextView)vConfirma.findViewById(R.id.inc_alerta_img_tv_nombre_jugador)).setText(nombre.toUpperCase().trim());
						
						vConfirma.findViewById(R.id.inc_alerta_iv_cerrar).setOnClickListener(new View.OnClickListener() {
							
							@Override
							public void onClick(View v) {
								miInterfaz.removeLayerById(R.layout.inc_alerta_img);
							}
						});
						vConfirma.findViewById(R.id.inc_alerta_img_tv_cancelar).setOnClickListener(new View.OnClickListener() {
							
							@Override
							public void onClick(View v) {
								miInterfaz.removeLayerById(R.layout.inc_alerta_img);
							}
						});
						vConfirma.findViewById(R.id.inc_alerta_img_tv_aceptar).setOnClickListener(new View.OnClickListener() {
							
							@Override
							public void onClick(View v) {
								// The confirmation layer is removed before the request is sent, so
								// a second tap cannot resend it from the same dialog.
								miInterfaz.removeLayerById(R.layout.inc_alerta_img);
								
								Runnable rPujar = new Runnable() {
									@Override
									public void run() {
										// On a rejected purchase, the previous payload in
										// lastReceivedData is put back into receivedData, fresh
										// data is requested and the card is closed.
										if(ErrorManager.getInstance().check(receivedData)){
											receivedData = lastReceivedData;
											
											loadDatos();
											miInterfaz.removeLayerById(R.layout.inc_ficha_jugador);
										}
										else{
											// Reports the escudos spent under one analytics event
											// per kind: legend first, then limited, otherwise a
											// direct purchase, so a player flagged as both counts
											// as legend.
											if(Config.config_gameanalytics_abierto ) {
												// jugador leyenda
												if ( j.isLeyenda() ) {
													GameAnalytics.newDesignEvent( "CoinsGastadas:JugadorLeyenda", j.getEscudos() );
												}
												// jugador limitado
												else if( j.isLimitado() ){
													GameAnalytics.newDesignEvent( "CoinsGastadas:JugadorLimitado", j.getEscudos() );
												}
												// jugador libre
												else {
													GameAnalytics.newDesignEvent( "CoinsGastadas:CompraDirecta", j.getEscudos() );
												}
											}

											miInterfaz.removeLayerById(R.layout.inc_ficha_jugador);
											// After a successful purchase the card is closed,
											// SubastasPush shows the bought notice with the
											// formatted price and the list is reloaded from the
											// server.
											SubastasPush.showCoinsBuyed(j, (MainActivity) miInterfaz, Functions.formatearNumero(j.getEscudos()));
											loadDatos();

											if (Config.config_appflyer_abierto ){
												AppsFlyerLib.sendTrackingWithEvent(getActivity(), Config.config_appflyer_key, "loyal_user_buy_player", "");
											}
										}
									}
								};
								ConnectToServerAsyncTask pujarAT = new ConnectToServerAsyncTask();
								// Requests identify the player by getIdJugador, while row and card
								// tags use getId, the key getJugadorFromId matches.
								pujarAT.execute(new Connect_Holder("subastas.php", "op=comprar&id_jugador="+j.getIdJugador(), 2,
										null, rPujar));
							}
						});
						
						miInterfaz.setLayer(vConfirma);
					}
					
				}
				else
					ErrorHandler.loadErrorNoEscudos((MainActivity)miInterfaz);
				
			}
		});
		
		//PUJAR CON MONEDAS DEL BANCO
		layerView.findViewById(R.id.inc_ficha_jugador_fichajes_iv_aceptar_puja_banco).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// A bank bid needs two balances: escudos to pay config_coste_puja_subastas,
				// checked first, and bank money of at least the next price; each shortfall shows
				// its own error.
				if(Usuario.getInstance().getEscudos() >= Config.config_coste_puja_subastas){
					if(Usuario.getInstance().getBanco() >= j.getPrecio_siguiente()){
						View vConfirma = Layer.inflar(getActivity(), R.layout.inc_alerta_img, null, false);
						if(vConfirma != null){
							vConfirma.setId(R.layout.inc_alerta_img);
							
							vConfirma.findViewById(R.id.inc_alerta_img_rl_jugador).setVisibility(View.VISIBLE);
							((TextView)vConfirma.findViewById(R.id.inc_alerta_img_tv_msg)).setText(Functions.replaceText(Lang.get("subasta", "pujar_por"), Functions.formatearNumero(j.getPrecio_siguiente()), j.getNombre()+" "+j.getApellido()));
							((TextView)vConfirma.findViewById(R.id.inc_alerta_img_tv_aceptar)).setText(Lang.get("comun", "si"));
							((TextView)vConfirma.findViewById(R.id.inc_alerta_img_tv_cancelar)).setText(Lang.get("comun", "no"));
							
							View inc_jugador_confirm = vConfirma.findViewById(R.id.inc_jugador_confirm);
							DownloadSkinPlayer.setSkinJugador(inc_jugador_confirm, j);
							String nombre = j.getNombre() + " " + j.getApellido();
							((TextView)vConfirma.findViewById(R.id.inc_alerta_img_tv_nombre_jugador)).setText(nombre.toUpperCase().trim());
							
							vConfirma.findViewById(R.id.inc_alerta_img_tv_cancelar).setOnClickListener(new View.OnClickListener() {
								
								@Override
								public void onClick(View v) {
									miInterfaz.removeLayerById(R.layout.inc_alerta_img);
								}
							});
							vConfirma.findViewById(R.id.inc_alerta_img_tv_aceptar).setOnClickListener(new View.OnClickListener() {
								
								@Override
								public void onClick(View v) {
									miInterfaz.removeLayerById(R.layout.inc_alerta_img);
									
									Runnable rPujar = new Runnable() {
										@Override
										public void run() {
											// The bid fee is reported to analytics as soon as the
											// callback runs, before validarPuja refreshes the
											// screen.
											if(Config.config_gameanalytics_abierto)
												GameAnalytics.newDesignEvent("CoinsGastadas:Pujas", Config.config_coste_puja_subastas);
											// actualizar
											validarPuja();
										}
									};
									ConnectToServerAsyncTask pujarAT = new ConnectToServerAsyncTask();
									// tipo_pago=2 marks a bid paid from the bank; the amount sent
									// is the price the user confirmed, getPrecio_siguiente.
									pujarAT.execute(new Connect_Holder("subastas.php", "op=pujar&tipo_pago=2&id_jugador="+j.getIdJugador()+"&cantidad="+j.getPrecio_siguiente(), 2,
											null, rPujar));
								}
							});
							
							miInterfaz.setLayer(vConfirma);
						}
					}
					else
						ErrorHandler.loadErrorNoCash(Subastas.this);
				}
				else{
					ErrorHandler.loadErrorNoEscudos((MainActivity)miInterfaz);
				}
			}
		});
		
		//PUJAR CON MONEDAS DEL PRESUPUESTO
		layerView.findViewById(R.id.inc_ficha_jugador_fichajes_iv_aceptar_puja_cash).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// A budget bid checks escudos for the bid fee first, then the budget against the
				// next price; e.g. a budget of 900 against a next price of 1000 shows the no-cash
				// error.
				if(Usuario.getInstance().getEscudos() < Config.config_coste_puja_subastas){
					ErrorHandler.loadErrorNoEscudos((MainActivity)miInterfaz);
				}
				else if(Usuario.getInstance().getPresupuesto() >= j.getPrecio_siguiente()){
					View vConfirma = Layer.inflar(getActivity(), R.layout.inc_alerta_img, null, false);
					if(vConfirma != null){
						vConfirma.setId(R.layout.inc_alerta_img);
						
						vConfirma.findViewById(R.id.inc_alerta_img_rl_jugador).setVisibility(View.VISIBLE);
						((TextView)vConfirma.findViewById(R.id.inc_alerta_img_tv_msg)).setText(Functions.replaceText(Lang.get("subasta", "pujar_por"), Functions.formatearNumero(j.getPrecio_siguiente()), j.getNombre()+" "+j.getApellido()));
						((TextView)vConfirma.findViewById(R.id.inc_alerta_img_tv_aceptar)).setText(Lang.get("comun", "si"));
						((TextView)vConfirma.findViewById(R.id.inc_alerta_img_tv_cancelar)).setText(Lang.get("comun", "no"));
						
						View inc_jugador_confirm = vConfirma.findViewById(R.id.inc_jugador_confirm);
						DownloadSkinPlayer.setSkinJugador(inc_jugador_confirm, j);
						String nombre = j.getNombre() + " " + j.getApellido();
						((TextView)vConfirma.findViewById(R.id.inc_alerta_img_tv_nombre_jugador)).setText(nombre.toUpperCase().trim());
						
						vConfirma.findViewById(R.id.inc_alerta_iv_cerrar).setOnClickListener(new View.OnClickListener() {
							
							@Override
							public void onClick(View v) {
								miInterfaz.removeLayerById(R.layout.inc_alerta_img);
							}
						});
						vConfirma.findViewById(R.id.inc_alerta_img_tv_cancelar).setOnClickListener(new View.OnClickListener() {
							
							@Override
							public void onClick(View v) {
								miInterfaz.removeLayerById(R.layout.inc_alerta_img);
							}
						});
						// Logs the exact request that confirmation will send, built from the same
						// values as the call below.
						Functions.myLog("dev", "op=pujar&tipo_pago=1&id_jugador="+j.getIdJugador()+"&cantidad="+j.getPrecio_siguiente());
						vConfirma.findViewById(R.id.inc_alerta_img_tv_aceptar).setOnClickListener(new View.OnClickListener() {
							
							@Override
							public void onClick(View v) {
								miInterfaz.removeLayerById(R.layout.inc_alerta_img);
								
								Runnable rPujar = new Runnable() {
									@Override
									public void run() {
										validarPuja();
									}
								};
								ConnectToServerAsyncTask pujarAT = new ConnectToServerAsyncTask();
								// tipo_pago=1 marks a bid paid from the budget.
								pujarAT.execute(new Connect_Holder("subastas.php", "op=pujar&tipo_pago=1&id_jugador="+j.getIdJugador()+"&cantidad="+j.getPrecio_siguiente(), 2,
										null, rPujar));
							}
						});
						
						miInterfaz.setLayer(vConfirma);
					}
				}
				else
					ErrorHandler.loadErrorNoCash(Subastas.this);
				
			}
		});
	}
	
	/**
	 * Closes the player card and rebuilds the list from receivedData as it stands when the bid
	 * callback runs; if it holds no datos.subastas_actuales array, loadJugadores keeps
	 * listaCompleta unchanged and only the filters are applied again.
	 */
	private void validarPuja(){
		miInterfaz.removeLayerById(R.layout.inc_ficha_jugador);
		loadJugadores();
		populateList();
	}
	
	/**
	 * Adapter over the filtered subset of listaCompleta; each row inflates one layout holding both
	 * a limited-sale section and an auction section, and shows one of them per player.
	 */
	private class SubastaAdapter extends BaseAdapter{

		/**
		 * Caches the row's views so recycled rows skip findViewById; the fields cover both
		 * sections because either can be shown in a reused row.
		 */
		private class ViewHolder{
			//limitada
			View item_subastas_general_ed_limitada, item_subastas_general_pujar;
			TextView 
				item_subasta_limitada_tv_precio_especial,
				item_subasta_limitada_tv_precio_original,
				item_subasta_limitada_tv_nombre_jugador,
				item_subasta_limitada_tv_posicionreal,
				item_subasta_limitada_tv_team_value,
				item_subasta_limitada_tv_tiempo_unidades;
			RelativeLayout item_subasta_limitada_rl_coste_antes;
			View item_subasta_limitada_inc_jugador;
			ImageView 
				item_subasta_limitada_iv_nivel,
				item_subasta_limitada_iv_decor, 
				item_subasta_limitada_iv_posicion, 
				item_subasta_limitada_iv_comprar;
			
			//puja
			TextView 
				item_subasta_puja_tv_pujar_ahora,
				item_subasta_puja_tv_pujar_ahora_t1,
				item_subasta_puja_tv_pujar_ahora_t2,
				item_subasta_puja_tv_nombre_jugador,
				item_subasta_puja_tv_posicionreal,
				item_subasta_puja_tv_team_value,
				item_subasta_puja_tv_num_coste,
				item_subasta_puja_tv_tiempo;
			View item_subasta_puja_inc_jugador; 
			ImageView 
				item_subasta_puja_iv_decor, 
				item_subasta_puja_iv_posicion,
				item_subasta_puja_iv_nivel;
			
		}
		
		/**
		 * Filtered players currently shown; rebuilt by updateFilteredPlayers and searched by
		 * getJugadorFromId.
		 */
		private List<Jugador> list;
		/**
		 * Number of players in listaCompleta with estado_puja 1 or 2, counted regardless of
		 * filters; reset by clear.
		 */
		public int misPujas = 0;
		
		
		public SubastaAdapter(){
			super();
			list = new ArrayList<Jugador>();
		}
		
		public void clear(){
			list.clear();
			misPujas = 0;
		}
		
		@Override
		public int getCount() {
			return list.size();
		}

		@Override
		public Jugador getItem(int position) {
			return list.get(position);
		}

		@Override
		public long getItemId(int position) {
			// Every row reports id 0; the adapter does not rely on stable ids.
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder vh;
			// Fetched before the branch so the click listeners below capture the player for this
			// position, not whatever a recycled view showed before.
			final Jugador j = this.list.get(position);
			
			if(convertView == null){
				vh = new ViewHolder();
				convertView = LayoutInflater.from(getActivity()).inflate(R.layout.item_subasta_general, parent, false);
				//limitada
				vh.item_subasta_limitada_tv_precio_especial = (TextView) convertView.findViewById(R.id.item_subasta_limitada_tv_precio_especial);
				vh.item_subasta_limitada_tv_precio_original = (TextView) convertView.findViewById(R.id.item_subasta_limitada_tv_precio_original);
				vh.item_subasta_limitada_iv_comprar = (ImageView) convertView.findViewById(R.id.item_subasta_limitada_iv_comprar);
				vh.item_subasta_limitada_inc_jugador = convertView.findViewById(R.id.inc_jugador_limitada);
				vh.item_subasta_limitada_tv_nombre_jugador = (TextView) convertView.findViewById(R.id.item_subasta_limitada_tv_nombre_jugador);
				vh.item_subasta_limitada_iv_decor = (ImageView) convertView.findViewById(R.id.item_subasta_limitada_iv_decor);
				vh.item_subasta_limitada_iv_posicion = (ImageView) convertView.findViewById(R.id.item_subasta_limitada_iv_posicion);
				vh.item_subasta_limitada_tv_posicionreal = (TextView) convertView.findViewById(R.id.item_subasta_limitada_tv_posicionreal);
				vh.item_subasta_limitada_tv_team_value = (TextView) convertView.findViewById(R.id.item_subasta_limitada_tv_team_value);
				vh.item_subasta_limitada_tv_tiempo_unidades = (TextView) convertView.findViewById(R.id.item_subasta_limitada_tv_tiempo_unidades);
				vh.item_subasta_limitada_rl_coste_antes = (RelativeLayout) convertView.findViewById(R.id.item_subasta_limitada_rl_coste_antes);
				vh.item_subasta_limitada_iv_nivel = (ImageView) convertView.findViewById(R.id.item_subasta_limitada_iv_nivel);
				
				//puja
				vh.item_subasta_puja_tv_pujar_ahora = (TextView) convertView.findViewById(R.id.item_subasta_puja_tv_pujar_ahora);
				vh.item_subasta_puja_tv_pujar_ahora_t1 = (TextView) convertView.findViewById(R.id.item_subasta_puja_tv_pujar_ahora_t1);
				vh.item_subasta_puja_tv_pujar_ahora_t2 = (TextView) convertView.findViewById(R.id.item_subasta_puja_tv_pujar_ahora_t2);
				vh.item_subasta_puja_inc_jugador = convertView.findViewById(R.id.inc_jugador_puja);
				vh.item_subasta_puja_tv_nombre_jugador = (TextView) convertView.findViewById(R.id.item_subasta_puja_tv_nombre_jugador);
				vh.item_subasta_puja_iv_decor = (ImageView) convertView.findViewById(R.id.item_subasta_puja_iv_decor);
				vh.item_subasta_puja_iv_posicion = (ImageView) convertView.findViewById(R.id.item_subasta_puja_iv_posicion);
				vh.item_subasta_puja_tv_posicionreal = (TextView) convertView.findViewById(R.id.item_subasta_puja_tv_posicionreal);
				vh.item_subasta_puja_tv_team_value = (TextView) convertView.findViewById(R.id.item_subasta_puja_tv_team_value);
				vh.item_subasta_puja_tv_num_coste = (TextView) convertView.findViewById(R.id.item_subasta_puja_tv_num_coste);
				vh.item_subasta_puja_tv_tiempo = (TextView) convertView.findViewById(R.id.item_subasta_puja_tv_tiempo);
				vh.item_subasta_puja_iv_nivel = (ImageView) convertView.findViewById(R.id.item_subasta_puja_iv_nivel);
				
				vh.item_subastas_general_ed_limitada = convertView.findViewById(R.id.item_subastas_general_ed_limitada);
				vh.item_subastas_general_pujar = convertView.findViewById(R.id.item_subastas_general_pujar);
				
				convertView.setTag(vh);
			}
			else{
				vh = (ViewHolder)convertView.getTag();
			}
			
			// Both countdown tags are cleared first so a recycled row keeps no id from its
			// previous section; updateContadoresUI decides the row type by which tag is set.
			vh.item_subasta_limitada_tv_tiempo_unidades.setTag(null);
			vh.item_subasta_puja_tv_tiempo.setTag(null);
			
			// Limited players use the sale section with a fixed escudos price; everyone else gets
			// the auction section with a running bid.
			if(j.isLimitado()){
				vh.item_subastas_general_ed_limitada.setVisibility(View.VISIBLE);
				vh.item_subastas_general_pujar.setVisibility(View.GONE);
				vh.item_subasta_limitada_inc_jugador.setOnTouchListener(new PlayerTouchListener());
				vh.item_subasta_limitada_inc_jugador.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						loadPujarComprar(j);
					}
				});

				DownloadSkinPlayer.setSkinJugador(vh.item_subasta_limitada_inc_jugador, j);
				Functions.setShieldTeam(j.getId_equipo_real(), vh.item_subasta_limitada_iv_decor, getActivity().getApplicationContext());
				// Limited rows show a level icon from level 1 up, fetched from the CDN by level
				// number, e.g. level 2 loads an icon_level2.png path.
				if(j.getNivel() >= 1){
					vh.item_subasta_limitada_iv_nivel.setVisibility(View.VISIBLE);
					ImageDownloader.setImageCache(Config.config_cdn_base_url+Config.device_type+".icon_level"+j.getNivel()+".png", vh.item_subasta_limitada_iv_nivel);
				}
				else 
					vh.item_subasta_limitada_iv_nivel.setVisibility(View.GONE);

				String nombre = j.getNombre() + " " + j.getApellido();
				vh.item_subasta_limitada_tv_nombre_jugador.setText(nombre.toUpperCase().trim());
				vh.item_subasta_limitada_iv_posicion.setImageResource(Functions.getPosCampoIconId(j.getPosicion()));
				vh.item_subasta_limitada_tv_team_value.setText(Functions.formatearNumero(j.getTotal_fantasy()));
				// Positions 1 and 7 hide the real-position text; INVISIBLE keeps its space so the
				// row layout does not shift.
				if(j.getPosicion() != 1 && j.getPosicion() != 7){
					vh.item_subasta_limitada_tv_posicionreal.setVisibility(View.VISIBLE);
					vh.item_subasta_limitada_tv_posicionreal.setText(j.getPosicionReal());
				}
				else
					vh.item_subasta_limitada_tv_posicionreal.setVisibility(View.INVISIBLE);
				
				vh.item_subasta_limitada_tv_precio_especial.setText(j.getEscudos()+"");
				vh.item_subasta_limitada_iv_comprar.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						// Same buy flow as the card's buy action, but on success the list is
						// rebuilt from receivedData with loadJugadores and populateList instead of
						// a new request.
						if(Usuario.getInstance().getEscudos() >= j.getEscudos()){
							View vConfirma = Layer.inflar(getActivity(), R.layout.inc_alerta_img, null, false);
							if(vConfirma != null){
								vConfirma.setId(R.layout.inc_alerta_img);
								
								vConfirma.findViewById(R.id.inc_alerta_img_rl_jugador).setVisibility(View.VISIBLE);
								((TextView)vConfirma.findViewById(R.id.inc_alerta_img_tv_msg)).setText(Functions.replaceText(Lang.get("subasta", "agregar_a"), j.getNombre()+" "+j.getApellido(), Functions.formatearNumero(j.getEscudos())+" "+Lang.get("comun", "escudos")));
								((TextView)vConfirma.findViewById(R.id.inc_alerta_img_tv_aceptar)).setText(Lang.get("comun", "si"));
								((TextView)vConfirma.findViewById(R.id.inc_alerta_img_tv_cancelar)).setText(Lang.get("comun", "no"));
								
								View inc_jugador_confirm = vConfirma.findViewById(R.id.inc_jugador_confirm);
								DownloadSkinPlayer.setSkinJugador(inc_jugador_confirm, j);
								String nombre = j.getNombre() + " " + j.getApellido();
								((TextView)vConfirma.findViewById(R.id.inc_alerta_img_tv_nombre_jugador)).setText(nombre.toUpperCase().trim());
								
								vConfirma.findViewById(R.id.inc_alerta_iv_cerrar).setOnClickListener(new View.OnClickListener() {
									
									@Override
									public void onClick(View v) {
										miInterfaz.removeLayerById(R.layout.inc_alerta_img);
									}
								});
								vConfirma.findViewById(R.id.inc_alerta_img_tv_cancelar).setOnClickListener(new View.OnClickListener() {
									
									@Override
									public void onClick(View v) {
										miInterfaz.removeLayerById(R.layout.inc_alerta_img);
									}
								});
								vConfirma.findViewById(R.id.inc_alerta_img_tv_aceptar).setOnClickListener(new View.OnClickListener() {
									
									@Override
									public void onClick(View v) {
										miInterfaz.removeLayerById(R.layout.inc_alerta_img);
										
										Runnable rPujar = new Runnable() {
											@Override
											public void run() {
												if(ErrorManager.getInstance().check(receivedData)){
													receivedData = lastReceivedData;
													
													loadDatos();
													miInterfaz.removeLayerById(R.layout.inc_alerta_img);
													miInterfaz.removeLayerById(R.layout.inc_ficha_jugador);
												}
												else{
													miInterfaz.removeLayerById(R.layout.inc_ficha_jugador);
													SubastasPush.showCoinsBuyed(j, (MainActivity) miInterfaz, Functions.formatearNumero(j.getEscudos()));
													loadJugadores();
													populateList();

													if (Config.config_appflyer_abierto ){
														AppsFlyerLib.sendTrackingWithEvent(getActivity(), Config.config_appflyer_key, "loyal_user_buy_player", "");
													}
												}
											}
										};
										ConnectToServerAsyncTask pujarAT = new ConnectToServerAsyncTask();
										pujarAT.execute(new Connect_Holder("subastas.php", "op=comprar&id_jugador="+j.getIdJugador(), 2,
												null, rPujar));
									}
								});
								
								miInterfaz.setLayer(vConfirma);
								// Brings the dialog above the other layers and forces its parent
								// to lay out and redraw.
								vConfirma.bringToFront();
								((View)vConfirma.getParent()).requestLayout();
								((View)vConfirma.getParent()).invalidate();
							}
						}
						else
							ErrorHandler.loadErrorNoEscudos((MainActivity)miInterfaz);
						
					}
				});
				
				// Shows the price without the discount next to the special price.
				vh.item_subasta_limitada_tv_precio_original.setText(j.getEscudos_sin()+"");

				vh.item_subasta_limitada_tv_tiempo_unidades.setTag(j.getId());
				// A fecha_limited of 0 means no timer, so the remaining unit count is shown;
				// otherwise the time left is formatted.
				if(j.getFecha_limited() == 0){
					vh.item_subasta_limitada_tv_tiempo_unidades.setText(j.getUnidades()+" "+Lang.get("comun", "unidades_2"));
				}
				else{
					vh.item_subasta_limitada_tv_tiempo_unidades.setText(Functions.getFormatedTime(j.getFecha_limited()));
				}
			}
			else{
				vh.item_subastas_general_ed_limitada.setVisibility(View.GONE);
				vh.item_subastas_general_pujar.setVisibility(View.VISIBLE);

				DownloadSkinPlayer.setSkinJugador(vh.item_subasta_puja_inc_jugador, j);
				Functions.setShieldTeam(j.getId_equipo_real(), vh.item_subasta_puja_iv_decor, getActivity().getApplicationContext());
				// Auction rows show the level icon only above level 1, unlike limited rows, which
				// start at 1.
				if(j.getNivel() > 1){
					vh.item_subasta_puja_iv_nivel.setVisibility(View.VISIBLE);
					ImageDownloader.setImageCache(Config.config_cdn_base_url+Config.device_type+".icon_level"+j.getNivel()+".png", vh.item_subasta_puja_iv_nivel);
				}
				else 
					vh.item_subasta_puja_iv_nivel.setVisibility(View.GONE);

				String nombre = j.getNombre() + " " + j.getApellido();
				vh.item_subasta_puja_tv_nombre_jugador.setText(nombre.toUpperCase().trim());
				vh.item_subasta_puja_iv_posicion.setImageResource(Functions.getPosCampoIconId(j.getPosicion()));
				vh.item_subasta_puja_tv_team_value.setText(Functions.formatearNumero(j.getTotal_fantasy()));
				vh.item_subasta_puja_tv_pujar_ahora.setText(Lang.get("subasta", "pujar_ahora"));
				if(j.getPosicion() != 1 && j.getPosicion() != 7){
					vh.item_subasta_puja_tv_posicionreal.setVisibility(View.VISIBLE);
					vh.item_subasta_puja_tv_posicionreal.setText(j.getPosicionReal());
				}
				else
					vh.item_subasta_puja_tv_posicionreal.setVisibility(View.INVISIBLE);

				View.OnClickListener oclFichaJugador = new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						loadPujarComprar(j);
					}
				};
				vh.item_subasta_puja_inc_jugador.setOnTouchListener(new PlayerTouchListener());
				vh.item_subasta_puja_inc_jugador.setOnClickListener(oclFichaJugador);
				vh.item_subasta_puja_tv_pujar_ahora.setOnClickListener(oclFichaJugador);

				// fin_subasta holds the seconds left; at 0 or below the bid-now button is hidden.
				vh.item_subasta_puja_tv_tiempo.setText(Functions.getFormattedTextFromSecsChrono(j.getFin_subasta()));
				
				if(j.getFin_subasta() <= 0)
					vh.item_subasta_puja_tv_pujar_ahora.setVisibility(View.GONE);
				else
					vh.item_subasta_puja_tv_pujar_ahora.setVisibility(View.VISIBLE);
				vh.item_subasta_puja_tv_tiempo.setTag(j.getId());
				vh.item_subasta_puja_tv_pujar_ahora.setText(Lang.get("subasta", "pujar_ahora"));
				vh.item_subasta_puja_tv_pujar_ahora_t1.setVisibility(View.GONE);
				vh.item_subasta_puja_tv_pujar_ahora_t2.setVisibility(View.GONE);
				
				
				// Estado 0 shows the next price and a bid-now button; estado 1 shows the current
				// price with the yourbid background and two status texts; estado 2 shows the next
				// price with the overcome background and a button to bid again.
				if(j.getEstado_puja() == 0){
					vh.item_subasta_puja_tv_num_coste.setText(Functions.formatearNumero(j.getPrecio_siguiente()));
					vh.item_subasta_puja_tv_pujar_ahora.setBackgroundResource(R.drawable.ff_freeagents_button_bidnow);
					vh.item_subasta_puja_tv_pujar_ahora.setVisibility(View.VISIBLE);
					vh.item_subasta_puja_tv_pujar_ahora.setOnClickListener(new View.OnClickListener() {
						
						@Override
						public void onClick(View v) {
							loadPujarComprar(j);
						}
					});
				}
				else if(j.getEstado_puja() == 1){
					vh.item_subasta_puja_tv_num_coste.setText(Functions.formatearNumero(j.getPrecio_actual()));
					vh.item_subasta_puja_tv_pujar_ahora.setBackgroundResource(R.drawable.ff_freeagents_yourbid);
					vh.item_subasta_puja_tv_pujar_ahora.setText("");
					
					vh.item_subasta_puja_tv_pujar_ahora_t1.setVisibility(View.VISIBLE);
					vh.item_subasta_puja_tv_pujar_ahora_t2.setVisibility(View.VISIBLE);
					vh.item_subasta_puja_tv_pujar_ahora_t1.setText(Lang.get("subasta", "tu_tienes"));
					vh.item_subasta_puja_tv_pujar_ahora_t2.setText(Lang.get("subasta", "ultima_puja"));
				}
				else if(j.getEstado_puja() == 2){
					vh.item_subasta_puja_tv_num_coste.setText(Functions.formatearNumero(j.getPrecio_siguiente()));
					vh.item_subasta_puja_tv_pujar_ahora.setBackgroundResource(R.drawable.ff_freeagents_button_overcome);
					vh.item_subasta_puja_tv_pujar_ahora.setText("");
					vh.item_subasta_puja_tv_pujar_ahora.setOnClickListener(new View.OnClickListener() {
						
						@Override
						public void onClick(View v) {
							loadPujarComprar(j);
						}
					});
					
					vh.item_subasta_puja_tv_pujar_ahora_t1.setVisibility(View.VISIBLE);
					vh.item_subasta_puja_tv_pujar_ahora_t2.setVisibility(View.VISIBLE);
					vh.item_subasta_puja_tv_pujar_ahora_t1.setText(Lang.get("subasta", "puja_superada"));
					vh.item_subasta_puja_tv_pujar_ahora_t2.setText(Lang.get("subasta", "vuelve_pujar"));
				}
				
				// Slides the row in from 100dp to the left while fading it in; it runs each time
				// an auction row is bound, including when a recycled row is reused.
				new SimpleAnimation().newAnimation(convertView, "translationX", -getResources().getDimension(R.dimen._100dp), 0).addAnimation("alpha", 0, 1).playWithLast().start();
			}
			return convertView;
		}
		
		/**
		 * Rebuilds list from listaCompleta. A player is kept when the filtered position is 0 (all)
		 * or equals his position, and, while myBidsFilter is on, his estado_puja is 1 or 2. The
		 * label is shown when nothing is kept.
		 */
		public void updateFilteredPlayers(View label){
			// With no auctions at all, list and misPujas are left as they are; in the normal
			// reload path loadJugadores has already emptied them.
			if(listaCompleta.size() == 0){
				label.setVisibility(View.VISIBLE);
			}
			else{
				clear();
				
				for(int i = 0; i < listaCompleta.size(); i++){
					Jugador j = listaCompleta.get(i);
					
					if((filter.getFilteredPosition() == 0 || filter.getFilteredPosition() == j.getPosicion())
							&& 
							(
								(myBidsFilter && ((j.getEstado_puja() == 1 || j.getEstado_puja() == 2)))
								||
								(!myBidsFilter)
							)
					)
						list.add(j);
					
					// Counted for every player, filtered or not, so the badge shows all of the
					// user's bids.
					if(j.getEstado_puja() == 1 || j.getEstado_puja() == 2)
						misPujas++;
						
				}
				
				if(list == null || list.size() == 0)
					label.setVisibility(View.VISIBLE);
				else
					label.setVisibility(View.GONE);
			
			}
		}
		
		/**
		 * Called once per second from the Timer thread. Limited and legend players count down
		 * fecha_limited, others fin_subasta; only values above 0 are lowered. Example: fin_subasta
		 * 2 becomes 1, then 0 on the next tick, which sends one update message; later ticks leave
		 * 0 alone and send nothing.
		 */
		public synchronized void decrementarContadores(Handler h){
			// Holds the fragment's lock so loadJugadores and populateList cannot rebuild
			// listaCompleta during the loop.
			synchronized(Subastas.this){
			for(Jugador j : listaCompleta){
				if(j.isLimitado() || j.isLeyenda()){
					if(j.getFecha_limited() > 0){
						j.setFecha_limited(j.getFecha_limited()-1);
						if(j.getFecha_limited() == 0){
							Message msg = new Message();
							// Message.getData creates the Bundle on first use; the handler reloads
							// only when the "update" flag is true.
							msg.getData().putBoolean("update", true); 
							h.sendMessage(msg);
						}
					}
				}
				else{
				  if(j.getFin_subasta() > 0){
					j.setFin_subasta(j.getFin_subasta()-1);
					if(j.getFin_subasta() == 0){
						Message msg = new Message();
						msg.getData().putBoolean("update", true); 
						h.sendMessage(msg);
					}
				  }
				}
			}
			}
		}
		
		/**
		 * Walks the ListView's currently attached rows, finds each row's player by the id tagged
		 * in its countdown view, and posts the new text to that view. It also refreshes, or
		 * closes, the open player card.
		 */
		public synchronized void updateContadoresUI(ListView lv){
			for (int i = 0; i < lv.getChildCount(); i++) {
				View hijo = lv.getChildAt(i);
				if(hijo != null){
					if(hijo.findViewById(R.id.item_subasta_puja_tv_tiempo).getTag() != null){
						final TextView display = (TextView)hijo.findViewById(R.id.item_subasta_puja_tv_tiempo);
						// The tag holds the player's getId, set in getView.
						int key = Integer.parseInt(display.getTag().toString());
						final Jugador j = getJugadorFromId(key);
						if (display != null) {
					        display.post(new Runnable() {
					            public void run() {
						    		if(display != null){
							      		try{
							      			// Formatting runs inside a try so an exception in one
							      			// row's update is printed and does not stop the view's
							      			// message queue.
							      			display.setText(Functions.getAuctionSecsChrono(j.getFin_subasta()));
						    			}catch(Exception e){
						    				e.printStackTrace();
						    			}
						    		}
					            }
					        });
					    }
					}	
					else if(hijo.findViewById(R.id.item_subasta_limitada_tv_tiempo_unidades).getTag() != null){
						final TextView display = (TextView)hijo.findViewById(R.id.item_subasta_limitada_tv_tiempo_unidades);
						int key = Integer.parseInt(display.getTag().toString());
						final Jugador j = getJugadorFromId(key);
						// nothing to count down: skip this row entirely
						if(j == null || (j.getFecha_limited() <= 0 && j.getUnidades() == 0)
								|| (j.getFecha_limited() == 0 && j.getUnidades() > 0))
							continue;
						if (display != null) {
					        display.post(new Runnable() {
					            public void run() {
					      		if(display != null){
						      		try{
						      			display.setText(Functions.getFormattedTextFromSecsChrono(j.getFecha_limited()));
					    			}catch(Exception e){
					    				e.printStackTrace();
					    			}
					    		}
					            }
					        });
					    }
					}
					
					// Checked inside the row loop, so the card is refreshed once per attached row
					// and only while the list has at least one.
					if(miInterfaz.getLastLayer() != null && miInterfaz.getLastLayer().getId() == R.layout.inc_ficha_jugador){
						int key = Integer.parseInt(layerView.findViewById(R.id.inc_ficha_jugador_fichajes_tv_tiempo_unidades).getTag().toString());
						final Jugador j = getJugadorFromId(key);
						if(j == null)
							continue;
						if(!j.isLimitado() && !j.isLeyenda()){
							// An auction that has ended closes the card on the UI thread; the
							// return ends this tick's whole loop.
							if(j.getFin_subasta() <= 0){
								getActivity().runOnUiThread(new Runnable() {
									
									@Override
									public void run() {
										miInterfaz.removeLayerById(R.layout.inc_ficha_jugador);
									}
								});
								return;
							}
					        ((TextView)layerView.findViewById(R.id.inc_ficha_jugador_fichajes_tv_tiempo_unidades)).post(new Runnable() {
					            public void run() {
									if(layerView != null && j != null){
										TextView display2 = (TextView)layerView.findViewById(R.id.inc_ficha_jugador_fichajes_tv_tiempo_unidades);
										if(display2 != null)
											((TextView)layerView.findViewById(R.id.inc_ficha_jugador_fichajes_tv_tiempo_unidades)).setText(Functions.getAuctionSecsChrono(j.getFin_subasta()));
									}
					            }
					        });
						}
						else if(j.getFecha_limited() <= 0 && j.getUnidades() == 0){
							getActivity().runOnUiThread(new Runnable() {
								
								@Override
								public void run() {
									miInterfaz.removeLayerById(R.layout.inc_ficha_jugador);
								}
							});
						}
						else if(j.getFecha_limited() > 0){
					        ((TextView)layerView.findViewById(R.id.inc_ficha_jugador_fichajes_tv_tiempo_unidades)).post(new Runnable() {
					            public void run() {
									if(layerView != null && j != null){
										TextView display2 = (TextView)layerView.findViewById(R.id.inc_ficha_jugador_fichajes_tv_tiempo_unidades);
										if(display2 != null)
											((TextView)layerView.findViewById(R.id.inc_ficha_jugador_fichajes_tv_tiempo_unidades)).setText(Functions.getAuctionSecsChrono(j.getFecha_limited()));
									}
					            }
					        });
						}
					}
				}
			}
		}
		
		/**
		 * Linear search of the filtered list by getId; returns null when the player is not in it.
		 * Example: ids [5, 9, 12] and id 9 stop at index 1, while id 7 scans all three and returns
		 * null.
		 */
		public Jugador getJugadorFromId(int id){
			boolean encontrado = false;
			int i = 0;
			while(!encontrado && (i < list.size())){
				if(list.get(i).getId() == id)
					encontrado = true;
				else
					i++;
			}
			
			if(encontrado)
				return list.get(i);
			return null;
		}
		
	}
	
}
