/*
 * Stand-in for the in-app billing helper's inventory (Google Play billing, which can't be had
 * here): what the stand-in store says is owned, and the details of the products asked for.
 */
package com.fennenex.iab;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Inventory {
	private final Map<String, Purchase> purchases = new HashMap<String, Purchase>();
	private final Map<String, SkuDetails> details = new HashMap<String, SkuDetails>();

	void addPurchase(Purchase purchase) {
		purchases.put(purchase.getSku(), purchase);
	}

	void addSkuDetails(String sku, SkuDetails skuDetails) {
		details.put(sku, skuDetails);
	}

	public List<Purchase> getAllPurchases() {
		return new ArrayList<Purchase>(purchases.values());
	}

	/** null when the store does not sell the product. */
	public SkuDetails getSkuDetails(String sku) {
		return details.get(sku);
	}
}
