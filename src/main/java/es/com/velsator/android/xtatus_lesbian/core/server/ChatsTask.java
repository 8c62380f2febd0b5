package es.com.velsator.android.xtatus_lesbian.core.server;

import android.os.AsyncTask;
import android.util.Log;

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

/**
 * Sends a chat (flag 0) or marks the chats with the viewed user as read (flag 1), then reports the
 * result through TheyFragment.
 */
public class ChatsTask extends AsyncTask<String, Void, JSONObject>{
	//Variables globales
	private static final String LOGTAG="LogsAndroid";
	private TheyFragment theyFragment;
	private int flag;


public ChatsTask(TheyFragment aFragment, int flagSet){

	this.theyFragment=aFragment;
	this.flag=flagSet;

}//ChatsTask

	@Override
	protected JSONObject doInBackground(String... params) {

		try{

            HttpClient httpclient = new DefaultHttpClient();
            HttpPost httppost = new HttpPost(params[0]);

            switch(flag){
            // Flag 0 expects four name/value pairs in params[1..8]:
            // userGUID, receiverGUID, message, messageGUID.
            case 0:
            	//Enviar chat
                List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(4);
                nameValuePairs.add(new BasicNameValuePair(params[1], params[2]));
                nameValuePairs.add(new BasicNameValuePair(params[3], params[4]));
                nameValuePairs.add(new BasicNameValuePair(params[5], params[6]));
                nameValuePairs.add(new BasicNameValuePair(params[7], params[8]));
                httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs, "UTF-8"));
            break;
            // Flag 1 expects two name/value pairs in params[1..4]: userGUID, partnerGUID.
            case 1:
                //Marcar chats como leidos
                nameValuePairs = new ArrayList<NameValuePair>(2);
                nameValuePairs.add(new BasicNameValuePair(params[1], params[2]));
                nameValuePairs.add(new BasicNameValuePair(params[3], params[4]));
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

		switch(flag){
		case 0:
			if(respJSON != null){
				try {
					if(respJSON.getString("send_chat").equals("ok")){
						JSONObject message = respJSON.getJSONObject("message");
						// refresh 0: the caller already added the bubble to the conversation, so
						// only the local database row is written.
						theyFragment.confirmationChatSended(message.getString("chat_guid"), message.getString("chat_text"),
								message.getLong("chat_timestamp"), message.getString("sender_guid"), message.getString("receiver_guid"),
								message.getInt("is_readed"), message.getInt("is_sent"), 0);
					}else{
						MyDialogFragment dialog_general = MyDialogFragment.newInstance(3,theyFragment.getString(R.string.dialog_error),theyFragment.getString(R.string.error_general) );
						dialog_general.show(theyFragment.getFragmentManager(), "dialog_general");
					}
				} catch (JSONException e) {
					MyDialogFragment dialog_general = MyDialogFragment.newInstance(3,theyFragment.getString(R.string.dialog_error),theyFragment.getString(R.string.java_errorServerConnection) );
					dialog_general.show(theyFragment.getFragmentManager(), "dialog_general");
				}
			}else{
				MyDialogFragment dialog_general = MyDialogFragment.newInstance(3,theyFragment.getString(R.string.dialog_error),theyFragment.getString(R.string.java_errorServerConnection) );
				dialog_general.show(theyFragment.getFragmentManager(), "dialog_general");
			}
		break;

		case 1:
			// Mark-read runs from TheyFragment's 5 s TimerTask, so a failure shows no dialog: it is
			// only logged, and the next poll sends it again.
			if(respJSON == null || !respJSON.optString("set_chatsReaded").equals("ok"))
				Log.w(LOGTAG, "ChatsTask: chats not marked as read");
		break;
		}

	}//onPostExecute

}//ChatsTask
