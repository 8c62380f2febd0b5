/*
 * Holds one epoch-seconds timestamp that Gson fills from the "timestamp" key and that moves
 * through a Parcel as a single long. The Parcel constructor reads exactly what writeToParcel
 * writes, so the two must change together.
 */
package es.com.velsator.android.xtatus_lesbian.core.responseServer;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

/**
 * Data a list attaches to a profile: the time (epoch seconds) of the visit or list entry.
 */
public class ListData implements Parcelable{

    @SerializedName("timestamp")
    public long timestamp;

    /**
     * The boxed Long is unboxed on assignment, so passing null throws a NullPointerException.
     */
    public ListData(Long timestamp){
        this.timestamp = timestamp;
    }

    public ListData(Parcel parcel){
        timestamp = parcel.readLong();
    }

    public static final Creator<ListData> CREATOR = new Creator<ListData>() {
        @Override
        public ListData createFromParcel(Parcel parcel) {
            return new ListData(parcel);
        }

        @Override
        public ListData[] newArray(int i) {
            return new ListData[i];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        parcel.writeLong(timestamp);
    }
}
