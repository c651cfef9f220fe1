package com.velnenor.familyclock.model;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.format.DateFormat;

import com.velnenor.familyclock.R;
import com.velnenor.familyclock.controller.WeatherController;
import com.velnenor.familyclock.controller.WeatherController.OnWeatherModelUpdatedListener;
import com.pelrara.familyweatherservice.model.WeatherSettings;
import com.pelrara.weatherservice.forecast.AccuWeatherMapper;
import com.velnenor.weatherservice.forecast.CurrentCondition;
import com.velnenor.weatherservice.forecast.ForecastCondition;
import com.velnenor.weatherservice.forecast.WeatherLocation;
import com.velnenor.weatherservice.forecast.WeatherSet;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * WeatherModel class
 * - contain all weather data in WeatherSet object
 * - convert weather data to text Strings if needed
 */
public class WeatherModel {

    public static final int INVALID_ICON_ID = -1;
    public static final String KPH = "kph";
    public static final String MPH = "mph";
    public static final String MPS = "mps";
    public static final String KNOTS = "knots";
    public static final String CELSIUS = "celsius";

    private final Context mContext;
    private final WeatherTasks mTasks;

    private final String SEPARATOR_SLASH;
    private final String PERCENT_SYMBOL;
    private final String HYPHEN_SYMBOL;
    private final String SPACE;

    private WeatherSettings mWeatherSettings;
    private WeatherSet mWeatherSet;
    private static final Object sModelLock = new Object();
    private static WeatherModel sModel;
    private static final float KMPH_TO_MPS_CONVERT_CONSTANT = 3.6f;
    private static final float MILES_TO_KM_CONVERT_CONSTANT = 1.60934f;
    private static final float KMPH_TO_KNOTS_CONVERT_CONSTANT = 1.852f;

    private List<OnWeatherModelUpdatedListener> mThreadSafeListenerList = new CopyOnWriteArrayList<>();

    /**
     * Keeps only the application context, so the singleton holds no activity alive. The separator
     * strings are read once here.
     */
    private WeatherModel(@NonNull Context context) {
        mContext = context.getApplicationContext();
        mTasks = new WeatherTasks(mContext);

        SEPARATOR_SLASH = mContext.getString(R.string.clock_separator_slash);
        PERCENT_SYMBOL = mContext.getString(R.string.clock_rainy_percent_symbol);
        HYPHEN_SYMBOL = mContext.getString(R.string.clock_hyphen);
        SPACE = mContext.getString(R.string.clock_space);
    }

    /**
     * Only the first caller's context is used to build the instance; contexts passed by later
     * callers are ignored.
     */
    public static WeatherModel getInstance(@NonNull Context context) {
        synchronized (sModelLock) {
            if (sModel == null) {
                sModel = new WeatherModel(context);
            }
        }

        return sModel;
    }

    /**
     * The copy-on-write list lets callbacks iterate on a worker thread while listeners are added
     * or removed. Adding the same listener twice makes it notified twice, and one remove drops
     * only one entry.
     */
    public boolean registerListener(@NonNull OnWeatherModelUpdatedListener listener) {
        return mThreadSafeListenerList.add(listener);
    }

    public boolean unregisterListener(@NonNull OnWeatherModelUpdatedListener listener) {
        return mThreadSafeListenerList.remove(listener);
    }

    @Retention(RetentionPolicy.SOURCE)
    public @interface WeatherSettingsParams {
    }

    /**
     * @return WeatherSettings object, contains settings data
     */
    @Nullable
    public WeatherSettings getWeatherSettings() {
        return mWeatherSettings;
    }

    /**
     * update WeatherSettings object asynchronously
     */
    public void updateWeatherSettings() {
        // The result arrives on a worker thread, and listeners are notified there, not on the main
        // thread.
        mTasks.updateWeatherSettingsAsync(new WeatherTasks.WeatherSettingsResultListener() {
            @Override
            public void onResult(@Nullable WeatherSettings weatherSettings) {
                mWeatherSettings = weatherSettings;

                for (OnWeatherModelUpdatedListener listener : mThreadSafeListenerList) {
                    listener.onWeatherModelUpdated(WeatherController.SETTINGS, sModel);
                }
            }
        });
    }

    /**
     * update WeatherSet object asynchronously
     */
    public void updateWeatherSet() {
        mTasks.updateWeatherSetAsync(new WeatherTasks.WeatherSetResultListener() {
            @Override
            public void onResult(@Nullable WeatherSet weatherSet) {
                // Listeners run while sModelLock is held. Getters they call on the same thread
                // re-enter the lock, but getters on other threads wait until every listener
                // returns.
                synchronized (sModelLock) {

                    // A null result while the settings report a location is treated as a failed
                    // fetch, so the previous set is kept. When settings are missing or have no
                    // location, null is stored and the getters fall back to their empty values.
                    if (weatherSet == null && mWeatherSettings != null && mWeatherSettings.hasLocationData()) {
                        // skip setting null weather set
                        return;
                    }

                    mWeatherSet = weatherSet;

                    for (OnWeatherModelUpdatedListener listener : mThreadSafeListenerList) {
                        listener.onWeatherModelUpdated(WeatherController.WEATHER, sModel);
                    }

                }
            }
        });
    }

    /**
     * Get weather icon id
     * @param year The year to query weather condition
     * @param month The month to query weather condition
     * @param day The day of month to query weather condition
     * @return The mapped icon ID, return INVALID_ICON_ID if no match.
     */
    public int getIconId(int year, int month, int day) {
        // Returns the first forecast whose year, month and day all match, compared exactly as
        // ForecastCondition reports them.
        synchronized (sModelLock) {
            ArrayList<ForecastCondition> conditionList = getForecastConditionList();
            for (ForecastCondition condition : conditionList) {
                if (condition.getDay() == day
                        && condition.getMonth() == month
                        && condition.getYear() == year) {

                    return AccuWeatherMapper.getInstance().getIcon(condition.getDayWeatherType());
                }
            }

            return INVALID_ICON_ID;
        }

    }

    /**
     * Get high temperature of the day
     * @param year The year to query weather condition
     * @param month The month to query weather condition
     * @param day The day of month to query weather condition
     * @return Temperature followed by the degrees symbol, or null if no match
     */
    @Nullable
    public String getHighTemperature(int year, int month, int day) {
        synchronized (sModelLock) {
            ArrayList<ForecastCondition> conditionList = getForecastConditionList();

            for (ForecastCondition condition : conditionList) {
                if (condition.getDay() == day
                        && condition.getMonth() == month
                        && condition.getYear() == year) {

                    return condition.getHighTemperature() + mContext.getString(R.string.clock_temperature_degrees_symbol);
                }
            }

            return null;
        }
    }

    /**
     * Get low temperature of the day
     * @param year The year to query weather condition
     * @param month The month to query weather condition
     * @param day The day of month to query weather condition
     * @return Temperature followed by the degrees symbol, or null if no match
     */
    @Nullable
    public String getLowTemperature(int year, int month, int day) {
        synchronized (sModelLock) {
            ArrayList<ForecastCondition> conditionList = getForecastConditionList();
            for (ForecastCondition condition : conditionList) {
                if (condition.getDay() == day
                        && condition.getMonth() == month
                        && condition.getYear() == year) {

                    return condition.getLowTemperature() + mContext.getString(R.string.clock_temperature_degrees_symbol);
                }
            }

            return null;
        }
    }

    /**
     * Get current temperature
     * @return Temperature followed by the degrees symbol, or a hyphen if unknown
     */
    @NonNull
    public String getCurrentTemperature() {
        synchronized (sModelLock) {
            if (mWeatherSet != null) {
                CurrentCondition condition = mWeatherSet.getCurrentCondition();
                if (condition != null) {
                    return condition.getTemperature() + mContext.getString(R.string.clock_temperature_degrees_symbol);
                }
            }

            // With no current condition, the hyphen takes the number's place but the degrees
            // symbol is still appended.
            return HYPHEN_SYMBOL + mContext.getString(R.string.clock_temperature_degrees_symbol);
        }
    }

    /**
     * Get current wind speed
     * @param speedUnit says what the unit is set to, (kph, knots, mph, mps)
     * @param temperatureUnit says what the temperature value is set to Fahrenheit or Celsius
     * @return String with the rounded wind speed followed by its unit
     */
    @Nullable
    public String getCurrentWind(@NonNull String speedUnit, @NonNull String temperatureUnit) {
        // Returns null when there is no current condition, unlike the placeholder returned by
        // getCurrentTemperature.
        synchronized (sModelLock) {
            if (mWeatherSet != null) {
                CurrentCondition condition = mWeatherSet.getCurrentCondition();
                if (condition != null) {
                    float speed = condition.getWindSpeed();
                    return convertWindSpeed(speed, speedUnit, mContext, temperatureUnit);
                }
            }

            return null;
        }
    }

    /**
     * Get current chance of precipitation
     * @return Chance followed by the percent symbol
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

            // Falls back to a label string rather than null, which keeps the @NonNull contract.
            return mContext.getString(R.string.clock_item_weather);
        }
    }

    /**
     * @return Humidity percentage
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
     * @return UV index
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
     * @return Time for sunset and sunrise
     */
    @Nullable
    public String getSunsetAndSunrise() {
        synchronized (sModelLock) {
            if (mWeatherSet != null) {
                CurrentCondition condition = mWeatherSet.getCurrentCondition();
                if (condition != null) {

                    // These are treated as seconds since the epoch. For example, 1,000,000,000
                    // becomes Date(1,000,000,000,000 ms) below.
                    long sunset = condition.getSunset();
                    long sunrise = condition.getSunrise();

                    String dateFormat;
                    if (is24HourFormat()) {
                        dateFormat = mContext.getString(R.string.clock_sunset_and_sunrise_all_time_format);
                    } else {
                        dateFormat = mContext.getString(R.string.clock_sunset_and_sunrise_half_time_format);
                    }

                    // A new formatter per call picks up the current 12/24-hour setting and the
                    // default locale each time.
                    SimpleDateFormat sdf = new SimpleDateFormat(dateFormat, Locale.getDefault());

                    String sunriseTime = sdf.format(new Date(sunrise * 1000));
                    String sunsetTime = sdf.format(new Date(sunset * 1000));

                    // Sunrise comes first, then sunset, joined by space, slash, space.
                    return sunriseTime + SPACE + SEPARATOR_SLASH + SPACE + sunsetTime;
                }
            }

            return null;
        }
    }

    /**
     * @return Current name of the city set in the weather app.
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

            // An empty string rather than null keeps the @NonNull contract.
            return "";
        }
    }

    /**
     * @return URL for current weather
     */
    @Nullable
    public String getCurrentUrl() {
        synchronized (sModelLock) {
            String currentUrl = null;
            if (mWeatherSet != null) {
                currentUrl = mWeatherSet.getCurrentUrl();
            }

            return currentUrl;
        }
    }

    /**
     * Reads mWeatherSet, so the caller must hold sModelLock, as every caller does. Never returns
     * null; it returns an empty list when no forecast is available.
     */
    @NonNull
    private ArrayList<ForecastCondition> getForecastConditionList() {
        ArrayList<ForecastCondition> conditionList;
        if (mWeatherSet != null) {
            conditionList = mWeatherSet.getForecastConditions();
            if (conditionList == null) {
                conditionList = new ArrayList<>();
            }
        } else {
            conditionList = new ArrayList<>();
        }
        return conditionList;
    }

    private boolean is24HourFormat() {
        return DateFormat.is24HourFormat(mContext);
    }

    /**
     * temperatureUnit decides whether windSpeed is in km/h (celsius) or mph (any other value). For
     * example, 10 mph with knots gives 10 * 1.60934 = 16.09 km/h, then 16.09 / 1.852 = 8.69, which
     * rounds to 9.
     */
    private static String convertWindSpeed(float windSpeed, String windSpeedUnit, Context context, String temperatureUnit) {

        // Non-celsius data comes in miles; convert it to kilometers unless mph is wanted
        if (!temperatureUnit.equals(CELSIUS)) {
            // mph data with mph wanted: the rounded value is returned with the mph format string
            // appended, skipping the conversion through km/h.
            if (MPH.equals(windSpeedUnit)) {
                return Math.round(windSpeed)
                        + context.getString(R.string.clock_wind_format_miles_per_hour);
            }
            windSpeed = windSpeed * MILES_TO_KM_CONVERT_CONSTANT;
        }

        String verboseUnit;

        // Any unrecognised unit falls through to km/h. A null unit would throw
        // NullPointerException from the string switch.
        switch (windSpeedUnit) {
            case MPH:
                // Reached only with celsius data. For example, 16 km/h / 1.60934 = 9.94, which
                // rounds to 10.
                windSpeed = (windSpeed / MILES_TO_KM_CONVERT_CONSTANT);
                verboseUnit = context.getString(R.string.clock_wind_format_miles_per_hour);
                break;

            case MPS:
                // For example, 36 km/h / 3.6 = 10 m/s.
                windSpeed = (windSpeed / KMPH_TO_MPS_CONVERT_CONSTANT);
                verboseUnit = context.getString(R.string.clock_wind_format_meters_per_second);
                break;

            case KNOTS:
                windSpeed = (windSpeed / KMPH_TO_KNOTS_CONVERT_CONSTANT);
                verboseUnit = context.getString(R.string.clock_wind_format_knots);
                break;

            case KPH:
            default:
                verboseUnit = context.getString(R.string.clock_wind_format_kilometers_per_hour);
                break;
        }

        // Math.round on a float gives an int, with halves rounding up: 9.5 becomes 10.
        return Math.round(windSpeed) + verboseUnit;
    }
}
