/*
 * Stand-in for the in-app billing helper's product details (Google Play billing, which can't be
 * had here): the store's JSON for one product, with the price, price_currency_code and
 * price_amount_micros that IabManager reads.
 */
package com.fennenex.iab;

public class SkuDetails {
	String mJson;

	public SkuDetails(String json) {
		mJson = json;
	}
}
