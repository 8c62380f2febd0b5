/*
 * Start screen that sends the user to the Enter login form, or to NewAccount from the new-account
 * button. It opens Enter at once when the "remember" preference is set, and otherwise when the
 * enter button is pressed. It keeps itself in the static login field so Enter can close it after a
 * successful login.
 */
package es.com.velsator.android.xtatus_lesbian.core;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import es.com.velsator.android.xtatus_lesbian.core.activities.Enter;
import es.com.velsator.android.xtatus_lesbian.core.activities.NewAccount;

public class Login extends Activity {
	public static Activity login;
	private Button btn_newAccount;
	private SharedPreferences loginPreferences;
	private static final String LOGTAG = "LogsAndroid";
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.login);
		
		// Enter calls Login.login.finish() after logging in, which removes this screen from the
		// back stack.
		login = this;
		
		loginPreferences = getSharedPreferences("loginPrefs", Context.MODE_PRIVATE);
		 
		if (loginPreferences.getBoolean("remember", false)) {
		    Intent intent_enter = new Intent(this, Enter.class);
		    startActivity(intent_enter);
		}
		
		btn_newAccount = (Button) findViewById(R.id.Button_newAccount);
		// The new-account button is offered only while no user name is stored.
		if (loginPreferences.getString("username", "").equals(""))
			btn_newAccount.setVisibility(View.VISIBLE);
		else
			btn_newAccount.setVisibility(View.INVISIBLE);
		
	}
	
	public void onClick_BtnEnter(View v){
		Intent intent_enter = new Intent(this, Enter.class);
	    startActivity(intent_enter);
	}
	
	public void onClick_BtnNewAccount(View v){
		Intent intent_newAccount = new Intent(this , NewAccount.class);
	    startActivity(intent_newAccount);
	}
}
