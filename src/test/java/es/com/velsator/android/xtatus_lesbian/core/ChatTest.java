/*
 * Drives the app's chat, message and conversation screens under Robolectric while it seeds and
 * checks a backend through post calls, so each test checks both what the UI shows and what the
 * server stores. Helpers keep the logged-in Home in the home field and look up the fragment in
 * R.id.layout again on every call, because menu and profile taps replace it. List checks go
 * through the adapter rather than the laid-out children, so a row is found whether or not it is
 * scrolled into view. Premium is granted by turning IabHelper's test payment on for one purchase
 * and off again once the profile reports isPremium 1.
 */
package es.com.velsator.android.xtatus_lesbian.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.hardware.Camera;
import android.media.CamcorderProfile;
import android.media.MediaRecorder;
import android.net.Uri;
import android.os.Environment;
import android.support.v4.app.Fragment;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.android.vending.billing.IabHelper;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.util.UUID;

import org.json.JSONArray;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowCamcorderProfile;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSurfaceView;
import org.robolectric.shadows.ShadowView;
import org.robolectric.util.ReflectionHelpers;

import es.com.velsator.android.xtatus_lesbian.core.activities.Home;
import es.com.velsator.android.xtatus_lesbian.core.activities.Map;
import es.com.velsator.android.xtatus_lesbian.core.activities.Photo;
import es.com.velsator.android.xtatus_lesbian.core.activities.VideoCapture;
import es.com.velsator.android.xtatus_lesbian.core.fragments.TheyFragment;
import es.com.velsator.android.xtatus_lesbian.core.fragments.UserFragment;

/** Live chat (premium), location, picture and video in chat, messages, and the conversation lists. */
public class ChatTest extends JobTest {

	/**
	 * Set by each test, through logIn or premiumChatWithBea, before any helper that reads the
	 * current fragment, the menu or a badge runs.
	 */
	private Home home;

	/**
	 * Looked up on each call because navigation swaps the fragment in R.id.layout; callers wait
	 * for a non-null view before they use it.
	 */
	private Fragment current() {
		return home.getSupportFragmentManager().findFragmentById(R.id.layout);
	}

	/** Taps a member in a grid (people around, conversations) and waits for her profile. */
	private TheyFragment openProfile(String name) {
		GridView grid = (GridView) current().getView().findViewById(R.id.GridView_UserList);
		waitFor(() -> cell(grid, name) != null);
		// The cell is looked up again after the wait because the lambda's result is not kept;
		// taking the position from the view gives the right index even in a scrolled grid.
		View cell = cell(grid, name);
		grid.performItemClick(cell, grid.getPositionForView(cell), 0);
		// The TheyFragment check alone is not enough: its view must exist before its tabs or lists
		// are read.
		waitFor(() -> current() instanceof TheyFragment && current().getView() != null);
		// The profile's loading dialog must also be gone, so later taps are not made underneath
		// it.
		waitLoaded();
		return (TheyFragment) current();
	}

	/** Waits until the app's progress dialog (a modal "loading") is gone. */
	private static void waitLoaded() {
		// Only a ProgressDialog that is still showing counts; dismissed dialogs stay in the
		// shadow's shown list, and other dialog types are ignored.
		waitFor(() -> ShadowDialog.getShownDialogs().stream().noneMatch(d -> d instanceof ProgressDialog && d.isShowing()));
	}

	/**
	 * Scans only the laid-out children, so a member scrolled off the grid gives null; the name
	 * must equal the TextView_User text exactly.
	 */
	private static View cell(GridView grid, String name) {
		for (int i = 0; i < grid.getChildCount(); i++) {
			TextView user = (TextView) grid.getChildAt(i).findViewById(R.id.TextView_User);
			if (user != null && user.getText().toString().equals(name))
				return grid.getChildAt(i);
		}
		return null;
	}

	/**
	 * The index follows the TabWidget order: these tests use 2 for the chat tab and 3 for the
	 * messages tab.
	 */
	private static void tab(TheyFragment they, int index) {
		they.tabs.getTabWidget().getChildTabViewAt(index).performClick();
	}

	/** Opens a side-menu entry. */
	private void menu(int entry) {
		// The menu is opened from the action bar each time, then the entry is clicked and the new
		// fragment's view is awaited.
		actionBarButton(home, R.id.ImageButton_Menu).performClick();
		home.findViewById(entry).performClick();
		waitFor(() -> current() != null && current().getView() != null);
	}

	/** Position of the last row of a list (chat bubbles, messages) that shows this text, or -1. */
	private static int at(ListView list, String text) {
		// Counting down from the adapter's last index returns the lowest matching row; with no
		// adapter or an empty one the start is -1 and the loop is skipped. Matching uses contains,
		// so a marker prefix such as >>LOC: finds the full marker text.
		for (int i = list.getAdapter() == null ? -1 : list.getAdapter().getCount() - 1; i >= 0; i--)
			if (text(row(list, i)).contains(text))
				return i;
		return -1;
	}

	/** A row's text; a chat bubble keeps it (its marker for a place, picture or video) even when it shows a thumbnail. */
	private static String text(View row) {
		// A row without the chat bubble's text view falls back to all the text under the row.
		TextView chat = (TextView) row.findViewById(R.id.TextView_TextUserChat);
		return chat != null ? chat.getText().toString() : ShadowView.innerText(row);
	}

	/** The row as the list draws it at that position. */
	private static View row(ListView list, int position) {
		// A new view is built with no recycled view passed in, so the result does not depend on
		// which rows are on screen.
		return list.getAdapter().getView(position, null, list);
	}

	/** Waits for a row with this text and returns it. */
	private static View row(ListView list, String text) {
		// The wait comes first and the search is run again afterwards, because the wait's lambda
		// does not hand the position back.
		waitFor(() -> at(list, text) >= 0);
		return row(list, at(list, text));
	}

	private static void tap(ListView list, String text) {
		// Precondition: the text is already shown, for example after row(list, text); otherwise at
		// gives -1 and the adapter is asked for position -1.
		int position = at(list, text);
		list.performItemClick(row(list, position), position, 0);
	}

	/**
	 * Works like a waitFor condition but may throw, so backend calls with checked JSON and I/O
	 * exceptions fit in a lambda.
	 */
	private interface Check {
		boolean holds() throws Exception;
	}

	/** Waits until the backend holds what the check asks. */
	private static void waitForBackend(Check check) {
		// Checked exceptions from the check are wrapped in RuntimeException, keeping the cause, so
		// the lambda compiles as a plain condition.
		waitFor(() -> {
			try {
				return check.holds();
			} catch (Exception e) {
				throw new RuntimeException(e);
			}
		});
	}

	/** Chats of a member with a partner as the backend holds them, newest first. */
	private static JSONArray chats(String me, String partner) throws Exception {
		// Only the first page (offset 0) is fetched, and the tests treat index 0 as the newest
		// chat.
		return post("getChatsBetween.php", "userGUID", me, "partnerGUID", partner, "currentOffset", "0").getJSONArray("chat_list");
	}

	private static void chat(String from, String to, String text) throws Exception {
		// Each send gets a fresh random messageGUID, so no two sends share one.
		post("sendChat.php", "userGUID", from, "receiverGUID", to, "message", text, "messageGUID", UUID.randomUUID().toString());
	}

	@Test
	public void liveChatNeedsPremiumThenSendsReadsAndPolls() throws Exception {
		// The loop adds 1 to 17 to 'a', which gives hola b up to hola r: 17 chats from bea to ana,
		// more than the chat tab loads at first.
		String bea = member("bea", "pw", NEAR), ana = member("ana", "pw", HERE);
		for (int i = 1; i <= 17; i++)
			chat(bea, ana, "hola " + (char) ('a' + i));
		home = logIn("ana", "pw");
		// Ana is not premium yet, so opening the chat tab leads away from the profile.
		tab(openProfile("bea"), 2);
		// Not premium: the chat tab sends her to the subscriptions, where she buys a year
		waitFor(() -> current() instanceof UserFragment && current().getView() != null);
		UserFragment shop = (UserFragment) current();
		// Tab 2 of the profile screen is the subscriptions tab that the chat redirects to.
		assertEquals(2, shop.tabs.getCurrentTab());
		// Paying is switched on for this purchase only and switched off once the profile shows
		// isPremium 1, so later flows run unpaid.
		IabHelper.setPaidForTest(true);
		((RadioButton) shop.getView().findViewById(R.id.RadioButton_OneYear)).setChecked(true);
		shop.getView().findViewById(R.id.Button_Buy).performClick();
		waitFor(() -> home.getMyProfile().isPremium == 1);
		IabHelper.setPaidForTest(false);
		shop.cancelTimer();

		// The profile is opened again through the people-around menu, because the shop replaced
		// the earlier TheyFragment.
		menu(R.id.TextView_MenuXtaters);
		TheyFragment they = openProfile("bea");
		tab(they, 2);
		ListView list = (ListView) they.getView().findViewById(R.id.ListView_Chat);
		// The newest chat, hola r, is loaded and hola c is not, so the first page stops before
		// hola c.
		row(list, "hola r");
		assertEquals(-1, at(list, "hola c"));
		// At the top of the list the older chats load
		shadowOf(list).getOnScrollListener().onScrollStateChanged(list, 0);
		// The listener above was called with scroll state 0, SCROLL_STATE_IDLE; hola b, the oldest
		// chat, appears only once the older page has loaded.
		row(list, "hola b");
		// Loading the older page shows a loading dialog; waiting for it to close keeps the next
		// taps from landing under it.
		waitLoaded();

		// The send button shows only while there is a text; the attachments only while there is none
		View send = they.getView().findViewById(R.id.ImageButton_SendChat), image = they.getView().findViewById(R.id.ImageButton_SendImage);
		// With the field empty, only the attachment buttons show.
		assertEquals(View.GONE, send.getVisibility());
		EditText text = (EditText) they.getView().findViewById(R.id.EditText_Chat);
		text.setText("que tal");
		assertEquals(View.VISIBLE, send.getVisibility());
		assertEquals(View.GONE, image.getVisibility());
		send.performClick();
		// The image button is back after the send, which by the rule above means the send emptied
		// the field.
		assertEquals(View.VISIBLE, image.getVisibility());
		// Index 0 is the newest chat, so the check passes once ana's text is the last one stored.
		waitForBackend(() -> chats(bea, ana).getJSONObject(0).getString("chat_text").equals("que tal"));
		// She read bea's chats by showing them; bea reads hers and the tab shows the second tick
		assertEquals(1, chats(bea, ana).getJSONObject(1).getInt("is_readed"));
		// Index 1 checked above is hola r, bea's newest, just below que tal. Here the conversation
		// is marked read as bea, so the second tick on ana's bubble has to appear through the
		// tab's own refresh.
		post("setChatsAsReadedForConversation.php", "userGUID", bea, "partnerGUID", ana);
		row(list, "que tal");
		// The row is rebuilt through the adapter on every poll, so the tick reflects the current
		// data.
		waitFor(() -> row(list, at(list, "que tal")).findViewById(R.id.ImageView_Tick2).getVisibility() == View.VISIBLE);
		// The tab polls: bea's new chat shows up
		chat(bea, ana, "adios");
		// Nothing is scrolled or tapped between the backend send and this wait, so only the tab's
		// polling can bring adios in.
		row(list, "adios");
	}

	/** Logs ana in, makes her premium through Home's purchase (the buy button's call) and opens her chat with bea. */
	private TheyFragment premiumChatWithBea() {
		home = logIn("ana", "pw");
		IabHelper.setPaidForTest(true);
		// Calling inappYear directly skips the shop screen.
		home.inappYear();
		waitFor(() -> home.getMyProfile().isPremium == 1);
		IabHelper.setPaidForTest(false);
		menu(R.id.TextView_MenuXtaters);
		TheyFragment they = openProfile("bea");
		// Returns with the chat tab selected but does not wait for its list; callers wait on the
		// rows themselves.
		tab(they, 2);
		return they;
	}

	/** Clicks a view and returns the dialog that the app shows for it. */
	private static AlertDialog clickForDialog(View view) {
		// The dialog that is current before the click is remembered, so an older dialog still on
		// screen is not taken for the new one; the cast fails if the app shows something other
		// than an AlertDialog.
		Dialog before = ShadowDialog.getLatestDialog();
		view.performClick();
		waitFor(() -> ShadowDialog.getLatestDialog() != before && ShadowDialog.getLatestDialog().isShowing());
		return (AlertDialog) ShadowDialog.getLatestDialog();
	}

	@Test
	public void locationInChatIsSentAndOpensTheMap() throws Exception {
		String bea = member("bea", "pw", NEAR), ana = member("ana", "pw", HERE);
		TheyFragment they = premiumChatWithBea();
		// Confirming the location dialog's positive button sends the place as a chat.
		clickForDialog(they.getView().findViewById(R.id.ImageButton_SendLocation)).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		waitForBackend(() -> chats(bea, ana).length() == 1);
		// The stored text is HERE placed between >>LOC: and <<.
		assertEquals(">>LOC:" + HERE + "<<", chats(bea, ana).getJSONObject(0).getString("chat_text"));

		ListView list = (ListView) they.getView().findViewById(R.id.ListView_Chat);
		row(list, ">>LOC:");
		tap(list, ">>LOC:");
		// Tapping a location bubble starts Map for a result with flag 2, while a picture bubble
		// starts Photo with flag 1.
		Intent intent = shadowOf(home).getNextStartedActivityForResult().intent;
		assertEquals(2, intent.getIntExtra("flag", 0));
		Map map = open(Map.class, intent);
		GoogleMap googleMap = ((SupportMapFragment) map.getSupportFragmentManager().findFragmentById(R.id.map)).getMap();
		// Marker 1 holds the shared place; its latitude and longitude are joined with a comma so
		// they can be compared as text.
		LatLng shared = googleMap.getMarkers().get(1).getPosition();
		assertEquals("40.4168,-3.7038", shared.latitude + "," + shared.longitude);
	}

	@Test
	public void pictureInChatIsUploadedAndOpensInPhoto() throws Exception {
		String bea = member("bea", "pw", NEAR), ana = member("ana", "pw", HERE);
		// bea sent a picture that the server no longer keeps
		chat(bea, ana, ">>IMG:gone.png<<");
		// The expired picture is sent before login, so once the new picture is stored it is at
		// index 1 and the new one at index 0.
		TheyFragment they = premiumChatWithBea();
		// Item 1 of the picture dialog leads to the two activity results answered below.
		shadowOf(clickForDialog(they.getView().findViewById(R.id.ImageButton_SendImage))).clickOnItem(1);
		// The gallery and the editor answer with a picture
		File picture = File.createTempFile("picture", ".png");
		try (FileOutputStream out = new FileOutputStream(picture)) {
			Bitmap.createBitmap(600, 400, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		Intent picked = new Intent().setData(Uri.fromFile(picture));
		// The same picked intent answers both started activities, in the order they were started.
		shadowOf(home).receiveResult(shadowOf(home).getNextStartedActivityForResult().intent, Activity.RESULT_OK, picked);
		shadowOf(home).receiveResult(shadowOf(home).getNextStartedActivityForResult().intent, Activity.RESULT_OK, picked);
		waitForBackend(() -> chats(bea, ana).length() == 2);
		String text = chats(bea, ana).getJSONObject(0).getString("chat_text");
		// The name must be 36 uppercase hex digits and dashes, the shape of a UUID string,
		// followed by .png.
		assertTrue(text, text.matches(">>IMG:[0-9A-F-]{36}\\.png<<"));

		ListView list = (ListView) they.getView().findViewById(R.id.ListView_Chat);
		row(list, text);
		tap(list, text);
		// Photo is started without a result, so getNextStartedActivity is used here instead of the
		// ForResult variant.
		Intent intent = shadowOf(home).getNextStartedActivity();
		assertEquals(1, intent.getIntExtra("flag", 0));
		Photo photo = open(Photo.class, intent);
		// The loading view disappears once the download has finished, whether it succeeded or
		// failed.
		waitFor(() -> photo.findViewById(R.id.loading) != null && photo.findViewById(R.id.loading).getVisibility() == View.GONE);
		ImageView image = (ImageView) photo.findViewById(R.id.image);
		// the picture, not the failure image
		assertNotEquals(R.drawable.ic_person_gray, shadowOf(image.getDrawable()).getCreatedFromResId());

		// Her expired picture shows dialog 26, whose OK closes Photo
		tap(list, "gone.png");
		// The gone.png bubble opens a second Photo for a file that the server no longer holds.
		Photo expired = open(Photo.class, shadowOf(home).getNextStartedActivity());
		waitFor(() -> dialog(expired) != null);
		AlertDialog notice = (AlertDialog) dialog(expired).getDialog();
		assertEquals(home.getString(R.string.expire_image), shadowOf(notice).getMessage().toString());
		notice.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		waitFor(() -> expired.isFinishing());
	}

	@Test
	public void chatRefusedByTheBackendShowsTheError() throws Exception {
		String bea = member("bea", "pw", NEAR);
		member("ana", "pw", HERE);
		TheyFragment they = premiumChatWithBea();
		// Marking bea inactive after the chat is open makes the next send fail on the backend.
		post("setUserInactive.php", "userGUID", bea);
		((EditText) they.getView().findViewById(R.id.EditText_Chat)).setText("sigues?");
		AlertDialog error = clickForDialog(they.getView().findViewById(R.id.ImageButton_SendChat));
		// A refused send shows the generic error text.
		assertEquals(home.getString(R.string.error_general), shadowOf(error).getMessage().toString());
	}

	/** Opens VideoCapture as Home starts it, on a device with one camera whose preview surface comes up. */
	private static VideoCapture camera(Intent intent) {
		// Registers a low-quality profile and camera 0, then opens VideoCapture and fires its
		// surface callbacks by hand, because no real surface is created here.
		ShadowCamcorderProfile.addProfile(0, CamcorderProfile.QUALITY_LOW,
				ShadowCamcorderProfile.createProfile(15, 1, 2, 1000000, 15, 176, 144, 2, 1, 12200, 8000, 1));
		ShadowCamera.addCameraInfo(0, new Camera.CameraInfo());
		VideoCapture video = open(VideoCapture.class, intent);
		ShadowSurfaceView.FakeSurfaceHolder surface = shadowOf((SurfaceView) video.findViewById(R.id.CameraView)).getFakeSurfaceHolder();
		// Each callback gets surfaceCreated and then surfaceChanged at 480 by 800.
		for (SurfaceHolder.Callback callback : surface.getCallbacks()) {
			callback.surfaceCreated(surface);
			callback.surfaceChanged(surface, 0, 480, 800);
		}
		return video;
	}

	/** Where the recorder writes: the newest temporary video on the external storage. */
	private static File recording() {
		// Only files whose names start with videocapture are compared by lastModified; because the
		// test is >=, a tie goes to the one listed later, and with no such file the result is
		// null.
		File newest = null;
		for (File f : Environment.getExternalStorageDirectory().listFiles())
			if (f.getName().startsWith("videocapture") && (newest == null || f.lastModified() >= newest.lastModified()))
				newest = f;
		return newest;
	}

	@Test
	public void videoInChatIsRecordedSentAndPlayed() throws Exception {
		String bea = member("bea", "pw", NEAR), ana = member("ana", "pw", HERE);
		TheyFragment they = premiumChatWithBea();
		shadowOf(clickForDialog(they.getView().findViewById(R.id.ImageButton_SendVideo))).clickOnItem(0);
		Intent record = shadowOf(home).getNextStartedActivityForResult().intent;
		VideoCapture video = camera(record);
		// Rec starts recording. The file is written directly afterwards so the upload has known
		// content to compare.
		video.findViewById(R.id.RelativeLayout_Rec).performClick();
		Files.write(recording().toPath(), "a short film".getBytes());
		video.findViewById(R.id.RelativeLayout_Stop).performClick();
		video.findViewById(R.id.ImageButton_sendVideo).performClick();
		// Sending finishes VideoCapture straight away; its result code and intent are passed back
		// to Home by hand.
		assertTrue(video.isFinishing());
		shadowOf(home).receiveResult(record, shadowOf(video).getResultCode(), shadowOf(video).getResultIntent());

		waitForBackend(() -> chats(bea, ana).length() == 1);
		String text = chats(bea, ana).getJSONObject(0).getString("chat_text");
		assertTrue(text, text.matches(">>VID:[0-9A-F-]{36}\\.mp4<<"));
		// substring(6, length - 2) removes the 6 characters of >>VID: and the closing <<; for
		// example, >>VID:X.mp4<< gives X.mp4.
		String url = "http://203.0.113.10/rivendel/chat_videos/" + text.substring(6, text.length() - 2);
		// The uploaded file is read back from the server and must hold exactly the bytes written
		// above.
		try (InputStream in = new URL(url).openStream()) {
			assertEquals("a short film", new String(in.readAllBytes()));
		}
		ListView list = (ListView) they.getView().findViewById(R.id.ListView_Chat);
		row(list, text);
		tap(list, text);
		// Tapping the video bubble hands its URL to a viewer with type video/mp4.
		Intent play = shadowOf(home).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, play.getAction());
		assertEquals("video/mp4", play.getType());
		assertEquals(url, play.getDataString());
	}

	@Test
	public void videoLimitDialogSendsOrDiscards() {
		// The intent is built here rather than by Home, so the result is read only from
		// VideoCapture.
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), VideoCapture.class);
		// NEGATIVE runs first and POSITIVE second, and each round opens a new VideoCapture through
		// camera().
		for (int button : new int[] { AlertDialog.BUTTON_NEGATIVE, AlertDialog.BUTTON_POSITIVE }) {
			VideoCapture video = camera(intent);
			video.findViewById(R.id.RelativeLayout_Rec).performClick();
			// The recorder reaches 15 s or 1.5 MB
			MediaRecorder recorder = ReflectionHelpers.getField(video, "recorder");
			// The private recorder field is read by reflection to reach its shadow's info
			// listener; firing it with MAX_DURATION_REACHED brings up the limit dialog.
			shadowOf(recorder).getInfoListener().onInfo(recorder, MediaRecorder.MEDIA_RECORDER_INFO_MAX_DURATION_REACHED, 0);
			waitFor(() -> dialog(video) != null);
			((AlertDialog) dialog(video).getDialog()).getButton(button).performClick();
			waitFor(() -> video.isFinishing());
			// OK sends the recording back to Home; Cancel discards it
			Intent result = shadowOf(video).getResultIntent();
			// OK returns the recorder's output path as videoPath; Cancel leaves no result intent
			// at all.
			if (button == AlertDialog.BUTTON_POSITIVE)
				assertEquals(shadowOf(recorder).getOutputPath(), result.getStringExtra("videoPath"));
			else
				assertEquals(null, result);
		}
		VideoCapture video = camera(intent);
		// Discarding without recording also finishes with no result.
		video.findViewById(R.id.ImageButton_discardVideo).performClick();
		assertTrue(video.isFinishing());
		assertEquals(null, shadowOf(video).getResultIntent());

		// with two cameras she turns to the other one: that is the one that records
		ShadowCamera.addCameraInfo(1, new Camera.CameraInfo());
		// A second camera is added; camera 0 is still registered by camera().
		VideoCapture front = camera(intent);
		front.findViewById(R.id.ImageButton_ChangeCamera).performClick();
		front.findViewById(R.id.RelativeLayout_Rec).performClick();
		MediaRecorder recorder = ReflectionHelpers.getField(front, "recorder");
		// After ChangeCamera, the camera handed to the recorder must be the same object as the
		// activity's current camera field.
		assertSame(ReflectionHelpers.getField(front, "camera"), shadowOf(recorder).getCamera());
	}

	/** Messages of a member with a partner as the backend holds them, newest first. */
	private static JSONArray messages(String me, String partner) throws Exception {
		// Fetches the first page only, with the newest message at index 0.
		return post("getMessagesBetween.php", "userGUID", me, "partnerGUID", partner, "currentOffset", "0").getJSONArray("message_list");
	}

	/** A downward pull on a list that is at its top. */
	private static void pull(View list) {
		// Presses at y 10, moves to y 900 and lifts: an 890 px drag with event times 0, 10 and 20.
		list.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 10, 0));
		list.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_MOVE, 10, 900, 0));
		list.dispatchTouchEvent(MotionEvent.obtain(0, 20, MotionEvent.ACTION_UP, 10, 900, 0));
	}

	@Test
	public void messagesAreSentReadRefreshedAndPaged() throws Exception {
		String bea = member("bea", "pw", NEAR), ana = member("ana", "pw", HERE);
		// i from 0 to 15 gives m a to m p. Even values of i are sent by bea and odd ones by ana,
		// so m p (i 15) is ana's and m o (i 14) is bea's.
		for (int i = 0; i < 16; i++)
			post("sendMessage.php", "userGUID", i % 2 == 0 ? bea : ana, "partnerGUID", i % 2 == 0 ? ana : bea, "message", "m " + (char) ('a' + i));
		home = logIn("ana", "pw");
		TheyFragment they = openProfile("bea");
		tab(they, 3);
		ListView list = (ListView) they.getView().findViewById(R.id.ListView_PullToRefreshMsg);
		row(list, "m p");
		// m a, the oldest message, is not on the first page. The read check below uses index 1,
		// which is m o, bea's newest message.
		assertEquals(-1, at(list, "m a"));
		// Showing the tab marks bea's messages read
		waitForBackend(() -> messages(bea, ana).getJSONObject(1).getInt("is_readed") == 1);
		// At the bottom the older page loads
		shadowOf(list).getOnScrollListener().onScroll(list, 0, list.getCount(), list.getCount());
		row(list, "m a");

		((EditText) they.getView().findViewById(R.id.EditText_Msg)).setText("hola bea");
		they.getView().findViewById(R.id.ImageButton_SendMsg).performClick();
		// Index 0 must become ana's new text once the send is stored.
		waitForBackend(() -> messages(bea, ana).getJSONObject(0).getString("message_text").equals("hola bea"));
		row(list, "hola bea");
		// The send's loading dialog must close before the pull.
		waitLoaded();

		// This message is sent behind the app's back, so only the pull can bring it in.
		post("sendMessage.php", "userGUID", bea, "partnerGUID", ana, "message", "contesta");
		pull(list);
		row(list, "contesta");
		// Index 0 is contesta, which the refreshed list must mark read.
		waitForBackend(() -> messages(bea, ana).getJSONObject(0).getInt("is_readed") == 1);
	}

	@Test
	public void messagesPastTheLimitOfferTheSubscriptions() throws Exception {
		String bea = member("bea", "pw", NEAR), ana = member("ana", "pw", HERE);
		// Ten messages from ana to bea are sent first, so the eleventh one is refused.
		for (int i = 0; i < 10; i++)
			post("sendMessage.php", "userGUID", ana, "partnerGUID", bea, "message", "m " + i);
		home = logIn("ana", "pw");
		TheyFragment they = openProfile("bea");
		tab(they, 3);
		((EditText) they.getView().findViewById(R.id.EditText_Msg)).setText("una mas");
		AlertDialog limit = clickForDialog(they.getView().findViewById(R.id.ImageButton_SendMsg));
		assertEquals(home.getString(R.string.messages_limit), shadowOf(limit).getMessage().toString());
		// The backend still holds 10, so the refused message was not stored.
		assertEquals(10, messages(bea, ana).length());
		limit.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		waitFor(() -> current() instanceof UserFragment && current().getView() != null);
		// OK leads to the subscriptions tab, index 2.
		assertEquals(2, ((UserFragment) current()).tabs.getCurrentTab());
		((UserFragment) current()).cancelTimer();
	}

	/** The unread badge of a member's cell in a conversations grid ("" when none shows). */
	private String badge(String name) {
		GridView grid = (GridView) current().getView().findViewById(R.id.GridView_UserList);
		waitFor(() -> cell(grid, name) != null);
		TextView badge = (TextView) cell(grid, name).findViewById(R.id.View_Chat);
		// A hidden badge reads as empty even if it still holds old text.
		return badge.getVisibility() == View.VISIBLE ? badge.getText().toString() : "";
	}

	/** Hides a conversation: the action bar's edit button, a tap on her cell, the action mode's delete. */
	private void hide(String name) {
		// The delete action lives in the window's decor view rather than the fragment's view, so
		// it is looked up there after the cell tap.
		actionBarButton(home, R.id.ImageButton_Edit).performClick();
		GridView grid = (GridView) current().getView().findViewById(R.id.GridView_UserList);
		View cell = cell(grid, name);
		grid.performItemClick(cell, grid.getPositionForView(cell), 0);
		waitFor(() -> home.getWindow().getDecorView().findViewById(R.id.cab_action_delete) != null);
		home.getWindow().getDecorView().findViewById(R.id.cab_action_delete).performClick();
		// The cell disappearing from the grid marks that the hiding is done.
		waitFor(() -> cell(grid, name) == null);
	}

	@Test
	public void chatConversationsArePremiumAndHideUntilANewerChat() throws Exception {
		String bea = member("bea", "pw", NEAR), cora = member("cora", "pw", NEAR), ana = member("ana", "pw", HERE);
		// 19 other members each send ana a chat, so together with bea and cora she has 21
		// conversations.
		for (int i = 0; i < 19; i++)
			chat(member("m" + i, "pw", NEAR), ana, "hey");
		chat(bea, ana, "uno");
		chat(bea, ana, "dos");
		chat(cora, ana, "hola");
		home = logIn("ana", "pw");
		// Before premium, the Chats menu leads to the subscriptions tab.
		menu(R.id.TextView_MenuChats);
		waitFor(() -> current() instanceof UserFragment && current().getView() != null);
		assertEquals(2, ((UserFragment) current()).tabs.getCurrentTab());
		((UserFragment) current()).cancelTimer();
		IabHelper.setPaidForTest(true);
		home.inappYear();
		waitFor(() -> home.getMyProfile().isPremium == 1);
		IabHelper.setPaidForTest(false);

		menu(R.id.TextView_MenuChats);
		// bea sent two chats and cora one, hence 2 and 1.
		assertEquals("2", badge("bea"));
		assertEquals("1", badge("cora"));
		// The scheme recorded for the conversations request must be https.
		assertEquals("https", scheme("getChatConversations.php"));
		// a full page of 21, then an empty one: the conversations stay
		GridView grid = (GridView) current().getView().findViewById(R.id.GridView_UserList);
		// Selecting position 20, the last of 21, reaches the end of the grid and asks for the next
		// page, which comes back empty.
		grid.setSelection(20);
		waitFor(() -> true);
		answerTasks();
		waitFor(() -> true);
		// The empty page must not hide or clear the grid: it still holds 21.
		assertEquals(View.VISIBLE, grid.getVisibility());
		assertEquals(21, grid.getCount());
		grid.setSelection(0);
		waitFor(() -> true);
		// A tap opens her chat tab straight away
		TheyFragment they = openProfile("bea");
		// No tab is chosen here: coming from the chat conversations, the profile opens on its chat
		// list.
		ListView list = (ListView) they.getView().findViewById(R.id.ListView_Chat);
		row(list, "dos");
		// Showing dos, bea's newest chat, marks it read.
		waitForBackend(() -> chats(bea, ana).getJSONObject(0).getInt("is_readed") == 1);

		menu(R.id.TextView_MenuChats);
		// Once read, the cell shows no badge.
		assertEquals("", badge("bea"));
		hide("bea");
		menu(R.id.TextView_MenuChats);
		// Waiting for cora's cell shows that the grid has reloaded before bea's absence is
		// checked.
		badge("cora");
		assertEquals(null, cell((GridView) current().getView().findViewById(R.id.GridView_UserList), "bea"));
		// A chat newer than the hiding brings bea back with a badge of 1.
		chat(bea, ana, "sigo aqui");
		menu(R.id.TextView_MenuChats);
		assertEquals("1", badge("bea"));
	}

	@Test
	public void messageConversationsShowUnreadAndHideUntilANewerMessage() throws Exception {
		String bea = member("bea", "pw", NEAR), cora = member("cora", "pw", NEAR), ana = member("ana", "pw", HERE);
		post("sendMessage.php", "userGUID", bea, "partnerGUID", ana, "message", "uno");
		post("sendMessage.php", "userGUID", bea, "partnerGUID", ana, "message", "dos");
		post("sendMessage.php", "userGUID", cora, "partnerGUID", ana, "message", "hola");
		home = logIn("ana", "pw");
		menu(R.id.TextView_MenuMessages);
		// bea sent two messages and cora one.
		assertEquals("2", badge("bea"));
		assertEquals("1", badge("cora"));
		// A tap opens her messages tab, which marks them read
		TheyFragment they = openProfile("bea");
		// The profile opens on its messages list.
		row((ListView) they.getView().findViewById(R.id.ListView_PullToRefreshMsg), "dos");
		waitForBackend(() -> messages(bea, ana).getJSONObject(0).getInt("is_readed") == 1);

		menu(R.id.TextView_MenuMessages);
		assertEquals("", badge("bea"));
		hide("bea");
		menu(R.id.TextView_MenuMessages);
		// Waiting for cora's cell makes sure the grid has reloaded before bea's absence is
		// checked.
		badge("cora");
		assertEquals(null, cell((GridView) current().getView().findViewById(R.id.GridView_UserList), "bea"));
		post("sendMessage.php", "userGUID", bea, "partnerGUID", ana, "message", "sigo aqui");
		menu(R.id.TextView_MenuMessages);
		// A message newer than the hiding brings the conversation back with one unread message.
		assertEquals("1", badge("bea"));
	}
}
