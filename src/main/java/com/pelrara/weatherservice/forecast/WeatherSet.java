/*
 * Bundles a full weather result for transfer as a Parcelable. It holds the current condition, a
 * list of forecast days, the location, several URLs, the update state and timestamps, and the unit
 * and cache flags. Nested values are written with writeParcelable and writeList and read back with
 * their class loaders. writeToParcel and CREATOR must keep exactly the same field order. Only four
 * values have getters.
 */
package com.pelrara.weatherservice.forecast;

import android.os.Parcel;
import android.os.Parcelable;
import android.support.annotation.Nullable;

import java.util.ArrayList;

public class WeatherSet implements Parcelable {
    /**
     * Initial capacity 7 is only a sizing hint. The list is never set to null here, and
     * createFromParcel relies on it existing because readList appends into it.
     */
    private ArrayList<ForecastCondition> mForecastConditions = new ArrayList<>(7);
    private CurrentCondition mCurrentCondition;
    private String mClientId;
    private String mCurrentUrl;
    private String mExtendedForecastUrl;
    private WeatherLocation mWeatherLocation;
    private String mAlertUrl;
    private float mGmtOffset;
    private long mLastUpdateSuccess;
    private int mLastState;
    private boolean mIsCached;
    private String mForecastSummary;
    private String mForecastSummaryUrl;
    private long mForecastExpirationTimeMs;
    private String mTemperatureUnit;

    /**
     * Sets only the client id. Every other field keeps its default of null, 0 or false until
     * CREATOR assigns it.
     */
    private WeatherSet(final String clientId) {
        mClientId = clientId;
    }

    @Nullable
    public ArrayList<ForecastCondition> getForecastConditions() {
        return mForecastConditions;
    }

    @Nullable
    public CurrentCondition getCurrentCondition() {
        return mCurrentCondition;
    }

    @Nullable
    public WeatherLocation getWeatherLocation() {
        return mWeatherLocation;
    }

    @Nullable
    public String getCurrentUrl() {
        return mCurrentUrl;
    }

    @Override
    public String toString() {
        final StringBuilder builder = new StringBuilder();
        builder.append("WeatherSet {").append(Integer.toHexString(System.identityHashCode(this)))
                .append(", mClientId ").append(mClientId).append(", mForecastConditions [");
        // The conditions are appended back to back with no separator between them.
        if (mForecastConditions != null) {
            for (final ForecastCondition condition : mForecastConditions) {
                builder.append(condition);
            }
        } else {
            builder.append("null");
        }
        builder.append("]").append(", mCurrentUrl ").append(mCurrentUrl)
                .append(", mExtendedForecastUrl ").append(mExtendedForecastUrl)
                .append(", mCurrentCondition ").append(mCurrentCondition)
                .append(", mWeatherLocation ").append(mWeatherLocation)
                .append(", mAlertUrl ").append(mAlertUrl).append(", mGmtOffset ").append(mGmtOffset)
                .append(", mLastUpdateSuccess ").append(mLastUpdateSuccess)
                .append(", mLastState ").append(mLastState).append(", mIsCached ").append(mIsCached)
                .append(", mForecastSummary ").append(mForecastSummary)
                .append(", mForecastSummaryUrl ").append(mForecastSummaryUrl)
                .append(", mForecastExpirationTimeMs ").append(mForecastExpirationTimeMs)
                .append(", mTemperatureUnit ").append(mTemperatureUnit).append("}");
        return builder.toString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(final Parcel dest, final int flags) {
        dest.writeString(mClientId);
        // writeParcelable records the class name ahead of the data, so a null condition is allowed
        // and comes back as null from readParcelable.
        dest.writeParcelable(mCurrentCondition, flags);
        // The list elements are written as ForecastCondition values and restored by readList in
        // the same order.
        dest.writeList(mForecastConditions);
        dest.writeString(mCurrentUrl);
        dest.writeString(mExtendedForecastUrl);
        dest.writeParcelable(mWeatherLocation, flags);
        dest.writeString(mAlertUrl);
        dest.writeFloat(mGmtOffset);
        dest.writeLong(mLastUpdateSuccess);
        dest.writeInt(mLastState);
        // Stored as 1 or 0 and restored with != 0.
        dest.writeByte((byte) (mIsCached ? 1 : 0));
        dest.writeString(mForecastSummary);
        dest.writeString(mForecastSummaryUrl);
        dest.writeLong(mForecastExpirationTimeMs);
        dest.writeString(mTemperatureUnit);
    }

    public static final Parcelable.Creator<WeatherSet> CREATOR = new Parcelable.Creator<WeatherSet>() {
        @Override
        public WeatherSet createFromParcel(final Parcel in) {
            final WeatherSet item = new WeatherSet(in.readString());
            // The class loader lets the Parcel resolve the class name that writeParcelable
            // recorded.
            item.mCurrentCondition = in.readParcelable(CurrentCondition.class.getClassLoader());
            // readList adds to the existing list rather than replacing it. Because item is new and
            // its list is empty, the result holds exactly the written elements.
            in.readList(item.mForecastConditions, ForecastCondition.class.getClassLoader());
            item.mCurrentUrl = in.readString();
            item.mExtendedForecastUrl = in.readString();
            item.mWeatherLocation = in.readParcelable(WeatherLocation.class.getClassLoader());
            item.mAlertUrl = in.readString();
            item.mGmtOffset = in.readFloat();
            item.mLastUpdateSuccess = in.readLong();
            item.mLastState = in.readInt();
            item.mIsCached = in.readByte() != 0;
            item.mForecastSummary = in.readString();
            item.mForecastSummaryUrl = in.readString();
            item.mForecastExpirationTimeMs = in.readLong();
            item.mTemperatureUnit = in.readString();
            return item;
        }

        @Override
        public WeatherSet[] newArray(final int size) {
            return new WeatherSet[size];
        }
    };
}
