/*
 * Side menu of Home: each entry calls the Home method for its screen, and the counters are shown
 * in the entry labels. On creation the fragment binds all entries to one listener and calls
 * reloadMenu; GetMenuTask later calls fillMenu with the counts. The host activity must be Home,
 * and its profile must be available before reloadMenu runs.
 */
package es.com.velsator.android.xtatus_lesbian.core.fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import es.com.velsator.android.xtatus_lesbian.core.R;
import es.com.velsator.android.xtatus_lesbian.core.activities.Home;
import es.com.velsator.android.xtatus_lesbian.core.auxiliar.MyDialogFragment;
import es.com.velsator.android.xtatus_lesbian.core.responseServer.UserProfile;
import es.com.velsator.android.xtatus_lesbian.core.server.GetMenuTask;

/**
 * Side menu of Home: one entry per screen, which Home opens, and the counters that GetMenuTask
 * brings for the entries that have one.
 */
public class MenuFragment extends Fragment {

	/**
	 * Set in onActivityCreated; the listener and reloadMenu rely on it.
	 */
	private Home home;

	private TextView tv_chats;
	private TextView tv_messages;
	private TextView tv_iLike;
	private TextView tv_likeMe;
	private TextView tv_visits;
	private TextView tv_affinities;
	private TextView tv_notifications;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.menu, container, false);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		// The cast fails unless the fragment is hosted by Home.
		home = (Home) getActivity();

		tv_chats = (TextView) getView().findViewById(R.id.TextView_MenuChats);
		tv_messages = (TextView) getView().findViewById(R.id.TextView_MenuMessages);
		tv_iLike = (TextView) getView().findViewById(R.id.TextView_MenuILike);
		tv_likeMe = (TextView) getView().findViewById(R.id.TextView_MenuLikeMe);
		tv_visits = (TextView) getView().findViewById(R.id.TextView_MenuVisits);
		tv_affinities = (TextView) getView().findViewById(R.id.TextView_MenuAffinities);
		tv_notifications = (TextView) getView().findViewById(R.id.TextView_MenuNotifications);

		// Twelve entries share menuClick, which switches on the view id.
		int[] entries = { R.id.TextView_MenuXtaters, R.id.TextView_MenuMeetings, R.id.TextView_MenuChats, R.id.TextView_MenuMessages,
				R.id.TextView_MenuILike, R.id.TextView_MenuLikeMe, R.id.TextView_MenuVisits, R.id.TextView_MenuAffinities,
				R.id.TextView_MenuNotifications, R.id.TextView_MenuSearch, R.id.TextView_MenuMyProfile, R.id.TextView_MenuLogout };
		for (int entry : entries)
			getView().findViewById(entry).setOnClickListener(menuClick);

		reloadMenu();
	}

	// Pide los contadores del menu; la respuesta llega a fillMenu
	public void reloadMenu() {
		UserProfile myProfile = home.getMyProfile();
		// Sends the user's guid and status, as a string, with the request; the task gets this
		// fragment so it can deliver the counts.
		new GetMenuTask(this).execute("http://www.server.example/rivendel/v2_les/endpoints/getSideMenuValues.php", myProfile.data.guid, String.valueOf(myProfile.data.status));
	}

	/**
	 * Chats, messages and notifications use the single-number format sideMenu_counter; the other
	 * entries use sideMenu_counters with a total and a same-status count.
	 */
	public void fillMenu(int unreaded_chats, int unreaded_messages, int total_iLike, int iLike_sameStatus, int total_likedBy, int likedBy_sameStatus,
			int total_visits, int visits_sameStatus, int total_affinities, int affinities_sameStatus, int unreaded_notifications) {
		// Each label is rebuilt from the resources, so repeated reloads replace the numbers
		// instead of adding to them.
		tv_chats.setText(getString(R.string.sideMenu_counter, getString(R.string.sideMenu_chats), unreaded_chats));
		tv_messages.setText(getString(R.string.sideMenu_counter, getString(R.string.sideMenu_messages), unreaded_messages));
		// Example: total_iLike 10 and iLike_sameStatus 3 pass the label, 10 and 3 to
		// sideMenu_counters.
		tv_iLike.setText(getString(R.string.sideMenu_counters, getString(R.string.sideMenu_iLike), total_iLike, iLike_sameStatus));
		tv_likeMe.setText(getString(R.string.sideMenu_counters, getString(R.string.sideMenu_likeMe), total_likedBy, likedBy_sameStatus));
		tv_visits.setText(getString(R.string.sideMenu_counters, getString(R.string.sideMenu_visits), total_visits, visits_sameStatus));
		tv_affinities.setText(getString(R.string.sideMenu_counters, getString(R.string.sideMenu_affinities), total_affinities, affinities_sameStatus));
		tv_notifications.setText(getString(R.string.sideMenu_counter, getString(R.string.sideMenu_notifications), unreaded_notifications));
	}

	/**
	 * Created when the fragment is constructed, so it already exists when onActivityCreated
	 * attaches it.
	 */
	private View.OnClickListener menuClick = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.TextView_MenuXtaters:
				home.xtatersAround();
				break;
			case R.id.TextView_MenuMeetings:
				home.playMeetings();
				break;
			case R.id.TextView_MenuChats:
				home.listChats();
				break;
			case R.id.TextView_MenuMessages:
				home.listMessages();
				break;
			case R.id.TextView_MenuILike:
				home.listILike();
				break;
			case R.id.TextView_MenuLikeMe:
				home.listLikeTo();
				break;
			case R.id.TextView_MenuVisits:
				home.listVisits();
				break;
			case R.id.TextView_MenuAffinities:
				home.listAffinities();
				break;
			case R.id.TextView_MenuNotifications:
				home.listNotifications();
				break;
			case R.id.TextView_MenuSearch:
				home.advancedSearch();
				break;
			case R.id.TextView_MenuMyProfile:
				home.myProfile();
				break;
			case R.id.TextView_MenuLogout:
				// El OK del dialogo 11 llama a Home.logout()
				MyDialogFragment dialog_logout = MyDialogFragment.newInstance(11, getString(R.string.sideMenu_logout), getString(R.string.sideMenu_logoutQuestion));
				dialog_logout.show(getFragmentManager(), "dialog_general");
				break;
			}
		}
	};
}
