/*
 * Stand-in for the in-app billing helper's purchase (Google Play billing, which can't be had
 * here), with the price fields and the attempt count that IabManager keeps on it. The stand-in
 * store makes one only when a test has set IabHelper.paid; it is not signed.
 */
package com.fennenex.iab;

import org.json.JSONObject;

public class Purchase {
	private static int orders = 0;

	String mOrderId;
	String mSku;
	String mDeveloperPayload;
	String mOriginalJson;
	String mSignature = "";
	int intentos = 0;
	private String price, currency, priceCurrencyCode, priceAmountMicros;

	Purchase(String sku, String developerPayload) {
		mOrderId = "standin." + (++orders);
		mSku = sku;
		mDeveloperPayload = developerPayload;
		mOriginalJson = "{\"orderId\":" + JSONObject.quote(mOrderId) + ",\"productId\":" + JSONObject.quote(sku)
				+ ",\"purchaseTime\":" + System.currentTimeMillis() + ",\"developerPayload\":" + JSONObject.quote(developerPayload) + "}";
	}

	public String getSku() {
		return mSku;
	}

	public String getDeveloperPayload() {
		return mDeveloperPayload;
	}

	public void setIntentos(int intentos) {
		this.intentos = intentos;
	}

	public void setPrice(String price) {
		this.price = price;
	}

	public void setCurrency(String currency) {
		this.currency = currency;
	}

	public void setPriceCurrencyCode(String priceCurrencyCode) {
		this.priceCurrencyCode = priceCurrencyCode;
	}

	public String getPriceCurrencyCode() {
		return priceCurrencyCode;
	}

	public void setPriceAmountMicros(String priceAmountMicros) {
		this.priceAmountMicros = priceAmountMicros;
	}

	public String getPriceAmountMicros() {
		return priceAmountMicros;
	}

	@Override
	public String toString() {
		return "Purchase " + mOriginalJson + " price=" + price + " " + currency;
	}
}
