/*
 * Gson target pairing the get_peopleMeetingsGame string with a users list of UserProfile.
 */
package es.com.velsator.android.xtatus_lesbian.core.responseServer;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class PlayResponse {
	
	@SerializedName("get_peopleMeetingsGame")
	public String get_peopleMeetingsGame;
	
	public ArrayList<UserProfile> users;
}
