package es.com.velsator.android.xtatus_lesbian.core.fragments;

import android.app.Activity;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.actionbarsherlock.app.SherlockFragment;
import com.actionbarsherlock.view.ActionMode;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;

import es.com.velsator.android.xtatus_lesbian.core.R;
import es.com.velsator.android.xtatus_lesbian.core.activities.Home;
import es.com.velsator.android.xtatus_lesbian.core.auxiliar.GridChatMsg;
import es.com.velsator.android.xtatus_lesbian.core.auxiliar.Methods;
import es.com.velsator.android.xtatus_lesbian.core.database.SQLiteHelper;
import es.com.velsator.android.xtatus_lesbian.core.responseServer.UserProfile;
import es.com.velsator.android.xtatus_lesbian.core.server.GetListsTask;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Clase que controla la lista de chats
 * 
 */
public class ListChatsFragment extends SherlockFragment {

	private static final String LOGTAG = "LogsAndroid";
	Activity activity;
	FragmentActivity fragmentActivity;

	// Database
	SQLiteHelper usdbh;
	SQLiteDatabase db;
	Cursor cursor;

	/* Vars para la lista */
	private ArrayList<UserProfile> listItems = new ArrayList<UserProfile>();

	private boolean more_items = true;
	private boolean flag_loading = false;

	private GridView gv_chats;
	private TextView tv_emptyList;
	private ImageView iv_emptyList;

	private GridChatMsg adapter;
	UserProfile myProfile;

	private ListChatsListener listChatsListener;
	
	private ActionMode mMode; // action mode para editar borrado
	private boolean isSelectable = false;
	
	private HashMap<UserProfile, Long> deletedConversations = new HashMap<UserProfile, Long>();
	public ArrayList<Integer> selectedIds = new ArrayList<Integer>();
	
	private boolean isDeleted = false;
	
	@Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        return inflater.inflate(R.layout.grid_listmenu, container, false);
    }
	
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		
		if (savedInstanceState == null) {
			activity = getActivity();
			fragmentActivity = getActivity();
			listItems.clear();
			adapter = null;
			
			if (activity instanceof Home) {
				myProfile = ((Home)activity).getMyProfile();
			}
			
			if (myProfile.isPremium == 0) {
            	/* Abre página de e-shopping */
            	listChatsListener.goShopping();
            } else {
    			listChatsListener.buttonsActionBarChats();
    		/* Bloque de inicializaciones */
            tv_emptyList = (TextView)getView().findViewById(R.id.TextView_EmptyList);
     		gv_chats = (GridView)getView().findViewById(R.id.GridView_UserList);
    		iv_emptyList = (ImageView)getView().findViewById(R.id.ImageView_EmptyList);
    		
    		gv_chats.setOnItemClickListener(new AdapterView.OnItemClickListener() {

    			@Override
    			public void onItemClick(AdapterView<?> parent, View itemView,
    					int position, long id) {
    				if (!isSelectable) {// No esta actualmente en modo seleccion de borrado
        				
    			    	if (listChatsListener!=null) {
    			    		
    			    		/* Obtenemos el usuario seleccionado */
    			    		UserProfile user = listItems.get(position);
    			    		listChatsListener.onUserSelected(user, 2);
    			    	}
    				} else {
        				/* Esta en modo seleccion de borrado */
        				if (deletedConversations.containsKey(listItems.get(position))) {
        					deletedConversations.remove(listItems.get(position));
        				} else {
        					deletedConversations.put(listItems.get(position), listItems.get(position).timestamp); // usuario , timestamp
        				}
        				
        				ArrayList<Integer> selectedIds = adapter.getSelectedIds();
        				Integer pos = new Integer(position);
    				    if (selectedIds.contains(pos)) {
    				    	selectedIds.remove(pos);
    				    } else {
    				    	selectedIds.add(pos);
    				    }
    				    adapter.getView(position, itemView, parent);
        				if (mMode == null) {
    						mMode = getSherlockActivity().startActionMode(new DeleteChats());
    						mMode.invalidate();
    					} else {
    						mMode.invalidate();
    					}
        			}
    				
    			}
    		});
    		
    		/* Lanzamos la tarea de obtener las conversaciones */
    		GetListsTask conversationsChats = new GetListsTask(this);			
    		conversationsChats.execute("https://api.chatservice.example/rivendel/v2_les/endpoints/getChatConversations.php", "userGUID", myProfile.data.guid, "currentOffset", "0");
		}
		}
	}
	
	/**
	 * Metodo que se invoca desde la actividad para activar el modo de borrado de conversaciones
	 */
	public void activateMultipleSelection() {
			
		isSelectable = true;	
		
		mMode = getSherlockActivity().startActionMode(new DeleteChats());
		mMode.invalidate();
	}
	
	/**
	 * Metodo que rellena la lista de conversaciones de chat
	 */	
	public void fillList(List<UserProfile> results) {
		
		/* Abrimos la base de datos */
		usdbh = SQLiteHelper.getInstance(activity);
		db = usdbh.getWritableDatabase();
		
		if (results.size()<21) {
			more_items = false;
		}
		if (results.size()!=0) {
			tv_emptyList.setVisibility(View.GONE);
			iv_emptyList.setVisibility(View.GONE);
			gv_chats.setVisibility(View.VISIBLE);
		
			for (int x = 0; x<(results.size()); x++) {
			    			    
			    /* Restauramos variable de control */
			    isDeleted=false;

	    	    /* Guardamos las propiedades del usuario en la BD */
	    	    ContentValues register = new ContentValues();
	    	    register.put("name", results.get(x).data.name); // preferencia de usuario
	    	    register.put("avatar", results.get(x).data.avatar); // preferencia de usuario
	    	    register.put("is_logged", results.get(x).data.isLogged);
	    	    register.put("status", results.get(x).data.status);
	    	    register.put("location", results.get(x).data.location); // preferencia de usuario
	    	    register.put("city", results.get(x).data.city); // preferencia de usuario
	    	    register.put("state", results.get(x).data.state); // preferencia de usuario
	    	    register.put("distance", results.get(x).data.distance);
	    	    /* Formateamos fecha */
	    	    SimpleDateFormat sdf = new SimpleDateFormat("dd-MM-yyyy", Locale.getDefault());
	    	    register.put("dateSubscription", sdf.format(new Date(results.get(x).data.timestamp*1000L)));
	    	    register.put("email", results.get(x).data.email);
	    	    register.put("language", results.get(x).data.language);
	    	    register.put("gender", results.get(x).data.gender);
	    	    register.put("searching", results.get(x).data.searching); // preferencia de usuario
	    	    /* Calculamos edad */
	    	    register.put("age", Methods.calculateMyAge(results.get(x).data.birthdate*1000L));
	    	    register.put("is_active", results.get(x).data.isActive);
	    	    register.put("lastLogin", results.get(x).data.lastLogin);
	    	    register.put("is_online", results.get(x).data.isOnline);
	    	    register.put("is_premium", results.get(x).data.isPremium);
	    		/* Bloques de propiedades del usuario */
	    	    /* Perfil */
	    	    /* Datos personales */
	    	    register.put("aboutMe", results.get(x).profile.aboutMe.aboutMe); // preferencia de usuario
	    	    register.put("orientation", results.get(x).profile.aboutMe.orientation); // preferencia de usuario
	    	    /* Datos fisicos */
	    	    register.put("complexion", results.get(x).profile.physical.complexion); // preferencia de usuario
	    	    register.put("height", results.get(x).profile.physical.height.replaceAll("'", ".")); // preferencia de usuario
	    	    register.put("weight", results.get(x).profile.physical.weight); // preferencia de usuario
	    	    register.put("eyeColor", results.get(x).profile.physical.eyeColor); // preferencia de usuario
	    	    register.put("hairColor", results.get(x).profile.physical.hairColor); // preferencia de usuario
	    	    /* Habitos */
	    	    register.put("drinker", results.get(x).profile.habits.drinker); // preferencia de usuario
	    	    register.put("smoker", results.get(x).profile.habits.smoker); // preferencia de usuario
	    	    register.put("hobbies", results.get(x).profile.habits.hobbies.toString().substring(1, results.get(x).profile.habits.hobbies.toString().length()-1));
	    	    /* Datos familiares */
	    	    register.put("dwelling", results.get(x).profile.familiar.dwelling); // preferencia de usuario
	    	    register.put("offspring", results.get(x).profile.familiar.offspring); // preferencia de usuario
	    	    register.put("relationship", results.get(x).profile.familiar.relationship); // preferencia de usuario
	    	    register.put("languages", results.get(x).profile.familiar.languages.toString().substring(1, results.get(x).profile.familiar.languages.toString().length()-1));
	    	    /* Datos profesionales */
	    	    register.put("job", results.get(x).profile.professional.job); // preferencia de usuario
	    	    register.put("company", results.get(x).profile.professional.company); // preferencia de usuario
	    	    register.put("salary", results.get(x).profile.professional.salary); // preferencia de usuario
	    	    register.put("education", results.get(x).profile.professional.education); // preferencia de usuario
	    	    /* Perfil info */
	    	    register.put("percentage", results.get(x).profile.percentage); // preferencia de usuario
	    	    /* Imagenes */
	    	    register.put("total_images", results.get(x).images.total_images);
	    		register.put("public_images", results.get(x).images.public_images);
	    		register.put("private_images", results.get(x).images.private_images);
	    	    /* Configuración */	    	    
	    	    register.put("appears_on_map", results.get(x).config.appears_on_map);
	    	    register.put("location_type", results.get(x).config.config.location_type);
	    	    /* Relaciones sociales */
	    	    register.put("is_blocking", results.get(x).social.is_blocking);
	    	    register.put("i_like", results.get(x).social.i_like);
	    	    register.put("is_authorized", results.get(x).social.is_authorized);
	    	    register.put("is_blocked", results.get(x).social.is_blocked);

	    	    /* Actualizar el registro */
	    	    db.update("Users", register, "guid=?", new String[] { results.get(x).data.guid });

	    	    /* Bloque que inserta en la base de datos la información de las imagenes */
	        	for (int y=0; y < results.get(x).images.images.size(); y++) {
	        		ContentValues registerImage = new ContentValues();
	        		registerImage.put("guid_owner", results.get(x).data.guid);
		        	registerImage.put("filename", results.get(x).images.images.get(y).filename);
		        	registerImage.put("is_avatar", results.get(x).images.images.get(y).isAvatar);
		        	registerImage.put("is_public", results.get(x).images.images.get(y).isPublic);
		        	
		    		/* Comprobamos si existen las imágenes del usuario en la BD */
		        	int existsImage = db.update("Images", registerImage, "guid_image=?", new String[] { results.get(x).images.images.get(y).guid_image });

	            	/* Si no existen las imagenes */
	    			if (existsImage==0) {		    				
			        	registerImage.put("guid_image", results.get(x).images.images.get(y).guid_image);
	    				db.insert("Images", null, registerImage);
	    			}
	        	}
	        	
	        	/* Recreamos variables para visualizarlas en la lista */
	        	/* Formateamos datos  */
	        	results.get(x).data.dateSubscription = sdf.format(new Date(results.get(x).data.timestamp*1000L));
	        	results.get(x).data.age = Methods.calculateMyAge(results.get(x).data.birthdate*1000L);
	        	results.get(x).profile.physical.height = results.get(x).profile.physical.height.replaceAll("'", ".");
	        	/* Formateamos aficiones e idiomas */
	        	results.get(x).profile.habits.hobbies_string = results.get(x).profile.habits.hobbies.toString().substring(1, results.get(x).profile.habits.hobbies.toString().length()-1);
	        	results.get(x).profile.familiar.languages_string = results.get(x).profile.familiar.languages.toString().substring(1, results.get(x).profile.familiar.languages.toString().length()-1);
	        	
	        	/* miramos si la conversación fue borrada */
        		if (db != null) {
					cursor = db.rawQuery("SELECT guid,timestamp FROM deletedConversationsChats", null);
					if (cursor.moveToFirst()) {
				        do {
				        	String conversationGUID = cursor.getString(0);
				        	Long conversationTimestamp = cursor.getLong(1);
				        	if (conversationGUID.equals(results.get(x).data.guid)) { // el usuario existe en la BD tambien
				        		/* La conversación se borró sin mensajes posteriores, la omitimos */ 
				        		if (results.get(x).timestamp <= conversationTimestamp) {
				        			isDeleted = true;
				        		}
				        	}
				        	
				        } while (cursor.moveToNext());
					}				
					cursor.close();
					    
					if (isDeleted==false) {
		        		listItems.add(results.get(x));
		        	}
        		}
			}
			
			db.close();
			usdbh.close();
			
		} else if (listItems.isEmpty()) {
			tv_emptyList.setVisibility(View.VISIBLE);
			tv_emptyList.setText(activity.getString(R.string.emptyList_Chats));
			iv_emptyList.setVisibility(View.VISIBLE);
			iv_emptyList.setImageDrawable(getResources().getDrawable(R.drawable.ic_comments_gray));
			gv_chats.setVisibility(View.GONE);
		}
		
		if (adapter != null){
			adapter.notifyDataSetChanged();
			flag_loading = false;
		} else {
			adapter = new GridChatMsg(getActivity(), getActivity(), listItems, selectedIds, "chat");
			gv_chats.setAdapter(adapter);
		}
		
		// Control para cargar más conversaciones al llegar al final de la lista
		gv_chats.setOnScrollListener(new AbsListView.OnScrollListener(){
			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount){

				if((firstVisibleItem+visibleItemCount) == totalItemCount && totalItemCount!=0) {
					if (more_items==true) {
						if (flag_loading == false) {
							flag_loading = true;
							
							/* Lanzamos la tarea de obtener otras conversaciones */
							GetListsTask conversationsChat = new GetListsTask(ListChatsFragment.this);			
							conversationsChat.execute("https://api.chatservice.example/rivendel/v2_les/endpoints/getChatConversations.php", "userGUID",  myProfile.data.guid, "currentOffset", String.valueOf(listItems.size()));
						}
					}
				}
			}

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
			}	
		});
	}
	
	/**
	 * Metodo publico que permite actualizar el fragmento de chats
	 */
	public void updateChats() {
		listItems.clear();
		more_items = true;
		GetListsTask conversationsChat = new GetListsTask(this);			
		conversationsChat.execute("https://api.chatservice.example/rivendel/v2_les/endpoints/getChatConversations.php", "userGUID",  myProfile.data.guid, "currentOffset", "0");
	}

	/** 
	 * Action mode para mostrar las opciones de borrado 
	 */  
	private final class DeleteChats implements ActionMode.Callback {
	    @Override
	    public boolean onCreateActionMode(ActionMode mode, Menu menu) {
	    	getSherlockActivity().getSupportMenuInflater().inflate(R.menu.menu_delete, menu);
	    	return true;
	    }

	    /* Preparamos el ActionMode con el recuento de items seleccionados */
	    @Override
	    public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
			if (deletedConversations.size() == 1) {
				mode.setTitle(new StringBuilder().append(deletedConversations.size()).append(" ").append(getString(R.string.item_selected)).toString());
			} else {
				mode.setTitle(new StringBuilder().append(deletedConversations.size()).append(" ").append(getString(R.string.items_selected)).toString());
			}
	        return false;
	    }

	    // Called when the user exits the action mode  
	    @Override
	    public void onDestroyActionMode(ActionMode mode) {
	    	isSelectable = false;
	        if (adapter!=null) {
	        	adapter.getSelectedIds().clear(); // borramos los perfiles seleccionados    	
	        	deletedConversations.clear();
	        	adapter.notifyDataSetChanged();
	        }
	        if (mode==mMode) {
	        }
	    }

		@Override
		public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
			switch (item.getItemId()) {
			
				case R.id.cab_action_delete:
					
			    	/* Guardamos las conversaciones borradas con su timestamp */
			    	usdbh = SQLiteHelper.getInstance(activity);
			    	db = usdbh.getWritableDatabase();
			    
			    	if (db!=null) {
				    	// borramos las conversaciones seleccionadas
				    	for (Map.Entry<UserProfile, Long> conversation : deletedConversations.entrySet()){
				    		UserProfile conversationUser = conversation.getKey();
			    			Long conversationTimestamp = conversation.getValue();
			    			
			    			db.execSQL("INSERT INTO deletedConversationsChats (guid,timestamp) VALUES (?,?)", new Object[] { conversationUser.data.guid, String.valueOf(conversationTimestamp) });

				    		int position = listItems.indexOf(conversationUser); // retrieve the position of the selected user to modify
							
				    		/* Si el usuario que se visita coincide por si existen varias conversaciones de un usuario */
				    		if (listItems.get(position).timestamp == conversationTimestamp) {
					    		listItems.remove(conversationUser);
				    		}
				    	}
			    	}
			    	
			    	db.close();
			    	usdbh.close();
			    	adapter.notifyDataSetChanged();
			    	break;
			}
			
			mode.finish();
			return true;
		}
	}
	
	/**
	 * Asignamos el listener para la actividad
	 */	
	public void setListChatsListener (ListChatsListener listener) {
		listChatsListener = listener;
	}
	
	/**
	 * Listener para mostrar el perfil del usuario seleccionado de lista de chats
	 */
	public interface ListChatsListener {
		public void onUserSelected(UserProfile user, int flag_index);
		public void buttonsActionBarChats();
		public void goShopping();
	}

}
