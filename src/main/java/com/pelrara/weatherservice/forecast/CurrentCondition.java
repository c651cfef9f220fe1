/*
 * Holds a snapshot of the current weather: condition code, temperatures, text, day flag, wind,
 * precipitation chance, sunrise and sunset, humidity and UV index. The object travels between
 * components as a Parcelable. The constructor is private, so within this class new instances come
 * only from CREATOR, which reads the fields in exactly the order writeToParcel writes them. Only a
 * subset of the fields has getters.
 */
package com.pelrara.weatherservice.forecast;

import android.os.Parcel;
import android.os.Parcelable;

public class CurrentCondition implements Parcelable {
    private final int mWeatherType;
    private final int mTemperature;
    private final int mRealFeel;
    private final String mWeatherText;
    private final boolean mIsDaytime;
    private final float mWindSpeed;
    /**
     * Not final, unlike most fields here, yet nothing here reassigns these three after
     * construction.
     */
    private int mChanceOfPrecipitation;
    private long mSunrise;
    private long mSunset;
    private final int mHumidity;
    private final int mUvIndex;
    private final String mUvIndexText;

    /**
     * The parameter order matches the write order in writeToParcel, and CREATOR depends on that
     * match to rebuild an instance.
     */
    private CurrentCondition(final int weatherType, final int temperature, final int realFeel,
                             final String weatherText, final boolean isDaytime, final float windSpeed,
                             final int chanceOfPrecipitation, final long sunrise, final long sunset,
                             final int humidity, final int uvIndex, final String uvIndexText) {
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

    public int getTemperature() {
        return mTemperature;
    }

    public int getChanceOfPrecipitation() {
        return mChanceOfPrecipitation;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(final Parcel dest, final int flags) {
        dest.writeInt(mWeatherType);
        dest.writeInt(mTemperature);
        dest.writeInt(mRealFeel);
        dest.writeString(mWeatherText);
        // A Parcel has no boolean write in this form, so the flag is stored as 1 or 0 and restored
        // with != 0.
        dest.writeByte((byte) (mIsDaytime ? 1 : 0));
        dest.writeFloat(mWindSpeed);
        dest.writeInt(mChanceOfPrecipitation);
        dest.writeLong(mSunrise);
        dest.writeLong(mSunset);
        dest.writeInt(mHumidity);
        dest.writeInt(mUvIndex);
        dest.writeString(mUvIndexText);
    }

    public static final Parcelable.Creator<CurrentCondition> CREATOR = new Parcelable.Creator<CurrentCondition>() {
        @Override
        public CurrentCondition createFromParcel(final Parcel in) {
            // Java evaluates arguments from left to right, so each read consumes the value written
            // at that position. Adding or reordering a field means changing writeToParcel, the
            // constructor and this call together. If humidity and UV index were written in swapped
            // order, both would come back as wrong values with no error.
            return new CurrentCondition(in.readInt(), in.readInt(), in.readInt(), in.readString(),
                    in.readByte() != 0, in.readFloat(), in.readInt(), in.readLong(), in.readLong(),
                    in.readInt(), in.readInt(), in.readString());
        }

        @Override
        public CurrentCondition[] newArray(final int size) {
            return new CurrentCondition[size];
        }
    };

    @Override
    public String toString() {
        // The identity hash in hex tells apart instances that have equal field values in log
        // output.
        return "CurrentCondition {" + Integer.toHexString(System.identityHashCode(this))
                + ", mWeatherType " + mWeatherType + ", mTemperature " + mTemperature
                + ", mRealFeel " + mRealFeel + ", mWeatherText " + mWeatherText
                + ", mIsDaytime " + mIsDaytime + ", mWindSpeed " + mWindSpeed
                + ", mChanceOfPrecipitation " + mChanceOfPrecipitation + ", mSunrise "
                + mSunrise + ", mSunset " + mSunset + ", mHumidity " + mHumidity
                + ", mUvIndex " + mUvIndex + ", mUvIndexText " + mUvIndexText + "}";

    }

    public float getWindSpeed() {
        return mWindSpeed;
    }

    public int getHumidity() {
        return mHumidity;
    }

    public String getUvIndexText() {
        return mUvIndexText;
    }

    public long getSunset() {
        return mSunset;
    }

    public long getSunrise() {
        return mSunrise;
    }
}
