package es.com.velsator.android.xtatus_lesbian.core.server;

import android.os.AsyncTask;

import es.com.velsator.android.xtatus_lesbian.core.activities.NewAccount;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.FileInputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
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
import org.json.JSONObject;

/**
 * Creates a new account from the NewAccount screen. Without avatar the fields go as a UTF-8
 * url-encoded form (as LoginTask); with avatar they go as a multipart form with the PNG in the
 * part tempFile_png (as UploadImageTask). params: [0] server URL, [1..11] the values of FIELDS in
 * that order, [12] local PNG path (with avatar only).
 */
public class NewAccountTask extends AsyncTask<String, Void, JSONObject> {
	private final static String LOGTAG = "LogsAndroid";
	// Same values as NewAccount's private WITH_AVATAR / WITHOUT_AVATAR
	private static final int WITH_AVATAR = 0;
	private static final String[] FIELDS = {"userName", "userPassword", "userEmail", "userLanguage",
			"userGender", "userSearching", "userBirthdate", "userLocation", "userCity", "userState", "mobileOS"};
	private NewAccount newAccount;
	private int avatarMode;

	public NewAccountTask(NewAccount context, int avatarMode){
		this.newAccount = context;
		this.avatarMode = avatarMode;
	}

	@Override
	protected JSONObject doInBackground(String... params) {
		try{
			if (avatarMode != WITH_AVATAR){
				HttpClient httpclient = new DefaultHttpClient();
				HttpPost httppost = new HttpPost(params[0]);
				List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(FIELDS.length);
				for (int i = 0; i < FIELDS.length; i++)
					nameValuePairs.add(new BasicNameValuePair(FIELDS[i], params[i + 1]));
				httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs, "UTF-8"));
				HttpResponse resp = httpclient.execute(httppost);
				String respStr = EntityUtils.toString(resp.getEntity());
				return new JSONObject(respStr);
			}

			// The part filename is the upload time in whole seconds, as in UploadImageTask.
			String fileName = String.valueOf(System.currentTimeMillis() / 1000);
			String wholeBoundary="*****++++++************++++++++++++";

			HttpURLConnection connection = (HttpURLConnection) new URL(params[0]).openConnection();
			connection.setDoInput(true);
			connection.setDoOutput(true);
			connection.setUseCaches(false);
			connection.setRequestMethod("POST");
			connection.setRequestProperty("Connection", "Keep-Alive");
			connection.setRequestProperty("Charset", "UTF-8");
			connection.setRequestProperty("Content-Type", "multipart/form-data;boundary="+wholeBoundary);

			DataOutputStream request = new DataOutputStream(connection.getOutputStream());

			// one boundary-delimited part per form field. Values are written as UTF-8 bytes
			// (writeBytes would drop the high byte of names and cities); a null value (no city or
			// state found) is sent empty, as the url-encoded form does.
			for (int i = 0; i < FIELDS.length; i++){
				request.writeBytes("--" + wholeBoundary + "\r\n");
				request.writeBytes("Content-Disposition: form-data; name=\"" + FIELDS[i] + "\"" + "\r\n\r\n");
				request.write((params[i + 1] == null ? "" : params[i + 1]).getBytes("UTF-8"));
				request.writeBytes("\r\n");
			}

			request.writeBytes("--" + wholeBoundary + "\r\n");
			request.writeBytes("Content-Disposition: form-data; name=\"" + "tempFile_png" + "\";filename=\""
					+ fileName + ".png" + "\"" + "\r\n");
			request.writeBytes("\r\n");

			// write the image file bytes
			FileInputStream is = new FileInputStream(params[12]);
			byte[] buffer = new byte[1024];
			int length;
			while((length = is.read(buffer)) != -1){
				request.write(buffer, 0, length);
			}

			// after final attachment must have boundary with additional "--"
			request.writeBytes("\r\n");
			request.writeBytes("--" + wholeBoundary + "--" + "\r\n");

			is.close();
			request.flush();
			request.close();

			// read responses from HttpURLConnection, decoded as UTF-8 once complete
			ByteArrayOutputStream buf = new ByteArrayOutputStream();
			InputStream is_ = connection.getInputStream();
			byte[] data = new byte[1024];
			for (int leng = 0; (leng = is_.read(data)) != -1; ) {
				buf.write(data, 0, leng);
			}
			return new JSONObject(buf.toString("UTF-8"));
		}
		catch(Exception e){
			e.printStackTrace();
			return null;
		}
	}

	@Override
	protected void onPostExecute(JSONObject respJSON)
	{
		// Null is passed to login as well; login shows the errors (as LoginTask does).
		newAccount.login(respJSON);
	}
}
