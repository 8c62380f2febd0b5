/*
 * Fetches the list of selectable titles for one profile field and hands the JSON back to whichever
 * screen asked for it. The two constructors store either a UserFragment or an
 * AdvancedSearchParamsFragment and set flag to 0 or 1. onPostExecute switches on that flag to pick
 * both the callback and the fragment used for the error dialog. The selection mode, the target
 * TextView and the edit-profile flag are passed through unchanged to getTitles. doInBackground
 * posts userGUID and fieldKey to params[0] and returns null on any failure.
 */
package es.com.velsator.android.xtatus_lesbian.core.server;

import android.os.AsyncTask;
import android.widget.TextView;

import es.com.velsator.android.xtatus_lesbian.core.R;
import es.com.velsator.android.xtatus_lesbian.core.auxiliar.MyDialogFragment;
import es.com.velsator.android.xtatus_lesbian.core.fragments.AdvancedSearchParamsFragment;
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
import org.json.JSONObject;

public class GetTitlesProfileTask  extends AsyncTask<String, Void,  JSONObject> {
	private final static String LOGTAG = "LogsAndroid";
	private UserFragment userFragment;
	private AdvancedSearchParamsFragment advancedSearchFragment;
	private String selectedItem;
	private List<Integer> list;
	private TextView tv_data;
	/**
	 * flag records which constructor ran: 0 for the UserFragment path, 1 for the advanced-search
	 * path. Only the matching fragment field is set, and the other stays null.
	 */
	private int item,flag,flagEditProfile,myFlag;
	private int multipleSelection;
	
	public GetTitlesProfileTask(UserFragment userFragment, int multipleSelection, TextView tv_data, int flagEditProfile, String selectedItem){
		this.userFragment = userFragment;
		this.multipleSelection = multipleSelection;
		this.tv_data = tv_data;
		this.flagEditProfile = flagEditProfile;
		this.selectedItem = selectedItem;
		this.flag = 0;
	}
	
	/**
	 * This variant takes no selectedItem, so that field stays null and its getTitles call takes
	 * one argument fewer.
	 */
	public GetTitlesProfileTask(AdvancedSearchParamsFragment advancedSearchFragment,int multipleSelection, TextView tv_data, int flagEditProfile){
		this.advancedSearchFragment = advancedSearchFragment;
		this.multipleSelection = multipleSelection;
		this.tv_data = tv_data;
		this.flagEditProfile = flagEditProfile;
		this.flag = 1;
	}
	
	@Override
	protected JSONObject doInBackground(String... params) {
		JSONObject result;
		String respStr;
		HttpClient httpclient;
		HttpPost httppost;
		HttpResponse resp;
		List<NameValuePair> nameValuePairs;
		
		try{
			httpclient = new DefaultHttpClient();
			httppost = new HttpPost(params[0]); 
			nameValuePairs = new ArrayList<NameValuePair>(1);
			// params[1] and params[2] become userGUID and fieldKey. A missing entry throws inside
			// the try and yields null.
			nameValuePairs.add(new BasicNameValuePair("userGUID",params[1]));
			nameValuePairs.add(new BasicNameValuePair("fieldKey",params[2]));
			httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs));
			resp = httpclient.execute(httppost);
			respStr = EntityUtils.toString(resp.getEntity());
			result = new JSONObject(respStr);
		}
		catch(Exception e){
			e.printStackTrace();
			result = null;
		}
		
		return(result);
	}
	
	@Override
	protected void onPostExecute(JSONObject respJSON)
	{
		
		// Any non-null JSON is forwarded without checking a status key, so the callee must judge
		// its content.
		if (respJSON != null){
			switch (this.flag){
				case 0:
					userFragment.getTitles(respJSON,multipleSelection,tv_data,flagEditProfile,selectedItem);
					break;
				case 1:
					advancedSearchFragment.getTitles(respJSON, multipleSelection, tv_data, flagEditProfile);
					break;
			}
		}
		else{
			// The error dialog comes from the same fragment that made the request, using its
			// string resources and its fragment manager.
			switch(flag){
				case 0:{
						MyDialogFragment dialog_general = MyDialogFragment.newInstance(3,userFragment.getString(R.string.dialog_error), userFragment.getString(R.string.java_errorServerConnection));
						dialog_general.show(userFragment.getFragmentManager(), "dialog_general");
						break;
					}
				case 1:{
					MyDialogFragment dialog_general = MyDialogFragment.newInstance(3,advancedSearchFragment.getString(R.string.dialog_error), advancedSearchFragment.getString(R.string.java_errorServerConnection));
					dialog_general.show(advancedSearchFragment.getFragmentManager(), "dialog_general");
					break;
				}
			}
		}
	}
}
