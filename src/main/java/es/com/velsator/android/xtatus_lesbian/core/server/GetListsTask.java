/*
 * Posts form fields to a server URL off the UI thread, parses the JSON reply with Gson, and hands
 * the resulting list of UserProfile objects to the screen that started the task. Each constructor
 * stores one caller and sets flag to a code from 0 to 9. That code decides, at every later step,
 * which caller supplies strings, which form fields and response class doInBackground uses, and
 * which caller's fillList or error dialog onPostExecute reaches. Only the caller field matching
 * flag is ever assigned, so the others stay null. A null result from doInBackground, whether from
 * an exception or a status other than "ok", makes onPostExecute show an error dialog instead of
 * filling a list.
 */
package es.com.velsator.android.xtatus_lesbian.core.server;

import android.app.ProgressDialog;
import android.os.AsyncTask;

import com.google.gson.Gson;

import es.com.velsator.android.xtatus_lesbian.core.R;
import es.com.velsator.android.xtatus_lesbian.core.activities.Home;
import es.com.velsator.android.xtatus_lesbian.core.auxiliar.MyDialogFragment;
import es.com.velsator.android.xtatus_lesbian.core.fragments.ListAdvancedSearchFragment;
import es.com.velsator.android.xtatus_lesbian.core.fragments.ListAffinityFragment;
import es.com.velsator.android.xtatus_lesbian.core.fragments.ListChatsFragment;
import es.com.velsator.android.xtatus_lesbian.core.fragments.ListILikeFragment;
import es.com.velsator.android.xtatus_lesbian.core.fragments.ListLikeToFragment;
import es.com.velsator.android.xtatus_lesbian.core.fragments.ListMessagesFragment;
import es.com.velsator.android.xtatus_lesbian.core.fragments.ListVisitsFragment;
import es.com.velsator.android.xtatus_lesbian.core.fragments.ListVisitsFragment_All;
import es.com.velsator.android.xtatus_lesbian.core.fragments.ListVisitsFragment_Today;
import es.com.velsator.android.xtatus_lesbian.core.fragments.MenuFragment;
import es.com.velsator.android.xtatus_lesbian.core.responseServer.ListAdvancedSearch;
import es.com.velsator.android.xtatus_lesbian.core.responseServer.ListAffinity;
import es.com.velsator.android.xtatus_lesbian.core.responseServer.ListChatsConversations;
import es.com.velsator.android.xtatus_lesbian.core.responseServer.ListILike;
import es.com.velsator.android.xtatus_lesbian.core.responseServer.ListLikeTo;
import es.com.velsator.android.xtatus_lesbian.core.responseServer.ListMessagesConversations;
import es.com.velsator.android.xtatus_lesbian.core.responseServer.ListVisits;
import es.com.velsator.android.xtatus_lesbian.core.responseServer.UserProfile;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;

public class GetListsTask extends AsyncTask<String, Void, ArrayList<UserProfile>> {

	private static final String LOGTAG = "LogsAndroid";
	/**
	 * Built in the constructor on the caller's activity context, shown in onPreExecute and
	 * dismissed in onPostExecute on both the success and the error paths.
	 */
	private ProgressDialog dialog;
	private Home home;
	/**
	 * Selects the caller and request shape: 0 is Home, and 1 to 9 are the list fragments in
	 * constructor order. No constructor leaves it unset, so the switch statements only ever see
	 * these ten values.
	 */
	private int flag;
	private ListAffinityFragment listAffinityFragment;
	private ListILikeFragment listILikeFragment;
	private ListLikeToFragment listLikeToFragment;
	private ListVisitsFragment listVisitsFragment;
	private ListAdvancedSearchFragment listAdvancedSearchFragment;
	private ListMessagesFragment listMessagesFragment;
	private ListChatsFragment listChatsFragment;
	private ListVisitsFragment_All listVisitsFragment_All;
	private ListVisitsFragment_Today listVisitsFragment_Today;
	private MenuFragment menuFragment;
	private int myFirstCall;
	private int colorMyStatus;
	private int myFlag;

	/* ListAffinity */
	public GetListsTask(ListAffinityFragment listAffinityFragment) {
		this.listAffinityFragment = listAffinityFragment;
		// The dialog takes its context from getActivity(), so the fragment should already be
		// attached to an activity when the task is constructed. The same holds for every fragment
		// constructor below.
		dialog = new ProgressDialog(listAffinityFragment.getActivity());
		flag = 1;
	}

	/* ListILike */
	public GetListsTask(ListILikeFragment listILikeFragment) {
		this.listILikeFragment = listILikeFragment;
		dialog = new ProgressDialog(listILikeFragment.getActivity());
		flag = 2;
	}

	/* ListLikeBy */
	public GetListsTask(ListLikeToFragment listLikeToFragment) {
		this.listLikeToFragment = listLikeToFragment;
		dialog = new ProgressDialog(listLikeToFragment.getActivity());
		flag = 3;
	}

	/* ListVisits */
	public GetListsTask(ListVisitsFragment listVisitsFragment) {
		this.listVisitsFragment = listVisitsFragment;
		dialog = new ProgressDialog(listVisitsFragment.getActivity());
		flag = 4;
	}

	/* ListAdvancedSearch */
	public GetListsTask(ListAdvancedSearchFragment listAdvancedSearchFragment) {
		dialog = new ProgressDialog(listAdvancedSearchFragment.getActivity());
		this.listAdvancedSearchFragment = listAdvancedSearchFragment;
		flag = 5;
	}

	/* ListMessages */
	public GetListsTask(ListMessagesFragment listMessagesfragment) {
		listMessagesFragment = listMessagesfragment;
		dialog = new ProgressDialog(listMessagesfragment.getActivity());
		flag = 6;
	}

	/* ListChats */
	public GetListsTask(ListChatsFragment listChatsfragment) {
		listChatsFragment = listChatsfragment;
		dialog = new ProgressDialog(listChatsfragment.getActivity());
		flag = 7;
	}

	/* listVisitsFragment_All */
	public GetListsTask(ListVisitsFragment_All listVisitsfragmentAll) {
		listVisitsFragment_All = listVisitsfragmentAll;
		dialog = new ProgressDialog(listVisitsfragmentAll.getActivity());
		flag = 8;
	}

	/* listVisitsFragment_Today */
	public GetListsTask(ListVisitsFragment_Today listVisitsfragmentToday) {
		listVisitsFragment_Today = listVisitsfragmentToday;
		dialog = new ProgressDialog(listVisitsfragmentToday.getActivity());
		flag = 9;
	}

	/* ListAdvancedSearch */
	public GetListsTask(Home home) {
		this.home = home;
		// Home is used directly as the dialog context, unlike the fragment constructors, which go
		// through getActivity().
		dialog = new ProgressDialog(home);
		flag = 0;
	}

	/**
	 * Runs on the UI thread before doInBackground. Every branch sets the same loading string and
	 * differs only in whose getString resolves it, so the switch exists just to reach the one
	 * non-null caller field.
	 */
	protected void onPreExecute() {
		// dialog de carga
		switch (flag) {
		case 0:
			dialog.setMessage(home.getString(R.string.progressDialog_loading));
			break;
		case 1:
			dialog.setMessage(listAffinityFragment
					.getString(R.string.progressDialog_loading));
			break;
		case 2:
			dialog.setMessage(listILikeFragment
					.getString(R.string.progressDialog_loading));
			break;
		case 3:
			dialog.setMessage(listLikeToFragment
					.getString(R.string.progressDialog_loading));
			break;
		case 4:
			dialog.setMessage(listVisitsFragment
					.getString(R.string.progressDialog_loading));
			break;
		case 5:
			dialog.setMessage(listAdvancedSearchFragment
					.getString(R.string.progressDialog_loading));
			break;
		case 6:
			dialog.setMessage(listMessagesFragment
					.getString(R.string.progressDialog_loading));
			break;
		case 7:
			dialog.setMessage(listChatsFragment
					.getString(R.string.progressDialog_loading));
			break;
		case 8:
			dialog.setMessage(listVisitsFragment_All
					.getString(R.string.progressDialog_loading));
			break;
		case 9:
			dialog.setMessage(listVisitsFragment_Today
					.getString(R.string.progressDialog_loading));
			break;
		}
		// Shown after the message is set, so the first frame already has its text. A flag with no
		// matching case would still show the dialog, only without a message.
		dialog.show();
	};

	@Override
	protected ArrayList<UserProfile> doInBackground(String... params) {
		InputStream source = null;
		ArrayList<UserProfile> users = null;
		try {
			// params[0] = urlServer
			HttpClient httpclient = new DefaultHttpClient();
			// This shared request object is used by cases 1 to 4 and 6 to 9. Cases 0 and 5 build
			// their own request to the same URL and leave this one unused.
			HttpPost httppost = new HttpPost(params[0]);

			switch (flag) {
			case 0:

				// params[1] = name, params[2] = value, params[3] = userGUID,
				// params[4] = currentOffset
				HttpPost httppost_advancedSearch = new HttpPost(params[0]);
				// The 3 is only an initial capacity hint and does not limit how many pairs the
				// list can hold.
				List<NameValuePair> nameValuePairs_advancedSearch = new ArrayList<NameValuePair>(
						3);
				nameValuePairs_advancedSearch.add(new BasicNameValuePair(
						params[1], params[2]));
				nameValuePairs_advancedSearch.add(new BasicNameValuePair(
						"userGUID", params[3]));
				nameValuePairs_advancedSearch.add(new BasicNameValuePair(
						"currentOffset", params[4]));
				httppost_advancedSearch.setEntity(new UrlEncodedFormEntity(
						nameValuePairs_advancedSearch));
				HttpResponse httpresponse_advancedSearch = httpclient
						.execute(httppost_advancedSearch);
				source = httpresponse_advancedSearch.getEntity().getContent();
				Gson gson_advancedSearch = new Gson();
				// The reader decodes the response bytes with the platform default charset, because
				// no charset is given.
				Reader reader_advanceSearch = new InputStreamReader(source);
				ListAdvancedSearch listAdvancedSearch = gson_advancedSearch
						.fromJson(reader_advanceSearch, ListAdvancedSearch.class);
				// A reply without this status field makes equals throw NullPointerException. An
				// empty body can also leave the parsed object null. The catch below turns either
				// case into a null result and then the error dialog.
				if (listAdvancedSearch.get_searchResults.equals("ok")) {
					users = listAdvancedSearch.users;
				} 
				break;

			case 1:
				// params[1] = name, params[2] = value
				List<NameValuePair> nameValuePairs_affinity = new ArrayList<NameValuePair>(
						1);
				// Sends exactly one caller-named pair. For example, params {url, "userGUID", "g1"}
				// posts userGUID=g1. Any extra params are ignored.
				nameValuePairs_affinity.add(new BasicNameValuePair(params[1],
						params[2]));
				httppost.setEntity(new UrlEncodedFormEntity(
						nameValuePairs_affinity));
				HttpResponse httpresponse_affinity = httpclient
						.execute(httppost);
				source = httpresponse_affinity.getEntity().getContent();
				Gson gson_affinity = new Gson();
				Reader reader_affinity = new InputStreamReader(source);
				ListAffinity listAffinity = gson_affinity.fromJson(reader_affinity,
						ListAffinity.class);
				if (listAffinity.get_listAffinities.equals("ok")) {
					users = listAffinity.users;
				} 
				break;

			case 2:
				// params[1]/params[2] and params[3]/params[4] = name/value pairs
				List<NameValuePair> nameValuePairs_iLike = new ArrayList<NameValuePair>(
						2);
				// Sends two caller-named pairs, so at least five params are needed. Fewer would
				// throw ArrayIndexOutOfBoundsException, which is caught and ends in a null result.
				nameValuePairs_iLike.add(new BasicNameValuePair(params[1],
						params[2]));
				nameValuePairs_iLike.add(new BasicNameValuePair(params[3],
						params[4]));
				httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs_iLike));
				HttpResponse httpresponse_iLike = httpclient.execute(httppost);
				source = httpresponse_iLike.getEntity().getContent();
				Gson gson_iLike = new Gson();
				Reader reader_iLike = new InputStreamReader(source);
				ListILike listILike = gson_iLike.fromJson(reader_iLike,
						ListILike.class);
				if (listILike.get_listILike.equals("ok")) {
					users = listILike.users;
				} 
				break;

			case 3:
				// params[1]/params[2] and params[3]/params[4] = name/value pairs
				List<NameValuePair> nameValuePairs_likeBy = new ArrayList<NameValuePair>(
						2);
				nameValuePairs_likeBy.add(new BasicNameValuePair(params[1],
						params[2]));
				nameValuePairs_likeBy.add(new BasicNameValuePair(params[3],
						params[4]));
				httppost.setEntity(new UrlEncodedFormEntity(
						nameValuePairs_likeBy));
				HttpResponse httpresponse_likeBy = httpclient.execute(httppost);
				source = httpresponse_likeBy.getEntity().getContent();
				Gson gson_likeBy = new Gson();
				Reader reader_likeBy = new InputStreamReader(source);
				ListLikeTo listLikeTo = gson_likeBy.fromJson(reader_likeBy,
						ListLikeTo.class);
				// The status key checked here is get_listLikedBy, even though the response class
				// is ListLikeTo. A reply carrying a different key counts as not "ok".
				if (listLikeTo.get_listLikedBy.equals("ok")) {
					users = listLikeTo.users;
				}
				break;

			case 4:
				// params[1]/params[2] and params[3]/params[4] = name/value pairs
				List<NameValuePair> nameValuePairs_visits = new ArrayList<NameValuePair>(
						2);
				nameValuePairs_visits.add(new BasicNameValuePair(params[1],
						params[2]));
				nameValuePairs_visits.add(new BasicNameValuePair(params[3],
						params[4]));
				httppost.setEntity(new UrlEncodedFormEntity(
						nameValuePairs_visits));
				HttpResponse httpresponse_visits = httpclient.execute(httppost);
				source = httpresponse_visits.getEntity().getContent();
				Gson gson_visits = new Gson();
				Reader reader_visits = new InputStreamReader(source);
				ListVisits listVisits = gson_visits.fromJson(reader_visits,
						ListVisits.class);
				if(listVisits.get_listVisits.equals("ok")){
					users = listVisits.users;
				}
				break;

			case 5:
				// params[1] = params, params[2] = userGUID, params[3] =
				// currentOffset
				HttpPost httppost_advanceSearch_reloadList = new HttpPost(
						params[0]);
				List<NameValuePair> nameValuePairs_advanceSearch_reloadList = new ArrayList<NameValuePair>(
						3);
				nameValuePairs_advanceSearch_reloadList.add(new BasicNameValuePair(
						"params", params[1]));
				nameValuePairs_advanceSearch_reloadList.add(new BasicNameValuePair(
						"userGUID", params[2]));
				nameValuePairs_advanceSearch_reloadList.add(new BasicNameValuePair(
						"currentOffset", params[3]));
				httppost_advanceSearch_reloadList
						.setEntity(new UrlEncodedFormEntity(nameValuePairs_advanceSearch_reloadList));
				HttpResponse httpresponse_advanceSearch_reloadList = httpclient
						.execute(httppost_advanceSearch_reloadList);
				source = httpresponse_advanceSearch_reloadList.getEntity()
						.getContent();
				Gson gson_advanceSearch_reloadList = new Gson();
				Reader reader_advanceSearch_reloadList = new InputStreamReader(
						source);
				ListAdvancedSearch listAdvancedSearch_reloadList = gson_advanceSearch_reloadList
						.fromJson(reader_advanceSearch_reloadList, ListAdvancedSearch.class);
				if (listAdvancedSearch_reloadList.get_searchResults.equals("ok")) {
					users = listAdvancedSearch_reloadList.users;
				}
				break;

			case 6:
				// params[1]/params[2] and params[3]/params[4] = name/value pairs
				List<NameValuePair> nameValuePairs_messages = new ArrayList<NameValuePair>(
						2);
				nameValuePairs_messages
						.add(new BasicNameValuePair(params[1], params[2]));
				nameValuePairs_messages.add(new BasicNameValuePair(params[3],
						params[4]));
				httppost.setEntity(new UrlEncodedFormEntity(
						nameValuePairs_messages));
				HttpResponse httpresponse_messages = httpclient
						.execute(httppost);
				source = httpresponse_messages.getEntity().getContent();
				Gson gson_messages = new Gson();
				Reader reader_messages = new InputStreamReader(source);
				ListMessagesConversations listMessages = gson_messages.fromJson(
						reader_messages, ListMessagesConversations.class);
				if (listMessages.get_listConversationMessages.equals("ok")) {
					// The message and chat responses carry their users in users_list, while the
					// other response classes use users.
					users = listMessages.users_list;
				}
				break;

			case 7:
				// params[1]/params[2] and params[3]/params[4] = name/value pairs
				List<NameValuePair> nameValuePairs_chat = new ArrayList<NameValuePair>(
						2);
				nameValuePairs_chat.add(new BasicNameValuePair(params[1],
						params[2]));
				nameValuePairs_chat.add(new BasicNameValuePair(params[3],
						params[4]));
				httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs_chat));
				HttpResponse httpresponse_chat = httpclient.execute(httppost);
				source = httpresponse_chat.getEntity().getContent();
				Gson gson_chat = new Gson();
				Reader reader_chat = new InputStreamReader(source);
				ListChatsConversations listChats = gson_chat.fromJson(
						reader_chat, ListChatsConversations.class);
				// Same request shape as case 6, but the reply is parsed as ListChatsConversations,
				// and its own status key must be "ok".
				if (listChats.get_listConversationChats.equals("ok")) {
					users = listChats.users_list;
				}
				break;

			case 8:
				// params[1]/params[2] and params[3]/params[4] = name/value pairs
				List<NameValuePair> nameValuePairs_visits_all = new ArrayList<NameValuePair>(
						2);
				nameValuePairs_visits_all.add(new BasicNameValuePair(params[1],
						params[2]));
				nameValuePairs_visits_all.add(new BasicNameValuePair(params[3],
						params[4]));
				httppost.setEntity(new UrlEncodedFormEntity(
						nameValuePairs_visits_all));
				HttpResponse httpresponse_visits_all = httpclient
						.execute(httppost);
				source = httpresponse_visits_all.getEntity().getContent();
				Gson gson_visits_all = new Gson();
				Reader reader_visits_all = new InputStreamReader(source);
				// Cases 4, 8 and 9 share the ListVisits response and its get_listVisits status.
				// They differ only in which fragment receives the list afterwards.
				ListVisits listVisitsAll = gson_visits_all.fromJson(reader_visits_all,
						ListVisits.class);
				if(listVisitsAll.get_listVisits.equals("ok")){
					users = listVisitsAll.users;
				}
				break;

			case 9:
				// params[1]/params[2] and params[3]/params[4] = name/value pairs
				List<NameValuePair> nameValuePairs_visits_today = new ArrayList<NameValuePair>(
						2);
				nameValuePairs_visits_today.add(new BasicNameValuePair(
						params[1], params[2]));
				nameValuePairs_visits_today.add(new BasicNameValuePair(
						params[3], params[4]));
				httppost.setEntity(new UrlEncodedFormEntity(
						nameValuePairs_visits_today));
				HttpResponse httpresponse_visits_today = httpclient
						.execute(httppost);
				source = httpresponse_visits_today.getEntity().getContent();
				Gson gson_visits_today = new Gson();
				Reader reader_visits_today = new InputStreamReader(source);
				ListVisits listVisitsToday = gson_visits_today.fromJson(reader_visits_today, ListVisits.class);
				if(listVisitsToday.get_listVisits.equals("ok")){
					users = listVisitsToday.users;
				}
				break;
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
		// The result is null both on failure and when the status is not "ok". A successful reply
		// whose list field is absent is also null, and all three cases look the same to
		// onPostExecute.
		return users;
	}

	@Override
	protected void onPostExecute(ArrayList<UserProfile> results) {
		if (results != null) {
			switch (flag) {
			case 0:
				// The isShowing guard avoids dismissing a dialog that is already gone. Every
				// branch dismisses before handing over the data.
				if (dialog.isShowing())
					dialog.dismiss();
				// Home receives results through fillListAdvancedSearch, while every fragment
				// caller uses fillList.
				home.fillListAdvancedSearch(results);
				break;

			case 1:
				if (dialog.isShowing())
					dialog.dismiss();
				listAffinityFragment.fillList(results);
				break;

			case 2:
				if (dialog.isShowing())
					dialog.dismiss();
				listILikeFragment.fillList(results);
				break;

			case 3:
				if (dialog.isShowing())
					dialog.dismiss();
				listLikeToFragment.fillList(results);
				break;

			case 4:
				if (dialog.isShowing())
					dialog.dismiss();
				listVisitsFragment.fillList(results);
				break;

			case 5:
				if (dialog.isShowing())
					dialog.dismiss();
				listAdvancedSearchFragment.fillList(results);
				break;

			case 6:
				if (dialog.isShowing())
					dialog.dismiss();
				listMessagesFragment.fillList(results);
				break;

			case 7:
				if (dialog.isShowing())
					dialog.dismiss();
				listChatsFragment.fillList(results);
				break;

			case 8:
				if (dialog.isShowing())
					dialog.dismiss();
				listVisitsFragment_All.fillList(results);
				break;

			case 9:
				if (dialog.isShowing())
					dialog.dismiss();
				listVisitsFragment_Today.fillList(results);
				break;
			}
		} else {
			// On failure the loading dialog is dismissed once, before the switch, so it is gone
			// before the error dialog is shown on top of the screen.
			if (dialog.isShowing())
				dialog.dismiss();
			switch (flag) {
			case 0:
				// Every branch passes 3 as the first argument, with the error title and the
				// connection error text taken from the caller's resources.
				MyDialogFragment dialog_general = MyDialogFragment.newInstance(
						3, home.getString(R.string.dialog_error),
						home.getString(R.string.java_errorServerConnection));
				// Home shows the dialog through getSupportFragmentManager, while the fragment
				// branches below use their own getFragmentManager. Every branch uses the same tag,
				// "dialog_general".
				dialog_general.show(home.getSupportFragmentManager(),
						"dialog_general");
				break;
				
			case 1:
				MyDialogFragment dialog_general_1 = MyDialogFragment
						.newInstance(3, listAffinityFragment
								.getString(R.string.dialog_error),
								listAffinityFragment
										.getString(R.string.java_errorServerConnection));
				// The fragment must still be attached when the task finishes. Its getString and
				// getFragmentManager calls depend on its host activity, as do those in the later
				// fragment branches.
				dialog_general_1.show(listAffinityFragment.getFragmentManager(),
						"dialog_general");
				break;

			case 2:
				MyDialogFragment dialog_general_2 = MyDialogFragment
						.newInstance(3, listILikeFragment
								.getString(R.string.dialog_error),
								listILikeFragment
										.getString(R.string.java_errorServerConnection));
				dialog_general_2.show(listILikeFragment.getFragmentManager(),
						"dialog_general");
				break;

			case 3:
				MyDialogFragment dialog_general_3 = MyDialogFragment
						.newInstance(3, listLikeToFragment
								.getString(R.string.dialog_error),
								listLikeToFragment
										.getString(R.string.java_errorServerConnection));
				dialog_general_3.show(listLikeToFragment.getFragmentManager(),
						"dialog_general");
				break;

			case 4:
				MyDialogFragment dialog_general_4 = MyDialogFragment
						.newInstance(3, listVisitsFragment
								.getString(R.string.dialog_error),
								listVisitsFragment
										.getString(R.string.java_errorServerConnection));
				dialog_general_4.show(listVisitsFragment.getFragmentManager(),
						"dialog_general");
				break;

			case 5:
				MyDialogFragment dialog_general_5 = MyDialogFragment
						.newInstance(3, listAdvancedSearchFragment
								.getString(R.string.dialog_error),
								listAdvancedSearchFragment
										.getString(R.string.java_errorServerConnection));
				dialog_general_5.show(listAdvancedSearchFragment.getFragmentManager(),
						"dialog_general");
				break;

			case 6:
				MyDialogFragment dialog_general_6 = MyDialogFragment
						.newInstance(3, listMessagesFragment
								.getString(R.string.dialog_error),
								listMessagesFragment
										.getString(R.string.java_errorServerConnection));
				dialog_general_6.show(listMessagesFragment.getFragmentManager(),
						"dialog_general");
				break;

			case 7:
				MyDialogFragment dialog_general_7 = MyDialogFragment
						.newInstance(3, listChatsFragment
								.getString(R.string.dialog_error),
								listChatsFragment
										.getString(R.string.java_errorServerConnection));
				dialog_general_7.show(listChatsFragment.getFragmentManager(),
						"dialog_general");
				break;

			case 8:
				MyDialogFragment dialog_general_8 = MyDialogFragment
						.newInstance(3, listVisitsFragment_All
								.getString(R.string.dialog_error),
								listVisitsFragment_All
										.getString(R.string.java_errorServerConnection));
				dialog_general_8.show(listVisitsFragment_All.getFragmentManager(),
						"dialog_general");
				break;
			case 9:
				MyDialogFragment dialog_general_9 = MyDialogFragment
						.newInstance(3, listVisitsFragment_Today
								.getString(R.string.dialog_error),
								listVisitsFragment_Today
										.getString(R.string.java_errorServerConnection));
				dialog_general_9.show(listVisitsFragment_Today.getFragmentManager(),
						"dialog_general");
				break;
			}
		}
	}
}
