/*
 * Fetches the side-menu counters from the server on a background thread and hands them to the
 * MenuFragment on the UI thread. doInBackground posts the user GUID and status as form fields to
 * the URL in params[0] and parses the body as a JSON object. Any failure there ends as a null
 * result. onPostExecute then either fills the menu or shows an error dialog. The fragment given to
 * the constructor is the only shared state, and it is touched only after the request finishes.
 */
package es.com.velsator.android.xtatus_lesbian.core.server;

import android.os.AsyncTask;

import es.com.velsator.android.xtatus_lesbian.core.R;
import es.com.velsator.android.xtatus_lesbian.core.auxiliar.MyDialogFragment;
import es.com.velsator.android.xtatus_lesbian.core.fragments.MenuFragment;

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
import org.json.JSONException;
import org.json.JSONObject;

public class GetMenuTask extends AsyncTask<String, Void, JSONObject> {
	private final static String LOGTAG = "LogsAndroid";
	private MenuFragment menuFragment;
	
	/**
	 * onPostExecute calls getString and getFragmentManager on this fragment, so it is used after
	 * the network call completes, not before.
	 */
	public GetMenuTask(MenuFragment menuFragment){
		this.menuFragment = menuFragment;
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
			// params[0] is the endpoint URL, and params[1] and params[2] become the userGUID and
			// userStatus fields. With fewer than three params this throws
			// ArrayIndexOutOfBoundsException, which the catch turns into a null result.
			httppost = new HttpPost(params[0]); 
			nameValuePairs = new ArrayList<NameValuePair>(2);
			nameValuePairs.add(new BasicNameValuePair("userGUID",params[1]));
			nameValuePairs.add(new BasicNameValuePair("userStatus",params[2]));
			httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs));
			resp = httpclient.execute(httppost);
			respStr = EntityUtils.toString(resp.getEntity());
			// A body that is not a JSON object throws JSONException here and also lands in the
			// catch.
			result = new JSONObject(respStr);
		}
		catch(Exception e){
			e.printStackTrace();
			result = null;
			// One more identical attempt, with a fresh client and request, runs only when the
			// message has "Connection reset by peer" past its first character. Any other exception,
			// one without a message too, returns null.
			if (e.getMessage() != null && e.getMessage().indexOf("Connection reset by peer")>0)
				try{
					httpclient = new DefaultHttpClient();
					httppost = new HttpPost(params[0]); 
					nameValuePairs = new ArrayList<NameValuePair>(2);
					nameValuePairs.add(new BasicNameValuePair("userGUID",params[1]));
					nameValuePairs.add(new BasicNameValuePair("userStatus",params[2]));
					httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs));
					resp = httpclient.execute(httppost);
					respStr = EntityUtils.toString(resp.getEntity());
					result = new JSONObject(respStr);
				}
				catch(Exception ex){
					ex.printStackTrace();
				}
		}
		
		return(result);
	}
	
	@Override
	protected void onPostExecute(JSONObject respJSON)
	{
		JSONObject menuValues;
		if (respJSON != null){	
			try{
				// Any value other than "ok" for get_sideMenuValues shows the general error dialog.
				// A missing key throws JSONException and shows the connection-error dialog
				// instead.
				if (!respJSON.getString("get_sideMenuValues").equals("ok")){
					MyDialogFragment dialog_general = MyDialogFragment.newInstance(3,menuFragment.getString(R.string.dialog_error),menuFragment.getString(R.string.error_general));
					dialog_general.show(menuFragment.getFragmentManager(), "dialog_general");
				}
				else{
					menuValues = respJSON.getJSONObject("values_list");

					// The eleven counters are read from values_list and passed to fillMenu by
					// position, so the order of these getInt calls must match its parameters. Any
					// missing or non-numeric key aborts before fillMenu runs.
					menuFragment.fillMenu(menuValues.getInt("unreaded_chats"), menuValues.getInt("unreaded_messages"), menuValues.getInt("total_iLike"), menuValues.getInt("iLike_sameStatus"), 
											menuValues.getInt("total_likedBy"), menuValues.getInt("likedBy_sameStatus"), menuValues.getInt("total_visits"), menuValues.getInt("visits_sameStatus"), 
											menuValues.getInt("total_affinities"), menuValues.getInt("affinities_sameStatus"), menuValues.getInt("unreaded_notifications"));
				}
			}
			catch (JSONException e) {
				MyDialogFragment dialog_general = MyDialogFragment.newInstance(3,menuFragment.getString(R.string.dialog_error),menuFragment.getString(R.string.java_errorServerConnection));
				dialog_general.show(menuFragment.getFragmentManager(), "dialog_general");
			}
		}
		else{
			// A null result, from any network or parse failure, gets the same connection-error
			// dialog as a malformed response.
			MyDialogFragment dialog_general = MyDialogFragment.newInstance(3,menuFragment.getString(R.string.dialog_error),menuFragment.getString(R.string.java_errorServerConnection));
			dialog_general.show(menuFragment.getFragmentManager(), "dialog_general");
		}
	}	
}
