package com.fennenex.services;

import java.util.Calendar;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;

import com.fennenex.nflpamanager14.Launcher;

/**
 * The app's side of NotifyService: binds to it while the main screen lives, and sets or cancels
 * the alarms that start it. An alarm is keyed by its category "tipo#id", so setting the same id
 * again replaces it.
 */
public class ScheduleClient
{
	private Context mContext;
	private boolean mIsBound;

	public ScheduleClient(Context context)
	{
		mContext = context;
	}

	public void doBindService()
	{
		mContext.bindService(new Intent(mContext, NotifyService.class), mConnection, Context.BIND_AUTO_CREATE);
		mIsBound = true;
	}

	private ServiceConnection mConnection = new ServiceConnection()
	{
		public void onServiceConnected(ComponentName className, IBinder service)
		{
		}

		public void onServiceDisconnected(ComponentName className)
		{
		}
	};

	/**
	 * At the given time NotifyService is started with the message; a tap on its notification
	 * opens the Launcher.
	 */
	public void setAlarmForNotification(Calendar c, String id, String msg)
	{
		Intent intent = getIntent(id);
		intent.putExtra(NotifyService.INTENT_NOTIFY, true);
		intent.putExtra("message", msg);
		intent.putExtra("launcherPackage", Launcher.class.getName());
		AlarmManager am = (AlarmManager) mContext.getSystemService(Context.ALARM_SERVICE);
		am.set(AlarmManager.RTC_WAKEUP, c.getTimeInMillis(), PendingIntent.getService(mContext, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT));
	}

	public void cancelAlarm(String id)
	{
		AlarmManager am = (AlarmManager) mContext.getSystemService(Context.ALARM_SERVICE);
		am.cancel(PendingIntent.getService(mContext, 0, getIntent(id), PendingIntent.FLAG_UPDATE_CURRENT));
	}

	private Intent getIntent(String id)
	{
		Intent intent = new Intent(mContext, NotifyService.class);
		intent.addCategory(id);
		return intent;
	}

	public void doUnbindService()
	{
		if(mIsBound)
		{
			mContext.unbindService(mConnection);
			mIsBound = false;
		}
	}
}
