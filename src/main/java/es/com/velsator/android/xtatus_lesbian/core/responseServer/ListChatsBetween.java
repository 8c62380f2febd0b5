/*
 * Gson target for a chat listing: the get_listChats string, one partner UserProfile, and Chat
 * entries under chat_list.
 */
package es.com.velsator.android.xtatus_lesbian.core.responseServer;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class ListChatsBetween {

	@SerializedName("get_listChats") public String get_listChats;
	@SerializedName("partner_profile") public UserProfile partner_profile;
	public ArrayList<Chat> chat_list;
}
