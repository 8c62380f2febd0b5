/*
 * Gson target for a message listing: the get_listMessages string, the partner_profile UserProfile,
 * and Message entries under message_list.
 */
package es.com.velsator.android.xtatus_lesbian.core.responseServer;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class ListMessagesBetween {

	@SerializedName("get_listMessages") public String get_listMessages;
	@SerializedName("partner_profile") public UserProfile partner_profile;
	
	public ArrayList<Message> message_list;
}
