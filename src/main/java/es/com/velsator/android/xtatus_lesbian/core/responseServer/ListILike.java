/*
 * Gson target pairing the get_listILike string with a users list of UserProfile.
 */
package es.com.velsator.android.xtatus_lesbian.core.responseServer;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class ListILike {
	
	@SerializedName("get_listILike")
	public String get_listILike;
	
	public ArrayList<UserProfile> users;
}
