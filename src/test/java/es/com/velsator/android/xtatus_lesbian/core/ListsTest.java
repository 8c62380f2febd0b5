package es.com.velsator.android.xtatus_lesbian.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import org.json.JSONObject;
import org.junit.Test;

import es.com.velsator.android.xtatus_lesbian.core.activities.Home;

public class ListsTest extends JobTest {

	@Test
	public void unlikesOneAndSeveralFromPeopleILike() throws Exception {
		String me = member("ana", "secret", HERE);
		for (int i = 0; i < 40; i++)
			post("setUserLike.php", "userGUID", me, "likedUserGUID", member("m" + i, "x", NEAR));
		Home home = logIn("ana", "secret");
		ListView list = open(home, R.id.TextView_MenuILike, R.id.ListView_Users, 39);
		list.setSelection(38);
		waitFor(() -> list.getCount() == 40);

		actionBarButton(home, R.id.ImageButton_Edit).performClick();
		click(list, 0);
		actionItem(home, R.id.cab_action_delete);
		waitFor(() -> list.getCount() == 39);
		assertEquals(39, likes(me));

		actionBarButton(home, R.id.ImageButton_Edit).performClick();
		click(list, 0);
		click(list, 1);
		actionItem(home, R.id.cab_action_delete);
		waitFor(() -> list.getCount() == 37);
		assertEquals(37, likes(me));
	}

	private static int likes(String guid) throws Exception {
		return post("getListILike.php", "userGUID", guid, "currentOffset", "0").getJSONArray("users").length();
	}

	/** Opens a side-menu entry and waits for the list of the new screen to hold rows. */
	private static ListView open(Home home, int entry, int listId, int rows) {
		actionBarButton(home, R.id.ImageButton_Menu).performClick();
		home.findViewById(entry).performClick();
		waitFor(() -> home.findViewById(listId) != null && ((ListView) home.findViewById(listId)).getCount() == rows);
		return (ListView) home.findViewById(listId);
	}

	private static void click(ListView list, int position) {
		waitFor(() -> list.getChildCount() > position - list.getFirstVisiblePosition());
		list.performItemClick(list.getChildAt(position - list.getFirstVisiblePosition()), position, list.getItemIdAtPosition(position));
	}

	/** Clicks an item of the contextual action bar. */
	private static void actionItem(Home home, int id) {
		waitFor(() -> home.getWindow().getDecorView().findViewById(id) != null);
		home.getWindow().getDecorView().findViewById(id).performClick();
	}
}
