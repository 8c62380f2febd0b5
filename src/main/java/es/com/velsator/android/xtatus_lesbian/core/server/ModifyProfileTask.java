/*
 * Posts a profile change to the server for one of four callers and routes the JSON reply back to
 * that caller. Each constructor records its caller and sets flag: 0 for UserFragment, 1 for
 * NewAccount, 2 for Home, 3 for ModifyPasswordFragment. onPostExecute switches on flag and uses
 * only that caller's field; the other caller fields stay null. The request body is chosen
 * separately by flagEdit: 34 and 35 send only userGUID, and any other value sends userGUID,
 * fieldKey and fieldValue from params[1] to params[3]. A null result, from any exception, shows a
 * connection error through the caller's fragment manager.
 */
package es.com.velsator.android.xtatus_lesbian.core.server;

import android.os.AsyncTask;

import es.com.velsator.android.xtatus_lesbian.core.R;
import es.com.velsator.android.xtatus_lesbian.core.activities.Home;
import es.com.velsator.android.xtatus_lesbian.core.activities.NewAccount;
import es.com.velsator.android.xtatus_lesbian.core.auxiliar.MyDialogFragment;
import es.com.velsator.android.xtatus_lesbian.core.fragments.AdvancedSearchParamsFragment;
import es.com.velsator.android.xtatus_lesbian.core.fragments.ModifyPasswordFragment;
import es.com.velsator.android.xtatus_lesbian.core.fragments.NotificationFragment;
import es.com.velsator.android.xtatus_lesbian.core.fragments.UserFragment;
import es.com.velsator.android.xtatus_lesbian.core.fragments.XtatersAroundFragment;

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

public class ModifyProfileTask extends AsyncTask<String, Void, JSONObject> {
	//Variables globales
	private static final String LOGTAG="LogsAndroid";
	
	private AdvancedSearchParamsFragment advancedSearchFragment;
	private XtatersAroundFragment fragmentXtatersCerca;
	private NotificationFragment notificationFragment;
	private UserFragment userFragment;
	private NewAccount newAccount;
	private Home home;
	private ModifyPasswordFragment modifyPasswordFragment;
	/**
	 * flag selects the caller branch. flagEdit is the field key that picks both the request shape
	 * and the reply key. field is stored only by the NewAccount constructor. newField is the value
	 * handed back to reloadProfile.
	 */
	private int flag,flagEdit,field;
	private String newField;
	
	
			
	/**
	 * When the server answers "ok", newField and the key are passed to reloadProfile.
	 */
	public ModifyProfileTask(UserFragment userFragment, int flagFieldKey, String newFieldValue){
		this.userFragment=userFragment;
		this.flagEdit=flagFieldKey;
		this.newField=newFieldValue;
		this.flag=0;		
	}//ModifyProfileTask
	
	/**
	 * flagEdit keeps its default of 0 here, so this path always sends the three-field body. A
	 * non-null reply produces no UI action for this caller.
	 */
	public ModifyProfileTask(NewAccount newAccount, int flagCompletaInfoPerfil){
		this.newAccount=newAccount;
		this.field=flagCompletaInfoPerfil;
		this.flag=1;
	}//ModifyProfileTask
	
	/**
	 * Home passes only the key. Keys 34 and 35 use the single-field body and their own reply keys;
	 * any other key expects set_fieldValue.
	 */
	public ModifyProfileTask(Home home, int flagFieldKey){
		this.home=home;
		this.flagEdit=flagFieldKey;
		this.flag=2;
	}//ModifyProfileTask
	
	/**
	 * flagEdit stays 0, so the request uses the three-field form, with fieldKey taken from
	 * params[2].
	 */
	public ModifyProfileTask(ModifyPasswordFragment modifyPasswordFragment){
		this.modifyPasswordFragment=modifyPasswordFragment;
		this.flag=3;
	}//ModifyProfileTask

	@Override
	protected JSONObject doInBackground(String... params) {
		
		try{
			
            HttpClient httpclient = new DefaultHttpClient();
            HttpPost httppost = new HttpPost(params[0]);

            //Variar el numero de parametrtos de pasar depende del tipo de accion a realizar

        if(flagEdit == 34 || flagEdit == 35){
                //Usuario offline / online: solo se envia el usuario
                List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(1);
                // For keys 34 and 35 only params[1] is read, so these calls need just the URL and
                // one value.
                nameValuePairs.add(new BasicNameValuePair("userGUID",params[1]));
                httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs,"UTF-8")); 
        }else{
                /* Add your data */
                List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(3);
                // Every other key reads params[1] to params[3]. With fewer entries this throws,
                // and the task returns null.
                nameValuePairs.add(new BasicNameValuePair("userGUID",params[1]));
                nameValuePairs.add(new BasicNameValuePair("fieldKey",params[2]));
                nameValuePairs.add(new BasicNameValuePair("fieldValue",params[3]));
                httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs,"UTF-8")); 
        }
            
            /* Execute HTTP Post Request */
            HttpResponse resp = httpclient.execute(httppost);	
            String respStr = EntityUtils.toString(resp.getEntity());
            // A body that is not a JSON object throws JSONException here. It is caught like a
            // network error and gives null.
            return new JSONObject(respStr);
            
	  }catch(Exception e){
		  e.printStackTrace();
        	
	        return null;
        }
	}//doInBackground
	
	@Override
	protected void onPostExecute(JSONObject respJSON) {
			
		if(respJSON != null){
			switch(flag){
			case 0:
				try {
					
					// A missing set_fieldValue key throws JSONException, which shows the
					// connection error text rather than error_general.
					if(respJSON.getString("set_fieldValue").equals("ok")){
						userFragment.reloadProfile(flagEdit, newField, null);	
					}else{
						MyDialogFragment dialog_general = MyDialogFragment.newInstance(3,userFragment.getString(R.string.dialog_error),userFragment.getString(R.string.error_general) );
						dialog_general.show(userFragment.getFragmentManager(), "dialog_general");
					}
				} catch (JSONException e) {
					MyDialogFragment dialog_general = MyDialogFragment.newInstance(3,userFragment.getString(R.string.dialog_error),userFragment.getString(R.string.java_errorServerConnection) );
					dialog_general.show(userFragment.getFragmentManager(), "dialog_general");
				}
			break;
		
			// NewAccount gets no feedback on a reply; it is told only about a null result.
			case 1:

			break;
			
			case 2:

				try {

					// The reply key follows flagEdit: set_offlineUser for 34, set_onlineUser for
					// 35 and set_fieldValue otherwise. A successful status change shows nothing.
					switch(flagEdit){
					case 34:
						if(!respJSON.getString("set_offlineUser").equals("ok")){
							MyDialogFragment dialog_general = MyDialogFragment.newInstance(3,home.getString(R.string.dialog_error),home.getString(R.string.error_general) );
							dialog_general.show(home.getSupportFragmentManager(), "dialog_general");
						}
					break;
					case 35:
						if(!respJSON.getString("set_onlineUser").equals("ok")){
							MyDialogFragment dialog_general = MyDialogFragment.newInstance(3,home.getString(R.string.dialog_error),home.getString(R.string.error_general) );
							dialog_general.show(home.getSupportFragmentManager(), "dialog_general");
						}
					break;
					default:
						// On success, key 31 calls actualiceXtaters and key 36 calls actualiceVip.
						// Other keys succeed silently.
						if(!respJSON.getString("set_fieldValue").equals("ok")){
							MyDialogFragment dialog_general = MyDialogFragment.newInstance(3,home.getString(R.string.dialog_error),home.getString(R.string.error_general) );
							dialog_general.show(home.getSupportFragmentManager(), "dialog_general");
						}else{
							//Se cambio el alcance de busqueda de Xtaters y se debe actualizar en las busquedas
							if(flagEdit==31)
								home.actualiceXtaters();					
							if(flagEdit==36)
								home.actualiceVip();
						}
					break;
					}
						
				} catch (JSONException e) {

					MyDialogFragment dialog_general = MyDialogFragment.newInstance(3,home.getString(R.string.dialog_error),home.getString(R.string.java_errorServerConnection) );
					dialog_general.show(home.getSupportFragmentManager(), "dialog_general");
				}	
			
			break;
			
			case 3:
				try {
					// Unlike case 0, a non-ok reply here shows the connection error text, not
					// error_general.
					if(respJSON.getString("set_fieldValue").equals("ok"))
						//Metodo para cambiar la contraseña en la pantalla de mi usuario
						modifyPasswordFragment.modifyPassword();
					else{
						MyDialogFragment dialog_general = MyDialogFragment.newInstance(3,modifyPasswordFragment.getString(R.string.dialog_error),modifyPasswordFragment.getString(R.string.java_errorServerConnection) );
						dialog_general.show(modifyPasswordFragment.getFragmentManager(), "dialog_general");
					}
				} catch (JSONException e) {
					MyDialogFragment dialog_general = MyDialogFragment.newInstance(3,modifyPasswordFragment.getString(R.string.dialog_error),modifyPasswordFragment.getString(R.string.java_errorServerConnection) );
					dialog_general.show(modifyPasswordFragment.getFragmentManager(), "dialog_general");
				}
			break;
			
			}
		}else{
			// Each case shows the dialog through its own caller's fragment manager. dialog_general
			// is declared in case 0 and reused by the later cases, because all cases of a switch
			// share one scope.
			switch(flag){
			case 0:
				MyDialogFragment dialog_general = MyDialogFragment.newInstance(3,userFragment.getString(R.string.dialog_error),userFragment.getString(R.string.java_errorServerConnection) );
				dialog_general.show(userFragment.getFragmentManager(), "dialog_general");
			break;
		
			case 1:
				dialog_general = MyDialogFragment.newInstance(3,newAccount.getString(R.string.dialog_error),newAccount.getString(R.string.java_errorServerConnection) );
				dialog_general.show(newAccount.getSupportFragmentManager(), "dialog_general");
			break;
			
			case 2:
				dialog_general = MyDialogFragment.newInstance(3,home.getString(R.string.dialog_error),home.getString(R.string.java_errorServerConnection) );
				dialog_general.show(home.getSupportFragmentManager(), "dialog_general");
			
			break;
	
			case 3:
				dialog_general = MyDialogFragment.newInstance(3,modifyPasswordFragment.getString(R.string.dialog_error),modifyPasswordFragment.getString(R.string.java_errorServerConnection) );
				dialog_general.show(modifyPasswordFragment.getFragmentManager(), "dialog_general");
			break;
			}
		}//if
		
	}//onPostExecute	

}//ModifyProfileTask
