/*
 * Stand-in for the Facebook SDK 3 web dialog (sign-in service, which can't be had here). It shows
 * the action and its message; the stand-in user has no friends to pick, so closing it (a tap or
 * back) is the only answer, and the listener gets it as cancelled.
 */
package com.facebook.widget;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.facebook.FacebookException;
import com.facebook.FacebookOperationCanceledException;
import com.facebook.Session;

public class WebDialog extends Dialog {

	public interface OnCompleteListener {
		void onComplete(Bundle values, FacebookException error);
	}

	public static class Builder {
		private final Context context;
		private final String action;
		private final Bundle parameters;
		private OnCompleteListener listener;

		public Builder(Context context, Session session, String action, Bundle parameters) {
			this.context = context;
			this.action = action;
			this.parameters = parameters;
		}

		public Builder setOnCompleteListener(OnCompleteListener listener) {
			this.listener = listener;
			return this;
		}

		public WebDialog build() {
			return new WebDialog(context, action + ": " + parameters.getString("message", "") + "\n(no friends)", listener);
		}
	}

	private WebDialog(Context context, String text, final OnCompleteListener listener) {
		super(context);
		TextView tv = new TextView(context);
		tv.setText(text);
		tv.setPadding(30, 30, 30, 30);
		tv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});
		setContentView(tv);
		setOnDismissListener(new DialogInterface.OnDismissListener() {
			@Override
			public void onDismiss(DialogInterface dialog) {
				if (listener != null) listener.onComplete(null, new FacebookOperationCanceledException());
			}
		});
	}
}
