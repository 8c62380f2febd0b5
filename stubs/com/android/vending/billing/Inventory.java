// Stand-in for the Google Play in-app billing sample helper (com.android.vending.billing
// .Inventory): the helper is not served on Maven Central. The product details of a query.
package com.android.vending.billing;

import java.util.HashMap;
import java.util.Map;

public class Inventory {

	private final Map<String, SkuDetails> skuMap = new HashMap<String, SkuDetails>();

	/** The details of the product, or null when the query did not ask for it. */
	public SkuDetails getSkuDetails(String sku) {
		return skuMap.get(sku);
	}

	void addSkuDetails(SkuDetails details) {
		skuMap.put(details.getSku(), details);
	}
}
