/*
 * Routes push notification bundles to the matching popup by their accion string, then asks the
 * current fragment to refresh the user. A single lazily created instance holds the interface set
 * by init, which must run before check, register or unregister. That interface is cast to
 * MainActivity, Context and CommonActivity, so it has to be all three. Bundles come either from
 * the activity's pending home notification through check or from broadcasts received between
 * register and unregister.
 */
package com.fennenex.core.pushes;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;

import com.fennenex.commons.CommonActivity;
import com.fennenex.commons.CommonFragment;
import com.fennenex.core.MainActivity;
import com.fennenex.interfaces.MiInterfaz;

public class PushesManager {
	private MiInterfaz miInterfaz;
	private static PushesManager _instance;
	public static String PUSH_IMPROVE = "MEJORAR";
	public static String PUSH_FANS = "SOCIOS";
	public static String PUSH_TRAINING = "ENTRENAMIENTO";
	public static String PUSH_BIDDING = "SUBASTAS";
	public static String PUSH_ENERGY = "ENERGIA";
	
	private PushesManager() {}
	
	public static PushesManager getInstance(){
		if(_instance==null)
			_instance = new PushesManager();
		return _instance;
	}
	
	public static void init(MiInterfaz miInterfaz){
		getInstance().miInterfaz = miInterfaz;
	}
	
	public void check(){
		Bundle b = miInterfaz.getHomeNotificacion();
		if(b!=null){
			String tipo = b.getString("accion");
			checkPushType(b, tipo);
			((CommonFragment) ((MainActivity) miInterfaz).getCurrentFragment()).updateUser();
		}
	}
	
	private void checkPushType(Bundle b, String tipo){
		// A missing accion is treated as empty, so it and any unmatched value, including
		// PUSH_ENERGY, fall through to GenericPush.
		if(tipo==null) tipo = "";
		if(tipo.equals(PUSH_BIDDING))
			SubastasPush.show(b, (MainActivity) miInterfaz);
		else if(tipo.equals(PUSH_TRAINING))
			TrainerPush.show(b, (MainActivity) miInterfaz);
		else if(tipo.equals(PUSH_IMPROVE))
			ImprovePush.show(b, (MainActivity) miInterfaz);
		else if(tipo.equals(PUSH_FANS))
			FansPush.show(b, (MainActivity) miInterfaz);
		else
			GenericPush.show(b, (MainActivity) miInterfaz);
	}
	
	//PUSH
	private BroadcastReceiver myReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// Broadcasts without a notificacion bundle are ignored.
			if( (intent.getExtras()!=null)&&(intent.getExtras().getBundle("notificacion")!=null))
			{
				Bundle b = intent.getExtras().getBundle("notificacion");
				String tipo = b.getString("accion");
				checkPushType(b, tipo);
				((CommonFragment) ((MainActivity) miInterfaz).getCurrentFragment()).updateUser();
			}
		}
	};
	public void register(){
		// The filter action is the app's package name, so only broadcasts sent with that action
		// reach myReceiver.
		IntentFilter ifilter = new IntentFilter(((CommonActivity) miInterfaz).getPackageName());
		((Context)miInterfaz).registerReceiver(myReceiver, ifilter);
	}
	public void unregister(){
		((Context)miInterfaz).unregisterReceiver(myReceiver);
	}
}
