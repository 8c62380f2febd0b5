/*
 * Holds four int flags, read from JSON keys of the same names and carried between components as a
 * Parcelable. The constructor, writeToParcel and readFromParcel all use the same order:
 * is_blocking, i_like, is_authorized, is_blocked. The two parcel methods must change together if
 * that order ever changes.
 */
package es.com.velsator.android.xtatus_lesbian.core.responseServer;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

public class Social implements Parcelable{
    @SerializedName("is_blocking")
    public int is_blocking;
    @SerializedName("i_like")
    public int i_like;
    @SerializedName("is_authorized")
    public int is_authorized;
    @SerializedName("is_blocked")
    public int is_blocked;
    public Social(int is_blocking, int i_like, int is_authorized, int is_blocked) {
        this.is_blocking = is_blocking;
        this.i_like = i_like;
        this.is_authorized = is_authorized;
        this.is_blocked = is_blocked;
    }

    /**
     * Each setter overwrites one flag and does no range check, so any int is kept as given.
     */
    public void setILike(int i_like){
        this.i_like = i_like;
    }
    public void setIsBlocking(int is_blocking){
        this.is_blocking = is_blocking;
    }
    public void setIsAuthirized(int is_authorized){
        this.is_authorized = is_authorized;
    }
    public void setIsBlocked(int is_blocked){
        this.is_blocked = is_blocked;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Written in constructor order; readFromParcel relies on this exact sequence.
        dest.writeInt(this.is_blocking);
        dest.writeInt(this.i_like);
        dest.writeInt(this.is_authorized);
        dest.writeInt(this.is_blocked);
    }

    public Social(Parcel in) {
        readFromParcel(in);
    }

    /**
     * Must mirror writeToParcel field for field: all four values are ints, so swapping two lines
     * would silently exchange the flags.
     */
    private void readFromParcel(Parcel in) {
        this.is_blocking = in.readInt();
        this.i_like = in.readInt();
        this.is_authorized = in.readInt();
        this.is_blocked = in.readInt();
    }

    public static final Parcelable.Creator<Social> CREATOR = new Parcelable.Creator<Social>() {
        public Social createFromParcel(Parcel source) {
            return new Social(source);
        }

        public Social[] newArray(int size) {
            return new Social[size];
        }
    };

}
