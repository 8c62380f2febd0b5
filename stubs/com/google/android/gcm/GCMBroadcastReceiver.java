// Stand-in for the GCM client library (com.google.android.gcm.GCMBroadcastReceiver): it is not
// served on Maven Central. The receiver the manifest declares: it hands each RECEIVE or
// REGISTRATION intent to the app's <package>.GCMIntentService.
package com.google.android.gcm;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class GCMBroadcastReceiver extends BroadcastReceiver {

	@Override
	public final void onReceive(Context context, Intent intent) {
		startIntentService(context, intent);
		if (isOrderedBroadcast()) {
			setResult(Activity.RESULT_OK, null, null);
		}
	}

	static void startIntentService(Context context, Intent intent) {
		Intent service = new Intent(intent);
		service.setClassName(context, context.getPackageName() + ".GCMIntentService");
		context.startService(service);
	}
}
