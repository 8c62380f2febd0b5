/*
 * Shows a paged list of the users the current user likes, loaded from a remote endpoint through
 * GetListsTask, with each page handed to fillList. fillList writes every profile in a page into
 * the local SQLite Users and Images tables, sets derived display fields on the objects and appends
 * them to the list the adapter draws. Scrolling to the last row asks for the next page, using the
 * current list size as the offset, while more pages are expected and no request is pending. A
 * contextual action mode lets the user pick rows and unlike them through RelationshipsTask, and
 * reloadList clears i_like for those users and drops them from the list.
 */
package es.com.velsator.android.xtatus_lesbian.core.fragments;

import android.app.Activity;
import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.actionbarsherlock.app.SherlockFragment;
import com.actionbarsherlock.view.ActionMode;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;

import es.com.velsator.android.xtatus_lesbian.core.R;
import es.com.velsator.android.xtatus_lesbian.core.activities.Home;
import es.com.velsator.android.xtatus_lesbian.core.auxiliar.ListArrayAdapter;
import es.com.velsator.android.xtatus_lesbian.core.auxiliar.Methods;
import es.com.velsator.android.xtatus_lesbian.core.database.SQLiteHelper;
import es.com.velsator.android.xtatus_lesbian.core.responseServer.UserProfile;
import es.com.velsator.android.xtatus_lesbian.core.server.GetListsTask;
import es.com.velsator.android.xtatus_lesbian.core.server.RelationshipsTask;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

public class ListILikeFragment extends SherlockFragment{
  

	private static final String LOGTAG="LogsAndroid";
	/**
	 * Set only when the host activity is a Home; its guid is sent with every list and unlike
	 * request.
	 */
	UserProfile myProfile;
	//GUI
	private TextView tv_emptyList;
	private ListView lv_users;
	private ImageView iv_emptyList;
	private ListArrayAdapter adapter;
	
	/**
	 * Backing list shared with the adapter; click positions and the paging offset both index into
	 * it.
	 */
	private ArrayList<UserProfile> listUsers_ILike = new ArrayList<UserProfile>();	
	/**
	 * Becomes false once a page arrives with fewer than 39 users, which stops further
	 * scroll-triggered loads.
	 */
	private boolean more_items = true;
	/**
	 * True while a next-page request is pending, so repeated onScroll calls do not start duplicate
	 * requests.
	 */
	private boolean flag_loading = false;
	
	Activity activity;
	FragmentActivity fragmentActivity;
	
	private ActionMode mMode;
	/**
	 * While true, row clicks toggle selection instead of opening the user; cleared when the action
	 * mode is destroyed.
	 */
	private boolean isSelectable = false;
	/**
	 * Users picked for unliking; handed to RelationshipsTask and used for the action mode title
	 * count.
	 */
	private ArrayList<UserProfile> selectedUser = new ArrayList<UserProfile>();
	public ArrayList<Integer> selectedIds = new ArrayList<Integer>();

	//DB
	SQLiteHelper usdbh;
	SQLiteDatabase db;
	
	
	/**
	 * Host callback; onActivityCreated and reloadList call it without a null check, so it must be
	 * set first.
	 */
	private ListUsersILike ILike;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
	    Bundle savedInstanceState) {
	  // Inflated without attaching; the child views are looked up later in onActivityCreated.
	  return inflater.inflate(R.layout.listusers, container, false);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
	  super.onActivityCreated(savedInstanceState);
	 
	  // On a restore from saved state, none of the fields, views or listeners below are set up
	  // here.
	  if (savedInstanceState == null) {
		  activity = this.getActivity();
		  fragmentActivity = this.getActivity();
		  listUsers_ILike.clear();
		  adapter = null;
		  
		  if (activity instanceof Home) {
			myProfile = ((Home) activity).getMyProfile();
		  }
		  
	      tv_emptyList = (TextView) this.getView().findViewById(R.id.TextView_EmptyList);
	      lv_users = (ListView) this.getView().findViewById(R.id.ListView_Users);
	      iv_emptyList = (ImageView) this.getView().findViewById(R.id.ImageView_EmptyList);
	      
	      ILike.buttonsActionBarILike();
	      
	      //Loads users
	      GetListsTask followingList = new GetListsTask(this);
	  	  // The first page starts at offset 0; the URL is followed by name/value pairs for the
	  	  // user guid and the offset.
	  	  followingList.execute(new String[] {"https://www.app.example/rivendel/v2_les/endpoints/getListILike.php", "userGUID",  myProfile.data.guid, "currentOffset", String.valueOf(0)});
					      
	      lv_users.setOnItemClickListener(new AdapterView.OnItemClickListener() {
	    	  	    	    		
		    	@Override
			    public void onItemClick(AdapterView<?> parent, View itemView, int position, long arg3) {
		    	  // Outside selection mode a click opens the user, always passing type 0.
		    	  if(!isSelectable) {
		    		  if (ILike != null) {
			    			 UserProfile user = listUsers_ILike.get(position);
			    			 ILike.onUserSelected(user,0);
			    	  }
		    	  } else {			    	    			    		  
		    		  // Toggles the user in the selection, relying on UserProfile equality for
		    		  // contains and indexOf.
		    		  if(selectedUser.contains(listUsers_ILike.get(position))) {
		    			  selectedUser.remove(selectedUser.indexOf(listUsers_ILike.get(position)));
		    		  } else {	    			   
		    			  selectedUser.add(listUsers_ILike.get(position));
		    		  }
		    		  ArrayList<Integer> selectedIds = adapter.getSelectedIds();
		    		  // The boxed Integer makes remove use remove(Object), so the position value
		    		  // is removed rather than the element at that index.
		    		  Integer pos = new Integer(position);
		    		  if(selectedIds.contains(pos)) {
		    			  selectedIds.remove(pos);
		    		  } else {
		    			  selectedIds.add(pos);
		    		  }
		    		  
		    		  // Rebinds the clicked row so the adapter can redraw its selected state.
		    		  adapter.getView(position, itemView, parent);
		    		  // Starts the action mode on the first selection; invalidate reruns
		    		  // onPrepareActionMode to refresh the count in the title.
		    		  if(mMode==null) {
		    			  mMode = getSherlockActivity().startActionMode(new dislikeOption());
		    			  mMode.invalidate();
	 		     	  } else {
	 		     		  mMode.invalidate();
	 		     	  }
		    	  }			    	
			  }			    		
		  });
	  }
	}
	
	/**
	 * Enters selection mode directly with an action mode showing the current count.
	 */
	public void activateMultipleSelection(){	
		isSelectable = true;
		mMode = getSherlockActivity().startActionMode(new dislikeOption());
		mMode.invalidate();
	}
	

	public void fillList(ArrayList<UserProfile> results) {
		// A page smaller than 39 is treated as the last: 39 results keep more_items true, while 20
		// set it false.
		if (results.size() < 39) { // When we obtain less items, we no longer need to lookup another time
			this.more_items = false;
		}

		if (results.size() != 0) {
			tv_emptyList.setVisibility(View.GONE);
			iv_emptyList.setVisibility(View.GONE);
			lv_users.setVisibility(View.VISIBLE);
			for(int x=0; x< results.size(); x++) {
				  // The helper and database are opened for each user and closed again at the end
				  // of that user's iteration.
				  usdbh = SQLiteHelper.getInstance(activity);			 
				  db = usdbh.getWritableDatabase();
				  
				  ContentValues register = new ContentValues();
				  register.put("name", results.get(x).data.name);
				  register.put("avatar", results.get(x).data.avatar);
				  register.put("is_logged", results.get(x).data.isLogged);
				  register.put("status",results.get(x).data.status);
				  register.put("location", results.get(x).data.location);
				  register.put("city", results.get(x).data.city);
				  register.put("state", results.get(x).data.state);
				  register.put("distance", results.get(x).data.distance);
				  SimpleDateFormat sdf = new SimpleDateFormat("dd-MM-yyyy", Locale.getDefault());
				  // The timestamp is in seconds, so it is multiplied by 1000 to get milliseconds
				  // before formatting as dd-MM-yyyy.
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
				  register.put("aboutMe", results.get(x).profile.aboutMe.aboutMe);
				  register.put("orientation", results.get(x).profile.aboutMe.orientation);
				  register.put("complexion", results.get(x).profile.physical.complexion);
				  // Apostrophes in the height become periods, so 5'7 is stored as 5.7.
				  register.put("height", results.get(x).profile.physical.height.replaceAll("'", "."));
				  register.put("weight", results.get(x).profile.physical.weight);
				  register.put("eyeColor", results.get(x).profile.physical.eyeColor);
				  register.put("hairColor", results.get(x).profile.physical.hairColor);
				  register.put("drinker", results.get(x).profile.habits.drinker);
				  register.put("smoker", results.get(x).profile.habits.smoker);		
				  // Drops the first and last characters of the list's text form, so [reading,
				  // chess] is stored as reading, chess.
				  register.put("hobbies", results.get(x).profile.habits.hobbies.toString().substring(1, results.get(x).profile.habits.hobbies.toString().length()-1));
				  register.put("dwelling", results.get(x).profile.familiar.dwelling);
				  register.put("offspring", results.get(x).profile.familiar.offspring);
				  register.put("relationship", results.get(x).profile.familiar.relationship);
				  register.put("languages", results.get(x).profile.familiar.languages.toString().substring(1, results.get(x).profile.familiar.languages.toString().length()-1));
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
				 			  	
				  // Save registers into the database
				  db.update("Users", register, "guid=?", new String[] {results.get(x).data.guid});
						  
				  for (int y=0; y<results.get(x).images.images.size(); y++) {
					  ContentValues registerImage = new ContentValues();
					  registerImage.put("guid_owner", results.get(x).data.guid);
					  registerImage.put("filename", results.get(x).images.images.get(y).filename);
					  registerImage.put("is_avatar", results.get(x).images.images.get(y).isAvatar);
					  registerImage.put("is_public", results.get(x).images.images.get(y).isPublic);
					  // Upsert for images: update returns the number of rows changed, and a result
					  // of 0 means the image is new.
					  int existsImage = db.update("Images", registerImage, "guid_image=?", new String[] {results.get(x).images.images.get(y).guid_image});
					  if (existsImage==0) {
						  // guid_image is added only for the insert, since the update locates the
						  // row by it.
						  registerImage.put("guid_image", results.get(x).images.images.get(y).guid_image);
						 db.insert("Images", null, registerImage);
					  }
				  }	
				  db.close();
				  usdbh.close();	

				  //We fill out the class after database save
				  SimpleDateFormat stringDate = new SimpleDateFormat("dd-MM-yyyy", Locale.getDefault());
				  // The same derived values written to the database are set on the objects, so the
				  // adapter shows what was stored.
				  results.get(x).data.dateSubscription = stringDate.format(new Date(results.get(x).data.timestamp*1000L)).toString();
				  results.get(x).data.age = Methods.calculateMyAge(results.get(x).data.birthdate*1000L);
				  results.get(x).profile.physical.height = results.get(x).profile.physical.height.replaceAll("'", ".");
				  results.get(x).profile.habits.hobbies_string = results.get(x).profile.habits.hobbies.toString().substring(1, results.get(x).profile.habits.hobbies.toString().length()-1);
				  results.get(x).profile.familiar.languages_string = results.get(x).profile.familiar.languages.toString().substring(1, results.get(x).profile.familiar.languages.toString().length()-1);
			}
			
			// The page is appended only after all its users have been saved.
			listUsers_ILike.addAll(results);	

		} else if (listUsers_ILike.isEmpty()) {
			tv_emptyList.setVisibility(View.VISIBLE);
			tv_emptyList.setText(activity.getString(R.string.emptyList_ILike));
			iv_emptyList.setVisibility(View.VISIBLE);
			iv_emptyList.setImageDrawable(getResources().getDrawable(R.drawable.ic_star_on_gray));
			lv_users.setVisibility(View.GONE);
		}
		
		// The first call creates and attaches the adapter; later calls only refresh it and release
		// the loading guard.
		if (adapter!=null) {
			adapter.notifyDataSetChanged();			
			flag_loading = false;
        } else {
        	adapter = new ListArrayAdapter(this, listUsers_ILike, selectedIds);
        	lv_users.setAdapter(adapter);
        }
		// A new scroll listener replaces the old one on every call.
		lv_users.setOnScrollListener(new AbsListView.OnScrollListener() {
	        
	        public void onScrollStateChanged(AbsListView view, int scrollState) {}

	        public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
	        		// Fires when the last visible row is the last item; for example, first 30 plus
	        		// 9 visible equals a total of 39.
	        		if (((firstVisibleItem+visibleItemCount) == totalItemCount) && totalItemCount!=0) {
	        			if (more_items && !flag_loading){
	        				// Need to look up for more records
	        				flag_loading = true;
	        				GetListsTask moreItems = new GetListsTask(ListILikeFragment.this);
	        				// The offset is the number of users loaded so far, so after one full
	        				// page the next request asks from 39.
	        				moreItems.execute(new String[] {"https://www.app.example/rivendel/v2_les/endpoints/getListILike.php", "userGUID",  myProfile.data.guid, "currentOffset", String.valueOf(listUsers_ILike.size())});
	        			}	        		
	        		}
	        	}
	    });
	}
	
	/**
	 * Marks each removed user as no longer liked in the Users table, then removes them from the
	 * shown list.
	 */
	public void reloadList(ArrayList<UserProfile> deletedUsers) {
		ILike.reloadMenu();
		usdbh = SQLiteHelper.getInstance(activity);			 
		db = usdbh.getWritableDatabase();
		
		ContentValues register = new ContentValues();
		// One shared ContentValues is used for every update, since only i_like changes.
		register.put("i_like", "0");

		for(int x=0; x<deletedUsers.size(); x++) {			
			db.update("Users",register,"guid=?",new String[] {deletedUsers.get(x).data.guid});		
		}
			
		db.close();
		usdbh.close();
		
		// removeAll matches by UserProfile equality, so the objects in deletedUsers must compare
		// equal to those in the list.
		listUsers_ILike.removeAll(deletedUsers);
		adapter.notifyDataSetChanged();
	}
	
	/**
	 * Action mode callback that titles the bar with the selection count and unlikes the selected
	 * users.
	 */
	private final class dislikeOption implements ActionMode.Callback {
		   
		@Override
		public boolean onCreateActionMode(ActionMode mode, Menu menu) {
			getSherlockActivity().getSupportMenuInflater().inflate(R.menu.menu_delete, menu);
			return true;
		}
		
		@Override
		public boolean onPrepareActionMode(ActionMode mode, Menu menu) {

			// Chooses the singular string for exactly one selected user and the plural string
			// otherwise, including zero.
			if(selectedUser.size()==1) {
				mode.setTitle(selectedUser.size() + " " + getString(R.string.user_selected));
			} else {
				mode.setTitle(selectedUser.size() + " " + getString(R.string.users_selected));
			}
			// Returning false reports that the menu itself was not changed; only the title is
			// updated here.
			return false;
		}
		
		@Override
		public void onDestroyActionMode(ActionMode mode) {		
			// Leaving the action mode ends selection mode and clears both the selected users and
			// the adapter's selected positions.
			isSelectable = false;			
			selectedUser.clear();
			
			if(adapter != null) {
				adapter.getSelectedIds().clear();
				adapter.notifyDataSetChanged();
			}

			if(mode == mMode) {				
			}
		}
		
		@Override
		public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
			// Only the delete item triggers a request; with nothing selected no request is sent,
			// but the mode still finishes.
			if(item.getItemId() == R.id.cab_action_delete) {
				String multipleUsers = ""; 
				//i_like with one selected
				if(selectedUser.size()==1) {
					RelationshipsTask unfollow = new RelationshipsTask(ListILikeFragment.this, selectedUser);
					unfollow.execute(new String[] {"https://www.app.example/rivendel/v2_les/endpoints/setUserUnlike.php", myProfile.data.guid, "unlikedUserGUID", selectedUser.get(0).data.guid});
				
					// With more than one selected we send them all as a set
				} else if (selectedUser.size()>1) {
					// Several users are sent as one guid set joined by semicolons, for example
					// a;b; trimmed to a;b.
					for (int x=0; x< selectedUser.size(); x++) {
						multipleUsers += selectedUser.get(x).data.guid +";";
					}
					multipleUsers = multipleUsers.substring(0,multipleUsers.length()-1);

					RelationshipsTask unfollow = new RelationshipsTask(ListILikeFragment.this, selectedUser);
					unfollow.execute(new String[] {"https://www.app.example/rivendel/v2_les/endpoints/setUsersSetUnlike.php", myProfile.data.guid, "unlikedUsersSET", multipleUsers});
				}
				// Finishing the mode triggers onDestroyActionMode, which clears the selection.
				mode.finish();
			}
			// Every item click is reported as handled.
			return true;
		}
		
	}
	
	 /**
	  * Must be called by the host before onActivityCreated runs.
	  */
	 public void setListUsersILike(ListUsersILike ILike){
	        this.ILike = ILike;
	 }

	 /**
	  * Implemented by the host to open a user, set up its action bar buttons and rebuild its menu
	  * after an unlike.
	  */
	 public interface ListUsersILike {
	      public void onUserSelected(UserProfile selectedUser,int type);
	      public void buttonsActionBarILike();
	      public void reloadMenu();
	  }
}
