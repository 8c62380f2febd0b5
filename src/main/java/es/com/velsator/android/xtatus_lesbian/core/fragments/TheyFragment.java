package es.com.velsator.android.xtatus_lesbian.core.fragments;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TabHost;
import android.widget.TabHost.OnTabChangeListener;
import android.widget.TabHost.TabSpec;
import android.widget.TextView;

import es.com.velsator.android.xtatus_lesbian.core.R;
import es.com.velsator.android.xtatus_lesbian.core.activities.Home;
import es.com.velsator.android.xtatus_lesbian.core.activities.Map;
import es.com.velsator.android.xtatus_lesbian.core.activities.Photo;
import es.com.velsator.android.xtatus_lesbian.core.auxiliar.ChatArrayAdapter;
import es.com.velsator.android.xtatus_lesbian.core.auxiliar.Message;
import es.com.velsator.android.xtatus_lesbian.core.auxiliar.MessagesArrayAdapter;
import es.com.velsator.android.xtatus_lesbian.core.auxiliar.Methods;
import es.com.velsator.android.xtatus_lesbian.core.auxiliar.MyDialogFragment;
import es.com.velsator.android.xtatus_lesbian.core.auxiliar.PhotoAdapter;
import es.com.velsator.android.xtatus_lesbian.core.database.SQLiteHelper;
import es.com.velsator.android.xtatus_lesbian.core.responseServer.Chat;
import es.com.velsator.android.xtatus_lesbian.core.responseServer.Image;
import es.com.velsator.android.xtatus_lesbian.core.responseServer.UserProfile;
import es.com.velsator.android.xtatus_lesbian.core.server.ChatListTask;
import es.com.velsator.android.xtatus_lesbian.core.server.ChatsTask;
import es.com.velsator.android.xtatus_lesbian.core.server.MessageListTask;
import es.com.velsator.android.xtatus_lesbian.core.server.MessageTask;
import es.com.velsator.android.xtatus_lesbian.core.server.RelationshipsTask;
import es.com.velsator.android.xtatus_lesbian.core.server.SendFeedbackTask;

import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;
import java.util.UUID;

import uk.co.senab.actionbarpulltorefresh.library.PullToRefreshAttacher;

public class TheyFragment extends Fragment implements PullToRefreshAttacher.OnRefreshListener{

	// Variables
    int flagOnResume;

	private ViewPager mViewPager;
	private EditText et_chat, et_msg;
	private LinearLayout ll_profile, ll_mainDontLike, ll_mainILike, ll_dontLike, ll_iLike,
	ll_vip, ll_mainVip, ll_photosPublic, ll_photosPrivate;
	private RelativeLayout ll_sendButtons, rl_backgroundTab4, rl_colorStatusUser, rl_mainColorStatusUser,
	rl_percentage, rl_mainPercentage, rl_mainProfile;
	private TabSpec spec;
	private ImageButton ib_sendLocation, ib_sendImage, ib_sendVideo, ib_sendChat, ib_sendMsg;
	private ListView lv_chat;
	public TabHost tabs;
	private ImageView iv_photoProfile, iv_mainPhotoProfile;
	private Resources resources;
	private TextView tv_username, tv_mainUsername, tv_location, tv_mainLocation,
	tv_distanceToMe, tv_mainDistanceToMe, tv_dontLike, tv_mainDontLike, tv_iLike, tv_mainILike,
	tv_percentageProfile, tv_mainPercentageProfile;
	private Animation tabProfileAppear;
	private Bitmap userPhotoBitmap, myPhotoBitmap;

	private ChatArrayAdapter chatAdapter;

	private UserProfile userProfile, myProfile;

	private int screenWidth, screenHeight, status, currentTab;

	protected GridView gv_photos;
	Activity activity;
	FragmentActivity fragmentActivity;

	SQLiteDatabase db;
	SQLiteHelper usdbh;
	Cursor cursor;

	private int alreadySent = 0;

	private View tabView;

	Methods methods = new Methods();
	private ProgressDialog dialog;

	private Timer timer;

	private SharedPreferences loginPreferences;
	private SharedPreferences.Editor loginPrefsEditor;

	// Pull to refresh
	private uk.co.senab.actionbarpulltorefresh.extras.actionbarsherlock.PullToRefreshAttacher mPullToRefreshAttacher;
	private ListView lv_pullTpRefreshMsg;
	private ArrayList<Message> mListItems = new ArrayList<Message>();
	private boolean more_items_msg = true, flag_loading_msg = false;

	private ArrayList<Image> publicPhotos, totalPhotos;

	private ArrayList<Chat> conversationChat = new ArrayList<Chat>();
	private Object output;

	// Inicializamos la variable donde vamos a guardar la información para el scroll infinito
	private boolean more_items_chat = true, flag_loading_chat = false;

	private boolean newChats = true, requestMoreItems = false;

	private ActionBarListener actionBarListener;

	private MessagesArrayAdapter messagesAdapter;


	// Interfaz para communicar secciones home and profile con la activity
	public interface ActionBarListener{

		void buttonsActionBarUserProfile(int config);
		void goShopping();
		void modifyButtonsActionBar(UserProfile userProfile);
		void activityForResult(int source, int flag);
		void reloadMenu();
	}


	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.they, container, false);
	}


	@Override
	public void onActivityCreated(Bundle savedInstanceState)
	{
		super.onActivityCreated(savedInstanceState);
		if(savedInstanceState == null)
		{
			// Flag por defecto que se consulta mediante getFlag()
			flagOnResume = 1;

			// Inizialiazamos variables 
			activity = getActivity();
			fragmentActivity = getActivity();
			resources = getResources();
			messagesAdapter = null;

			// Reconocemos todos los componentes 
			rl_mainProfile = (RelativeLayout)getView().findViewById(R.id.RelativeLayout_MainProfile);
			rl_mainProfile.setVisibility(View.VISIBLE);
			ll_profile = (LinearLayout)getView().findViewById(R.id.LinearLayout_Profile);
			ll_profile.setVisibility(View.GONE);
			ll_mainVip = (LinearLayout)getView().findViewById(R.id.MainLinearLayout_Vip);
			ll_vip = (LinearLayout)getView().findViewById(R.id.LinearLayout_Vip);

			tv_mainUsername = (TextView)getView().findViewById(R.id.MainTextView_Username);
			tv_mainLocation = (TextView)getView().findViewById(R.id.MainTextView_LocationUser);
			tv_mainDistanceToMe = (TextView)getView().findViewById(R.id.MainTextView_DistanceToME);

			tv_username = (TextView)getView().findViewById(R.id.TextView_Username);
			tv_location = (TextView)getView().findViewById(R.id.TextView_LocationUser);
			tv_distanceToMe = (TextView)getView().findViewById(R.id.TextView_DistanceToME);

			rl_mainPercentage = (RelativeLayout)getView().findViewById(R.id.RelativeLayout_MainPercentage);
			tv_mainPercentageProfile = (TextView)getView().findViewById(R.id.MainTextView_PercentageProfile);

			rl_percentage = (RelativeLayout)getView().findViewById(R.id.RelativeLayout_Percentage);
			tv_percentageProfile = (TextView)getView().findViewById(R.id.TextView_PercentageProfile);

			iv_mainPhotoProfile = (ImageView)getView().findViewById(R.id.MainImageView_PhotoProfile);
			rl_mainColorStatusUser = (RelativeLayout)getView().findViewById(R.id.MainRelativeLayout_ColorStatusUser);
			iv_photoProfile = (ImageView)getView().findViewById(R.id.ImageView_PhotoProfile);
			rl_colorStatusUser = (RelativeLayout)getView().findViewById(R.id.RelativeLayout_ColorStatusUser);

			ll_mainILike = (LinearLayout)getView().findViewById(R.id.MainLinearLayout_ILike);
			ll_mainILike.setVisibility(View.GONE);

			ll_mainDontLike = (LinearLayout)getView().findViewById(R.id.MainLinearLayout_DontLike);
			ll_mainDontLike.setVisibility(View.GONE);

			tv_mainILike = (TextView)getView().findViewById(R.id.MainTextView_ILike);
			tv_mainDontLike = (TextView)getView().findViewById(R.id.MainTextView_DontLike);

			ll_iLike = (LinearLayout)getView().findViewById(R.id.LinearLayout_ILike);
			ll_dontLike = (LinearLayout)getView().findViewById(R.id.LinearLayout_DontLike);

			tv_iLike = (TextView)getView().findViewById(R.id.TextView_ILike);
			tv_dontLike = (TextView)getView().findViewById(R.id.TextView_DontLike);

			lv_chat = (ListView)getView().findViewById(R.id.ListView_Chat);
			et_chat = (EditText)getView().findViewById(R.id.EditText_Chat);

			mViewPager = (ViewPager)getView().findViewById(R.id.TableData);

			gv_photos = (GridView)getView().findViewById(R.id.GridViewHeaders_Photos);

			ll_sendButtons = (RelativeLayout)getView().findViewById(R.id.LinearLayout_SendButtons);
			ib_sendChat = (ImageButton)getView().findViewById(R.id.ImageButton_SendChat);
			ib_sendLocation = (ImageButton)getView().findViewById(R.id.ImageButton_SendLocation);
			ib_sendImage = (ImageButton)getView().findViewById(R.id.ImageButton_SendImage);
			ib_sendVideo = (ImageButton)getView().findViewById(R.id.ImageButton_SendVideo);

			ib_sendMsg = (ImageButton)getView().findViewById(R.id.ImageButton_SendMsg);
			et_msg = (EditText)getView().findViewById(R.id.EditText_Msg);

			lv_pullTpRefreshMsg = (ListView)getView().findViewById(R.id.ListView_PullToRefreshMsg);

			rl_backgroundTab4 = (RelativeLayout)getView().findViewById(R.id.LinearLayout_Tab4);



			// Instanciamos los objetos userProfile and myProfile
			if(activity instanceof Home)
			{
				// Obtenemos el perfil del usuario propio
				myProfile = ((Home)activity).getMyProfile();

				// Obtenemos el perfil de l'usuari visitat
				userProfile = ((Home)activity).getUserProfile();

				// Obtenemos la imagen de avatar guardada del usuario propio
				myPhotoBitmap = ((Home)activity).getMyPhotoAvatar();

				// Obtenemos la imagen de avatar guardada del usuario
				userPhotoBitmap = ((Home)activity).getUserPhotoAvatar();

				// Obtenemos el tab actual de Home
				currentTab = ((Home)activity).getCurrentTab();

				// Obtenemos el atacher para refrescar
				mPullToRefreshAttacher = ((Home)activity).getPullToRefreshAttacher();
			}

			// Borramos la lista de mensajes y el historial de chat
			mListItems.clear();
			conversationChat.clear();

			// Preparamos las variables 
			if(myProfile.data.avatar.equals("no_avatar"))
			{
				// Comprobamos si es hombre o mujer para poner la imagen por defecto
				if(myProfile.data.gender.equals(getResources().getString(R.string.gender_woman)))
				{
					myPhotoBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.user_female_placeholder);
					myPhotoBitmap = Methods.roundBitmap(myPhotoBitmap, activity); 
				}
				else
				{
					myPhotoBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.user_male_placeholder);
					myPhotoBitmap = Methods.roundBitmap(myPhotoBitmap, activity);
				}
			}
			// Comprobamos de tener que cargar la foto
			if(userProfile.data.avatar.equals("no_avatar"))
			{
				// Comprobamos si es hombre o mujer para poner la imagen por defecto
				if(userProfile.data.gender.equals(getResources().getString(R.string.gender_woman)))
				{
					userPhotoBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.user_female_placeholder);
					userPhotoBitmap = Methods.roundBitmap(userPhotoBitmap, activity); 
				}
				else
				{
					userPhotoBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.user_male_placeholder);
					userPhotoBitmap = Methods.roundBitmap(userPhotoBitmap, activity);
				}
			}


			// Initialize SharedPreferences
			loginPreferences = activity.getSharedPreferences("loginPrefs", Context.MODE_PRIVATE);
			loginPrefsEditor = loginPreferences.edit();

			// Obtenemos el ancho y el alto de la pantalla
			DisplayMetrics displaymetrics = new DisplayMetrics();
			activity.getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);

			screenWidth = displaymetrics.widthPixels;
			screenHeight = displaymetrics.heightPixels;

			// Registramos la visita de l'usuari a l'altre ususari
			RelationshipsTask newVisit = new RelationshipsTask(TheyFragment.this, 6);
			newVisit.execute("http://api.backend.example/rivendel/v2_les/endpoints/setUserVisited.php", myProfile.data.guid, "visitedGUID", userProfile.data.guid);

			// Procedemos a modificar los botones de la actionBar segun el tipo de ubicacion
			actionBarListener.buttonsActionBarUserProfile(userProfile.config.config.location_type);

			ll_vip.getLayoutParams().height = screenWidth / 9;
			ll_vip.getLayoutParams().width = screenWidth / 9;
			ll_mainVip.getLayoutParams().height = screenWidth / 7;
			ll_mainVip.getLayoutParams().width = screenWidth / 7;

			if(userProfile.data.isPremium == 0)
			{
				ll_mainVip.setVisibility(View.GONE);
				ll_vip.setVisibility(View.GONE);
			}
			else
			{
				ll_mainVip.setVisibility(View.VISIBLE);
				ll_vip.setVisibility(View.VISIBLE);
			}

			tv_mainUsername.setText(userProfile.data.name+", "+userProfile.data.age);
			tv_username.setText(userProfile.data.name+", "+userProfile.data.age);

			// Modificamos la localizacion y la distancia del usuario 
			int locationConfig = userProfile.config.config.location_type;
			Float distanceKm = userProfile.data.distance;
			DecimalFormat df = new DecimalFormat(); 
			df.setMaximumFractionDigits(2);
			switch(locationConfig)
			{
			// Opcion 1 de ubicación, me muestra sus ubicacion a nivel de estado
			case 0:
				tv_mainLocation.setText(userProfile.data.state);
				tv_mainDistanceToMe.setVisibility(View.GONE);

				tv_location.setText(userProfile.data.state);
				tv_distanceToMe.setVisibility(View.GONE);
				break;

				// Opcion 2 de ubicación, me muestra la ciudad y la distancia aproximada en Km
			case 1:
				tv_mainLocation.setText(userProfile.data.city);
				tv_mainDistanceToMe.setVisibility(View.VISIBLE);

				tv_location.setText(userProfile.data.city);
				tv_distanceToMe.setVisibility(View.VISIBLE);

				// Procedemos a modificar la distanciá a mi 
				if(distanceKm < 1)
				{
					tv_mainDistanceToMe.setText(activity.getString(R.string.location_1km));

					tv_distanceToMe.setText(activity.getString(R.string.location_1km));
				}
				else
				{
					tv_mainDistanceToMe.setText(df.format(distanceKm)+" "+activity.getString(R.string.location_more1km2));

					tv_distanceToMe.setText(df.format(distanceKm)+" "+activity.getString(R.string.location_more1km2));
				}
				break;

				// Opcion 3 de ubicación, me muestra la ciudad y la distancia exacta en metros o km si es mayor a 1km
			case 2:
				tv_mainLocation.setText(userProfile.data.city);
				tv_mainDistanceToMe.setVisibility(View.VISIBLE);

				tv_location.setText(userProfile.data.city);
				tv_distanceToMe.setVisibility(View.VISIBLE);

				// Modificamos la distanciá a mi, en metros si no llega al km
				if(distanceKm < 1)
				{
					tv_mainDistanceToMe.setText(df.format((distanceKm*1000)) +" "+activity.getString(R.string.location_meters));

					tv_distanceToMe.setText(df.format((distanceKm*1000)) +" "+activity.getString(R.string.location_meters));
				}
				else
				{
					tv_mainDistanceToMe.setText(df.format(distanceKm)+" "+activity.getString(R.string.location_more1km2));

					tv_distanceToMe.setText(df.format(distanceKm)+" "+activity.getString(R.string.location_more1km2));
				}
				break;
			}		

			int isLogged = userProfile.data.isLogged;
			int percentage = userProfile.profile.percentage;
			if(isLogged == 1)
			{
				View v_mainPercentageCircle = new DrawView(activity, (screenWidth/12), screenWidth/15, percentage, getResources().getColor(R.color.Green));
				RelativeLayout.LayoutParams lpMain = new RelativeLayout.LayoutParams(screenWidth/6, screenWidth/6);
				lpMain.addRule(RelativeLayout.CENTER_IN_PARENT);
				rl_mainPercentage.addView(v_mainPercentageCircle, lpMain);

				View v_percentageCircle = new DrawView(activity, (screenWidth/16), screenWidth/19, percentage, getResources().getColor(R.color.Green));
				RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(screenWidth/8, screenWidth/8);
				lp.addRule(RelativeLayout.CENTER_IN_PARENT);
				rl_percentage.addView(v_percentageCircle, lp);
			}	
			else
			{
				// Usamos el color gris si NO esta conectado
				View v_mainPercentageCircle = new DrawView(activity, (screenWidth/12), screenWidth/15, percentage, getResources().getColor(R.color.Gray));
				RelativeLayout.LayoutParams lpMain = new RelativeLayout.LayoutParams(screenWidth/6, screenWidth/6);
				lpMain.addRule(RelativeLayout.CENTER_IN_PARENT);
				rl_mainPercentage.addView(v_mainPercentageCircle, lpMain);

				View v_percentageCircle = new DrawView(activity, (screenWidth/16), screenWidth/19, percentage, getResources().getColor(R.color.Gray));
				RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(screenWidth/8, screenWidth/8);
				lp.addRule(RelativeLayout.CENTER_IN_PARENT);
				rl_percentage.addView(v_percentageCircle, lp);
			}

			tv_mainPercentageProfile.setText(percentage+"%");
			tv_percentageProfile.setText(percentage+"%");
			// Añadimos el tableData
			SectionsTableData mSectionsPagerAdapter = new SectionsTableData(getChildFragmentManager());
			mViewPager.setAdapter(mSectionsPagerAdapter);

			// Insertamos la animación que debe realizar el xml
			tabProfileAppear = AnimationUtils.loadAnimation(getActivity(), R.anim.tabprofile_appear);


			// Inicializamos el TabWidget
			tabs = (TabHost) getView().findViewById(android.R.id.tabhost);
			tabs.setup();
			tabs.getTabWidget().startAnimation(tabProfileAppear);

			// create the TabHost that will contain the Tabs
			tabView = createTabView(activity, getString(R.string.tab_profile), resources.getDrawable(R.drawable.ic_person_gray));
			spec = tabs.newTabSpec("1");
			spec.setContent(R.id.LinearLayout_Tab1);
			spec.setIndicator(tabView);
			tabs.addTab(spec);

			tabView = createTabView(activity, getString(R.string.tab_photos), resources.getDrawable(R.drawable.ic_camera_gray));
			spec = tabs.newTabSpec("2");
			spec.setContent(R.id.LinearLayout_Tab2);
			spec.setIndicator(tabView);
			tabs.addTab(spec);

			tabView = createTabView(activity, getString(R.string.tab_chat), resources.getDrawable(R.drawable.ic_comments_gray));
			spec = tabs.newTabSpec("3");
			spec.setContent(R.id.RelativeLayout_Tab3);
			spec.setIndicator(tabView);
			tabs.addTab(spec);

			tabView = createTabView(activity, getString(R.string.tab_messages), resources.getDrawable(R.drawable.ic_email_gray));
			spec = tabs.newTabSpec("4");
			spec.setContent(R.id.LinearLayout_Tab4);
			spec.setIndicator(tabView);
			tabs.addTab(spec);

			/* --------------------------------------------------------------------------------------------------------------- */
			/* Colocamos la posicion del tab en base a la obtenida de Home */

			tabs.setCurrentTab(currentTab);

			setTabColor(tabs);

			tabs.getTabWidget().getChildTabViewAt(0).setOnClickListener(new OnClickListener()
			{
				// On this events we have to hide myProfile and show that.
				@Override
				public void onClick(View p_v)
				{
					if(tabs.getCurrentTab() != 0)
						tabs.setCurrentTab(0);
					else
					{
						if(rl_mainProfile.getVisibility() == View.VISIBLE)
						{
							rl_mainProfile.setVisibility(View.GONE);

							ll_profile.setVisibility(View.VISIBLE);
						}
						else
						{
							ll_profile.setVisibility(View.GONE);

							rl_mainProfile.setVisibility(View.VISIBLE);
						}

						setTabColor(tabs);
					}
				}
			});

			if(currentTab == 3)
			{
				// Procedemos a modificar la imagen de la actionBar, 3 formas de mostrarla
				if(actionBarListener != null)
				{
					actionBarListener.modifyButtonsActionBar(userProfile);

					// Marcamos todos los mensajes del usuario con el seleccionado como leidos
					new MessageTask(TheyFragment.this, 0).execute("http://api.backend.example/rivendel/v2_les/endpoints/setMessagesAsReadedForConversation.php", "userGUID", myProfile.data.guid, "partnerGUID", userProfile.data.guid);
				}

				// Procedemos a ocultar el tab
				tabs.getTabWidget().setVisibility(View.GONE);
			}

			if(currentTab == 2)
			{
				// Procedemos a modificar la imagen de la actionBar, 3 formas de mostrarla
				if(actionBarListener != null)
				{
					actionBarListener.modifyButtonsActionBar(userProfile);

					// Iniciamos el Timer, el refresco se ejecuta en el hilo principal mediante un Handler
					TimerTask t = new TimerTask() {

						private Handler updateUI = new Handler(){
							@Override
							public void dispatchMessage(android.os.Message msg) {
								super.dispatchMessage(msg);
								TimerMethod();
							}
						};
						@Override
						public void run() {
							try {
								updateUI.sendEmptyMessage(0);                        
							} catch (Exception e) {
								e.printStackTrace();
							}   
						}
					};

					timer = new Timer();
					timer.schedule(t, 0, 5000);
				}

				// Procedemos a ocultar el tab
				tabs.getTabWidget().setVisibility(View.GONE);
			}

			tabs.setOnTabChangedListener(new OnTabChangeListener() {
				@Override
				public void onTabChanged(String tabId) {
					setTabColor(tabs);

					if(tabId.equals("1") || tabId.equals("2") || tabId.equals("4"))
					{
						// Procedemos a cancelar el Timer de Nuevos Chats
						if(timer != null){
							timer.cancel();
						}
					}
					else
					{
						// Comprobamos si es Premium
						if(myProfile.isPremium == 0)
						{
							actionBarListener.goShopping();
						}
						else
						{
							// Iniciamos el Timer 
							timer = new Timer();
							timer.schedule(new TimerTask()
							{
								@Override       
								public void run()
								{
									TimerMethod();           
								}

							}, 0, 5000);

						}
					}

					if(tabId.equals("4"))
					{
						// Marcamos todos los mensajes del usuario con el seleccionado como leidos
						new MessageTask(TheyFragment.this, 0).execute("http://api.backend.example/rivendel/v2_les/endpoints/setMessagesAsReadedForConversation.php", "userGUID", myProfile.data.guid, "partnerGUID", userProfile.data.guid);

						// Procedemos a modificar la imagen de la actionBar, 3 formas de mostrarla
						if(actionBarListener != null)
						{
							actionBarListener.modifyButtonsActionBar(userProfile);
						}

						// Procedemos a modificar la visiblidad del tabs
						tabs.getTabWidget().setVisibility(View.GONE);
					}
					else if(tabId.equals("3"))
					{
						// Procedemos a modificar la imagen de la actionBar, 3 formas de mostrarla
						if(actionBarListener != null)
						{
							actionBarListener.modifyButtonsActionBar(userProfile);
						}

						// Procedemos a modificar la visiblidad del tabs
						tabs.getTabWidget().setVisibility(View.GONE);
					}
					else
					{
						// Procedemos a modificar la imagen de la actionBar, 3 formas de mostrarla
						if(actionBarListener != null)
						{
							actionBarListener.buttonsActionBarUserProfile(userProfile.config.config.location_type);
						}
					}
				}
			});


			/* --------------------------------------------------------------------------------------------------------------- */
			/* Color del estado de nuestro estado */

			rl_mainColorStatusUser.getLayoutParams().height = (int) (screenWidth/1.3);
			rl_mainColorStatusUser.getLayoutParams().width = (int) (screenWidth/1.3);
			rl_colorStatusUser.getLayoutParams().height = screenHeight/4;
			rl_colorStatusUser.getLayoutParams().width = screenHeight/4;

			status = userProfile.data.status;                                               
			switch (status) {
			case 0:
				rl_mainColorStatusUser.setBackgroundResource(R.drawable.circle_blue);
				rl_colorStatusUser.setBackgroundResource(R.drawable.circle_blue);                                                 
				break;

			case 1:
				rl_mainColorStatusUser.setBackgroundResource(R.drawable.circle_yellow);
				rl_colorStatusUser.setBackgroundResource(R.drawable.circle_yellow);
				break;

			case 2:
				rl_mainColorStatusUser.setBackgroundResource(R.drawable.circle_red);
				rl_colorStatusUser.setBackgroundResource(R.drawable.circle_red);
				break;
			}

			/* --------------------------------------------------------------------------------------------------------------- */
			/* FIN color del estado de nuestro estado */

			/* --------------------------------------------------------------------------------------------------------------- */
			/* INICIO foto de perfil */

			iv_mainPhotoProfile.getLayoutParams().height = (int) (screenWidth/1.4);
			iv_mainPhotoProfile.getLayoutParams().width = (int) (screenWidth/1.4);
			iv_mainPhotoProfile.setImageBitmap(userPhotoBitmap);

			iv_photoProfile.getLayoutParams().height = (int) (screenHeight/4.4);
			iv_photoProfile.getLayoutParams().width = (int) (screenHeight/4.4);
			iv_photoProfile.setImageBitmap(userPhotoBitmap);

			// Click listener para la imagen principal
			iv_mainPhotoProfile.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					// TabWidget.setCurrentTab(int index) , index 1 corresponde al Tab2 y index 0 al Tab1
					tabs.setCurrentTab(1);                        
				}
			});

			iv_photoProfile.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					// TabWidget.setCurrentTab(int index) , index 1 corresponde al Tab2 y index 0 al Tab1
					tabs.setCurrentTab(1);                        
				}
			});

			/* --------------------------------------------------------------------------------------------------------------- */
			/* INICIO Gallery photos */	

			// Instanciamos los arrays para las fotografias
			publicPhotos = new ArrayList<Image>();
			totalPhotos = new ArrayList<Image>();

			// Instanciamos la base de datos
			usdbh = SQLiteHelper.getInstance(activity);
			db = usdbh.getReadableDatabase();

			if(db != null)
			{
				// Obtenemos las fotogrAfias del usuario en concreto
				cursor = db.rawQuery("SELECT guid_owner,guid_image,filename,is_avatar,is_public FROM Images WHERE guid_owner=?", new String[]{String.valueOf(userProfile.data.guid)});
				if (cursor.moveToFirst()) 
				{
					do 
					{
						String guid_owner = cursor.getString(0);
						String guid_image = cursor.getString(1);
						String filename = cursor.getString(2);
						int is_avatar = cursor.getInt(3);
						int is_public = cursor.getInt(4);

						Image newImage = new Image(guid_owner, guid_image, filename, is_avatar, is_public);
						totalPhotos.add(newImage);
						if(is_public == 1)
							publicPhotos.add(newImage);
					} while (cursor.moveToNext());

					db.close();
					usdbh.close();
				}
				cursor.close();
			}

			showPhotos(userProfile.social.is_authorized);


			lv_chat.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> arg0, View view,
						int pos, long arg3) {

					TextView tv_data = (TextView)view.findViewById(R.id.TextView_TextUserChat);
					String chat = tv_data.getText().toString();
					// Comprobamos si el texto empieza por >>
					if (chat.length() >= 6)
					{
						String optional = chat.substring(0, 6);
						if(optional.equals(">>LOC:"))
						{
							Intent intent_map = new Intent(activity.getApplicationContext(), Map.class);

							Double lat = Double.parseDouble(chat.substring(6, chat.indexOf(",")));
							Double lon = Double.parseDouble(chat.substring(chat.indexOf(",")+1, chat.indexOf("<<")));

							intent_map.putExtra("flag", 2);
							intent_map.putExtra("myProfile", myProfile);
							intent_map.putExtra("userProfile", userProfile);
							intent_map.putExtra("latitude", lat);
							intent_map.putExtra("longitude", lon);
							startActivityForResult(intent_map, 0);
						}
						if(optional.equals(">>IMG:"))
						{
							String imageURL = chat.substring(6, chat.indexOf("<<"));

							// Obtenemos a la imageURL y la mandamos a Photo para que se descargue la imagen y la muestre
							Intent intent_photo = new Intent(getActivity(), Photo.class);
							intent_photo.putExtra("flag", 1);
							intent_photo.putExtra("imageURL", imageURL);
							startActivity(intent_photo);
						}
						if(optional.equals(">>VID:"))
						{
							String videoURL = chat.substring(6, chat.indexOf("<<"));

							Intent intent = new Intent(Intent.ACTION_VIEW); 
							intent.setDataAndType(Uri.parse("http://203.0.113.10/rivendel/chat_videos/"+videoURL), "video/mp4");
							startActivity(intent);
						}
					}
				}
			});

			// Leemos los chats de la BBDD 
			usdbh = SQLiteHelper.getInstance(getActivity());
			db = usdbh.getReadableDatabase();

			if(db != null)
			{
				// Obtenemos todos los chats que tiene almacenados
				cursor = db.rawQuery("SELECT chat_guid,chat_text,chat_timestamp,sender_guid,receiver_guid,is_readed,is_sent FROM Chats", null);

				if (cursor.moveToFirst()) 
				{
					do 
					{
						String chat_guid = cursor.getString(0);
						String chat_text = cursor.getString(1);
						Long chat_timestamp = cursor.getLong(2);
						String sender_guid = cursor.getString(3);
						String receiver_guid = cursor.getString(4);
						int is_readed = cursor.getInt(5);
						int is_sent = cursor.getInt(6);

						// Solo añadimos los chats entre el usuario logueado y el usuario visitado
						if(sender_guid.equals(myProfile.data.guid) && receiver_guid.equals(userProfile.data.guid))
						{
							Chat newChats = new Chat(chat_guid, chat_text, chat_timestamp, sender_guid, receiver_guid, is_readed, is_sent);
							conversationChat.add(newChats);
						}
						if(sender_guid.equals(userProfile.data.guid) && receiver_guid.equals(myProfile.data.guid))
						{
							Chat newChats = new Chat(chat_guid, chat_text, chat_timestamp, sender_guid, receiver_guid, is_readed, is_sent);
							conversationChat.add(newChats);
						}
					} while (cursor.moveToNext());
					cursor.close();
					db.close();
					usdbh.close();
				}
			}
			Collections.sort(conversationChat, new Comparator<Chat>() {
				@Override
				public int compare(Chat o1, Chat o2) {
					return o1.chat_timestamp.compareTo(o2.chat_timestamp);
				}
			});

			chatAdapter = new ChatArrayAdapter(getActivity().getApplicationContext(), conversationChat, myPhotoBitmap, userPhotoBitmap, myProfile);
			lv_chat.setAdapter(chatAdapter);

			// Descargamos los últimos chats
			ChatListTask getChats = new ChatListTask(TheyFragment.this);
			getChats.execute("http://api.backend.example/rivendel/v2_les/endpoints/getChatsBetween.php", "userGUID", myProfile.data.guid, "partnerGUID", userProfile.data.guid, "currentOffset", "0");

			// Ocultamos el boton de enviar y mostramos los de adjuntos
			ib_sendChat.setVisibility(View.GONE);
			ib_sendLocation.setVisibility(View.VISIBLE);
			ib_sendImage.setVisibility(View.VISIBLE);
			ib_sendVideo.setVisibility(View.VISIBLE);

			et_chat.addTextChangedListener(new TextWatcher() {

				@Override
				public void onTextChanged(CharSequence s, int start, int before, int count) {
					if(s.length() == 0){
						ib_sendChat.setVisibility(View.GONE);
						ib_sendLocation.setVisibility(View.VISIBLE);
						ib_sendImage.setVisibility(View.VISIBLE);
						ib_sendVideo.setVisibility(View.VISIBLE);
					}else{
						ib_sendChat.setVisibility(View.VISIBLE);
						ib_sendLocation.setVisibility(View.GONE);
						ib_sendImage.setVisibility(View.GONE);
						ib_sendVideo.setVisibility(View.GONE);
					}
				}

				@Override
				public void beforeTextChanged(CharSequence s, int start, int count, int after) {

				}

				@Override
				public void afterTextChanged(Editable s) {

				}
			});

			ib_sendChat.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					String message = et_chat.getText().toString();
					String generateGUID = UUID.randomUUID().toString().toUpperCase();
					long timestamp = System.currentTimeMillis() / 1000;

					// Añadimos el post a realizar a la lista para mostrarlo en el descplazable
					Chat newChats = new Chat(generateGUID, message, timestamp, myProfile.data.guid, userProfile.data.guid, 0, 0);
					conversationChat.add(newChats);

					if (chatAdapter != null){
						lv_chat.setTranscriptMode(ListView.TRANSCRIPT_MODE_ALWAYS_SCROLL);
						chatAdapter.notifyDataSetChanged();
					}

					// Enviamos el chat
					new ChatsTask(TheyFragment.this, 0).execute("http://api.backend.example/rivendel/v2_les/endpoints/sendChat.php", "userGUID", myProfile.data.guid, "receiverGUID", userProfile.data.guid, "message", message, "messageGUID", generateGUID);

					// Set text the editText to empty
					et_chat.setText("");
				}
			});

			ib_sendLocation.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					// Mostramos un dialogo para confirmar el envio de la ubicacion
					MyDialogFragment dialog_general = MyDialogFragment.newInstance(21, getString(R.string.dialog_notification), getString(R.string.send_location));
					dialog_general.show(fragmentActivity.getSupportFragmentManager(), "dialog_general");
				}
			});

			ib_sendImage.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {

					// Enviamos una imagen a través del chat

					// Procedemos a mostrar un selectionDialog para hacerle saber al usuario que debe elegir una opción
					MyDialogFragment selectionDialog = MyDialogFragment.newInstance(5, 328);
					selectionDialog.show(getFragmentManager(), "dialog_general");
				}
			});

			ib_sendVideo.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					// Enviamos un video a través del chat

					// Procedemos a mostrar un selectionDialog para hacerle saber al usuario que debe elegir una opción
					MyDialogFragment selectionDialog = MyDialogFragment.newInstance(5, 329);
					selectionDialog.show(getFragmentManager(), "dialog_general");
				}
			});

			// Activamos el pull to refresh del listview
			mPullToRefreshAttacher.addRefreshableView(lv_pullTpRefreshMsg, this);

			// Descargamos todos los mensajes del sistema
			MessageListTask getMessages = new MessageListTask(TheyFragment.this);
			getMessages.execute("http://api.backend.example/rivendel/v2_les/endpoints/getMessagesBetween.php", "userGUID", myProfile.data.guid, "partnerGUID", userProfile.data.guid, "currentOffset", "0");


			ib_sendMsg.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					String message = et_msg.getText().toString();

					// Enviamos el mensaje
					MessageTask sendMsg = new MessageTask(TheyFragment.this, 1);
					sendMsg.execute("http://api.backend.example/rivendel/v2_les/endpoints/sendMessage.php", "userGUID", myProfile.data.guid, "partnerGUID", userProfile.data.guid, "message", message);

					// Ocultamos el teclado
					InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
					imm.hideSoftInputFromWindow(et_msg.getWindowToken(), 0);

					// Borramos el editText del mensaje
					et_msg.setText("");
				}
			});

			// Procedemos a mostrar el ILike o DontLike según nos convenga
			if(userProfile.social.i_like == 0)
			{
				ll_mainILike.setVisibility(View.VISIBLE);
				ll_mainDontLike.setVisibility(View.GONE);

				ll_iLike.setVisibility(View.VISIBLE);
				ll_dontLike.setVisibility(View.GONE);
			}
			else
			{
				ll_mainDontLike.setVisibility(View.VISIBLE);
				ll_mainILike.setVisibility(View.GONE);

				ll_dontLike.setVisibility(View.VISIBLE);
				ll_iLike.setVisibility(View.GONE);
			}

			// Click listeners para ILike / DontLike y viceversa
			tv_iLike.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					ll_iLike.setVisibility(View.GONE);
					ll_dontLike.setVisibility(View.VISIBLE);

					ll_mainILike.setVisibility(View.GONE);
					ll_mainDontLike.setVisibility(View.VISIBLE);

					// Procedemos a modificar la relacion con el otro usuario
					followUser();
				}
			});

			tv_dontLike.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					ll_dontLike.setVisibility(View.GONE);
					ll_iLike.setVisibility(View.VISIBLE);

					ll_mainDontLike.setVisibility(View.GONE);
					ll_mainILike.setVisibility(View.VISIBLE);

					// Procedemos a modificar la relacion con el otro usuario
					followUser();
				}
			});

			// Click listeners para ILike / DontLike
			tv_mainILike.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					ll_mainILike.setVisibility(View.GONE);
					ll_mainDontLike.setVisibility(View.VISIBLE);

					ll_iLike.setVisibility(View.GONE);
					ll_dontLike.setVisibility(View.VISIBLE);

					// Procedemos a modificar la relacion con el otro usuario
					followUser();
				}
			});

			tv_mainDontLike.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					ll_mainDontLike.setVisibility(View.GONE);
					ll_mainILike.setVisibility(View.VISIBLE);

					ll_dontLike.setVisibility(View.GONE);
					ll_iLike.setVisibility(View.VISIBLE);

					// Procedemos a modificar la relacion con el otro usuario
					followUser();
				}
			});

		}
	}	


	/*
	 * Metodo encargado de obtener nueva información sobre la obtencion de los nuevos chats
	 */
	public void TimerMethod()
	{
		// Actualizamos los chats con el usuario
		ChatListTask getChats = new ChatListTask(TheyFragment.this);
		getChats.execute("http://api.backend.example/rivendel/v2_les/endpoints/getChatsBetween.php", "userGUID", myProfile.data.guid, "partnerGUID", userProfile.data.guid, "currentOffset", "0");

		// Marcamos todos los chats del usuario con el seleccionado como leidos
		new ChatsTask(TheyFragment.this, 1).execute("http://api.backend.example/rivendel/v2_les/endpoints/setChatsAsReadedForConversation.php", "userGUID", myProfile.data.guid, "partnerGUID", userProfile.data.guid);
	}

	/*
	 * Método para cambiar el TAB a uno concreto asignado por parámetro
	 */
	public void chageTab(int tab)
	{
		tabs.setCurrentTab(tab);
		tabs.getTabWidget().setVisibility(View.VISIBLE);
	}


	/*
	 * Metodo para cancelar el timer
	 */

	public void cancelTimer()
	{
		// Procedemos a cancelar el Timer de Nuevos Chats
		if(timer != null){
			timer.cancel();
		}
	}

	/*
	 * Metodo para empezar de nuevo el timer
	 */

	public void startTimer()
	{

		// Iniciamos el Timer 
		timer = new Timer();
		timer.schedule(new TimerTask()
		{
			@Override       
			public void run()
			{
				TimerMethod();           
			}

		}, 0, 5000);
	}


	/**
	 * Metodo que crea la vista de un Tab con su texto e icono
	 */
	private static View createTabView(final Context context, final String text, final Drawable image) {  
		View view = LayoutInflater.from(context).inflate(R.layout.custom_tab, null, false);
		TextView tv = (TextView) view.findViewById(R.id.TextView_Tab);
		tv.setText(text);
		ImageView iv_tab = (ImageView) view.findViewById(R.id.ImageView_Tab);
		iv_tab.setImageDrawable(image);
		return view;  
	}

	/*
	 * Metodo para seguir al usuario
	 */
	public void followUser()
	{
		if(userProfile.social.i_like == 0)
		{
			RelationshipsTask followUser = new RelationshipsTask(TheyFragment.this, 2);
			followUser.execute("http://api.backend.example/rivendel/v2_les/endpoints/setUserLike.php", myProfile.data.guid, "likedUserGUID", userProfile.data.guid);
		}
		else
		{
			RelationshipsTask unfollow = new RelationshipsTask(TheyFragment.this, 1);
			unfollow.execute("http://api.backend.example/rivendel/v2_les/endpoints/setUserUnlike.php", myProfile.data.guid, "unlikedUserGUID", userProfile.data.guid);
		}
	}

	/*
	 * Metodo para bloquear o desbloquear al usuario
	 */
	public void blockUser(Button btn_block)
	{
		if(userProfile.social.is_blocked == 0)
		{
			RelationshipsTask blockUser = new RelationshipsTask(TheyFragment.this, 4, btn_block);
			blockUser.execute("http://api.backend.example/rivendel/v2_les/endpoints/setUserBlock.php", myProfile.data.guid, "blockedUserGUID", userProfile.data.guid);
		}
		else
		{
			RelationshipsTask unblockUser = new RelationshipsTask(TheyFragment.this, 3, btn_block);
			unblockUser.execute("http://api.backend.example/rivendel/v2_les/endpoints/setUserUnblock.php", myProfile.data.guid, "unblockedUserGUID", userProfile.data.guid);
		}
	}

	/*
	 * Set the tab colors when it selected or deselected
	 */
	public void setTabColor(TabHost tabhost) {

		ImageView profile = (ImageView)tabs.getTabWidget().getChildAt(0).findViewById(R.id.ImageView_Tab);
		TextView text_profile = (TextView)tabs.getTabWidget().getChildAt(0).findViewById(R.id.TextView_Tab);

		ImageView photo = (ImageView)tabs.getTabWidget().getChildAt(1).findViewById(R.id.ImageView_Tab);
		TextView text_photo = (TextView)tabs.getTabWidget().getChildAt(1).findViewById(R.id.TextView_Tab);

		ImageView chat = (ImageView)tabs.getTabWidget().getChildAt(2).findViewById(R.id.ImageView_Tab);
		TextView text_chat = (TextView)tabs.getTabWidget().getChildAt(2).findViewById(R.id.TextView_Tab);

		ImageView messages = (ImageView)tabs.getTabWidget().getChildAt(3).findViewById(R.id.ImageView_Tab);
		TextView text_messages = (TextView)tabs.getTabWidget().getChildAt(3).findViewById(R.id.TextView_Tab);

		switch(tabs.getCurrentTab()){
		case 0:
			if(ll_profile.getVisibility() == View.VISIBLE)
			{
				profile.setImageDrawable(getResources().getDrawable(R.drawable.ic_person_blue));
				text_profile.setTextColor(getResources().getColor(R.color.BlueAndroid));
			}
			else
			{
				profile.setImageDrawable(getResources().getDrawable(R.drawable.ic_person_gray));
				text_profile.setTextColor(getResources().getColor(R.color.MyDark));
			}

			photo.setImageDrawable(getResources().getDrawable(R.drawable.ic_camera_gray));
			text_photo.setTextColor(getResources().getColor(R.color.MyDark));

			chat.setImageDrawable(getResources().getDrawable(R.drawable.ic_comments_gray));
			text_chat.setTextColor(getResources().getColor(R.color.MyDark));

			messages.setImageDrawable(getResources().getDrawable(R.drawable.ic_email_gray));
			text_messages.setTextColor(getResources().getColor(R.color.MyDark));

			break;

		case 1:
			profile.setImageDrawable(getResources().getDrawable(R.drawable.ic_person_gray));
			text_profile.setTextColor(getResources().getColor(R.color.MyDark));

			photo.setImageDrawable(getResources().getDrawable(R.drawable.ic_camera_blue));
			text_photo.setTextColor(getResources().getColor(R.color.BlueAndroid));

			chat.setImageDrawable(getResources().getDrawable(R.drawable.ic_comments_gray));
			text_chat.setTextColor(getResources().getColor(R.color.MyDark));

			messages.setImageDrawable(getResources().getDrawable(R.drawable.ic_email_gray));
			text_messages.setTextColor(getResources().getColor(R.color.MyDark));

			break;

		case 2:
			profile.setImageDrawable(getResources().getDrawable(R.drawable.ic_person_gray));
			text_profile.setTextColor(getResources().getColor(R.color.MyDark));

			photo.setImageDrawable(getResources().getDrawable(R.drawable.ic_camera_gray));
			text_photo.setTextColor(getResources().getColor(R.color.MyDark));

			chat.setImageDrawable(getResources().getDrawable(R.drawable.ic_comments_blue));
			text_chat.setTextColor(getResources().getColor(R.color.BlueAndroid));

			messages.setImageDrawable(getResources().getDrawable(R.drawable.ic_email_gray));
			text_messages.setTextColor(getResources().getColor(R.color.MyDark));

			break;

		case 3:
			profile.setImageDrawable(getResources().getDrawable(R.drawable.ic_person_gray));
			text_profile.setTextColor(getResources().getColor(R.color.MyDark));

			photo.setImageDrawable(getResources().getDrawable(R.drawable.ic_camera_gray));
			text_photo.setTextColor(getResources().getColor(R.color.MyDark));

			chat.setImageDrawable(getResources().getDrawable(R.drawable.ic_comments_gray));
			text_chat.setTextColor(getResources().getColor(R.color.MyDark));

			messages.setImageDrawable(getResources().getDrawable(R.drawable.ic_email_blue));
			text_messages.setTextColor(getResources().getColor(R.color.BlueAndroid));

			break;
		}
	}




	public UserProfile getUserProfile()
	{
		return userProfile;
	}


	public void succesSent() 
	{
		// Procedemos a mostrar un dialogo avisando de que hemos enviado la denuncia contra el usuario
		MyDialogFragment dialog_general = MyDialogFragment.newInstance(3, getString(R.string.dialog_notification), getString(R.string.dialog_denounceSent));
		dialog_general.show(fragmentActivity.getSupportFragmentManager(), "dialog_general");

	}

	// Enviamos la denuncia contra el usuario con el motivo indicado
	public void denounceUser(String reason)
	{
		String phoneModel = Build.MODEL;
		String country = Locale.getDefault().getDisplayCountry();

		SendFeedbackTask denounceUser = new SendFeedbackTask(TheyFragment.this);
		denounceUser.execute("http://api.backend.example/rivendel/v2_les/endpoints/denounceUser.php", myProfile.data.guid, myProfile.data.name, myProfile.data.email, userProfile.data.guid, userProfile.data.name, userProfile.data.email, reason, myProfile.config.config.mobileOS, phoneModel, myProfile.data.language, country);
	}


	// Metodo para cambiar las relaciones con el usuario	
	public void changeRelationships(int relationship)
	{
		// Instanciamos la bbdd y abrimos la base de datos en modo escritura
		usdbh = SQLiteHelper.getInstance(activity);
		db = usdbh.getWritableDatabase();

		// Preparamos el registro 
		ContentValues register = new ContentValues();

		switch(relationship)
		{
		case 1:
			userProfile.social.setILike(0);
			register.put("i_like", "0");
			break;
		case 2:
			userProfile.social.setILike(1);
			register.put("i_like", "1");
			break;
		}
		db.update("Users", register, "guid=?", new String[]{String.valueOf(userProfile.data.guid)});

		// Cerramos la bbdd 
		db.close();
		usdbh.close();

		// Enviamos un mensaje al Home para recargar el menu
		actionBarListener.reloadMenu();
	}

	// Metodo para cambiar las relaciones con el usuario	
	public void changeRelationships(int relationship, Button btn_block)
	{
		// Instanciamos la bbdd y abrimos la base de datos en modo escritura
		usdbh = SQLiteHelper.getInstance(activity);
		db = usdbh.getWritableDatabase();

		// Preparamos el registro 
		ContentValues register = new ContentValues();

		switch(relationship)
		{
		case 3:
			btn_block.setText(R.string.tab_block);
			btn_block.setBackgroundResource(R.drawable.shape_button_orange);
			userProfile.social.setIsBlocked(0);
			register.put("is_blocked", "0");
			break;
		case 4:
			btn_block.setText(R.string.tab_unblock);
			btn_block.setBackgroundResource(R.drawable.shape_button_green);
			userProfile.social.setIsBlocked(1);
			register.put("is_blocked", "1");
			break;
		}
		db.update("Users", register, "guid=?", new String[]{String.valueOf(userProfile.data.guid)});

		// Cerramos la bbdd 
		db.close();
		usdbh.close();

		// Enviamos un mensaje al Home para recargar el menu
		actionBarListener.reloadMenu();
	}

	public void confirmationChatSended(String chat_guid, String chat_text, Long chat_timestamp, String sender_guid, String receiver_guid, int is_readed, int is_sent, int refresh) 
	{
		if (refresh == 1)
		{
			// Añadimos el post a realizar a la lista para mostrarlo en el descplazable		
			Chat newChats = new Chat(chat_guid, chat_text, chat_timestamp, sender_guid, receiver_guid, is_readed, is_sent);
			conversationChat.add(newChats);

			if (chatAdapter != null){
				lv_chat.setTranscriptMode(ListView.TRANSCRIPT_MODE_ALWAYS_SCROLL);
				chatAdapter.notifyDataSetChanged();
			}
		}

		// Insert register in the bbdd

		usdbh = SQLiteHelper.getInstance(activity);
		db = usdbh.getWritableDatabase();

		ContentValues registerNewChat = new ContentValues();

		registerNewChat.put("chat_guid", chat_guid);
		registerNewChat.put("chat_text", chat_text);
		registerNewChat.put("chat_timestamp", chat_timestamp);
		registerNewChat.put("sender_guid", sender_guid);
		registerNewChat.put("receiver_guid", receiver_guid);
		registerNewChat.put("is_readed", is_readed);
		registerNewChat.put("is_sent", 0);

		db.insert("Chats", null, registerNewChat);

		db.close();
		usdbh.close();
	}


	/* 
	 * Metodo para refrescar la tabla de chats 
	 */
	public void refreshTableChats(ArrayList<Chat> results) 
	{
		// Comprobamos si hemos obtenido todos los items, por tanto no descargamos mas en el scroll infinito
		if(results.size() < 15)
			more_items_chat = false;

		// Cargamos todos los chats en la bbdd y mostrar nuevos chats que recibo del usuario que visito si los hay
		usdbh = SQLiteHelper.getInstance(activity);
		db = usdbh.getWritableDatabase();

		// Indica si se ha insertado o modificado algun chat
		boolean inserted = false;

		// Comprobamos cada chat recibido contra los almacenados
		for(int x=0;x<results.size(); x++)
		{
			// Suponemos que el chat es nuevo hasta encontrarlo en la bbdd
			newChats = true;
			boolean readed = false, sended = false;

			// Obtenemos todos los chats que tiene almacenados
			if(db != null)
			{
				cursor = db.rawQuery("SELECT chat_guid, is_readed, is_sent FROM Chats", null);

				if (cursor.moveToFirst()) 
				{
					do 
					{
						String chat_guid = cursor.getString(0);
						int is_readed = cursor.getInt(1);
						int is_sent = cursor.getInt(2);

						if(chat_guid.equals(results.get(x).chat_guid))
						{
							newChats = false;
							if(is_readed != results.get(x).is_readed)
							{
								readed = true;
							}
							if(is_sent != results.get(x).is_sent)
							{
								sended = true;
							}
						}
					} while (cursor.moveToNext());

					if(newChats == true)
					{
						// Insert register in the bbdd
						ContentValues registerNewChat = new ContentValues();

						registerNewChat.put("chat_guid", results.get(x).chat_guid);
						registerNewChat.put("chat_text", results.get(x).chat_text);
						registerNewChat.put("chat_timestamp", results.get(x).chat_timestamp);
						registerNewChat.put("sender_guid", results.get(x).sender_guid);
						registerNewChat.put("receiver_guid", results.get(x).receiver_guid);
						registerNewChat.put("is_readed", results.get(x).is_readed);
						registerNewChat.put("is_sent", results.get(x).is_sent);

						db.insert("Chats", null, registerNewChat);
						inserted = true;
					}
					else
					{
						if(readed == true)
						{
							inserted = true;
							ContentValues register = new ContentValues();
							register.put("is_readed", results.get(x).is_readed);
							db.update("Chats", register, "chat_guid=?", new String[]{String.valueOf(results.get(x).chat_guid)});
						}
						else if(sended == true)
						{
							inserted = true;
							ContentValues register = new ContentValues();
							register.put("is_sent", results.get(x).is_sent);
							db.update("Chats", register, "chat_guid=?", new String[]{String.valueOf(results.get(x).chat_guid)});
						}
					}
				}
				else
				{
					// Insert register in the bbdd
					ContentValues registerNewChat = new ContentValues();

					registerNewChat.put("chat_guid", results.get(x).chat_guid);
					registerNewChat.put("chat_text", results.get(x).chat_text);
					registerNewChat.put("chat_timestamp", results.get(x).chat_timestamp);
					registerNewChat.put("sender_guid", results.get(x).sender_guid);
					registerNewChat.put("receiver_guid", results.get(x).receiver_guid);
					registerNewChat.put("is_readed", results.get(x).is_readed);
					registerNewChat.put("is_sent", results.get(x).is_sent);

					db.insert("Chats", null, registerNewChat);
					inserted = true;
				}
			}
		}

		cursor.close();
		try
		{
			if(db != null)
				db.close();

			if(usdbh != null)
				usdbh.close();
		}
		catch(NullPointerException e)
		{

		}
		if(inserted == true)
		{
			conversationChat.clear();

			// Leemos los chats de la BBDD 
			usdbh = SQLiteHelper.getInstance(getActivity());
			db = usdbh.getReadableDatabase();

			if(db != null)
			{
				// Obtenemos todos los chats que tiene almacenados
				cursor = db.rawQuery("SELECT chat_guid,chat_text,chat_timestamp,sender_guid,receiver_guid,is_readed,is_sent FROM Chats", null);

				if (cursor.moveToFirst()) 
				{
					do 
					{
						String chat_guid = cursor.getString(0);
						String chat_text = cursor.getString(1);
						Long chat_timestamp = cursor.getLong(2);
						String sender_guid = cursor.getString(3);
						String receiver_guid = cursor.getString(4);
						int is_readed = cursor.getInt(5);
						int is_sent = cursor.getInt(6);

						// Solo añadimos los chats entre el usuario logueado y el usuario visitado
						if(sender_guid.equals(myProfile.data.guid) && receiver_guid.equals(userProfile.data.guid))
						{
							Chat newChats = new Chat(chat_guid, chat_text, chat_timestamp, sender_guid, receiver_guid, is_readed, is_sent);
							conversationChat.add(newChats);
						}
						if(sender_guid.equals(userProfile.data.guid) && receiver_guid.equals(myProfile.data.guid))
						{
							Chat newChats = new Chat(chat_guid, chat_text, chat_timestamp, sender_guid, receiver_guid, is_readed, is_sent);
							conversationChat.add(newChats);
						}
					} while (cursor.moveToNext());
					cursor.close();

					try
					{
						if(db != null)
							db.close();

						if(usdbh != null)
							usdbh.close();
					}
					catch(NullPointerException e)
					{

					}
				}
			}

			Collections.sort(conversationChat, new Comparator<Chat>() {
				@Override
				public int compare(Chat o1, Chat o2) {
					return o1.chat_timestamp.compareTo(o2.chat_timestamp);
				}
			});

			if(chatAdapter != null)
			{
				if(requestMoreItems)
					lv_chat.setTranscriptMode(ListView.TRANSCRIPT_MODE_DISABLED);
				else
					lv_chat.setTranscriptMode(ListView.TRANSCRIPT_MODE_ALWAYS_SCROLL);

				chatAdapter.notifyDataSetChanged();

				if(requestMoreItems)
				{
					// Comprobamos si es que hay un dialogo y lo ocultamos
					if(dialog != null && dialog.isShowing())
					{
						dialog.dismiss();
					}

					// Necesitamos dejar nuevamente a false el flag_loading para poder descargar más items si fuese necesario
					flag_loading_chat = false;

					// Nos situamos en la posicion de los ultimos chats cargados
					lv_chat.setSelection(results.size()-1);

					// Devolvemos a false el request 
					requestMoreItems = false;
				}
			}
		}

		// Definimos un listener a nuestro ListView
		lv_chat.setOnScrollListener(new OnScrollListener(){
			/* 
			 * If the user is on the top of the list we request
			 * the previous conversations from the server.
			 */
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				final int visibleItemCountChat = view.getLastVisiblePosition() - view.getFirstVisiblePosition() + 1;
				final int totalItemCountChat = view.getChildCount();
				int lastVisibleItmemChat = view.getLastVisiblePosition();
				// Si estamos al principio de la lista descargamos más información
				if ((lastVisibleItmemChat-visibleItemCountChat) < 0 && totalItemCountChat!=0 && more_items_chat==true && flag_loading_chat==false)
				{
					flag_loading_chat=true;
					requestMoreItems = true;

					// Mostramos el progress Dialog para que entienda que se esta realizando el request al servidor y no es una mala conexión
					dialog = new ProgressDialog(activity);
					dialog.setMessage("Progress start");
					dialog.show();

					// Descargamos todos los chats en el sistema
					ChatListTask getChats = new ChatListTask(TheyFragment.this);
					getChats.execute("http://api.backend.example/rivendel/v2_les/endpoints/getChatsBetween.php", "userGUID", myProfile.data.guid, "partnerGUID", userProfile.data.guid, "currentOffset", String.valueOf(conversationChat.size()));
				}
			}
			@Override
			public void onScroll(AbsListView lw, final int firstVisibleItem, final int visibleItemCount, final int totalItemCount) {
			}
		});
	}


	public void confirmationMessageSended() 
	{
		// Borramos todos los mensaje
		mListItems.clear();

		// Descargamos todos los mensajes del sistema
		MessageListTask getMessages = new MessageListTask(TheyFragment.this);
		getMessages.execute("http://api.backend.example/rivendel/v2_les/endpoints/getMessagesBetween.php", "userGUID", myProfile.data.guid, "partnerGUID", userProfile.data.guid, "currentOffset", "0");
	}

	public void goShopping() 
	{
		actionBarListener.goShopping();	
	}

	/* 
	 * Método para refrescar la tabla de mensajes
	 */
	public void refreshTableMessages(ArrayList<es.com.velsator.android.xtatus_lesbian.core.responseServer.Message> results) 
	{
		// Comprobamos si hemos obtenido todos los items, por tanto no descargamos mas en el scroll infinito
		if(results.size() < 15)
			more_items_msg = false;

		for(int x=0;x<results.size(); x++){

			String message = results.get(x).message_text;
			long timeStampMiliseconds = results.get(x).message_timestamp*1000L;
			SimpleDateFormat sdf = new SimpleDateFormat("EEE, d MMM HH:mm", Locale.getDefault());
			Date resultdate = new Date(timeStampMiliseconds);
			String date = sdf.format(resultdate);

			// Preparamos la variable de si el mensaje es mio o del otro usuario
			int flagMesssages;
			if(results.get(x).sender_guid.equals(myProfile.data.guid))
			{
				// Mensaje enviado por mi
				flagMesssages = 1;
			}
			else
			{
				// Mensaje enviado por el otro usuario
				flagMesssages = 2;
			}

			Message newMessage = new Message(flagMesssages, message, date, myProfile.data.name, userProfile.data.name);
			mListItems.add(newMessage);
		}

		if(messagesAdapter != null){
			messagesAdapter.notifyDataSetChanged();
			flag_loading_msg = false;
		} else {
			// Creamos el adapter con la lista de mensajes y los avatares
			messagesAdapter = new MessagesArrayAdapter(getActivity(), mListItems, myPhotoBitmap, userPhotoBitmap);
			lv_pullTpRefreshMsg.setAdapter(messagesAdapter);
		}
		mPullToRefreshAttacher.setRefreshComplete();

		lv_pullTpRefreshMsg.setOnScrollListener(new OnScrollListener(){
			/* 
			 * If the user is on the bottom of the list we request
			 * the following messages from the server.
			 */
			@Override
			public void onScroll(AbsListView view, final int firstVisibleItem, final int visibleItemCount, final int totalItemCount) {
				if ((firstVisibleItem + visibleItemCount == totalItemCount) && totalItemCount!=0 && more_items_msg==true && flag_loading_msg==false)
				{
					flag_loading_msg=true;

					// Descargamos todos los mensajes del sistema
					MessageListTask getMessages = new MessageListTask(TheyFragment.this);
					getMessages.execute("http://api.backend.example/rivendel/v2_les/endpoints/getMessagesBetween.php", "userGUID", myProfile.data.guid, "partnerGUID", userProfile.data.guid, "currentOffset", String.valueOf(mListItems.size()));
				}
			}
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
			}
		});

	}

	// Metodo para ocultar el teclado
	public void closeKeyboard()
	{
		// Ocultamos el teclado
		InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(et_msg.getWindowToken(), 0);
	}

	/**
	 * Method that return a bitmap image with corners rounded
	 * @param bmp Params
	 * @return 
	 */
	public Bitmap roundBitmap(Bitmap bmp) 
	{
		// Comprobamos que el bitmap no sea nulo
		if(bmp == null)
			bmp = BitmapFactory.decodeResource(getResources(), R.drawable.ic_camera_gray);

		Bitmap output = Bitmap.createBitmap(bmp.getWidth(),bmp.getHeight(), Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(output);

		final Paint paint = new Paint();
		final Rect rect = new Rect(0, 0, bmp.getWidth(), bmp.getHeight());

		paint.setAntiAlias(true);
		canvas.drawARGB(0, 0, 0, 0);

		float radius;

		if(bmp.getWidth() > bmp.getHeight())
			radius = bmp.getHeight()/2;
		else
			radius = bmp.getWidth()/2;

		canvas.drawCircle(bmp.getWidth()/2, bmp.getHeight()/2, radius, paint);
		paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
		canvas.drawBitmap(bmp, rect, rect, paint);

		return output;
	}

	// Vista que dibuja un circulo y un arco con el porcentaje del perfil
	public class DrawView extends  View{
		Paint mPaint = new Paint();
		private int percent, color, size, radius;

		public DrawView(Context c, int size, int radius, int percent, int color){
			super(c);
			this.percent = percent;
			this.color = color;
			this.size = size;
			this.radius = radius;
			init();

		}
		private void init() {
			mPaint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG | Paint.DITHER_FLAG);
		}	
		@Override
		public void onDraw(Canvas canvas) {

			mPaint.setDither(true);
			mPaint.setColor(color);
			mPaint.setStyle(Paint.Style.STROKE);
			mPaint.setStrokeWidth(screenWidth/200);
			int delta = size-(radius);
			int arcSize = (size-(delta/2))*2;

			canvas.drawCircle(size, size, radius, mPaint);
			mPaint.setColor(color);
			mPaint.setStrokeWidth(screenWidth/75);
			RectF box = new RectF(delta, delta, arcSize, arcSize );
			float sweep = ((360*percent)*(float)0.01);
			canvas.drawArc(box, 270, sweep, false,  mPaint);  
		}
	}


	// Informa de que la peticion se ha enviado
	public void confirmAction()
	{
		MyDialogFragment dialog_general = MyDialogFragment.newInstance(3, getString(R.string.dialog_notification), getString(R.string.dialog_requestSent));
		dialog_general.show(fragmentActivity.getSupportFragmentManager(), "dialog_general");
	}

	public void showPhotos(int auth) {
		gv_photos.setAdapter(new PhotoAdapter(activity, totalPhotos, auth, 1));

		if(auth == 1)
		{
			gv_photos.setOnItemClickListener(new OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					startImagePagerActivity(position, totalPhotos);
				}
			});
		}
		else
		{
			gv_photos.setOnItemClickListener(new OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) 
				{
					if(totalPhotos.get(position).isPublic == 1)
					{
						// Comprobamos en que position se encuentra el array de publicPhotos
						int index = publicPhotos.indexOf(totalPhotos.get(position));
						startImagePagerActivity(index, publicPhotos);
					}
					else
					{
						// Comprobamos que NO hemos enviado una peticion solicitando ver sus fotos privadas
						if(alreadySent == 0)
						{
							MyDialogFragment dialog_general = MyDialogFragment.newInstance(15, getString(R.string.dialog_notification), getString(R.string.dialog_requestPhotos));
							dialog_general.show(fragmentActivity.getSupportFragmentManager(), "dialog_general");
						}
						else
						{
							// Informamos de que la peticion ya se ha enviado
							MyDialogFragment dialog_general = MyDialogFragment.newInstance(3, getString(R.string.dialog_notification), getString(R.string.dialog_requestAlreadySent));
							dialog_general.show(fragmentActivity.getSupportFragmentManager(), "dialog_general");
						}
					}
				}
			});
		}
	}

	// Send to the other user the request to access to the private images
	public void sendAuthPhotos()
	{
		// Procedemos a enviar una peticion al servicio rest de nuestra api
		RelationshipsTask privatePhotos = new RelationshipsTask(TheyFragment.this, 5);
		privatePhotos.execute("http://api.backend.example/rivendel/v2_les/endpoints/requestAuthUser.php", myProfile.data.guid, "askForUserGUID", userProfile.data.guid);

		// Procedemos a cambiar el alreadySent a 1;
		alreadySent = 1;
	}

	private void startImagePagerActivity(int position, ArrayList<Image> totalPhotos) 
	{
		// Definimos el flag que devuelve getFlag()
		flagOnResume = 2;

		// Navegamos a Photo.activity
		Intent intent_photo = new Intent(getActivity(), Photo.class);
		intent_photo.putParcelableArrayListExtra("listPhotos", totalPhotos);

		// Preparamos el resto de variables necesarias
		intent_photo.putExtra("userProfile", userProfile);
		intent_photo.putExtra("myProfile", myProfile);
		intent_photo.putExtra("position", position);
		intent_photo.putExtra("previousActivity", "they");

		startActivity(intent_photo);
	}

	public void updateChat() 
	{
		ChatListTask getChats = new ChatListTask(TheyFragment.this);
		getChats.execute("http://api.backend.example/rivendel/v2_les/endpoints/getChatsBetween.php", "userGUID", myProfile.data.guid, "partnerGUID", userProfile.data.guid, "currentOffset", "0");		
	}

	@Override
	public void onRefreshStarted(View view) 
	{
		/**
		 * La pull to refresh bar acaba de ser pulsada
		 */

		// Borramos la lista 
		mListItems.clear();

		// Marcamos todos los mensajes del usuario con el seleccionado como leidos
		new MessageTask(TheyFragment.this, 0).execute("http://api.backend.example/rivendel/v2_les/endpoints/setMessagesAsReadedForConversation.php", "userGUID", myProfile.data.guid, "partnerGUID", userProfile.data.guid);

		// Descargamos todos los mensajes del sistema
		MessageListTask getMessages = new MessageListTask(TheyFragment.this);
		getMessages.execute("http://api.backend.example/rivendel/v2_les/endpoints/getMessagesBetween.php", "userGUID", myProfile.data.guid, "partnerGUID", userProfile.data.guid, "currentOffset", "0");
	}


	public void sendLocation(){

		// Enviar un chat al usuario indicando mis coordenadas
		String message = ">>LOC:"+myProfile.data.location+"<<";
		String generateGUID = UUID.randomUUID().toString().toUpperCase();
		long timestamp = System.currentTimeMillis() / 1000;

		// Añadimos el post a realizar a la lista para mostrarlo en el descplazable
		Chat newChats = new Chat(generateGUID, message, timestamp, myProfile.data.guid, userProfile.data.guid, 0, 0);
		conversationChat.add(newChats);

		if (chatAdapter != null){
			lv_chat.setTranscriptMode(ListView.TRANSCRIPT_MODE_ALWAYS_SCROLL);
			chatAdapter.notifyDataSetChanged();
		}

		// Enviamos el mensaje
		new ChatsTask(TheyFragment.this, 0).execute("http://api.backend.example/rivendel/v2_les/endpoints/sendChat.php", "userGUID", myProfile.data.guid, "receiverGUID", userProfile.data.guid, "message", message, "messageGUID", generateGUID);
	}

	public void takePhotoCamera(int flag)
	{
		actionBarListener.activityForResult(flag, 1);
	}

	public void takePhotoGallery(int flag)
	{
		actionBarListener.activityForResult(flag, 2);	
	}

	public void setActionBarListener(ActionBarListener actionBarListener)
	{
		this.actionBarListener = actionBarListener;
	}

	public int getFlag()
	{
		return flagOnResume;
	}

	@Override
	public void onResume()
	{
		super.onResume();

		// Ocultamos el teclado
		InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(et_chat.getWindowToken(), 0);
	}

	@Override
	public void onDestroy()
	{
		super.onDestroy();

		// Cerramos cursor y bbdd
		if(cursor != null)
			cursor.close();

		if(usdbh != null)
			usdbh.close();

		if(db != null)
			db.close();

	}


	//Esta clase class se encarga de mostrar las nuevas secciones añadiendo su propio TableDataFragment
	public class SectionsTableData extends FragmentPagerAdapter {

		public SectionsTableData(FragmentManager fm) {
			super(fm);           

		}

		@Override
		public Fragment getItem(int position) 
		{
			Fragment fragment = new Fragment();

			switch(position){

			case 0:
				fragment =  new TableDataFragment();
				Bundle argsTable = new Bundle();
				ArrayList<String> listTitles = new ArrayList<String>();
				listTitles.add(getString(R.string.textview_name));
				listTitles.add(getString(R.string.textview_dateInscription));
				listTitles.add("buttons");
				ArrayList<String> listData = new ArrayList<String>();
				listData.add(userProfile.data.name);
				listData.add(userProfile.data.dateSubscription);
				argsTable.putStringArrayList("listTitles", listTitles);
				argsTable.putStringArrayList("listData", listData);
				argsTable.putParcelable("userProfile", userProfile);
				argsTable.putInt("flag", 0);
				fragment.setArguments(argsTable);
				break;

			case 1:
				TableDataFragment fragmentAboutMe =  new TableDataFragment();
				Bundle argsTableAboutMe = new Bundle();
				ArrayList<String> listTitlesAboutMe = new ArrayList<String>();
				listTitlesAboutMe.add(getString(R.string.textview_aboutMe));
				ArrayList<String> listDataAboutMe = new ArrayList<String>();
				listDataAboutMe.add(userProfile.profile.aboutMe.aboutMe);
				argsTableAboutMe.putStringArrayList("listTitles", listTitlesAboutMe);
				argsTableAboutMe.putStringArrayList("listData", listDataAboutMe);
				argsTableAboutMe.putParcelable("userProfile", userProfile);
				argsTableAboutMe.putInt("flag", 1);
				fragmentAboutMe.setArguments(argsTableAboutMe);
				fragment = fragmentAboutMe;
				break;

			case 2:
				TableDataFragment fragmentPhysical =  new TableDataFragment();
				Bundle argsTablePhysical = new Bundle();
				ArrayList<String> listTitlesPhysical = new ArrayList<String>();
				listTitlesPhysical.add(getString(R.string.textview_complexion));
				listTitlesPhysical.add(getString(R.string.textview_heigth));
				listTitlesPhysical.add(getString(R.string.textview_weight));
				listTitlesPhysical.add(getString(R.string.textview_eyeColor));
				listTitlesPhysical.add(getString(R.string.textview_hairColor));
				ArrayList<String> listDataPhysical = new ArrayList<String>();
				listDataPhysical.add(userProfile.profile.physical.complexion);
				listDataPhysical.add(userProfile.profile.physical.height);
				listDataPhysical.add(userProfile.profile.physical.weight);
				listDataPhysical.add(userProfile.profile.physical.eyeColor);
				listDataPhysical.add(userProfile.profile.physical.hairColor);
				argsTablePhysical.putStringArrayList("listTitles", listTitlesPhysical);
				argsTablePhysical.putStringArrayList("listData", listDataPhysical);
				argsTablePhysical.putParcelable("userProfile", userProfile);
				argsTablePhysical.putInt("flag", 2);
				fragmentPhysical.setArguments(argsTablePhysical);
				fragment = fragmentPhysical;
				break;

			case 3:
				TableDataFragment fragmentHabits =  new TableDataFragment();
				Bundle argsTableHabits = new Bundle();
				ArrayList<String> listTitlesHabits = new ArrayList<String>();
				listTitlesHabits.add(getString(R.string.textview_drinker));
				listTitlesHabits.add(getString(R.string.textview_smoker));
				listTitlesHabits.add(getString(R.string.textview_hobbies));
				ArrayList<String> listDataHabits = new ArrayList<String>();
				listDataHabits.add(userProfile.profile.habits.drinker);
				listDataHabits.add(userProfile.profile.habits.smoker);
				listDataHabits.add(userProfile.profile.habits.hobbies_string);
				argsTableHabits.putStringArrayList("listTitles", listTitlesHabits);
				argsTableHabits.putStringArrayList("listData", listDataHabits);
				argsTableHabits.putParcelable("userProfile", userProfile);
				argsTableHabits.putInt("flag", 3);
				fragmentHabits.setArguments(argsTableHabits);
				fragment = fragmentHabits;	
				break;

			case 4: 
				TableDataFragment fragmentFamiliar =  new TableDataFragment();
				Bundle argsTableFamiliar = new Bundle();
				ArrayList<String> listTitlesFamiliar = new ArrayList<String>();
				listTitlesFamiliar.add(getString(R.string.textview_dwelling));
				listTitlesFamiliar.add(getString(R.string.textview_offspring));
				listTitlesFamiliar.add(getString(R.string.textview_relationship));
				listTitlesFamiliar.add(getString(R.string.textview_languages));
				ArrayList<String> listDataFamiliar = new ArrayList<String>();
				listDataFamiliar.add(userProfile.profile.familiar.dwelling);
				listDataFamiliar.add(userProfile.profile.familiar.offspring);
				listDataFamiliar.add(userProfile.profile.familiar.relationship);
				listDataFamiliar.add(userProfile.profile.familiar.languages_string);
				argsTableFamiliar.putStringArrayList("listTitles", listTitlesFamiliar);
				argsTableFamiliar.putStringArrayList("listData", listDataFamiliar);
				argsTableFamiliar.putParcelable("userProfile", userProfile);
				argsTableFamiliar.putInt("flag", 4);
				fragmentFamiliar.setArguments(argsTableFamiliar);
				fragment = fragmentFamiliar;		
				break;

			case 5:
				TableDataFragment fragmentProfessional =  new TableDataFragment();
				Bundle argsTableProfessional = new Bundle();
				ArrayList<String> listTitlesProfessional = new ArrayList<String>();
				listTitlesProfessional.add(getString(R.string.textview_job));
				listTitlesProfessional.add(getString(R.string.textview_company));
				listTitlesProfessional.add(getString(R.string.textview_salary));
				listTitlesProfessional.add(getString(R.string.textview_education));
				ArrayList<String> listDataProfessional = new ArrayList<String>();
				listDataProfessional.add(userProfile.profile.professional.job);
				listDataProfessional.add(userProfile.profile.professional.company);
				listDataProfessional.add(userProfile.profile.professional.salary);
				listDataProfessional.add(userProfile.profile.professional.education);
				argsTableProfessional.putStringArrayList("listTitles", listTitlesProfessional);
				argsTableProfessional.putStringArrayList("listData", listDataProfessional);
				argsTableProfessional.putParcelable("userProfile", userProfile);
				argsTableProfessional.putInt("flag", 5);
				fragmentProfessional.setArguments(argsTableProfessional);
				fragment = fragmentProfessional;	
				break;	
			}
			return fragment;
		}

		@Override
		public int getCount() {
			return 6;
		}

		@Override
		public CharSequence getPageTitle(int position) {
			String string = null;
			switch (position) {
			case 0:
				string = getString(R.string.textview_data_title);
				break;
			case 1:
				string = getString(R.string.textview_aboutMe_title);
				break;
			case 2:
				string = getString(R.string.textview_physical_title);
				break;
			case 3:
				string = getString(R.string.textview_habits_title);
				break;
			case 4:
				string = getString(R.string.textview_familiar_title);
				break;
			case 5:
				string = getString(R.string.textview_professional_title);
				break;
			default:
				break;
			}
			return string;
		}

	}
}
