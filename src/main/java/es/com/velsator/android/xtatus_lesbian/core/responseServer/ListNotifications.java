/*
 * Gson target pairing the get_listNotifications string with Notification entries under
 * notifications_list.
 */
package es.com.velsator.android.xtatus_lesbian.core.responseServer;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class ListNotifications {
	
	@SerializedName("get_listNotifications")
	public String get_listNotifications;
	
	public ArrayList<Notification> notifications_list;
}
