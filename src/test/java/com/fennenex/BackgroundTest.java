/*
 * Checks work the app does outside its screens: a push handled by GCMIntentService, the energy
 * alarm's notification, and the images cached on reaching Home. inFront sets the front task
 * through the ActivityManager shadow, so the same push either shows inside MainActivity or goes to
 * the status bar; lastNotification reads the newest notification's text from the
 * NotificationManager shadow, or null when there is none.
 */
package com.fennenex;

import android.app.ActivityManager;
import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Intent;
import android.preference.PreferenceManager;

import com.fennenex.data.Config;
import com.fennenex.nflpamanager14.GCMIntentService;
import com.google.android.gcm.GCMRegistrar;
import com.nostra13.universalimageloader.core.ImageLoader;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;

import java.util.Collections;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class BackgroundTest extends AppTest {
	private final Application app = RuntimeEnvironment.getApplication();

	/** The phone's front task: the game's, or another app's. */
	private void inFront(String pkg) {
		ActivityManager.RunningTaskInfo t = new ActivityManager.RunningTaskInfo();
		t.topActivity = new ComponentName(pkg, pkg + ".Main");
		// Replaces the whole task list with this one task, so each call undoes the one before.
		shadowOf(app.getSystemService(ActivityManager.class)).setTasks(Collections.singletonList(t));
	}

	private String lastNotification() {
		java.util.List<Notification> all = shadowOf(app.getSystemService(NotificationManager.class)).getAllNotifications();
		// The last notification in the shadow's list is taken as the newest.
		return all.isEmpty() ? null : String.valueOf(shadowOf(all.get(all.size() - 1)).getContentText());
	}

	@Test
	public void pushMessageReachesTheGameOrTheStatusBar() throws Exception {
		toHome();
		// The registration id the app got from GCM is the device token it sent the server.
		assertEquals(GCMRegistrar.getRegistrationId(app), server.getState().seed("gcm").getString("devicetoken"));
		// GCM delivers a push by starting the app's GCMIntentService with the message's extras
		Intent push = new Intent(app, GCMIntentService.class).putExtra("accion", "GENERICO")
				.putExtra("message", "Your rival took the lead").putExtra("ticker", "Franchise Manager");
		inFront(app.getPackageName());
		app.startService(push);
		String s = phone.waitFor(2).screen();
		assertTrue(s, s.startsWith("== MainActivity") && s.contains("Your rival took the lead"));

		inFront("com.android.launcher");
		// The same intent is sent again with its message changed, now with another app in front.
		app.startService(push.putExtra("message", "Your auction ends soon"));
		phone.waitFor(1);
		assertEquals("Your auction ends soon", lastNotification());
	}

	@Test
	public void energyAlarmFiresItsNotification() throws Exception {
		server.getState().usuario().put("energia", 7).put("countdown", 45);
		toHome();
		ShadowAlarmManager alarms = shadowOf(app.getSystemService(AlarmManager.class));
		ShadowAlarmManager.ScheduledAlarm energia = null;
		for (ShadowAlarmManager.ScheduledAlarm a : alarms.getScheduledAlarms())
			if (shadowOf(a.operation).getSavedIntent().hasCategory("3#1001")) energia = a;
		assertNotNull(alarms.getScheduledAlarms().toString(), energia);
		// Milliseconds from now until the alarm fires; it has to lie in the future and within the
		// bound checked.
		long in = energia.triggerAtTime - System.currentTimeMillis();
		assertTrue("fires in " + in, in > 0 && in <= 165000);

		inFront("com.android.launcher");
		// Fires the alarm's PendingIntent directly instead of waiting for its time.
		energia.operation.send();
		phone.waitFor(1);
		assertEquals("Your energy is full again!", lastNotification());
	}

	@Test
	public void cacheUpdateDownloadsTheListedImagesWhereTheLoaderReadsThem() throws Exception {
		toHome();
		assertEquals("1:1", PreferenceManager.getDefaultSharedPreferences(app).getString("updatesImagenes", ""));
		String url = Config.config_cdn_base_url + Config.device_type + ".menu_background.default.jpg";
		// The CDN address built from Config is the key the loader's disk cache holds a file under.
		assertTrue(url, ImageLoader.getInstance().getDiskCache().get(url).exists());
	}
}
