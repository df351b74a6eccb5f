/*
 * Shows an in-app store fragment that sells either shields or cash, chosen by the IS_ESCUDOS
 * argument. On activity creation it sets up Google Play billing through IabManager, then asks the
 * server for the pack list. The response fills the Holder list, and one page per pack is added to
 * a HorizontalPager inside a layer. Google Play purchase results come back as messages on
 * mHandler: success clears the promotion, reloads the data and may reveal a prize, a payment error
 * shows an alert, and an in-progress message locks back navigation. Amazon purchasing callbacks
 * share the same list and storage, and they log or report results.
 */
package com.fennenex.core;

import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.amazon.inapp.purchasing.Item;
import com.amazon.inapp.purchasing.PurchasingManager;
import com.fennenex.ads.AdsDialogs;
import com.fennenex.commons.CommonFragment;
import com.fennenex.commons.Dialogs;
import com.fennenex.commons.Layer;
import com.fennenex.compat.Compatibility;
import com.fennenex.connect.Connect_Holder;
import com.fennenex.data.Config;
import com.fennenex.data.Contador;
import com.fennenex.data.Lang;
import com.fennenex.data.Promotions;
import com.fennenex.data.Usuario;
import com.fennenex.iab.IabManager;
import com.fennenex.iapamazon.AppPurchasingObserver;
import com.fennenex.iapamazon.AppPurchasingObserver.PurchaseData;
import com.fennenex.iapamazon.AppPurchasingObserver.PurchaseDataStorage;
import com.fennenex.iapamazon.AppPurchasingObserver.SKUData;
import com.fennenex.iapamazon.AppPurchasingObserverListener;
import com.fennenex.imagedownloader.ImageDownloader;
import com.fennenex.lib.ads.AdsManager;
import com.fennenex.lib.error.ErrorManager;
import com.fennenex.nflpamanager14.R;
import com.fennenex.tools.Functions;
import com.fennenex.view.HorizontalPager;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements the Amazon observer listener, so the same fragment gets Google Play results through
 * mHandler and Amazon results through the callbacks further down.
 */
public class TiendaEscudosCash extends CommonFragment implements AppPurchasingObserverListener {
	/**
	 * Argument key; true or absent opens the shields store, false opens the cash store.
	 */
	public final static String IS_ESCUDOS = "is_escudos";
	/**
	 * Argument key; when true, purchasePromotion starts buying the promotion's pack right after
	 * the data loads. A successful purchase removes it, so the reload that follows does not start
	 * the purchase again.
	 */
	public static String BUNDLE_ARG_BUYPROMO = "buypromotion";

	/**
	 * Used both as the server request's failure callback and when the received data is flagged as
	 * an error; in either case the store fragment is finished.
	 */
	final Runnable rscError = new Runnable() {
		public void run() {
			miInterfaz.finishFragment();
		}
	};

	//-----------------------------------------------------------------------------------//

	private boolean isEscudos = true;
	/**
	 * One Holder per pack from the server's datos array, in display order (megapremio first in the
	 * shields store); cleared in loadParent so indexes match the latest response.
	 */
	private List<Holder> list = new ArrayList<Holder>();
	/**
	 * Replaced in the constructor by the handler that receives Google Play purchase results.
	 */
	private Handler mHandler = new Handler();
	private IabManager iabManager;
	private HorizontalPager hPager;
	/**
	 * Only read by actualizarVista, which skips the update while it is null.
	 */
	private TextView tvNumEscCash = null;
	/**
	 * Prize JSON taken from a successful purchase message; the next data load reveals it once and
	 * then clears it.
	 */
	private JSONObject megapremio;
	/**
	 * Set on a successful purchase; onDestroy shows the abandon dialog only while it is still
	 * false.
	 */
	private boolean hasPurchased = false;
	/**
	 * Starter pack countdown, kept so onDestroyView can stop it.
	 */
	private Contador cPromo;

	//-----------------------------------------------------------------------------------//
	// APP PURCHASING OBSERVER VARS
	//-----------------------------------------------------------------------------------//
	private final static String TAG_AMAZON = "IAPAmazon";
	/**
	 * Records Amazon purchase requests by requestId so later responses can be matched to them.
	 */
	private PurchaseDataStorage purchaseDataStorage;
	/**
	 * Created in inicializarAmazon; actualizarVista posts through it, so that method must run
	 * first.
	 */
	private Handler guiThreadHandler;


	//-----------------------------------------------------------------------------------//

	public TiendaEscudosCash() {
		//recibe el resultado de las compras de Google Play
		mHandler = new Handler() {
			// Response codes are read from the message bundle: 0 takes the success path, -3 shows
			// the payment error alert, and 1 disables back navigation and shows the transition
			// while a purchase runs; any other code is ignored.
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				if(msg.getData() != null){
					if(msg.getData().getInt("response") == 0){
						// Restores back navigation and hides the transition that code 1 turned on.
						miInterfaz.setBackEnabled(true);
						miInterfaz.setTransition(false);
						Functions.myLog(receivedData.toString());
						hasPurchased = true;
						try {
							// With the promotion cleared, the reloaded shields page has no starter
							// pack item and no longer skips the promotion's pack.
							Promotions.getInstance().clear();
							if(getArguments() != null && getArguments().containsKey(BUNDLE_ARG_BUYPROMO))
								getArguments().remove(BUNDLE_ARG_BUYPROMO);
							// A missing or empty prize string leaves megapremio as it was.
							String m = msg.getData().getString("megapremio");
							if(m != null && !m.isEmpty())
								megapremio = new JSONObject(m);
						} catch (JSONException e) {
							e.printStackTrace();
						}
						// Reloads the store so the shown balances reflect the purchase.
						refreshUI();
					}else if(msg.getData().getInt("response") == -3){
						miInterfaz.setBackEnabled(true);
						miInterfaz.setTransition(false);
						loadErrorPago();
					}else if(msg.getData().getInt("response") == 1){
						miInterfaz.setBackEnabled(false);
						miInterfaz.setTransition(true);
					}
				}
			}
		};
	}

	/**
	 * Only an empty placeholder is inflated; the store itself is shown as a layer through
	 * miInterfaz.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.vacio, container, false);
	}


	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		// Without arguments the shields store is shown.
		if(getArguments() != null){
			isEscudos = getArguments().getBoolean(IS_ESCUDOS, true);
		}

		// IabManager is handed mHandler, which is where the purchase responses above are handled,
		// so the handler must already exist here.
		if (Config.config_android_inappbilling) {
			iabManager = new IabManager(getActivity(), mHandler, Config.config_google_public_publisher_key);
			iabManager.setDebugLogging(Compatibility.debuggable);
			iabManager.startSetup();

			miInterfaz.setIabManager(iabManager);
		}

		if (Config.config_amazon_inappbilling) {
		}

		// Called after iabManager is created, so purchasePromotion, reached from the load
		// callback, can use it.
		loadData();
	}


	/**
	 * Asks shieldcash.php for the pack list of the current store type (tipo=shields or tipo=cash);
	 * the success Runnable reads the response from receivedData and builds the matching view.
	 */
	private void loadData(){
		Runnable rSc = new Runnable() {
			public void run() {
				// A response flagged by ErrorManager closes the store instead of drawing it.
				if(ErrorManager.getInstance().check(receivedData)) {
					rscError.run();
					miInterfaz.finishFragment();
				}
				else{
					if(isEscudos) loadEscudosView();
					else loadCashView();

					if (Config.config_amazon_inappbilling) {
					}

					// A promotion purchase starts only after the view loaders have been queued, so
					// the pager scroll it posts runs after the pages are added.
					if(getArguments() != null
							&& getArguments().getBoolean(BUNDLE_ARG_BUYPROMO, false)){
						purchasePromotion();
					}
					// Reveals the prize kept from the last successful purchase, then clears it so
					// later reloads do not show it again.
					if(megapremio != null){
						StarterPack.reveal((MainActivity) miInterfaz, megapremio);
						megapremio = null;
					}
        		}
        	}
        };
		
        // Llamada al servidor...
		CommonFragment.ConnectToServerAsyncTask requestTask = new CommonFragment.ConnectToServerAsyncTask();
		// Runs the request through the shared task, with rscError and rSc as its failure and
		// success callbacks.
		requestTask.execute(new Connect_Holder[] { 
				new Connect_Holder("shieldcash.php", "op=dame_datos&tipo="+(isEscudos?"shields":"cash"), 2, rscError, rSc)
				});
	}
	
	/************************ Visualizacion */
	private void loadParent(){
		// Any earlier store layer is removed first, so a reload after a purchase replaces it
		// rather than stacking a second one.
		miInterfaz.removeLayerById(R.layout.tienda_shieldscash);
		
		// Reset so list indexes line up with the datos array of the new response.
		list.clear();
		View v = Layer.inflar(getActivity(), R.layout.tienda_shieldscash, null, false);
		if(v == null) miInterfaz.finishFragment();
		// The layout id doubles as the view id, which is how removeLayerById and getLayerById find
		// this layer.
		v.setId(R.layout.tienda_shieldscash);
		
		String title = isEscudos?
				Lang.get("shieldcash", "comprar_escudos")
				: Lang.get("shieldcash", "comprar_cash");
		// The shields balance for the shields store, the budget (presupuesto) for the cash store.
		int amount = isEscudos?
				Usuario.getInstance().getEscudos()
				: (Usuario.getInstance().getPresupuesto());
		
		((TextView) v.findViewById(R.id.tienda_shieldscash_tv_comprar)).setText(title);
		((TextView) v.findViewById(R.id.tienda_shieldscash_tv_youhave)).setText(Lang.get("comun", "tienes").toUpperCase());
		((TextView) v.findViewById(R.id.tienda_shieldscash_tv_total)).setText(Functions.formatearNumero(amount));
		
		v.findViewById(R.id.tienda_iv_cerrar).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				close();
			}
		});
		// Orange coin background for shields and blue cash background for cash; the same two
		// colours are used for the active page point and for the bonus text on items.
		v.findViewById(R.id.tienda_shieldscash_rl_content).setBackgroundResource(isEscudos?
				R.drawable.ff_coins_popup
				: R.drawable.ff_cash_popup
			);
		
		// HPAGER
		hPager = (HorizontalPager) v.findViewById(R.id.tienda_shieldscash_hp);
		hPager.setFadingEdgeLength(60);
		hPager.setItemDivider(1);
		// Empties the pager and jumps to the first page without animation, so a reload starts
		// again at page 0.
		hPager.removeAllViews();
		hPager.setCurrentScreen(0, false);
		hPager.setPointsColorFilter(isEscudos?
				Color.parseColor("#F8991A")
				: Color.parseColor("#4599CB")
			, Color.parseColor("#DDDDDD"));
		
		// Deferred with post so the page indicator is set once the pager has been laid out.
		hPager.post(new Runnable() {
			public void run() {
				hPager.setSeparadorView((LinearLayout) v.findViewById(R.id.tienda_shieldscash_ll_pageindicator));
			}
		});
		
		// The no-ads line is shown only to users who have not paid while ads are hidden from
		// paying users; otherwise it is removed from the layout.
		if(!AdsManager.getInstance().getPercents().getUserHasPaid() && AdsManager.getInstance().getPercents().isHiddingAdsToPayers()) ((TextView) v.findViewById(R.id.tienda_shieldscash_tv_noads)).setText(Lang.get("shieldcash", "librate_publicidad"));
		else  ((TextView) v.findViewById(R.id.tienda_shieldscash_tv_noads)).setVisibility(View.GONE);
		
		miInterfaz.setLayer(v);
	}
	
	private void close(){
		miInterfaz.removeLayerById(R.layout.tienda_shieldscash);
		miInterfaz.finishFragment();
	}
	
	//ESCUDOS
	private void loadEscudosView(){
		// Builds one Holder per shields pack and sorts them. A posted Runnable then adds the
		// pages: free shields first, then the starter pack when a promotion exists, then the
		// packs.
		loadParent();
		final HorizontalPager parent = hPager;

		final JSONArray datos = receivedData.optJSONArray("datos");
		if(datos == null || datos.length() == 0)
			parent.setVisibility(View.GONE);

		for(int i = 0; i< datos.length(); i++){
			Holder h = new Holder();
			JSONObject j = datos.optJSONObject(i);

			h.product = j.optString("product");
			// escudos is the pack's total and escudos_gratis the bonus included in it;
			// loadBaseView shows the base as total minus bonus.
			h.cantidad = j.optInt("escudos");
			h.gratis = j.optInt("escudos_gratis");
			h.nombre = j.optString("nombre");
			h.popular = j.optInt("popular");
			h.precio = j.optString("precio");
			h.imagen = j.optString("imagen");
			// oferta arrives as text; only "true", in any letter case, gives true.
			h.oferta = Boolean.parseBoolean(j.optString("oferta"));

			//marcar el pack de principiante como megapremio
			if(Config.config_escudos_principiante == h.cantidad
					&& Usuario.getInstance().isAvailableOfertaPrincipiante()
					&& Usuario.getInstance().getCountdownMegapremio() > 0)
				h.megapremio = true;
			else
				h.megapremio = false;

			list.add(h);
		}

		//ordenar con el megapremio primero
		Collections.sort(list, new CompararPorItemEscudosMegapremio());

		// Pages are added in a Runnable posted to the pager, after the layer has been set.
		parent.post(new Runnable() {
			public void run() {
				//Shields Gratis
				View fcitem = Layer.inflar(getActivity(), R.layout.item_tienda_comprar, null, false);
				Holder fch = new Holder();
				fch.nombre = Lang.get("shieldcash", "escudos_gratis");
				// With an empty price, zero amount and zero bonus, loadBaseView hides the totals
				// and wires the button to FreeCoins.
				fch.product = "free.shields";
				loadBaseView(fcitem, fch);
				((TextView) fcitem.findViewById(R.id.item_tienda_comprar_tv_gratis)).setTextColor(Color.parseColor("#F8991A"));
				fcitem.findViewById(R.id.item_tienda_comprar_escudos_tv_mega_countdown).setVisibility(View.GONE);
				parent.addView(fcitem);
				
				//Starter Pack
				if(Promotions.getInstance().existPromo()){
					View item = Layer.inflar(getActivity(), R.layout.item_tienda_comprar, null, false);
					Holder hsp = new Holder();
					// Marked megapremio so the item gets the prize background and its button opens
					// StarterPack.
					hsp.megapremio = true;
					hsp.nombre = Lang.get("oferta_principiante", "starter_pack");
					hsp.product = "free.shields";
					// The countdown is shown only when the bundle has a time limit; the Contador
					// gets the remaining time, and its end Runnable closes the store.
					if(Promotions.getInstance().getBundle().getTime() > 0){
						item.findViewById(R.id.item_tienda_comprar_escudos_tv_mega_countdown).setVisibility(View.VISIBLE);
						cPromo = new Contador(Promotions.getInstance().getBundle().getRemainingTime()
							, (TextView) item.findViewById(R.id.item_tienda_comprar_escudos_tv_mega_countdown)
							, new Runnable() {
								public void run() {
									close();
								}
							});
						cPromo.start();
					}
					loadBaseView(item, hsp);
					parent.addView(item);
				}

				//Escudos
				for(int i = 0; i< datos.length(); i++){
					View item = Layer.inflar(getActivity(), R.layout.item_tienda_comprar, null, false);
					// Index i reaches each Holder because list was filled from the same datos
					// array, now in sorted order. A pack whose amount equals the promotion's coins
					// base is skipped while a promotion exists.
					Holder h = list.get(i);

					// Stops adding pages if an item view cannot be inflated.
					if(item == null) break;

					//no cargar la promo de compra
					if(Promotions.getInstance().existPromo()
							&& Promotions.getInstance().getBundle().getCoinsBase() == h.cantidad) continue;

					loadBaseView(item, h);
					((TextView) item.findViewById(R.id.item_tienda_comprar_tv_gratis)).setTextColor(Color.parseColor("#F8991A"));
					parent.addView(item);
				}
			}
		});
	}
	
	//CASH
	private void loadCashView(){
		// Follows the same flow as the shields store, using cash and cash_gratis, with no
		// megapremio, no sorting and no extra pages.
		loadParent();
		final HorizontalPager parent = hPager;
		
		JSONArray datos = receivedData.optJSONArray("datos");
		if(datos == null || datos.length() == 0)
			parent.setVisibility(View.GONE);
        
        for(int i = 0; i< datos.length(); i++){
            Holder h = new Holder();
            JSONObject j = datos.optJSONObject(i);
            
            h.product = j.optString("product");
            h.cantidad = j.optInt("cash");
            h.gratis = j.optInt("cash_gratis");
            h.nombre = j.optString("nombre");
            h.popular = j.optInt("popular");
            h.precio = j.optString("precio");
            h.megapremio = false;
            h.imagen = j.optString("imagen");
            h.oferta = Boolean.parseBoolean(j.optString("oferta"));
            
            list.add(h);
        }
		
		parent.post(new Runnable() {
			public void run() {
				// Pages keep the server order, because list is not sorted for cash.
				for(int i = 0; i< datos.length(); i++){
					View item = Layer.inflar(getActivity(), R.layout.item_tienda_comprar, null, false);
					Holder h = list.get(i);
					
					if(item == null) break;

					loadBaseView(item, h);
					((TextView) item.findViewById(R.id.item_tienda_comprar_tv_gratis)).setTextColor(Color.parseColor("#4599CB"));
					parent.addView(item);
				}
			}
		});
	}
	
	/**
	 * Finds the pack whose amount equals the promotion's coins base, scrolls to page 1, where the
	 * starter pack item follows the free shields item, and starts the Google Play purchase with
	 * request code 1000. For example, a coins base of 500 matches the Holder with cantidad 500;
	 * only the first match is bought.
	 */
	public void purchasePromotion(){
		if(Promotions.getInstance().existPromo()){
			JSONArray datos = receivedData.optJSONArray("datos");
            if(datos != null)
            for(int i = 0; i< datos.length(); i++){
                final Holder h = list.get(i);

                if(Promotions.getInstance().getBundle().getCoinsBase() == h.cantidad){
                	// Posted to the same pager after the page loader, so the scroll runs once the
                	// pages exist.
                	hPager.post(new Runnable() {
						public void run() {
							hPager.setCurrentScreen(1, true);
						}
					});
                	iabManager.launchPurchaseFlow(h.product, 1000);
                	break;
            	}
            }
		}
	}

	/**
	 * Fills one pager page from a Holder and wires its button. A megapremio item opens
	 * StarterPack, a non-empty price starts the Google Play purchase, and an empty price gives a
	 * centred get button that opens FreeCoins.
	 */
	private void loadBaseView(View item, final Holder h){
		// Prize packs use a fixed background; the others download the shop image by product, with
		// the offer flag passed along.
		if(h.megapremio)
			((ImageView)item.findViewById(R.id.item_tienda_comprar_iv_fondo)).setImageResource(R.drawable.ff_megaprize_store);
		else
			ImageDownloader.setImageShop((ImageView)item.findViewById(R.id.item_tienda_comprar_iv_fondo), h.product, h.oferta);


        ((TextView)item.findViewById(R.id.item_tienda_comprar_tv_title)).setText(h.nombre.toUpperCase());

		// A zero amount hides the total but keeps its space (INVISIBLE).
		if(h.cantidad > 0) ((TextView)item.findViewById(R.id.item_tienda_comprar_tv_totales)).setText(Functions.formatearNumero(h.cantidad));
		else item.findViewById(R.id.item_tienda_comprar_tv_totales).setVisibility(View.INVISIBLE);

		// With a bonus, the base is the total minus the bonus: cantidad 120 and gratis 20 show 100
		// and +20. A prize pack shows its full amount as base, with the configured beginner offer
		// as its bonus.
		if(h.gratis > 0){
			item.findViewById(R.id.item_tienda_comprar_tv_base).setVisibility(View.VISIBLE);
			item.findViewById(R.id.item_tienda_comprar_tv_gratis).setVisibility(View.VISIBLE);
			((TextView)item.findViewById(R.id.item_tienda_comprar_tv_base))
					.setText(Functions.formatearNumero(h.megapremio?
							h.cantidad
							: (h.cantidad - h.gratis)));
			((TextView)item.findViewById(R.id.item_tienda_comprar_tv_gratis))
					.setText("+"+Functions.formatearNumero(h.megapremio? Config.config_oferta_principiante : h.gratis)
							+" "+Lang.get("comun", "gratis"));
		}else{
			// Without a bonus, the base, the bonus and the divider line are all removed.
			item.findViewById(R.id.item_tienda_comprar_tv_base).setVisibility(View.GONE);
			item.findViewById(R.id.item_tienda_comprar_tv_gratis).setVisibility(View.GONE);
			item.findViewById(R.id.item_tienda_comprar_v_line).setVisibility(View.GONE);
		}

		if(h.popular == 1){
			item.findViewById(R.id.item_tienda_comprar_tv_popular).setVisibility(View.VISIBLE);
		}else
			item.findViewById(R.id.item_tienda_comprar_tv_popular).setVisibility(View.GONE);

		if(h.megapremio){
			TextView btn = ((TextView)item.findViewById(R.id.item_tienda_comprar_tv_comprar));
			btn.setText(Lang.get("oferta_principiante", "mas_info"));

			item.findViewById(R.id.item_tienda_comprar_tv_comprar).setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					StarterPack.show((MainActivity) miInterfaz);
				}
			});
		}else if(!h.precio.isEmpty()){
			((TextView)item.findViewById(R.id.item_tienda_comprar_tv_comprar)).setText(Lang.get("comun", "comprar"));


			item.findViewById(R.id.item_tienda_comprar_tv_comprar).setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					iabManager.launchPurchaseFlow(h.product, 1000);
				}
			});
		}else{
			TextView btn = ((TextView)item.findViewById(R.id.item_tienda_comprar_tv_comprar));
			btn.setText(Lang.get("shieldcash", "conseguir"));
			// For items without a price, right alignment is dropped and the button is centred.
			RelativeLayout.LayoutParams p = (RelativeLayout.LayoutParams) btn.getLayoutParams();
			p.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, 0);
			p.addRule(RelativeLayout.CENTER_HORIZONTAL);
			item.findViewById(R.id.item_tienda_comprar_tv_comprar).setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					FreeCoins.show((MainActivity) miInterfaz);
				}
			});
		}
	}

	/*SELECTOR TIPO PAGO*/
	private void loadSelectorMetodoPago(final Holder h){
		// Shows a payment method picker layer for one pack. The Google Play icon appears only with
		// in-app billing on and a helper present, and the Amazon icon only with Amazon billing on.
		// Each choice starts that store's purchase and closes the picker.
		View v = Layer.inflar(getActivity(), R.layout.inc_selector_metodo_pagos, null, false);
		// If the picker cannot be inflated, nothing is shown.
		if(v != null){
			v.setId(R.layout.inc_selector_metodo_pagos);
			
			//Labels
			((TextView) v.findViewById(R.id.inc_selector_metodo_pagos_tv_selecciona) ).setText(Lang.get("subasta", "elige_metodo"));
			
			//Marcas de pago
			if(Config.config_android_inappbilling && iabManager.getHelper() != null)
				v.findViewById(R.id.inc_selector_metodo_pagos_iv_googleplay).setVisibility(View.VISIBLE);
			else
				v.findViewById(R.id.inc_selector_metodo_pagos_iv_googleplay).setVisibility(View.GONE);
			
			if(Config.config_amazon_inappbilling)
				v.findViewById(R.id.inc_selector_metodo_pagos_iv_amazon).setVisibility(View.VISIBLE);
			else
				v.findViewById(R.id.inc_selector_metodo_pagos_iv_amazon).setVisibility(View.GONE);
			
			//Eventos
			v.findViewById(R.id.inc_selector_metodo_pagos_iv_googleplay).setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					iabManager.launchPurchaseFlow(h.product, 1000);
					miInterfaz.removeLayerById(R.layout.inc_selector_metodo_pagos);
				}
			});
			
			v.findViewById(R.id.inc_selector_metodo_pagos_iv_amazon).setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					loadPagoAmazon(h);
					miInterfaz.removeLayerById(R.layout.inc_selector_metodo_pagos);
				}
			});
			
			v.findViewById(R.id.inc_selector_metodo_pagos_iv_cerrar).setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					miInterfaz.removeLayerById(R.layout.inc_selector_metodo_pagos);
				}
			});
			
			miInterfaz.setLayer(v);
		}
	}
	
	/**
	 * Reloads the store data and, on the UI thread, updates the balance shown in the store layer
	 * found by id, plus the header.
	 */
	private void refreshUI(){
		loadData();
		
		if(getActivity() != null) getActivity().runOnUiThread(new Runnable() {
			@Override
			public void run() {
				View v = miInterfaz.getLayerById(R.layout.tienda_shieldscash);
				if(v != null){
					if(isEscudos)((TextView) v.findViewById(R.id.tienda_shieldscash_tv_total)).setText(Functions.formatearNumero(Usuario.getInstance().getEscudos()));
					else  ((TextView) v.findViewById(R.id.tienda_shieldscash_tv_total)).setText(Functions.formatearNumero(Usuario.getInstance().getPresupuesto()));

					if(idr != null)
						idr.updateHeader();
				}
			}
		});
	}
	
	private void loadErrorPago(){
		// A generic error alert with an empty title; its accept button removes the alert layer by
		// the inc_alerta id.
		String titulo = "";
		String msg = Lang.get("error", "error_generico");
		int msgSize = 0;
		String txtBtn = Lang.get("comun", "btn_aceptar");
		OnClickListener onClickListener = new OnClickListener() {
			@Override
			public void onClick(View v) {
				miInterfaz.removeLayerById(R.layout.inc_alerta);
			}
		};
		View v = Dialogs.createViewAlert(getActivity(), titulo, msg, msgSize, txtBtn, onClickListener);
		miInterfaz.setLayer(v);
	}


	//-----------------------------------------------------------------------------------//
	// LIFECYCLE FRAGMENT
	//-----------------------------------------------------------------------------------//
	@Override
	public void onStart() {
		super.onStart();
	}

	@Override
	public void onStop() {
		super.onStop();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();

		// Leaving without a recorded purchase, whether through Google Play or Amazon, shows the
		// abandon dialog.
		if(!hasPurchased)
			AdsDialogs.showOnAbandonInAppPurchase((MainActivity) miInterfaz);
	}

	@Override
	public void onDestroyView() {
		// Stops the starter pack countdown so its end Runnable cannot call close after the view is
		// gone.
		if(cPromo != null)
			cPromo.stop();

		// Refreshes home and header so balances changed by purchases show there.
		idr.updateHome();
		idr.updateHeader();
		
		// Only created when Google Play billing is configured.
		if(iabManager != null)
			iabManager.destroy();

		super.onDestroyView();
	}
	
	//-----------------------------------------------------------------------------------//

	private class Holder{
        /**
         * These defaults let loadBaseView call toUpperCase and isEmpty on holders that set only a
         * few fields, such as the free shields item.
         */
        String product = "";
        String nombre = "";
        int cantidad = 0;
		int gratis = 0;
		String imagen = "";
		String precio = "";
		/**
		 * 1 shows the popular label; any other value hides it.
		 */
		int popular = 0;	
		boolean oferta = false;
		/**
		 * Set for the beginner pack or the starter pack; it changes the background, the bonus text
		 * and the button action.
		 */
		boolean megapremio = false;
    }

	/**
	 * Orders megapremio holders before the rest and treats every other pair as equal. Traced: mega
	 * against non-mega gives -1, non-mega against mega gives 1, and two of the same kind give 0.
	 * Because Collections.sort is stable, server order is kept within each group.
	 */
	public static class CompararPorItemEscudosMegapremio implements Comparator<Holder> {
		@Override
		public int compare(Holder h1, Holder h2) {
			int i = 1;

			if (h1.megapremio && !h2.megapremio) {
				i = -1;
			} else if (h1.megapremio || !h2.megapremio) {
				i = 0;
			}

			return i;
		}
	}


	//-----------------------------------------------------------------------------------//
	// APP PURCHASING OBSERVER
	//-----------------------------------------------------------------------------------//
	private void loadAmazonIAP(){
		// Registers an Amazon purchasing observer that reports back through the listener methods
		// of this fragment and shares purchaseDataStorage with them.
		purchaseDataStorage = new AppPurchasingObserver.PurchaseDataStorage(getActivity());
		AppPurchasingObserver purchasingObserver = new AppPurchasingObserver(getActivity(), purchaseDataStorage);
		purchasingObserver.setListener(this);
		Functions.myLog(TAG_AMAZON, "onCreate: registering AppPurchasingObserver");
		PurchasingManager.registerObserver(purchasingObserver);
	}

	private void inicializarAmazon() {
		//pide el userId y los datos de los productos a Amazon
		Functions.myLog(TAG_AMAZON, "onResume: call initiateGetUserIdRequest");
		// Created here for actualizarVista to post to.
		guiThreadHandler = new Handler();
		PurchasingManager.initiateGetUserIdRequest();

		// A set, so packs sharing a product id are requested only once.
		Set<String> myskus = new HashSet<String>();
		for(int i = 0; i < list.size(); i++)
			myskus.add(list.get(i).product);

		Functions.myLog(TAG_AMAZON, "onResume: call initiateItemDataRequest for skus: " + myskus);
		PurchasingManager.initiateItemDataRequest(myskus);
	}

	private void loadPagoAmazon(Holder h){
		// While the observer's error flag is set, no purchase starts and the error alert is shown
		// instead.
		if (AppPurchasingObserver.errorAmazon)
			loadErrorPago();
		else {
			final String requestId = PurchasingManager.initiatePurchaseRequest(h.product);
			// Stored under its requestId so responses and onGetUserIdResponseSuccessful can find
			// it later.
			PurchaseData purchaseData = purchaseDataStorage.newPurchaseData(requestId, h.product);
			Functions.myLog(TAG_AMAZON, "onBuyOrangeClick: requestId (" + requestId + ") requestState (" + purchaseData.getRequestState() + ")");
		}
	}

	/**
	 * Message sent from the AppPurchasingObserver once it has determined the userId which made the request.
	 * Marks as fulfilled the stored purchases that received a response but were not fulfilled yet.
	 *
	 * @param userId - the userId associated with the requestId returned as part of the GetUserIdResponse.
	 * @param userChanged true is userId has changed (wasn't just populated for the first time)
	 */
	@Override
	public void onGetUserIdResponseSuccessful(final String userId, final boolean userChanged) {
		Functions.myLog(TAG_AMAZON, "onGetUserIdResponseSuccessful: update display based on current userId");

		// check if we have pending PurchaseResponse to process
		Set<String> requestIds = purchaseDataStorage.getAllRequestIds();
		// For each stored request, missing data is skipped, and so is a request still in the SENT
		// state with no response yet. A token not yet fulfilled gets both token and request marked
		// fulfilled; an already fulfilled one is only logged.
		for (String requestId : requestIds) {
			PurchaseData purchaseData = purchaseDataStorage.getPurchaseData(requestId);
			if (purchaseData == null) {
				Functions.myLog(TAG_AMAZON, "onGetUserIdResponseSuccessful: could NOT find purchaseData for requestId (" + requestId + "), skipping");
				continue;
			}
			if (purchaseDataStorage.isRequestStateSent(requestId)) {
				Functions.myLog(TAG_AMAZON, "onGetUserIdResponseSuccessful: have not received purchase response for requestId still in SENT status: requestId (" + requestId + "), skipping");
				continue;
			}
			Functions.myLog(TAG_AMAZON, "onGetUserIdResponseSuccessful: requestId (" + requestId + ") " + purchaseData);
			if (!purchaseData.isPurchaseTokenFulfilled()) {
				Functions.myLog(TAG_AMAZON, "onGetUserIdResponseSuccessful: purchaseToken (" + purchaseData.getPurchaseToken() + ") was NOT fulfilled, fulfilling purchase now");
				purchaseDataStorage.setPurchaseTokenFulfilled(purchaseData.getPurchaseToken());
				purchaseDataStorage.setRequestStateFulfilled(requestId);
			}
			else{
				Functions.myLog(TAG_AMAZON, "onGetUserIdResponseSuccessful: for purchaseToken (" + purchaseData.getPurchaseToken() + ") call fulfillSKU on SKU: " + purchaseData.getSKU());
			}

		}
	}

	/**
	 * The onGetUserIdResponseFailed method is invoked when the getUserId() request failed.
	 *
	 * @param requestId - the requestId from the GetUserIdFailed response
	 */
	@Override
	public void onGetUserIdResponseFailed(final String requestId) {
		Functions.myLog(TAG_AMAZON, "onGetUserIdResponseFailed for requestId (" + requestId + ")");
	}

	@Override
	public void onItemDataResponseSuccessfulWithUnavailableSkus(Set<String> skus) {
		Functions.myLog(TAG_AMAZON, "onItemDataResponseSuccessfulWithUnavailableSkus no hay items");
	}

	@Override
	public void onItemDataResponseSuccessful(Map<String, Item> itemData) {
		/*Iterando por todos los items que devolvio amazon*/
		for (Map.Entry<String, Item> e : itemData.entrySet()) {
			final String sku = e.getKey();
			final Item item = e.getValue();

			Functions.myLog(TAG_AMAZON, "onItemDataResponseSuccessful: sku (" + sku + ") item (" + item + ")");
			/*se busca en todos los items enviados a pedir los datos los activos*/
			for( int i = 0; i < list.size(); i++) {
				// Only logs the products that match a pack in the list; the view is not changed.
				if(list.get(i).product.equals(sku)) {
					Functions.myLog(TAG_AMAZON, "onItemDataResponseSuccessful:enablebuyItem " + sku);
				}
			}

		}
	}

	@Override
	public void onItemDataResponseFailed(final String requestId) {
		Functions.myLog(TAG_AMAZON, "onItemDataResponseFailed: for requestId (" + requestId + ")");
	}

	/*Actualiza la cantidad que se muestra en tvNumEscCash*/
	public void actualizarVista(final boolean escudos){
		// Posts to the Amazon GUI handler, so inicializarAmazon must have created it first.
		guiThreadHandler.post(new Runnable() {
			@Override
			public void run() {
				if(tvNumEscCash != null){
					if(escudos) {
						tvNumEscCash.setText(Functions.formatearNumero(Usuario.getInstance().getEscudos ()));
					}else
						tvNumEscCash.setText(Functions.formatearNumero(Usuario.getInstance().getPresupuesto() ));
				}
			}
		});
	}

	/**
	 * The onPurchaseResponseSuccess method is invoked when the request to purchase an item has been
	 * successful.
	 *
	 * @param userId - the userId for the provided requestId.
	 * @param sku - the SKU that was purchased.
	 * @param purchaseToken - a token which is uniquely linked to a successful purchase
	 */

	@Override
	public void onPurchaseResponseSuccess(final String userId, final String sku, final String purchaseToken) {
		Functions.myLog(TAG_AMAZON, "onPurchaseResponseSuccess: for userId (" + userId + ") sku (" + sku + ")");

		SKUData skuData = purchaseDataStorage.getSKUData(sku);
		if (skuData != null) {
			// A product id containing "shield" refreshes the shields count; any other id refreshes
			// the cash budget.
			actualizarVista(sku.contains("shield"));

			// Set only when storage knows the SKU, which also keeps onDestroy from showing the
			// abandon dialog.
			hasPurchased = true;
		}
	}

	/**
	 * The onPurchaseResponseAlreadyEntitled method is invoked when the request to purchase an item is
	 * for an item the customer is already entitled to.
	 *
	 * @param userId - the userId for the provided requestId.
	 * @param sku - the SKU that was already purchased.
	 */
	@Override
	public void onPurchaseResponseAlreadyEntitled(final String userId, final String sku) {
		// This and the failure callbacks below show the generic error alert, then log the request.
		loadErrorPago();
		Functions.myLog(TAG_AMAZON, "onPurchaseResponseAlreadyEntitled: for userId (" + userId + ") sku (" + sku + ")");

	}

	@Override
	public void onPurchaseResponseInvalidSKU(final String userId, final String sku) {
		loadErrorPago();
		Functions.myLog(TAG_AMAZON, "SKU INVALIDO: for userId (" + userId + ") sku (" + sku + ")");
	}

	@Override
	public void onPurchaseResponseFailed(final String requestId, final String sku) {
		loadErrorPago();
		Functions.myLog(TAG_AMAZON, "onPurchaseResponseFailed: for requestId (" + requestId + ") sku (" + sku + ")");
	}

	/**
	 * The onPurchaseUpdatesResponseSuccess method is invoked when the request for all of the customer's
	 * purchases was successful.
	 *
	 * @param userId - the userId for the provided requestId.
	 * @param sku - the SKU that was already purchased.
	 * @param purchaseToken - the token linked to the purchase.
	 */
	@Override
	public void onPurchaseUpdatesResponseSuccess(final String userId, final String sku, final String purchaseToken) {
		Functions.myLog(TAG_AMAZON, "onPurchaseUpdatesResponseSuccess: for userId (" + userId + ")" + " sku (" + sku + ")" + " purchaseToken (" + purchaseToken + ")");
	}

	@Override
	public void onPurchaseUpdatesResponseSuccessRevokedSku(final String userId, final String revokedSku) {
		loadErrorPago();
		Functions.myLog(TAG_AMAZON, "onPurchaseUpdatesResponseSuccessRevokedSku: for userId (" + userId + ")");
	}

	@Override
	public void onPurchaseUpdatesResponseFailed(final String requestId) {
		loadErrorPago();
		Functions.myLog(TAG_AMAZON, "onPurchaseUpdatesResponseFailed: for requestId (" + requestId + ")");
	}

	//-----------------------------------------------------------------------------------//


}
