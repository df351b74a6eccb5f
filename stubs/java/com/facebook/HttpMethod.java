/*
 * Stand-in for the Facebook SDK 3 request methods (sign-in service, which can't be had here).
 */
package com.facebook;

public enum HttpMethod {
	GET, POST, DELETE
}
