/*
 * Shows the terms-of-use screen. onCreate replaces the default action bar with a custom view in
 * which every button and the push label are hidden, leaving only a title. It then loads a PDF into
 * a WebView through an online document viewer. The Spanish or English version is chosen once from
 * the device language at creation, and the two buttons reload the WebView with the conditions or
 * the privacy document using that same choice.
 */
package es.com.velsator.android.xtatus_lesbian.core.activities;

import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockFragmentActivity;

import es.com.velsator.android.xtatus_lesbian.core.R;

import java.util.Locale;

public class TermsOfUse extends SherlockFragmentActivity {
	
	/* ActionBar */
	private ImageButton ib_actionBar_edit, ib_actionBar_accept, ib_actionBar_search, ib_actionBar_menu, ib_actionBar_map, ib_actionBar_profile, ib_actionBar_addPhoto;
	private TextView tv_push, tv_actionBar;
	private Button btn_conditions, btn_privacy;
	private WebView wb_privacy;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.terms_of_use);
		
		ActionBar actionBar = getSupportActionBar();
		
		/* Hide Icon Home */
		actionBar.setDisplayShowHomeEnabled(false);
		 
		/* Inflate the ActionBar Layout */
		actionBar.setDisplayShowTitleEnabled(false);
		// Custom display has to be enabled on the bar, or the view passed to setCustomView below
		// is not shown.
		actionBar.setDisplayShowCustomEnabled(true);
		// Inflated with no parent; the view is only attached to the bar when it is passed to
		// setCustomView.
		View mActionBarView = getLayoutInflater().inflate(R.layout.custom_actionbarprofile, null);
		
		/* Buttons ActionBar */
		tv_push = (TextView) mActionBarView.findViewById(R.id.TextView_Push); tv_push.setVisibility(View.GONE);
		// The shared profile action-bar layout carries many buttons, and each one is hidden so
		// that the title text is the only thing left.
		ib_actionBar_edit = (ImageButton) mActionBarView.findViewById(R.id.ImageButton_Edit); ib_actionBar_edit.setVisibility(View.GONE);
		ib_actionBar_profile = (ImageButton) mActionBarView.findViewById(R.id.ImageButton_ActionBar_Profile); ib_actionBar_profile.setVisibility(View.GONE);
		ib_actionBar_accept = (ImageButton) mActionBarView.findViewById(R.id.ImageButton_ActionBar_Accept); ib_actionBar_accept.setVisibility(View.GONE);
		ib_actionBar_search = (ImageButton) mActionBarView.findViewById(R.id.ImageButton_Search); ib_actionBar_search.setVisibility(View.GONE);
		ib_actionBar_menu = (ImageButton) mActionBarView.findViewById(R.id.ImageButton_Menu); ib_actionBar_menu.setVisibility(View.GONE);
		ib_actionBar_map = (ImageButton) mActionBarView.findViewById(R.id.ImageButton_Map); ib_actionBar_map.setVisibility(View.GONE);
		ib_actionBar_addPhoto = (ImageButton) mActionBarView.findViewById(R.id.ImageButton_Photo); ib_actionBar_addPhoto.setVisibility(View.GONE);
		tv_actionBar = (TextView) mActionBarView.findViewById(R.id.TextView_User); tv_actionBar.setText(getString(R.string.actionBar_TermsOfUse));
		// TextView.setTextSize(float) takes scaled pixels, so the title size follows the user's
		// font-size setting.
		tv_actionBar.setTextSize(20);
		
		/* Set Actionbar */
		actionBar.setCustomView(mActionBarView);
		
		wb_privacy = (WebView) findViewById(R.id.WebView_Privacy);
		// JavaScript is enabled before the first loadUrl call, so every page this WebView loads,
		// including the viewer pages below, runs with it.
		wb_privacy.getSettings().setJavaScriptEnabled(true);
		
		btn_conditions = (Button)findViewById(R.id.Button_PDFConditions);
		btn_privacy = (Button)findViewById(R.id.Button_PDFPrivacy);
		
		//Ensenyar el pdf correcto segun el idioma del dispositivo
		
		final String language = Locale.getDefault().getLanguage();
		
		// The language code must equal "es" exactly; any other code falls back to English, so "ca"
		// gets the English PDF.
		if (language.equals("es")) wb_privacy.loadUrl("https://docs.google.com/gview?embedded=true&url=http://www.app-server.example/rivendel/CondicionesXtatusEspanol.pdf");
		else wb_privacy.loadUrl("https://docs.google.com/gview?embedded=true&url=http://www.app-server.example/rivendel/CondicionesXtatusEnglish.pdf");
		
		btn_conditions.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				
				// Reloads the same conditions document shown at startup, so after viewing privacy
				// this button brings it back.
				if (language.equals("es")) wb_privacy.loadUrl("https://docs.google.com/gview?embedded=true&url=http://www.app-server.example/rivendel/CondicionesXtatusEspanol.pdf");
				else wb_privacy.loadUrl("https://docs.google.com/gview?embedded=true&url=http://www.app-server.example/rivendel/CondicionesXtatusEnglish.pdf");
				
			}
		});
		
		btn_privacy.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				
				// Uses the same captured language as the conditions button; it is read once in
				// onCreate and not re-read if the locale changes while the screen is open.
				if (language.equals("es")) wb_privacy.loadUrl("https://docs.google.com/gview?embedded=true&url=http://www.app-server.example/rivendel/PrivacidadXtatusEspanol.pdf");
				else wb_privacy.loadUrl("https://docs.google.com/gview?embedded=true&url=http://www.app-server.example/rivendel/PrivacidadXtatusEnglish.pdf");
				
			}
		});
		
	}
}
