/*
 * Collects a subject and a message from two text fields and, when the send button is pressed with
 * both filled in, starts a SendFeedbackTask. The task gets the user's guid, name, email, mobile OS
 * and profile language, plus the phone model and display country read from the device. If either
 * field is empty, an error dialog appears and nothing is sent. succesSent hides the keyboard,
 * shows a confirmation dialog and clears both fields. The Feedback listener, set with setFeedback
 * before onActivityCreated, sets up the action-bar buttons and receives the goSettings call.
 */
package es.com.velsator.android.xtatus_lesbian.core.fragments;

import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Scroller;

import es.com.velsator.android.xtatus_lesbian.core.R;
import es.com.velsator.android.xtatus_lesbian.core.activities.Home;
import es.com.velsator.android.xtatus_lesbian.core.auxiliar.MyDialogFragment;
import es.com.velsator.android.xtatus_lesbian.core.responseServer.UserProfile;
import es.com.velsator.android.xtatus_lesbian.core.server.SendFeedbackTask;

import java.util.Locale;

public class FeedbackFragment extends Fragment {

    private Feedback feedback;
    
	private Button btn_sendFeedback;
	private EditText et_subject;
	private EditText et_feedback;
	
	/***
	 * AUXILIAR VARIABLES
	 */
	Activity activity;
	FragmentActivity fragmentActivity;
	
	private static final String LOGTAG = "LogsAndroid";
		
	private UserProfile myProfile;
	
	/**
	 * Both values are refilled from the fields on every send press; the non-empty check compares
	 * them with "".
	 */
	String subject = "";
	String body = "";
	
	/**
	 * phoneModel and country are read once in onActivityCreated and appended to every feedback
	 * request.
	 */
	String phoneModel;
	String androidVersion;
	String language;
	String country;
	
	public interface Feedback {
		public void buttonsActionBarFeedback();
		public void goSettings();
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		//Inflate the layout for this fragment
		return inflater.inflate(R.layout.feedback, container, false);
	}
	
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        
        // Setup runs only on a fresh creation; with a saved state bundle, the fields, myProfile
        // and the click listener stay unset.
        if (savedInstanceState == null) {
	        activity = getActivity();
	        fragmentActivity = getActivity();
        	if (activity instanceof Home) {
        		myProfile = ((Home)activity).getMyProfile();
        	}
	        	        
	        //Set up the action bar buttons:
	        feedback.buttonsActionBarFeedback();
	        
	        et_subject = (EditText) getView().findViewById(R.id.EditText_Subject);
	        et_feedback = (EditText) getView().findViewById(R.id.editText_Feedback);
	        
	        //Scrollbar		    
	        et_feedback.setScroller(new Scroller(activity));
	        // Together with the Scroller set just above, this shows a vertical bar, so a long
	        // message scrolls inside the box.
	        et_feedback.setVerticalScrollBarEnabled(true);
	        
	        btn_sendFeedback = (Button) getView().findViewById(R.id.Button_SendFeedback);
	        
	        //Information gathered:	    			    	
	        phoneModel = Build.MODEL;
	        // Both calls return names in the device's default locale rather than ISO codes; for a
	        // Spanish locale in Spain they give "español" and "España".
	        language = Locale.getDefault().getDisplayLanguage();
	        country = Locale.getDefault().getDisplayCountry();
	        
	        //Button to send the feedback
	        btn_sendFeedback.setOnClickListener(new View.OnClickListener() {					

	            @Override
	            public void onClick(View v) {	            	
	            	subject = et_subject.getText().toString();
	        		body = et_feedback.getText().toString();	        			
	        		// Nothing is trimmed, so text made only of spaces counts as filled. For
	        		// example, subject "Hi" with an empty body goes to the error dialog.
	        		if ((!subject.equals(""))&&(!body.equals(""))) {
	        			SendFeedbackTask sendEmail = new SendFeedbackTask(FeedbackFragment.this);
	    				// After the endpoint, the arguments are, in order: subject, guid, name,
	    				// email, body, mobile OS, phone model, profile language and country.
	    				// myProfile is set only when the host is a Home.
	    				sendEmail.execute("http://www.server.example/rivendel/v2_les/endpoints/sendFeedback.php",
	    									subject, myProfile.data.guid, myProfile.data.name, myProfile.data.email, body, myProfile.config.config.mobileOS, phoneModel, myProfile.data.language, country);

	        		} else {
	        			// On empty input, the error dialog is shown and whatever was typed stays
	        			// in the fields.
	        			MyDialogFragment dialog_general = MyDialogFragment.newInstance(3, getString(R.string.dialog_error), getString(R.string.dialog_emptyFields));
	        			dialog_general.show(getActivity().getSupportFragmentManager(), "dialog_general");

	        		}
	            }
	        });
	        
        }
    }    
    

    /***
     * OBTAINS A SUCCESSFUL RESPONSE FROM SERVER
     */
    public void succesSent() {

    	//Hide the keyboard
        InputMethodManager imm = (InputMethodManager)getActivity().getSystemService(
        										Context.INPUT_METHOD_SERVICE);
	    // The feedback field supplies the window token that the input manager needs to hide the
	    // keyboard for that window.
	    imm.hideSoftInputFromWindow(et_feedback.getWindowToken(),0);
	    //Generic method to show dialogs:                
        MyDialogFragment dialog_general = MyDialogFragment.newInstance(25, getString(R.string.dialog_notification), getString(R.string.dialog_feedbackSent));
        dialog_general.show(getActivity().getSupportFragmentManager(), "dialog_general");
        //Erase the content of fields:
        et_feedback.setText("");
        // The fields are cleared after the dialog is shown, so a second press without new text
        // gets the error dialog instead of resending.
        et_subject.setText("");
    }
    
    /**
     * Public entry point that only forwards to the host listener, letting callers outside this
     * class return to settings.
     */
    public void goSettings() {
    	//Returns to the settings
    	feedback.goSettings();
    }
    
    /***
     * AUXILIAR METHODS
     */ 	
    public void setFeedback(Feedback feedback) {
    	this.feedback = feedback;
    }
    
}
