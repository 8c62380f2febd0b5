/*
 * Shows a paged list of the users returned by the getListLikedBy endpoint, and stores each
 * received user in the local SQLite Users and Images tables. onActivityCreated checks the profile
 * taken from Home: non-premium users are sent to goShopping, and premium users get the list views
 * and a first GetListsTask request at offset 0. fillList appends each page to listUsers_likeTo,
 * writes it to the database, and builds or refreshes the adapter. Its scroll listener asks for the
 * next page when the end is reached, with more_items and flag_loading controlling whether it may.
 * setListUsersLikeTo must be called before onActivityCreated, because the listener is used there
 * without a null check.
 */
package es.com.velsator.android.xtatus_lesbian.core.fragments;

import android.app.Activity;
import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import es.com.velsator.android.xtatus_lesbian.core.R;
import es.com.velsator.android.xtatus_lesbian.core.activities.Home;
import es.com.velsator.android.xtatus_lesbian.core.auxiliar.ListArrayAdapter;
import es.com.velsator.android.xtatus_lesbian.core.auxiliar.Methods;
import es.com.velsator.android.xtatus_lesbian.core.database.SQLiteHelper;
import es.com.velsator.android.xtatus_lesbian.core.responseServer.UserProfile;
import es.com.velsator.android.xtatus_lesbian.core.server.GetListsTask;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

public class ListLikeToFragment extends Fragment {

	//region LOGS	
	private static final String LOGTAG = "LogsAndroid";
	//endregion
		
	// Interface para implementar en la Actividad Asociada
	public interface ListUsersLikeTo {
		/**
		 * Called instead of loading the list when the profile's isPremium is 0.
		 */
		public void goShopping();
		public void buttonsActionBarLikeTo();
		/**
		 * The fragment always passes 0 as num.
		 */
		public void onUserSelected(UserProfile user, int num);
	}
	
	/**
	 * Holds the same object as fragmentActivity; both are set from getActivity().
	 */
	Activity activity;
	FragmentActivity fragmentActivity;
	/**
	 * Opened and closed again for each user within fillList, so it is not kept open between pages.
	 */
	SQLiteDatabase db;
	SQLiteHelper usdbh;
	
	private UserProfile myProfile;
	
	private ListView lv_users;
	private TextView tv_emptyList;
	private ImageView iv_emptyList;
	private ArrayAdapter<UserProfile> adapter;
	/**
	 * Holds every page received so far; its size is the offset for the next request.
	 */
	private ArrayList<UserProfile> listUsers_likeTo = new ArrayList<UserProfile>();
	private ListUsersLikeTo listUsersLikeTo;
	/**
	 * Becomes false for good once a page has fewer than 39 users, which ends further paging.
	 */
	private boolean more_items = true;
	/**
	 * True while a next-page request is pending, so repeated scroll events do not send duplicate
	 * requests.
	 */
	private boolean flag_loading = false;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.listusers, container, false);
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		
		// Runs only on first creation; on a restore with saved state, no views, profile or adapter
		// are set up here.
		if (savedInstanceState == null) {
			activity = getActivity();
			fragmentActivity = getActivity();
			listUsers_likeTo.clear();
			adapter = null;
			if (activity instanceof Home) {
				myProfile = ((Home)activity).getMyProfile();
			}
			
			// myProfile stays null unless the activity is a Home, so this needs a Home host.
			if(myProfile.isPremium == 0) {
				listUsersLikeTo.goShopping();
			} else {
				listUsersLikeTo.buttonsActionBarLikeTo();
				
				tv_emptyList = (TextView) getView().findViewById(R.id.TextView_EmptyList);
				lv_users = (ListView) getView().findViewById(R.id.ListView_Users);
				iv_emptyList = (ImageView) getView().findViewById(R.id.ImageView_EmptyList);
				GetListsTask followingList = new GetListsTask(this);
				// The arguments are the URL followed by key/value pairs; offset 0 asks for the
				// first page.
				followingList.execute(new String[]{"https://www.api.example/rivendel/v2_les/endpoints/getListLikedBy.php", "userGUID", myProfile.data.guid, "currentOffset", "0"});
			}
		}
	}
	
	public void fillList(ArrayList<UserProfile> list_likeTo) {
		// Menos de 39 resultados: no hay mas paginas
		if(list_likeTo.size() < 39) {
			this.more_items = false;
		}
		//Si tenemos usuarios
		if(list_likeTo.size() != 0){
			tv_emptyList.setVisibility(View.GONE);
			iv_emptyList.setVisibility(View.GONE);
			lv_users.setVisibility(View.VISIBLE);
			
			for(int x=0; x<list_likeTo.size(); x++) {
				
				// The helper and database are fetched again for each user and closed at the end of
				// that user's pass.
				usdbh = SQLiteHelper.getInstance(activity);
				db = usdbh.getWritableDatabase();
				//Insertar la informacion del Usuario
				ContentValues register = new ContentValues();
				
				register.put("name", list_likeTo.get(x).data.name);
				register.put("avatar", list_likeTo.get(x).data.avatar);
				register.put("is_logged", list_likeTo.get(x).data.isLogged);
				
				register.put("status", list_likeTo.get(x).data.status);
				register.put("location", list_likeTo.get(x).data.location);
				register.put("city", list_likeTo.get(x).data.city);
				register.put("state", list_likeTo.get(x).data.state);
				register.put("distance", list_likeTo.get(x).data.distance);
				// Dates are formatted as day-month-year in the device's default locale.
				SimpleDateFormat sdf = new SimpleDateFormat("dd-MM-yyyy", Locale.getDefault());
				// The timestamp is in seconds and is a long, so the product cannot overflow int.
				// For example, 1500000000 * 1000 exceeds int range.
				register.put("dateSubscription", sdf.format(new Date(list_likeTo.get(x).data.timestamp*1000)));
				register.put("email", list_likeTo.get(x).data.email);
				register.put("language", list_likeTo.get(x).data.language);
				register.put("gender", list_likeTo.get(x).data.gender);
				register.put("searching", list_likeTo.get(x).data.searching);
				// Multiplying by 1000L makes the product a long before it is passed on.
				register.put("age", Methods.calculateMyAge(list_likeTo.get(x).data.birthdate*1000L));
				register.put("is_active", list_likeTo.get(x).data.isActive);
				register.put("lastLogin", list_likeTo.get(x).data.lastLogin);
				register.put("is_online", list_likeTo.get(x).data.isOnline);
				register.put("is_premium", list_likeTo.get(x).data.isPremium);
				
				register.put("aboutMe", list_likeTo.get(x).profile.aboutMe.aboutMe);
				register.put("orientation", list_likeTo.get(x).profile.aboutMe.orientation);
				register.put("complexion", list_likeTo.get(x).profile.physical.complexion);
				// Apostrophes become dots, so a height such as 5'7 is stored as 5.7.
				register.put("height", list_likeTo.get(x).profile.physical.height.replaceAll("'", "."));
				register.put("weight", list_likeTo.get(x).profile.physical.weight);
				register.put("eyeColor", list_likeTo.get(x).profile.physical.eyeColor);
				register.put("hairColor", list_likeTo.get(x).profile.physical.hairColor);
				register.put("drinker", list_likeTo.get(x).profile.habits.drinker);
				register.put("smoker", list_likeTo.get(x).profile.habits.smoker);
				// Drops the first and last characters of the string form, so "[a, b]" becomes "a,
				// b". The string form needs at least two characters.
				register.put("hobbies", list_likeTo.get(x).profile.habits.hobbies.toString().substring(1, list_likeTo.get(x).profile.habits.hobbies.toString().length()-1));
				register.put("dwelling", list_likeTo.get(x).profile.familiar.dwelling);
				register.put("offspring", list_likeTo.get(x).profile.familiar.offspring);
				register.put("relationship", list_likeTo.get(x).profile.familiar.relationship);
				register.put("languages", list_likeTo.get(x).profile.familiar.languages.toString().substring(1, list_likeTo.get(x).profile.familiar.languages.toString().length()-1));
				register.put("job", list_likeTo.get(x).profile.professional.job);
				register.put("company", list_likeTo.get(x).profile.professional.company);
				register.put("salary", list_likeTo.get(x).profile.professional.salary);
				register.put("education", list_likeTo.get(x).profile.professional.education);
				register.put("percentage", list_likeTo.get(x).profile.percentage);
				
				register.put("total_images", list_likeTo.get(x).images.total_images);
				register.put("public_images", list_likeTo.get(x).images.public_images);
				register.put("private_images", list_likeTo.get(x).images.private_images);
				
				register.put("appears_on_map", list_likeTo.get(x).config.appears_on_map);
				register.put("location_type", list_likeTo.get(x).config.config.location_type);
				
				register.put("is_blocking", list_likeTo.get(x).social.is_blocking);
				register.put("i_like", list_likeTo.get(x).social.i_like);
				register.put("is_authorized", list_likeTo.get(x).social.is_authorized);
				register.put("is_blocked", list_likeTo.get(x).social.is_blocked);
				
				// Only updates the row matching the guid; if there is no such row, nothing is
				// written, because no insert follows.
				db.update("Users", register, "guid=?", new String[]{list_likeTo.get(x).data.guid});
				
				//Insertar la informacion de las Imagenes
				for(int y=0; y<list_likeTo.get(x).images.images.size(); y++) {
					ContentValues registerImage = new ContentValues();
					registerImage.put("guid_owner", list_likeTo.get(x).data.guid);
					registerImage.put("filename", list_likeTo.get(x).images.images.get(y).filename);
					registerImage.put("is_avatar", list_likeTo.get(x).images.images.get(y).isAvatar);
					registerImage.put("is_public", list_likeTo.get(x).images.images.get(y).isPublic);
					
					// The row is updated by guid_image first. guid_image is added to the values
					// only when no row matched and a new row must be inserted.
					int existsImage = db.update("Images", registerImage, "guid_image=?", new String[]{list_likeTo.get(x).images.images.get(y).guid_image});
					if (existsImage == 0) {
						registerImage.put("guid_image", list_likeTo.get(x).images.images.get(y).guid_image);
						db.insert("Images",null,registerImage);
					}
				}
				db.close();
				usdbh.close();
				
				// The model gets the same derived values written to the database, so the list rows
				// show the formatted date, age, height, hobbies and languages.
				list_likeTo.get(x).data.dateSubscription = sdf.format(new Date(list_likeTo.get(x).data.timestamp*1000));
				list_likeTo.get(x).data.age = Methods.calculateMyAge(list_likeTo.get(x).data.birthdate*1000L);
				list_likeTo.get(x).profile.physical.height = list_likeTo.get(x).profile.physical.height.replaceAll("'", ".");
				list_likeTo.get(x).profile.habits.hobbies_string = list_likeTo.get(x).profile.habits.hobbies.toString().substring(1, list_likeTo.get(x).profile.habits.hobbies.toString().length()-1);
				list_likeTo.get(x).profile.familiar.languages_string = list_likeTo.get(x).profile.familiar.languages.toString().substring(1, list_likeTo.get(x).profile.familiar.languages.toString().length()-1);
			}
			// New users are added after the earlier pages, so positions stay in line with the
			// adapter.
			listUsers_likeTo.addAll(list_likeTo);
		} else if (listUsers_likeTo.isEmpty()) {
			// With no users at all the empty-state text and icon replace the list. The adapter is
			// still created over the empty list.
			tv_emptyList.setVisibility(View.VISIBLE);
			// This branch runs only when no page has brought users; an empty later page leaves the
			// list as it is.
			tv_emptyList.setText(activity.getString(R.string.emptyList_LikeTo));
			iv_emptyList.setVisibility(View.VISIBLE);
			iv_emptyList.setImageDrawable(getResources().getDrawable(R.drawable.ic_bookmark_on_gray));
			lv_users.setVisibility(View.GONE);
		}
		
		// The first call creates the adapter. Later calls only refresh it and allow the next page
		// request.
		if (adapter != null) {
			adapter.notifyDataSetChanged();
			flag_loading = false;
		} else {
			adapter = new ListArrayAdapter(this, listUsers_likeTo);
			lv_users.setAdapter(adapter);
		}
		
		//region ONCLICK
		lv_users.setOnItemClickListener(new OnItemClickListener() {
			// pos indexes listUsers_likeTo directly, since the adapter is built on that same list.
			public void onItemClick(AdapterView<?> list, View view, int pos, long id) {
				if (listUsersLikeTo != null) {
					UserProfile user = listUsers_likeTo.get(pos);
					listUsersLikeTo.onUserSelected(user, 0);
				}
			}});
		//endregion
		
		//region ONSCROLL
		lv_users.setOnScrollListener(new OnScrollListener() {

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
				// For example, first 30 plus 9 visible equals a total of 39, which triggers a
				// request at offset 39. The check against 0 keeps an empty list from triggering.
				if((firstVisibleItem+visibleItemCount) == totalItemCount && totalItemCount != 0) {
					if (more_items && !flag_loading) {
						// Reached the end of the list: request the next page
						flag_loading = true;
						GetListsTask moreItems = new GetListsTask(ListLikeToFragment.this);
						// The current list size is the offset, so the next page starts right after
						// the last user shown.
						moreItems.execute(new String[]{"https://www.api.example/rivendel/v2_les/endpoints/getListLikedBy.php", "userGUID", myProfile.data.guid, "currentOffset", String.valueOf(listUsers_likeTo.size())});
					}
				}
			}});
		//endregion
	}
	
	/**
	 * Must be set before onActivityCreated, which calls the listener without a null check; item
	 * clicks do check for null.
	 */
	public void setListUsersLikeTo(ListUsersLikeTo listener) {
		listUsersLikeTo = listener;
	}
}
