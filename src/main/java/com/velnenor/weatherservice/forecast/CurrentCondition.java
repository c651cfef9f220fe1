package com.velnenor.weatherservice.forecast;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Container for all data describing the current conditions.
 */
public class CurrentCondition implements Parcelable {

    /** Holds the weather type. */
    private final int mWeatherType;

    /** The current temperature reading. */
    private final int mTemperature;

    /** The current temperature, as experienced by a person. */
    private final int mRealFeel;

    /** A text representation of the weather type. */
    private final String mWeatherText;

    /** Holds if it is day or night. */
    private final boolean mIsDaytime;

    /** The speed of the wind. */
    private final float mWindSpeed;

    /** The probability of precipitation for the near future. */
    private int mChanceOfPrecipitation;

    /** The time for sunrise (ms since epoch). */
    private long mSunrise;

    /** The time for sunset (ms since epoch). */
    private long mSunset;

    /** The percent humidity. */
    private final int mHumidity;

    /** The UV index. */
    private final int mUvIndex;

    /** A text representation of the UV index. */
    private final String mUvIndexText;

    /**
     * Constructs a current weather condition object and holds all the data describing the
     * current conditions.
     *
     * @param weatherType The weather type.
     * @param temperature The current temperature.
     * @param realFeel How the temperature feels for a person.
     * @param weatherText A text string describing the current conditions
     * @param isDaytime The daytime state flag
     * @param windSpeed The speed of the wind.
     * @param chanceOfPrecipitation The probability of precipitation.
     * @param sunrise Time for sunrise (ms since epoch).
     * @param sunset Time for sunset (ms since epoch).
     * @param humidity The percentage humidity.
     * @param uvIndex The UV index.
     * @param uvIndexText A text string describing the UV index.
     */
    private CurrentCondition(int weatherType, int temperature, int realFeel,
            String weatherText, boolean isDaytime, float windSpeed, int chanceOfPrecipitation,
            long sunrise, long sunset, int humidity, int uvIndex, String uvIndexText) {
        // The constructor is private, so the only way to build an instance is CREATOR reading from
        // a parcel.
        mWeatherType = weatherType;
        mTemperature = temperature;
        mRealFeel = realFeel;
        mWeatherText = weatherText;
        mIsDaytime = isDaytime;
        mWindSpeed = windSpeed;
        mChanceOfPrecipitation = chanceOfPrecipitation;
        mSunrise = sunrise;
        mSunset = sunset;
        mHumidity = humidity;
        mUvIndex = uvIndex;
        mUvIndexText = uvIndexText;
    }

    /**
     * Creator for the CurrentCondition object.
     * It converts from a parcel into a CurrentCondition object.
     */
    public static final Parcelable.Creator<CurrentCondition> CREATOR =
            new Parcelable.Creator<CurrentCondition>() {

                // Java evaluates arguments left to right, so each read binds to the constructor
                // parameter in that position. The order must match writeToParcel field for field;
                // one swapped or missing read shifts every later value.
                public CurrentCondition createFromParcel(Parcel in) {
                    return new CurrentCondition(
                            in.readInt(),
                            in.readInt(),
                            in.readInt(),
                            in.readString(),
                            in.readByte() != 0,
                            in.readFloat(),
                            in.readInt(),
                            in.readLong(),
                            in.readLong(),
                            in.readInt(),
                            in.readInt(),
                            in.readString());

                }

                // Returns an array of the requested size with every slot null.
                public CurrentCondition[] newArray(int size) {
                    return new CurrentCondition[size];
                }
    };

    /**
     * Gets the temperature value.
     *
     * @return The temperature reading.
     */
    public int getTemperature() {
        return mTemperature;
    }

    /**
     * Gets the probability of precipitation.
     *
     * @return The probability of precipitation for the near future.
     */
    public int getChanceOfPrecipitation() {
        return mChanceOfPrecipitation;
    }

    /**
     * Returns 0 regardless as there is no extra content in this class.
     *
     * @return 0
     */
    public int describeContents() {
        // Zero means no file descriptors are among the parcelled contents.
        return 0;
    }

    /**
     * Converts the CurrentCondition object to a parcel.
     *
     * @param dest gets written to by the CurrentCondition
     * @param flags additional rules when writing data to dest
     */
    public void writeToParcel(Parcel dest, int flags) {
        // This sequence is the parcel layout read back by CREATOR. Adding, removing or reordering
        // a field needs the same change there.
        dest.writeInt(mWeatherType);
        dest.writeInt(mTemperature);
        dest.writeInt(mRealFeel);
        // writeString accepts null, and readString then returns null, so the text fields may be
        // null after a round trip.
        dest.writeString(mWeatherText);
        // Written as 1 or 0 because the reader turns the byte back into a boolean.
        dest.writeByte((byte) (mIsDaytime ? 1 : 0));
        dest.writeFloat(mWindSpeed);
        dest.writeInt(mChanceOfPrecipitation);
        dest.writeLong(mSunrise);
        dest.writeLong(mSunset);
        dest.writeInt(mHumidity);
        dest.writeInt(mUvIndex);
        dest.writeString(mUvIndexText);
    }

    /**
     * Get a string representation of this object.
     *
     * @return a string describing the current conditions object
     */
    public String toString() {
        StringBuilder sb = new StringBuilder();

        // The identity hash in hex tells apart instances whose field values are equal, since
        // equals is not overridden.
        sb.append("CurrentCondition {")
                .append(Integer.toHexString(System.identityHashCode(this)))
                .append(", mWeatherType ")
                .append(mWeatherType)
                .append(", mTemperature ")
                .append(mTemperature)
                .append(", mRealFeel ")
                .append(mRealFeel)
                .append(", mWeatherText ")
                .append(mWeatherText)
                .append(", mIsDaytime ")
                .append(mIsDaytime)
                .append(", mWindSpeed ")
                .append(mWindSpeed)
                .append(", mChanceOfPrecipitation ")
                .append(mChanceOfPrecipitation)
                .append(", mSunrise ")
                .append(mSunrise)
                .append(", mSunset ")
                .append(mSunset)
                .append(", mHumidity ")
                .append(mHumidity)
                .append(", mUvIndex ")
                .append(mUvIndex)
                .append(", mUvIndexText ")
                .append(mUvIndexText)
                .append("}");

        return sb.toString();
    }

    /**
     * Get the speed of the wind.
     *
     * @return The speed of the wind.
     */
    public float getWindSpeed() {
        return mWindSpeed;
    }

    /**
     * Get the humidity in percent.
     *
     * @return The percentage humidity.
     */
    public int getHumidity() {
        return mHumidity;
    }

    /**
     * The UV index text.
     *
     * @return A text string describing the UV index.
     */
    public String getUvIndexText() {
        return mUvIndexText;
    }

    /**
     * Get time for sunset in ms since epoch.
     *
     * @return The time for sunset in ms since epoch.
     */
    public long getSunset() {
        return mSunset;
    }

    /**
     * Get time for sunrise in ms since epoch.
     *
     * @return The time for sunrise in ms since epoch.
     */
    public long getSunrise() {
        return mSunrise;
    }
}
