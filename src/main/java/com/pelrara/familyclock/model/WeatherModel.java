package com.pelrara.familyclock.model;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.StringDef;
import android.text.format.DateFormat;

import com.pelrara.familyclock.R;
import com.pelrara.familyclock.controller.WeatherController;
import com.pelrara.familyweatherservice.model.WeatherSettings;
import com.pelrara.weatherservice.forecast.AccuWeatherMapper;
import com.pelrara.weatherservice.forecast.CurrentCondition;
import com.pelrara.weatherservice.forecast.ForecastCondition;
import com.pelrara.weatherservice.forecast.WeatherLocation;
import com.pelrara.weatherservice.forecast.WeatherSet;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The singleton model class for keeping data of weather.
 */

public class WeatherModel {

    @StringDef({KPH, MPS, KNOTS, MPH})
    @Retention(RetentionPolicy.SOURCE)
    public @interface WeatherSettingsParams {}

    public static final String KPH = "kph";
    public static final String MPS = "mps";
    public static final String KNOTS = "knots";
    public static final String MPH = "mph";

    public static final String CELSIUS = "celsius";

    public static final int INVALID_ICON_ID = -1;

    /**
     * One mile is 1.60934 km, so 10 mph is about 16.09 km/h.
     */
    private static final float MILES_TO_KM_CONVERT_CONSTANT = 1.60934F;
    /**
     * km/h divided by 3.6 gives m/s; 36 km/h is 10 m/s.
     */
    private static final float KMPH_TO_MPS_CONVERT_CONSTANT = 3.6F;
    /**
     * km/h divided by 1.852 gives knots; 18.52 km/h is 10 knots.
     */
    private static final float KMPH_TO_KNOTS_CONVERT_CONSTANT = 1.852F;

    /**
     * Guards creation of the singleton and every read and write of mWeatherSet.
     */
    private static final Object sModelLock = new Object();
    private static WeatherModel sModel;

    private final Context mContext;
    private final WeatherTasks mTasks;

    // CopyOnWriteArrayList is thread safe
    private List<WeatherController.OnWeatherModelUpdatedListener> mThreadSafeListenerList;

    private WeatherSettings mWeatherSettings;
    private WeatherSet mWeatherSet;

    /**
     * Display strings are read once from resources here and reused for the life of the singleton.
     */
    private final String SEPARATOR_SLASH;
    private final String PERCENT_SYMBOL;
    private final String HYPHEN_SYMBOL;
    private final String SPACE;

    /**
     * Constructs of WeatherModel.
     * @param context a context
     */
    private WeatherModel(@NonNull Context context) {
        mThreadSafeListenerList = new CopyOnWriteArrayList<>();
        // The application context is kept, so the singleton does not hold on to the caller's
        // Activity or Service.
        mContext = context.getApplicationContext();
        mTasks = new WeatherTasks(mContext);

        SEPARATOR_SLASH = mContext.getString(R.string.clock_separator_slash);
        PERCENT_SYMBOL = mContext.getString(R.string.clock_rainy_percent_symbol);
        HYPHEN_SYMBOL = mContext.getString(R.string.clock_hyphen);
        SPACE = mContext.getString(R.string.clock_space);
    }

    /**
     * Gets a singleton instance of WeatherModel.
     * @param context a context
     * @return a singleton instance of WeatherModel
     */
    public static WeatherModel getInstance(@NonNull Context context) {
        // Creation happens under the lock, so concurrent first calls build only one instance.
        // Later calls ignore their context and return the existing instance.
        synchronized (sModelLock) {
            if (sModel == null) {
                sModel = new WeatherModel(context);
            }
        }

        return sModel;
    }

    /**
     * Registers a callback to be invoked when model is updated.
     * @param listener a call back to be invoked when model is updated
     * @return {@code true} (as defined by {@link List#add(Object)})
     */
    public boolean registerListener(@NonNull WeatherController.OnWeatherModelUpdatedListener listener) {
        // Duplicates are allowed: a listener added twice is notified twice, and each remove drops
        // only one copy.
        return mThreadSafeListenerList.add(listener);
    }

    /**
     * Removes a previously registered call back.
     * @param listener a previously registered call back
     * @return {@code true} (as defined by {@link List#remove(Object)})
     */
    public boolean unregisterListener(@NonNull WeatherController.OnWeatherModelUpdatedListener listener) {
        return mThreadSafeListenerList.remove(listener);
    }

    /**
     * Gets the latest weather settings.
     * @return WeatherSettings, null if none has been received.
     */
    @Nullable
    public WeatherSettings getWeatherSettings() {
        return mWeatherSettings;
    }

    /**
     * Updates weather settings.
     */
    public void updateWeatherSettings() {
        mTasks.updateWeatherSettingsAsync(new WeatherTasks.WeatherSettingsResultListener() {
            @Override
            public void onResult(@Nullable WeatherSettings weatherSettings) {
                // Runs on a background thread. A null result, meaning no data or a failed call,
                // replaces the previous settings, and listeners are still notified.
                mWeatherSettings = weatherSettings;
                for (WeatherController.OnWeatherModelUpdatedListener listener : mThreadSafeListenerList) {
                    // sModel is this instance, since the constructor is private and only
                    // getInstance creates it.
                    listener.onWeatherModelUpdated(WeatherController.SETTINGS, sModel);
                }
            }
        });
    }

    /**
     * Updates weather set.
     */
    public void updateWeatherSet() {
        mTasks.updateWeatherSetAsync(new WeatherTasks.WeatherSetResultListener() {
            @Override
            public void onResult(@Nullable WeatherSet weatherSet) {
                synchronized (sModelLock) {
                    // A null set is dropped when the settings say location data exists, so the
                    // last good forecast stays. Otherwise a null set clears the forecast.
                    if (weatherSet == null
                            && mWeatherSettings != null
                            && mWeatherSettings.hasLocationData()) {
                        return;
                    }

                    mWeatherSet = weatherSet;

                    for (WeatherController.OnWeatherModelUpdatedListener listener : mThreadSafeListenerList) {
                        // Listeners run while sModelLock is held. Getters called back on the same
                        // thread work because the monitor is reentrant, but a listener must not
                        // wait for another thread that needs this lock.
                        listener.onWeatherModelUpdated(WeatherController.WEATHER, sModel);
                    }
                }
            }
        });
    }

    /**
     * Gets icon id for checking weather, Return INVALID_ICON_ID means we don't have data for
     * the given date yet.
     * @param year The year of the weather being checked
     * @param month The month of the weather being checked
     * @param day The day of the weather being checked
     * @return an icon id for the weather status
     */
    public int getIconId(int year, int month, int day) {
        synchronized (sModelLock) {
            // The first condition whose year, month and day all match wins. The month must use the
            // same numbering as ForecastCondition.getMonth().
            ArrayList<ForecastCondition> conditionList = getForecastConditionList();
            for (ForecastCondition condition : conditionList) {
                if (condition.getDay() == day
                        && condition.getMonth() == month
                        && condition.getYear() == year) {
                    return AccuWeatherMapper.getInstance().getIcon(condition.getDayWeatherType());
                }
            }
        }

        // Also returned when there is no weather set or no forecast list.
        return INVALID_ICON_ID;
    }

    /**
     * Gets a high temperature of weather.
     * @param year The year of the weather being checked
     * @param month The month of the weather being checked
     * @param day The day of the weather being checked
     * @return A high temperature
     */
    @Nullable
    public String getHighTemperature(int year, int month, int day) {
        synchronized (sModelLock) {
            ArrayList<ForecastCondition> conditionList = getForecastConditionList();
            for (ForecastCondition condition : conditionList) {
                if (condition.getDay() == day
                        && condition.getMonth() == month
                        && condition.getYear() == year) {
                    return condition.getHighTemperature()
                            + mContext.getString(R.string.clock_temperature_degrees_symbol);
                }
            }

            return null;
        }
    }

    /**
     * Gets a low temperature of weather.
     * @param year The year of the weather being checked
     * @param month The month of the weather being checked
     * @param day The day of the weather being checked
     * @return A low temperature
     */
    @Nullable
    public String getLowTemperature(int year, int month, int day) {
        synchronized (sModelLock) {
            ArrayList<ForecastCondition> conditionList = getForecastConditionList();

            for (ForecastCondition condition : conditionList) {
                if (condition.getDay() == day
                        && condition.getMonth() == month
                        && condition.getYear() == year) {
                    return condition.getLowTemperature()
                            + mContext.getString(R.string.clock_temperature_degrees_symbol);
                }
            }

            return null;
        }
    }

    /**
     * Gets the current temperature.
     * @return The current temperature.
     */
    @NonNull
    public String getCurrentTemperature() {
        synchronized (sModelLock) {
            if (mWeatherSet != null) {
                CurrentCondition condition = mWeatherSet.getCurrentCondition();
                if (condition != null) {
                    return condition.getTemperature()
                            + mContext.getString(R.string.clock_temperature_degrees_symbol);
                }
            }
        }

        // Without a current condition, a hyphen stands in for the number but the degree symbol is
        // still shown.
        return HYPHEN_SYMBOL
                + mContext.getString(R.string.clock_temperature_degrees_symbol);
    }

    /**
     * Gets the current wind speed.
     * @param format Wind speed format
     * @param tempFormat Temperature format
     * @return The wind speed with its unit, null if there is no current condition
     */
    @Nullable
    public String getCurrentWind(@NonNull String format, @NonNull String tempFormat) {
        synchronized (sModelLock) {
            if (mWeatherSet != null) {
                CurrentCondition condition = mWeatherSet.getCurrentCondition();
                if (condition != null) {
                    // The raw speed's unit depends on tempFormat; see convertWindSpeed.
                    return convertWindSpeed(condition.getWindSpeed(), format,
                            mContext, tempFormat);
                }
            }

            return null;
        }
    }

    /**
     * Gets a percent of chance of precipitation of weather.
     * @return A percent of chance of precipitation
     */
    @NonNull
    public String getChanceOfPrecipitation() {
        synchronized (sModelLock) {
            if (mWeatherSet != null) {
                CurrentCondition condition = mWeatherSet.getCurrentCondition();
                if (condition != null) {
                    return condition.getChanceOfPrecipitation() + PERCENT_SYMBOL;
                }
            }
        }

        // The fallback is a resource label, not a percentage.
        return mContext.getString(R.string.clock_item_weather);
    }

    /**
     * Gets a humidity of weather.
     * @return A humidity
     */
    @Nullable
    public String getHumidity() {
        synchronized (sModelLock) {
            if (mWeatherSet != null) {
                CurrentCondition condition = mWeatherSet.getCurrentCondition();
                if (condition != null) {
                    return condition.getHumidity() + PERCENT_SYMBOL;
                }
            }
            return null;
        }
    }

    /**
     * Gets a UV index text.
     * @return A UV index text
     */
    @Nullable
    public String getUVIndex() {
        synchronized (sModelLock) {
            if (mWeatherSet != null) {
                CurrentCondition condition = mWeatherSet.getCurrentCondition();

                if (condition != null) {
                    return condition.getUvIndexText();
                }
            }
            return null;
        }
    }

    /**
     * Gets a sunrise and sunset of weather.
     * @return A sunrise and sunset time separated by a slash
     */
    @Nullable
    public String getSunsetAndSunrise() {
        synchronized (sModelLock) {
            if (mWeatherSet != null) {
                CurrentCondition condition = mWeatherSet.getCurrentCondition();

                if (condition != null) {
                    long sunset = condition.getSunset();
                    long sunrise = condition.getSunrise();

                    String clockTimeFormat = is24HourFormat()
                            ? mContext.getString(R.string.clock_sunset_and_sunrise_all_time_format)
                            : mContext.getString(R.string.clock_sunset_and_sunrise_half_time_format);

                    SimpleDateFormat sdf = new SimpleDateFormat(clockTimeFormat, Locale.getDefault());
                    // Sunrise and sunset are epoch seconds, multiplied by 1000 for milliseconds in
                    // long arithmetic. They are formatted in the device's default time zone.
                    String strSunriseText = sdf.format(new Date(sunrise * 1000));
                    String strSunsetText = sdf.format(new Date(sunset * 1000));

                    // Sunrise comes first: sunrise, space, slash, space, sunset.
                    return strSunriseText + SPACE + SEPARATOR_SLASH + SPACE + strSunsetText;
                }
            }
            return null;
        }
    }

    /**
     * Gets a location name of weather.
     * @return A location name
     */
    @NonNull
    public String getLocationName() {
        synchronized (sModelLock) {
            if (mWeatherSet != null) {
                WeatherLocation location = mWeatherSet.getWeatherLocation();
                if (location != null) {
                    return location.getCity();
                }
            }

            // An empty string rather than null, so callers can display it directly.
            return "";
        }
    }

    /**
     * Gets a current forecast url of weather.
     * @return A current forecast url
     */
    @Nullable
    public String getCurrentUrl() {
        synchronized (sModelLock) {
            return mWeatherSet != null ? mWeatherSet.getCurrentUrl() : null;
        }
    }

    @NonNull
    private ArrayList<ForecastCondition> getForecastConditionList() {
        if (mWeatherSet != null) {
            ArrayList<ForecastCondition> list = mWeatherSet.getForecastConditions();

            if (list != null) {
                return list;
            }
        }

        return new ArrayList<>();
    }

    /**
     * Checks system setting of hour format is 24 or not.
     * @return true if it's 24, otherwise, return false.
     */
    private boolean is24HourFormat() {
        // Reads the system setting on each call, so a change applies on the next format.
        return DateFormat.is24HourFormat(mContext);
    }

    /**
     * Gets speed of wind.
     * Calculates with speed of wind from AccuWeather.
     * @return The speed of wind.
     */
    private static String convertWindSpeed(float windSpeedRaw,
            String format, Context context, String temperatureFormat) {
        int convertedWindSpeed;
        String strUnit;

        if (!temperatureFormat.equals(CELSIUS)) {
            if (MPH.equals(format)) {
                convertedWindSpeed = Math.round(windSpeedRaw);

                return convertedWindSpeed
                        + context.getString(R.string.clock_wind_format_miles_per_hour);
            }

            // Normalises to km/h so the switch below handles both units the same way.
            windSpeedRaw *= MILES_TO_KM_CONVERT_CONSTANT;
        }

        // An unknown format falls back to km/h. With CELSIUS, 36 km/h with MPS gives 10, and
        // 16.0934 km/h with MPH gives 10.
        switch (format) {
            case KPH:
            default:
                convertedWindSpeed = Math.round(windSpeedRaw);
                strUnit = context.getString(R.string.clock_wind_format_kilometers_per_hour);
                break;

            case MPS:
                convertedWindSpeed = Math.round(windSpeedRaw / KMPH_TO_MPS_CONVERT_CONSTANT);
                strUnit = context.getString(R.string.clock_wind_format_meters_per_second);
                break;

            case KNOTS:
                convertedWindSpeed = Math.round(windSpeedRaw / KMPH_TO_KNOTS_CONVERT_CONSTANT);
                strUnit = context.getString(R.string.clock_wind_format_knots);
                break;

            case MPH:
                convertedWindSpeed = Math.round(windSpeedRaw / MILES_TO_KM_CONVERT_CONSTANT);
                strUnit = context.getString(R.string.clock_wind_format_miles_per_hour);
                break;
        }

        return convertedWindSpeed + strUnit;
    }
}
