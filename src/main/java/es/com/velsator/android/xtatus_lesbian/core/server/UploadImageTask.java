/*
 * Uploads a local image to a server as a multipart/form-data POST on a background thread, then
 * passes the server's JSON reply to a user profile fragment on the UI thread. The caller runs
 * execute with the server URL, the local file path, then the userGUID, isAvatar and isPublic
 * values. doInBackground writes the three text parts and then the file part, reads the whole reply
 * into a JSONObject, and returns null on any exception. onPostExecute either reloads the profile
 * with the returned file name and GUID or shows an error dialog. The flag set by the constructor
 * decides both whether a progress dialog appears and which reply keys are read.
 */
package es.com.velsator.android.xtatus_lesbian.core.server;

import android.app.ProgressDialog;
import android.os.AsyncTask;

import es.com.velsator.android.xtatus_lesbian.core.R;
import es.com.velsator.android.xtatus_lesbian.core.activities.Home;
import es.com.velsator.android.xtatus_lesbian.core.auxiliar.MyDialogFragment;
import es.com.velsator.android.xtatus_lesbian.core.fragments.UserFragment;

import java.io.DataOutputStream;
import java.io.FileInputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONException;
import org.json.JSONObject;

public class UploadImageTask extends AsyncTask< String, Void, JSONObject >{
    private static final String LOGTAG = "LogsAndroid";
    /**
     * Passed back unchanged as the first argument of reloadProfile.
     */
    private int flagEdit;
    /**
     * Set to 0 by the fragment-only constructor and to 2 by the Home constructor; no other value
     * is ever assigned.
     */
    private int flag;
    private UserFragment userFragment;
    private Home home;
    private String newField;
    
    /**
     * Only the first constructor creates this, so each use of it is guarded by flag == 0.
     */
    private ProgressDialog dialog;
    
    /**
     * Builds the progress dialog on the fragment's activity, so the fragment must already be
     * attached to an activity when the task is created.
     */
    public UploadImageTask(UserFragment userFragments, int flagEdit){
        this.userFragment = userFragments;
        this.flagEdit = flagEdit;
        
        dialog = new ProgressDialog(userFragments.getActivity());
        this.flag = 0;
    }
    
    /**
     * Creates no progress dialog, so tasks built here run with no visible progress and read the
     * avatar keys from the reply.
     */
    public UploadImageTask(Home homes, UserFragment userFragments, int flagEdit){
        this.home = homes;
        this.flagEdit = flagEdit;
        this.userFragment = userFragments;
        this.flag = 2;
    }

    @Override
    protected void onPreExecute(){
        if(flag == 0){
            dialog.setMessage(userFragment.getString(R.string.progressDialog_loading));
            dialog.show();
        }
    }
    
    @Override
    protected JSONObject doInBackground(String... params) {
        
        // Seconds since the epoch give the uploaded part's file name, e.g. 12345678 ms becomes
        // "12345" and the part is named 12345.png.
        String fileName = String.valueOf(System.currentTimeMillis() / 1000);
        // The same boundary must appear in the Content-Type header and in every delimiter below,
        // and must not occur inside the field values or file bytes.
        String wholeBoundary="*****++++++************++++++++++++";
        
        newField = params[1];
        
        // params layout: [0] server URL, [1] local file path, [2] userGUID, [3] isAvatar, [4]
        // isPublic.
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

            // Opening the output stream starts the request, so every setRequestProperty call has
            // to come before this line.
            DataOutputStream request = new DataOutputStream(connection.getOutputStream());

            // one boundary-delimited part per form field
            request.writeBytes("--" + wholeBoundary + "\r\n");
            // writeBytes keeps only the low eight bits of each char, so field values are sent one
            // byte per character.
            request.writeBytes("Content-Disposition: form-data; name=\"" + "userGUID" + "\"" + "\r\n\r\n" + params[2] + "\r\n");

            request.writeBytes("--" + wholeBoundary + "\r\n");
            request.writeBytes("Content-Disposition: form-data; name=\"" + "isAvatar" + "\"" + "\r\n\r\n" + params[3] + "\r\n");

            request.writeBytes("--" + wholeBoundary + "\r\n");
            request.writeBytes("Content-Disposition: form-data; name=\"" + "isPublic" + "\"" + "\r\n\r\n" + params[4] + "\r\n");
            
            request.writeBytes("--" + wholeBoundary + "\r\n");
            request.writeBytes("Content-Disposition: form-data; name=\"" + "tempFile_png" + "\";filename=\"" 
                             + fileName + ".png" + "\"" + "\r\n");
            // The blank line ends the part headers; the raw file bytes follow directly.
            request.writeBytes("\r\n");
            
            // write the image file bytes
            FileInputStream is = new FileInputStream(uploadFile);

            byte[] buffer = new byte[1024];
            int      length;
            // read returns -1 at end of file, and only the length bytes actually read are written,
            // so a short last chunk is copied exactly.
            while((length = is.read(buffer)) != -1){
                request.write(buffer, 0, length);
            }

            // after final attachment must have boundary with additional “--” 
            request.writeBytes("\r\n");
            // The trailing "--" marks the closing delimiter, telling the server no more parts
            // follow.
            request.writeBytes("--" + wholeBoundary + "--" + "\r\n"); 

            is.close();
            request.flush();
            // Closing the request ends the body before getInputStream, which waits for the
            // server's reply.
            request.close();

            // read responses from HttpURLConnection
            StringBuffer buf = new StringBuffer();
            // For an HTTP error status HttpURLConnection throws an IOException here, which ends in
            // the catch below and a null result.
            InputStream is_ = connection.getInputStream();
            byte[] data = new byte[1024];
            for (int leng = 0; (leng = is_.read(data)) != -1; ) {
                // Each 1 KB chunk is decoded on its own with the platform default charset and
                // appended.
                buf.append(new String(data, 0, leng));
            }

            String respJSON = buf.toString();

            // A reply that is not a JSON object throws JSONException, also caught below.
            return new JSONObject(respJSON);
        }
        catch(Exception e)
        {
            e.printStackTrace();            
        }
        
        // Any failure in the upload or parsing produces null, which onPostExecute reports as a
        // server connection error.
        return null;
    }
    
    @Override
    protected void onPostExecute(JSONObject respJSON)
    {
        // Only tasks from the first constructor have a dialog to dismiss.
        if(flag == 0 && dialog.isShowing()){
            dialog.dismiss();
        }
        
        if(respJSON != null){
            switch(flag){
                case 0:
                    try
                    {
                        // getString throws JSONException when a key is missing, which leads to the
                        // same error dialog as a reply other than "ok".
                        if(respJSON.getString("upload_image").equals("ok")){
                            userFragment.reloadProfile(flagEdit, respJSON.getString("image_file"), respJSON.getString("image_guid"));
                        }
                        else{
                            MyDialogFragment dialog_general = MyDialogFragment.newInstance(3, userFragment.getString(R.string.dialog_error) , 
                                                                                      userFragment.getString(R.string.java_errorServerConnection));
                            dialog_general.show(userFragment.getFragmentManager(), "dialog_general");
                        }
                    }
                    catch (JSONException e)
                    {
                        MyDialogFragment dialog_general = MyDialogFragment.newInstance(3, userFragment.getString(R.string.dialog_error) , 
                                                                                  userFragment.getString(R.string.java_errorServerConnection));
                        dialog_general.show(userFragment.getFragmentManager(), "dialog_general");
                    }
                    break;
                case 2:
                    try
                    {
                        if(respJSON.getString("upload_image").equals("ok")){
                            // Flag 2 reads avatar_file and avatar_guid instead of image_file and
                            // image_guid, passing them in the same argument positions.
                            userFragment.reloadProfile(flagEdit, respJSON.getString("avatar_file"), respJSON.getString("avatar_guid"));
                        }
                        else{
                            MyDialogFragment dialog_general = MyDialogFragment.newInstance(3, userFragment.getString(R.string.dialog_error) , 
                                                                                      userFragment.getString(R.string.java_errorServerConnection));
                            dialog_general.show(userFragment.getFragmentManager(), "dialog_general");
                        }
                    }
                    catch (JSONException e)
                    {
                        MyDialogFragment dialog_general = MyDialogFragment.newInstance(3, userFragment.getString(R.string.dialog_error) , 
                                                                                  userFragment.getString(R.string.java_errorServerConnection));
                        dialog_general.show(userFragment.getFragmentManager(), "dialog_general");
                    }
                    break;
            }
        }
        else{
            // Reached when doInBackground returned null because of a network, file or parse
            // failure.
            MyDialogFragment dialog_general = MyDialogFragment.newInstance(3, userFragment.getString(R.string.dialog_error) , 
                                                                           userFragment.getString(R.string.java_errorServerConnection));
            dialog_general.show(userFragment.getFragmentManager(), "dialog_general");
        }
    }
}
