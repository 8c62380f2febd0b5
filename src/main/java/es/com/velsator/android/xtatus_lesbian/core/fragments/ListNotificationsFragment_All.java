/*
 * Lists the notifications passed in the "list" argument and lets the user act on them through
 * contextual action modes. A single tap selects one row and starts a mode whose menu depends on
 * the notification type and the user's premium flag. activateMultipleSelection_all switches to
 * multiple selection, in which taps toggle rows under a delete-only mode. The menu actions are
 * forwarded to the parent ListNotificationsFragment. notificationType must be set before a mode
 * starts, because onCreateActionMode reads it to choose the menu; every mode's end clears all
 * selection state.
 */
package es.com.velsator.android.xtatus_lesbian.core.fragments;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.actionbarsherlock.app.SherlockFragment;
import com.actionbarsherlock.view.ActionMode;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuInflater;
import com.actionbarsherlock.view.MenuItem;

import es.com.velsator.android.xtatus_lesbian.core.R;
import es.com.velsator.android.xtatus_lesbian.core.activities.Home;
import es.com.velsator.android.xtatus_lesbian.core.auxiliar.NotificationsListArrayAdapter;
import es.com.velsator.android.xtatus_lesbian.core.responseServer.Notification;
import es.com.velsator.android.xtatus_lesbian.core.responseServer.UserProfile;

import java.util.ArrayList;

public class ListNotificationsFragment_All extends SherlockFragment {

	
	private static final String LOGTAG = "LogsAndroid";
	/**
	 * Selection kinds passed to ModeCallbackNotifications; only ONE_SELECTION changes its count.
	 */
	private static final int MULTIPLE_SELECTION = 1, ONE_SELECTION = 2;
	Activity activity;
	FragmentActivity fragmentActivity;
	private ListView lv_notifications;
	private TextView tv_emptyList;
	private ImageView iv_emptyList;
	private NotificationsListArrayAdapter adapter;
	private ArrayList<Notification> listItems = new ArrayList<Notification>();
	/**
	 * GUIDs of the rows toggled in multiple selection; deletion sends this list.
	 */
	private ArrayList<String> selectedNotifications = new ArrayList<String>();
	/**
	 * True when the last tap removed a selection; onPrepareActionMode then decrements its count
	 * instead of incrementing it.
	 */
	private boolean repeated = false;
	UserProfile myProfile;
	private String currentNotification, receiverGUID, senderGUID;
	/**
	 * Chooses the action menu: 0 delete, 1 profile, 2 photos.
	 */
	private int notificationType = 0;
	private boolean multipleSelection = false;
	/**
	 * mMode holds the single-selection mode and deletedMode the multiple-selection mode; each is
	 * nulled when its own mode ends.
	 */
	public ActionMode mMode, deletedMode;
	/**
	 * The row tapped last in single selection; tapping it again ends the mode.
	 */
	private View lastView;
	
	//Data to the actionModes, get the IDs
	public ArrayList<Integer> selectedIds = new ArrayList<Integer>();
	
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		activity = getActivity();
		if(activity instanceof Home) {
			myProfile = ((Home) activity).getMyProfile();
		}

		View rootView = inflater.inflate(R.layout.listnotifications, container, false);
		lv_notifications = (ListView) rootView.findViewById(R.id.ListView_Notifications);
		tv_emptyList = (TextView) rootView.findViewById(R.id.TextView_EmptyList);
		iv_emptyList = (ImageView) rootView.findViewById(R.id.ImageView_EmptyList);
		
		Bundle args = getArguments();
		listItems = args.getParcelableArrayList("list");
		lv_notifications.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, final View itemView, final int position, long arg3) {
				
				if(multipleSelection) {
	
					// Set before any mode starts, so a multiple-selection mode always gets the
					// delete menu.
					notificationType = 0;
					
					//Standard Selection
					if (selectedNotifications.contains(listItems.get(position).notification_guid)) {
						selectedNotifications.remove(selectedNotifications.indexOf(listItems.get(position).notification_guid));
						repeated = true;
					} else {
						selectedNotifications.add(listItems.get(position).notification_guid);
						repeated = false;
					}
					
					//New Selection
					ArrayList<Integer> selectedIds = adapter.getSelectedIds();
					final Integer pos = new Integer(position);
					if (selectedIds.contains(pos)) {
						selectedIds.remove(pos);
					} else {
						selectedIds.add(pos);
					}
					// Repaints just the tapped cell instead of refreshing the whole list.
					adapter.getView(position, itemView, parent);
					
					// The first toggle starts the mode; later toggles invalidate it, which reruns
					// onPrepareActionMode and updates the title count.
					if(deletedMode == null) {
						deletedMode = getSherlockActivity()
								.startActionMode(new ModeCallbackNotifications(MULTIPLE_SELECTION));
						deletedMode.invalidate();
					} else {
						deletedMode.invalidate();
					}
				} else {
				
					// These values are read later by onActionItemClicked when a menu action is
					// chosen.
					currentNotification = listItems.get(position).notification_guid;
					receiverGUID = myProfile.data.guid;
					senderGUID = listItems.get(position).notification_sender;
					
					String type = listItems.get(position).notification_type;
							
					// Example: "follow" gives a premium user the profile menu (1) and others the
					// delete menu (0); "auth" gives the photos menu with accept and decline. Any
					// other type keeps the previous value.
					if (type.equals("follow") && myProfile.isPremium == 1)
						notificationType = 1;
					if (type.equals("follow") && myProfile.isPremium == 0)
						notificationType = 0;
					if (type.equals("auth")) 
						notificationType = 2;
					if (type.equals("auth_ok"))
						notificationType = 1;
					if (type.equals("visit"))
						notificationType = 1;
					
					ArrayList<Integer> selectedIds = adapter.getSelectedIds();
					final Integer pos = new Integer(position);
					// Single selection keeps at most one position.
					selectedIds.clear();
				
					if (lastView != null) {
						// Tapping the same row again deselects it by ending the mode.
						if (lastView == itemView) {
							lastView = null;
							repeated = true;
							mMode.finish();
	
						} else {
	
							repeated = false;
							if (mMode != null) {
								mMode.finish();
							}
							// after the old mode ends, which forgets the last row
							lastView = itemView;
							mMode = getSherlockActivity()
									.startActionMode(
											new ModeCallbackNotifications(
													ONE_SELECTION));
							
							// The position is added only after the old mode has finished, because
							// onDestroyActionMode clears the adapter's selected ids.
							selectedIds.add(pos);
							adapter.getView(position, itemView, parent);
						}
	
					} else {
	
						repeated = false;
						if (mMode != null) {
							mMode.finish();
						}
						lastView = itemView;
						mMode = getSherlockActivity()
								.startActionMode(
										new ModeCallbackNotifications(
												ONE_SELECTION));
						
						selectedIds.add(pos);
						adapter.getView(position, itemView, parent);
					}
				}
			}
		});
		
		try {
			// With an empty list the adapter stays null and a placeholder is shown;
			// onDestroyActionMode checks for the null adapter.
			if (listItems.size() != 0) {
				tv_emptyList.setVisibility(View.GONE);
				iv_emptyList.setVisibility(View.GONE);
				// The adapter shares this fragment's selectedIds list.
				adapter = new NotificationsListArrayAdapter(ListNotificationsFragment_All.this, listItems,
						myProfile, selectedIds);
				
				lv_notifications.setAdapter(adapter);
			
			} else { 
				tv_emptyList.setVisibility(View.VISIBLE);
				tv_emptyList.setText(getActivity().getString(R.string.emptyList_Notifications));
				iv_emptyList.setVisibility(View.VISIBLE);
				iv_emptyList.setImageDrawable(getResources().getDrawable(R.drawable.ic_bell_on_gray));
				lv_notifications.setVisibility(View.GONE);				
			}

		} catch (NumberFormatException nfe) {
			nfe.printStackTrace();
		}

		return rootView;
	}
	
	/**
	 * Entry point for multiple selection; it sets type 0 so the mode shows the delete menu.
	 */
	public void activateMultipleSelection_all() {
		multipleSelection = true;
		notificationType = 0;	
		
		if(deletedMode == null) {
			deletedMode = getSherlockActivity()
					.startActionMode(new ModeCallbackNotifications(MULTIPLE_SELECTION));
			deletedMode.invalidate();
		} else {
			deletedMode.invalidate();
		}
	}
	
	private final class ModeCallbackNotifications implements ActionMode.Callback {
		
		/**
		 * Per-mode counter of single selections; it gives the title when selectedNotifications is
		 * empty. Each mode gets a new callback, so the count starts at 0.
		 */
		private int count = 0;
		private int selectionType;
		
		public ModeCallbackNotifications () { }
		
		public ModeCallbackNotifications (int selectionType) {
			this.selectionType = selectionType;
		}

		public boolean onCreateActionMode(ActionMode mode, Menu menu) {

			MenuInflater inflater = getSherlockActivity().getSupportMenuInflater();

			// The menu is fixed when the mode is created; a value outside 0 to 2 leaves it empty.
			switch (notificationType) {
				case 0:
					inflater.inflate(R.menu.menu_delete, menu);
					break;
				case 1:
					inflater.inflate(R.menu.menu_profile, menu);				
					break;
				case 2:
					inflater.inflate(R.menu.menu_photos, menu);
					break;
			}
			 
			return true;
		}
		
		// Called each time the action mode is shown. Always called after
		// onCreateActionMode, but
		// may be called multiple times if the mode is invalidated.
		public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
			// Example: the first single tap starts a mode, prepare runs once and count becomes 1,
			// so the title reads "1" plus the singular string.
			if (selectionType == ONE_SELECTION) {
				if (repeated)
					count--;
				else
					count++;
			}

			// One selection takes the singular string; zero and several take the plural one.
			if (selectedNotifications.size() == 0) {
				if(count == 0)
					mode.setTitle(count + " " + getString(R.string.notifications_selected));
				else
					mode.setTitle(count + " " + getString(R.string.notification_selected));
				
			} else if (selectedNotifications.size() == 1) {
				mode.setTitle(selectedNotifications.size() + " " + getString(R.string.notification_selected));
			
			} else {
				mode.setTitle(selectedNotifications.size() + " " + getString(R.string.notifications_selected));
			}
			
			return false; // Return false if nothing is done
		}

		// Called when the user exits the action mode
		public void onDestroyActionMode(ActionMode mode) {

			// Every mode's end resets all selection state and redraws the list, so no cell stays
			// highlighted.
			lastView = null;
			repeated = false;
			multipleSelection = false;
			
			selectedNotifications.clear();
			if(adapter != null) {
				adapter.getSelectedIds().clear();
				adapter.notifyDataSetChanged();
			}
			// Only the reference of the mode that ended is cleared; the other mode's reference is
			// kept.
			if (mode == mMode) {
				mMode = null;
				
			}
			if(mode == deletedMode) {				
				deletedMode = null;
			}
		}

		public boolean onActionItemClicked(ActionMode mode, MenuItem item) {

			ListNotificationsFragment fragment = null;
			
			//Set the handle to the parent fragment to call its request methods
			try {
				// A parent that is not a ListNotificationsFragment gives null, and every action is
				// then ignored.
				fragment = ((ListNotificationsFragment) getParentFragment());
				
			} catch(ClassCastException cce) {
				fragment = null;
			}
			
			switch (item.getItemId()) {
				// These item ids come from the photos, profile and delete menus inflated in
				// onCreateActionMode.
				case R.id.menu_photos_profile:
					if(fragment != null)
						fragment.goProfile(senderGUID, mode);
					
					break;		
				case R.id.menu_photos_accept:
					if(fragment != null)
						fragment.acceptRequest(currentNotification, receiverGUID, senderGUID, mode);
					
					break;	
				case R.id.menu_photos_decline:
					if(fragment != null)
						fragment.declineRequest(currentNotification, receiverGUID, senderGUID, mode);
					
					break;
				case R.id.cab_action_profile:
					if(fragment != null)
						fragment.goProfile(senderGUID, mode);
					
					break;
				case R.id.cab_action_delete:
					// A single tapped row is kept in currentNotification
					if (selectionType == ONE_SELECTION)
						selectedNotifications.add(currentNotification);
					// The parent receives the GUID list and the mode together.
					if(fragment != null)
						fragment.deleteNotification(selectedNotifications, mode);
					
					break;
				default:
					break;
			}
			return true;
		}
	}
}
