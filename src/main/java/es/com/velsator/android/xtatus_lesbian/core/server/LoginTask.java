/*
 * Submits login credentials and returns the server's JSON to whichever activity started the login.
 * Each constructor stores one activity, Enter or NewAccount, and sets flag to 0 or 1.
 * onPostExecute uses that flag to choose whose login method receives the result. doInBackground
 * posts four form fields, UTF-8 encoded, to params[0]. On a connection reset it repeats the whole
 * request once.
 */
package es.com.velsator.android.xtatus_lesbian.core.server;

import android.os.AsyncTask;

import es.com.velsator.android.xtatus_lesbian.core.activities.Enter;
import es.com.velsator.android.xtatus_lesbian.core.activities.Home;
import es.com.velsator.android.xtatus_lesbian.core.activities.NewAccount;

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

public class LoginTask  extends AsyncTask<String, Void,  JSONObject> {
	private final static String LOGTAG = "LogsAndroid";
	private Enter enter;
	private NewAccount newAccount;
	private Home home;
	/**
	 * 0 means the task was built for Enter, 1 for NewAccount. The field for the other activity
	 * stays null.
	 */
	private int flag;
	
	public LoginTask(Enter context){
		this.enter = context;
		this.flag = 0;
	}
	
	public LoginTask(NewAccount context){
		this.newAccount = context;
		this.flag = 1;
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
			nameValuePairs = new ArrayList<NameValuePair>(3);
			// Callers pass five params in order: URL, user name, password, mobile OS and language.
			nameValuePairs.add(new BasicNameValuePair("userName",params[1]));
			nameValuePairs.add(new BasicNameValuePair("userPassword",params[2]));
			nameValuePairs.add(new BasicNameValuePair("mobileOS",params[3]));
			nameValuePairs.add(new BasicNameValuePair("userLanguage",params[4]));
			// The form is encoded as UTF-8 so that non-ASCII characters in any field are sent as
			// UTF-8 rather than in the entity's default charset.
			httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs, "UTF-8"));
			resp = httpclient.execute(httppost);
			respStr = EntityUtils.toString(resp.getEntity());
			result = new JSONObject(respStr);
		}
		catch(Exception e){
			e.printStackTrace();
			result = null;
			// The retry rebuilds the client and the request from the same params. If it also
			// fails, only its stack trace is printed and result stays null.
			if (e.getMessage() != null && e.getMessage().indexOf("Connection reset by peer")>0)
				try{//Reintentamos la conexión en caso de error
					httpclient = new DefaultHttpClient();
					httppost = new HttpPost(params[0]); 
					nameValuePairs = new ArrayList<NameValuePair>(3);
					nameValuePairs.add(new BasicNameValuePair("userName",params[1]));
					nameValuePairs.add(new BasicNameValuePair("userPassword",params[2]));
					nameValuePairs.add(new BasicNameValuePair("mobileOS",params[3]));
					nameValuePairs.add(new BasicNameValuePair("userLanguage",params[4]));
					httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs, "UTF-8"));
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
		// There is no null check or error dialog here. A failed request passes null to login, so
		// Enter.login and NewAccount.login have to handle it.
		if (this.flag == 0) //Enter
			enter.login(respJSON);
		else //New account
			newAccount.login(respJSON);
	}
	
	
}
