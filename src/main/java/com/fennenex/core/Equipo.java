/*
 * A team menu screen with four image buttons, each of which opens another screen with a horizontal
 * slide. Once the activity exists, it loads the coach image, sets the button labels and tints the
 * buttons with the team's main colour, wires the buttons and plays the entry animation for both
 * rows. The banner ad check runs on every resume rather than once.
 */
package com.fennenex.core;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.fennenex.ads.AdsConfig;
import com.fennenex.ads.AdsPercents;
import com.fennenex.animations.HomeAnimations;
import com.fennenex.commons.CommonFragment;
import com.fennenex.data.Config;
import com.fennenex.data.Empleados;
import com.fennenex.data.Lang;
import com.fennenex.imagedownloader.ImageDownloader;
import com.fennenex.lib.ads.AdsManager;
import com.fennenex.lib.ads.MoPubAdsLoader;
import com.fennenex.lib.views.SolidColorImageViewPulsado;
import com.fennenex.nflpamanager14.R;
import com.fennenex.tools.Functions;

public class Equipo extends CommonFragment
{
	/**
	 * The layout is inflated without attaching it; the container is only used for layout params.
	 */
	@Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
        return inflater.inflate(R.layout.equipo, container, false);
    }

	@Override
	public void onActivityCreated(Bundle savedInstanceState)
	{
		// After super, getView() is already set by onCreateView, which the helper methods below
		// rely on.
		super.onActivityCreated(savedInstanceState);
		loadResources();
		loadTextos();
		setListeners();
		
		// The button row and the label row enter separately.
		HomeAnimations.showEnter((ViewGroup) getView().findViewById(R.id.equipo_ll_buttons));
		HomeAnimations.showEnter((ViewGroup) getView().findViewById(R.id.equipo_ll_button_texts));
	}
	
	/**
	 * A MoPub banner is shown in the adview only when the ad percentages allow this screen's
	 * banner slot.
	 */
	private void loadAds()
	{
		if(AdsManager.getInstance().getPercents().canShowAd(AdsManager.AdProvider.MoPub, AdsPercents.BANNER_EQUIPO))
		{
			MoPubAdsLoader moPub = AdsManager.getInstance().getMoPub();
			moPub.showBanner(getView().findViewById(R.id.adview), moPub.getConfig().getAdKey(AdsConfig.ID_BANNER_MOPUB));
		}
	}
	@Override
	public void onResume()
	{
		super.onResume();			
		// Because this runs on every resume, the ad gate is checked again each time the screen
		// comes back.
		loadAds();
	}
	
	/**
	 * Each tap creates a new target fragment and uses the same transition arguments.
	 */
	private void setListeners()
	{
		getView().findViewById(R.id.equipo_iv_alineacion).setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				miInterfaz.cambiarDeFragment(new Alineacion(), false, R.anim.entrada_horizontal_der, R.anim.salida_horizontal_izq);
			}
		});
		
		getView().findViewById(R.id.equipo_iv_entrenamiento).setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				miInterfaz.cambiarDeFragment(new Entrenamiento(), false, R.anim.entrada_horizontal_der, R.anim.salida_horizontal_izq);
			}
		});
		
		getView().findViewById(R.id.equipo_iv_mejorar).setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				miInterfaz.cambiarDeFragment(new MejorarJugador(), false, R.anim.entrada_horizontal_der, R.anim.salida_horizontal_izq);
			}
		});
		
		getView().findViewById(R.id.equipo_iv_entrenador).setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				miInterfaz.cambiarDeFragment(new ContratarEmpleado(), false, R.anim.entrada_horizontal_der, R.anim.salida_horizontal_izq);
			}
		});
	}
	
	/**
	 * The image shown depends on the second coach's level and the team's colour id.
	 */
	public void loadResources()
	{
		ImageView ivEmployed = (ImageView) getView().findViewById(R.id.equipo_iv_jugador);
		int level = Empleados.getSegundoEntrenadorEmp().getNivel();
		ImageDownloader.setImageEmployed(ivEmployed, Empleados.TYPE_ENTRENADOR, level, Functions.getColorIdTeam());
	}
	
	/**
	 * Labels come from the "seccion" language group, and all four buttons get the main colour of
	 * the franchise in Config.id_franquicia.
	 */
	private void loadTextos()
	{
		((TextView)getView().findViewById(R.id.equipo_tv_alineacion)).setText(Lang.get("seccion", "alineacion"));
		((TextView)getView().findViewById(R.id.equipo_tv_entrenamiento)).setText(Lang.get("seccion", "entrenamiento"));
		((TextView)getView().findViewById(R.id.equipo_tv_mejorar)).setText(Lang.get("seccion", "mejorar_jugador"));
		((TextView)getView().findViewById(R.id.equipo_tv_entrenador)).setText(Lang.get("seccion", "contratar_entrenador"));
		
		((SolidColorImageViewPulsado)getView().findViewById(R.id.equipo_iv_alineacion)).setTeamColor(Functions.getColorPrincipalTeam(Config.id_franquicia));
		((SolidColorImageViewPulsado)getView().findViewById(R.id.equipo_iv_entrenamiento)).setTeamColor(Functions.getColorPrincipalTeam(Config.id_franquicia));
		((SolidColorImageViewPulsado)getView().findViewById(R.id.equipo_iv_mejorar)).setTeamColor(Functions.getColorPrincipalTeam(Config.id_franquicia));
		((SolidColorImageViewPulsado)getView().findViewById(R.id.equipo_iv_entrenador)).setTeamColor(Functions.getColorPrincipalTeam(Config.id_franquicia));
	}
}
