/*
 * Declares twelve callbacks; AppPurchasingObserver picks one by the status of each answer and
 * passes on the ids, skus and tokens it carries.
 */
package com.fennenex.iapamazon;

import com.amazon.inapp.purchasing.Item;

import java.util.Map;
import java.util.Set;

/**
 * What the store screen hears from AppPurchasingObserver, one method per Amazon answer.
 */
public interface AppPurchasingObserverListener {

	/**
	 * userChanged is true only when an earlier id was kept and the new one differs, so the first
	 * successful answer always gives false.
	 */
	public void onGetUserIdResponseSuccessful(String userId, boolean userChanged);

	public void onGetUserIdResponseFailed(String requestId);

	/**
	 * On this status the observer also calls onItemDataResponseSuccessful right after, so this is
	 * not the last call for that answer.
	 */
	public void onItemDataResponseSuccessfulWithUnavailableSkus(Set<String> skus);

	public void onItemDataResponseSuccessful(Map<String, Item> itemData);

	public void onItemDataResponseFailed(String requestId);

	public void onPurchaseResponseSuccess(String userId, String sku, String purchaseToken);

	public void onPurchaseResponseAlreadyEntitled(String userId, String sku);

	public void onPurchaseResponseInvalidSKU(String userId, String sku);

	public void onPurchaseResponseFailed(String requestId, String sku);

	public void onPurchaseUpdatesResponseSuccess(String userId, String sku, String purchaseToken);

	public void onPurchaseUpdatesResponseSuccessRevokedSku(String userId, String revokedSku);

	public void onPurchaseUpdatesResponseFailed(String requestId);
}
