/*
 * Describes one forecast day: day and night condition codes, high and low temperature, plus a URL,
 * a text and a year, month and day. The constructor sets only the four final values. CREATOR, as a
 * nested member, assigns the remaining private fields directly after construction. Fields are read
 * back in the same order writeToParcel writes them.
 */
package com.pelrara.weatherservice.forecast;

import android.os.Parcel;
import android.os.Parcelable;

public class ForecastCondition implements Parcelable {
    private final int mDayWeatherType;
    private final int mNightWeatherType;
    private final int mHighTemperature;
    private final int mLowTemperature;
    /**
     * Starts as an empty string, so a newly constructed instance returns a non-null URL. After
     * unparceling it holds whatever was written, including null.
     */
    private String mUrl = "";
    private String mWeatherText;
    /**
     * The year, month and day stay 0 until CREATOR fills them from a parcel.
     */
    private int mYear;
    private int mMonth;
    private int mDay;

    private ForecastCondition(final int dayWeatherType, final int nightWeatherType, final int highTemperature,
                              final int lowTemperature) {
        mDayWeatherType = dayWeatherType;
        mNightWeatherType = nightWeatherType;
        mHighTemperature = highTemperature;
        mLowTemperature = lowTemperature;
    }

    public int getYear() {
        return mYear;
    }

    public int getMonth() {
        return mMonth;
    }

    public int getDay() {
        return mDay;
    }

    public int getLowTemperature() {
        return mLowTemperature;
    }

    public int getHighTemperature() {
        return mHighTemperature;
    }

    public String getUrl() {
        return mUrl;
    }

    public int getDayWeatherType() {
        return mDayWeatherType;
    }

    @Override
    public String toString() {
        return "ForecastCondition {" + Integer.toHexString(System.identityHashCode(this))
                + ", mDayWeatherType " + mDayWeatherType + ", mNightWeatherType " + mNightWeatherType
                + ", mHighTemperature " + mHighTemperature + ", mLowTemperature " + mLowTemperature
                + ", mUrl " + mUrl + ", mWeatherText " + mWeatherText + ", mYear " + mYear + ", mMonth"
                + mMonth + ", mDay " + mDay + "}";
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(final Parcel dest, final int flags) {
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

    public static final Parcelable.Creator<ForecastCondition> CREATOR = new Parcelable.Creator<ForecastCondition>() {
        @Override
        public ForecastCondition createFromParcel(final Parcel in) {
            // The first four reads correspond to the first four writes, in constructor parameter
            // order. The remaining assignments below must follow the write order from mUrl through
            // mDay.
            final ForecastCondition item = new ForecastCondition(in.readInt(), in.readInt(),
                    in.readInt(), in.readInt());
            item.mUrl = in.readString();
            item.mWeatherText = in.readString();
            item.mYear = in.readInt();
            item.mMonth = in.readInt();
            item.mDay = in.readInt();
            return item;
        }

        @Override
        public ForecastCondition[] newArray(final int size) {
            return new ForecastCondition[size];
        }
    };
}
