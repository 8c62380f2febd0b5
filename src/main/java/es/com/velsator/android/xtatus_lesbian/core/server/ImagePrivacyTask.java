/*
 * Posts one image GUID to the endpoint in params[0] and hands the JSON reply back to the Photo
 * activity through reloadMyProfile. The item index, photo list, avatar string and flag given to
 * the constructor play no part in the request. They are carried through to that callback
 * unchanged. Any failure in the request or in JSON parsing becomes a null result, which shows a
 * connection-error dialog instead.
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

public class ImagePrivacyTask  extends AsyncTask<String, Void,  JSONObject> {
	private final static String LOGTAG = "LogsAndroid";
	private Photo photo;
	private int item,flag;
	private ArrayList<Image> listPhotos;
	
	private String avatar;
	
	public ImagePrivacyTask(Photo photo, int item, ArrayList<Image> listPhotos, String avatar, int flag){
		this.photo = photo;
		this.item = item;
		this.flag = flag;
		this.listPhotos = listPhotos;
		this.avatar = avatar;
	}
	
	@Override
	protected JSONObject doInBackground(String... params) {
		JSONObject result;
		String respStr;
		HttpClient httpclient;
		HttpPost httppost;
		HttpResponse resp;
		List<NameValuePair> nameValuePairs;
		
		try{
			httpclient = new DefaultHttpClient();
			httppost = new HttpPost(params[0]); 
			nameValuePairs = new ArrayList<NameValuePair>(1);
			// Only params[0], the URL, and params[1], the imageGUID, are read.
			nameValuePairs.add(new BasicNameValuePair("imageGUID",params[1]));
			httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs));
			resp = httpclient.execute(httppost);
			respStr = EntityUtils.toString(resp.getEntity());
			result = new JSONObject(respStr);
		}
		catch(Exception e){
			e.printStackTrace();
			result = null;
		}
		
		return(result);
	}
	
	@Override
	protected void onPostExecute(JSONObject respJSON)
	{
		if (respJSON != null){
			// The response is not checked here. reloadMyProfile receives it together with the
			// state captured at construction.
			photo.reloadMyProfile(respJSON, item, listPhotos,avatar,flag);
		}
		else{
			MyDialogFragment dialog_general = MyDialogFragment.newInstance(3,photo.getString(R.string.dialog_error),photo.getString(R.string.java_errorServerConnection));
			// Photo is an activity, so the dialog goes through getSupportFragmentManager rather
			// than a fragment's getFragmentManager.
			dialog_general.show(photo.getSupportFragmentManager(), "dialog_general");
		}
	}
}
