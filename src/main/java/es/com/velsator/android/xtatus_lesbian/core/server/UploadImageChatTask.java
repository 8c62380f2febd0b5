/*
 * Uploads an image file to a chat as a hand-built multipart/form-data POST over HttpURLConnection,
 * then hands the message echoed by the server back to TheyFragment. doInBackground writes five
 * text parts from param[2..6], then streams the file at path param[1] as a file part. It reads the
 * whole reply and parses it as JSON, returning null if anything throws. On the UI thread,
 * onPostExecute calls confirmationChatSended when send_chat is "ok" and otherwise shows an error
 * dialog. Failures that came with a reply are shown through theyFragment, while a null result is
 * shown through home's support fragment manager.
 */
package es.com.velsator.android.xtatus_lesbian.core.server;

import android.os.AsyncTask;

import es.com.velsator.android.xtatus_lesbian.core.R;
import es.com.velsator.android.xtatus_lesbian.core.activities.Home;
import es.com.velsator.android.xtatus_lesbian.core.auxiliar.MyDialogFragment;
import es.com.velsator.android.xtatus_lesbian.core.fragments.TheyFragment;

import java.io.DataOutputStream;
import java.io.FileInputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONException;
import org.json.JSONObject;

// Enviar imagen chat
public class UploadImageChatTask extends AsyncTask<String, Void, JSONObject> {
	/**
	 * home is used only for the dialog shown when there is no reply at all.
	 */
	private Home home;
	private TheyFragment theyFragment;
	private static final String LOGTAG = "LogsAndroid";

	public UploadImageChatTask(Home home, TheyFragment theyFragment) {
		this.home = home;
		this.theyFragment = theyFragment;
	}

	@Override
	protected JSONObject doInBackground(String... param) {
		// Each part opens with "--" + boundary + CRLF, and the body closes with "--" + boundary +
		// "--" + CRLF. The boundary text must therefore not appear in any field value or in the
		// file bytes.
		final String lineEnd = "\r\n";
		final String twoHyphens = "--";
		final String boundary = "*****++++++************++++++++++++";

		// ini conexion
		String timeStamp = String.valueOf(System.currentTimeMillis() / 1000L);

		// IMAGEN A ENVIAR
		String uploadFile = param[1];

		String stringUrl = param[0];

		JSONObject respJSON = null;

		// ini conexion
		try {
			// Conexion server
			URL server = new URL(stringUrl);
			// openConnection does not connect yet. The method and headers below must be set before
			// getOutputStream, which starts sending the request.
			HttpURLConnection connection = (HttpURLConnection) server
					.openConnection();

			// Permitir input
			connection.setDoInput(true);

			// Permitir output
			connection.setDoOutput(true);

			// No cachear
			connection.setUseCaches(false);

			// Tipo peticion POST
			connection.setRequestMethod("POST");

			// No cerrar conexion de forma temporal
			connection.setRequestProperty("Connection", "Keep-Alive");

			// Caracteres UTF-8
			connection.setRequestProperty("Charset", "UTF-8");

			// Pasar peticion a multipart y especificar el boundary
			connection.setRequestProperty("Content-Type",
					"multipart/form-data;boundary=" + boundary);

			// Empaquetar los datos
			DataOutputStream ds = new DataOutputStream(
					connection.getOutputStream());
			// Each text part is a delimiter line, a Content-Disposition header, a blank line, the
			// value, then CRLF.
			ds.writeBytes(twoHyphens + boundary + lineEnd);
			ds.writeBytes("Content-Disposition: form-data; name=\"userGUID\""
					+ lineEnd + lineEnd + param[2] + lineEnd);
			ds.writeBytes(twoHyphens + boundary + lineEnd);
			ds.writeBytes("Content-Disposition: form-data; name=\"receiverGUID\""
					+ lineEnd + lineEnd + param[3] + lineEnd);
			ds.writeBytes(twoHyphens + boundary + lineEnd);
			ds.writeBytes("Content-Disposition: form-data; name=\"message\""
					+ lineEnd + lineEnd + param[4] + lineEnd);
			ds.writeBytes(twoHyphens + boundary + lineEnd);
			ds.writeBytes("Content-Disposition: form-data; name=\"messageGUID\""
					+ lineEnd + lineEnd + param[5] + lineEnd);
			ds.writeBytes(twoHyphens + boundary + lineEnd);
			ds.writeBytes("Content-Disposition: form-data; name=\"imageName\""
					+ lineEnd + lineEnd + param[6] + lineEnd);
			ds.writeBytes(twoHyphens + boundary + lineEnd);
			// The file is sent under the field tempFile_png, and its filename is the upload time
			// in whole seconds. For example, 12345678 ms becomes "12345".
			ds.writeBytes("Content-Disposition: form-data; name=\"tempFile_png\";filename=\""
					+ timeStamp + "\"" + lineEnd);
			// This blank line ends the file part's headers. No Content-Type header is sent for the
			// file itself.
			ds.writeBytes(lineEnd);

			// Leer archivo y escribir en stream
			FileInputStream fStream = new FileInputStream(uploadFile);
			// The file is copied in 1024-byte chunks, so it is never held in memory whole. The
			// same size is reused for reading the reply.
			int bufferSize = 1024;
			byte[] buffer = new byte[bufferSize];

			int length = -1;
			// read returns how many bytes it filled, and the last chunk may be short. That is why
			// only buffer[0..length) is written.
			while ((length = fStream.read(buffer)) != -1) {
				ds.write(buffer, 0, length);
			}
			// A CRLF ends the file data, then the closing delimiter with the trailing "--" ends
			// the whole body.
			ds.writeBytes(lineEnd);
			ds.writeBytes(twoHyphens + boundary + twoHyphens + lineEnd);

			fStream.close();
			ds.flush();
			ds.close();

			// Recibir respuesta
			StringBuffer buf = new StringBuffer();
			// getInputStream waits for the server's reply and throws IOException on an HTTP error
			// status, which the catch turns into null.
			InputStream is = connection.getInputStream();
			byte[] byteBuffer2 = new byte[bufferSize];
			int ch;
			while ((ch = is.read(byteBuffer2)) != -1) {
				buf.append(new String(byteBuffer2, 0, ch));
			}

			String respStr = buf.toString();

			// ini desempaquetamiento datos
			respJSON = new JSONObject(respStr);
			// fin desempaquetamiento datos

		}// TRY
		catch (Exception e) {
			// Any failure here leaves the result null, so onPostExecute shows the connection error
			// through home.
			e.printStackTrace();
			respJSON = null;
		}// CATCH
			// fin conexion

		return respJSON;
	}// DOINBACKGROUND

	protected void onPostExecute(JSONObject respJSON) {
		if (respJSON != null) {
			try {
				// COMPROBAR RESPUESTA
				if (respJSON.getString("send_chat").equals("ok")) {
					// Imagen enviada correctamente pasar información a fragment

					String chat_guid = respJSON.getJSONObject("message")
							.getString("chat_guid");
					// Every value comes from the nested "message" object. A missing key or a wrong
					// type throws JSONException, which goes to the catch below instead of
					// confirming the message.
					String sender_guid = respJSON.getJSONObject("message")
							.getString("sender_guid");
					String chat_text = respJSON.getJSONObject("message")
							.getString("chat_text");
					String receiver_guid = respJSON.getJSONObject("message")
							.getString("receiver_guid");

					Long chat_timestamp = respJSON.getJSONObject("message")
							.getLong("chat_timestamp");
					int is_readed = respJSON.getJSONObject("message").getInt(
							"is_readed");
					int is_sent = respJSON.getJSONObject("message").getInt(
							"is_sent");

					theyFragment.confirmationChatSended(chat_guid, chat_text,
							chat_timestamp, sender_guid, receiver_guid,
							is_readed, is_sent, 1);
				} else {
					// Here the reply parsed but send_chat is not "ok", so a general error is shown
					// rather than the connection error used for parse failures.
					MyDialogFragment dialog_general = MyDialogFragment
							.newInstance(
									3,
									theyFragment
											.getString(R.string.dialog_error),
									theyFragment.getString(R.string.error_general));
					dialog_general.show(theyFragment.getFragmentManager(),
							"dialog_general");
				}
			} catch (JSONException e) {
				// Server error (mensaje JSON generado por codigo del propio
				// servidor)
				// Parse error en el servidor al recibir el JSON
				MyDialogFragment dialog_general = MyDialogFragment.newInstance(
						3, theyFragment.getString(R.string.dialog_error),
						theyFragment.getString(R.string.java_errorServerConnection));
				dialog_general.show(theyFragment.getFragmentManager(),
						"dialog_general");
			}

		} else {
			// Error de conexion al servidor
			MyDialogFragment dialog_general = MyDialogFragment.newInstance(3,
					home.getString(R.string.dialog_error),
					home.getString(R.string.java_errorServerConnection));
			dialog_general.show(home.getSupportFragmentManager(),
					"dialog_general");
		}
	}// POSTEXECUTE
}// UploadImageChatTask
