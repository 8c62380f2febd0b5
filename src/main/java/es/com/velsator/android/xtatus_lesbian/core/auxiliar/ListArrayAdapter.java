/*
 * Renders one row per user profile for the user-list screens, filling a listusers_row view with a
 * selection highlight, visit time, status dot, avatar, name with age, and location or distance.
 * Each of the six constructors ties the adapter to one list fragment type and stores the same data
 * list it hands to ArrayAdapter. Each also builds the same image options and sets flag to a value
 * from 0 to 5. getView reads that flag only to decide whether the visit time is shown. The visits
 * screens also pass a timestamp list parallel to data, and the I LIKE screen passes a selection
 * list that it shares with the adapter.
 */
package es.com.velsator.android.xtatus_lesbian.core.auxiliar;

import android.app.Activity;
import android.graphics.Bitmap;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

import es.com.velsator.android.xtatus_lesbian.core.R;
import es.com.velsator.android.xtatus_lesbian.core.fragments.ListAdvancedSearchFragment;
import es.com.velsator.android.xtatus_lesbian.core.fragments.ListAffinityFragment;
import es.com.velsator.android.xtatus_lesbian.core.fragments.ListILikeFragment;
import es.com.velsator.android.xtatus_lesbian.core.fragments.ListLikeToFragment;
import es.com.velsator.android.xtatus_lesbian.core.fragments.ListVisitsFragment_All;
import es.com.velsator.android.xtatus_lesbian.core.fragments.ListVisitsFragment_Today;
import es.com.velsator.android.xtatus_lesbian.core.responseServer.UserProfile;

import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

public class ListArrayAdapter extends ArrayAdapter<UserProfile>{

	/**
	 * The same list object is given to super, so items added or removed through either one are
	 * seen by both; getView indexes it by row position.
	 */
	private ArrayList<UserProfile> listItems = new ArrayList<UserProfile>();
	private Activity activity;
	private DisplayImageOptions options;
	private Fragment fragment;
	/**
	 * Holds Unix times in seconds, one per entry of listItems at the same index. Only the two
	 * visits constructors set it, and getView reads it only when flag is 3 or 4.
	 */
	private ArrayList<Long> timeStamp;
	private int flag;
	/**
	 * Holds row positions, not user ids, to paint as selected; getView checks contains(position)
	 * with the boxed int. Every constructor except the I LIKE one leaves this empty list in place.
	 */
	public ArrayList<Integer> selectedIds = new ArrayList<Integer>();	

	// Debug
	@SuppressWarnings("unused")
	private static final String LOGTAG = "LogsAndroid";	

	/**
	 * A process-wide singleton from the image library; getView hands it each avatar to load
	 * asynchronously into the row's ImageView.
	 */
	private ImageLoader imageLoader = ImageLoader.getInstance();

	/**
	 * Returns the live list, not a copy, so a caller's changes appear only when getView next runs
	 * for each row.
	 */
	public ArrayList<Integer> getSelectedIds() {
		return selectedIds;
	}
	
	
	
	
	// constructor called when clk on LIKE TO
	public ListArrayAdapter(ListLikeToFragment fragment, ArrayList<UserProfile> data) {
		super(fragment.getActivity(), R.layout.listusers, data);		

		// RGB_565 uses two bytes per pixel instead of four for ARGB_8888. EXACTLY scales to the
		// target view size. The three drawables cover loading, an empty URI and a failed load, and
		// cacheOnDisc keeps downloaded files for later loads.
		this.options = new DisplayImageOptions.Builder()
		.bitmapConfig(Bitmap.Config.RGB_565)
		.imageScaleType(ImageScaleType.EXACTLY)
		.showStubImage(R.drawable.ic_app_lesbian)
		.showImageForEmptyUri(R.drawable.ic_camera_gray)
		.showImageOnFail(R.drawable.ic_person_gray)
		.cacheOnDisc()
		.build();

		this.activity = fragment.getActivity();
		this.fragment = fragment;
		this.listItems = data;
		this.flag = 1;
	}
	
	// constructor called when clk on VISITS - ALL
	public ListArrayAdapter(ListVisitsFragment_All fragment, ArrayList<UserProfile> data, ArrayList<Long> time) {
		super(fragment.getActivity(), R.layout.listusers, data);		

		this.options = new DisplayImageOptions.Builder()
		.bitmapConfig(Bitmap.Config.RGB_565)
		.imageScaleType(ImageScaleType.EXACTLY)
		.showStubImage(R.drawable.ic_app_lesbian)
		.showImageForEmptyUri(R.drawable.ic_camera_gray)
		.showImageOnFail(R.drawable.ic_person_gray)
		.cacheOnDisc()
		.build();
		
		this.activity = fragment.getActivity();
		this.fragment = fragment;
		this.listItems = data;
		this.timeStamp = time;
		this.flag = 4;
	}
	
	// constructor called when clk on VISITS - TODAY
	public ListArrayAdapter(ListVisitsFragment_Today fragment, ArrayList<UserProfile> data, ArrayList<Long> time) {
		super(fragment.getActivity(), R.layout.listusers, data);		

		this.options = new DisplayImageOptions.Builder()
		.bitmapConfig(Bitmap.Config.RGB_565)
		.imageScaleType(ImageScaleType.EXACTLY)
		.showStubImage(R.drawable.ic_app_lesbian)
		.showImageForEmptyUri(R.drawable.ic_camera_gray)
		.showImageOnFail(R.drawable.ic_person_gray)
		.cacheOnDisc()
		.build();
		
		this.activity = fragment.getActivity();
		this.fragment = fragment;
		this.listItems = data;
		this.timeStamp = time;
		this.flag = 3;
	}
	
	// constructor called when clk on AFFINITY
	public ListArrayAdapter(ListAffinityFragment fragment, ArrayList<UserProfile> data) {
		super(fragment.getActivity(), R.layout.listusers, data);		

		this.options = new DisplayImageOptions.Builder()
		.bitmapConfig(Bitmap.Config.RGB_565)
		.imageScaleType(ImageScaleType.EXACTLY)
		.showStubImage(R.drawable.ic_app_lesbian)
		.showImageForEmptyUri(R.drawable.ic_camera_gray)
		.showImageOnFail(R.drawable.ic_person_gray)
		.cacheOnDisc()
		.build();
		
		this.activity = fragment.getActivity();
		this.fragment = fragment;
		this.listItems = data;
		this.flag = 2;
	}
	
	// constructor called when clk on I LIKE
	public ListArrayAdapter(ListILikeFragment fragment, ArrayList<UserProfile> data, ArrayList<Integer> selectedIds) {
		super(fragment.getActivity(), R.layout.listusers, data);
		
		// Keeps the caller's list instead of the default one, so selections made in the I LIKE
		// fragment are drawn here without copying.
		this.selectedIds = selectedIds;

		this.options = new DisplayImageOptions.Builder()
		.bitmapConfig(Bitmap.Config.RGB_565)
		.imageScaleType(ImageScaleType.EXACTLY)
		.showStubImage(R.drawable.ic_app_lesbian)
		.showImageForEmptyUri(R.drawable.ic_camera_gray)
		.showImageOnFail(R.drawable.ic_person_gray)
		.cacheOnDisc()
		.build();
		
		this.activity = fragment.getActivity();
		this.fragment = fragment;
		this.listItems = data;
		this.flag = 5;
	}

	// constructor called when clk on result of ADVANCED SEARCH
	public ListArrayAdapter(ListAdvancedSearchFragment fragment, ArrayList<UserProfile> data) {
		super(fragment.getActivity(), R.layout.listusers, data);		

		this.options = new DisplayImageOptions.Builder()
		.imageScaleType(ImageScaleType.EXACTLY)
		.bitmapConfig(Bitmap.Config.RGB_565)
		.showStubImage(R.drawable.ic_app_lesbian)
		.showImageForEmptyUri(R.drawable.ic_camera_gray)
		.showImageOnFail(R.drawable.ic_person_gray)
		.cacheOnDisc()
		.build();
		
		this.activity = fragment.getActivity();
		this.fragment = fragment;
		this.listItems = data;
		this.flag = 0;		
	}

	@Override	
	public View getView(int position, View convertView, ViewGroup parent) {
		View v = convertView;

		if (v == null) {
			LayoutInflater mInflater = LayoutInflater.from(getContext());
			// A row is inflated only when no recycled view is offered. A recycled row still
			// carries the previous item's text, background and visibility, which is why the steps
			// below set them again.
			v = mInflater.inflate(R.layout.listusers_row, null);
		}

		// Para marcar los items que seleccionamos
		RelativeLayout rl_root = (RelativeLayout) v.findViewById(R.id.root);

		// Both branches set a background, so a recycled row that was selected does not stay gray.
		if(this.selectedIds.contains(position)) {
			rl_root.setBackgroundResource(R.color.LightGray);
		}
		else {
			rl_root.setBackgroundResource(R.color.White);
		}
		
		// date it was visited -> UNIX -> normal date
		TextView date = (TextView) v.findViewById(R.id.TextView_VisitTime);
		// Hidden first so rows on screens other than visits never show a time left over on a
		// recycled view.
		date.setVisibility(View.GONE);
		
		// The stored seconds are multiplied by 1000 to get the milliseconds Date expects, e.g. 90
		// becomes 90000. The result is formatted in the device's default locale and time zone as
		// weekday, day, month and 24-hour time.
		if (this.flag == 3 || this.flag == 4) {
			// date it was visited -> UNIX -> normal date
	        long dateVisit = this.timeStamp.get(position) * 1000L;
			SimpleDateFormat sdf = new SimpleDateFormat("EEE, d MMM HH:mm", Locale.getDefault());
			String myDate = sdf.format(new Date(dateVisit));

			date.setText(myDate);
			date.setVisibility(View.VISIBLE);
			
		}
		
		// color -> STATUS
		int status = this.listItems.get(position).data.status;		

		ImageView colorStatusUser = (ImageView) v.findViewById(R.id.ImageView_Status);
		// Only status 0, 1 and 2 set a dot (blue, yellow, red); any other value sets no
		// background.
		switch (status) {
		case 0:
			colorStatusUser.setBackgroundResource(R.drawable.circle_blue);
			break;
		case 1:
			colorStatusUser.setBackgroundResource(R.drawable.circle_yellow);
			break;
		case 2:
			colorStatusUser.setBackgroundResource(R.drawable.circle_red);
			break;
		}

		// avatar
		ImageView avatar = (ImageView) v.findViewById(R.id.ImageView_General);
		// The literal no_avatar marks a profile without a picture. avatar must not be null,
		// because equals is called on it. Gender is compared with the localized gender_woman
		// string, so any other value gets the male placeholder.
		if (this.listItems.get(position).data.avatar.equals("no_avatar")){

			if (this.listItems.get(position).data.gender.equals(fragment.getResources().getString(R.string.gender_woman))){
				avatar.setImageResource(R.drawable.user_female_placeholder);
			}
			else{
				avatar.setImageResource(R.drawable.user_male_placeholder);
			}
		}
		else {
			// Otherwise the avatar file name is appended to a fixed image base URL and loaded
			// asynchronously with the options built in the constructor.
			imageLoader.displayImage("http://203.0.113.10/rivendel/user_images/" + this.listItems.get(position).data.avatar, avatar, this.options);
		}

		// name, age
		TextView username = (TextView) v.findViewById(R.id.TestView_UserRow_Username);
		username.setText(this.listItems.get(position).data.name + ", " +this.listItems.get(position).data.age);

		// location
		TextView location = (TextView) v.findViewById(R.id.TestView_UserRow_Location);
		TextView tv_distanceToMe = (TextView) v.findViewById(R.id.TextView_DistanceToME);

		int locationConfig = this.listItems.get(position).config.config.location_type;
		// This is a boxed Float, and the comparisons in cases 1 and 2 unbox it, so it must be
		// non-null for those location types.
		Float distanceKm = this.listItems.get(position).data.distance;

		// Formats with at most two decimals in the default locale, e.g. 3.456 becomes 3.46.
		// Grouping stays on, so 1234.5 becomes 1,234.5 in an English locale.
		DecimalFormat df = new DecimalFormat();
		df.setMaximumFractionDigits(2);

		String city = this.listItems.get(position).data.city;
		String state = this.listItems.get(position).data.state;
		
		// location_type picks how much is shown: 0 shows only the state, 1 shows the city with a
		// fixed text below 1 km, and 2 shows the city with exact meters below 1 km. Other values
		// set neither text.
		switch(locationConfig) {
		// state
		case 0:
			location.setText(state);
			tv_distanceToMe.setVisibility(View.GONE);
			break;
		// city		
		case 1:
			location.setText(city);
			tv_distanceToMe.setVisibility(View.VISIBLE);
			// only km
			if (distanceKm < 1) {
				tv_distanceToMe.setText(activity.getString(R.string.location_1km));
			}
			else {
				tv_distanceToMe.setText(df.format(distanceKm) + " " + activity.getString(R.string.location_more1km2));
			}
			
			break;
		// city with distance in meters below 1 km
		case 2:
			location.setText(city);
			tv_distanceToMe.setVisibility(View.VISIBLE);
			// only meters
			if (distanceKm < 1) {
				// Below 1 km the distance is shown in meters, e.g. 0.4567 km times 1000 gives
				// 456.7, followed by the meters label.
				tv_distanceToMe.setText(df.format(distanceKm*1000) + " " + activity.getString(R.string.location_meters));
			}
			// only km
			else {
				tv_distanceToMe.setText(df.format(distanceKm) + " " + activity.getString(R.string.location_more1km2));
			}
			break;
		}
		
		return v;
	}
}
