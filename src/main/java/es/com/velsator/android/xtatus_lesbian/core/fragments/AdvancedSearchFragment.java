/*
 * Hosts a two-page swipe view for advanced search: page 0 is the filter form
 * (AdvancedSearchParamsFragment) and page 1 is the name search (AdvancedSearchNameFragment). The
 * pager adapter records each page it builds in registeredFragments. setTitle and changeStatus use
 * that record to pass dialog results to the page-0 form, and getSearch asks whichever page is
 * showing for its query string. The activity must pass in an ActionBarAdvancedSearch through
 * setActionBarAdvancedSearch before onActivityCreated, which calls it once the pager is found.
 */
package es.com.velsator.android.xtatus_lesbian.core.fragments;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import es.com.velsator.android.xtatus_lesbian.core.R;
import es.com.velsator.android.xtatus_lesbian.core.activities.Home;
import es.com.velsator.android.xtatus_lesbian.core.responseServer.UserProfile;

public class AdvancedSearchFragment extends Fragment {
	
	//Strings
	private static final String LOGTAG = "LogsAndroid";  //Para poder hacer logs
	
	//Layout objects
	private ViewPager mViewPager;
	private ActionBarAdvancedSearch actionBarAdvancedSearch; //Interface to pass information to the activity

	
	//Control variables
	public View rootView = null; //Inflated view
	
	//Other objects
    Activity activity;
    FragmentActivity fragmentActivity;
    UserProfile myProfile;
    private SectionsPagerAdapterAdvancedSearch mSectionsPagerAdapter;
    /**
     * Keyed by pager position and filled only by getItem, so a position reads null until the
     * adapter has built that page.
     */
    private SparseArray<Fragment> registeredFragments = new SparseArray<Fragment>();

	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.advancedserach_swipetabs, container, false);
		return rootView;
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Setup runs only on first creation; when restoring from saved state none of these fields
		// are assigned here.
		if (savedInstanceState == null){
	    	// Activity
	        activity = getActivity();
	        fragmentActivity = getActivity();
	       	//Get profile data
	       	if(activity instanceof Home)
	       		myProfile = ((Home)activity).getMyProfile();
	    	
	    	//Init layout objects
			mViewPager = (ViewPager) getView().findViewById(R.id.pager);
			// Lets the activity set up its action bar buttons; the listener must already be set,
			// or this call fails.
			actionBarAdvancedSearch.buttonsActionBarAdvancedSearch();
		
	        // Uses the child manager so the pages belong to this fragment rather than to the
	        // activity.
	        mSectionsPagerAdapter = new SectionsPagerAdapterAdvancedSearch(getChildFragmentManager());		
	        mViewPager.setAdapter(mSectionsPagerAdapter);
		} 
	}
		
	public void setActionBarAdvancedSearch(ActionBarAdvancedSearch actionBarAdvancedSearch){
		this.actionBarAdvancedSearch = actionBarAdvancedSearch;
	}	
	 
	/**
	 * Passes a picked value to the filter form on page 0, whatever page is showing; it does
	 * nothing if that page has not been built. flagEdit chooses which search key is written (see
	 * AdvancedSearchParamsFragment.setTitle).
	 */
	public void setTitle(int flagEdit, String newField, String newFieldGUID,  TextView tv_data){
		
		try{
			AdvancedSearchParamsFragment fragment_asparams = (AdvancedSearchParamsFragment)mSectionsPagerAdapter.getRegisteredFragment(0); //Params Fragment

			if(fragment_asparams != null)
        			fragment_asparams.setTitle(flagEdit, newField, newFieldGUID, tv_data);
		}catch(ClassCastException e){
			
		}			
	}
	
	public void changeStatus(int item, TextView tv_data){
		try{
			AdvancedSearchParamsFragment fragment_asparams = (AdvancedSearchParamsFragment)mSectionsPagerAdapter.getRegisteredFragment(0); //Params Fragment
        	
        	if(fragment_asparams != null)
                fragment_asparams.changeStatus(item, tv_data);
		}catch(ClassCastException e){
		}
	}
	
	/**
	 * Returns the query of the page on screen: JSON text from the filter form at position 0, the
	 * plain name text at position 1, or null if that page is not registered.
	 */
	public String getSearch(){
		String search = null;
		try{
			//SWITCH BETWEEN THE FRAGMENTS
			AdvancedSearchParamsFragment fragment_asparams = (AdvancedSearchParamsFragment)mSectionsPagerAdapter.getRegisteredFragment(mViewPager.getCurrentItem());

			if(fragment_asparams != null)
				search = fragment_asparams.getSearch();
		}catch(ClassCastException e){
			// The cast above fails when the name page is showing, so the same entry is cast again
			// as that type.
			try{
				AdvancedSearchNameFragment fragment_asparams = (AdvancedSearchNameFragment)mSectionsPagerAdapter.getRegisteredFragment(mViewPager.getCurrentItem());
				if(fragment_asparams != null)
					search = fragment_asparams.getSearch();
			}catch(ClassCastException e1){
			}
		}
		return search;
	}
	
	/************************************* ADAPTER *************************************/
	public class SectionsPagerAdapterAdvancedSearch extends FragmentPagerAdapter {

        public SectionsPagerAdapterAdvancedSearch(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            // Positions other than 0 and 1 yield an empty, unregistered fragment; getCount of 2
            // keeps the pager from asking for them.
            Fragment fragment = new Fragment();
        	switch (position){
        		case 0:{
                    fragment = new AdvancedSearchParamsFragment();
                    registeredFragments.put(position, fragment);
        			break;
        		}
        		case 1:{
                    fragment = new AdvancedSearchNameFragment();
                    registeredFragments.put(position, fragment);
        			break;
        		}
        		default:
        			break;
        	}
           return fragment;
        }

        @Override
        public int getCount() {
            return 2;
        }

        @Override
        public CharSequence getPageTitle(int position) {
        	String pageTitle = null;
            switch (position) {
            	case 0:
            		pageTitle = AdvancedSearchFragment.this.getString(R.string.search_params);
            		break;
            	case 1:
            		pageTitle = AdvancedSearchFragment.this.getString(R.string.search_name);
            		break;
            	default:
            		break;
            }
            return pageTitle;
        }
        
        public Fragment getRegisteredFragment(int position){
        	return registeredFragments.get(position);
        }
    }
	
	/*
	 * Interfaces being implemented
	 */
	public interface ActionBarAdvancedSearch
	{
	    /**
	     * Implemented by the host activity to draw the action bar buttons for this screen.
	     */
	    void buttonsActionBarAdvancedSearch(); 
	}
}
