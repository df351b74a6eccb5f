/*
 * Receives GCM callbacks through GCMBaseIntentService. Incoming messages are forwarded with all
 * their extras to BackgroundService. On registration, the id is stored in Config.gcm_senderid and
 * URL-encoded device details plus the token are posted to Config.gameURL + "gcm.php" on a new
 * thread, so Config.gameURL must already be set. Errors and unregistration are only logged.
 */
package com.fennenex.nflpamanager14;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.fennenex.compat.Compatibility;
import com.fennenex.connect.NetUtils;
import com.fennenex.data.Config;
import com.fennenex.db.Database;
import com.fennenex.tools.Functions;
import com.google.android.gcm.GCMBaseIntentService;

public class GCMIntentService extends GCMBaseIntentService{

	@Override
	protected void onError(Context context, String errorId){
		Functions.myLog("GCM", "Error registrando: " + errorId);
	}

	@Override
	protected void onMessage(Context context, Intent intent){
		Functions.myLog("GCM", "onMessage: " + intent);
		
		Intent intentService = new Intent(this, BackgroundService.class);
		// Copying every extra keeps "accion", "message" and "ticker" available to
		// BackgroundService.onHandleIntent.
		intentService.putExtras(intent.getExtras());
		startService(intentService);
	}

	@Override
	protected void onRegistered(Context context, String registrationId){
		Functions.myLog("GCM", "Dispositivo registrado: " + registrationId);

        // Replaces the sender id that Launcher stored in this field with the registration id.
        Config.gcm_senderid = registrationId;

		final String post;
		// Only a non-empty registration id is reported to the server.
		if(registrationId != null && (registrationId == null || registrationId.length() > 0) && !registrationId.equals("")){
			//Generamos cadena de conexion con el servidor
			post = "deviceuid=" + Uri.encode(Compatibility.getUniqueUserID(getApplicationContext())) + 
					"&devicemaker=" + Uri.encode(Compatibility.getDeviceManufacturer()) + 
					"&appversion=" + Uri.encode(Compatibility.getAppVersionName(getApplicationContext())) +
					"&devicemodel=" + Uri.encode(Compatibility.getDeviceModel()) + 
					"&deviceversion=" + Uri.encode(Compatibility.versionName()) + 
					"&email=" + Uri.encode(Database.db.getVarSession("email", "")) + 
					"&devicetoken=" + Uri.encode(registrationId);
			
			//Se conecta con el servidor notificando el nuevo device_token
			//con el id de dispositivo GCM generado
			new Thread(new Runnable(){
				@Override
				public void run(){
					// Runs off the callback thread. Its return value is not used.
					NetUtils.doConnect(Config.gameURL + "gcm.php", post);
				}
			}).start();
		}
	}

	@Override
	protected void onUnregistered(Context context, String registrationId){
		Functions.myLog("GCM", "Dispositivo des-registrado: " + registrationId);
	}
}
