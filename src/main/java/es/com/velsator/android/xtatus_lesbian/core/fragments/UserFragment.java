/*
 * Shows and edits the signed-in user's own profile inside a four-tab host (profile, photos,
 * subscriptions, settings), using the profile, avatar bitmap and starting tab that the hosting
 * Home activity supplies when the activity is created. User actions open MyDialogFragment dialogs,
 * call back into the host through ReloadProfileListener, or launch ModifyProfileTask,
 * SetConfigurationTask and UploadImageTask with a numeric code. reloadProfile then takes a code
 * and new value and applies it to the cached UserProfile, the per-section data lists and the
 * on-screen labels, recomputing the completion percentage where needed. A shared page counter
 * drives a Timer that steps the subscription pager back and forth every three seconds while the
 * subscriptions tab is showing.
 */
package es.com.velsator.android.xtatus_lesbian.core.fragments;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.RelativeLayout.LayoutParams;
import android.widget.SeekBar;
import android.widget.TabHost;
import android.widget.TabHost.TabSpec;
import android.widget.TextView;

import es.com.velsator.android.xtatus_lesbian.core.R;
import es.com.velsator.android.xtatus_lesbian.core.activities.Home;
import es.com.velsator.android.xtatus_lesbian.core.activities.Photo;
import es.com.velsator.android.xtatus_lesbian.core.auxiliar.Methods;
import es.com.velsator.android.xtatus_lesbian.core.auxiliar.MyDialogFragment;
import es.com.velsator.android.xtatus_lesbian.core.auxiliar.PhotoAdapter;
import es.com.velsator.android.xtatus_lesbian.core.responseServer.Image;
import es.com.velsator.android.xtatus_lesbian.core.responseServer.UserProfile;
import es.com.velsator.android.xtatus_lesbian.core.server.ModifyProfileTask;
import es.com.velsator.android.xtatus_lesbian.core.server.SetConfigurationTask;
import es.com.velsator.android.xtatus_lesbian.core.server.UploadImageTask;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A support Fragment whose views are all bound once in onActivityCreated and then updated in place
 * by the public reload, edit and upload methods that dialogs and the host call. The host must set
 * the listener before the activity is created, because that path calls it without a null check.
 */
public class UserFragment extends Fragment {

	private static final String LOGTAG = "LogsAndroid";
	
	/**
	 * Cached host references, set only on the fresh-creation path of onActivityCreated; the
	 * dialogs and tasks below rely on them being non-null.
	 */
	Activity activity;
	FragmentActivity fragmentActivity;
	/**
	 * The same UserProfile instance the host returned; the edit methods mutate it in place and
	 * hand it back through the listener.
	 */
	UserProfile myProfile;
	private Resources resources;
	View editView;
	/**
	 * Holds only the most recently started animation timer; starting a new one replaces the
	 * reference, so cancelTimer can reach only that latest one.
	 */
	Timer timer;
	/**
	 * Subscription choice from the radio group: 1 year, 2 month, 3 forever, and 0 until the user
	 * checks one, which makes the buy button show an error dialog instead of purchasing.
	 */
	int purchaseType = 0;
	
	private LinearLayout ll_mainVip;
	private LinearLayout ll_profile;
	private RelativeLayout rl_mainProfile;
	private RelativeLayout rl_mainChangeStatus;	
	private RelativeLayout rl_changeStatus;	
	private RelativeLayout rl_mainColorStatusUser;
	private RelativeLayout rl_mainPercentage;
	private TextView tv_mainUsername;
	private TextView tv_mainLocation;
	private TextView tv_mainPercentageProfile;
	
	private LinearLayout ll_vip;
	private TextView tv_username;
	private TextView tv_location;
	private ImageView iv_photoProfile;
	private RelativeLayout rl_colorStatusUser;
	private Button btn_mainChangeStatus;
	private Button btn_changeStatus;
	private View v_mainChangeStatus;
	private View v_changeStatus;	
	private int screenWidth;
	private int screenHeight;
	private Bitmap myPhotoAvatar;
	private ArrayList<Image> publicPhotos;
	private ArrayList<Image> totalPhotos;
	private RelativeLayout rl_percentage;
	private TextView tv_percentageProfile;
	protected GridView gv_photos;
	/**
	 * Never assigned in this class; avatar changes come in through reloadProfile code 20 instead.
	 */
	private String newAvatar;
	private PhotoAdapter photoAdapter;
	private ViewPager mViewPager;
	/**
	 * Tab index taken from Home at creation; index 2 (the subscriptions tab) also starts the pager
	 * animation timer right away.
	 */
	private int currentTab;
	/**
	 * Status code as stored on the profile: 0 blue, 1 yellow, 2 red. Any other value leaves the
	 * status circles with their layout backgrounds.
	 */
	private int status;
	/**
	 * Public so other classes can read or switch tabs; setTabColor and the listeners below use
	 * this field rather than a parameter.
	 */
	public TabHost tabs;
	private Animation tabProfileAppear;
	private AlphaAnimation anim_buttonChangeStatusAppear;
	private AlphaAnimation anim_buttonChangeStatusDisappear;
	private ImageView iv_mainPhotoProfile;
	private SharedPreferences loginPreferences;
	private SharedPreferences.Editor loginPrefsEditor;
	private SeekBar sb_location;
	private TextView tv_accuracyLocation;
	/**
	 * Target label for the next reloadProfile call; getTitles and editField replace it, so each
	 * edit must set it before its server task reports back.
	 */
	private TextView tv_data;
	//Array for TableDataFragment
	private ArrayList<String> listDataPersonal = new ArrayList<String>();
	/**
	 * Each list mirrors one page of the profile pager and is filled by SectionsTableData.getItem
	 * when that page is first built. reloadProfile then replaces entries by fixed index, so those
	 * indexes must match the order getItem appends in.
	 */
	private ArrayList<String> listDataAboutMe = new ArrayList<String>();
	private ArrayList<String> listDataPhysical = new ArrayList<String>();
	private ArrayList<String> listDataHabits = new ArrayList<String>();
	private ArrayList<String> listDataFamiliar = new ArrayList<String>();
	private ArrayList<String> listDataProfessional = new ArrayList<String>();
	Methods methods = new Methods();
	/**
	 * Never read or written in this class.
	 */
	private int flag_dialogBtn = 0;
	private String photoPath;
	private String[] list_configuration = new String[3];
	/**
	 * 1 after a fresh create, 2 once the photo viewer has been opened; onResume rebuilds the photo
	 * grid only when it is 2, and it is never set back to 1.
	 */
	int flagOnResume;
	/**
	 * Shared by all three animation timers, so a timer started later resumes from wherever the
	 * last one left the pager instead of from page 0.
	 */
	private int countPages = 0;	
	/**
	 * Direction flags for the pager ping-pong; only one of them is true at a time, and they flip
	 * when countPages hits an end.
	 */
	private boolean goUp = true;
	private boolean goDown = false;
	/**
	 * Subscription pager animated by the timers; its adapter is SectionsInAppAnimation with four
	 * pages.
	 */
	private ViewPager viewPagerInApp;
	
	// Callbacks handled by the host
    public interface ReloadProfileListener {
        /**
         * Implemented by the host. The fragment never reaches other screens or billing itself:
         * action-bar buttons, settings screens, camera or gallery pickers, purchases and price
         * lookup all go through these callbacks.
         */
        public void buttonsActionBarUser();
        public void buttonsActionBarUserPhotos();
        public void reloadMyProfile(UserProfile myProfile);
        public void reloadProfile(UserProfile userProfile);
        public void settings_notification();
        public void settings_deleteAccount();
        public void settings_modifyPassword();
        public void settings_feedback();
        public void settings_privacy();
        public void settings_info();
        public void activityForResult(int flag, int source);
        public void inappYear();
        public void inappMonth();
        public void inappForever();
        public void getPrice(RadioButton rb1, RadioButton rb2, RadioButton rb3);
        public void listAffinities();
        public void listVisits();
        public void listILike();
        public void listLikeTo();
    }
    
    /**
     * Set through setReloadProfiletener. Only the tab-change listener checks it for null; every
     * other call site dereferences it directly.
     */
    private ReloadProfileListener reloadProfileListener;
	
	/**
	 * Only inflates the layout; all lookups and wiring wait until onActivityCreated, once
	 * getView() can return this view.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.user, container, false);
		
		return view;
	}
	
	
	/**
	 * Builds and wires the whole screen in one pass: view lookups, data from Home, the four tabs,
	 * status colours, the percentage rings, the photo grid and every button listener.
	 */
	@Override
	public void onActivityCreated (Bundle savedInstanceState) {
		
		super.onActivityCreated(savedInstanceState);
		
		// Everything runs only when there is no saved state; when the fragment is restored, this
		// method does no setup at all.
		if (savedInstanceState == null){
			flagOnResume = 1;
			// Pan mode keeps the window from resizing when the soft keyboard opens over the
			// profile fields.
			activity = getActivity();activity.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
			fragmentActivity = getActivity();
			resources = getResources();
			
			rl_mainProfile = (RelativeLayout) getView().findViewById(R.id.RelativeLayout_MainProfile);
			rl_mainProfile.setVisibility(View.VISIBLE);
			ll_profile = (LinearLayout) getView().findViewById(R.id.LinearLayout_Profile);
			ll_profile.setVisibility(View.GONE);
			ll_mainVip = (LinearLayout) getView().findViewById(R.id.MainLinearLayout_Vip);
			ll_vip = (LinearLayout) getView().findViewById(R.id.LinearLayout_Vip);
			tv_mainUsername = (TextView) getView().findViewById(R.id.MainTextView_Username);
			tv_mainLocation = (TextView) getView().findViewById(R.id.MainTextView_LocationUser);
			tv_username = (TextView) getView().findViewById(R.id.TextView_Username);
			tv_location = (TextView) getView().findViewById(R.id.TextView_LocationUser);
			rl_mainPercentage = (RelativeLayout) getView().findViewById(R.id.RelativeLayout_MainPercentage);
			tv_mainPercentageProfile = (TextView) getView().findViewById(R.id.MainTextView_PercentageProfile);
			rl_percentage = (RelativeLayout) getView().findViewById(R.id.RelativeLayout_Percentage);
			tv_percentageProfile = (TextView) getView().findViewById(R.id.TextView_PercentageProfile);
			rl_mainChangeStatus = (RelativeLayout) getView().findViewById(R.id.RelativeLayout_MainChangeStatus);
			v_mainChangeStatus = getView().findViewById(R.id.View_MainChangeStatus);		
			btn_mainChangeStatus = (Button) getView().findViewById(R.id.Button_MainChangeStatus);
			rl_changeStatus = (RelativeLayout) getView().findViewById(R.id.RelativeLayout_ChangeStatus);
			v_changeStatus = getView().findViewById(R.id.View_ChangeStatus);		
			btn_changeStatus = (Button) getView().findViewById(R.id.Button_ChangeStatus);
			iv_mainPhotoProfile = (ImageView) getView().findViewById(R.id.MainImageView_PhotoProfile);
			rl_mainColorStatusUser = (RelativeLayout) getView().findViewById(R.id.MainRelativeLayout_ColorStatusUser);
			iv_photoProfile = (ImageView) getView().findViewById(R.id.ImageView_PhotoProfile);
			rl_colorStatusUser = (RelativeLayout) getView().findViewById(R.id.RelativeLayout_ColorStatusUser);		
			mViewPager = (ViewPager) getView().findViewById(R.id.TableData);
			gv_photos = (GridView) getView().findViewById(R.id.GridViewHeaders_Photos);
			viewPagerInApp = (ViewPager) getView().findViewById(R.id.inApp_animation);
			// The subscription pager gets its adapter up front, so the timers can move it as soon
			// as the subscriptions tab is shown.
			SectionsInAppAnimation mSectionsInAppPagerAdapter = new SectionsInAppAnimation(getChildFragmentManager());
			viewPagerInApp.setAdapter(mSectionsInAppPagerAdapter);
			// Profile, avatar and start tab come only from a Home host; the code below
			// dereferences myProfile unconditionally, so any other host would fail here.
			if (activity instanceof Home) {
				myPhotoAvatar = ((Home) activity).getMyPhotoAvatar();
				myProfile = ((Home) activity).getMyProfile();
				currentTab = ((Home) activity).getMyCurrentTab();
			}
			// Private preferences shared with the login flow; reloadProfile writes the new email
			// and status into them so they stay in step with the server.
			loginPreferences = getActivity().getSharedPreferences("loginPrefs", Context.MODE_PRIVATE);
			loginPrefsEditor = loginPreferences.edit();
			
			// Pixel size of the default display; every size below is a fraction of these two
			// values, so widgets scale with the device instead of using fixed dimensions.
			DisplayMetrics metrics = new DisplayMetrics();
		    activity.getWindowManager().getDefaultDisplay().getMetrics(metrics);			
		    screenWidth = metrics.widthPixels;
		    screenHeight = metrics.heightPixels;

			// Called with no null check, so the host must have registered the listener before this
			// point.
			reloadProfileListener.buttonsActionBarUser();
			
			tabProfileAppear = AnimationUtils.loadAnimation(getActivity(), R.anim.tabprofile_appear);
			
			// TabHost needs setup() before any tabs are added when it is found in a layout rather
			// than hosted by a TabActivity.
			tabs = (TabHost) getView().findViewById(android.R.id.tabhost);
			tabs.setup();
			tabs.getTabWidget().startAnimation(tabProfileAppear);
	
			// Tab tags "1" to "4" map to indexes 0 to 3 in the order they are added; onTabChanged
			// tests the tags and setTabColor tests the indexes, so the two must stay in step.
			View tabView = createTabView(activity, getString(R.string.tab_myProfile), resources.getDrawable(R.drawable.ic_person_gray));
			TabSpec spec = tabs.newTabSpec("1");
			spec.setContent(R.id.LinearLayout_Tab1);
			spec.setIndicator(tabView);
			tabs.addTab(spec);
			
			tabView = createTabView(activity, getString(R.string.tab_myPhotos), resources.getDrawable(R.drawable.ic_camera_gray));
			spec = tabs.newTabSpec("2");
			spec.setContent(R.id.LinearLayout_Tab2);
			spec.setIndicator(tabView);
			tabs.addTab(spec);
			
			tabView = createTabView(activity, getString(R.string.tab_suscriptions), resources.getDrawable(R.drawable.ic_credit_card_gray));
			spec = tabs.newTabSpec("3");
			spec.setContent(R.id.LinearLayout_Tab3);
			spec.setIndicator(tabView);
			tabs.addTab(spec);
			
			tabView = createTabView(activity, getString(R.string.tab_configuration), resources.getDrawable(R.drawable.ic_settings_gray));
			spec = tabs.newTabSpec("4");
			spec.setContent(R.id.LinearLayout_Tab4);
			spec.setIndicator(tabView);
			tabs.addTab(spec);
			
			// The tab is selected before the listener below is attached, so this first selection
			// does not start a timer or change the action bar; the currentTab == 2 block covers
			// that case.
			tabs.setCurrentTab(currentTab);
			setTabColor(tabs);
			
			// Index 2 is the subscriptions tab; when the screen opens straight on it, the
			// animation has to start here because no tab-change event fires for it.
			if (currentTab == 2){
				// Runs at once and then every 3000 ms on the Timer's own thread; the Handler below
				// moves each tick onto the UI thread.
				timer = new Timer();
				timer.schedule( new TimerTask(){
					
					public void run() {
						
						try {
							updateUI.sendEmptyMessage(0);
						
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				
					// The Handler is built when the TimerTask is constructed on the UI thread, so
					// it binds to that thread's Looper. run() on the timer thread only posts a
					// message, and the pager is then touched from dispatchMessage on the UI
					// thread.
					private Handler updateUI = new Handler(){
						
						@Override
						public void dispatchMessage(Message msg) {
							
							super.dispatchMessage(msg);
							
							// Ping-pong between 0 and 5. Post-increment shows the current value
							// before stepping, so the pager gets items 0,1,2,3,4,5,4,3,2,1,0,1 and
							// so on, one per tick.
							if (countPages == 5){
								
								goDown = true;
								goUp = false;
							}
							
							if (countPages == 0){
								
								goDown = false;
								goUp = true;
							}					
							if(goUp){ 
								
								viewPagerInApp.setCurrentItem(countPages++, true); 
							}
							else{
									
								viewPagerInApp.setCurrentItem(countPages--, true); 
							}
						}
					};
				},0,3000);
		 	}
			
			// Replaces the default click on the first tab. A click from another tab just switches
			// to it; a click while already on it toggles between the compact and the detailed
			// profile layouts.
			tabs.getTabWidget().getChildTabViewAt(0).setOnClickListener(new View.OnClickListener() { 
			    @Override
			    public void onClick(View v) {
			    	
			    	int currentTab = tabs.getCurrentTab();
			        if (currentTab != 0){
			        	tabs.setCurrentTab(0);
			        }
			        else{
			        	// setTabColor reads ll_profile's visibility for tab 0, so the recolour
			        	// must run after this toggle to turn the icon blue for the detailed layout
			        	// and gray for the compact one.
			        	if (rl_mainProfile.getVisibility() == View.VISIBLE){
			        		rl_mainProfile.setVisibility(View.GONE);
			        		ll_profile.setVisibility(View.VISIBLE);
			        	}
			        	else{
			        		ll_profile.setVisibility(View.GONE);
			        		rl_mainProfile.setVisibility(View.VISIBLE);
			        	}
			        	setTabColor(tabs);
			        }			        
			    }
			});
			
			// Reacts to user tab switches: recolours the tabs, starts or cancels the subscription
			// animation, and asks the host for the matching action-bar buttons.
			tabs.setOnTabChangedListener(new TabHost.OnTabChangeListener() {
			
				@Override
			    public void onTabChanged(String tabId) {
					
					setTabColor(tabs);
					// Only tag "3" (subscriptions) passes this test. Each visit creates a fresh
					// timer that turns at countPages 4, while switching to any other tab cancels
					// whichever timer the field currently holds.
					if (!tabId.equals("1") && !tabId.equals("2") && !tabId.equals("4")){
						
						timer = new Timer();
						timer.schedule( new TimerTask(){
							
							public void run() {
								
								try {
									updateUI.sendEmptyMessage(0);
								
								} catch (Exception e) {
									e.printStackTrace();
								}
							}
						
							private Handler updateUI = new Handler(){
								
								@Override
								public void dispatchMessage(Message msg) {
									
									super.dispatchMessage(msg);
									
									if (countPages == 4){
										
										goDown = true;
										goUp = false;
									}
									
									if (countPages == 0){
										
										goDown = false;
										goUp = true;
									}					
									if(goUp){ 
										
										viewPagerInApp.setCurrentItem(countPages++, true); 
									}
									else{
											
										viewPagerInApp.setCurrentItem(countPages--, true); 
									}
								}
							};
						},0,3000);
					}
					else{
						if (timer != null){
							timer.cancel();
						}
					}
				// The photos tab gets its own action-bar buttons from the host; every other tab
				// uses the general user set.
				if (tabId.equals("2")){
					
					if (reloadProfileListener != null){
		    			reloadProfileListener.buttonsActionBarUserPhotos();
					}
				}
				else{
					if (reloadProfileListener != null){
		    			reloadProfileListener.buttonsActionBarUser();
					}
				}
			    }
			});		
			
			//ubicacion y dimensiones de widgets para la optimizar aplicacion en cualquier dispositivo de manera correcta
			ll_vip.getLayoutParams().height = (screenWidth/9);
			// Example with a 1080 px wide screen: the small VIP badge is 1080/9 = 120 px square
			// and the main one is 1080/7 = 154 px square.
			ll_vip.getLayoutParams().width = (screenWidth/9);
			ll_mainVip.getLayoutParams().height = (screenWidth/7);
			ll_mainVip.getLayoutParams().width = (screenWidth/7);
			// isPremium 0 hides both VIP badges; any non-zero value shows them.
			if (myProfile.data.isPremium == 0){
						
				ll_mainVip.setVisibility(View.GONE);
				ll_vip.setVisibility(View.GONE);
			}
			else{
						
				ll_mainVip.setVisibility(View.VISIBLE);
				ll_vip.setVisibility(View.VISIBLE);
			}
			// Both header variants (compact main and detailed) are kept identical throughout: name
			// and age here, then location, percentage and status below.
			tv_mainUsername.setText(myProfile.data.name+", "+myProfile.data.age);
			tv_username.setText(myProfile.data.name+", "+myProfile.data.age);
			// location_type 0 shows the state, any other value shows the city; reloadProfile code
			// 24 repeats this choice after the user changes it.
			int locationConfig = myProfile.config.config.location_type;
			if (locationConfig == 0){
						
				tv_mainLocation.setText(myProfile.data.state);
				tv_location.setText(myProfile.data.state);
				}
			else{			
				tv_mainLocation.setText(myProfile.data.city);
				tv_location.setText(myProfile.data.city);
			}
			int isLogged = myProfile.data.isLogged;
			int percentage = myProfile.profile.percentage;
			// isLogged 1 draws the completion rings in green, anything else in gray. The main ring
			// is drawn at 1/12 and 1/15 of the screen width inside a container 1/6 of the width,
			// and the small ring at 1/16 and 1/19 inside 1/8.
			if (isLogged == 1){//verde
					
				View v_mainPercentageCircle = new DrawView(activity, (screenWidth/12), (screenWidth/15), percentage, getResources().getColor(R.color.Green));
				LayoutParams lpMain = new LayoutParams((screenWidth/6), (screenWidth/6));
				lpMain.addRule(RelativeLayout.CENTER_IN_PARENT);
				rl_mainPercentage.addView(v_mainPercentageCircle, lpMain);
				View v_percentageCircle = new DrawView(activity, (screenWidth/16), (screenWidth/19), percentage, getResources().getColor(R.color.Green));
				LayoutParams lp = new LayoutParams((screenWidth/8), (screenWidth/8));
				lp.addRule(RelativeLayout.CENTER_IN_PARENT);
				rl_percentage.addView(v_percentageCircle, lp);
			}
			else{
					
				View v_mainPercentageCircle = new DrawView(activity, (screenWidth/12), (screenWidth/15), percentage, getResources().getColor(R.color.Gray));
				LayoutParams lpMain = new LayoutParams((screenWidth/6), (screenWidth/6));
				lpMain.addRule(RelativeLayout.CENTER_IN_PARENT);
				rl_mainPercentage.addView(v_mainPercentageCircle, lpMain);
				View v_percentageCircle = new DrawView(activity, (screenWidth/16), (screenWidth/19), percentage, getResources().getColor(R.color.Gray));
				LayoutParams lp = new LayoutParams((screenWidth/8), (screenWidth/8));
				lp.addRule(RelativeLayout.CENTER_IN_PARENT);
				rl_percentage.addView(v_percentageCircle, lp);
			}
			tv_mainPercentageProfile.setText(percentage+"%");
			tv_percentageProfile.setText(percentage+"%");
			// The six-page profile pager; its pages fill the listData lists the first time each is
			// built.
			SectionsTableData mSectionsPagerAdapter = new SectionsTableData(getChildFragmentManager());
			mViewPager.setAdapter(mSectionsPagerAdapter);		
			// Example on a 1080×1920 screen: the main status circle is 1080/1.3 = 830 px, the
			// small one 1920/4 = 480 px, and the change-status buttons 1920/9 = 213 px and 1920/11
			// = 174 px.
			rl_mainColorStatusUser.getLayoutParams().height = (int) (screenWidth/1.3);
			rl_mainColorStatusUser.getLayoutParams().width = (int) (screenWidth/1.3);
			rl_colorStatusUser.getLayoutParams().height = (screenHeight/4);
			rl_colorStatusUser.getLayoutParams().width = (screenHeight/4);
			rl_mainChangeStatus.getLayoutParams().height = (screenHeight/9);
			rl_mainChangeStatus.getLayoutParams().width = (screenHeight/9);
			rl_changeStatus.getLayoutParams().height = (screenHeight/11);
			rl_changeStatus.getLayoutParams().width = (screenHeight/11);
			
			// Paints the pulse view, the button and the large circle in both layouts with one
			// colour picked from the status code; reloadProfile code 19 repeats the same mapping.
			status = myProfile.data.status;
			switch(status){
			
				case (0): //azul
					
					v_mainChangeStatus.setBackgroundResource(R.drawable.circle_blue);
					btn_mainChangeStatus.setBackgroundResource(R.drawable.circle_blue);
					
					v_changeStatus.setBackgroundResource(R.drawable.circle_blue);
					btn_changeStatus.setBackgroundResource(R.drawable.circle_blue);
				
					rl_mainColorStatusUser.setBackgroundResource(R.drawable.circle_blue);
					rl_colorStatusUser.setBackgroundResource(R.drawable.circle_blue);
					break;
				
				case (1): //amarillo
					
					v_mainChangeStatus.setBackgroundResource(R.drawable.circle_yellow);
					btn_mainChangeStatus.setBackgroundResource(R.drawable.circle_yellow);
					
					v_changeStatus.setBackgroundResource(R.drawable.circle_yellow);
					btn_changeStatus.setBackgroundResource(R.drawable.circle_yellow);
				
					rl_mainColorStatusUser.setBackgroundResource(R.drawable.circle_yellow);
					rl_colorStatusUser.setBackgroundResource(R.drawable.circle_yellow);
					break;
				case (2): //rojo
					
					v_mainChangeStatus.setBackgroundResource(R.drawable.circle_red);
					btn_mainChangeStatus.setBackgroundResource(R.drawable.circle_red);
					
					v_changeStatus.setBackgroundResource(R.drawable.circle_red);
					btn_changeStatus.setBackgroundResource(R.drawable.circle_red);
				
					rl_mainColorStatusUser.setBackgroundResource(R.drawable.circle_red);
					rl_colorStatusUser.setBackgroundResource(R.drawable.circle_red);
					break;
			}
			// Both status buttons open the same dialog (type 4); the chosen status is expected to
			// come back through changeStatus.
			btn_mainChangeStatus.setOnClickListener(new Button.OnClickListener() {
				
				public void onClick (View v){
					
					MyDialogFragment dialog_general = MyDialogFragment.newInstance(4);
			        dialog_general.show(fragmentActivity.getSupportFragmentManager(), "dialog_general");
				}
			});
			btn_changeStatus.setOnClickListener(new Button.OnClickListener() {
				
				public void onClick (View v){
					
					MyDialogFragment dialog_general = MyDialogFragment.newInstance(4);
			        dialog_general.show(fragmentActivity.getSupportFragmentManager(), "dialog_general");
				}
			});
			// The two alpha animations restart each other when they end, so the status overlays
			// pulse between 0.2 and 0.5 opacity in an endless 3-second cycle.
			anim_buttonChangeStatusAppear = new AlphaAnimation(0.2f, 0.5f);
			anim_buttonChangeStatusAppear.setDuration(1500);
			anim_buttonChangeStatusDisappear = new AlphaAnimation(0.5f, 0.2f);
			anim_buttonChangeStatusDisappear.setDuration(1500);
			anim_buttonChangeStatusAppear.setAnimationListener(new Animation.AnimationListener() {

	            @Override
	            public void onAnimationStart(Animation arg0) {

	            }

	            @Override
	            public void onAnimationRepeat(Animation arg0) {

	            }

	            @Override
	            public void onAnimationEnd(Animation arg0) {
	                // Chain the fade-out once the fade-in ends
	            	
	            	v_mainChangeStatus.startAnimation(anim_buttonChangeStatusDisappear);
	            	v_changeStatus.startAnimation(anim_buttonChangeStatusDisappear);

	            }
	        });
			
			anim_buttonChangeStatusDisappear.setAnimationListener(new Animation.AnimationListener() {

	            @Override
	            public void onAnimationStart(Animation arg0) {

	            }

	            @Override
	            public void onAnimationRepeat(Animation arg0) {

	            }

	            @Override
	            public void onAnimationEnd(Animation arg0) {
	                // Chain the fade-in once the fade-out ends
	            	
	            	v_mainChangeStatus.startAnimation(anim_buttonChangeStatusAppear);
	            	v_changeStatus.startAnimation(anim_buttonChangeStatusAppear);

	            }
	        });
			
			// Starting with the fade-out matches the 0.5 starting alpha of the first half of the
			// cycle; after this, the listeners keep the loop going.
			v_mainChangeStatus.startAnimation(anim_buttonChangeStatusDisappear);
			v_changeStatus.startAnimation(anim_buttonChangeStatusDisappear);
			
			// Must come after the screen metrics are read, because insertAvatar sizes the image
			// views from screenWidth and screenHeight.
			insertAvatar(myPhotoAvatar);
			
			// publicPhotos collects the images with isPublic == 1. totalPhotos is then pointed at
			// the profile's own list and not a copy, so later adds to it change myProfile's images
			// directly.
			publicPhotos = new ArrayList<Image>();
			totalPhotos = new ArrayList<Image>();
			totalPhotos = myProfile.images.images;
			for (int x=0; x<myProfile.images.images.size(); x++){
				
				if (myProfile.images.images.get(x).isPublic == 1){
					
					publicPhotos.add(myProfile.images.images.get(x));
				}
			}
			// The grid shows every photo, public and private, from the shared totalPhotos list.
			photoAdapter = new PhotoAdapter(activity, totalPhotos, 1, 0);
			gv_photos.setAdapter(photoAdapter);
			
			// A tap opens the full-screen viewer at the tapped index of that same list.
			gv_photos.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				
				@Override
				public void onItemClick (AdapterView<?> parent, View view, int position, long id) {
					
					startImagePagerActivity(position, totalPhotos);
				}
			});
			
			// Both avatar images open the same picture-source dialog (type 5); the camera and
			// gallery choices come back through takePhotoCamera and takePhotoGallery.
			iv_mainPhotoProfile.setOnClickListener(new ImageView.OnClickListener() {
				
				public void onClick (View v){
	        
					MyDialogFragment selectionDialog = MyDialogFragment.newInstance(5,321);
					selectionDialog.show(fragmentActivity.getSupportFragmentManager(), "dialog_general"); 
				}
			});
			
			iv_photoProfile.setOnClickListener(new ImageView.OnClickListener() {
				
				public void onClick (View v){
	        
					MyDialogFragment selectionDialog = MyDialogFragment.newInstance(5,321);
					selectionDialog.show(fragmentActivity.getSupportFragmentManager(), "dialog_general");
				}
			});
			
			// Settings buttons: most of them just forward to the host callback of the same name.
			// Location and share are handled here.
			ImageButton ib_notifications = (ImageButton) getView().findViewById(R.id.ImageButton_Notifications);
	        ib_notifications.setOnClickListener(new ImageButton.OnClickListener() {
				
				public void onClick (View v){
					
					reloadProfileListener.settings_notification();
				}
			});
	        
	        ImageButton ib_location = (ImageButton) getView().findViewById(R.id.ImageButton_Location);
	        ib_location.setOnClickListener(new ImageButton.OnClickListener() {
				
				public void onClick (View v){
					
					// The current location_type is passed to the dialog so it can preselect it;
					// the new choice comes back through uploadLocation.
					int locationAccuracy = myProfile.config.config.location_type;
					MyDialogFragment dialog_general = MyDialogFragment.newInstance(8,locationAccuracy);
			        dialog_general.show(fragmentActivity.getSupportFragmentManager(), "dialog_general");
				}
			});
	        
	        ImageButton ib_modifyPassword = (ImageButton) getView().findViewById(R.id.ImageButton_Password);
	        ib_modifyPassword.setOnClickListener(new ImageButton.OnClickListener() {
				
				public void onClick (View v){
					
					reloadProfileListener.settings_modifyPassword();
				}
			});
	        
	        ImageButton ib_feedback = (ImageButton) getView().findViewById(R.id.ImageButton_Feedback);
	        ib_feedback.setOnClickListener(new ImageButton.OnClickListener() {
				
				public void onClick (View v){
					
					reloadProfileListener.settings_feedback();
				}
			});
	        
	        ImageButton ib_deleteAccount = (ImageButton) getView().findViewById(R.id.ImageButton_DeleteAccount);
	        ib_deleteAccount.setOnClickListener(new ImageButton.OnClickListener() {
				
				public void onClick (View v){
					
					reloadProfileListener.settings_deleteAccount();
				}
			});
	        
	        ImageButton ib_privacy = (ImageButton) getView().findViewById(R.id.ImageButton_Privacy);
	        ib_privacy.setOnClickListener(new ImageButton.OnClickListener() {
				
				public void onClick (View v){
					
					reloadProfileListener.settings_privacy();
				}
			});
	        
	        ImageButton ib_info = (ImageButton) getView().findViewById(R.id.ImageButton_Info);
	        ib_info.setOnClickListener(new ImageButton.OnClickListener() {
				
				public void onClick (View v){
					
					reloadProfileListener.settings_info();
				}
			});
	        
	        ImageButton ib_share = (ImageButton) getView().findViewById(R.id.ImageButton_Share);
	        ib_share.setOnClickListener(new ImageButton.OnClickListener() {
				
				public void onClick (View v){
					
					// Plain-text share sent through the system chooser, with the app's text
					// followed by one store line per platform.
					Intent intent = new Intent(Intent.ACTION_SEND);
		            intent.setType("text/plain");
		            intent.putExtra(Intent.EXTRA_TEXT, getString(R.string.text_share)+"\n"+"Android http://android.app.example"+"\n"+"iOS http://ios.app.example");
		            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		            activity.startActivity(Intent.createChooser(intent, getString(R.string.title_share)));  
				}
			});
	        
	        // The host fills the three radio buttons with store prices; the checked button sets
	        // purchaseType, which the buy button then reads.
	        final RadioGroup rg_inapp = (RadioGroup) getView().findViewById(R.id.RadioGroup_InApp);
	        RadioButton rb_year = (RadioButton) getView().findViewById(R.id.RadioButton_OneYear);
	        RadioButton rb_month = (RadioButton) getView().findViewById(R.id.RadioButton_OneMonth);
	        RadioButton rb_forever = (RadioButton) getView().findViewById(R.id.RadioButton_Forever);
	        Button btn_buy = (Button) getView().findViewById(R.id.Button_Buy);
	        
	        //recibo precios de inapp's y se los doy al fragment para que los muestre
	        reloadProfileListener.getPrice(rb_year, rb_month, rb_forever);
	        
	        rg_inapp.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
				
				@Override
				public void onCheckedChanged(RadioGroup group, int checkedId) {
					
					// Maps the checked radio id to purchaseType; an unknown id leaves the previous
					// value as it was.
					switch (checkedId) {
					
						case (R.id.RadioButton_OneYear):
							
							purchaseType = 1;
							break;
							
						case (R.id.RadioButton_OneMonth):
							
							purchaseType = 2;
							break;
							
						case (R.id.RadioButton_Forever):
							
							purchaseType = 3;
							break;
							
						default:
							
							break;
					}
				}
			});
	        
	        btn_buy.setOnClickListener(new Button.OnClickListener() {
				
				public void onClick (View v){
					
					// Each plan has its own host callback, and the purchase flow itself runs in
					// the host.
					switch(purchaseType){
					
						case 1:
							
							reloadProfileListener.inappYear();
							break;
							
						case 2:
							
							reloadProfileListener.inappMonth();
							break;
							
						case 3:
							
							reloadProfileListener.inappForever();
							break;
							
						default:
							
							// Reached when purchaseType is still 0, meaning no plan has been
							// checked yet; an error dialog is shown and nothing is bought.
							MyDialogFragment dialog_general = MyDialogFragment.newInstance(3, getString(R.string.dialog_error), getString(R.string.dialog_inapp_options));
             		        dialog_general.show(fragmentActivity.getSupportFragmentManager(), "dialog_general");
							break;
					}
				}
			});
		}
	}
	
	/**
	 * Exposes flagOnResume so the host can tell a fresh screen (1) from a return from the photo
	 * viewer (2).
	 */
	public int getFlag(){
		
		return flagOnResume;
	}
	
	/**
	 * Case 2 rebuilds the grid adapter from myProfile's current image list, so changes made while
	 * the photo viewer was open show up; case 1 keeps the grid as built.
	 */
	@Override
	public void onResume() {
		super.onResume();
		
		switch(flagOnResume){
		
			case (1):
				
				break;
				
			case (2):
				
				totalPhotos = myProfile.images.images;
                photoAdapter = new PhotoAdapter(activity, totalPhotos, 1, 0);
     			gv_photos.setAdapter(photoAdapter);
				break;
		}
	}
	
	/**
	 * Builds one tab indicator from the custom_tab layout with the given label and icon; it is
	 * static because it needs only the Context passed in.
	 */
	private static View createTabView(final Context context, final String textTab, Drawable imageTab) {

		View view = LayoutInflater.from(context).inflate(R.layout.custom_tab, null, false);
	    TextView tv = (TextView) view.findViewById(R.id.TextView_Tab);
	    tv.setText(textTab);
	    ImageView iv_tab = (ImageView) view.findViewById(R.id.ImageView_Tab);
	    iv_tab.setImageDrawable(imageTab);
	    return view;
	}
	
	/**
	 * Marks the selected tab blue and the rest gray. Child indexes 0–3 follow the order the tabs
	 * were added in onActivityCreated.
	 */
	public void setTabColor(TabHost tabhost) {
		
		ImageView profile = (ImageView) tabs.getTabWidget().getChildAt(0).findViewById(R.id.ImageView_Tab);
        TextView text_profile = (TextView) tabs.getTabWidget().getChildAt(0).findViewById(R.id.TextView_Tab);
        ImageView photo = (ImageView) tabs.getTabWidget().getChildAt(1).findViewById(R.id.ImageView_Tab);
        TextView text_photo = (TextView) tabs.getTabWidget().getChildAt(1).findViewById(R.id.TextView_Tab);
        ImageView suscription = (ImageView) tabs.getTabWidget().getChildAt(2).findViewById(R.id.ImageView_Tab);
        TextView text_suscription = (TextView) tabs.getTabWidget().getChildAt(2).findViewById(R.id.TextView_Tab);
        ImageView settings = (ImageView) tabs.getTabWidget().getChildAt(3).findViewById(R.id.ImageView_Tab);
        TextView text_settings = (TextView) tabs.getTabWidget().getChildAt(3).findViewById(R.id.TextView_Tab);
        
        switch(tabs.getCurrentTab()){
        
        	case (0):
        		
        		// On the profile tab the icon turns blue only while the detailed layout is
        		// showing; the compact layout keeps it gray even though the tab is selected.
        		if (ll_profile.getVisibility() == View.VISIBLE){
        			
        			profile.setImageDrawable(getResources().getDrawable(R.drawable.ic_person_blue));
            		text_profile.setTextColor(getResources().getColor(R.color.BlueAndroid));
            	}
        		else{
            		
            		profile.setImageDrawable(getResources().getDrawable(R.drawable.ic_person_gray));
            		text_profile.setTextColor(getResources().getColor(R.color.MyDark));
            	}
        		photo.setImageDrawable(getResources().getDrawable(R.drawable.ic_camera_gray));
        		text_photo.setTextColor(getResources().getColor(R.color.MyDark));
        		suscription.setImageDrawable(getResources().getDrawable(R.drawable.ic_credit_card_gray));
        		text_suscription.setTextColor(getResources().getColor(R.color.MyDark));
        		settings.setImageDrawable(getResources().getDrawable(R.drawable.ic_settings_gray));
        		text_settings.setTextColor(getResources().getColor(R.color.MyDark));
        		break;
        		
        	case (1):
        		
        		profile.setImageDrawable(getResources().getDrawable(R.drawable.ic_person_gray));
        		text_profile.setTextColor(getResources().getColor(R.color.MyDark));
        		photo.setImageDrawable(getResources().getDrawable(R.drawable.ic_camera_blue));
        		text_photo.setTextColor(getResources().getColor(R.color.BlueAndroid));
        		suscription.setImageDrawable(getResources().getDrawable(R.drawable.ic_credit_card_gray));
        		text_suscription.setTextColor(getResources().getColor(R.color.MyDark));
        		settings.setImageDrawable(getResources().getDrawable(R.drawable.ic_settings_gray));
        		text_settings.setTextColor(getResources().getColor(R.color.MyDark));
        		break;
        		
        	case (2):
        		
        		profile.setImageDrawable(getResources().getDrawable(R.drawable.ic_person_gray));
        		text_profile.setTextColor(getResources().getColor(R.color.MyDark));
        		photo.setImageDrawable(getResources().getDrawable(R.drawable.ic_camera_gray));
        		text_photo.setTextColor(getResources().getColor(R.color.MyDark));
        		suscription.setImageDrawable(getResources().getDrawable(R.drawable.ic_credit_card_blue));
        		text_suscription.setTextColor(getResources().getColor(R.color.BlueAndroid));
        		settings.setImageDrawable(getResources().getDrawable(R.drawable.ic_settings_gray));
        		text_settings.setTextColor(getResources().getColor(R.color.MyDark));
        		break;
        		
        	case (3):
        		
        		profile.setImageDrawable(getResources().getDrawable(R.drawable.ic_person_gray));
        		text_profile.setTextColor(getResources().getColor(R.color.MyDark));
        		photo.setImageDrawable(getResources().getDrawable(R.drawable.ic_camera_gray));
        		text_photo.setTextColor(getResources().getColor(R.color.MyDark));
        		suscription.setImageDrawable(getResources().getDrawable(R.drawable.ic_credit_card_gray));
        		text_suscription.setTextColor(getResources().getColor(R.color.MyDark));
        		settings.setImageDrawable(getResources().getDrawable(R.drawable.ic_settings_blue));
        		text_settings.setTextColor(getResources().getColor(R.color.BlueAndroid));
        		break;
        }
    }
	
	/**
	 * Turns a server list of options into a selection dialog, passing the display texts, their
	 * GUIDs and the preselected positions. It also sets tv_data so the later reloadProfile writes
	 * into the tapped row.
	 */
	public void getTitles(JSONObject respJSON, int multipleSelection, TextView tvData, int flagEditProfile, String selectedItem){
		
		this.tv_data = tvData;
		
		List<String> listTitles = new ArrayList<String>();
		List<String> listTitlesGUID = new ArrayList<String>();
		ArrayList<Integer> selectedItemsPosition = new ArrayList<Integer>();
		
		try{
			
			// Code 323 (searching): the option texts come from respJSON "titles", but their GUIDs
			// come from a JSON resource string whose "guids" array is matched to the titles by
			// position.
			if (flagEditProfile == 323){ //searching
				
				String titlesGenderCodificated = getString(R.string.titles_genderCodificated);
				JSONObject titlesGenderGUID = new JSONObject(titlesGenderCodificated);
				
				// The resource must have at least as many GUIDs as there are titles; a shorter
				// array raises JSONException, which ends in the general error dialog below.
				for(int x=0; x<(respJSON.getJSONArray("titles").length()); x++){
					
					listTitles.add(respJSON.getJSONArray("titles").getString(x));
					listTitlesGUID.add(titlesGenderGUID.getJSONArray("guids").getString(x));
				}
			
				final String[] titles = new String[listTitles.size()];
				listTitles.toArray(titles);
				
				final String[] titlesGUID = new String[listTitlesGUID.size()];
				listTitlesGUID.toArray(titlesGUID);

				// indexOf returns -1 when the current value is not among the titles, and that -1
				// is passed to the dialog unchanged.
				selectedItemsPosition.add(listTitles.indexOf(selectedItem));
				
				MyDialogFragment selectionDialog = MyDialogFragment.newInstance(titles, titlesGUID, flagEditProfile, multipleSelection, selectedItemsPosition);
    			selectionDialog.show(fragmentActivity.getSupportFragmentManager(), "dialog_general");
			}
			else{
				
				// Any value other than "ok" in get_listFieldValues is treated as a failure; only
				// then are the values read, each object carrying a "data" text and a "guid".
				if(respJSON.getString("get_listFieldValues").equals("ok")){
					
					for(int x=0; x<(respJSON.getJSONArray("values").length()); x++){
						
						listTitles.add(respJSON.getJSONArray("values").getJSONObject(x).getString("data"));
						listTitlesGUID.add(respJSON.getJSONArray("values").getJSONObject(x).getString("guid"));
					}
				
					final String[] titles = new String[listTitles.size()];
					listTitles.toArray(titles);
					
					final String[] titlesGUID = new String[listTitlesGUID.size()];
					listTitlesGUID.toArray(titlesGUID);
					
					// With multipleSelection 0 the current value is read as a comma-separated
					// list. For example "Spanish, English" splits into "Spanish" and " English",
					// trimming gives two lookups, and each name not found adds -1.
					if (multipleSelection == 0){
						
						ArrayList<String> selectedItems = new ArrayList<String>(Arrays.asList(selectedItem.split(",")));
						
						for (int x=0; x<selectedItems.size(); x++){
							
							selectedItemsPosition.add(listTitles.indexOf(selectedItems.get(x).trim()));
						}
					}
					else{
						
						selectedItemsPosition.add(listTitles.indexOf(selectedItem));
					}
					
					MyDialogFragment selectionDialog = MyDialogFragment.newInstance(titles, titlesGUID, flagEditProfile, multipleSelection, selectedItemsPosition);
		    		selectionDialog.show(fragmentActivity.getSupportFragmentManager(), "dialog_general");
				}
				else{
					
					// The same general error dialog covers both a non-ok server reply and any
					// malformed JSON caught below.
					MyDialogFragment dialog_general = MyDialogFragment.newInstance(3, getString(R.string.dialog_error), getString(R.string.error_general));
         		    dialog_general.show(fragmentActivity.getSupportFragmentManager(), "dialog_general");	
				}
			}
		}catch (JSONException e){
				
				MyDialogFragment dialog_general = MyDialogFragment.newInstance(3, getString(R.string.dialog_error), getString(R.string.error_general));
     		    dialog_general.show(fragmentActivity.getSupportFragmentManager(), "dialog_general");
		}
	}
	
	/**
	 * Applies a new avatar: updates the profile and tells the host, clears isAvatar on every image
	 * already in the list, appends the new image, and rebuilds the grid.
	 */
	public void reloadAvatar (String filename, String imageGUID){
	
		myProfile.setAvatar(filename);
		reloadProfileListener.reloadMyProfile(myProfile);
		Image newImage = new Image(myProfile.data.guid, imageGUID, filename, 1, 1);
		// totalPhotos is the profile's own list, so clearing the flags and appending here also
		// change myProfile's images before setListImages is called.
		for(int x = 0; x<totalPhotos.size(); x++){
			totalPhotos.get(x).isAvatar = 0;
		}
		totalPhotos.add(newImage);
		myProfile.setListImages(totalPhotos);
		photoAdapter = new PhotoAdapter(activity, totalPhotos, 1, 0);
		gv_photos.setAdapter(photoAdapter);
	}
	
	/**
	 * Applies a confirmed change by code. Codes 1–18 match editField's flags minus 30 or 300, 19
	 * comes from changeStatus, 20 is the avatar, 22 is searching, 24 comes from uploadLocation,
	 * and 319 and 320 are uploaded photos. Any other code changes nothing.
	 */
	public void reloadProfile (int flagEdit, String newField, String newImagenGUID){
		
		boolean updatePercentage = false;
		// For field codes the same value goes to three places: the section list (by fixed index),
		// the label the user tapped (tv_data) and the cached profile.
		switch (flagEdit){
		
			case 1: //email
				
				// The email is also written to login preferences, so the stored login email
				// follows the edit.
				loginPrefsEditor.putString("email", newField);
				loginPrefsEditor.commit();
				// Index 2 of listDataPersonal is the email, following the name, date, email order
				// that getItem appends for page 0.
				listDataPersonal.set(2, newField);
				tv_data.setText(newField);
				myProfile.setEmail(newField);
				break;
			
			case 2: //about me
				
				updatePercentage = true;
				listDataAboutMe.set(0, newField);
				tv_data.setText(newField);
				myProfile.setAboutMe(newField);
				break;
			
			case 3: //complexion
				
				updatePercentage = true;
				listDataPhysical.set(0, newField);
				tv_data.setText(newField);
				myProfile.setComplexion(newField);
				break;
			
			case 4: //height
				
				updatePercentage = true;
				listDataPhysical.set(1, newField);
				tv_data.setText(newField);
				myProfile.setHeight(newField);
				break;
			
			case 5: //weight
				
				updatePercentage = true;
				listDataPhysical.set(2, newField);
				tv_data.setText(newField);
				myProfile.setWeight(newField);
				break;
			
			case 6: //eyeColor
				
				updatePercentage = true;
				listDataPhysical.set(3, newField);
				tv_data.setText(newField);
				myProfile.setEyeColor(newField);
				break;
			
			case 7: //hairColor
				
				updatePercentage = true;
				listDataPhysical.set(4, newField);
				tv_data.setText(newField);
				myProfile.setHairColor(newField);
				break;
						
			case 8: //drinker
				
				updatePercentage = true;
				listDataHabits.set(0, newField);
				tv_data.setText(newField);
				myProfile.setDrinker(newField);
				break;
			
			case 9: //smoker
				
				updatePercentage = true;
				listDataHabits.set(1, newField);
				tv_data.setText(newField);
				myProfile.setSmoker(newField);
				break;	
				
			case 10: //hobbies
				
				updatePercentage = true;
				listDataHabits.set(2, newField);
				tv_data.setText(newField);
				myProfile.setHobbies(newField);
				break;		
			
			case 11: //dwelling
				
				updatePercentage = true;
				listDataFamiliar.set(0,newField);
				tv_data.setText(newField);
				myProfile.setDwelling(newField);
				break;
			
			case 12: //offspring
				
				updatePercentage = true;
				listDataFamiliar.set(1,newField);
				tv_data.setText(newField);
				myProfile.setOffsrping(newField);
				break;
			
			case 13: //relationship
				
				updatePercentage = true;
				listDataFamiliar.set(2,newField);
				tv_data.setText(newField);
				myProfile.setRelationship(newField);
				break;
			
			case 14: //languages
				
				updatePercentage = true;
				listDataFamiliar.set(3,newField);
				tv_data.setText(newField);
				myProfile.setLanguages(newField);
				break;
			
			case 15: //job
				
				updatePercentage = true;
				listDataProfessional.set(0,newField);
				tv_data.setText(newField);
				myProfile.setJob(newField);
				break;
			
			case 16: //company
				
				updatePercentage = true;
				listDataProfessional.set(1,newField);
				tv_data.setText(newField);
				myProfile.setCompany(newField);
				break;
			
			case 17: //salary
				
				updatePercentage = true;
				listDataProfessional.set(2,newField);
				tv_data.setText(newField);
				myProfile.setSalary(newField);
				break;
			
			case 18: //education
				
				updatePercentage = true;
				listDataProfessional.set(3,newField);
				tv_data.setText(newField);
				myProfile.setEducation(newField);
				break;
				
			case 19: //status
				
				// newField carries the status number as text; a non-numeric string would throw
				// NumberFormatException here.
				status = Integer.parseInt(newField);
				// The status is also saved to login preferences before the views are recoloured.
				loginPrefsEditor.putInt("status", status);
				loginPrefsEditor.commit();
				
				switch(status){
				
					case (0): //azul
						
						myProfile.setStatus(0);
						
						v_mainChangeStatus.setBackgroundResource(R.drawable.circle_blue);
						btn_mainChangeStatus.setBackgroundResource(R.drawable.circle_blue);
						
						v_changeStatus.setBackgroundResource(R.drawable.circle_blue);
						btn_changeStatus.setBackgroundResource(R.drawable.circle_blue);
					
						rl_mainColorStatusUser.setBackgroundResource(R.drawable.circle_blue);
						rl_colorStatusUser.setBackgroundResource(R.drawable.circle_blue);
						break;
					
					case (1): //amarillo
						
						myProfile.setStatus(1);
						
						v_mainChangeStatus.setBackgroundResource(R.drawable.circle_yellow);
						btn_mainChangeStatus.setBackgroundResource(R.drawable.circle_yellow);
						
						v_changeStatus.setBackgroundResource(R.drawable.circle_yellow);
						btn_changeStatus.setBackgroundResource(R.drawable.circle_yellow);
					
						rl_mainColorStatusUser.setBackgroundResource(R.drawable.circle_yellow);
						rl_colorStatusUser.setBackgroundResource(R.drawable.circle_yellow);
						break;
						
					case (2): //rojo
						
						myProfile.setStatus(2);
						
						v_mainChangeStatus.setBackgroundResource(R.drawable.circle_red);
						btn_mainChangeStatus.setBackgroundResource(R.drawable.circle_red);
						
						v_changeStatus.setBackgroundResource(R.drawable.circle_red);
						btn_changeStatus.setBackgroundResource(R.drawable.circle_red);
					
						rl_mainColorStatusUser.setBackgroundResource(R.drawable.circle_red);
						rl_colorStatusUser.setBackgroundResource(R.drawable.circle_red);
						break;
				}
				break;
			
			case 20: //avatar
				
				// Code 20 hands the filename and image GUID on to reloadAvatar, which also
				// rebuilds the grid.
				String filename = newField;
				reloadAvatar(filename, newImagenGUID);
				break;
			
			// Searching also tells the host through reloadProfile so it can refresh with the new
			// preference; it does not change the completion percentage.
			case 22: //search
				
				tv_data.setText(newField);
				listDataPersonal.set(4,newField);
				myProfile.setSearching(newField);
				reloadProfileListener.reloadProfile(myProfile);
				break;
				
			// Stores the new location type, then reruns the same state-or-city choice used at
			// setup for both location labels.
			case 24: //locationType
			
				myProfile.setLocationType(Integer.parseInt(newField));
				if (myProfile.config.config.location_type == 0){
							
					tv_mainLocation.setText(myProfile.data.state);
					tv_location.setText(myProfile.data.state);
					}
				else{			
					tv_mainLocation.setText(myProfile.data.city);
					tv_location.setText(myProfile.data.city);
				}
				break;
			
			// 319 public and 320 private uploads differ only in the last Image argument (1 or 0);
			// both append to the shared list and rebuild the grid so the new photo appears.
			case 319: //Upload Photo public
				
				String filenamePublic = newField;
				
		        Image newImagePublic = new Image(myProfile.data.guid, newImagenGUID, filenamePublic, 0, 1);
		        totalPhotos.add(newImagePublic);
				myProfile.setListImages(totalPhotos);
		        photoAdapter = new PhotoAdapter(activity, totalPhotos, 1, 0);
				gv_photos.setAdapter(photoAdapter);
				break;
			
			case 320: //Upload Photo private
				
				String filenamePrivate = newField;
				
		        Image newImagePrivate = new Image(myProfile.data.guid, newImagenGUID, filenamePrivate, 0, 0);
		        totalPhotos.add(newImagePrivate);
				myProfile.setListImages(totalPhotos);
		        photoAdapter = new PhotoAdapter(activity, totalPhotos, 1, 0);
				gv_photos.setAdapter(photoAdapter);
				break;
		}
		// Only the optional profile fields (codes 2–18) set updatePercentage; email, status,
		// avatar, searching, location and photos leave the ring as it is.
		if (updatePercentage == true){
			
			// Counts how many of the 17 optional fields are non-empty. Name, email and searching
			// are not part of the count.
			int counter = 0;
			if (!myProfile.profile.aboutMe.aboutMe.equals("")){
				
				counter++;
			}
			if (!myProfile.profile.physical.complexion.equals("")){
				
				counter++;
			}
			if (!myProfile.profile.physical.height.equals("")){
				
				counter++;
			}
			if (!myProfile.profile.physical.weight.equals("")){
				
				counter++;
			}
			if (!myProfile.profile.physical.eyeColor.equals("")){
				
				counter++;
			}
			if (!myProfile.profile.physical.hairColor.equals("")){
				
				counter++;
			}
			if (!myProfile.profile.familiar.dwelling.equals("")){
				
				counter++;
			}
			if (!myProfile.profile.familiar.offspring.equals("")){
				
				counter++;
			}
			if (!myProfile.profile.familiar.relationship.equals("")){
				
				counter++;
			}
			if (!myProfile.profile.familiar.languages_string.equals("")){
				
				counter++;
			}
			if (!myProfile.profile.habits.drinker.equals("")){
				
				counter++;
			}
			if (!myProfile.profile.habits.smoker.equals("")){
				
				counter++;
			}
			if (!myProfile.profile.habits.hobbies_string.equals("")){
				
				counter++;
			}
			if (!myProfile.profile.professional.job.equals("")){
				
				counter++;
			}
			if (!myProfile.profile.professional.company.equals("")){
				
				counter++;
			}
			if (!myProfile.profile.professional.salary.equals("")){
				
				counter++;
			}
			if (!myProfile.profile.professional.education.equals("")){
				
				counter++;
			}
			// Example: 8 of 17 fields filled gives 8/17.0*100 = 47.06, rounded to 47; all 17 give
			// 100.
			double percentage = ((counter/17.0)*100);
			int perc = (int) (Math.round(percentage)); 
			// Each recomputation adds a new pair of ring views on top of the containers, using the
			// same colour rule and sizes as at creation.
			if (myProfile.data.isLogged == 1){//verde
					
				View v_mainPercentageCircle = new DrawView(activity, (screenWidth/12), (screenWidth/15), perc, getResources().getColor(R.color.Green));
				LayoutParams lpMain = new LayoutParams((screenWidth/6), (screenWidth/6));
				lpMain.addRule(RelativeLayout.CENTER_IN_PARENT);
				rl_mainPercentage.addView(v_mainPercentageCircle, lpMain);
				View v_percentageCircle = new DrawView(activity, (screenWidth/16), (screenWidth/19), perc, getResources().getColor(R.color.Green));
				LayoutParams lp = new LayoutParams((screenWidth/8), (screenWidth/8));
				lp.addRule(RelativeLayout.CENTER_IN_PARENT);
				rl_percentage.addView(v_percentageCircle, lp);
			}
			else{
					
				View v_mainPercentageCircle = new DrawView(activity, (screenWidth/12), (screenWidth/15), perc, getResources().getColor(R.color.Gray));
				LayoutParams lpMain = new LayoutParams((screenWidth/6), (screenWidth/6));
				lpMain.addRule(RelativeLayout.CENTER_IN_PARENT);
				rl_mainPercentage.addView(v_mainPercentageCircle, lpMain);
				View v_percentageCircle = new DrawView(activity, (screenWidth/16), (screenWidth/19), perc, getResources().getColor(R.color.Gray));
				LayoutParams lp = new LayoutParams((screenWidth/8), (screenWidth/8));
				lp.addRule(RelativeLayout.CENTER_IN_PARENT);
				rl_percentage.addView(v_percentageCircle, lp);
			}
			// The labels, the rings and the cached profile percentage are all given the same
			// rounded value.
			tv_mainPercentageProfile.setText(perc+"%");
			tv_percentageProfile.setText(perc+"%");
			myProfile.setPercentage(perc);
		}
	}
	
	/**
	 * Opens the full-screen photo viewer on the given list and position. Setting flagOnResume to 2
	 * makes the next onResume rebuild the grid.
	 */
	private void startImagePagerActivity(int position, ArrayList<Image> listImages) {
	    
		flagOnResume = 2;
		
		Intent intent_photo = new Intent(getActivity(), Photo.class);
		// The profile is put under both "userProfile" and "myProfile" keys, and "previousActivity"
		// is "user", so the viewer receives the same profile twice.
		intent_photo.putParcelableArrayListExtra("listPhotos", listImages);
		intent_photo.putExtra("userProfile", myProfile);
		intent_photo.putExtra("myProfile", myProfile);
		intent_photo.putExtra("position", position);
		intent_photo.putExtra("previousActivity", "user");
		// Started through the activity with request code 4, so the result goes to the activity's
		// onActivityResult and not to this fragment's.
		activity.startActivityForResult(intent_photo, 4);
	}
	
	/**
	 * Checks an edit and sends it to the server through ModifyProfileTask, passing the
	 * reloadProfile code that will apply it. Free-text fields send the typed text, while list
	 * fields send the chosen option's GUID.
	 */
	public void editField(final int flag,
						  final String newGUID,
						  String newField,
						  TextView tv){
		
		// A null tv keeps the label from an earlier getTitles call as the target for the result.
		if (tv != null){
			
			tv_data = tv;
		}
		// Blank or whitespace-only input is replaced by the localized "no data" text, so free-text
		// fields store that text rather than an empty value.
		if (newField.trim().length() == 0){
			
			newField = getString(R.string.no_data);
		}
		// Flags 31–39 map to codes 1–9, flags 310–318 to codes 10–18, 323 to 22 and 324 to 23. The
		// task is created with the display text, so the label shows the name even when a GUID is
		// sent.
		switch (flag){
			
			case 31: //email
				
				// Blank input has already become the "no data" text above, so this test is how an
				// empty email is caught.
				if (newField.equals(getString(R.string.no_data))){ //comprueba que el email no esta vacío
					
					MyDialogFragment alertDialog_emptyEmail = MyDialogFragment.newInstance(3, getString(R.string.dialog_error), getString(R.string.dialog_emptyEmail));
          		    alertDialog_emptyEmail.show(fragmentActivity.getSupportFragmentManager(), "dialog_general");
				}
				else if ((newField.indexOf(".") == -1) || (newField.indexOf("@") == -1)){
					
					// Only checks that both "." and "@" appear somewhere; "a@b" fails for lack of
					// a dot, while "a.b@c" passes.
					MyDialogFragment dialog_general = MyDialogFragment.newInstance(3, getString(R.string.dialog_error), getString(R.string.dialog_emailError));
         		    dialog_general.show(fragmentActivity.getSupportFragmentManager(), "dialog_general");
				}
				else{
					
					ModifyProfileTask editEmail = new ModifyProfileTask(this, 1, newField);
			  		editEmail.execute("http://www.server.example/endpoints/setValueForProfileField.php", myProfile.data.guid, "pEmail", newField);
				}
				break;
				
			case 32: //about me
				
				// About me, job and company send the typed text itself as the field value.
				ModifyProfileTask editAboutMe = new ModifyProfileTask(this, 2, newField);
				editAboutMe.execute("http://www.server.example/endpoints/setValueForProfileField.php", myProfile.data.guid, "pAboutme", newField);
				break;
				
			case 33: //complexion
				
				ModifyProfileTask editComplexion = new ModifyProfileTask(this, 3, newField);
      			// Complexion and the other list-backed fields send newGUID, the identifier of the
      			// option picked in the selection dialog.
      			editComplexion.execute("http://www.server.example/endpoints/setValueForProfileField.php", myProfile.data.guid, "pComplexion", newGUID);
				break;
			
			case 34: //height
				
				ModifyProfileTask editHeight = new ModifyProfileTask(this, 4, newField);
        		editHeight.execute("http://www.server.example/endpoints/setValueForProfileField.php", myProfile.data.guid, "pHeight", newGUID);
				break;
			
			case 35: //weight
				
				ModifyProfileTask editWeight = new ModifyProfileTask(this, 5, newField);
           	 	editWeight.execute("http://www.server.example/endpoints/setValueForProfileField.php", myProfile.data.guid, "pWeight", newGUID);
				break;
			
			case 36: //eyeColor
				
				ModifyProfileTask editEyeColor = new ModifyProfileTask(this, 6, newField);
       			editEyeColor.execute("http://www.server.example/endpoints/setValueForProfileField.php", myProfile.data.guid, "pEyeColor", newGUID);
				break;
			
			case 37: //hairColor
				
				ModifyProfileTask editHairColor = new ModifyProfileTask(this, 7, newField);
           		editHairColor.execute("http://www.server.example/endpoints/setValueForProfileField.php", myProfile.data.guid, "pHairColor", newGUID);
				break;
			
			case 38: //drinker
				
				ModifyProfileTask editDrinker = new ModifyProfileTask(this, 8, newField);
           		editDrinker.execute("http://www.server.example/endpoints/setValueForProfileField.php", myProfile.data.guid, "pDrinker", newGUID);
				break;
			
			case 39: //smoker
				
				ModifyProfileTask editSmoker = new ModifyProfileTask(this, 9, newField);
           		editSmoker.execute("http://www.server.example/endpoints/setValueForProfileField.php", myProfile.data.guid, "pSmoker", newGUID);
				break;
			
			case 310: //hobbies
				
				ModifyProfileTask editHobbies = new ModifyProfileTask(this, 10, newField);
           		editHobbies.execute("http://www.server.example/endpoints/setValueForProfileField.php", myProfile.data.guid, "pHobbies", newGUID);
				break;
			
			case 311: //dwelling
				
				ModifyProfileTask editDwelling = new ModifyProfileTask(this, 11, newField);
           		editDwelling.execute("http://www.server.example/endpoints/setValueForProfileField.php", myProfile.data.guid, "pDwelling", newGUID);
				break;
				
			case 312: //offspring
				
				ModifyProfileTask editOffspring = new ModifyProfileTask(this, 12, newField);
           		editOffspring.execute("http://www.server.example/endpoints/setValueForProfileField.php", myProfile.data.guid, "pOffspring", newGUID);
				break;
				
			case 313: //relationship
				
				ModifyProfileTask editRelationship = new ModifyProfileTask(this, 13, newField);
           		editRelationship.execute("http://www.server.example/endpoints/setValueForProfileField.php", myProfile.data.guid, "pRelationship", newGUID);
				break;
			
			case 314: //languages
				
				ModifyProfileTask editLanguages = new ModifyProfileTask(this, 14, newField);
           		editLanguages.execute("http://www.server.example/endpoints/setValueForProfileField.php", myProfile.data.guid, "pLanguages", newGUID);
				break;
			
			case 315: //job
				
				ModifyProfileTask editJob = new ModifyProfileTask(this, 15, newField);
           		editJob.execute("http://www.server.example/endpoints/setValueForProfileField.php", myProfile.data.guid, "pJob", newField);
				break;
			
			case 316: //company
				
				ModifyProfileTask editCompany = new ModifyProfileTask(this, 16, newField);
           		editCompany.execute("http://www.server.example/endpoints/setValueForProfileField.php", myProfile.data.guid, "pCompany", newField);
				break;
				
			case 317: //salary
				
				ModifyProfileTask editSalary = new ModifyProfileTask(this, 17, newField);
           		editSalary.execute("http://www.server.example/endpoints/setValueForProfileField.php", myProfile.data.guid, "pSalary", newGUID);
				break;
			
			case 318: //education
				
				ModifyProfileTask editEducation = new ModifyProfileTask(this, 18, newField);
           		editEducation.execute("http://www.server.example/endpoints/setValueForProfileField.php", myProfile.data.guid, "pEducation", newGUID);
				break;
			
			case 323: //search
				
				// Searching uses code 22, which reloadProfile also reports to the host.
				ModifyProfileTask editSearch = new ModifyProfileTask(this, 22, newField);
           		editSearch.execute("http://www.server.example/endpoints/setValueForProfileField.php", myProfile.data.guid, "pSearching", newGUID);
				break;
			
			case 324: //orientation
				
				// Orientation uses code 23, which has no case in reloadProfile, so its result
				// changes no view or cached value.
				ModifyProfileTask editOrientation = new ModifyProfileTask(this, 23, newField);
           		editOrientation.execute("http://www.server.example/endpoints/setValueForProfileField.php", myProfile.data.guid, "pOrientation", newGUID);
				break;
		}
	}
	
	/**
	 * Sizes both avatar views the same way in either branch. Example on 1080×1920: the main one is
	 * 1080/1.4 = 771 px and the small one 1920/4.4 = 436 px.
	 */
	public void insertAvatar (Bitmap bmp){
		
		// With no bitmap a placeholder is chosen by comparing the profile's gender with the
		// localized woman string; any other value gets the male placeholder.
		if (bmp == null){
			
			iv_mainPhotoProfile.getLayoutParams().height = (int) (screenWidth/1.4);
			iv_mainPhotoProfile.getLayoutParams().width = (int) (screenWidth/1.4);
			iv_photoProfile.getLayoutParams().height = (int) ((screenHeight)/4.4);
			iv_photoProfile.getLayoutParams().width = (int) ((screenHeight)/4.4);
			// Placeholders are rounded with Methods.roundBitmap; a supplied bitmap is shown as
			// given.
			if (myProfile.data.gender.equals(getResources().getString(R.string.gender_woman))){
				
				Bitmap bitmapFromResourceFemale = BitmapFactory.decodeResource(getResources(), R.drawable.user_female_placeholder);
				Bitmap bitmapFemale = Methods.roundBitmap(bitmapFromResourceFemale, activity);
				iv_mainPhotoProfile.setImageBitmap(bitmapFemale);
				iv_photoProfile.setImageBitmap(bitmapFemale);
			}
			else{
				
				Bitmap bitmapFromResourceMale = BitmapFactory.decodeResource(getResources(), R.drawable.user_male_placeholder);
				Bitmap bitmapMale = Methods.roundBitmap(bitmapFromResourceMale, activity);
				iv_mainPhotoProfile.setImageBitmap(bitmapMale);
				iv_photoProfile.setImageBitmap(bitmapMale);
			}
		}
		else{
			
			iv_mainPhotoProfile.getLayoutParams().height = (int) (screenWidth/1.4);
			iv_mainPhotoProfile.getLayoutParams().width = (int) (screenWidth/1.4);
			iv_mainPhotoProfile.setImageBitmap(bmp);
			iv_photoProfile.getLayoutParams().height = (int) ((screenHeight)/4.4);
			iv_photoProfile.getLayoutParams().width = (int) ((screenHeight)/4.4);
			iv_photoProfile.setImageBitmap(bmp);
		}
	}
	
	/**
	 * Source 1 asks the host for the camera and source 2 (below) for the gallery; the flag is
	 * passed through so the result can go back to selectPrivacyPhoto.
	 */
	public void takePhotoCamera (int flag){
		
		reloadProfileListener.activityForResult(flag, 1);
	}
	
	public void takePhotoGallery (int flag){
		
		reloadProfileListener.activityForResult(flag, 2);
	}
	
	/**
	 * Uploads the picked photo with isAvatar 0. Flag 320 marks it private and any other flag
	 * public, and the flag is also handed to UploadImageTask, matching reloadProfile's 319/320
	 * cases.
	 */
	public void selectPrivacyPhoto (int flag, String photoPath){
		
		int isAvatar = 0;
		int isPublic;
		if (flag == 320){//320 = foto privada, cualquier otro valor = pública
			
			isPublic = 0;
		}
		else{
			
			isPublic = 1;
		}
		UploadImageTask uploadPhotoGallery = new UploadImageTask(this, flag);
   		uploadPhotoGallery.execute("http://www.server.example/endpoints/uploadImage.php", photoPath, myProfile.data.guid, String.valueOf(isAvatar), String.valueOf(isPublic));
	}
	
	/**
	 * The add-photo dialog opens only while the profile has fewer than 8 images; at 8 or more a
	 * limit notice is shown instead.
	 */
	public void addPhoto(){
		
		if (myProfile.images.images.size() < 8){
			    
			MyDialogFragment selectionDialog = MyDialogFragment.newInstance(6);
			selectionDialog.show(fragmentActivity.getSupportFragmentManager(), "dialog_general");  
			
		}
		else{
			
			MyDialogFragment alertDialog_limitedPhotos = MyDialogFragment.newInstance(3, getString(R.string.dialog_notification), getString(R.string.dialog_limitedPhotos));
          	alertDialog_limitedPhotos.show(fragmentActivity.getSupportFragmentManager(), "dialog_general");
		}
	}
	
	/**
	 * Builds the six read-only sections of the profile pager, each a TableDataFragment given
	 * titles, values, the profile and a section flag.
	 */
	public class SectionsTableData extends FragmentPagerAdapter {

		public SectionsTableData(FragmentManager fm) {
			super(fm);
		}

		@Override
		public Fragment getItem(int position) {
			
			// Positions 0–5 each replace this placeholder; a position outside that range would
			// return the empty Fragment.
			Fragment fragment = new Fragment();
			TableDataFragment fragmentData;
			Bundle argsTable;
			ArrayList<String> listTitles;
			switch(position){
			
				case 0:
			
					TableDataFragment fragment_data = new TableDataFragment();
					fragment = fragment_data;
					argsTable = new Bundle();
					listTitles = new ArrayList<String>();
					listTitles.add(getString(R.string.textview_name));
					listTitles.add(getString(R.string.textview_dateInscription));
					listTitles.add(getString(R.string.textview_mail));
					// The values are appended to the outer listData fields, not to a fresh list,
					// so reloadProfile's set(index) relies on this page having been built first.
					// The fragment receives that same list in its arguments.
					listDataPersonal.add(myProfile.data.name);
					listDataPersonal.add(myProfile.data.dateSubscription);
					listDataPersonal.add(myProfile.data.email);
					argsTable.putStringArrayList("listTitles",listTitles);
					argsTable.putStringArrayList("listData",listDataPersonal);
					argsTable.putParcelable("myProfile",myProfile);
					// Section flags: personal data 6, about me 1, physical 2, habits 3, familiar
					// 4, professional 5.
					argsTable.putInt("flag",6);
					fragment_data.setArguments(argsTable);
					break;
					
				case 1:
					
					fragmentData = new TableDataFragment();
					fragment = fragmentData;
					argsTable = new Bundle();
					listTitles = new ArrayList<String>();
					listTitles.add(getString(R.string.textview_aboutMe));
					listDataAboutMe.add(myProfile.profile.aboutMe.aboutMe);
					argsTable.putStringArrayList("listTitles",listTitles);
					argsTable.putStringArrayList("listData",listDataAboutMe);
					argsTable.putParcelable("myProfile",myProfile);
					argsTable.putInt("flag",1);
					fragmentData.setArguments(argsTable);
					break;
					
				case 2:
					
					fragmentData = new TableDataFragment();
					fragment = fragmentData;
					argsTable = new Bundle();
					listTitles = new ArrayList<String>();
					listTitles.add(getString(R.string.textview_complexion));
					listTitles.add(getString(R.string.textview_heigth));
					listTitles.add(getString(R.string.textview_weight));
					listTitles.add(getString(R.string.textview_eyeColor));
					listTitles.add(getString(R.string.textview_hairColor));
					listDataPhysical.add(myProfile.profile.physical.complexion);
					listDataPhysical.add(myProfile.profile.physical.height);
					listDataPhysical.add(myProfile.profile.physical.weight);
					listDataPhysical.add(myProfile.profile.physical.eyeColor);
					listDataPhysical.add(myProfile.profile.physical.hairColor);
					argsTable.putStringArrayList("listTitles",listTitles);
					argsTable.putStringArrayList("listData",listDataPhysical);
					argsTable.putParcelable("myProfile",myProfile);
					argsTable.putInt("flag",2);
					fragmentData.setArguments(argsTable);
					break;
					
				case 3:
					
					fragmentData = new TableDataFragment();
					fragment = fragmentData;
					argsTable = new Bundle();
					listTitles = new ArrayList<String>();
					listTitles.add(getString(R.string.textview_drinker));
					listTitles.add(getString(R.string.textview_smoker));
					listTitles.add(getString(R.string.textview_hobbies));
					listDataHabits.add(myProfile.profile.habits.drinker);
					listDataHabits.add(myProfile.profile.habits.smoker);
					listDataHabits.add(myProfile.profile.habits.hobbies_string);
					argsTable.putStringArrayList("listTitles",listTitles);
					argsTable.putStringArrayList("listData",listDataHabits);
					argsTable.putParcelable("myProfile",myProfile);
					argsTable.putInt("flag",3);
					fragmentData.setArguments(argsTable);
					break;
					
				case 4:
					
					fragmentData = new TableDataFragment();
					fragment = fragmentData;
					argsTable = new Bundle();
					listTitles = new ArrayList<String>();
					listTitles.add(getString(R.string.textview_dwelling));
					listTitles.add(getString(R.string.textview_offspring));
					listTitles.add(getString(R.string.textview_relationship));
					listTitles.add(getString(R.string.textview_languages));
					listDataFamiliar.add(myProfile.profile.familiar.dwelling);
					listDataFamiliar.add(myProfile.profile.familiar.offspring);
					listDataFamiliar.add(myProfile.profile.familiar.relationship);
					listDataFamiliar.add(myProfile.profile.familiar.languages_string);
					argsTable.putStringArrayList("listTitles",listTitles);
					argsTable.putStringArrayList("listData",listDataFamiliar);
					argsTable.putParcelable("myProfile",myProfile);
					argsTable.putInt("flag",4);
					fragmentData.setArguments(argsTable);
					break;
					
				case 5:
					
					fragmentData = new TableDataFragment();
					fragment = fragmentData;
					argsTable = new Bundle();
					listTitles = new ArrayList<String>();
					listTitles.add(getString(R.string.textview_job));
					listTitles.add(getString(R.string.textview_company));
					listTitles.add(getString(R.string.textview_salary));
					listTitles.add(getString(R.string.textview_education));
					listDataProfessional.add(myProfile.profile.professional.job);
					listDataProfessional.add(myProfile.profile.professional.company);
					listDataProfessional.add(myProfile.profile.professional.salary);
					listDataProfessional.add(myProfile.profile.professional.education);
					argsTable.putStringArrayList("listTitles",listTitles);
					argsTable.putStringArrayList("listData",listDataProfessional);
					argsTable.putParcelable("myProfile",myProfile);
					argsTable.putInt("flag",5);
					fragmentData.setArguments(argsTable);
					break;
			}
			return fragment;
		}

		/**
		 * Must match the six cases in getItem and getPageTitle.
		 */
		@Override
		public int getCount() {
			
			return 6;
		}

		/**
		 * Returns null for positions outside 0–5.
		 */
		@Override
		public CharSequence getPageTitle(int position) {
			
			String string = null;
			switch(position){
			
				case 0:
					
					string = getString(R.string.textview_data_title);
					break;
					
				case 1:
					
					string = getString(R.string.textview_aboutMe_title);
					break;
					
				case 2:
					
					string = getString(R.string.textview_physical_title);
					break;
					
				case 3:
					
					string = getString(R.string.textview_habits_title);
					break;
					
				case 4:
					
					string = getString(R.string.textview_familiar_title);
					break;
					
				case 5:
					
					string = getString(R.string.textview_professional_title);
					break;
					
				default:
					
					break;
			}
			return string;
		}
	}
	
	/**
	 * Sends the status picked in the dialog with code 19; reloadProfile then saves it and
	 * recolours the status views.
	 */
	public void changeStatus (int item){
		
		ModifyProfileTask editStatus = new ModifyProfileTask(this, 19, String.valueOf(item));
   		editStatus.execute("http://www.server.example/endpoints/setValueForProfileField.php", myProfile.data.guid, "pStatus", String.valueOf(item));
	}
	
	/**
	 * Registers the host callbacks; it must run before onActivityCreated, which calls the listener
	 * straight away.
	 */
	public void setReloadProfiletener(ReloadProfileListener reloadProfiletener) {
         this.reloadProfileListener = reloadProfiletener;
    }
	
	/**
	 * Sends the new location type as a config field with code 24; reloadProfile then switches the
	 * labels between state and city.
	 */
	public void uploadLocation (int item){
		
		SetConfigurationTask editLocationType = new SetConfigurationTask(this, 24, item);
   		editLocationType.execute("http://www.server.example/endpoints/setValueForConfigField.php", myProfile.data.guid, "pLocationType", String.valueOf(item));
	}
	
	/* view that draws the profile percentage as a circular progress */
	public class DrawView extends View {
        /**
         * Draws a thin full circle and then a thicker arc over it, whose length is the percentage.
         * Stroke widths come from the outer screenWidth, so the rings scale with the device.
         */
        Paint mPaint = new Paint();
        private int percent;
        private int color;
        private int size;
        private int radius;

        /**
         * size is the centre coordinate in pixels (half the layout square) and radius is the
         * circle radius; percent is expected between 0 and 100.
         */
        public DrawView (Context context, int size, int radius, int percent, int color){
             super(context);
             this.percent = percent;
             this.color = color;
             this.size = size;
             this.radius = radius;
             init();
        }

        /**
         * Replaces the Paint created at the field with one that has antialiasing, bitmap filtering
         * and dithering enabled.
         */
        private void init() {
             mPaint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG | Paint.DITHER_FLAG);
        }

        /**
         * Example with size 90, radius 72 and screenWidth 1080: the circle is at (90,90) with
         * radius 72 and stroke 5; the arc box is 18..162 with stroke 14.
         */
        @Override
        public void onDraw (Canvas canvas){
        	
             mPaint.setDither(true);
           	 mPaint.setColor(color);
             mPaint.setStyle(Paint.Style.STROKE);
             mPaint.setStrokeWidth(screenWidth/200);
             // delta is the gap between the centre and the circle radius; it places the arc's
             // bounding box so that the arc lies on the circle.
             int delta = size - radius;
             // delta/2 uses integer division. With delta 18, arcSize is (90-9)*2 = 162, and 162 -
             // 18 = 144 = 2×72 matches the circle's diameter.
             int arcSize = (size-delta/2)*2;
             canvas.drawCircle(size, size, radius, mPaint);
             mPaint.setColor(color);
             mPaint.setStrokeWidth(screenWidth/75);   
             RectF box = new RectF(delta, delta, arcSize, arcSize);
             // Degrees of sweep: percent × 3.6, so 47 % gives 169.2°. The arc starts at 270°, the
             // top of the circle, and runs clockwise.
             float sweep = (((float)percent*360)*0.01f);
             canvas.drawArc(box, 270, sweep, false, mPaint);
		}
	}	
	
	/**
	 * Four pages for the subscription animation; each InAppAnimationFragment only receives its
	 * position.
	 */
	public class SectionsInAppAnimation extends FragmentPagerAdapter {

		public SectionsInAppAnimation(FragmentManager fm) {
			super(fm);
		}

		@Override
		public Fragment getItem(int position) {
			
			InAppAnimationFragment fragmentAnimation = new InAppAnimationFragment();
			Bundle argsTable = new Bundle();
			argsTable.putInt("position", position);
			fragmentAnimation.setArguments(argsTable);
			
			return fragmentAnimation;
		}

		@Override
		public int getCount() {
			
			return 4;
		}
	}
	
	/**
	 * Stops only the timer the field currently holds; the host can call it when this screen should
	 * stop animating.
	 */
	public void cancelTimer(){
		
		if (timer != null){
			
			timer.cancel();
		}
	}
	
	/**
	 * Restarts the subscription animation from wherever countPages stands. It replaces the timer
	 * field without cancelling the old one, so the host should call cancelTimer first.
	 */
	public void startTimer(){
		
		timer = new Timer();
		timer.schedule( new TimerTask(){
			
			public void run() {
				
				try {
					updateUI.sendEmptyMessage(0);
				
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		
			// Created on the thread that calls startTimer, so that thread must have a Looper
			// (normally the UI thread) for the posted ticks to move the pager.
			private Handler updateUI = new Handler(){
				
				@Override
				public void dispatchMessage(Message msg) {
					
					super.dispatchMessage(msg);
					
					// Turns at 3, so the pager cycles 0,1,2,3,2,1,0 and so on, which covers
					// exactly the adapter's four pages, one step every 3000 ms.
					if (countPages == 3){
						
						goDown = true;
						goUp = false;
					}
					
					if (countPages == 0){
						
						goDown = false;
						goUp = true;
					}					
					// Post-increment and post-decrement show the current page first and then step,
					// so each end page is shown once before the direction changes.
					if(goUp){ 
						
						viewPagerInApp.setCurrentItem(countPages++, true); 
					}
					else{
							
						viewPagerInApp.setCurrentItem(countPages--, true); 
					}
				}
			};
		},0,3000);
	}
}
