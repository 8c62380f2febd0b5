// Stand-in for the Google Play in-app billing sample helper (com.android.vending.billing
// .IabHelper): the helper and the Play Store are not available here (not served on Maven
// Central). Prices come from the catalogue below. A purchase answers "user cancelled" unless a
// test called setPaidForTest(true); then it succeeds with a new token. The "async" calls answer
// at once on the caller's thread.
package com.android.vending.billing;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public class IabHelper {

	public static final int BILLING_RESPONSE_RESULT_OK = 0;
	public static final int BILLING_RESPONSE_RESULT_ITEM_UNAVAILABLE = 4;
	public static final int IABHELPER_USER_CANCELLED = -1005;

	private static final Map<String, String> CATALOGUE = new HashMap<String, String>();
	static {
		CATALOGUE.put("premium_month", "4,99 €");
		CATALOGUE.put("premium_year", "29,99 €");
		CATALOGUE.put("premium_forever", "59,99 €");
	}

	private static boolean paidForTest;

	public interface OnIabSetupFinishedListener {
		void onIabSetupFinished(IabResult result);
	}

	public interface QueryInventoryFinishedListener {
		void onQueryInventoryFinished(IabResult result, Inventory inv);
	}

	public interface OnIabPurchaseFinishedListener {
		void onIabPurchaseFinished(IabResult result, Purchase info);
	}

	private boolean setupDone;
	private int purchaseRequestCode = -1;

	public IabHelper(Context ctx, String base64PublicKey) {
	}

	/** Tests only: from now on purchases succeed (true) or are cancelled (false). */
	public static void setPaidForTest(boolean paid) {
		paidForTest = paid;
	}

	public void startSetup(OnIabSetupFinishedListener listener) {
		setupDone = true;
		listener.onIabSetupFinished(new IabResult(BILLING_RESPONSE_RESULT_OK, "Setup successful."));
	}

	public void queryInventoryAsync(boolean querySkuDetails, List<String> moreSkus, QueryInventoryFinishedListener listener) {
		checkSetupDone("queryInventory");
		Inventory inventory = new Inventory();
		if (querySkuDetails && moreSkus != null) {
			for (String sku : moreSkus) {
				if (CATALOGUE.containsKey(sku)) {
					inventory.addSkuDetails(new SkuDetails(sku, CATALOGUE.get(sku)));
				}
			}
		}
		listener.onQueryInventoryFinished(new IabResult(BILLING_RESPONSE_RESULT_OK, "Inventory refresh successful."), inventory);
	}

	public void launchPurchaseFlow(Activity act, String sku, int requestCode, OnIabPurchaseFinishedListener listener) {
		checkSetupDone("launchPurchaseFlow");
		purchaseRequestCode = requestCode;
		if (!CATALOGUE.containsKey(sku)) {
			listener.onIabPurchaseFinished(new IabResult(BILLING_RESPONSE_RESULT_ITEM_UNAVAILABLE, "Item unavailable: " + sku), null);
		} else if (!paidForTest) {
			listener.onIabPurchaseFinished(new IabResult(IABHELPER_USER_CANCELLED, "User canceled."), null);
		} else {
			listener.onIabPurchaseFinished(new IabResult(BILLING_RESPONSE_RESULT_OK, "Success"), new Purchase(sku, UUID.randomUUID().toString()));
		}
	}

	/**
	 * True when the result belongs to the last purchase flow (already answered), so the caller
	 * does not handle it again.
	 */
	public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
		return setupDone && requestCode == purchaseRequestCode;
	}

	public void dispose() {
		setupDone = false;
		purchaseRequestCode = -1;
	}

	private void checkSetupDone(String operation) {
		if (!setupDone) {
			throw new IllegalStateException("IAB helper is not set up. Can't perform operation: " + operation);
		}
	}
}
