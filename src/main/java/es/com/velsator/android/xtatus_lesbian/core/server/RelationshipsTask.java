/*
 * Sends one form-encoded POST on a background thread and, back on the UI thread, turns the JSON
 * reply into a call on the fragment that created the task. Each constructor stores one fragment
 * and sets flag to its own value from 0 to 5. That value picks both the form fields built in
 * doInBackground and the reply key checked in onPostExecute. When the key's value is "ok", the
 * fragment refreshes or updates the relationship; any other value, a missing key or a failed
 * request shows an error dialog instead.
 */
package es.com.velsator.android.xtatus_lesbian.core.server;

import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.widget.Button;

import es.com.velsator.android.xtatus_lesbian.core.R;
import es.com.velsator.android.xtatus_lesbian.core.auxiliar.MyDialogFragment;
import es.com.velsator.android.xtatus_lesbian.core.fragments.ListILikeFragment;
import es.com.velsator.android.xtatus_lesbian.core.fragments.ListNotificationsFragment;
import es.com.velsator.android.xtatus_lesbian.core.fragments.PlayProfileFragment;
import es.com.velsator.android.xtatus_lesbian.core.fragments.TheyFragment;
import es.com.velsator.android.xtatus_lesbian.core.responseServer.UserProfile;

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

public class RelationshipsTask extends AsyncTask<String, Void, JSONObject> {

	/**
	 * flag records which constructor ran and drives both switches below; flagSocial picks the
	 * sub-action for flags 0 and 4, which both serve TheyFragment.
	 */
	private int flag, flagSocial, checkBlock, checkFollow;
	
	private Button btn_dennounce;
	private ListILikeFragment listILikeFragment;
	private ListNotificationsFragment listNotificationsFragment;
	private TheyFragment theyFragment;
	private PlayProfileFragment playProfileFragment;
	private UserProfile myProfile;
	/**
	 * The constructor copies the caller's elements into this list, so adding to or removing from
	 * the caller's list afterwards does not change what reloadList receives.
	 */
	private ArrayList<UserProfile> selectedUser = new ArrayList<UserProfile>();
	/**
	 * Created only by the flag 5 constructor and null for every other flag, so only flag 5 paths
	 * may touch it.
	 */
	private ProgressDialog dialog;
	private String notificationGUID;
	private static final String LOGTAG = "LogsAndroid";  

	/**
	 * Flag 1: the reply key is set_notLikeUser, and success reloads the list with the stored
	 * users.
	 */
	public RelationshipsTask(ListILikeFragment listILikeFragment, ArrayList<UserProfile> selectedUser) {
		this.listILikeFragment = listILikeFragment;
		this.selectedUser.addAll(selectedUser);
		flag = 1;
	}

	/**
	 * Flag 2: sends a single name/value pair and expects set_notificationReaded.
	 */
	public RelationshipsTask(ListNotificationsFragment listNotificationsFragment, UserProfile myProfile) {
		this.listNotificationsFragment = listNotificationsFragment;
		this.myProfile = myProfile;
		flag = 2;
	}

	/**
	 * myFlag is not read; the extra argument only selects this overload and so flag 3, which sends
	 * three pairs.
	 */
	public RelationshipsTask(ListNotificationsFragment listNotificationsFragment, UserProfile myProfile, int myFlag) {
		this.listNotificationsFragment = listNotificationsFragment;
		this.myProfile = myProfile;
		flag = 3;
	}

	/**
	 * Flag 0: flagSocial 1, 2 or 5 chooses which reply key is checked.
	 */
	public RelationshipsTask(TheyFragment theyFragment, int flag_social) {
		this.theyFragment = theyFragment;
		flagSocial = flag_social;
		flag = 0;
	}
	
	/**
	 * Flag 4 differs from flag 0 by keeping the button, which is passed to changeRelationships
	 * after a block or unblock succeeds.
	 */
	public RelationshipsTask(TheyFragment theyFragment, int flag_social, Button btn_dennounce) {
		this.theyFragment = theyFragment;
		flagSocial = flag_social;
		this.btn_dennounce = btn_dennounce;
		flag = 4;
	}
	
	/**
	 * The progress dialog is built from the fragment's activity here, when the task is
	 * constructed, and is shown later in onPreExecute.
	 */
	public RelationshipsTask(PlayProfileFragment playProfileFragment) {
		this.playProfileFragment = playProfileFragment;
		dialog = new ProgressDialog(playProfileFragment.getActivity());
		flag = 5;
	}

	@Override
	protected void onPreExecute() {
		// The guard is required because dialog exists only for flag 5.
		if (flag == 5) {
			dialog.setMessage(playProfileFragment.getString(R.string.progressDialog_loading));
			dialog.show();
		}
	}

	@Override
	protected JSONObject doInBackground(String... params) {
		String respStr;
		JSONObject respJSON = null;

		try {
			HttpClient httpclient = new DefaultHttpClient();
			// params[0] is always the target URL, whatever the flag.
			HttpPost httppost = new HttpPost(params[0]);
			List<NameValuePair> nameValuePairs = null;
			switch (flag) {			
			// Needs three params, e.g. execute(url, "k", "v") posts k=v.
			case 2:
				nameValuePairs = new ArrayList<NameValuePair>(1);
				nameValuePairs.add(new BasicNameValuePair(params[1], params[2]));
				break;
			// Needs six params: URL, the userGUID value, then two name/value pairs, e.g. (url,
			// "u1", "a", "1", "b", "2") posts userGUID=u1&a=1&b=2.
			case 3:
				nameValuePairs = new ArrayList<NameValuePair>(3);
				nameValuePairs.add(new BasicNameValuePair("userGUID", params[1]));
				nameValuePairs.add(new BasicNameValuePair(params[2], params[3]));
				nameValuePairs.add(new BasicNameValuePair(params[4], params[5]));
				break;
			// Flags 0, 1, 4 and 5 need four params: URL, userGUID value, then one name/value pair,
			// e.g. (url, "u1", "k", "v") posts userGUID=u1&k=v.
			default:
				nameValuePairs = new ArrayList<NameValuePair>(1);
				nameValuePairs.add(new BasicNameValuePair("userGUID", params[1]));
				nameValuePairs.add(new BasicNameValuePair(params[2], params[3]));
			}
			// The pairs are sent as an application/x-www-form-urlencoded body.
			httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs));
			HttpResponse resp = httpclient.execute(httppost);
			respStr = EntityUtils.toString(resp.getEntity());
			// A body that is not a JSON object throws JSONException here, which the catch below
			// absorbs.
			respJSON = new JSONObject(respStr);
		} catch (Exception e) {
			// Any failure, including too few params, network errors or bad JSON, leaves respJSON
			// null, and onPostExecute reports that as a server connection error.
			e.printStackTrace();
		}
		return respJSON;
	}

	@Override
	protected void onPostExecute(JSONObject respJSON) {
		// A null reply means the request or the parse failed; that case is handled in the else
		// branch.
		if (respJSON != null) {
			switch (flag) {			
			// getString throws JSONException when the key is absent, so a reply without the
			// expected key shows the connection error text, not the general error.
			case 1: try {	
						if (respJSON.getString("set_notLikeUser").equals("ok")){
							// On success the list is reloaded with the copy taken in the
							// constructor.
							listILikeFragment.reloadList(selectedUser);
							
						} else {
							MyDialogFragment dialog_general = MyDialogFragment.newInstance(3, listILikeFragment.getString(R.string.dialog_error), listILikeFragment.getString(R.string.error_general));
							dialog_general.show(listILikeFragment.getFragmentManager(), "dialog_general");
						}
					} catch (JSONException e) {
						MyDialogFragment dialog_general = MyDialogFragment.newInstance(3, listILikeFragment.getString(R.string.dialog_error), listILikeFragment.getString(R.string.java_errorServerConnection));
					    dialog_general.show(listILikeFragment.getFragmentManager(), "dialog_general");
					}
					break;
			case 2:	try {
						if (respJSON.getString("set_notificationReaded").equals("ok")){
									// On success the notification list reloads for the stored
									// profile.
									listNotificationsFragment.reloadList(myProfile, listNotificationsFragment);
						} else {
							MyDialogFragment dialog_general = MyDialogFragment.newInstance(3, listNotificationsFragment.getString(R.string.dialog_error), listNotificationsFragment.getString(R.string.error_general));
							dialog_general.show(listNotificationsFragment.getFragmentManager(), "dialog_general");
						}
					} catch (JSONException e) {
						MyDialogFragment dialog_general = MyDialogFragment.newInstance(3, listNotificationsFragment.getString(R.string.dialog_error), listNotificationsFragment.getString(R.string.java_errorServerConnection));
					    dialog_general.show(listNotificationsFragment.getFragmentManager(), "dialog_general");
					}
					break;
			
			// The same flag covers two replies: set_authUser is tried first, and only if it is
			// missing is set_deauthUser read.
			case 3:	try {
						if (respJSON.getString("set_authUser").equals("ok")){
							listNotificationsFragment.reloadList(myProfile, listNotificationsFragment);
						} else {
							MyDialogFragment dialog_general = MyDialogFragment.newInstance(3, listNotificationsFragment.getString(R.string.dialog_error), listNotificationsFragment.getString(R.string.error_general));
							dialog_general.show(listNotificationsFragment.getFragmentManager(), "dialog_general");
						}
					} catch (JSONException e) {
						// Reached only when set_authUser is absent; if set_deauthUser is absent
						// too, the connection error dialog follows.
						try {
							if (respJSON.getString("set_deauthUser").equals("ok")){
								listNotificationsFragment.reloadList(myProfile, listNotificationsFragment);
							} else {
								MyDialogFragment dialog_general = MyDialogFragment.newInstance(3, listNotificationsFragment.getString(R.string.dialog_error), listNotificationsFragment.getString(R.string.error_general));
								dialog_general.show(listNotificationsFragment.getFragmentManager(), "dialog_general");
							}
						} catch (JSONException e2) {
							MyDialogFragment dialog_general = MyDialogFragment.newInstance(3, listNotificationsFragment.getString(R.string.dialog_error), listNotificationsFragment.getString(R.string.java_errorServerConnection));
						    dialog_general.show(listNotificationsFragment.getFragmentManager(), "dialog_general");
						}
					}
					break;
			// flagSocial 3 handles an unblock reply and 4 a block reply; any other value leaves
			// the screen unchanged and shows no dialog.
			case 4: switch (flagSocial) {
						case 3:	try {	
									if (respJSON.getString("set_unblockUser").equals("ok")){
										// The relationship code passed matches flagSocial,
										// together with the stored button.
										theyFragment.changeRelationships(3, btn_dennounce);
									} else {
										MyDialogFragment dialog_general = MyDialogFragment.newInstance(3, theyFragment.getString(R.string.dialog_error), theyFragment.getString(R.string.error_general));
										dialog_general.show(theyFragment.getFragmentManager(), "dialog_general");
									}
								} catch (JSONException e) {
									MyDialogFragment dialog_general = MyDialogFragment.newInstance(3, theyFragment.getString(R.string.dialog_error), theyFragment.getString(R.string.java_errorServerConnection));
								    dialog_general.show(theyFragment.getFragmentManager(), "dialog_general");
								}
								break;
						case 4:	try {	
									if (respJSON.getString("set_blockUser").equals("ok")){
										theyFragment.changeRelationships(4, btn_dennounce);
									} else {
										MyDialogFragment dialog_general = MyDialogFragment.newInstance(3, theyFragment.getString(R.string.dialog_error), theyFragment.getString(R.string.error_general));
										dialog_general.show(theyFragment.getFragmentManager(), "dialog_general");
									}
								} catch (JSONException e) {
									MyDialogFragment dialog_general = MyDialogFragment.newInstance(3, theyFragment.getString(R.string.dialog_error), theyFragment.getString(R.string.java_errorServerConnection));
								    dialog_general.show(theyFragment.getFragmentManager(), "dialog_general");
								}
								break;
					}
					break;
					
			// The spinner is dismissed before the reply is examined so it never stays up under an
			// error dialog; isShowing avoids dismissing one already gone.
			case 5: if (dialog.isShowing())
						dialog.dismiss();
					try {	
						if (respJSON.getString("set_likeUser").equals("ok")){
							// On a successful like the profile menu is rebuilt.
							playProfileFragment.reloadMenu();
						} else {
							MyDialogFragment dialog_general = MyDialogFragment.newInstance(3, playProfileFragment.getString(R.string.dialog_error), playProfileFragment.getString(R.string.error_general));
							dialog_general.show(playProfileFragment.getFragmentManager(), "dialog_general");
						}
					} catch (JSONException e) {
						MyDialogFragment dialog_general = MyDialogFragment.newInstance(3, playProfileFragment.getString(R.string.dialog_error), playProfileFragment.getString(R.string.java_errorServerConnection));
					    dialog_general.show(playProfileFragment.getFragmentManager(), "dialog_general");
					}
					break;
									
			// flagSocial 1 is an unlike, 2 a like and 5 an authorization request; any other value
			// gives no feedback at all.
			case 0: switch (flagSocial) {
						case 1: try {
									if (respJSON.getString("set_notLikeUser").equals("ok")){
										theyFragment.changeRelationships(1);
									} else {
										MyDialogFragment dialog_general = MyDialogFragment.newInstance(3, theyFragment.getString(R.string.dialog_error), theyFragment.getString(R.string.error_general));
										dialog_general.show(theyFragment.getFragmentManager(), "dialog_general");
									}
								} catch (JSONException e) {
									MyDialogFragment dialog_general = MyDialogFragment.newInstance(3, theyFragment.getString(R.string.dialog_error), theyFragment.getString(R.string.java_errorServerConnection));
								    dialog_general.show(theyFragment.getFragmentManager(), "dialog_general");
								}
								break;
						case 2: try {	
									if (respJSON.getString("set_likeUser").equals("ok")){
										theyFragment.changeRelationships(2);
									} else {
										MyDialogFragment dialog_general = MyDialogFragment.newInstance(3, theyFragment.getString(R.string.dialog_error), theyFragment.getString(R.string.error_general));
										dialog_general.show(theyFragment.getFragmentManager(), "dialog_general");
									}
								} catch (JSONException e) {
									MyDialogFragment dialog_general = MyDialogFragment.newInstance(3, theyFragment.getString(R.string.dialog_error), theyFragment.getString(R.string.java_errorServerConnection));
								    dialog_general.show(theyFragment.getFragmentManager(), "dialog_general");
								}
								break;
						case 5: try {	
									// "ok" means the request was accepted, and the fragment
									// confirms the action to the user.
									if (respJSON.getString("request_authUser").equals("ok")){
											theyFragment.confirmAction();
									} else {
										// The && short-circuits, so error_type is read only when
										// the value is "error"; if that field is missing, getInt
										// throws and the connection error dialog is shown.
										if (respJSON.getString("request_authUser").equals("error")
												&& respJSON.getInt("error_type") == 13){
											// For error_type 13 the server's own error_desc text
											// is shown under the notification title instead of a
											// generic error.
											MyDialogFragment dialog_general = MyDialogFragment.newInstance(3, theyFragment.getString(R.string.dialog_notification), respJSON.getString("error_desc"));
											dialog_general.show(theyFragment.getFragmentManager(), "dialog_general");
										} else {
											// Any other non-ok reply gets the generic
											// request-error message.
											MyDialogFragment dialog_general = MyDialogFragment.newInstance(3, theyFragment.getString(R.string.dialog_error), theyFragment.getString(R.string.dialog_requestError));
											dialog_general.show(theyFragment.getFragmentManager(), "dialog_general");
										}
									}
								} catch (JSONException e) {
									MyDialogFragment dialog_general = MyDialogFragment.newInstance(3, theyFragment.getString(R.string.dialog_error), theyFragment.getString(R.string.java_errorServerConnection));
								    dialog_general.show(theyFragment.getFragmentManager(), "dialog_general");
								}
								break;
					}
					break;		
			}
		} else {
			// With no reply, every flag shows the same connection error, each on its own
			// fragment's FragmentManager.
			switch (flag) {			
			case 1: 
					MyDialogFragment dialog_general = MyDialogFragment.newInstance(3, listILikeFragment.getString(R.string.dialog_error), listILikeFragment.getString(R.string.java_errorServerConnection));
				    dialog_general.show(listILikeFragment.getFragmentManager(), "dialog_general");
					break;
					
			case 2:	MyDialogFragment dialog_general1 = MyDialogFragment.newInstance(3, listNotificationsFragment.getString(R.string.dialog_error), listNotificationsFragment.getString(R.string.java_errorServerConnection));
					dialog_general1.show(listNotificationsFragment.getFragmentManager(), "dialog_general");
					break;
					
			case 3:	MyDialogFragment dialog_general2 = MyDialogFragment.newInstance(3, listNotificationsFragment.getString(R.string.dialog_error), listNotificationsFragment.getString(R.string.java_errorServerConnection));
					dialog_general2.show(listNotificationsFragment.getFragmentManager(), "dialog_general");
					break;
					
			case 0: MyDialogFragment dialog_general4 = MyDialogFragment.newInstance(3, theyFragment.getString(R.string.dialog_error), theyFragment.getString(R.string.java_errorServerConnection));
					dialog_general4.show(theyFragment.getFragmentManager(), "dialog_general");
					break;
			
			case 4: MyDialogFragment dialog_general5 = MyDialogFragment.newInstance(3, theyFragment.getString(R.string.dialog_error), theyFragment.getString(R.string.java_errorServerConnection));
					dialog_general5.show(theyFragment.getFragmentManager(), "dialog_general");
					break;
					
			// Flag 5 must dismiss its progress dialog here too, or the spinner would remain behind
			// the error dialog.
			case 5: if (dialog.isShowing())
						dialog.dismiss();
					MyDialogFragment dialog_general6 = MyDialogFragment.newInstance(3, playProfileFragment.getString(R.string.dialog_error), playProfileFragment.getString(R.string.java_errorServerConnection));
					dialog_general6.show(playProfileFragment.getFragmentManager(), "dialog_general");
					break;			
			}
		}
	}
}
