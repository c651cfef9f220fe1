package com.velnenor.weatherservice.forecast;

import android.os.Parcel;
import android.os.Parcelable;
import android.support.annotation.Nullable;

import java.util.ArrayList;

/**
 * Container for data describing the current conditions and forecast conditions.
 */
public class WeatherSet implements Parcelable {

    /**
     * Used to populate a forecast condition array.
     */
    private ArrayList<ForecastCondition> mForecastConditions = new ArrayList<ForecastCondition>(7);

    /**
     * The url for the current weather forecast.
     */
    private String mCurrentUrl;

    /**
     * The url for the extended weather forecast.
     */
    private String mExtendedForecastUrl;

    /**
     * The data for the current weather conditions.
     */
    private CurrentCondition mCurrentCondition;

    /**
     * An identifier of the weather client.
     */
    private String mClientId;

    /**
     * The data for a weather location.
     */
    private WeatherLocation mWeatherLocation;

    /**
     * The GMT offset for the weather location.
     */
    private float mGmtOffset;

    /**
     * The url for the weather alert.
     */
    private String mAlertUrl;

    /**
     * The text for the forecast summary.
     */
    private String mForecastSummary;

    /**
     * The url for the summarized forecast.
     */
    private String mForecastSummaryUrl;

    /**
     * The time when the forecast expires in ms since epoch.
     */
    private long mForecastExpirationTimeMs;

    /**
     * The last time when a successful update was made in ms since epoch.
     */
    private long mLastUpdateSuccess;

    /**
     * The state as of last attempt.
     */
    private int mLastState;

    /**
     * True if the weather set is from cache false if it's a fresh weather set.
     */
    private boolean mIsCached;

    /**
     * Unit for temperature.
     */
    private String mTemperatureUnit;

    /**
     * Constructs a weather set object for the given weather client.
     *
     * @param clientId A token used to identify the weather client.
     */
    private WeatherSet(String clientId) {
        // Until CREATOR fills them, the other fields keep Java defaults: null, 0 or false. The
        // forecast list starts empty; its initial capacity of 7 is not a limit.
        mClientId = clientId;
    }

    /**
     * Creator for the WeatherSet object.
     * It converts from a parcel into a WeatherSet object.
     */
    public static final Parcelable.Creator<WeatherSet> CREATOR
            = new Parcelable.Creator<WeatherSet>() {

        public WeatherSet createFromParcel(Parcel in) {
            // The client id is the first value written, so it is read first and passed to the
            // constructor.
            WeatherSet item = new WeatherSet(in.readString());
            // readParcelable uses the stored class name and this loader to rebuild the object. A
            // null written by writeParcelable comes back as null.
            item.mCurrentCondition = in.readParcelable(CurrentCondition.class.getClassLoader());
            // readList adds elements to the existing list rather than replacing it. This relies on
            // mForecastConditions being a fresh empty list at this point.
            in.readList(item.mForecastConditions, ForecastCondition.class.getClassLoader());
            item.mCurrentUrl = in.readString();
            item.mExtendedForecastUrl = in.readString();
            item.mWeatherLocation = in.readParcelable(WeatherLocation.class.getClassLoader());
            item.mAlertUrl = in.readString();
            item.mGmtOffset = in.readFloat();
            item.mLastUpdateSuccess = in.readLong();
            item.mLastState = in.readInt();
            // Any non-zero byte reads back as true.
            item.mIsCached = in.readByte() != 0;
            item.mForecastSummary = in.readString();
            item.mForecastSummaryUrl = in.readString();
            item.mForecastExpirationTimeMs = in.readLong();
            item.mTemperatureUnit = in.readString();

            return item;
        }

        public WeatherSet[] newArray(int size) {
            return new WeatherSet[size];
        }
    };

    /**
     * Get a list of forecast conditions.
     *
     * @return a list of ForecastCondition with data describing the forecasted conditions
     */
    @Nullable
    public ArrayList<ForecastCondition> getForecastConditions() {
        // Returns the held list itself, not a copy. Callers' changes show up in this set and in
        // any later parcel.
        return mForecastConditions;
    }

    /**
     * Get the current conditions.
     *
     * @return a CurrentCondition with data describing the current conditions
     */
    @Nullable
    public CurrentCondition getCurrentCondition() {
        return mCurrentCondition;
    }

    /**
     * Get the location for the attached weather conditions.
     *
     * @return a WeatherLocation with data describing the placement of the weather
     */
    @Nullable
    public WeatherLocation getWeatherLocation() {
        return mWeatherLocation;
    }

    /**
     * Get the url for the attached weather.
     *
     * @return an url to the web page representation of the current weather
     */
    @Nullable
    public String getCurrentUrl() {
        return mCurrentUrl;
    }

    /**
     * Get a string representation of this object.
     *
     * @return a string describing the weather set
     */
    public String toString() {
        StringBuilder sb = new StringBuilder();

        sb.append("WeatherSet {")
                .append(Integer.toHexString(System.identityHashCode(this)))
                .append(", mClientId ")
                .append(mClientId)
                .append(", mForecastConditions [");

        // Prints "null" instead of failing if the list is ever null.
        if (mForecastConditions != null) {
            for (ForecastCondition condition : mForecastConditions) {
                // Elements are appended back to back with no separator, each using
                // ForecastCondition.toString.
                sb.append(condition);
            }
        } else {
            sb.append("null");
        }
        sb.append("]")
                .append(", mCurrentUrl ")
                .append(mCurrentUrl)
                .append(", mExtendedForecastUrl ")
                .append(mExtendedForecastUrl)
                .append(", mCurrentCondition ")
                .append(mCurrentCondition)
                .append(", mWeatherLocation ")
                .append(mWeatherLocation)
                .append(", mAlertUrl ")
                .append(mAlertUrl)
                .append(", mGmtOffset ")
                .append(mGmtOffset)
                .append(", mLastUpdateSuccess ")
                .append(mLastUpdateSuccess)
                .append(", mLastState ")
                .append(mLastState)
                .append(", mIsCached ")
                .append(mIsCached)
                .append(", mForecastSummary ")
                .append(mForecastSummary)
                .append(", mForecastSummaryUrl ")
                .append(mForecastSummaryUrl)
                .append(", mForecastExpirationTimeMs ")
                .append(mForecastExpirationTimeMs)
                .append(", mTemperatureUnit ")
                .append(mTemperatureUnit)
                .append("}");

        return sb.toString();
    }

    /**
     * Returns zero as there is no contents that can be parcelled.
     *
     * @return 0
     */
    public int describeContents() {
        return 0;
    }

    /**
     * Write a description of the state of this object to a Parcel.
     *
     * @param dest gets written to by the WeatherSet
     * @param flags additional rules when writing data to dest
     */
    public void writeToParcel(Parcel dest, int flags) {
        // This sequence is the parcel layout. Every field must be written here and read in CREATOR
        // at the same position; a new field goes at the same point in both.
        dest.writeString(mClientId);
        // The caller's flags are passed on to the nested parcelables.
        dest.writeParcelable(mCurrentCondition, flags);
        // writeList stores each element with its class name so that readList can rebuild it with
        // the given loader.
        dest.writeList(mForecastConditions);
        dest.writeString(mCurrentUrl);
        dest.writeString(mExtendedForecastUrl);
        dest.writeParcelable(mWeatherLocation, flags);
        dest.writeString(mAlertUrl);
        dest.writeFloat(mGmtOffset);
        dest.writeLong(mLastUpdateSuccess);
        dest.writeInt(mLastState);
        // Written as 1 or 0 because the reader turns the byte back into a boolean.
        dest.writeByte((byte) (mIsCached ? 1 : 0));
        dest.writeString(mForecastSummary);
        dest.writeString(mForecastSummaryUrl);
        dest.writeLong(mForecastExpirationTimeMs);
        dest.writeString(mTemperatureUnit);
    }
}
