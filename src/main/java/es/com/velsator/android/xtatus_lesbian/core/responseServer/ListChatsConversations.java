/*
 * Gson target pairing the get_listConversationChats string with a users_list of UserProfile, keyed
 * by field name.
 */
package es.com.velsator.android.xtatus_lesbian.core.responseServer;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class ListChatsConversations {
	
	@SerializedName("get_listConversationChats")
	public String get_listConversationChats;
	
	public ArrayList<UserProfile> users_list;
}
