/*
 * Fragment for the finance hub screen. Once the activity exists it loads the finance employee's
 * picture, sets the localized button labels and team colors, wires the four section buttons,
 * updates the pending-requests badge and plays the entry animation on both button rows. Banco and
 * Socios open their own fragments, while instalaciones and trabajos show a coming-soon notice. A
 * banner ad is requested on every resume, subject to the ad percentage check.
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
import com.fennenex.data.Usuario;
import com.fennenex.imagedownloader.ImageDownloader;
import com.fennenex.lib.ads.AdsManager;
import com.fennenex.lib.ads.MoPubAdsLoader;
import com.fennenex.lib.views.SolidColorImageViewPulsado;
import com.fennenex.nflpamanager14.R;
import com.fennenex.tools.Functions;

public class Finanzas extends CommonFragment{
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// attachToRoot is false because the fragment manager attaches the returned view itself.
		return inflater.inflate(R.layout.finanzas, container, false);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		// Every helper below calls getView(), which returns a view only after onCreateView has
		// finished, so all setup happens here rather than in onCreate.
		super.onActivityCreated(savedInstanceState);
		loadResources();
		loadTextos();
		loadListeners();
		updateSolicitudes();
		// The entry animations run last, so the two containers appear already filled with text,
		// colors and the badge.
		HomeAnimations.showEnter((ViewGroup) getView().findViewById(R.id.finanzas_ll_buttons));
		HomeAnimations.showEnter((ViewGroup) getView().findViewById(R.id.finanzas_ll_text_buttons));
	}

    //region ADS
    private void loadAds(){
        // The banner is shown only when the percentage configuration allows MoPub for the finance
        // banner slot; otherwise the adview is left as inflated.
        if(AdsManager.getInstance().getPercents().canShowAd(AdsManager.AdProvider.MoPub, AdsPercents.BANNER_FINANZAS)){
            MoPubAdsLoader moPub = AdsManager.getInstance().getMoPub();
            moPub.showBanner(getView().findViewById(R.id.adview), moPub.getConfig().getAdKey(AdsConfig.ID_BANNER_MOPUB));
        }
    }
    //endregion

    @Override
    public void onResume() {
        super.onResume();
        // Calling this from onResume repeats the ad check each time the fragment comes back to the
        // foreground, not just when it is created.
        loadAds();
    }

    private void loadResources() {
		ImageView ivEmployed = (ImageView) getView().findViewById(R.id.finanzas_iv_jugador);
		// The finance employee's current level and the team color id together pick which employee
		// image ImageDownloader puts into the view.
		int level = Empleados.getFinanzasEmp().getNivel();
		ImageDownloader.setImageEmployed(ivEmployed, Empleados.TYPE_FINANZAS, level, Functions.getColorIdTeam());
	}

	private void loadListeners() {
		getView().findViewById(R.id.finanzas_iv_banco).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Banco and Socios both use the same enter-from-right and exit-to-left animation
				// pair for the fragment change.
				miInterfaz.cambiarDeFragment(new Banco(), false, R.anim.entrada_horizontal_der, R.anim.salida_horizontal_izq);
			}
		});

		getView().findViewById(R.id.finanzas_iv_socios).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				miInterfaz.cambiarDeFragment(new Socios(), false, R.anim.entrada_horizontal_der, R.anim.salida_horizontal_izq);
			}
		});

		getView().findViewById(R.id.finanzas_iv_instalaciones).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// This button shows the shared coming-soon notice instead of changing fragment,
				// and so does trabajos.
				Functions.loadCommingSoon(miInterfaz, Finanzas.this.getActivity());
			}
		});

		getView().findViewById(R.id.finanzas_iv_trabajos).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Functions.loadCommingSoon(miInterfaz, Finanzas.this.getActivity());
			}
		});
	}

	/**
	 * The badge shows the number of partner requests only when the count is positive. For example,
	 * 3 requests make it visible with the text "3", while 0 hides it with GONE so it takes no
	 * layout space.
	 */
	protected void updateSolicitudes() {
		if(Usuario.getInstance().getNumSolicitudesSocios() > 0){
			getView().findViewById(R.id.finanzas_tv_solicitudes_pendientes).setVisibility(View.VISIBLE);
			((TextView) getView().findViewById(R.id.finanzas_tv_solicitudes_pendientes)).setText(Usuario.getInstance().getNumSolicitudesSocios()+"");
		}
		else
			getView().findViewById(R.id.finanzas_tv_solicitudes_pendientes).setVisibility(View.GONE);
	}

	/**
	 * Labels come from the "seccion" group in Lang. Each of the six pressable images, including
	 * compartir and contratar_empleado, is tinted with the primary color of the franchise in
	 * Config.id_franquicia.
	 */
	private void loadTextos() {
		((TextView) getView().findViewById(R.id.finanzas_tv_banco)).setText(Lang.get("seccion", "banco"));
		((TextView) getView().findViewById(R.id.finanzas_tv_socios)).setText(Lang.get("seccion", "socios"));
		((TextView) getView().findViewById(R.id.finanzas_tv_instalaciones)).setText(Lang.get("seccion", "instalaciones"));
		((TextView) getView().findViewById(R.id.finanzas_tv_trabajos)).setText(Lang.get("seccion", "trabajos"));

		((SolidColorImageViewPulsado) getView().findViewById(R.id.finanzas_iv_banco)).setTeamColor(Functions.getColorPrincipalTeam(Config.id_franquicia));
		((SolidColorImageViewPulsado) getView().findViewById(R.id.finanzas_iv_socios)).setTeamColor(Functions.getColorPrincipalTeam(Config.id_franquicia));
		((SolidColorImageViewPulsado) getView().findViewById(R.id.finanzas_iv_instalaciones)).setTeamColor(Functions.getColorPrincipalTeam(Config.id_franquicia));
		((SolidColorImageViewPulsado) getView().findViewById(R.id.finanzas_iv_trabajos)).setTeamColor(Functions.getColorPrincipalTeam(Config.id_franquicia));
		((SolidColorImageViewPulsado) getView().findViewById(R.id.finanzas_iv_compartir)).setTeamColor(Functions.getColorPrincipalTeam(Config.id_franquicia));
		((SolidColorImageViewPulsado) getView().findViewById(R.id.finanzas_iv_contratar_empleado)).setTeamColor(Functions.getColorPrincipalTeam(Config.id_franquicia));
	}

}
