/*
 * Runs the sign-up screen: it collects email, username, password, birth date and an optional
 * photo, and sends them with the device's last network location to a remote endpoint through
 * NewAccountTask. onCreate wires the views and the custom action bar, and resolves a city and
 * state once from the last known network fix. Validation and dispatch happen in the accept
 * button's listener. The photo goes through a chain of activity results: camera or gallery, then
 * the FeatherActivity editor, then a 512-pixel-wide PNG on external storage whose path selects the
 * avatar mode. login then reads the server's JSON answer, stores the credentials in "loginPrefs",
 * registers with GCM and moves on to Home.
 */
package es.com.velsator.android.xtatus_lesbian.core.activities;

import android.annotation.SuppressLint;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.provider.Settings;
import android.support.v4.app.DialogFragment;
import android.text.InputType;
import android.text.method.PasswordTransformationMethod;
import android.util.DisplayMetrics;
import android.util.Patterns;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.aviary.android.feather.FeatherActivity;
import com.google.android.gcm.GCMRegistrar;

import es.com.velsator.android.xtatus_lesbian.core.Login;
import es.com.velsator.android.xtatus_lesbian.core.R;
import es.com.velsator.android.xtatus_lesbian.core.auxiliar.DatePickerFragment;
import es.com.velsator.android.xtatus_lesbian.core.auxiliar.Methods;
import es.com.velsator.android.xtatus_lesbian.core.auxiliar.MyDialogFragment;
import es.com.velsator.android.xtatus_lesbian.core.server.NewAccountTask;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.sql.Timestamp;
import java.util.Calendar;
import java.util.Locale;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint("CutPasteId")
public class NewAccount extends SherlockFragmentActivity{

	/**
	 * Square tappable area; onCreate sizes it from the screen height and gives it an empty click
	 * listener.
	 */
	private RelativeLayout rl_colorStatusUser;

	private EditText et_iAm;
	private EditText et_serach;
	private EditText et_email;
	private EditText et_username;
	private EditText et_password;
	private EditText et_repeatPassword;
	private EditText et_dateBirth;

	private ImageView iv_photoNewUser;
	private ImageView iv_photoNewUserEmpty;

	private int screenWidth;
	private int screenHeight;

	private static final String LOGTAG = "LogsAndroid";

	/**
	 * Private "loginPrefs" store; login writes the account data into it through loginPrefsEditor
	 * once creation succeeds.
	 */
	private SharedPreferences loginPreferences;
	private SharedPreferences.Editor loginPrefsEditor;

	private LocationManager locManager;

	/**
	 * Region and locality from the geocoder; they stay null when there is no fix or no address,
	 * and are sent to the server as they are.
	 */
	private String state;
	private String city;

	private TextView tv_actionBar;
	private TextView tv_push;
	private ImageButton ib_actionBar_profile;
	private ImageButton ib_actionBar_accept;
	private ImageButton ib_actionBar_search;
	private ImageButton ib_actionBar_edit;
	private ImageButton ib_actionBar_map;
	private ImageButton ib_actionBar_addPhoto;
	private ImageButton ib_actionBar_menu;

	Methods methods = new Methods();

	private String email = "";
	private String username = "";
	private String password = "";
	private String repeatPassword = "";
	private String language = "";
	private String dateBirth = "";

	/**
	 * Birth date as whole seconds since the epoch, in decimal text, built in the accept handler
	 * from the picked date.
	 */
	private String myBirth;	

	/**
	 * Set by takePhotoCamera and takePhotoGallery from their argument; no other shown method reads
	 * it.
	 */
	private int flag_dialogBtn = 0;

	/**
	 * Submission guard: 1 while a request is pending. Each failure path puts it back to 0 and
	 * re-enables the accept button so the user can try again.
	 */
	private int flagBtn = 0;
	/**
	 * Starts at 18 and is replaced by date() with the age worked out from the picked birth date.
	 */
	private int age = 18;

	private Calendar calendarBirth;

	/**
	 * Sent as "latitude,longitude" when a last known fix exists, otherwise this default text goes
	 * to the server instead.
	 */
	private String updateLocation = "userLocation_noLocation";
	private String updateLongitude;
	private String updateLatitude;

	/**
	 * Mode passed to NewAccountTask; WITH_AVATAR also adds photoPath as the last execute argument.
	 */
	private static final int WITH_AVATAR = 0;
	private static final int WITHOUT_AVATAR = 1;

	// Path where the photo is stored
	private String photoPath = null;

	// Where the camera leaves the photo it takes
	private Uri cameraUri;

	@Override
	protected void onCreate(Bundle savedInstanceState) {		
		super.onCreate(savedInstanceState);

		setContentView(R.layout.new_account);		

		rl_colorStatusUser = (RelativeLayout) findViewById(R.id.RelativeLayout_ColorStatusUser);

		et_iAm = (EditText) findViewById(R.id.EditText_IAm);
		et_iAm.setHint(getString(R.string.edittext_iAm)+" "+getString(R.string.Woman));

		et_serach = (EditText) findViewById(R.id.EditText_Search);
		et_serach.setHint(getString(R.string.edittext_search)+" "+getString(R.string.Women));

		et_email = (EditText) findViewById(R.id.EditText_Email);

		et_username = (EditText) findViewById(R.id.EditText_UserName);

		et_password = (EditText) findViewById(R.id.EditText_Password);
		et_password.setTypeface(Typeface.DEFAULT);
		et_password.setTransformationMethod(new PasswordTransformationMethod());

		et_repeatPassword = (EditText) findViewById(R.id.EditText_RepeatPassword);
		et_repeatPassword.setTypeface(Typeface.DEFAULT);
		et_repeatPassword.setTransformationMethod(new PasswordTransformationMethod());

		et_dateBirth = (EditText) findViewById(R.id.EditText_DateBirth);
		// TYPE_NULL stops the soft keyboard, so the only way to fill this field is the date picker
		// shown by its click listener.
		et_dateBirth.setInputType(InputType.TYPE_NULL);

		iv_photoNewUser = (ImageView) findViewById(R.id.ImageView_PhotoNewUser);
		iv_photoNewUser.setVisibility(View.GONE);		

		iv_photoNewUserEmpty = (ImageView) findViewById(R.id.ImageView_PhotoNewUserEmpty);

		// Save states
		loginPreferences = getSharedPreferences("loginPrefs", MODE_PRIVATE); 
		loginPrefsEditor = loginPreferences.edit();

		// Get screen resolution
		DisplayMetrics metrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(metrics);
		screenWidth = metrics.widthPixels;
		screenHeight = metrics.heightPixels;

		// RelativeLayout width and height are a third of the screen height
		rl_colorStatusUser.getLayoutParams().height = screenHeight/3;
		// Both dimensions come from the screen height, which keeps the area square.
		rl_colorStatusUser.getLayoutParams().width = screenHeight/3;

		final ActionBar actionBar = getSupportActionBar();
		actionBar.setDisplayShowHomeEnabled(false);
		actionBar.setDisplayShowTitleEnabled(false);
		actionBar.setDisplayShowCustomEnabled(true);
		View mActionBarView = getLayoutInflater().inflate(R.layout.custom_actionbarprofile, null);

		// Get an instance of ImageButton
		ib_actionBar_profile = (ImageButton) mActionBarView.findViewById(R.id.ImageButton_ActionBar_Profile);
		ib_actionBar_profile.setVisibility(View.GONE);

		ib_actionBar_accept = (ImageButton) mActionBarView.findViewById(R.id.ImageButton_ActionBar_Accept);


		locManager = (LocationManager) getSystemService( Context.LOCATION_SERVICE );

        // Location is needed for the request, so a disabled network provider gets its own dialog
        // (type 16) rather than a location lookup.
        if( !locManager.isProviderEnabled( LocationManager.NETWORK_PROVIDER )){
        	MyDialogFragment dialog_general = MyDialogFragment.newInstance(16, getString(R.string.dialog_notification), getString(R.string.enable_provider));
			dialog_general.show(getSupportFragmentManager(), "dialog_general");
			
        }else {
        	Location loc = locManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER); 

    		if (loc != null) {
    			updateLongitude = String.valueOf(loc.getLongitude());
    			updateLatitude = String.valueOf(loc.getLatitude());

    			updateLocation = updateLatitude+","+updateLongitude;

    			// Latitude and longitude are parsed back from the joined string, split at the
    			// first comma, to feed the geocoder.
    			Double latitude = Double.parseDouble( updateLocation.substring(0, updateLocation.indexOf(",")) );
    			Double longitude = Double.parseDouble( updateLocation.substring(updateLocation.indexOf(",")+1) );

    			Geocoder geocoder = new Geocoder(this, Locale.getDefault());

    			try {
    				// get(0) throws IndexOutOfBoundsException when the geocoder returns an empty
    				// list; the catch below covers that together with network errors.
    				Address myAddress = geocoder.getFromLocation(latitude, longitude, 1).get(0);

    				state = myAddress.getSubAdminArea();
    				city = myAddress.getLocality();
    			} catch (IOException | IndexOutOfBoundsException e) {
    				// No address for the place, or none found
    				e.printStackTrace();
    				MyDialogFragment dialog_general = MyDialogFragment.newInstance(3, getString(R.string.dialog_error), getString(R.string.error_location));
    				dialog_general.show(getSupportFragmentManager(), "dialog_general");
    			}

    		}else{
    			MyDialogFragment dialog_general = MyDialogFragment.newInstance(3, getString(R.string.dialog_error), getString(R.string.dialog_errorLocation));
    			dialog_general.show(getSupportFragmentManager(), "dialog_general");
    		}
        } 
		

		ib_actionBar_accept.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				// Ignores taps while a request is pending; the button is disabled as well, so the
				// flag and the view state change together.
				if(flagBtn == 0) {
					flagBtn=1;

					ib_actionBar_accept.setEnabled(false);

					email = et_email.getText().toString();
					username = et_username.getText().toString();
					password = et_password.getText().toString();
					repeatPassword = et_repeatPassword.getText().toString();
					dateBirth = et_dateBirth.getText().toString();

					// Get user's language
					String languageCode = Locale.getDefault().getLanguage();
					// The prefix means language is never empty, so that part of the empty-field
					// check below always passes.
					language = "userLanguage_"+languageCode;

					// Compare the contents of "password" and "repeatPassword"
					if(password.equals(repeatPassword)) {

						// Check all fields are not empty
						if(!email.equals("") && !username.equals("") && !password.equals("") && !repeatPassword.equals("") && !language.equals("") && !dateBirth.equals("")) {

							// Timestamp.valueOf needs "yyyy-mm-dd hh:mm:ss.f". For example,
							// "1990-05-07" becomes "1990-05-07 00:00:00.0", read as midnight in
							// the default time zone.
							dateBirth = dateBirth+" 00:00:00.0";

							Timestamp timestamp = Timestamp.valueOf(dateBirth);
							timestamp.getTime();
							// Milliseconds divided by 1000 give whole seconds, turned into a
							// String for the request.
							myBirth = timestamp.getTime()/1000+"";

							// Check that the email entered is valid
							if(isValidEmail(email)) {

								// Check that you have completed age
								if(age >= 18) {

									if(photoPath == null) {
										NewAccountTask newAccountTask = new NewAccountTask(NewAccount.this, WITHOUT_AVATAR);
										// Positional arguments: endpoint, username, password,
										// email, language tag, fixed gender and search tags, birth
										// seconds, location, city, state and the platform tag.
										newAccountTask.execute("https://www.app.example/rivendel/v2_les/endpoints/createUser.php", username, password, email, language, "userGender_female", "userSearching_female", myBirth, updateLocation, city, state, "android");

									}else {
										NewAccountTask newAccountTask = new NewAccountTask(NewAccount.this, WITH_AVATAR);
										newAccountTask.execute("https://www.app.example/rivendel/v2_les/endpoints/createUser.php", username, password, email, language, "userGender_female", "userSearching_female", myBirth, updateLocation, city, state, "android", photoPath);
									}

								}else {
									flagBtn = 0;
									ib_actionBar_accept.setEnabled(true);
									MyDialogFragment dialog_general = MyDialogFragment.newInstance(3, getString(R.string.dialog_error), getString(R.string.dialog_ageError));
									dialog_general.show(getSupportFragmentManager(), "dialog_general");
								}

							}else {
								flagBtn = 0;
								ib_actionBar_accept.setEnabled(true);
								MyDialogFragment dialog_general = MyDialogFragment.newInstance(3, getString(R.string.dialog_error), getString(R.string.dialog_emailError));
								dialog_general.show(getSupportFragmentManager(), "dialog_general");
							}

						}else {
							flagBtn = 0;
							ib_actionBar_accept.setEnabled(true);
							MyDialogFragment dialog_general = MyDialogFragment.newInstance(3, getString(R.string.dialog_error), getString(R.string.dialog_emptyFields));
							dialog_general.show(getSupportFragmentManager(), "dialog_general");
						}

					}else {
						flagBtn = 0;
						ib_actionBar_accept.setEnabled(true);
						MyDialogFragment dialog_general = MyDialogFragment.newInstance(3, getString(R.string.dialog_error), getString(R.string.dialog_repeatPassword));
						dialog_general.show(getSupportFragmentManager(), "dialog_general");
					}
				}
			}
		});

		tv_push = (TextView) mActionBarView.findViewById(R.id.TextView_Push);
		tv_push.setVisibility(View.GONE);

		ib_actionBar_edit = (ImageButton) mActionBarView.findViewById(R.id.ImageButton_Edit);
		ib_actionBar_edit.setVisibility(View.GONE);

		ib_actionBar_search = (ImageButton) mActionBarView.findViewById(R.id.ImageButton_Search);
		ib_actionBar_search.setVisibility(View.GONE);

		ib_actionBar_menu = (ImageButton) mActionBarView.findViewById(R.id.ImageButton_Menu);
		ib_actionBar_menu.setVisibility(View.GONE);

		ib_actionBar_map = (ImageButton) mActionBarView.findViewById(R.id.ImageButton_Map);
		ib_actionBar_map.setVisibility(View.GONE);

		ib_actionBar_addPhoto = (ImageButton) mActionBarView.findViewById(R.id.ImageButton_Photo);
		ib_actionBar_addPhoto.setVisibility(View.GONE);

		// Set the title from Action Bar
		tv_actionBar = (TextView) mActionBarView.findViewById(R.id.TextView_User);
		tv_actionBar.setText(getString(R.string.actionBar_NewAccount));
		tv_actionBar.setTextSize(20);
		actionBar.setCustomView(mActionBarView);


		rl_colorStatusUser.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {

			}     
		});

		// Both photo views, the placeholder and the picked photo, open the same selection dialog
		// (type 14).
		iv_photoNewUser.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				MyDialogFragment selectionDialog = MyDialogFragment.newInstance(14, 321);
				selectionDialog.show(getSupportFragmentManager(), "dialog_general");
			}
		});

		iv_photoNewUserEmpty.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				MyDialogFragment selectionDialog = MyDialogFragment.newInstance(14, 321);
				selectionDialog.show(getSupportFragmentManager(), "dialog_general");
			}
		});

		et_dateBirth.setOnClickListener( 
				new View.OnClickListener() {
					public void onClick(View view) { 
						
						DialogFragment newFragment = new DatePickerFragment();
					    newFragment.show(getSupportFragmentManager(), "datePicker");
					}
				}			
		);
	}

	// validation of the entered email
	public static final boolean isValidEmail(CharSequence target) {
		// A null input gives false; anything else must fully match Android's EMAIL_ADDRESS
		// pattern.
		if (target == null) {
			return false;
		} else {
			return Patterns.EMAIL_ADDRESS.matcher(target).matches();
		}
	}

	/**
	 * Activity.onTouchEvent only gets touches no view consumed, so a tap on empty space hides the
	 * keyboard for the focused view's window. Returning true marks the event as handled.
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event) { 

		// If we touch outside the keyboard, it closes
		InputMethodManager imm = (InputMethodManager)getSystemService(INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);

		return true;
	}

	public void onClick_TVTermsOfUse(View v){
		Intent intent_termsofuse = new Intent(this, TermsOfUse.class);
		startActivity(intent_termsofuse);
	}

	/**
	 * Takes a zero-based month, as Calendar uses, so it adds 1 for display. For example, (1990, 4,
	 * 7) is written as "1990-05-07", the format the accept handler expects.
	 */
	public void date(int year, int month, int day) {
		calendarBirth = Calendar.getInstance();
		calendarBirth.set(year, month, day);
		
		String monthString;
		// Month and day are padded to two digits so Timestamp.valueOf can parse the text later.
		if(month+1 < 10) {
			monthString = "0"+(month+1);
		}else {
			monthString = ""+(month+1);
		}
		
		String dayString;
		if(day < 10) {
			dayString = "0"+day;
		}else {
			dayString = ""+day;
		}
		
		// Updates the age checked by the accept handler, counted from the picked date at the
		// current time of day.
		age = Methods.calculateMyAge(calendarBirth.getTimeInMillis());
		
		et_dateBirth.setText(new StringBuilder().append(year).append("-")
				.append(monthString).append("-")
				.append(dayString).toString());
	}

	// Parse jsonObject to obtain the data
	public void login(JSONObject respJSON) {

		// check that server issues parseables data
		if(respJSON == null) {
			flagBtn = 0;
			ib_actionBar_accept.setEnabled(true);
			MyDialogFragment dialog_general2 = MyDialogFragment.newInstance(3, getString(R.string.dialog_error), getString(R.string.java_errorServerConnection));
			dialog_general2.show(getSupportFragmentManager(), "dialog_general");
		}else {

			try {

				// getString throws JSONException when the key is missing, so a malformed reply
				// ends in the catch below with the generic server error.
				if (respJSON.getString("create_profileUser").equals("ok")){

					// Save the account data and go to Home
					loginPrefsEditor.putString("username", username);
					loginPrefsEditor.putString("password", password);
					loginPrefsEditor.putString("email", email);
					// avatar and guid are read from the nested user.data object; if either is
					// missing, the exception skips commit and navigation.
					loginPrefsEditor.putString("avatar", respJSON.getJSONObject("user").getJSONObject("data").getString("avatar"));
					loginPrefsEditor.putString("usernameGUID", respJSON.getJSONObject("user").getJSONObject("data").getString("guid"));
					// commit writes synchronously, so the stored credentials are in place before
					// Home starts.
					loginPrefsEditor.commit();
					
					// Registered in GCM
					registerUser(getApplicationContext());
					
					// The full response is passed to Home as a string extra for it to parse again.
					Intent intent_home = new Intent(this, Home.class);
					intent_home.putExtra("JSON_userProfile", respJSON.toString());
					startActivity(intent_home);
					
					// This activity is destroyed so that the back button does not return to it
					this.finish();
					
					// Close the login screen if it is open
					try{ Login.login.finish();}catch(NullPointerException e){}
					
				}else {
					flagBtn = 0;
					ib_actionBar_accept.setEnabled(true);
					// On a non-"ok" result the server's own error_desc text is shown to the user.
					MyDialogFragment dialog_general = MyDialogFragment.newInstance(3, getString(R.string.dialog_error), respJSON.getString("error_desc"));
					dialog_general.show(getSupportFragmentManager(), "dialog_general");
				}
			} catch (JSONException e) {
				flagBtn = 0;
				ib_actionBar_accept.setEnabled(true);
				MyDialogFragment dialog_general = MyDialogFragment.newInstance(3, getString(R.string.dialog_error), getString(R.string.java_errorServerConnection));
				dialog_general.show(getSupportFragmentManager(), "dialog_general");
			}

		}
	}

	// We get the photo, wherever you are
	public void takePhotoCamera(int flag) {	     
		flag_dialogBtn = flag;

		// Inserting an empty row into the external images table gives a content URI. The camera
		// writes the full-size picture there because of EXTRA_OUTPUT, and request 1 later hands
		// that same URI to the editor.
		cameraUri = getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, new ContentValues());
		Intent cameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE); 
		cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, cameraUri);
		startActivityForResult(cameraIntent , 1);	
	}

	public void takePhotoGallery(int flag) {		     
		flag_dialogBtn = flag;
		
		Intent galleryIntent = new Intent (Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
		// Request code 2 tells onActivityResult that the image URI comes back in the result
		// intent's data.
		startActivityForResult(galleryIntent, 2);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		
		String newimagenameGallery = "";

		// Cancelled or failed results are ignored, so photoPath keeps its earlier value.
		if(resultCode == RESULT_OK){ 
			switch (requestCode) {
			
			// Camera
			case 1:

				// Camera results use the saved cameraUri instead of the result intent, because the
				// picture was written there.
				Intent aviary_camera = new Intent(this, FeatherActivity.class);
				aviary_camera.setData(cameraUri);

				startActivityForResult(aviary_camera, 3);	

				break;
				
			// Gallery	
			case 2:

				Uri selectedImage = data.getData();

				Intent aviary_gallery = new Intent(this, FeatherActivity.class);
				aviary_gallery.setData(selectedImage);

				// Both sources end in the FeatherActivity editor under request code 3, whose
				// result is the final image.
				startActivityForResult(aviary_gallery, 3);	

				break;

			// Create the image	
			case 3:

				Uri mImageUri=data.getData();

				try {
					Bitmap currentImage = MediaStore.Images.Media.getBitmap(getContentResolver(), mImageUri);
					// The height keeps the aspect ratio at a width of 512. For example, 1024x768
					// gives 768 × 0.5 = 384.
					int nh = (int) ( currentImage.getHeight() * (512.0 / currentImage.getWidth()) );
					
					// Creates a scaled version of the specified picture. If the size is different from the original, the image is filtered during the scaling process
					Bitmap scaled = Bitmap.createScaledBitmap(currentImage, 512, nh, true);

					ByteArrayOutputStream stream = new ByteArrayOutputStream();
					// PNG is lossless, so the quality value 100 has no effect on the output.
					scaled.compress(Bitmap.CompressFormat.PNG, 100, stream);
					byte[] byteArray = stream.toByteArray();

					// Create the name of the image format: hash / .png
					UUID uuid = UUID.randomUUID();
					String newName = uuid.toString();
					
					// A random UUID without hyphens gives a 32-character lowercase hex name, so
					// separate photos do not overwrite each other.
					newimagenameGallery = newName.replace("-", "").toLowerCase();
					newimagenameGallery = newimagenameGallery + ".png";

					File fileGallery = new File(Environment.getExternalStorageDirectory() + File.separator + newimagenameGallery );
					fileGallery.createNewFile();

					// write the bytes in file
					FileOutputStream fileOutput = new FileOutputStream(fileGallery.getAbsoluteFile());

					fileOutput.write(byteArray);
					fileOutput.close();

					// Show the rounded photo
					getRoundedCornerBitmap(scaled);

					// Photo path, once the photo is written
					photoPath = Environment.getExternalStorageDirectory() + File.separator + newimagenameGallery;				
				} catch (FileNotFoundException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				}

			}	
		}

	}

	/**
	 * A null bitmap brings back the empty placeholder; otherwise the placeholder is hidden and the
	 * circular crop is shown.
	 */
	public void getRoundedCornerBitmap (Bitmap bmp) {		
		if (bmp == null){
			iv_photoNewUserEmpty.setVisibility(View.VISIBLE);
			iv_photoNewUser.setVisibility(View.GONE);
		}else {
			iv_photoNewUserEmpty.setVisibility(View.GONE);
			iv_photoNewUser.setVisibility(View.VISIBLE);
			Bitmap roundedBitmap = roundBitmap(bmp);
			iv_photoNewUser.setImageBitmap(roundedBitmap);
		}
	}

	/**
	 * Falls back to the gray camera drawable when given null, so the result is never built from a
	 * null bitmap.
	 */
	public Bitmap roundBitmap (Bitmap bmp){

		if (bmp == null){
			bmp = BitmapFactory.decodeResource(getResources(), R.drawable.ic_camera_gray);
		}

		//Round photo
		Bitmap roundedBitmap = Bitmap.createBitmap(bmp.getWidth(), bmp.getHeight(), Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(roundedBitmap);
		Paint paint = new Paint();
		Rect rect = new Rect(0, 0, bmp.getWidth(), bmp.getHeight());

		paint.setAntiAlias(true);
		// Starts from a fully transparent canvas, so everything outside the circle stays
		// see-through.
		canvas.drawARGB(0, 0, 0, 0);

		float rounded;
		
		// The radius is half the shorter side. For a 512x384 image that is 192, centred at (256,
		// 192), so the circle touches the top and bottom edges.
		if (bmp.getWidth() > bmp.getHeight()){
			rounded = bmp.getHeight()/2;
		}else{
			rounded = bmp.getWidth()/2;
		}

		canvas.drawCircle(bmp.getWidth()/2, bmp.getHeight()/2, rounded, paint);

		// SRC_IN keeps the source bitmap's pixels only where the circle was already drawn, which
		// gives the circular cut-out.
		paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
		canvas.drawBitmap(bmp, rect, rect, paint);

		return roundedBitmap;
	}

	/**
	 * Opens the system location settings screen so the user can turn on a provider.
	 */
	public void accesSettings() {
		Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
		startActivity(intent);
		
	}
	
	// Register to GCM
	private void registerUser(Context context) {
	    
	    // Registration is requested only when GCMRegistrar reports no stored id, so repeated
	    // sign-ups on one device do not register again.
	    final String regId = GCMRegistrar.getRegistrationId(context);
	    
	    if (regId.equals("")) {
	      
	        // Registers the device if it has no registration id yet.
	        GCMRegistrar.register(context, "YOUR_GCM_SENDER_ID");
	        
	      } 
	}
	
	
	// Method to log off from GCM
	@SuppressWarnings("unused")
	private void unregisterUser(Context context) {
		
		// Unregisters only when a registration id is stored; otherwise it does nothing.
		final String regId = GCMRegistrar.getRegistrationId(context);
		
		if (!regId.equals("")) {
	    	
			GCMRegistrar.unregister(context);
	    	
		}
	}
}
