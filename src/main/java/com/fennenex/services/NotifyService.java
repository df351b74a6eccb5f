/*
 * Service that, on each start, turns an alarm intent into an in-app broadcast, a status-bar
 * notification, or both. onStartCommand reads the launcher class, the message and an id of the
 * form type#playerId from the intent. It drops the alarm when that type is switched off in the
 * default shared preferences, then picks the outputs by whether the app is running.
 * showNotification reads the msg, launcherPackage and notificationid fields that onStartCommand
 * leaves behind. With START_NOT_STICKY, a killed service is not recreated.
 */
package com.fennenex.services;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.preference.PreferenceManager;
import android.util.Log;

import com.fennenex.data.GestorAlarmas;
import com.fennenex.lib.R;
import com.fennenex.tools.Functions;

import java.util.Iterator;
import java.util.Set;

public class NotifyService extends Service
{
    private NotificationManager mNM;
    private String msg;

    public static final String INTENT_NOTIFY = "com.fennenex.services.INTENT_NOTIFY";

    // This is the object that receives interactions from clients.
    private final IBinder mBinder = new ServiceBinder();
    /**
     * Kept across starts: it is only overwritten when an intent carries launcherPackage, so a
     * later intent without it reuses the earlier class.
     */
    private String launcherPackage = "";

    /**
     * Also kept across starts; an intent with no categories leaves the previous value, or "id" on
     * the first start.
     */
    private String notificationid = "id";

    @Override
    public void onCreate()
    {
        Log.i("NotifyService", "onCreate()");
        mNM = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId)
    {
        Log.i("LocalService", "Received start id " + startId + ": " + intent);

        if(intent.getExtras().getString("launcherPackage")!=null)
        {
            launcherPackage = intent.getExtras().getString("launcherPackage");
        }
        msg = intent.getExtras().getString("message");

        Set<String> categories = intent.getCategories();
        // Only the first category is used as the alarm id.
        if(categories!=null)
        {
            Iterator<String> it = categories.iterator();
            if(it.hasNext())
            {
                notificationid = it.next();
            }
        }

        // Obtenemos el id de la alarma;
        if(intent.getBooleanExtra(INTENT_NOTIFY, false))
        {
            // For an id such as "3#42", tipo_global is "3" and id_jugador is 42.
            String tipo_global = notificationid.split("#")[0];
            int id_jugador = Integer.parseInt(notificationid.split("#")[1]);
            Log.i("LocalService", "id="+id_jugador+" tipo_glopal:"+tipo_global);

            // si el tipo de notificaciones para este tipo global no esta activo en la aplicacion pasamos.
            SharedPreferences shared_prefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
            if(!GestorAlarmas.isTipoActive(shared_prefs, tipo_global))
            {
                stopSelf(startId);
                return START_NOT_STICKY;
            }

            // If either running mode of Functions.isAppRunning holds, the alarm is broadcast with
            // the app's package name as the action. Type 1 maps to MEJORAR and type 3 to ENERGIA;
            // any other type sends an empty action.
            if(Functions.isAppRunning(getApplicationContext(), true) || Functions.isAppRunning(getApplicationContext(), false))
            {
                Log.i("LocalService", "running");
                String action = "";
                if(tipo_global.equals("1"))//alarma de entrenamiento
                    action = "MEJORAR";
                else if(tipo_global.equals("3"))//alarma de energia
                    action = "ENERGIA";

                Bundle bundle = new Bundle();
                bundle.putString("accion", action);
                bundle.putString("message", msg);
                // tipoid is the hashCode of the whole id string, the same value showNotification
                // uses as the notification id for types other than 4.
                bundle.putInt("tipoid", notificationid.hashCode());
                bundle.putInt("id_jugador", id_jugador);

                //Enviamos un broadcast para informar al servicio que tenemos una alarma
                Intent broadcastIntent = new Intent();
                Functions.myLog("local", "sendBroadCast");
                broadcastIntent.setAction(getPackageName());
                broadcastIntent.putExtra("notificacion", bundle);
                getApplicationContext().sendBroadcast(broadcastIntent);
            }
            // The notification is shown when the app is not running, and also when
            // isAppRunning(..., false) holds, in which case both the broadcast and the
            // notification go out.
            if(!Functions.isAppRunning(getApplicationContext()) || Functions.isAppRunning(getApplicationContext(), false))
            {
                showNotification();
            }
        }
        stopSelf(startId);
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(final Intent intent)
    {
        return mBinder;
    }

    /**
     * Show a notification while this service is running.
     */
    private void showNotification()
    {
        // The same text is used for the ticker and the expanded notification
        CharSequence title = getString(R.string.app_name);
        // A null message becomes empty text.
        CharSequence text = msg==null ? "":msg;

        // Set the icon, scrolling text and timestamp
        Notification notification = new Notification(com.fennenex.nflpamanager14.R.drawable.ic_stat_notif, text, System.currentTimeMillis());

        Intent mIntent = null;
        // Without launcherPackage, nothing is shown and the stopSelf below is not reached.
        if(launcherPackage!=null && launcherPackage.length()>0)
        {
            mIntent = new Intent();
            mIntent.setClassName(this,launcherPackage);
            mIntent.setAction(Intent.ACTION_MAIN);
            mIntent.addCategory(Intent.CATEGORY_LAUNCHER);
        }

        if(mIntent != null)
        {
            PendingIntent contentIntent = PendingIntent.getActivity(this, 0, mIntent, 0);

            // Set the info for the views that show in the notification panel.
            notification.setLatestEventInfo(this, title,
                    text,  contentIntent);

            // Auto-cancel removes the notification once the user taps it.
            notification.flags |= Notification.FLAG_AUTO_CANCEL;

            // Type 4 alarms share the fixed notification id 4, so each new one replaces the last.
            // Other types use the hashCode of the whole id, so a repeat of the same alarm replaces
            // itself while different alarms stack.
            String tipo_global = notificationid.split("#")[0];
            Uri alarmSound = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
            notification.sound = alarmSound;
            // The vibration waits 600 ms, vibrates for 600 ms, pauses for 0 ms and vibrates for
            // 300 ms.
            notification.vibrate	= new long[] {600, 600, 0, 300};
            // Send the notification.
            if(tipo_global.equals("4"))
                mNM.notify(4, notification);
            else
                mNM.notify(notificationid.hashCode(), notification);


            // stopSelf() without a start id stops the service even if other start requests are
            // pending.
            stopSelf();
        }
    }

    /**
     * Class for clients to access.
     */
    public class ServiceBinder extends Binder
    {
        /**
         * Lets a client bound in the same process reach this instance directly.
         */
        NotifyService getService()
        {
            return NotifyService.this;
        }
    }
}
