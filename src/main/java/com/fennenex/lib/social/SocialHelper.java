package com.fennenex.lib.social;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;

/**
 * Sharing through the apps on the phone.
 */
public class SocialHelper {

	/**
	 * Shares the text (and the url, when not empty) with the Twitter app; without it, the phone's
	 * chooser with the given title offers every app that shares text.
	 */
	public static void shareOnTwitter(Activity activity, String subject, String text, String url, String chooserTitle) {
		Intent intent = new Intent(Intent.ACTION_SEND);
		intent.setType("text/plain");
		intent.putExtra(Intent.EXTRA_SUBJECT, subject);
		intent.putExtra(Intent.EXTRA_TEXT, url.length() == 0 ? text : text + " " + url);
		for (ResolveInfo ri : activity.getPackageManager().queryIntentActivities(intent, 0)) {
			if (ri.activityInfo.packageName.startsWith("com.twitter.android")) {
				intent.setClassName(ri.activityInfo.packageName, ri.activityInfo.name);
				activity.startActivity(intent);
				return;
			}
		}
		activity.startActivity(Intent.createChooser(intent, chooserTitle));
	}
}
