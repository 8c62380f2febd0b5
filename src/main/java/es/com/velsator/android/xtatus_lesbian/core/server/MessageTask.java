/*
 * Sends one of two message actions to the server as a form POST and reports the outcome in
 * TheyFragment. The flag set in the constructor chooses both the form body in doInBackground and
 * the reply key that onPostExecute reads: flag 0 marks messages as read and flag 1 sends a
 * message. The reply is read into a string and parsed as a JSONObject. Any failure there becomes
 * null, which shows a connection error dialog. Only a successful send calls back into the
 * fragment; a successful mark-as-read shows nothing.
 */
package es.com.velsator.android.xtatus_lesbian.core.server;

import android.os.AsyncTask;

import es.com.velsator.android.xtatus_lesbian.core.R;
import es.com.velsator.android.xtatus_lesbian.core.auxiliar.MyDialogFragment;
import es.com.velsator.android.xtatus_lesbian.core.fragments.TheyFragment;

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

public class MessageTask extends AsyncTask<String, Void, JSONObject>{
	//Variables globales
	private static final String LOGTAG="LogsAndroid";
	private TheyFragment theyFragment;
	private int flag;

		
public MessageTask(TheyFragment aFragment, int flagSet){
	
	this.theyFragment=aFragment;
	this.flag=flagSet;
	
}//MessageTask

	@Override
	protected JSONObject doInBackground(String... params) {
		
		try{

            HttpClient httpclient = new DefaultHttpClient();
            HttpPost httppost = new HttpPost(params[0]);

            // params[0] is the URL, followed by name/value pairs. Flag 0 reads two pairs from
            // params[1] to params[4], and flag 1 reads three pairs from params[1] to params[6].
            // Any other flag posts with no body.
            switch(flag){
            case 0:
                //Marcar mensajes como leidos
                List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(2);
                nameValuePairs.add(new BasicNameValuePair(params[1], params[2]));
                nameValuePairs.add(new BasicNameValuePair(params[3], params[4]));
                httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs, "UTF-8"));  
                
            break;
            case 1:
            	//Enviar mensaje
                nameValuePairs = new ArrayList<NameValuePair>(3);
                nameValuePairs.add(new BasicNameValuePair(params[1], params[2]));
    	        nameValuePairs.add(new BasicNameValuePair(params[3], params[4]));
    	        nameValuePairs.add(new BasicNameValuePair(params[5], params[6]));
                httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs, "UTF-8"));
                 
                
            break;
            }
            
            /* Execute HTTP Post Request */
            HttpResponse resp = httpclient.execute(httppost);	
            String respStr = EntityUtils.toString(resp.getEntity());
            return new JSONObject(respStr);
            
	  }catch(Exception e){
		  e.printStackTrace();
		  return null;
        }
	}//doInBackground
	
	@Override
	protected void onPostExecute(JSONObject respJSON) {

		// getString throws JSONException when the key is missing. A reply without
		// set_messagesReaded or send_message therefore lands in a catch and shows the connection
		// error rather than the general error.
		if(respJSON != null){
			switch(flag){
			case 0:
				try {
					// An "ok" reply needs no feedback. Only a different value shows the general
					// error dialog.
					if(respJSON.getString("set_messagesReaded").equals("ok")){
						
					}else{
						MyDialogFragment dialog_general = MyDialogFragment.newInstance(3,theyFragment.getString(R.string.dialog_error),theyFragment.getString(R.string.error_general) );
						dialog_general.show(theyFragment.getFragmentManager(), "dialog_general");
					}
				} catch (JSONException e) {
					MyDialogFragment dialog_general = MyDialogFragment.newInstance(3,theyFragment.getString(R.string.dialog_error),theyFragment.getString(R.string.java_errorServerConnection) );
					dialog_general.show(theyFragment.getFragmentManager(), "dialog_general");
				}
			break;
			
			case 1:
				try {
					if(respJSON.getString("send_message").equals("ok")){
						theyFragment.confirmationMessageSended();
					}else{
						// error_type 14 gets its own notification dialog, type 19 with the
						// messages_limit text, instead of the generic error. If error_type is
						// absent, getInt throws JSONException and the connection error is shown
						// instead.
						if(respJSON.getInt("error_type") == 14){
							MyDialogFragment dialog_general = MyDialogFragment.newInstance(19,theyFragment.getString(R.string.dialog_notification),theyFragment.getString(R.string.messages_limit) );
							dialog_general.show(theyFragment.getFragmentManager(), "dialog_general");
							
						}else{
							MyDialogFragment dialog_general = MyDialogFragment.newInstance(3,theyFragment.getString(R.string.dialog_error),theyFragment.getString(R.string.error_general) );
							dialog_general.show(theyFragment.getFragmentManager(), "dialog_general");
						}
					}
				} catch (JSONException e) {
					MyDialogFragment dialog_general = MyDialogFragment.newInstance(3,theyFragment.getString(R.string.dialog_error),theyFragment.getString(R.string.java_errorServerConnection) );
					dialog_general.show(theyFragment.getFragmentManager(), "dialog_general");
				}
			break;
		
			}
		}else{
			// Null here stands for any exception in doInBackground: request, reading the body or
			// JSON parsing.
			MyDialogFragment dialog_general = MyDialogFragment.newInstance(3,theyFragment.getString(R.string.dialog_error),theyFragment.getString(R.string.java_errorServerConnection) );
			dialog_general.show(theyFragment.getFragmentManager(), "dialog_general");
		}//if
		
	}//onPostExecute

}//MessageTask
