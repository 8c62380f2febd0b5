/*
 * Shows the login form, prefilled from the "loginPrefs" preferences, and sends the credentials to
 * the doLogin endpoint through LoginTask. The action-bar accept button and the keyboard Done
 * action run the same steps, guarded by flagBtn so only one request runs at a time;
 * login(JSONObject) handles the reply. On success it saves the user GUID, name, password and
 * remember choice to the same preferences, opens Home with the full reply, and finishes both
 * itself and Login. Every failure path clears flagBtn and re-enables the accept button.
 */
package es.com.velsator.android.xtatus_lesbian.core.activities;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.util.Base64;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockFragmentActivity;

import es.com.velsator.android.xtatus_lesbian.core.Login;
import es.com.velsator.android.xtatus_lesbian.core.R;
import es.com.velsator.android.xtatus_lesbian.core.auxiliar.Methods;
import es.com.velsator.android.xtatus_lesbian.core.auxiliar.MyDialogFragment;
import es.com.velsator.android.xtatus_lesbian.core.server.LoginTask;

import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public class Enter extends SherlockFragmentActivity {

	private String username, password, avatar, language;
	private TextView tv_username, tv_actionBar, tv_push;
	private EditText et_username, et_password;
	private CheckBox cb_remember;
	private SharedPreferences.Editor loginPrefsEditor;
	private SharedPreferences loginPreferences;
	private ImageView photoAvatar, photoAvatarEmpty;
	private RelativeLayout rl_circle1;
	private ImageButton ib_actionBar_accept, ib_actionBar_photo, ib_actionBar_profile, ib_actionBar_edit, ib_actionBar_search,
			ib_actionBar_menu, ib_actionBar_map;
	private int screenWidth;
	private int screenHeight;
	private int status;

	private static final String LOGTAG = "LogsAndroid";

	Methods methods = new Methods();

	/**
	 * Holds 0 while idle and 1 while a login request is running. It is set before LoginTask starts
	 * and reset on every failure branch.
	 */
	private int flagBtn = 0;
	/**
	 * Mirrors the checkbox and is written to preferences only after a successful login.
	 */
	private boolean remember = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.enter);

		tv_username = (TextView) findViewById(R.id.TextView_User);
		et_password = (EditText) findViewById(R.id.EditText_Password);
		et_username = (EditText) findViewById(R.id.EditText_User);
		photoAvatar = (ImageView) findViewById(R.id.ImageView_PhotoProfile);
		photoAvatarEmpty = (ImageView) findViewById(R.id.ImageView_PhotoProfileEmpty);
		rl_circle1 = (RelativeLayout) findViewById(R.id.RelativeLayout_ColorStatusUser);
		cb_remember = (CheckBox) findViewById(R.id.CheckBox_Remember);

		// Takes the checkbox drawable from the platform's own resources by name, not from the
		// app's.
		int id = Resources.getSystem().getIdentifier("btn_check_holo_light", "drawable", "android");
		cb_remember.setButtonDrawable(id);

		DisplayMetrics metrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(metrics);
		screenWidth = metrics.widthPixels;
		screenHeight = metrics.heightPixels;

		// The circle is square and sized from the screen height alone: a 1920-pixel-high screen
		// gives 640 by 640.
		rl_circle1.getLayoutParams().height = screenHeight / 3;
		rl_circle1.getLayoutParams().width = screenHeight / 3;

		loginPreferences = getSharedPreferences("loginPrefs", Context.MODE_PRIVATE);
		loginPrefsEditor = loginPreferences.edit();

		username = loginPreferences.getString("username", "");
		loginPreferences.getString("email", "");
		// With no stored name the editable field is shown. Its visibility later decides whether
		// the typed name replaces username when logging in.
		if (username.equals("")) {
			et_username.setVisibility(View.VISIBLE);
			tv_username.setVisibility(View.INVISIBLE);
		}
		else {
			tv_username.setVisibility(View.VISIBLE);
			et_username.setVisibility(View.INVISIBLE);
		}
		tv_username.setText(username);

		avatar = loginPreferences.getString("avatar", "");
		// A remembered password is restored with the cursor at its end, and the checkbox and
		// remember flag are set to match.
		if (loginPreferences.getBoolean("remember", false)) {
			et_password.setText(loginPreferences.getString("password", ""));
			et_password.setSelection(et_password.getText().length());
			cb_remember.setChecked(true);
			remember = true;
		}

		// image_data holds a Base64 picture. When present it is decoded, rounded with a shadow by
		// Methods.roundBitmapShadow and shown; otherwise the empty placeholder is shown instead.
		String previouslyEncodedImage = loginPreferences.getString("image_data", "");
		if (!previouslyEncodedImage.equalsIgnoreCase("")) {
			byte[] b = Base64.decode(previouslyEncodedImage, Base64.DEFAULT);
			Bitmap bitmap = BitmapFactory.decodeByteArray(b, 0, b.length);
			bitmap = Methods.roundBitmapShadow(bitmap, Enter.this);
			photoAvatar.setImageBitmap(bitmap);

			photoAvatarEmpty.setVisibility(View.GONE);
		}
		else {
			photoAvatar.setVisibility(View.GONE);
			photoAvatarEmpty.setVisibility(View.VISIBLE);
		}

		// Built from the device locale, for example "userLanguage_es" on a Spanish locale, and
		// sent with every login.
		language = "userLanguage_" + Locale.getDefault().getLanguage();

		// Para poner imagen en el Action Bar (custom action bar)
		final ActionBar actionBar = getSupportActionBar();
		actionBar.setDisplayShowHomeEnabled(false);
		actionBar.setDisplayShowTitleEnabled(false);
		actionBar.setDisplayShowCustomEnabled(true);

		// Inflated with a null root, so the view is attached only through setCustomView at the end
		// of onCreate.
		View mActionBarView = getLayoutInflater().inflate(R.layout.custom_actionbarprofile, null);

		ib_actionBar_accept = (ImageButton) mActionBarView.findViewById(R.id.ImageButton_ActionBar_Accept);
		ib_actionBar_accept.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Taps are ignored while a request is running, and the button stays disabled until
				// a reply or an empty-password error resets it.
				if (flagBtn == 0) {
					flagBtn = 1;
					ib_actionBar_accept.setEnabled(false);
					// Hides the keyboard before the request starts.
					InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
					imm.hideSoftInputFromWindow(et_password.getWindowToken(), 0);

					// Read the typed user name again on every attempt while the field is shown
					if (et_username.getVisibility() == View.VISIBLE)
						username = et_username.getText().toString();
					password = et_password.getText().toString();

					// Only the password is checked for emptiness; an empty user name is still
					// sent.
					if (!password.equals("")) {
						LoginTask loginTask = new LoginTask(Enter.this);
						// Arguments in order: endpoint URL, user name, password, the platform
						// "android", and the language key.
						loginTask.execute("https://www.app.example/rivendel/v2_les/endpoints/doLogin.php", username, password, "android", language);
					}
					else {
						flagBtn = 0;
						ib_actionBar_accept.setEnabled(true);
						MyDialogFragment dialog_general = MyDialogFragment.newInstance(3, getString(R.string.dialog_error),
								getString(R.string.dialog_emptyFields));
						dialog_general.show(getSupportFragmentManager(), "dialog_general");
					}
				}
			}
		});
		// Done on the password keyboard repeats the accept-button steps and shares the same
		// flagBtn guard, so whichever comes first starts the request.
		et_password.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				if (actionId == EditorInfo.IME_ACTION_DONE) {
					if (flagBtn == 0) {
						flagBtn = 1;
						ib_actionBar_accept.setEnabled(false);
						InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
						imm.hideSoftInputFromWindow(et_password.getWindowToken(), 0);

						// Read the typed user name again on every attempt while the field is shown
						if (et_username.getVisibility() == View.VISIBLE)
							username = et_username.getText().toString();
						password = et_password.getText().toString();

						if (!password.equals("")) {
							LoginTask loginTask = new LoginTask(Enter.this);
							loginTask.execute("https://www.app.example/rivendel/v2_les/endpoints/doLogin.php", username, password, "android", language);
						}
						else {
							flagBtn = 0;
							ib_actionBar_accept.setEnabled(true);
							MyDialogFragment dialog_general = MyDialogFragment.newInstance(3, getString(R.string.dialog_error),
									getString(R.string.dialog_emptyFields));
							dialog_general.show(getSupportFragmentManager(), "dialog_general");
						}
					}
				}
				// Returning false leaves the event unconsumed, so the default Done handling still
				// runs.
				return false;
			}
		});
		// Every action-bar control this screen does not use is hidden, leaving only the accept
		// button and the title.
		tv_push = (TextView) mActionBarView.findViewById(R.id.TextView_Push);
		tv_push.setVisibility(View.GONE);

		ib_actionBar_edit = (ImageButton) mActionBarView.findViewById(R.id.ImageButton_Edit);
		ib_actionBar_edit.setVisibility(View.GONE);
		ib_actionBar_photo = (ImageButton) mActionBarView.findViewById(R.id.ImageButton_Photo);
		ib_actionBar_photo.setVisibility(View.GONE);
		ib_actionBar_search = (ImageButton) mActionBarView.findViewById(R.id.ImageButton_Search);
		ib_actionBar_search.setVisibility(View.GONE);
		ib_actionBar_menu = (ImageButton) mActionBarView.findViewById(R.id.ImageButton_Menu);
		ib_actionBar_menu.setVisibility(View.GONE);
		ib_actionBar_map = (ImageButton) mActionBarView.findViewById(R.id.ImageButton_Map);
		ib_actionBar_map.setVisibility(View.GONE);

		ib_actionBar_profile = (ImageButton) mActionBarView.findViewById(R.id.ImageButton_ActionBar_Profile);
		ib_actionBar_profile.setVisibility(View.GONE);

		tv_actionBar = (TextView) mActionBarView.findViewById(R.id.TextView_User);
		tv_actionBar.setText(getString(R.string.actionBar_Enter));
		// A bare number is read as scaled pixels, so the title is 30 sp.
		tv_actionBar.setTextSize(30);

		actionBar.setCustomView(mActionBarView);

	}

	public void onClick_ForgottenPassword(View v) {
		Intent intent_forgottenpassword = new Intent(this, Forgotten_Password.class);
		startActivity(intent_forgottenpassword);
	}

	/**
	 * Only changes the in-memory flag; nothing is saved until login succeeds.
	 */
	public void onCheckboxClicked(View view) {
		boolean checked = ((CheckBox) view).isChecked();
		if (checked)
			remember = true;
		else
			remember = false;
	}

	public void login(JSONObject respJSON) {
		// A null reply is treated as a failed connection: the guard is cleared and a short toast
		// is shown.
		if (respJSON == null) {
			flagBtn = 0;
			ib_actionBar_accept.setEnabled(true);
			Toast toastErrorServerConnection = Toast.makeText(getApplicationContext(),
					getApplicationContext().getResources().getString(R.string.java_errorServerConnection), Toast.LENGTH_SHORT);
			toastErrorServerConnection.show();
		}
		else
			try {

				// Any user_login value other than "ok" shows the incorrect-fields dialog below.
				if (respJSON.getString("user_login").equals("ok")) {
					// The GUID comes from user.data.guid, and GCMIntentService later reads this
					// usernameGUID key when registering for pushes. A missing key throws
					// JSONException before anything is committed.
					loginPrefsEditor.putString("usernameGUID", respJSON.getJSONObject("user").getJSONObject("data").getString("guid"));
					loginPrefsEditor.putString("username", username);
					loginPrefsEditor.putString("password", password);
					loginPrefsEditor.putBoolean("remember", remember);
					// commit writes synchronously, so the values are stored before Home starts.
					loginPrefsEditor.commit();
					Intent intent_home = new Intent(this, Home.class);
					// Home receives the whole reply as a string under JSON_userProfile.
					intent_home.putExtra("JSON_userProfile", respJSON.toString());
					startActivity(intent_home);
					// Login.login is set only once Login has been created. When present it is
					// closed too, so going back from Home returns to neither login screen.
					if (Login.login != null)
						Login.login.finish();
					finish();
				}
				else {
					flagBtn = 0;
					ib_actionBar_accept.setEnabled(true);
					MyDialogFragment dialog_general = MyDialogFragment.newInstance(3, getString(R.string.dialog_error),
							getString(R.string.dialog_incorrectFields));
					dialog_general.show(getSupportFragmentManager(), "dialog_general");
				}
			}
			catch (JSONException e) {
				// A reply without the expected keys is logged and the button re-enabled, with no
				// message to the user.
				Log.e("ServicioRest", "Error!", e);
				flagBtn = 0;
				ib_actionBar_accept.setEnabled(true);
			}

	}
}
