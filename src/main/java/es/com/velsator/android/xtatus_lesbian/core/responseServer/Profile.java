/*
 * Holds a user's descriptive profile as five section objects plus a completion percentage. It can
 * be built from eighteen flat strings and an int, filled by Gson from JSON, or rebuilt from a
 * Parcel. The flat constructor sorts the strings into their sections. setProfile later pushes a
 * new set of the same values into the existing section objects instead of replacing them.
 * writeToParcel and readFromParcel must keep the same order: the five sections, then the
 * percentage int.
 */
package es.com.velsator.android.xtatus_lesbian.core.responseServer;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

public class Profile implements Parcelable {
    public AboutMe aboutMe;
    public Physical physical;
    public Habits habits;
    public Familiar familiar;
    public Professional professional;
    /**
     * percentage is read from the JSON key "percentage" and is an int, so it is 0 whenever nothing
     * sets it.
     */
    @SerializedName("percentage")
    public int percentage = 0;
    /**
     * Strings are grouped by position, so the argument order must match exactly; two swapped
     * strings would land in the wrong section without any error.
     */
    public Profile(String aboutMe, String orientation, String complexion, String height, String weight, String eyeColor, String hairColor, String drinker, String smoker, String hobbies, String dwelling, String offspring, String relationship, String languages, String job, String company, String salary, String education, int percentage) {
        this.aboutMe = new AboutMe(aboutMe, orientation);
        this.physical = new Physical(complexion, height, weight, eyeColor, hairColor);
        this.habits = new Habits(drinker, smoker, hobbies);
        this.familiar = new Familiar(dwelling, offspring, relationship, languages);
        this.professional = new Professional(job, company, salary, education);
        this.percentage = percentage;
    }


    /**
     * Updates the section objects in place, so all five must already be non-null; a Profile read
     * from a parcel or JSON without one of them throws NullPointerException here.
     */
    public void setProfile(String aboutMe, String orientation, String complexion, String height, String weight, String eyeColor, String hairColor, String drinker, String smoker, String hobbies, String dwelling, String offspring, String relationship, String languages, String job, String company, String salary, String education, int percentage){
        this.aboutMe.setProfile(aboutMe, orientation);
        this.physical.setProfile(complexion ,height,weight,eyeColor,hairColor);
        this.habits.setProfile(drinker, smoker, hobbies);
        this.familiar.setProfile(dwelling, offspring, relationship, languages);
        this.professional.setProfile(job, company, salary, education);
        this.percentage = percentage;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Each section is written as a nested parcelable, so a null section is written as null and
        // read back as null.
        dest.writeParcelable(this.aboutMe, flags);
        dest.writeParcelable(this.physical, flags);
        dest.writeParcelable(this.habits, flags);
        dest.writeParcelable(this.familiar, flags);
        dest.writeParcelable(this.professional, flags);
        dest.writeInt(this.percentage);
    }

    public Profile(Parcel in) {
        readFromParcel(in);
    }

    private void readFromParcel(Parcel in) {
        // Reads in exactly the order writeToParcel wrote; each section uses its own class loader
        // so its nested Creator can be found.
        this.aboutMe = in.readParcelable(AboutMe.class.getClassLoader());
        this.physical = in.readParcelable(Physical.class.getClassLoader());
        this.habits = in.readParcelable(Habits.class.getClassLoader());
        this.familiar = in.readParcelable(Familiar.class.getClassLoader());
        this.professional = in.readParcelable(Professional.class.getClassLoader());
        this.percentage = in.readInt();
    }

    /**
     * Lets Android rebuild a Profile through the Parcel constructor and create typed arrays of it.
     */
    public static final Parcelable.Creator<Profile> CREATOR = new Parcelable.Creator<Profile>() {
        public Profile createFromParcel(Parcel source) {
            return new Profile(source);
        }

        public Profile[] newArray(int size) {
            return new Profile[size];
        }
    };

}
