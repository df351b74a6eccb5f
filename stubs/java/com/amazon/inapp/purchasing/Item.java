/*
 * Stand-in for an Amazon in-app item (Amazon billing, which can't be had here).
 */
package com.amazon.inapp.purchasing;

public class Item {
	private final String sku;

	Item(String sku) {
		this.sku = sku;
	}

	@Override
	public String toString() {
		return "Item " + sku;
	}
}
