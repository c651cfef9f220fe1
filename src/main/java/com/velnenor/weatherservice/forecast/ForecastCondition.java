package com.velnenor.weatherservice.forecast;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Container for all data describing the forecast conditions.
 */
public class ForecastCondition implements Parcelable {

    /** Used to hold the weather type for day time. */
    private final int mDayWeatherType;

    /** Used to hold the weather type for night time. */
    private final int mNightWeatherType;

    /** The highest forecasted temperature. */
    private final int mHighTemperature;

    /** The lowest forecasted temperature. */
    private final int mLowTemperature;
    
    /** The url for the weather forecast. */
    private String mUrl = "";
    
    /** A text representation of the weather type. */
    private String mWeatherText;
    
    /** The forecasts year */
    private int mYear;
    
    /** The forecasts month */
    private int mMonth;
    
    /** The forecasts day */
    private int mDay;

    /**
     * Constructs a weather forecast object and holds all the data describing the
     * forecasted conditions.
     *
     * @param dayWeatherType The weather type during daytime.
     * @param nightWeatherType The weather type during nighttime.
     * @param highTemperature The highest forecasted temperature.
     * @param lowTemperature The lowest forecasted temperature.
     */
    private ForecastCondition(int dayWeatherType, int nightWeatherType,
            int highTemperature, int lowTemperature) {
        // Only the four final fields go through the constructor. The others are assigned by
        // CREATOR after construction.
        mDayWeatherType = dayWeatherType;
        mNightWeatherType = nightWeatherType;
        mHighTemperature = highTemperature;
        mLowTemperature = lowTemperature;
    }

    /**
     * Creator for the ForecastCondition.
     * Converts a parcel into a ForecastCondition object.
     */
    public static final Parcelable.Creator<ForecastCondition> CREATOR
            = new Parcelable.Creator<ForecastCondition>() {

        // The four ints are consumed left to right as day type, night type, high, low, in the same
        // order writeToParcel wrote them.
        public ForecastCondition createFromParcel(Parcel in) {
            ForecastCondition item = new ForecastCondition(
                    in.readInt(),
                    in.readInt(),
                    in.readInt(),
                    in.readInt());
            // The anonymous creator can assign the enclosing class's private fields directly. This
            // replaces the "" default from the field initializer, and the result is null if null
            // was written.
            item.mUrl = in.readString();
            item.mWeatherText = in.readString();
            // Year, month and day are stored exactly as parcelled, with no range check here.
            item.mYear = in.readInt();
            item.mMonth = in.readInt();
            item.mDay = in.readInt();
            return item;
        }

        public ForecastCondition[] newArray(int size) {
            return new ForecastCondition[size];
        }
    };

    /**
     * Get the year for when this forecast will be valid.
     *
     * @return The year to which the forecast applies
     */
    public int getYear() {
    	return mYear;
    }
    
    /**
     * Get the month for when this forecast will be valid.
     *
     * @return The month to which the forecast applies
     */
    public int getMonth() {
    	return mMonth;
    }
    
    /**
     * Get the day for when this forecast will be valid.
     *
     * @return The day to which the forecast applies
     */
    public int getDay() {
    	return mDay;
    }
    
    /**
     * Get the low temperature for the day.
     *
     * @return The lowest forecasted temperature.
     */
    public int getLowTemperature() {
        return mLowTemperature;
    }

    /**
     * Get the high temperature for the day.
     *
     * @return The highest forecasted temperature.
     */
    public int getHighTemperature() {
        return mHighTemperature;
    }
    
    /**
     * Get the forecast url.
     * @return The forecast url.
     */
    public String getUrl() {
        return mUrl;
    }
    
    /**
     * Get the day forecast type.
     * @return The forecast type.
     */
    public int getDayWeatherType() {
        return mDayWeatherType;
    }

    /**
     * Get a string representation of this object.
     *
     * @return a string describing the forecast conditions object
     */
    public String toString() {
        StringBuilder sb = new StringBuilder();

        // The hex identity hash distinguishes instances, since equals is not overridden.
        sb.append("ForecastCondition {")
                .append(Integer.toHexString(System.identityHashCode(this)))
                .append(", mDayWeatherType ")
                .append(mDayWeatherType)
                .append(", mNightWeatherType ")
                .append(mNightWeatherType)
                .append(", mHighTemperature ")
                .append(mHighTemperature)
                .append(", mLowTemperature ")
                .append(mLowTemperature)
                .append(", mUrl ")
                .append(mUrl)
                .append(", mWeatherText ")
                .append(mWeatherText)
                .append(", mYear ")
                .append(mYear)
                .append(", mMonth")
                .append(mMonth)
                .append(", mDay ")
                .append(mDay)
                .append("}");

        return sb.toString();
    }

    /**
     * Returns 0 as there is nothing more in this class to be passed through a Parcelable.
     *
     * @return 0
     */
    public int describeContents() {
        return 0;
    }

    /**
     * Write the ForecastCondition object's data to a parcel.
     *
     * @param dest gets written to by the ForecastCondition
     * @param flags additional rules when writing data to dest
     */
    public void writeToParcel(Parcel dest, int flags) {
        // This sequence is the parcel layout. It must match CREATOR: four constructor ints first,
        // then url, text, year, month, day.
        dest.writeInt(mDayWeatherType);
        dest.writeInt(mNightWeatherType);
        dest.writeInt(mHighTemperature);
        dest.writeInt(mLowTemperature);
        dest.writeString(mUrl);
        dest.writeString(mWeatherText);
        dest.writeInt(mYear);
        dest.writeInt(mMonth);
        dest.writeInt(mDay);
    }
}
