package es.com.velsator.android.xtatus_lesbian.core.responseServer;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

public class Habits implements Parcelable{

    @SerializedName("drinker")
    public String drinker;

    @SerializedName("smoker")
    public String smoker;

    /**
     * Gson uses the field name as the key; this string is what travels through the parcel.
     */
    public String hobbies_string;
    /**
     * Declared as Object so Gson takes any JSON shape. It is not parceled, so it is null after
     * unparceling.
     */
    @SerializedName("hobbies")
    public Object hobbies;

    public Habits(String drinker, String smoker, String hobbies){
        this.drinker = drinker;
        this.smoker = smoker;
        this.hobbies_string = hobbies;
    }

    public void setProfile(String drinker, String smoker, String hobbies){
        this.drinker = drinker;
        this.smoker = smoker;
        this.hobbies_string = hobbies;
    }

    public Habits(Parcel parcel){
        readFromParcel(parcel);
    }

    public static final Creator<Habits> CREATOR = new Creator<Habits>() {
        @Override
        public Habits createFromParcel(Parcel parcel) {
            return new Habits(parcel);
        }

        @Override
        public Habits[] newArray(int i) {
            return new Habits[i];
        }
    };


    @Override
    public int describeContents() {
        return 0;
    }


    /**
     * The order is the format: readFromParcel reads the same three strings in the same order.
     */
    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        parcel.writeString(drinker);
        parcel.writeString(smoker);
        parcel.writeString(hobbies_string);
    }


    private void readFromParcel(Parcel parcel){
        drinker = parcel.readString();
        smoker = parcel.readString();
        hobbies_string = parcel.readString();
    }
}
