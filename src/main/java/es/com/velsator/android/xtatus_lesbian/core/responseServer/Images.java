package es.com.velsator.android.xtatus_lesbian.core.responseServer;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

/**
 * Photo section of a profile: the three counters and the list of photos. The list is never null
 * when built by the constructor or from a Parcel.
 */
public class Images implements Parcelable{

    @SerializedName("total_images")
    public int total_images;

    @SerializedName("public_images")
    public int public_images;

    @SerializedName("private_images")
    public int private_images;

    @SerializedName("images")
    public ArrayList<Image> images;

    public Images(int totalImages, int publicImages, int privateImages){
        this.total_images = totalImages;
        this.public_images = publicImages;
        this.private_images = privateImages;
        this.images = new ArrayList<Image>();
    }

    public Images(Parcel parcel){
        readFromParcel(parcel);
    }

    public static final Creator<Images> CREATOR = new Creator<Images>() {
        @Override
        public Images createFromParcel(Parcel parcel) {
            return new Images(parcel);
        }

        @Override
        public Images[] newArray(int i) {
            return new Images[i];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * The three counters, then the list; a null list is written as an empty one.
     */
    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        parcel.writeInt(total_images);
        parcel.writeInt(public_images);
        parcel.writeInt(private_images);
        parcel.writeTypedList(images != null ? images : new ArrayList<Image>());
    }

    private void readFromParcel(Parcel parcel){
        total_images = parcel.readInt();
        public_images = parcel.readInt();
        private_images = parcel.readInt();
        images = parcel.createTypedArrayList(Image.CREATOR);
    }
}
