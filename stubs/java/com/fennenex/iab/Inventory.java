/*
 * Stand-in for the in-app billing helper's inventory (Google Play billing, which can't be had
 * here): the stand-in store sells nothing and nothing is owned.
 */
package com.fennenex.iab;

import java.util.ArrayList;
import java.util.List;

public class Inventory {

	public List<Purchase> getAllPurchases() {
		return new ArrayList<Purchase>();
	}

	/** null: the store does not sell the product. */
	public SkuDetails getSkuDetails(String sku) {
		return null;
	}
}
