/*
 * Holds the "about me" text and orientation of a profile. Gson fills it from JSON, and it travels
 * between components as a Parcelable.
 */
package es.com.velsator.android.xtatus_lesbian.core.responseServer;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

/**
 * "About me" section of a profile: free text and orientation, parceled in declaration order.
 */
public class AboutMe implements Parcelable{

    /**
     * Gson maps the JSON keys "aboutMe" and "orientation" onto these fields.
     */
    @SerializedName("aboutMe")
    public String aboutMe;

    @SerializedName("orientation")
    public String orientation;

    public AboutMe(String aboutMe, String orientation){
        this.aboutMe = aboutMe;
        this.orientation = orientation;
    }

    /**
     * Overwrites both fields, null arguments included.
     */
    public void setProfile(String aboutMe, String orientation){
        this.aboutMe = aboutMe;
        this.orientation = orientation;
    }

    /**
     * Used by CREATOR; it reads the fields in the order writeToParcel wrote them.
     */
    public AboutMe(Parcel parcel){
        readFromParcel(parcel);
    }

    public static final Creator<AboutMe> CREATOR = new Creator<AboutMe>() {
        @Override
        public AboutMe createFromParcel(Parcel parcel) {
            return new AboutMe(parcel);
        }

        @Override
        public AboutMe[] newArray(int i) {
            return new AboutMe[i];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        // The field order here must match readFromParcel, or the two strings would swap.
        parcel.writeString(aboutMe);
        parcel.writeString(orientation);
    }

    private void readFromParcel(Parcel parcel){
        aboutMe = parcel.readString();
        orientation = parcel.readString();
    }
}
