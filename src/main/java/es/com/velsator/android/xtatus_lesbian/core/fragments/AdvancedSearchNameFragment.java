/*
 * Shows a single text box for searching by name, with a button that empties it. getSearch hides
 * the soft keyboard and returns the typed text. It reads activity and et_searchName, which are set
 * in onActivityCreated, so it works only after that setup has run.
 */
package es.com.velsator.android.xtatus_lesbian.core.fragments;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;

import es.com.velsator.android.xtatus_lesbian.core.R;
import es.com.velsator.android.xtatus_lesbian.core.activities.Home;
import es.com.velsator.android.xtatus_lesbian.core.responseServer.UserProfile;

public class AdvancedSearchNameFragment extends Fragment {
	
	//Strings
	private static final String LOGTAG = "LogsAndroid";  //Para poder hacer logs
	
	//Layout objects
	private Button btn_deleteName;
	private EditText et_searchName;
	
	//Other objects
    Activity activity;
    FragmentActivity fragmentActivity;
    UserProfile myProfile;

	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.advancedsearch_name, container, false);
		return rootView;
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// The views and the clear button are wired only on first creation, not when restoring from
		// saved state.
		if (savedInstanceState == null){
	    	// Activity
	        activity = getActivity();
	       	// Pans the window instead of resizing it when the keyboard opens, so the layout keeps
	       	// its size.
	       	activity.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
	        fragmentActivity = getActivity();
	        
	        //Init layout objects
			btn_deleteName = (Button) getView().findViewById(R.id.Button_DeleteName);
			et_searchName = (EditText) getView().findViewById(R.id.EditText_SearchName);
	       	//Get profile data
	       	if(activity instanceof Home)
	       		myProfile = ((Home)activity).getMyProfile();

			
			btn_deleteName.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v)
				{
					et_searchName.setText("");
				}
			});
		}
	}
	
	/**
	 * Returns an empty string, not null, when the box is blank or has been cleared by the button.
	 */
	public String getSearch(){		
		//Close keyboard
		InputMethodManager imm = (InputMethodManager) activity.getSystemService(Activity.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(et_searchName.getWindowToken(), 0);
			
		return et_searchName.getText().toString();
	}
}
