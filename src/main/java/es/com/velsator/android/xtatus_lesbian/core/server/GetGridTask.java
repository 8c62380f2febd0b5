/*
 * Fetches a page of nearby users for XtatersAroundFragment and hands it to the fragment on the UI
 * thread. The constructor fixes flag from the mode string. doInBackground posts two caller-named
 * form pairs, parses the reply with Gson into GridResponse and keeps its users only when
 * get_peopleAround is "ok". onPostExecute routes a non-null list by flag and shows the
 * connection-error dialog for null.
 */
package es.com.velsator.android.xtatus_lesbian.core.server;

import android.os.AsyncTask;

import com.google.gson.Gson;

import es.com.velsator.android.xtatus_lesbian.core.R;
import es.com.velsator.android.xtatus_lesbian.core.auxiliar.MyDialogFragment;
import es.com.velsator.android.xtatus_lesbian.core.fragments.XtatersAroundFragment;
import es.com.velsator.android.xtatus_lesbian.core.responseServer.GridResponse;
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
 * Loads the "Xtaters around" grid. flag 0 (first load, pull to refresh) fills the grid through
 * listUsers; flag 1 ("addItems", infinite scroll) appends through additems. No progress dialog of
 * its own: the fragment dismisses Home's dialog and the pull-to-refresh bar itself.
 */
public class GetGridTask extends AsyncTask<String, Void, ArrayList<UserProfile>> {

	private static final String LOGTAG = "LogsAndroid";
	private XtatersAroundFragment xtatersAroundFragment;
	private int flag;

	public GetGridTask(XtatersAroundFragment xtatersAroundFragment) {
		this.xtatersAroundFragment = xtatersAroundFragment;
		flag = 0;
	}

	public GetGridTask(XtatersAroundFragment xtatersAroundFragment, String mode) {
		this.xtatersAroundFragment = xtatersAroundFragment;
		// Only "addItems" is used by the fragment; any other mode loads as the first page.
		flag = mode.equals("addItems") ? 1 : 0;
	}

	/**
	 * params[0] = urlServer, params[1]/params[2] and params[3]/params[4] = name/value pairs
	 * (userGUID, actualOffset).
	 */
	@Override
	protected ArrayList<UserProfile> doInBackground(String... params) {
		ArrayList<UserProfile> users = null;
		try {
			HttpClient httpclient = new DefaultHttpClient();
			HttpPost httppost = new HttpPost(params[0]);
			List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(2);
			nameValuePairs.add(new BasicNameValuePair(params[1], params[2]));
			nameValuePairs.add(new BasicNameValuePair(params[3], params[4]));
			// Without a charset argument the pairs are encoded as ISO-8859-1, the library default.
			httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs));
			HttpResponse httpresponse = httpclient.execute(httppost);
			InputStream source = httpresponse.getEntity().getContent();
			Gson gson = new Gson();
			Reader reader = new InputStreamReader(source);
			GridResponse gridResponse = gson.fromJson(reader, GridResponse.class);
			// If Gson returns null for an empty body, or the status field is missing, the
			// NullPointerException is caught and users stays null. Any status other than "ok" also
			// leaves it null.
			if (gridResponse.get_peopleAround.equals("ok")) {
				users = gridResponse.users;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Returning after the catch means every failure path reaches onPostExecute as null.
		return users;
	}

	@Override
	protected void onPostExecute(ArrayList<UserProfile> results) {
		// An empty list from an "ok" reply is still non-null, so it goes to listUsers or additems
		// rather than to the error dialog.
		if (results != null) {
			switch (flag) {
			case 0:
				xtatersAroundFragment.listUsers(results);
				break;
			case 1:
				xtatersAroundFragment.additems(results);
				break;
			}
		} else {
			MyDialogFragment dialog_general = MyDialogFragment.newInstance(3,
					xtatersAroundFragment.getString(R.string.dialog_error),
					xtatersAroundFragment.getString(R.string.java_errorServerConnection));
			dialog_general.show(xtatersAroundFragment.getFragmentManager(), "dialog_general");
		}
	}
}
