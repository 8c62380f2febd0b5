/*
 * Holds dwelling, offspring, relationship and languages details for a profile, mapped from JSON by
 * Gson and passed between components as a Parcelable. Languages are held twice: languages receives
 * whatever JSON value arrives under that key, while the constructor, setProfile and the parcel
 * methods use only the string languages_string.
 */
package es.com.velsator.android.xtatus_lesbian.core.responseServer;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

public class Familiar implements Parcelable{

    @SerializedName("dwelling")
    public String dwelling;

    @SerializedName("offspring")
    public String offspring;

    @SerializedName("relationship")
    public String relationship;

    /**
     * Unannotated, so Gson would look for a key named languages_string; the constructor and
     * setProfile store their languages argument here.
     */
    public String languages_string;
    /**
     * Typed Object, so Gson accepts any JSON shape under this key, such as an array or a string;
     * no method here reads or parcels it.
     */
    @SerializedName("languages")
    public Object languages;

    public Familiar(String dwelling, String offspring, String relationship, String languages){
        this.dwelling = dwelling;
        this.offspring = offspring;
        this.relationship = relationship;
        this.languages_string = languages;
    }

    public void setProfile(String dwelling, String offspring, String relationship, String languages){
        this.dwelling = dwelling;
        this.offspring = offspring;
        this.relationship = relationship;
        this.languages_string = languages;
    }

    /**
     * Fields are filled by readFromParcel in the order writeToParcel emits them; languages stays
     * null.
     */
    public Familiar(Parcel parcel){
        readFromParcel(parcel);
    }

    public static final Creator<Familiar> CREATOR = new Creator<Familiar>() {
        @Override
        public Familiar createFromParcel(Parcel parcel) {
            return new Familiar(parcel);
        }

        @Override
        public Familiar[] newArray(int i) {
            return new Familiar[i];
        }
    };


    @Override
    public int describeContents() {
        return 0;
    }


    /**
     * Positional layout of four strings in this order, read back in the same order by
     * readFromParcel.
     */
    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        parcel.writeString(dwelling);
        parcel.writeString(offspring);
        parcel.writeString(relationship);
        parcel.writeString(languages_string);
    }


    private void readFromParcel(Parcel parcel){
        dwelling = parcel.readString();
        offspring = parcel.readString();
        relationship = parcel.readString();
        languages_string = parcel.readString();
    }
}
