/*
 * Runs the signed-in user's main screen. onCreate parses the profile passed in the intent, copies
 * its premium and push settings into the loginPrefs preferences, builds the custom action bar,
 * starts billing and GCM registration, sends the network location and opens the grid of nearby
 * users. Every screen is a fragment swapped into R.id.layout through show(), with this activity as
 * its listener; the fragments call back into the buttonsActionBar methods to set the title and
 * buttons, and read shared state (both profiles, avatars, tabs, flag) through the getters. Photos
 * and videos travel from activityForResult through onActivityResult, the image editor and
 * savePhoto to send, where photoFlag picks the upload target.
 */
package es.com.velsator.android.xtatus_lesbian.core.activities;

import android.app.ActivityManager;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.provider.Settings;
import android.support.v4.app.Fragment;
import android.util.Base64;
import android.view.View;
import android.widget.ImageButton;
import android.widget.RadioButton;
import android.widget.TextView;

import com.actionbarsherlock.app.ActionBar;
import com.android.vending.billing.IabHelper;
import com.android.vending.billing.IabResult;
import com.android.vending.billing.Inventory;
import com.android.vending.billing.Purchase;
import com.aviary.android.feather.FeatherActivity;
import com.google.android.gcm.GCMRegistrar;
import com.google.gson.Gson;
import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.cache.memory.impl.FIFOLimitedMemoryCache;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.nostra13.universalimageloader.core.assist.SimpleImageLoadingListener;

import es.com.velsator.android.xtatus_lesbian.core.Login;
import es.com.velsator.android.xtatus_lesbian.core.R;
import es.com.velsator.android.xtatus_lesbian.core.auxiliar.BaseActivity;
import es.com.velsator.android.xtatus_lesbian.core.auxiliar.Methods;
import es.com.velsator.android.xtatus_lesbian.core.auxiliar.MyDialogFragment;
import es.com.velsator.android.xtatus_lesbian.core.fragments.AdvancedSearchFragment;
import es.com.velsator.android.xtatus_lesbian.core.fragments.DeleteAccountFragment;
import es.com.velsator.android.xtatus_lesbian.core.fragments.FeedbackFragment;
import es.com.velsator.android.xtatus_lesbian.core.fragments.ListAdvancedSearchFragment;
import es.com.velsator.android.xtatus_lesbian.core.fragments.ListAffinityFragment;
import es.com.velsator.android.xtatus_lesbian.core.fragments.ListChatsFragment;
import es.com.velsator.android.xtatus_lesbian.core.fragments.ListILikeFragment;
import es.com.velsator.android.xtatus_lesbian.core.fragments.ListLikeToFragment;
import es.com.velsator.android.xtatus_lesbian.core.fragments.ListMessagesFragment;
import es.com.velsator.android.xtatus_lesbian.core.fragments.ListNotificationsFragment;
import es.com.velsator.android.xtatus_lesbian.core.fragments.ListVisitsFragment;
import es.com.velsator.android.xtatus_lesbian.core.fragments.MenuFragment;
import es.com.velsator.android.xtatus_lesbian.core.fragments.ModifyPasswordFragment;
import es.com.velsator.android.xtatus_lesbian.core.fragments.NotificationFragment;
import es.com.velsator.android.xtatus_lesbian.core.fragments.PlayFragment;
import es.com.velsator.android.xtatus_lesbian.core.fragments.PrivacyFragment;
import es.com.velsator.android.xtatus_lesbian.core.fragments.TheyFragment;
import es.com.velsator.android.xtatus_lesbian.core.fragments.UserFragment;
import es.com.velsator.android.xtatus_lesbian.core.fragments.XtatersAroundFragment;
import es.com.velsator.android.xtatus_lesbian.core.responseServer.Image;
import es.com.velsator.android.xtatus_lesbian.core.responseServer.UserProfile;
import es.com.velsator.android.xtatus_lesbian.core.server.GetListsTask;
import es.com.velsator.android.xtatus_lesbian.core.server.LogoutTask;
import es.com.velsator.android.xtatus_lesbian.core.server.ModifyProfileTask;
import es.com.velsator.android.xtatus_lesbian.core.server.UploadImageChatTask;
import es.com.velsator.android.xtatus_lesbian.core.server.UploadImageTask;
import es.com.velsator.android.xtatus_lesbian.core.server.UploadVideoTask;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

import uk.co.senab.actionbarpulltorefresh.extras.actionbarsherlock.PullToRefreshAttacher;

/**
 * Main screen after login: holds one screen (fragment) in R.id.layout, the side menu in
 * R.id.menu_frame and the custom action bar, and answers the callbacks of every fragment.
 */
public class Home extends BaseActivity implements XtatersAroundFragment.GridViewListener, XtatersAroundFragment.ActionBarXtatersCerca,
		UserFragment.ReloadProfileListener, TheyFragment.ActionBarListener, ListILikeFragment.ListUsersILike, ListLikeToFragment.ListUsersLikeTo,
		ListAffinityFragment.ListUsersAffinity, ListVisitsFragment.ListUsersVisits, ListMessagesFragment.ListMessagesListener,
		ListChatsFragment.ListChatsListener, ListNotificationsFragment.ListNotifications, ListAdvancedSearchFragment.ListUsersListener,
		AdvancedSearchFragment.ActionBarAdvancedSearch, PlayFragment.InterfacePlay, NotificationFragment.Notification, FeedbackFragment.Feedback,
		DeleteAccountFragment.DeleteAccount, ModifyPasswordFragment.ModifyPassword, PrivacyFragment.Privacy {

	/**
	 * Endpoint shared by the location update (task code 31) and the premium purchase (task code
	 * 36); the field name and its value follow the user guid in the execute arguments.
	 */
	private static final String URL_FIELD = "http://www.server.example/rivendel/v2_les/endpoints/setValueForProfileField.php";

	// Codigos de startActivityForResult (4 lo usa UserFragment para Photo)
	private static final int REQUEST_CAMERA = 1;
	private static final int REQUEST_GALLERY = 2;
	private static final int REQUEST_AVIARY = 3;
	private static final int REQUEST_PHOTO = 4;
	private static final int REQUEST_MAP = 5;
	/**
	 * onActivityResult tells results apart by these codes after super has handed them to the
	 * fragments, so they must stay distinct from each other and from the codes the fragments use.
	 */
	private static final int REQUEST_VIDEO = 329;
	/**
	 * Passed to launchPurchaseFlow, and the result carrying it is claimed by
	 * billing.handleActivityResult before the switch in onActivityResult.
	 */
	private static final int REQUEST_PURCHASE = 10001;

	/**
	 * The same three product ids are used for the price query in onCreate and for purchase(), so a
	 * product missing from the store fails in both places.
	 */
	private static final String SKU_YEAR = "premium_year";
	private static final String SKU_MONTH = "premium_month";
	private static final String SKU_FOREVER = "premium_forever";
	/**
	 * Public key string handed to IabHelper, which uses it to check purchase signatures.
	 */
	private static final String BILLING_KEY = "YOUR_BASE64_PUBLIC_KEY";

	/**
	 * Signed-in user. It is replaced by reloadMyProfile and reloadProfile, and fragments read it
	 * through getMyProfile.
	 */
	private UserProfile myProfile;
	/**
	 * Other user last chosen in onUserSelected. TheyFragment, the map button and the chat uploads
	 * in send read it.
	 */
	private UserProfile userProfile;
	/**
	 * Rounded avatars. Each stays null until its image loads, and readers must accept null.
	 */
	private Bitmap myPhotoAvatar;
	private Bitmap userPhotoAvatar;
	/**
	 * Tab that TheyFragment is opened on, read through getCurrentTab.
	 */
	private int currentTab;
	/**
	 * Tab that UserFragment is opened on, set by showUser before the fragment is created.
	 */
	private int myCurrentTab;
	// 0 mientras la rejilla de Xtaters no se ha descargado del servidor
	private int flag = 0;
	/**
	 * Progress dialog created once in onCreate and shown by xtatersAround only while flag is 0.
	 * Fragments reach it through getDialog.
	 */
	private ProgressDialog dialog;
	private PullToRefreshAttacher mPullToRefreshAttacher;
	/**
	 * Search results stored by fillListAdvancedSearch before ListAdvancedSearchFragment is
	 * created, so the fragment can read them through getList_search.
	 */
	private ArrayList<UserProfile> list_search;
	/**
	 * Query text taken from AdvancedSearchFragment when the search button is pressed, kept for
	 * getSearch.
	 */
	private String search;
	// Flag de la foto o el video pedido (319, 320, 321, 328, 329)
	private int photoFlag;
	// Donde la camara deja la foto que hace
	private Uri cameraUri;

	/**
	 * Single editor for loginPrefs. Each group of writes in this class ends with commit.
	 */
	private SharedPreferences.Editor loginPrefsEditor;

	/**
	 * Side menu placed once in R.id.menu_frame. show() only hides its frame, so the same instance
	 * lives for the whole activity.
	 */
	private MenuFragment menuFragment;
	private View menuFrame;

	private TextView tv_actionBar;
	private ImageButton ib_actionBar_map;
	private ImageButton ib_actionBar_search;
	private ImageButton ib_actionBar_edit;
	private ImageButton ib_actionBar_addPhoto;
	private ImageButton ib_actionBar_profile;
	/**
	 * Original drawable of the profile button, restored by actionBar() after chat mode has
	 * replaced it with the other user's avatar.
	 */
	private Drawable profileIcon;
	// Chat o mensajes de TheyFragment: el boton de perfil vuelve a sus pestañas
	private boolean chatMode = false;
	// The location settings were opened from dialog 16: the location is read again on coming back
	private boolean locationSettings = false;

	/**
	 * billingReady turns true only when setup succeeds, and purchase() does nothing while it is
	 * false.
	 */
	private IabHelper billing;
	private boolean billingReady = false;
	/**
	 * Price buttons handed over by getPrice. rb_year is set back to null after the prices are
	 * appended, so showPrices adds them only once.
	 */
	private RadioButton rb_year, rb_month, rb_forever;

	/**
	 * Build order: the profile is parsed first because almost every later step reads it, and a
	 * parse error ends the activity before any view is set up.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The screens are built again with their listeners set, rather than restored without them
		super.onCreate(null);
		setContentView(R.layout.home);

		initImageLoader();

		loginPrefsEditor = getSharedPreferences("loginPrefs", MODE_PRIVATE).edit();

		// Perfil propio: el "user" de la respuesta de doLogin o createUser
		try {
			// Gson maps the user object onto UserProfile, and isPremium is then set explicitly
			// from the raw JSON.
			JSONObject user = new JSONObject(getIntent().getStringExtra("JSON_userProfile")).getJSONObject("user");
			myProfile = new Gson().fromJson(user.toString(), UserProfile.class);
			myProfile.setIsPremium(user.getInt("isPremium"));
		} catch (JSONException e) {
			e.printStackTrace();
			// Returning straight after finish() keeps the rest of onCreate from running with a
			// null myProfile.
			finish();
			return;
		}
		SimpleDateFormat sdf = new SimpleDateFormat("dd-MM-yyyy", Locale.getDefault());
		// timestamp is in seconds, so it is multiplied by 1000 into the milliseconds Date expects,
		// then formatted as day-month-year in the device locale.
		myProfile.data.dateSubscription = sdf.format(new Date(myProfile.data.timestamp * 1000L));
		// birthdate is also in seconds and is converted the same way before the age is worked out.
		myProfile.data.age = Methods.calculateMyAge(myProfile.data.birthdate * 1000L);
		// Apostrophes in the height text become dots, so 5'7 turns into 5.7.
		myProfile.profile.physical.height = myProfile.profile.physical.height.replaceAll("'", ".");
		String hobbies = myProfile.profile.habits.hobbies.toString();
		// Drops the first and last characters of the toString text, the brackets of a list such as
		// [a, b], leaving a, b; an empty list gives an empty string. languages_string is built the
		// same way.
		myProfile.profile.habits.hobbies_string = hobbies.substring(1, hobbies.length() - 1);
		String languages = myProfile.profile.familiar.languages.toString();
		myProfile.profile.familiar.languages_string = languages.substring(1, languages.length() - 1);

		// Premium state and push switches are copied into the preferences file, so they can be
		// read there without this activity's profile object.
		loginPrefsEditor.putInt("isPremium", myProfile.isPremium);
		loginPrefsEditor.putInt("push_messages", myProfile.config.config.push_messages);
		loginPrefsEditor.putInt("push_chats", myProfile.config.config.push_chats);
		loginPrefsEditor.putInt("push_likedbys", myProfile.config.config.push_likedbys);
		loginPrefsEditor.putInt("push_auth", myProfile.config.config.push_auth);
		loginPrefsEditor.putInt("push_auth_response", myProfile.config.config.push_auth_response);
		loginPrefsEditor.putInt("push_visits", myProfile.config.config.push_visits);
		loginPrefsEditor.commit();

		// One dialog is reused for every load of the grid instead of a new one each time.
		dialog = new ProgressDialog(this);
		dialog.setMessage(getString(R.string.progressDialog_loading));
		// Attacher bound to this activity; fragments take it through getPullToRefreshAttacher to
		// add pull-to-refresh to their lists.
		mPullToRefreshAttacher = PullToRefreshAttacher.get(this);

		// Action bar personalizada
		final ActionBar actionBar = getSupportActionBar();
		// The default home icon and title are hidden, so only the inflated custom view shows in
		// the bar.
		actionBar.setDisplayShowHomeEnabled(false);
		actionBar.setDisplayShowTitleEnabled(false);
		actionBar.setDisplayShowCustomEnabled(true);
		View mActionBarView = getLayoutInflater().inflate(R.layout.custom_actionbarprofile, null);
		tv_actionBar = (TextView) mActionBarView.findViewById(R.id.TextView_User);
		// The push label and accept button of the shared layout are not used on this screen.
		mActionBarView.findViewById(R.id.TextView_Push).setVisibility(View.GONE);
		mActionBarView.findViewById(R.id.ImageButton_ActionBar_Accept).setVisibility(View.GONE);
		ib_actionBar_map = (ImageButton) mActionBarView.findViewById(R.id.ImageButton_Map);
		ib_actionBar_search = (ImageButton) mActionBarView.findViewById(R.id.ImageButton_Search);
		ib_actionBar_edit = (ImageButton) mActionBarView.findViewById(R.id.ImageButton_Edit);
		ib_actionBar_addPhoto = (ImageButton) mActionBarView.findViewById(R.id.ImageButton_Photo);
		ib_actionBar_profile = (ImageButton) mActionBarView.findViewById(R.id.ImageButton_ActionBar_Profile);
		// Kept before any avatar is set on the button, so it holds the layout's own icon.
		profileIcon = ib_actionBar_profile.getDrawable();
		// All six buttons share actionBarClick, which switches on the view id.
		mActionBarView.findViewById(R.id.ImageButton_Menu).setOnClickListener(actionBarClick);
		ib_actionBar_map.setOnClickListener(actionBarClick);
		ib_actionBar_search.setOnClickListener(actionBarClick);
		ib_actionBar_edit.setOnClickListener(actionBarClick);
		ib_actionBar_addPhoto.setOnClickListener(actionBarClick);
		ib_actionBar_profile.setOnClickListener(actionBarClick);
		actionBar.setCustomView(mActionBarView);

		// Precios de las compras in-app
		billing = new IabHelper(this, BILLING_KEY);
		// Setup is asynchronous, and the price query runs only inside its success branch.
		billing.startSetup(new IabHelper.OnIabSetupFinishedListener() {
			public void onIabSetupFinished(IabResult result) {
				if (result.isSuccess()) {
					billingReady = true;
					// The prices go into myProfile, and showPrices appends them if getPrice has
					// already supplied the buttons. Whichever of this callback and getPrice comes
					// second is the one that shows the prices.
					billing.queryInventoryAsync(true, Arrays.asList(SKU_YEAR, SKU_MONTH, SKU_FOREVER), new IabHelper.QueryInventoryFinishedListener() {
						public void onQueryInventoryFinished(IabResult result, Inventory inventory) {
							if (result.isSuccess()) {
								myProfile.setPriceAppYear(inventory.getSkuDetails(SKU_YEAR).getPrice());
								myProfile.setPriceAppMonth(inventory.getSkuDetails(SKU_MONTH).getPrice());
								myProfile.setPriceAppForever(inventory.getSkuDetails(SKU_FOREVER).getPrice());
								showPrices();
							}
						}
					});
				}
			}
		});

		// Registro en GCM, tambien para quien entra por Enter
		if (GCMRegistrar.getRegistrationId(getApplicationContext()).equals(""))
			GCMRegistrar.register(getApplicationContext(), "YOUR_GCM_SENDER_ID");

		menuFrame = findViewById(R.id.menu_frame);
		menuFragment = new MenuFragment();
		// The menu goes into its own container, which show() never replaces.
		getSupportFragmentManager().beginTransaction().replace(R.id.menu_frame, menuFragment).commit();
		// The location goes first: the first grid, asked after it, is already measured from it
		updateLocation();
		// flag is still 0 here, so the progress dialog opens along with the first grid.
		xtatersAround();

		// Loaded after the screens are set up, because the load callback may push the avatar into
		// a resumed UserFragment.
		loadMyAvatar();
	}

	private void initImageLoader() {
		// The memory class is given in MB. For example, a 64 MB class gives 64 / 8 = 8, that is
		// 8,388,608 bytes, and the FIFO cache below gets that minus 1,000,000, which is 7,388,608
		// bytes.
		int memoryCacheSize = (((ActivityManager) getSystemService(Context.ACTIVITY_SERVICE)).getMemoryClass() / 8) * 1024 * 1024;

		// Five loader threads below normal priority. LIFO order loads the most recently requested
		// images first, and disc cache files are named by MD5 of the image URI.
		ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(Home.this)
				.threadPoolSize(5)
				.threadPriority(Thread.NORM_PRIORITY - 2)
				.memoryCacheSize(memoryCacheSize)
				.memoryCache(new FIFOLimitedMemoryCache(memoryCacheSize - 1000000))
				.denyCacheImageMultipleSizesInMemory()
				.discCacheFileNameGenerator(new Md5FileNameGenerator())
				.tasksProcessingOrder(QueueProcessingType.LIFO)
				.enableLogging()
				.build();
		// Must run before any loadImage call made by this activity, which onCreate ensures by
		// calling it first.
		ImageLoader.getInstance().init(config);
	}

	// Mi avatar redondeado, y en Base64 (PNG) para la pantalla Enter
	private void loadMyAvatar() {
		// "no_avatar" marks a user without a picture. Nothing is loaded, and myPhotoAvatar keeps
		// whatever it held.
		if (myProfile.data.avatar.equals("no_avatar"))
			return;
		// The stored file name is appended to the server's user image path and loaded
		// asynchronously, and the work below runs only on success.
		imageLoader.loadImage("http://203.0.113.10/rivendel/user_images/" + myProfile.data.avatar, new SimpleImageLoadingListener() {
			@Override
			public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
				ByteArrayOutputStream stream = new ByteArrayOutputStream();
				// Compressed as PNG; the quality value has no effect for PNG. The Base64 text goes
				// into loginPrefs under image_data.
				loadedImage.compress(Bitmap.CompressFormat.PNG, 100, stream);
				loginPrefsEditor.putString("image_data", Base64.encodeToString(stream.toByteArray(), Base64.DEFAULT));
				loginPrefsEditor.commit();

				// The rounded copy is stored for getMyPhotoAvatar. It is pushed straight into
				// UserFragment only if that screen is resumed, and any other screen reads it
				// later.
				myPhotoAvatar = Methods.roundBitmap(loadedImage, Home.this);
				Fragment fragment = current();
				if (fragment instanceof UserFragment && fragment.isResumed())
					((UserFragment) fragment).insertAvatar(myPhotoAvatar);
			}
		});
	}

	// Ubicacion por red: se guarda en mi perfil y se envia al servidor
	private void updateLocation() {
		// Only the network provider is used; GPS is not consulted.
		LocationManager locManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);

		// When the network provider is off, dialog 16 asks the user to turn it on and nothing is
		// sent now. onResume reads the location again only if accesSettings set locationSettings.
		if (!locManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER)) {
			MyDialogFragment dialog_general = MyDialogFragment.newInstance(16, getString(R.string.dialog_notification), getString(R.string.enable_provider));
			dialog_general.show(getSupportFragmentManager(), "dialog_general");
		} else {
			// Only the cached last fix is used and no updates are requested. If none is cached, no
			// location is stored or sent.
			Location loc = locManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
			if (loc != null) {
				// Sent as "latitude,longitude", for example 40.4,-3.7.
				String location = String.valueOf(loc.getLatitude()) + "," + String.valueOf(loc.getLongitude());
				try {
					myProfile.setLocation(location, this, getSupportFragmentManager());
				} catch (IndexOutOfBoundsException e) {
					// The geocoder found no address: the location is kept without city and state
					e.printStackTrace();
				}
				// Task code 31 is sent even when the geocoder found no city. Its completion is
				// followed by actualiceXtaters.
				new ModifyProfileTask(this, 31).execute(URL_FIELD, myProfile.data.guid, "pLocation", location);
			}
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// The flag is cleared before the new reading, so later resumes do not repeat it.
		if (locationSettings) {
			locationSettings = false;
			updateLocation();
		}
		// Task code 35 marks the user online on every resume; onPause pairs it with code 34 for
		// offline.
		new ModifyProfileTask(this, 35).execute("http://www.server.example/rivendel/v2_les/endpoints/setUserOnline.php", myProfile.data.guid);

		// The receiver is registered only while the activity is resumed, matching the unregister
		// in onPause. From API 33 it is registered as not exported, so it only gets broadcasts
		// from this app.
		IntentFilter filter = new IntentFilter("NEW_NOTIFICATION");
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU)
			registerReceiver(notificationReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
		else
			registerReceiver(notificationReceiver, filter);
	}

	@Override
	protected void onPause() {
		// Unregistered before super.onPause, mirroring the registration in onResume.
		unregisterReceiver(notificationReceiver);
		new ModifyProfileTask(this, 34).execute("http://www.server.example/rivendel/v2_les/endpoints/setUserOffline.php", myProfile.data.guid);
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		// dispose releases the billing service connection. The null check covers an onCreate that
		// finished before the helper was created.
		if (billing != null)
			billing.dispose();
		super.onDestroy();
	}

	// Push recibido con la aplicacion delante (GCMIntentService)
	private BroadcastReceiver notificationReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// The type extra picks which screen to refresh, and only when that screen is current.
			// Any other type or screen just refreshes the menu.
			String type = intent.getStringExtra("type");
			Fragment fragment = current();

			if ("chat".equals(type) && fragment instanceof TheyFragment)
				((TheyFragment) fragment).updateChat();
			else if ("chat".equals(type) && fragment instanceof ListChatsFragment)
				((ListChatsFragment) fragment).updateChats();
			else if ("message".equals(type) && fragment instanceof ListMessagesFragment)
				((ListMessagesFragment) fragment).updateMsgs();

			// Runs for every broadcast, whatever screen is showing.
			reloadMenu();
		}
	};

	private View.OnClickListener actionBarClick = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// The same button acts differently depending on the fragment in R.id.layout.
			Fragment fragment = current();

			switch (v.getId()) {
			case R.id.ImageButton_Menu:
				// The menu button toggles the side menu, and show() closes it again on every
				// screen change.
				menuFrame.setVisibility(menuFrame.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE);
				break;

			case R.id.ImageButton_Map:
				// flag 0 sends the whole grid list to the map and flag 1 sends only the selected
				// user. The user picked on the map returns through REQUEST_MAP.
				Intent intent_map = new Intent(Home.this, Map.class);
				intent_map.putExtra("myProfile", myProfile);
				if (fragment instanceof XtatersAroundFragment) {
					intent_map.putExtra("flag", 0);
					intent_map.putParcelableArrayListExtra("listUsers", ((XtatersAroundFragment) fragment).getUsersList());
				} else {
					intent_map.putExtra("flag", 1);
					intent_map.putExtra("userProfile", userProfile);
				}
				startActivityForResult(intent_map, REQUEST_MAP);
				break;

			case R.id.ImageButton_Search:
				if (fragment instanceof AdvancedSearchFragment) {
					// getSearch returns null when there is nothing to search, and then no request
					// is made. The query is also kept in the search field.
					search = ((AdvancedSearchFragment) fragment).getSearch();
					if (search != null)
						new GetListsTask(Home.this).execute("http://www.server.example/rivendel/v2_les/endpoints/getSearchResults.php", "params", search, myProfile.data.guid, "0");
				}
				break;

			case R.id.ImageButton_Edit:
				// Multiple selection exists only on these four lists, matching the screens whose
				// buttonsActionBar call enables the edit button.
				if (fragment instanceof ListILikeFragment)
					((ListILikeFragment) fragment).activateMultipleSelection();
				else if (fragment instanceof ListChatsFragment)
					((ListChatsFragment) fragment).activateMultipleSelection();
				else if (fragment instanceof ListMessagesFragment)
					((ListMessagesFragment) fragment).activateMultipleSelection();
				else if (fragment instanceof ListNotificationsFragment)
					((ListNotificationsFragment) fragment).activateMultipleSelection();
				break;

			case R.id.ImageButton_Photo:
				if (fragment instanceof UserFragment)
					((UserFragment) fragment).addPhoto();
				break;

			case R.id.ImageButton_ActionBar_Profile:
				// In chat mode the button shows the other user's avatar and switches TheyFragment
				// to its profile tab. Otherwise it opens the user's own profile.
				if (chatMode && fragment instanceof TheyFragment)
					((TheyFragment) fragment).chageTab(0);
				else
					myProfile();
				break;
			}
		}
	};

	/* ---------------------------------------- Pantallas ---------------------------------------- */

	private Fragment current() {
		// Returns null until the first screen has been committed.
		return getSupportFragmentManager().findFragmentById(R.id.layout);
	}

	// Cada llamada pone antes los listeners de la pantalla
	private void show(Fragment fragment) {
		// El chat de TheyFragment y las paginas in-app de UserFragment solo se mueven mientras se ven
		if (current() instanceof TheyFragment)
			((TheyFragment) current()).cancelTimer();
		// The timer is cancelled on the outgoing fragment before it is replaced.
		if (current() instanceof UserFragment)
			((UserFragment) current()).cancelTimer();
		menuFrame.setVisibility(View.GONE);
		// The replacement is not added to the back stack, so earlier screens are not kept.
		getSupportFragmentManager().beginTransaction().replace(R.id.layout, fragment).commit();
	}

	public void xtatersAround() {
		XtatersAroundFragment fragment = (XtatersAroundFragment) XtatersAroundFragment.newInstance();
		fragment.setGridVieListener(this);
		fragment.setActionBarXtatersCerca(this);
		// The dialog is shown only while the grid has not yet been fetched; actualiceList sets
		// flag to 1 and reloadProfile and actualiceXtaters reset it.
		if (flag == 0)
			dialog.show();
		show(fragment);
	}

	/**
	 * Each screen method creates a new fragment, gives it this activity as listener and passes it
	 * to show().
	 */
	public void playMeetings() {
		PlayFragment fragment = new PlayFragment();
		fragment.setInterfacePlay(this);
		show(fragment);
	}

	public void listChats() {
		ListChatsFragment fragment = new ListChatsFragment();
		fragment.setListChatsListener(this);
		show(fragment);
	}

	public void listMessages() {
		ListMessagesFragment fragment = new ListMessagesFragment();
		fragment.setListMessagesListener(this);
		show(fragment);
	}

	public void listILike() {
		ListILikeFragment fragment = new ListILikeFragment();
		fragment.setListUsersILike(this);
		show(fragment);
	}

	public void listLikeTo() {
		ListLikeToFragment fragment = new ListLikeToFragment();
		fragment.setListUsersLikeTo(this);
		show(fragment);
	}

	public void listVisits() {
		ListVisitsFragment fragment = new ListVisitsFragment();
		fragment.setListUsersVisits(this);
		show(fragment);
	}

	public void listAffinities() {
		ListAffinityFragment fragment = new ListAffinityFragment();
		fragment.setListUsersAffinity(this);
		show(fragment);
	}

	public void listNotifications() {
		ListNotificationsFragment fragment = new ListNotificationsFragment();
		fragment.setListNotifications(this);
		show(fragment);
	}

	public void advancedSearch() {
		AdvancedSearchFragment fragment = new AdvancedSearchFragment();
		fragment.setActionBarAdvancedSearch(this);
		show(fragment);
	}

	public void myProfile() {
		// Tab 0 is the profile page of UserFragment.
		showUser(0);
	}

	// tab: 0 perfil, 1 fotos, 2 suscripciones, 3 configuracion
	private void showUser(int tab) {
		// Stored before the fragment is created, so UserFragment finds the tab through
		// getMyCurrentTab.
		myCurrentTab = tab;
		UserFragment fragment = new UserFragment();
		fragment.setReloadProfiletener(this);
		show(fragment);
	}

	private void showThey() {
		TheyFragment fragment = new TheyFragment();
		fragment.setActionBarListener(this);
		show(fragment);
	}

	// tab: pestaña de TheyFragment (0 perfil, 2 chat, 3 mensajes); el avatar se carga antes
	public void onUserSelected(UserProfile user, int tab) {
		// The previous user's avatar is cleared, so a failed or missing load never shows someone
		// else's picture.
		userProfile = user;
		currentTab = tab;
		userPhotoAvatar = null;

		// Without an avatar the screen opens at once. Otherwise showThey waits for the load to
		// succeed or fail, so TheyFragment finds userPhotoAvatar settled; on failure it stays
		// null.
		if (user.data.avatar.equals("no_avatar")) {
			showThey();
		} else {
			imageLoader.loadImage("http://203.0.113.10/rivendel/user_images/" + user.data.avatar, new SimpleImageLoadingListener() {
				@Override
				public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
					userPhotoAvatar = Methods.roundBitmap(loadedImage, Home.this);
					showThey();
				}

				@Override
				public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
					showThey();
				}
			});
		}
	}

	public void goShopping() {
		// Tab 2 is the subscriptions page, where getPrice and the inapp methods are used.
		showUser(2);
	}

	public void goSettings() {
		showUser(3);
	}

	public void settings_notification() {
		NotificationFragment fragment = new NotificationFragment();
		fragment.setNotification(this);
		show(fragment);
	}

	public void settings_deleteAccount() {
		DeleteAccountFragment fragment = new DeleteAccountFragment();
		fragment.setDeleteAccount(this);
		show(fragment);
	}

	public void settings_modifyPassword() {
		ModifyPasswordFragment fragment = new ModifyPasswordFragment();
		fragment.setModifyPassword(this);
		show(fragment);
	}

	public void settings_feedback() {
		FeedbackFragment fragment = new FeedbackFragment();
		fragment.setFeedback(this);
		show(fragment);
	}

	public void settings_privacy() {
		PrivacyFragment fragment = new PrivacyFragment();
		fragment.setPrivacy(this);
		show(fragment);
	}

	public void settings_info() {
		// Terms of use open as a separate activity rather than a fragment in R.id.layout.
		startActivity(new Intent(this, TermsOfUse.class));
	}

	public void fillListAdvancedSearch(ArrayList<UserProfile> list) {
		// Stored before the fragment exists, so ListAdvancedSearchFragment can read it through
		// getList_search.
		list_search = list;
		ListAdvancedSearchFragment fragment = new ListAdvancedSearchFragment();
		fragment.setListUsersListener(this);
		show(fragment);
	}

	/* ---------------------------------------- Action bar ---------------------------------------- */

	private void actionBar(String title, boolean map, boolean search, boolean edit, boolean photo) {
		// Every call restores the default profile icon and clears chatMode, so a screen left in
		// chat mode does not keep the other user's avatar.
		tv_actionBar.setText(title);
		ib_actionBar_map.setVisibility(map ? View.VISIBLE : View.GONE);
		ib_actionBar_search.setVisibility(search ? View.VISIBLE : View.GONE);
		ib_actionBar_edit.setVisibility(edit ? View.VISIBLE : View.GONE);
		ib_actionBar_addPhoto.setVisibility(photo ? View.VISIBLE : View.GONE);
		ib_actionBar_profile.setImageDrawable(profileIcon);
		chatMode = false;
	}

	public void buttonsActionBarXtatersCerca() {
		actionBar(getString(R.string.sideMenu_xtaters), true, false, false, false);
	}

	public void buttonsActionBarUser() {
		actionBar(getString(R.string.sideMenu_myProfile), false, false, false, false);
	}

	public void buttonsActionBarUserPhotos() {
		actionBar(getString(R.string.sideMenu_myProfile), false, false, false, true);
	}

	// config: location_type del usuario; el mapa solo con ubicacion exacta (2)
	public void buttonsActionBarUserProfile(int config) {
		// Only location_type 2 shows the map button; any other value hides it.
		actionBar(userProfile.data.name, config == 2, false, false, false);
	}

	// Chat o mensajes: nombre y avatar del usuario en la action bar
	public void modifyButtonsActionBar(UserProfile user) {
		actionBar(user.data.name, false, false, false, false);
		// With no loaded avatar the default icon set by actionBar() remains.
		if (userPhotoAvatar != null)
			ib_actionBar_profile.setImageBitmap(userPhotoAvatar);
		// Set after actionBar(), which has just cleared it.
		chatMode = true;
	}

	public void buttonsActionBarILike() {
		actionBar(getString(R.string.sideMenu_iLike), false, false, true, false);
	}

	public void buttonsActionBarLikeTo() {
		actionBar(getString(R.string.sideMenu_likeMe), false, false, false, false);
	}

	public void buttonsActionBarAffinity() {
		actionBar(getString(R.string.sideMenu_affinities), false, false, false, false);
	}

	public void buttonsActionBarVisits() {
		actionBar(getString(R.string.sideMenu_visits), false, false, false, false);
	}

	public void buttonsActionBarMessages() {
		actionBar(getString(R.string.sideMenu_messages), false, false, true, false);
	}

	public void buttonsActionBarChats() {
		actionBar(getString(R.string.sideMenu_chats), false, false, true, false);
	}

	public void buttonsActionBarNotifications() {
		actionBar(getString(R.string.sideMenu_notifications), false, false, true, false);
	}

	public void buttonsActionBarSearchResult() {
		actionBar(getString(R.string.sideMenu_search), false, false, false, false);
	}

	public void buttonsActionBarAdvancedSearch() {
		actionBar(getString(R.string.sideMenu_search), false, true, false, false);
	}

	public void buttonsActionBarPlayMeetings() {
		actionBar(getString(R.string.sideMenu_meetings), false, false, false, false);
	}

	public void buttonsActionBarNotificationPush() {
		actionBar(getString(R.string.home_pushSettings), false, false, false, false);
	}

	public void buttonsActionBarFeedback() {
		actionBar(getString(R.string.home_feedback), false, false, false, false);
	}

	public void buttonsActionBarDeleteAccount() {
		actionBar(getString(R.string.home_deleteAccount), false, false, false, false);
	}

	public void buttonsActionBarModifyPassword() {
		actionBar(getString(R.string.home_modifyPassword), false, false, false, false);
	}

	public void buttonsActionBarPrivacy() {
		actionBar(getString(R.string.home_privacy), false, false, false, false);
	}

	/* ---------------------------------------- Callbacks ---------------------------------------- */

	// La rejilla ya esta en la cache (SQLite): las siguientes veces se monta desde ahi
	public void actualiceList(List<UserProfile> list) {
		// Only flag changes here, so later visits to the grid skip the progress dialog.
		flag = 1;
	}

	// Cambio de avatar
	public void reloadMyProfile(UserProfile myProfile) {
		// The new profile replaces the stored one, and its avatar is loaded again.
		this.myProfile = myProfile;
		loadMyAvatar();
	}

	// Cambio de lo que busco: la rejilla se vuelve a pedir al servidor
	public void reloadProfile(UserProfile userProfile) {
		// flag goes back to 0, so the next xtatersAround shows the progress dialog.
		this.myProfile = userProfile;
		flag = 0;
	}

	public void reloadMenu() {
		// Calls made while the menu fragment is not attached are ignored.
		if (menuFragment.isAdded())
			menuFragment.reloadMenu();
	}

	// Despues de ModifyProfileTask 31 (nueva ubicacion): una rejilla ya cargada se vuelve a pedir
	public void actualiceXtaters() {
		// A grid that is already loaded and on screen is refreshed in place. For example, with
		// flag 1 and a resumed XtatersAroundFragment, onRefreshStarted(null) runs.
		Fragment fragment = current();
		if (flag != 0 && fragment instanceof XtatersAroundFragment && fragment.isResumed())
			((XtatersAroundFragment) fragment).onRefreshStarted(null);
		// Reset in every case, so the next opening of the grid starts from the unfetched state.
		flag = 0;
	}

	// Despues de ModifyProfileTask 36 (compra confirmada)
	public void actualiceVip() {
		// The profile and the stored isPremium are both updated, then the profile screen is
		// rebuilt on tab 0 to show the premium state.
		myProfile.setIsPremium(1);
		myProfile.setVip(1);
		loginPrefsEditor.putInt("isPremium", 1);
		loginPrefsEditor.commit();
		myProfile();
	}

	public void accesSettings() {
		// Set before leaving, so onResume reads the location again on return.
		locationSettings = true;
		startActivity(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS));
	}

	public void logout() {
		new LogoutTask(this).execute("http://www.server.example/rivendel/v2_les/endpoints/doLogout.php", myProfile.data.guid);
	}

	public void confirmLogout(JSONObject respJSON) {
		try {
			// Only "ok" clears remember and the stored password, returns to Login and finishes.
			// Any other value shows the general error dialog, and a missing key or bad JSON shows
			// the connection error dialog.
			if (respJSON.getString("user_logout").equals("ok")) {
				loginPrefsEditor.putBoolean("remember", false);
				loginPrefsEditor.remove("password");
				loginPrefsEditor.commit();
				startActivity(new Intent(this, Login.class));
				finish();
			} else {
				MyDialogFragment dialog_general = MyDialogFragment.newInstance(3, getString(R.string.dialog_error), getString(R.string.error_general));
				dialog_general.show(getSupportFragmentManager(), "dialog_general");
			}
		} catch (JSONException e) {
			MyDialogFragment dialog_general = MyDialogFragment.newInstance(3, getString(R.string.dialog_error), getString(R.string.java_errorServerConnection));
			dialog_general.show(getSupportFragmentManager(), "dialog_general");
		}
	}

	/* ---------------------------------------- In-app ---------------------------------------- */

	public void getPrice(RadioButton rb1, RadioButton rb2, RadioButton rb3) {
		// Buttons are stored first, so prices that arrive later can still be appended.
		rb_year = rb1;
		rb_month = rb2;
		rb_forever = rb3;
		showPrices();
	}

	// Añade los precios a los botones una sola vez, cuando ya se conocen
	private void showPrices() {
		// Runs only once the buttons are known and the year price is non-empty. For example, a
		// button reading Year becomes Year followed by a space and the store price.
		if (rb_year != null && !myProfile.priceAppYear.equals("")) {
			rb_year.append(" " + myProfile.priceAppYear);
			rb_month.append(" " + myProfile.priceAppMonth);
			rb_forever.append(" " + myProfile.priceAppForever);
			// Clearing rb_year makes every later call skip the append, so the prices are never
			// added twice.
			rb_year = null;
		}
	}

	public void inappYear() {
		purchase(SKU_YEAR);
	}

	public void inappMonth() {
		purchase(SKU_MONTH);
	}

	public void inappForever() {
		purchase(SKU_FOREVER);
	}

	private void purchase(String sku) {
		// Taps made before billing setup succeeds do nothing.
		if (billingReady)
			billing.launchPurchaseFlow(this, sku, REQUEST_PURCHASE, purchaseListener);
	}

	private IabHelper.OnIabPurchaseFinishedListener purchaseListener = new IabHelper.OnIabPurchaseFinishedListener() {
		public void onIabPurchaseFinished(IabResult result, Purchase purchase) {
			// Only a successful purchase sends its token as pPremium with task code 36, which is
			// followed by actualiceVip; failures show nothing.
			if (result.isSuccess())
				new ModifyProfileTask(Home.this, 36).execute(URL_FIELD, myProfile.data.guid, "pPremium", purchase.getToken());
		}
	};

	/* ---------------------------------------- Fotos y videos ---------------------------------------- */

	// flag: 319/320 foto publica/privada, 321 avatar, 328 imagen de chat, 329 video de chat; source: 1 camara, 2 galeria
	public void activityForResult(int flag, int source) {
		// photoFlag lasts across the camera, gallery, editor and video activities until send reads
		// it.
		photoFlag = flag;
		// Flag 329 opens video capture whatever the source is.
		if (flag == 329)
			startActivityForResult(new Intent(this, VideoCapture.class), REQUEST_VIDEO);
		else if (source == 1) {
			// An empty MediaStore row gives the camera a Uri to write the full picture to. It is
			// kept in cameraUri because the camera result may carry no data.
			cameraUri = getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, new ContentValues());
			startActivityForResult(new Intent(MediaStore.ACTION_IMAGE_CAPTURE).putExtra(MediaStore.EXTRA_OUTPUT, cameraUri), REQUEST_CAMERA);
		}
		else
			startActivityForResult(new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI), REQUEST_GALLERY);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Los fragments tambien lanzan actividades para resultado
		super.onActivityResult(requestCode, resultCode, data);

		// super runs first, so fragment requests reach the fragments. A result claimed by billing,
		// or any result that is not RESULT_OK, stops here.
		if (billing.handleActivityResult(requestCode, resultCode, data) || resultCode != RESULT_OK)
			return;

		switch (requestCode) {
		// La foto pasa por el editor Aviary, como en NewAccount
		case REQUEST_CAMERA:
		case REQUEST_GALLERY:
			// Camera and gallery pictures both go through the editor: the camera one from
			// cameraUri, the gallery one from the returned data Uri.
			Intent aviary = new Intent(this, FeatherActivity.class);
			aviary.setData(requestCode == REQUEST_CAMERA ? cameraUri : data.getData());
			startActivityForResult(aviary, REQUEST_AVIARY);
			break;

		case REQUEST_AVIARY:
			// savePhoto returns null on an IO error, and then nothing is uploaded.
			String photoPath = savePhoto(data.getData());
			if (photoPath != null)
				send(photoFlag, photoPath);
			break;

		case REQUEST_VIDEO:
			// VideoCapture returns the recorded file path under videoPath.
			send(photoFlag, data.getStringExtra("videoPath"));
			break;

		// Photo: lista de fotos y, si cambio, el avatar
		case REQUEST_PHOTO:
			// The photo list always replaces the stored one, while the avatar is reloaded only
			// when an avatar name comes back.
			ArrayList<Image> listPhotos = data.getParcelableArrayListExtra("listPhotos");
			myProfile.setListImages(listPhotos);
			if (data.getStringExtra("avatar") != null) {
				myProfile.setAvatar(data.getStringExtra("avatar"));
				loadMyAvatar();
			}
			break;

		// Map: usuario elegido en el mapa
		case REQUEST_MAP:
			// The chosen user opens on TheyFragment's profile tab, as when chosen from a list.
			UserProfile user = data.getParcelableExtra("user");
			onUserSelected(user, 0);
			break;
		}
	}

	// PNG de 512 px de ancho en la raiz del almacenamiento externo, como en NewAccount
	private String savePhoto(Uri uri) {
		try {
			Bitmap currentImage = MediaStore.Images.Media.getBitmap(getContentResolver(), uri);
			// Scaled to 512 px wide, keeping the ratio. For example, 2048x1536 gives 1536 * 0.25 =
			// 384 px high; the cast drops any fraction.
			int nh = (int) (currentImage.getHeight() * (512.0 / currentImage.getWidth()));
			Bitmap scaled = Bitmap.createScaledBitmap(currentImage, 512, nh, true);

			// A random UUID without dashes, lowercased, gives a 32-character name plus .png, so
			// files do not overwrite each other.
			String newName = UUID.randomUUID().toString().replace("-", "").toLowerCase() + ".png";
			File file = new File(Environment.getExternalStorageDirectory() + File.separator + newName);
			FileOutputStream fileOutput = new FileOutputStream(file);
			// The stream is closed only after compress succeeds; an IOException goes to the catch
			// and returns null.
			scaled.compress(Bitmap.CompressFormat.PNG, 100, fileOutput);
			fileOutput.close();
			return file.getAbsolutePath();
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		}
	}

	// Sube la foto o el video al destino que pide flag
	private void send(int flag, String path) {
		// The current screen decides whether the upload happens, so if the user changed screens
		// meanwhile nothing is sent.
		Fragment fragment = current();
		// Two independent random UUIDs: one identifies the chat message and the other names the
		// uploaded file.
		String messageGUID = UUID.randomUUID().toString().toUpperCase();
		String name = UUID.randomUUID().toString().toUpperCase();

		// Flags 319 and 320 go to UserFragment to pick the photo's privacy, and 321 is uploaded at
		// once as the avatar. 328 and 329 are sent to the chat with the file name wrapped in
		// >>IMG:...<< or >>VID:...<< markers as the message text.
		if ((flag == 319 || flag == 320) && fragment instanceof UserFragment)
			((UserFragment) fragment).selectPrivacyPhoto(flag, path);
		else if (flag == 321 && fragment instanceof UserFragment)
			new UploadImageTask(this, (UserFragment) fragment, 20).execute("http://www.server.example/endpoints/uploadImage.php", path, myProfile.data.guid, "1", "1");
		else if (flag == 328 && fragment instanceof TheyFragment)
			new UploadImageChatTask(this, (TheyFragment) fragment).execute("http://api.backend.example/rivendel/v2_les/endpoints/uploadImageChat.php",
					path, myProfile.data.guid, userProfile.data.guid, ">>IMG:" + name + ".png<<", messageGUID, name + ".png");
		else if (flag == 329 && fragment instanceof TheyFragment)
			new UploadVideoTask(this, (TheyFragment) fragment).execute("http://api.backend.example/rivendel/v2_les/endpoints/uploadVideoChat.php",
					path, myProfile.data.guid, userProfile.data.guid, ">>VID:" + name + ".mp4<<", messageGUID, name + ".mp4");
	}

	/* ---------------------------------------- Getters ---------------------------------------- */

	public UserProfile getMyProfile() {
		// Fragments read the activity's shared state through these getters rather than through
		// arguments.
		return myProfile;
	}

	public UserProfile getUserProfile() {
		return userProfile;
	}

	public Bitmap getMyPhotoAvatar() {
		return myPhotoAvatar;
	}

	public Bitmap getUserPhotoAvatar() {
		return userPhotoAvatar;
	}

	public int getCurrentTab() {
		return currentTab;
	}

	public int getMyCurrentTab() {
		return myCurrentTab;
	}

	/**
	 * 0 means the nearby grid has not been fetched since the last reset, and 1 that it has.
	 */
	public int getFlag() {
		return flag;
	}

	public ProgressDialog getDialog() {
		return dialog;
	}

	public PullToRefreshAttacher getPullToRefreshAttacher() {
		return mPullToRefreshAttacher;
	}

	public ArrayList<UserProfile> getList_search() {
		return list_search;
	}

	public String getSearch() {
		return search;
	}
}
