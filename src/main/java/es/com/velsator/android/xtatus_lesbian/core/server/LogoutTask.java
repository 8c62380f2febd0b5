/*
 * Sends a user GUID to the server and routes the reply back, either for a logout started from Home
 * or for an account deactivation started from DeleteAccountFragment. The chosen constructor sets
 * flag to 0 or 1, and onPreExecute and onPostExecute both switch on it. Only the Home path creates
 * a ProgressDialog. It is shown in onPreExecute before the request starts and dismissed in
 * onPostExecute before the response is handed over or an error is shown. doInBackground posts
 * userGUID to params[0] and returns null on any failure.
 */
package es.com.velsator.android.xtatus_lesbian.core.server;

import android.app.ProgressDialog;
import android.os.AsyncTask;

import es.com.velsator.android.xtatus_lesbian.core.R;
import es.com.velsator.android.xtatus_lesbian.core.activities.Home;
import es.com.velsator.android.xtatus_lesbian.core.auxiliar.MyDialogFragment;
import es.com.velsator.android.xtatus_lesbian.core.fragments.DeleteAccountFragment;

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

public class LogoutTask  extends AsyncTask<String, Void,  JSONObject> {
	private final static String LOGTAG = "LogsAndroid";
	private Home home;
	private DeleteAccountFragment deleteAccountFragment;
	/**
	 * Created only by the Home constructor. On the DeleteAccountFragment path it stays null, which
	 * is why every use of it sits under case 0.
	 */
	private ProgressDialog dialog;
	private int flag;
	
	public LogoutTask(Home context){
		this.home = context;
		this.dialog = new ProgressDialog(home);
		this.flag = 0;
	}	
	
	public LogoutTask(DeleteAccountFragment context){
		this.deleteAccountFragment = context;
		this.flag = 1;
	}
	
	@Override
	protected void onPreExecute()
	{
		// Only case 0 shows a progress dialog, so the deactivation path starts with no visible
		// feedback.
		switch(flag){
			case 0:
				dialog.setMessage(home.getString(R.string.progressDialog_logout));
				dialog.show();
				break;
		}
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
			nameValuePairs.add(new BasicNameValuePair("userGUID",params[1]));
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
			switch (flag){
				case 0:
					// The isShowing check avoids dismissing a dialog that is already closed, for
					// example one the user cancelled with the back button.
					if (dialog.isShowing())
						dialog.dismiss();
					// For logout, the response is passed on unchecked, and Home.confirmLogout
					// interprets the JSON.
					home.confirmLogout(respJSON);
					break;
				case 1:
					try{
						// For deactivation, this task checks set_inactiveUser itself. "ok"
						// confirms. Any other value, or a missing key, shows the connection-error
						// dialog.
						if (!respJSON.getString("set_inactiveUser").equals("ok")){
							MyDialogFragment dialog_general = MyDialogFragment.newInstance(3,deleteAccountFragment.getString(R.string.dialog_error), deleteAccountFragment.getString(R.string.java_errorServerConnection));
							dialog_general.show(deleteAccountFragment.getFragmentManager(), "dialog_general");
						}
						else
							deleteAccountFragment.confirmDesactivateAccount();
					}
					catch(JSONException e){
						MyDialogFragment dialog_general = MyDialogFragment.newInstance(3,deleteAccountFragment.getString(R.string.dialog_error), deleteAccountFragment.getString(R.string.java_errorServerConnection));
						dialog_general.show(deleteAccountFragment.getFragmentManager(), "dialog_general");
					}
					break;
			}
		}
		else{
			switch(flag){
				case 0:{
						// The progress dialog is closed first, so it and the error dialog are
						// never on screen together.
						if (dialog.isShowing())
							dialog.dismiss();
						MyDialogFragment dialog_general = MyDialogFragment.newInstance(3,home.getString(R.string.dialog_error),home.getString(R.string.java_errorServerConnection));
						dialog_general.show(home.getSupportFragmentManager(), "dialog_general");
						break;
					}
				case 1:{
					MyDialogFragment dialog_general = MyDialogFragment.newInstance(3,deleteAccountFragment.getString(R.string.dialog_error), deleteAccountFragment.getString(R.string.java_errorServerConnection));
					dialog_general.show(deleteAccountFragment.getFragmentManager(), "dialog_general");
					break;
				}
			}
		}
	}
}
