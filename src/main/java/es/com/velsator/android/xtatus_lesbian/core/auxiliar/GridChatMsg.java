/*
 * Turns a list of user profiles into grid cells, each showing a status circle, name, unread badge,
 * photo count and avatar. The caller toggles positions in the shared selectedIds list and then
 * calls getView with the visible cell to repaint its background. The type string chooses which
 * unread counter the badge shows. Selection is stored by position, not by user, so a position
 * refers to whichever profile currently sits at that index.
 */
package es.com.velsator.android.xtatus_lesbian.core.auxiliar;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import es.com.velsator.android.xtatus_lesbian.core.R;
import es.com.velsator.android.xtatus_lesbian.core.responseServer.UserProfile;

import java.util.ArrayList;

/**
 * Grid of conversations (one cell per partner) for ListMessagesFragment ("msg") and
 * ListChatsFragment ("chat"). Same cell as XtatersAroundFragment's grid; the chat badge shows the
 * unread counter of the type. selectedIds is the caller's own list: it adds and removes positions
 * and then redraws the cell through getView.
 */
public class GridChatMsg extends BaseAdapter{

	private Activity activity;
	private Context context;
	private ArrayList<UserProfile> listItems;
	/**
	 * Positions of the selected cells, owned by the caller; getSelectedIds returns this same list.
	 */
	private ArrayList<Integer> selectedIds;
	/**
	 * "msg" selects unread_messages for the badge; any other value selects unread_chats.
	 */
	private String type;
	private DisplayImageOptions options;
	private ImageLoader imageLoader = ImageLoader.getInstance();

	public GridChatMsg(Activity activity, Context context, ArrayList<UserProfile> listItems, ArrayList<Integer> selectedIds, String type) {
		this.activity = activity;
		this.context = context;
		this.listItems = listItems;
		this.selectedIds = selectedIds;
		this.type = type;

		// The app icon stands in while the image loads, when the avatar URI is empty and when
		// loading fails; the image is cached in memory and on disc.
		this.options = new DisplayImageOptions.Builder()
		.showStubImage(R.drawable.ic_app_lesbian)
		.showImageForEmptyUri(R.drawable.ic_app_lesbian)
		.showImageOnFail(R.drawable.ic_app_lesbian)
		.cacheInMemory()
		.cacheOnDisc()
		.build();
	}

	public ArrayList<Integer> getSelectedIds() {
		return selectedIds;
	}

	@Override
	public int getCount() {
		return listItems.size();
	}

	@Override
	public Object getItem(int position) {
		return listItems.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The id is the position itself, so ids shift whenever the list changes.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View rowView = convertView;
		// A recycled cell keeps its earlier content, so each field below is set again on every
		// call.
		if (rowView == null) {
			LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			rowView = inflater.inflate(R.layout.custom_gridview, null);
		}
		UserProfile user = listItems.get(position);

		// Para marcar los items que seleccionamos
		rowView.setBackgroundResource(selectedIds.contains(position) ? R.color.LightGray : R.color.White);

		ImageView colorCircleUser = (ImageView) rowView.findViewById(R.id.ImageView_Status);
		// A status other than 0, 1 or 2 leaves the image the cell already had.
		switch (user.data.status) {
		case 0:
			colorCircleUser.setImageResource(R.drawable.circle_blue);
			break;
		case 1:
			colorCircleUser.setImageResource(R.drawable.circle_yellow);
			break;
		case 2:
			colorCircleUser.setImageResource(R.drawable.circle_red);
			break;
		}

		TextView username = (TextView) rowView.findViewById(R.id.TextView_User);
		username.setText(user.data.name);

		// unread counter: messages or chats, by type
		int unreaded = type.equals("msg") ? user.unreaded_messages : user.unreaded_chats;
		TextView unreadCounter = (TextView) rowView.findViewById(R.id.View_Chat);
		// Zero or a negative count hides the badge entirely (GONE), so it takes no space in the
		// cell.
		if (unreaded > 0) {
			unreadCounter.setText(String.valueOf(unreaded));
			unreadCounter.setBackgroundResource(R.drawable.circle_greenchat);
			unreadCounter.setVisibility(View.VISIBLE);
		}
		else {
			unreadCounter.setVisibility(View.GONE);
		}

		TextView numPhotos = (TextView) rowView.findViewById(R.id.TextView_NumberPhotos);
		numPhotos.setText(String.valueOf(user.images.total_images));

		ImageView photoUser = (ImageView) rowView.findViewById(R.id.ImageView_General);
		// "no_avatar" marks a user without a photo; such a user gets a gender placeholder instead
		// of a download.
		if (!user.data.avatar.equals("no_avatar")) {
			imageLoader.displayImage("http://203.0.113.10/rivendel/user_images/" + user.data.avatar, photoUser, options);
		}
		else if (user.data.gender.equals(activity.getString(R.string.Man))) {
			photoUser.setImageResource(R.drawable.user_male_placeholder);
		}
		else {
			photoUser.setImageResource(R.drawable.user_female_placeholder);
		}
		return rowView;
	}
}
