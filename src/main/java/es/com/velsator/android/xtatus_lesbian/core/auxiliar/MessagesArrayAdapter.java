/*
 * Renders a chat as a list, laying out each message_item row as a right or left bubble depending
 * on who sent it. getView reads the message at the given position. A flag of 1 puts the local
 * user's photo and name on the right over white, while any other flag mirrors the layout to the
 * left with the other user's photo and name. The two bitmaps passed to the constructor are reused
 * for every row on their side.
 */
package es.com.velsator.android.xtatus_lesbian.core.auxiliar;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.RelativeLayout.LayoutParams;
import android.widget.TextView;

import es.com.velsator.android.xtatus_lesbian.core.R;

import java.util.ArrayList;

public class MessagesArrayAdapter extends ArrayAdapter<Message>{

	Activity context;
	/**
	 * These view fields are reassigned on each getView call and point only at the row being built.
	 */
	private TextView message;
	private ImageView photoUser;
	private TextView hour;
	private TextView username;
	private RelativeLayout background;
	private Bitmap myPhotoChat;
	private Bitmap userPhotoChat;
	private ArrayList<Message> list = new ArrayList<Message>();
	
	// Debug
	@SuppressWarnings("unused")
	private static final String LOGTAG = "LogsAndroid";

	public MessagesArrayAdapter(Activity context, ArrayList<Message> list, Bitmap myPhotoChat, Bitmap userPhotoChat) {
		super(context, R.layout.message_item, list);
		this.context = context;
		this.list = list;
		this.myPhotoChat = myPhotoChat;
		this.userPhotoChat = userPhotoChat;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View item = convertView;
		
		if(item == null) {
			LayoutInflater layoutInflater = (LayoutInflater)getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			// Inflating with the parent and false applies the layout's own layout parameters
			// without attaching the view, since the list attaches it itself.
			item = layoutInflater.inflate(R.layout.message_item, parent, false);
		}
		
		this.message = (TextView)item.findViewById(R.id.TextView_TextUserMessage);
		this.hour = (TextView)item.findViewById(R.id.TextView_MsgHour);
		this.photoUser = (ImageView)item.findViewById(R.id.ImageView_PhotoUserMessage);
		this.username = (TextView)item.findViewById(R.id.TextView_TextUserName);
		this.background = (RelativeLayout)item.findViewById(R.id.RelativeLayout_Message);
		
		// Fresh LayoutParams are created on every call because addRule accumulates. Reusing one
		// object would keep a left rule from an earlier row alongside a right rule.
		LayoutParams layout_txtchat = new LayoutParams(LayoutParams.WRAP_CONTENT,
				LayoutParams.WRAP_CONTENT);
		LayoutParams layout_username = new LayoutParams(LayoutParams.WRAP_CONTENT,
				LayoutParams.WRAP_CONTENT);
		// Photos are fixed at 100 by 100 pixels, and the 100-pixel side margins on the name and
		// text keep them clear of the photo on that side.
		LayoutParams layout_photo_me = new LayoutParams(100,100);
		LayoutParams layout_photo_you = new LayoutParams(100,100);
		LayoutParams layout_time = new LayoutParams(LayoutParams.WRAP_CONTENT,
				LayoutParams.WRAP_CONTENT);
		
		// Flag 1 is the local user: photo, name and text go to the right and the time to the left.
		if(list.get(position).getFlag() == 1) {
			this.background.setBackgroundColor(this.context.getResources().getColor(R.color.White));

			layout_photo_me.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
			layout_photo_me.addRule(RelativeLayout.CENTER_VERTICAL);
			this.photoUser.setLayoutParams(layout_photo_me);
			this.photoUser.setPadding(10, 10, 10, 10);
			this.photoUser.setImageBitmap(myPhotoChat);
			
			layout_username.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
			layout_username.setMargins(0, 5, 100, 5);
			this.username.setLayoutParams(layout_username);
			this.username.setTextColor(this.context.getResources().getColor(R.color.Blue));
			this.username.setText(list.get(position).getMe());
			
			layout_time.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
			layout_time.setMargins(10, 5, 0, 5);
			this.hour.setLayoutParams(layout_time);
			
			layout_txtchat.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
			// BELOW takes the name view's id, so the text sits under the name; the name view needs
			// an id in the layout for this rule to apply.
			layout_txtchat.addRule(RelativeLayout.BELOW, this.username.getId());
			layout_txtchat.setMargins(10, 0, 100, 10);
			this.message.setLayoutParams(layout_txtchat);
			
			this.message.setGravity(Gravity.RIGHT);
		}
		else {
			this.background.setBackgroundColor(this.context.getResources().getColor(R.color.MyLigth));

			layout_photo_you.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
			layout_photo_you.addRule(RelativeLayout.CENTER_VERTICAL);
			this.photoUser.setLayoutParams(layout_photo_you);
			this.photoUser.setPadding(10, 10, 10, 10);
			this.photoUser.setImageBitmap(userPhotoChat);
			
			layout_username.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
			layout_username.setMargins(100, 5, 0, 5);
			this.username.setLayoutParams(layout_username);
			this.username.setTextColor(this.context.getResources().getColor(R.color.Green));
			this.username.setText(list.get(position).getYou());
			
			layout_time.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
			layout_time.setMargins(0, 5, 10, 5);
			this.hour.setLayoutParams(layout_time);
			
			layout_txtchat.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
			layout_txtchat.addRule(RelativeLayout.BELOW, this.username.getId());
			layout_txtchat.setMargins(100, 0, 10, 10);
			this.message.setLayoutParams(layout_txtchat);
			
			this.message.setGravity(Gravity.LEFT);
		}
		
		// The time string is shown as stored, with no parsing or formatting.
		String date = list.get(position).getTime();
		
		this.message.setText(list.get(position).getMsg());
		this.hour.setText(date);
		
		return item;
	}
}
