/*
 * Tests finding other members: the people-around grid with its section headers and paging, the map
 * of members, the meetings card game, and the filter and name searches. Each test seeds members
 * and profile fields through backend posts, logs in, drives Home's screens, and compares what is
 * laid out with the seed. The grid and list helpers read only the children currently laid out, so
 * tests select or scroll to a position before reading it. Results of started activities are passed
 * back to Home by hand, once through a Parcel.
 */
package es.com.velsator.android.xtatus_lesbian.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Parcel;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TabHost;
import android.widget.TextView;

import com.android.vending.billing.IabHelper;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.Marker;
import com.tonicartos.widget.stickygridheaders.StickyGridHeadersBaseAdapterWrapper;
import com.tonicartos.widget.stickygridheaders.StickyGridHeadersGridView;


import org.json.JSONArray;
import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;

import es.com.velsator.android.xtatus_lesbian.core.activities.Home;
import es.com.velsator.android.xtatus_lesbian.core.activities.Map;
import es.com.velsator.android.xtatus_lesbian.core.fragments.ListAdvancedSearchFragment;
import es.com.velsator.android.xtatus_lesbian.core.fragments.TheyFragment;

public class DiscoverTest extends JobTest {

	/** Barcelona, some 500 km from HERE. */
	private static final String FAR = "41.3851,2.1734";

	/**
	 * Set by each test at login and read by its later steps.
	 */
	private Home home;

	private static Fragment screen(Home home) {
		return home.getSupportFragmentManager().findFragmentById(R.id.layout);
	}

	/**
	 * Unlike the ChatTest helper, this one does not wait for the new fragment's view; callers wait
	 * on what they read.
	 */
	private static void menu(Home home, int entry) {
		actionBarButton(home, R.id.ImageButton_Menu).performClick();
		home.findViewById(entry).performClick();
		waitFor(() -> true);
	}

	private static String title(Home home) {
		// Reads the action bar's user text, which shows the opened profile's name.
		return ((TextView) actionBarButton(home, R.id.TextView_User)).getText().toString();
	}

	/** What the grid now shows, top to bottom: [header] and the names in the cells. */
	private static String cells(StickyGridHeadersGridView grid) {
		// Headers sit among the grid's children: getHeaderAt gives one in a header's slot. That
		// produces strings such as [People in Madrid] bea [People near Madrid] far0, and children
		// with neither a header nor a name are skipped.
		StringBuilder shown = new StringBuilder();
		for (int i = 0; i < grid.getChildCount(); i++) {
			View header = grid.getHeaderAt(i);
			TextView name = (TextView) grid.getChildAt(i).findViewById(R.id.TextView_User);
			if (header != null)
				shown.append('[').append(((TextView) header).getText()).append("] ");
			else if (name != null)
				shown.append(name.getText()).append(' ');
		}
		return shown.toString().trim();
	}

	/** How many members the grid holds. */
	private static int size(StickyGridHeadersGridView grid) {
		// Counts the wrapped adapter, so the slots the wrapper adds for headers are not counted.
		return ((StickyGridHeadersBaseAdapterWrapper) grid.getAdapter()).getWrappedAdapter().getCount();
	}

	private static void scrollToEnd(AdapterView<?> view) {
		// Selecting the last adapter position scrolls to the end of the grid or list.
		view.setSelection(view.getAdapter().getCount() - 1);
		waitFor(() -> true);
	}

	/** Taps the item (cell or row) of a grid or list that shows this name. */
	private static void tap(AdapterView<?> view, int nameId, String name) {
		for (int i = 0; i < view.getChildCount(); i++) {
			TextView shown = (TextView) view.getChildAt(i).findViewById(nameId);
			if (shown != null && shown.getText().toString().equals(name)) {
				// Child index i plus the first visible position gives the adapter position.
				view.performItemClick(view.getChildAt(i), view.getFirstVisiblePosition() + i, 0);
				return;
			}
		}
		// Fails the test when no laid-out item shows the name.
		throw new AssertionError(name + " is not shown");
	}

	/** A finger dragged 150 dp down the view: pull to refresh. */
	static void pull(View view) {
		// The drag is 150 dp converted to pixels: density 1.5 gives 225 px, so the finger moves
		// from y 10 to y 235 over 200 ms.
		long t = SystemClock.uptimeMillis();
		float drag = 150 * view.getResources().getDisplayMetrics().density;
		view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 50, 10, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_MOVE, 50, 10 + drag, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(t, t + 200, MotionEvent.ACTION_UP, 50, 10 + drag, 0));
	}

	@Test
	public void peopleAroundLoadsNearestFirstRefreshesPagesAndOpensAProfile() throws Exception {
		member("ana", "secret", HERE);
		member("bea", "x", NEAR);
		// 39 far members plus bea, and cris later, make 41 members besides ana.
		for (int i = 0; i < 39; i++)
			member("far" + i, "x", FAR);
		home = logIn("ana", "secret");
		StickyGridHeadersGridView grid = (StickyGridHeadersGridView) home.findViewById(R.id.GridView_UserList);
		waitFor(() -> grid.getChildCount() > 0);
		// bea is NEAR and so sits under the Madrid header, and the far members follow under the
		// near header in creation order.
		assertTrue(cells(grid), cells(grid).startsWith("[People in Madrid] bea [People near Madrid] far0 far1 far2"));

		// A member who comes along is seen after a pull
		member("cris", "x", HERE);
		// The pull happens while the grid is at its top, just after loading.
		pull(grid);
		waitFor(() -> cells(grid).startsWith("[People in Madrid] cris bea [People near Madrid] far0"));

		// The end of the grid brings the next page: the 39 first and the two left
		scrollToEnd(grid);
		// 41 is bea, cris and the 39 far members.
		waitFor(() -> size(grid) == 41);
		scrollToEnd(grid);
		assertTrue(cells(grid), cells(grid).endsWith("far37 far38"));

		// A pull at the top starts paging afresh: the end of the grid brings the next page again
		grid.setSelection(0);
		// A pull refreshes only when the grid is at its top, so the wait is for no upward scroll
		// to be left.
		waitFor(() -> !grid.canScrollVertically(-1));
		pull(grid);
		// The refresh starts again from the first page, so the count drops back to 39.
		waitFor(() -> size(grid) == 39);
		scrollToEnd(grid);
		waitFor(() -> size(grid) == 41);

		// Back on people around, the grid comes from the phone: a newer member is not in it
		member("dora", "x", HERE);
		// Leaving for meetings and coming back builds a new grid, which the check that again
		// differs from grid confirms.
		menu(home, R.id.TextView_MenuMeetings);
		menu(home, R.id.TextView_MenuXtaters);
		StickyGridHeadersGridView again = (StickyGridHeadersGridView) home.findViewById(R.id.GridView_UserList);
		waitFor(() -> again != grid && again.getChildCount() > 0);
		assertTrue(cells(again), cells(again).startsWith("[People in Madrid] cris bea [People near Madrid] far0"));
		// The grid still holds the 41 loaded before, without dora.
		assertEquals(41, size(again));

		tap(again, R.id.TextView_User, "bea");
		waitFor(() -> screen(home) instanceof TheyFragment);
		assertEquals("bea", title(home));
	}

	@Test
	public void noOneAroundShowsNoPeopleFound() throws Exception {
		member("ana", "secret", HERE);
		home = logIn("ana", "secret");
		// no_xtaters is the same text the meetings game shows when no cards are left.
		assertEquals(home.getString(R.string.no_xtaters), message(home));
	}

	private static GoogleMap map(Map screen) {
		return ((SupportMapFragment) screen.getSupportFragmentManager().findFragmentById(R.id.map)).getMap();
	}

	/** Hue of each marker on the map, in the order they were put. */
	private static String hues(GoogleMap map) {
		StringBuilder hues = new StringBuilder();
		// Hues are cast to int, so a hue of 210.0 prints as 210.
		for (Marker marker : map.getMarkers())
			hues.append((int) map.getMarkerOptions(marker).getIcon().getHue()).append(' ');
		return hues.toString().trim();
	}

	private static String window(GoogleMap map, Marker marker) {
		// showInfoWindow builds the window the map returns; the title and distance are joined with
		// a space.
		marker.showInfoWindow();
		View window = map.getInfoWindow();
		return ((TextView) window.findViewById(R.id.title)).getText() + " " + ((TextView) window.findViewById(R.id.distance)).getText();
	}

	@Test
	public void mapShowsPeopleAroundByStatusAndOpensTheOneChosen() throws Exception {
		member("ana", "secret", HERE);
		// pStatus 1 is set for bea, using the GUID that member returns.
		post("setValueForProfileField.php", "userGUID", member("bea", "x", NEAR), "fieldKey", "pStatus", "fieldValue", "1");
		String cris = member("cris", "x", FAR);
		post("setValueForProfileField.php", "userGUID", cris, "fieldKey", "pStatus", "fieldValue", "2");
		// pLocationType 2 is set for cris, and her profile later has a map button.
		post("setValueForConfigField.php", "userGUID", cris, "fieldKey", "pLocationType", "fieldValue", "2");
		// Takes the guid of the first pLanguages value, which the profile later shows as Spanish.
		String spanish = post("getValuesForProfileField.php", "userGUID", cris, "fieldKey", "pLanguages").getJSONArray("values").getJSONObject(0).getString("guid");
		post("setValueForProfileField.php", "userGUID", cris, "fieldKey", "pLanguages", "fieldValue", spanish);
		member("dora", "x", HERE);
		// An empty location gives eva no marker.
		member("eva", "x", "");
		home = logIn("ana", "secret");
		actionBarButton(home, R.id.ImageButton_Map).performClick();
		ShadowActivity.IntentForResult started = shadowOf(home).getNextStartedActivityForResult();
		Map screen = open(Map.class, started.intent);
		GoogleMap map = map(screen);
		// me in green, then dora (blue status), bea (yellow) and cris (red); eva has no location
		assertEquals("120 210 60 0", hues(map));
		// The markers follow the order of the hues: index 2 is bea at NEAR, and index 1 is dora at
		// HERE, hence 0 m.
		assertEquals("bea 2.01 km", window(map, map.getMarkers().get(2)));
		assertEquals("dora 0 m", window(map, map.getMarkers().get(1)));
		screen.findViewById(R.id.btn_satellite).performClick();
		assertEquals(GoogleMap.MAP_TYPE_SATELLITE, map.getMapType());
		screen.findViewById(R.id.btn_hibrid).performClick();
		assertEquals(GoogleMap.MAP_TYPE_HYBRID, map.getMapType());
		screen.findViewById(R.id.btn_standar).performClick();
		assertEquals(GoogleMap.MAP_TYPE_NORMAL, map.getMapType());

		// Index 3 is cris; clicking her info window finishes Map with her as the result.
		map.performInfoWindowClick(map.getMarkers().get(3));
		assertTrue(screen.isFinishing());
		// the chosen member comes back as the system hands results on: through a parcel
		Parcel parcel = Parcel.obtain();
		// The intent is written to a parcel and read back from position 0.
		shadowOf(screen).getResultIntent().writeToParcel(parcel, 0);
		parcel.setDataPosition(0);
		// The rebuilt intent, not the original object, goes to Home, so only what survives the
		// parcel reaches it.
		shadowOf(home).receiveResult(started.intent, shadowOf(screen).getResultCode(), Intent.CREATOR.createFromParcel(parcel));
		waitFor(() -> screen(home) instanceof TheyFragment && title(home).equals("cris"));
		// The data row at 4, 3 must show the language set above.
		assertEquals("Spanish", ((TextView) ProfileTest.dataRow((TheyFragment) screen(home), 4, 3).findViewById(R.id.TextView_Data_MultiLine)).getText().toString());

		// cris shows her exact place, so her profile has the map button: the map holds me and her
		actionBarButton(home, R.id.ImageButton_Map).performClick();
		// Her profile's map button starts another Map for a result.
		GoogleMap hers = map(open(Map.class, shadowOf(home).getNextStartedActivityForResult().intent));
		// Two markers: the viewer's green one and cris's red one.
		assertEquals("120 0", hues(hers));
		// 505.44 km is the distance the app gives from HERE to FAR.
		assertEquals("cris 505.44 km", window(hers, hers.getMarkers().get(1)));
	}

	@Test
	public void mapWithoutALocationOfMyOwnShowsTheOthers() throws Exception {
		// ana has no location, so only bea's marker shows and the green one is missing.
		member("ana", "secret", "");
		member("bea", "x", NEAR);
		home = logIn("ana", "secret");
		actionBarButton(home, R.id.ImageButton_Map).performClick();
		assertEquals("210", hues(map(open(Map.class, shadowOf(home).getNextStartedActivityForResult().intent))));
	}

	@Test
	public void mapShowsALocationSharedInChat() throws Exception {
		String ana = member("ana", "secret", HERE);
		// The chat holds a LOC marker with a fixed place, and its messageGUID is given by hand.
		post("sendChat.php", "userGUID", member("bea", "x", FAR), "receiverGUID", ana, "message", ">>LOC:40.43,-3.72<<", "messageGUID", "LOC1");
		home = logIn("ana", "secret");
		// the chat is for premium members: ana buys a year
		IabHelper.setPaidForTest(true);
		// The finally block turns payment off even if the purchase wait fails.
		try {
			menu(home, R.id.TextView_MenuMyProfile);
			((TabHost) home.findViewById(android.R.id.tabhost)).getTabWidget().getChildTabViewAt(2).performClick();
			// Tab 2 of her own profile holds the subscriptions; one year is chosen and bought
			// there.
			home.findViewById(R.id.RadioButton_OneYear).performClick();
			home.findViewById(R.id.Button_Buy).performClick();
			waitFor(() -> home.getMyProfile().isPremium == 1);
		} finally {
			IabHelper.setPaidForTest(false);
		}
		menu(home, R.id.TextView_MenuChats);
		GridView chats = (GridView) home.findViewById(R.id.GridView_UserList);
		waitFor(() -> chats.getChildCount() > 0);
		tap(chats, R.id.TextView_User, "bea");
		waitFor(() -> home.findViewById(R.id.ListView_Chat) != null && ((ListView) home.findViewById(R.id.ListView_Chat)).getChildCount() > 0);
		// Row 0 is bea's only chat, the location.
		tapRow((ListView) home.findViewById(R.id.ListView_Chat), 0, R.id.TextView_TextUserChat);
		GoogleMap map = map(open(Map.class, shadowOf(home).getNextStartedActivityForResult().intent));
		// Green for ana, then the shared place.
		assertEquals("120 210", hues(map));
		assertEquals("40.43,-3.72", map.getMarkers().get(1).getPosition().latitude + "," + map.getMarkers().get(1).getPosition().longitude);
	}

	/** The card the pager shows or scrolls to (frames are not drawn here), or the pager itself while none is. */
	private static View card(ViewPager pager) {
		// A ViewPager places page i at left i times its width; for example, item 1 on a 480-wide
		// pager sits at left 480.
		for (int i = 0; i < pager.getChildCount(); i++)
			if (pager.getChildAt(i).getLeft() == pager.getCurrentItem() * pager.getWidth())
				return pager.getChildAt(i);
		return pager;
	}

	private static boolean shows(ViewPager pager, int cards, String name) {
		if (pager.getAdapter() == null)
			return false;
		// True only when the pager holds exactly that many cards and the card's text starts with
		// the name, a comma and a space, as in name, age; a pager without an adapter gives false.
		TextView shown = (TextView) card(pager).findViewById(R.id.MainTextView_Username);
		return pager.getAdapter().getCount() == cards && shown != null && shown.getText().toString().startsWith(name + ", ");
	}

	@Test
	public void meetingsGameLikesOrSkipsEachCardUntilNoneAreLeft() throws Exception {
		member("ana", "secret", HERE);
		String bea = member("bea", "x", NEAR);
		member("cris", "x", FAR);
		home = logIn("ana", "secret");
		menu(home, R.id.TextView_MenuMeetings);
		ViewPager pager = (ViewPager) home.findViewById(R.id.pager);
		// bea is the nearest, so her card comes first of the 2.
		waitFor(() -> shows(pager, 2, "bea"));

		card(pager).findViewById(R.id.ImageButton_ILike).performClick();
		waitFor(() -> shows(pager, 2, "cris"));
		// The like is stored: ana is first in the list of members who liked bea.
		assertEquals("ana", post("getListLikedBy.php", "userGUID", bea, "currentOffset", "0").getJSONArray("users")
				.getJSONObject(0).getJSONObject("data").getString("name"));

		// Skipping the last card brings the next page: cris, whom I did not like
		card(pager).findViewById(R.id.ImageButton_DontLike).performClick();
		// One card is left: the next page holds only cris again.
		waitFor(() -> shows(pager, 1, "cris"));
		card(pager).findViewById(R.id.ImageButton_ILike).performClick();
		TextView empty = (TextView) home.findViewById(R.id.TextView_EmptyList);
		// After the last like no card is left, and the empty text shows.
		waitFor(() -> empty.getVisibility() == View.VISIBLE);
		assertEquals(home.getString(R.string.no_xtaters), empty.getText().toString());
	}

	@Test
	public void meetingsGameAsksForEachNextPage() throws Exception {
		member("ana", "secret", HERE);
		for (int i = 0; i < 45; i++)
			member("m" + i, "x", NEAR);
		home = logIn("ana", "secret");
		menu(home, R.id.TextView_MenuMeetings);
		ViewPager pager = (ViewPager) home.findViewById(R.id.pager);
		// two pages of 20 skipped, then the last 5
		for (int i = 0; i < 40; i++) {
			// Each round gets a new local for the lambda to capture. Over 40 rounds, shows
			// requires 20 cards each time, so a page must not change before its last card is
			// skipped.
			String name = "m" + i;
			waitFor(() -> shows(pager, 20, name));
			card(pager).findViewById(R.id.ImageButton_DontLike).performClick();
		}
		// 45 minus 40 leaves 5 cards on the last page, starting at m40.
		waitFor(() -> shows(pager, 5, "m40"));
	}

	/** A member of 26 (the others are 36). */
	private static String young(String name, String location) throws Exception {
		return post("createUser.php", "userName", name, "userPassword", "x", "userEmail", name + "@mail.example", "userLanguage", "userLanguage_en",
				"userGender", "userGender_female", "userSearching", "userSearching_female", "userBirthdate", "946684800", "userLocation", location,
				"userCity", "Madrid", "userState", "Madrid", "mobileOS", "android").getJSONObject("user").getJSONObject("data").getString("guid");
	}

	private static void set(String guid, String... pairs) throws Exception {
		// Steps through key, value pairs two at a time; an odd count leaves the last key without a
		// value and fails on pairs[i + 1].
		for (int i = 0; i < pairs.length; i += 2)
			post("setValueForProfileField.php", "userGUID", guid, "fieldKey", pairs[i], "fieldValue", pairs[i + 1]);
	}

	/** Taps a row of a list and returns what it shows in the given text. */
	private static TextView tapRow(ListView list, int position, int textId) {
		// The row is scrolled into layout first; its child index is the position minus the first
		// visible position, and the position also serves as the id.
		list.setSelection(position);
		waitFor(() -> true);
		View row = list.getChildAt(position - list.getFirstVisiblePosition());
		list.performItemClick(row, position, position);
		return (TextView) row.findViewById(textId);
	}

	/** Chooses an item of the list that the open dialog shows. */
	private static void choose(Home home, int item) {
		// Waits until the dialog has its list before clicking an item.
		waitFor(() -> dialog(home) != null && ((AlertDialog) dialog(home).getDialog()).getListView() != null);
		ListView list = ((AlertDialog) dialog(home).getDialog()).getListView();
		list.performItemClick(list.getChildAt(item), item, item);
		waitFor(() -> true);
	}

	/** The message of the dialog now open (a frame first: a pending layout holds the queue till then). */
	private static String message(Home home) {
		waitFor(() -> true);
		return shadowOf((AlertDialog) dialog(home).getDialog()).getMessage().toString();
	}

	/** Types into the open dialog's field and presses OK. */
	private static void type(Home home, String text) {
		// Fills only the R.id.data field before pressing OK.
		AlertDialog open = (AlertDialog) dialog(home).getDialog();
		((EditText) open.findViewById(R.id.data)).setText(text);
		open.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		waitFor(() -> true);
	}

	/** The names in the rows of the results list now laid out (rows show "name, age"). */
	private static String rows(Home home) {
		ListView list = (ListView) home.findViewById(R.id.ListView_Users);
		StringBuilder names = new StringBuilder();
		// Rows read name, age, so the text before the first comma is the name; a missing list
		// gives an empty string.
		for (int i = 0; list != null && i < list.getChildCount(); i++)
			names.append(((TextView) list.getChildAt(i).findViewById(R.id.TestView_UserRow_Username)).getText().toString().split(",")[0]).append(' ');
		return names.toString().trim();
	}

	@Test
	public void searchByFiltersFindsWhoMatchesAgeValuesDistanceAndStatus() throws Exception {
		String ana = member("ana", "secret", HERE);
		// The height values at indices 2 and 3 give two different heights, tall and taller.
		JSONArray heights = post("getValuesForProfileField.php", "userGUID", ana, "fieldKey", "pHeight").getJSONArray("values");
		String tall = heights.getJSONObject(2).getString("guid"), taller = heights.getJSONObject(3).getString("guid");
		set(member("bea", "x", NEAR), "pStatus", "1", "pHeight", tall);
		set(member("cris", "x", FAR), "pStatus", "1", "pHeight", tall);
		set(member("dora", "x", NEAR), "pStatus", "0", "pHeight", tall);
		set(member("eva", "x", NEAR), "pStatus", "1", "pHeight", taller);
		set(young("fay", NEAR), "pStatus", "1", "pHeight", tall);
		home = logIn("ana", "secret");
		menu(home, R.id.TextView_MenuSearch);
		waitFor(() -> home.findViewById(R.id.ListView_Search) != null);

		SeekBar from = (SeekBar) home.findViewById(R.id.SeekBar_AgeFrom), to = (SeekBar) home.findViewById(R.id.SeekBar_AgeTo);
		TextView fromText = (TextView) home.findViewById(R.id.TextView_AgeFrom), toText = (TextView) home.findViewById(R.id.TextView_AgeTo);
		// The shown ages are the progress plus 18 here. Setting to to 22 shows 40, and setting
		// from to 25 shows 43 and pushes to up to 43 as well. Then from at 12 shows 30, and to at
		// 22 shows 40 again.
		to.setProgress(22);
		from.setProgress(25);
		assertEquals("43 43", fromText.getText() + " " + toText.getText());
		from.setProgress(12);
		to.setProgress(22);
		assertEquals("30 40", fromText.getText() + " " + toText.getText());

		ListView filters = (ListView) home.findViewById(R.id.ListView_Search);
		TextView height = tapRow(filters, 0, R.id.TextView_Data);
		// Item 2 of the height choices is the range shown as 160-170 cm.
		choose(home, 2);
		assertEquals("160-170 cm", height.getText().toString());
		TextView distance = tapRow(filters, 5, R.id.TextView_Data);
		// 10 km is within the 1 to 1000 range that the app accepts.
		type(home, "10");
		assertEquals("10", distance.getText().toString());
		TextView status = tapRow(filters, 6, R.id.TextView_Data);
		// Item 1 of the status choices is the yellow status, pStatus 1.
		choose(home, 1);
		assertEquals(home.getString(R.string.xtatus_yellow), status.getText().toString());

		actionBarButton(home, R.id.ImageButton_Search).performClick();
		waitFor(() -> screen(home) instanceof ListAdvancedSearchFragment && !rows(home).isEmpty());
		// Only bea matches: cris is too far, dora has status 0, eva is taller, and fay, at 26, is
		// under 30.
		assertEquals("bea", rows(home));
	}

	@Test
	public void searchByNameShowsTheResultsPageByPageAndOpensAProfile() throws Exception {
		member("ana", "secret", HERE);
		for (int i = 0; i < 78; i++)
			member("bea" + i, "x", NEAR);
		member("cris", "x", NEAR);
		home = logIn("ana", "secret");
		menu(home, R.id.TextView_MenuSearch);
		ViewPager pages = (ViewPager) home.findViewById(R.id.pager);
		waitFor(() -> pages.getAdapter() != null);
		// Page 1 of the search pager is the name search.
		pages.setCurrentItem(1);
		EditText name = (EditText) home.findViewById(R.id.EditText_SearchName);
		name.setText("bea");
		actionBarButton(home, R.id.ImageButton_Search).performClick();
		// newest first: the first page ends at bea39, the next holds the 39 others
		waitFor(() -> rows(home).startsWith("bea77 bea76"));
		// Newest first: the first page runs from bea77 down to bea39.
		ListView results = (ListView) home.findViewById(R.id.ListView_Users);
		scrollToEnd(results);
		// 78 after the second page, 39 plus 39; cris does not match bea.
		waitFor(() -> results.getAdapter().getCount() == 78);
		// the page after the last full one is empty: the results stay
		scrollToEnd(results);
		answerTasks();
		// The list stays visible and keeps its last rows after the empty page.
		assertEquals(View.VISIBLE, results.getVisibility());
		assertTrue(rows(home), rows(home).endsWith("bea1 bea0"));
		// Position 77 is the last row, bea0, because the newest come first.
		tapRow(results, 77, R.id.TestView_UserRow_Username);
		waitFor(() -> screen(home) instanceof TheyFragment);
		assertEquals("bea0", title(home));
	}

	@Test
	public void searchWithNoMatchShowsTheEmptyText() throws Exception {
		member("ana", "secret", HERE);
		member("bea", "x", NEAR);
		home = logIn("ana", "secret");
		menu(home, R.id.TextView_MenuSearch);
		ViewPager pages = (ViewPager) home.findViewById(R.id.pager);
		waitFor(() -> pages.getAdapter() != null);
		pages.setCurrentItem(1);
		((EditText) home.findViewById(R.id.EditText_SearchName)).setText("cris");
		actionBarButton(home, R.id.ImageButton_Search).performClick();
		waitFor(() -> screen(home) instanceof ListAdvancedSearchFragment);
		TextView empty = (TextView) home.findViewById(R.id.TextView_EmptyList);
		// The empty-search text must be both set and visible.
		assertEquals(home.getString(R.string.emptyList_Search), empty.getText().toString());
		assertEquals(View.VISIBLE, empty.getVisibility());
	}

	@Test
	public void searchRefusesADistanceOutOfOneToAThousandAndClearsTheFilters() throws Exception {
		member("ana", "secret", HERE);
		set(member("bea", "x", NEAR), "pStatus", "1");
		home = logIn("ana", "secret");
		menu(home, R.id.TextView_MenuSearch);
		waitFor(() -> home.findViewById(R.id.ListView_Search) != null);
		ListView filters = (ListView) home.findViewById(R.id.ListView_Search);
		TextView distance = tapRow(filters, 5, R.id.TextView_Data);
		// 1001 is one more than the largest distance the app accepts.
		type(home, "1001");
		assertEquals(home.getString(R.string.error_distance), message(home));
		// The refused value is not kept in the distance row.
		assertEquals("", distance.getText().toString());

		tapRow(filters, 6, R.id.TextView_Data);
		// Choosing status item 0 would leave out bea, whose status is 1, unless the filters are
		// cleared.
		choose(home, 0);
		home.findViewById(R.id.Button_DeleteFilters).performClick();
		actionBarButton(home, R.id.ImageButton_Search).performClick();
		waitFor(() -> screen(home) instanceof ListAdvancedSearchFragment && !rows(home).isEmpty());
		// Finding bea shows that Delete filters cleared the status choice.
		assertEquals("bea", rows(home));
	}
}
