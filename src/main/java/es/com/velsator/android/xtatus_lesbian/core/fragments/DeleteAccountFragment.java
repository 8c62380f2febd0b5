/*
 * Shows a screen with one button; pressing it only opens a confirmation dialog and sends nothing
 * to the server. desactivateAccount starts a LogoutTask with the current user's guid, and
 * confirmDesactivateAccount opens Login and finishes the host activity. setDeleteAccount must be
 * called before onActivityCreated, because that step calls the listener without a null check. The
 * profile is only read when the host is a Home, so desactivateAccount needs a Home host.
 */
package es.com.velsator.android.xtatus_lesbian.core.fragments;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import es.com.velsator.android.xtatus_lesbian.core.Login;
import es.com.velsator.android.xtatus_lesbian.core.R;
import es.com.velsator.android.xtatus_lesbian.core.activities.Home;
import es.com.velsator.android.xtatus_lesbian.core.auxiliar.MyDialogFragment;
import es.com.velsator.android.xtatus_lesbian.core.responseServer.UserProfile;
import es.com.velsator.android.xtatus_lesbian.core.server.LogoutTask;

public class DeleteAccountFragment extends Fragment {

	/**
	 * Host callback that sets up the action-bar buttons for this screen; it is used once, during
	 * onActivityCreated.
	 */
	private DeleteAccount deleteAccount;
	private Button btn_deleteAccount;
	
	Activity activity;
	FragmentActivity fragmentActivity;
	
	/**
	 * Profile taken from a Home host; desactivateAccount sends its data.guid.
	 */
	private UserProfile myProfile;
	
	public interface DeleteAccount {
		public void buttonsActionBarDeleteAccount();
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return inflater.inflate(R.layout.delete_account, container, false);
	}
	
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Setup runs only on a fresh creation; when a saved state bundle exists, activity,
        // myProfile and the button listener stay unset in this instance.
        if (savedInstanceState == null) {
        	activity = getActivity();
        	fragmentActivity = getActivity();
        	if (activity instanceof Home) {
        		myProfile = ((Home)activity).getMyProfile();
        	}
        	
	        //Set up the action bar buttons:
	        deleteAccount.buttonsActionBarDeleteAccount();
	        
	        //"Delete Account"
	        btn_deleteAccount = (Button) getView().findViewById(R.id.Btn_DeleteAccount);
	        btn_deleteAccount.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Builds the dialog with a notification title and a confirmation message; the
					// account request itself is sent by desactivateAccount.
					MyDialogFragment dialog_general = MyDialogFragment.newInstance(7, getString(R.string.dialog_notification), getString(R.string.dialog_confirmDeleteAcoubt));
					dialog_general.show(fragmentActivity.getSupportFragmentManager(), "dialog_general");
				}
	        });
	        
        }
    }
    
    /***
     * SENDER TO SERVER
     */
    public void desactivateAccount() {
    	// The task is given this fragment, and execute receives two arguments: the endpoint and
    	// the user's guid.
    	LogoutTask desactivateProcess = new LogoutTask(DeleteAccountFragment.this);
    	desactivateProcess.execute("http://www.server.example/rivendel/v2_les/endpoints/setUserInactive.php", myProfile.data.guid);
    }
    
    /***
     * OBTAINS RESULT FROM SERVER
     */
    public void confirmDesactivateAccount() {
    	// Login is started before the host is finished, so the back button does not return to the
    	// screen being left.
    	Intent intent_start = new Intent(activity, Login.class);
    	startActivity(intent_start);
    	activity.finish();
    }
    
    /***
     * AUXILIAR METHODS
     */
    public void setDeleteAccount(DeleteAccount deleteAccount) {
    	// Must be called before onActivityCreated, which calls this listener unchecked.
    	this.deleteAccount = deleteAccount;
    }
    
}
