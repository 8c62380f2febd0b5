/*
 * Gson target reading the get_listLikedBy string and a users list of UserProfile.
 */
package es.com.velsator.android.xtatus_lesbian.core.responseServer;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class ListLikeTo {
	
	@SerializedName("get_listLikedBy") public String get_listLikedBy;
	public ArrayList<UserProfile> users;
}
