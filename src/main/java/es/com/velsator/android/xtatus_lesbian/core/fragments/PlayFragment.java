/*
 * Shows other users' profiles as pages of a swipeable pager, fetched from the server in batches by
 * PlayTask and handed back through fillList. fillList saves each received profile and its images
 * into the local Users and Images tables, fills in display fields on the profile objects, and then
 * builds a fresh pager adapter over list_play. nextProfile and reloadMenu share the count cursor
 * with getProfile. When the cursor reaches the list size, offset grows by that size and the next
 * batch is requested. setInterfacePlay must be called before onActivityCreated, because that
 * method and every page use interfacePlay.
 */
package es.com.velsator.android.xtatus_lesbian.core.fragments;

import android.app.Activity;
import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import es.com.velsator.android.xtatus_lesbian.core.R;
import es.com.velsator.android.xtatus_lesbian.core.activities.Home;
import es.com.velsator.android.xtatus_lesbian.core.auxiliar.CustomViewPager;
import es.com.velsator.android.xtatus_lesbian.core.auxiliar.Methods;
import es.com.velsator.android.xtatus_lesbian.core.database.SQLiteHelper;
import es.com.velsator.android.xtatus_lesbian.core.responseServer.UserProfile;
import es.com.velsator.android.xtatus_lesbian.core.server.PlayTask;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**************************************************************************************************************************************************
 ****************************************************  OJO CON LA LOCATION !!!!!!!  ***************************************************************
 *************************************************************************************************************************************************/
public class PlayFragment extends Fragment{
    // Debugging
	private static final String LOGTAG = "LogsAndroid";
	/**
	 * Host callbacks for the action bar and menu; the adapter also passes this object to every
	 * page fragment it creates.
	 */
	private InterfacePlay interfacePlay;
	/**
	 * The current user's profile, taken from Home. Its guid identifies the requester on every
	 * batch request, and each page receives it as an argument.
	 */
	private UserProfile myProfile;
	/**
	 * Backing data for the pager. fillList clears it each time, so it holds only the latest batch.
	 */
	private List<UserProfile> list_play = new ArrayList<UserProfile>();
	/**
	 * Index of the page now shown. nextProfile and reloadMenu advance it, and getProfile reads it.
	 */
	private int count = 0;
	// Profiles fetched so far: where the next page starts
	private int offset = 0;
	Activity activity;
	FragmentActivity fragmentActivity;
	/**
	 * fillList reassigns these handles and closes them once per received profile.
	 */
	SQLiteHelper usdbh;
	SQLiteDatabase db;
	private CustomViewPager mViewPager;
	private TextView tv_emptyList;
	private ImageView iv_emptyList;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Only inflates the layout here; the view lookups wait for onActivityCreated, when getView
		// returns this layout.
		View rootView = inflater.inflate(R.layout.listusers_play, container, false);
		return rootView;
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Setup and the first request run only on a fresh start. When saved state exists, none of
		// the fields below are set and no request is sent.
		if (savedInstanceState == null) 
		{
			activity = getActivity();
			fragmentActivity = getActivity();
			//Sacamos el perfil del usuario para pedir su lista de usuarios
			if(activity instanceof Home)
			{
				// Home is the only host type that supplies the user's profile. The request below
				// reads its guid.
				myProfile = ((Home)activity).getMyProfile();
			}
			mViewPager = (CustomViewPager) getView().findViewById(R.id.pager);
			tv_emptyList = (TextView) getView().findViewById(R.id.TextView_EmptyList);
			iv_emptyList = (ImageView) getView().findViewById(R.id.ImageView_EmptyList);
			// Needs interfacePlay, so setInterfacePlay must already have been called.
			interfacePlay.buttonsActionBarPlayMeetings();

			// The first batch starts at offset 0, and its results come back through fillList.
			PlayTask listUsers = new PlayTask(this);
			listUsers.execute("http://api.example/rivendel/v2_les/endpoints/games/getPeopleForMeetings.php",
                               "userGUID",myProfile.data.guid, 
                               "currentOffset","0");
		}
	}

    //Rellenamos el flujo de datos
    public void fillList(List<UserProfile> results)
            {
		// Cleared before the size check, so an empty result leaves the pager with zero pages.
		list_play.clear();
        if (results.size()!=0)
            {
    		tv_emptyList.setVisibility(View.GONE);
    		iv_emptyList.setVisibility(View.GONE);
    		mViewPager.setVisibility(View.VISIBLE);
    		for (int x = 0;x<results.size(); x++)
                {
                // The database is opened here for each profile and closed at the end of the same
                // iteration.
                usdbh = SQLiteHelper.getInstance(activity);
                db = usdbh.getWritableDatabase();
                ContentValues register  = new ContentValues();
                register.put("name", results.get(x).data.name);
                register.put("avatar", results.get(x).data.avatar);
                register.put("is_logged", results.get(x).data.isLogged);
                register.put("status", results.get(x).data.status);
                register.put("location", results.get(x).data.location);
                register.put("city", results.get(x).data.city);
                register.put("state", results.get(x).data.state);
                register.put("distance", results.get(x).data.distance);
                SimpleDateFormat sdf = new SimpleDateFormat("dd-MM-yyyy", Locale.getDefault());
                // The server timestamp is in seconds, so it is multiplied by 1000 to get the
                // milliseconds that Date expects. It is stored as dd-MM-yyyy text.
                register.put("dateSubscription", sdf.format(new Date(results.get(x).data.timestamp * 1000L)));
                register.put("email", results.get(x).data.email);
                register.put("language", results.get(x).data.language);
                register.put("gender", results.get(x).data.gender);
                register.put("searching", results.get(x).data.searching);
                // birthdate is also in seconds and is converted to milliseconds before the age is
                // calculated.
                register.put("age", Methods.calculateMyAge(results.get(x).data.birthdate * 1000L));
                register.put("is_active", results.get(x).data.isActive);
                register.put("lastLogin", results.get(x).data.lastLogin);
                register.put("is_online", results.get(x).data.isOnline);
                register.put("is_premium", results.get(x).data.isPremium);
                register.put("aboutMe", results.get(x).profile.aboutMe.aboutMe);
                register.put("orientation", results.get(x).profile.aboutMe.orientation);
                register.put("complexion", results.get(x).profile.physical.complexion);
                // Every apostrophe becomes a dot, so 5'6 is stored as 5.6.
                register.put("height", results.get(x).profile.physical.height.replaceAll("'","."));
                register.put("weight", results.get(x).profile.physical.weight);
                register.put("eyeColor", results.get(x).profile.physical.eyeColor);
                register.put("hairColor", results.get(x).profile.physical.hairColor);
                register.put("drinker", results.get(x).profile.habits.drinker);
                register.put("smoker", results.get(x).profile.habits.smoker);
                // Cuts the first and last characters from the toString text, so a collection
                // printed as [a, b] is stored as a, b, and an empty one as an empty string.
                register.put("hobbies", results.get(x).profile.habits.hobbies.toString().substring(1,results.get(x).profile.habits.hobbies.toString().length()-1));
                register.put("dwelling", results.get(x).profile.familiar.dwelling);
                register.put("offspring", results.get(x).profile.familiar.offspring);
                register.put("relationship", results.get(x).profile.familiar.relationship);
                register.put("languages", results.get(x).profile.familiar.languages.toString().substring(1,results.get(x).profile.familiar.languages.toString().length()-1));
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

                // Only an update. If there is no Users row with this guid, this profile's fields
                // are not written, while its images below are still saved.
                db.update("Users", register, "guid=?", new String[]{results.get(x).data.guid});
    			for (int y = 0;y<results.get(x).images.images.size();y++)
                    {
                    ContentValues registerImage  = new ContentValues();
                    registerImage.put("guid_owner", results.get(x).data.guid);
                    registerImage.put("filename", results.get(x).images.images.get(y).filename);
                    registerImage.put("is_avatar", results.get(x).images.images.get(y).isAvatar);
                    registerImage.put("is_public", results.get(x).images.images.get(y).isPublic);
                    // update returns the number of rows that matched. Zero means the image is new,
                    // so it is inserted with its guid_image added. In effect, this is an upsert
                    // keyed by guid_image.
                    int existsImage = db.update("Images", registerImage, "guid_image=?", new String[]{results.get(x).images.images.get(y).guid_image});
                    if (existsImage == 0)
                        {
                        registerImage.put("guid_image", results.get(x).images.images.get(y).guid_image);
                        db.insert("Images", null, registerImage);
    					}
    				}
                // Closed at the end of each profile; the next iteration reopens it through
                // getInstance.
                db.close();
                usdbh.close();
                // Applies the same conversions to the in-memory objects, so the pages can show
                // formatted values without reading the database again.
                results.get(x).data.dateSubscription=sdf.format(new Date(results.get(x).data.timestamp * 1000L));
                results.get(x).data.age = Methods.calculateMyAge(results.get(x).data.birthdate * 1000L);
                results.get(x).profile.physical.height=results.get(x).profile.physical.height.replaceAll("'",".");
                results.get(x).profile.habits.hobbies_string=results.get(x).profile.habits.hobbies.toString().substring(1,results.get(x).profile.habits.hobbies.toString().length()-1);
                results.get(x).profile.familiar.languages_string=results.get(x).profile.familiar.languages.toString().substring(1,results.get(x).profile.familiar.languages.toString().length()-1);
	    		}
    		// These are the same objects that were just written to the database, now carrying the
    		// derived fields.
    		list_play.addAll(results);
    		}
		else
			{
			// Empty batch: the pager is hidden and the no-results text and icon are shown instead.
			mViewPager.setVisibility(View.GONE);
			tv_emptyList.setVisibility(View.VISIBLE);
			tv_emptyList.setText(activity.getString(R.string.no_xtaters));
			iv_emptyList.setVisibility(View.VISIBLE);
			iv_emptyList.setImageResource(R.drawable.ic_yesno_white);
			}
		// A new adapter is built on every call, so the pager starts again at page 0. nextProfile
		// and reloadMenu reset count to 0 before each request, which keeps count in step with the
		// pager.
		PlayPagerAdapter mSectionsPagerAdapter = new PlayPagerAdapter(getChildFragmentManager());
		mViewPager.setAdapter(mSectionsPagerAdapter);
		}
	
	/**
	 * Advances one page and requests the next batch when the end is reached. With 5 profiles and
	 * count 4, count becomes 5, which equals the size. count then resets to 0, offset grows by 5,
	 * and the next request asks from offset 5.
	 */
	public void nextProfile()
		{
		count = count + 1;
		mViewPager.setCurrentItem(count, true);
		if (count == list_play.size())
			{
			count = 0;
			offset = offset + list_play.size();
			//pedir más
			PlayTask listUsers = new PlayTask(this);
			listUsers.execute("http://api.example/rivendel/v2_les/endpoints/games/getPeopleForMeetings.php",
                               "userGUID",myProfile.data.guid, 
                               "currentOffset",""+offset);
			}
		}
	
	//Vista para la clase padre
	public UserProfile getProfile()
		{
		// Uses the shared cursor, so it returns the profile whose page nextProfile or reloadMenu
		// moved to most recently.
		return list_play.get(count);
		}
		
	/**
	 * Notifies the host first, then advances exactly as nextProfile does, including the batch
	 * request at the end of the list.
	 */
	public void reloadMenu()
		{
		interfacePlay.reloadMenu();
		count = count + 1;
		mViewPager.setCurrentItem(count, true);
		if (count == list_play.size())
			{
			count = 0;
			offset = offset + list_play.size();
			//pedir más
			PlayTask listUsers = new PlayTask(this);
			listUsers.execute("http://api.example/rivendel/v2_les/endpoints/games/getPeopleForMeetings.php",
                               "userGUID",myProfile.data.guid, 
                               "currentOffset",""+offset);
			}
		}
		
	/**
	 * Must be set before the fragment reaches onActivityCreated; the same object is also handed to
	 * each page.
	 */
	public void setInterfacePlay(InterfacePlay interfacePlay) {
		this.interfacePlay = interfacePlay;
	}
	
	//Interfaz para el menu
	public interface InterfacePlay{
		/**
		 * Called once, when the fragment is first set up.
		 */
		public void buttonsActionBarPlayMeetings();
		/**
		 * Called each time this fragment's reloadMenu runs, before the pager advances.
		 */
		public void reloadMenu();
	}	
	
	/**
	 * Creates page fragments on demand from list_play. A state pager adapter may destroy pages
	 * that are off screen and recreate them through getItem.
	 */
	public class PlayPagerAdapter extends FragmentStatePagerAdapter 
		{
		
		public PlayPagerAdapter(FragmentManager fm) 
			{
			super(fm);
			}

        @Override
        public Fragment getItem(int position)
            {
			// Each page gets both profiles as parcelable arguments and the callbacks through a
			// setter, so it depends on no shared state of its own.
			PlayProfileFragment fragmentPlayProfile = new PlayProfileFragment();
			fragmentPlayProfile.setInterfacePlay(interfacePlay);
            Bundle argsToday = new Bundle();
            // position runs from 0 to getCount minus 1, so it indexes list_play directly.
            argsToday.putParcelable("userProfile",list_play.get(position));
            argsToday.putParcelable("myProfile",myProfile);
            fragmentPlayProfile.setArguments(argsToday);
			return fragmentPlayProfile;
			}

		@Override
		public int getCount() {
			// Pages match the current batch, and there are none when the batch was empty.
			return list_play.size();
			}

		}
	}
