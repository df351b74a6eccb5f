/*
 * Shows a congratulations alert carrying the bundle's message for a fans push, and on accept
 * closes it and takes the user to the Socios screen. A null bundle shows nothing, and the
 * analytics design event is sent only when the config flag enables it.
 */
package com.fennenex.core.pushes;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.view.View;

import com.fennenex.commons.Dialogs;
import com.fennenex.core.MainActivity;
import com.fennenex.core.Socios;
import com.fennenex.data.Config;
import com.fennenex.data.Empleados;
import com.fennenex.data.Lang;
import com.fennenex.nflpamanager14.R;
import com.gameanalytics.android.GameAnalytics;

public class FansPush {
	public static void show(Bundle b, final MainActivity miInterfaz){
		if(b!=null){
			if(Config.config_gameanalytics_abierto)
				GameAnalytics.newDesignEvent("Cash:Fans", 1);
			View v = Dialogs.createViewAlert(miInterfaz, Lang.get("comun", "enhorabuena"), b.getString("message"), 0, Lang.get("comun", "btn_aceptar"), new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					miInterfaz.removeLayerById(R.layout.inc_alerta);
					FragmentManager fm = miInterfaz.getSupportFragmentManager();
					Fragment frg = fm.findFragmentById(miInterfaz.getCurrentPlaceHolder());
					// If Socios is already the current fragment, its views are cleared and its
					// data is reloaded in place instead of opening a new instance.
					if(frg instanceof Socios){
						final Socios socios = (Socios) frg;
						miInterfaz.removeAllViews();
						socios.loadDatos();
					}
					else
						miInterfaz.cambiarDeFragment(new Socios());
				}
			}, Empleados.TYPE_FINANZAS, Empleados.getFinanzasEmp().getNivel());
			miInterfaz.setLayer(v);
		}
	}
}
