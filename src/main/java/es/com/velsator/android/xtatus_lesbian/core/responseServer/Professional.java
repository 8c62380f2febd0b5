/*
 * Holds job, company, salary and education strings for a profile, mapped by Gson and parceled as
 * four strings in a fixed order.
 */
package es.com.velsator.android.xtatus_lesbian.core.responseServer;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

public class Professional implements Parcelable{

    @SerializedName("job")
    public String job;

    @SerializedName("company")
    public String company;

    /**
     * Kept as a string, so whatever text the server sends is stored without parsing.
     */
    @SerializedName("salary")
    public String salary;

    @SerializedName("education")
    public String education;

    public Professional(String job, String company, String salary, String education){
        this.job = job;
        this.company = company;
        this.salary = salary;
        this.education = education;
    }

    /**
     * Replaces all four fields in place with the same assignments the constructor makes.
     */
    public void setProfile(String job, String company, String salary, String education){
        this.job = job;
        this.company = company;
        this.salary = salary;
        this.education = education;
    }

    /**
     * Rebuilds the object from a parcel written by writeToParcel.
     */
    public Professional(Parcel parcel){
        readFromParcel(parcel);
    }

    public static final Creator<Professional> CREATOR = new Creator<Professional>() {
        @Override
        public Professional createFromParcel(Parcel parcel) {
            return new Professional(parcel);
        }

        @Override
        public Professional[] newArray(int i) {
            return new Professional[i];
        }
    };


    @Override
    public int describeContents() {
        return 0;
    }


    /**
     * Writes job, company, salary, education; readFromParcel reads them back in the same order, so
     * both lists must change together.
     */
    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        parcel.writeString(job);
        parcel.writeString(company);
        parcel.writeString(salary);
        parcel.writeString(education);
    }


    private void readFromParcel(Parcel parcel){
        job = parcel.readString();
        company = parcel.readString();
        salary = parcel.readString();
        education = parcel.readString();
    }
}
