/*
 * Stand-in for an item's store details (see IabHelper). The store's prices can't be had here, so
 * the stand-in serves none of these.
 */
package com.android.vending.billing;

public class SkuDetails {
	private String price;

	public String getPrice() {
		return price;
	}
}
