/*
 * Loads one user's profile for the notifications list. doInBackground posts the requester's and
 * the target user's GUIDs to params[0] and streams the response straight into Gson as a User. It
 * keeps that User's user field only when get_profileUser is "ok". onPostExecute opens the profile
 * through the fragment when one came back, and otherwise shows a connection-error dialog. A
 * refused request and a network failure therefore look the same to the user.
 */
package es.com.velsator.android.xtatus_lesbian.core.server;

import android.os.AsyncTask;

import com.google.gson.Gson;

import es.com.velsator.android.xtatus_lesbian.core.R;
import es.com.velsator.android.xtatus_lesbian.core.auxiliar.MyDialogFragment;
import es.com.velsator.android.xtatus_lesbian.core.fragments.ListNotificationsFragment;
import es.com.velsator.android.xtatus_lesbian.core.responseServer.User;
import es.com.velsator.android.xtatus_lesbian.core.responseServer.UserProfile;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;

public class GetProfileTask  extends AsyncTask<String, Void,  UserProfile> {
	private final static String LOGTAG = "LogsAndroid";
	private ListNotificationsFragment listNotificationsFragment;
	
	public GetProfileTask(ListNotificationsFragment listNotificationFragment){
		this.listNotificationsFragment = listNotificationFragment;
	}
	
	@Override
	protected UserProfile doInBackground(String... params) {
		HttpClient httpclient;
		HttpPost httppost;
		HttpResponse resp;
		List<NameValuePair> nameValuePairs;
		HttpEntity getResponseEntity;
		UserProfile result;
		InputStream source;
		Gson gson;
		Reader reader;
		User user;
				
		result = null;
		
		try{
			httpclient = new DefaultHttpClient();
			// Callers pass the URL, the requester GUID and the target GUID in that order.
			httppost = new HttpPost(params[0]); 
			nameValuePairs = new ArrayList<NameValuePair>(2);
			nameValuePairs.add(new BasicNameValuePair("requesterGUID",params[1]));
			nameValuePairs.add(new BasicNameValuePair("userGUID",params[2]));
			httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs));
			resp = httpclient.execute(httppost);
			getResponseEntity = resp.getEntity();
			source = getResponseEntity.getContent();
			gson = new Gson();
			reader = new InputStreamReader(source);
			// Gson reads directly from the entity stream without first building a String. A body
			// that does not map to User throws, and result stays null.
			user = gson.fromJson(reader, User.class);
			// A null User or a missing get_profileUser makes this line throw NullPointerException,
			// and the catch turns that into a null result.
			if (user.get_profileUser.equals("ok"))
				result = user.user;
		}
		catch(Exception e){
			e.printStackTrace();
		}
		
		return(result);
	}
	
	@Override
	protected void onPostExecute(UserProfile profile)
	{
		
		if (profile != null){
			listNotificationsFragment.goToUserProfile(profile);
		}
		else{
			MyDialogFragment dialog_general = MyDialogFragment.newInstance(3,listNotificationsFragment.getString(R.string.dialog_error),listNotificationsFragment.getString(R.string.java_errorServerConnection));
			dialog_general.show(listNotificationsFragment.getFragmentManager(), "dialog_general");
		}
	}
}
