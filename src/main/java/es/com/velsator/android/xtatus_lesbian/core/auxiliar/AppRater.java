/*
 * Decides on each launch whether to show the rating dialog, keeping its state in a private
 * preferences file that the dialog's buttons then update. app_launched saves the incremented
 * launch count and the first-launch time before it tests the thresholds, so the counters advance
 * even on launches that show no dialog.
 */
package es.com.velsator.android.xtatus_lesbian.core.auxiliar;

import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;

/**
 * "Rate this app" prompt. Counts launches and days since the first launch in its own
 * SharedPreferences; past both thresholds it asks: rate (opens the market page), later (counts
 * again from zero) or never.
 */
public class AppRater {

	private final static int DAYS_UNTIL_PROMPT = 3;
	private final static int LAUNCHES_UNTIL_PROMPT = 7;
	private final static String PREFS = "apprater";

	public static void app_launched(final Context context) {
		// The button listeners below capture these final prefs and context, so their writes go to
		// the same file.
		final SharedPreferences prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
		if (prefs.getBoolean("dontshowagain", false)) {
			return;
		}

		// A missing key reads as 0, so the first call stores a count of 1; a first-launch time of
		// 0 means it was never set and is replaced by now.
		long launchCount = prefs.getLong("launch_count", 0) + 1;
		long firstLaunch = prefs.getLong("date_firstlaunch", 0);
		if (firstLaunch == 0) {
			firstLaunch = System.currentTimeMillis();
		}
		prefs.edit().putLong("launch_count", launchCount).putLong("date_firstlaunch", firstLaunch).commit();

		// Example: the 7th launch shows the dialog only if at least 259,200,000 ms (3 days) have
		// passed since the first launch; the 24L keeps the product in long arithmetic.
		if (launchCount < LAUNCHES_UNTIL_PROMPT
				|| System.currentTimeMillis() < firstLaunch + DAYS_UNTIL_PROMPT * 24L * 60 * 60 * 1000) {
			return;
		}

		new AlertDialog.Builder(context)
		.setTitle("Rate the app")
		.setMessage("If you enjoy the app, please take a moment to rate it. Thanks for your support!")
		.setPositiveButton("Rate", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				// The flag is saved before the store page opens, so no later launch prompts again.
				prefs.edit().putBoolean("dontshowagain", true).commit();
				String id = context.getPackageName();
				try {
					context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + id)));
				} catch (ActivityNotFoundException e) {
					context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id=" + id)));
				}
			}
		})
		.setNeutralButton("Later", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				// Only the count resets and the first-launch time stays, so once the days have
				// passed the prompt returns after 7 more launches.
				prefs.edit().putLong("launch_count", 0).commit();
			}
		})
		.setNegativeButton("No, thanks", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				prefs.edit().putBoolean("dontshowagain", true).commit();
			}
		})
		.show();
	}
}
