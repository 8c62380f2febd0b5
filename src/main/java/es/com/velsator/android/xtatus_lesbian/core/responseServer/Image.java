/*
 * Describes one photo: its owner, its id, its file name, and flags marking the avatar and public
 * photos. Gson fills it from JSON with snake_case keys, and it can be passed between components as
 * a Parcelable.
 */
package es.com.velsator.android.xtatus_lesbian.core.responseServer;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

/**
 * One photo of a user. isAvatar and isPublic are 0/1 flags; Photo changes them in place.
 */
public class Image implements Parcelable{

    @SerializedName("guid_owner")
    public String guid_owner;

    @SerializedName("guid_image")
    public String guid_image;

    @SerializedName("filename")
    public String filename;

    /**
     * JSON "is_avatar" maps to the camelCase field; a value of 1 marks the user's avatar.
     */
    @SerializedName("is_avatar")
    public int isAvatar;

    /**
     * JSON "is_public"; a value of 1 marks a public photo.
     */
    @SerializedName("is_public")
    public int isPublic;

    /**
     * The arguments follow the JSON key order and are copied into the fields.
     */
    public Image(String guid_owner, String guid_image, String filename, int is_avatar, int is_public){
        this.guid_owner = guid_owner;
        this.guid_image = guid_image;
        this.filename = filename;
        this.isAvatar = is_avatar;
        this.isPublic = is_public;
    }

    /**
     * Used by CREATOR to rebuild an Image from a parcel.
     */
    public Image(Parcel parcel){
        readFromParcel(parcel);
    }

    public static final Creator<Image> CREATOR = new Creator<Image>() {
        @Override
        public Image createFromParcel(Parcel parcel) {
            return new Image(parcel);
        }

        @Override
        public Image[] newArray(int i) {
            return new Image[i];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Three strings then two ints; readFromParcel reads them in the same order.
     */
    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        parcel.writeString(guid_owner);
        parcel.writeString(guid_image);
        parcel.writeString(filename);
        parcel.writeInt(isAvatar);
        parcel.writeInt(isPublic);
    }

    /**
     * Reads three strings and then two ints, the order writeToParcel uses.
     */
    private void readFromParcel(Parcel parcel){
        guid_owner = parcel.readString();
        guid_image = parcel.readString();
        filename = parcel.readString();
        isAvatar = parcel.readInt();
        isPublic = parcel.readInt();
    }
}
