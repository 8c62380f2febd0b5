/*
 * Shows a profile's field titles and values as a list and, when nested inside a UserFragment, lets
 * the user edit the tapped field. All inputs come from the arguments bundle: parallel lists of
 * titles and values, the viewer's own profile, the displayed profile and a flag. These are handed
 * to ListArrayAdapter_Data. A tap matches the row title against localized string resources and
 * then takes one of three paths: it opens a MyDialogFragment for free-text fields, calls
 * UserFragment.getTitles for the search field, or starts a GetTitlesProfileTask that fetches the
 * allowed values for one profile field. In every case the tapped row's TextView is passed along so
 * the new value can be written back. Arguments must be set before the view is created, because
 * they are read there without checks.
 */
package es.com.velsator.android.xtatus_lesbian.core.fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import es.com.velsator.android.xtatus_lesbian.core.R;
import es.com.velsator.android.xtatus_lesbian.core.auxiliar.ListArrayAdapter_Data;
import es.com.velsator.android.xtatus_lesbian.core.auxiliar.MyDialogFragment;
import es.com.velsator.android.xtatus_lesbian.core.responseServer.UserProfile;
import es.com.velsator.android.xtatus_lesbian.core.server.GetTitlesProfileTask;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Fragmento que muestra una tabla con los campos y datos de un perfil
 */
public class TableDataFragment extends Fragment {

    private static final String LOGTAG = "LogsAndroid";

    private ListView lv_data;
    private ArrayAdapter<String> adapter;
    /**
     * Read from the arguments and only passed on to the adapter.
     */
    private int flag;
    // Listas con los campos y datos a mostrar en la listView
    private ArrayList<String> listTitles = new ArrayList();
    /**
     * Both lists are replaced by the bundle lists in onCreateView. They must line up by index,
     * because a tapped row's position is looked up in listTitles.
     */
    private ArrayList<String> listData = new ArrayList();

    /**
     * myProfile supplies the guid and current field values used when editing; userProfile is only
     * passed to the adapter.
     */
    private UserProfile myProfile;
    private UserProfile userProfile;

    public TableDataFragment() {
        // Constructor vacio obligatorio
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View rootView = inflater.inflate(R.layout.table_data, container, false);
        // Looked up on the freshly inflated root view, since getView() is not yet available inside
        // onCreateView.
        lv_data = (ListView) rootView.findViewById(R.id.ListView_Data);

        /**
         Bundle
         */
        listTitles = getArguments().getStringArrayList("listTitles");
        listData = getArguments().getStringArrayList("listData");
        myProfile = getArguments().getParcelable("myProfile");
        userProfile = getArguments().getParcelable("userProfile");
        // Bundle.getInt returns 0 when the "flag" key is missing.
        flag = getArguments().getInt("flag");

        // The adapter receives this fragment along with both lists, the flag and the displayed
        // profile.
        adapter = new ListArrayAdapter_Data(this, listTitles, listData, flag, userProfile);

        lv_data.setAdapter(adapter);

        /** Listener en la listView para comprobar que boton se va a presionar dependiendo del item*/
        lv_data.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> arg0, View view, int pos,
                                    long arg3) {
                // get the current data view and set the new value
                TextView tv_data = (TextView) view.findViewById(R.id.TextView_Data);
                // Each row has a single-line and a multi-line value view. Hobbies, languages and
                // "about me" write into the multi-line one; every other field writes into the
                // single-line one.
                TextView tv_dataMultiLine = (TextView) view.findViewById(R.id.TextView_Data_MultiLine);

                // Each field check below is an independent if with no else, so a title that
                // matches none of them does nothing. Every check also requires userFragment to be
                // non-null.
                UserFragment userFragment = null;

                try {
                    // getParentFragment returns null when this fragment is not nested. A parent of
                    // another type throws ClassCastException, which is swallowed. Either way
                    // userFragment stays null, every branch is skipped, and the list is read-only.
                    userFragment = (UserFragment) getParentFragment();
                } catch (ClassCastException cce) {
                    // Ignorar excepcion si no estamos en el fragmento User
                }

                // Cada campo a modificar
                // Email del usuario
                if(listTitles.get(pos).equals(getString(R.string.textview_mail)) && userFragment != null){
                    // Free-text fields open a MyDialogFragment with a numeric code, a mode number,
                    // the field title as heading, and the TextView to update.
                    MyDialogFragment selectionDialog = MyDialogFragment.newInstance(31,2,getString(R.string.textview_mail),tv_data);
                    selectionDialog.show(getActivity().getSupportFragmentManager(), "dialog_general");
                }

                // Deseos de los usuarios
                if(listTitles.get(pos).equals(getString(R.string.textview_search)) && userFragment != null){
                    JSONObject titlesSearch = null;
                    try {
                        // The options for this field come from a JSON string resource instead of
                        // the server. If parsing fails, titlesSearch stays null and null is what
                        // getTitles receives.
                        String titlesgender = getString(R.string.titles_gender);
                        titlesSearch = new JSONObject(titlesgender);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    // The options go straight to UserFragment.getTitles, together with the current
                    // searching value and the single-line TextView.
                    userFragment.getTitles(titlesSearch, 1, tv_data, 323,myProfile.data.searching);
                }

                // Sobre mi apartado
                if(listTitles.get(pos).equals(getString(R.string.textview_aboutMe)) && userFragment != null){
                    MyDialogFragment selectionDialog = MyDialogFragment.newInstance(32,2,getString(R.string.textview_aboutMe),tv_dataMultiLine);
                    selectionDialog.show(getActivity().getSupportFragmentManager(), "dialog_general");
                }

                // Complexion
                if(listTitles.get(pos).equals(getString(R.string.textview_complexion)) && userFragment != null){
                    // Server-backed fields build a three-item argument array for the task: the
                    // endpoint, the viewer's own guid, and the server-side field name, here
                    // pComplexion.
                    String[] READURL = { "https://www.appserver.example/rivendel/v2_les/endpoints/getValuesForProfileField.php", myProfile.data.guid, "pComplexion" };
                    // The task gets UserFragment as receiver, a mode number (1 for single-line
                    // fields, 0 for the multi-line ones), the target TextView, a per-field code,
                    // and the current complexion value.
                    GetTitlesProfileTask task = new GetTitlesProfileTask(userFragment, 1, tv_data , 33, myProfile.profile.physical.complexion);
                    task.execute(READURL);
                }

                // Altura
                if(listTitles.get(pos).equals(getString(R.string.textview_heigth)) && userFragment != null){
                    // Same pattern as complexion; only the field name, the code and the current
                    // value change.
                    String[] READURL = { "https://www.appserver.example/rivendel/v2_les/endpoints/getValuesForProfileField.php", myProfile.data.guid, "pHeight" };
                    GetTitlesProfileTask task = new GetTitlesProfileTask(userFragment, 1, tv_data , 34, myProfile.profile.physical.height);
                    task.execute(READURL);
                }

                // Peso
                if(listTitles.get(pos).equals(getString(R.string.textview_weight)) && userFragment != null){
                    String[] READURL = { "https://www.appserver.example/rivendel/v2_les/endpoints/getValuesForProfileField.php", myProfile.data.guid, "pWeight" };
                    GetTitlesProfileTask task = new GetTitlesProfileTask(userFragment, 1, tv_data , 35, myProfile.profile.physical.weight);
                    task.execute(READURL);
                }

                // Color de los ojos
                if(listTitles.get(pos).equals(getString(R.string.textview_eyeColor)) && userFragment != null){
                    String[] READURL = { "https://www.appserver.example/rivendel/v2_les/endpoints/getValuesForProfileField.php", myProfile.data.guid, "pEyeColor" };
                    GetTitlesProfileTask task = new GetTitlesProfileTask(userFragment, 1, tv_data , 36, myProfile.profile.physical.eyeColor);
                    task.execute(READURL);
                }

                // Color del pelo
                if(listTitles.get(pos).equals(getString(R.string.textview_hairColor)) && userFragment != null){
                    String[] READURL = { "https://www.appserver.example/rivendel/v2_les/endpoints/getValuesForProfileField.php", myProfile.data.guid, "pHairColor" };
                    GetTitlesProfileTask task = new GetTitlesProfileTask(userFragment, 1, tv_data , 37, myProfile.profile.physical.hairColor);
                    task.execute(READURL);
                }

                // Bebedor
                if(listTitles.get(pos).equals(getString(R.string.textview_drinker)) && userFragment != null){
                    // The habits fields read their current values from profile.habits instead of
                    // profile.physical.
                    String[] READURL = { "https://www.appserver.example/rivendel/v2_les/endpoints/getValuesForProfileField.php", myProfile.data.guid, "pDrinker" };
                    GetTitlesProfileTask task = new GetTitlesProfileTask(userFragment, 1, tv_data , 38, myProfile.profile.habits.drinker);
                    task.execute(READURL);
                }

                // Fumador
                if(listTitles.get(pos).equals(getString(R.string.textview_smoker)) && userFragment != null){
                    String[] READURL = { "https://www.appserver.example/rivendel/v2_les/endpoints/getValuesForProfileField.php", myProfile.data.guid, "pSmoker" };
                    GetTitlesProfileTask task = new GetTitlesProfileTask(userFragment, 1, tv_data , 39, myProfile.profile.habits.smoker);
                    task.execute(READURL);
                }

                // Aficiones
                if(listTitles.get(pos).equals(getString(R.string.textview_hobbies)) && userFragment != null){
                    String[] READURL = { "https://www.appserver.example/rivendel/v2_les/endpoints/getValuesForProfileField.php", myProfile.data.guid, "pHobbies" };
                    // Hobbies use mode 0 and the multi-line view, and pass the joined
                    // hobbies_string as the current value.
                    GetTitlesProfileTask task = new GetTitlesProfileTask(userFragment, 0, tv_dataMultiLine , 310, myProfile.profile.habits.hobbies_string);
                    task.execute(READURL);
                }

                //Vivienda
                if(listTitles.get(pos).equals(getString(R.string.textview_dwelling)) && userFragment != null){
                    String[] READURL = { "https://www.appserver.example/rivendel/v2_les/endpoints/getValuesForProfileField.php", myProfile.data.guid, "pDwelling" };
                    // The familiar fields read their current values from profile.familiar.
                    GetTitlesProfileTask task = new GetTitlesProfileTask(userFragment, 1, tv_data , 311, myProfile.profile.familiar.dwelling);
                    task.execute(READURL);
                }

                // Descendencia
                if(listTitles.get(pos).equals(getString(R.string.textview_offspring)) && userFragment != null){
                    String[] READURL = { "https://www.appserver.example/rivendel/v2_les/endpoints/getValuesForProfileField.php", myProfile.data.guid, "pOffspring" };
                    GetTitlesProfileTask task = new GetTitlesProfileTask(userFragment, 1, tv_data , 312, myProfile.profile.familiar.offspring);
                    task.execute(READURL);
                }

                // Situacion sentimental
                if(listTitles.get(pos).equals(getString(R.string.textview_relationship)) && userFragment != null){
                    String[] READURL = { "https://www.appserver.example/rivendel/v2_les/endpoints/getValuesForProfileField.php", myProfile.data.guid, "pRelationship" };
                    GetTitlesProfileTask task = new GetTitlesProfileTask(userFragment, 1, tv_data , 313, myProfile.profile.familiar.relationship);
                    task.execute(READURL);
                }

                // Lenguajes
                if(listTitles.get(pos).equals(getString(R.string.textview_languages)) && userFragment != null){
                    String[] READURL = { "https://www.appserver.example/rivendel/v2_les/endpoints/getValuesForProfileField.php", myProfile.data.guid, "pLanguages" };
                    // Like hobbies, languages use mode 0, the multi-line view and a joined string
                    // value.
                    GetTitlesProfileTask task = new GetTitlesProfileTask(userFragment, 0, tv_dataMultiLine , 314, myProfile.profile.familiar.languages_string);
                    task.execute(READURL);
                }

                // Trabajo
                if(listTitles.get(pos).equals(getString(R.string.textview_job)) && userFragment != null){
                    // Job and company are free text, so they open a dialog the same way email does
                    // instead of fetching options.
                    MyDialogFragment selectionDialog = MyDialogFragment.newInstance(315,2,getString(R.string.textview_job),tv_data);
                    selectionDialog.show(getActivity().getSupportFragmentManager(), "dialog_general");
                }

                // Nombre de la compañia
                if(listTitles.get(pos).equals(getString(R.string.textview_company)) && userFragment != null){
                    MyDialogFragment selectionDialog = MyDialogFragment.newInstance(316,2,getString(R.string.textview_company),tv_data);
                    selectionDialog.show(getActivity().getSupportFragmentManager(), "dialog_general");
                }

                // Salario
                if(listTitles.get(pos).equals(getString(R.string.textview_salary)) && userFragment != null){
                    String[] READURL = { "https://www.appserver.example/rivendel/v2_les/endpoints/getValuesForProfileField.php", myProfile.data.guid, "pSalary" };
                    // Salary and education read their current values from profile.professional.
                    GetTitlesProfileTask task = new GetTitlesProfileTask(userFragment, 1, tv_data , 317, myProfile.profile.professional.salary);
                    task.execute(READURL);
                }

                // Educacion
                if(listTitles.get(pos).equals(getString(R.string.textview_education)) && userFragment != null){
                    String[] READURL = { "https://www.appserver.example/rivendel/v2_les/endpoints/getValuesForProfileField.php", myProfile.data.guid, "pEducation" };
                    // Education is the last field handled; a tap on any other row title falls
                    // through with no action.
                    GetTitlesProfileTask task = new GetTitlesProfileTask(userFragment, 1, tv_data , 318, myProfile.profile.professional.education);
                    task.execute(READURL);
                }
            }
        });

        // The click listener stays attached to the list view, so taps keep working for as long as
        // this view exists.
        return rootView;
    }
}
