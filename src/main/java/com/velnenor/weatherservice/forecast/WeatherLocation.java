package com.velnenor.weatherservice.forecast;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Container for data describing a weather location.
 */
public class WeatherLocation implements Parcelable {

    /** The city name. */
    private String mCity;

    /** The state name. */
    private String mState;

    /** The country. */
    private String mCountry;

    /** The cities id. */
    private String mId;

    /**
     * Constructs a weather location object and holds all the data describing the
     * service related ways to determine a location.
     * @param city The city name.
     * @param state The state name.
     * @param country The country name.
     * @param id The city id.
     */
    private WeatherLocation(String city, String state, String country,
            String id) {
        // Any of the four values may be null when the parcel carried null strings.
        mCity = city;
        mState = state;
        mCountry = country;
        mId = id;
    }

    /**
     * Creator for the WeatherLocation object.
     * It converts from a parcel into a WeatherLocation object.
     */
    public static final Parcelable.Creator<WeatherLocation> CREATOR
            = new Parcelable.Creator<WeatherLocation>() {

        // Arguments are evaluated left to right, so the reads map to city, state, country and id
        // in the order writeToParcel wrote them.
        public WeatherLocation createFromParcel(Parcel in) {
            return new WeatherLocation(
                    in.readString(),
                    in.readString(),
                    in.readString(),
                    in.readString());
        }

        public WeatherLocation[] newArray(int size) {
            return new WeatherLocation[size];
        }
    };

    /**
     * Get a string representation of this object.
     *
     * @return a string describing the weather location
     */
    public String toString() {
        StringBuilder sb = new StringBuilder();

        sb.append("WeatherLocation {")
                .append(Integer.toHexString(System.identityHashCode(this)))
                .append(", mCity ")
                .append(mCity)
                .append(", mState ")
                .append(mState)
                .append(", mCountry ")
                .append(mCountry)
                .append(", mId ")
                .append(mId)
                .append("}");

        return sb.toString();
    }

    // Start Parcelable methods
    /**
     * Returns zero as there is no extra content in this class.
     *
     * @return 0
     */
    public int describeContents() {
        // Zero means no file descriptors are among the parcelled contents.
        return 0;
    }

    /**
     * Writes the WeatherLocation object data to a Parcel.
     *
     * @param dest gets written to by the WeatherLocation
     * @param flags additional rules when writing data to dest
     */
    public void writeToParcel(Parcel dest, int flags) {
        // This sequence is the parcel layout read back by CREATOR. Changing it on one side only
        // scrambles the fields.
        dest.writeString(mCity);
        dest.writeString(mState);
        dest.writeString(mCountry);
        dest.writeString(mId);
    }

    /**
     * Returns the name of the city
     * @return city name
     */
    public String getCity() {
        // May be null if the parcel carried a null city.
        return mCity;
    }
}
