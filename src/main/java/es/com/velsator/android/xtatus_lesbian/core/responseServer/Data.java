/*
 * Holds one user's account and profile summary as received from the server, with most fields bound
 * to JSON keys for Gson. Two long constructors build it directly, one with a distance and one
 * without, and setProfile overwrites the same field set as the second constructor in place. As a
 * Parcelable it writes a fixed sequence of strings, ints, a float and a long, which readFromParcel
 * reads back in exactly that order.
 */
package es.com.velsator.android.xtatus_lesbian.core.responseServer;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

public class Data implements Parcelable{

    @SerializedName("is_logged")
    public int isLogged = 0;

    @SerializedName("status")
    public int status = 0;

    /**
     * timestamp and birthdate get values only from Gson mapping; no constructor, setProfile or
     * parcel method here assigns them.
     */
    @SerializedName("timestamp")
    public long timestamp = 0;

    @SerializedName("birthdate")
    public long birthdate = 0;

    @SerializedName("is_active")
    public int isActive = 0;

    @SerializedName("last_login")
    public long lastLogin = 0;

    @SerializedName("is_online")
    public int isOnline = 1;

    @SerializedName("is_premium")
    public int isPremium = 0;

    @SerializedName("guid")
    public String guid;

    @SerializedName("name")
    public String name;

    @SerializedName("avatar")
    public String avatar;

    @SerializedName("location")
    public String location;

    @SerializedName("city")
    public String city;

    @SerializedName("state")
    public String state;

    /**
     * Only the first constructor and readFromParcel assign this; the other constructor and
     * setProfile leave it unchanged.
     */
    @SerializedName("distance")
    public float distance;

    public String dateSubscription;

    @SerializedName("email")
    public String email;

    @SerializedName("language")
    public String language;

    @SerializedName("gender")
    public String gender;

    @SerializedName("searching")
    public String searching;

    /**
     * Also unannotated, so Gson looks for the key age.
     */
    public int age;

    /**
     * Field initializers such as isOnline = 1 run first, and then readFromParcel overwrites every
     * field it reads.
     */
    public Data(Parcel parcel){
        readFromParcel(parcel);
    }

    /**
     * Full constructor including distance; the is_logged argument is stored in isLogged, and all
     * other arguments go to the fields of the same name.
     */
    public Data(String guid, String name, String avatar, int is_logged, int status,
                String location, String city, String state, float distance,
                String dateSubscription, String email, String language,
                String gender, String searching, int age, int isActive,
                long lastLogin, int isOnline, int isPremium) {
        this.guid = guid;
        this.name = name;
        this.avatar = avatar;
        this.isLogged = is_logged;
        this.status = status;
        this.location = location;
        this.city = city;
        this.state = state;
        this.distance = distance;
        this.dateSubscription = dateSubscription;
        this.email = email;
        this.language = language;
        this.gender = gender;
        this.searching = searching;
        this.age = age;
        this.isActive = isActive;
        this.lastLogin = lastLogin;
        this.isOnline = isOnline;
        this.isPremium = isPremium;
    }

    /**
     * Same as the constructor above minus distance, which therefore stays 0.0f.
     */
    public Data(String guid, String name, String avatar, int is_logged, int status,
                String location, String city, String state, String dateSubscription, String email, String language,
                String gender, String searching, int age, int isActive, long lastLogin,
                int isOnline, int isPremium) {
        this.guid = guid;
        this.name = name;
        this.avatar = avatar;
        this.isLogged = is_logged;
        this.status = status;
        this.location = location;
        this.city = city;
        this.state = state;
        this.dateSubscription = dateSubscription;
        this.email = email;
        this.language = language;
        this.gender = gender;
        this.searching = searching;
        this.age = age;
        this.isActive = isActive;
        this.lastLogin = lastLogin;
        this.isOnline = isOnline;
        this.isPremium = isPremium;
    }

    /**
     * Overwrites the same fields as the constructor without distance, guid included, so distance
     * keeps its current value.
     */
    public void setProfile(String guid, String name, String avatar, int is_logged, int status,
                           String location, String city, String state, String dateSubscription,
                           String email, String language, String gender, String searching, int age, int isActive,
                           long lastLogin, int isOnline, int isPremium) {
        this.guid = guid;
        this.name = name;
        this.avatar = avatar;
        this.isLogged = is_logged;
        this.status = status;
        this.location = location;
        this.city = city;
        this.state = state;
        this.dateSubscription = dateSubscription;
        this.email = email;
        this.language = language;
        this.gender = gender;
        this.searching = searching;
        this.age = age;
        this.isActive = isActive;
        this.lastLogin = lastLogin;
        this.isOnline = isOnline;
        this.isPremium = isPremium;
    }

    public static final Creator<Data> CREATOR = new Creator<Data>() {
        @Override
        public Data createFromParcel(Parcel parcel) {
            return new Data(parcel);
        }

        @Override
        public Data[] newArray(int i) {
            return new Data[i];
        }
    };


    @Override
    public int describeContents() {
        return 0;
    }


    /**
     * Order: three strings, two ints, three strings, a float, five strings, two ints, a long, then
     * two ints. A Parcel carries no field names, so readFromParcel must match this entry for
     * entry.
     */
    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        parcel.writeString(guid);
        parcel.writeString(name);
        parcel.writeString(avatar);
        parcel.writeInt(isLogged);
        parcel.writeInt(status);
        parcel.writeString(location);
        parcel.writeString(city);
        parcel.writeString(state);
        parcel.writeFloat(distance);
        parcel.writeString(dateSubscription);
        parcel.writeString(email);
        parcel.writeString(language);
        parcel.writeString(gender);
        parcel.writeString(searching);
        parcel.writeInt(age);
        parcel.writeInt(isActive);
        parcel.writeLong(lastLogin);
        parcel.writeInt(isOnline);
        parcel.writeInt(isPremium);
    }


    /**
     * Reads back in the order written above; a mismatch in type or position shifts every later
     * field.
     */
    private void readFromParcel(Parcel parcel){
        guid = parcel.readString();
        name = parcel.readString();
        avatar = parcel.readString();
        isLogged = parcel.readInt();
        status = parcel.readInt();
        location = parcel.readString();
        city = parcel.readString();
        state = parcel.readString();
        distance = parcel.readFloat();
        dateSubscription = parcel.readString();
        email = parcel.readString();
        language = parcel.readString();
        gender = parcel.readString();
        searching = parcel.readString();
        age = parcel.readInt();
        isActive = parcel.readInt();
        lastLogin = parcel.readLong();
        isOnline = parcel.readInt();
        isPremium = parcel.readInt();
    }
}
