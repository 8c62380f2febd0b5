package es.com.velsator.android.xtatus_lesbian.core.responseServer;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

/**
 * One notification as the server sends it. Every field is a String, the timestamp too (epoch
 * seconds); notification_type is message, chat, follow, auth, auth_ok or visit.
 */
public class Notification implements Parcelable{

    @SerializedName("notification_guid")
    public String notification_guid;

    @SerializedName("notification_sender")
    public String notification_sender;

    @SerializedName("notification_type")
    public String notification_type;

    @SerializedName("notification_text")
    public String notification_text;

    @SerializedName("notification_timestamp")
    public String notification_timestamp;

    public Notification(Parcel parcel){
        readFromParcel(parcel);
    }

    public static final Creator<Notification> CREATOR = new Creator<Notification>() {
        @Override
        public Notification createFromParcel(Parcel parcel) {
            return new Notification(parcel);
        }

        @Override
        public Notification[] newArray(int i) {
            return new Notification[i];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Five strings in declaration order; readFromParcel reads them back in the same order.
     */
    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        parcel.writeString(notification_guid);
        parcel.writeString(notification_sender);
        parcel.writeString(notification_type);
        parcel.writeString(notification_text);
        parcel.writeString(notification_timestamp);
    }

    private void readFromParcel(Parcel parcel){
        notification_guid = parcel.readString();
        notification_sender = parcel.readString();
        notification_type = parcel.readString();
        notification_text = parcel.readString();
        notification_timestamp = parcel.readString();
    }
}
