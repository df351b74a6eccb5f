/*
 * Stand-in for Amazon's answer to a purchase request (Amazon billing, which can't be had here):
 * the sku asked for and, when it went through, the purchase token.
 */
package com.amazon.inapp.purchasing;

public class PurchaseResponse {
	public enum Status { SUCCESSFUL, ALREADY_ENTITLED, INVALID_SKU, FAILED }

	private final String requestId, userId, sku, purchaseToken;
	private final Status status;

	PurchaseResponse(String requestId, String userId, Status status, String sku, String purchaseToken) {
		this.requestId = requestId;
		this.userId = userId;
		this.status = status;
		this.sku = sku;
		this.purchaseToken = purchaseToken;
	}

	public String getRequestId() {
		return requestId;
	}

	public String getUserId() {
		return userId;
	}

	public Status getStatus() {
		return status;
	}

	public String getSku() {
		return sku;
	}

	public String getPurchaseToken() {
		return purchaseToken;
	}
}
