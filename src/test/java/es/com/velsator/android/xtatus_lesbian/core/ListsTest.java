/*
 * Drives the app's list screens (people she likes, who likes her, affinities, visits and
 * notifications) under Robolectric against the backend that JobTest starts and empties before
 * every test. Each test seeds data by posting forms as other members' apps would, logs in, moves
 * through the side menu, and checks both the rows on screen and what the backend holds afterwards,
 * read back through the paged count helper. The backend pages its lists 39 rows at a time, and the
 * counts in the tests are chosen to fill, overflow or just miss a page. The helpers at the end
 * wrap menu taps, pager pages, rows, contextual action items and dialogs, and most of them wait
 * through waitFor because the app's tasks answer on their own threads.
 */
package es.com.velsator.android.xtatus_lesbian.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ListView;
import android.widget.TabHost;
import android.widget.TextView;

import com.android.vending.billing.IabHelper;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import es.com.velsator.android.xtatus_lesbian.core.activities.Home;
import es.com.velsator.android.xtatus_lesbian.core.fragments.TheyFragment;
import es.com.velsator.android.xtatus_lesbian.core.fragments.UserFragment;
import server.Backend;

public class ListsTest extends JobTest {

	@Test
	public void unlikesOneAndSeveralFromPeopleILike() throws Exception {
		String me = member("ana", "secret", HERE);
		// 78 likes fill exactly two pages of 39, so a third request comes back empty.
		for (int i = 0; i < 78; i++)
			post("setUserLike.php", "userGUID", me, "likedUserGUID", member("m" + i, "x", NEAR));
		Home home = logIn("ana", "secret");
		ListView list = open(home, R.id.TextView_MenuILike, R.id.ListView_Users, 39);
		// Selecting the last row of the first page makes the list ask for the second page, which
		// brings it to 78 rows.
		list.setSelection(38);
		waitFor(() -> list.getCount() == 78);
		// the next page is empty: the list stays
		scrollToEnd(list);
		assertEquals(View.VISIBLE, list.getVisibility());
		// Delete with no one selected sends nothing
		actionBarButton(home, R.id.ImageButton_Edit).performClick();
		actionItem(home, R.id.cab_action_delete);
		assertEquals(78, count("getListILike.php", me, "users"));

		actionBarButton(home, R.id.ImageButton_Edit).performClick();
		// In edit mode a row click selects the row rather than opening a profile.
		click(list, 0);
		actionItem(home, R.id.cab_action_delete);
		waitFor(() -> list.getCount() == 77);
		assertEquals(77, count("getListILike.php", me, "users"));

		actionBarButton(home, R.id.ImageButton_Edit).performClick();
		click(list, 0);
		click(list, 1);
		actionItem(home, R.id.cab_action_delete);
		waitFor(() -> list.getCount() == 75);
		assertEquals(75, count("getListILike.php", me, "users"));
		// The side menu's entry must show 75 in both slots of the counters string once the
		// deletions reach it.
		String counter = home.getString(R.string.sideMenu_counters, home.getString(R.string.sideMenu_iLike), 75, 75);
		waitFor(() -> counter.equals(text(home.findViewById(R.id.menu_frame), R.id.TextView_MenuILike)));
	}

	@Test
	public void whoLikesMeIsShownOnlyOncePremiumIsBought() throws Exception {
		String me = member("ana", "secret", HERE);
		// 38 likers plus bea make 39, one full page; bea likes last and is expected in the first
		// row.
		for (int i = 0; i < 38; i++)
			post("setUserLike.php", "userGUID", member("m" + i, "x", NEAR), "likedUserGUID", me);
		post("setUserLike.php", "userGUID", member("bea", "x", NEAR), "likedUserGUID", me);
		Home home = logIn("ana", "secret");
		// Without premium this entry leads to the shop, which buyPremiumInShop waits for.
		menu(home, R.id.TextView_MenuLikeMe);
		buyPremiumInShop(home);
		// Only after the purchase does the same entry open the list, with all 39 likers.
		ListView list = open(home, R.id.TextView_MenuLikeMe, R.id.ListView_Users, 39);
		assertTrue(text(row(list, 0), R.id.TestView_UserRow_Username).startsWith("bea, "));
		// a full page of 39, then an empty one: the list stays
		scrollToEnd(list);
		assertEquals(View.VISIBLE, list.getVisibility());
		assertEquals(39, list.getCount());
	}

	@Test
	public void affinitiesAreShownOnlyOncePremiumIsBought() throws Exception {
		String me = member("ana", "secret", HERE), bea = member("bea", "x", NEAR);
		// Ana and bea like each other while cris is only liked by ana, so the affinities list
		// holds just bea.
		post("setUserLike.php", "userGUID", me, "likedUserGUID", bea);
		post("setUserLike.php", "userGUID", bea, "likedUserGUID", me);
		post("setUserLike.php", "userGUID", me, "likedUserGUID", member("cris", "x", NEAR));
		Home home = logIn("ana", "secret");
		menu(home, R.id.TextView_MenuAffinities);
		buyPremiumInShop(home);
		ListView list = open(home, R.id.TextView_MenuAffinities, R.id.ListView_Users, 1);
		assertTrue(text(row(list, 0), R.id.TestView_UserRow_Username).startsWith("bea, "));
	}

	@Test
	public void visitsShowTodayAndAllPagesWithTheirTimesAndMorePages() throws Exception {
		String me = member("ana", "secret", HERE);
		// 40 visitors: 39 on the first page of each tab, and m39, who visits last, comes first.
		for (int i = 0; i < 40; i++)
			post("setUserVisited.php", "userGUID", member("m" + i, "x", NEAR), "visitedGUID", me);
		Home home = logIn("ana", "secret");
		menu(home, R.id.TextView_MenuVisits);
		ListView today = (ListView) page(home, 0).findViewById(R.id.ListView_Users), all = (ListView) page(home, 1).findViewById(R.id.ListView_Users);
		waitFor(() -> today.getCount() == 39 && all.getCount() == 39);
		assertTrue(text(row(today, 0), R.id.TestView_UserRow_Username).startsWith("m39, "));
		// The backend's timestamp is in seconds, hence the factor of 1000 before formatting in the
		// device's locale.
		long time = post("getListVisits.php", "userGUID", me).getJSONArray("users").getJSONObject(0).getJSONObject("list_data").getLong("timestamp");
		assertEquals(new SimpleDateFormat("EEE, d MMM HH:mm", Locale.getDefault()).format(new Date(time * 1000)), text(row(today, 0), R.id.TextView_VisitTime));

		((ViewPager) home.findViewById(R.id.pager)).setCurrentItem(1);
		// On the All page, selecting row 38 asks for the second page, whose only row is m0, the
		// earliest visitor.
		all.setSelection(38);
		waitFor(() -> all.getCount() == 40);
		assertTrue(text(row(all, 39), R.id.TestView_UserRow_Username).startsWith("m0, "));
	}

	@Test
	public void notificationRowsByTypeAndTheProfileActionOpensTheSender() throws Exception {
		String me = member("ana", "secret", HERE), bea = member("bea", "x", NEAR);
		// Bea visits, then likes, so the like is the first row and the visit the second.
		post("setUserVisited.php", "userGUID", bea, "visitedGUID", me);
		post("setUserLike.php", "userGUID", bea, "likedUserGUID", me);
		Home home = logIn("ana", "secret");
		menu(home, R.id.TextView_MenuNotifications);
		ListView list = notes(home, 0);
		waitFor(() -> list.getCount() == 2);
		assertEquals(home.getString(R.string.push_noPremiumFollow), text(row(list, 0), R.id.TestView_Notifications));
		assertEquals("bea visited your profile", text(row(list, 1), R.id.TestView_Notifications));

		// Without premium, the one action on a "likes you" row is delete
		click(list, 0);
		actionItem(home, R.id.cab_action_delete);
		waitFor(() -> notes(home, 0).getCount() == 1);
		// The backend itself has dropped the deleted notification, not only the list.
		assertEquals(1, count("getListNotifications.php", me, "notifications_list"));

		// The row left is bea's visit, whose profile action opens her profile over https.
		click(notes(home, 0), 0);
		actionItem(home, R.id.cab_action_profile);
		waitFor(() -> current(home) instanceof TheyFragment);
		assertEquals(bea, home.getUserProfile().data.guid);
		assertEquals("https", scheme("getProfileUser.php"));
	}

	@Test
	@Config(qualifiers = "w411dp-h891dp") // room for the three actions of a photo request
	public void acceptingAPhotoRequestLetsTheRequesterSeeThePrivatePhotosAndDecliningDoesNot() throws Exception {
		String me = member("ana", "secret", HERE), bea = member("bea", "x", NEAR), cris = member("cris", "x", NEAR);
		// Cris asks last, so her request is row 0 and bea's is row 1.
		post("requestAuthUser.php", "userGUID", bea, "askForUserGUID", me);
		post("requestAuthUser.php", "userGUID", cris, "askForUserGUID", me);
		Home home = logIn("ana", "secret");
		menu(home, R.id.TextView_MenuNotifications);
		waitFor(() -> notes(home, 0).getCount() == 2);

		click(notes(home, 0), 1);
		actionItem(home, R.id.menu_photos_accept);
		// Accepting asks for confirmation first; only after OK does the backend open ana's private
		// photos to bea.
		ok(home, R.string.dialog_acceptRequestPhotos);
		waitFor(() -> notes(home, 0).getCount() == 1);
		assertEquals(1, authorized(me, bea));
		assertEquals("https", scheme("setUserAuth.php"));

		click(notes(home, 0), 0);
		// Declining cris empties the list and leaves her without access.
		actionItem(home, R.id.menu_photos_decline);
		ok(home, R.string.dialog_discardRequestPhotos);
		waitFor(() -> page(home, 0).findViewById(R.id.TextView_EmptyList).getVisibility() == View.VISIBLE);
		assertEquals(0, authorized(me, cris));
	}

	@Test
	public void deletesOneNotificationOnTheAllPageAndSeveralOnTodayAfterTheReload() throws Exception {
		String me = member("ana", "secret", HERE);
		for (String name : new String[] { "bea", "cris", "dani" })
			post("setUserVisited.php", "userGUID", member(name, "x", NEAR), "visitedGUID", me);
		Home home = logIn("ana", "secret");
		menu(home, R.id.TextView_MenuNotifications);
		// Waits on the All page (1) for the three visits before switching the pager to it.
		waitFor(() -> notes(home, 1).getCount() == 3);
		((ViewPager) home.findViewById(R.id.pager)).setCurrentItem(1);

		actionBarButton(home, R.id.ImageButton_Edit).performClick();
		click(notes(home, 1), 0);
		actionItem(home, R.id.cab_action_delete);
		waitFor(() -> notes(home, 1).getCount() == 2);
		assertEquals(2, count("getListNotifications.php", me, "notifications_list"));

		// The reloaded pages open on Today again, and Edit selects there
		assertEquals(0, ((ViewPager) home.findViewById(R.id.pager)).getCurrentItem());
		actionBarButton(home, R.id.ImageButton_Edit).performClick();
		click(notes(home, 0), 0);
		click(notes(home, 0), 1);
		actionItem(home, R.id.cab_action_delete);
		waitFor(() -> page(home, 0).findViewById(R.id.TextView_EmptyList).getVisibility() == View.VISIBLE);
		assertEquals(0, count("getListNotifications.php", me, "notifications_list"));
		// The singular counter string with 0 is what the menu shows once every notification is
		// gone.
		String counter = home.getString(R.string.sideMenu_counter, home.getString(R.string.sideMenu_notifications), 0);
		waitFor(() -> counter.equals(text(home.findViewById(R.id.menu_frame), R.id.TextView_MenuNotifications)));
	}

	@Test
	public void emptyListsSayTheyAreEmpty() throws Exception {
		// A member with no likes, visits or notifications, so each screen shows its own empty-list
		// text.
		member("ana", "secret", HERE);
		Home home = logIn("ana", "secret");
		open(home, R.id.TextView_MenuILike, R.id.ListView_Users, 0);
		waitFor(() -> home.getString(R.string.emptyList_ILike).equals(text(current(home).getView(), R.id.TextView_EmptyList)));
		menu(home, R.id.TextView_MenuVisits);
		waitFor(() -> home.getString(R.string.emptyList_Visits).equals(text(page(home, 1), R.id.TextView_EmptyList)));
		menu(home, R.id.TextView_MenuNotifications);
		waitFor(() -> home.getString(R.string.emptyList_Notifications).equals(text(page(home, 0), R.id.TextView_EmptyList)));
		// notifications left before their list arrives
		menu(home, R.id.TextView_MenuNotifications);
		// Executing the pending transactions makes each screen swap happen now, so the
		// notifications request is still under way when its screen is replaced, and answerTasks
		// lets it answer on the screen that follows.
		home.getSupportFragmentManager().executePendingTransactions();
		menu(home, R.id.TextView_MenuVisits);
		home.getSupportFragmentManager().executePendingTransactions();
		answerTasks();
		// a list that the backend refuses: its error, and no loading left on screen
		Backend.reset();
		menu(home, R.id.TextView_MenuILike);
		String error = home.getString(R.string.java_errorServerConnection);
		// Waits for the general dialog to carry the connection error; the loop after it asserts
		// that no progress dialog is still showing.
		waitFor(() -> dialog(home) != null && error.equals(String.valueOf(shadowOf((AlertDialog) dialog(home).getDialog()).getMessage())));
		for (Dialog shown : ShadowDialog.getShownDialogs())
			assertFalse(shown instanceof ProgressDialog && shown.isShowing());
	}

	/* ---------------------------------------- helpers ---------------------------------------- */

	/** How many items the backend lists for her, over all its pages of 39. */
	private static int count(String script, String guid, String key) throws Exception {
		// Walks the pages by offset until one comes back short of 39: 75 items give pages of 39
		// and 36, 78 give 39, 39 and an empty one, and an empty list gives 0 at once.
		int n = 0, page;
		do {
			page = post(script, "userGUID", guid, "currentOffset", String.valueOf(n)).getJSONArray(key).length();
			n += page;
		} while (page == 39);
		return n;
	}

	/** 1 when the owner's private photos are open to the viewer, as the viewer's app reads her profile. */
	private static int authorized(String owner, String viewer) throws Exception {
		// Asked as the viewer's app would ask, with the viewer as requester; is_authorized comes
		// back as 1 or 0.
		return post("getProfileUser.php", "userGUID", owner, "requesterGUID", viewer).getJSONObject("user").getJSONObject("social").getInt("is_authorized");
	}

	/** The shop opens on the subscriptions tab; a paid purchase of a year through its buy button makes her premium. */
	private static void buyPremiumInShop(Home home) {
		// The shop is a UserFragment whose tab host must be on tab 2, the subscriptions.
		waitFor(() -> current(home) instanceof UserFragment && current(home).getView() != null);
		assertEquals(2, ((TabHost) home.findViewById(android.R.id.tabhost)).getCurrentTab());
		IabHelper.setPaidForTest(true);
		try {
			home.findViewById(R.id.RadioButton_OneYear).performClick();
			home.findViewById(R.id.Button_Buy).performClick();
			waitFor(() -> home.getMyProfile().isPremium == 1);
		} finally {
			IabHelper.setPaidForTest(false);
		}
	}

	private static Fragment current(Home home) {
		// Home shows each screen in R.id.layout, so the fragment there is the screen now shown.
		return home.getSupportFragmentManager().findFragmentById(R.id.layout);
	}

	private static void menu(Home home, int entry) {
		// Opens the side menu through the action bar and taps the entry, without waiting for the
		// new screen.
		actionBarButton(home, R.id.ImageButton_Menu).performClick();
		home.findViewById(entry).performClick();
	}

	/** Opens a side-menu entry and waits for the list of the new screen to hold rows. */
	private static ListView open(Home home, int entry, int listId, int rows) {
		menu(home, entry);
		// Waits for the exact row count, so a caller that expects the wrong number times out after
		// 15 seconds.
		waitFor(() -> current(home).getView() != null && current(home).getView().findViewById(listId) != null
				&& ((ListView) current(home).getView().findViewById(listId)).getCount() == rows);
		return (ListView) current(home).getView().findViewById(listId);
	}

	/** The Today (0) or All (1) page of the current screen. */
	private static View page(Home home, int position) {
		waitFor(() -> {
			// FragmentPagerAdapter tags each page "android:switcher:" plus pager id and position;
			// the wait lasts until that page exists and has its view.
			Fragment f = current(home).getChildFragmentManager().findFragmentByTag("android:switcher:" + R.id.pager + ":" + position);
			return f != null && f.getView() != null;
		});
		return current(home).getChildFragmentManager().findFragmentByTag("android:switcher:" + R.id.pager + ":" + position).getView();
	}

	private static ListView notes(Home home, int position) {
		return (ListView) page(home, position).findViewById(R.id.ListView_Notifications);
	}

	/** Scrolls to the last row and lets the page that this asks for answer. */
	private static void scrollToEnd(ListView list) {
		// The first waitFor runs the looper once so the scroll starts its page request,
		// answerTasks lets that request answer, and the last waitFor lets its result reach the
		// list.
		list.setSelection(list.getCount() - 1);
		waitFor(() -> true);
		answerTasks();
		waitFor(() -> true);
	}

	private static View row(ListView list, int position) {
		// Scrolls the row into view; the list only holds views for visible rows, so the child
		// index is the position minus the first visible position.
		list.setSelection(position);
		waitFor(() -> list.getChildCount() > position - list.getFirstVisiblePosition());
		return list.getChildAt(position - list.getFirstVisiblePosition());
	}

	private static String text(View parent, int id) {
		return ((TextView) parent.findViewById(id)).getText().toString();
	}

	private static void click(ListView list, int position) {
		// Passes the row's view and its adapter id, as a real tap would.
		list.performItemClick(row(list, position), position, list.getItemIdAtPosition(position));
	}

	/** Clicks an item of the contextual action bar. */
	private static void actionItem(Home home, int id) {
		// The contextual action bar builds its items after the mode starts, so the item is looked
		// up in the decor view once it exists.
		waitFor(() -> home.getWindow().getDecorView().findViewById(id) != null);
		home.getWindow().getDecorView().findViewById(id).performClick();
	}

	/** Answers OK to the dialog that asks the given question. */
	private static void ok(Home home, int question) {
		// Waits until the general dialog asks exactly this question, then presses its positive
		// button.
		waitFor(() -> home.getString(question).equals(shadowOf((AlertDialog) dialog(home).getDialog()).getMessage().toString()));
		((AlertDialog) dialog(home).getDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
	}
}
