/*
 * Drives the profile screen of another member end to end. Each test sets up members and their data
 * on the backend with the JobTest helpers, logs one of them into Home, and opens the other's
 * profile from the people-around grid. It then acts through the real views and checks both the
 * screen and the backend's own answers. The private helpers find the fragment that fills
 * R.id.layout, switch the profile's tabs, page through its ViewPager of data lists, and wait for
 * the app's dialog fragments. The order of calls matters: openFromGrid needs Home to be showing
 * the grid, and ok or assertShows need a dialog to have been committed, which they wait for.
 */
package es.com.velsator.android.xtatus_lesbian.core;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.location.LocationManager;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.nostra13.universalimageloader.cache.disc.DiscCacheAware;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.ByteArrayOutputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import es.com.velsator.android.xtatus_lesbian.core.activities.Home;
import es.com.velsator.android.xtatus_lesbian.core.activities.Photo;
import es.com.velsator.android.xtatus_lesbian.core.fragments.TheyFragment;
import es.com.velsator.android.xtatus_lesbian.core.responseServer.Image;

public class ProfileTest extends JobTest {

	/** Location on (no fix), so Home's "turn location on" dialog does not stand in front of the profile's dialogs. */
	@Before
	public void locationOn() {
		shadowOf((LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE)).setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
	}

	/**
	 * Checks what the profile shows for a member with two profile fields and an avatar, and that
	 * list rows handed to another position show that position's views. It also checks that her job
	 * page's rows open no dialog, and that opening the profile records exactly one visit on the
	 * backend.
	 */
	@Test
	public void viewsAProfileFromPeopleAroundAndRecordsAVisit() throws Exception {
		String bea = member("bea", "secret", NEAR);
		post("setValueForProfileField.php", "userGUID", bea, "fieldKey", "pAboutme", "fieldValue", "Hola");
		post("setValueForProfileField.php", "userGUID", bea, "fieldKey", "pJob", "fieldValue", "Nurse");
		// The true avatar flag makes this upload the picture that the header's image view is
		// asserted to show.
		upload(bea, true, true);
		member("ana", "secret", HERE);
		Home home = logIn("ana", "secret");
		TheyFragment they = openFromGrid(home);
		assertEquals(0, they.tabs.getCurrentTab());
		assertNotNull(((ImageView) they.getView().findViewById(R.id.MainImageView_PhotoProfile)).getDrawable());
		assertTrue(text(they.getView(), R.id.MainTextView_Username).startsWith("bea, "));
		assertEquals("Madrid", text(they.getView(), R.id.MainTextView_LocationUser));
		assertEquals("2.01 km", text(they.getView(), R.id.MainTextView_DistanceToME));
		assertEquals("bea", text(dataRow(they, 0, 0), R.id.TextView_Data));
		assertEquals("Hola", text(dataRow(they, 1, 0), R.id.TextView_Data_MultiLine));
		// a row that the list hands on to another position, as a scroll does, shows that position's views
		ListView table = rows(they, 0);
		// Passing row 0's view as the convertView for row 2 does what ListView recycling does; the
		// buttons row must still show both buttons, and handing that view back to row 0 must make
		// the title and data visible again.
		View buttons = table.getAdapter().getView(2, table.getAdapter().getView(0, null, table), table);
		assertEquals(View.VISIBLE, buttons.findViewById(R.id.Button_Dennounce).getVisibility());
		assertEquals(View.VISIBLE, buttons.findViewById(R.id.Button_Block).getVisibility());
		View name = table.getAdapter().getView(0, buttons, table);
		assertEquals(View.VISIBLE, name.findViewById(R.id.TextView_Title).getVisibility());
		assertEquals(View.VISIBLE, name.findViewById(R.id.TextView_Data).getVisibility());
		// The same recycle check runs across page 3, where row 2 uses the multi-line data view and
		// row 0 the single-line one.
		ListView habits = rows(they, 3);
		View hobbies = habits.getAdapter().getView(2, habits.getAdapter().getView(0, null, habits), habits);
		assertEquals(View.VISIBLE, hobbies.findViewById(R.id.TextView_Data_MultiLine).getVisibility());
		assertEquals(View.VISIBLE, habits.getAdapter().getView(0, hobbies, habits).findViewById(R.id.TextView_Data).getVisibility());
		// her job and company rows open no edit box: that is for my own profile
		assertEquals("Nurse", text(tapDataRow(they, 5, 0), R.id.TextView_Data));
		// Row 1 of page 5 must not open anything, so dialog(home) stays null right after the tap.
		tapDataRow(they, 5, 1);
		assertNull(dialog(home));
		// The visit reaches the server asynchronously, so the list is polled until it holds one
		// entry before the visitor's name is read.
		waitFor(() -> list("getListVisits.php", bea).length() == 1);
		assertEquals("ana", list("getListVisits.php", bea).getJSONObject(0).getJSONObject("data").getString("name"));
	}

	/**
	 * The side menu's like counter is built from sideMenu_counters with the same count twice, for
	 * example (1, 1) after one like and (0, 0) after the unlike. It is polled because the like
	 * goes over the network.
	 */
	@Test
	public void likesAndUnlikes() throws Exception {
		String bea = member("bea", "secret", NEAR);
		member("ana", "secret", HERE);
		Home home = logIn("ana", "secret");
		TheyFragment they = openFromGrid(home);
		TextView menu = (TextView) home.findViewById(R.id.TextView_MenuILike);
		they.getView().findViewById(R.id.MainTextView_ILike).performClick();
		waitFor(() -> menu.getText().toString().equals(home.getString(R.string.sideMenu_counters, home.getString(R.string.sideMenu_iLike), 1, 1)));
		assertEquals("ana", list("getListLikedBy.php", bea).getJSONObject(0).getJSONObject("data").getString("name"));
		// The button state is checked on a profile opened afresh, not on the fragment whose button
		// was clicked.
		they = reopen(home);
		assertEquals(View.VISIBLE, they.getView().findViewById(R.id.MainLinearLayout_DontLike).getVisibility());

		they.getView().findViewById(R.id.MainTextView_DontLike).performClick();
		waitFor(() -> menu.getText().toString().equals(home.getString(R.string.sideMenu_counters, home.getString(R.string.sideMenu_iLike), 0, 0)));
		assertEquals(0, list("getListLikedBy.php", bea).length());
		assertEquals(View.VISIBLE, reopen(home).getView().findViewById(R.id.MainLinearLayout_ILike).getVisibility());
	}

	/**
	 * The public photo is uploaded first and sits at grid position 0, the private one at 1. Before
	 * the grant, position 1 carries a padlock, and tapping it starts no activity but shows the
	 * request dialog. After setUserAuth and a refresh, the padlock is gone and the viewer gets
	 * both files, opened at position 1.
	 */
	@Test
	public void photosTabOpensPublicPhotosAndLocksPrivateOnesUntilGranted() throws Exception {
		String bea = member("bea", "secret", NEAR), ana = member("ana", "secret", HERE);
		String pub = upload(bea, false, true), priv = upload(bea, false, false);
		Home home = logIn("ana", "secret");
		GridView photos = photosTab(openFromGrid(home));
		assertEquals(View.VISIBLE, photos.getAdapter().getView(1, null, photos).findViewById(R.id.padlock).getVisibility());
		// her private photo is shown pixelated and is not kept on the disc, as the public one is
		DiscCacheAware disc = ImageLoader.getInstance().getDiscCache();
		GridView grid = photos;
		// Waits until both cells exist, the second has a bitmap and the public file is in the
		// image loader's disc cache; checking the private file's absence earlier would pass before
		// the loader had done anything.
		waitFor(() -> grid.getChildCount() == 2 && ((ImageView) grid.getChildAt(1).findViewById(R.id.image)).getDrawable() instanceof BitmapDrawable
				&& disc.get("http://203.0.113.10/rivendel/user_images/" + pub).exists());
		assertFalse(disc.get("http://203.0.113.10/rivendel/user_images/" + priv).exists());
		photos.performItemClick(null, 0, 0);
		Photo photo = open(Photo.class, shadowOf(home).getNextStartedActivity());
		assertEquals(pub, filenames(photo.getIntent()));
		waitFor(() -> photo.findViewById(R.id.image) != null && ((ImageView) photo.findViewById(R.id.image)).getDrawable() != null);
		assertNull(ShadowToast.getLatestToast());
		photos.performItemClick(null, 1, 0);
		assertNull(shadowOf(home).getNextStartedActivity());
		assertShows(home, home.getString(R.string.dialog_requestPhotos));

		post("setUserAuth.php", "userGUID", bea, "authorizedGUID", ana, "notificationGUID", "");
		// Pulling people around to refresh it and then answering the pending tasks lets the grant
		// take effect before the profile is opened again.
		DiscoverTest.pull(menuTo(home, R.id.TextView_MenuXtaters).getView().findViewById(R.id.GridView_UserList));
		answerTasks();
		photos = photosTab(openFromGrid(home));
		assertEquals(View.GONE, photos.getAdapter().getView(1, null, photos).findViewById(R.id.padlock).getVisibility());
		photos.performItemClick(null, 1, 0);
		Intent viewer = shadowOf(home).getNextStartedActivity();
		// filenames joins the viewer's file names with commas, so this expects both photos in
		// upload order.
		assertEquals(pub + "," + priv, filenames(viewer));
		assertEquals(1, viewer.getIntExtra("position", -1));
	}

	@Test
	public void asksForPrivatePhotosOnce() throws Exception {
		String bea = member("bea", "secret", NEAR), ana = member("ana", "secret", HERE);
		upload(bea, false, false);
		Home home = logIn("ana", "secret");
		GridView photos = photosTab(openFromGrid(home));
		photos.performItemClick(null, 0, 0);
		ok(home);
		assertShows(home, home.getString(R.string.dialog_requestSent));
		JSONObject note = post("getListNotifications.php", "userGUID", bea).getJSONArray("notifications_list").getJSONObject(0);
		assertEquals("auth", note.getString("notification_type"));
		ok(home);
		photos.performItemClick(null, 0, 0);
		assertShows(home, home.getString(R.string.dialog_requestAlreadySent));

		// A profile opened again asks the server, which answers with its own text
		ok(home);
		photosTab(reopen(home)).performItemClick(null, 0, 0);
		ok(home);
		// The test sends the same request itself to read the error_desc that the dialog must
		// repeat.
		assertShows(home, post("requestAuthUser.php", "userGUID", ana, "askForUserGUID", bea).getString("error_desc"));
	}

	@Test
	public void reportsAMember() throws Exception {
		member("bea", "secret", NEAR);
		member("ana", "secret", HERE);
		Home home = logIn("ana", "secret");
		dataRow(openFromGrid(home), 0, 2).findViewById(R.id.Button_Dennounce).performClick();
		ShadowAlertDialog reasons = shadowOf((AlertDialog) shown(home).getDialog());
		assertArrayEquals(home.getResources().getStringArray(R.array.dialog_dennounceUser), reasons.getItems());
		reasons.clickOnItem(0);
		assertShows(home, home.getString(R.string.dialog_denounceSent));
	}

	@Test
	public void blocksAndUnblocks() throws Exception {
		String bea = member("bea", "secret", NEAR), ana = member("ana", "secret", HERE);
		Home home = logIn("ana", "secret");
		Button block = (Button) dataRow(openFromGrid(home), 0, 2).findViewById(R.id.Button_Block);
		block.performClick();
		ok(home);
		waitFor(() -> block.getText().toString().equals(home.getString(R.string.tab_unblock)));
		assertEquals(1, post("getProfileUser.php", "userGUID", ana, "requesterGUID", bea).getJSONObject("user").getJSONObject("social").getInt("is_blocking"));
		// bea can't contact ana any more
		assertEquals("error", post("sendMessage.php", "userGUID", bea, "partnerGUID", ana, "message", "hi").getString("send_message"));
		assertEquals("error", post("sendChat.php", "userGUID", bea, "receiverGUID", ana, "message", "hi", "messageGUID", "G1").getString("send_chat"));
		assertEquals("error", post("requestAuthUser.php", "userGUID", bea, "askForUserGUID", ana).getString("request_authUser"));
		Button again = (Button) dataRow(reopen(home), 0, 2).findViewById(R.id.Button_Block);
		assertEquals(home.getString(R.string.tab_unblock), again.getText().toString());

		again.performClick();
		ok(home);
		waitFor(() -> again.getText().toString().equals(home.getString(R.string.tab_block)));
		assertEquals(0, post("getProfileUser.php", "userGUID", ana, "requesterGUID", bea).getJSONObject("user").getJSONObject("social").getInt("is_blocking"));
		assertEquals("ok", post("sendMessage.php", "userGUID", bea, "partnerGUID", ana, "message", "hi").getString("send_message"));
		assertEquals(home.getString(R.string.tab_block), ((Button) dataRow(reopen(home), 0, 2).findViewById(R.id.Button_Block)).getText().toString());
	}

	@Test
	public void likeAndBlockRefusedByTheServerShowAnError() throws Exception {
		String bea = member("bea", "secret", NEAR);
		member("ana", "secret", HERE);
		Home home = logIn("ana", "secret");
		TheyFragment they = openFromGrid(home);
		post("setUserInactive.php", "userGUID", bea);
		they.getView().findViewById(R.id.MainTextView_ILike).performClick();
		assertShows(home, home.getString(R.string.error_general));
		// Presses OK on the like's error dialog, so that the next shown() waits for the block
		// confirmation.
		ok(home);
		Button block = (Button) dataRow(they, 0, 2).findViewById(R.id.Button_Block);
		block.performClick();
		ok(home);
		assertShows(home, home.getString(R.string.error_general));
		assertEquals(home.getString(R.string.tab_block), block.getText().toString());
	}

	@Test
	public void reportsAPhoto() throws Exception {
		String bea = member("bea", "secret", NEAR);
		upload(bea, false, true);
		member("ana", "secret", HERE);
		Home home = logIn("ana", "secret");
		photosTab(openFromGrid(home)).performItemClick(null, 0, 0);
		Photo photo = open(Photo.class, shadowOf(home).getNextStartedActivity());
		// The menu as the window builds it when the member opens it
		RoboMenu menu = new RoboMenu(photo);
		photo.onCreatePanelMenu(Window.FEATURE_OPTIONS_PANEL, menu);
		photo.onPreparePanel(Window.FEATURE_OPTIONS_PANEL, null, menu);
		assertEquals(1, menu.size());
		assertEquals(photo.getString(R.string.menu_denounce), menu.findItem(4).getTitle());
		photo.onMenuItemSelected(Window.FEATURE_OPTIONS_PANEL, menu.findItem(4));
		ShadowAlertDialog reasons = shadowOf((AlertDialog) shown(photo).getDialog());
		assertArrayEquals(photo.getResources().getStringArray(R.array.dialog_dennounceImage), reasons.getItems());
		reasons.clickOnItem(0);
		assertShows(photo, photo.getString(R.string.dialog_denounceSent));
	}

	// ---------------------------------------------------------------------------------------------

	private static Fragment current(Home home) {
		// The fragment in R.id.layout is the screen Home is showing; the helpers compare it before
		// and after a switch.
		return home.getSupportFragmentManager().findFragmentById(R.id.layout);
	}

	private static String text(View parent, int id) {
		return ((TextView) parent.findViewById(id)).getText().toString();
	}

	/** Taps the first member cell of people around (headers and their fillers have view types 0 and 1) and waits for her profile. */
	private static TheyFragment openFromGrid(Home home) {
		GridView grid = (GridView) current(home).getView().findViewById(R.id.GridView_UserList);
		int cell = 0;
		// Skips header and filler cells, for example to cell 2 when cells 0 and 1 are a header and
		// its filler; the grid must hold at least one member cell.
		while (grid.getAdapter().getItemViewType(cell) < 2)
			cell++;
		grid.performItemClick(null, cell, 0);
		// Waits for the fragment to be resumed as well, so that its view exists when the test
		// reads it.
		waitFor(() -> current(home) instanceof TheyFragment && current(home).isResumed());
		// The profile's own loads (messages, visit) answer before the test moves on
		answerTasks();
		return (TheyFragment) current(home);
	}

	/** Side menu entry → its screen. */
	private static Fragment menuTo(Home home, int entry) {
		// The fragment shown before the click is kept so that the wait ends only when a different
		// one is in place and resumed.
		Fragment before = current(home);
		home.findViewById(entry).performClick();
		waitFor(() -> current(home) != before && current(home).isResumed());
		return current(home);
	}

	/** People around again from the side menu (the local tables), and the first member's profile. */
	private static TheyFragment reopen(Home home) {
		menuTo(home, R.id.TextView_MenuXtaters);
		return openFromGrid(home);
	}

	/** A row of a data page (page 0: 0 name, 1 date, 2 report and block buttons; page 1: about me; 4: 3 languages), in the detailed view that the Profile tab opens. */
	static View dataRow(TheyFragment they, int page, int row) {
		// Tab 0 is clicked only when the detailed layout is hidden. The row is built fresh from
		// the adapter with a null convertView, so it exists even when the list has not laid it
		// out.
		if (they.getView().findViewById(R.id.LinearLayout_Profile).getVisibility() != View.VISIBLE)
			they.tabs.getTabWidget().getChildTabViewAt(0).performClick();
		ListView rows = rows(they, page);
		return rows.getAdapter().getView(row, null, rows);
	}

	/** The list of a data page, once the pager holds it. */
	private static ListView rows(TheyFragment they, int page) {
		((ViewPager) they.getView().findViewById(R.id.TableData)).setCurrentItem(page);
		// The page fragment appears only after setCurrentItem, under the tag "android:switcher:"
		// plus the pager id and page, so the helper waits for it before reading its list.
		waitFor(() -> they.getChildFragmentManager().findFragmentByTag("android:switcher:" + R.id.TableData + ":" + page) != null);
		return (ListView) they.getChildFragmentManager().findFragmentByTag("android:switcher:" + R.id.TableData + ":" + page).getView().findViewById(R.id.ListView_Data);
	}

	/** Taps a row of a data page, as the member's finger does, and returns it. */
	private static View tapDataRow(TheyFragment they, int page, int row) {
		ListView rows = rows(they, page);
		// The freshly built view is passed as the clicked view, with the row used as both position
		// and id.
		View view = rows.getAdapter().getView(row, null, rows);
		rows.performItemClick(view, row, row);
		return view;
	}

	private static GridView photosTab(TheyFragment they) {
		// Tab 1 holds the photos grid.
		they.tabs.getTabWidget().getChildTabViewAt(1).performClick();
		return (GridView) they.getView().findViewById(R.id.GridViewHeaders_Photos);
	}

	private static String filenames(Intent viewer) {
		ArrayList<String> names = new ArrayList<String>();
		// The listPhotos extra carries Image parcelables; only their file names are compared.
		for (Image i : viewer.<Image>getParcelableArrayListExtra("listPhotos"))
			names.add(i.filename);
		return String.join(",", names);
	}

	/** The app's dialog, once shown: a commit waits behind the layout pass, which comes with the next frame. */
	private static DialogFragment shown(FragmentActivity activity) {
		waitFor(() -> dialog(activity) != null);
		return dialog(activity);
	}

	private static String message(FragmentActivity activity) {
		// Yields null while there is no dialog fragment or its Dialog is not created yet, so
		// callers can poll it without a NullPointerException.
		return dialog(activity) == null || dialog(activity).getDialog() == null ? null : String.valueOf(shadowOf((AlertDialog) dialog(activity).getDialog()).getMessage());
	}

	private static void assertShows(FragmentActivity activity, String text) {
		try {
			// If the wait gives up with an AssertionError, assertEquals fails again so the report
			// shows the expected and actual texts.
			waitFor(() -> text.equals(message(activity)));
		} catch (AssertionError e) {
			assertEquals(text, message(activity));
		}
	}

	/**
	 * Waits for the dialog, then presses its positive button.
	 */
	private static void ok(Home home) {
		((AlertDialog) shown(home).getDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
	}

	/** A list script's users for a member, as her app asks for them. */
	private static JSONArray list(String script, String guid) {
		try {
			// Checked exceptions are wrapped in a RuntimeException so that this helper can be
			// called inside waitFor lambdas; the list is read from offset 0.
			return post(script, "userGUID", guid, "currentOffset", "0").getJSONArray("users");
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	/** Uploads a picture of hers as her app does (multipart to uploadImage.php) and returns its file name. */
	private static String upload(String guid, boolean avatar, boolean isPublic) throws Exception {
		// Each form field becomes a part: the boundary line, a Content-Disposition header, a blank
		// line, the value and CRLF. The file part follows, and a closing boundary ending in "--"
		// ends the body.
		String boundary = "*****++++++************++++++++++++";
		ByteArrayOutputStream body = new ByteArrayOutputStream();
		for (String[] field : new String[][] { { "userGUID", guid }, { "isAvatar", avatar ? "1" : "0" }, { "isPublic", isPublic ? "1" : "0" } })
			body.write(("--" + boundary + "\r\nContent-Disposition: form-data; name=\"" + field[0] + "\"\r\n\r\n" + field[1] + "\r\n").getBytes("UTF-8"));
		body.write(("--" + boundary + "\r\nContent-Disposition: form-data; name=\"tempFile_png\";filename=\"photo.png\"\r\n\r\n").getBytes("UTF-8"));
		// The PNG bytes of a blank 64×64 bitmap go straight into the body after the file part's
		// headers; PNG is lossless, so the quality value of 100 is ignored.
		Bitmap.createBitmap(64, 64, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, body);
		body.write(("\r\n--" + boundary + "--\r\n").getBytes("UTF-8"));
		HttpURLConnection c = (HttpURLConnection) new URL(ENDPOINTS + "uploadImage.php").openConnection();
		c.setDoOutput(true);
		c.setRequestProperty("Content-Type", "multipart/form-data;boundary=" + boundary);
		try (OutputStream out = c.getOutputStream()) {
			body.writeTo(out);
		}
		// The returned image_file is the stored name that the tests use for disc-cache keys and
		// for comparing the viewer's list.
		return new JSONObject(new String(c.getInputStream().readAllBytes(), "UTF-8")).getString("image_file");
	}
}
