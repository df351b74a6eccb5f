/*
 * Shows the in-game shop as a layer over an empty fragment view. The flow is: onActivityCreated
 * asks the server for the shop data. The first successful response builds the shop layer and
 * starts a one-second Timer. Every response is parsed into listaCompleta, and TiendaAdapter
 * filters that list by the current tab (actual) into the grid. The timer counts down limited-time
 * items, and when one reaches zero it posts a message to mHandler, which repeats the whole load. A
 * purchase goes through a confirmation dialog and a second request. Its response is parsed the
 * same way and refreshes the grid and header. onDestroyView stops the timer and drops the list.
 */
package com.fennenex.core;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fennenex.commons.CommonFragment;
import com.fennenex.commons.Dialogs;
import com.fennenex.commons.Layer;
import com.fennenex.connect.Connect_Holder;
import com.fennenex.data.Config;
import com.fennenex.data.Empleados;
import com.fennenex.data.Equipamiento;
import com.fennenex.data.Lang;
import com.fennenex.data.Usuario;
import com.fennenex.error.ErrorHandler;
import com.fennenex.imagedownloader.ImageDownloader;
import com.fennenex.imagedownloader.ImageOptions;
import com.fennenex.lib.animations.Flip3dAnimation;
import com.fennenex.lib.animations.SimpleAnimation;
import com.fennenex.lib.error.ErrorManager;
import com.fennenex.nflpamanager14.R;
import com.fennenex.tools.Functions;
import com.gameanalytics.android.GameAnalytics;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;

/**
 * Relies on receivedData, lastReceivedData, rError, miInterfaz and idr from CommonFragment; the
 * response Runnables below read receivedData after each request completes.
 */
public class Tienda extends CommonFragment{
	/**
	 * Built with no Looper argument in onActivityCreated, so it is bound to the thread that runs
	 * that callback. Reloads asked for by the Timer thread therefore run there rather than on the
	 * timer thread.
	 */
	private Handler mHandler;
	int submenuHeight;
	
	/**
	 * Filter codes kept in actual. add() maps them to item positions: QB to 1, OL to 2, BR to 3,
	 * DL to 4, LB to 5, DB to 6 and PK to 7. Items with position 0 appear under every equipment
	 * filter.
	 */
	public static final int K_GENERAL = 1;
	public static final int K_EQUIP_ALL = 2;
	public static final int K_EQUIP_QB = 3;
	public static final int K_EQUIP_OL = 4;
	public static final int K_EQUIP_BR = 5;
	public static final int K_EQUIP_PK = 6;
	public static final int K_EQUIP_DL = 7;
	public static final int K_EQUIP_LB = 8;
	public static final int K_EQUIP_DB = 9;
	
	/**
	 * Argument key for the initial filter; a missing key or missing arguments fall back to
	 * K_GENERAL.
	 */
	public static final String ACTUAL = "actual";
	
	/*Cosas especiales de la tienda*/
	public static final String VERDE = "#3cbb47";
	public static final String ROJO = "#cc3333";
	/**
	 * One adapter for the fragment's whole life; reloads refill its list through add() instead of
	 * replacing it.
	 */
	private TiendaAdapter tiendaAdapter = new TiendaAdapter();
	
	/**
	 * Current filter, one of the K_ codes. It is read by add(), anyadirVacio() and the tab click
	 * handlers.
	 */
	private int actual;	
	
	/**
	 * Timer that runs tt once per second. It is created when the shop layer is first built and
	 * cancelled in onDestroyView.
	 */
	private Timer t;
	private TimerTask tt;
	/**
	 * Header block inside the shop layer. It stays null until loadTiendaView runs, and
	 * updateHeader skips its own fields while it is null.
	 */
	private View vHeader;
	
	/**
	 * Every item from the last parsed response, before filtering. The adapter's list holds
	 * references to these same objects, so countdown changes made here show in the grid. It is set
	 * to null in onDestroyView.
	 */
	private List<Equipamiento> listaCompleta = new ArrayList<>();
	/**
	 * Static helper that fills the cash, coins, energy ("current/max") and team value texts of any
	 * view holding those ids from the Usuario singleton. updateHeader does the same on vHeader and
	 * also tints the team value.
	 */
	public static void updateCabeceraTienda(View vTienda){
		((TextView)vTienda.findViewById(R.id.tienda_tv_cash)).setText(Functions.formatearNumero(Usuario.getInstance().getPresupuesto()));
		((TextView)vTienda.findViewById(R.id.tienda_tv_coins)).setText(Functions.formatearNumero(Usuario.getInstance().getEscudos()));
		((TextView)vTienda.findViewById(R.id.tienda_tv_energy)).setText(Usuario.getInstance().getEnergia() + "/" + Usuario.getInstance().getEnergiaMaxima());
		((TextView)vTienda.findViewById(R.id.tienda_tv_value)).setText(Functions.formatearNumero(Usuario.getInstance().getTeamValue()));
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Only a placeholder view is returned; the visible shop is the separate layer added with
		// miInterfaz.setLayer in loadTiendaView.
		return inflater.inflate(R.layout.vacio, container, false);
	}
	/**
	 * Stays false until the shop layer has been inflated. Later reloads, such as those from the
	 * countdown handler, then reuse that layer instead of stacking a new one.
	 */
	private boolean primeraCarga = false;
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Reads the filter before loadDatos, because add() uses actual when the first response
		// arrives.
		if(getArguments() != null) actual = getArguments().getInt(ACTUAL, K_GENERAL);
		else actual = K_GENERAL;
		
		// Starts the first request. The handler is created right after, and only the timer uses
		// it; the timer is built inside the response callback.
		loadDatos();
		
		mHandler = new Handler() {	
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				// Only messages whose data bundle carries update=true trigger a reload;
				// decrementarContadores sends exactly that.
				if(msg.getData() != null && msg.getData().getBoolean("update"))
					loadDatos();
	        }
	    };
	}
	
	/**
	 * Sends op=dame_datos to tienda.php with rError for failures and rDatos for the result. When
	 * the fragment is already built, this is the full refresh path.
	 */
	private void loadDatos(){
		Runnable rDatos = new Runnable() {
			@Override
			public void run() {
				// si ha habido error
				if (ErrorManager.getInstance().check(receivedData)) {
					miInterfaz.finishFragment();
				} else {
					View v=null;
					// Only the first successful load builds the layer. On later loads v stays
					// null, so populateList leaves the submenu and scroll position alone.
					if(primeraCarga==false){
						v = loadTiendaView();
					}
					// Must come before populateList, since add() filters listaCompleta, which this
					// call rebuilds from receivedData.
					loadEquipamientos();
					populateList(v);
				}
			}
		};
		
	    ConnectToServerAsyncTask datosAT = new ConnectToServerAsyncTask();
	    datosAT.execute(new Connect_Holder("tienda.php", "op=dame_datos", 2, rError, rDatos));
	}
	
	/**
	 * Inflates the shop layer once and wires timer, texts, grid, close button and tabs. It returns
	 * null and finishes the fragment if inflation fails.
	 */
	private View loadTiendaView() {
		final View vShop = Layer.inflar(getActivity(), R.layout.tienda, null, false);
		if (vShop == null) {
			miInterfaz.finishFragment();
			return null;
		} else {
			primeraCarga=true;
			// The layer's id is set to the layout id so that removeLayerById(R.layout.tienda) on
			// close can find it.
			vShop.setId(R.layout.tienda);
			
			final View vShopRef = vShop;
			// Runs on the Timer's own thread. It lowers every countdown by one second and then
			// refreshes the visible countdown texts. updateContadoresUI posts those writes to each
			// view, so no view is touched from this thread.
			tt = new TimerTask() {
				  @Override
				  public synchronized void run() {
					  if(tiendaAdapter != null){
						  tiendaAdapter.decrementarContadores(mHandler);
						  tiendaAdapter.updateContadoresUI((GridView) vShopRef.findViewById(R.id.tienda_gv));
					  }
				  }
			};
			t = new Timer();
			// A delay of 0 runs the first tick at once, then one tick every 1000 ms.
			t.scheduleAtFixedRate(tt, 0, 1000);
			// Marks tab index 0 as active and the other tabs as inactive.
			setTabActive(vShop, 0);
			
			loadTextosTienda(vShop);
			
			GridView gv = (GridView) vShop.findViewById(R.id.tienda_gv);
			gv.setAdapter(tiendaAdapter);
			
			vShop.findViewById(R.id.tienda_iv_cerrar).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View vv) {
					// The layer is removed by id before the fragment finishes; finishing the
					// fragment alone does not take down the layer added with setLayer.
					miInterfaz.removeLayerById(R.layout.tienda);
					miInterfaz.finishFragment(); 
				}
			});			
			
			addListeners(vShop);
			
			miInterfaz.setLayer(vShop);
			
			/*CABECERA*/
			vHeader = vShop.findViewById(R.id.cabecera_02_ll_up);
			// false is passed on through to super.updateHeader, so the first fill of the header is
			// not animated.
			updateHeader(false);
		}		
		return vShop;
	}
	/**
	 * Calls the parent version, then fills this shop's own header from Usuario and tints the team
	 * value with the colour of Config.id_franquicia.
	 */
	public void updateHeader(boolean anim){
		super.updateHeader(anim);
		if(vHeader != null){
			((TextView)vHeader.findViewById(R.id.tienda_tv_cash)).setText(Functions.formatearNumero(Usuario.getInstance().getPresupuesto()));
			((TextView)vHeader.findViewById(R.id.tienda_tv_coins)).setText(Functions.formatearNumero(Usuario.getInstance().getEscudos()));
			((TextView)vHeader.findViewById(R.id.tienda_tv_energy)).setText(Usuario.getInstance().getEnergia() + "/" + Usuario.getInstance().getEnergiaMaxima());
			((TextView)vHeader.findViewById(R.id.tienda_tv_value)).setText(Functions.formatearNumero(Usuario.getInstance().getTeamValue()));
			((TextView)vHeader.findViewById(R.id.tienda_tv_value)).setTextColor(Functions.getColorPrincipalTeam(Config.id_franquicia));
		}
	}
	
	/**
	 * Switches the filter and rebuilds the grid. K_GENERAL (1) lights tab 0 and every equipment
	 * code lights tab 1. Passing v makes populateList also hide the submenu and scroll to the top.
	 */
	private void setFilter(View v, int type){
		actual = type;
		setTabActive(v, type == 1 ? 0 : 1);
		populateList(v);
	}
	
	/**
	 * Each child of tienda_ll_sections must be a RelativeLayout whose child 0 is the button
	 * ImageView and child 1 its label. For example, id 1 paints the second tab in the team colour
	 * with the "on" image and white text, and every other tab black with grey text.
	 */
	private void setTabActive(View v, int id){
		LinearLayout ll = (LinearLayout) v.findViewById(R.id.tienda_ll_sections);
		for(int i = 0; i < ll.getChildCount(); i++){
			ImageView btn = (ImageView) ((RelativeLayout) ll.getChildAt(i)).getChildAt(0);
			TextView btn_text = (TextView) ((RelativeLayout) ll.getChildAt(i)).getChildAt(1);
			if(i == id){
				btn.setBackgroundColor(Functions.getColorPrincipalTeam());
				btn.setImageResource(R.drawable.ff_store_button_on);
				btn_text.setTextColor(getResources().getColor(R.color.white));
			}else{
				btn.setBackgroundResource(R.color.black);
				btn.setImageResource(R.drawable.ff_store_button_off);
				btn_text.setTextColor(getResources().getColor(R.color.nfl_grey3));
			}
		}
	}
	
	/**
	 * The general tab hides the submenu; if it is already active it just scrolls the grid to the
	 * top. The equipment tab first switches from general to K_EQUIP_ALL, and only on later taps
	 * opens or closes the position submenu. Each submenu row applies its own filter.
	 */
	private void addListeners(final View v) {
		//General
		((RelativeLayout) v.findViewById(R.id.tienda_rl_tab_general)).getChildAt(0).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View vv) {
				// Hidden on every tap of the general tab, so an open submenu never stays over the
				// general list.
				v.findViewById(R.id.tienda_ll_equipamientos_submenu).setVisibility(View.GONE);
				if(actual == K_GENERAL){
					((GridView) v.findViewById(R.id.tienda_gv)).scrollTo(0, 0);
				}else{
					setFilter(v, K_GENERAL);
				}
			}
		});
		
		//Equipamientos
		final View submenu = v.findViewById(R.id.tienda_ll_equipamientos_submenu);
		((RelativeLayout) v.findViewById(R.id.tienda_rl_tab_equipamientos)).getChildAt(0).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View vv) {
				// From general, the first tap goes straight to the full equipment list; the
				// submenu only toggles once an equipment filter is already active.
				if(actual == K_GENERAL){
					setFilter(v, K_EQUIP_ALL);
				}else{
					if(submenu.getVisibility() == View.VISIBLE){
						submenu.setVisibility(View.GONE);
					}else{
						submenu.setVisibility(View.VISIBLE);
						// Opening animates the submenu height from 0 to the 300dp dimension over
						// 300 ms with deceleration; closing is immediate.
						new SimpleAnimation().newAnimation(submenu, "height", 0f, getResources().getDimension(R.dimen._300dp)).setDuration(300).setInterpolator(SimpleAnimation.INTERPOLATOR_DECELERATE).start();
					}
				}
			}
		});
		
		//TODOS
		v.findViewById(R.id.tienda_tv_equipamientos_todos).setOnClickListener(dropdowListener(v, K_EQUIP_ALL));
		//QB
		v.findViewById(R.id.tienda_tv_equipamientos_qb).setOnClickListener(dropdowListener(v, K_EQUIP_QB));
		//OL
		v.findViewById(R.id.tienda_tv_equipamientos_ol).setOnClickListener(dropdowListener(v, K_EQUIP_OL));
		//BR
		v.findViewById(R.id.tienda_tv_equipamientos_br).setOnClickListener(dropdowListener(v, K_EQUIP_BR));
		//PK
		v.findViewById(R.id.tienda_tv_equipamientos_pk).setOnClickListener(dropdowListener(v, K_EQUIP_PK));
		//DL
		v.findViewById(R.id.tienda_tv_equipamientos_dl).setOnClickListener(dropdowListener(v, K_EQUIP_DL));
		//LB
		v.findViewById(R.id.tienda_tv_equipamientos_lb).setOnClickListener(dropdowListener(v, K_EQUIP_LB));
		//DB
		v.findViewById(R.id.tienda_tv_equipamientos_db).setOnClickListener(dropdowListener(v, K_EQUIP_DB));
		
		
	}
	
	/**
	 * Rebuilds the adapter list from listaCompleta for the current filter and redraws it. With a
	 * non-null view it also closes the submenu and smooth-scrolls to the first item. The purchase
	 * path passes null to keep the scroll position.
	 */
	private void populateList(View v){
		tiendaAdapter.add();
		tiendaAdapter.notifyDataSetChanged();
		
		if(v != null){
			v.findViewById(R.id.tienda_ll_equipamientos_submenu).setVisibility(View.GONE);
			((GridView) v.findViewById(R.id.tienda_gv)).smoothScrollToPosition(0);
		}
	}
	
	/**
	 * Shows a confirmation whose text holds the item name, formatted cost and a currency word:
	 * "escudos" for tipo 1, "cash" for anything else. Accepting sends op=comprar with the item id
	 * and tipo 1 for general items or 2 for equipment, with no error Runnable. Cancelling only
	 * removes the alert layer.
	 */
	private void comprarItem(final Equipamiento e){
		View vconfirmacion = Dialogs.createViewConfirm(getActivity(), Lang.get("alertas", "compra"), Functions.replaceText(Lang.get("tienda", "aviso_equipamiento"), e.getNombre(), Functions.formatearNumero(e.getCoste()), Lang.get("comun", e.getTipo() == 1 ? "escudos" : "cash")), 0, Empleados.TYPE_DIRECTIVO, Empleados.MAXLEVEL_DIRECTIVO, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The alert layer is removed before the request, so the dialog cannot be confirmed
				// twice while the purchase is in flight.
				miInterfaz.removeLayerById(R.layout.inc_alerta);
				
				Runnable rBuy = new Runnable() {
					@Override
					public void run() {
						//si ha habido error
						if (ErrorManager.getInstance().check(receivedData))
							receivedData = lastReceivedData;
						else {
							// GAME ANALYTICS
							if(Config.config_gameanalytics_abierto){
								// Analytics event names depend on currency (tipo 1 coins, tipo 2
								// cash) and on whether the item is general. Cost is the value and
								// the item id the label, so for example a 50-coin general item
								// sends CoinsGastadas:TiendaGeneral with 50.
								if(e.getTipo()==1){
									if(e.isGeneral()){
										GameAnalytics.newDesignEvent("CoinsGastadas:TiendaGeneral", e.getCoste(), e.getId()+"", 0, 0, 0);
									}else{
										GameAnalytics.newDesignEvent("CoinsGastadas:Equipamiento", e.getCoste(), e.getId()+"", 0, 0, 0);
									}
								}else if(e.getTipo()==2){
									if(e.isGeneral()){
										GameAnalytics.newDesignEvent("CashGastado:TiendaGeneral", e.getCoste(), e.getId()+"", 0, 0, 0);
									}else{
										GameAnalytics.newDesignEvent("CashGastado:Equipamiento", e.getCoste(), e.getId()+"", 0, 0, 0);										
									}
								}								
							}
							
							// Re-parses receivedData, which now holds the purchase response. If
							// that response has none of the general, equipamientos or limited
							// arrays, listaCompleta keeps its previous contents.
							loadEquipamientos();
							loadNuevoItem(receivedData.optJSONObject("datos").optJSONObject("mensaje"));
							populateList(null);
							// true is passed on through to super.updateHeader after the purchase.
							updateHeader(true);
						}
					}
				};
				ConnectToServerAsyncTask buyAT = new ConnectToServerAsyncTask();
				buyAT.execute(new Connect_Holder("tienda.php", "op=comprar&id=" + e.getId() + "&tipo=" + (e.isGeneral() ? "1" : "2"), 2, null, rBuy));
			}
		}, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				miInterfaz.removeLayerById(R.layout.inc_alerta);
			}
		});
		miInterfaz.setLayer(vconfirmacion);
	}
	
	/**
	 * Builds one click listener per submenu row, each bound to its own filter code, so the
	 * listeners don't share mutable state.
	 */
	private View.OnClickListener dropdowListener(final View v, final int type){
		return new View.OnClickListener() {
			@Override
			public void onClick(View vv) {
				setFilter(v, type);
			}
		};
	}
	
	/**
	 * Flips between two stacked views in two halves of duration/2 each; the shop always uses 600,
	 * so each half is 300 ms. Whichever view is visible turns from 0 to ±90 degrees, is hidden,
	 * and the other view is shown and turns from ∓90 back to 0. So the direction depends on which
	 * side was showing, not on the argument order.
	 */
	private void flipViews(View vorigen_o, View vdestino_o, int duration) {
		boolean izquierda = vorigen_o.getVisibility() == View.VISIBLE;
		int angulo_a = izquierda ? 0 : 0;
		int angulo_b = izquierda ? -90 : 90;
		int angulo_a2 = izquierda ? 90 : -90;
		
		// If the first argument is not visible, the roles swap. The visible second view turns 0→90
		// and the first comes back from -90, so a double tap still starts from the face on screen.
		final View vorigen = izquierda ? vorigen_o : vdestino_o;
		final View origenRef = vorigen;
		final int angleStart = angulo_a;
		final int angleEnd = angulo_b;
		final View vdestino = izquierda ? vdestino_o : vorigen_o;
		final int angleStart2 = angulo_a2;
		
		// Posted so that width and height are measured before being used as the rotation pivot;
		// reading them directly could give 0 on a view that has just been laid out.
		vorigen.post(new Runnable() {
			@Override
			public void run() {
				final float x = origenRef.getWidth() / 2.0f;
				final float y = origenRef.getHeight() / 2.0f;

				Flip3dAnimation r = new Flip3dAnimation(angleStart, angleEnd, x, y, true);
				r.setDuration(duration / 2);
				r.setInterpolator(new LinearInterpolator());

				r.setAnimationListener(new Animation.AnimationListener() {
					@Override	public void onAnimationStart(Animation animation) { }
					@Override	public void onAnimationRepeat(Animation animation) { }
					@Override	public void onAnimationEnd(Animation animation) {
						origenRef.setVisibility(View.GONE);
						vdestino.setVisibility(View.VISIBLE);
						Flip3dAnimation r = new Flip3dAnimation(angleStart2, 0, x, y, true);
						r.setDuration(duration / 2);
						r.setInterpolator(new LinearInterpolator());
						// Only the second half keeps its end state, so the shown face stays at 0
						// degrees; the hidden face is GONE and needs no fill.
						r.setFillAfter(true);
						vdestino.startAnimation(r);
					}
				});

				origenRef.startAnimation(r);
			}
		});
	}
	
	/**
	 * Sets all fixed texts of the layer from Lang. The equipment tab's label is read as child 2 of
	 * its RelativeLayout, while the general tab's label is child 1, so the two tab layouts must
	 * keep those child orders.
	 */
	private void loadTextosTienda(final View v) {
		// Pestañas
		((TextView) ((RelativeLayout) v.findViewById(R.id.tienda_rl_tab_general)).getChildAt(1)).setText(Lang.get("comun", "general"));
		((TextView) ((RelativeLayout) v.findViewById(R.id.tienda_rl_tab_equipamientos)).getChildAt(2)).setText(Lang.get("comun", "equipamientos"));

		// Título
		((TextView) v.findViewById(R.id.tienda_tv_title)).setText(Lang.get("seccion", "tienda"));

		// Submenu de equipamiento
		((TextView) v.findViewById(R.id.tienda_tv_equipamientos_todos)).setText(Lang.get("comun", "todos"));
		((TextView) v.findViewById(R.id.tienda_tv_equipamientos_qb)).setText(Lang.get("comun", "quarterback"));
		((TextView) v.findViewById(R.id.tienda_tv_equipamientos_ol)).setText(Lang.get("comun", "offensive_line"));
		((TextView) v.findViewById(R.id.tienda_tv_equipamientos_pk)).setText(Lang.get("comun", "kicker"));
		((TextView) v.findViewById(R.id.tienda_tv_equipamientos_br)).setText(Lang.get("comun", "back_receivers"));
		((TextView) v.findViewById(R.id.tienda_tv_equipamientos_db)).setText(Lang.get("comun", "defensive_backs"));
		((TextView) v.findViewById(R.id.tienda_tv_equipamientos_lb)).setText(Lang.get("comun", "linebackers"));
		((TextView) v.findViewById(R.id.tienda_tv_equipamientos_dl)).setText(Lang.get("comun", "defensive_line"));
	}
	
	@Override
	public void onStart(){
		super.onStart();
	}
	
	@Override
	public void onStop(){
		super.onStop();
	}
	
	/**
	 * Counts the limited items that the current filter will show. Under K_GENERAL these are the
	 * ones with tipo_limitado 1; under K_EQUIP_ALL those with tipo_limitado 2; under a position
	 * filter those with tipo_limitado 2 whose position matches or is 0. An odd count returns 1 for
	 * general or 2 for equipment, meaning one empty limited cell must be added; an even count
	 * returns 0.
	 */
	private int anyadirVacio(List<Equipamiento> limited){
		int num_limitados = 0;
		for(int i = 0; i < limited.size(); i++){
			if(limited.get(i).isLimitado()){
				switch(actual){
					case K_GENERAL:
						if(limited.get(i).getTipo_limitado() == 1){
							num_limitados++;
						}
						break;
					case K_EQUIP_ALL:
						if(limited.get(i).getTipo_limitado() == 2)
							num_limitados++;
						break;
					case K_EQUIP_QB:
						if(	limited.get(i).getTipo_limitado() == 2 && 
							(limited.get(i).getPosicion() == 1 || limited.get(i).getPosicion() == 0)
						)
							num_limitados++;
						break;
					case K_EQUIP_OL:
						if(	limited.get(i).getTipo_limitado() == 2 && 
							(limited.get(i).getPosicion() == 2 || limited.get(i).getPosicion() == 0)
						)
							num_limitados++;
						break;
					case K_EQUIP_BR:
						if(	limited.get(i).getTipo_limitado() == 2 && 
							(limited.get(i).getPosicion() == 3 || limited.get(i).getPosicion() == 0)
						)
							num_limitados++;
						break;
					case K_EQUIP_PK:
						if(	limited.get(i).getTipo_limitado() == 2 && 
							(limited.get(i).getPosicion() == 7 || limited.get(i).getPosicion() == 0)
						)
							num_limitados++;
						break;
					case K_EQUIP_DL:
						if(	limited.get(i).getTipo_limitado() == 2 && 
							(limited.get(i).getPosicion() == 4 || limited.get(i).getPosicion() == 0)
						)
							num_limitados++;
						break;
					case K_EQUIP_LB:
						if(	limited.get(i).getTipo_limitado() == 2 && 
							(limited.get(i).getPosicion() == 5 || limited.get(i).getPosicion() == 0)
						)
							num_limitados++;
						break;
					case K_EQUIP_DB:
						if(	limited.get(i).getTipo_limitado() == 2 && 
							(limited.get(i).getPosicion() == 6 || limited.get(i).getPosicion() == 0)
						)
							num_limitados++;
						break;
				}
			}
		}
		// For example, three limited equipment items under K_EQUIP_QB, two with position 1 and one
		// with position 0, give a count of 3, which is odd, so the method returns 2. add() then
		// adds an equipment placeholder and the limited cells become four.
		return num_limitados%2 != 0 ? (actual == K_GENERAL ? 1 : 2) : 0;
	}
	
	/**
	 * synchronized on the fragment, which is the same lock decrementarContadores takes. So the
	 * timer thread never walks listaCompleta while it is being cleared and refilled here. Nothing
	 * happens unless the fragment view is shown and the response carries a datos object.
	 */
	private synchronized void loadEquipamientos(){
		if(getView().isShown() && listaCompleta != null && receivedData != null && receivedData.optJSONObject("datos") != null){
			JSONArray general = receivedData.optJSONObject("datos").optJSONArray("general");
			JSONArray equipamientos = receivedData.optJSONObject("datos").optJSONArray("equipamientos");
			JSONArray limitados = receivedData.optJSONObject("datos").optJSONArray("limited");
			// The old items are only dropped when at least one of the three arrays is present; a
			// response without them leaves the current list in place.
			if(general != null || equipamientos != null || limitados != null){
				listaCompleta.clear();
				if(tiendaAdapter != null) tiendaAdapter.clear();
				
				if(limitados != null){
					for(int i = 0; i < limitados.length(); i++){
						// The second constructor argument is true for entries from the general
						// array and false for equipment ones, as the three loops show. Limited
						// entries take it from tipo_limited==1, so a limited item can belong to
						// either tab.
						Equipamiento e = new Equipamiento(limitados.optJSONObject(i), limitados.optJSONObject(i).optInt("tipo_limited") == 1, true, false);
						listaCompleta.add(e);
					}
				}
				
				if(general != null){
					for(int i = 0; i < general.length(); i++){
						Equipamiento e = new Equipamiento(general.optJSONObject(i), true, false, false);
						listaCompleta.add(e);
					}
				}
				
				if(equipamientos != null){
					for(int i = 0; i < equipamientos.length(); i++){
						Equipamiento e = new Equipamiento(equipamientos.optJSONObject(i), false, false, false);
						listaCompleta.add(e);
					}
				}
			}
		}
	}
	
	/**
	 * Holds the filtered, sorted subset of listaCompleta that the grid shows. Each cell inflates
	 * both a limited and a normal block and makes only one visible.
	 */
	private class TiendaAdapter extends BaseAdapter{
		private List<Equipamiento> list = new ArrayList<Equipamiento>();
		
		public void clear(){
			list.clear();
		}

		@Override
		public int getCount() {
			return list.size();
		}

		@Override
		public Equipamiento getItem(int position) {
			return list.get(position);
		}

		@Override
		public long getItemId(int id) {
			// Every row reports id 0, so the grid cannot tell items apart by id.
			return 0;
		}

		/**
		 * Reuses cells through TiendaViewHolder. Because a recycled cell may carry a flip
		 * animation or click listeners from another item, those are cleared first. Every
		 * visibility the item controls is then set in both branches.
		 */
		@Override
		public View getView(int position, View view, ViewGroup parent) {
			final Equipamiento e = list.get(position);
			final TiendaViewHolder vh;
			if(view == null){
				vh = new TiendaViewHolder();
				view = LayoutInflater.from(getActivity()).inflate(R.layout.item_tienda_general, parent, false);

				vh.item_tienda_limitado_tv_tiempo = (TextView) view.findViewById(R.id.item_tienda_limitado_tv_tiempo);
				vh.item_tienda_limitado_tv_titulo = (TextView) view.findViewById(R.id.item_tienda_limitado_tv_titulo);
				vh.item_tienda_limitado_iv_imagen = (ImageView) view.findViewById(R.id.item_tienda_limitado_iv_imagen);
				vh.item_tienda_limitado_iv_new = (ImageView) view.findViewById(R.id.item_tienda_limitado_iv_new);
				vh.item_tienda_limitado_iv_info = (ImageView) view.findViewById(R.id.item_tienda_limitado_iv_info);
				vh.item_tienda_limitado_ll_value = (LinearLayout) view.findViewById(R.id.item_tienda_limitado_ll_value);
				vh.item_tienda_limitado_tv_value = (TextView) view.findViewById(R.id.item_tienda_limitado_tv_value);
				vh.item_tienda_limitado_iv_posicion = (ImageView) view.findViewById(R.id.item_tienda_limitado_iv_posicion);
				vh.item_tienda_limitado_iv_bloqueado = (ImageView) view.findViewById(R.id.item_tienda_limitado_iv_bloqueado);
				vh.item_tienda_limitado_ll_info = (LinearLayout) view.findViewById(R.id.item_tienda_limitado_ll_info);
				vh.item_tienda_limitado_tv_info = (TextView) view.findViewById(R.id.item_tienda_limitado_tv_info);
				vh.item_tienda_limitado_tv_usos = (TextView) view.findViewById(R.id.item_tienda_limitado_tv_usos);
				vh.item_tienda_limitado_tv_tienes = (TextView) view.findViewById(R.id.item_tienda_limitado_tv_tienes);
				vh.item_tienda_limitado_rl_coste = (RelativeLayout) view.findViewById(R.id.item_tienda_limitado_rl_coste);
				vh.item_tienda_limitado_iv_costeback = (ImageView) view.findViewById(R.id.item_tienda_limitado_iv_costeback);
				vh.item_tienda_limitado_tv_coste = (TextView) view.findViewById(R.id.item_tienda_limitado_tv_coste);
				vh.item_tienda_limitado_iv_coste = (ImageView) view.findViewById(R.id.item_tienda_limitado_iv_coste);
				vh.item_tienda_limitado_tv_requiere = (TextView) view.findViewById(R.id.item_tienda_limitado_tv_requiere);
				vh.item_tienda_limitado_rl_imagen = (RelativeLayout) view.findViewById(R.id.item_tienda_limitado_rl_imagen);

				vh.item_tienda_normal_tv_titulo = (TextView) view.findViewById(R.id.item_tienda_normal_tv_titulo);
				vh.item_tienda_normal_iv_imagen = (ImageView) view.findViewById(R.id.item_tienda_normal_iv_imagen);
				vh.item_tienda_normal_iv_new = (ImageView) view.findViewById(R.id.item_tienda_normal_iv_new);
				vh.item_tienda_normal_iv_info = (ImageView) view.findViewById(R.id.item_tienda_normal_iv_info);
				vh.item_tienda_normal_ll_value = (LinearLayout) view.findViewById(R.id.item_tienda_normal_ll_value);
				vh.item_tienda_normal_tv_value = (TextView) view.findViewById(R.id.item_tienda_normal_tv_value);
				vh.item_tienda_normal_iv_posicion = (ImageView) view.findViewById(R.id.item_tienda_normal_iv_posicion);
				vh.item_tienda_normal_iv_bloqueado = (ImageView) view.findViewById(R.id.item_tienda_normal_iv_bloqueado);
				vh.item_tienda_normal_ll_info = (LinearLayout) view.findViewById(R.id.item_tienda_normal_ll_info);
				vh.item_tienda_normal_tv_info = (TextView) view.findViewById(R.id.item_tienda_normal_tv_info);
				vh.item_tienda_normal_tv_usos = (TextView) view.findViewById(R.id.item_tienda_normal_tv_usos);
				vh.item_tienda_normal_tv_tienes = (TextView) view.findViewById(R.id.item_tienda_normal_tv_tienes);
				vh.item_tienda_normal_rl_coste = (RelativeLayout) view.findViewById(R.id.item_tienda_normal_rl_coste);
				vh.item_tienda_normal_iv_costeback = (ImageView) view.findViewById(R.id.item_tienda_normal_iv_costeback);
				vh.item_tienda_normal_tv_coste = (TextView) view.findViewById(R.id.item_tienda_normal_tv_coste);
				vh.item_tienda_normal_iv_coste = (ImageView) view.findViewById(R.id.item_tienda_normal_iv_coste);
				vh.item_tienda_normal_tv_requiere = (TextView) view.findViewById(R.id.item_tienda_normal_tv_requiere);
				vh.item_tienda_normal_rl_imagen = (RelativeLayout) view.findViewById(R.id.item_tienda_normal_rl_imagen);

				vh.include_item_tienda_normal = view.findViewById(R.id.include_item_tienda_normal);
				vh.include_item_tienda_limitado = view.findViewById(R.id.include_item_tienda_limitado);
				view.setTag(vh);
			}else{
				vh = (TiendaViewHolder) view.getTag();
			}

			// Reseteo de animaciones y listeners
			vh.item_tienda_limitado_ll_info.clearAnimation();
			vh.item_tienda_limitado_ll_info.setOnClickListener(null);
			vh.item_tienda_limitado_rl_imagen.clearAnimation();
			vh.item_tienda_limitado_rl_imagen.setOnClickListener(null);
			vh.item_tienda_normal_ll_info.clearAnimation();
			vh.item_tienda_normal_ll_info.setOnClickListener(null);
			vh.item_tienda_normal_rl_imagen.clearAnimation();
			vh.item_tienda_normal_rl_imagen.setOnClickListener(null);
			
			if(e.isLimitado()){//LIMITADO
				vh.include_item_tienda_normal.setVisibility(View.GONE);
				// The placeholder from add() is made INVISIBLE rather than GONE, so it still takes
				// up its grid slot while showing nothing.
				if(e.isVacio()){
					vh.include_item_tienda_limitado.setVisibility(View.INVISIBLE);
					return view;
				}else{
					vh.include_item_tienda_limitado.setVisibility(View.VISIBLE);
				}
				vh.item_tienda_limitado_tv_titulo.setText(e.getNombre().toUpperCase());

				vh.item_tienda_limitado_tv_value.setText("+" + Functions.formatearNumero(e.getTeam_value()));
				vh.item_tienda_limitado_tv_value.setTextColor(Functions.getColorPrincipalTeam());

				vh.item_tienda_limitado_tv_usos.setText("x" + Functions.formatearNumero(e.getPartidos_valido()));
				vh.item_tienda_limitado_tv_tienes.setText("(" + Lang.get("comun", "tienes") + " "+ Functions.formatearNumero(e.getContador()) + ")");

				ImageDownloader.setImageCache(Config.config_cdn_base_url + Config.device_type + "." + e.getImagen(), vh.item_tienda_limitado_iv_imagen,ImageOptions.getInstance().getImageTiendaLimitadosDefault());
				vh.item_tienda_limitado_iv_posicion.setImageResource(Functions.getIdImgPosPlayer(e.getPosicion()));

				vh.item_tienda_limitado_iv_new.setVisibility(e.isNuevo() ? View.VISIBLE : View.GONE);
				// Locked items hide the price block and show a text with the minimum level put in
				// place of "$$$", for example level 12 giving the message with 12 in it.
				if(e.isBloqueado()){
					vh.item_tienda_limitado_iv_bloqueado.setVisibility(View.VISIBLE);
					vh.item_tienda_limitado_rl_coste.setVisibility(View.GONE);
					vh.item_tienda_limitado_tv_requiere.setVisibility(View.VISIBLE);
					vh.item_tienda_limitado_tv_requiere.setText(Lang.get("comun", "bloqueado_nivel").replace("$$$", "" + e.getMin_nivel()));
				}else{
					vh.item_tienda_limitado_iv_bloqueado.setVisibility(View.GONE);
					vh.item_tienda_limitado_rl_coste.setVisibility(View.VISIBLE);
					vh.item_tienda_limitado_tv_requiere.setVisibility(View.GONE);

					vh.item_tienda_limitado_tv_coste.setText(Functions.formatearNumero(e.getCoste()));
					if(e.getTipo()==1){
						vh.item_tienda_limitado_iv_coste.setImageResource(R.drawable.ff_iconmini_coins);
					}else if(e.getTipo()==2){
						vh.item_tienda_limitado_iv_coste.setImageResource(R.drawable.ff_iconmini_cash);
					}
				}
				
				// INVISIBLE keeps the text space, so cells with and without a match count line up
				// the same way.
				if(e.getPartidos_valido() == 0){
					vh.item_tienda_limitado_tv_usos.setVisibility(View.INVISIBLE);
					vh.item_tienda_limitado_tv_tienes.setVisibility(View.INVISIBLE);
				}else{
					vh.item_tienda_limitado_tv_usos.setVisibility(View.VISIBLE);
					vh.item_tienda_limitado_tv_tienes.setVisibility(View.VISIBLE);
					vh.item_tienda_limitado_tv_usos.setText("x" + Functions.formatearNumero(e.getPartidos_valido()));
					vh.item_tienda_limitado_tv_tienes.setText("(" + Lang.get("comun", "tienes") + " "+ Functions.formatearNumero(e.getContador()) + ")");
				}

				if(e.getTeam_value() == 0)
					vh.item_tienda_limitado_ll_value.setVisibility(View.GONE);
				else{
					vh.item_tienda_limitado_ll_value.setVisibility(View.VISIBLE);
					vh.item_tienda_limitado_tv_value.setText("+" + Functions.formatearNumero(e.getTeam_value()));
					vh.item_tienda_limitado_tv_value.setTextColor(Functions.getColorPrincipalTeam());
				}

				vh.item_tienda_limitado_rl_imagen.setVisibility(View.VISIBLE);
				vh.item_tienda_limitado_ll_info.setVisibility(View.GONE);
				// With an empty description there is no info face, so the info icon is hidden and
				// tapping the image does nothing. Otherwise the image and the info text flip into
				// each other.
				if(e.getDescripcion().equals("")){
					vh.item_tienda_limitado_iv_info.setVisibility(View.GONE);
					vh.item_tienda_limitado_rl_imagen.setOnClickListener(null);
				}else{
					vh.item_tienda_limitado_tv_info.setText(e.getDescripcion());
					vh.item_tienda_limitado_iv_info.setVisibility(View.VISIBLE);
					final TiendaViewHolder holder = vh;
					vh.item_tienda_limitado_rl_imagen.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							flipViews(holder.item_tienda_limitado_rl_imagen, holder.item_tienda_limitado_ll_info, 600);
						}
					});
					vh.item_tienda_limitado_ll_info.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							flipViews(holder.item_tienda_limitado_ll_info, holder.item_tienda_limitado_rl_imagen, 600);
						}
					});
				}

				// The limited buy button calls Functions.loadCommingSoon before the checks below;
				// the normal block's button does not. The checks then run in order: tipo 0 opens
				// the coin/cash store, not enough cash or coins shows the matching error, and
				// otherwise the purchase is confirmed.
				vh.item_tienda_limitado_iv_costeback.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						Functions.loadCommingSoon(miInterfaz,getActivity());
						// Tipo 0: se redirige a la tienda de escudos/cash
						if(e.getTipo()==0)
						{
							// The op value "ir_a_comprar_escudos" opens the store with no
							// arguments; any other op opens it with is_escudos=false.
							if(e.getOp().equals("ir_a_comprar_escudos"))
							{
								miInterfaz.cambiarDeFragment(new TiendaEscudosCash());
								
							}
							else
							{
								TiendaEscudosCash tiendaEscudosCash = new TiendaEscudosCash();
								Bundle bundle = new Bundle();
								bundle.putBoolean("is_escudos", false);
								tiendaEscudosCash.setArguments(bundle);
								miInterfaz.cambiarDeFragment(tiendaEscudosCash);
							}
							
						}
						else if(e.getTipo() == 2 && Usuario.getInstance().getPresupuesto() < e.getCoste()){
							ErrorHandler.loadErrorNoCash(Tienda.this);
						}else if(e.getTipo() == 1 && Usuario.getInstance().getEscudos() < e.getCoste()){
							ErrorHandler.loadErrorNoEscudos((MainActivity) miInterfaz);
						}else{
							comprarItem(e);
						}
					}
				});
				
				// fecha_limited 0 means no countdown, so the stock count is shown; otherwise the
				// remaining seconds are formatted. The timer then rewrites this text every second.
				if(e.getFecha_limited() == 0)
					vh.item_tienda_limitado_tv_tiempo.setText(Lang.get("comun", "unidades_2") + ": " + e.getStock());
				else
					vh.item_tienda_limitado_tv_tiempo.setText(Functions.getFormattedTextFromSecs(e.getFecha_limited()));
				// The item id is stored as the tag so that updateContadoresUI can find which item
				// a visible countdown text belongs to.
				vh.item_tienda_limitado_tv_tiempo.setTag(e.getId());
			}else{//NO LIMITADO
				vh.include_item_tienda_limitado.setVisibility(View.GONE);
				vh.include_item_tienda_normal.setVisibility(View.VISIBLE);

				vh.item_tienda_normal_tv_titulo.setText(e.getNombre().toUpperCase());

				if(e.getPartidos_valido() == 0){
					vh.item_tienda_normal_tv_usos.setVisibility(View.INVISIBLE);
					vh.item_tienda_normal_tv_tienes.setVisibility(View.INVISIBLE);
				}else{
					vh.item_tienda_normal_tv_usos.setVisibility(View.VISIBLE);
					vh.item_tienda_normal_tv_tienes.setVisibility(View.VISIBLE);
					vh.item_tienda_normal_tv_usos.setText("x" + Functions.formatearNumero(e.getPartidos_valido()));
					vh.item_tienda_normal_tv_tienes.setText("(" + Lang.get("comun", "tienes") + " "+ Functions.formatearNumero(e.getContador()) + ")");
				}

				ImageDownloader.setImageCache(Config.config_cdn_base_url + Config.device_type + "." + e.getImagen(), vh.item_tienda_normal_iv_imagen, ImageOptions.getInstance().getImageTiendaGeneralDefault());

				if(e.getTeam_value() == 0)
					vh.item_tienda_normal_ll_value.setVisibility(View.GONE);
				else{
					vh.item_tienda_normal_ll_value.setVisibility(View.VISIBLE);
					vh.item_tienda_normal_tv_value.setText("+" + Functions.formatearNumero(e.getTeam_value()));
				}

				vh.item_tienda_normal_rl_imagen.setVisibility(View.VISIBLE);
				vh.item_tienda_normal_ll_info.setVisibility(View.GONE);
				if(e.getDescripcion().equals("")){
					vh.item_tienda_normal_iv_info.setVisibility(View.GONE);
					vh.item_tienda_normal_rl_imagen.setOnClickListener(null);
				}else{
					vh.item_tienda_normal_tv_info.setText(e.getDescripcion());
					vh.item_tienda_normal_iv_info.setVisibility(View.VISIBLE);
					final TiendaViewHolder holder = vh;
					vh.item_tienda_normal_rl_imagen.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							flipViews(holder.item_tienda_normal_rl_imagen, holder.item_tienda_normal_ll_info, 600);
						}
					});
					vh.item_tienda_normal_ll_info.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							flipViews(holder.item_tienda_normal_ll_info, holder.item_tienda_normal_rl_imagen, 600);
						}
					});
				}

				// General items have no player position, so the position icon is hidden for them.
				if(e.isGeneral())
					vh.item_tienda_normal_iv_posicion.setVisibility(View.GONE);
				else{
					vh.item_tienda_normal_iv_posicion.setVisibility(View.VISIBLE);
					vh.item_tienda_normal_iv_posicion.setImageResource(Functions.getIdImgPosPlayer(e.getPosicion()));
				}

				vh.item_tienda_normal_iv_new.setVisibility(e.isNuevo() ? View.VISIBLE : View.GONE);
				if(e.isBloqueado()){
					vh.item_tienda_normal_iv_bloqueado.setVisibility(View.VISIBLE);
					vh.item_tienda_normal_rl_coste.setVisibility(View.GONE);
					vh.item_tienda_normal_tv_requiere.setVisibility(View.VISIBLE);
					vh.item_tienda_normal_tv_requiere.setText(Lang.get("comun", "bloqueado_nivel").replace("$$$", "" + e.getMin_nivel()));
				}else{
					vh.item_tienda_normal_iv_bloqueado.setVisibility(View.GONE);
					vh.item_tienda_normal_rl_coste.setVisibility(View.VISIBLE);
					vh.item_tienda_normal_tv_requiere.setVisibility(View.GONE);

					// A cost of 0 shows the "comprar_mas" text without a currency icon.
					if(e.getCoste() == 0){
						vh.item_tienda_normal_tv_coste.setText(Lang.get("comun", "comprar_mas"));
						vh.item_tienda_normal_iv_coste.setVisibility(View.GONE);
					}else{
						vh.item_tienda_normal_iv_coste.setVisibility(View.VISIBLE);
						vh.item_tienda_normal_tv_coste.setText(Functions.formatearNumero(e.getCoste()));
						if(e.getTipo()==1){
							vh.item_tienda_normal_iv_coste.setImageResource(R.drawable.ff_iconmini_coins);
						}else if(e.getTipo()==2){
							vh.item_tienda_normal_iv_coste.setImageResource(R.drawable.ff_iconmini_cash);
						}
					}
				}

				// Same order of checks as the limited block. Note that comprarItem labels any tipo
				// other than 1 as cash, while the balance check here only covers tipos 1 and 2.
				vh.item_tienda_normal_iv_costeback.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// Tipo 0: se redirige a la tienda de escudos/cash
						if(e.getTipo()==0)
						{
							if(e.getOp().equals("ir_a_comprar_escudos"))
							{
								miInterfaz.cambiarDeFragment(new TiendaEscudosCash());
							}
							else
							{
								TiendaEscudosCash tiendaEscudosCash = new TiendaEscudosCash();
								Bundle bundle = new Bundle();
								bundle.putBoolean("is_escudos", false);
								tiendaEscudosCash.setArguments(bundle);
								miInterfaz.cambiarDeFragment(tiendaEscudosCash);
							}
						}else if( e.getTipo()==2 && Usuario.getInstance().getPresupuesto() < e.getCoste())
							ErrorHandler.loadErrorNoCash(Tienda.this);
						else if(e.getTipo()==1 && Usuario.getInstance().getEscudos() < e.getCoste())
							ErrorHandler.loadErrorNoEscudos((MainActivity) miInterfaz);
						else
							comprarItem(e);
					}
				});
			}
			
			/*ANIMACION*/
			new SimpleAnimation().newAnimation(view, "translationY", getResources().getDimension(R.dimen._50dp), 0).addAnimation("alpha", 0, 1).playWithLast().start();

			return view;
		}
		
		/**
		 * Does nothing when listaCompleta is empty, so the grid keeps its last list. Otherwise
		 * general items go to K_GENERAL, and equipment items go to K_EQUIP_ALL or to the filter
		 * matching their position, with position 0 going to every equipment filter. An optional
		 * placeholder is added, then the list is sorted with ComparadorEquipamientos.
		 */
		public void add(){
			if(listaCompleta.size()==0)
			{
				return;
			}
			clear();
			for(int i = 0; i < listaCompleta.size(); i++){
				Equipamiento e = listaCompleta.get(i);
				if(actual == K_GENERAL && e.isGeneral())
					list.add(e);
				else if(!e.isGeneral() && actual != K_GENERAL){
					// For example, with actual = K_EQUIP_DL (7), an item with position 4 matches
					// the DL branch and one with position 0 matches here, while position 1 is
					// skipped.
					if(actual == K_EQUIP_ALL || e.getPosicion() == 0)
						list.add(e);
					else if(actual == K_EQUIP_QB && e.getPosicion() == 1)
						list.add(e);
					else if(actual == K_EQUIP_OL && e.getPosicion() == 2)
						list.add(e);
					else if(actual == K_EQUIP_BR && e.getPosicion() == 3)
						list.add(e);
					else if(actual == K_EQUIP_PK && e.getPosicion() == 7)
						list.add(e);
					else if(actual == K_EQUIP_DL && e.getPosicion() == 4)
						list.add(e);
					else if(actual == K_EQUIP_LB && e.getPosicion() == 5)
						list.add(e);
					else if(actual == K_EQUIP_DB && e.getPosicion() == 6)
						list.add(e);
				}
			}
			
			int anyadirVacio = anyadirVacio(listaCompleta);
			if(anyadirVacio != 0){
				// The placeholder's general flag is true only for the general tab (return value
				// 1), and it is flagged both limited and empty. getView then keeps its slot but
				// draws nothing.
				Equipamiento e = new Equipamiento(null, anyadirVacio == 1, true, true);
				list.add(e);
			}
			
			Collections.sort(list, new Functions.ComparadorEquipamientos());
		}
		
		/**
		 * Called every second from the timer thread. It holds the adapter lock and the fragment
		 * lock that loadEquipamientos also uses. Each positive countdown drops by one; an item
		 * going from 1 to 0 sends exactly one update message, since items already at 0 are skipped
		 * on later ticks.
		 */
		public synchronized void decrementarContadores(Handler h){
			synchronized(Tienda.this){
			for(Equipamiento e : listaCompleta){
				if(e.getFecha_limited() > 0){
					e.setFecha_limited(e.getFecha_limited() - 1);
					if(e.getFecha_limited() == 0){
						Message msg = new Message();
					    // A new Message is filled and sent through the handler, so the reload runs
					    // on the handler's thread and not on the timer thread.
					    msg.getData().putBoolean("update", true);
					    h.sendMessage(msg);
					}
				}
			}
			}
		}
		
		/**
		 * Walks only the cells the grid currently has on screen and finds each one's countdown
		 * text by its tag id. The new text is posted to that view, because this runs on the timer
		 * thread. A cell whose tag is missing or whose id is not in the filtered list throws
		 * inside the try and is skipped.
		 */
		public synchronized void updateContadoresUI(GridView gv){
			if(gv != null){
				for(int i = 0; i < gv.getChildCount(); i++){
					final TextView display = (TextView) gv.getChildAt(i).findViewById(R.id.item_tienda_limitado_tv_tiempo);
					if(display != null){
						try{
							int key = Integer.parseInt(display.getTag().toString());
							final Equipamiento e = getEquipamientoFromId(key);
							// Only countdowns still above zero are refreshed; items that reached 0
							// wait for the reload that decrementarContadores triggered.
							if(display != null && e.getFecha_limited() > 0){
								display.post(new Runnable() {
									@Override
									public void run() {
										if(display != null){
											try{
												display.setText(Functions.getFormattedTextFromSecs(e.getFecha_limited()));
											}catch(Exception exc){}
										}
									}
								});
							}
						}catch(Exception exc){}
					}
				}
			}
		}
		
		/**
		 * Linear search of the filtered list, not listaCompleta, returning the first item with
		 * that id or null. An item that the current filter hides is therefore never found.
		 */
		public Equipamiento getEquipamientoFromId(int id){
			boolean encontrado = false;
			int i = 0;
			while(!encontrado && i < list.size()){
				if(list.get(i).getId() == id)
					encontrado = true;
				else
					i++;
			}
			return encontrado ? list.get(i) : null;
		}
		
		/**
		 * Cached views for both blocks of one cell, so that getView calls findViewById only when
		 * it inflates a new cell.
		 */
		public class TiendaViewHolder{
			//LIMITADO
			TextView item_tienda_limitado_tv_tiempo;
			TextView item_tienda_limitado_tv_titulo;
			ImageView item_tienda_limitado_iv_imagen;
			ImageView item_tienda_limitado_iv_new;
			ImageView item_tienda_limitado_iv_info;
			LinearLayout item_tienda_limitado_ll_value;
			TextView item_tienda_limitado_tv_value;
			ImageView item_tienda_limitado_iv_posicion;
			ImageView item_tienda_limitado_iv_bloqueado;
			LinearLayout item_tienda_limitado_ll_info;
			TextView item_tienda_limitado_tv_info;
			TextView item_tienda_limitado_tv_usos, item_tienda_limitado_tv_tienes;

			RelativeLayout item_tienda_limitado_rl_coste;
			ImageView item_tienda_limitado_iv_costeback;
			TextView item_tienda_limitado_tv_coste;
			ImageView item_tienda_limitado_iv_coste;

			TextView item_tienda_limitado_tv_requiere;

			RelativeLayout item_tienda_limitado_rl_imagen;
			
			//NORMAL
			TextView item_tienda_normal_tv_titulo;
			ImageView item_tienda_normal_iv_imagen;
			ImageView item_tienda_normal_iv_new;
			ImageView item_tienda_normal_iv_info;
			LinearLayout item_tienda_normal_ll_value;
			TextView item_tienda_normal_tv_value;
			ImageView item_tienda_normal_iv_posicion;
			ImageView item_tienda_normal_iv_bloqueado;
			LinearLayout item_tienda_normal_ll_info;
			TextView item_tienda_normal_tv_info;
			TextView item_tienda_normal_tv_usos, item_tienda_normal_tv_tienes;

			RelativeLayout item_tienda_normal_rl_coste;
			ImageView item_tienda_normal_iv_costeback;
			TextView item_tienda_normal_tv_coste;
			ImageView item_tienda_normal_iv_coste;

			TextView item_tienda_normal_tv_requiere;

			RelativeLayout item_tienda_normal_rl_imagen;
			
			View include_item_tienda_normal, include_item_tienda_limitado;
		}
	}
	
	/**
	 * Stops the countdown so that no more ticks or reload messages come after the view is gone,
	 * and drops the item list. It then asks idr to refresh the home screen and header, because
	 * purchases here may have changed the balances they show.
	 */
	@Override
	public void onDestroyView() {
		//Limpieza de recursos ante el cerrado de la tienda
		listaCompleta.clear(); listaCompleta = null;
		// Both the Timer and its task are cancelled; cancelling the Timer alone would leave tt
		// marked as scheduled.
		if(t != null){t.cancel(); t = null;}
		if(tt != null){tt.cancel(); tt = null;}
		
		//Actualizamos la casa
		idr.updateHome();
		idr.updateHeader();
		super.onDestroyView();
	}
}
