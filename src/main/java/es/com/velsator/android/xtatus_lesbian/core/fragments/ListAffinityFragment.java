/*
 * Shows the current user's list of affinity profiles. On first creation, onActivityCreated reads
 * the user's own profile from the Home host. A profile with isPremium 0 is sent to the host's
 * goShopping callback; any other profile gets its views looked up and a GetListsTask started with
 * this fragment. fillList takes a list of profiles, writes each one into the local Users and
 * Images tables, and formats its display fields in place. It then binds the accumulated list to
 * the ListView, and taps are passed to the host through the ListUsersAffinity callback, which
 * setListUsersAffinity must set before onActivityCreated runs.
 */
package es.com.velsator.android.xtatus_lesbian.core.fragments;

import android.app.Activity;
import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import es.com.velsator.android.xtatus_lesbian.core.R;
import es.com.velsator.android.xtatus_lesbian.core.activities.Home;
import es.com.velsator.android.xtatus_lesbian.core.auxiliar.ListArrayAdapter;
import es.com.velsator.android.xtatus_lesbian.core.auxiliar.Methods;
import es.com.velsator.android.xtatus_lesbian.core.database.SQLiteHelper;
import es.com.velsator.android.xtatus_lesbian.core.responseServer.UserProfile;
import es.com.velsator.android.xtatus_lesbian.core.server.GetListsTask;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

public class ListAffinityFragment extends Fragment {

	/**
	 * Holds the same object as fragmentActivity, both set from getActivity() in onActivityCreated;
	 * fillList uses it for the database helper and string resources.
	 */
	Activity activity;
	private TextView tv_emptyList;
	private ListView lv_users;
	private ImageView iv_emptyList;
	private ArrayAdapter<UserProfile> adapter;
	private static final String LOGTAG = "LogsAndroid";
	private ListUsersAffinity listUsersAffinity;
	SQLiteHelper usdbh;
	SQLiteDatabase db;
	/**
	 * Profiles backing the adapter; onItemClick reads from this list by position, so its order
	 * must match what the adapter shows.
	 */
	ArrayList<UserProfile> listUsers_Affinity = new ArrayList<UserProfile>();
	FragmentActivity fragmentActivity;
	UserProfile myProfile;

	/**
	 * Inflates the listusers layout without attaching it to the container; onActivityCreated later
	 * finds the list views through getView(), which returns this root.
	 */
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View rootView = inflater
				.inflate(R.layout.listusers, container, false);

		return rootView;
	}
	
	// Sobreescribe el metodo onActivityCreated()
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		
		// Comprueba si se esta creando la activity por primera vez
		if(savedInstanceState == null) {
			activity = getActivity();
			fragmentActivity = getActivity();
			// Limpia el array con la lista de usuarios al crear la activity
			listUsers_Affinity.clear();
	
			// Obtiene instancia de perfil de usuario almacenado en clase padre 
			if(activity instanceof Home){
				// myProfile is assigned only when the host is Home.
				myProfile = ((Home) activity).getMyProfile();
			}
			
			// Comprueba si eres usuario Premium
			if(myProfile.isPremium == 0){
				// Invoca al metodo goShopping() de la activity padre
				listUsersAffinity.goShopping();				
			} else{							
				// These three views are the ones fillList shows and hides.
				tv_emptyList = (TextView) getView().findViewById(R.id.TextView_EmptyList);
				lv_users = (ListView) getView().findViewById(R.id.ListView_Users);
				iv_emptyList = (ImageView) getView().findViewById(R.id.ImageView_EmptyList);
				
				// Inicializa botones actionbar
				listUsersAffinity.buttonsActionBarAffinity();

				// Obtiene listado de Affinity
				GetListsTask affinityList = new GetListsTask(ListAffinityFragment.this);
				// After the endpoint, the arguments form a key and value pair: the key userGUID
				// and the user's own guid.
				affinityList.execute("https://app.example/rivendel/v2_les/endpoints/getListAffinities.php",
						"userGUID", myProfile.data.guid);			
			}
		}		
	}

	/**
	 * For each profile it saves one row to Users and its images to Images, then formats the same
	 * fields on the object so that the adapter shows the values that were stored.
	 */
	public void fillList(final ArrayList<UserProfile> list_affinities) {
		
		// Si no esta vacia la lista la guarda en la BB. DD. y la rellena
		if(list_affinities.size() != 0){
			tv_emptyList.setVisibility(View.GONE);
			iv_emptyList.setVisibility(View.GONE);
			lv_users.setVisibility(View.VISIBLE);
			
			for (int x = 0; x < list_affinities.size(); x++) {
				// #################### SAVE LIST INTO DATABASE ####################
				// INICIALIZAR OBJETO DE ACCESO A LA BB. DD.
			 	usdbh = SQLiteHelper.getInstance(activity);
				db = usdbh.getWritableDatabase();
				
				ContentValues register = new ContentValues();
				register.put("name", list_affinities.get(x).data.name);
				register.put("avatar", list_affinities.get(x).data.avatar);
				register.put("is_logged", list_affinities.get(x).data.isLogged);
				register.put("status", list_affinities.get(x).data.status);
				register.put("location", list_affinities.get(x).data.location);
				register.put("city", list_affinities.get(x).data.city);
				register.put("state", list_affinities.get(x).data.state);
				register.put("distance",list_affinities.get(x).data.distance);

				// The timestamp is taken as seconds; times 1000L gives the milliseconds Date
				// expects, in long arithmetic, e.g. 1500000000 becomes 1500000000000.
				SimpleDateFormat sdf = new SimpleDateFormat("dd-MM-yyyy", Locale.getDefault());
				register.put("dateSubscription", sdf.format(new Date(list_affinities.get(x).data.timestamp * 1000L)));

				register.put("email", list_affinities.get(x).data.email);
				register.put("language", list_affinities.get(x).data.language);
				register.put("gender", list_affinities.get(x).data.gender);
				register.put("searching", list_affinities.get(x).data.searching);
				register.put("age", Methods.calculateMyAge(list_affinities.get(x).data.birthdate * 1000L));
				register.put("is_active", list_affinities.get(x).data.isActive);
				register.put("lastLogin", list_affinities.get(x).data.lastLogin);
				register.put("is_online", list_affinities.get(x).data.isOnline);
				register.put("is_premium", list_affinities.get(x).data.isPremium);
	
				// Profile
				register.put("aboutMe", list_affinities.get(x).profile.aboutMe.aboutMe);
				register.put("orientation", list_affinities.get(x).profile.aboutMe.orientation);
				register.put("complexion", list_affinities.get(x).profile.physical.complexion);
				// Apostrophes become dots, so a height such as 5'6 is stored as 5.6.
				register.put("height", list_affinities.get(x).profile.physical.height.replaceAll("'", "."));
				register.put("weight", list_affinities.get(x).profile.physical.weight);
				register.put("eyeColor", list_affinities.get(x).profile.physical.eyeColor);
				register.put("hairColor", list_affinities.get(x).profile.physical.hairColor);
				register.put("drinker", list_affinities.get(x).profile.habits.drinker);
				register.put("smoker", list_affinities.get(x).profile.habits.smoker);
				// Drops the first and last character of the toString text; for a collection
				// printed as [reading, music] this stores reading, music.
				register.put("hobbies", list_affinities.get(x).profile.habits.hobbies.toString().substring(1, list_affinities.get(x).profile.habits.hobbies.toString().length() - 1));
				register.put("dwelling", list_affinities.get(x).profile.familiar.dwelling);
				register.put("offspring", list_affinities.get(x).profile.familiar.offspring);
				register.put("relationship", list_affinities.get(x).profile.familiar.relationship);
				register.put("languages", list_affinities.get(x).profile.familiar.languages.toString().substring(1, list_affinities.get(x).profile.familiar.languages.toString().length() - 1));
				register.put("job", list_affinities.get(x).profile.professional.job);
				register.put("company", list_affinities.get(x).profile.professional.company);
				register.put("salary", list_affinities.get(x).profile.professional.salary);
				register.put("education", list_affinities.get(x).profile.professional.education);
				register.put("percentage", list_affinities.get(x).profile.percentage);
	
				// Images
				register.put("total_images", list_affinities.get(x).images.total_images);
				register.put("public_images", list_affinities.get(x).images.public_images);
				register.put("private_images", list_affinities.get(x).images.private_images);
	
				// Config
				register.put("appears_on_map", list_affinities.get(x).config.appears_on_map);
				register.put("location_type", list_affinities.get(x).config.config.location_type);
				
				// Social
				register.put("is_blocking", list_affinities.get(x).social.is_blocking);
				register.put("i_like", list_affinities.get(x).social.i_like);
				register.put("is_authorized", list_affinities.get(x).social.is_authorized);
				register.put("is_blocked", list_affinities.get(x).social.is_blocked);
							
				// Actualiza el usuario en la BB. DD.
				db.update("Users", register, "guid=?", new String[]{String.valueOf(list_affinities.get(x).data.guid)});
				
				// Save images into database
				for (int y = 0; y < list_affinities.get(x).images.images.size(); y++) {
					ContentValues registerImage = new ContentValues();
					registerImage.put("guid_owner", list_affinities.get(x).data.guid);
					registerImage.put("filename", list_affinities.get(x).images.images.get(y).filename);
					registerImage.put("is_avatar", list_affinities.get(x).images.images.get(y).isAvatar);
					registerImage.put("is_public", list_affinities.get(x).images.images.get(y).isPublic);	
									
					// Tries an update first and inserts only when no row matched; guid_image is
					// added just for the insert because in the update it is the key in the where
					// clause.
					int aux_images = db.update("Images", registerImage, "guid_image=?", new String[]{String.valueOf(list_affinities.get(x).images.images.get(y).guid_image)});
					if (aux_images == 0){
						// Si no se ha modificado se inserta nuevo registro
						registerImage.put("guid_image", list_affinities.get(x).images.images.get(y).guid_image);
						db.insert("Images", null, registerImage);
					}
				}		
				
				// Closing here means the next profile reopens the database through getInstance.
				db.close();
				usdbh.close();
							
				// ###################################################################
				
				// Formate correctly the data from the people list of Affinity 
		
				// Format dateSubscription
				list_affinities.get(x).data.dateSubscription = sdf
						.format(new Date(list_affinities.get(x).data.timestamp * 1000L));
		
				// Calculate age
				list_affinities.get(x).data.age = Methods
						.calculateMyAge(list_affinities.get(x).data.birthdate * 1000L);
		
				// Profile
				list_affinities.get(x).profile.physical.height = list_affinities
						.get(x).profile.physical.height.replaceAll("'", ".");
				// The same bracket stripping as the stored hobbies, kept in a separate string
				// field on the object.
				list_affinities.get(x).profile.habits.hobbies_string = list_affinities
						.get(x).profile.habits.hobbies.toString().substring(1,
								list_affinities.get(x).profile.habits.hobbies.toString().length() - 1);
				list_affinities.get(x).profile.familiar.languages_string = list_affinities
						.get(x).profile.familiar.languages.toString().substring(1,
								list_affinities.get(x).profile.familiar.languages.toString().length() - 1);			
			}
			
			// Añade la lista obtenida del servidor a la inicializada e perfiles de usuario
			listUsers_Affinity.addAll(list_affinities);	
		}
		else{
			// The adapter below is still built on listUsers_Affinity even though the list view is
			// hidden.
			tv_emptyList.setVisibility(View.VISIBLE);
			// Obtiene string de los recursos
			tv_emptyList.setText(activity.getString(R.string.emptyList_Affinity));
			iv_emptyList.setVisibility(View.VISIBLE);
			// Obtiene drawable de los recursos
			iv_emptyList.setImageDrawable(getResources().getDrawable(R.drawable.ic_heart_on_gray));
			lv_users.setVisibility(View.GONE);
		}
		
		// Inializa adapter con el listado de usuarios de Affinity
		adapter = new ListArrayAdapter(ListAffinityFragment.this, listUsers_Affinity);	
		// Añade adapter a la ListView		
		lv_users.setAdapter(adapter);
		
		// Aplica listener para poder seleccionar un item de la ListView
		lv_users.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			public void onItemClick(AdapterView<?> list, View view, int pos, long id) {

				// Taps are ignored while no callback is set.
				if (listUsersAffinity != null) {
					UserProfile user = listUsers_Affinity.get(pos);
					// Invoca a la función miembro que le dice a la Activity que el usuario ha seleccionado un item de la lista
					listUsersAffinity.onUserSelected(user,0);
				}
			}
		});
	}
		
	// Interface utilizada para poder acceder a metódos de la clase padre
	public interface ListUsersAffinity {
		/**
		 * Receives the tapped profile together with the option value.
		 */
		public void onUserSelected(UserProfile user, int option);
		
		/**
		 * Used in place of the fetch when the user is not premium.
		 */
		public void goShopping();
		
		/**
		 * Called for premium users before the affinity list is requested.
		 */
		public void buttonsActionBarAffinity();
	}

	/**
	 * Must be set before onActivityCreated, which calls goShopping or buttonsActionBarAffinity on
	 * it directly.
	 */
	public void setListUsersAffinity(ListUsersAffinity listUsersAffinity) {
		this.listUsersAffinity = listUsersAffinity;
	}
}
