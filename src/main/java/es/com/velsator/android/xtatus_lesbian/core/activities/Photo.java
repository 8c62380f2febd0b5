package es.com.velsator.android.xtatus_lesbian.core.activities;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.assist.SimpleImageLoadingListener;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;

import es.com.velsator.android.xtatus_lesbian.core.R;
import es.com.velsator.android.xtatus_lesbian.core.auxiliar.BaseActivity;
import es.com.velsator.android.xtatus_lesbian.core.auxiliar.MyDialogFragment;
import es.com.velsator.android.xtatus_lesbian.core.responseServer.Image;
import es.com.velsator.android.xtatus_lesbian.core.responseServer.UserProfile;
import es.com.velsator.android.xtatus_lesbian.core.server.ImagePrivacyTask;
import es.com.velsator.android.xtatus_lesbian.core.server.MenuImagesTask;
import es.com.velsator.android.xtatus_lesbian.core.server.SendFeedbackTask;

import java.util.ArrayList;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public class Photo extends BaseActivity {

	/* TAG APP */
	private static final String LOGTAG = "LogsAndroid";

	/* Guarda la posicion de la imagen seleccionada */
	private static final String STATE_POSITION = "STATE_POSITION";

	/* Variables globales */
	private String imageURL, avatar, userGUID, selectedGUID, selectedURL, previousActivity;

	/* Lista donde está almacenado todas las fotos del usuario */
	private ArrayList<Image> listPhotos = new ArrayList<Image>();

	/* Controlador de las fotos */
	private ViewPager pager;

	/* Variables globales */
	private int focusedPage = 0, chatFlag = 0;

	/* Posicion de la foto mostrada */
	int currentPosition;

	/* Variable para las opciones de visualizacion */
	private DisplayImageOptions options;
	
	/* Variable para el perfil del usuario */
	private UserProfile userProfile, myProfile;

	/**
	 * Creacion de la actividad.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		/* Establecemos el layout. */
		setContentView(R.layout.photo);
		
		/* Recuperamos el bundle si lo hubiera */
		Bundle bundle = this.getIntent().getExtras();

		/* Obtencion de informacion del Bundle */
		previousActivity = bundle.getString("previousActivity");
		imageURL = bundle.getString("imageURL");

		/*
		 * Obtenemos la posicion de la pagina para saber que foto debemos
		 * mostrar primero
		 */
		int pagerPosition = bundle.getInt("position", 0);

		/* Obtenemos el flag que indica si venimos del chat */
		chatFlag = bundle.getInt("flag", 0);
		
		/* Recibidos por Intent listPhotos */
		listPhotos = this.getIntent().getParcelableArrayListExtra("listPhotos");

		/* Recibido por intent para obtener informacion de perfil */
		myProfile = this.getIntent().getParcelableExtra("myProfile");
		
		/* Recibido por intent para obtener informacion de perfil */
		userProfile = this.getIntent().getParcelableExtra("userProfile");

		/* Recuperamos el saveInstanceState */
		if (savedInstanceState != null)
			pagerPosition = savedInstanceState.getInt(STATE_POSITION);

		/**
		 * Options para la configuracion de ImageLoader
		 */
		options = new DisplayImageOptions.Builder()
			.showImageForEmptyUri(R.drawable.ic_camera_gray)
			.showImageOnFail(R.drawable.ic_person_gray)
			.resetViewBeforeLoading()
			.cacheOnDisc()
			.imageScaleType(ImageScaleType.EXACTLY)
			.bitmapConfig(Bitmap.Config.RGB_565)
			.displayer(new FadeInBitmapDisplayer(300)).build();

		/* Relaccionamos los elementos */
		pager = (ViewPager) findViewById(R.id.Selected_Photo);
		
		if(chatFlag == 1)
		{
			/* Creacion de un nuevo objeto page adapter */
			pager.setAdapter(new ImagePagerAdapter(imageURL, chatFlag));	
		}
		else
		{
			userGUID = userProfile.data.guid;
			avatar = myProfile.data.avatar;
			
			/* Creacion de un nuevo objeto page adapter */
			pager.setAdapter(new ImagePagerAdapter(listPhotos, chatFlag));
			
			/* Set de la posicion en la que nos encontramos */
			pager.setCurrentItem(pagerPosition);
			currentPosition = pager.getCurrentItem();
		
			/* Inicializamos las variables con la posicion de la listPhotos */
			selectedGUID = listPhotos.get(currentPosition).guid_image;
			selectedURL = listPhotos.get(currentPosition).filename;

			/* Creacion del listener de las paginas */
			pager.setOnPageChangeListener(new MyPageChangeListener());
		}
	}

	/**
	 * Llamado cuando la aplicacion sale a segundo plano
	 */
	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putInt(STATE_POSITION, pager.getCurrentItem());
	}

	/**
	 * Notificacion correcta al usuario.
	 */
	public void succesSent() {
		MyDialogFragment dialog_general = MyDialogFragment.newInstance(
				3,
				getString(R.string.dialog_notification),
				getString(R.string.dialog_denounceSent));

		/* Show fragment */
		dialog_general.show(this.getSupportFragmentManager(), "dialog_general");

	}

	/**
	 * Funcion que realiza al reporte al servidor
	 * 
	 * @param filename
	 * @param reason
	 */
	public void denounceImage(String filename, String reason) {

		/* Recogemos datos del dispositivo del usuario */
		String phoneModel = android.os.Build.MODEL;
		String country = Locale.getDefault().getDisplayCountry();

		/* Ejecucion del subclass AsyntaskTask! */
		SendFeedbackTask denounceImage = new SendFeedbackTask(this);
		denounceImage
				.execute(new String[] {
						"http://www.app-server.example/rivendel/v2_les/endpoints/denounceImage.php",
						myProfile.data.guid, 
						myProfile.data.name,
						myProfile.data.email,
						userProfile.data.guid, 
						userProfile.data.name, 
						userProfile.data.email,
						reason, 
						filename, 
						myProfile.config.config.mobileOS,
						phoneModel, 
						myProfile.data.language,
						country });
	}

	/**
	 * Funcion que recibe el resultado de la operacion y devuelve la lista de
	 * imagenes actualizada a Home.
	 * @param respJSON
	 */
	public void reloadMyProfile(JSONObject respJSON, int item,
			ArrayList<Image> listPhotos, String avatar,  int flag) {
		switch (flag) {
		
			/* Refrescar la lista de imagenes una vez hecho la operacion de borrado */
			case 5:
				try {
					if (respJSON.getString("delete_image").equals("ok")) {
						//Actualización de la lista de imágenes, una vez borrada
						listPhotos.remove(item);
						myProfile.setListImages(listPhotos);
						pager.getAdapter().notifyDataSetChanged();

						Intent intent_user = new Intent(Photo.this, Home.class);
						intent_user.putParcelableArrayListExtra("listPhotos", listPhotos);
						setResult(RESULT_OK, intent_user);
						finish();
					} else {
						MyDialogFragment dialog_general = MyDialogFragment
								.newInstance(3,
										getString(R.string.dialog_error),
										getString(R.string.error_general));
						dialog_general.show(this.getSupportFragmentManager(),"dialog_general");
					}
				} catch (JSONException e) {
					MyDialogFragment dialog_general = MyDialogFragment
							.newInstance(3,
									getString(R.string.dialog_error),
									getString(R.string.error_general));
					dialog_general.show(this.getSupportFragmentManager(),"dialog_general");
				}
			break;
			
			/* Refrescar la lista de imagenes una vez hecho la operacion de privacidad */
			case 319:
				try {
					if (respJSON.getString("set_imagePublic").equals("ok")) {
						
						listPhotos.get(item).isPublic = 1;
						
						Intent intent_user = new Intent(Photo.this, Home.class);
						intent_user.putParcelableArrayListExtra("listPhotos", listPhotos);
						setResult(RESULT_OK, intent_user);
						finish();
 
					} else {
						MyDialogFragment dialog_general = MyDialogFragment
								.newInstance(3,
										getString(R.string.dialog_error),
										getString(R.string.error_general));
						dialog_general.show(this.getSupportFragmentManager(),"dialog_general");
					}
				} catch (JSONException e) {
					MyDialogFragment dialog_general = MyDialogFragment
							.newInstance(3,
									getString(R.string.dialog_error),
									getString(R.string.error_general));
					dialog_general.show(this.getSupportFragmentManager(),"dialog_general");
				}
			break;
			
			/* Refrescar la lista de imagenes una vez hecho la operacion de privacidad */
			case 320:
				try {
					if (respJSON.getString("set_imagePrivate").equals("ok")) {
						
						listPhotos.get(item).isPublic = 0;
						
						
						Intent intent_user = new Intent(Photo.this, Home.class);
						intent_user.putParcelableArrayListExtra("listPhotos", listPhotos);
						setResult(RESULT_OK, intent_user);
						finish();
						
					} else {
						MyDialogFragment dialog_general = MyDialogFragment
								.newInstance(3,
										getString(R.string.dialog_error),
										getString(R.string.error_general));
						dialog_general.show(this.getSupportFragmentManager(),"dialog_general");
					}
				} catch (JSONException e) {
					MyDialogFragment dialog_general = MyDialogFragment
							.newInstance(3,
									getString(R.string.dialog_error),
									getString(R.string.error_general));
					dialog_general.show(this.getSupportFragmentManager(),"dialog_general");
				}
			break;
			
			/* Refrescar la lista de imagenes una vez hecho la operacion de avatar */
			case 321:
				try {
					if (respJSON.getString("set_imageAvatar").equals("ok")) {
						
						listPhotos.get(item).isPublic = 1;
						for(int x = 0; x<listPhotos.size(); x++){
							listPhotos.get(x).isAvatar = 0;
						}
						listPhotos.get(item).isAvatar = 1;
						
						
						Intent intent_user = new Intent(Photo.this, Home.class);
						intent_user.putExtra("avatar",avatar);
						intent_user.putParcelableArrayListExtra("listPhotos", listPhotos);
						setResult(RESULT_OK, intent_user);
						finish();
					} 
					
					else {
						MyDialogFragment dialog_general = MyDialogFragment
								.newInstance(3,
										getString(R.string.dialog_error),
										getString(R.string.error_general));
						dialog_general.show(this.getSupportFragmentManager(),"dialog_general");
					}
				} catch (JSONException e) {
					MyDialogFragment dialog_general = MyDialogFragment
							.newInstance(3,
									getString(R.string.dialog_error),
									getString(R.string.error_general));
					dialog_general.show(this.getSupportFragmentManager(),"dialog_general");
				}
			break;

			default:
				break;
		}
	}

	/**
	 * On Prepare Options Menu, se convoca cuando se llama a invalidateOptionsMenu();
	 */
	@Override
	public boolean onPrepareOptionsMenu (Menu menu){
		
		if(chatFlag != 1){
			
			/* Limpiamos el menu */
			menu.clear();
			
			if (myProfile.data.guid.equals(userProfile.data.guid)) {
				
				if (listPhotos.get(currentPosition).isPublic == 1) {
						menu.add(Menu.NONE, 0, Menu.NONE, R.string.menu_delete)
							.setIcon(R.drawable.ic_discard_white);
		
						menu.add(Menu.NONE, 1, Menu.NONE, R.string.menu_avatar)
							.setIcon(R.drawable.ic_person_white);
		
						menu.add(Menu.NONE, 3, Menu.NONE, R.string.menu_private)
							.setIcon(R.drawable.ic_lock_white);
				} else {
						menu.add(Menu.NONE, 0, Menu.NONE, R.string.menu_delete)
							.setIcon(R.drawable.ic_discard_white);
		
						menu.add(Menu.NONE, 1, Menu.NONE, R.string.menu_avatar)
							.setIcon(R.drawable.ic_person_white);
		
						menu.add(Menu.NONE, 2, Menu.NONE, R.string.menu_public)
							.setIcon(R.drawable.ic_lock_white);
				}
	
			} else {
					menu.add(Menu.NONE, 4, Menu.NONE, R.string.menu_denounce)
						.setIcon(R.drawable.ic_warning_white);
			}
		}
		
		return true;
	}

	/**
	 * Funcion del item seleccionado
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		
		switch (item.getItemId()) {
		
			/* Set foto a privado del usuario */
			case 3:
	
				if(avatar.equals(selectedURL)){
					MyDialogFragment dialog_general = MyDialogFragment
							.newInstance(3,
									getString(R.string.dialog_notification),
									getString(R.string.dialog_AvatarPrivate));
					dialog_general.show(this.getSupportFragmentManager(),"dialog_general");
				}
				else{
					/* Ejecucion del cambio de privacidad */
					ImagePrivacyTask setImagePrivateTask = new ImagePrivacyTask(Photo.this, currentPosition, listPhotos, selectedURL, 320);
					setImagePrivateTask.execute(new String[] {
							"http://www.app-server.example/rivendel/v2_les/endpoints/setImagePrivate.php", 
							selectedGUID });
				}
				break;
	
			/* Set foto a publico del usuario */
			case 2:

				/* Ejecucion del cambio de privacidad */
				ImagePrivacyTask setImagePublicTask = new ImagePrivacyTask(Photo.this, currentPosition, listPhotos, selectedURL, 319);
				setImagePublicTask.execute(new String[] {
						"http://www.app-server.example/rivendel/v2_les/endpoints/setImagePublic.php",
						selectedGUID });
				break;
	
			/* Set foto a avatar del usuario */
			case 1:
	
				/* Ejecucion del cambio de avatar */
				MenuImagesTask setImageAvatarTask = new MenuImagesTask(Photo.this, currentPosition, listPhotos, selectedURL, 321);
				setImageAvatarTask.execute(new String[] {
						"http://www.app-server.example/rivendel/v2_les/endpoints/setImageAvatar.php",
								selectedGUID,
								userGUID
				});
				
				break;
	
			// Borrar imagen
			case 0:
	
				if(avatar.equals(selectedURL)){
					MyDialogFragment dialog_general = MyDialogFragment
							.newInstance(3,
									getString(R.string.dialog_notification),
									getString(R.string.dialog_deleteAvatar));
					dialog_general.show(this.getSupportFragmentManager(),"dialog_general");
				}
				else{
					/* Ejecucion de la eliminacion de la imagen */
					MenuImagesTask deleteImageTask = new MenuImagesTask(Photo.this, currentPosition, listPhotos, selectedURL, 5);
					deleteImageTask.execute(new String[] {
							"http://www.app-server.example/rivendel/v2_les/endpoints/deleteImage.php",
							selectedGUID, selectedURL });
				}
				
				break;
				
			case 4:
								
				/* Show dialog de denuncia */
				MyDialogFragment dialog_general = MyDialogFragment.newInstance(10, selectedURL);
				dialog_general.show(this.getSupportFragmentManager(),"dialog_general");
				
		}
		
		return true;
	}

	/**
	 * This class allows to navigate through all Image's path from
	 * List<Image>
	 * 
	 * @param listPhotos
	 * @param flag
	 */
	private class ImagePagerAdapter extends PagerAdapter {

		private ArrayList<Image> list_Photos;
		private String imageURL;
		private LayoutInflater inflater;
		private int flag;
		
		/* Constructor del metodo que trabaja con ArrayList<Image> */
		ImagePagerAdapter(ArrayList<Image> listPhotos, int flag) {
			this.list_Photos = listPhotos;
			this.flag = flag;
			inflater = getLayoutInflater();
		}
		
		/* Constructor del metodo que trabaja con las imagenes del chat */
		ImagePagerAdapter(String imageURL, int flag) {
			this.imageURL = imageURL;
			this.flag = flag;
			inflater = getLayoutInflater();
		}

		/**
		 * @see android.support.v4.view.PagerAdapter#destroyItem(android.view.ViewGroup,
		 *      int, java.lang.Object)
		 */
		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			((ViewPager) container).removeView((View) object);
		}

		/**
		 * @see android.support.v4.view.PagerAdapter#finishUpdate(android.view.View)
		 */
		@Override
		public void finishUpdate(View container) {
		}

		/**
		 * @see android.support.v4.view.PagerAdapter#getCount()
		 */
		@Override
		public int getCount() {
			return (flag != 1) ? list_Photos.size() : 1;
		}

		/**
		 * @see android.support.v4.view.PagerAdapter#instantiateItem(android.view.ViewGroup,
		 *      int)
		 */
		@Override
		public Object instantiateItem(ViewGroup view, int position) {
			
			View imageLayout = inflater.inflate(R.layout.item_pager_image, view, false);
			
			ImageView imageView = (ImageView) imageLayout.findViewById(R.id.image);
			final ProgressBar spinner = (ProgressBar) imageLayout.findViewById(R.id.loading);
		
			/* Con Chat no hay lista de imagenes */
			if(flag == 1){
				
				imageLoader.displayImage("http://203.0.113.10/rivendel/chat_images/" + imageURL,
						imageView, options, new SimpleImageLoadingListener() {
							@Override
							public void onLoadingStarted(String imageUri, View view) {
								spinner.setVisibility(View.VISIBLE);
							}
			
							@Override
							public void onLoadingFailed(String imageUri, View view,
									FailReason failReason) {
								spinner.setVisibility(View.GONE);
								MyDialogFragment dialog_general = MyDialogFragment
										.newInstance(
												26,
												getString(R.string.dialog_alert),
												getString(R.string.expire_image));
								dialog_general.show(getSupportFragmentManager(),
										"dialog_general");
							}
			
							@Override
							public void onLoadingComplete(String imageUri, View view,
									Bitmap loadedImage) {
								spinner.setVisibility(View.GONE);
							}
						});
							
							((ViewPager) view).addView(imageLayout, 0);
			}
			else{
		
				imageLoader.displayImage("http://203.0.113.10/rivendel/user_images/" + list_Photos.get(position).filename,
						imageView, options, new SimpleImageLoadingListener() {
		
							@Override
							public void onLoadingStarted(String imageUri, View view) {
								spinner.setVisibility(View.VISIBLE);
							}
		
							@Override
							public void onLoadingFailed(String imageUri, View view,
									FailReason failReason) {
								String message = null;
								switch (failReason.getType()) {
									case IO_ERROR:
										message = "Input/Output error";
										break;
									case DECODING_ERROR:
										message = "Image can't be decoded";
										break;
									case NETWORK_DENIED:
										message = "Downloads are denied";
										break;
									case OUT_OF_MEMORY:
										message = "Out Of Memory error";
										break;
									case UNKNOWN:
										message = "Unknown error";
									break;
								}
		
								Toast.makeText(Photo.this, message, Toast.LENGTH_SHORT).show();
								spinner.setVisibility(View.GONE);
							}
		
							@Override
							public void onLoadingComplete(String imageUri, View view,
									Bitmap loadedImage) {
								spinner.setVisibility(View.GONE);
							}
						});
									
									((ViewPager) view).addView(imageLayout, 0);
			}
			
			return imageLayout;
		}

		/**
		 * @see android.support.v4.view.PagerAdapter#isViewFromObject(android.view.View,
		 *      java.lang.Object)
		 */
		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view.equals(object);
		}

		/**
		 * @see android.support.v4.view.PagerAdapter#restoreState(android.os.Parcelable,
		 *      java.lang.ClassLoader)
		 */
		@Override
		public void restoreState(Parcelable state, ClassLoader loader) {
		}

		/**
		 * @see android.support.v4.view.PagerAdapter#saveState()
		 */
		@Override
		public Parcelable saveState() {
			return null;
		}

		/**
		 * @see android.support.v4.view.PagerAdapter#startUpdate(android.view.View)
		 */
		@Override
		public void startUpdate(View container) {
		}
	}

	/**
	 * Listener que se activa cuando una imagen es scrolleada
	 */
	private class MyPageChangeListener extends
			ViewPager.SimpleOnPageChangeListener {
		@Override
		public void onPageSelected(int position) {
			focusedPage = position;

			/* Modificamos la variable con la posicion activa en cada momento */
			currentPosition = position;

			/* Inicializamos las variables con la posicion de la listPhotos */
			selectedGUID = listPhotos.get(position).guid_image;
			selectedURL = listPhotos.get(position).filename;

			/* El menu es el de la foto mostrada */
			supportInvalidateOptionsMenu();
		}
	}
}
