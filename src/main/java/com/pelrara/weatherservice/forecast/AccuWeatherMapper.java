/*
 * Maps weather condition codes, the int constants in AccuWeatherConditions, to drawable resource
 * ids for display. A single shared instance is created lazily by getInstance, and its private
 * constructor fills a SparseIntArray once through mapIcons. getIcon is then a plain lookup into
 * that table. It returns INVALID_ICON_ID for any code that has no entry. Several codes share one
 * drawable, so the mapping cannot be reversed to recover a code from an icon.
 */
package com.pelrara.weatherservice.forecast;

import android.support.annotation.DrawableRes;
import android.util.SparseIntArray;

import com.pelrara.familyclock.R;

public class AccuWeatherMapper implements WeatherMapper {
    /**
     * Returned by getIcon for codes with no entry, so callers must check for -1 before using the
     * result as a drawable. For example, getIcon(9) hits a gap between DREARY (8) and FOG (11) and
     * yields -1.
     */
    private static final int INVALID_ICON_ID = -1;

    /**
     * Guarded by the class lock that getInstance takes, so it is created at most once.
     */
    private static AccuWeatherMapper sInstance = null;

    /**
     * Keyed by condition code, with the drawable id as the value. Only mapIcons writes to it, and
     * only from the constructor, so the table does not change after construction.
     */
    private final SparseIntArray mIconMapper = new SparseIntArray();

    @Override
    @DrawableRes
    public int getIcon(int condition) {
        // The second argument is the fallback value used when the key is absent. No exception is
        // thrown for unknown or negative codes.
        return mIconMapper.get(condition, INVALID_ICON_ID);
    }

    /**
     * synchronized so that two threads calling this at the same time for the first time cannot
     * each build their own table.
     */
    public static synchronized AccuWeatherMapper getInstance() {
        if (sInstance == null) {
            sInstance = new AccuWeatherMapper();
        }
        return sInstance;
    }

    private AccuWeatherMapper() {
        mapIcons();
    }

    /**
     * Registers one entry for each of the 40 constants declared in AccuWeatherConditions. A
     * repeated put for the same code would silently replace the earlier drawable, so each code
     * should appear only once. Some codes share a drawable by design here: DREARY and FOG both use
     * the fog icon, and both night thunderstorm codes reuse the day thunder icon.
     */
    private void mapIcons() {
        mIconMapper.put(AccuWeatherConditions.SUNNY, R.drawable.weather_sunny_icon);
        mIconMapper.put(AccuWeatherConditions.HOT, R.drawable.weather_hot_icon);
        mIconMapper.put(AccuWeatherConditions.HAZY_SUNSHINE, R.drawable.weather_sun_haze_icon);
        mIconMapper.put(AccuWeatherConditions.MOSTLY_SUNNY, R.drawable.weather_sun_partly_cloudy_icon);
        mIconMapper.put(AccuWeatherConditions.PARTLY_SUNNY, R.drawable.weather_sun_partly_cloudy_icon);
        mIconMapper.put(AccuWeatherConditions.INTERMITTENT_CLOUDS, R.drawable.weather_sun_partly_cloudy_icon);
        mIconMapper.put(AccuWeatherConditions.PARTLY_SUNNY_WITH_FLURRIES, R.drawable.weather_partly_sunny_with_sleet2_icon);
        mIconMapper.put(AccuWeatherConditions.PARTLY_SUNNY_WITH_SHOWERS, R.drawable.weather_partly_sunny_with_showers_icon);
        mIconMapper.put(AccuWeatherConditions.MOSTLY_CLOUDY, R.drawable.weather_sun_mostly_cloudy_icon);
        mIconMapper.put(AccuWeatherConditions.CLOUDY, R.drawable.weather_cloudy_icon);
        mIconMapper.put(AccuWeatherConditions.DREARY, R.drawable.weather_fog_icon);
        mIconMapper.put(AccuWeatherConditions.FOG, R.drawable.weather_fog_icon);
        mIconMapper.put(AccuWeatherConditions.SHOWERS, R.drawable.weather_showers_icon);
        mIconMapper.put(AccuWeatherConditions.MOSTLY_CLOUDY_WITH_SHOWERS, R.drawable.weather_mostly_cloudy_with_showers_icon);
        mIconMapper.put(AccuWeatherConditions.PARTLY_CLOUDY_WITH_SHOWERS_NIGHT, R.drawable.weather_night_partly_cloudy_with_showers_icon);
        mIconMapper.put(AccuWeatherConditions.MOSTLY_CLOUDY_WITH_SHOWERS_NIGHT, R.drawable.weather_night_mostly_cloudy_with_showers_icon);
        mIconMapper.put(AccuWeatherConditions.RAIN, R.drawable.weather_rain_icon);
        mIconMapper.put(AccuWeatherConditions.THUNDERSTORMS, R.drawable.weather_thunder_icon);
        mIconMapper.put(AccuWeatherConditions.MOSTLY_CLOUDY_WITH_THUNDERSTORMS, R.drawable.weather_partly_sunny_with_thunder_icon);
        mIconMapper.put(AccuWeatherConditions.PARTLY_SUNNY_WITH_THUNDERSTORMS, R.drawable.weather_partly_sunny_with_thunder_icon);
        mIconMapper.put(AccuWeatherConditions.PARTLY_CLOUDY_WITH_THUNDERSTORMS_NIGHT, R.drawable.weather_thunder_icon);
        mIconMapper.put(AccuWeatherConditions.MOSTLY_CLOUDY_WITH_THUNDERSTORMS_NIGHT, R.drawable.weather_thunder_icon);
        mIconMapper.put(AccuWeatherConditions.WINDY, R.drawable.weather_windy_icon);
        mIconMapper.put(AccuWeatherConditions.CLEAR_NIGHT, R.drawable.weather_night_icon);
        mIconMapper.put(AccuWeatherConditions.HAZY_NIGHT, R.drawable.weather_night_haze_icon);
        mIconMapper.put(AccuWeatherConditions.MOSTLY_CLEAR_NIGHT, R.drawable.weather_night_icon);
        mIconMapper.put(AccuWeatherConditions.PARTLY_CLOUDY_NIGHT, R.drawable.weather_night_partly_cloudy_icon);
        mIconMapper.put(AccuWeatherConditions.INTERMITTENT_CLOUDS_NIGHT, R.drawable.weather_night_partly_cloudy_icon);
        mIconMapper.put(AccuWeatherConditions.MOSTLY_CLOUDY_NIGHT, R.drawable.weather_night_mostly_cloudy_icon);
        mIconMapper.put(AccuWeatherConditions.SLEET, R.drawable.weather_sleet_icon);
        mIconMapper.put(AccuWeatherConditions.FREEZING_RAIN, R.drawable.weather_sleet2_icon);
        mIconMapper.put(AccuWeatherConditions.RAIN_AND_SNOW_MIXED, R.drawable.weather_sleet_icon);
        mIconMapper.put(AccuWeatherConditions.FLURRIES, R.drawable.weather_sleet2_icon);
        mIconMapper.put(AccuWeatherConditions.MOSTLY_CLOUDY_WITH_FLURRIES, R.drawable.weather_partly_sunny_with_sleet_icon);
        mIconMapper.put(AccuWeatherConditions.MOSTLY_CLOUDY_WITH_FLURRIES_NIGHT, R.drawable.weather_sleet2_icon);
        mIconMapper.put(AccuWeatherConditions.MOSTLY_CLOUDY_WITH_SNOW_NIGHT, R.drawable.weather_snow_icon);
        mIconMapper.put(AccuWeatherConditions.SNOW, R.drawable.weather_snow_icon);
        mIconMapper.put(AccuWeatherConditions.MOSTLY_CLOUDY_WITH_SNOW, R.drawable.weather_snow_icon);
        mIconMapper.put(AccuWeatherConditions.ICE, R.drawable.weather_sleet_icon);
        mIconMapper.put(AccuWeatherConditions.COLD, R.drawable.weather_cold_icon);
    }
}
