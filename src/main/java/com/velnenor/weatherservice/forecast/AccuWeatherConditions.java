/*
 * Named integer codes for weather types, held as public static final ints in a class with no
 * methods, so callers compare them with == or use them as switch labels. Being plain ints, they do
 * not stop a caller from passing an unlisted value where a weather type is expected.
 */
package com.velnenor.weatherservice.forecast;

/**
 * weather type constants used by the AccuWeather service.
 */
public class AccuWeatherConditions {
    public static final int SUNNY = 1;
    public static final int MOSTLY_SUNNY = 2;
    public static final int PARTLY_SUNNY = 3;
    public static final int INTERMITTENT_CLOUDS = 4;
    public static final int HAZY_SUNSHINE = 5;
    public static final int MOSTLY_CLOUDY = 6;
    public static final int CLOUDY = 7;
    public static final int DREARY = 8;
    /**
     * No constants are defined for 9 and 10; the values jump from DREARY (8) to FOG (11), so a
     * loop over a numeric range has to skip the gap.
     */
    public static final int FOG = 11;
    public static final int SHOWERS = 12;
    public static final int MOSTLY_CLOUDY_WITH_SHOWERS = 13;
    public static final int PARTLY_SUNNY_WITH_SHOWERS = 14;
    public static final int THUNDERSTORMS = 15;
    public static final int MOSTLY_CLOUDY_WITH_THUNDERSTORMS = 16;
    public static final int PARTLY_SUNNY_WITH_THUNDERSTORMS = 17;
    public static final int RAIN = 18;
    public static final int FLURRIES = 19;
    public static final int MOSTLY_CLOUDY_WITH_FLURRIES = 20;
    public static final int PARTLY_SUNNY_WITH_FLURRIES = 21;
    public static final int SNOW = 22;
    public static final int MOSTLY_CLOUDY_WITH_SNOW = 23;
    public static final int ICE = 24;
    public static final int SLEET = 25;
    public static final int FREEZING_RAIN = 26;
    /**
     * No constants are defined for 27 and 28 either.
     */
    public static final int RAIN_AND_SNOW_MIXED = 29;
    public static final int HOT = 30;
    public static final int COLD = 31;
    public static final int WINDY = 32;
    /**
     * Every code from 33 through 44 has a NIGHT suffix and differs from its day counterpart, e.g.
     * MOSTLY_CLOUDY is 6 but MOSTLY_CLOUDY_NIGHT is 38, so matching a night type to its day type
     * needs an explicit mapping.
     */
    public static final int CLEAR_NIGHT = 33;
    public static final int MOSTLY_CLEAR_NIGHT = 34;
    public static final int PARTLY_CLOUDY_NIGHT = 35;
    public static final int INTERMITTENT_CLOUDS_NIGHT = 36;
    public static final int HAZY_NIGHT = 37;
    public static final int MOSTLY_CLOUDY_NIGHT = 38;
    public static final int PARTLY_CLOUDY_WITH_SHOWERS_NIGHT = 39;
    public static final int MOSTLY_CLOUDY_WITH_SHOWERS_NIGHT = 40;
    public static final int PARTLY_CLOUDY_WITH_THUNDERSTORMS_NIGHT = 41;
    public static final int MOSTLY_CLOUDY_WITH_THUNDERSTORMS_NIGHT = 42;
    public static final int MOSTLY_CLOUDY_WITH_FLURRIES_NIGHT = 43;
    public static final int MOSTLY_CLOUDY_WITH_SNOW_NIGHT = 44;
}
