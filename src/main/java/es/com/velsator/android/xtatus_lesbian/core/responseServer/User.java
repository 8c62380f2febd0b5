/*
 * Top-level reply holding a get_profileUser string and a nested UserProfile.
 */
package es.com.velsator.android.xtatus_lesbian.core.responseServer;

import com.google.gson.annotations.SerializedName;

public class User {
    @SerializedName("get_profileUser")
    public String get_profileUser;
    public UserProfile user;
}
