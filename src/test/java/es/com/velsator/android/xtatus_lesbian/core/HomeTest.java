/*
 * Drives Home after a log-in under Robolectric. Tests register members and set their likes,
 * visits, chats and statuses by posting to the backend, log one member in, then act through the
 * side menu, dialogs, lifecycle calls and touch events. Results are read from the UI and from the
 * backend, through another member's view of the profile returned by getProfileUser.php.
 * Asynchronous work is awaited with waitFor or run with answerTasks before each check. The
 * location provider, the billing flag and the rate prompt's preferences are set before the step
 * that reads them.
 */
package es.com.velsator.android.xtatus_lesbian.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Instrumentation;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.location.Location;
import android.location.LocationManager;
import android.os.SystemClock;
import android.provider.Settings;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TabHost;
import android.widget.TextView;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowInstrumentation;

import com.android.vending.billing.IabHelper;

import server.Backend;

import es.com.velsator.android.xtatus_lesbian.core.activities.Home;
import es.com.velsator.android.xtatus_lesbian.core.fragments.AdvancedSearchFragment;
import es.com.velsator.android.xtatus_lesbian.core.fragments.ListChatsFragment;
import es.com.velsator.android.xtatus_lesbian.core.fragments.ListMessagesFragment;
import es.com.velsator.android.xtatus_lesbian.core.fragments.ListNotificationsFragment;
import es.com.velsator.android.xtatus_lesbian.core.fragments.ListVisitsFragment;
import es.com.velsator.android.xtatus_lesbian.core.fragments.PlayFragment;
import es.com.velsator.android.xtatus_lesbian.core.fragments.UserFragment;
import es.com.velsator.android.xtatus_lesbian.core.fragments.XtatersAroundFragment;

public class HomeTest extends JobTest {

	/** The device's network location, at HERE when on. */
	private static void networkLocation(boolean on) {
		// Unlike EntryTest's helper the fix is built in: on gives the provider a fix at these
		// coordinates, off also removes the fix.
		LocationManager lm = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
		shadowOf(lm).setProviderEnabled(LocationManager.NETWORK_PROVIDER, on);
		Location here = new Location(LocationManager.NETWORK_PROVIDER);
		here.setLatitude(40.4168);
		here.setLongitude(-3.7038);
		shadowOf(lm).setLastKnownLocation(LocationManager.NETWORK_PROVIDER, on ? here : null);
	}

	private static String text(View root, int id) {
		return ((TextView) root.findViewById(id)).getText().toString();
	}

	private static Fragment screen(Home home) {
		// The fragment in R.id.layout is the screen Home is showing.
		return home.getSupportFragmentManager().findFragmentById(R.id.layout);
	}

	/** Opens the side menu and taps one of its entries. */
	private static void menu(Home home, int entry) {
		// The menu button is pressed only while the menu is not visible, so repeated calls open it
		// once.
		if (home.findViewById(R.id.menu_frame).getVisibility() != View.VISIBLE)
			actionBarButton(home, R.id.ImageButton_Menu).performClick();
		home.findViewById(entry).performClick();
	}

	/** Waits for the app's dialog that shows this message, and returns it. */
	private static AlertDialog dialogSaying(Home home, int message) {
		// A one-slot array lets the lambda keep its match; each poll scans every dialog fragment,
		// and the last showing one whose message equals the resource text is kept.
		AlertDialog[] found = new AlertDialog[1];
		waitFor(() -> {
			for (Fragment f : home.getSupportFragmentManager().getFragments())
				if (f instanceof DialogFragment && ((DialogFragment) f).getDialog() != null && ((DialogFragment) f).getDialog().isShowing()
						&& home.getString(message).equals(String.valueOf(shadowOf((AlertDialog) ((DialogFragment) f).getDialog()).getMessage())))
					found[0] = (AlertDialog) ((DialogFragment) f).getDialog();
			return found[0] != null;
		});
		return found[0];
	}

	/** Another member's view of this member. */
	private static JSONObject seenBy(String viewer, String guid) throws Exception {
		// The viewer's guid is sent as requester, so the data is what that member sees of this
		// profile.
		return post("getProfileUser.php", "userGUID", guid, "requesterGUID", viewer).getJSONObject("user").getJSONObject("data");
	}

	private static boolean online(String viewer, String guid) {
		try {
			// Checked exceptions are wrapped unchecked so this can be called inside waitFor's
			// lambda.
			return seenBy(viewer, guid).getInt("is_online") == 1;
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	@Test
	public void sideMenuCountsWhatHappenedAndOpensEachScreen() throws Exception {
		String ana = member("ana", "secret", HERE), bea = member("bea", "secret", NEAR), cris = member("cris", "secret", NEAR),
				dani = member("dani", "secret", NEAR);
		// ana's xtatus is 0 (blue); bea and dani are 1 (yellow)
		post("setValueForProfileField.php", "userGUID", bea, "fieldKey", "pStatus", "fieldValue", "1");
		post("setValueForProfileField.php", "userGUID", dani, "fieldKey", "pStatus", "fieldValue", "1");
		post("setUserLike.php", "userGUID", ana, "likedUserGUID", bea);
		post("setUserLike.php", "userGUID", ana, "likedUserGUID", cris);
		post("setUserLike.php", "userGUID", bea, "likedUserGUID", ana);
		post("setUserLike.php", "userGUID", dani, "likedUserGUID", ana);
		post("setUserVisited.php", "userGUID", cris, "visitedGUID", ana);
		post("sendChat.php", "userGUID", bea, "receiverGUID", ana, "message", "hola", "messageGUID", "G1");
		post("sendChat.php", "userGUID", bea, "receiverGUID", ana, "message", "hola", "messageGUID", "G2");
		post("sendMessage.php", "userGUID", cris, "partnerGUID", ana, "message", "hi");
		Home home = logIn("ana", "secret");
		View menu = home.findViewById(R.id.menu_frame);
		actionBarButton(home, R.id.ImageButton_Menu).performClick();
		assertEquals(View.VISIBLE, menu.getVisibility());
		// each counter: total (how many of them share my xtatus)
		waitFor(() -> text(menu, R.id.TextView_MenuChats).equals("Chats 2"));
		assertEquals("Messages 1", text(menu, R.id.TextView_MenuMessages));
		// Two likes given: the second member (status 1) and the third (status 0), so 1 in brackets
		// shares the status.
		assertEquals("I like 2 (1)", text(menu, R.id.TextView_MenuILike));
		// The two likes received come from the second and fourth members, both status 1, so none
		// share it.
		assertEquals("Like me 2 (0)", text(menu, R.id.TextView_MenuLikeMe));
		assertEquals("Visits 1 (1)", text(menu, R.id.TextView_MenuVisits));
		// Only the second member both likes and is liked back, and has status 1, hence 1 (0).
		assertEquals("Affinities 1 (0)", text(menu, R.id.TextView_MenuAffinities));
		assertEquals("Notifications 6", text(menu, R.id.TextView_MenuNotifications));

		// cris likes ana too: the push that tells ana brings the counters again
		post("setUserLike.php", "userGUID", cris, "likedUserGUID", ana);
		// The counts are waited for only after this NEW_NOTIFICATION broadcast; the new liker has
		// status 0, so likes of me become 3 (1) and the now mutual like adds a matching affinity.
		home.sendBroadcast(new Intent("NEW_NOTIFICATION").setPackage(home.getPackageName()).putExtra("type", "follow"));
		waitFor(() -> text(menu, R.id.TextView_MenuLikeMe).equals("Like me 3 (1)"));
		assertEquals("Affinities 2 (1)", text(menu, R.id.TextView_MenuAffinities));
		assertEquals("Notifications 7", text(menu, R.id.TextView_MenuNotifications));

		// each entry opens its screen and closes the menu; without premium, chats, likes of me and affinities go shopping
		Object[] entries = { R.id.TextView_MenuMeetings, PlayFragment.class, R.id.TextView_MenuChats, UserFragment.class,
				R.id.TextView_MenuMessages, ListMessagesFragment.class, R.id.TextView_MenuLikeMe, UserFragment.class,
				R.id.TextView_MenuVisits, ListVisitsFragment.class, R.id.TextView_MenuAffinities, UserFragment.class,
				R.id.TextView_MenuSearch, AdvancedSearchFragment.class, R.id.TextView_MenuMyProfile, UserFragment.class,
				R.id.TextView_MenuXtaters, XtatersAroundFragment.class, R.id.TextView_MenuNotifications, ListNotificationsFragment.class };
		for (int i = 0; i < entries.length; i += 2) {
			Class<?> type = (Class<?>) entries[i + 1];
			menu(home, (Integer) entries[i]);
			// Each entry must also close the menu to GONE.
			waitFor(() -> type.isInstance(screen(home)));
			assertEquals(View.GONE, menu.getVisibility());
			// Runs what the new screen queued before the next entry is tapped.
			answerTasks();
		}
	}

	@Test
	public void logOutTakesTheMemberBackToTheStart() throws Exception {
		String ana = member("ana", "secret", HERE), bea = member("bea", "secret", NEAR);
		Home home = logIn("ana", "secret");
		menu(home, R.id.TextView_MenuLogout);
		// Logging out asks first; its positive button sends the request.
		dialogSaying(home, R.string.sideMenu_logoutQuestion).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		waitFor(() -> home.isFinishing());
		assertEquals(Login.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
		// The stored password is removed and the other member sees is_logged 0.
		assertNull(home.getSharedPreferences("loginPrefs", 0).getString("password", null));
		assertEquals(0, seenBy(bea, ana).getInt("is_logged"));
	}

	@Test
	public void logOutThatTheBackendRefusesKeepsTheMemberInHome() throws Exception {
		member("ana", "secret", HERE);
		Home home = logIn("ana", "secret");
		// After Backend.reset the logout request is refused, so Home shows the general error,
		// stays open and starts nothing.
		Backend.reset();
		menu(home, R.id.TextView_MenuLogout);
		dialogSaying(home, R.string.sideMenu_logoutQuestion).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		dialogSaying(home, R.string.error_general);
		assertFalse(home.isFinishing());
		assertNull(shadowOf(home).getNextStartedActivity());
	}

	@Test
	public void locationOffLeadsToTheLocationSettingsAndIsSentOnComingBack() throws Exception {
		// Registered away from HERE, so the distances show whether the new fix reached the
		// backend.
		String ana = member("ana", "secret", "41.3851,2.1734"), bea = member("bea", "secret", NEAR);
		networkLocation(false);
		Home home = logIn("ana", "secret");
		XtatersAroundFragment grid = (XtatersAroundFragment) screen(home);
		// With the provider off Home asks to enable it; OK must start the location settings
		// screen.
		dialogSaying(home, R.string.enable_provider).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		waitFor(() -> shadowOf(home).peekNextStartedActivity() != null);
		assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, shadowOf(home).getNextStartedActivity().getAction());

		// she turns location on there and comes back: her place is sent, and people around are measured from it
		networkLocation(true);
		// The full pause, stop, restart, start and resume sequence replays coming back from the
		// settings screen.
		Instrumentation device = ShadowInstrumentation.getInstrumentation();
		device.callActivityOnPause(home);
		device.callActivityOnStop(home);
		device.callActivityOnRestart(home);
		device.callActivityOnStart(home);
		device.callActivityOnResume(home);
		// Below 3 only once distances are measured from HERE, where the nearest member is 2.01
		// away as the next test asserts.
		waitFor(() -> grid.getUsersList().get(0).data.distance < 3);
		assertEquals(HERE, seenBy(bea, ana).getString("location"));
	}

	@Test
	public void locationIsSentAndRefreshesPeopleAround() throws Exception {
		String ana = member("ana", "secret", "41.3851,2.1734"), bea = member("bea", "secret", NEAR);
		networkLocation(true);
		Home home = logIn("ana", "secret");
		// the location is sent before people around load, so bea is among the people in ana's place (under 5 km)
		assertEquals(HERE, seenBy(bea, ana).getString("location"));
		XtatersAroundFragment grid = (XtatersAroundFragment) screen(home);
		// The first person around is 2.01 away, to within 0.01.
		assertEquals(2.01, grid.getUsersList().get(0).data.distance, 0.01);
	}

	@Test
	public void presenceFollowsHomeToTheFrontAndAway() throws Exception {
		String ana = member("ana", "secret", HERE), bea = member("bea", "secret", NEAR);
		Home home = logIn("ana", "secret");
		Instrumentation device = ShadowInstrumentation.getInstrumentation();
		device.callActivityOnPause(home);
		device.callActivityOnStop(home);
		// Stopping Home makes the member offline to others; the request is asynchronous, so the
		// backend is polled until it shows.
		waitFor(() -> !online(bea, ana));
		device.callActivityOnRestart(home);
		device.callActivityOnStart(home);
		device.callActivityOnResume(home);
		waitFor(() -> online(bea, ana));
	}

	@Test
	public void subscriptionGoesThroughBillingAndOnlyAPaidPurchaseMakesPremium() throws Exception {
		String ana = member("ana", "secret", HERE), bea = member("bea", "secret", NEAR);
		Home home = logIn("ana", "secret");
		// Without premium the chats entry opens the user screen on its third tab, the subscription
		// offer.
		menu(home, R.id.TextView_MenuChats);
		waitFor(() -> screen(home) instanceof UserFragment && screen(home).getView() != null);
		View user = screen(home).getView();
		assertEquals(2, ((TabHost) user.findViewById(android.R.id.tabhost)).getCurrentTab());
		assertTrue(text(user, R.id.RadioButton_OneYear).endsWith(" 29,99 €"));
		user.findViewById(R.id.Button_Buy).performClick();
		// Buying with no plan chosen shows the options dialog instead of billing.
		dialogSaying(home, R.string.dialog_inapp_options);

		// the billing stand-in answers unpaid: ana stays as she was
		user.findViewById(R.id.RadioButton_OneYear).performClick();
		user.findViewById(R.id.Button_Buy).performClick();
		// Lets the billing answer and its follow-up run before checking that nothing changed.
		answerTasks();
		assertEquals(0, seenBy(bea, ana).getInt("is_premium"));
		assertEquals(View.GONE, user.findViewById(R.id.LinearLayout_Vip).getVisibility());

		// With a paid purchase the screen is rebuilt, so a view other than the old one is awaited
		// before checking the VIP section.
		IabHelper.setPaidForTest(true);
		user.findViewById(R.id.Button_Buy).performClick();
		waitFor(() -> screen(home) instanceof UserFragment && screen(home).getView() != null && screen(home).getView() != user);
		assertEquals(View.VISIBLE, screen(home).getView().findViewById(R.id.LinearLayout_Vip).getVisibility());
		assertEquals(1, seenBy(bea, ana).getInt("is_premium"));
		// Now premium, the chats entry opens the chat list instead of the offer.
		menu(home, R.id.TextView_MenuChats);
		waitFor(() -> screen(home) instanceof ListChatsFragment);

		// the subscription pages that were left turn no more (they turn every 3 s while shown)
		ViewPager pages = (ViewPager) user.findViewById(R.id.inApp_animation);
		int page = pages.getCurrentItem();
		// Sleeping just over one 3 s period gives the old pager a chance to turn if its timer were
		// still running.
		Thread.sleep(3100);
		answerTasks();
		assertEquals(page, pages.getCurrentItem());
	}

	/** A pull on the grid of people around, as the member's finger does. */
	private static void pull(Home home) {
		View grid = screen(home).getView().findViewById(R.id.GridView_UserList);
		long t = SystemClock.uptimeMillis();
		// Down near the top, a move 990 px further down, then up, all at one instant, fed straight
		// to the grid's touch listener.
		shadowOf(grid).getOnTouchListener().onTouch(grid, MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 50, 10, 0));
		shadowOf(grid).getOnTouchListener().onTouch(grid, MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, 50, 1000, 0));
		shadowOf(grid).getOnTouchListener().onTouch(grid, MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 50, 1000, 0));
	}

	/** The rate prompt if it is showing, else null. */
	private static AlertDialog ratePrompt() {
		// Only the latest dialog is checked, and it counts as the prompt only while showing with
		// that title.
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		return d != null && d.isShowing() && "Rate the app".equals(shadowOf(d).getTitle().toString()) ? d : null;
	}

	/** The member pulls the grid again; the prompt's prefs hold launches since a first launch days ago. */
	private static void launch(Home home, long launches, int daysAgo) {
		SharedPreferences rater = home.getSharedPreferences("apprater", 0);
		// The count is stored one lower because the pull's load adds one launch: launches 7 stores
		// 6 and the pull makes it 7. The first launch is daysAgo whole days back, and the L keeps
		// the product a long.
		rater.edit().putLong("launch_count", launches - 1).putLong("date_firstlaunch", System.currentTimeMillis() - daysAgo * 24 * 3600 * 1000L).commit();
		pull(home);
		answerTasks();
	}

	private static void choose(int button) {
		ratePrompt().getButton(button).performClick();
		// Waits until the prompt is gone so a later check does not see it still showing.
		waitFor(() -> ratePrompt() == null);
	}

	@Test
	public void ratePromptComesAfterLaunchesAndDaysAndDoesWhatItsChoicesSay() throws Exception {
		member("ana", "secret", HERE);
		member("bea", "secret", NEAR);
		Home home = logIn("ana", "secret");
		SharedPreferences rater = home.getSharedPreferences("apprater", 0);
		// each load of people around is a launch; the prompt waits for 7 launches and 3 days
		assertEquals(1, rater.getLong("launch_count", 0));
		assertNull(ratePrompt());
		// Seven launches in two days, then six launches over three days, both give no prompt, so
		// both limits must be met.
		launch(home, 7, 2);
		assertNull(ratePrompt());
		launch(home, 6, 3);
		assertNull(ratePrompt());

		// later: counts the launches again from zero; no, thanks: never again
		launch(home, 7, 3);
		choose(AlertDialog.BUTTON_NEUTRAL);
		// Later set the count back to 0.
		assertEquals(0, rater.getLong("launch_count", -1));
		launch(home, 7, 3);
		choose(AlertDialog.BUTTON_NEGATIVE);
		launch(home, 7, 3);
		// After no, thanks the prompt stays away even with both limits met.
		assertNull(ratePrompt());

		// rate: opens the store page, and never again
		rater.edit().remove("dontshowagain").commit();
		launch(home, 7, 3);
		choose(AlertDialog.BUTTON_POSITIVE);
		// Rate starts a view of the market details URI for this package, then the prompt never
		// shows again.
		assertEquals("market://details?id=" + home.getPackageName(), shadowOf(home).getNextStartedActivity().getDataString());
		launch(home, 7, 3);
		assertNull(ratePrompt());
	}
}
