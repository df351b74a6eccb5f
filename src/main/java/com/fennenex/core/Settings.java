/*
 * Settings screen fragment that shows four notification switches, each tied to a per-user boolean
 * in the default shared preferences. The key is the push name plus the current user id. Two
 * switches re-run the local alarms through GestorAlarmas when flipped; the other two send the new
 * state to the server through config_push.php. Both kinds save the GestorAlarmas JSON afterwards.
 */
package com.fennenex.core;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.fennenex.commons.CommonFragment;
import com.fennenex.connect.Connect_Holder;
import com.fennenex.data.Config;
import com.fennenex.data.GestorAlarmas;
import com.fennenex.data.Lang;
import com.fennenex.data.Usuario;
import com.fennenex.nflpamanager14.R;
import com.fennenex.tools.Functions;

public class Settings extends CommonFragment
{
	/**
	 * Type codes sent as the tipo parameter to config_push.php.
	 */
	private final int PUSH_SOCIOS = 1;
	private final int PUSH_SUBASTAS = 2;
	
	SharedPreferences preferences;
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		return inflater.inflate(R.layout.settings, container, false);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState)
	{
		super.onActivityCreated(savedInstanceState);
		// Must be set before the load calls below, whose initial icons and click listeners read
		// these preferences.
		preferences = PreferenceManager.getDefaultSharedPreferences(getActivity());
		
		loadTexts();
		
		// The last argument is the alarm type handed to setAllPendingAlarms as a string, so 3
		// becomes "3".
		loadNotificationItem(R.id.settings_inc_notif_energy, "notif_energia", "push_energia", 3);
		loadNotificationItem(R.id.settings_inc_notif_improve, "notif_mejora_jugador", "push_mejora", 1);
		loadPushItem(R.id.settings_inc_notif_fans, "notif_socios", "push_socios", PUSH_SOCIOS);
		loadPushItem(R.id.settings_inc_notif_bids, "notif_subastas", "push_subastas", PUSH_SUBASTAS);
		
		Functions.setHelmetLocal(
			Config.id_franquicia, 
			(ImageView) getView().findViewById(R.id.settings_iv_helmet),
			getActivity()
		);
	}
	
	private void loadTexts()
	{
		View v = getView();
		((TextView)getView().findViewById(R.id.cabecera_02_tv_titulo)).setText(Lang.get("seccion", "ajustes"));
		
		((TextView)v.findViewById(R.id.settings_tv_title_notifs)).setText(Lang.get("ajustes", "notificaciones"));
	}

	/**
	 * Server-backed switch: each click flips the stored flag, posts tipo and activo to
	 * config_push.php, swaps the icon and saves the alarm JSON. For example, turning PUSH_SOCIOS
	 * off sends "tipo=1&activo=0".
	 */
	private void loadPushItem(int id, String ntext, final String push_name, final int tipo)
	{
		View inc = getView().findViewById(id);
		((TextView)inc.findViewById(R.id.item_settings_notif_tv_name)).setText(Lang.get("ajustes", ntext));
		
		ImageView btnSwitch = ((ImageView)inc.findViewById(R.id.item_settings_notif_iv_switch));
		btnSwitch.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(final View v) {
				final String id = push_name + '_' + Usuario.getInstance().getUserId(); //cada push guarda su id de usuario para que ningun otro altere su configuracion
				// Inverts the stored value; with the default of true, an unset key counts as
				// enabled, so the first click stores false.
				final boolean isChecked = preferences.getBoolean(id, true) ? false : true;
				preferences.edit().putBoolean(id, isChecked).commit();
				
				//enviamos la información al servidor
				ConnectToServerAsyncTask toogleSociosAT = new ConnectToServerAsyncTask(true);  
				// The preference is already committed and the icon is changed right after this
				// call, without waiting for the request.
				toogleSociosAT.execute(new Connect_Holder("config_push.php","tipo="+tipo+"&activo="+(isChecked ? 1 : 0), 0, null, null, 14));
    			
				((ImageView)v).setImageResource(isChecked ? R.drawable.ff_switch_on : R.drawable.ff_switch_off);
				
				GestorAlarmas.getInstance().saveJson();
			}
		});
		// Uses the same key and default as the click handler so the first icon matches what a
		// click will invert.
		boolean isChecked = preferences.getBoolean(push_name + '_' + Usuario.getInstance().getUserId(), true);
		btnSwitch.setImageResource(isChecked ? R.drawable.ff_switch_on : R.drawable.ff_switch_off);
	}
	
	/**
	 * Local-alarm switch: flips the same kind of per-user flag as loadPushItem, but re-runs the
	 * pending alarms for this type instead of contacting the server.
	 */
	private void loadNotificationItem(int id, String ntext, final String push_name, final int tipo)
	{
		View inc = getView().findViewById(id);
		((TextView)inc.findViewById(R.id.item_settings_notif_tv_name)).setText(Lang.get("ajustes", ntext));
		
		ImageView btnSwitch = ((ImageView)inc.findViewById(R.id.item_settings_notif_iv_switch));
		btnSwitch.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(final View v)
			{
				final String id = push_name + '_' + Usuario.getInstance().getUserId(); //cada push guarda su id de usuario para que ningun otro altere su configuracion
				final boolean isChecked = preferences.getBoolean(id, true) ? false : true;
				preferences.edit().putBoolean(id, isChecked).commit();
				// Runs after the commit and passes tipo as a string, for example 1 becomes "1".
				GestorAlarmas.getInstance().setAllPendingAlarms(miInterfaz.getScheduleClient(), ""+tipo);
				GestorAlarmas.getInstance().saveJson();
				((ImageView)v).setImageResource(isChecked ? R.drawable.ff_switch_on : R.drawable.ff_switch_off);
			}
		});
		boolean isChecked = preferences.getBoolean(push_name + '_' + Usuario.getInstance().getUserId(), true);
		btnSwitch.setImageResource(isChecked ? R.drawable.ff_switch_on : R.drawable.ff_switch_off);
	}
}
