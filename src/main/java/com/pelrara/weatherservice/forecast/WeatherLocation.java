/*
 * Holds a weather location (city, state, country and an id) as four strings that are parceled and
 * restored in a fixed order. Only the city has a getter.
 */
package com.pelrara.weatherservice.forecast;

import android.os.Parcel;
import android.os.Parcelable;

public class WeatherLocation implements Parcelable {
    private String mCity;
    private String mState;
    private String mCountry;
    private String mId;

    /**
     * Any of the four values can be null. writeString and readString carry null through a parcel
     * unchanged.
     */
    private WeatherLocation(final String city, final String state, final String country, final String id) {
        mCity = city;
        mState = state;
        mCountry = country;
        mId = id;
    }

    @Override
    public String toString() {
        return "WeatherLocation {" + Integer.toHexString(System.identityHashCode(this))
                + ", mCity " + mCity + ", mState " + mState + ", mCountry " + mCountry
                + ", mId " + mId + "}";
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(final Parcel dest, final int flags) {
        dest.writeString(mCity);
        dest.writeString(mState);
        dest.writeString(mCountry);
        dest.writeString(mId);
    }

    public static final Parcelable.Creator<WeatherLocation> CREATOR = new Parcelable.Creator<WeatherLocation>() {
        @Override
        public WeatherLocation createFromParcel(final Parcel in) {
            // Arguments are evaluated left to right, so the four reads match city, state, country
            // and id in the order writeToParcel wrote them.
            return new WeatherLocation(in.readString(), in.readString(), in.readString(), in.readString());
        }

        @Override
        public WeatherLocation[] newArray(final int size) {
            return new WeatherLocation[size];
        }
    };

    public String getCity() {
        return mCity;
    }
}
