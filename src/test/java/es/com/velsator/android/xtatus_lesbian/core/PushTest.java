/*
 * Exercises push end to end. Sign-up registers the device, and its id must reach the push backend.
 * A received message is sent as the RECEIVE broadcast, passes through the GCM receiver to
 * GCMIntentService, and then becomes either a system notification or a reload of Home's side menu.
 * receive sends the broadcast and waits for the started service; handOn runs that service until it
 * stops itself; inFront sets the top task's package, which decides between the two outcomes.
 */
package es.com.velsator.android.xtatus_lesbian.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import com.google.android.gcm.GCMRegistrar;

import java.io.InputStream;
import java.net.URL;
import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import es.com.velsator.android.xtatus_lesbian.core.activities.Home;
import es.com.velsator.android.xtatus_lesbian.core.activities.NewAccount;

/** Push: the device's registration after sign-up, and what a received message becomes. */
public class PushTest extends JobTest {

	/**
	 * The service started after sign-up has to be run by hand, and only then must the backend
	 * return the registration id for the new member's guid.
	 */
	@Test
	public void signUpRegistersTheDeviceAndSendsItsIdToTheBackend() throws Exception {
		EntryTest.networkLocation(true, null);
		NewAccount account = EntryTest.newAccount(Robolectric.buildActivity(Login.class).setup().get());
		EntryTest.answer(account);
		String guid = new JSONObject(EntryTest.signUp(account, "ana", "1990-01-15").getStringExtra("JSON_userProfile"))
				.getJSONObject("user").getJSONObject("data").getString("guid");
		String regId = GCMRegistrar.getRegistrationId(account);
		assertTrue(regId.length() > 0);
		handOn(shadowOf(account.getApplication()).getNextStartedService());
		try (InputStream in = new URL("http://www.app.example/backendPushId?name=" + guid).openStream()) {
			assertEquals(regId, new String(in.readAllBytes(), "UTF-8"));
		}
	}

	@Test
	public void aMessageBecomesASystemNotificationAsHerPreferencesSay() throws Exception {
		String ana = member("ana", "secret", HERE);
		post("setValueForConfigField.php", "userGUID", ana, "fieldKey", "pPushChats", "fieldValue", "0");
		logIn("ana", "secret");
		inFront("com.android.launcher");
		NotificationManager notifications = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);

		receive("chat", "bea wrote to you in the chat");
		assertEquals(0, shadowOf(notifications).size());
		receive("message", "bea sent you a message");
		assertEquals("bea sent you a message", text(notifications));
		// Who likes her is told to a member who is not premium without the name
		receive("follow", "bea likes you");
		assertEquals(RuntimeEnvironment.getApplication().getString(R.string.push_noPremiumFollow), text(notifications));
	}

	@Test
	public void aMessageWhileTheAppIsInFrontReloadsHomesMenu() throws Exception {
		String ana = member("ana", "secret", HERE), bea = member("bea", "secret", NEAR);
		Home home = logIn("ana", "secret");
		TextView chats = (TextView) home.findViewById(R.id.TextView_MenuChats);
		waitFor(() -> chats.getText().toString().equals(home.getString(R.string.sideMenu_counter, home.getString(R.string.sideMenu_chats), 0)));
		post("sendChat.php", "userGUID", bea, "receiverGUID", ana, "message", "hola", "messageGUID", "C1");
		inFront(home.getPackageName());

		receive("chat", "bea wrote to you in the chat");
		waitFor(() -> chats.getText().toString().equals(home.getString(R.string.sideMenu_counter, home.getString(R.string.sideMenu_chats), 1)));
		// the message goes to this app alone
		for (Intent sent : shadowOf(home.getApplication()).getBroadcastIntents())
			if (sent.getAction().equals("NEW_NOTIFICATION"))
				assertEquals(home.getPackageName(), sent.getPackage());
		NotificationManager notifications = (NotificationManager) home.getSystemService(Context.NOTIFICATION_SERVICE);
		assertEquals(0, shadowOf(notifications).size());
	}

	/** The GCM receiver gets a message from the push service and hands it on to the app's service. */
	private static void receive(String type, String text) {
		Application app = RuntimeEnvironment.getApplication();
		shadowOf(app).clearStartedServices();
		// The payload goes in the "price" extra as JSON built by concatenation, so the text must
		// hold no quote marks; the started services are cleared first so that the wait below sees
		// only this one.
		app.sendBroadcast(new Intent("com.google.android.c2dm.intent.RECEIVE").addCategory(app.getPackageName())
				.putExtra("price", "{\"message\":\"" + text + "\",\"type\":\"" + type + "\"}"));
		waitFor(() -> shadowOf(app).peekNextStartedService() != null);
		handOn(shadowOf(app).getNextStartedService());
	}

	/** Runs GCMIntentService on the intent handed to it, until it is done with it. */
	private static void handOn(Intent intent) {
		assertEquals(GCMIntentService.class.getName(), intent.getComponent().getClassName());
		// startCommand delivers the intent, and the IntentService handles it on its own worker
		// thread, so the test waits until the service stops itself.
		GCMIntentService service = Robolectric.buildService(GCMIntentService.class, intent).create().startCommand(0, 1).get();
		waitFor(() -> shadowOf(service).isStoppedBySelf());
	}

	/** The task in front of the device is this package's. */
	private static void inFront(String packageName) {
		ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
		task.topActivity = new ComponentName(packageName, packageName + ".Main");
		// A single running task whose top activity belongs to the given package.
		shadowOf((ActivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.ACTIVITY_SERVICE)).setTasks(List.of(task));
	}

	/**
	 * Reads notification id 1; the test passes only if each kind of message is posted under that
	 * id, so the latest one's text is what gets checked.
	 */
	private static String text(NotificationManager notifications) {
		Notification shown = shadowOf(notifications).getNotification(1);
		return shadowOf(shown).getContentText().toString();
	}
}
