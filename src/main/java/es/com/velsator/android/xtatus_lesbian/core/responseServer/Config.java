/*
 * Holds a user's settings in two layers: appears_on_map at the top level, and the location and
 * push settings in a nested Config_intenal. The constructors and setProfile fill both layers, and
 * setProfile hands the nested values to Config_intenal's own setProfile. For parceling, the int is
 * written first and the nested Parcelable second, and readFromParcel takes them back in that
 * order, so a Config can pass between Android components.
 */
package es.com.velsator.android.xtatus_lesbian.core.responseServer;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

public class Config implements Parcelable {

    @SerializedName("appears_on_map")  public int appears_on_map = 0;
    public Config_intenal config;

    public Config(int appears_on_map, int location_type){
        this.appears_on_map = appears_on_map;
        config = new Config_intenal(location_type);
    }

    public Config(int appears_on_map, int location_type, int push_auth, int push_auth_response,
                  int push_chats, int push_likedbys, int push_messages, int push_visits, String mobileOS) {
        this.appears_on_map = appears_on_map;
        config = new Config_intenal(location_type, push_auth, push_auth_response,
                push_chats, push_likedbys, push_messages, push_visits, mobileOS);
    }

    public Config(Parcel parcel){
        readFromParcel(parcel);
    }

    /**
     * Overwrites every setting in place and keeps the same nested object instead of creating a new
     * one.
     */
    public void setProfile(int appears_on_map, int location_type, int push_auth, int push_auth_response,
                           int push_chats, int push_likedbys, int push_messages, int push_visits, String mobileOS){
        this.appears_on_map = appears_on_map;
        config.setProfile(location_type, push_auth, push_auth_response,
                push_chats, push_likedbys, push_messages, push_visits, mobileOS);
    }

    public static final Creator<Config> CREATOR = new Creator<Config>() {
        @Override
        public Config createFromParcel(Parcel parcel) {
            return new Config(parcel);
        }

        @Override
        public Config[] newArray(int i) {
            return new Config[i];
        }
    };


    @Override
    public int describeContents() {
        return 0;
    }


    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        parcel.writeInt(appears_on_map);
        parcel.writeParcelable(config, flags);
    }


    private void readFromParcel(Parcel parcel){
        appears_on_map = parcel.readInt();
        // Reads the nested object written by writeParcelable; the class loader lets the parcel
        // resolve Config_intenal's CREATOR.
        config = parcel.readParcelable(Config.class.getClassLoader());
    }
}
