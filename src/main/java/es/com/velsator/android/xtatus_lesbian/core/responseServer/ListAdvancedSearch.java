/*
 * Gson target pairing the get_searchResults string with a users list of UserProfile, keyed by
 * field name.
 */
package es.com.velsator.android.xtatus_lesbian.core.responseServer;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class ListAdvancedSearch {
	
	@SerializedName("get_searchResults")
	public String get_searchResults;
	
	public ArrayList<UserProfile> users;
}
