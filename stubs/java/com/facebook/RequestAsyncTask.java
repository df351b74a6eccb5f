/*
 * Stand-in for the Facebook SDK 3 task that runs requests in the background (sign-in service,
 * which can't be had here): it hands them to the stand-in graph as one batch (see RequestBatch).
 */
package com.facebook;

public class RequestAsyncTask {
	private final RequestBatch batch;

	public RequestAsyncTask(Request... requests) {
		batch = new RequestBatch(requests);
	}

	public RequestAsyncTask execute() {
		batch.executeAsync();
		return this;
	}
}
