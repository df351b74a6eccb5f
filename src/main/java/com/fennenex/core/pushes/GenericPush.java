/*
 * Shows the bundle's message in an untitled alert with a close button whose click removes the
 * alert layer; a null bundle shows nothing.
 */
package com.fennenex.core.pushes;

import android.os.Bundle;
import android.view.View;

import com.fennenex.commons.Dialogs;
import com.fennenex.core.MainActivity;
import com.fennenex.data.Lang;
import com.fennenex.nflpamanager14.R;

public class GenericPush {
	public static void show(Bundle b, final MainActivity miInterfaz){
		if(b!=null){
			String titulo = "";
			String msg = b.getString("message");
			// Message size 0 is the same value FansPush passes to Dialogs.createViewAlert for its
			// message.
			int msgSize = 0;
			String txtBtn = Lang.get("comun", "cerrar");
			View.OnClickListener onClickListener = new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					miInterfaz.removeLayerById(R.layout.inc_alerta);
				}
			};
			View v = Dialogs.createViewAlert(miInterfaz, titulo, msg, msgSize, txtBtn, onClickListener);
			miInterfaz.setLayer(v);
		}
	}
}
