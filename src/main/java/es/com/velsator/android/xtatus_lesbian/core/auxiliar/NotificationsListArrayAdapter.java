package es.com.velsator.android.xtatus_lesbian.core.auxiliar;

import android.app.Activity;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import es.com.velsator.android.xtatus_lesbian.core.R;
import es.com.velsator.android.xtatus_lesbian.core.fragments.ListNotificationsFragment;
import es.com.velsator.android.xtatus_lesbian.core.fragments.ListNotificationsFragment_All;
import es.com.velsator.android.xtatus_lesbian.core.fragments.ListNotificationsFragment_Today;
import es.com.velsator.android.xtatus_lesbian.core.responseServer.Notification;
import es.com.velsator.android.xtatus_lesbian.core.responseServer.UserProfile;

import java.util.ArrayList;

// NOS CREAMOS UN ARRAYADAPTER PARA GESTIONAR LA LISTA DE NOTIFICACIONES
public class NotificationsListArrayAdapter extends ArrayAdapter<Notification> {		

	// DEFINIMOS UN TAG PARA PODER ACCEDER DESDE EL LOGCAT CON UN FILTRO
	private static final String LOGTAG = "LogsAndroid";
	
	//CREAMOS LOS ARRAYS NECESARIOS PARA MOSTRAR LOS IDs, LOS LISTITEMS,...
	private ArrayList<Notification> listItems = new ArrayList<Notification>();
	public ArrayList<Integer> selectedIds = new ArrayList<Integer>();
	
	// CREAMOS LOS OBJETOS QUE RECOGERAN UNA INSTANCIA DE ACTIVITY Y DE FRAGMENT
	private Activity activity;
	private Fragment fragment;
	private ListNotificationsFragment_All listNotificationsFragmentAll;
	private ListNotificationsFragment_Today listNotificationsFragmentToday;
	
	private UserProfile myProfile;
	
	// CONSTRUCTOR DEL ADAPTER
	public NotificationsListArrayAdapter(ListNotificationsFragment_All listNotificationsFragmentAll, ArrayList<Notification> listItems, UserProfile myProfile, ArrayList<Integer> currentSelectedIds) {
		super(listNotificationsFragmentAll.getActivity(), R.layout.listusers, listItems);
		this.listNotificationsFragmentAll = listNotificationsFragmentAll;
		this.activity = listNotificationsFragmentAll.getActivity();
		this.fragment = listNotificationsFragmentAll;
		this.listItems = listItems;
		this.myProfile = myProfile;
		
	}	
	

	// CONSTRUCTOR DEL ADAPTER
		public NotificationsListArrayAdapter(ListNotificationsFragment_Today listNotificationsFragmentToday, ArrayList<Notification> listItems, UserProfile myProfile, ArrayList<Integer> currentSelectedIds) {
			super(listNotificationsFragmentToday.getActivity(), R.layout.listusers, listItems);
			this.listNotificationsFragmentToday = listNotificationsFragmentToday;
			this.activity = listNotificationsFragmentToday.getActivity();
			this.fragment = listNotificationsFragmentToday;
			this.listItems = listItems;
			this.myProfile = myProfile;
			
		}
	
	
	public ArrayList<Integer> getSelectedIds() {
		return selectedIds;
	}
	
	
	// SE LLAMA CUANDO TENEMOS QUE DIBUJAR LA VISTA, ES DECIR, CUANDO PODEMOS MOSTRAR LO INFORMACION QUE VAMOS A MOSTRAR
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
					
		LayoutInflater inflater = LayoutInflater.from(getContext());
		
		// SI ES PRIMERA VEZ INFLAMOS LA VISTA, SI NO, SIMPLEMENTE SE LLAMA AL CONVERT VIEW
		if (convertView == null) {
		    convertView = inflater.inflate(R.layout.listnotifications_row, null);
		    
		  }
		 
		// NOS CREAMOS UN HOLDER DE LA CLASE FRAGMENT LISTFRAGMENT
		ListNotificationsFragment holder = new ListNotificationsFragment();
		
		// Y LE ASIGNAMOS COMO ROOTVIEW LA VISTA
		holder.rootView = convertView.findViewById(R.id.root);
		  
		  // SE UTILIZA PARA SELECIONAR LAS FILAS, EN EL CASO DE LAS NOTIFICACIONES NO LO VAMOS A UTIILIZAR,
		  // AHORA BIEN, SI EN LUGAR DE PONER UNA LISTVIEW, PONEMOS UNA GRIDVIEW ME SIRVE PARA SELECCIONAR
		  // VARIAS IMAGENES A LA VEZ
		  if (selectedIds.contains(position)) {
		    // if item is selected then also highlight the row
			  holder.rootView.setBackgroundResource(R.color.LightGray);
		  } else {
		    // else remove the highlight (as we are using ListView recycling)
			  holder.rootView.setBackgroundResource(R.color.White);
		  }
		 
		// RECOGEMOS EL IMAGEVIEW A NIVEL DE HOLDER
		holder.iv_notification = (ImageView) convertView.findViewById(R.id.ImageView_Notification);
		
		//SETEAMOS EL ICONO DE NOTIFICACION
		String type = this.listItems.get(position).notification_type;		
		if(type.equals("message")) {			
			holder.iv_notification.setImageResource(R.drawable.ic_email_white);			
		}else if(type.equals("chat")) {			
			holder.iv_notification.setImageResource(R.drawable.ic_comments_white);		
		}else if(type.equals("follow")) {			
			holder.iv_notification.setImageResource(R.drawable.ic_bookmark_on_white);			
		}else if(type.equals("auth")) {			
			holder.iv_notification.setImageResource(R.drawable.ic_camera_white);			
		}else if(type.equals("auth_ok")) {			
			holder.iv_notification.setImageResource(R.drawable.ic_camera_white);			
		}else if(type.equals("visit")) {			
			holder.iv_notification.setImageResource(R.drawable.ic_eye_on_white);			
		}		
		
		// RECOGEMOS EL TEXTVIEW A NIVEL DE HOLDER
		holder.tv_message = (TextView) convertView.findViewById(R.id.TestView_Notifications);		
		
		
		if(type.equals("follow")) {
			
			if(this.myProfile.isPremium == 1) {
				
				holder.tv_message.setText(this.listItems.get(position).notification_text);
				
            } else {
            	
        		holder.tv_message.setText(R.string.push_noPremiumFollow);        		
        		
            }
			
		}else {
			holder.tv_message.setText(this.listItems.get(position).notification_text);
		}	
		
		
		
		convertView.setTag(holder);
		
		return convertView;
		
	}		
	
}
