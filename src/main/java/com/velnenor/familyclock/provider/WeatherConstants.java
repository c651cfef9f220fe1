/*
 * Collects the fixed names this clock uses to reach a separate weather service app: the action
 * broadcast when a forecast changes, the package and class of its settings activity, result extra
 * keys, provider call method names, and a content URI built from the provider authority.
 */
package com.velnenor.familyclock.provider;

import android.net.Uri;

/**
 * Weather information constants.
 */
public final class WeatherConstants {
    public static final String ACTION_WEATHER_FORECAST_CHANGED
            = "com.velnenor.familyweatherservice.action.WEATHER_FORECAST_CHANGED";

    /**
     * Paired with the activity name below to form the explicit component that SettingsFragment
     * starts for the weather settings.
     */
    public static final String WEATHER_SERVICE_PACKAGE_NAME = "com.velnenor.familyweatherservice";

    public static final String WEATHER_SERVICE_SETTINGS_ACTIVITY_NAME =
            "com.velnenor.familyweatherservice.ui.activity.WeatherSettingsActivity";

    public static final String EXTRA_RESULT_WEATHER_SET = "result_weather_set";
    public static final String EXTRA_RESULT_WEATHER_SETTINGS = "result_weather_settings";

    // Provider Authority
    private static final String AUTHORITY = "com.velnenor.familyweatherservice.provider";

    // Content provider API method names
    public static final String METHOD_GET_WEATHER_SET = "get_weather_set";
    public static final String METHOD_GET_WEATHER_SETTINGS = "get_weather_settings";

    // Content provider URIs
    public static final Uri URI = Uri.parse("content://" + AUTHORITY);

}
