/*
 * Stand-in for the Facebook SDK 3 web dialog (sign-in service, which can't be had here). It shows
 * the action and its message, then a row per friend of the session's user (asked from the stand-in
 * graph, see com.facebook.Request) to tick, and a send button. Sent with friends ticked, the listener
 * gets a new request id as "request" and the ticked friends' ids as "to[0]", "to[1]"...; closing it
 * (a tap on the message, or back) answers cancelled.
 */
package com.facebook.widget;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.facebook.FacebookException;
import com.facebook.FacebookOperationCanceledException;
import com.facebook.Request;
import com.facebook.Response;
import com.facebook.Session;
import com.facebook.model.GraphUser;

import java.util.ArrayList;
import java.util.List;

public class WebDialog extends Dialog {

	public interface OnCompleteListener {
		void onComplete(Bundle values, FacebookException error);
	}

	public static class Builder {
		private final Context context;
		private final Session session;
		private final String action;
		private final Bundle parameters;
		private OnCompleteListener listener;

		public Builder(Context context, Session session, String action, Bundle parameters) {
			this.context = context;
			this.session = session;
			this.action = action;
			this.parameters = parameters;
		}

		public Builder setOnCompleteListener(OnCompleteListener listener) {
			this.listener = listener;
			return this;
		}

		public WebDialog build() {
			return new WebDialog(context, session, action + ": " + parameters.getString("message", ""), listener);
		}
	}

	private static long requests = 0;
	/** The answer once sent; null while the dialog is only closed. */
	private Bundle sent;

	private WebDialog(Context context, Session session, String text, final OnCompleteListener listener) {
		super(context);
		final LinearLayout rows = new LinearLayout(context);
		rows.setOrientation(LinearLayout.VERTICAL);
		rows.setPadding(30, 30, 30, 30);
		TextView tv = new TextView(context);
		tv.setText(text);
		tv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});
		rows.addView(tv);
		final List<CheckBox> picks = new ArrayList<CheckBox>();
		Request.executeBatchAsync(Request.newMyFriendsRequest(session, new Request.GraphUserListCallback() {
			@Override
			public void onCompleted(List<GraphUser> users, Response response) {
				for (int i = 0; users != null && i < users.size(); i++) {
					CheckBox row = new CheckBox(getContext());
					row.setText(users.get(i).getName());
					row.setTag(users.get(i).getId());
					rows.addView(row, rows.getChildCount() - 1);
					picks.add(row);
				}
			}
		}));
		Button send = new Button(context);
		send.setText("Send");
		send.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Bundle values = new Bundle();
				for (CheckBox row : picks)
					if (row.isChecked()) values.putString("to[" + values.size() + "]", (String) row.getTag());
				if (values.isEmpty()) return;
				values.putString("request", "" + (900000000000000L + ++requests));
				sent = values;
				dismiss();
			}
		});
		rows.addView(send);
		setContentView(rows);
		setOnDismissListener(new DialogInterface.OnDismissListener() {
			@Override
			public void onDismiss(DialogInterface dialog) {
				if (listener != null) listener.onComplete(sent, sent == null ? new FacebookOperationCanceledException() : null);
			}
		});
	}
}
