/*
 * Holds one snapshot of weather values in final fields that the constructor sets once and the
 * getters return unchanged, so an instance cannot change after it is built.
 */
package com.pelrara.familyclock.model;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import timber.log.Timber;

/**
 * Data class of weather information.
 */

public class WeatherContainer {

    /**
     * Plain int ids are stored with no range or validity check, so whatever value the caller
     * passes is kept as is.
     */
    private final int mIconId;
    private final int mDetailIconId;
    private final @NonNull String mRainyPercent;
    private final @NonNull String mTemperature;
    /**
     * May be null, so readers of the high, low, detail and URL getters must handle a missing
     * value.
     */
    private final @Nullable String mHighTemperature;
    private final @Nullable String mLowTemperature;
    private final @Nullable String mDetailContents;
    private final @Nullable String mMyLocationName;
    private final @Nullable String mCurrentWeatherUrl;

    /**
     * Arguments are positional, and detailIconId comes sixth, after the two temperature bounds
     * rather than beside iconId, so swapping the two ints still compiles.
     */
    public WeatherContainer(int iconId, @NonNull String rainyPercent, @NonNull String temperature,
            @Nullable String highTemperature, @Nullable String lowTemperature, int detailIconId,
            @Nullable String detailContents, @NonNull String myLocationName,
            @Nullable String currentWeatherUrl) {
        // Logs at debug level on every construction.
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
