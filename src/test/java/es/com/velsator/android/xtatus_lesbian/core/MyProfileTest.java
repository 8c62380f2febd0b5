/*
 * Robolectric tests that drive a logged-in Home activity through the member's own profile and then
 * check both the screen and what the backend stored. Each test sets up a member through the
 * backend, logs in, and reaches a screen through helpers. profile, settings, photos and tapRow tap
 * the menu, tabs and rows, and shown polls until the wanted fragment is resumed. Edits go through
 * AlertDialogs reached with alert, listDialog and waitForMessage. Photo actions run in the Photo
 * viewer, and pick hands its result back to Home by hand. held rereads the member from
 * getProfileUser.php, so assertions can compare app state with server state.
 */
package es.com.velsator.android.xtatus_lesbian.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.ToggleButton;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.file.Files;

import javax.imageio.ImageIO;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowInstrumentation;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import com.aviary.android.feather.FeatherActivity;

import es.com.velsator.android.xtatus_lesbian.core.activities.Home;
import es.com.velsator.android.xtatus_lesbian.core.activities.Photo;
import es.com.velsator.android.xtatus_lesbian.core.activities.TermsOfUse;
import es.com.velsator.android.xtatus_lesbian.core.fragments.DeleteAccountFragment;
import es.com.velsator.android.xtatus_lesbian.core.fragments.FeedbackFragment;
import es.com.velsator.android.xtatus_lesbian.core.fragments.ModifyPasswordFragment;
import es.com.velsator.android.xtatus_lesbian.core.fragments.NotificationFragment;
import es.com.velsator.android.xtatus_lesbian.core.fragments.PrivacyFragment;
import es.com.velsator.android.xtatus_lesbian.core.fragments.UserFragment;

/**
 * Uses JobTest's helpers (member, logIn, post, waitFor, dialog, open, actionBarButton) and its
 * ENDPOINTS and HERE values.
 */
public class MyProfileTest extends JobTest {

	private static Fragment current(Home home) {
		// Can be null or a fragment of another type while a transaction is pending, which is why
		// callers poll through shown instead of reading it once.
		return home.getSupportFragmentManager().findFragmentById(R.id.layout);
	}

	private static <T extends Fragment> T shown(Home home, Class<T> type) {
		// Checking the type alone is not enough: a fragment that has just been added may not have
		// its view yet, and waiting for isResumed ensures getView and its click handlers are ready
		// for the caller.
		waitFor(() -> type.isInstance(current(home)) && current(home).isResumed());
		return type.cast(current(home));
	}

	/** Opens my profile from the side menu. */
	private static UserFragment profile(Home home) {
		// The side menu's button is tapped before its MyProfile entry, following the same path a
		// user takes.
		actionBarButton(home, R.id.ImageButton_Menu).performClick();
		home.findViewById(R.id.TextView_MenuMyProfile).performClick();
		return shown(home, UserFragment.class);
	}

	/** Opens one entry of my profile's settings tab. */
	private static <T extends Fragment> T settings(Home home, int button, Class<T> type) {
		UserFragment profile = profile(home);
		// Tab index 3 is the settings tab; the other tabs used here are 0 for the data table and 1
		// for photos.
		profile.tabs.getTabWidget().getChildTabViewAt(3).performClick();
		profile.getView().findViewById(button).performClick();
		return shown(home, type);
	}

	/** The app's newest dialog, once a frame has let its commit run (a pending layout holds the queue). */
	private static AlertDialog alert(FragmentActivity activity) {
		// A condition that is already true gives exactly one pass of the waiting loop, which lets
		// the pending dialog commit run before the newest dialog is read; the cast assumes that
		// dialog wraps an AlertDialog.
		waitFor(() -> true);
		return (AlertDialog) dialog(activity).getDialog();
	}

	/** Waits for the app's newest dialog to be a list (values that come from the backend). */
	private static AlertDialog listDialog(FragmentActivity activity) {
		// A list dialog fills its values from a backend reply, so this waits until the dialog
		// exists and getListView is non-null; AlertDialog returns null there when it was built
		// without a list.
		waitFor(() -> dialog(activity) != null && ((AlertDialog) dialog(activity).getDialog()).getListView() != null);
		return alert(activity);
	}

	/** Waits for the app's dialog with this message. */
	private static void waitForMessage(FragmentActivity activity, int message) {
		// String.valueOf turns a null message into the text "null", so a dialog without a message
		// just keeps the wait going instead of throwing.
		waitFor(() -> dialog(activity) != null && activity.getString(message).equals(String.valueOf(shadowOf(alert(activity)).getMessage())));
	}

	private static void ok(FragmentActivity activity) {
		// The positive button runs the dialog's confirm handler, which is how every test here
		// accepts an edit or dismisses a message.
		alert(activity).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
	}

	/** Taps a row of one page of my profile's table (0 data ... 5 professional). */
	private static TextView tapRow(UserFragment profile, int page, int row) {
		// The table is hidden while another tab shows, so tab 0 is selected first; otherwise the
		// pager's pages would not be laid out.
		if (profile.getView().findViewById(R.id.LinearLayout_Profile).getVisibility() != View.VISIBLE)
			profile.tabs.getTabWidget().getChildTabViewAt(0).performClick();
		android.support.v4.view.ViewPager pager = (android.support.v4.view.ViewPager) profile.getView().findViewById(R.id.TableData);
		pager.setCurrentItem(page);
		// FragmentPagerAdapter tags each page "android:switcher:<pager id>:<position>", so this
		// waits until setCurrentItem has instantiated the page fragment.
		waitFor(() -> profile.getChildFragmentManager().findFragmentByTag("android:switcher:" + R.id.TableData + ":" + page) != null);
		ListView list = (ListView) profile.getChildFragmentManager().findFragmentByTag("android:switcher:" + R.id.TableData + ":" + page)
				.getView().findViewById(R.id.ListView_Data);
		list.setSelection(row);
		// A ListView only has child views for visible rows, so the wait holds until row lies
		// between the first and last visible positions.
		waitFor(() -> list.getChildCount() > 0 && list.getFirstVisiblePosition() <= row && row <= list.getLastVisiblePosition());
		// Children are indexed from the first visible row: with rows 3 to 7 visible, row 5 is
		// child 2.
		View view = list.getChildAt(row - list.getFirstVisiblePosition());
		// The position and the id are both passed as row; the click opens the row's edit dialog.
		list.performItemClick(view, row, row);
		TextView line = (TextView) view.findViewById(R.id.TextView_Data);
		// Each row shows either a single-line or a multi-line TextView, and the visible one is
		// returned so callers can wait for its text to change after the edit.
		return line.getVisibility() == View.VISIBLE ? line : (TextView) view.findViewById(R.id.TextView_Data_MultiLine);
	}

	/** Types into the edit dialog (dialog 2) and presses OK. */
	private static void type(Home home, String text) {
		((EditText) alert(home).findViewById(R.id.data)).setText(text);
		// The text must be set before OK, because the confirm handler reads the field when it
		// runs.
		ok(home);
	}

	/** Opens the photos tab of my profile. */
	private static UserFragment photos(Home home) {
		UserFragment profile = profile(home);
		profile.tabs.getTabWidget().getChildTabViewAt(1).performClick();
		// The profile fragment is returned rather than the grid, so callers can reach both the
		// grid and the tabs.
		return profile;
	}

	private static GridView grid(UserFragment profile) {
		return (GridView) profile.getView().findViewById(R.id.GridViewHeaders_Photos);
	}

	/** Whether a mark (avatar, padlock) shows on a cell of my photos grid. */
	private static boolean marked(UserFragment profile, int position, int mark) {
		// A fresh cell is built from the adapter with no convertView, so the result follows the
		// adapter's data even before the grid lays out its children.
		return grid(profile).getAdapter().getView(position, null, grid(profile)).findViewById(mark).getVisibility() == View.VISIBLE;
	}

	/** Taps a photo of my grid: the viewer opens over Home, and shows its photos once loaded and laid out. */
	private static Photo viewer(Home home, UserFragment profile, int position) {
		// The item click has no view and only starts Photo for a result; Robolectric records that
		// start without launching anything.
		grid(profile).performItemClick(null, position, position);
		// Home is paused by hand to mirror the real lifecycle, and pick resumes it later.
		ShadowInstrumentation.getInstrumentation().callActivityOnPause(home);
		// peek leaves the recorded intent in the queue, so pick can take it later with
		// getNextStartedActivityForResult when it delivers the result.
		Photo photo = open(Photo.class, shadowOf(home).peekNextStartedActivityForResult().intent);
		ViewGroup pager = (ViewGroup) photo.findViewById(R.id.Selected_Photo);
		waitFor(() -> {
			// Any page that still shows its loading view keeps the wait going.
			for (int i = 0; i < pager.getChildCount(); i++)
				if (pager.getChildAt(i).findViewById(R.id.loading).getVisibility() == View.VISIBLE)
					return false;
			// An empty pager would pass the loop trivially, so at least one page is required, and
			// no pending layout may remain on the window.
			return pager.getChildCount() > 0 && !photo.getWindow().getDecorView().isLayoutRequested();
		});
		return photo;
	}

	/** Taps an item of the viewer's menu, as its action bar offers it. */
	private static void tapMenu(Photo photo, int item) {
		RoboMenu menu = new RoboMenu(photo);
		// The panel is created and then prepared, as the action bar does, so items that the viewer
		// hides for this photo are missing from the menu.
		photo.onCreatePanelMenu(Window.FEATURE_OPTIONS_PANEL, menu);
		photo.onPreparePanel(Window.FEATURE_OPTIONS_PANEL, null, menu);
		// Fails early when the item is not offered; the tests use 0 to delete, 1 to set the
		// avatar, 2 to make public and 3 to make private.
		assertNotNull(menu.findItem(item));
		photo.onMenuItemSelected(Window.FEATURE_OPTIONS_PANEL, menu.findItem(item));
	}

	/** The menu that the viewer's action bar holds now: its window's options panel. */
	private static Menu barMenu(Photo photo) {
		// Reads the window's existing options panel by reflection, unlike tapMenu, which builds a
		// new menu; this shows what the viewer itself has put in place after a swipe.
		Object panel = ReflectionHelpers.callInstanceMethod(photo.getWindow(), "getPanelState",
				ClassParameter.from(int.class, Window.FEATURE_OPTIONS_PANEL), ClassParameter.from(boolean.class, false));
		return ReflectionHelpers.getField(panel, "menu");
	}

	/** Picks an item of the viewer's menu; once the viewer closes, Home gets its result and comes back. */
	private static void pick(Home home, Photo photo, int item) {
		tapMenu(photo, item);
		// The viewer finishes on its own after the action, and its result only exists from then
		// on.
		waitFor(photo::isFinishing);
		Intent intent = shadowOf(home).getNextStartedActivityForResult().intent;
		// getNext consumes the intent that viewer peeked, so the result is matched to that
		// request; it is delivered before Home resumes, as on a device.
		shadowOf(home).receiveResult(intent, shadowOf(photo).getResultCode(), shadowOf(photo).getResultIntent());
		ShadowInstrumentation.getInstrumentation().callActivityOnResume(home);
	}

	/** The member as the backend holds her. */
	private static JSONObject held(String guid) throws Exception {
		// Passing the same GUID as both user and requester reads the member as her own owner sees
		// her; the tests read the data, profile, images and config sections.
		return post("getProfileUser.php", "userGUID", guid, "requesterGUID", guid).getJSONObject("user");
	}

	private static File png() throws Exception {
		File file = File.createTempFile("photo", ".png");
		// Each call writes a new blank 64 by 48 RGB PNG to its own temp file.
		ImageIO.write(new BufferedImage(64, 48, BufferedImage.TYPE_INT_RGB), "png", file);
		return file;
	}

	/** Answers the camera or gallery that Home started with a PNG, then lets the photo editor stand-in hand it back. */
	private static void answerPhoto(Home home) throws Exception {
		Intent source = shadowOf(home).getNextStartedActivityForResult().intent;
		Uri picture = Uri.fromFile(png());
		// A camera request is answered through EntryTest.camera, and any other request gets a
		// reply carrying the picture Uri as its data.
		shadowOf(home).receiveResult(source, Activity.RESULT_OK, MediaStore.ACTION_IMAGE_CAPTURE.equals(source.getAction()) ? EntryTest.camera(source, picture) : new Intent().setData(picture));
		// The editor intent only exists once the camera or gallery result has been received, so
		// these steps must stay in this order.
		Intent editor = shadowOf(home).getNextStartedActivityForResult().intent;
		FeatherActivity feather = open(FeatherActivity.class, editor);
		shadowOf(home).receiveResult(editor, shadowOf(feather).getResultCode(), shadowOf(feather).getResultIntent());
	}

	/** Uploads a picture as her app would. */
	private static void upload(String guid, boolean avatar, boolean pub) throws Exception {
		// b is the multipart boundary; every part opens with "--" plus b, a CRLF, and a
		// Content-Disposition header whose name is completed by the text that follows.
		String b = "*****++++++************++++++++++++", part = "--" + b + "\r\nContent-Disposition: form-data; name=\"";
		HttpURLConnection c = (HttpURLConnection) new URL(ENDPOINTS + "uploadImage.php").openConnection();
		c.setDoOutput(true);
		c.setRequestProperty("Content-Type", "multipart/form-data;boundary=" + b);
		try (OutputStream out = c.getOutputStream()) {
			// The fields are userGUID, isAvatar and isPublic sent as 1 or 0, then the file part
			// tempFile_png; a blank line ends each part's headers.
			out.write((part + "userGUID\"\r\n\r\n" + guid + "\r\n" + part + "isAvatar\"\r\n\r\n" + (avatar ? 1 : 0) + "\r\n" + part + "isPublic\"\r\n\r\n"
					+ (pub ? 1 : 0) + "\r\n" + part + "tempFile_png\";filename=\"a.png\"\r\n\r\n").getBytes("ISO-8859-1"));
			out.write(Files.readAllBytes(png().toPath()));
			// The closing delimiter is the boundary with "--" on both sides.
			out.write(("\r\n--" + b + "--\r\n").getBytes("ISO-8859-1"));
		}
		// Opening the input stream sends the request and waits for the reply; HttpURLConnection
		// throws an IOException when the status is an error, which fails the test.
		c.getInputStream().close();
	}

	@Test
	public void myProfileShowsMyDataAndCompleteness() throws Exception {
		String guid = member("ana", "secret", HERE);
		// Job and about-me are set before login so that the profile loads them; with only these
		// two fields filled, completeness is expected to read 12%.
		post("setValueForProfileField.php", "userGUID", guid, "fieldKey", "pJob", "fieldValue", "Nurse");
		post("setValueForProfileField.php", "userGUID", guid, "fieldKey", "pAboutme", "fieldValue", "Hello");
		Home home = logIn("ana", "secret");
		UserFragment profile = profile(home);
		View view = profile.getView();
		// The age is taken from the app's own loaded profile, so the test does not depend on the
		// birthdate member sets.
		assertEquals("ana, " + home.getMyProfile().data.age, ((TextView) view.findViewById(R.id.MainTextView_Username)).getText().toString());
		assertEquals("Madrid", ((TextView) view.findViewById(R.id.MainTextView_LocationUser)).getText().toString());
		assertEquals("12%", ((TextView) view.findViewById(R.id.MainTextView_PercentageProfile)).getText().toString());
		assertEquals(0, profile.tabs.getCurrentTab());
		// Page 0 row 2 holds the email, and page 5 row 0 holds the job.
		assertEquals("ana@mail.example", tapRow(profile, 0, 2).getText().toString());
		assertEquals("Nurse", tapRow(profile, 5, 0).getText().toString());
	}

	@Test
	public void changesTheStatusColour() throws Exception {
		String guid = member("ana", "secret", HERE);
		Home home = logIn("ana", "secret");
		View button = profile(home).getView().findViewById(R.id.Button_MainChangeStatus);
		button.performClick();
		// The third status is picked; the test expects it to be stored as 2 and drawn with
		// circle_red.
		shadowOf(alert(home)).clickOnItem(2);
		// Saving is asynchronous, so the test waits for the app's state before it asks the
		// backend.
		waitFor(() -> home.getMyProfile().data.status == 2);
		assertEquals(2, held(guid).getJSONObject("data").getInt("status"));
		assertEquals(R.drawable.circle_red, shadowOf(button.getBackground()).getCreatedFromResId());
	}

	@Test
	public void changesTheAvatar() throws Exception {
		String guid = member("ana", "secret", HERE);
		Home home = logIn("ana", "secret");
		UserFragment profile = profile(home);
		profile.getView().findViewById(R.id.MainImageView_PhotoProfile).performClick();
		shadowOf(alert(home)).clickOnItem(1);
		answerPhoto(home);
		// no_avatar is the avatar value before any picture is set.
		waitFor(() -> !home.getMyProfile().data.avatar.equals("no_avatar"));
		assertEquals(held(guid).getJSONObject("data").getString("avatar"), home.getMyProfile().data.avatar);
		assertEquals(1, grid(profile).getAdapter().getCount());
		// The test waits for Home to hold the avatar picture before it starts the second change.
		waitFor(() -> home.getMyPhotoAvatar() != null);

		// a second change: only the new picture keeps the avatar mark
		String first = home.getMyProfile().data.avatar;
		profile.getView().findViewById(R.id.MainImageView_PhotoProfile).performClick();
		shadowOf(alert(home)).clickOnItem(1);
		answerPhoto(home);
		waitFor(() -> !home.getMyProfile().data.avatar.equals(first));
		assertEquals(2, grid(profile).getAdapter().getCount());
		// The new picture is appended at position 1, and the avatar mark leaves position 0.
		assertFalse(marked(profile, 0, R.id.is_avatar));
		assertTrue(marked(profile, 1, R.id.is_avatar));
	}

	@Test
	public void editsTheEmail() throws Exception {
		String guid = member("ana", "secret", HERE);
		Home home = logIn("ana", "secret");
		TextView mail = tapRow(profile(home), 0, 2);
		type(home, "ana@new.example");
		waitFor(() -> mail.getText().toString().equals("ana@new.example"));
		assertEquals("ana@new.example", held(guid).getJSONObject("data").getString("email"));
	}

	@Test
	public void refusesAnEmptyOrMalformedEmail() throws Exception {
		String guid = member("ana", "secret", HERE);
		Home home = logIn("ana", "secret");
		UserFragment profile = profile(home);
		tapRow(profile, 0, 2);
		// A single space is refused as an empty email, and text without an at sign is refused as
		// malformed.
		type(home, " ");
		waitForMessage(home, R.string.dialog_emptyEmail);
		ok(home);
		tapRow(profile, 0, 2);
		type(home, "ana.mail.example");
		waitForMessage(home, R.string.dialog_emailError);
		// The backend still holds the email that member registered, so neither refused input was
		// saved.
		assertEquals("ana@mail.example", held(guid).getJSONObject("data").getString("email"));
	}

	@Test
	public void editsAboutMeJobAndCompany() throws Exception {
		String guid = member("ana", "secret", HERE);
		Home home = logIn("ana", "secret");
		UserFragment profile = profile(home);
		TextView about = tapRow(profile, 1, 0);
		type(home, "I like hiking");
		waitFor(() -> about.getText().toString().equals("I like hiking"));
		TextView job = tapRow(profile, 5, 0);
		type(home, "Nurse");
		waitFor(() -> job.getText().toString().equals("Nurse"));
		TextView company = tapRow(profile, 5, 1);
		type(home, "Hospital");
		waitFor(() -> company.getText().toString().equals("Hospital"));
		// Filling about-me, job and company is expected to raise completeness to 18%.
		assertEquals("18%", ((TextView) profile.getView().findViewById(R.id.MainTextView_PercentageProfile)).getText().toString());
		JSONObject profileHeld = held(guid).getJSONObject("profile");
		assertEquals("I like hiking", profileHeld.getJSONObject("aboutMe").getString("aboutMe"));
		assertEquals("Nurse", profileHeld.getJSONObject("professional").getString("job"));
		assertEquals("Hospital", profileHeld.getJSONObject("professional").getString("company"));
	}

	@Test
	public void editsPickListAndMultiChoiceFields() throws Exception {
		String guid = member("ana", "secret", HERE);
		// The first two hobby GUIDs are stored comma-joined before login, so the hobbies row
		// starts with two choices and the tap on item 4 adds a third.
		JSONArray hobbies = post("getValuesForProfileField.php", "userGUID", guid, "fieldKey", "pHobbies").getJSONArray("values");
		post("setValueForProfileField.php", "userGUID", guid, "fieldKey", "pHobbies",
				"fieldValue", hobbies.getJSONObject(0).getString("guid") + "," + hobbies.getJSONObject(1).getString("guid"));
		Home home = logIn("ana", "secret");
		UserFragment profile = profile(home);
		TextView complexion = tapRow(profile, 2, 0);
		// Page 2 row 0 is complexion; its list dialog closes on a single choice, which the test
		// expects to be Athletic.
		shadowOf(listDialog(home)).clickOnItem(2);
		waitFor(() -> complexion.getText().toString().equals("Athletic"));
		TextView hobbiesRow = tapRow(profile, 3, 2);
		// The multi-choice list needs OK after the item is toggled; the backend stores the names
		// as hobbies_string.
		listDialog(home).getListView().performItemClick(null, 4, 4);
		ok(home);
		waitFor(() -> hobbiesRow.getText().toString().equals("Cinema,Travelling,Reading"));
		JSONObject profileHeld = held(guid).getJSONObject("profile");
		assertEquals("Athletic", profileHeld.getJSONObject("physical").getString("complexion"));
		assertEquals("Cinema,Travelling,Reading", profileHeld.getJSONObject("habits").getString("hobbies_string"));
	}

	@Test
	public void addsAPrivatePhoto() throws Exception {
		String guid = member("ana", "secret", HERE);
		Home home = logIn("ana", "secret");
		UserFragment profile = photos(home);
		assertEquals(View.VISIBLE, actionBarButton(home, R.id.ImageButton_Photo).getVisibility());
		actionBarButton(home, R.id.ImageButton_Photo).performClick();
		// Two choices in a row come before Home starts the camera or gallery; the test expects the
		// photo to be saved private.
		shadowOf(alert(home)).clickOnItem(1);
		shadowOf(alert(home)).clickOnItem(0);
		answerPhoto(home);
		waitFor(() -> grid(profile).getAdapter().getCount() == 1);
		assertTrue(marked(profile, 0, R.id.padlock_corner));
		assertEquals(0, held(guid).getJSONObject("images").getJSONArray("images").getJSONObject(0).getInt("is_public"));
	}

	@Test
	public void refusesANinthPhoto() throws Exception {
		String guid = member("ana", "secret", HERE);
		// Eight photos are uploaded before login, so the photo button shows dialog_limitedPhotos
		// instead of starting a capture.
		for (int i = 0; i < 8; i++)
			upload(guid, false, true);
		Home home = logIn("ana", "secret");
		photos(home);
		actionBarButton(home, R.id.ImageButton_Photo).performClick();
		waitForMessage(home, R.string.dialog_limitedPhotos);
	}

	@Test
	public void setsAnAvatarChangesPrivacyAndDeletesInThePhotoViewer() throws Exception {
		String guid = member("ana", "secret", HERE);
		// Three public photos are uploaded, and the first one is the avatar.
		upload(guid, true, true);
		upload(guid, false, true);
		upload(guid, false, true);
		Home home = logIn("ana", "secret");
		UserFragment profile = photos(home);
		// Setting photo 1 as avatar moves the mark from 0 to 1, both in the backend and on the
		// grid.
		pick(home, viewer(home, profile, 1), 1);
		JSONArray images = held(guid).getJSONObject("images").getJSONArray("images");
		assertEquals(1, images.getJSONObject(1).getInt("is_avatar"));
		assertEquals(images.getJSONObject(1).getString("filename"), home.getMyProfile().data.avatar);
		assertTrue(marked(profile, 1, R.id.is_avatar));
		assertFalse(marked(profile, 0, R.id.is_avatar));
		// Making photo 0 private adds its padlock.
		pick(home, viewer(home, profile, 0), 3);
		assertTrue(marked(profile, 0, R.id.padlock_corner));
		assertEquals(0, held(guid).getJSONObject("images").getJSONArray("images").getJSONObject(0).getInt("is_public"));
		// swiped from a public photo to the private one, the action bar offers to make this one public
		Photo swiped = viewer(home, profile, 1);
		((ViewPager) swiped.findViewById(R.id.Selected_Photo)).setCurrentItem(0);
		// Swiping to the private photo makes the viewer offer item 2 and drop item 3 in its own
		// menu.
		waitFor(() -> barMenu(swiped).findItem(2) != null && barMenu(swiped).findItem(3) == null);
		// This viewer is left without a pick, so its recorded intent is discarded and Home is
		// resumed before the next viewer opens.
		shadowOf(home).getNextStartedActivityForResult();
		ShadowInstrumentation.getInstrumentation().callActivityOnResume(home);
		pick(home, viewer(home, profile, 0), 2);
		assertFalse(marked(profile, 0, R.id.padlock_corner));
		// Deleting photo 2 leaves two photos, and photo 0 has been made public again.
		pick(home, viewer(home, profile, 2), 0);
		assertEquals(2, grid(profile).getAdapter().getCount());
		images = held(guid).getJSONObject("images").getJSONArray("images");
		assertEquals(2, images.length());
		assertEquals(1, images.getJSONObject(0).getInt("is_public"));

		// a deletion that the server refuses (gone from another device) keeps the photo in the viewer
		Photo photo = viewer(home, profile, 0);
		// The image is deleted directly on the backend first, so the app's own delete request
		// fails.
		post("deleteImage.php", "imageGUID", images.getJSONObject(0).getString("guid_image"), "imageName", images.getJSONObject(0).getString("filename"));
		tapMenu(photo, 0);
		waitForMessage(photo, R.string.error_general);
		assertEquals(2, ((ViewPager) photo.findViewById(R.id.Selected_Photo)).getAdapter().getCount());
		// Neither the viewer's pager nor Home's loaded image list drops the photo after the failed
		// delete.
		assertEquals(2, home.getMyProfile().images.images.size());
	}

	@Test
	public void keepsTheAvatarFromBeingDeletedOrMadePrivate() throws Exception {
		String guid = member("ana", "secret", HERE);
		upload(guid, true, true);
		Home home = logIn("ana", "secret");
		Photo photo = viewer(home, photos(home), 0);
		tapMenu(photo, 0);
		// Deleting the avatar is refused with dialog_deleteAvatar, and making it private is
		// refused with dialog_AvatarPrivate.
		waitForMessage(photo, R.string.dialog_deleteAvatar);
		ok(photo);
		tapMenu(photo, 3);
		waitForMessage(photo, R.string.dialog_AvatarPrivate);
		// The viewer stays open, and the backend still holds the image as public.
		assertFalse(photo.isFinishing());
		JSONObject image = held(guid).getJSONObject("images").getJSONArray("images").getJSONObject(0);
		assertEquals(1, image.getInt("is_public"));
	}

	@Test
	public void sharesTheApp() throws Exception {
		member("ana", "secret", HERE);
		Home home = logIn("ana", "secret");
		UserFragment profile = profile(home);
		profile.tabs.getTabWidget().getChildTabViewAt(3).performClick();
		profile.getView().findViewById(R.id.ImageButton_Share).performClick();
		// Sharing starts a chooser that wraps an ACTION_SEND whose text begins with text_share.
		Intent chooser = shadowOf(home).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, send.getAction());
		assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).startsWith(home.getString(R.string.text_share)));
	}

	@Test
	public void turnsAPushNotificationOff() throws Exception {
		String guid = member("ana", "secret", HERE);
		Home home = logIn("ana", "secret");
		NotificationFragment notifications = settings(home, R.id.ImageButton_Notifications, NotificationFragment.class);
		ToggleButton chats = (ToggleButton) notifications.getView().findViewById(R.id.Togglebutton_newChats);
		assertTrue(chats.isChecked());
		chats.performClick();
		// The local push_chats preference, which counts as 1 when absent, must become 0.
		waitFor(() -> home.getSharedPreferences("loginPrefs", 0).getInt("push_chats", 1) == 0);
		JSONObject config = held(guid).getJSONObject("config").getJSONObject("config");
		assertEquals(0, config.getInt("push_chats"));
		// Only push_chats changes in the backend; push_messages keeps 1.
		assertEquals(1, config.getInt("push_messages"));
	}

	@Test
	public void choosesHowPreciselyMyLocationIsShown() throws Exception {
		// createUser.php is called directly so that the city (Getafe) and state (Madrid) are
		// known.
		JSONObject reply = post("createUser.php", "userName", "ana", "userPassword", "secret", "userEmail", "ana@mail.example",
				"userLanguage", "userLanguage_en", "userGender", "userGender_female", "userSearching", "userSearching_female",
				"userBirthdate", "631152000", "userLocation", HERE, "userCity", "Getafe", "userState", "Madrid", "mobileOS", "android");
		String guid = reply.getJSONObject("user").getJSONObject("data").getString("guid");
		Home home = logIn("ana", "secret");
		UserFragment profile = profile(home);
		TextView location = (TextView) profile.getView().findViewById(R.id.MainTextView_LocationUser);
		// The city is shown by default; choosing item 0 shows the state and stores location_type
		// 0.
		assertEquals("Getafe", location.getText().toString());
		profile.tabs.getTabWidget().getChildTabViewAt(3).performClick();
		profile.getView().findViewById(R.id.ImageButton_Location).performClick();
		shadowOf(alert(home)).clickOnItem(0);
		waitFor(() -> location.getText().toString().equals("Madrid"));
		assertEquals(0, held(guid).getJSONObject("config").getJSONObject("config").getInt("location_type"));
	}

	@Test
	public void changesThePassword() throws Exception {
		member("ana", "secret", HERE);
		Home home = logIn("ana", "secret");
		ModifyPasswordFragment fragment = settings(home, R.id.ImageButton_Password, ModifyPasswordFragment.class);
		View view = fragment.getView();
		((EditText) view.findViewById(R.id.EditText_CurrentPasswor)).setText("secret");
		((EditText) view.findViewById(R.id.EditText_NewPassword)).setText("better");
		((EditText) view.findViewById(R.id.EditText_RepeatNewPassword)).setText("better");
		view.findViewById(R.id.Button_ModifyPassword).performClick();
		waitForMessage(home, R.string.dialog_passwordChanged);
		// the new password travels encrypted
		assertEquals("https", scheme("setValueForProfileField.php"));
		ok(home);
		// After OK the app goes back to the profile on the settings tab.
		assertEquals(3, shown(home, UserFragment.class).tabs.getCurrentTab());
		// Logging in again with the new password proves the backend changed it.
		Home again = logIn("ana", "better");
		assertEquals("ana", again.getMyProfile().data.name);
	}

	@Test
	public void refusesAWrongCurrentPasswordEmptyFieldsAndAMismatch() throws Exception {
		member("ana", "secret", HERE);
		Home home = logIn("ana", "secret");
		View view = settings(home, R.id.ImageButton_Password, ModifyPasswordFragment.class).getView();
		// The two arrays run in parallel: a wrong current password, an empty new one, and a
		// mismatched repeat, each expecting the message at the same index.
		String[][] cases = { { "wrong", "better", "better" }, { "secret", "", "better" }, { "secret", "better", "butter" } };
		int[] messages = { R.string.dialog_incorrectPassword, R.string.dialog_emptyFields, R.string.dialog_repeatPassword };
		for (int i = 0; i < cases.length; i++) {
			((EditText) view.findViewById(R.id.EditText_CurrentPasswor)).setText(cases[i][0]);
			((EditText) view.findViewById(R.id.EditText_NewPassword)).setText(cases[i][1]);
			((EditText) view.findViewById(R.id.EditText_RepeatNewPassword)).setText(cases[i][2]);
			view.findViewById(R.id.Button_ModifyPassword).performClick();
			waitForMessage(home, messages[i]);
			ok(home);
		}
		// The password kept in loginPrefs is still the old one after all three refusals.
		assertEquals("secret", home.getSharedPreferences("loginPrefs", 0).getString("password", ""));
	}

	@Test
	public void sendsFeedback() throws Exception {
		member("ana", "secret", HERE);
		Home home = logIn("ana", "secret");
		View view = settings(home, R.id.ImageButton_Feedback, FeedbackFragment.class).getView();
		EditText subject = (EditText) view.findViewById(R.id.EditText_Subject);
		subject.setText("Idea");
		((EditText) view.findViewById(R.id.editText_Feedback)).setText("A dark theme, please: cuesta 30 \u20ac");
		view.findViewById(R.id.Button_SendFeedback).performClick();
		waitForMessage(home, R.string.dialog_feedbackSent);
		// The feedback the backend collected is read back as a UTF-8 JSON array, and the first
		// entry is checked.
		JSONArray sent = new JSONArray(new String(new URL("http://www.app.example/backendFeedback").openStream().readAllBytes(), "UTF-8"));
		assertEquals("A dark theme, please: cuesta 30 \u20ac", sent.getJSONObject(0).getString("body"));
		// Sending clears the subject field, and OK returns to the settings tab.
		assertEquals("", subject.getText().toString());
		ok(home);
		assertEquals(3, shown(home, UserFragment.class).tabs.getCurrentTab());
	}

	@Test
	public void refusesFeedbackWithAnEmptyField() throws Exception {
		member("ana", "secret", HERE);
		Home home = logIn("ana", "secret");
		View view = settings(home, R.id.ImageButton_Feedback, FeedbackFragment.class).getView();
		((EditText) view.findViewById(R.id.EditText_Subject)).setText("Idea");
		// Only the subject is filled, so the send is refused and the feedback fragment stays
		// shown.
		view.findViewById(R.id.Button_SendFeedback).performClick();
		waitForMessage(home, R.string.dialog_emptyFields);
		assertTrue(current(home) instanceof FeedbackFragment);
	}

	@Test
	public void deactivatesTheAccount() throws Exception {
		String guid = member("ana", "secret", HERE);
		Home home = logIn("ana", "secret");
		View view = settings(home, R.id.ImageButton_DeleteAccount, DeleteAccountFragment.class).getView();
		view.findViewById(R.id.Btn_DeleteAccount).performClick();
		// OK confirms the deactivation; Home finishes and starts Login.
		ok(home);
		waitFor(home::isFinishing);
		assertEquals(Login.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
		// The backend then answers error for the deactivated member's profile.
		assertEquals("error", post("getProfileUser.php", "userGUID", guid, "requesterGUID", guid).getString("get_profileUser"));
	}

	@Test
	public void showsTermsPrivacyAndAppInfo() throws Exception {
		member("ana", "secret", HERE);
		Home home = logIn("ana", "secret");
		View view = settings(home, R.id.ImageButton_Privacy, PrivacyFragment.class).getView();
		android.webkit.WebView web = (android.webkit.WebView) view.findViewById(R.id.WebView_Privacy);
		// The privacy WebView first loads the terms PDF, and its button switches it to the privacy
		// PDF.
		assertTrue(shadowOf(web).getLastLoadedUrl().endsWith("/rivendel/CondicionesEnglish.pdf"));
		view.findViewById(R.id.Button_PDFPrivacy).performClick();
		assertTrue(shadowOf(web).getLastLoadedUrl().endsWith("/rivendel/PrivacidadEnglish.pdf"));
		UserFragment profile = profile(home);
		profile.tabs.getTabWidget().getChildTabViewAt(3).performClick();
		profile.getView().findViewById(R.id.ImageButton_Info).performClick();
		// The info button on the settings tab starts TermsOfUse.
		assertEquals(TermsOfUse.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
	}
}
