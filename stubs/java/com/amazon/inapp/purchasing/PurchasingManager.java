/*
 * Stand-in for Amazon's in-app purchasing manager (Amazon billing, which can't be had here). Each
 * request gets an id at once and its answer reaches the registered observer on the main thread.
 * The customer is a stand-in user; the store sells nothing (every sku asked for is unavailable)
 * and every purchase fails.
 */
package com.amazon.inapp.purchasing;

import android.os.Handler;

import java.util.HashMap;
import java.util.Set;

public final class PurchasingManager {
	private static final String USER_ID = "standin-customer";
	private static BasePurchasingObserver observer;
	private static int requests = 0;

	private PurchasingManager() {}

	public static void registerObserver(BasePurchasingObserver purchasingObserver) {
		observer = purchasingObserver;
	}

	public static String initiateGetUserIdRequest() {
		String requestId = newRequestId();
		final GetUserIdResponse response = new GetUserIdResponse(requestId, GetUserIdResponse.Status.SUCCESSFUL, USER_ID);
		answer(new Runnable() {
			@Override
			public void run() {
				observer.onGetUserIdResponse(response);
			}
		});
		return requestId;
	}

	public static String initiateItemDataRequest(Set<String> skus) {
		String requestId = newRequestId();
		final ItemDataResponse response = new ItemDataResponse(requestId,
				ItemDataResponse.Status.SUCCESSFUL_WITH_UNAVAILABLE_SKUS, new HashMap<String, Item>(), skus);
		answer(new Runnable() {
			@Override
			public void run() {
				observer.onItemDataResponse(response);
			}
		});
		return requestId;
	}

	public static String initiatePurchaseRequest(String sku) {
		String requestId = newRequestId();
		final PurchaseResponse response = new PurchaseResponse(requestId, USER_ID, PurchaseResponse.Status.FAILED, sku, null);
		answer(new Runnable() {
			@Override
			public void run() {
				observer.onPurchaseResponse(response);
			}
		});
		return requestId;
	}

	private static String newRequestId() {
		return "standin-request-" + (++requests);
	}

	private static void answer(Runnable response) {
		new Handler(observer.context.getMainLooper()).post(response);
	}
}
