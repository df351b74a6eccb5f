package com.fennenex.iapamazon;

import android.content.Context;
import android.content.SharedPreferences;

import com.amazon.inapp.purchasing.BasePurchasingObserver;
import com.amazon.inapp.purchasing.GetUserIdResponse;
import com.amazon.inapp.purchasing.ItemDataResponse;
import com.amazon.inapp.purchasing.PurchaseResponse;

import java.util.HashSet;
import java.util.Set;

/**
 * Gets Amazon's answers, keeps the state of each purchase request in PurchaseDataStorage and hands
 * every answer on to the listener.
 */
public class AppPurchasingObserver extends BasePurchasingObserver {
	/**
	 * Set while Amazon cannot tell who the customer is; the store then shows the payment error
	 * instead of asking for a purchase.
	 */
	public static boolean errorAmazon = false;

	private final PurchaseDataStorage purchaseDataStorage;
	private AppPurchasingObserverListener listener;
	private String userId;

	public AppPurchasingObserver(Context context, PurchaseDataStorage purchaseDataStorage) {
		super(context);
		this.purchaseDataStorage = purchaseDataStorage;
	}

	public void setListener(AppPurchasingObserverListener listener) {
		this.listener = listener;
	}

	@Override
	public void onGetUserIdResponse(GetUserIdResponse response) {
		errorAmazon = response.getStatus() != GetUserIdResponse.Status.SUCCESSFUL;
		if (errorAmazon) {
			listener.onGetUserIdResponseFailed(response.getRequestId());
		} else {
			// A change is only a different id after a first one.
			boolean userChanged = userId != null && !userId.equals(response.getUserId());
			userId = response.getUserId();
			listener.onGetUserIdResponseSuccessful(userId, userChanged);
		}
	}

	@Override
	public void onItemDataResponse(ItemDataResponse response) {
		switch (response.getStatus()) {
			case SUCCESSFUL_WITH_UNAVAILABLE_SKUS:
				listener.onItemDataResponseSuccessfulWithUnavailableSkus(response.getUnavailableSkus());
				// The available ones are handed on as well.
			case SUCCESSFUL:
				listener.onItemDataResponseSuccessful(response.getItemData());
				break;
			default:
				listener.onItemDataResponseFailed(response.getRequestId());
		}
	}

	@Override
	public void onPurchaseResponse(PurchaseResponse response) {
		String sku = response.getSku();
		if (response.getStatus() == PurchaseResponse.Status.SUCCESSFUL) {
			// Kept before the listener hears it, so a purchase that is not fulfilled now is found
			// on the next user id answer.
			purchaseDataStorage.setPurchaseReceived(response.getRequestId(), sku, response.getPurchaseToken());
		} else {
			purchaseDataStorage.remove(response.getRequestId());
		}
		switch (response.getStatus()) {
			case SUCCESSFUL:
				listener.onPurchaseResponseSuccess(response.getUserId(), sku, response.getPurchaseToken());
				break;
			case ALREADY_ENTITLED:
				listener.onPurchaseResponseAlreadyEntitled(response.getUserId(), sku);
				break;
			case INVALID_SKU:
				listener.onPurchaseResponseInvalidSKU(response.getUserId(), sku);
				break;
			default:
				listener.onPurchaseResponseFailed(response.getRequestId(), sku);
		}
	}

	public enum RequestState { SENT, RECEIVED, FULFILLED }

	/**
	 * One purchase request: its sku, its state and, once answered, the purchase token.
	 */
	public static class PurchaseData {
		private final String requestId, sku;
		private RequestState requestState = RequestState.SENT;
		private String purchaseToken;
		private boolean purchaseTokenFulfilled = false;

		PurchaseData(String requestId, String sku) {
			this.requestId = requestId;
			this.sku = sku;
		}

		public String getSKU() {
			return sku;
		}

		public RequestState getRequestState() {
			return requestState;
		}

		public String getPurchaseToken() {
			return purchaseToken;
		}

		public boolean isPurchaseTokenFulfilled() {
			return purchaseTokenFulfilled;
		}

		@Override
		public String toString() {
			return "PurchaseData " + requestId + " sku " + sku + " " + requestState + " token " + purchaseToken + (purchaseTokenFulfilled ? " fulfilled" : "");
		}
	}

	/**
	 * How many of one sku have been bought.
	 */
	public static class SKUData {
		private final String sku;
		private final int cantidad;

		SKUData(String sku, int cantidad) {
			this.sku = sku;
			this.cantidad = cantidad;
		}

		@Override
		public String toString() {
			return "SKUData " + sku + " x" + cantidad;
		}
	}

	/**
	 * The purchase requests and the bought skus, kept in the app's preferences so that a purchase
	 * answered while the store was closed is still found later.
	 */
	public static class PurchaseDataStorage {
		private static final String REQUEST = "request_", SKU = "sku_";
		private final SharedPreferences prefs;

		public PurchaseDataStorage(Context context) {
			prefs = context.getSharedPreferences("iap_amazon", Context.MODE_PRIVATE);
		}

		public PurchaseData newPurchaseData(String requestId, String sku) {
			PurchaseData purchaseData = new PurchaseData(requestId, sku);
			save(purchaseData);
			return purchaseData;
		}

		/** null for an unknown request. */
		public PurchaseData getPurchaseData(String requestId) {
			String saved = prefs.getString(REQUEST + requestId, null);
			if (saved == null) return null;
			// sku, state, token, fulfilled
			String[] f = saved.split("\t", -1);
			PurchaseData purchaseData = new PurchaseData(requestId, f[0]);
			purchaseData.requestState = RequestState.valueOf(f[1]);
			purchaseData.purchaseToken = f[2].length() == 0 ? null : f[2];
			purchaseData.purchaseTokenFulfilled = Boolean.parseBoolean(f[3]);
			return purchaseData;
		}

		public Set<String> getAllRequestIds() {
			Set<String> ids = new HashSet<String>();
			for (String key : prefs.getAll().keySet()) {
				if (key.startsWith(REQUEST)) ids.add(key.substring(REQUEST.length()));
			}
			return ids;
		}

		public boolean isRequestStateSent(String requestId) {
			PurchaseData purchaseData = getPurchaseData(requestId);
			return purchaseData != null && purchaseData.requestState == RequestState.SENT;
		}

		public void setRequestStateFulfilled(String requestId) {
			PurchaseData purchaseData = getPurchaseData(requestId);
			purchaseData.requestState = RequestState.FULFILLED;
			save(purchaseData);
		}

		public void setPurchaseTokenFulfilled(String purchaseToken) {
			for (String requestId : getAllRequestIds()) {
				PurchaseData purchaseData = getPurchaseData(requestId);
				if (purchaseToken.equals(purchaseData.purchaseToken)) {
					purchaseData.purchaseTokenFulfilled = true;
					save(purchaseData);
				}
			}
		}

		/** null when the sku has never been bought. */
		public SKUData getSKUData(String sku) {
			int cantidad = prefs.getInt(SKU + sku, 0);
			return cantidad == 0 ? null : new SKUData(sku, cantidad);
		}

		/** The request is answered with a token, and one more of its sku is bought. */
		void setPurchaseReceived(String requestId, String sku, String purchaseToken) {
			PurchaseData purchaseData = getPurchaseData(requestId);
			if (purchaseData == null) purchaseData = new PurchaseData(requestId, sku);
			purchaseData.requestState = RequestState.RECEIVED;
			purchaseData.purchaseToken = purchaseToken;
			save(purchaseData);
			prefs.edit().putInt(SKU + sku, prefs.getInt(SKU + sku, 0) + 1).commit();
		}

		void remove(String requestId) {
			prefs.edit().remove(REQUEST + requestId).commit();
		}

		private void save(PurchaseData d) {
			prefs.edit().putString(REQUEST + d.requestId, d.sku + "\t" + d.requestState + "\t" + (d.purchaseToken == null ? "" : d.purchaseToken) + "\t" + d.purchaseTokenFulfilled).commit();
		}
	}
}
