/*
 * Gson target pairing the get_listVisits string with a users list of UserProfile.
 */
package es.com.velsator.android.xtatus_lesbian.core.responseServer;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class ListVisits {
	
	@SerializedName("get_listVisits")
	public String get_listVisits;
	
	public ArrayList<UserProfile> users;
}
