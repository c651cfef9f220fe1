/*
 * Holds one snapshot of weather data: integer icon ids plus text values, all assigned once in the
 * constructor and handed back by plain getters, with nothing computed or validated.
 */
package com.velnenor.familyclock.model;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import timber.log.Timber;

/**
 * WeatherContainer class
 * contains weather related data.
 */
public class WeatherContainer {
    /**
     * Every field is final, so an instance does not change after construction; the strings are
     * kept exactly as passed in, with no parsing or formatting here.
     */
    private final int mIconId;
    private final String mRainyPercent;
    private final String mTemperature;
    private final String mHighTemperature;
    private final String mLowTemperature;
    private final int mDetailIconId;
    private final String mDetailContents;
    private final String mMyLocationName;
    private final String mCurrentWeatherUrl;

    public WeatherContainer(int iconId, @NonNull String rainyPercent, @NonNull String temperature,
            @Nullable String highTemperature, @Nullable String lowTemperature, int detailIconId,
            @Nullable String detailContents, @NonNull String myLocationName, @Nullable String currentWeatherUrl) {

        Timber.d("WeatherContainer()");
        mIconId = iconId;
        mRainyPercent = rainyPercent;
        mTemperature = temperature;
        mHighTemperature = highTemperature;
        mLowTemperature = lowTemperature;
        mDetailIconId = detailIconId;
        mDetailContents = detailContents;
        mMyLocationName = myLocationName;
        mCurrentWeatherUrl = currentWeatherUrl;
    }

    /**
     * Returns the id given to the constructor with no range check.
     */
    public int getIconId() {
        return mIconId;
    }

    @NonNull
    public String getRainyPercent() {
        return mRainyPercent;
    }

    @NonNull
    public String getTemperature() {
        return mTemperature;
    }

    @Nullable
    public String getHighTemperature() {
        return mHighTemperature;
    }

    @Nullable
    public String getLowTemperature() {
        return mLowTemperature;
    }

    public int getDetailIconId() {
        return mDetailIconId;
    }

    @Nullable
    public String getDetailContents() {
        return mDetailContents;
    }

    @Nullable
    public String getMyLocationName() {
        return mMyLocationName;
    }

    @Nullable
    public String getCurrentWeatherUrl() {
        return mCurrentWeatherUrl;
    }
}
