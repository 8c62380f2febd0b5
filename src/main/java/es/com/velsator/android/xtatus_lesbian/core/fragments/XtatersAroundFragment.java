/*
 * Shows users near the logged-in user in a grid with two sticky headers. The grid is filled page
 * by page from a server endpoint, and each page is mirrored into the local Users and Images SQLite
 * tables. On a first load (the hosting Home's flag is 0) a GetGridTask requests offset 0, and the
 * fresh page goes through listUsers, which wipes both tables and refills them along with the
 * in-memory list. Otherwise the list is rebuilt from the Users table. fillList binds an adapter to
 * the shared listUsersGrid and asks additems for more when the last cell scrolls into view;
 * pull-to-refresh starts over at offset 0. The progress dialog and pull-to-refresh attacher belong
 * to Home, and setActionBarXtatersCerca must be called before onActivityCreated runs.
 */
package es.com.velsator.android.xtatus_lesbian.core.fragments;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.tonicartos.widget.stickygridheaders.StickyGridHeadersBaseAdapter;

import es.com.velsator.android.xtatus_lesbian.core.R;
import es.com.velsator.android.xtatus_lesbian.core.activities.Home;
import es.com.velsator.android.xtatus_lesbian.core.auxiliar.AppRater;
import es.com.velsator.android.xtatus_lesbian.core.auxiliar.Methods;
import es.com.velsator.android.xtatus_lesbian.core.auxiliar.MyDialogFragment;
import es.com.velsator.android.xtatus_lesbian.core.database.SQLiteHelper;
import es.com.velsator.android.xtatus_lesbian.core.responseServer.UserProfile;
import es.com.velsator.android.xtatus_lesbian.core.server.GetGridTask;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import uk.co.senab.actionbarpulltorefresh.library.PullToRefreshAttacher;

public class XtatersAroundFragment extends Fragment implements PullToRefreshAttacher.OnRefreshListener{

	private static final String LOGTAG="LogsAndroid";
	private ImageLoader imageLoader;
	private DisplayImageOptions options;
	/**
	 * Profile of the logged-in user, taken from Home; its guid goes into every page request and
	 * its city into both header titles.
	 */
	UserProfile myProfile;
	private int avatarCount=0;
	/**
	 * The helper, database and cursor are kept as fields so onDestroy can close whichever of them
	 * is still open.
	 */
	SQLiteHelper usdbh;
	SQLiteDatabase db;
	Cursor cursor;
	private GridView gv_usersList;
	/**
	 * Copy of Home's flag: 0 means fetch the first page from the server, and any other value means
	 * rebuild the grid from the cached Users table.
	 */
	private int firstTime=0;
	private String[][] user;
	private int usersCount;
	/**
	 * Rebuilt by every fillList call; additems only notifies the current instance.
	 */
	GridViewAdapter adapter;
	/**
	 * The single list the adapter reads by reference, so every method changes it in place instead
	 * of replacing it. listUsers and the cache path clear it, while additems appends to it.
	 */
	private ArrayList<UserProfile> listUsersGrid=new ArrayList<UserProfile>();
	/**
	 * True while a next-page request is outstanding. onScroll sets it and additems clears it, so
	 * repeated scroll events launch only one request.
	 */
	private Boolean flag_loading= false;
	/**
	 * Cleared once a page comes back with fewer than 39 users, which stops further paging until a
	 * pull-to-refresh sets it again.
	 */
	private Boolean more_items=true;
	/**
	 * Progress dialog owned by Home; it is dismissed here when an empty first page arrives or when
	 * the first grid cell is drawn.
	 */
	private ProgressDialog dialog=null;
	private uk.co.senab.actionbarpulltorefresh.extras.actionbarsherlock.PullToRefreshAttacher mPullToRefreshAttacher;
	

    
	/**
	 * Inflates with attachToRoot false because the fragment manager attaches the returned view
	 * itself.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return  inflater.inflate(R.layout.grid, container, false);
	}

	/**
	 * All setup runs only when there is no saved state; on a restore nothing is fetched and no
	 * adapter is bound here.
	 */
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		if (	savedInstanceState == null) {

			Activity a=getActivity();
			// The fragment depends on a Home host for these four values; with any other activity
			// they stay null.
			if(a instanceof Home){
				myProfile=((Home) a).getMyProfile();
				firstTime=((Home) a).getFlag();
				dialog=((Home) a).getDialog();
				mPullToRefreshAttacher=((Home) a).getPullToRefreshAttacher();
			}

			imageLoader=ImageLoader.getInstance();

			// The same app icon is used while loading, for an empty URI and on failure, and images
			// are cached both in memory and on disk.
			options= new DisplayImageOptions.Builder()
			.showStubImage(R.drawable.ic_app_lesbian)
			.showImageForEmptyUri(R.drawable.ic_app_lesbian)
			.showImageOnFail(R.drawable.ic_app_lesbian)
			.cacheInMemory()
			.cacheOnDisc()
			.build();
			
			
			
			
			// The execute arguments are the endpoint followed by alternating keys and values: the
			// user's guid, then offset 0 for the first page.
			if(firstTime==0){ //primera vez que se carga la actividad
				GetGridTask listUsers=new GetGridTask(this);
				listUsers.execute("http://www.service.example/rivendel/v2_les/endpoints/getPeopleAround.php","userGUID",myProfile.data.guid,"actualOffset","0");
			}
			else{
				// Cache path: the list is cleared first so rows are not added twice when the
				// fragment is created again.
				listUsersGrid.clear();
				usdbh=SQLiteHelper.getInstance(getActivity());
				db=usdbh.getReadableDatabase();
				if(db!=null){
					// The SELECT column order must match the getter indexes 0 to 46 below and the
					// UserProfile constructor order; reordering any one of them shifts every later
					// field.
					cursor=db.rawQuery("SELECT " +
							"guid," +
							"name," +
							"avatar," +
							"is_logged," +
							"status," +
							"location," +
							"city," +
							"state," +
							"distance," +
							"dateSubscription," +
							"email," +
							"language," +
							"gender," +
							"searching," +
							"age," +
							"is_active," +
							"lastLogin," +
							"is_online," +
							"is_premium," +
							"aboutMe," +
							"orientation," +
							"complexion," +
							"height," +
							"weight," +
							"eyeColor," +
							"hairColor," +
							"drinker," +
							"smoker," +
							"hobbies," +
							"dwelling," +
							"offspring," +
							"relationship," +
							"languages," +
							"job," +
							"company," +
							"salary," +
							"education," +
							"percentage," +
							"total_images," +
							"public_images," +
							"private_images," +
							"appears_on_map," +
							"location_type," +
							"is_blocking," +
							"i_like, " +
							"is_authorized, " +
							"is_blocked FROM Users", null);
					// On an empty table the loop is skipped and the cursor and database remain
					// open until onDestroy, but fillList still runs and binds an empty grid.
					if(cursor.moveToFirst()){
						do{
							String guid=cursor.getString(0);
							String name=cursor.getString(1);
							String avatar=cursor.getString(2);
							int is_logged=cursor.getInt(3);
							int status=cursor.getInt(4);
							String location=cursor.getString(5);
							String city=cursor.getString(6);
							String state=cursor.getString(7);
							float distance=cursor.getFloat(8);
							String dateSubscription=cursor.getString(9);
							String email=cursor.getString(10);
							String language=cursor.getString(11);
							String gender=cursor.getString(12);
							String searching=cursor.getString(13);
							int age=cursor.getInt(14);
							int is_active=cursor.getInt(15);
							long lastLogin=cursor.getLong(16);
							int is_online=cursor.getInt(17);
							int is_premium=cursor.getInt(18);
							String aboutMe=cursor.getString(19);
							String orientation=cursor.getString(20);
							String complexion=cursor.getString(21);
							String height=cursor.getString(22);
							String weight=cursor.getString(23);
							String eyeColor=cursor.getString(24);
							String hairColor=cursor.getString(25);
							String drinker=cursor.getString(26);
							String smoker=cursor.getString(27);
							String hobbies=cursor.getString(28);
							String dwelling=cursor.getString(29);
							String offspring=cursor.getString(30);
							String relationship=cursor.getString(31);
							String languages=cursor.getString(32);
							String job=cursor.getString(33);
							String company=cursor.getString(34);
							String salary=cursor.getString(35); 
							String education=cursor.getString(36);
							int percentage=cursor.getInt(37);
							int total_images=cursor.getInt(38);
							int public_images=cursor.getInt(39);
							int private_images=cursor.getInt(40);
							int appears_on_map=cursor.getInt(41);
							int location_type=cursor.getInt(42);
							int is_blocking=cursor.getInt(43);
							int i_like=cursor.getInt(44);
							int is_authorized=cursor.getInt(45);
							int is_blocked=cursor.getInt(46);

							// Builds the flattened profile form, in which the subscription date is
							// already a formatted string and the age is already computed, the same
							// shape listUsers builds from server data.
							UserProfile newUserGrid =new UserProfile(
									guid, name, avatar, is_logged, status, location, city, 
									state, distance, dateSubscription, email, language, gender, searching, 
									age, is_active, lastLogin, is_online, is_premium, aboutMe, orientation, 
									complexion, height, weight, eyeColor, hairColor, drinker, smoker, hobbies, 
									dwelling, offspring, relationship, languages, job, company, salary, 
									education, percentage, total_images, public_images, private_images, appears_on_map,
									location_type, is_blocking, i_like, is_authorized, is_blocked);
							listUsersGrid.add(newUserGrid);

						}while (cursor.moveToNext());
						cursor.close();
						db.close();
						usdbh.close();
					}
				}
				// Runs whether or not any rows were read, so the grid and its listeners exist on
				// the cache path too.
				fillList();
			}
			// Lets the host set up its action bar buttons. This is reached on both load paths, so
			// the callback must already be set.
			actionBarXtatersCerca.buttonsActionBarXtatersCerca();
		}

	}


	/**
	 * Se inicializa el arrayList contenido la información sobre todos los usuarios
	 * que aparecen en la aplicación.
	 */
	public void listUsers(List<UserProfile> list_usersGrid){
		// Runs on every fresh first page, including each pull-to-refresh.
		AppRater.app_launched(getActivity());
		listUsersGrid.clear();
		
		// An empty page never draws position 0, so the adapter would never dismiss the dialog; it
		// is dismissed here and a notice is shown, then the method goes on to empty the cache.
		if(list_usersGrid.size()==0){
			dialog.dismiss();
			MyDialogFragment dialog_general = MyDialogFragment.newInstance(3,getString(R.string.dialog_notification),getString(R.string.no_xtaters));
			dialog_general.show(getActivity().getSupportFragmentManager(), "dialog_general");	
		}
		
		usdbh=SQLiteHelper.getInstance(getActivity());
		db=usdbh.getWritableDatabase();
		//	RECOGIDA DE DATOS DEL JSON

		db.delete("Users", null, null);
		db.delete("Images", null, null);
		if(db!=null){
			for(int x=0;x<list_usersGrid.size();x++){
				String guid=list_usersGrid.get(x).data.guid;
				String name=list_usersGrid.get(x).data.name;
				String avatar=list_usersGrid.get(x).data.avatar;
				int is_logged=list_usersGrid.get(x).data.isLogged;
				int status=list_usersGrid.get(x).data.status;
				String location=list_usersGrid.get(x).data.location;
				String city=list_usersGrid.get(x).data.city;
				String state=list_usersGrid.get(x).data.state;
				float distance=list_usersGrid.get(x).data.distance;
				// The timestamp is treated as seconds and scaled to milliseconds, then formatted
				// as day-month-year in the default locale and time zone.
				long timestamp= list_usersGrid.get(x).data.timestamp;
				SimpleDateFormat sdf = new SimpleDateFormat("dd-MM-yyyy",Locale.getDefault());
				String dateSubscription = sdf.format(new Date(timestamp*1000)); 
				String email=list_usersGrid.get(x).data.email;
				String language=list_usersGrid.get(x).data.language;
				String gender=list_usersGrid.get(x).data.gender;
				String searching=list_usersGrid.get(x).data.searching;
				// The long literal keeps the seconds-to-milliseconds product in long arithmetic
				// even if birthdate is an int.
				int age=Methods.calculateMyAge(list_usersGrid.get(x).data.birthdate*1000L);
				int is_active=list_usersGrid.get(x).data.isActive;
				long lastLogin=list_usersGrid.get(x).data.lastLogin;
				int is_online=list_usersGrid.get(x).data.isOnline;
				int is_premium=list_usersGrid.get(x).data.isPremium;
				String aboutMe=list_usersGrid.get(x).profile.aboutMe.aboutMe;
				String orientation=list_usersGrid.get(x).profile.aboutMe.orientation;
				String complexion=list_usersGrid.get(x).profile.physical.complexion;
				String height=list_usersGrid.get(x).profile.physical.height;
				String weight=list_usersGrid.get(x).profile.physical.weight;
				String eyeColor=list_usersGrid.get(x).profile.physical.eyeColor;
				String hairColor=list_usersGrid.get(x).profile.physical.hairColor;
				String drinker=list_usersGrid.get(x).profile.habits.drinker;
				String smoker=list_usersGrid.get(x).profile.habits.smoker;
				// The collection's toString wraps items in brackets, and the substring strips
				// them: "[read, swim]" becomes "read, swim", and "[]" becomes an empty string.
				String hobbies=list_usersGrid.get(x).profile.habits.hobbies.toString();
				hobbies=hobbies.substring(1, hobbies.length()-1);
				String dwelling=list_usersGrid.get(x).profile.familiar.dwelling;
				String offspring=list_usersGrid.get(x).profile.familiar.offspring;
				String relationship=list_usersGrid.get(x).profile.familiar.relationship;
				String languages=list_usersGrid.get(x).profile.familiar.languages.toString();
				languages=languages.substring(1, languages.length()-1);
				String job=list_usersGrid.get(x).profile.professional.job;
				String company=list_usersGrid.get(x).profile.professional.company;
				String salary=list_usersGrid.get(x).profile.professional.salary; 
				String education=list_usersGrid.get(x).profile.professional.education;
				int percentage=list_usersGrid.get(x).profile.percentage;
				int total_images=list_usersGrid.get(x).images.total_images;
				int public_images=list_usersGrid.get(x).images.public_images;
				int private_images=list_usersGrid.get(x).images.private_images;
				int appears_on_map=list_usersGrid.get(x).config.appears_on_map;
				int location_type=list_usersGrid.get(x).config.config.location_type;
				int is_blocking=list_usersGrid.get(x).social.is_blocking;
				int i_like=list_usersGrid.get(x).social.i_like;
				int is_authorized=list_usersGrid.get(x).social.is_authorized;
				int is_blocked=list_usersGrid.get(x).social.is_blocked;

				// The flattened profile is what the grid, the cache and the selection callback all
				// use.
				UserProfile newUserGrid =new UserProfile(
						guid, name, avatar, is_logged, status, location, city, 
						state, distance, dateSubscription, email, language, gender, searching, 
						age, is_active, lastLogin, is_online, is_premium, aboutMe, orientation, 
						complexion, height, weight, eyeColor, hairColor, drinker, smoker, hobbies, 
						dwelling, offspring, relationship, languages, job, company, salary, 
						education, percentage, total_images, public_images, private_images, appears_on_map,
						location_type, is_blocking, i_like, is_authorized, is_blocked);
				listUsersGrid.add(newUserGrid);


				// Only guid and avatar are bound as parameters. Every other text value is inlined
				// with single quotes doubled, so it's becomes 'it''s', and numbers are inlined
				// inside quotes.
				db.execSQL("INSERT INTO Users " +
						"("+
						"guid,"+ 
						"name,"+
						"avatar,"+
						"is_logged,"+
						"status,"+
						"location,"+
						"city,"+
						"state,"+
						"distance,"+
						"dateSubscription,"+
						"email,"+
						"language,"+
						"gender,"+
						"searching,"+
						"age,"+
						"is_active,"+
						"lastLogin,"+
						"is_online,"+
						"is_premium,"+
						"aboutMe,"+
						"orientation,"+
						"complexion,"+
						"height,"+
						"weight,"+
						"eyeColor,"+
						"hairColor,"+
						"drinker,"+
						"smoker,"+
						"hobbies,"+
						"dwelling,"+
						"offspring,"+
						"relationship,"+
						"languages,"+
						"job,"+
						"company,"+
						"salary,"+
						"education,"+
						"percentage,"+
						"total_images,"+
						"public_images,"+
						"private_images,"+
						"appears_on_map,"+
						"location_type,"+
						"is_blocking,"+
						"i_like, "+
						"is_authorized, "+
						"is_blocked) VALUES " +
						"(" +
						"?," +				//GUID
						"'" +name.replace("'", "''")+"'," +				//NAME
						"?," +				//AVATAR
						"'" +is_logged+"'," +			//IS_LOGGED
						"'" +status+"'," +
						"'" +location.replace("'", "''")+"'," +
						"'" +city.replace("'", "''")+"'," +
						"'" +state.replace("'", "''")+"'," +
						"'" +distance+"'," +
						"'" +dateSubscription+"'," +
						"'" +email.replace("'", "''")+"'," +
						"'" +language.replace("'", "''")+"'," +
						"'" +gender.replace("'", "''")+"'," +
						"'" +searching.replace("'", "''")+"'," +
						"'" +age+"'," +						//AGE
						"'" +is_active+"'," +
						"'" +lastLogin+"'," +
						"'" +is_online+"'," +
						"'" +is_premium+"'," +
						"'" +aboutMe.replace("'", "''")+"'," +
						"'" +orientation.replace("'", "''")+"'," +
						"'" +complexion.replace("'", "''")+"'," +
						"'" +height.replace("'", "''")+"'," +
						"'" +weight.replace("'", "''")+"'," +
						"'" +eyeColor.replace("'", "''")+"'," +
						"'" +hairColor.replace("'", "''")+"'," +
						"'" +drinker.replace("'", "''")+"'," +
						"'" +smoker.replace("'", "''")+"'," +
						"'" +hobbies.replace("'", "''")+"'," +
						"'" +dwelling.replace("'", "''")+"'," +
						"'" +offspring.replace("'", "''")+"'," +
						"'" +relationship.replace("'", "''")+"'," +
						"'" +languages.replace("'", "''")+"'," +
						"'" +job.replace("'", "''")+"'," +
						"'" +company.replace("'", "''")+"'," +
						"'" +salary.replace("'", "''")+"'," + 
						"'" +education.replace("'", "''")+"'," +
						"'" +percentage+"'," +
						"'" +total_images+"'," +
						"'" +public_images+"'," +
						"'" +private_images+"'," +
						"'" +appears_on_map+"'," +
						"'" +location_type+"'," +
						"'" +is_blocking+"'," +
						"'" +i_like+"'," +
						"'" +is_authorized+"'," +
						"'" +is_blocked+"'" +
						")", new Object[]{guid, avatar});

				// One Images row per image, linked to its owner by guid, with the two flags stored
				// as their string values.
				for(int y=0;y<list_usersGrid.get(x).images.images.size();y++){
					String guid_owner=list_usersGrid.get(x).data.guid;
					String guid_image=list_usersGrid.get(x).images.images.get(y).guid_image;
					String filename=list_usersGrid.get(x).images.images.get(y).filename;
					int is_avatar=list_usersGrid.get(x).images.images.get(y).isAvatar;
					int is_public=list_usersGrid.get(x).images.images.get(y).isPublic;

					db.execSQL("INSERT INTO Images " +
							"(" +
							"guid_owner," +
							"guid_image," +
							"filename," +
							"is_avatar," +
							"is_public" +
							") VALUES " +
							"(?,?,?,?,?)",
							new Object[]{guid_owner, guid_image, filename, String.valueOf(is_avatar), String.valueOf(is_public)});
				}
			}
			// The database and helper are closed after every page; the next call reopens them
			// through getInstance and getWritableDatabase.
			db.close();
			usdbh.close();
		}
		
		// Rebinds a new adapter and listeners, and registers the grid with pull-to-refresh again.
		fillList();
		// The host receives the list exactly as it came from the task, not the flattened copies.
		actionBarXtatersCerca.actualiceList(list_usersGrid);
	}



	/**
	 * Crea una nueva instancia del {@link Fragment}.
	 */
	public static Fragment newInstance() {
		Fragment fragment = new XtatersAroundFragment();
		return fragment;
	}

	/**
	 * Returns the live list the adapter reads, not a copy.
	 */
	public ArrayList<UserProfile> getUsersList(){
		return listUsersGrid;
	}


	/**
	 * Needs getView to be non-null, so it can only run after onCreateView, and needs the attacher
	 * supplied by Home.
	 */
	public void fillList(){



		gv_usersList=(GridView) getView().findViewById(R.id.GridView_UserList);
		// Registers this fragment as the refresh listener, so a pull on the grid calls
		// onRefreshStarted.
		mPullToRefreshAttacher.addRefreshableView(gv_usersList, this);
		
		// The adapter wraps listUsersGrid by reference, which is why additems only has to notify
		// it.
		adapter=new GridViewAdapter(getActivity(), getActivity(), listUsersGrid);
		gv_usersList.setAdapter(adapter);
		gv_usersList.setOnScrollListener(new AbsListView.OnScrollListener() {

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
				// Fires once the last item is on screen: 30 items above plus 9 visible makes 39,
				// equal to the total of 39. The zero check keeps an empty grid from paging, and
				// more_items stops paging after a short page.
				if(firstVisibleItem+visibleItemCount==totalItemCount && totalItemCount!=0 && more_items==true){
					// onScroll is called many times per gesture; the flag lets only the first of
					// them start a request.
					if(flag_loading==false){
						flag_loading=true;
						// The addItems mode sends this page to additems instead of listUsers. The
						// offset is the number of users already loaded, so with 39 loaded the next
						// request asks for offset 39.
						GetGridTask listUsers=new GetGridTask(XtatersAroundFragment.this, "addItems");
						listUsers.execute("http://www.service.example/rivendel/v2_les/endpoints/getPeopleAround.php","userGUID",myProfile.data.guid,"actualOffset",String.valueOf(listUsersGrid.size()));
					}
				}
			}

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {

			}

		});

		gv_usersList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,long id) {

				// The listener is optional; without one, taps do nothing. The selected profile is
				// read straight from the list because the adapter's getItem returns null.
				if (gridViewListener != null) {
					UserProfile selectedUser = listUsersGrid.get(position);
					gridViewListener.onUserSelected(selectedUser, 0);
				}
			}
		});
		
	}


	/**
	 * Appends a page to the list and to the cache without clearing either. A page under 39 users
	 * marks the end: 12 users turns paging off, while exactly 39 keeps it on, and an empty next
	 * page turns it off then.
	 */
	public void additems(List<UserProfile> list_usersGrid){
		if(list_usersGrid.size()<39){
			 more_items = false;
		}
		
		// The helper was closed at the end of the previous page, so it is fetched and reopened
		// here.
		usdbh=SQLiteHelper.getInstance(getActivity());
		db=usdbh.getWritableDatabase();

		if(db!=null){
			for(int x=0;x<list_usersGrid.size();x++){
				String guid=list_usersGrid.get(x).data.guid;
				String name=list_usersGrid.get(x).data.name;
				String avatar=list_usersGrid.get(x).data.avatar;
				int is_logged=list_usersGrid.get(x).data.isLogged;
				int status=list_usersGrid.get(x).data.status;
				String location=list_usersGrid.get(x).data.location;
				String city=list_usersGrid.get(x).data.city;
				String state=list_usersGrid.get(x).data.state;
				float distance=list_usersGrid.get(x).data.distance;
				long timestamp= list_usersGrid.get(x).data.timestamp;
				SimpleDateFormat sdf = new SimpleDateFormat("dd-MM-yyyy",Locale.getDefault());
				String dateSubscription = sdf.format(new Date(timestamp*1000)); 
				String email=list_usersGrid.get(x).data.email;
				String language=list_usersGrid.get(x).data.language;
				String gender=list_usersGrid.get(x).data.gender;
				String searching=list_usersGrid.get(x).data.searching;
				int age=Methods.calculateMyAge(list_usersGrid.get(x).data.birthdate*1000L);
				int is_active=list_usersGrid.get(x).data.isActive;
				long lastLogin=list_usersGrid.get(x).data.lastLogin;
				int is_online=list_usersGrid.get(x).data.isOnline;
				int is_premium=list_usersGrid.get(x).data.isPremium;
				String aboutMe=list_usersGrid.get(x).profile.aboutMe.aboutMe;

				String orientation=list_usersGrid.get(x).profile.aboutMe.orientation;
				String complexion=list_usersGrid.get(x).profile.physical.complexion;
				String height=list_usersGrid.get(x).profile.physical.height;
				String weight=list_usersGrid.get(x).profile.physical.weight;
				String eyeColor=list_usersGrid.get(x).profile.physical.eyeColor;
				String hairColor=list_usersGrid.get(x).profile.physical.hairColor;
				String drinker=list_usersGrid.get(x).profile.habits.drinker;
				String smoker=list_usersGrid.get(x).profile.habits.smoker;
				// Same bracket stripping as in listUsers, so cached hobbies and languages read the
				// same on both paths.
				String hobbies=list_usersGrid.get(x).profile.habits.hobbies.toString();
				hobbies=hobbies.substring(1, hobbies.length()-1);
				String dwelling=list_usersGrid.get(x).profile.familiar.dwelling;
				String offspring=list_usersGrid.get(x).profile.familiar.offspring;
				String relationship=list_usersGrid.get(x).profile.familiar.relationship;
				String languages=list_usersGrid.get(x).profile.familiar.languages.toString();
				languages=languages.substring(1, languages.length()-1);
				String job=list_usersGrid.get(x).profile.professional.job;
				String company=list_usersGrid.get(x).profile.professional.company;
				String salary=list_usersGrid.get(x).profile.professional.salary; 
				String education=list_usersGrid.get(x).profile.professional.education;
				int percentage=list_usersGrid.get(x).profile.percentage;
				int total_images=list_usersGrid.get(x).images.total_images;
				int public_images=list_usersGrid.get(x).images.public_images;
				int private_images=list_usersGrid.get(x).images.private_images;
				int appears_on_map=list_usersGrid.get(x).config.appears_on_map;
				int location_type=list_usersGrid.get(x).config.config.location_type;
				int is_blocking=list_usersGrid.get(x).social.is_blocking;
				int i_like=list_usersGrid.get(x).social.i_like;
				int is_authorized=list_usersGrid.get(x).social.is_authorized;
				int is_blocked=list_usersGrid.get(x).social.is_blocked;

				UserProfile newUserGrid =new UserProfile(
						guid, name, avatar, is_logged, status, location, city, 
						state, distance, dateSubscription, email, language, gender, searching, 
						age, is_active, lastLogin, is_online, is_premium, aboutMe, orientation, 
						complexion, height, weight, eyeColor, hairColor, drinker, smoker, hobbies, 
						dwelling, offspring, relationship, languages, job, company, salary, 
						education, percentage, total_images, public_images, private_images, appears_on_map,
						location_type, is_blocking, i_like, is_authorized, is_blocked);
				listUsersGrid.add(newUserGrid);


				// Same statement as in listUsers: guid and avatar are bound, and the other values
				// are inlined with single quotes doubled.
				db.execSQL("INSERT INTO Users " +
						"("+
						"guid,"+ //GUID
						"name,"+
						"avatar,"+
						"is_logged,"+
						"status,"+
						"location,"+
						"city,"+
						"state,"+
						"distance,"+
						"dateSubscription,"+
						"email,"+
						"language,"+
						"gender,"+
						"searching,"+
						"age,"+
						"is_active,"+
						"lastLogin,"+
						"is_online,"+
						"is_premium,"+
						"aboutMe,"+
						"orientation,"+
						"complexion,"+
						"height,"+
						"weight,"+
						"eyeColor,"+
						"hairColor,"+
						"drinker,"+
						"smoker,"+
						"hobbies,"+
						"dwelling,"+
						"offspring,"+
						"relationship,"+
						"languages,"+
						"job,"+
						"company,"+
						"salary,"+
						"education,"+
						"percentage,"+
						"total_images,"+
						"public_images,"+
						"private_images,"+
						"appears_on_map,"+
						"location_type,"+
						"is_blocking,"+
						"i_like, "+
						"is_authorized, "+
						"is_blocked) VALUES " +
						"(" +
						"?," +				//GUID

						"'" +name.replace("'", "''")+"'," +				//NAME

						"?," +				//AVATAR

						"'" +is_logged+"'," +			//IS_LOGGED

						"'" +status+"'," +
						"'" +location.replace("'", "''")+"'," +
						"'" +city.replace("'", "''")+"'," +
						"'" +state.replace("'", "''")+"'," +
						"'" +distance+"'," +
						"'" +dateSubscription+"'," +
						"'" +email.replace("'", "''")+"'," +
						"'" +language.replace("'", "''")+"'," +
						"'" +gender.replace("'", "''")+"'," +
						"'" +searching.replace("'", "''")+"'," +
						"'" +age+"'," +						//AGE

						"'" +is_active+"'," +
						"'" +lastLogin+"'," +
						"'" +is_online+"'," +
						"'" +is_premium+"'," +
						"'" +aboutMe.replace("'", "''")+"'," +
						"'" +orientation.replace("'", "''")+"'," +
						"'" +complexion.replace("'", "''")+"'," +
						"'" +height.replace("'", "''")+"'," +
						"'" +weight.replace("'", "''")+"'," +
						"'" +eyeColor.replace("'", "''")+"'," +
						"'" +hairColor.replace("'", "''")+"'," +
						"'" +drinker.replace("'", "''")+"'," +
						"'" +smoker.replace("'", "''")+"'," +
						"'" +hobbies.replace("'", "''")+"'," +
						"'" +dwelling.replace("'", "''")+"'," +
						"'" +offspring.replace("'", "''")+"'," +
						"'" +relationship.replace("'", "''")+"'," +
						"'" +languages.replace("'", "''")+"'," +
						"'" +job.replace("'", "''")+"'," +
						"'" +company.replace("'", "''")+"'," +
						"'" +salary.replace("'", "''")+"'," + 
						"'" +education.replace("'", "''")+"'," +
						"'" +percentage+"'," +
						"'" +total_images+"'," +
						"'" +public_images+"'," +
						"'" +private_images+"'," +
						"'" +appears_on_map+"'," +
						"'" +location_type+"'," +
						"'" +is_blocking+"'," +
						"'" +i_like+"'," +
						"'" +is_authorized+"'," +
						"'" +is_blocked+"'" +
						")", new Object[]{guid, avatar});



				// Image rows are appended under the same owner guid, next to those stored for
				// earlier pages.
				for(int y=0;y<list_usersGrid.get(x).images.images.size();y++){

					String guid_owner=list_usersGrid.get(x).data.guid;
					String guid_image=list_usersGrid.get(x).images.images.get(y).guid_image;
					String filename=list_usersGrid.get(x).images.images.get(y).filename;
					int is_avatar=list_usersGrid.get(x).images.images.get(y).isAvatar;
					int is_public=list_usersGrid.get(x).images.images.get(y).isPublic;

					db.execSQL("INSERT INTO Images " +
							"(" +
							"guid_owner," +
							"guid_image," +
							"filename," +
							"is_avatar," +
							"is_public" +
							") VALUES " +
							"(?,?,?,?,?)",
							new Object[]{guid_owner, guid_image, filename, String.valueOf(is_avatar), String.valueOf(is_public)});
				}
			}
			db.close();
			usdbh.close();
		}

		// Cleared only after the inserts finish, so no second request starts during them. The
		// notify call redraws the grid from the shared list.
		flag_loading=false;
		adapter.notifyDataSetChanged();
	}

	/**
	 * Binds each UserProfile to a custom_gridview cell and splits the grid into a near section and
	 * a farther section using the distance field.
	 */
	public class GridViewAdapter extends BaseAdapter implements StickyGridHeadersBaseAdapter{
		private Context context;
		private List<UserProfile> list_users;

		public GridViewAdapter(Activity activity, Context context, List<UserProfile> list_users) {
			this.context=context;
			this.list_users=list_users;
		}

		@Override
		public int getCount() {
			return list_users.size();
		}

		@Override
		public Object getItem(int position) {
			// Item lookup and ids are not used here; click handling reads listUsersGrid by
			// position instead.
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// The first cell being drawn is taken as the sign that data is on screen, so the
			// dialog is dismissed and the refresh indicator stopped. This repeats whenever
			// position 0 is bound again.
			if(position==0){
				dialog.dismiss();
				mPullToRefreshAttacher.setRefreshComplete();
			}
			
			View rowView;
			// Reuses a recycled cell when one is given; otherwise a new one is inflated.
			if(convertView==null){
				LayoutInflater inflater= (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				rowView = inflater.inflate(R.layout.custom_gridview, null);
			}
			else{
				rowView =convertView;
			}

			ImageView colorCircleUser=(ImageView) rowView.findViewById(R.id.ImageView_Status);
			// Status 0, 1 and 2 map to blue, yellow and red. Any other value sets nothing, so a
			// recycled cell keeps the image from its previous user.
			switch (list_users.get(position).data.status){
			case 0:
				colorCircleUser.setImageDrawable(getResources().getDrawable(R.drawable.circle_blue));
				break;
			case 1:
				colorCircleUser.setImageDrawable(getResources().getDrawable(R.drawable.circle_yellow));
				break;
			case 2:
				colorCircleUser.setImageDrawable(getResources().getDrawable(R.drawable.circle_red));
				break;
			}

			ImageView photoUser=(ImageView) rowView.findViewById(R.id.ImageView_General);
			TextView username=(TextView) rowView.findViewById(R.id.TextView_User);
			username.setText(""+list_users.get(position).data.name+"");

			TextView colorCircleChat=(TextView) rowView.findViewById(R.id.View_Chat);
			// isLogged 0 shows grey and 1 shows green; other values leave a recycled cell's
			// background unchanged.
			switch (list_users.get(position).data.isLogged){
			case 0:
				colorCircleChat.setBackgroundResource(R.drawable.circle_grey);
				break;

			case 1:
				colorCircleChat.setBackgroundResource(R.drawable.circle_greenchat);
				break;
			}

			TextView numPhotos=(TextView) rowView.findViewById(R.id.TextView_NumberPhotos);
			numPhotos.setText(""+list_users.get(position).images.total_images+"");

			String avatar=list_users.get(position).data.avatar;

			// A user with the no-avatar marker gets a local placeholder instead of a download. The
			// male one is used only when gender equals the localized Man string, and any other
			// value gets the female one.
			if(!avatar.equals("no_avatar")){
				// The avatar value is appended to the image server path, and the loader shows the
				// stub from options until the download completes.
				imageLoader.displayImage("http://203.0.113.10/rivendel/user_images/"+avatar+"", photoUser, options);
			}
			else{
				if(list_users.get(position).data.gender.equals(getResources().getString(R.string.Man))){
					photoUser.setImageResource(R.drawable.user_male_placeholder);
				}
				else{

					photoUser.setImageResource(R.drawable.user_female_placeholder);

				}
			}
			return rowView;
		}

		@Override
		public int getCountForHeader(int section){
			int listGridInMyPosition=0;
			int listGridCloseToMe=0;
			for(int x=0;x<list_users.size();x++){
				if(list_users.get(x).data.distance<5){
					listGridInMyPosition++;
				}
				else{
					listGridCloseToMe++;
				}
			}
			return section == 0 ? listGridInMyPosition : listGridCloseToMe;
		}

		@Override
		public View getHeaderView(int position, View convertView, ViewGroup parent) {

			final Activity a = (Activity) context;

			LayoutInflater inflater = a.getLayoutInflater();
			final View layout;
			if (convertView == null) {
				layout = inflater.inflate(R.layout.custom_gridview_header, parent, false);
			} else {
				layout = convertView;
			}

			final TextView textHeader = (TextView) layout.findViewById(R.id.TextView_GridHeader);
			
			// Both titles end with the logged-in user's city, not the listed users' cities.
			switch (position) {
			case 0:
				textHeader.setText(getString(R.string.XtatersAround)+" "+myProfile.data.city+"");
				break;
			case 1: 
				textHeader.setText(getString(R.string.XtatersClose)+" "+myProfile.data.city+"");
				break;
			}
			return layout;
		}

		@Override
		public int getNumHeaders() {
			return 2;
		}

	}


	/**
	 * Callback for a tapped cell; this fragment always passes 0 as the resource.
	 */
	public interface GridViewListener {
		public void onUserSelected(UserProfile user, int resource);
	}
	/**
	 * Null until the setter is called; the click handler checks it on each tap, so it can be set
	 * at any time.
	 */
	private GridViewListener gridViewListener;

	/**
	 * Host callbacks: the buttons method runs from onActivityCreated and actualiceList after each
	 * fresh first page.
	 */
	public interface ActionBarXtatersCerca {
		public void buttonsActionBarXtatersCerca();
		public void actualiceList(List<UserProfile> list);
	}
	private ActionBarXtatersCerca actionBarXtatersCerca;

	/**
	 * Must be called before onActivityCreated, which calls the callback without a null check.
	 */
	public void setActionBarXtatersCerca(ActionBarXtatersCerca actionBarXtatersCerca) {
		this.actionBarXtatersCerca = actionBarXtatersCerca;
	}


	/**
	 * Establece la referencia al listener de la grid, de forma que se le ejecutarán
	 * los métodos anulados del mismo.
	  */
	public void setGridVieListener(GridViewListener gridviewListener) {
		// Read when an item is tapped, not when fillList runs, so late assignment still takes
		// effect.
		gridViewListener = gridviewListener;

	}

	@Override
	public void onRefreshStarted(View view) {
		more_items=true;
		GetGridTask listUsers=new GetGridTask(this);
		listUsers.execute("http://www.service.example/rivendel/v2_les/endpoints/getPeopleAround.php","userGUID",myProfile.data.guid,"actualOffset","0");
		
	}

	/**
	 * Closes whatever is still open from the cache path or the last page: the cursor first, then
	 * the helper and the database.
	 */
	@Override
	public void onDestroy() {
		super.onDestroy();
		if(cursor!=null){
			cursor.close();
		}
		if(usdbh!=null){
			usdbh.close();
		}
		if(db!=null){
			db.close();
		}
	}
	
	
	
}
