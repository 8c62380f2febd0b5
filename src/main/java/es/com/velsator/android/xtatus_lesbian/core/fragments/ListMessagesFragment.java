/*
 * Shows the user's message conversations in a grid, loading them from the server in pages and
 * hiding the ones the user has deleted on the device. onActivityCreated finds the views, sets the
 * tap handler and requests the first page at offset 0. fillList takes each page, writes every
 * profile and its images into the local SQLite cache, drops the conversations hidden by a stored
 * deletion record and appends the rest to listItems, which the adapter displays. A scroll listener
 * asks for the next page at the current list size. A contextual action mode lets the user pick
 * conversations and record them as deleted. setListMessagesListener must be called before
 * onActivityCreated, which calls the listener without a null check.
 */
package es.com.velsator.android.xtatus_lesbian.core.fragments;

import android.app.Activity;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.actionbarsherlock.app.SherlockFragment;
import com.actionbarsherlock.view.ActionMode;
import com.actionbarsherlock.view.MenuInflater;

import es.com.velsator.android.xtatus_lesbian.core.R;
import es.com.velsator.android.xtatus_lesbian.core.activities.Home;
import es.com.velsator.android.xtatus_lesbian.core.auxiliar.GridChatMsg;
import es.com.velsator.android.xtatus_lesbian.core.auxiliar.Methods;
import es.com.velsator.android.xtatus_lesbian.core.database.SQLiteHelper;
import es.com.velsator.android.xtatus_lesbian.core.responseServer.UserProfile;
import es.com.velsator.android.xtatus_lesbian.core.server.GetListsTask;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class ListMessagesFragment extends SherlockFragment {

	private static final String LOGTAG = "LogsAndroid";

	Activity activity;
	FragmentActivity fragmentActivity;

	// Database
	SQLiteDatabase db;
	SQLiteHelper usdbh;
	Cursor cursor;

	// Objects
	UserProfile myProfile;

	// XML Elements
	private TextView tv_emptyList;
	private ImageView iv_emptyList;
	private GridView gv_messages;

	// Adapter
	private GridChatMsg adapter;

	// Lists
	private ArrayList<UserProfile> listItems = new ArrayList<UserProfile>();

	// Boolean
	private boolean more_items = true;
	/**
	 * Set to true when a scroll starts a page request, and set back to false only by fillList once
	 * the adapter exists, so a second request cannot start while one is pending.
	 */
	private boolean flag_loading = false;
	/**
	 * True only between activateMultipleSelection and onDestroyActionMode; while it is true, taps
	 * toggle a selection instead of opening the conversation.
	 */
	private boolean isSelectable = false;

	/**
	 * Holds each selected profile with the conversation timestamp it had when tapped. The keys are
	 * the same objects held in listItems, so the delete action can look them up by indexOf.
	 */
	private HashMap<UserProfile, Long> deletedConversations = new HashMap<UserProfile, Long>();
	/**
	 * Given to the adapter when fillList creates it; the click handler works through
	 * adapter.getSelectedIds() instead.
	 */
	public ArrayList<Integer> selectedIds = new ArrayList<Integer>();

	/**
	 * Reset for each result in fillList, and set when a stored deletion record covers that
	 * conversation.
	 */
	private boolean isDeleted;


	// Action Bar
	private ActionMode mMode;

	/**
	 * Implemented by the host: buttonsActionBarMessages runs once on first creation, and
	 * onUserSelected receives the tapped profile together with the constant 3.
	 */
	public interface ListMessagesListener {
		public void buttonsActionBarMessages();
		public void onUserSelected(UserProfile profile, int index);
	}

	private ListMessagesListener listMessagesListener;

	@Override
	public View onCreateView(final LayoutInflater inflater, final ViewGroup vG, final Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.grid_listmenu, vG, false);
		return rootView;
	}

	/**
	 * Set-up runs only on a fresh start; when there is saved state, the views, listeners and first
	 * request are not set up here.
	 */
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		if (savedInstanceState == null) {

			activity = getActivity();
			fragmentActivity = getActivity();

			listItems.clear();
			adapter = null;

			if (activity instanceof Home) {
				final Home homeActivity = (Home) activity;
				myProfile = homeActivity.getMyProfile();
			}

			// ActionBar buttons
			listMessagesListener.buttonsActionBarMessages();

			// XML Elements
			tv_emptyList = (TextView) getView ().findViewById (R.id.TextView_EmptyList);
			iv_emptyList = (ImageView) getView ().findViewById (R.id.ImageView_EmptyList);
			gv_messages = (GridView) getView ().findViewById (R.id.GridView_UserList);

			// onClickListener
			gv_messages.setOnItemClickListener (new OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View itemView,
						int position, long arg3) {

					// In normal mode a tap opens the conversation through the listener; in
					// selection mode it flips the cell's selected state.
					if (!isSelectable) {
						if (listMessagesListener != null) {
							final UserProfile user = listItems.get(position);
							listMessagesListener.onUserSelected(user, 3);
						}
					}
					else {

						// Gets the Timestamp of the conversation with that user
						
						if (deletedConversations.containsKey(listItems.get(position))) {
							deletedConversations.remove(listItems.get(position));
						}
						else {
							// Keeps the timestamp seen at selection time so that deletion can
							// later check the conversation has not changed since.
							deletedConversations.put(listItems.get(position), listItems.get(position).timestamp);
						}

						// This local list hides the field of the same name; it is the adapter's
						// own selection list that is changed here.
						ArrayList<Integer> selectedIds = adapter.getSelectedIds();

						Integer p = new Integer(position);
						if (selectedIds.contains(p)) {
							selectedIds.remove(p);
						}
						else {
							selectedIds.add(p);
						}

						// Rebinds the tapped cell so its selected look updates at once.
						adapter.getView(position, itemView, parent);
						// Starts the action mode on the first selecting tap; invalidate makes
						// onPrepareActionMode refresh the count in the title.
						if (mMode == null) {
							mMode = getSherlockActivity().startActionMode(new DeleteConversations());
							mMode.invalidate();
						}
						else {
							mMode.invalidate();
						}
					}

				}
			});


			// myProfile is set only when the host is Home; the request reads its guid.
			final GetListsTask conversationsMsg = new GetListsTask(this);
			conversationsMsg.execute(new String[] { "http://www.app-server.example/rivendel/v2_les/endpoints/getMessagesConversations.php", "userGUID", myProfile.data.guid, "currentOffset", "0" });
		}

	}
	
	public void activateMultipleSelection() {
		isSelectable = true;
		mMode = getSherlockActivity().startActionMode(new DeleteConversations());

	}

	/**
	 * The database is opened on every call and closed only inside the non-empty branch, so an
	 * empty page leaves it open until onDestroy or the next call.
	 */
	public void fillList(final List<UserProfile> results) {

		usdbh = SQLiteHelper.getInstance(activity);
		db = usdbh.getWritableDatabase();

		// A page with fewer than 21 results ends paging: for example, 15 results set more_items to
		// false and the scroll listener will not fetch again.
		if (results.size() < 21) {
			more_items = false;	
		}

		if (results.size() != 0) {

			// Hides empty list text
			tv_emptyList.setVisibility(View.GONE);
			iv_emptyList.setVisibility(View.GONE);
			gv_messages.setVisibility(View.VISIBLE);
			// -------------
			for (int x = 0; x < results.size(); x++) {

				isDeleted = false;

				// Only updates an existing Users row by guid; a user with no row yet gets no row
				// here.
				ContentValues register = new ContentValues();
				register.put("name", results.get(x).data.name);
				register.put("avatar", results.get(x).data.avatar);
				register.put("is_logged", results.get(x).data.isLogged);
				register.put("status", results.get(x).data.status);
				register.put("location", results.get(x).data.location);
				register.put("city", results.get(x).data.city);
				register.put("state", results.get(x).data.state);
				register.put("distance", results.get(x).data.distance);

				SimpleDateFormat sdf = new SimpleDateFormat("dd-MM-yyyy", Locale.getDefault());
				// The server timestamp is in seconds, so it is multiplied by 1000 for Date; for
				// example 1,000 s becomes 1,000,000 ms and is formatted as day-month-year.
				register.put("dateSubscription", sdf.format(new Date(results.get(x).data.timestamp*1000L)));
				register.put("email", results.get(x).data.email);
				register.put("language", results.get(x).data.language);
				register.put("gender", results.get(x).data.gender);
				register.put("searching", results.get(x).data.searching);
				register.put("age", Methods.calculateMyAge(results.get(x).data.birthdate*1000L));
				register.put("is_active", results.get(x).data.isActive);
				register.put("lastLogin", results.get(x).data.lastLogin);
				register.put("is_online", results.get(x).data.isOnline);
				register.put("is_premium", results.get(x).data.isPremium);
				// Profile - AboutMe
				register.put("aboutMe", results.get(x).profile.aboutMe.aboutMe);
				register.put("orientation", results.get(x).profile.aboutMe.orientation);

				// Profile - Physical
				register.put("complexion", results.get(x).profile.physical.complexion);
				register.put("height", results.get(x).profile.physical.height.replaceAll("'", "."));
				register.put("weight", results.get(x).profile.physical.weight);
				register.put("eyeColor", results.get(x).profile.physical.eyeColor);
				register.put("hairColor", results.get(x).profile.physical.hairColor);

				// Profile - Habits
				register.put("drinker", results.get(x).profile.habits.drinker);
				register.put("smoker", results.get(x).profile.habits.smoker);
				// Drops the first and last characters of the toString form, so a bracketed "[a,
				// b]" is stored as "a, b".
				register.put("hobbies", results.get(x).profile.habits.hobbies.toString().substring(1, results.get(x).profile.habits.hobbies.toString().length() - 1));

				// Profile - Familiar
				register.put("dwelling", results.get(x).profile.familiar.dwelling);
				register.put("offspring", results.get(x).profile.familiar.offspring);
				register.put("relationship", results.get(x).profile.familiar.relationship);
				register.put("languages", results.get(x).profile.familiar.languages.toString().substring(1, results.get(x).profile.familiar.languages.toString().length() - 1));

				// Profile - Professional
				register.put("job", results.get(x).profile.professional.job);
				register.put("company", results.get(x).profile.professional.company);
				register.put("salary", results.get(x).profile.professional.salary);
				register.put("education", results.get(x).profile.professional.education);

				// Profile - OtherStuff
				register.put("percentage", results.get(x).profile.percentage);

				// Images
				register.put("total_images", results.get(x).images.total_images);
				register.put("public_images", results.get(x).images.public_images);
				register.put("private_images", results.get(x).images.private_images);

				// Profile - Config
				register.put("appears_on_map", results.get(x).config.appears_on_map);
				register.put("location_type", results.get(x).config.config.location_type);
				// -------------

				// Profile - Social
				register.put("is_blocking", results.get(x).social.is_blocking);
				register.put("i_like", results.get(x).social.i_like);
				register.put("is_authorized", results.get(x).social.is_authorized);
				register.put("is_blocked", results.get(x).social.is_blocked);
				// -------------

				db.update("Users", register, "guid=?", new String[] { results.get(x).data.guid });

				// -----------------------
				// Images save
				// -----------------------
				for (int y = 0; y < results.get(x).images.images.size(); y++) {
					ContentValues registerImage = new ContentValues();
					registerImage.put("guid_owner", results.get(x).data.guid);
					registerImage.put("filename", results.get(x).images.images.get(y).filename);
					registerImage.put("is_avatar", results.get(x).images.images.get(y).isAvatar);
					registerImage.put("is_public", results.get(x).images.images.get(y).isPublic);

					// Works as an upsert: the row is updated by guid_image, and if no row changed,
					// the guid_image is added and a new row is inserted.
					int existsImage = db.update("Images", registerImage, "guid_image=?", new String[] { results.get(x).images.images.get(y).guid_image });

					if (existsImage == 0) {
						registerImage.put("guid_image", results.get(x).images.images.get(y).guid_image);
						db.insert("Images", null, registerImage);
					}

				}

				// ------------------------------------------------------------------------

				results.get(x).data.dateSubscription = sdf.format(new Date(results.get(x).data.timestamp*1000L));
				results.get(x).data.age = Methods.calculateMyAge(results.get(x).data.birthdate*1000L);
				results.get(x).profile.physical.height = results.get(x).profile.physical.height.replaceAll("'", ".");
				results.get(x).profile.habits.hobbies_string = results.get(x).profile.habits.hobbies.toString().substring(1, results.get(x).profile.habits.hobbies.toString().length() - 1);
				results.get(x).profile.familiar.languages_string = results.get(x).profile.familiar.languages.toString().substring(1, results.get(x).profile.familiar.languages.toString().length() - 1);


				// Check whether the conversation was deleted after its last message
				if (db != null) {
					// Scans every deletion record for each result. A record with the same guid and
					// a timestamp at or after the conversation's hides it: deleted at 500 hides a
					// conversation at 480, while a new message at 520 brings it back.
					cursor = db.rawQuery("SELECT guid,timestamp FROM deletedConversationsMsgs",
							null);
					if (cursor.moveToFirst()) {
						do {
							String conversationGUID = cursor.getString(0);
							Long conversationTimestamp = cursor.getLong(1);
							
							if (conversationGUID.equals(results.get(x).data.guid)) {
								if (results.get(x).timestamp <= conversationTimestamp) {
									isDeleted = true;
								}
							}

						} while (cursor.moveToNext());
					}
					cursor.close();
					// Results are added only when the database opened.
					if (!isDeleted) {
						listItems.add(results.get(x));
					}
				}
			}
			db.close();
			usdbh.close();

		}
		else if (listItems.isEmpty()) { // If server got no results at all

			// Show empty list text or image
			tv_emptyList.setVisibility(View.VISIBLE);
			// The empty view appears only when the page is empty and nothing was loaded before; an
			// empty later page leaves the grid as it is.
			tv_emptyList.setText(activity.getString(R.string.emptyList_Messages));
			iv_emptyList.setVisibility(View.VISIBLE);
			iv_emptyList.setImageDrawable(getResources().getDrawable(R.drawable.ic_email_gray));

			gv_messages.setVisibility(View.GONE);
			// -----------------------------------
		}

		// The adapter is created on the first call with listItems itself, so later appends only
		// need a notify, which also ends the loading state.
		if (adapter != null) {
			adapter.notifyDataSetChanged();
			flag_loading = false;
		}
		else {
			adapter = new GridChatMsg(getActivity(), getActivity(), listItems, selectedIds, "msg");
			gv_messages.setAdapter (adapter);
		}

		// -----------------------
		// OnScrollListener class
		// -----------------------
		gv_messages.setOnScrollListener(new AbsListView.OnScrollListener() {

			// Once the last cell is visible, the next page is requested at offset
			// listItems.size(). The listener is replaced on every fillList call.
			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

				// What is the bottom item that is visible
				int lastInScreen = firstVisibleItem + visibleItemCount;
				// Is the bottom item visible & not loading more
				if ((lastInScreen == totalItemCount) && (totalItemCount != 0) && (more_items) && (!flag_loading)) {
					flag_loading = true;
					final GetListsTask conversationsMsg = new GetListsTask(ListMessagesFragment.this);
					conversationsMsg.execute(new String[] { "http://www.app-server.example/rivendel/v2_les/endpoints/getMessagesConversations.php", "userGUID", myProfile.data.guid, "currentOffset", String.valueOf(listItems.size()) });
				}
			}

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {

			}
		});
	}

	/**
	 * Reloads from offset 0 into the cleared list; the existing adapter is kept, so fillList just
	 * notifies it. flag_loading is not reset here.
	 */
	public void updateMsgs() {
		listItems.clear();
		more_items = true;

		final GetListsTask conversationsMsg = new GetListsTask(this);
		conversationsMsg.execute(new String[] { "http://www.app-server.example/rivendel/v2_les/endpoints/getMessagesConversations.php", "userGUID", myProfile.data.guid, "currentOffset", "0" });
	}

	public void setListMessagesListener(ListMessagesListener listMessagesListener) {
		this.listMessagesListener = listMessagesListener;
	}

	/**
	 * Closes whatever cursor and database handles the last fillList or delete left behind.
	 */
	@Override
	public void onDestroy() {
		super.onDestroy();

		if (cursor != null) {
			cursor.close();
		}

		if (usdbh != null) {
			usdbh.close();
		}

		if (db != null) {
			db.close();
		}
	}

	/**
	 * Drives the delete action mode: it inflates the delete menu, titles the mode with the
	 * selection count, and clears the selection when the mode ends.
	 */
	private final class DeleteConversations implements ActionMode.Callback {

		@Override
		public boolean onCreateActionMode(final ActionMode mode, final com.actionbarsherlock.view.Menu menu) {
			MenuInflater inflater = getSherlockActivity().getSupportMenuInflater();
			inflater.inflate(R.menu.menu_delete, menu);
			return true;
		}

		@Override
		public boolean onActionItemClicked(final ActionMode mode, final com.actionbarsherlock.view.MenuItem item) {

			// For each selected conversation a deletion record is stored. The conversation is
			// removed from the grid only if its timestamp still equals the one saved when it was
			// tapped.
			if (item.getItemId() == R.id.cab_action_delete) {

				usdbh = SQLiteHelper.getInstance(activity);
				db = usdbh.getWritableDatabase();

				if (db != null) {

					for (Map.Entry<UserProfile, Long> conversation : deletedConversations.entrySet()) {
						UserProfile conversationUser = conversation.getKey();
						Long conversationTimestamp = conversation.getValue();

						// The timestamp is passed as a string; fillList reads it back with getLong
						// when comparing.
						db.execSQL("INSERT INTO deletedConversationsMsgs (guid,timestamp) VALUES (?,?)", new Object[] { conversationUser.data.guid, String.valueOf(conversationTimestamp) });
						
						int position = listItems.indexOf(conversationUser);
						
						if (listItems.get(position).timestamp == conversationTimestamp) {
							listItems.remove(conversationUser);
						}
					}
				}

				db.close();
				usdbh.close();

				adapter.notifyDataSetChanged(); // Notify the datachange if anything has change

			}
			// Finishing the mode for any item triggers onDestroyActionMode, which clears the
			// selection.
			mode.finish();
			return true;
		}

		@Override
		public void onDestroyActionMode(final ActionMode mode) {
			// Returns taps to normal mode and clears both selection stores, so the next action
			// mode starts empty.
			isSelectable = false;

			if (adapter != null) {
				adapter.getSelectedIds().clear();
				deletedConversations.clear();
				adapter.notifyDataSetChanged();
			}

			if (mode == mMode) {
			}

		}

		@Override
		public boolean onPrepareActionMode(final ActionMode mode, final com.actionbarsherlock.view.Menu menu) {
			// Picks the singular or plural label by count, for example "1 " plus item_selected; it
			// returns false because the menu itself does not change.
			if (deletedConversations.size() == 1) {
				mode.setTitle(deletedConversations.size() + " " + getString(R.string.item_selected));
			}
			else {
				mode.setTitle(deletedConversations.size() + " " + getString(R.string.items_selected));
			}
			return false;
		}

	}
}
