/*
 * Shows a user's notifications in a two-page swipe view, page 0 holding the recent ones and page 1
 * all of them, and turns the actions taken on those pages into dialogs and server requests. On
 * first creation it reads the signed-in profile from the host, starts a notification fetch and
 * watches page changes. fillList then splits the fetched items, builds the pager adapter and hands
 * each page its list through arguments. deleteNotification, acceptRequest, declineRequest and
 * goProfile take the action mode of the page that raised them, end it, and start a dialog or a
 * background task. goToUserProfile saves a fetched profile to the local database before the host
 * is told to show it.
 */
package es.com.velsator.android.xtatus_lesbian.core.fragments;

import android.app.Activity;
import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.actionbarsherlock.view.ActionMode;

import es.com.velsator.android.xtatus_lesbian.core.R;
import es.com.velsator.android.xtatus_lesbian.core.activities.Home;
import es.com.velsator.android.xtatus_lesbian.core.auxiliar.Methods;
import es.com.velsator.android.xtatus_lesbian.core.auxiliar.MyDialogFragment;
import es.com.velsator.android.xtatus_lesbian.core.database.SQLiteHelper;
import es.com.velsator.android.xtatus_lesbian.core.responseServer.Notification;
import es.com.velsator.android.xtatus_lesbian.core.responseServer.UserProfile;
import es.com.velsator.android.xtatus_lesbian.core.server.GetListNotificationsTask;
import es.com.velsator.android.xtatus_lesbian.core.server.GetProfileTask;
import es.com.velsator.android.xtatus_lesbian.core.server.RelationshipsTask;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class ListNotificationsFragment extends Fragment {

	private static final String LOGTAG = "LogsAndroid";
	public View rootView = null;
	public ImageView iv_notification = null;
	public TextView tv_message = null;

	Activity activity;
	FragmentActivity fragmentActivity;
	ViewPager mViewPager;
	public boolean isButtonsShowing = false;
	SectionsPagerAdapterNotifications mSectionsPagerAdapter;
	/**
	 * Maps pager position (0 Today, 1 All) to the page fragment the adapter created for it. It
	 * lives on the outer fragment, so it outlives each adapter that fillList creates, and entries
	 * are overwritten whenever getItem builds a page again.
	 */
	SparseArray<Fragment> registeredFragments = new SparseArray<Fragment>();
	/**
	 * Last selected page, kept by the page listener and resynced by fillList;
	 * activateMultipleSelection uses it to find the page to act on.
	 */
	int currentPosition;

	private ListNotifications listNotifications;
	/**
	 * Both lists are rebuilt by fillList and handed to the pages in their argument bundles, so
	 * they must be filled before the adapter is created.
	 */
	private ArrayList<Notification> listItemsAll = new ArrayList<Notification>();
	private ArrayList<Notification> listItemsToday = new ArrayList<Notification>();

	UserProfile myProfile;
	SQLiteHelper usdbh;
	SQLiteDatabase db;

	/**
	 * Host callbacks: onUserSelected receives a loaded profile and a tab index (goToUserProfile
	 * passes 0), buttonsActionBarNotifications is invoked on first creation, and reloadMenu on
	 * each reloadList.
	 */
	public interface ListNotifications {
		public void onUserSelected(UserProfile user, int tab);
		public void buttonsActionBarNotifications();
		public void reloadMenu();
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Inflates the swipe-tab layout; the pager inside it is looked up in onActivityCreated.
		return inflater.inflate(R.layout.listusers_swipetabs, container, false);
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		
		// A restored instance skips all setup, so fields such as activity, myProfile and
		// mViewPager stay null for it and no fetch is started.
		if (savedInstanceState != null) {
			return;
		} else {

			activity = getActivity();
			fragmentActivity = getActivity();

			// myProfile is only assigned when the host is Home, and the fetch below reads
			// myProfile.data.guid, so the host must be Home.
			if (activity instanceof Home) {
				Home home = (Home) activity;
				myProfile = home.getMyProfile();
			}

			mViewPager = (ViewPager) getView().findViewById(R.id.pager);
			// listNotifications must already be set through setListNotifications, as it is
			// dereferenced here without a check.
			listNotifications.buttonsActionBarNotifications();

			// The pager has no adapter until fillList runs, which is why onPause checks for one.
			GetListNotificationsTask notificationsList = new GetListNotificationsTask(this);
			notificationsList.execute("http://www.server.example/rivendel/v2_les/endpoints/getListNotifications.php", "userGUID", myProfile.data.guid);

			mViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
				@Override
				public void onPageSelected(int position) {
					// When page 0 becomes current the modes of page 1 are closed, and the other
					// way round; position+1 and position-1 both resolve to the other page because
					// there are exactly two. A ClassCastException is swallowed, leaving the modes
					// alone.
					currentPosition = position;
					if (position == 0) {
						try {
							ListNotificationsFragment_All fragment = (ListNotificationsFragment_All) mSectionsPagerAdapter.getRegisteredFragment(position+1);
							if (fragment != null) {
								if (fragment.mMode != null) {
									fragment.mMode.finish();
								}
								if (fragment.deletedMode != null) {
									fragment.deletedMode.finish();
								}
							}

						} catch (ClassCastException ex) {
						}
					} else {
						try {
							ListNotificationsFragment_Today fragment = (ListNotificationsFragment_Today) mSectionsPagerAdapter.getRegisteredFragment(position-1);
							if (fragment != null) {
								if (fragment.mMode != null) {
									fragment.mMode.finish();
								}
								if (fragment.deletedMode != null) {
									fragment.deletedMode.finish();
								}
							}
						} catch (ClassCastException ex) {
						}
					}
				}

				@Override
				public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
					
				}

				@Override
				public void onPageScrollStateChanged(int state) {
					
				}

			});
		}
	}

	/**
	 * Tries the current page as the All page first; when that cast fails it is treated as the
	 * Today page. A position with no registered page yields null and nothing happens.
	 */
	public void activateMultipleSelection() {
		try {
			ListNotificationsFragment_All fragment = (ListNotificationsFragment_All) mSectionsPagerAdapter.getRegisteredFragment(currentPosition);
			if (fragment != null) {
				fragment.activateMultipleSelection_all();
			}

		} catch (ClassCastException ex) {
			try {
				ListNotificationsFragment_Today fragment = (ListNotificationsFragment_Today) mSectionsPagerAdapter.getRegisteredFragment(currentPosition);
				if (fragment != null) {
					fragment.activateMultipleSelection_today();
				}
			} catch (ClassCastException ex2) {
			}
		}
	}

	/**
	 * Splits results into the two page lists, then replaces the adapter so the pages are built
	 * from the new lists. Items keep the given order, and listItemsAll receives every result.
	 */
	public void fillList(ArrayList<Notification> results) {

		listItemsAll.clear();
		listItemsToday.clear();

		Calendar cal = Calendar.getInstance();
		Date todayDate = cal.getTime();
		cal.setTime(todayDate);
		Calendar yesterday = (Calendar) cal.clone();
		yesterday.add(Calendar.DAY_OF_YEAR, -1);

		// Example: at 15:20 on a Tuesday, a notification from Tuesday 08:00 matches sameDay. One
		// from Monday 15:05 matches limitStartDay, since its hour 15 is not below 15. One from
		// Monday 14:59 ends up only in the All list.
		for (int i=0; i<results.size(); i++) {
			
			Calendar otherCal = Calendar.getInstance();
			// notification_timestamp holds Unix seconds as a string and is multiplied by 1000 for
			// Date. A null or non-numeric value throws out of fillList before any adapter is
			// built.
			Date notificationDate = new Date(Long.parseLong(results.get(i).notification_timestamp) * 1000);
			otherCal.setTime(notificationDate);
				
			// "Today" covers today and yesterday from the current hour onwards
			boolean sameDay = cal.get(Calendar.YEAR) == otherCal.get(Calendar.YEAR) && cal.get(Calendar.DAY_OF_YEAR) == otherCal.get(Calendar.DAY_OF_YEAR);
			boolean limitStartDay = yesterday.get(Calendar.YEAR) == otherCal.get(Calendar.YEAR) && yesterday.get(Calendar.DAY_OF_YEAR) == otherCal.get(Calendar.DAY_OF_YEAR) && cal.get(Calendar.HOUR_OF_DAY) <= otherCal.get(Calendar.HOUR_OF_DAY);
			if (sameDay || limitStartDay) {
				listItemsToday.add(results.get(i));
			}
		}
		listItemsAll.addAll(results);

		// A fresh adapter on the child fragment manager is set on every call, and currentPosition
		// is resynced to the pager's current item.
		mSectionsPagerAdapter = new SectionsPagerAdapterNotifications(getChildFragmentManager());
		mViewPager.setAdapter(mSectionsPagerAdapter);
		currentPosition = mViewPager.getCurrentItem();
	}

	/**
	 * type 0 picks the accept text and any other value the discard text; the GUIDs and the type
	 * travel into the dialog instance along with the title.
	 */
	public void callDialog(String notificationGUID, String receiverGUID, String senderGUID, int type) {

		MyDialogFragment dialog_general;
		String message;
		if (type == 0) {
			message = getString(R.string.dialog_acceptRequestPhotos);
		} else {
			message = getString(R.string.dialog_discardRequestPhotos);
		}
		dialog_general = MyDialogFragment.newInstance(20, getString(R.string.dialog_notification), message, notificationGUID, receiverGUID, senderGUID, type);
		// Uses the activity's fragment manager, which fragmentActivity only holds after a fresh
		// onActivityCreated.
		dialog_general.show(fragmentActivity.getSupportFragmentManager(), "dialog_general");
	}

	/**
	 * Uses the same type code as callDialog: 0 authorises the sender for the receiver and passes
	 * the notification GUID along, while any other value only marks the notification as read.
	 */
	public void acceptDiscartNotification (String notificationGUID, String receiverGUID, String senderGUID, int type) {

		if (type == 0) {
			RelationshipsTask acceptNotification = new RelationshipsTask(this, myProfile, 0);
			acceptNotification.execute("https://www.server.example/rivendel/v2_les/endpoints/setUserAuth.php", receiverGUID, "authorizedGUID", senderGUID, "notificationGUID", notificationGUID);
		} else {
			RelationshipsTask setNotificationReaded = new RelationshipsTask(this, myProfile);
			setNotificationReaded.execute("http://www.server.example/rivendel/v2_les/endpoints/setNotificationReaded.php", "notificationGUID", notificationGUID);
		}
	}

	/**
	 * Empties both lists, asks the host to rebuild its menu and fetches again. The results go to
	 * newInstance, which need not be this fragment, and the myProfile parameter, not the field,
	 * supplies the user GUID.
	 */
	public void reloadList(UserProfile myProfile, ListNotificationsFragment newInstance) {
		listItemsAll.clear();
		listItemsToday.clear();
		listNotifications.reloadMenu();
		GetListNotificationsTask notificationsList = new GetListNotificationsTask(newInstance);
		notificationsList.execute("http://www.server.example/rivendel/v2_les/endpoints/getListNotifications.php", "userGUID", myProfile.data.guid);
	}

	public void setListNotifications(ListNotifications listNotifications) {
		this.listNotifications = listNotifications;
	}

	/**
	 * Two or more GUIDs are joined with ';' for the batch endpoint: [a1, b2] gives a1;b2; and the
	 * trailing ';' is cut to a1;b2. Exactly one GUID goes to the single endpoint.
	 */
	public void deleteNotification(ArrayList<String> selectedNotifications, ActionMode mode) {

		String notificationSET = "";

		// An empty selection also enters this branch, where cutting the last character of an empty
		// string throws StringIndexOutOfBoundsException before any request or mode.finish().
		if (selectedNotifications.size() != 1) {

			for (int x=0; x<selectedNotifications.size(); x++) {
				notificationSET += selectedNotifications.get(x) + ";";
			}
			notificationSET = notificationSET.substring(0, notificationSET.length()-1);	
			RelationshipsTask setNotificationReaded = new RelationshipsTask(this, myProfile);
			setNotificationReaded.execute("http://www.server.example/rivendel/v2_les/endpoints/setNotificationsSetAsReaded.php", "notificationSET", notificationSET);
			
		} else {
			RelationshipsTask setNotificationReaded = new RelationshipsTask(this, myProfile);
			setNotificationReaded.execute("http://www.server.example/rivendel/v2_les/endpoints/setNotificationReaded.php", "notificationGUID", selectedNotifications.get(0));
		}

		// The action mode is ended as soon as the request has been started, without waiting for
		// its result.
		mode.finish();
	}

	/**
	 * Ends the page's action mode before opening the dialog. Type 0 here and 1 in declineRequest
	 * select the branch in callDialog and later in acceptDiscartNotification.
	 */
	public void acceptRequest(String notificationGUID, String receiverGUID, String senderGUID, ActionMode mode) {
		mode.finish();
		callDialog(notificationGUID, receiverGUID, senderGUID, 0);
	}

	public void declineRequest(String notificationGUID, String receiverGUID, String senderGUID, ActionMode mode) {
		mode.finish();
		callDialog(notificationGUID, receiverGUID, senderGUID, 1);
	}

	/**
	 * Ends the mode, then requests the sender's profile on behalf of the signed-in user, whose
	 * GUID comes first.
	 */
	public void goProfile (String senderGUID, ActionMode mode) {
		mode.finish();
		GetProfileTask getProfile = new GetProfileTask(this);
		getProfile.execute("https://www.server.example/rivendel/v2_les/endpoints/getProfileUser.php", myProfile.data.guid, senderGUID);
	}

	/**
	 * Builds the two pages on demand and records each in registeredFragments, so the outer
	 * fragment can reach their action modes.
	 */
	public class SectionsPagerAdapterNotifications extends FragmentPagerAdapter {

		public SectionsPagerAdapterNotifications(FragmentManager fm) {
			super(fm);
		}

		@Override
		public Fragment getItem(int position) {
			// The plain Fragment would only be returned for positions other than 0 and 1, which a
			// count of 2 rules out, and it is never registered.
			Fragment fragment = new Fragment();
			switch (position) {
				case 0:
					fragment = new ListNotificationsFragment_Today();
					registeredFragments.put(position, fragment);
					Bundle argsToday = new Bundle();
					argsToday.putParcelableArrayList("list", listItemsToday);
					fragment.setArguments(argsToday);
					break;
				case 1:	
					fragment = new ListNotificationsFragment_All();
					registeredFragments.put(position, fragment);
					Bundle argsAll = new Bundle();
					argsAll.putParcelableArrayList("list", listItemsAll);
					fragment.setArguments(argsAll);
					break;
			}
			return fragment;
		}

		@Override
		public int getCount() {
			return 2;
		}

		@Override
		public CharSequence getPageTitle(int position) {
			switch (position) {
				case 0:
					return getString(R.string.visits_today);
				case 1:
					return getString(R.string.visits_all);
			}
			// Only positions 0 and 1 have titles.
			return null;
		}

		public Fragment getRegisteredFragment(int position) {
			// Returns null for a position whose page has not been built yet; each caller here
			// checks for null.
			return registeredFragments.get(position);
		}
	};

	/**
	 * Writes the fetched profile into the local Users and Images tables, applies the same derived
	 * values to the object, and hands it to the host on tab 0. The Users row is only updated, so a
	 * guid with no row there gets nothing written.
	 */
	public void goToUserProfile(UserProfile newUserProfile) {

		usdbh = SQLiteHelper.getInstance(activity);
		db = usdbh.getWritableDatabase();
			
		ContentValues register = new ContentValues();
		register.put("name", newUserProfile.data.name);
		register.put("avatar", newUserProfile.data.avatar);
		register.put("is_logged", newUserProfile.data.isLogged);
		register.put("status", newUserProfile.data.status);
		register.put("location", newUserProfile.data.location);
		register.put("city", newUserProfile.data.city);
		register.put("state", newUserProfile.data.state);
		register.put("distance", newUserProfile.data.distance);
		
		// timestamp and birthdate are Unix seconds, and 1000L keeps the product a long. With
		// dd-MM-yyyy, 86400 seconds formats as 02-01-1970 in a UTC time zone.
		SimpleDateFormat sdf = new SimpleDateFormat("dd-MM-yyyy", Locale.getDefault());						
		register.put("dateSubscription", sdf.format(new Date(newUserProfile.data.timestamp * 1000L)));
		register.put("email", newUserProfile.data.email);
		register.put("language", newUserProfile.data.language);
		register.put("gender", newUserProfile.data.gender);
		register.put("searching", newUserProfile.data.searching);
		register.put("age", Methods.calculateMyAge(newUserProfile.data.birthdate * 1000L));
		register.put("is_active", newUserProfile.data.isActive);
		register.put("lastLogin", newUserProfile.data.lastLogin);
		register.put("is_online", newUserProfile.data.isOnline);
		register.put("is_premium", newUserProfile.data.isPremium);
		register.put("aboutMe", newUserProfile.profile.aboutMe.aboutMe);
		register.put("orientation", newUserProfile.profile.aboutMe.orientation);
		register.put("complexion", newUserProfile.profile.physical.complexion);
		// Apostrophes in the height become dots, so 5'7 is stored as 5.7.
		register.put("height", newUserProfile.profile.physical.height.replaceAll("'", "."));
		register.put("weight", newUserProfile.profile.physical.weight);
		register.put("eyeColor", newUserProfile.profile.physical.eyeColor);
		register.put("hairColor", newUserProfile.profile.physical.hairColor);
		register.put("drinker", newUserProfile.profile.habits.drinker);
		register.put("smoker", newUserProfile.profile.habits.smoker);
		// The first and last characters of the string form are dropped, so a list printing as
		// [read, swim] is stored as read, swim; languages below get the same treatment.
		register.put("hobbies", newUserProfile.profile.habits.hobbies.toString().substring(1, newUserProfile.profile.habits.hobbies.toString().length()-1));
		register.put("dwelling", newUserProfile.profile.familiar.dwelling);
		register.put("offspring", newUserProfile.profile.familiar.offspring);
		register.put("relationship", newUserProfile.profile.familiar.relationship);
		register.put("languages", newUserProfile.profile.familiar.languages.toString().substring(1, newUserProfile.profile.familiar.languages.toString().length()-1));
		register.put("job", newUserProfile.profile.professional.job);
		register.put("company", newUserProfile.profile.professional.company);
		register.put("salary", newUserProfile.profile.professional.salary);
		register.put("education", newUserProfile.profile.professional.education);
		register.put("percentage", newUserProfile.profile.percentage);
		register.put("total_images", newUserProfile.images.total_images);
		register.put("public_images", newUserProfile.images.public_images);
		register.put("private_images", newUserProfile.images.private_images);
		register.put("appears_on_map", newUserProfile.config.appears_on_map);
		register.put("location_type", newUserProfile.config.config.location_type);
		register.put("is_blocking", newUserProfile.social.is_blocking);
		register.put("i_like", newUserProfile.social.i_like);
		register.put("is_authorized", newUserProfile.social.is_authorized);
		register.put("is_blocked", newUserProfile.social.is_blocked);
				
		db.update("Users", register, "guid=?", new String[]{newUserProfile.data.guid});

		// Each image row is updated by guid_image. When no row matched, the guid is added to the
		// values and a new row is inserted. Stored images absent from this list are kept.
		for (int y=0; y<newUserProfile.images.images.size(); y++) {
			ContentValues registerImage = new ContentValues();
			registerImage.put("guid_owner", newUserProfile.data.guid);
			registerImage.put("filename", newUserProfile.images.images.get(y).filename);
			registerImage.put("is_avatar", newUserProfile.images.images.get(y).isAvatar);
			registerImage.put("is_public", newUserProfile.images.images.get(y).isPublic);

			int existsImage = db.update("Images", registerImage, "guid_image=?", new String[]{newUserProfile.images.images.get(y).guid_image});
			if (existsImage == 0) {
				registerImage.put("guid_image", newUserProfile.images.images.get(y).guid_image);
				db.insert("Images", null, registerImage);	
			}
		}
			
		// The database and helper are closed before the in-memory copy is touched. The assignments
		// below mirror the values written above, so the object handed on matches the stored row.
		db.close();
		usdbh.close();
			
		newUserProfile.data.dateSubscription = sdf.format(new Date(newUserProfile.data.timestamp * 1000L));
		newUserProfile.data.age = Methods.calculateMyAge(newUserProfile.data.birthdate * 1000L);
		newUserProfile.profile.physical.height = newUserProfile.profile.physical.height.replaceAll("'", ".");
		newUserProfile.profile.habits.hobbies_string = newUserProfile.profile.habits.hobbies.toString().substring(1, newUserProfile.profile.habits.hobbies.toString().length()-1);
		newUserProfile.profile.familiar.languages_string = newUserProfile.profile.familiar.languages.toString().substring(1, newUserProfile.profile.familiar.languages.toString().length()-1);
		
		listNotifications.onUserSelected(newUserProfile, 0);
	}

	@Override
	public void onPause() {
		super.onPause();
		// Left before the list arrived: no pages, no modes
		if (mSectionsPagerAdapter == null)
			return;
		
		// Ends the selection and delete modes of both pages when the fragment pauses, All first
		// and then Today, each cast failure being ignored.
		try {
			ListNotificationsFragment_All fragment = (ListNotificationsFragment_All) mSectionsPagerAdapter.getRegisteredFragment(1);
			if (fragment != null) {
				if (fragment.mMode != null) {
					fragment.mMode.finish();
				}
				if (fragment.deletedMode != null) {
					fragment.deletedMode.finish();
				}
			}
		} catch (ClassCastException ex) {
		}
		
		try {
			ListNotificationsFragment_Today fragment = (ListNotificationsFragment_Today) mSectionsPagerAdapter.getRegisteredFragment(0);
			if (fragment != null) {
				if (fragment.mMode != null) {
					fragment.mMode.finish();
				}
				if (fragment.deletedMode != null) {
					fragment.deletedMode.finish();
				}
			}
		} catch (ClassCastException ex) {
		}
	}

}
