/*
 * Sends either a feedback message or a report against another user to a server as a UTF-8 form
 * POST, then tells the screen that started it how the request went. Each constructor stores one
 * caller and fixes flag, which picks both the form fields that doInBackground builds from the
 * positional param array and the caller that onPostExecute notifies. doInBackground runs off the
 * UI thread and returns the parsed JSON reply, or null if anything throws. onPostExecute runs on
 * the UI thread and calls the caller's succesSent on an "ok" reply, or shows an error dialog
 * through the caller's fragment manager. param[0] is always the URL, and the remaining positions
 * must match the layout of the chosen case.
 */
package es.com.velsator.android.xtatus_lesbian.core.server;

import android.os.AsyncTask;

import es.com.velsator.android.xtatus_lesbian.core.R;
import es.com.velsator.android.xtatus_lesbian.core.activities.Photo;
import es.com.velsator.android.xtatus_lesbian.core.auxiliar.MyDialogFragment;
import es.com.velsator.android.xtatus_lesbian.core.fragments.FeedbackFragment;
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

// Enviar feedback y denunciar
public class SendFeedbackTask extends AsyncTask<String, Void, JSONObject> {
	/**
	 * Only the caller passed to the constructor is set and the other two stay null, so each branch
	 * of onPostExecute may use only the field that matches flag.
	 */
	private FeedbackFragment feedbackFragment;
	private Photo photo;
	private TheyFragment theyFragment;

	private static final String LOGTAG = "LogsAndroid";
	/**
	 * Set once by a constructor and never changed afterwards, so the request that is built and the
	 * caller that gets the result always agree.
	 */
	private int flag;

	// FLAGS
	// 0 = feedback
	// 1 = denuncia PHOTO
	// 2 = denuncia THEY

	public SendFeedbackTask(FeedbackFragment feedbackFragment) {
		this.feedbackFragment = feedbackFragment;

		this.flag = 0;
	}

	/**
	 * Photo is an activity, not a fragment, so its dialogs below go through
	 * getSupportFragmentManager rather than getFragmentManager.
	 */
	public SendFeedbackTask(Photo photo) {
		this.photo = photo;

		this.flag = 1;
	}
	
	public SendFeedbackTask(TheyFragment theyFragment) {
		this.theyFragment = theyFragment;

		this.flag = 2;
	}

	/**
	 * Any exception is caught below and turns the result into null. This covers network failures,
	 * a body that is not a JSON object, and a param array shorter than the chosen case reads.
	 */
	@Override
	protected JSONObject doInBackground(String... param) {
		JSONObject respJSON = null;

		// ini conexion
		try {
			// A new client is created for each task, so no connection state is shared between
			// runs.
			HttpClient httpclient = new DefaultHttpClient();
			HttpPost httppost = new HttpPost(param[0]);

			// Feedback reads param[1..9], which is 10 strings counting the URL. The photo report
			// reads param[1..12], which is 13 strings. The They report reads param[1..11], which
			// is 12 strings.
			switch (this.flag) {
			case 0:
				// -----------------------feedback-----------------------------
				// ini empaquetamiento datos
				List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(
						9);

				nameValuePairs
						.add(new BasicNameValuePair("subject", param[1]));
				nameValuePairs
						.add(new BasicNameValuePair("userGUID", param[2]));
				nameValuePairs
						.add(new BasicNameValuePair("userName", param[3]));
				nameValuePairs
						.add(new BasicNameValuePair("userEmail", param[4]));
				nameValuePairs.add(new BasicNameValuePair("body", param[5]));
				nameValuePairs
						.add(new BasicNameValuePair("mobileOS", param[6]));
				nameValuePairs
						.add(new BasicNameValuePair("hardware", param[7]));
				nameValuePairs
						.add(new BasicNameValuePair("language", param[8]));
				nameValuePairs
						.add(new BasicNameValuePair("country", param[9]));

				// Passing "UTF-8" makes non-ASCII subject or body text go out percent-encoded as
				// UTF-8 bytes rather than in the entity's default charset.
				httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs, "UTF-8"));
				// fin empaquetamiento datos

				break;
			case 1:
				// -----------------------denuncia photo-----------------------
				// ini empaquetamiento datos
				List<NameValuePair> nameValuePairs2 = new ArrayList<NameValuePair>(
						12);

				// The photo report differs from the They report only by fileName at param[8]. So
				// here mobileOS is param[9], while case 2 reads it from param[8].
				nameValuePairs2.add(new BasicNameValuePair("denouncerGUID",
						param[1]));
				nameValuePairs2.add(new BasicNameValuePair("denouncerName",
						param[2]));
				nameValuePairs2.add(new BasicNameValuePair("denouncerEmail",
						param[3]));
				nameValuePairs2.add(new BasicNameValuePair("denouncedGUID",
						param[4]));
				nameValuePairs2.add(new BasicNameValuePair("denouncedName",
						param[5]));
				nameValuePairs2.add(new BasicNameValuePair("denouncedEmail",
						param[6]));
				nameValuePairs2.add(new BasicNameValuePair("reason", param[7]));
				nameValuePairs2
						.add(new BasicNameValuePair("fileName", param[8]));
				nameValuePairs2
						.add(new BasicNameValuePair("mobileOS", param[9]));
				nameValuePairs2
						.add(new BasicNameValuePair("hardware", param[10]));
				nameValuePairs2
						.add(new BasicNameValuePair("language", param[11]));
				nameValuePairs2
						.add(new BasicNameValuePair("country", param[12]));

				httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs2, "UTF-8"));
				// fin empaquetamiento datos

				break;
				
			case 2:
				// -----------------------denuncia THEY
				// ini empaquetamiento datos
				List<NameValuePair> nameValuePairs3 = new ArrayList<NameValuePair>(
						11);

				nameValuePairs3.add(new BasicNameValuePair("denouncerGUID",
						param[1]));
				nameValuePairs3.add(new BasicNameValuePair("denouncerName",
						param[2]));
				nameValuePairs3.add(new BasicNameValuePair("denouncerEmail",
						param[3]));
				nameValuePairs3.add(new BasicNameValuePair("denouncedGUID",
						param[4]));
				nameValuePairs3.add(new BasicNameValuePair("denouncedName",
						param[5]));
				nameValuePairs3.add(new BasicNameValuePair("denouncedEmail",
						param[6]));
				nameValuePairs3.add(new BasicNameValuePair("reason", param[7]));
				nameValuePairs3
						.add(new BasicNameValuePair("mobileOS", param[8]));
				nameValuePairs3
						.add(new BasicNameValuePair("hardware", param[9]));
				nameValuePairs3
						.add(new BasicNameValuePair("language", param[10]));
				nameValuePairs3
						.add(new BasicNameValuePair("country", param[11]));

				httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs3, "UTF-8"));
				// fin empaquetamiento datos

				break;
			}

			// ini envio conexion
			HttpResponse resp = httpclient.execute(httppost);
			// fin envio conexion

			// ini desempaquetamiento datos
			String respStr = EntityUtils.toString(resp.getEntity());

			// The reply must be a single JSON object. A plain-text or array body throws
			// JSONException, which ends in the catch and yields null.
			respJSON = new JSONObject(respStr);
			// fin desempaquetamiento datos
		}// try
		catch (Exception e) {
			// Error al enviar (no realizadas peticiones al servidor)
			e.printStackTrace();
			try {
				respJSON = null;
			} catch (Exception e2) {

			}
		}// catch EXCEPTION
		// fin conexion

		return respJSON;
	}// ENDDOINBACKGROUND

	/**
	 * Each caller gets one of three outcomes. A status of "ok" calls succesSent. Any other status
	 * value shows a send-failed message. A missing status key or a null result shows the
	 * connection-error message.
	 */
	protected void onPostExecute(JSONObject respJSON) {
		if (respJSON != null) {
			switch (this.flag) {
			// Feedback replies carry their status under "feedback_sent", while both report cases
			// read "denounce_sent".
			case 0:
				// ---------------------------FEEDBACK---------------------------
				try {
					// procesamiento datos segun respuesta (OK o NOT)
					if (respJSON.getString("feedback_sent").equals("ok")) {
						// FEEDBACK enviado
						feedbackFragment.succesSent();
					} else {
						// FEEDBACK no enviado
						MyDialogFragment dialog_general = MyDialogFragment
								.newInstance(3, feedbackFragment
										.getString(R.string.dialog_error),
										feedbackFragment
												.getString(R.string.dialog_FeedbackError));
						// Every dialog in this class is shown under the same tag,
						// "dialog_general".
						dialog_general.show(
								feedbackFragment.getFragmentManager(),
								"dialog_general");
					}
				} catch (JSONException e) {
					// Error al procesar JSON - Parse Error del servidor
					// - Server error del servidor
					MyDialogFragment dialog_general = MyDialogFragment
							.newInstance(3, feedbackFragment
									.getString(R.string.dialog_error),
									feedbackFragment
											.getString(R.string.java_errorServerConnection));
					dialog_general.show(feedbackFragment.getFragmentManager(),
							"dialog_general");
				}
				break;
			// This branch reads the same reply key as the They report, so the two reply formats
			// must stay alike.
			case 1:
				// ---------------------------DENUNCIA
				// PHOTO-----------------------
				try {
					// procesamiento datos segun respuesta (OK o NOT)
					if (respJSON.getString("denounce_sent").equals("ok")) {
						// DENUNCIA enviada
						photo.succesSent();
					} else {
						// DENUNCIA no enviada

						MyDialogFragment dialog_general = MyDialogFragment
								.newInstance(
										3,
										photo.getString(R.string.dialog_error),
										photo.getString(R.string.dialog_denouncekError));
						// The dialog needs the activity's support manager, because photo has no
						// fragment manager of its own.
						dialog_general.show(photo.getSupportFragmentManager(),
								"dialog_general");
					}
				} catch (JSONException e) {
					// Error al procesar JSON - Parse Error del servidor
					// - Server error del servidor

					MyDialogFragment dialog_general = MyDialogFragment
							.newInstance(
									3,
									photo.getString(R.string.dialog_error),
									photo.getString(R.string.java_errorServerConnection));
					dialog_general.show(photo.getSupportFragmentManager(),
							"dialog_general");
				}
				break;

			// Report made from TheyFragment, whose dialogs use the fragment's own
			// getFragmentManager.
			case 2:
				// ---------------------------DENUNCIA THEY-----------------------
				try {
					// procesamiento datos segun respuesta (OK o NOT)
					if (respJSON.getString("denounce_sent").equals("ok")) {
						// DENUNCIA enviada
						theyFragment.succesSent();
					} else {
						// DENUNCIA no enviada
						MyDialogFragment dialog_general = MyDialogFragment
								.newInstance(
										3,
										theyFragment.getString(R.string.dialog_error),
										theyFragment.getString(R.string.dialog_denouncekError));
						dialog_general.show(theyFragment.getFragmentManager(),
								"dialog_general");
					}
				} catch (JSONException e) {
					// Error al procesar JSON - Parse Error del servidor
					// - Server error del servidor
					MyDialogFragment dialog_general = MyDialogFragment
							.newInstance(
									3,
									theyFragment.getString(R.string.dialog_error),
									theyFragment.getString(R.string.java_errorServerConnection));
					dialog_general.show(theyFragment.getFragmentManager(),
							"dialog_general");
				}
				break;
			}// switch flag
		} else {
			// A null result carries no reason. So network failures, unparseable replies and
			// missing params all show the same connection-error message for each caller.
			switch (this.flag) {
			case 0:
				MyDialogFragment dialog_general = MyDialogFragment
						.newInstance(
								3,
								feedbackFragment.getString(R.string.dialog_error),
								feedbackFragment
										.getString(R.string.java_errorServerConnection));
				dialog_general.show(feedbackFragment.getFragmentManager(),
						"dialog_general");
				break;

			case 1:
				// Error en la conexion o param[0] no enviado
				MyDialogFragment dialog_general2 = MyDialogFragment
						.newInstance(
								3,
								photo.getString(R.string.dialog_error),
								photo.getString(R.string.java_errorServerConnection));
				dialog_general2.show(photo.getSupportFragmentManager(),
						"dialog_general");
				break;

			// Same connection-error dialog as the other cases, but shown on theyFragment.
			case 2:
				MyDialogFragment dialog_general3 = MyDialogFragment
						.newInstance(
								3,
								theyFragment.getString(R.string.dialog_error),
								theyFragment.getString(R.string.java_errorServerConnection));
				dialog_general3.show(theyFragment.getFragmentManager(),
						"dialog_general");
				break;
			}
		}
	}// POSTEXECUTE
}// SendFeedbackTask
