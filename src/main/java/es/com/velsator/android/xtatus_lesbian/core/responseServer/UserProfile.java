/*
 * Gathers everything about one user: the six nested parts data, profile, images, config, social
 * and list_data, plus a premium flag, three price strings, a timestamp and unread counters. Gson
 * fills it from a server reply, one of three flat constructors builds each part from single
 * values, or it is rebuilt from a Parcel. Most setters reach into a nested part and change one
 * field there, so that part must exist first. setLocation also resolves city and state through
 * Android's Geocoder and shows an error dialog when the lookup throws IOException. Only the six
 * nested parts travel through the parcel.
 */
package es.com.velsator.android.xtatus_lesbian.core.responseServer;

import android.app.Activity;
import android.location.Address;
import android.location.Geocoder;
import android.os.Parcel;
import android.os.Parcelable;
import android.support.v4.app.FragmentManager;

import com.google.gson.annotations.SerializedName;

import es.com.velsator.android.xtatus_lesbian.core.R;
import es.com.velsator.android.xtatus_lesbian.core.auxiliar.MyDialogFragment;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public class UserProfile implements Parcelable {
    /**
     * Set by setIsPremium; setVip writes a different field, data.isPremium, and neither updates
     * the other.
     */
    public int isPremium;
    /**
     * When an object is created through any constructor here, the price strings start as empty
     * strings, not null, until their setters replace them.
     */
    public String priceAppMonth = "";
    public String priceAppYear = "";
    public String priceAppForever = "";
    public Data data;
    public Profile profile;
    public Images images;
    public Config config;
    public Social social;
    public ListData list_data;
    /**
     * timestamp and the two unread counters come only from JSON; no constructor or setter here
     * sets them, and they are not parceled.
     */
    @SerializedName("timestamp")
    public long timestamp;
    @SerializedName("unreaded_messages")
    public int unreaded_messages;
    @SerializedName("unreaded_chats")
    public int unreaded_chats;

    /**
     * Rebuilds only the six nested parts; isPremium, the prices, timestamp and unread counters
     * keep their defaults (0 or empty string).
     */
    public UserProfile(Parcel in) {
        readFromParcel(in);
    }

    /**
     * Stores the given part objects directly without copying, so later changes through the setters
     * also reach the caller's objects.
     */
    public UserProfile(Data data, Profile profile, Images images, Config config, Social social,ListData listData){
        this.data = data;
        this.profile = profile;
        this.images = images;
        this.config = config;
        this.social = social;
        this.list_data = listData;
    }

    /**
     * Builds each part from the flat values in order; list_data stays null and is parceled as
     * null.
     */
    public UserProfile(String guid, String username, String avatar, int isLogged, int status, String location, String city,String state, float distance, String dateSubscription,
                       String email, String language, String gender, String searching, int age, int isActive, long lastLoginTime, int isOnline, int isVip, String aboutMe,
                       String orientation, String complexion, String height, String weight, String eyeColor, String hairColor, String drinker, String smoker, String hobbies, String dwelling, String offspring, String relationship,
                       String languages, String job, String company, String salary, String education, int percentage, int totalImages, int publicImages, int privateImages, int appearsOnMap, int locationType,
                       int isBlocking, int iLike, int isAuthorized, int isBlocked){
        this.data = new Data(guid,username,avatar,isLogged,status,location,city,state,distance,dateSubscription,email,language,gender,searching,age,isActive,lastLoginTime,isOnline,isVip);
        this.profile = new Profile(aboutMe,orientation,complexion,height,weight,eyeColor,hairColor,drinker,smoker,hobbies,dwelling,offspring,relationship,languages,job,company,salary,education,percentage);
        this.images = new Images(totalImages,publicImages,privateImages);
        this.config = new Config(appearsOnMap,locationType);
        this.social = new Social(isBlocking,iLike,isAuthorized,isBlocked);
    }


    /**
     * Same as the previous constructor, and also creates list_data from dateUserList.
     */
    public UserProfile(String guid, String username, String avatar, int isLogged, int status, String location, String city,String state, float distance, String dateSubscription,
                       String email, String language, String gender, String searching, int age, int isActive, long lastLoginTime, int isOnline, int isVip, String aboutMe,
                       String orientation, String complexion, String height, String weight, String eyeColor, String hairColor, String drinker, String smoker, String hobbies, String dwelling, String offspring, String relationship,
                       String languages, String job, String company, String salary, String education, int percentage, int totalImages, int publicImages, int privateImages, int appearsOnMap, int locationType,
                       int isBlocking, int iLike, int isAuthorized, int isBlocked, long dateUserList){
        this.data = new Data(guid,username,avatar,isLogged,status,location,city,state,distance,dateSubscription,email,language,gender,searching,age,isActive,lastLoginTime,isOnline,isVip);
        this.profile = new Profile(aboutMe,orientation,complexion,height,weight,eyeColor,hairColor,drinker,smoker,hobbies,dwelling,offspring,relationship,languages,job,company,salary,education,percentage);
        this.images = new Images(totalImages,publicImages,privateImages);
        this.config = new Config(appearsOnMap,locationType);
        this.social = new Social(isBlocking,iLike,isAuthorized,isBlocked);
        this.list_data = new ListData(dateUserList);
    }


    /**
     * Takes no distance, so Data is built through its other constructor; Config also receives the
     * six push settings and mobileOS. social and list_data stay null here, so readers of social on
     * such an object must check for null.
     */
    public UserProfile(String guid, String username, String avatar, int isLogged, int status, String location, String city,String state, String dateSubscription,
                       String email, String language, String gender, String searching, int age, int isActive, long lastTimeLogin, int isOnline, int isVip, String aboutMe,
                       String orientation, String complexion, String height, String weight, String eyeColor, String hairColor, String drinker, String smoker, String hobbies, String dwelling, String offspring, String relationship,
                       String languages, String job, String company, String salary, String education, int percentage, int totalImages, int publicImages, int privateImages, int appearsOnMap, int locationType,
                       int pushAuth, int pushAuthResponse, int pushChats, int pushLikedBys, int pushMessages, int pushVisits, String mobileOS){
        this.data = new Data(guid,username,avatar,isLogged,status,location,city,state,dateSubscription,email,language,gender,searching,age,isActive,lastTimeLogin,isOnline,isVip);
        this.profile = new Profile(aboutMe,orientation,complexion,height,weight,eyeColor,hairColor,drinker,smoker,hobbies,dwelling,offspring,relationship,languages,job,company,salary,education,percentage);
        this.images = new Images(totalImages,publicImages,privateImages);
        this.config = new Config(appearsOnMap,locationType, pushAuth, pushAuthResponse, pushChats, pushLikedBys, pushMessages, pushVisits, mobileOS);
    }

    public void setIsPremium(int isPremium){
        this.isPremium = isPremium;
    }

    public void setPriceAppYear(String priceApp){
        this.priceAppYear = priceApp;
    }
    public void setPriceAppMonth(String priceApp){
        this.priceAppMonth = priceApp;
    }
    public void setPriceAppForever(String priceApp){
        this.priceAppForever = priceApp;
    }
    /**
     * The following setters write straight into data and throw NullPointerException if data is
     * null.
     */
    public void setAvatar(String uri){
        this.data.avatar = uri;
    }
    public void setIsLogged(int isLogged){
        this.data.isLogged = isLogged;
    }
    public void setStatus(int status){
        this.data.status = status;
    }
    /**
     * Writes data.isPremium, not the top-level isPremium field.
     */
    public void setVip(int vip){
        this.data.isPremium = vip;
    }
    // location is given as "latitude,longitude"; city and state are resolved through the geocoder
    public void setLocation(String location, Activity activity, FragmentManager fragmentManager){
        // location is stored before parsing, so it is kept even if parsing or the geocoder lookup
        // below fails.
        this.data.location = location;
        Double lat,lon;
        // Splits at the first comma: "40.4,-3.7" gives lat 40.4 and lon -3.7. With no comma,
        // substring throws StringIndexOutOfBoundsException, and a non-numeric part throws
        // NumberFormatException; neither is caught here.
        lat = Double.parseDouble(location.substring(0, location.indexOf(",")));
        lon = Double.parseDouble(location.substring(location.indexOf(",") + 1));
        // Uses the device's default locale, so city and state names come back in that locale.
        Geocoder myLocation = new Geocoder(activity, Locale.getDefault());
        try {
            // Asks for at most one address and takes the first; an empty result makes get(0) throw
            // IndexOutOfBoundsException, which is not caught. state takes the sub-admin area and
            // city the locality, and either may be null.
            Address myAddress = myLocation.getFromLocation(lat, lon, 1).get(0);
            this.data.state = myAddress.getSubAdminArea();
            this.data.city = myAddress.getLocality();
        } catch (IOException e) {
            // On IOException, city and state keep their earlier values and an error dialog is
            // shown through the given fragment manager under the tag "dialog_general".
            MyDialogFragment.newInstance(3, activity.getString(R.string.dialog_error), activity.getString(R.string.error_location)).show(fragmentManager,"dialog_general");
        }
    }
    public void setEmail(String email){
        this.data.email = email;
    }
    public void setSearching(String searching){
        this.data.searching = searching;
    }
    public void setIsActive(int isActive){
        this.data.isActive = isActive;
    }
    public void setIsOnline(int isOnline){
        this.data.isOnline = isOnline;
    }
    /**
     * Profile setters go two levels deep, through profile and one of its sections, so both must be
     * non-null.
     */
    public void setAboutMe(String aboutMe){
        this.profile.aboutMe.aboutMe = aboutMe;
    }
    public void setComplexion(String complexion){
        this.profile.physical.complexion = complexion;
    }
    public void setHeight(String height){
        this.profile.physical.height = height;
    }
    public void setWeight(String weight){
        this.profile.physical.weight = weight;
    }
    public void setEyeColor(String eyeColor){
        this.profile.physical.eyeColor = eyeColor;
    }
    public void setHairColor(String hairColor){
        this.profile.physical.hairColor = hairColor;
    }
    public void setDrinker(String drinker){
        this.profile.habits.drinker = drinker;
    }
    public void setSmoker(String smoker){
        this.profile.habits.smoker = smoker;
    }
    /**
     * Hobbies are stored in hobbies_string; setLanguages likewise writes languages_string.
     */
    public void setHobbies(String hobbies){
        this.profile.habits.hobbies_string = hobbies;
    }
    public void setDwelling(String dwelling){
        this.profile.familiar.dwelling = dwelling;
    }
    public void setOffsrping(String offspring){
        this.profile.familiar.offspring = offspring;
    }
    public void setRelationship(String relationship){
        this.profile.familiar.relationship = relationship;
    }
    public void setLanguages(String languages){
        this.profile.familiar.languages_string = languages;
    }
    public void setJob(String job){
        this.profile.professional.job = job;
    }
    public void setCompany(String company){
        this.profile.professional.company = company;
    }
    public void setSalary(String salary){
        this.profile.professional.salary = salary;
    }
    public void setEducation(String education){
        this.profile.professional.education = education;
    }
    /**
     * Stored on the nested profile, not on UserProfile itself.
     */
    public void setPercentage(int percentage){
        this.profile.percentage = percentage;
    }
    /**
     * Image counters are stored as given; nothing here keeps the total equal to public plus
     * private.
     */
    public void setTotalImages(int totalImages){
        this.images.total_images = totalImages;
    }
    public void setPublicImages(int publicImages){
        this.images.public_images = publicImages;
    }
    public void setPrivateImages(int privateImages){
        this.images.private_images = privateImages;
    }
    /**
     * appears_on_map lives on Config itself, while the location type and push settings live on its
     * nested config object.
     */
    public void setAppearsOnMap(int appearsOnMap){
        this.config.appears_on_map = appearsOnMap;
    }
    public void setLocationType(int locationType){
        this.config.config.location_type = locationType;
    }
    public void setPushAuth(int push){
        this.config.config.push_auth = push;
    }
    public void setPushAuthResponse(int push){
        this.config.config.push_auth_response = push;
    }
    public void setPushChats(int push){
        this.config.config.push_chats = push;
    }
    public void setPushLikedBys(int push){
        this.config.config.push_likedbys = push;
    }
    public void setPushMessages(int push){
        this.config.config.push_messages = push;
    }
    public void setPushVisits(int push){
        this.config.config.push_visits = push;
    }
    /**
     * Replaces the list reference; the caller's list is stored without copying.
     */
    public void setListImages(ArrayList<Image> listImages) {
        this.images.images = listImages;
    }
    /**
     * Reads five keys in order and stops at the first one that is missing or can't be read as an
     * int: getInt throws JSONException, the catch does nothing, and earlier assignments stay. With
     * no "push_auth" key, location type, push_chats and push_messages are updated, while push_auth
     * and push_likedbys keep their old values. "push_following" maps to push_likedbys;
     * push_auth_response and push_visits are never set here.
     */
    public void setConfifuration(JSONObject conf){
        try {
            this.config.config.location_type = conf.getInt("location");
            this.config.config.push_chats = conf.getInt("push_chats");
            this.config.config.push_messages = conf.getInt("push_messages");
            this.config.config.push_auth = conf.getInt("push_auth");
            this.config.config.push_likedbys = conf.getInt("push_following");
        } catch (JSONException e) {
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Write order must match readFromParcel exactly; null parts are written as null and read
        // back as null.
        dest.writeParcelable(this.data, flags);
        dest.writeParcelable(this.profile, flags);
        dest.writeParcelable(this.images, flags);
        dest.writeParcelable(this.config, flags);
        dest.writeParcelable(this.social, flags);
        dest.writeParcelable(this.list_data, flags);
    }

    private void readFromParcel(Parcel in) {
        this.data = in.readParcelable(Data.class.getClassLoader());
        this.profile = in.readParcelable(Profile.class.getClassLoader());
        this.images = in.readParcelable(Images.class.getClassLoader());
        this.config = in.readParcelable(Config.class.getClassLoader());
        this.social = in.readParcelable(Social.class.getClassLoader());
        this.list_data = in.readParcelable(ListData.class.getClassLoader());
    }

    /**
     * Lets Android rebuild a UserProfile through the Parcel constructor and create typed arrays of
     * it.
     */
    public static final Parcelable.Creator<UserProfile> CREATOR = new Parcelable.Creator<UserProfile>() {
        public UserProfile createFromParcel(Parcel source) {
            return new UserProfile(source);
        }

        public UserProfile[] newArray(int size) {
            return new UserProfile[size];
        }
    };

    private static final String LOGTAG = "LogsAndroid";
}
