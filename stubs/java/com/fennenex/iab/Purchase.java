/*
 * Stand-in for the in-app billing helper's purchase (Google Play billing, which can't be had
 * here), with the price fields and the attempt count that IabManager keeps on it. Every
 * purchase in the stand-in store ends unpaid, so it makes none.
 */
package com.fennenex.iab;

public class Purchase {
	String mOrderId;
	String mSku;
	String mDeveloperPayload;
	String mOriginalJson;
	String mSignature = "";
	int intentos = 0;
	private String price, currency, priceCurrencyCode, priceAmountMicros;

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
}
