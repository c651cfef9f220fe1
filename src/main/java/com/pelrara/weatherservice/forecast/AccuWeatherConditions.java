package com.pelrara.weatherservice.forecast;

/**
 * Integer weather condition codes, used as the keys of AccuWeatherMapper. The numbering has gaps,
 * so the values are not a dense range and cannot be used directly as array indexes.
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
     * Codes 9 and 10 are not defined. The numbering skips from DREARY straight to FOG.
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
     * Codes 27 and 28 are not defined either.
     */
    public static final int RAIN_AND_SNOW_MIXED = 29;
    public static final int HOT = 30;
    public static final int COLD = 31;
    public static final int WINDY = 32;
    /**
     * From 33 upward every code is a night variant. Several of them mirror a daytime code below
     * 33.
     */
    public static final int CLEAR_NIGHT = 33;          //33 - Clear (night)
    public static final int MOSTLY_CLEAR_NIGHT = 34;   //34 - Mostly Clear (night)
    public static final int PARTLY_CLOUDY_NIGHT = 35;  //35 - Partly Cloudy (night)
    public static final int INTERMITTENT_CLOUDS_NIGHT = 36; // 36 - Intermittent Clouds (night)
    public static final int HAZY_NIGHT = 37;   //37 - Hazy Moonlight (night)
    public static final int MOSTLY_CLOUDY_NIGHT = 38;     // 38 - Mostly Cloudy (night)
    public static final int PARTLY_CLOUDY_WITH_SHOWERS_NIGHT = 39;     //39 - P Cloudy w/ Showers (night)
    public static final int MOSTLY_CLOUDY_WITH_SHOWERS_NIGHT = 40;     //40 - Mostly Cloudy w/ Showers (night)
    public static final int PARTLY_CLOUDY_WITH_THUNDERSTORMS_NIGHT = 41;     //41 - P Cloudy w/ T-Storms (night)
    public static final int MOSTLY_CLOUDY_WITH_THUNDERSTORMS_NIGHT = 42;     //42 - Mostly Cloudy w/ T-Storms (night)
    public static final int MOSTLY_CLOUDY_WITH_FLURRIES_NIGHT = 43;     //43 - Mostly Cloudy w/ Flurries (night)
    public static final int MOSTLY_CLOUDY_WITH_SNOW_NIGHT = 44;     //44 - Mostly Cloudy w/ Snow (night)
}
