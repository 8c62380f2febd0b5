/*
 * Holds five physical-description strings for a profile, each bound to a JSON key for Gson. The
 * constructor and setProfile assign all five at once. As a Parcelable, writeToParcel and
 * readFromParcel move the same five strings in one fixed order.
 */
package es.com.velsator.android.xtatus_lesbian.core.responseServer;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

public class Physical implements Parcelable{

    @SerializedName("complexion")
    public String complexion;

    /**
     * Height and weight are kept as strings, exactly as received, with no unit or number parsing
     * here.
     */
    @SerializedName("height")
    public String height;

    @SerializedName("weight")
    public String weight;

    @SerializedName("eyeColor")
    public String eyeColor;

    @SerializedName("hairColor")
    public String hairColor;

    public Physical(String complexion, String height, String weight,
                    String eyeColor, String hairColor){
        this.complexion = complexion;
        this.height = height;
        this.weight = weight;
        this.eyeColor = eyeColor;
        this.hairColor = hairColor;
    }

    /**
     * Overwrites all five fields in place; nothing is checked, so passing null clears a field.
     */
    public void setProfile(String complexion, String height, String weight,
                           String eyeColor, String hairColor){
        this.complexion = complexion;
        this.height = height;
        this.weight = weight;
        this.eyeColor = eyeColor;
        this.hairColor = hairColor;
    }

    public Physical(Parcel parcel){
        readFromParcel(parcel);
    }

    public static final Creator<Physical> CREATOR = new Creator<Physical>() {
        @Override
        public Physical createFromParcel(Parcel parcel) {
            return new Physical(parcel);
        }

        @Override
        public Physical[] newArray(int i) {
            return new Physical[i];
        }
    };


    @Override
    public int describeContents() {
        return 0;
    }


    /**
     * Order is complexion, height, weight, eyeColor, hairColor; readFromParcel must read in this
     * same order.
     */
    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        parcel.writeString(complexion);
        parcel.writeString(height);
        parcel.writeString(weight);
        parcel.writeString(eyeColor);
        parcel.writeString(hairColor);
    }


    private void readFromParcel(Parcel parcel){
        complexion = parcel.readString();
        height = parcel.readString();
        weight = parcel.readString();
        eyeColor = parcel.readString();
        hairColor = parcel.readString();
    }
}
