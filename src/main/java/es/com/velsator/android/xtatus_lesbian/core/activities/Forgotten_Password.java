/*
 * Screen where a user enters an email address and a name to ask for a new password. onCreate loads
 * the form and installs a custom action bar that hides its buttons and shows only a title.
 * onClick_BtnNewPassword reads both fields, shows an error dialog if either is empty, and
 * otherwise starts a ForgottenPasswordTask with the endpoint, the two values and a language tag.
 * succesSent shows a notification dialog confirming the request.
 */
package es.com.velsator.android.xtatus_lesbian.core.activities;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockFragmentActivity;

import es.com.velsator.android.xtatus_lesbian.core.R;
import es.com.velsator.android.xtatus_lesbian.core.auxiliar.MyDialogFragment;
import es.com.velsator.android.xtatus_lesbian.core.server.ForgottenPasswordTask;

import java.util.Locale;

public class Forgotten_Password extends SherlockFragmentActivity{
	
	////////VARIABLES
	private static final String LOGTAG = "LogsAndroid";	
	
	/**
	 * Filled from the form on each press of the request button, overwriting the values from the
	 * previous press.
	 */
	private String 							email;
	private String 							name;
	private EditText 						et_email;
	private EditText 						et_name;
	
	
	////ActionBar
	private TextView 						tv_push;
    private ImageButton 					ib_actionBar_edit;
    private ImageButton 					ib_actionBar_accept;
    private ImageButton 					ib_actionBar_search;
    private ImageButton 					ib_actionBar_menu;
    private ImageButton 					ib_actionBar_nothing;
    private ImageButton 					ib_actuionBar_profile;
    private ImageButton						ib_actionBar_map;
    private ImageButton 					ib_actionBar_addPhoto;
    private TextView 						tv_actionBar;	
	
	/////////////////
	@Override 
	protected void onCreate(Bundle savedInstanceState) { 
			
		super.onCreate(savedInstanceState);
		setContentView(R.layout.forgotten_password); 
		
		et_email = (EditText) findViewById(R.id.EditText_Email);
		et_name =(EditText) findViewById(R.id.EditText_Name);
				
		/////ActionBar
		ActionBar actionBar = getSupportActionBar();
        // The stock home icon and title are turned off so that only the custom view inflated below
        // fills the action bar.
        actionBar.setDisplayShowHomeEnabled(false);
        actionBar.setDisplayShowTitleEnabled(false);    		        
        actionBar.setDisplayShowCustomEnabled(true);
				
        final View mActionBarView;		
        // The shared profile action-bar layout is reused here; every control in it except the
        // placeholder and the title text is hidden, so this screen offers no action buttons.
        mActionBarView = getLayoutInflater().inflate(R.layout.custom_actionbarprofile, null);
        
        tv_push = (TextView)mActionBarView.findViewById(R.id.TextView_Push);
        tv_push.setVisibility(View.GONE);
        
        ib_actionBar_edit = (ImageButton)mActionBarView.findViewById(R.id.ImageButton_Edit);
        ib_actionBar_edit.setVisibility(View.GONE);
        
        ib_actionBar_accept = (ImageButton)mActionBarView.findViewById(R.id.ImageButton_ActionBar_Accept);
        ib_actionBar_accept.setVisibility(View.GONE);	
        
        ib_actionBar_nothing = (ImageButton)mActionBarView.findViewById(R.id.View_Nothing);
        ib_actionBar_nothing.setVisibility(View.VISIBLE);	        
        
        ib_actionBar_search = (ImageButton)mActionBarView.findViewById(R.id.ImageButton_Search);
        ib_actionBar_search.setVisibility(View.GONE);
        
        ib_actionBar_menu = (ImageButton)mActionBarView.findViewById(R.id.ImageButton_Menu);
        ib_actionBar_menu.setVisibility(View.GONE);
        
        ib_actionBar_map = (ImageButton)mActionBarView.findViewById(R.id.ImageButton_Map);
        ib_actionBar_map.setVisibility(View.GONE);
        
        ib_actionBar_addPhoto = (ImageButton)mActionBarView.findViewById(R.id.ImageButton_Photo);
        ib_actionBar_addPhoto.setVisibility(View.GONE);        
	    
		ib_actuionBar_profile = (ImageButton)mActionBarView.findViewById(R.id.ImageButton_ActionBar_Profile);
		ib_actuionBar_profile.setVisibility(View.GONE);
		
		
		tv_actionBar = (TextView)mActionBarView.findViewById(R.id.TextView_User);
		// The title shows this screen's name; setTextSize(float) takes scaled pixels, so 20 is
		// 20sp.
		tv_actionBar.setText(getString(R.string.actionBar_ForgottenPassword));
		tv_actionBar.setTextSize(20);
		
		// Set only after every visibility change, so the bar appears already configured.
		actionBar.setCustomView(mActionBarView);	        
		////////////////////	
	}//fin onCreate
	
	/*onClick del botón para que se le envíe al usuario su nueva contraseña*/		
	public void onClick_BtnNewPassword(View v) {
		
			// Both values are read fresh on each click; a field holding only spaces is not "" and
			// so passes the empty check below.
			email 	=	et_email.getText().toString();
			name  	=	et_name.getText().toString();
				
			///Chequeamos que no tenemos nuestros campos principales vacios
			if ((email.equals("")) || (name.equals(""))) {
				// If either field is empty, an error dialog with type code 3 is shown and no
				// request is sent.
				MyDialogFragment dialog_general = MyDialogFragment.newInstance(3,getString(R.string.dialog_error),getString(R.string.dialog_emptyFields));
				dialog_general.show(getSupportFragmentManager(), "dialog_general");
			}//fin if
			 
			else {
				// The task gets four strings in this order: endpoint address, email, name and a
				// language tag, e.g. "userLanguage_es" when the device's default locale is
				// Spanish.
				new ForgottenPasswordTask(this).execute("http://www.app-server.example/rivendel/v2_les/endpoints/forgotPassword.php", email,name,"userLanguage_"+Locale.getDefault().getLanguage());				
			}	
		} 
	/**
	 * Metodo para indicar que el mensaje se ha enviado correctamente.
	 */
	public void succesSent(){
		// Uses the same "dialog_general" tag as the error dialog, with type code 23 and the
		// feedback-sent message.
		MyDialogFragment dialog_general = MyDialogFragment.newInstance(23,getString(R.string.dialog_notification),getString(R.string.dialog_feedbackSent));
		dialog_general.show(getSupportFragmentManager(), "dialog_general");
	}

}
