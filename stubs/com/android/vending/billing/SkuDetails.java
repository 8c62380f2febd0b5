// Stand-in for the Google Play in-app billing sample helper (com.android.vending.billing
// .SkuDetails): the helper is not served on Maven Central. A product and its shown price.
package com.android.vending.billing;

public class SkuDetails {

	private final String sku;
	private final String price;

	SkuDetails(String sku, String price) {
		this.sku = sku;
		this.price = price;
	}

	public String getSku() {
		return sku;
	}

	public String getPrice() {
		return price;
	}
}
