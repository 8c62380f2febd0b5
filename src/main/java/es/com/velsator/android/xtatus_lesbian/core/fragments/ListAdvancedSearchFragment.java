/*
 * Shows the results of an advanced user search in a ListView and asks for more pages as the list
 * is scrolled. On first creation it takes the profile, the first batch of results and the search
 * string from a Home host and passes the batch to fillList. fillList updates each user's row in
 * the Users table, inserts or updates their images in the Images table, and rewrites a few fields
 * for display. It then appends the batch to myList and creates or refreshes the adapter. When the
 * end of the list is reached and more pages may exist, a GetListsTask is started with the current
 * list size. flag_loading blocks repeat requests until fillList runs again with an existing
 * adapter.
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
import android.widget.AdapterView;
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

public class ListAdvancedSearchFragment extends Fragment {
	
	/**
	 * Host callback for action-bar setup and item selection; set it with setListUsersListener
	 * before onActivityCreated, which calls it unchecked.
	 */
	private ListUsersListener listUsersListener;	
	
	private ListView lv_users;
	private TextView tv_emptyList;
	private ImageView iv_emptyList;
	
	/**
	 * First batch, replaced by the list from Home in onActivityCreated.
	 */
	private ArrayList<UserProfile> listItems_search = new ArrayList<UserProfile>();
	private ArrayAdapter<UserProfile> adapter;
	/**
	 * Gathers every batch passed to fillList and backs the adapter, so ListView positions index
	 * into it and its size is sent as the paging value.
	 */
	private ArrayList<UserProfile> myList = new ArrayList<UserProfile>();
	
	Activity activity;
	FragmentActivity fragmentActivity;
	
	/**
	 * Both are reassigned, opened and closed once per user inside fillList's loop.
	 */
	SQLiteHelper usdbh;
	SQLiteDatabase db;
	private static final String LOGTAG = "LogsAndroid";
	
	int flagOnResume = 0;
	/**
	 * Turned off once a batch of fewer than 39 users arrives and never turned back on in this
	 * class.
	 */
	private boolean more_items = true;
	/**
	 * True while a page request is outstanding; set in onScroll and cleared in fillList only when
	 * the adapter already exists.
	 */
	private boolean flag_loading = false;
	
	/**
	 * Search query from Home, resent with every page request.
	 */
	String search;
	UserProfile myProfile;
	
	public interface ListUsersListener {
		public void buttonsActionBarSearchResult();
		public void onUserSelected(UserProfile resultQuery, int from);
	}

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
             Bundle savedInstanceState) {
         return inflater.inflate(R.layout.listusers, container, false); // Inflate the layout for this fragment
    } 
   

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        if (savedInstanceState == null) {
	        activity = getActivity();
	        fragmentActivity = getActivity();
	        // Cleared so that the first fillList call creates and attaches a new adapter instead
	        // of notifying an old one.
	        adapter = null;
        	if (activity instanceof Home) {
        		myProfile = ((Home)activity).getMyProfile();
        		listItems_search = ((Home)activity).getList_search();
        		search = ((Home)activity).getSearch();
        	}
	        
	        listUsersListener.buttonsActionBarSearchResult();
	        
	        lv_users = (ListView) getView().findViewById(R.id.ListView_Users);
	        tv_emptyList = (TextView) getView().findViewById(R.id.TextView_EmptyList);
	        iv_emptyList = (ImageView) getView().findViewById(R.id.ImageView_EmptyList);

	        // The first batch goes through the same path as every later page.
	        fillList(listItems_search);
        }
	        
    }
    
	
	public void fillList(ArrayList<UserProfile> listItems) {
		// This list is changed in place below: display fields are rewritten on each user before
		// the batch is appended to myList.
		final ArrayList<UserProfile> listUsers = listItems;
		
		//Fewer than 39 results: no more pages to load
		if (listUsers.size() < 39) {
			// A batch of exactly 39 keeps paging on, so one more request can follow; a batch of 10
			// ends paging.
			more_items = false;
		}
		
		// An empty batch writes nothing and leaves the list unchanged; the empty-state views
		// appear only if no earlier batch was loaded.
		if (listUsers.size() != 0) {
			tv_emptyList.setVisibility(View.GONE);
			iv_emptyList.setVisibility(View.GONE);
			lv_users.setVisibility(View.VISIBLE);

			//Update all the users in the table
			for (int x = 0; x < listUsers.size(); x += 1) {
				
				//Update the record matching the user's GUID
				usdbh = SQLiteHelper.getInstance(activity);
				// A writable database is opened for each user and closed at the end of that same
				// iteration.
				db = usdbh.getWritableDatabase();
				ContentValues register = new ContentValues();
				register.put("name", listUsers.get(x).data.name);
				register.put("avatar", listUsers.get(x).data.avatar);
				register.put("is_logged", listUsers.get(x).data.isLogged);
				register.put("status", listUsers.get(x).data.status);
				register.put("location", listUsers.get(x).data.location);
				register.put("city", listUsers.get(x).data.city);
				register.put("state", listUsers.get(x).data.state);
				register.put("distance", listUsers.get(x).data.distance);
				SimpleDateFormat sdf = new SimpleDateFormat("dd-MM-yyyy", Locale.getDefault());
				// The L suffix makes the seconds-to-milliseconds product a long. For example,
				// timestamp 86400 becomes 86400000 ms, which formats as 02-01-1970 in UTC; the day
				// shown depends on the default time zone.
				String dateSubscription = sdf.format(new Date(listUsers.get(x).data.timestamp*1000L));
				register.put("dateSubscription", dateSubscription);
				register.put("email", listUsers.get(x).data.email);
				register.put("language", listUsers.get(x).data.language);
				register.put("gender", listUsers.get(x).data.gender);
				register.put("searching", listUsers.get(x).data.searching);
				// Age is worked out from the birthdate, converted from seconds to milliseconds the
				// same way.
				register.put("age", Methods.calculateMyAge(listUsers.get(x).data.birthdate*1000L));
				register.put("is_active", listUsers.get(x).data.isActive);
				register.put("lastLogin", listUsers.get(x).data.lastLogin);
				register.put("is_online", listUsers.get(x).data.isOnline);
				register.put("is_premium", listUsers.get(x).data.isPremium);
				register.put("aboutMe", listUsers.get(x).profile.aboutMe.aboutMe);
				register.put("orientation", listUsers.get(x).profile.aboutMe.orientation);
				register.put("complexion", listUsers.get(x).profile.physical.complexion);
				// Apostrophes become dots, so a height of 5'6 is stored as 5.6.
				register.put("height", listUsers.get(x).profile.physical.height.replaceAll("\'", "."));
				register.put("weight", listUsers.get(x).profile.physical.weight);
				register.put("eyeColor", listUsers.get(x).profile.physical.eyeColor);
				register.put("hairColor", listUsers.get(x).profile.physical.hairColor);
				register.put("drinker", listUsers.get(x).profile.habits.drinker);
				register.put("smoker", listUsers.get(x).profile.habits.smoker);
				//Strip the list's surrounding brackets
				register.put("hobbies", listUsers.get(x).profile.habits.hobbies.toString().substring(1, listUsers.get(x).profile.habits.hobbies.toString().length()-1));
				register.put("dwelling", listUsers.get(x).profile.familiar.dwelling);
				register.put("offspring", listUsers.get(x).profile.familiar.offspring);
				register.put("relationship", listUsers.get(x).profile.familiar.relationship);
				// Same stripping as for hobbies: when toString gives [English, French], "English,
				// French" is stored, and [] gives an empty string.
				register.put("languages", listUsers.get(x).profile.familiar.languages.toString().substring(1, listUsers.get(x).profile.familiar.languages.toString().length()-1));
				register.put("job", listUsers.get(x).profile.professional.job);
				register.put("company", listUsers.get(x).profile.professional.company);
				register.put("salary", listUsers.get(x).profile.professional.salary);
				register.put("education", listUsers.get(x).profile.professional.education);
				register.put("percentage", listUsers.get(x).profile.percentage);
				register.put("total_images", listUsers.get(x).images.total_images);
				register.put("public_images", listUsers.get(x).images.public_images);
				register.put("private_images", listUsers.get(x).images.private_images);
				register.put("appears_on_map", listUsers.get(x).config.appears_on_map);
				register.put("location_type", listUsers.get(x).config.config.location_type);
				register.put("is_blocking", listUsers.get(x).social.is_blocking);
				register.put("i_like", listUsers.get(x).social.i_like);
				register.put("is_authorized", listUsers.get(x).social.is_authorized);
				register.put("is_blocked", listUsers.get(x).social.is_blocked);
				// This only updates an existing row matched by guid; a user with no row in Users
				// is not inserted here.
				db.update("Users", register, "guid=?", new String[]{listUsers.get(x).data.guid}); 				

				//Insert the user's images into the database
				for (int y = 0; y < listUsers.get(x).images.images.size(); y += 1) {
					ContentValues registerImage = new ContentValues();
					registerImage.put("guid_owner", listUsers.get(x).data.guid);
					registerImage.put("filename", listUsers.get(x).images.images.get(y).filename);
					registerImage.put("is_avatar", listUsers.get(x).images.images.get(y).isAvatar);
					registerImage.put("is_public", listUsers.get(x).images.images.get(y).isPublic);
					//Update the image if it already exists
					int existsImage = db.update("Images", registerImage, "guid_image=?", new String[]{listUsers.get(x).images.images.get(y).guid_image});
					// update returns the number of rows changed, so zero means no image with that
					// guid_image exists yet and the row is inserted instead.
					if (existsImage == 0) {
						// The key is added only for the insert, because the update matched on it
						// and did not need it in the values.
						registerImage.put("guid_image", listUsers.get(x).images.images.get(y).guid_image);
						//Insert
						db.insert("Images", null, registerImage);	
					}
					
				}
					
				// Closing inside the loop means the next user reopens the database.
				db.close();
				usdbh.close();
			
				//Complete the data we get from server to show them in our adapter (some conversions are needed)
			
				//Date subscription
				listUsers.get(x).data.dateSubscription = sdf.format(new Date(listUsers.get(x).data.timestamp*1000L));
					
				//Age					
				listUsers.get(x).data.age = Methods.calculateMyAge(listUsers.get(x).data.birthdate*1000L);
	
				//Height
				listUsers.get(x).profile.physical.height = listUsers.get(x).profile.physical.height.replaceAll("\'", ".");

				//Hobbies
				listUsers.get(x).profile.habits.hobbies_string = listUsers.get(x).profile.habits.hobbies.toString().substring(1, listUsers.get(x).profile.habits.hobbies.toString().length()-1);
				
				//Languages
				listUsers.get(x).profile.familiar.languages_string = listUsers.get(x).profile.familiar.languages.toString().substring(1, listUsers.get(x).profile.familiar.languages.toString().length()-1);

			}
			// The converted batch is appended after any earlier pages, so myList grows with every
			// call.
			myList.addAll(listUsers);
			
		} else if (myList.isEmpty()) {
			tv_emptyList.setVisibility(View.VISIBLE);			
			tv_emptyList.setText(activity.getString(R.string.emptyList_Search));
			iv_emptyList.setVisibility(View.VISIBLE);
			iv_emptyList.setImageDrawable(getResources().getDrawable(R.drawable.ic_search_gray));
			lv_users.setVisibility(View.GONE);
			
		}

		// On later pages the adapter already wraps myList, so a notify is enough and also clears
		// the loading flag; the first call creates the adapter instead.
		if (adapter != null) {
			adapter.notifyDataSetChanged();
			flag_loading = false;
		} else {
			//ArrayAdapter with the user list
			adapter = new ListArrayAdapter(this, myList);
			lv_users.setAdapter(adapter);
		}
		
		
		//Listener to capture when a user clicks on the list item
		lv_users.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> list, View view, int pos, long id) {
				// The listeners are replaced on every fillList call. pos indexes myList directly,
				// and the 0 is passed to the host unchanged.
				if( null != listUsersListener ) {		
					// Send the selected user to the parent activity
					UserProfile user = myList.get(pos);
					listUsersListener.onUserSelected (user, 0);
				}
			}
		});

		//Listener for the scrolling in the list
		lv_users.setOnScrollListener(new AbsListView.OnScrollListener() {
		    @Override
		    public void onScrollStateChanged(AbsListView view, int scrollState) {     
		    }

		    @Override
		    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		        // Fires when the last row is visible; for example, first visible 30 plus 10
		        // visible equals 40 total. An empty list never triggers a request.
		        if (firstVisibleItem + visibleItemCount == totalItemCount && totalItemCount != 0) {
		           if (more_items) {
		              if (!flag_loading) {	        
		            	flag_loading = true;
		            	
    			  	    //Establishes the URL of search
    			   		String URL_search = "http://www.server.example/rivendel/v2_les/endpoints/getSearchResults.php";
    			   		GetListsTask moreItems = new GetListsTask(ListAdvancedSearchFragment.this);
    			   		// myList.size() is sent as the last argument, for example 39 after one
    			   		// full page.
    			   		moreItems.execute(URL_search, search, myProfile.data.guid, String.valueOf(myList.size()));
		              }
		           }
		        }
		     }
		});
        
	}
	
	/**
	 * Must be called before onActivityCreated, which uses this listener without a null check.
	 */
	public void setListUsersListener(ListUsersListener listUsersListener) {
		this.listUsersListener = listUsersListener;
	}
		
}
