/*
 * Binds chat messages to list rows. Messages from other senders are drawn as a grey bubble on the
 * left; the user's own messages get a blue bubble on the right with sent and read ticks. getView
 * parses a marker at the start of each message text to decide whether the row shows plain text or
 * a media box. The box holds a map, an image or a video thumbnail, loaded through the shared
 * ImageLoader. Layout rules are rebuilt in code on every call, so a recycled row takes its side
 * and anchors from the current message alone.
 */
package es.com.velsator.android.xtatus_lesbian.core.auxiliar;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import es.com.velsator.android.xtatus_lesbian.core.R;
import es.com.velsator.android.xtatus_lesbian.core.responseServer.Chat;
import es.com.velsator.android.xtatus_lesbian.core.responseServer.UserProfile;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

public class ChatArrayAdapter extends ArrayAdapter<Chat> {

	private final static String LOGTAG = "LogsAndroid";

	//-- Object
	private Context mContext;
	private Bitmap myPhotoChat;
	private Bitmap userPhotoChat;
	/**
	 * The two photos are placed as given, chosen by side; myProfile's guid decides which side a
	 * row takes.
	 */
	private UserProfile myProfile;
	private ImageLoader imageLoader;
	private DisplayImageOptions options;

	/**
	 * This is the same list instance passed to super, so positions from ArrayAdapter index into it
	 * directly.
	 */
	private ArrayList<Chat> listChat = new ArrayList<Chat>();

	//-- Vars
	private String lat;
	/**
	 * Parse results stay in fields across calls, but each is read only in a call that set its flag
	 * after assigning it.
	 */
	private String lon;
	private String imageURL;
	private String videoURL;

	//-- Views
	private TextView textChat;
	/**
	 * View fields are looked up again on every getView and point only at the row bound last.
	 */
	private TextView textHour;
	private ImageView photoUser;
	private ImageView iv_optional;
	private ImageView iv_videoImage;
	private ImageView triangularShapeLigth;
	private ImageView triangularShapeDark;
	private ImageView tick1;
	private ImageView tick2;
	private RelativeLayout rl_optional;

	public ChatArrayAdapter(Context context, ArrayList<Chat> listChat, Bitmap myPhotoChat, Bitmap userPhotoChat, UserProfile myProfile) {
	    super(context, R.layout.chat_item, listChat);
	    mContext = context;
	    this.myPhotoChat= myPhotoChat;
	    this.userPhotoChat= userPhotoChat;
	    this.listChat = listChat;
	    this.myProfile = myProfile;

	    imageLoader = ImageLoader.getInstance();
	    // The loader shows ic_app_lesbian while loading or for an empty URL and ic_ban_gray on
	    // failure. It decodes into RGB_565, 2 bytes per pixel.
	    options = new DisplayImageOptions.Builder()
				.bitmapConfig(Bitmap.Config.RGB_565)
				.showStubImage(R.drawable.ic_app_lesbian)
				.showImageForEmptyUri(R.drawable.ic_app_lesbian)
				.showImageOnFail(R.drawable.ic_ban_gray)
				.build();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A recycled row is reused as it is; only a null convertView inflates a new chat_item.
		View row = convertView;

		DisplayMetrics displaymetrics = new DisplayMetrics();
        displaymetrics = mContext.getResources().getDisplayMetrics();
        int height = displaymetrics.heightPixels;
        int width = displaymetrics.widthPixels;

	    if (row == null) {
	        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	        row = inflater.inflate(R.layout.chat_item, parent, false);
	    }

	    boolean is_optional = false;
	    boolean is_location = false;
	    boolean is_image = false;
	    boolean is_video = false;

	    String chat = listChat.get(position).chat_text;
	    // The length guard keeps substring(0, 6) in range. Only one of the three prefixes can
	    // match, so at most one media flag is set per message.
	    if(chat.length() >=6){
		    String optional = chat.substring(0, 6);
		    int comma = chat.indexOf(",");
		    int end = chat.indexOf("<<");
		    // Location needs a comma after the prefix and the closing << after the comma. For
		    // example, >>LOC:1.5,2.5<< gives comma 9, end 13, lat 1.5 and lon 2.5.
		    if (optional.equals(">>LOC:") && comma >= 6 && end > comma) {
		    	is_optional = true;
		    	is_location = true;
		    	lat = chat.substring(6, comma);
		    	lon = chat.substring(comma+1, end);

			}

		    // For example, >>IMG:a.jpg<< gives end 11 and imageURL a.jpg. A missing << leaves end
		    // at -1, so nothing matches.
		    if(optional.equals(">>IMG:") && end >= 6){
		    	is_optional = true;
				is_image = true;
				imageURL = chat.substring(6, end);
			}

		    // Drops the four characters before << and appends .png. For example, >>VID:clip.mp4<<
		    // gives end 14 and videoURL clip.png. The end - 4 >= 6 test keeps the substring range
		    // valid.
		    if(optional.equals(">>VID:") && end - 4 >= 6){
		    	is_optional = true;
				is_video = true;
				videoURL = chat.substring(6, end-4);
				videoURL = videoURL + ".png";
			}
	    }

	    // Converts seconds to milliseconds; the long literal makes the product long even for an
	    // int field, so 60 becomes 60000.
	    long date = listChat.get(position).chat_timestamp * 1000L;
		// Formats the weekday, day, month and 24-hour time in the device locale.
		SimpleDateFormat sdf = new SimpleDateFormat("EEE, d MMM HH:mm", Locale.getDefault());
		String hour = sdf.format(new Date(date));

		int isReaded = listChat.get(position).is_readed;
		int isSended = listChat.get(position).is_sent;

		textChat = (TextView) row.findViewById(R.id.TextView_TextUserChat);
		textHour = (TextView) row.findViewById(R.id.TextView_ChatHour);
		photoUser = (ImageView) row.findViewById(R.id.ImageView_PhotoUserChat);
		rl_optional = (RelativeLayout) row.findViewById(R.id.RelativeLayout_Optional);
		iv_optional = (ImageView) row.findViewById(R.id.ImageView_Optional);
		iv_videoImage = (ImageView) row.findViewById(R.id.ImageView_videoImage);
		triangularShapeLigth = (ImageView) row.findViewById(R.id.ImageView_TrianguleLigth);
		triangularShapeDark = (ImageView) row.findViewById(R.id.ImageView_TrianguleDark);
		tick1 = (ImageView) row.findViewById(R.id.ImageView_Tick1);
		tick2 = (ImageView) row.findViewById(R.id.ImageView_Tick2);

		// Layout's params
		RelativeLayout.LayoutParams layout_txtchatLeft = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		// New params are made on every call, so rules added while binding an earlier message to a
		// recycled row do not carry over. The numeric sizes are in pixels.
		RelativeLayout.LayoutParams layout_txtchatRigth = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		RelativeLayout.LayoutParams layout_txthourLeft = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		RelativeLayout.LayoutParams layout_txthourRigth = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		RelativeLayout.LayoutParams layout_photo = new RelativeLayout.LayoutParams(100, 100);
		RelativeLayout.LayoutParams layout_optional = new RelativeLayout.LayoutParams(200, 200);
		RelativeLayout.LayoutParams layout_videoImage = new RelativeLayout.LayoutParams(50, 50);
		RelativeLayout.LayoutParams layout_triangularShapeLigth = new RelativeLayout.LayoutParams(20, 25);
		RelativeLayout.LayoutParams layout_triangularShapeDark = new RelativeLayout.LayoutParams(20, 25);
		RelativeLayout.LayoutParams layout_tick1 = new RelativeLayout.LayoutParams(10, 10);
		RelativeLayout.LayoutParams layout_tick2 = new RelativeLayout.LayoutParams(10, 10);

		// Data
		textChat.setText(chat);
		// Marker messages still get their raw text here; the media branches hide textChat
		// afterwards.
		textHour.setText(hour);


		// Users Chat
		if(!myProfile.data.guid.equals(listChat.get(position).sender_guid)){
			// Reached when sender_guid differs from the user's own guid, which includes a null
			// sender: an incoming message with the photo on the left and no ticks.
			triangularShapeLigth.setVisibility(View.GONE);
			triangularShapeDark.setVisibility(View.VISIBLE);
			tick1.setVisibility(View.GONE);
			tick2.setVisibility(View.GONE);
			rl_optional.setVisibility(View.GONE);
			iv_videoImage.setVisibility(View.GONE);
			iv_videoImage.setBackgroundColor(mContext.getResources().getColor(R.color.Bubble_Chat_Grey));

			textChat.setVisibility(View.VISIBLE);
			textHour.setVisibility(View.VISIBLE);

			// Photo
			layout_photo.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
			layout_photo.addRule(RelativeLayout.CENTER_VERTICAL);
			photoUser.setLayoutParams(layout_photo);
			photoUser.setPadding(10, 10, 10, 10);
			photoUser.setImageBitmap(userPhotoChat);

			// Optional
			layout_optional.addRule(RelativeLayout.CENTER_VERTICAL);
			// RIGHT_OF and the other anchors rely on the row views having ids in chat_item.
			layout_optional.addRule(RelativeLayout.RIGHT_OF, photoUser.getId());
			rl_optional.setLayoutParams(layout_optional);

			// Play button
				layout_videoImage.addRule(RelativeLayout.ALIGN_TOP, rl_optional.getId());
				layout_videoImage.addRule(RelativeLayout.ALIGN_LEFT, rl_optional.getId());
				layout_videoImage.setMargins(2, 22, 0, 0);
				iv_videoImage.setLayoutParams(layout_videoImage);

			// Triangule
			layout_triangularShapeDark.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
			layout_triangularShapeDark.addRule(RelativeLayout.CENTER_VERTICAL);
			layout_triangularShapeDark.setMargins(95, 0, 0, 0);
			triangularShapeDark.setLayoutParams(layout_triangularShapeDark);

			// Text Chat
			layout_txtchatLeft.addRule(RelativeLayout.CENTER_VERTICAL);
			layout_txtchatLeft.addRule(RelativeLayout.RIGHT_OF, photoUser.getId());
			textChat.setLayoutParams(layout_txtchatLeft);
			textChat.setTextColor(Color.BLACK);
			textChat.setBackgroundResource(R.drawable.bubble_chatgrey);

			// Text Hour Chat
			layout_txthourLeft.addRule(RelativeLayout.RIGHT_OF, photoUser.getId());
			layout_txthourLeft.addRule(RelativeLayout.BELOW, textChat.getId());
			layout_txthourLeft.setMargins(0, 30, 0, 0);
			textHour.setLayoutParams(layout_txthourLeft);

			// Media rows replace the text bubble with the 200 by 200 box, and the marker text
			// stays hidden.
			if (is_optional) {
				if (is_location) {
					// Requests a static map centred on the parsed point with a red marker at zoom
					// 15. The 200x200 size matches the box, and %7C is the URL-encoded pipe.
					String url = "http://maps.google.com/maps/api/staticmap?center=" + lat + "," + lon + "&markers=color:red%7C" + lat + "," + lon + "&zoom=15&size=200x200&sensor=false";
					imageLoader.displayImage(url, iv_optional, options);
				}

				if (is_image) {
					// Image and video rows show a small camera or video icon over the box and load
					// the file by the name parsed from the message.
					iv_videoImage.setVisibility(View.VISIBLE);
					iv_videoImage.setImageResource(R.drawable.ic_camera_gray);
					imageLoader.displayImage("http://203.0.113.10/rivendel/chat_images/" + imageURL, iv_optional, options);
				}

				if (is_video) {
					iv_videoImage.setVisibility(View.VISIBLE);
					iv_videoImage.setImageResource(R.drawable.ic_video_gray);
					imageLoader.displayImage("http://203.0.113.10/rivendel/chat_videos/" + videoURL, iv_optional, options);
				}

				rl_optional.setVisibility(View.VISIBLE);
				rl_optional.setBackgroundResource(R.drawable.bubble_chatgrey);
				textChat.setVisibility(View.GONE);

				layout_txthourRigth.addRule(RelativeLayout.RIGHT_OF, photoUser.getId());
				// A second BELOW replaces the one anchored on textChat, so the hour moves under
				// the media box.
				layout_txthourLeft.addRule(RelativeLayout.BELOW, rl_optional.getId());
				textHour.setLayoutParams(layout_txthourLeft);
			}
			else {
				rl_optional.setVisibility(View.GONE);
			}
		}
		else {
			// For the user's own message: photo on the right, blue bubble, and ticks set by
			// delivery state further down.
			tick1.setVisibility(View.VISIBLE);
			tick2.setVisibility(View.VISIBLE);
			rl_optional.setVisibility(View.GONE);
			iv_videoImage.setBackgroundColor(mContext.getResources().getColor(R.color.Blue));
			iv_videoImage.setVisibility(View.GONE);

			textChat.setVisibility(View.VISIBLE);
			textHour.setVisibility(View.VISIBLE);
			triangularShapeLigth.setVisibility(View.VISIBLE);
			triangularShapeDark.setVisibility(View.GONE);

			// Photo
			layout_photo.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
			layout_photo.addRule(RelativeLayout.CENTER_VERTICAL);
			photoUser.setPadding(10, 10, 10, 10);
			photoUser.setLayoutParams(layout_photo);
			photoUser.setImageBitmap(myPhotoChat);

			// Triangule
			layout_triangularShapeLigth.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
			layout_triangularShapeLigth.addRule(RelativeLayout.CENTER_VERTICAL);
			layout_triangularShapeLigth.setMargins(0, 0, 95, 0);
			triangularShapeLigth.setLayoutParams(layout_triangularShapeLigth);

			// Optional
			layout_optional.addRule(RelativeLayout.CENTER_VERTICAL);
			layout_optional.addRule(RelativeLayout.LEFT_OF, photoUser.getId());
			rl_optional.setLayoutParams(layout_optional);

			// Play button
				layout_videoImage.addRule(RelativeLayout.ALIGN_TOP, rl_optional.getId());
				layout_videoImage.addRule(RelativeLayout.ALIGN_RIGHT, rl_optional.getId());
				layout_videoImage.setMargins(0, 17, 2, 0);
				iv_videoImage.setLayoutParams(layout_videoImage);

			// Text Chat
			layout_txtchatRigth.addRule(RelativeLayout.CENTER_VERTICAL);
			layout_txtchatRigth.addRule(RelativeLayout.LEFT_OF, photoUser.getId());
			textChat.setLayoutParams(layout_txtchatRigth);
			textChat.setTextColor(Color.WHITE);
			textChat.setBackgroundResource(R.drawable.bubble_chatblue);
			layout_txthourRigth.addRule(RelativeLayout.LEFT_OF, photoUser.getId());
			layout_txthourRigth.addRule(RelativeLayout.BELOW, textChat.getId());
			layout_txthourRigth.setMargins(0, 30, 0, 0);
			textHour.setLayoutParams(layout_txthourRigth);

			// tick 1
			layout_tick1.addRule(RelativeLayout.LEFT_OF, textHour.getId());
			// The ticks chain leftwards from the hour: tick1 sits left of textHour and tick2 left
			// of tick1.
			layout_tick1.addRule(RelativeLayout.BELOW, textChat.getId());
			layout_tick1.setMargins(0, 32, 5, 0);
			tick1.setLayoutParams(layout_tick1);

			// tick 2
			layout_tick2.addRule(RelativeLayout.LEFT_OF, tick1.getId());
			layout_tick2.addRule(RelativeLayout.BELOW, textChat.getId());
			layout_tick2.setMargins(0, 32, 0, 0);
			tick2.setLayoutParams(layout_tick2);

			// tick1 marks a sent message and tick2 a read one; a zero flag hides each.
			if(isSended==0) tick1.setVisibility(View.GONE);
			else tick1.setVisibility(View.VISIBLE);

			if(isReaded==0) tick2.setVisibility(View.GONE);
			else tick2.setVisibility(View.VISIBLE);

			// Same media handling as incoming rows, but with white icons and the blue bubble.
			if (is_optional) {
				if (is_location) {
					String url = "http://maps.google.com/maps/api/staticmap?center=" + lat + "," + lon + "&markers=color:red%7C" + lat + "," + lon + "&zoom=15&size=200x200&sensor=false";
					imageLoader.displayImage(url, iv_optional, options);
				}

				if (is_image) {
					iv_videoImage.setVisibility(View.VISIBLE);
					iv_videoImage.setImageResource(R.drawable.ic_camera_white);
					imageLoader.displayImage("http://203.0.113.10/rivendel/chat_images/" + imageURL, iv_optional, options);
				}

				if (is_video) {
					iv_videoImage.setVisibility(View.VISIBLE);
					iv_videoImage.setImageResource(R.drawable.ic_video_white);
					imageLoader.displayImage("http://203.0.113.10/rivendel/chat_videos/" + videoURL, iv_optional, options);
				}

				rl_optional.setVisibility(View.VISIBLE);
				rl_optional.setBackgroundResource(R.drawable.bubble_chatblue);
				textChat.setVisibility(View.GONE);

				// The rules are added again with BELOW on the media box, replacing those on
				// textChat, and the top margins drop to 15 and 17 to match.
				layout_txthourRigth.addRule(RelativeLayout.LEFT_OF, photoUser.getId());
				layout_txthourRigth.addRule(RelativeLayout.BELOW, rl_optional.getId());
				layout_txthourRigth.setMargins(0, 15, 0, 0);
				textHour.setLayoutParams(layout_txthourRigth);

				layout_tick1.addRule(RelativeLayout.LEFT_OF, textHour.getId());
				layout_tick1.addRule(RelativeLayout.BELOW, rl_optional.getId());
				layout_tick1.setMargins(0, 17, 5, 0);
				tick1.setLayoutParams(layout_tick1);

				layout_tick2.addRule(RelativeLayout.LEFT_OF, tick1.getId());
				layout_tick2.addRule(RelativeLayout.BELOW, rl_optional.getId());
				layout_tick2.setMargins(0, 17, 0, 0);
				tick2.setLayoutParams(layout_tick2);
			}
			else {
				rl_optional.setVisibility(View.GONE);
			}
		}

	    return row;
	}

	/**
	 * Decodes the whole array. BitmapFactory returns null for data it cannot decode, and a null
	 * array throws on .length.
	 */
	public Bitmap decodeToBitmap(byte[] decodedByte) {
		return BitmapFactory.decodeByteArray(decodedByte, 0, decodedByte.length);
	}
}
