/*
 * Shows users on a Google map and returns, as the activity result, the user whose info window is
 * tapped. onCreate reads a user list, the logged-in and selected profiles, a mode flag and a chat
 * position from the launching Intent. It wires three map-type buttons and initialises the shared
 * ImageLoader. It puts a green marker at the logged-in user's location, then adds markers
 * according to the flag, recording each marker id against its profile in a Hashtable. The inner
 * adapter reads that table to fill each info window with avatar, name and distance.
 */
package es.com.velsator.android.xtatus_lesbian.core.activities;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.cache.memory.impl.FIFOLimitedMemoryCache;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.nostra13.universalimageloader.core.assist.SimpleImageLoadingListener;

import es.com.velsator.android.xtatus_lesbian.core.R;
import es.com.velsator.android.xtatus_lesbian.core.responseServer.UserProfile;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Hashtable;

public class Map extends FragmentActivity{
	
	private static final String 							LOGTAG 					= "LogsAndroid";
	
	private GoogleMap 										googleMap; 
	
	private ArrayList<UserProfile> 							listUsers = new ArrayList<UserProfile>();
	/**
	 * Chooses which markers onCreate adds: 0 the whole list, 1 the selected profile at its own
	 * location, 2 the selected profile at chatLat/chatLon. It defaults to 0 when the extra is
	 * missing.
	 */
	private int 											flag;
	/**
	 * Taken from the "latitude" and "longitude" extras and used only in mode 2; each defaults to 0
	 * when its extra is absent.
	 */
	private Double 											chatLat;
	private Double 											chatLon;
	/**
	 * Logged-in user's position parsed from myProfile; it stays null when that profile has no
	 * location, which skips the green marker and the camera move.
	 */
	private Double 											latitude;
	private Double 											longitude;
	private UserProfile 									myProfile;
	/**
	 * Profile shown in modes 1 and 2; it is replaced by the one looked up when an info window is
	 * clicked, and is sent back as the result.
	 */
	private UserProfile 									userProfile;
	private ImageLoader 									imageLoader;
	private DisplayImageOptions 							options;
	/**
	 * Maps each marker id to the profile it stands for; written in onCreate and read by the
	 * info-window adapter and the click listener.
	 */
	private Hashtable<String, UserProfile> 					markers;	
	/**
	 * Last marker whose info window was built; getInfoWindow sets it so the click listener and the
	 * image refresh know which window is open.
	 */
	private Marker 											marker;
	Button 													btn_hibrid;
	Button 													btn_satellite;
	Button 													btn_standar;

	@Override
	protected void onCreate(Bundle savedInstanceState) {		
		super.onCreate(savedInstanceState);
		setContentView(R.layout.map); 
		
		//Recogemos la lista de usuarios
		listUsers = getIntent().getParcelableArrayListExtra("listUsers");
		//Recogemos el profile del usuario loggeado
		myProfile = getIntent().getParcelableExtra("myProfile");
		//Recogemos el profile del usuario a mostrar
		userProfile = getIntent().getParcelableExtra("userProfile");
		//Recogemos el identificador del tipo del mapa
		flag = getIntent().getIntExtra("flag", 0);
		//Recogemos la latitud y longitud
		chatLat = getIntent().getDoubleExtra("latitude", 0);
		chatLon = getIntent().getDoubleExtra("longitude", 0);
		
		btn_standar = (Button) findViewById(R.id.btn_standar);
		btn_satellite = (Button) findViewById(R.id.btn_satellite);
		btn_hibrid = (Button) findViewById(R.id.btn_hibrid);
		
		// getMap() may return null when the map cannot be provided, so every use of googleMap
		// below is guarded by a null check.
		googleMap = ((SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.map)).getMap();
		
		// Standard is the starting map type, so its button starts grey and the other two start
		// dark.
		btn_standar.setBackgroundResource(R.drawable.shape_button_grey);
		btn_satellite.setBackgroundResource(R.drawable.shape_button_dark);
		btn_hibrid.setBackgroundResource(R.drawable.shape_button_dark);
		
		// Each of the three buttons turns itself grey, darkens the other two and then switches the
		// map type, so the grey button marks the active type.
		btn_standar.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				btn_standar.setBackgroundResource(R.drawable.shape_button_grey);
				btn_satellite.setBackgroundResource(R.drawable.shape_button_dark);
				btn_hibrid.setBackgroundResource(R.drawable.shape_button_dark);
				if (googleMap != null)
					googleMap.setMapType(GoogleMap.MAP_TYPE_NORMAL);
				
			}
			
		});
		
		btn_satellite.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				btn_standar.setBackgroundResource(R.drawable.shape_button_dark);
				btn_satellite.setBackgroundResource(R.drawable.shape_button_grey);
				btn_hibrid.setBackgroundResource(R.drawable.shape_button_dark);
				if (googleMap != null)
					googleMap.setMapType(GoogleMap.MAP_TYPE_SATELLITE);
				
			}
			
		});
		
		btn_hibrid.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				btn_standar.setBackgroundResource(R.drawable.shape_button_dark);
				btn_satellite.setBackgroundResource(R.drawable.shape_button_dark);
				btn_hibrid.setBackgroundResource(R.drawable.shape_button_grey);
				if (googleMap != null)
					googleMap.setMapType(GoogleMap.MAP_TYPE_HYBRID);
				
			}
			
		});
		
		//Iniciar el ImageLoader singleton
		initImageLoader();
		
		/*Creamos un hastable para enlazar los markker con el usuario*/
		markers = new Hashtable<String, UserProfile>();
		// initImageLoader must run first, because the singleton returned here has to be
		// initialised with a configuration before it can display images.
		imageLoader = ImageLoader.getInstance();
    	// Avatar display settings: the app icon shows while loading and for an empty URI. Images
    	// are cached in memory and on disc and decoded as RGB_565, which uses 2 bytes per pixel
    	// instead of 4.
    	options = new DisplayImageOptions.Builder()
		.showStubImage(R.drawable.ic_app_lesbian)
		.showImageForEmptyUri(R.drawable.ic_app_lesbian)
		.cacheInMemory()
		.cacheOnDisc()
		.bitmapConfig(Bitmap.Config.RGB_565)
		.build();
		      
        // Locations are "lat,lon" strings split at the first comma, so "40.41,-3.70" gives 40.41
        // and -3.70. The value "userLocation_noLocation" marks a user without a location and
        // leaves latitude null.
        String latlon = myProfile.data.location;
        //Ignorar usuarios sin ubicación
        if(!latlon.equals("userLocation_noLocation")){
		    latitude = Double.parseDouble(latlon.substring(0, latlon.indexOf(",")));
		    longitude = Double.parseDouble(latlon.substring(latlon.indexOf(",")+1));
	    }	
        
        if (googleMap != null) { 
        	googleMap.setInfoWindowAdapter( new CustomInfoWindowAdapter(this));
             
             // On tap, the profile is looked up through the marker field that getInfoWindow set
             // when the window was drawn. If the id is not in the table, userProfile keeps its
             // earlier value. A non-null profile is returned under the "user" extra with
             // RESULT_OK, and the activity finishes.
             googleMap.setOnInfoWindowClickListener(new GoogleMap.OnInfoWindowClickListener() {
				
				@Override
				public void onInfoWindowClick(Marker arg0) {
					 if(markers.get(marker.getId())!=null){
				       		if(markers.get(marker.getId())!= null){
				       			userProfile = markers.get(marker.getId());
				       			 
					       }
				     }
				       
				     if(userProfile!=null){
				       	  Intent intent_user = new Intent();
				       	  intent_user.putExtra("user", userProfile);
				       	  setResult(RESULT_OK, intent_user);
				       	  finish();
				       } 
					
				}
			});
        	 
             // The user's own marker is green and the camera centres on it at zoom 10. Its id is
             // stored against myProfile so that its info window shows the logged-in user.
             if(latitude != null){
             Marker myMarker = googleMap.addMarker(new MarkerOptions()                     
            		 .position(new LatLng(latitude, longitude))
                     .icon(BitmapDescriptorFactory.defaultMarker(BitmapDescriptorFactory.HUE_GREEN)));             	
	  
	        // centra el mapa en la posición del usuario
	        CameraUpdate camUpd1 = CameraUpdateFactory
	                 .newLatLngZoom(new LatLng(latitude, longitude), 10);
	             googleMap.moveCamera(camUpd1);
	  
	             markers.put(myMarker.getId(), myProfile);  
             }
	            //Cada tipo de Map tiene lanza distintos metodos. añadiendo los usuarios a dibujar
				switch (flag) {
		            case 0:
		            	 // Mode 0: each listed user with appears_on_map == 1 and a location gets a
		            	 // marker at the parsed "lat,lon" position.
		            	 for(int x=0;x<listUsers.size();x++){
	
				            		if(listUsers.get(x).config.appears_on_map == 1 && !listUsers.get(x).data.location.equals("userLocation_noLocation")){//Ignorar usuarios sin ubicación
					            		Double lat = Double.parseDouble(listUsers.get(x).data.location.substring(0, listUsers.get(x).data.location.indexOf(",")));
			                        	Double lon = Double.parseDouble(listUsers.get(x).data.location.substring(listUsers.get(x).data.location.indexOf(",")+1));
				                        		                        	
				                        		int status = listUsers.get(x).data.status;	
				                            	Marker marker = null;
				                        		// Marker colour follows the user's status: 0 azure,
				                        		// 1 yellow, 2 red.
				                        		switch (status) { 	
				                    	        case 0:    	            			                            	
				                                marker = googleMap.addMarker(new MarkerOptions()                     
				                                   .position(new LatLng(lat, lon))
				                                   .icon(BitmapDescriptorFactory.defaultMarker(BitmapDescriptorFactory.HUE_AZURE)));             	
				                                break;
				                                
				                    	        case 1:    	            			                            	
				                                marker = googleMap.addMarker(new MarkerOptions()                     
				                                   .position(new LatLng(lat, lon))
				                                   .icon(BitmapDescriptorFactory.defaultMarker(BitmapDescriptorFactory.HUE_YELLOW)));             	
				                                break;
				                    	        case 2:    	            			                            	
				                                marker = googleMap.addMarker(new MarkerOptions()                     
				                                   .position(new LatLng(lat, lon))
				                                   .icon(BitmapDescriptorFactory.defaultMarker(BitmapDescriptorFactory.HUE_RED)));             	
				                                break;
				                    	        }
				                        		markers.put(marker.getId(), listUsers.get(x));  
				            		}			                        	
		                    	}			                            	
		                  		break;
		        case 1:
		        	// Mode 1: the selected profile gets one marker at its own location, with the
		        	// same visibility and location checks and colour rules as mode 0.
		        	if(userProfile.config.appears_on_map == 1 && !userProfile.data.location.equals("userLocation_noLocation")){//Ignorar usuarios sin ubicación
						Double lat = Double.parseDouble(userProfile.data.location.substring(0,  userProfile.data.location.indexOf(",")));
		        		Double lon = Double.parseDouble(userProfile.data.location.substring(userProfile.data.location.indexOf(",")+1));
		        		//Comprobamos cual es el estado y lo ponemos según cual sea
		        		int status = userProfile.data.status;
	                	Marker marker = null;
	            		switch (status) {
	        	        case 0:    	            			                            	
	                    	marker = googleMap.addMarker(new MarkerOptions()                     
	                       .position(new LatLng(lat, lon))
	                       .icon(BitmapDescriptorFactory.defaultMarker(BitmapDescriptorFactory.HUE_AZURE)));             	
	                    	break;
	        	        case 1:    	            			                            	
	        	        	marker = googleMap.addMarker(new MarkerOptions()                     
		            			.position(new LatLng(lat, lon))
		            			.icon(BitmapDescriptorFactory.defaultMarker(BitmapDescriptorFactory.HUE_YELLOW)));             	
	                    	break;
	        	        case 2:    	            			                            	
	        	        	marker = googleMap.addMarker(new MarkerOptions()                     
		            			.position(new LatLng(lat, lon))
		            			.icon(BitmapDescriptorFactory.defaultMarker(BitmapDescriptorFactory.HUE_RED)));             	
	                    	break;
	                    }
	            		markers.put(marker.getId(), userProfile);  
		        	}
		            break;
		        // Mode 2: the selected profile is placed at chatLat/chatLon from the Intent, not
		        // at its stored location, and without the appears_on_map or location checks; with
		        // both extras missing it lands at 0,0.
		        case 2:    	            	
		        	//Comprobamos cual es el estado y lo ponemos según cual sea
	        		int status = userProfile.data.status;
	            	Marker marker = null;
	        		switch (status) {
        	        case 0:    	            			                            	
                    	marker = googleMap.addMarker(new MarkerOptions()                     
                       .position(new LatLng(chatLat, chatLon))
                       .icon(BitmapDescriptorFactory.defaultMarker(BitmapDescriptorFactory.HUE_AZURE)));             	
                    	break;
        	        case 1:    	            			                            	
        	        	marker = googleMap.addMarker(new MarkerOptions()                     
	            			.position(new LatLng(chatLat, chatLon))
	            			.icon(BitmapDescriptorFactory.defaultMarker(BitmapDescriptorFactory.HUE_YELLOW)));             	
                    	break;
        	        case 2:    	            			                            	
        	        	marker = googleMap.addMarker(new MarkerOptions()                     
	            			.position(new LatLng(chatLat, chatLon))
	            			.icon(BitmapDescriptorFactory.defaultMarker(BitmapDescriptorFactory.HUE_RED)));             	
                    	break;
        			}
            		markers.put(marker.getId(), userProfile);  
 	            break;
		            
		    		}
        
       }	
	}
	
	/**
	 * Sizes the memory cache from the app's memory class at one eighth of it in megabytes. A 64 MB
	 * class gives 8 × 1024 × 1024 = 8,388,608 bytes, and integer division makes a 20 MB class give
	 * 2 MB. Devices below API 5 get a fixed 2 MB.
	 */
	private void initImageLoader() {
        int memoryCacheSize;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ECLAIR) {
            int memClass = ((ActivityManager) getSystemService(Context.ACTIVITY_SERVICE)).getMemoryClass();
            memoryCacheSize = (memClass / 8) * 1024 * 1024;
        } else {
            memoryCacheSize = 2 * 1024 * 1024;
        }

        // Five worker threads run at NORM_PRIORITY - 2, which is 3. The FIFO cache is capped
        // 1,000,000 bytes below the configured size, so 8,388,608 becomes 7,388,608. LIFO order
        // loads the most recently requested image first, and disc files are named by the MD5 of
        // their URI.
        ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(Map.this)
                .threadPoolSize(5)
                .threadPriority(Thread.NORM_PRIORITY - 2)
                .memoryCacheSize(memoryCacheSize)
                .memoryCache(new FIFOLimitedMemoryCache(memoryCacheSize - 1000000))
                .denyCacheImageMultipleSizesInMemory()
                .discCacheFileNameGenerator(new Md5FileNameGenerator())
                .tasksProcessingOrder(QueueProcessingType.LIFO)
                .enableLogging()
                .build();
        ImageLoader.getInstance().init(config);
    }
	
	
	/**
	 * getInfoWindow fills one reused view from the markers table, and getInfoContents makes the
	 * open window render again once an avatar finishes loading.
	 */
	private class CustomInfoWindowAdapter implements GoogleMap.InfoWindowAdapter { 
		private UserProfile userProfile;
		private View view;
		private Map map;
		
	    public CustomInfoWindowAdapter(Map mapActivity) {
	    	map = mapActivity;
	        this.view = getLayoutInflater().inflate( R.layout.custom_info_window, null);	    
        }
		public CustomInfoWindowAdapter() { 
	    	this.view = getLayoutInflater().inflate( R.layout.custom_info_window, null);
	    	
	    }
		// Refresca la ventana de información que se está mostrando (p. ej. tras cargar la imagen)
		@Override
		public View getInfoContents(Marker marker) { 
			// The map draws an info window as a static snapshot, so an image that loads later
			// appears only after the window is hidden and shown again. Showing it again calls
			// getInfoWindow anew, and by then the avatar is in the memory cache.
			if (Map.this.marker != null && Map.this.marker.isInfoWindowShown()) {
				Map.this.marker.hideInfoWindow(); 
				Map.this.marker.showInfoWindow(); 
			}
	 
		// getInfoWindow always returns a view, so the map never uses what this method returns.
		return null;
		}
	 
		// Rellena la ventana de información del marcador con los datos del usuario
		@Override
		public View getInfoWindow(Marker marker) { 
			
			/*Almacenamos el marker para que esté disponible en los otros métodos*/
			Map.this.marker = marker;
			// The profile comes from the markers table by marker id; if the id is not found, the
			// field keeps the profile from the previously drawn window.
			if(marker.getId()!=null){
				if(markers!=null&& markers.size()>0){
		       		if(markers.get(marker.getId())!= null){
		       			userProfile = markers.get(marker.getId());
		       			 
			       }
				}
		     }
			
			final ImageView image = ((ImageView) view.findViewById(R.id.badge)); 
			//Comprobamos que los datos introducidos contengan información en el avatar
			if(userProfile != null && !userProfile.data.avatar.equalsIgnoreCase("no_avatar") && !userProfile.data.avatar.equalsIgnoreCase("")){
				// The avatar is fetched by its file name; when loading completes, getInfoContents
				// refreshes the window so the picture appears. An avatar of "no_avatar" or ""
				// falls through to the gender placeholder instead.
				imageLoader.displayImage("http://203.0.113.10/rivendel/user_images/" + userProfile.data.avatar, image, options,
				new SimpleImageLoadingListener()
				{
					@Override
					public void onLoadingComplete(String imageUri, View view,
							Bitmap loadedImage) {
						super.onLoadingComplete(imageUri, view, loadedImage);
						CustomInfoWindowAdapter.this.getInfoContents(marker);
					} 
				 });
			}
			else{//Comprobamos el genero de la persona para ponerle su imagen correspondiente.
				// Gender is compared with the localized woman string; any other value gets the
				// male placeholder.
				if(userProfile.data.gender.equals(getResources().getString(R.string.gender_woman))) {
					image.setImageResource(R.drawable.user_female_placeholder);
				}
				else {
					image.setImageResource(R.drawable.user_male_placeholder);					
				}
			}
			/*El título de la ventana es el nombre de usuario*/
			String title = userProfile.data.name;
			TextView titleUi = ((TextView) view.findViewById(R.id.title));
			if (title != null) {
				titleUi.setText(title);
			} 
			else {
				titleUi.setText("");
			}
			
			/*Se cogen los datos de distancia y se transforman en una cadena de datos*/
			Float distanceKm = userProfile.data.distance;
			// Distance is in kilometres. Values below 1 are shown in metres, so 0.35 becomes 350
			// with the meters label. Larger values keep at most two decimals, so 2.456 shows as
			// 2.46 with the over-1-km label.
			String distanceText;
			DecimalFormat df = new DecimalFormat();
			df.setMaximumFractionDigits(2);
			if(distanceKm<1){
				Float distanceM = distanceKm*1000;
				distanceText = df.format(distanceM)+" "+getString(R.string.location_meters);
			}
			else{
				distanceText = df.format(distanceKm)+" "+getString(R.string.location_more1km2);
			}
			
			TextView distance = ((TextView) view.findViewById(R.id.distance));
			if	(distanceText != null) {
				 distance.setText(distanceText);
			}
		// The same view instance is returned for every marker, so each call overwrites the
		// previous window's contents.
		return view;
		}
	}//fin CustomInfoWindowAdapter
}
