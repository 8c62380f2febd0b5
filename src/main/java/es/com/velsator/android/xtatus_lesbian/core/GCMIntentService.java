/*
 * Receives push messages through the GCM base service, sends the device registration ID to a web
 * endpoint, and turns each message into either an in-app broadcast or a system notification.
 * onRegistered reads the user GUID and email that Enter saves in the "loginPrefs" preferences and
 * posts them with the registration ID. If that post fails, the device is unregistered. onMessage
 * cuts a message text and a type out of the "price" extra and hands them to notificarMensaje. That
 * method broadcasts them when this app's package owns the top task, and otherwise shows a
 * notification filtered by per-type preference switches.
 */
package es.com.velsator.android.xtatus_lesbian.core;

import android.app.ActivityManager;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.RingtoneManager;
import android.net.Uri;
import android.support.v4.app.NotificationCompat;
import android.support.v4.app.TaskStackBuilder;
import android.util.Log;

import com.google.android.gcm.GCMBaseIntentService;
import com.google.android.gcm.GCMRegistrar;

import es.com.velsator.android.xtatus_lesbian.core.activities.Enter;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.ResponseHandler;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.BasicResponseHandler;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;

public class GCMIntentService extends GCMBaseIntentService {

	private static final String LOGTAG = "LogsAndroid";

	public GCMIntentService() {
		// The base class receives this sender ID and uses it when registering the device with GCM.
		super("YOUR_GCM_SENDER_ID"); // senderID
	}

	@Override
	protected void onError(Context context, String errorId) {
		// Errors are only logged; nothing is retried here.
		Log.d("GCM", "Error: " + errorId);
		Log.i(LOGTAG, "Error  en el GCM");
	}

	@Override
	protected void onMessage(Context context, Intent intent) {
		// The "price" extra must be present, because the substring calls below work directly on
		// the returned text.
		String notification = intent.getExtras().getString("price");

		// Parseo del texto.
		String msg = notification.substring(notification.indexOf(":") + 2, notification.indexOf(",") - 1);
		// The message runs from two characters after the first colon to one character before the
		// first comma. The type runs from nine characters after that comma to two characters
		// before the end. For {"m":"hi","type":"chat"} the colon is at 4 and the comma at 9, so
		// msg is substring(6, 8) = "hi" and type is substring(18, 22) = "chat". Text without a
		// comma gives a negative end index, and substring then throws.
		String type = notification.substring(notification.indexOf(",") + 9, notification.length() - 2);

		notificarMensaje(context, msg, type);

	}

	@Override
	protected void onRegistered(Context context, String regId) {
		Log.d("GCM", "onRegistered: Registrado OK.");

		// This is the same preference file Enter writes, and usernameGUID is saved there only
		// after a successful login. Registering before any login therefore sends empty strings.
		SharedPreferences loginPreferences = context.getSharedPreferences("loginPrefs", Context.MODE_PRIVATE);

		String usuario = loginPreferences.getString("usernameGUID", "");
		String email = loginPreferences.getString("email", "");

		registrarUsuario(usuario, regId, email);
	}

	@Override
	protected void onUnregistered(Context context, String regId) {
		Log.d("GCM", "onUnregistered: Desregistrado OK.");
	}

	/**
	 * Posts email, name and regId as a URL-encoded form and only logs the response body.
	 * BasicResponseHandler throws for a status of 300 or above, so such replies also reach the
	 * catch block.
	 */
	private void registrarUsuario(String username, String regid, String email) {
		String res = "";
		try {
			ArrayList<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
			nameValuePairs.add(new BasicNameValuePair("email", email));
			nameValuePairs.add(new BasicNameValuePair("name", username));
			nameValuePairs.add(new BasicNameValuePair("regId", regid));

			HttpClient httpclient = new DefaultHttpClient();
			HttpPost httppost = new HttpPost("http://www.app.example/rivendel/v2_les/push_android/register.php");

			if (nameValuePairs != null) {
				httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs));
			}

			ResponseHandler<String> responseHandler = new BasicResponseHandler();
			res = httpclient.execute(httppost, responseHandler);
			Log.w("GCM", "RES: " + res);
		} catch (Exception ex) {
			Log.w("GCM", "ex: " + ex.getMessage());
			// The next start registers again and sends the id once more
			GCMRegistrar.unregister(this);
		}
	}

	private void notificarMensaje(Context context, String notification, String type) {
		// getRunningTasks(1) returns at most one entry: the task the user is in now.
		ActivityManager am = (ActivityManager) getSystemService(ACTIVITY_SERVICE);
		// get the info from the currently running task
		List<ActivityManager.RunningTaskInfo> taskInfo = am.getRunningTasks(1);

		Log.d("current task :", "CURRENT Activity ::" + taskInfo.get(0).topActivity.getClass().getSimpleName());

		// When this app is in front, the message goes to the app's own receivers instead of the
		// status bar, and the per-type switches below are not consulted.
		if (taskInfo.get(0).topActivity.getPackageName().equalsIgnoreCase("es.com.velsator.android.xtatus_lesbian.core")) {
			sendNotification(getApplicationContext(), notification, type);
		} else {
			SharedPreferences loginPreferences = context.getSharedPreferences("loginPrefs", Context.MODE_PRIVATE);
			// Each switch defaults to 1, so a type is shown until the user turns it off; isPremium
			// defaults to 0.
			int push_messages = loginPreferences.getInt("push_messages", 1);
			int push_chats = loginPreferences.getInt("push_chats", 1);
			int push_likedbys = loginPreferences.getInt("push_likedbys", 1);
			int push_auth = loginPreferences.getInt("push_auth", 1);
			int push_auth_response = loginPreferences.getInt("push_auth_response", 1);
			int push_visits = loginPreferences.getInt("push_visits", 1);
			int isPremium = loginPreferences.getInt("isPremium", 0);

			// Only these six types can produce a notification. Any other type, or one whose switch
			// is not 1, is dropped without a trace.
			if ((type.equals("message") && push_messages == 1) || (type.equals("chat") && push_chats == 1)
					|| (type.equals("follow") && push_likedbys == 1) || (type.equals("auth") && push_auth == 1)
					|| (type.equals("auth_ok") && push_auth_response == 1) || (type.equals("visit") && push_visits == 1)) {
				// If is a premium User --> notification normal
				// Else if the noti de follow --> no premium noti
				String notipush; 
				// With isPremium 0, type "follow" shows the fixed push_noPremiumFollow text. Type
				// "chat" with isPremium 0 still shows the parsed message, since the substitute
				// text is used only for follows.
				if (isPremium == 1)
					notipush = notification;
				else
					notipush = getResources().getString(R.string.push_noPremiumFollow);
				String s =null;
				
				if (type.equals("follow"))
					s = notipush;
				else
					s = notification;

				NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(getApplicationContext()).setSmallIcon(R.drawable.ic_app_lesbian)
						.setContentTitle(getResources().getString(R.string.notification_xtatus)).setContentText(s);

				// Auto-cancel removes the notification once the user taps it.
				mBuilder.setAutoCancel(true);

				// Vibration
				long[] pattern = { 1000, 1000, 1000, 1000, 1000 };
				// The first value is the delay before vibrating and the rest alternate on and off,
				// so the phone vibrates twice for one second each, with one-second gaps.
				mBuilder.setVibrate(pattern);

				// LED color
				mBuilder.setLights(0xff00ffff, 3000, 3000);

				Uri alarmSound = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
				mBuilder.setSound(alarmSound);

				Intent resultIntent = new Intent(context.getApplicationContext(), Enter.class);
				TaskStackBuilder stackBuilder = TaskStackBuilder.create(context.getApplicationContext());
				// Any parent activities declared for Enter in the manifest are placed beneath it,
				// so Back from Enter follows that hierarchy.
				stackBuilder.addParentStack(Enter.class);
				stackBuilder.addNextIntent(resultIntent);
				// Request code 0 with FLAG_UPDATE_CURRENT reuses one pending intent and refreshes
				// its contents each time.
				PendingIntent resultPendingIntent = stackBuilder.getPendingIntent(0, PendingIntent.FLAG_UPDATE_CURRENT);
				mBuilder.setContentIntent(resultPendingIntent);

				// Every notification uses ID 1, so a new message replaces the previous one rather
				// than stacking.
				NotificationManager mNotificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
				// id allows you to update the notification later on.
				mNotificationManager.notify(1, mBuilder.build());
			}
		}

	}

	/**
	 * Broadcasts the received notification to the running app, and to no other.
	 */
	private void sendNotification(Context ctx, String notification, String type) {

		// Receivers must listen for the "NEW_NOTIFICATION" action and read the "notification" and
		// "type" extras set here.
		Intent broadcastIntent = new Intent();
		broadcastIntent.setAction("NEW_NOTIFICATION");
		broadcastIntent.setPackage(ctx.getPackageName());
		broadcastIntent.putExtra("notification", notification);
		broadcastIntent.putExtra("type", type);
		ctx.sendBroadcast(broadcastIntent);

	}

}
