package com.fennenex.connect;

import android.os.AsyncTask;

import com.fennenex.data.Config;

import org.json.JSONObject;

import java.util.Collections;

/**
 * Sends one Connect_Holder's request off the UI thread and, back on it, runs the holder's
 * success Runnable, or its fail Runnable when the request failed. The screens' tasks extend it to
 * store the reply (by the holder's mode), show the loading overlay (unless hide_loading) and
 * handle errors before calling super.onPostExecute.
 */
public class ConnectToServerAsyncTaskMaster extends AsyncTask<Connect_Holder, Void, Response_Holder> {
	protected Connect_Holder holder;
	protected boolean hide_loading = false;
	private JSONObject receivedData;

	public ConnectToServerAsyncTaskMaster() {
	}

	public ConnectToServerAsyncTaskMaster(boolean hide) {
		hide_loading = hide;
	}

	/**
	 * Only the first holder is sent. The session ticket from the login goes with every request.
	 */
	@Override
	protected Response_Holder doInBackground(Connect_Holder... params) {
		holder = params[0];
		String post = (holder.getPost() == null ? "" : holder.getPost() + "&") + "ticket=" + Config.ticket;
		try {
			return new Response_Holder(new JSONObject(NetUtils.send(holder.getUrl(), post)), 0);
		} catch (Exception e) {
			e.printStackTrace();
			return new Response_Holder(new JSONObject(Collections.singletonMap("mensaje", String.valueOf(e))), -1);
		}
	}

	@Override
	protected void onPostExecute(Response_Holder rh) {
		receivedData = rh.getResponse();
		Runnable r = rh.getStatus() == -1 ? holder.getOnFail() : holder.getOnSuccess();
		if(r != null) r.run();
	}

	/** The last reply (or failure object), for callers that use this class as it is. */
	public JSONObject getReceivedData() {
		return receivedData;
	}
}
