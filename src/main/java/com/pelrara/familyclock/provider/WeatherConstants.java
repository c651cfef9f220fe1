package com.pelrara.familyclock.provider;

import android.net.Uri;

/**
 * 天気設定に関するConstants
 */
public final class WeatherConstants {
    /**
     * Weather Content Provider URI
     */
    public static final Uri URI = Uri.parse("content://com.pelrara.familyweatherservice.provider");

    /**
     * Weather设定画面 起動情報用定数
     */
    public static final String WEATHER_SERVICE_PACKAGE_NAME =
            "com.pelrara.familyweatherservice";
    /**
     * Package and activity name together start the weather service's settings screen as an
     * explicit component. Both must match that separate app exactly, or the launch throws
     * ActivityNotFoundException, which SettingsFragment catches and reports with a toast.
     */
    public static final String WEATHER_SERVICE_SETTINGS_ACTIVITY_NAME =
            "com.pelrara.familyweatherservice.ui.activity.WeatherSettingsActivity";

    /**
     * ContentProvider Method for get WeatherSettings
     */
    public static final String METHOD_GET_WEATHER_SETTINGS = "get_weather_settings";

    /**
     * ContentProvider Method for get WeatherSet
     */
    public static final String METHOD_GET_WEATHER_SET = "get_weather_set";

    /**
     * 天气更新信息
     */
    public static final String ACTION_WEATHER_FORECAST_CHANGED =
            "com.pelrara.familyweatherservice.action.WEATHER_FORECAST_CHANGED";

    /**
     * ContentProvider Method Result Key
     * Save WeatherSettings
     */
    public static final String EXTRA_RESULT_WEATHER_SETTINGS = "result_weather_settings";

    /**
     * ContentProvider Method Result Key
     * Save WeatherSet
     */
    public static final String EXTRA_RESULT_WEATHER_SET = "result_weather_set";
}
