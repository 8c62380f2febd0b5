/*
 * Sends a video as a chat message: a multipart/form-data POST carrying five text fields and an mp4
 * file part, with the JSON reply handed to a chat fragment on the UI thread. The caller runs
 * execute with the server URL, the local file path, then userGUID, receiverGUID, message,
 * messageGUID and videoName. doInBackground builds and sends the body, reads the reply into a
 * JSONObject, and returns null on any exception. onPostExecute passes the stored message's fields
 * to TheyFragment or shows an error dialog, using Home for the dialog when there was no reply.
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

/**
 * Has no onPreExecute, so no progress dialog is shown while the video uploads.
 */
public class UploadVideoTask extends AsyncTask< String, Void, JSONObject >{
    private static final String LOGTAG = "LogsAndroid";
    private TheyFragment theyFragment;
    /**
     * Used only to show the error dialog when doInBackground returned null.
     */
    private Home home;
    
    public UploadVideoTask(Home homes, TheyFragment theyFragments){
        this.home            = homes;
        this.theyFragment    = theyFragments;
    }

    @Override
    protected JSONObject doInBackground(String... params) {
        
        // Seconds since the epoch name the file part, e.g. 12345678 ms gives 12345.mp4.
        String fileName = String.valueOf(System.currentTimeMillis() / 1000);
        String wholeBoundary="*****++++++************++++++++++++";
        
        // params layout: [0] server URL, [1] local file path, [2] userGUID, [3] receiverGUID, [4]
        // message, [5] messageGUID, [6] videoName.
        String uploadFile = params[1];
        String urlServer = params[0];
        
        try
        {
            URL url = new URL(urlServer);

            HttpURLConnection connection = (HttpURLConnection) url.openConnection();

            connection.setDoInput(true);
            connection.setDoOutput(true);
            connection.setUseCaches(false);

            connection.setRequestMethod("POST");
            connection.setRequestProperty("Connection", "Keep-Alive");
            connection.setRequestProperty("Charset", "UTF-8");

            connection.setRequestProperty("Content-Type", "multipart/form-data;boundary="+wholeBoundary);

            // Opening the output stream starts the request, so the headers above must be set
            // first.
            DataOutputStream request = new DataOutputStream(connection.getOutputStream());

            // one boundary-delimited part per form field
            request.writeBytes("--" + wholeBoundary + "\r\n");
            request.writeBytes("Content-Disposition: form-data; name=\"" + "userGUID" + "\"" + "\r\n\r\n" + params[2] + "\r\n");

            request.writeBytes("--" + wholeBoundary + "\r\n");
            request.writeBytes("Content-Disposition: form-data; name=\"" + "receiverGUID" + "\"" + "\r\n\r\n" + params[3] + "\r\n");

            request.writeBytes("--" + wholeBoundary + "\r\n");
            request.writeBytes("Content-Disposition: form-data; name=\"" + "message" + "\"" + "\r\n\r\n" + params[4] + "\r\n");
            
            request.writeBytes("--" + wholeBoundary + "\r\n");
            request.writeBytes("Content-Disposition: form-data; name=\"" + "messageGUID" + "\"" + "\r\n\r\n" + params[5] + "\r\n");
            
            request.writeBytes("--" + wholeBoundary + "\r\n");
            request.writeBytes("Content-Disposition: form-data; name=\"" + "videoName" + "\"" + "\r\n\r\n" + params[6] + "\r\n");

            request.writeBytes("--" + wholeBoundary + "\r\n");
            // The file part ends its headers with the blank line written next; the raw video bytes
            // follow immediately.
            request.writeBytes("Content-Disposition: form-data; name=\"" + "tempVideo_mp4" + "\";filename=\"" 
                             + fileName + ".mp4" + "\"" + "\r\n");
            request.writeBytes("\r\n");
            
            // write the video file bytes
            FileInputStream is = new FileInputStream(uploadFile);

            byte[] buffer = new byte[1024];
            int      length;
            // Copies the file in 1 KB chunks, writing only the bytes each read returned until read
            // gives -1.
            while((length = is.read(buffer)) != -1){
                request.write(buffer, 0, length);
            }

            // after final attachment must have boundary with additional “--” 
            request.writeBytes("\r\n");
            // The boundary with a trailing "--" closes the multipart body.
            request.writeBytes("--" + wholeBoundary + "--" + "\r\n"); 

            is.close();
            request.flush();
            // Closing the request finishes the body before the reply is read.
            request.close();

            // read responses from HttpURLConnection
            StringBuffer buf = new StringBuffer();
            // An HTTP error status makes this throw, so the task returns null.
            InputStream is_ = connection.getInputStream();
            byte[] data = new byte[1024];
            for (int leng = 0; (leng = is_.read(data)) != -1; ) {
                buf.append(new String(data, 0, leng));
            }

            String respJSON = buf.toString();

            // A reply that is not a JSON object throws JSONException and also yields null.
            return new JSONObject(respJSON);
        }
        catch(Exception e)
        {
            e.printStackTrace();
        }
        
        return null;
    }
    
    @Override
    protected void onPostExecute(JSONObject respJSON){
        if(respJSON != null){
            try
            {
                // A missing send_chat key throws JSONException and shows the connection error; a
                // value other than "ok" shows the general error.
                if(respJSON.getString("send_chat").equals("ok")){
                    // All seven message fields must be present, since any missing one throws
                    // JSONException and the reply is treated as a connection error.
                    String chat_guid    = respJSON.getJSONObject("message").getString("chat_guid");
                    String sender_guid  = respJSON.getJSONObject("message").getString("sender_guid");
                    String chat_text    = respJSON.getJSONObject("message").getString("chat_text");
                    String receiver_guid= respJSON.getJSONObject("message").getString("receiver_guid");
                    Long chat_timestamp = respJSON.getJSONObject("message").getLong("chat_timestamp");
                    int is_readed       = respJSON.getJSONObject("message").getInt("is_readed");
                    int is_sent         = respJSON.getJSONObject("message").getInt("is_sent");
                    
                    // Argument order differs from read order: text and timestamp come before the
                    // sender and receiver GUIDs, with the constant 1 last.
                    theyFragment.confirmationChatSended(chat_guid, chat_text, chat_timestamp, sender_guid, receiver_guid, is_readed, is_sent, 1);
                }
                else{
                    MyDialogFragment dialog_general = MyDialogFragment.newInstance(3, theyFragment.getString(R.string.dialog_error) , 
                                                                                   theyFragment.getString(R.string.error_general));
                    dialog_general.show(theyFragment.getFragmentManager(), "dialog_general");
                }
            }
            catch (JSONException e)
            {
                MyDialogFragment dialog_general = MyDialogFragment.newInstance(3, theyFragment.getString(R.string.dialog_error) , 
                                                                          theyFragment.getString(R.string.java_errorServerConnection));
                dialog_general.show(theyFragment.getFragmentManager(), "dialog_general");
            }           
        }
        else{
            // The fragment is not used here; the dialog goes through Home's support fragment
            // manager.
            MyDialogFragment dialog_general = MyDialogFragment.newInstance(3, home.getString(R.string.dialog_error) , 
                                                                           home.getString(R.string.java_errorServerConnection));
            dialog_general.show(home.getSupportFragmentManager(), "dialog_general");
        }
    }
}
