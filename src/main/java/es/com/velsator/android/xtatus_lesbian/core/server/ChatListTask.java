package es.com.velsator.android.xtatus_lesbian.core.server;

import android.os.AsyncTask;

import com.google.gson.Gson;

import es.com.velsator.android.xtatus_lesbian.core.fragments.TheyFragment;
import es.com.velsator.android.xtatus_lesbian.core.responseServer.Chat;
import es.com.velsator.android.xtatus_lesbian.core.responseServer.ListChatsBetween;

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

/**
 * Loads the chats between me and the viewed user into TheyFragment. Unlike MessageListTask there
 * is no progress dialog and no error dialog: TheyFragment's TimerTask starts this task every 5 s
 * from a non-UI thread, so a failed poll is only logged and the next poll tries again.
 */
public class ChatListTask extends AsyncTask<String, Void, ArrayList<Chat>> {

	//Variables globales
	private static final String LOGTAG="LogsAndroid";
	private TheyFragment theyFragment;

	public ChatListTask(TheyFragment aFragment){
		this.theyFragment=aFragment;
	}//ChatListTask

	@Override
	protected ArrayList<Chat> doInBackground(String... params) {

		ArrayList<Chat> list = null;

		try{

			HttpClient httpclient = new DefaultHttpClient();
			HttpPost httppost = new HttpPost(params[0]);

			/* Add your data */
			List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(3);
			// params[1..6]: userGUID, partnerGUID and currentOffset as name/value pairs.
			nameValuePairs.add(new BasicNameValuePair(params[1], params[2]));
			nameValuePairs.add(new BasicNameValuePair(params[3], params[4]));
			nameValuePairs.add(new BasicNameValuePair(params[5], params[6]));
			httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs, "UTF-8"));

			/* Execute HTTP Post Request */
			HttpResponse resp = httpclient.execute(httppost);

			HttpEntity getResponseEntity = resp.getEntity();
			InputStream source = getResponseEntity.getContent();
			Gson gson = new Gson();
			Reader reader = new InputStreamReader(source);
			ListChatsBetween listChatsBetween = gson.fromJson(reader, ListChatsBetween.class);
			if(listChatsBetween.get_listChats.equals("ok"))
				list = listChatsBetween.chat_list;

			return list;

		}catch(Exception e){
			e.printStackTrace();
			return null;
		}

	}//doInBackground

	@Override
	protected void onPostExecute(ArrayList<Chat> results) {
		// null (no reply, not "ok", or no chat_list) is dropped silently; see the class comment.
		if(results != null)
			theyFragment.refreshTableChats(results);
	}//onPostExecute

}//ChatListTask
