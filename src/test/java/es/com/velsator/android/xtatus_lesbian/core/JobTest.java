package es.com.velsator.android.xtatus_lesbian.core;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Looper;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.EditText;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.ConscryptMode;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowChoreographer;

import es.com.velsator.android.xtatus_lesbian.core.activities.Enter;
import es.com.velsator.android.xtatus_lesbian.core.activities.Home;
import es.com.velsator.android.xtatus_lesbian.core.fragments.TheyFragment;
import es.com.velsator.android.xtatus_lesbian.core.fragments.UserFragment;
import com.android.vending.billing.IabHelper;
import server.Backend;

/**
 * Base of the job tests: the backend stand-in runs on this machine (surefire's argLine points the
 * app's hosts at it), each test starts from empty data, and the app starts from Login.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = { JobTest.RealTabHost.class, JobTest.RealTabSpec.class })
// Robolectric's Conscrypt provider breaks the JDK's TLS in this JVM, where the stand-in serves https
@ConscryptMode(ConscryptMode.Mode.OFF)
public abstract class JobTest {
	/** Robolectric's own TabHost shadow adds no tab views; these empty shadows run the real TabHost. */
	@Implements(android.widget.TabHost.class)
	public static class RealTabHost extends org.robolectric.shadows.ShadowViewGroup {
	}

	@Implements(android.widget.TabHost.TabSpec.class)
	public static class RealTabSpec {
	}

	protected static final String ENDPOINTS = "http://www.server.example/rivendel/v2_les/endpoints/";
	/** Madrid, and a place 2 km away. */
	protected static final String HERE = "40.4168,-3.7038", NEAR = "40.4300,-3.7200";

	@BeforeClass
	public static void startBackend() throws Exception {
		Backend.ensureRunning();
	}

	@Before
	public void emptyBackend() {
		Backend.reset();
		// Frames come as the clock moves (waitFor moves it), so a repeating animation can't hold idle() forever.
		ShadowChoreographer.setPaused(true);
		ShadowChoreographer.setFrameDelay(Duration.ofMillis(16));
	}

	private static final List<Activity> opened = new ArrayList<Activity>();

	/**
	 * What a test leaves running ends with it: the billing stand-in is unpaid again, the screens'
	 * timers stop, and the app's tasks under way answer now, not in the next test.
	 */
	@After
	public void settle() {
		IabHelper.setPaidForTest(false);
		for (Activity activity : opened)
			if (activity instanceof Home) {
				Object screen = ((Home) activity).getSupportFragmentManager().findFragmentById(R.id.layout);
				if (screen instanceof TheyFragment)
					((TheyFragment) screen).cancelTimer();
				if (screen instanceof UserFragment)
					((UserFragment) screen).cancelTimer();
			}
		opened.clear();
		answerTasks();
	}

	/** AsyncTask runs one task at a time: when this one answers, every earlier one has answered. */
	protected static void answerTasks() {
		boolean[] done = { false };
		new AsyncTask<Void, Void, Void>() {
			protected Void doInBackground(Void... none) {
				return null;
			}

			protected void onPostExecute(Void none) {
				done[0] = true;
			}
		}.execute();
		waitFor(() -> done[0]);
	}

	/** Runs the main looper until the condition holds: the app's tasks answer on their own threads. */
	protected static void waitFor(BooleanSupplier condition) {
		long end = System.currentTimeMillis() + 15000;
		while (true) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
			if (condition.getAsBoolean())
				return;
			assertTrue("timed out", System.currentTimeMillis() < end);
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new RuntimeException(e);
			}
		}
	}

	/** Posts a form to a backend script, as another member's app would, and returns its reply. */
	protected static JSONObject post(String script, String... pairs) throws Exception {
		StringBuilder body = new StringBuilder();
		for (int i = 0; i < pairs.length; i += 2)
			body.append(i == 0 ? "" : "&").append(pairs[i]).append('=').append(URLEncoder.encode(pairs[i + 1], "UTF-8"));
		HttpURLConnection c = (HttpURLConnection) new URL(ENDPOINTS + script).openConnection();
		c.setDoOutput(true);
		c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
		try (OutputStream out = c.getOutputStream()) {
			out.write(body.toString().getBytes("UTF-8"));
		}
		try (InputStream in = c.getInputStream()) {
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			in.transferTo(bytes);
			return new JSONObject(bytes.toString("UTF-8"));
		}
	}

	/** How the backend took the last request for a script: "http" or "https". */
	protected static String scheme(String script) throws Exception {
		try (InputStream in = new URL("http://www.server.example/backendScheme?name=" + script).openStream()) {
			return new String(in.readAllBytes(), "UTF-8");
		}
	}

	/** Creates a member through createUser.php and returns her GUID. */
	protected static String member(String name, String password, String location) throws Exception {
		JSONObject reply = post("createUser.php", "userName", name, "userPassword", password, "userEmail", name + "@mail.example",
				"userLanguage", "userLanguage_en", "userGender", "userGender_female", "userSearching", "userSearching_female",
				"userBirthdate", "631152000", "userLocation", location, "userCity", "Madrid", "userState", "Madrid", "mobileOS", "android");
		return reply.getJSONObject("user").getJSONObject("data").getString("guid");
	}

	/** Starts the app at Login, logs in through Enter, opens Home as Enter asks, and waits for its first grid. */
	protected static Home logIn(String name, String password) {
		Login login = Robolectric.buildActivity(Login.class).setup().get();
		login.onClick_BtnEnter(null);
		Enter enter = Robolectric.buildActivity(Enter.class, shadowOf(login).getNextStartedActivity()).setup().get();
		((EditText) enter.findViewById(R.id.EditText_User)).setText(name);
		((EditText) enter.findViewById(R.id.EditText_Password)).setText(password);
		actionBarButton(enter, R.id.ImageButton_ActionBar_Accept).performClick();
		waitFor(() -> shadowOf(enter).peekNextStartedActivity() != null);
		Home home = open(Home.class, shadowOf(enter).getNextStartedActivity());
		waitFor(() -> home.getFlag() != 0);
		return home;
	}

	protected static <T extends Activity> T open(Class<T> type, Intent intent) {
		assertNotNull(intent);
		T activity = Robolectric.buildActivity(type, intent).setup().get();
		opened.add(activity);
		return activity;
	}

	protected static View actionBarButton(com.actionbarsherlock.app.SherlockFragmentActivity activity, int id) {
		return activity.getSupportActionBar().getCustomView().findViewById(id);
	}

	/** The dialog that the app's MyDialogFragment shows under the tag "dialog_general", or null. */
	protected static DialogFragment dialog(FragmentActivity activity) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
		return (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("dialog_general");
	}
}
