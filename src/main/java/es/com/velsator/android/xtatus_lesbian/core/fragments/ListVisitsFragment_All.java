/*
 * Shows a paged list of visiting user profiles, starting from the batch passed in the fragment
 * arguments and appending more batches as the user scrolls to the bottom. onCreateView reads the
 * initial list and the own profile, builds listDates to match the list, and sets up the click and
 * scroll listeners. Reaching the end of the list starts a GetListsTask. fillList takes a further
 * batch, writes each profile and its images to the SQLite cache, normalises a few fields in
 * memory, and appends the batch to the list. more_items and flag_loading are shared by the scroll
 * listener and fillList: they stop requests once a short batch arrives and allow only one request
 * at a time.
 */
package es.com.velsator.android.xtatus_lesbian.core.fragments;

import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import es.com.velsator.android.xtatus_lesbian.core.R;
import es.com.velsator.android.xtatus_lesbian.core.auxiliar.ListArrayAdapter;
import es.com.velsator.android.xtatus_lesbian.core.auxiliar.Methods;
import es.com.velsator.android.xtatus_lesbian.core.database.SQLiteHelper;
import es.com.velsator.android.xtatus_lesbian.core.responseServer.UserProfile;
import es.com.velsator.android.xtatus_lesbian.core.server.GetListsTask;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

public class ListVisitsFragment_All extends Fragment {

    // Logtag para clase.
    private static final String LOGTAG = "LogsAndroid";
    // Definicion de Callback
    private ListVisitsFragment.ListUsersVisits listUsersVisits;
    // Definicion de usuarios mostrados en la ListView (UserProfile).
    private ArrayList<UserProfile> listItems = new ArrayList<UserProfile>();
    // Adaptador para la ListView.
    private ArrayAdapter<UserProfile> adapter;
    // Instancia de perfil propio.
    private UserProfile myProfile;
    // Definicion de listDates.
    private ArrayList<Long> listDates = new ArrayList<Long>();
    // Para control de loading
    private boolean more_items = true;
    /**
     * These views are static, so every instance of this class shares them. Each onCreateView call
     * overwrites them with the views of the newest layout, and fillList changes whichever views
     * were assigned last.
     */
    public static TextView tv_emptyList;
    public static ListView lv_users;
    public static ImageView iv_emptyList;
    /**
     * Set when a page request starts and cleared only at the end of fillList, so the scroll
     * listener starts at most one request until that batch has been appended.
     */
    private boolean flag_loading = false;

    /**
     * Reassigned for every profile in fillList, where the database is opened at the start of each
     * pass and closed at its end.
     */
    SQLiteHelper usdbh;
    SQLiteDatabase db;

    // Fase1. Crear vista.
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.listusers, container, false);
        tv_emptyList = (TextView) rootView.findViewById(R.id.TextView_EmptyList);
        lv_users = (ListView) rootView.findViewById(R.id.ListView_Users);
        iv_emptyList = (ImageView) rootView.findViewById(R.id.ImageView_EmptyList);
        // Carga de lista contenida dentro del Bundle.
        listItems = getArguments().getParcelableArrayList("list");
        // The Bundle must hold "list", because its size is read straight away. A first batch of
        // fewer than 39 entries turns loading off: with 20 entries more_items becomes false, and
        // scrolling to the end does nothing.
        if (listItems.size() < 39) {
            more_items = false;
        }
        // Carga de perfil propio.
        myProfile = getArguments().getParcelable("myProfile");
        // Se implementa una listDates con los datos de tiempo.
        for(int x=0; x<listItems.size(); x++){
            // listDates stays index-aligned with listItems: entry x holds list_data.timestamp of
            // user x, and the adapter receives both lists.
            listDates.add(listItems.get(x).list_data.timestamp);
        }
        // An empty first batch hides the ListView and shows the empty-visits text and eye icon
        // instead.
        if(listItems.size() != 0) {
            tv_emptyList.setVisibility(View.GONE);
            iv_emptyList.setVisibility(View.GONE);
            lv_users.setVisibility(View.VISIBLE);
        } else {
            tv_emptyList.setVisibility(View.VISIBLE);
            tv_emptyList.setText(getActivity().getString(R.string.emptyList_Visits));
            iv_emptyList.setVisibility(View.VISIBLE);
            iv_emptyList.setImageDrawable(getResources().getDrawable(R.drawable.ic_eye_on_gray));
            lv_users.setVisibility(View.GONE);
        }
        // Asocia listItems con el adapter
        adapter = new ListArrayAdapter(this, listItems, listDates);
        lv_users.setAdapter(adapter);

        // Se definen los setListener requeridos en la ListView.
        lv_users.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> list, View view, int pos, long id) {
                // Taps are ignored until setListUsersVisits has supplied a callback. pos indexes
                // listItems directly, so it follows the adapter's row order.
                if (listUsersVisits != null) {
                    UserProfile user = listItems.get(pos);
                    listUsersVisits.onUserSelected(user, 0);
                }
            }
        });
        // Loading infinito
        lv_users.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
            }
            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                try{
                    // True when the last row is on screen. With 39 rows, firstVisibleItem 30 and 9
                    // visible rows give 30 + 9 = 39. The totalItemCount check keeps an empty list
                    // from triggering a load.
                    if(firstVisibleItem + visibleItemCount == totalItemCount && totalItemCount != 0) {
                        if(more_items == true && flag_loading == false) {
                            // The flag is set before the task starts, so the repeated onScroll
                            // calls while the list sits at the bottom do not launch duplicate
                            // requests.
                            flag_loading = true;
                            GetListsTask visitsList = new GetListsTask(ListVisitsFragment_All.this);
                            // Pide la siguiente página a partir del número de elementos ya cargados.
                            visitsList.execute("https://www.app-server.example/rivendel/v2_les/endpoints/getListVisits.php", "userGUID", myProfile.data.guid, "currentOffset", String.valueOf(listItems.size()));
                        }
                    }
                } catch (ClassCastException e) { }
            }
        });
        return rootView;
    }

    // Fase2. Cargar el array de UserProfile.
    public void fillList(ArrayList<UserProfile> results) {
        // Same cut-off as the first batch: once a batch has fewer than 39 entries, later scrolls
        // no longer request pages.
        if (results.size() < 39) {
            more_items = false;
        }
        // The list is made visible even if the earlier batch was empty, which replaces the
        // empty-state views.
        tv_emptyList.setVisibility(View.GONE);
        iv_emptyList.setVisibility(View.GONE);
        lv_users.setVisibility(View.VISIBLE);

        // InsercionCaché
        for(int x=0; x<results.size(); x++){
            // Bloque de actualización de SQLite en UPDATE.
            usdbh = SQLiteHelper.getInstance(getActivity());
            db = usdbh.getWritableDatabase();
            //Actualizar los datos del usuario, si el usuario se corresponde, al id
            //Que se pasa por parámetro en el WHERE
            ContentValues register = new ContentValues();
            register.put("name", results.get(x).data.name);
            register.put("avatar", results.get(x).data.avatar);
            register.put("is_logged", results.get(x).data.isLogged);
            register.put("status", results.get(x).data.status);
            register.put("location", results.get(x).data.location);
            register.put("city", results.get(x).data.city);
            register.put("state", results.get(x).data.state);
            register.put("distance", results.get(x).data.distance);
            SimpleDateFormat sdf = new SimpleDateFormat("dd-MM-yyyy", Locale.getDefault());
            // The timestamp is in seconds, and multiplying by 1000L gives milliseconds. These are
            // formatted as day-month-year in the default locale and time zone: 86400 becomes
            // 86,400,000 ms, which is 02-01-1970 in UTC.
            register.put("dateSubscription", sdf.format(new Date(results.get(x).data.timestamp * 1000L)));
            register.put("email", results.get(x).data.email);
            register.put("language", results.get(x).data.language);
            register.put("gender", results.get(x).data.gender);
            register.put("searching", results.get(x).data.searching);
            // birthdate is a long, so the product is computed as a long; 2,000,000,000 * 1000
            // would overflow int.
            register.put("age", Methods.calculateMyAge(results.get(x).data.birthdate * 1000));
            register.put("is_active", results.get(x).data.isActive);
            register.put("lastLogin", results.get(x).data.lastLogin);
            register.put("is_online", results.get(x).data.isOnline);
            register.put("is_premium", results.get(x).data.isPremium);

            register.put("aboutMe", results.get(x).profile.aboutMe.aboutMe);
            register.put("orientation", results.get(x).profile.aboutMe.orientation);
            register.put("complexion", results.get(x).profile.physical.complexion);
            // Apostrophes in the height text become dots, so 5'6 is stored as 5.6.
            register.put("height", results.get(x).profile.physical.height.replaceAll("'", "."));
            register.put("weight", results.get(x).profile.physical.weight);
            register.put("eyeColor", results.get(x).profile.physical.eyeColor);
            register.put("hairColor", results.get(x).profile.physical.hairColor);
            register.put("drinker", results.get(x).profile.habits.drinker);
            register.put("smoker", results.get(x).profile.habits.smoker);
            // Drops the first and last characters of the toString text. A list printed as [read,
            // swim] is stored as read, swim, and [] is stored as an empty string.
            register.put("hobbies", results.get(x).profile.habits.hobbies.toString().substring(1, results.get(x).profile.habits.hobbies.toString().length() - 1));
            register.put("dwelling", results.get(x).profile.familiar.dwelling);
            register.put("offspring", results.get(x).profile.familiar.offspring);
            register.put("relationship", results.get(x).profile.familiar.relationship);
            register.put("languages", results.get(x).profile.familiar.languages.toString().substring(1, results.get(x).profile.familiar.languages.toString().length() - 1));
            register.put("job", results.get(x).profile.professional.job);
            register.put("company", results.get(x).profile.professional.company);
            register.put("salary", results.get(x).profile.professional.salary);
            register.put("education", results.get(x).profile.professional.education);

            register.put("percentage", results.get(x).profile.percentage);
            register.put("total_images", results.get(x).images.total_images);
            register.put("public_images", results.get(x).images.public_images);
            register.put("private_images", results.get(x).images.private_images);

            register.put("appears_on_map", results.get(x).config.appears_on_map);
            register.put("location_type", results.get(x).config.config.location_type);

            register.put("is_blocking", results.get(x).social.is_blocking);
            register.put("i_like", results.get(x).social.i_like);
            register.put("is_authorized", results.get(x).social.is_authorized);
            register.put("is_blocked", results.get(x).social.is_blocked);


            // Update only: a user with no row under this guid is not inserted, because update
            // returns 0 and writes nothing.
            db.update("Users", register, "guid=?", new String[]{results.get(x).data.guid});

            //UPDATE de imágenes. (INSERCION SI FALLA).
            for(int y=0; y<results.get(x).images.images.size(); y++){
                ContentValues registerImage = new ContentValues();
                registerImage.put("guid_owner", results.get(x).data.guid);
                registerImage.put("filename", results.get(x).images.images.get(y).filename);
                registerImage.put("is_avatar", results.get(x).images.images.get(y).isAvatar);
                registerImage.put("is_public", results.get(x).images.images.get(y).isPublic);
                // Upsert by guid_image. update returns the number of rows changed, and only when
                // that is 0 is guid_image added to the values and a new row inserted. A repeated
                // image therefore overwrites its row instead of creating a second one.
                int existsImage = db.update("Images", registerImage, "guid_image=?", new String[]{results.get(x).images.images.get(y).guid_image});
                if(existsImage == 0){
                    registerImage.put("guid_image", results.get(x).images.images.get(y).guid_image);
                    db.insert("Images", null, registerImage);
                }
            }

            // The database and helper are closed at the end of every pass and reopened at the
            // start of the next one.
            db.close();
            usdbh.close();

            // Actualiza los datos del objeto en memoria.
            results.get(x).data.dateSubscription = sdf.format(new Date(results.get(x).data.timestamp * 1000L));
            results.get(x).data.age = Methods.calculateMyAge(results.get(x).data.birthdate * 1000);
            results.get(x).profile.physical.height = results.get(x).profile.physical.height.replaceAll("'", ".");
            results.get(x).profile.habits.hobbies_string = results.get(x).profile.habits.hobbies.toString().substring(1, results.get(x).profile.habits.hobbies.toString().length()-1);
            results.get(x).profile.familiar.languages_string = results.get(x).profile.familiar.languages.toString().substring(1, results.get(x).profile.familiar.languages.toString().length()-1);
        }

        // Items go into listItems before their dates go into listDates, and notifyDataSetChanged
        // runs after both. This way the two lists have equal lengths when the adapter redraws.
        listItems.addAll(results);

        for (int x = 0; x < results.size(); x++) {
            listDates.add(results.get(x).list_data.timestamp);
        }

        adapter.notifyDataSetChanged();
        // Cleared last, so the next page can be requested only after this batch is in the list.
        flag_loading = false;
    }

    // Fase3. Asigna el callback de selección de usuario.
    public void setListUsersVisits (ListVisitsFragment.ListUsersVisits listUsersVisits) {
        // Until this runs the callback is null, and item clicks do nothing.
        this.listUsersVisits = listUsersVisits;
    }
}
