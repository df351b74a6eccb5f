/*
 * Stand-in for the in-app billing helper's product details (Google Play billing, which can't be
 * had here): the store's JSON for one product. The stand-in store sells nothing, so it makes none.
 */
package com.fennenex.iab;

public class SkuDetails {
	String mJson;
}
