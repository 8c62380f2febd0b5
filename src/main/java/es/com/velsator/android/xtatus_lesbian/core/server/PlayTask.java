/*
 * Loads the meetings-game users for PlayFragment. A ProgressDialog is built on the fragment's
 * activity at construction and shown in onPreExecute. doInBackground posts two caller-named pairs,
 * parses the reply into PlayResponse with Gson and keeps its users only when
 * get_peopleMeetingsGame is "ok". onPostExecute dismisses the dialog, then passes a non-null list
 * to fillList or shows the connection-error dialog.
 */
package es.com.velsator.android.xtatus_lesbian.core.server;

import android.app.ProgressDialog;
import android.os.AsyncTask;

import com.google.gson.Gson;

import es.com.velsator.android.xtatus_lesbian.core.R;
import es.com.velsator.android.xtatus_lesbian.core.auxiliar.MyDialogFragment;
import es.com.velsator.android.xtatus_lesbian.core.fragments.PlayFragment;
import es.com.velsator.android.xtatus_lesbian.core.responseServer.PlayResponse;
import es.com.velsator.android.xtatus_lesbian.core.responseServer.UserProfile;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;

/**
 * Loads the people of the "meetings" game into PlayFragment, with a progress dialog shown during
 * the request.
 */
public class PlayTask extends AsyncTask<String, Void, ArrayList<UserProfile>> {

	private static final String LOGTAG = "LogsAndroid";
	private ProgressDialog dialog;
	private PlayFragment playFragment;

	public PlayTask(PlayFragment playFragment) {
		this.playFragment = playFragment;
		dialog = new ProgressDialog(playFragment.getActivity());
	}

	protected void onPreExecute() {
		// dialog de carga
		dialog.setMessage(playFragment.getString(R.string.progressDialog_loading));
		dialog.show();
	}

	/**
	 * params[0] = urlServer, params[1]/params[2] and params[3]/params[4] = name/value pairs
	 * (userGUID, currentOffset).
	 */
	@Override
	protected ArrayList<UserProfile> doInBackground(String... params) {
		// Stays null unless the status check passes, so null in onPostExecute covers network
		// errors, bad JSON, a null or incomplete reply and any non-"ok" status alike.
		ArrayList<UserProfile> users = null;
		try {
			HttpClient httpclient = new DefaultHttpClient();
			HttpPost httppost = new HttpPost(params[0]);
			List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(2);
			nameValuePairs.add(new BasicNameValuePair(params[1], params[2]));
			nameValuePairs.add(new BasicNameValuePair(params[3], params[4]));
			// No charset argument, so the pairs use the library default ISO-8859-1.
			httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs));
			HttpResponse httpresponse = httpclient.execute(httppost);
			InputStream source = httpresponse.getEntity().getContent();
			Gson gson = new Gson();
			Reader reader = new InputStreamReader(source);
			PlayResponse playResponse = gson.fromJson(reader, PlayResponse.class);
			if (playResponse.get_peopleMeetingsGame.equals("ok")) {
				users = playResponse.users;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return users;
	}

	@Override
	protected void onPostExecute(ArrayList<UserProfile> results) {
		// Dismissing before the result branch keeps the error dialog from opening underneath the
		// progress dialog.
		if (dialog.isShowing())
			dialog.dismiss();
		if (results != null) {
			// An empty users list from an "ok" reply is passed to fillList, not treated as an
			// error.
			playFragment.fillList(results);
		} else {
			MyDialogFragment dialog_general = MyDialogFragment.newInstance(3,
					playFragment.getString(R.string.dialog_error),
					playFragment.getString(R.string.java_errorServerConnection));
			dialog_general.show(playFragment.getFragmentManager(), "dialog_general");
		}
	}
}
