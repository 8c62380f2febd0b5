/*
 * Posts a forgotten-password request and reports the outcome on the Forgotten_Password activity.
 * doInBackground sends email, name and language as a form POST and parses the whole reply as one
 * JSONObject, returning null on any exception. onPostExecute runs on the UI thread and turns that
 * object into either a call to succesSent or an error dialog shown through the activity's support
 * fragment manager.
 */
package es.com.velsator.android.xtatus_lesbian.core.server;

import android.os.AsyncTask;

import es.com.velsator.android.xtatus_lesbian.core.R;
import es.com.velsator.android.xtatus_lesbian.core.activities.Forgotten_Password;
import es.com.velsator.android.xtatus_lesbian.core.auxiliar.MyDialogFragment;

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

// Pedir una nueva contraseña
public class ForgottenPasswordTask extends AsyncTask<String, Void, JSONObject> {
	private static final String LOGTAG = "LogsAndroid";
	private Forgotten_Password forgotten_Password;

	public ForgottenPasswordTask(Forgotten_Password forgotten_Password) {
		this.forgotten_Password = forgotten_Password;
	}

	/**
	 * Expects params as {url, userEmail, userName, userLanguage}. The form is encoded as UTF-8.
	 */
	@Override
	protected JSONObject doInBackground(String... params) {
		try {
			HttpClient httpclient = new DefaultHttpClient();
			HttpPost httppost = new HttpPost(params[0]);
			// The field names are fixed here rather than passed in params, so the caller supplies
			// only values. Fewer than four params throws ArrayIndexOutOfBoundsException, which the
			// catch turns into null.
			List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(3);
			nameValuePairs.add(new BasicNameValuePair("userEmail", params[1]));
			nameValuePairs.add(new BasicNameValuePair("userName", params[2]));
			nameValuePairs.add(new BasicNameValuePair("userLanguage", params[3]));
			httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs, "UTF-8"));
			HttpResponse resp = httpclient.execute(httppost);
			// EntityUtils.toString decodes with the charset named in the response's Content-Type
			// and falls back to ISO-8859-1 when none is given.
			String respStr = EntityUtils.toString(resp.getEntity());
			// A reply that is not valid JSON throws JSONException here and also ends as null, the
			// same result as a network failure.
			return new JSONObject(respStr);
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	/**
	 * "ok" calls succesSent; a refusal shows the server's error_desc; no reply, or a reply
	 * without the expected keys, shows the connection error.
	 */
	protected void onPostExecute(JSONObject respJSON) {
		if (respJSON != null) {
			try {
				if (respJSON.getString("forgot_password").equals("ok")) {
					forgotten_Password.succesSent();
				} else {
					MyDialogFragment dialog_general = MyDialogFragment.newInstance(3,
							forgotten_Password.getString(R.string.dialog_error),
							respJSON.getString("error_desc"));
					dialog_general.show(forgotten_Password.getSupportFragmentManager(), "dialog_general");
				}
			} catch (JSONException e) {
				MyDialogFragment dialog_general = MyDialogFragment.newInstance(3,
						forgotten_Password.getString(R.string.dialog_error),
						forgotten_Password.getString(R.string.java_errorServerConnection));
				dialog_general.show(forgotten_Password.getSupportFragmentManager(), "dialog_general");
			}
		} else {
			MyDialogFragment dialog_general = MyDialogFragment.newInstance(3,
					forgotten_Password.getString(R.string.dialog_error),
					forgotten_Password.getString(R.string.java_errorServerConnection));
			dialog_general.show(forgotten_Password.getSupportFragmentManager(), "dialog_general");
		}
	}
}
