package es.com.velsator.android.xtatus_lesbian.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.support.v4.app.Fragment;
import android.widget.ImageView;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.android.vending.billing.IabHelper;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;

import java.io.File;
import java.io.FileOutputStream;

import org.json.JSONArray;
import org.junit.After;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowView;

import es.com.velsator.android.xtatus_lesbian.core.activities.Home;
import es.com.velsator.android.xtatus_lesbian.core.activities.Map;
import es.com.velsator.android.xtatus_lesbian.core.activities.Photo;
import es.com.velsator.android.xtatus_lesbian.core.fragments.TheyFragment;
import es.com.velsator.android.xtatus_lesbian.core.fragments.UserFragment;

public class ChatTest extends JobTest {

	private Home home;

	@After
	public void stopPolling() {
		IabHelper.setPaidForTest(false);
		if (home != null && current() instanceof TheyFragment)
			((TheyFragment) current()).cancelTimer();
	}

	private Fragment current() {
		return home.getSupportFragmentManager().findFragmentById(R.id.layout);
	}

	/** Taps a member in a grid (people around, conversations) and waits for her profile. */
	private TheyFragment openProfile(String name) {
		GridView grid = (GridView) current().getView().findViewById(R.id.GridView_UserList);
		waitFor(() -> cell(grid, name) != null);
		View cell = cell(grid, name);
		grid.performItemClick(cell, grid.getPositionForView(cell), 0);
		waitFor(() -> current() instanceof TheyFragment && current().getView() != null);
		waitLoaded();
		return (TheyFragment) current();
	}

	/** Waits until the app's progress dialog (a modal "loading") is gone. */
	private static void waitLoaded() {
		waitFor(() -> ShadowDialog.getLatestDialog() == null || !ShadowDialog.getLatestDialog().isShowing());
	}

	private static View cell(GridView grid, String name) {
		for (int i = 0; i < grid.getChildCount(); i++) {
			TextView user = (TextView) grid.getChildAt(i).findViewById(R.id.TextView_User);
			if (user != null && user.getText().toString().equals(name))
				return grid.getChildAt(i);
		}
		return null;
	}

	private static void tab(TheyFragment they, int index) {
		they.tabs.getTabWidget().getChildTabViewAt(index).performClick();
	}

	/** Opens a side-menu entry. */
	private void menu(int entry) {
		actionBarButton(home, R.id.ImageButton_Menu).performClick();
		home.findViewById(entry).performClick();
		waitFor(() -> current() != null && current().getView() != null);
	}

	/** Position of the newest row of a list (chat bubbles, messages) that shows this text, or -1. */
	private static int at(ListView list, String text) {
		for (int i = list.getCount() - 1; i >= 0; i--)
			if (text(row(list, i)).contains(text))
				return i;
		return -1;
	}

	/** A row's text; a chat bubble keeps it (its marker for a place, picture or video) even when it shows a thumbnail. */
	private static String text(View row) {
		TextView chat = (TextView) row.findViewById(R.id.TextView_TextUserChat);
		return chat != null ? chat.getText().toString() : ShadowView.innerText(row);
	}

	/** The row as the list draws it at that position. */
	private static View row(ListView list, int position) {
		return list.getAdapter().getView(position, null, list);
	}

	/** Waits for a row with this text and returns it. */
	private static View row(ListView list, String text) {
		waitFor(() -> at(list, text) >= 0);
		return row(list, at(list, text));
	}

	private static void tap(ListView list, String text) {
		int position = at(list, text);
		list.performItemClick(row(list, position), position, 0);
	}

	/** Chats of a member with a partner as the backend holds them, newest first. */
	private static JSONArray chats(String me, String partner) throws Exception {
		return post("getChatsBetween.php", "userGUID", me, "partnerGUID", partner, "currentOffset", "0").getJSONArray("chat_list");
	}

	private static void chat(String from, String to, String text) throws Exception {
		post("sendChat.php", "userGUID", from, "receiverGUID", to, "message", text, "messageGUID", java.util.UUID.randomUUID().toString());
	}

	@Test
	public void liveChatNeedsPremiumThenSendsReadsAndPolls() throws Exception {
		String bea = member("bea", "pw", NEAR), ana = member("ana", "pw", HERE);
		for (int i = 1; i <= 17; i++)
			chat(bea, ana, "hola " + (char) ('a' + i));
		home = logIn("ana", "pw");
		tab(openProfile("bea"), 2);
		// Not premium: the chat tab sends her to the subscriptions, where she buys a year
		waitFor(() -> current() instanceof UserFragment && current().getView() != null);
		UserFragment shop = (UserFragment) current();
		assertEquals(2, shop.tabs.getCurrentTab());
		IabHelper.setPaidForTest(true);
		((android.widget.RadioButton) shop.getView().findViewById(R.id.RadioButton_OneYear)).setChecked(true);
		shop.getView().findViewById(R.id.Button_Buy).performClick();
		waitFor(() -> home.getMyProfile().isPremium == 1);
		shop.cancelTimer();

		menu(R.id.TextView_MenuXtaters);
		TheyFragment they = openProfile("bea");
		tab(they, 2);
		ListView list = (ListView) they.getView().findViewById(R.id.ListView_Chat);
		row(list, "hola r");
		assertEquals(-1, at(list, "hola c"));
		// At the top of the list the older chats load
		shadowOf(list).getOnScrollListener().onScrollStateChanged(list, 0);
		row(list, "hola b");
		waitLoaded();

		EditText text = (EditText) they.getView().findViewById(R.id.EditText_Chat);
		text.setText("que tal");
		they.getView().findViewById(R.id.ImageButton_SendChat).performClick();
		waitFor(() -> { try { return chats(bea, ana).getJSONObject(0).getString("chat_text").equals("que tal"); } catch (Exception e) { throw new RuntimeException(e); } });
		// She read bea's chats by showing them; bea reads hers and the tab shows the second tick
		assertEquals(1, chats(bea, ana).getJSONObject(1).getInt("is_readed"));
		post("setChatsAsReadedForConversation.php", "userGUID", bea, "partnerGUID", ana);
		row(list, "que tal");
		waitFor(() -> row(list, at(list, "que tal")).findViewById(R.id.ImageView_Tick2).getVisibility() == View.VISIBLE);
		// The tab polls: bea's new chat shows up
		chat(bea, ana, "adios");
		row(list, "adios");
	}

	/** Logs ana in, makes her premium through Home's purchase (the buy button's call) and opens her chat with bea. */
	private TheyFragment premiumChatWithBea() {
		home = logIn("ana", "pw");
		IabHelper.setPaidForTest(true);
		home.inappYear();
		waitFor(() -> home.getMyProfile().isPremium == 1);
		menu(R.id.TextView_MenuXtaters);
		TheyFragment they = openProfile("bea");
		tab(they, 2);
		return they;
	}

	/** Clicks a view and returns the dialog that the app shows for it. */
	private static AlertDialog clickForDialog(View view) {
		Dialog before = ShadowDialog.getLatestDialog();
		view.performClick();
		waitFor(() -> ShadowDialog.getLatestDialog() != before && ShadowDialog.getLatestDialog().isShowing());
		return (AlertDialog) ShadowDialog.getLatestDialog();
	}

	@Test
	public void locationInChatIsSentAndOpensTheMap() throws Exception {
		String bea = member("bea", "pw", NEAR), ana = member("ana", "pw", HERE);
		TheyFragment they = premiumChatWithBea();
		clickForDialog(they.getView().findViewById(R.id.ImageButton_SendLocation)).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		waitFor(() -> { try { return chats(bea, ana).length() == 1; } catch (Exception e) { throw new RuntimeException(e); } });
		assertEquals(">>LOC:" + HERE + "<<", chats(bea, ana).getJSONObject(0).getString("chat_text"));

		ListView list = (ListView) they.getView().findViewById(R.id.ListView_Chat);
		row(list, ">>LOC:");
		tap(list, ">>LOC:");
		Intent intent = shadowOf(home).getNextStartedActivityForResult().intent;
		assertEquals(2, intent.getIntExtra("flag", 0));
		Map map = open(Map.class, intent);
		GoogleMap googleMap = ((SupportMapFragment) map.getSupportFragmentManager().findFragmentById(R.id.map)).getMap();
		LatLng shared = googleMap.getMarkers().get(1).getPosition();
		assertEquals("40.4168,-3.7038", shared.latitude + "," + shared.longitude);
	}

	@Test
	public void pictureInChatIsUploadedAndOpensInPhoto() throws Exception {
		String bea = member("bea", "pw", NEAR), ana = member("ana", "pw", HERE);
		TheyFragment they = premiumChatWithBea();
		shadowOf(clickForDialog(they.getView().findViewById(R.id.ImageButton_SendImage))).clickOnItem(1);
		// The gallery and the editor answer with a picture
		File picture = File.createTempFile("picture", ".png");
		try (FileOutputStream out = new FileOutputStream(picture)) {
			Bitmap.createBitmap(600, 400, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		Intent picked = new Intent().setData(Uri.fromFile(picture));
		shadowOf(home).receiveResult(shadowOf(home).getNextStartedActivityForResult().intent, Activity.RESULT_OK, picked);
		shadowOf(home).receiveResult(shadowOf(home).getNextStartedActivityForResult().intent, Activity.RESULT_OK, picked);
		waitFor(() -> { try { return chats(bea, ana).length() == 1; } catch (Exception e) { throw new RuntimeException(e); } });
		String text = chats(bea, ana).getJSONObject(0).getString("chat_text");
		assertTrue(text, text.matches(">>IMG:[0-9A-F-]{36}\\.png<<"));

		ListView list = (ListView) they.getView().findViewById(R.id.ListView_Chat);
		row(list, text);
		tap(list, text);
		Intent intent = shadowOf(home).getNextStartedActivity();
		assertEquals(1, intent.getIntExtra("flag", 0));
		Photo photo = open(Photo.class, intent);
		waitFor(() -> photo.findViewById(R.id.loading) != null && photo.findViewById(R.id.loading).getVisibility() == View.GONE);
		ImageView image = (ImageView) photo.findViewById(R.id.image);
		// the picture, not the failure image
		assertNotEquals(R.drawable.ic_person_gray, shadowOf(image.getDrawable()).getCreatedFromResId());

		// A picture that the server no longer keeps has expired: dialog 26, whose OK closes Photo
		Photo expired = open(Photo.class, new Intent(home, Photo.class).putExtra("flag", 1).putExtra("imageURL", "gone.png"));
		waitFor(() -> dialog(expired) != null);
		((AlertDialog) dialog(expired).getDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		waitFor(() -> expired.isFinishing());
	}
}
