package com.velnenor.weatherservice.forecast;

import android.support.annotation.DrawableRes;

/**
 * Provides a means to translate weather conditions to visuals.
 */
public interface WeatherMapper {

    /**
     * Retrieves a drawable id for a given weather condition.
     *
     * @param weatherType one of the conditions provided by the weather sdk
     *
     * @return resource id of the matching drawable
     */
    @DrawableRes
    int getIcon(int weatherType);
}
