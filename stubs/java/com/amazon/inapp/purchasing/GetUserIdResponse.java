/*
 * Stand-in for Amazon's answer to a customer id request (Amazon billing, which can't be had here).
 */
package com.amazon.inapp.purchasing;

public class GetUserIdResponse {
	public enum Status { SUCCESSFUL, FAILED }

	private final String requestId, userId;
	private final Status status;

	GetUserIdResponse(String requestId, Status status, String userId) {
		this.requestId = requestId;
		this.status = status;
		this.userId = userId;
	}

	public String getRequestId() {
		return requestId;
	}

	public Status getStatus() {
		return status;
	}

	public String getUserId() {
		return userId;
	}
}
