// Stand-in for the Google Play in-app billing sample helper (com.android.vending.billing
// .Purchase): the helper is not served on Maven Central. A bought product and its token.
package com.android.vending.billing;

public class Purchase {

	private final String sku;
	private final String token;

	Purchase(String sku, String token) {
		this.sku = sku;
		this.token = token;
	}

	public String getSku() {
		return sku;
	}

	public String getToken() {
		return token;
	}
}
