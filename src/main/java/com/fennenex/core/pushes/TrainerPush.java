/*
 * Shows a training alert layer for one squad player, taken from the current user by the bundle's
 * "id_jugador", with the bundle's message text. The bundle's "tipoid" is both the layer's view id
 * and the id passed to removeLayerById by the accept, close icon and cancel handlers. Unlike the
 * auction alert, there is no vibration or animation, and removal is immediate.
 */
package com.fennenex.core.pushes;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.fennenex.commons.Layer;
import com.fennenex.core.Entrenamiento;
import com.fennenex.core.MainActivity;
import com.fennenex.core.Tienda;
import com.fennenex.data.Jugador;
import com.fennenex.data.Lang;
import com.fennenex.data.Usuario;
import com.fennenex.imagedownloader.DownloadSkinPlayer;
import com.fennenex.nflpamanager14.R;

public class TrainerPush 
{
	public static void show(final Bundle b, final MainActivity miInterfaz)
	{
		if(b != null)
		{
	   		// Inflated with no parent and not attached; setLayer at the end puts it on screen.
	   		final View alerta = Layer.inflar(miInterfaz, R.layout.inc_alerta_img, null, false);
	   		if(alerta != null)
	   		{
	   			alerta.setId(b.getInt("tipoid"));
	   			Jugador j = Usuario.getInstance().getJugadorPlantilla(b.getInt("id_jugador"));
	   			alerta.findViewById(R.id.inc_alerta_img_rl_jugador).setVisibility(View.VISIBLE);
	   			View inc_jugador_confirm = alerta.findViewById(R.id.inc_jugador_confirm);
	   			DownloadSkinPlayer.setSkinJugador(inc_jugador_confirm, j);
	   			// The trim after uppercasing removes the trailing space when the surname is empty.
	   			String nombre = j.getNombre() + " " + j.getApellido();
	   			((TextView)alerta.findViewById(R.id.inc_alerta_img_tv_nombre_jugador)).setText(nombre.toUpperCase().trim());
	   			((TextView)alerta.findViewById(R.id.inc_alerta_img_tv_msg)).setText(b.getString("message"));
	   			((TextView)alerta.findViewById(R.id.inc_alerta_img_tv_aceptar)).setText(Lang.get("comun", "ver"));
	   			((TextView)alerta.findViewById(R.id.inc_alerta_img_tv_cancelar)).setText(Lang.get("comun", "cerrar"));
	   			alerta.findViewById(R.id.inc_alerta_img_tv_aceptar).setOnClickListener(new View.OnClickListener() 
	   			{
	   				@Override
	   				public void onClick(View v) 
	   				{
	   					// Every outcome of accept loads a fresh Entrenamiento. From Tienda, the
	   					// shop is finished and its views cleared first. From Entrenamiento itself,
	   					// the views are cleared and the screen is replaced with a new instance,
	   					// which reloads it.
	   					miInterfaz.removeLayerById(b.getInt("tipoid"));
	   					FragmentManager fm = miInterfaz.getSupportFragmentManager();
	   					Fragment frg = fm.findFragmentById(miInterfaz.getCurrentPlaceHolder());
	   					if(!(frg instanceof Entrenamiento))
	   					{
	   						if(frg instanceof Tienda)
	   						{
	   							miInterfaz.finishFragment();
	   							miInterfaz.removeAllViews();
	   						}
	   						miInterfaz.cambiarDeFragment(new Entrenamiento());
	   					}
	   					else
	   					{
	   						miInterfaz.removeAllViews();
	   						miInterfaz.cambiarDeFragment(new Entrenamiento());
	   					}
	   				}
				});
	   			
	   			((ImageView)alerta.findViewById(R.id.inc_alerta_iv_cerrar)).setOnClickListener(new View.OnClickListener() 
				{
					@Override
					public void onClick(View v) 
					{
						// The close icon and the cancel button do the same thing: they only remove
						// this layer by its "tipoid" id.
						miInterfaz.removeLayerById(b.getInt("tipoid"));
					}
				});
	   				
	   			alerta.findViewById(R.id.inc_alerta_img_tv_cancelar).setOnClickListener(new View.OnClickListener() 
				{
					@Override
					public void onClick(View v) 
					{
						miInterfaz.removeLayerById(b.getInt("tipoid"));
					}
				});

	   			miInterfaz.setLayer(alerta);
	   		}
		}
	}
}
