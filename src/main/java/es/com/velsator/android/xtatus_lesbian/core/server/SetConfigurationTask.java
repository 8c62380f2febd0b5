package es.com.velsator.android.xtatus_lesbian.core.server;

import android.os.AsyncTask;

import es.com.velsator.android.xtatus_lesbian.core.R;
import es.com.velsator.android.xtatus_lesbian.core.auxiliar.MyDialogFragment;
import es.com.velsator.android.xtatus_lesbian.core.fragments.NotificationFragment;
import es.com.velsator.android.xtatus_lesbian.core.fragments.UserFragment;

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

// Cambiar configuracion del usuario
public class SetConfigurationTask extends AsyncTask<String, Void, JSONObject> {
	private UserFragment userFragment;
	private NotificationFragment notificationFragment;

	/**
	 * 0 when built with a UserFragment and 1 with a NotificationFragment. Only the matching
	 * fragment field is non-null.
	 */
	private int flag;
	/**
	 * flagEdit and newField are never sent to the server. They are only handed back to the
	 * fragment after the server confirms the change.
	 */
	private int flagEdit;// flag de que se ha editado
	private int newField; // nuevo valor del campo en cuestion
	private static final String LOGTAG = "LogsAndroid";

	// Hay dos constructores en función del fragment (config - notification)
	
	//FLAG
	//CASE 0 = USERFRAGMENT
	//CASE 1 = NOTIFICATIONFRAGMENT

	public SetConfigurationTask(UserFragment userFragment, int flagEdit,
			int newField) {
		this.userFragment = userFragment;
		this.flagEdit = flagEdit;
		this.newField = newField;
		
		this.flag= 0;
	}

	public SetConfigurationTask(NotificationFragment notificationFragment,
			int flagEdit, int newField) {
		this.notificationFragment = notificationFragment;
		this.flagEdit = flagEdit;
		this.newField = newField;
		
		this.flag = 1;
	}

	/**
	 * param needs four entries: URL, userGUID, fieldKey and fieldValue. Any exception, including a
	 * short array or a non-JSON body, returns null.
	 */
	@Override
	protected JSONObject doInBackground(String... param) {
		JSONObject respJSON = null;

		try {
			// ini conexion
			HttpClient httpclient = new DefaultHttpClient();
			HttpPost httppost = new HttpPost(param[0]);

			// ini empaquetamiento datos
			List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(3);
			nameValuePairs.add(new BasicNameValuePair("userGUID", param[1]));
			nameValuePairs.add(new BasicNameValuePair("fieldKey", param[2]));
			nameValuePairs.add(new BasicNameValuePair("fieldValue", param[3]));
			httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs));
			// fin empaquetamiento datos

			// ini envio conexion
			HttpResponse resp = httpclient.execute(httppost);
			// fin envio conexion

			// ini desempaquetamiento datos
			String respStr = EntityUtils.toString(resp.getEntity());

			respJSON = new JSONObject(respStr);
			// fin desempaquetamiento datos
		}// try
		catch (Exception e) {
			e.printStackTrace();
			respJSON = null;
		}// CATCH

		// fin conexion
		return respJSON;
	}// doinbackground

	/**
	 * The fragment's local value changes only when "set_configValue" is "ok". Any other value, a
	 * missing key or a null result all show the same connection-error text.
	 */
	protected void onPostExecute(JSONObject respJSON) {
		if (respJSON != null) {
			switch(this.flag){
			case 0:
				// ---------------------------USERFRAGMENT-------------------------
				try {
					// UserFragment receives newField as text with null as the third argument.
					// NotificationFragment receives the int unchanged.
					if (respJSON.getString("set_configValue").equals("ok")) {
						// El modificar valor se ha producido
						userFragment.reloadProfile(flagEdit,
								String.valueOf(newField), null);
	
					} else {
						// El modificar valor no se ha producido
						MyDialogFragment dialog_general = MyDialogFragment
								.newInstance(
										3,
										userFragment
												.getString(R.string.dialog_error),
										userFragment
												.getString(R.string.java_errorServerConnection));
						dialog_general.show(userFragment.getFragmentManager(),
								"dialog_general");
					}
				} catch (JSONException e) {
					// Error al procesar JSON - Parse Error del servidor
					// - Server error del servidor
					MyDialogFragment dialog_general = MyDialogFragment
							.newInstance(
									3,
									userFragment.getString(R.string.dialog_error),
									userFragment.getString(R.string.java_errorServerConnection));
					dialog_general.show(userFragment.getFragmentManager(),
							"dialog_general");
				}
	
				break;
			case 1:
				// ---------------------------NOTIFICATIONFRAGMENT-------------------------
				try {
					if (respJSON.getString("set_configValue").equals("ok")) {
						// El modificar valor se ha producido
						notificationFragment.refreshConfiguration(flagEdit,
								newField);
	
					} else {
						// El modificar valor no se ha producido
						MyDialogFragment dialog_general = MyDialogFragment
								.newInstance(
										3,
										notificationFragment
												.getString(R.string.dialog_error),
										notificationFragment
												.getString(R.string.java_errorServerConnection));
						dialog_general.show(
								notificationFragment.getFragmentManager(),
								"dialog_general");
					}
				} catch (JSONException e) {
					// Error al procesar JSON - Parse Error del servidor
					// - Server error del servidor
					MyDialogFragment dialog_general = MyDialogFragment
							.newInstance(
									3,
									notificationFragment
											.getString(R.string.dialog_error),
									notificationFragment
											.getString(R.string.java_errorServerConnection));
					dialog_general.show(notificationFragment.getFragmentManager(),
							"dialog_general");
				}
	
				break;
			}
		} else {
			// Error de conexion al servidor
			switch(this.flag){
			case 0:
				MyDialogFragment dialog_general = MyDialogFragment
						.newInstance(
								3,
								userFragment.getString(R.string.dialog_error),
								userFragment.getString(R.string.java_errorServerConnection));
				dialog_general.show(userFragment.getFragmentManager(),
						"dialog_general");
				break;
				
			case 1:
				MyDialogFragment dialog_general2 = MyDialogFragment
						.newInstance(
								3,
								notificationFragment.getString(R.string.dialog_error),
								notificationFragment.getString(R.string.java_errorServerConnection));
				dialog_general2.show(notificationFragment.getFragmentManager(),
						"dialog_general");
				break;
			}			
		}
	}// postexecute
}// SetConfigurationTask
