/*
 * Gson target pairing the get_listConversationMessages string with a users_list of UserProfile,
 * keyed by field name.
 */
package es.com.velsator.android.xtatus_lesbian.core.responseServer;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class ListMessagesConversations {
	
	@SerializedName("get_listConversationMessages")
	public String get_listConversationMessages;
	
	public ArrayList<UserProfile> users_list;
}
