/*
 * Shows users who visited the own profile in a two-tab pager. When the activity is created, it
 * starts GetListsTask for the own profile at offset 0. fillList takes the resulting users and
 * writes each one's fields and images into local SQLite tables. It then derives display strings on
 * each profile object, splits out a "today" subset alongside the full list, and only then sets the
 * pager adapter. Each tab receives its list, the own profile and the ListUsersVisits listener,
 * which must be set through setListUsersVisits before onActivityCreated runs.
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
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import es.com.velsator.android.xtatus_lesbian.core.R;
import es.com.velsator.android.xtatus_lesbian.core.activities.Home;
import es.com.velsator.android.xtatus_lesbian.core.auxiliar.Methods;
import es.com.velsator.android.xtatus_lesbian.core.database.SQLiteHelper;
import es.com.velsator.android.xtatus_lesbian.core.responseServer.UserProfile;
import es.com.velsator.android.xtatus_lesbian.core.server.GetListsTask;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class ListVisitsFragment extends Fragment {

	private static final String LOGTAG = "LogsAndroid";
	/**
	 * Set through setListUsersVisits. It is called in onActivityCreated and handed to both tab
	 * fragments.
	 */
	private ListUsersVisits listUsersVisits;
	private ArrayList<UserProfile> listItemsToday;
	private ArrayList<UserProfile> listItemsAll;

	Activity activity;
	FragmentActivity fragmentActivity;
	UserProfile myProfile;
	ViewPager mViewPager;
	SQLiteHelper usdbh;
	SQLiteDatabase db;

	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		return inflater.inflate(R.layout.listusers_swipetabs, container, false);
	}

	public void onActivityCreated(Bundle savedInstanceState) {

		super.onActivityCreated(savedInstanceState);
		
		// The load runs only on first creation; after recreation with saved state, nothing here is
		// redone.
		if (savedInstanceState == null) {
			activity = getActivity();
			fragmentActivity = getActivity();

			if (activity instanceof Home) {
				myProfile = ((Home) activity).getMyProfile();
			}

			// Set reference to the ViewPager
			mViewPager = (ViewPager) getView().findViewById(R.id.pager);

			// Initialize the action bar buttons for the visits screen
			listUsersVisits.buttonsActionBarVisits();

			// Get the list of visits
			GetListsTask visitsList = new GetListsTask(ListVisitsFragment.this);
			// myProfile is set only when the activity is a Home; its guid is sent with the
			// request.
			visitsList.execute("http://backend.example/rivendel/v2_les/endpoints/getListVisits.php", "userGUID", myProfile.data.guid, "currentOffset", "0");
		}
	}

	/**
	 * Called with the loaded visitors. It refreshes the local copy of each user, prepares display
	 * fields, sorts users into the two lists and attaches the pager adapter.
	 */
	public void fillList(final ArrayList<UserProfile> results) {

		listItemsAll = new ArrayList<UserProfile>();
		listItemsToday = new ArrayList<UserProfile>();

		// Get current date
		Calendar calendarToday = Calendar.getInstance();
		// calendarToday holds the current moment; calendarYesterday is the same moment one day
		// earlier, used by the recent-visit test below.
		Date today = calendarToday.getTime();
		calendarToday.setTime(today);
		Calendar calendarYesterday = (Calendar) calendarToday.clone();
		calendarYesterday.add(Calendar.DAY_OF_YEAR, -1);

		for (int x = 0; x < results.size(); x++) {

			// The database is opened and closed again for every user in the loop.
			usdbh = SQLiteHelper.getInstance(activity);
			db = usdbh.getWritableDatabase();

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
			// Timestamps are in seconds; multiplying by 1000L gives long milliseconds for Date.
			register.put("dateSubscription", sdf.format(new Date(results.get(x).data.timestamp * 1000L)));
			register.put("email", results.get(x).data.email);

			register.put("language", results.get(x).data.language);
			register.put("gender", results.get(x).data.gender);
			register.put("searching", results.get(x).data.searching);
			register.put("age", Methods.calculateMyAge(results.get(x).data.birthdate * 1000L));
			register.put("is_active", results.get(x).data.isActive);
			register.put("lastLogin", results.get(x).data.lastLogin);
			register.put("is_online", results.get(x).data.isOnline);
			register.put("is_premium", results.get(x).data.isPremium);

			register.put("aboutMe", results.get(x).profile.aboutMe.aboutMe);
			register.put("orientation", results.get(x).profile.aboutMe.orientation);
			register.put("complexion", results.get(x).profile.physical.complexion);
			// Apostrophes become dots, so 5'7 is stored as 5.7.
			register.put("height", results.get(x).profile.physical.height.replaceAll("'", "."));
			register.put("weight", results.get(x).profile.physical.weight);
			register.put("eyeColor", results.get(x).profile.physical.eyeColor);
			register.put("hairColor", results.get(x).profile.physical.hairColor);
			register.put("drinker", results.get(x).profile.habits.drinker);
			register.put("smoker", results.get(x).profile.habits.smoker);
			// Drops the first and last characters of toString; a list printed as [a, b] becomes a,
			// b.
			register.put("hobbies", results.get(x).profile.habits.hobbies.toString().substring(1, results.get(x).profile.habits.hobbies.toString().length() - 1));
			register.put("dwelling", results.get(x).profile.familiar.dwelling);
			register.put("offspring", results.get(x).profile.familiar.offspring);
			register.put("relationship", results.get(x).profile.familiar.relationship);
			register.put("languages", results.get(x).profile.familiar.languages.toString().substring(1, results.get(x).profile.familiar.languages.toString().length() - 1));
			register.put("job", results.get(x).profile.professional.job);
			register.put("company", results.get(x).profile.professional.company);
			register.put("salary", results.get(x).profile.professional.salary);
			register.put("education", results.get(x).profile.professional.education);

			register.put("percentage", results.get(x).profile.percentage);
			register.put("total_images", results.get(x).images.total_images);
			register.put("public_images", results.get(x).images.public_images);
			register.put("private_images", results.get(x).images.private_images);
			register.put("appears_on_map", results.get(x).config.appears_on_map);

			register.put("location_type", results.get(x).config.config.location_type);
			register.put("is_blocking", results.get(x).social.is_blocking);
			register.put("i_like", results.get(x).social.i_like);
			register.put("is_authorized", results.get(x).social.is_authorized);
			register.put("is_blocked", results.get(x).social.is_blocked);

			// Only updates an existing row by guid; a user with no row is not inserted here,
			// unlike images below.
			db.update("Users", register, "guid=?", new String[] { String.valueOf(results.get(x).data.guid) });

			// Images
			for (int y = 0; y < results.get(x).images.images.size(); y++) {
				ContentValues registerImage = new ContentValues();
				registerImage.put("guid_owner", results.get(x).data.guid);
				registerImage.put("filename", results.get(x).images.images.get(y).filename);
				registerImage.put("is_avatar", results.get(x).images.images.get(y).isAvatar);
				registerImage.put("is_public", results.get(x).images.images.get(y).isPublic);

				// Updates the image by guid_image; if no row changed, the image is inserted with
				// guid_image added.
				if (db.update("Images", registerImage, "guid_image=?", new String[] { String.valueOf(results.get(x).images.images.get(y).guid_image) }) == 0) {
					registerImage.put("guid_image", results.get(x).images.images.get(y).guid_image);
					db.insert("Images", null, registerImage);
				}
			}

			db.close();
			usdbh.close();

			// Generate formatted date
			results.get(x).data.dateSubscription = sdf.format(new Date(results.get(x).data.timestamp * 1000L));

			// Generate age
			results.get(x).data.age = Methods.calculateMyAge(results.get(x).data.birthdate * 1000L);

			// Generate height
			results.get(x).profile.physical.height = results.get(x).profile.physical.height.replaceAll("'", ".");

			// Generate Strings
			results.get(x).profile.habits.hobbies_string = results.get(x).profile.habits.hobbies.toString().substring(1, results.get(x).profile.habits.hobbies.toString().length() - 1);
			results.get(x).profile.familiar.languages_string = results.get(x).profile.familiar.languages.toString().substring(1, results.get(x).profile.familiar.languages.toString().length() - 1);

			// Fill list by date
			Calendar calendarVisit = Calendar.getInstance();
			Date visitDate = new Date(results.get(x).list_data.timestamp * 1000L);
			calendarVisit.setTime(visitDate);
			// A visit counts as today if it falls on the current calendar day, or on yesterday at
			// an hour not before the current hour. Now at 10:00 on day 100: a visit on day 99 at
			// 15:00 is included, and one at 09:00 is not.
			boolean filterToday = (calendarToday.get(Calendar.YEAR) == calendarVisit.get(Calendar.YEAR) && calendarToday.get(Calendar.DAY_OF_YEAR) == calendarVisit.get(Calendar.DAY_OF_YEAR))
					|| (calendarYesterday.get(Calendar.YEAR) == calendarVisit.get(Calendar.YEAR) && calendarYesterday.get(Calendar.DAY_OF_YEAR) == calendarVisit.get(Calendar.DAY_OF_YEAR) && calendarToday
							.get(Calendar.HOUR_OF_DAY) <= calendarVisit.get(Calendar.HOUR_OF_DAY)) ? true : false;

			if (filterToday) {
				listItemsToday.add(results.get(x));
			}
		}

		// The full list includes the users already put in the today list.
		listItemsAll.addAll(results);

		// Set SectionsPagerAdapter
		SectionsPagerAdapter mSectionsPagerAdapter = new SectionsPagerAdapter(getChildFragmentManager());
		mViewPager.setAdapter(mSectionsPagerAdapter);
	}

	// FRAGMENT PAGER ADAPTER
	public class SectionsPagerAdapter extends FragmentPagerAdapter {

		public SectionsPagerAdapter(FragmentManager fm) {
			super(fm);
		}

		public Fragment getItem(int position) {

			// Fragment to be returned
			Fragment fragment = new Fragment();
			Bundle args;

			switch (position) {
				case 0:
					fragment = new ListVisitsFragment_Today();

					// Set the listener
					((ListVisitsFragment_Today) fragment).setListUsersVisits(ListVisitsFragment.this.listUsersVisits);

					// Send List
					args = new Bundle();
					args.putParcelableArrayList("list", listItemsToday);
					args.putParcelable("myProfile", myProfile);
					fragment.setArguments(args);
					break;
				case 1:
					fragment = new ListVisitsFragment_All();
					// Set the listener
					((ListVisitsFragment_All) fragment).setListUsersVisits(ListVisitsFragment.this.listUsersVisits);

					// Send List
					args = new Bundle();
					args.putParcelableArrayList("list", listItemsAll);
					args.putParcelable("myProfile", myProfile);
					fragment.setArguments(args);
					break;
			}

			return fragment;
		}

		public CharSequence getPageTitle(int position) {

			switch (position) {
				case 0:
					return getString(R.string.visits_today);
				case 1:
					return getString(R.string.visits_all);
			}

			// Positions outside the two tabs have no title.
			return null;
		}

		@Override
		public int getCount() {
			return 2;
		}
	}

	// Listener for user interface actions
	public interface ListUsersVisits {

		// Methods implemented in the Activity
		void onUserSelected(UserProfile listUserVisit, int tab);

		/**
		 * Called once in onActivityCreated, before the visits are requested.
		 */
		void buttonsActionBarVisits();
	}

	/** Set the listener during the inflater on activity onCreate */
	public void setListUsersVisits(ListUsersVisits listUsersVisits) {

		// Must be called before onActivityCreated, which calls the listener directly.
		this.listUsersVisits = listUsersVisits;
	}
}
