/*
 * Stand-in for the in-app billing helper that IabManager drives (Google Play billing, which can't
 * be had here). Setup and queries work and answer on the main thread after the call returns. The
 * store sells nothing and nothing is owned; a purchase ends as cancelled by the user.
 */
package com.fennenex.iab;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.util.List;

public class IabHelper {
	public static final int RESULT_OK = 0, RESULT_USER_CANCELED = 1, RESULT_ITEM_NOT_OWNED = 8;

	public interface OnIabSetupFinishedListener {
		void onIabSetupFinished(IabResult result);
	}

	public interface QueryInventoryFinishedListener {
		void onQueryInventoryFinished(IabResult result, Inventory inv);
	}

	public interface OnIabPurchaseFinishedListener {
		void onIabPurchaseFinished(IabResult result, Purchase info);
	}

	public interface OnConsumeFinishedListener {
		void onConsumeFinished(Purchase purchase, IabResult result);
	}

	/** True from the start of a query, purchase or consume until just before its answer. */
	boolean mAsyncInProgress = false;
	private final Handler handler = new Handler(Looper.getMainLooper());
	private boolean debugLog = false;
	private String debugTag = "IabHelper";

	public IabHelper(Context context, String base64PublicKey) {}

	public void enableDebugLogging(boolean enable, String tag) {
		debugLog = enable;
		debugTag = tag;
	}

	public void startSetup(final OnIabSetupFinishedListener listener) {
		answer(new Runnable() {
			@Override
			public void run() {
				listener.onIabSetupFinished(new IabResult(RESULT_OK, "Setup successful."));
			}
		});
	}

	public void queryInventoryAsync(QueryInventoryFinishedListener listener) {
		queryInventoryAsync(false, null, listener);
	}

	public void queryInventoryAsync(boolean querySkuDetails, List<String> moreSkus, final QueryInventoryFinishedListener listener) {
		startAsync("query inventory");
		answer(new Runnable() {
			@Override
			public void run() {
				listener.onQueryInventoryFinished(new IabResult(RESULT_OK, "Inventory refreshed."), new Inventory());
			}
		});
	}

	public void launchPurchaseFlow(Activity act, String sku, int requestCode, final OnIabPurchaseFinishedListener listener, String extraData) {
		startAsync("purchase " + sku);
		answer(new Runnable() {
			@Override
			public void run() {
				listener.onIabPurchaseFinished(new IabResult(RESULT_USER_CANCELED, "User canceled."), null);
			}
		});
	}

	public void consumeAsync(final Purchase purchase, final OnConsumeFinishedListener listener) {
		startAsync("consume " + purchase.getSku());
		answer(new Runnable() {
			@Override
			public void run() {
				listener.onConsumeFinished(purchase, new IabResult(RESULT_ITEM_NOT_OWNED, "Item not owned: " + purchase.getSku()));
			}
		});
	}

	/** The stand-in purchase flow starts no activity, so no result is its. */
	public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
		return false;
	}

	public void flagEndAsync() {
		mAsyncInProgress = false;
	}

	/** Answers that have not been given yet are dropped. */
	public void dispose() {
		handler.removeCallbacksAndMessages(null);
		mAsyncInProgress = false;
	}

	private void startAsync(String operation) {
		if (debugLog) Log.d(debugTag, "Starting async operation: " + operation);
		mAsyncInProgress = true;
	}

	private void answer(final Runnable listenerCall) {
		handler.post(new Runnable() {
			@Override
			public void run() {
				flagEndAsync();
				listenerCall.run();
			}
		});
	}
}
