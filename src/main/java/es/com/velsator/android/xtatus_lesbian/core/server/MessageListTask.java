/*
 * Fetches a list of messages for TheyFragment with a form POST and shows a progress dialog while
 * the request runs. The constructor always sets flag to 1, so onPreExecute always shows the
 * dialog. onPostExecute always dismisses it, then either refreshes the fragment's message table or
 * shows a connection error. doInBackground streams the reply straight into Gson rather than
 * reading it into a string first. A null result covers every exception and also a reply whose
 * status field is not "ok".
 */
package es.com.velsator.android.xtatus_lesbian.core.server;

import android.app.ProgressDialog;
import android.os.AsyncTask;

import com.google.gson.Gson;

import es.com.velsator.android.xtatus_lesbian.core.R;
import es.com.velsator.android.xtatus_lesbian.core.auxiliar.MyDialogFragment;
import es.com.velsator.android.xtatus_lesbian.core.fragments.TheyFragment;
import es.com.velsator.android.xtatus_lesbian.core.responseServer.ListMessagesBetween;
import es.com.velsator.android.xtatus_lesbian.core.responseServer.Message;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;

public class MessageListTask extends AsyncTask<String, Void, ArrayList<Message>> {

	//Variables globales
	private static final String LOGTAG="LogsAndroid";
	private TheyFragment theyFragment;
    private ProgressDialog dialog;
    private int flag;
	
	/**
	 * The ProgressDialog is built here from the fragment's activity, so the task must be created
	 * while the fragment can supply that context.
	 */
	public MessageListTask(TheyFragment aFragment){
		
		this.theyFragment=aFragment;
		dialog = new ProgressDialog(theyFragment.getActivity());
		this.flag=1;		
		
	}//MessageListTask
	
	@Override
    protected void onPreExecute() {
    	
		switch(flag){
    	case 1:
   	      dialog.setMessage(theyFragment.getString(R.string.progressDialog_loading));
   	      dialog.show();    	
    	break;
    	}
    	
    }//onPreExecute

	@Override
	protected ArrayList<Message> doInBackground(String... params) {
	    
	    ArrayList<Message> list = null;
		
		try{
			
            HttpClient httpclient = new DefaultHttpClient();
            HttpPost httppost = new HttpPost(params[0]);

            /* Add your data */
            List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(3);
	        // params holds the URL followed by three name/value pairs: params[1]=params[2],
	        // params[3]=params[4] and params[5]=params[6]. With fewer than seven entries this
	        // throws ArrayIndexOutOfBoundsException, which the catch turns into a null result.
	        nameValuePairs.add(new BasicNameValuePair(params[1], params[2]));
	        nameValuePairs.add(new BasicNameValuePair(params[3], params[4]));
	        nameValuePairs.add(new BasicNameValuePair(params[5], params[6]));
            httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs, "UTF-8"));
            
            /* Execute HTTP Post Request */
            HttpResponse resp = httpclient.execute(httppost);	
            
            HttpEntity getResponseEntity = resp.getEntity();
            InputStream source = getResponseEntity.getContent();
            Gson gson = new Gson();
            Reader reader = new InputStreamReader(source);
            // Gson maps the JSON onto ListMessagesBetween by field name. If get_listMessages is
            // anything but "ok", list stays null and the UI shows the same error as a network
            // failure. If that field is missing, equals throws NullPointerException, which the
            // catch also turns into null.
            ListMessagesBetween listMessagesBetween = gson.fromJson(reader, ListMessagesBetween.class);
            if(listMessagesBetween.get_listMessages.equals("ok"))
            	list = listMessagesBetween.message_list;
            
	        return list;
	        
		}catch(Exception e){
        	e.printStackTrace();
        	return null;
        }
		
	}//doInBackground

	@Override
	protected void onPostExecute(ArrayList<Message> results) {
		
		// Both branches dismiss the progress dialog first, so it never stays on top of the
		// refreshed table or the error dialog.
		if(results != null){
			switch(flag){
			case 1:
				if (dialog.isShowing()) 
					dialog.dismiss();
				theyFragment.refreshTableMessages(results);
			break;
			}
		}else{
			if (dialog.isShowing()) 
				dialog.dismiss();
			MyDialogFragment dialog_general = MyDialogFragment.newInstance(3,theyFragment.getString(R.string.dialog_error),theyFragment.getString(R.string.java_errorServerConnection) );
			dialog_general.show(theyFragment.getFragmentManager(), "dialog_general");
		}//else
		
	}//onPostExecute
	
}//MessageListTask
