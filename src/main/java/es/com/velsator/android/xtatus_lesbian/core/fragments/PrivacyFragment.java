/*
 * Shows the app's conditions and privacy PDF documents inside a WebView, picking the Spanish or
 * English file from the device language. onCreateView only inflates the layout, and all wiring
 * happens in onActivityCreated. There the fragment finds the views, asks the Privacy receiver
 * given through setPrivacy to update the action bar buttons, and loads the conditions document
 * first. The two buttons work as a toggle: the pressed one turns grey, the other turns light, and
 * the WebView reloads the matching document. setPrivacy must be called before onActivityCreated
 * runs, because the receiver is used there without a null check.
 */
package es.com.velsator.android.xtatus_lesbian.core.fragments;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Button;

import es.com.velsator.android.xtatus_lesbian.core.R;
import es.com.velsator.android.xtatus_lesbian.core.activities.Home;
import es.com.velsator.android.xtatus_lesbian.core.responseServer.UserProfile;

import java.util.Locale;

/**
 * Fragmento para la seccion de Privacy
 */
public class PrivacyFragment extends Fragment {

    /**
     * This field and activity are both set from the same getActivity() call in onActivityCreated.
     */
    FragmentActivity fragmentActivity;
    Activity activity;

    private static final String LOGTAG = "LogsAndroid";

    /**
     * Filled only when the host activity is Home; under any other host it stays null.
     */
    private UserProfile myProfile;
    private WebView wb_privacy;
    private Button btn_conditions;
    private Button btn_privacy;

    // Definicion de la interfaz
    public interface Privacy{
        /**
         * Implemented by the host to refresh the action bar buttons for this section; it is called
         * once per fresh setup in onActivityCreated.
         */
        void buttonsActionBarPrivacy();
    }
    // Receptor encargado de actualizar los botones del action bar
    private Privacy privacy;

    public PrivacyFragment() {
        // Constructor vacio obligatorio
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.privacy, container, false);
        return rootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Views, document loading and listeners are set up only when there is no saved state, so
        // on a restore this whole block is skipped.
        if(savedInstanceState==null) {
            activity = getActivity();
            fragmentActivity = getActivity();

            if (activity instanceof Home) {
                myProfile = ((Home) activity).getMyProfile();
            }
            // The receiver must already have been set through setPrivacy, since it is called here
            // without a check.
            privacy.buttonsActionBarPrivacy();

            wb_privacy = (WebView) getView().findViewById(R.id.WebView_Privacy);
            wb_privacy.getSettings().setJavaScriptEnabled(true);
            btn_conditions = (Button) getView().findViewById(R.id.Button_PDFConditions);
            btn_privacy = (Button) getView().findViewById(R.id.Button_PDFPrivacy);

            // Only the exact code "es" picks the Spanish files; any other language, such as "ca"
            // or "en", gets the English ones. The value is final, so both click listeners reuse
            // the language read at setup.
            final String language = Locale.getDefault().getLanguage();
            if (language.equals("es")) {
                wb_privacy.loadUrl("https://docs.google.com/gview?embedded=true&url="+"http://www.appserver.example/rivendel/CondicionesEspanol.pdf");
            } else {
                wb_privacy.loadUrl("https://docs.google.com/gview?embedded=true&url="+"http://www.appserver.example/rivendel/CondicionesEnglish.pdf");
            }

            // Conditions is the document loaded first, so its button starts grey to mark it as the
            // selected one.
            btn_conditions.setBackgroundResource(R.drawable.shape_button_grey);

            btn_conditions.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Pressing a button greys it and lightens the other, so only one looks
                    // selected; the document reloads even if it is already showing.
                    btn_conditions.setBackgroundResource(R.drawable.shape_button_grey);
                    btn_privacy.setBackgroundResource(R.drawable.shape_button_ligth);
                    if (language.equals("es")) {
                        wb_privacy.loadUrl("https://docs.google.com/gview?embedded=true&url=" + "http://www.appserver.example/rivendel/CondicionesEspanol.pdf");
                    } else {
                        wb_privacy.loadUrl("https://docs.google.com/gview?embedded=true&url=" + "http://www.appserver.example/rivendel/CondicionesEnglish.pdf");
                    }
                }
            });

            btn_privacy.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Mirrors the conditions listener, but loads the privacy document in the
                    // matching language.
                    btn_privacy.setBackgroundResource(R.drawable.shape_button_grey);
                    btn_conditions.setBackgroundResource(R.drawable.shape_button_ligth);
                    if (language.equals("es")) {
                        wb_privacy.loadUrl("https://docs.google.com/gview?embedded=true&url=" + "http://www.appserver.example/rivendel/PrivacidadEspanol.pdf");
                    } else {
                        wb_privacy.loadUrl("https://docs.google.com/gview?embedded=true&url=" + "http://www.appserver.example/rivendel/PrivacidadEnglish.pdf");
                    }
                }
            });
        }
    }

    /**
    Metodos auxiliares
    */

    public void setPrivacy(Privacy privacy){
        // Must be called before the fragment reaches onActivityCreated.
        this.privacy=privacy;
    }

}
