/*
 * Gson target pairing the get_listAffinities string with a users list of UserProfile.
 */
package es.com.velsator.android.xtatus_lesbian.core.responseServer;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class ListAffinity {
	
	@SerializedName("get_listAffinities")
	public String get_listAffinities;
	
	public ArrayList<UserProfile> users;
}
