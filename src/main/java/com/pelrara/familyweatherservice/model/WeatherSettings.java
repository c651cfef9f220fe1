/*
 * Immutable holder of the settings a weather fetch uses: whether to use the device location, the
 * measured and chosen location ids and names, the temperature and wind-speed formats, and the
 * update interval. The only constructor is private, so instances are built from a Parcel through
 * CREATOR. writeToParcel and that constructor must handle the fields in the same order, or the
 * values shift into the wrong fields. Getters expose only the two formats, plus a check for
 * whether any location name is present.
 */
package com.pelrara.familyweatherservice.model;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

/**
 * 它存储所有用于获取天气信息的设置。
 *
 * <p/>表示一个不可变的类。
 */
public class WeatherSettings implements Parcelable {

    private final boolean mUseMyLocation;

    private final String mMeasuredLocationId;

    private final String mMeasuredLocationName;

    private final String mLocationId;

    private final String mLocationName;

    private final String mTemperatureFormat;

    private final String mWindSpeedFormat;

    private final String mUpdateInterval;

    private WeatherSettings(Parcel in) {
        // The boolean travels as one byte; any nonzero value reads back as true.
        mUseMyLocation = in.readByte() != 0;
        mMeasuredLocationId = in.readString();
        mMeasuredLocationName = in.readString();
        mLocationId = in.readString();
        mLocationName = in.readString();
        mTemperatureFormat = in.readString();
        mWindSpeedFormat = in.readString();
        // Read order mirrors writeToParcel exactly; a new field must be added at the same position
        // in both methods.
        mUpdateInterval = in.readString();
    }

    public static final Creator<WeatherSettings> CREATOR = new Creator<WeatherSettings>() {
        @Override
        public WeatherSettings createFromParcel(Parcel in) {
            return new WeatherSettings(in);
        }

        @Override
        public WeatherSettings[] newArray(int size) {
            return new WeatherSettings[size];
        }
    };

    @Override
    public int describeContents() {
        // Holds no file descriptors, so there are no special content flags.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeByte((byte) (mUseMyLocation ? 1 : 0));
        dest.writeString(mMeasuredLocationId);
        dest.writeString(mMeasuredLocationName);
        dest.writeString(mLocationId);
        dest.writeString(mLocationName);
        dest.writeString(mTemperatureFormat);
        dest.writeString(mWindSpeedFormat);
        dest.writeString(mUpdateInterval);
    }

    @Override
    public String toString() {
        // The hex identity hash tells apart instances whose field values are equal when they
        // appear in logs.
        return "WeatherSettings {"
                + Integer.toHexString(System.identityHashCode(this))
                + ", mUseMyLocation " + mUseMyLocation
                + ", mMeasuredLocationId " + mMeasuredLocationId
                + ", mMeasuredLocationName " + mMeasuredLocationName
                + ", mLocationId " + mLocationId
                + ", mLocationName " + mLocationName
                + ", mTemperatureFormat " + mTemperatureFormat
                + ", mWindSpeedFormat " + mWindSpeedFormat
                + ", mUpdateInterval " + mUpdateInterval
                + "}";
    }

    public String getTemperatureFormat() {
        return mTemperatureFormat;
    }

    public String getWindSpeedFormat() {
        return mWindSpeedFormat;
    }

    /**
     * True if either the measured or the chosen location name is non-empty; null and "" both count
     * as empty, and ids are not checked. For example, a null measured name with a chosen name of
     * "Tokyo" gives true.
     */
    public boolean hasLocationData() {
        return !TextUtils.isEmpty(mMeasuredLocationName)
                || !TextUtils.isEmpty(mLocationName);
    }
}
