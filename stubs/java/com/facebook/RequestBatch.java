/*
 * Stand-in for the Facebook SDK 3 request batch (sign-in service, which can't be had here). The
 * requests are answered by the stand-in graph (see Request) on the main thread, after the call
 * returns: each callback first, then the batch callbacks.
 */
package com.facebook;

import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

public class RequestBatch {

	public interface Callback {
		void onBatchCompleted(RequestBatch batch);
	}

	private final Request[] requests;
	private final List<Callback> callbacks = new ArrayList<Callback>();

	public RequestBatch(Request... requests) {
		this.requests = requests;
	}

	public void addCallback(Callback callback) {
		callbacks.add(callback);
	}

	public void executeAsync() {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				for (Request request : requests) request.run();
				for (Callback callback : callbacks) callback.onBatchCompleted(RequestBatch.this);
			}
		});
	}
}
