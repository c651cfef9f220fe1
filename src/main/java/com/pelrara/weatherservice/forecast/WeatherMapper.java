/*
 * Contract for turning a weather condition code into a drawable resource id.
 */
package com.pelrara.weatherservice.forecast;

import android.support.annotation.DrawableRes;

public interface WeatherMapper {
    @DrawableRes int getIcon(int condition);
}
