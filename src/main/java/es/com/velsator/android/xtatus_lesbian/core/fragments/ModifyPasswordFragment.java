/*
 * Lets the user change the login password. The current password typed into the form is checked
 * against the one saved under "password" in the "loginPrefs" shared preferences, and the two new
 * fields must be filled and match. A valid entry starts a ModifyProfileTask that sends the new
 * value for the profile field "pPassword". The host must call setModifyPassword before
 * onActivityCreated runs, because setup calls that callback directly. When modifyPassword() is
 * later called, the value left in newPassword by the last accepted click is saved to the
 * preferences, the form is cleared and a confirmation dialog is shown.
 */
package es.com.velsator.android.xtatus_lesbian.core.fragments;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;

import es.com.velsator.android.xtatus_lesbian.core.R;
import es.com.velsator.android.xtatus_lesbian.core.activities.Home;
import es.com.velsator.android.xtatus_lesbian.core.auxiliar.Methods;
import es.com.velsator.android.xtatus_lesbian.core.auxiliar.MyDialogFragment;
import es.com.velsator.android.xtatus_lesbian.core.responseServer.UserProfile;
import es.com.velsator.android.xtatus_lesbian.core.server.ModifyProfileTask;

public class ModifyPasswordFragment extends Fragment {
	
	//Tag for log
	private static final String LOGTAG = "LogsAndroid";
	
	//Utils
	private SharedPreferences loginPreferences;
	/**
	 * Created once in onActivityCreated and reused by modifyPassword; it stays null until setup
	 * has run.
	 */
	private SharedPreferences.Editor loginPrefsEditor;
	
	//UI
	 private EditText et_currentPassword;
	 private EditText et_newPassword;
	 private EditText et_repeatNewPassword;
	 private Button btn_modifyPassword;
	 
	//Fragment activities
	Activity activity;
	FragmentActivity fragmentActivity;
			
	//Variables
	private UserProfile myProfile;
	/**
	 * Read once from preferences at setup and compared with the typed current password; it is ""
	 * when nothing is saved under "password".
	 */
	private String myPassword;
	/**
	 * Kept as a field rather than a local so that modifyPassword can store the value captured by
	 * the last click, after the text fields have been cleared.
	 */
	private String newPassword="";
	private String repeatNewPassword="";
	private String currentPassword;
	
	//Interface
	private ModifyPassword modifyPassword;
	
	//Methods
	Methods methods = new Methods();
	
	/*
	 * Interface with activity.
	 */
	public interface ModifyPassword {
		public void buttonsActionBarModifyPassword();
		public void goSettings();
	}
	
	public View onCreateView (LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState){		
		return inflater.inflate(R.layout.modify_password, container, false);
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		// All setup, including finding the views and attaching the click listener, runs only when
		// there is no saved state.
		if (savedInstanceState == null) {
			//Activities
			activity = getActivity();
			fragmentActivity = getActivity();
			
			//Profile from the activity
			if (activity instanceof Home){
				myProfile = ((Home)activity).getMyProfile();
			}

			//Init preferences
			loginPreferences = activity.getSharedPreferences("loginPrefs", Activity.MODE_PRIVATE);
			loginPrefsEditor = loginPreferences.edit();
			
			//Show buttons in ActionBar
			modifyPassword.buttonsActionBarModifyPassword();
			
			//UI
			et_currentPassword = (EditText) getView().findViewById(R.id.EditText_CurrentPasswor);
			et_newPassword = (EditText) getView().findViewById(R.id.EditText_NewPassword);
			et_repeatNewPassword = (EditText) getView().findViewById(R.id.EditText_RepeatNewPassword);
			btn_modifyPassword = (Button) getView().findViewById(R.id.Button_ModifyPassword);
			
			//Other variables
			myPassword = loginPreferences.getString("password","");
			
			//Modify password
		    btn_modifyPassword.setOnClickListener(new Button.OnClickListener() {

				public void onClick(View v) {
					currentPassword=et_currentPassword.getText().toString();
					newPassword=et_newPassword.getText().toString();
					repeatNewPassword=et_repeatNewPassword.getText().toString();
					// Checks run in a fixed order: current password, then empty new fields, then a
					// mismatch. The first failing check shows its dialog and nothing is sent.
					// Example: the current password matches, new is "abc" and repeat is "abd", so
					// the mismatch dialog is shown.
					if(!currentPassword.equals(myPassword)){ 
						//Error, the current password isn't correct
		                MyDialogFragment dialog_general = MyDialogFragment.newInstance(3, getString(R.string.dialog_error), 
		                		getString(R.string.dialog_incorrectPassword));
		                dialog_general.show(getActivity().getSupportFragmentManager(), "dialog_general");
					}else{
						// Only the two new fields are tested for emptiness; the current field is
						// tested solely by equality above.
						if( newPassword.equals("") || repeatNewPassword.equals("") ){
							//Error, empty fields
			                MyDialogFragment dialog_general = MyDialogFragment.newInstance(3, getString(R.string.dialog_error), 
			                		getString(R.string.dialog_emptyFields));
			                dialog_general.show(getActivity().getSupportFragmentManager(), "dialog_general");
						}else{
								if(newPassword.equals(repeatNewPassword)){
									//Ok, the passwords are correct.
									ModifyProfileTask editPassword = new ModifyProfileTask(ModifyPasswordFragment.this);
									// The four task arguments are the endpoint, the user guid, the
									// field name and the new value; the fragment itself goes to
									// the task's constructor.
									editPassword.execute("https://www.service.example/rivendel/v2_les/endpoints/setValueForProfileField.php",myProfile.data.guid, "pPassword",newPassword);
								}else{
									//Error, the new passwords is not the same
					                MyDialogFragment dialog_general = MyDialogFragment.newInstance(3, getString(R.string.dialog_error), 
					                		getString(R.string.dialog_repeatPassword));
					                dialog_general.show(getActivity().getSupportFragmentManager(), "dialog_general");
								}
						}
					}
				}		    	
		    });
		}
	}

	
	//Change password
	public void modifyPassword(){
		//Reset text
		et_currentPassword.setText("");
		// The fields are cleared before the value is stored, which is why the stored value comes
		// from newPassword and not from the emptied field.
		et_newPassword.setText("");
		et_repeatNewPassword.setText("");
				
		//Store the new password in the preferences
		loginPrefsEditor.putString("password", newPassword);
		// commit writes synchronously, so the next read of "password" returns the new value.
		loginPrefsEditor.commit();
		
		// Hide keyboard
		InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(et_repeatNewPassword.getWindowToken(), 0);
				
		//Confirmation
        MyDialogFragment dialog_general = MyDialogFragment.newInstance(24, getString(R.string.dialog_notification), 
        		getString(R.string.dialog_passwordChanged));
        dialog_general.show(getActivity().getSupportFragmentManager(), "dialog_general");		
	}
	
	//Other methods
	public void goSettings(){
		// Forwards to the host callback; the fragment does no navigation of its own.
		modifyPassword.goSettings();
	}

	/**
	 * Must be called before onActivityCreated, otherwise the callback used during setup is null.
	 */
	public void setModifyPassword(ModifyPassword modifyPassword) {
		this.modifyPassword = modifyPassword;
	}
}
