/*
 * Loads the user's notifications for ListNotificationsFragment. The constructor builds a
 * ProgressDialog on the fragment's activity, and onPreExecute shows it. doInBackground posts one
 * caller-named pair and keeps Gson's notifications_list only when get_listNotifications is "ok".
 * onPostExecute closes the dialog, then fills the list or shows the connection-error dialog.
 */
package es.com.velsator.android.xtatus_lesbian.core.server;

import android.app.ProgressDialog;
import android.os.AsyncTask;

import com.google.gson.Gson;

import es.com.velsator.android.xtatus_lesbian.core.R;
import es.com.velsator.android.xtatus_lesbian.core.auxiliar.MyDialogFragment;
import es.com.velsator.android.xtatus_lesbian.core.fragments.ListNotificationsFragment;
import es.com.velsator.android.xtatus_lesbian.core.responseServer.ListNotifications;
import es.com.velsator.android.xtatus_lesbian.core.responseServer.Notification;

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
 * Loads the user's notifications into ListNotificationsFragment, with a progress dialog shown
 * during the request.
 */
public class GetListNotificationsTask extends AsyncTask<String, Void, ArrayList<Notification>> {

	private static final String LOGTAG = "LogsAndroid";
	private ProgressDialog dialog;
	private ListNotificationsFragment listNotificationsFragment;

	public GetListNotificationsTask(ListNotificationsFragment listNotificationsFragment) {
		this.listNotificationsFragment = listNotificationsFragment;
		dialog = new ProgressDialog(listNotificationsFragment.getActivity());
	}

	/**
	 * Runs on the UI thread before doInBackground, so the dialog stays visible for the whole
	 * request.
	 */
	protected void onPreExecute() {
		// dialog de carga
		dialog.setMessage(listNotificationsFragment.getString(R.string.progressDialog_loading));
		dialog.show();
	}

	/**
	 * params[0] = urlServer, params[1] = name, params[2] = value (userGUID).
	 */
	@Override
	protected ArrayList<Notification> doInBackground(String... params) {
		ArrayList<Notification> notifications = null;
		try {
			HttpClient httpclient = new DefaultHttpClient();
			HttpPost httppost = new HttpPost(params[0]);
			List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(1);
			nameValuePairs.add(new BasicNameValuePair(params[1], params[2]));
			// No charset is passed, so the pair is encoded with the library default ISO-8859-1.
			httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs));
			HttpResponse httpresponse = httpclient.execute(httppost);
			InputStream source = httpresponse.getEntity().getContent();
			Gson gson = new Gson();
			Reader reader = new InputStreamReader(source);
			ListNotifications listNotifications = gson.fromJson(reader, ListNotifications.class);
			// A null Gson result or a missing status field throws inside the try and leaves
			// notifications null, just like a non-"ok" status.
			if (listNotifications.get_listNotifications.equals("ok")) {
				notifications = listNotifications.notifications_list;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return notifications;
	}

	@Override
	protected void onPostExecute(ArrayList<Notification> results) {
		// The dialog is closed first on both paths, so neither the filled list nor the error
		// dialog sits behind it.
		if (dialog.isShowing())
			dialog.dismiss();
		// An empty notifications_list from an "ok" reply still goes to fillList, not to the error
		// dialog.
		if (results != null) {
			listNotificationsFragment.fillList(results);
		} else {
			MyDialogFragment dialog_general = MyDialogFragment.newInstance(3,
					listNotificationsFragment.getString(R.string.dialog_error),
					listNotificationsFragment.getString(R.string.java_errorServerConnection));
			dialog_general.show(listNotificationsFragment.getFragmentManager(), "dialog_general");
		}
	}
}
