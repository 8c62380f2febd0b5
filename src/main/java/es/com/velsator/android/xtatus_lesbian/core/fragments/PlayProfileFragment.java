/*
 * Draws one profile page of the pager. It shows name and age, a location line chosen by the
 * profile's location_type, a circle colored by status, and a rounded photo, all sized from the
 * screen width. Both profiles arrive as arguments set by PlayPagerAdapter. The like button sends a
 * RelationshipsTask with the user's own guid and the liked guid, and the dislike button asks the
 * parent PlayFragment for the next profile. reloadMenu marks the shown user with i_like set to 1
 * in the local Users table and then calls the parent's reloadMenu, which advances the pager.
 */
package es.com.velsator.android.xtatus_lesbian.core.fragments;

import android.app.Activity;
import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.SimpleImageLoadingListener;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;

import es.com.velsator.android.xtatus_lesbian.core.R;
import es.com.velsator.android.xtatus_lesbian.core.auxiliar.Methods;
import es.com.velsator.android.xtatus_lesbian.core.database.SQLiteHelper;
import es.com.velsator.android.xtatus_lesbian.core.responseServer.UserProfile;
import es.com.velsator.android.xtatus_lesbian.core.server.RelationshipsTask;

import java.text.DecimalFormat;

/**************************************************************************************************************************************************
 ****************************************************  OJO CON LA LOCATION !!!!!!!  ***************************************************************
 *************************************************************************************************************************************************/
public class PlayProfileFragment extends Fragment {
	private static final String LOGTAG = "LogsAndroid";
	private PlayFragment.InterfacePlay interfacePlay;
	private UserProfile myProfile;
	private UserProfile userProfile;
	Activity activity;
	FragmentActivity fragmentActivity;
	private ImageLoader imageLoader;
	private DisplayImageOptions options;
	private RelativeLayout rl_mainProfile;
	private RelativeLayout rl_mainColorStatusUser;
	private ImageView iv_mainPhotoProfile;
	private TextView tv_mainUsername;
	private TextView tv_mainLocation;
	private TextView tv_mainDistanceToMe;
	/**
	 * Screen width in pixels. It is the base for both the circle size and the photo size.
	 */
	private int screenWidth;
	private int screenHeight;
	private ImageButton ib_like;
	private ImageButton ib_dontLike;
	SQLiteHelper usdbh;
	SQLiteDatabase db;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		activity = getActivity();
        fragmentActivity = getActivity();
        // Both argument keys must be present; PlayPagerAdapter.getItem sets them.
        userProfile = getArguments().getParcelable("userProfile");
        myProfile = getArguments().getParcelable("myProfile");
        imageLoader = ImageLoader.getInstance();
        // Placeholder image for the stub, empty and failed cases, a corner radius of 100, and
        // caching in memory and on disc.
        options = new DisplayImageOptions.Builder()
        .showStubImage(R.drawable.ic_app_lesbian)
        .showImageForEmptyUri(R.drawable.ic_app_lesbian)
        .showImageOnFail(R.drawable.ic_app_lesbian)
        .displayer(new RoundedBitmapDisplayer(100))
        .cacheInMemory()
        .cacheOnDisc()
        .build();

		View rootView = inflater.inflate(R.layout.play, container, false);
		//Relativelayout
		rl_mainProfile = (RelativeLayout) rootView.findViewById(R.id.RelativeLayout_MainProfile);
		rl_mainProfile.setVisibility(View.VISIBLE);
		//Textviews
		tv_mainUsername = (TextView) rootView.findViewById(R.id.MainTextView_Username);
		tv_mainLocation = (TextView) rootView.findViewById(R.id.MainTextView_LocationUser);
		tv_mainDistanceToMe = (TextView) rootView.findViewById(R.id.MainTextView_DistanceToME);
		//Imageview
		iv_mainPhotoProfile = (ImageView) rootView.findViewById(R.id.MainImageView_PhotoProfile);
		//RelativeLayout
		rl_mainColorStatusUser = (RelativeLayout) rootView.findViewById(R.id.MainRelativeLayout_ColorStatusUser);
		//Buttons
		ib_like = (ImageButton) rootView.findViewById(R.id.ImageButton_ILike);
		ib_dontLike = (ImageButton) rootView.findViewById(R.id.ImageButton_DontLike);

		//Obtenemos el tamaño de la pantalla
		DisplayMetrics metrics = new DisplayMetrics();
		// Fills metrics with the size of the default display.
		activity.getWindowManager().getDefaultDisplay().getMetrics(metrics);;
		screenWidth = metrics.widthPixels;
		screenHeight = metrics.heightPixels;
		
		// age was already filled in by PlayFragment.fillList.
		tv_mainUsername.setText(userProfile.data.name + ", "+userProfile.data.age);
        // location_type chooses how much location detail is shown.
        int locationConfig=userProfile.config.config.location_type;
        Float distanceKm = userProfile.data.distance;
        DecimalFormat df = new DecimalFormat();
        // At most two fraction digits, so a distance of 3.14159 shows as 3.14.
        df.setMaximumFractionDigits(2);
        switch (locationConfig)
            {
            // Type 0 shows only the state and hides the distance.
            case 0:
                tv_mainLocation.setText(userProfile.data.state);
                tv_mainDistanceToMe.setVisibility(View.GONE);
                break;
            // Type 1 shows the city. Any distance under 1 km gets a fixed text; otherwise it shows
            // the kilometers.
            case 1:
                tv_mainLocation.setText(userProfile.data.city);
                tv_mainDistanceToMe.setVisibility(View.VISIBLE);
                if (distanceKm < 1)
                    tv_mainDistanceToMe.setText(activity.getString(R.string.location_1km));
    			else
                    tv_mainDistanceToMe.setText(df.format(distanceKm) + " " + activity.getString(R.string.location_more1km2));
                break;
            // Type 2 shows the city. Under 1 km the distance is shown in meters, so 0.25 becomes
            // 250; otherwise it shows the kilometers.
            case 2:
                tv_mainLocation.setText(userProfile.data.city);
                tv_mainDistanceToMe.setVisibility(View.VISIBLE);
                if (distanceKm < 1)
                    tv_mainDistanceToMe.setText(df.format(distanceKm * 1000) + " " + activity.getString(R.string.location_meters));
    			else
                    tv_mainDistanceToMe.setText(df.format(distanceKm) + " " + activity.getString(R.string.location_more1km2));
                break;
            // Any other value leaves both text views as the layout defines them.
            default:
                break;
    		}

		//Obtenemos el valor para introducir el color, el alto y ancho es el mismo, estoy cortando el 1.3 obtenido de la diferencia
		rl_mainColorStatusUser.getLayoutParams().height = (int) (screenWidth / 1.3);
		rl_mainColorStatusUser.getLayoutParams().width = (int) (screenWidth / 1.3);
	    
	    // Status 0, 1 and 2 pick blue, yellow and red; any other value keeps the layout's
	    // background.
	    switch( userProfile.data.status )
	    	{
	    	case 0: rl_mainColorStatusUser.setBackgroundResource(R.drawable.circle_blue);
	    			break;
	    	case 1: rl_mainColorStatusUser.setBackgroundResource(R.drawable.circle_yellow);
	    			break;
	    	case 2: rl_mainColorStatusUser.setBackgroundResource(R.drawable.circle_red);
	    			break;
	    	}
	    
	    //Imageview
	    //Obtenemos el ancho y alto de la imagen, establecemos 1.4 de diferencia para que entre en el otro imageview
	    iv_mainPhotoProfile.getLayoutParams().height = (int) (screenWidth / 1.4);
	    iv_mainPhotoProfile.getLayoutParams().width = (int) (screenWidth / 1.4);

	    // no_avatar marks a profile without an uploaded photo, which gets a placeholder instead.
	    if(!userProfile.data.avatar.equals("no_avatar"))
	   	{
		    // The photo loads asynchronously. Only onLoadingComplete is overridden, so if loading
		    // fails, the image view stays as the layout set it.
		    imageLoader.loadImage("http://203.0.113.72/rivendel/user_images/" + userProfile.data.avatar,
                    new SimpleImageLoadingListener() {
                        @Override
                        public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage)
                            {
                            Bitmap userPhotoBitmap = loadedImage;
                            userPhotoBitmap = Methods.roundBitmap(userPhotoBitmap, activity);
                            iv_mainPhotoProfile.setImageBitmap(userPhotoBitmap);
    						}
    					}
                    );
	    	}
	    else
	   		{
	        // gender is compared with the localized Man string. Any other value, including another
	        // language's word, gets the female placeholder.
	        if(userProfile.data.gender.equals(getResources().getString(R.string.Man)))
	       		{
	        	Bitmap userPhotoBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.user_male_placeholder);
	        	userPhotoBitmap = Methods.roundBitmap(userPhotoBitmap,activity);
	        	iv_mainPhotoProfile.setImageBitmap(userPhotoBitmap);
	       		}
	        else
	        	{
	        	Bitmap userPhotoBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.user_female_placeholder);
	        	userPhotoBitmap = Methods.roundBitmap(userPhotoBitmap,activity);
	        	iv_mainPhotoProfile.setImageBitmap(userPhotoBitmap);
	        	}
	   		}

	    // Liking sends the user's own guid and the liked user's guid to the server.
	    ib_like.setOnClickListener(new View.OnClickListener()
                    {
                        public void onClick(View v)
                            {
                            RelationshipsTask followUser = new RelationshipsTask(PlayProfileFragment.this);
                            followUser.execute("http://api.example/rivendel/v2_les/endpoints/setUserLike.php",
                    				myProfile.data.guid,"likedUserGUID",userProfile.data.guid);
    						}
    					}
        );

	    ib_dontLike.setOnClickListener(new View.OnClickListener()
	    {
        	public void onClick(View v) 
		       	{  
        		// If the parent is not a PlayFragment, the caught cast leaves this null and the
        		// tap does nothing.
        		PlayFragment fragment = null;
	    		try {
	    			fragment = ((PlayFragment)getParentFragment());
	    		}catch(ClassCastException e){}
	    		if (fragment!=null)
    				fragment.nextProfile();  
        		}
	    	}
		);
		return rootView;
		}
	
	/**
	 * Writes the like locally first, then lets the parent advance to the next profile.
	 */
	public void reloadMenu()
		{
        usdbh = SQLiteHelper.getInstance(activity);
        db = usdbh.getWritableDatabase();
        ContentValues register  = new ContentValues();
        register.put("i_like", "1");
        // Update only: if there is no Users row with this guid, nothing changes locally, but the
        // parent still advances.
        db.update("Users", register, "guid=?", new String[]{userProfile.data.guid});
        db.close();
        usdbh.close();
        PlayFragment fragment = null;
        try {
            fragment = ((PlayFragment)getParentFragment());
        }catch(ClassCastException e){}
        if (fragment!=null)
            fragment.reloadMenu();
		}
	
	/**
	 * Called by PlayPagerAdapter.getItem before the page is returned.
	 */
	public void setInterfacePlay(PlayFragment.InterfacePlay interfacePlay) {
		this.interfacePlay = interfacePlay;
	}	
}
