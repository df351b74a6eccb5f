/*
 * Handles push payloads handed over as intents, on the IntentService worker thread. The "accion"
 * extra picks a branch, and per-user preference switches can drop a message. Each load method does
 * the same two things. It broadcasts the bundle to the app when Functions.isAppRunning reports
 * true for either flag value. It posts a status-bar notification unless the check with the true
 * flag passes. Notifications are built on the main thread through a Handler created with the
 * service. Tapping one opens Launcher with the same bundle under "notificacion".
 */
package com.fennenex.nflpamanager14;

import android.app.IntentService;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.support.v4.app.NotificationCompat;

import com.fennenex.tools.Functions;

public class BackgroundService extends IntentService {
	/**
	 * Bound to the looper of the thread that constructs the service, which for Android services is
	 * the main thread. Runnables posted here therefore leave the worker thread.
	 */
	Handler mMainThreadHandler = null;
	
	public BackgroundService() {
		// The name passed to IntentService names its worker thread.
		super(BackgroundService.class.getName());
		mMainThreadHandler = new Handler();
	}
	
	// Will be called asynchronously by Android
	@Override
	protected void onHandleIntent(Intent intent) {
		if (intent != null) {
			if (intent.getExtras() != null) {
				Bundle bundle = intent.getExtras();
				// A null or unrecognised "accion" falls through to the generic branch.
				String tipo = bundle.getString("accion");
				
				SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
				// This is -1 when no user has been stored, so the keys become "push_subastas_-1"
				// and "push_socios_-1".
				int last_user_id = prefs.getInt("last_user_id", -1);
				
				// A missing preference counts as enabled. When a switch is false, the message
				// is dropped.
				if ("SUBASTAS".equals(tipo)) {
					// For example, user 42 reads "push_subastas_42". Each user keeps their own
					// switch.
					if (prefs.getBoolean("push_subastas_"	+ last_user_id, true)) {
						loadSubasta(bundle);
					}

				} else if ("SOCIOS".equals(tipo)) {
					if (prefs.getBoolean("push_socios_" + last_user_id, true)) {
						loadSocios(bundle);
					}

				} else {
					loadGenerico(bundle);
				}
			}
		}
	}

	private void loadGenerico(final Bundle bundle) {
		// The broadcast action is the package name and the payload sits under "notificacion". A
		// receiver must register for that exact action to get it.
		if (Functions.isAppRunning(getApplicationContext(), true) || Functions.isAppRunning(getApplicationContext(), false)) {
			Intent broadcastIntent = new Intent();
			Functions.myLog("gcm", "sendBroadCast");
			broadcastIntent.setAction(getPackageName());
			broadcastIntent.putExtra("notificacion", bundle);
			getApplicationContext().sendBroadcast(broadcastIntent);
		}
		
		// Si la aplicacion NO esta corriendo, entonces mostramos notificacion
		if (!Functions.isAppRunning(getApplicationContext(), true)) {
			final String msg = bundle.getString("message");
			final String ticker = bundle.getString("ticker");
			
			// msg and ticker are captured as finals so the main-thread runnable can read them
			// after this method returns.
			mMainThreadHandler.post(new Runnable() {
				@Override
				public void run() {
					mostrarNotificacion(getApplicationContext(), msg, ticker, bundle);
				}
			});
		}
	}
	
	/**
	 * Same broadcast-then-notify flow as loadGenerico, reached only when the socios switch is on.
	 */
	private void loadSocios(final Bundle bundle) {
		// Si la aplicacion esta corriendo, entonces se envia un broadcast
		if (Functions.isAppRunning(getApplicationContext(), true) || Functions.isAppRunning(getApplicationContext(), false)) {
			Intent broadcastIntent = new Intent();
			Functions.myLog("gcm", "sendBroadCast");
			broadcastIntent.setAction(getPackageName());
			broadcastIntent.putExtra("notificacion", bundle);
			getApplicationContext().sendBroadcast(broadcastIntent);
		}

		// Si la aplicacion NO esta corriendo, entonces mostramos notificacion
		if (!Functions.isAppRunning(getApplicationContext(), true)) {
			final String msg = bundle.getString("message");
			final String ticker = bundle.getString("ticker");
			
			mMainThreadHandler.post(new Runnable() {
				@Override
				public void run() {
					mostrarNotificacion(getApplicationContext(), msg,  ticker, bundle);
				}
			});
		}
	}

	/**
	 * Same flow again, reached only when the subastas switch is on.
	 */
	private void loadSubasta(final Bundle bundle) {
		// Si la aplicacion esta corriendo, entonces se envia un broadcast
		if (Functions.isAppRunning(getApplicationContext(), true) || Functions.isAppRunning(getApplicationContext(), false)) {
			Intent broadcastIntent = new Intent();

			Functions.myLog("gcm", "sendBroadCast");

			broadcastIntent.setAction(getPackageName());
			broadcastIntent.putExtra("notificacion", bundle);
			getApplicationContext().sendBroadcast(broadcastIntent);
		}

		// Si la aplicacion NO esta corriendo, entonces mostramos notificacion
		if (!Functions.isAppRunning(getApplicationContext(), true)) {
			final String msg = bundle.getString("message");
			final String ticker = bundle.getString("ticker");
			
			mMainThreadHandler.post(new Runnable() {
				@Override
				public void run() {
					mostrarNotificacion(getApplicationContext(), msg,  ticker, bundle);
				}
			});
		}
	}

	/**
	 * The ticker becomes the title and msg the body. The bundle travels in the tap intent so
	 * Launcher can pass it on.
	 */
	private void mostrarNotificacion(Context context, String msg, String ticker, Bundle bundle) {
		NotificationCompat.Builder mBuilder =
		        new NotificationCompat.Builder(this)
		        .setSmallIcon(R.drawable.ic_stat_notif)
		        .setContentTitle(ticker)
		        .setContentText(msg);

		// Creates an Intent for the Activity
		Intent notificationIntent = new Intent(Intent.ACTION_MAIN);
		notificationIntent.addCategory(Intent.CATEGORY_LAUNCHER);
		// An explicit main/launcher intent to Launcher. Launcher.onCreate reads the "notificacion"
		// extra back out of it.
		notificationIntent.setClassName(Launcher.class.getPackage().getName(), Launcher.class.getName());
		notificationIntent.putExtra("notificacion", bundle);
		// Creates the PendingIntent
		PendingIntent resultPendingIntent =
				PendingIntent.getActivity(
				context,
				1,
				notificationIntent,
				PendingIntent.FLAG_UPDATE_CURRENT
				);
		mBuilder.setContentIntent(resultPendingIntent);
		// Tapping the notification dismisses it.
		mBuilder.setAutoCancel(true);
		
		// BigTextStyle shows the full msg when expanded, instead of a single truncated line.
		mBuilder.setStyle(new NotificationCompat.BigTextStyle()
		        .bigText(msg));

		// The fixed id 0 below means each new message replaces the previous notification rather
		// than stacking.
		NotificationManager mNotificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
		// The id allows you to update the notification later on.
		mNotificationManager.notify(0, mBuilder.build());
	}
}
