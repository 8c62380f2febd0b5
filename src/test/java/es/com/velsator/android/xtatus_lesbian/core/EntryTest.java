/*
 * Drives the app's entry screens under Robolectric. Each test builds a Login activity, takes the
 * Intent it records, and opens the next activity with the inherited open helper. It then types
 * into fields, clicks, answers dialogs and checks the resulting Intent, the backend's data and the
 * "loginPrefs" preferences. The helpers run in a fixed order: enter or newAccount start from
 * Login, fill and birth set the form, and accept or signUp press the action-bar accept button and
 * wait for the next activity or dialog. MadridGeocoder replaces Geocoder only in tests that carry
 * its @Config, and its two static flags are state shared across tests.
 */
package es.com.velsator.android.xtatus_lesbian.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.provider.MediaStore;
import android.provider.Settings;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import com.aviary.android.feather.FeatherActivity;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowLocationManager;

import es.com.velsator.android.xtatus_lesbian.core.activities.Enter;
import es.com.velsator.android.xtatus_lesbian.core.activities.Forgotten_Password;
import es.com.velsator.android.xtatus_lesbian.core.activities.Home;
import es.com.velsator.android.xtatus_lesbian.core.activities.NewAccount;
import es.com.velsator.android.xtatus_lesbian.core.activities.TermsOfUse;
import es.com.velsator.android.xtatus_lesbian.core.auxiliar.DatePickerFragment;
import es.com.velsator.android.xtatus_lesbian.core.fragments.XtatersAroundFragment;

/** Launch, log in, create an account, terms of use and forgotten password, from Login. */
public class EntryTest extends JobTest {

	/** The device's geocoder: Madrid for any place, an IOException while failing is set, or no address while nowhere is. */
	@Implements(Geocoder.class)
	public static class MadridGeocoder {
		/**
		 * Static so a test can switch them before the activity asks the geocoder; they outlive the
		 * test, so the test that sets one clears it again in a finally block.
		 */
		static boolean failing, nowhere;

		@Implementation
		protected List<Address> getFromLocation(double latitude, double longitude, int max) throws IOException {
			// failing is checked before nowhere, so the exception wins when both are set.
			if (failing)
				throw new IOException("no geocoder service");
			if (nowhere)
				return List.of();
			// Locality and sub-admin area are both set, which is why the sign-up test expects city
			// and state to read the same place.
			Address address = new Address(Locale.getDefault());
			address.setLocality("Madrid");
			address.setSubAdminArea("Madrid");
			return List.of(address);
		}
	}

	@Test
	public void logInOpensHomeAndARememberedSessionGoesStraightToEnter() throws Exception {
		// member registers a backend account at HERE; the returned guid is compared later with
		// Home's profile and with the stored preferences.
		String guid = member("ana", "secret", HERE);
		Login login = Robolectric.buildActivity(Login.class).setup().get();
		// With nothing remembered the new-account button is visible; after a remembered log-in the
		// second start shows it INVISIBLE instead.
		assertEquals(View.VISIBLE, login.findViewById(R.id.Button_newAccount).getVisibility());
		Enter enter = enter(login);
		type(enter, R.id.EditText_User, "ana");
		type(enter, R.id.EditText_Password, "secret");
		// Ticking Remember is what makes the preferences hold the password and true below, and
		// what lets the next Login move on to Enter by itself.
		enter.findViewById(R.id.CheckBox_Remember).performClick();
		Home home = open(Home.class, accept(enter));
		// The log-in request must have gone out over https.
		assertEquals("https", scheme("doLogin.php"));
		assertTrue(login.isFinishing() && enter.isFinishing());
		assertEquals(guid, home.getMyProfile().data.guid);
		// The fragment check is made only once getFlag leaves 0, so it does not race Home's
		// start-up.
		waitFor(() -> home.getFlag() != 0);
		assertTrue(home.getSupportFragmentManager().findFragmentById(R.id.layout) instanceof XtatersAroundFragment);
		SharedPreferences prefs = home.getSharedPreferences("loginPrefs", Context.MODE_PRIVATE);
		// The four stored values are joined with spaces so one assertion shows them all, guid
		// first and the remember flag last.
		assertEquals(guid + " ana secret true", prefs.getString("usernameGUID", "") + " " + prefs.getString("username", "") + " "
				+ prefs.getString("password", "") + " " + prefs.getBoolean("remember", false));

		// The next start goes on to Enter by itself, with her name shown and her password filled in
		Login again = Robolectric.buildActivity(Login.class).setup().get();
		assertEquals(View.INVISIBLE, again.findViewById(R.id.Button_newAccount).getVisibility());
		// Login started Enter on its own during setup, so the recorded Intent is taken instead of
		// clicking a button.
		Enter remembered = open(Enter.class, shadowOf(again).getNextStartedActivity());
		assertEquals("ana", ((TextView) remembered.findViewById(android.R.id.content).findViewById(R.id.TextView_User)).getText().toString());
		assertEquals("secret", ((EditText) remembered.findViewById(R.id.EditText_Password)).getText().toString());
		// Accepting with only the prefilled password reaches Home, whose profile JSON carries the
		// same guid.
		assertTrue(accept(remembered).getStringExtra("JSON_userProfile").contains(guid));
	}

	@Test
	public void enterRefusesAnEmptyOrAWrongPassword() throws Exception {
		member("ana", "secret", HERE);
		Enter enter = enter(Robolectric.buildActivity(Login.class).setup().get());
		type(enter, R.id.EditText_User, "ana");
		// The password is still empty, so the empty-fields dialog comes first; answer reads it and
		// presses OK, leaving no dialog for the next try.
		actionBarButton(enter, R.id.ImageButton_ActionBar_Accept).performClick();
		assertEquals(enter.getString(R.string.dialog_emptyFields), answer(enter));
		type(enter, R.id.EditText_Password, "wrong");
		actionBarButton(enter, R.id.ImageButton_ActionBar_Accept).performClick();
		assertEquals(enter.getString(R.string.dialog_incorrectFields), answer(enter));
		// Neither refused attempt started an activity.
		assertNull(shadowOf(enter).getNextStartedActivity());
		// The member may try again
		type(enter, R.id.EditText_Password, "secret");
		// After two refusals the right password still reaches Home with a profile extra.
		assertTrue(accept(enter).hasExtra("JSON_userProfile"));
	}

	@Test
	@Config(shadows = MadridGeocoder.class)
	public void signUpWithAPhotoAndTheDevicesLocationOpensHome() throws Exception {
		// The network provider's last known fix; MadridGeocoder maps any coordinates to the same
		// place, so the expected location string is these two numbers joined by a comma.
		Location fix = new Location(LocationManager.NETWORK_PROVIDER);
		fix.setLatitude(40.4168);
		fix.setLongitude(-3.7038);
		networkLocation(true, fix);
		Login login = Robolectric.buildActivity(Login.class).setup().get();
		NewAccount account = newAccount(login);
		// A fix exists, so opening shows no location notice, unlike the tests without a fix, which
		// must answer it first.
		assertNull(dialog(account));

		// A photo from the camera, then changed for one from the gallery, each through the photo editor
		photo(account, R.id.ImageView_PhotoNewUserEmpty, 0);
		// Once a photo is set the filled image view shows, so the second pick taps that view
		// rather than the empty one.
		assertEquals(View.VISIBLE, account.findViewById(R.id.ImageView_PhotoNewUser).getVisibility());
		photo(account, R.id.ImageView_PhotoNewUser, 1);

		// signUp returns Home's Intent; the new profile sits under user, then data, in its JSON
		// extra.
		JSONObject data = new JSONObject(signUp(account, "ana", "1990-01-15").getStringExtra("JSON_userProfile"))
				.getJSONObject("user").getJSONObject("data");
		assertTrue(account.isFinishing() && login.isFinishing());
		assertEquals("https", scheme("createUser.php"));
		assertEquals("40.4168,-3.7038 Madrid Madrid", data.getString("location") + " " + data.getString("city") + " " + data.getString("state"));
		// The avatar is read back from the backend's image folder; the picture written is 1024
		// pixels wide, and the stored avatar must be 512 wide.
		try (InputStream in = new URL("http://www.server.example/rivendel/user_images/" + data.getString("avatar")).openStream()) {
			assertEquals(512, BitmapFactory.decodeStream(in).getWidth());
		}
		SharedPreferences prefs = account.getSharedPreferences("loginPrefs", Context.MODE_PRIVATE);
		// The new guid, the name and the avatar file name must all be stored in the preferences.
		assertEquals(data.getString("guid") + " ana " + data.getString("avatar"), prefs.getString("usernameGUID", "") + " "
				+ prefs.getString("username", "") + " " + prefs.getString("avatar", ""));
	}

	@Test
	public void newAccountChecksItsFieldsInTheCodesOrder() throws Exception {
		member("ana", "secret", HERE);
		networkLocation(true, null);
		NewAccount account = newAccount(Robolectric.buildActivity(Login.class).setup().get());
		answer(account); // the notice that there is no location
		// A mismatched repeat is reported while the e-mail is still empty, so the repeat check
		// runs before the empty-field check.
		fill(account, "", "bea", "secret", "other");
		assertEquals(account.getString(R.string.dialog_repeatPassword), accept(account));
		fill(account, "", "bea", "secret", "secret");
		// With matching passwords the still empty e-mail and birth date give the empty-fields
		// message.
		assertEquals(account.getString(R.string.dialog_emptyFields), accept(account));
		// An e-mail without @ is refused once the birth date fills the last empty field.
		fill(account, "bea.mail.example", "bea", "secret", "secret");
		birth(account, 1990, 0, 15);
		assertEquals(account.getString(R.string.dialog_emailError), accept(account));
		fill(account, "bea@mail.example", "bea", "secret", "secret");
		// A birth date exactly 17 years before today fails the age check; the month is 0-based in
		// both Calendar and the picker.
		Calendar seventeen = Calendar.getInstance();
		birth(account, seventeen.get(Calendar.YEAR) - 17, seventeen.get(Calendar.MONTH), seventeen.get(Calendar.DAY_OF_MONTH));
		assertEquals(account.getString(R.string.dialog_ageError), accept(account));
		birth(account, 1990, 0, 15);
		fill(account, "ana@mail.example", "ana", "secret", "secret");
		// This is a literal rather than a string resource: every local check now passes and the
		// name clashes with the registered member.
		assertEquals("The name ana is already taken", accept(account));
	}

	@Test
	@Config(shadows = MadridGeocoder.class)
	public void newAccountTellsWhyItHasNoLocation() throws Exception {
		// Provider off: the notice offers the location settings, and its OK starts that settings
		// screen.
		networkLocation(false, null);
		NewAccount off = newAccount(Robolectric.buildActivity(Login.class).setup().get());
		assertEquals(off.getString(R.string.enable_provider), answer(off));
		assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, shadowOf(off).getNextStartedActivity().getAction());

		// Provider on but no last known fix gives a different message.
		networkLocation(true, null);
		NewAccount noFix = newAccount(Robolectric.buildActivity(Login.class).setup().get());
		assertEquals(noFix.getString(R.string.dialog_errorLocation), answer(noFix));

		networkLocation(true, new Location(LocationManager.NETWORK_PROVIDER));
		// A fix exists but the geocoder throws; the finally block resets the flag so later tests
		// get an address again.
		MadridGeocoder.failing = true;
		try {
			NewAccount noAddress = newAccount(Robolectric.buildActivity(Login.class).setup().get());
			assertEquals(noAddress.getString(R.string.error_location), answer(noAddress));
		} finally {
			MadridGeocoder.failing = false;
		}
		// An empty address list ends in the same message as the exception.
		MadridGeocoder.nowhere = true;
		try {
			NewAccount noPlace = newAccount(Robolectric.buildActivity(Login.class).setup().get());
			assertEquals(noPlace.getString(R.string.error_location), answer(noPlace));
		} finally {
			MadridGeocoder.nowhere = false;
		}
	}

	@Test
	public void termsOfUseSwitchBetweenTheTwoDocuments() {
		NewAccount account = newAccount(Robolectric.buildActivity(Login.class).setup().get());
		// The terms entry is found by its text, as it has no id to look up.
		click(account, R.string.actionBar_TermsOfUse);
		TermsOfUse terms = open(TermsOfUse.class, shadowOf(account).getNextStartedActivity());
		WebView web = (WebView) terms.findViewById(R.id.WebView_Privacy);
		// The conditions document loads first; each button swaps the WebView to the other
		// document, and back again.
		assertTrue(shadowOf(web).getLastLoadedUrl().endsWith("/rivendel/CondicionesXtatusEnglish.pdf"));
		terms.findViewById(R.id.Button_PDFPrivacy).performClick();
		assertTrue(shadowOf(web).getLastLoadedUrl().endsWith("/rivendel/PrivacidadXtatusEnglish.pdf"));
		terms.findViewById(R.id.Button_PDFConditions).performClick();
		assertTrue(shadowOf(web).getLastLoadedUrl().endsWith("/rivendel/CondicionesXtatusEnglish.pdf"));
	}

	@Test
	public void forgottenPasswordIsSentAndItsOkClosesTheScreen() throws Exception {
		member("ana", "secret", HERE);
		Forgotten_Password forgotten = forgottenPassword();
		type(forgotten, R.id.EditText_Email, "ana@mail.example");
		type(forgotten, R.id.EditText_Name, "ana");
		click(forgotten, R.string.send);
		// OK on the sent notice also finishes the screen, unlike the refusals.
		assertEquals(forgotten.getString(R.string.dialog_feedbackSent), answer(forgotten));
		assertTrue(forgotten.isFinishing());
	}

	@Test
	public void forgottenPasswordRefusesEmptyFieldsAndAnEmailThatIsNotHers() throws Exception {
		member("ana", "secret", HERE);
		Forgotten_Password forgotten = forgottenPassword();
		type(forgotten, R.id.EditText_Name, "ana");
		// With the e-mail empty the request is refused with the empty-fields message.
		click(forgotten, R.string.send);
		assertEquals(forgotten.getString(R.string.dialog_emptyFields), answer(forgotten));
		type(forgotten, R.id.EditText_Email, "bea@mail.example");
		click(forgotten, R.string.send);
		// A literal message, unlike the resource strings, for a name and e-mail that belong to
		// different members; the screen stays open.
		assertEquals("The name and the e-mail do not match", answer(forgotten));
		assertFalse(forgotten.isFinishing());
	}

	/* ------------------------------------------ helpers ------------------------------------------ */

	private static Enter enter(Login login) {
		// The button handler is called directly with a null view instead of clicking.
		login.onClick_BtnEnter(null);
		return open(Enter.class, shadowOf(login).getNextStartedActivity());
	}

	private static Forgotten_Password forgottenPassword() {
		Enter enter = enter(Robolectric.buildActivity(Login.class).setup().get());
		// The forgotten-password entry is clicked by its text.
		click(enter, R.string.actionBar_ForgottenPassword);
		return open(Forgotten_Password.class, shadowOf(enter).getNextStartedActivity());
	}

	/** Presses Enter's accept button and returns the Intent that opens Home. */
	private static Intent accept(Enter enter) {
		actionBarButton(enter, R.id.ImageButton_ActionBar_Accept).performClick();
		// The start follows the log-in request's answer, so it is polled with peek, which leaves
		// the Intent queued for getNext to take.
		waitFor(() -> shadowOf(enter).peekNextStartedActivity() != null);
		return shadowOf(enter).getNextStartedActivity();
	}

	/** Presses NewAccount's accept button and returns the message of the dialog it shows, which OK closes. */
	private static String accept(NewAccount account) {
		actionBarButton(account, R.id.ImageButton_ActionBar_Accept).performClick();
		return answer(account);
	}

	static NewAccount newAccount(Login login) {
		// The new-account button is clicked, so it must be visible: this works only while no
		// session is remembered.
		login.findViewById(R.id.Button_newAccount).performClick();
		return open(NewAccount.class, shadowOf(login).getNextStartedActivity());
	}

	/** Fills NewAccount in, birth date from the picker, accepts, and returns the Intent that opens Home. */
	static Intent signUp(NewAccount account, String name, String birth) {
		// The e-mail is the name plus @mail.example and both passwords match, so every local check
		// passes if the birth date is adult.
		fill(account, name + "@mail.example", name, "secret", "secret");
		// birth is year-month-day; the month is made 0-based for the picker, so "1990-01-15"
		// becomes 1990, 0, 15, and the field must show the same string again.
		String[] ymd = birth.split("-");
		birth(account, Integer.parseInt(ymd[0]), Integer.parseInt(ymd[1]) - 1, Integer.parseInt(ymd[2]));
		assertEquals(birth, ((EditText) account.findViewById(R.id.EditText_DateBirth)).getText().toString());
		// Clears Intents left by earlier steps so the one peeked next can only come from this
		// accept.
		shadowOf(account).clearNextStartedActivities();
		actionBarButton(account, R.id.ImageButton_ActionBar_Accept).performClick();
		waitFor(() -> shadowOf(account).peekNextStartedActivity() != null);
		// Peek first so a wrong target fails here with its class name, before the Intent is taken.
		assertEquals(Home.class.getName(), shadowOf(account).peekNextStartedActivity().getComponent().getClassName());
		return shadowOf(account).getNextStartedActivity();
	}

	private static void fill(NewAccount account, String email, String name, String password, String repeat) {
		type(account, R.id.EditText_Email, email);
		type(account, R.id.EditText_UserName, name);
		type(account, R.id.EditText_Password, password);
		type(account, R.id.EditText_RepeatPassword, repeat);
	}

	/** Taps the birth date field and sets the date (month from 0) in the picker it opens. */
	private static void birth(NewAccount account, int year, int month, int day) {
		// The picker is a DialogFragment tagged "datePicker" that appears after the tap; its
		// positive button sets the field and dismisses it, and waiting for the tag to go keeps a
		// later tap from finding the old picker.
		account.findViewById(R.id.EditText_DateBirth).performClick();
		waitFor(() -> account.getSupportFragmentManager().findFragmentByTag("datePicker") != null);
		DatePickerDialog picker = (DatePickerDialog) ((DatePickerFragment) account.getSupportFragmentManager().findFragmentByTag("datePicker")).getDialog();
		picker.updateDate(year, month, day);
		picker.getButton(DatePickerDialog.BUTTON_POSITIVE).performClick();
		waitFor(() -> account.getSupportFragmentManager().findFragmentByTag("datePicker") == null);
	}

	/**
	 * Sets whether the network provider is on and its last known fix, where null leaves no fix; it
	 * lives on the application's LocationManager, so it holds for each activity built afterward.
	 */
	static void networkLocation(boolean enabled, Location fix) {
		ShadowLocationManager locations = shadowOf((LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE));
		locations.setProviderEnabled(LocationManager.NETWORK_PROVIDER, enabled);
		locations.setLastKnownLocation(LocationManager.NETWORK_PROVIDER, fix);
	}

	/** Taps the photo, picks the camera (0) or the gallery (1), answers with a picture, and runs it through the photo editor. */
	private static void photo(NewAccount account, int view, int origin) throws IOException {
		// origin is the item's index in the chooser dialog: 0 the camera, 1 the gallery.
		account.findViewById(view).performClick();
		waitFor(() -> dialog(account) != null);
		shadowOf((AlertDialog) dialog(account).getDialog()).clickOnItem(origin);
		waitFor(() -> dialog(account) == null);
		// Choosing an item starts the camera or the gallery for a result.
		Intent taken = shadowOf(account).getNextStartedActivityForResult().intent;
		assertEquals(origin == 0 ? MediaStore.ACTION_IMAGE_CAPTURE : Intent.ACTION_PICK, taken.getAction());
		// The camera answers with no data and leaves the picture at its EXTRA_OUTPUT Uri; the
		// gallery answers with the picture's Uri as data.
		shadowOf(account).receiveResult(taken, Activity.RESULT_OK, origin == 0 ? camera(taken, picture()) : new Intent().setData(picture()));
		// On that result the app starts the photo editor for a result; it is opened as an activity
		// here and its own result code and Intent are handed back.
		Intent edit = shadowOf(account).getNextStartedActivityForResult().intent;
		FeatherActivity editor = open(FeatherActivity.class, edit);
		shadowOf(account).receiveResult(edit, shadowOf(editor).getResultCode(), shadowOf(editor).getResultIntent());
	}

	/** The camera leaves the picture where the app asked it to, and answers with no data. */
	static Intent camera(Intent taken, Uri picture) {
		// Registers a stream for the output Uri so that reading it yields the picture file; the
		// supplier cannot throw IOException, so it is wrapped unchecked.
		Uri output = taken.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
		shadowOf(RuntimeEnvironment.getApplication().getContentResolver()).registerInputStreamSupplier(output, () -> {
			try {
				return new FileInputStream(picture.getPath());
			} catch (IOException e) {
				throw new UncheckedIOException(e);
			}
		});
		return null;
	}

	/** A picture in the device's files, as the camera or the gallery gives it. */
	private static Uri picture() throws IOException {
		// Every call rewrites the same cache file, so both photos are the same 1024 by 768 PNG.
		File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), "photo.png");
		try (FileOutputStream out = new FileOutputStream(file)) {
			Bitmap.createBitmap(1024, 768, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		return Uri.fromFile(file);
	}

	private static void type(Activity activity, int id, String text) {
		((EditText) activity.findViewById(id)).setText(text);
	}

	/** Clicks the view that shows this text (views wired with android:onClick and no id). */
	private static void click(Activity activity, int text) {
		ArrayList<View> views = new ArrayList<>();
		// Searches the whole window for views with this text and clicks the first, so the text
		// must pick out the wanted view on that screen.
		activity.getWindow().getDecorView().findViewsWithText(views, activity.getString(text), View.FIND_VIEWS_WITH_TEXT);
		views.get(0).performClick();
	}

	/** The message of the app's dialog, which its OK button then closes. */
	static String answer(FragmentActivity activity) {
		// Waits for the inherited dialog lookup to find a dialog, then, after OK, for it to go, so
		// a later call cannot read the same dialog twice.
		waitFor(() -> dialog(activity) != null);
		AlertDialog shown = (AlertDialog) dialog(activity).getDialog();
		String message = shadowOf(shown).getMessage().toString();
		shown.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		waitFor(() -> dialog(activity) == null);
		return message;
	}
}
