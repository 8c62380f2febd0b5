/*
 * Posts an image action to the server on a background thread and hands the parsed JSON reply to
 * the Photo screen. The constructor stores the screen, the list position, the image list, the
 * avatar string and a flag. The flag picks the form body in doInBackground and is passed on
 * unchanged to reloadMyProfile in onPostExecute. params[0] is the URL, and params[1] and params[2]
 * fill the two form fields. Any exception yields null, including a reply that is not a JSON
 * object, and onPostExecute turns null into a connection error dialog.
 */
package es.com.velsator.android.xtatus_lesbian.core.server;

import android.os.AsyncTask;

import es.com.velsator.android.xtatus_lesbian.core.R;
import es.com.velsator.android.xtatus_lesbian.core.activities.Photo;
import es.com.velsator.android.xtatus_lesbian.core.auxiliar.MyDialogFragment;
import es.com.velsator.android.xtatus_lesbian.core.responseServer.Image;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;
import org.json.JSONObject;

public class MenuImagesTask extends AsyncTask<String, Void, JSONObject>{
	//Variables globales
	private static final String LOGTAG="LogsAndroid";
	private Photo photo;
	private int item,flag;
	private String avatar;
	private ArrayList<Image> listPhotos;
	private String[] imageUrls,imageGUIDs;
	
	
/**
 * Only stores its arguments. item, list and avatar are not read by the background work; they go
 * untouched to reloadMyProfile when the reply arrives.
 */
public MenuImagesTask(Photo layoutPhoto,int positionActualList, ArrayList<Image> list , String avat, int flagSet){
		
		this.photo=layoutPhoto;
		this.item=positionActualList;
		this.flag=flagSet;
		this.listPhotos=list;
		this.avatar=avat;
		}

	@Override
	protected JSONObject doInBackground(String... params) {
		
		try{
			
            HttpClient httpclient = new DefaultHttpClient();
            HttpPost httppost = new HttpPost(params[0]);
            // Flag 5 sends imageGUID and imageName, and flag 321 sends imageGUID and userGUID.
            // Both cases read params[1] and params[2], so the caller must pass at least three
            // strings. Any other flag posts with no body.
            switch(flag){
            case 5:
            	//Borrar imagen
                List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(1);
                nameValuePairs.add(new BasicNameValuePair("imageGUID",params[1]));
                nameValuePairs.add(new BasicNameValuePair("imageName",params[2]));
                httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs));
                
            break;
            case 321:
            	//Establecer avatar
                nameValuePairs = new ArrayList<NameValuePair>(1);
                nameValuePairs.add(new BasicNameValuePair("imageGUID",params[1]));
                nameValuePairs.add(new BasicNameValuePair("userGUID",params[2]));
                httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs));
            break;
            }
            
            /* Execute HTTP Post Request */
            HttpResponse resp = httpclient.execute(httppost);	
            String respStr = EntityUtils.toString(resp.getEntity());
            // The JSONObject constructor throws JSONException on a body that is not a JSON object,
            // such as an HTML error page. The catch below turns that into null, the same as a
            // network failure.
            return new JSONObject(respStr);
            
	  }catch(Exception e){
	        	e.printStackTrace();
	        	return null;
	        }
	}//doInBackground
	
	@Override
	protected void onPostExecute(JSONObject respJSON) {
		
		// This runs on the UI thread, so the activity and its fragment manager can be used
		// directly. A non-null reply is passed on without checking its status; reloadMyProfile
		// must interpret it using the same flag.
		if(respJSON != null){
			//Una vez se realiza la ultima tarea se muestra el layout de mi perfil
			photo.reloadMyProfile(respJSON, item, listPhotos, avatar, flag);
		}else{
			//Dialogo de error al conectar con el servidor
			MyDialogFragment dialog_general = MyDialogFragment.newInstance(3,photo.getString(R.string.dialog_error),photo.getString(R.string.java_errorServerConnection) );
			dialog_general.show(photo.getSupportFragmentManager(), "dialog_general");
		}
		
	}//onPostExecute

}//MenuImagesTask
