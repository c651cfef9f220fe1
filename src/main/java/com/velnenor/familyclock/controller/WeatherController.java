/*
 * Keeps a ready-made WeatherContainer for the clock widgets, built from the shared WeatherModel
 * instance. The constructor registers a listener with the model; update() asks the model to
 * refresh its settings. The model's callbacks then either reapply the weather set (SETTINGS) or
 * rebuild the container through collectWeatherData (WEATHER). getWeatherContainer returns the last
 * container built, which is null until the first WEATHER callback. release() unregisters the
 * listener, after which the container is no longer refreshed.
 */
package com.velnenor.familyclock.controller;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.velnenor.analytics.Analytics;
import com.pelrara.analytics.messages.EventMessage;
import com.velnenor.familyclock.R;
import com.velnenor.familyclock.model.WeatherContainer;
import com.velnenor.familyclock.model.WeatherModel;
import com.pelrara.familyweatherservice.model.WeatherSettings;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.Calendar;

import timber.log.Timber;

/**
 * Controller for WeatherModel.
 */
public class WeatherController {

    /**
     * Codes for the extra detail shown beside the clock; collectWeatherData compares them with the
     * number stored as a string in the details preference.
     */
    public static final int UV_INDEX = 204;
    public static final int HUMIDITY = 203;
    public static final int SUNSET_AND_SUNRISE = 205;
    public static final int WIND_SPEED = 202;
    /**
     * Last detail code reported to analytics; it starts at 0, which matches none of the codes, so
     * the first container with a known detail and a label posts an event.
     */
    private int mPastMoreOption = 0;

    private final Context mContext;
    private WeatherModel mWeatherModel;
    /**
     * Written from the model callback and read by FamilyClockController through
     * getWeatherContainer; each WEATHER update replaces the whole object.
     */
    private WeatherContainer mContainer = null;
    /**
     * Update type of WeatherModel to notify.
     */
    public @interface UpdateType {
    }

    /**
     * Update type of {@link WeatherSettings}.
     */
    public static final int SETTINGS = 1;

    /**
     * Update type of weather data.
     */
    public static final int WEATHER = 2;

    /**
     * Listener for updating WeatherInfo in WeatherModel.
     */
    public interface OnWeatherModelUpdatedListener {

        /**
         * Called when any data is updated.
         *
         * @param type         update type
         * @param weatherModel updated WeatherModel data
         */
        void onWeatherModelUpdated(@WeatherController.UpdateType int type,
                                   @NonNull WeatherModel weatherModel);
    }

    /**
     * Detail contents that is shown in clock view.
     */
    @Retention(RetentionPolicy.SOURCE)
    public @interface DetailContents {
    }

    /**
     * SETTINGS makes the model reapply its weather set; WEATHER builds a new container. Other
     * types are ignored.
     */
    private OnWeatherModelUpdatedListener mModelUpdatedListener =
            new OnWeatherModelUpdatedListener() {
                @Override
                public void onWeatherModelUpdated(@UpdateType int type,
                                                  @NonNull WeatherModel weatherModel) {
                    Timber.d("OnWeatherModelUpdatedListener.onWeatherModelUpdated type=%d", type);
                    switch (type) {
                        case SETTINGS:
                            mWeatherModel.updateWeatherSet();
                            break;
                        case WEATHER:
                            mContainer = collectWeatherData();
                            break;
                        default:
                            // nothing to do.
                            break;
                    }
                }
            };

    /**
     * Constructor.
     *
     * @param context Application or Service context
     */
    public WeatherController(@NonNull Context context) {
        mContext = context;

        // The model is a shared instance obtained with this context; the listener stays registered
        // until release().
        mWeatherModel = WeatherModel.getInstance(mContext);
        mWeatherModel.registerListener(mModelUpdatedListener);
    }

    /**
     * Update WeatherInfo.
     */
    public void update() {
        // Only triggers a settings refresh in the model; new data arrives later through the
        // listener, not as a return value.
        Timber.d("update()");
        mWeatherModel.updateWeatherSettings();
    }

    /**
     * Release WeatherInfo.
     */
    public void release() {
        mWeatherModel.unregisterListener(mModelUpdatedListener);
    }

    /**
     * Return weather information.
     *
     * @return WeatherContainer
     */
    @Nullable
    WeatherContainer getWeatherContainer() {
        return mContainer;
    }

    @NonNull
    private WeatherContainer collectWeatherData() {
        // Reads today's values from the model and one detail item chosen in preferences. When
        // settings are present, they supply the temperature and wind formats. An analytics event
        // is posted when the detail choice has changed.
        WeatherSettings weatherSettings = mWeatherModel.getWeatherSettings();
        Timber.d("collectWeatherData()");

        int weatherIconId;
        String chanceOfPrecipitation;
        String currentTemp;
        String highTemp;
        String lowTemp;
        String locationName;
        String currentUrl;

        String detailContents = null;
        int detailIconId = WeatherModel.INVALID_ICON_ID;
        String analyticsLabel = null;

        String degreeFormat = WeatherModel.CELSIUS;
        String windFormat = WeatherModel.KPH;

        if (weatherSettings != null) {
            degreeFormat = weatherSettings.getTemperatureFormat();
            windFormat = weatherSettings.getWindSpeedFormat();
        }

        // Calendar.MONTH is zero-based, so January is passed as 0; the model's date getters
        // receive these values unchanged.
        Calendar cal = Calendar.getInstance();
        int year = cal.get(Calendar.YEAR);
        int month = cal.get(Calendar.MONTH);
        int day = cal.get(Calendar.DAY_OF_MONTH);
        weatherIconId = mWeatherModel.getIconId(year, month, day);
        chanceOfPrecipitation = mWeatherModel.getChanceOfPrecipitation();
        currentTemp = mWeatherModel.getCurrentTemperature();
        highTemp = mWeatherModel.getHighTemperature(year, month, day);
        lowTemp = mWeatherModel.getLowTemperature(year, month, day);
        locationName = mWeatherModel.getLocationName();
        currentUrl = mWeatherModel.getCurrentUrl();

        // An unrecognised code takes the default branch and leaves the detail icon as
        // INVALID_ICON_ID, the contents null and no analytics label.
        int detail = getDetailContents();
        switch (detail) {
            case WeatherController.WIND_SPEED:
                // Wind needs the speed format from settings. Without settings, the icon stays
                // INVALID_ICON_ID and the contents stay null.
                if (weatherSettings != null) {
                    detailIconId = R.drawable.clock_windy_icon;
                    detailContents = mWeatherModel.getCurrentWind(windFormat, degreeFormat);
                    analyticsLabel = mContext.getString(R.string.analytics_label_wind_speed);
                }
                break;

            case WeatherController.HUMIDITY:
                detailIconId = R.drawable.clock_humidity_icon;
                detailContents = mWeatherModel.getHumidity();
                analyticsLabel = mContext.getString(R.string.analytics_label_humidity);
                break;

            case WeatherController.UV_INDEX:
                detailIconId = R.drawable.clock_uv_icon;
                detailContents = mWeatherModel.getUVIndex();
                analyticsLabel = mContext.getString(R.string.analytics_label_uv_index);
                break;

            case WeatherController.SUNSET_AND_SUNRISE:
                detailIconId = R.drawable.clock_sun_up_down_icon;
                detailContents = mWeatherModel.getSunsetAndSunrise();
                analyticsLabel = mContext.getString(R.string.analytics_label_sunset_and_sunrise);
                break;

            default:
                // nothing to do.
                break;
        }

        // isSameMoreOption runs first on every call, so the remembered code is updated even when
        // no label was set. For example, codes 202, 202, 203 on three calls post events on the
        // first and the third.
        if (!isSameMoreOption(detail) && !TextUtils.isEmpty(analyticsLabel)) {
            Analytics.post(new EventMessage(mContext.getString(
                    R.string.analytics_screen_category_name_setting),
                    mContext.getString(R.string.analytics_action_more_options),
                    analyticsLabel), mContext);
        }

        // detailIconId and detailContents may still be INVALID_ICON_ID and null here.
        return new WeatherContainer(weatherIconId, chanceOfPrecipitation, currentTemp, highTemp
                , lowTemp, detailIconId, detailContents, locationName, currentUrl);
    }

    /**
     * Reads the details preference as a string, falling back to the wind-speed value resource when
     * it is unset, and parses it. A stored value that is not a whole number makes Integer.parseInt
     * throw NumberFormatException.
     */
    @DetailContents
    private int getDetailContents() {
        SharedPreferences pref = PreferenceManager
                .getDefaultSharedPreferences(mContext);
        String key = mContext.getString(R.string.details_key);
        String defValue = mContext.getString(R.string.wind_speed_value);
        String prefDetailContents = pref.getString(key, defValue);
        return Integer.parseInt(prefDetailContents);
    }

    /**
     * Returns true when the code equals the remembered one; otherwise it stores the new code and
     * returns false, so each change is reported once.
     */
    private boolean isSameMoreOption(int moreOption) {
        boolean isSameMoreOption = false;
        if (mPastMoreOption == moreOption) {
            isSameMoreOption = true;
        } else {
            mPastMoreOption = moreOption;
        }
        return isSameMoreOption;
    }
}
