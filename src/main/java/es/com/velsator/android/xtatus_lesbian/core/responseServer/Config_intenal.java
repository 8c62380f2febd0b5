/*
 * Holds a location type, six push-notification flags and an OS string, each bound to a JSON key
 * for Gson, and sits inside Config. Values come in through one of two constructors or through
 * setProfile, and the object passes between components as a Parcelable. writeToParcel and
 * readFromParcel walk the same fixed sequence of seven ints followed by one string, so their order
 * must change together.
 */
package es.com.velsator.android.xtatus_lesbian.core.responseServer;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

public class Config_intenal implements Parcelable {

    @SerializedName("location_type")
    public int location_type = 0;

    @SerializedName("push_auth")
    public int push_auth = 0;

    @SerializedName("push_auth_response")
    public int push_auth_response = 0;

    @SerializedName("push_chats")
    public int push_chats = 0;

    @SerializedName("push_likedbys")
    public int push_likedbys = 0;

    @SerializedName("push_messages")
    public int push_messages = 0;

    @SerializedName("push_visits")
    public int push_visits = 0;

    @SerializedName("mobileOS")
    public String mobileOS;

    /**
     * Sets only location_type; the push flags keep their 0 initializers and mobileOS stays null.
     */
    public Config_intenal(int location_type){
        this.location_type = location_type ;
    }

    public Config_intenal(int location_type, int push_auth, int push_auth_response, int push_chats,
                          int push_likedbys, int push_messages, int push_visits, String mobileOS) {
        this.location_type = location_type ;
        this.push_auth = push_auth;
        this.push_auth_response = push_auth_response;
        this.push_chats = push_chats;
        this.push_likedbys = push_likedbys;
        this.push_messages = push_messages;
        this.push_visits = push_visits;
        this.mobileOS = mobileOS;
    }

    public Config_intenal(Parcel parcel){
        readFromParcel(parcel);
    }

    /**
     * Replaces all eight fields at once, as the full constructor does, so a partial update must
     * pass the current values back in for the fields it keeps.
     */
    public void setProfile(int location_type, int push_auth, int push_auth_response, int push_chats,
                           int push_likedbys, int push_messages, int push_visits, String mobileOS){
        this.location_type = location_type ;
        this.push_auth = push_auth;
        this.push_auth_response = push_auth_response;
        this.push_chats = push_chats;
        this.push_likedbys = push_likedbys;
        this.push_messages = push_messages;
        this.push_visits = push_visits;
        this.mobileOS = mobileOS;
    }

    public static final Creator<Config_intenal> CREATOR = new Creator<Config_intenal>() {
        @Override
        public Config_intenal createFromParcel(Parcel parcel) {
            return new Config_intenal(parcel);
        }

        @Override
        public Config_intenal[] newArray(int i) {
            return new Config_intenal[i];
        }
    };


    @Override
    public int describeContents() {
        return 0;
    }


    /**
     * Positional layout of seven ints and then one string. A new field has to be added at the same
     * position in readFromParcel, or every value after it reads shifted.
     */
    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        parcel.writeInt(location_type);
        parcel.writeInt(push_auth);
        parcel.writeInt(push_auth_response);
        parcel.writeInt(push_chats);
        parcel.writeInt(push_likedbys);
        parcel.writeInt(push_messages);
        parcel.writeInt(push_visits);
        parcel.writeString(mobileOS);
    }


    /**
     * When called from the Parcel constructor, the field initializers have already run; each value
     * is then overwritten in the order it was written.
     */
    private void readFromParcel(Parcel parcel){
        location_type = parcel.readInt();
        push_auth = parcel.readInt();
        push_auth_response = parcel.readInt();
        push_chats = parcel.readInt();
        push_likedbys = parcel.readInt();
        push_messages = parcel.readInt();
        push_visits = parcel.readInt();
        mobileOS = parcel.readString();
    }
}
