/*
 * Fragment screen that asks the server for the hireable trainer employees, shows one pager page
 * per trainer and lets the user hire one. After the view exists, onActivityCreated sets the title
 * and starts the data request; the Runnable passed with each request reads the receivedData field
 * and, if ErrorManager reports no error, rebuilds the pager through updateUI. A hire click goes
 * through a funds check and a confirmation layer, then sends the hire request, whose callback
 * reloads Empleados and runs updateUI again. A banner is decided on every resume, and leaving the
 * view calls idr.updateEquipo.
 */
package com.fennenex.core;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.BounceInterpolator;
import android.view.animation.ScaleAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fennenex.ads.AdsConfig;
import com.fennenex.ads.AdsPercents;
import com.fennenex.commons.CommonFragment;
import com.fennenex.commons.Dialogs;
import com.fennenex.commons.Layer;
import com.fennenex.connect.Connect_Holder;
import com.fennenex.data.Config;
import com.fennenex.data.Empleados;
import com.fennenex.data.EntrenadorEmp;
import com.fennenex.data.Lang;
import com.fennenex.data.Usuario;
import com.fennenex.error.ErrorHandler;
import com.fennenex.imagedownloader.ImageDownloader;
import com.fennenex.lib.ads.AdsManager;
import com.fennenex.lib.ads.MoPubAdsLoader;
import com.fennenex.lib.error.ErrorManager;
import com.fennenex.nflpamanager14.R;
import com.fennenex.tools.Functions;
import com.fennenex.view.HorizontalPager;
import com.gameanalytics.android.GameAnalytics;

import org.json.JSONArray;

public class ContratarEmpleado extends CommonFragment{
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState){
		return inflater.inflate(R.layout.contratar_empleado, container, false);
	}
	
	@Override
	public void onActivityCreated(final Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Both calls use getView(), which is available here because onActivityCreated runs after
		// onCreateView has returned the inflated layout.
		loadTextos();
		loadData();
	}
	private void loadAds() {
    	// When the ad percentages refuse a MoPub banner, the adview height is set to 0 so the slot
    	// takes no space; since this runs from onResume, the choice is made again on every resume.
    	if(AdsManager.getInstance().getPercents().canShowAd(AdsManager.AdProvider.MoPub, AdsPercents.BANNER_EMPLEADO)) {
    		MoPubAdsLoader moPub = AdsManager.getInstance().getMoPub();
			moPub.showBanner(
					getView().findViewById(R.id.adview), 
					moPub.getConfig().getAdKey(AdsConfig.ID_BANNER_MOPUB)
			);
		}
		else getView().findViewById(R.id.adview).getLayoutParams().height = 0;
	}
    
    @Override
	public void onResume() {
		super.onResume();
		loadAds();
	}
	
	
	private void loadData(){
		Runnable rData = new Runnable() {
			@Override
			public void run() {
				// The pager is rebuilt only when ErrorManager.check returns false for the response
				// held in receivedData.
				if(!ErrorManager.getInstance().check(receivedData))
					updateUI();
			}
		};		
		ConnectToServerAsyncTask dataAT = new ConnectToServerAsyncTask();
		dataAT.execute(
			new Connect_Holder("empleados.php", "op=dame_datos&tipo=1", 
				2, null, rData
			)
		);
	}
	private void updateUI(){
		// Every level is checked because opt calls return null on missing keys; a missing or empty
		// datos.empleados array closes the screen through finishFragment instead of leaving an
		// empty pager.
		if(
			receivedData != null 
			&& receivedData.optJSONObject("datos") != null
			&& receivedData.optJSONObject("datos").optJSONArray("empleados") != null
			&& receivedData.optJSONObject("datos").optJSONArray("empleados").length() != 0
		){
			HorizontalPager hp = (HorizontalPager) getView().findViewById(R.id.contratar_empleado_hp);
			
			// The page indicator and the pager are cleared first so that a second call, after a
			// hire, replaces the pages instead of appending duplicates.
			hp.setItemDivider(1);	
			((LinearLayout)getView().findViewById(R.id.contratar_empleado_ll_pageindicator)).removeAllViews();
			
			hp.removeAllViews();
        	JSONArray empleados = receivedData.optJSONObject("datos").optJSONArray("empleados");
			for(int i=0; i<empleados.length(); i++){
				// The loop index goes to getItemView, which treats page 0 specially; null views
				// are skipped, so the pager can hold fewer pages than the array has entries.
				final EntrenadorEmp entrenador = new EntrenadorEmp(empleados.optJSONObject(i), true);
				View v = getItemView(entrenador, i);
				if(v != null) hp.addView(v);
			}
			// The indicator container is attached only after all pages are added, and the pager
			// then jumps to the first page.
			hp.setSeparadorView((LinearLayout)getView().findViewById(R.id.contratar_empleado_ll_pageindicator));
			hp.setCurrentScreen(0, true);
				
		}
		else miInterfaz.finishFragment();		
	}
	
	
	private View getItemView(final EntrenadorEmp entrenador, int idx){
		View v = null;
		
		// Returns null for a null trainer or a failed inflation, and updateUI skips null results.
		if(entrenador == null) return v;
			
		v = Layer.inflar(getActivity().getApplicationContext(), R.layout.item_contratar_empleado, null, false);
		if(v == null) return v;
			
		ImageView ivEmployed = (ImageView) v.findViewById(R.id.item_contratar_empleado_iv_foto);
		int level = entrenador.getNivel();
		ImageDownloader.setImageEmployed(ivEmployed, Empleados.TYPE_ENTRENADOR, level, Functions.getColorIdTeam());
		
		// The name splits on a literal dot: "J. Smith" gives name "J." and surname "Smith"; "A. B.
		// Carter" gives "A." and "B", dropping the rest. With no dot, the name field is blank and
		// the full name goes to the surname field.
		String[] name = entrenador.getNombre().split("\\.");
		
		if(name.length > 1){
			((TextView)v.findViewById(R.id.item_contratar_empleado_tv_name)).setText(name[0].trim() + ".");	
			((TextView)v.findViewById(R.id.item_contratar_empleado_tv_surname)).setText(name[1].trim());
		}
		else{
			((TextView)v.findViewById(R.id.item_contratar_empleado_tv_name)).setText("");	
			((TextView)v.findViewById(R.id.item_contratar_empleado_tv_surname)).setText(entrenador.getNombre());
		}
		
		((TextView)v.findViewById(R.id.item_contratar_empleado_tv_nivel)).setText(entrenador.getNivel()+"");
		
		// The hire block appears only for a trainer that is not isMejorable and is not on the
		// first page; page 0 and every isMejorable trainer get the hired badge instead.
		if(!entrenador.isMejorable() && idx != 0){
			v.findViewById(R.id.item_contratar_empleado_iv_contratado).setVisibility(View.GONE);
			v.findViewById(R.id.item_contratar_empleado_ll_contratar).setVisibility(View.VISIBLE);
			
			((TextView)v.findViewById(R.id.item_contratar_empleado_iv_contratar)).setText(Lang.get("empleados", "contratar"));
			v.findViewById(R.id.item_contratar_empleado_iv_contratar).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						loadContratarMejorarConfirmacion(entrenador);
					}
				}
			);
			// Cost type 1 shows the coins icon and the escudos label; any other value shows cash.
			if(entrenador.getTipoCoste() == 1){
				((ImageView)v.findViewById(R.id.item_contratar_iv_escudos)).setImageResource(R.drawable.ff_iconmini_coins);
				((TextView)v.findViewById(R.id.item_contratar_empleado_tv_coste_coins)).setText(Lang.get("comun", "escudos"));
			}else{
				((ImageView)v.findViewById(R.id.item_contratar_iv_escudos)).setImageResource(R.drawable.ff_iconmini_cash);
				((TextView)v.findViewById(R.id.item_contratar_empleado_tv_coste_coins)).setText(Lang.get("comun", "cash"));
			}
			((TextView)v.findViewById(R.id.item_contratar_empleado_tv_coste_value)).setText(Functions.formatearNumero(entrenador.getCosteCantidad()));
		}
		else{
			v.findViewById(R.id.item_contratar_empleado_ll_contratar).setVisibility(View.GONE);
			v.findViewById(R.id.item_contratar_empleado_v_line).setVisibility(View.GONE);
			v.findViewById(R.id.item_contratar_empleado_iv_contratado).setVisibility(View.VISIBLE);
			v.findViewById(R.id.item_contratar_empleado_iv_contratado).setAnimation(
				AnimationUtils.loadAnimation(getActivity(), R.anim.zoom_in_center)
			);
			
			// The badge scales from 6x down to 1x around its centre over 800 ms, with a bounce
			// interpolator.
			ScaleAnimation sa = new ScaleAnimation(6, 1, 6, 1, Animation.RELATIVE_TO_SELF, .5f, Animation.RELATIVE_TO_SELF, .5f);
			sa.setDuration(800);
			sa.setAnimationListener(
				new Animation.AnimationListener() {
					@Override
					public void onAnimationStart(Animation animation) {}
					@Override
					public void onAnimationRepeat(Animation animation) {}
					@Override
					public void onAnimationEnd(Animation animation) {						
						// The listener fires 800 ms later, when the fragment's view may already be
						// gone, so it returns early on a null view before moving the pager to its
						// last page.
						if(getView() == null) return;
						HorizontalPager hp = (HorizontalPager) getView().findViewById(R.id.contratar_empleado_hp);
						if(hp!=null) hp.setCurrentScreen(hp.getChildCount()-1, true);
					}
				}
			);

			sa.setInterpolator(new BounceInterpolator());
			v.findViewById(R.id.item_contratar_empleado_iv_contratado).startAnimation(sa);
		}
					
		((TextView)v.findViewById(R.id.item_contratar_empleado_tv_s01)).setText(
				Lang.get("empleados", "huecos_mejora").replace("$$$", ""+entrenador.getHuecosMejora())
		);
		((TextView)v.findViewById(R.id.item_contratar_empleado_tv_s03)).setText(
				Lang.get("empleados", "max_nivel_mejora").replace("$$$", ""+entrenador.getMaxNivelMejora())
		);
		((TextView)v.findViewById(R.id.item_contratar_empleado_tv_s02)).setText(
				Lang.get("empleados", "huecos_entrenamiento").replace("$$$", ""+entrenador.getHuecosEntrenamiento())
		);
			
		((TextView)v.findViewById(R.id.item_contratar_empleado_tv_01)).setText(Lang.get("seccion", "mejorar_jugador"));
		((TextView)v.findViewById(R.id.item_contratar_empleado_tv_02)).setText(Lang.get("seccion", "entrenamiento"));
		((TextView)v.findViewById(R.id.item_contratar_empleado_tv_03)).setText(Lang.get("empleados", "nivel_jugador"));
			
		((TextView)v.findViewById(R.id.item_contratar_empleado_tv_01)).setTextColor(Functions.getColorPrincipalTeam());
		((TextView)v.findViewById(R.id.item_contratar_empleado_tv_02)).setTextColor(Functions.getColorPrincipalTeam());
		((TextView)v.findViewById(R.id.item_contratar_empleado_tv_03)).setTextColor(Functions.getColorPrincipalTeam());
		((TextView)v.findViewById(R.id.item_contratar_empleado_tv_nivel)).setTextColor(Functions.getColorPrincipalTeam());
		((TextView)v.findViewById(R.id.item_contratar_empleado_tv_coste_coins)).setTextColor(Functions.getColorPrincipalTeam());
		
		
		return v;
	}
	
	private void loadTextos(){
		((TextView)getView().findViewById(R.id.cabecera_02_tv_titulo)).setText(Lang.get("seccion", "contratar_empleado"));
	}
	
	@Override
	public void onStart() {
		super.onStart();
	}
	@Override
	public void onStop() {
		super.onStop();
	}
	
	private void loadContratarMejorarConfirmacion(final EntrenadorEmp entrenador){
		// Type 1 costs are checked against escudos and type 2 costs against presupuesto; a
		// shortfall opens the matching error instead of the dialog. Any other cost type goes
		// straight to confirmation.
		if(
				entrenador.getTipoCoste() == 1
				&& Usuario.getInstance().getEscudos() < entrenador.getCosteCantidad()
		){
			ErrorHandler.loadErrorNoEscudos((MainActivity)miInterfaz);
		}
		else if(
			entrenador.getTipoCoste() == 2
			&& Usuario.getInstance().getPresupuesto() < entrenador.getCosteCantidad()
		){
			ErrorHandler.loadErrorNoCash(this);
		}
		else{
			String cointype;
			if(entrenador.getTipoCoste() == 1) cointype = Lang.get("comun", "escudos");
			else cointype = Lang.get("comun", "cash");
			
			// The message fills the seguro_contratar template with the trainer name and the
			// formatted cost plus its currency label, for example "1,000 cash" if formatearNumero
			// groups digits.
			View v = Dialogs.createViewConfirm(
				getActivity(),
				Lang.get("alertas", "nuevo_empleado"),
				Functions.replaceText(
					Lang.get("empleados", "seguro_contratar"),
					entrenador.getNombre(),
					(Functions.formatearNumero(entrenador.getCosteCantidad()) + " " + cointype) 
				),
				0,
				Empleados.TYPE_DIRECTIVO, 
				Empleados.MAXLEVEL_DIRECTIVO, 
				new View.OnClickListener() {
					// Both buttons remove the inc_alerta layer, and only the confirm button then
					// starts the hire request.
					@Override
					public void onClick(View v) {					
						miInterfaz.removeLayerById(R.layout.inc_alerta);
						contratarEmpleado(entrenador);
					}
				},
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {					
						miInterfaz.removeLayerById(R.layout.inc_alerta);
					}
				}
			);
			
			miInterfaz.setLayer(v);
		}
	}
	
	private void contratarEmpleado(final EntrenadorEmp e){
		Runnable rContratar = new Runnable() {
			@Override
			public void run() {
				// On success, when the analytics flag is set, the spend is logged as a design
				// event keyed by currency type with the cost amount.
				if(!ErrorManager.getInstance().check(receivedData)){
					
					if (Config.config_gameanalytics_abierto){
						if(e.getTipoCoste() == 1){
			            	GameAnalytics.newDesignEvent("CoinsGastadas:Empleados",e.getCosteCantidad());
						}else if(e.getTipoCoste() == 2){
							GameAnalytics.newDesignEvent("CashGastado:Empleado",e.getCosteCantidad());
						}
					}
					
					// updateUI reads receivedData again, so a hire response without a non-empty
					// datos.empleados array closes the screen instead of refreshing it.
					Empleados.loadEmpleados(receivedData.optJSONObject("empleados"));					
					updateUI();
				}
			}
		};
		
		ConnectToServerAsyncTask contratarAT = new ConnectToServerAsyncTask();
		contratarAT.execute(
			new Connect_Holder("empleados.php", "op=mejora&&tipo=1", 
				2, null, rContratar
			)
		);
	}
	
	@Override
	public void onDestroyView() {
		// idr.updateEquipo is called before the superclass handles destroying the view.
		idr.updateEquipo();
		super.onDestroyView();
	}

}
