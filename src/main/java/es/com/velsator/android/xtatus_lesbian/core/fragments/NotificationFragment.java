/*
 * Shows six toggles for push-notification settings and keeps them in step with the server and the
 * local "loginPrefs" preferences. onActivityCreated reads each current value from the host's
 * profile and sets the matching toggle, with 0 meaning off and any other value on. It then
 * attaches the listeners. Each change starts a SetConfigurationTask carrying the fragment, a code
 * from 25 to 30 and the new value 1 or 0, and sends the config field name and value as a string.
 * refreshConfiguration takes the same code and value pair, updates the matching profile setter and
 * stores the value under the matching preference key. The host must call setNotification before
 * onActivityCreated runs.
 */
package es.com.velsator.android.xtatus_lesbian.core.fragments;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.ToggleButton;

import es.com.velsator.android.xtatus_lesbian.core.R;
import es.com.velsator.android.xtatus_lesbian.core.activities.Home;
import es.com.velsator.android.xtatus_lesbian.core.responseServer.UserProfile;
import es.com.velsator.android.xtatus_lesbian.core.server.SetConfigurationTask;

public class NotificationFragment extends Fragment {
	
	//Tag for log
	private static final String LOGTAG = "LogsAndroid";
	
	//Utils
	private SharedPreferences loginPreferences;
	/**
	 * Created once during setup and shared by every case of refreshConfiguration.
	 */
	private SharedPreferences.Editor loginPrefsEditor;
	
	//UI
	 ToggleButton tb_chats,tb_msgs,tb_liked,tb_photos,tb_auth,tb_visits;
	 
	//Fragment activities
	Activity activity;
	FragmentActivity fragmentActivity;
			
	//Variables
	private UserProfile myProfile;
	
	//Interface
	private Notification notification;
	
	/*
	 * Interface with activity.
	 */
	public interface Notification {
		public void buttonsActionBarNotificationPush();
	}
	
	public View onCreateView (LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState){		
		return inflater.inflate(R.layout.notification, container, false);
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		// Preferences, views, initial states and listeners are set up only when there is no saved
		// state.
		if (savedInstanceState == null) {
			//Activities
			activity = getActivity();
			fragmentActivity = getActivity();
			
			//Profile from the activity
			if (activity instanceof Home){
				myProfile = ((Home)activity).getMyProfile();
			}

			//Show buttons in ActionBar
			notification.buttonsActionBarNotificationPush();

			//Preferences
			loginPreferences = getActivity().getSharedPreferences(
					"loginPrefs", Activity.MODE_PRIVATE);
			loginPrefsEditor = loginPreferences.edit();
			
			//UI
			tb_chats = (ToggleButton) getView().findViewById(R.id.Togglebutton_newChats);
			tb_msgs = (ToggleButton) getView().findViewById(R.id.Togglebutton_newMsgs);
			tb_liked = (ToggleButton) getView().findViewById(R.id.Togglebutton_newLiked);
			tb_photos = (ToggleButton) getView().findViewById(R.id.Togglebutton_newPhotos);
			tb_auth = (ToggleButton) getView().findViewById(R.id.Togglebutton_newAuth);
			tb_visits = (ToggleButton) getView().findViewById(R.id.Togglebutton_newVisits);
			
			//Init values ToggleButtons
			if(myProfile.config.config.push_chats==0){
				tb_chats.setChecked(false);
			}else{
				tb_chats.setChecked(true);
			}
			if(myProfile.config.config.push_messages==0){
				tb_msgs.setChecked(false);
			}else{
				tb_msgs.setChecked(true);
			}
			if(myProfile.config.config.push_likedbys==0){
				tb_liked.setChecked(false);
			}else{
				tb_liked.setChecked(true);
			}
			// tb_photos follows push_auth_response and is paired with code 29, while tb_auth below
			// follows push_auth with code 28.
			if(myProfile.config.config.push_auth_response==0){
				tb_photos.setChecked(false);
			}else{
				tb_photos.setChecked(true);
			}
			if(myProfile.config.config.push_auth==0){
				tb_auth.setChecked(false);
			}else{
				tb_auth.setChecked(true);
			}
			if(myProfile.config.config.push_visits==0){
				tb_visits.setChecked(false);
			}else{
				tb_visits.setChecked(true);
			}
			
			//OnCheckedChangeListener
			tb_chats.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
				
				public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
					if(isChecked){
						// The code (25 here) identifies the setting for refreshConfiguration, and
						// the value is passed both as an int (1) and as the string "1" in the
						// request.
						SetConfigurationTask setConfiguration = new SetConfigurationTask(NotificationFragment.this, 25, 1);
						// The four task arguments are the endpoint, the user guid, the config
						// field name and the new value as a string.
						setConfiguration.execute("http://www.service.example/rivendel/v2_les/endpoints/setValueForConfigField.php",myProfile.data.guid, "pPushChats","1");
					}else{
						SetConfigurationTask setConfiguration = new SetConfigurationTask(NotificationFragment.this, 25, 0);
						setConfiguration.execute("http://www.service.example/rivendel/v2_les/endpoints/setValueForConfigField.php",myProfile.data.guid, "pPushChats","0");
					}					
				}
			});
			
			tb_msgs.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
				
				public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
					if(isChecked){
						SetConfigurationTask setConfiguration = new SetConfigurationTask(NotificationFragment.this, 26, 1);
						setConfiguration.execute("http://www.service.example/rivendel/v2_les/endpoints/setValueForConfigField.php",myProfile.data.guid, "pPushMessages","1");
					}else{
						SetConfigurationTask setConfiguration = new SetConfigurationTask(NotificationFragment.this, 26, 0);
						setConfiguration.execute("http://www.service.example/rivendel/v2_les/endpoints/setValueForConfigField.php",myProfile.data.guid, "pPushMessages","0");
					}	
				}
			});
			
			tb_liked.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
				
				public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
					if(isChecked){
						SetConfigurationTask setConfiguration = new SetConfigurationTask(NotificationFragment.this, 27, 1);
						setConfiguration.execute("http://www.service.example/rivendel/v2_les/endpoints/setValueForConfigField.php",myProfile.data.guid, "pPushLikedBy","1");
					}else{
						SetConfigurationTask setConfiguration = new SetConfigurationTask(NotificationFragment.this, 27, 0);
						setConfiguration.execute("http://www.service.example/rivendel/v2_les/endpoints/setValueForConfigField.php",myProfile.data.guid, "pPushLikedBy","0");
					}	
				}
			});
			
			tb_photos.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
				
				public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
					if(isChecked){
						// Code 29 and the field "pPushAuthResponse" go together here, matching the
						// push_auth_response value this toggle was loaded from.
						SetConfigurationTask setConfiguration = new SetConfigurationTask(NotificationFragment.this, 29, 1);
						setConfiguration.execute("http://www.service.example/rivendel/v2_les/endpoints/setValueForConfigField.php",myProfile.data.guid, "pPushAuthResponse","1");
					}else{
						SetConfigurationTask setConfiguration = new SetConfigurationTask(NotificationFragment.this, 29, 0);
						setConfiguration.execute("http://www.service.example/rivendel/v2_les/endpoints/setValueForConfigField.php",myProfile.data.guid, "pPushAuthResponse","0");
					}	
				}
			});
			
			tb_auth.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
				
				public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
					if(isChecked){
						// Code 28 with "pPushAuth" matches case 28 in refreshConfiguration, which
						// updates push_auth.
						SetConfigurationTask setConfiguration = new SetConfigurationTask(NotificationFragment.this, 28, 1);
						setConfiguration.execute("http://www.service.example/rivendel/v2_les/endpoints/setValueForConfigField.php",myProfile.data.guid, "pPushAuth","1");
					}else{
						SetConfigurationTask setConfiguration = new SetConfigurationTask(NotificationFragment.this, 28, 0);
						setConfiguration.execute("http://www.service.example/rivendel/v2_les/endpoints/setValueForConfigField.php",myProfile.data.guid, "pPushAuth","0");
					}	
				}
			});
			
			tb_visits.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
				
				public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
					if(isChecked){
						// Code 30 is the last of the six codes and maps to push_visits.
						SetConfigurationTask setConfiguration = new SetConfigurationTask(NotificationFragment.this, 30, 1);
						setConfiguration.execute("http://www.service.example/rivendel/v2_les/endpoints/setValueForConfigField.php",myProfile.data.guid, "pPushVisits","1");
					}else{
						SetConfigurationTask setConfiguration = new SetConfigurationTask(NotificationFragment.this, 30, 0);
						setConfiguration.execute("http://www.service.example/rivendel/v2_les/endpoints/setValueForConfigField.php",myProfile.data.guid, "pPushVisits","0");
					}	
				}
			});
			
		}

	}
	
	/**
	 * Maps a code to one profile setter and one preference key: 25 chats, 26 messages, 27
	 * liked-bys, 28 auth, 29 auth response and 30 visits. Any other code matches no case and
	 * changes nothing. Example: (27, 0) calls setPushLikedBys(0) and stores 0 under
	 * "push_likedbys". It relies on myProfile and loginPrefsEditor, which are set in
	 * onActivityCreated.
	 */
	public void refreshConfiguration(int flagEdit, int newValue){
		switch (flagEdit) {
		case 25:
			myProfile.setPushChats(newValue);
			//Edit the login preferences
			loginPrefsEditor.putInt("push_chats", newValue);
			// Each case commits right after its put, so every call writes only its own key, and
			// the write is synchronous.
			loginPrefsEditor.commit();
			break;
		case 26:
			myProfile.setPushMessages(newValue);
			//Edit the login preferences
			loginPrefsEditor.putInt("push_messages", newValue);
			loginPrefsEditor.commit();
			break;
		case 27:
			myProfile.setPushLikedBys(newValue);
			//Edit the login preferences
			loginPrefsEditor.putInt("push_likedbys", newValue);
			loginPrefsEditor.commit();
			break;
		case 28:
			myProfile.setPushAuth(newValue);
			//Edit the login preferences
			loginPrefsEditor.putInt("push_auth", newValue);
			loginPrefsEditor.commit();
			break;
		case 29:
			myProfile.setPushAuthResponse(newValue);
			//Edit the login preferences
			loginPrefsEditor.putInt("push_auth_response", newValue);
			loginPrefsEditor.commit();
			break;
		case 30:
			myProfile.setPushVisits(newValue);
			//Edit the login preferences
			loginPrefsEditor.putInt("push_visits", newValue);
			loginPrefsEditor.commit();
			break;
		}			
	}
		
	//Other methods
	public void setNotification(Notification notification) {
		// Must run before onActivityCreated, since setup calls buttonsActionBarNotificationPush on
		// this reference.
		this.notification = notification;
	}
}
