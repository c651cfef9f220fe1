/*
 * Connects the clock controller to the shared WeatherModel. The constructor registers a listener
 * on the model, and update() asks the model to refresh its settings. When the listener gets
 * SETTINGS it calls updateWeatherSet, and when it gets WEATHER it rebuilds mContainer through
 * collectWeatherData, which getWeatherContainer returns. collectWeatherData also posts an
 * analytics event when the chosen detail option changes. release must be called to unregister the
 * listener.
 */
package com.pelrara.familyclock.controller;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.support.annotation.IntDef;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.pelrara.analytics.Analytics;
import com.pelrara.analytics.messages.EventMessage;
import com.pelrara.familyclock.R;
import com.pelrara.familyclock.model.WeatherContainer;
import com.pelrara.familyclock.model.WeatherModel;
import com.pelrara.familyweatherservice.model.WeatherSettings;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.Calendar;

import timber.log.Timber;

public class WeatherController {

    /**
     * Update types passed to the model listener.
     */
    public static final int SETTINGS = 1;
    public static final int WEATHER = 2;
    /**
     * Detail option ids, matched against the integer parsed from the details preference.
     */
    public static final int WIND_SPEED = 202;
    public static final int HUMIDITY = 203;
    public static final int UV_INDEX = 204;
    public static final int SUNSET_AND_SUNRISE = 205;
    private final Context mContext;
    /**
     * Last detail option seen by isSameMoreOption. It starts at 0, which matches none of the ids,
     * so the first collection counts as a change.
     */
    private int mPastMoreOption = 0;
    private WeatherModel mWeatherModel;
    /**
     * Null until the first WEATHER callback, and the controller passes that null on to the clock.
     */
    private WeatherContainer mContainer = null;

    public WeatherController(@NonNull Context context) {

        mContext = context;
        // The model comes from getInstance, so the listener must be unregistered in release.
        mWeatherModel = WeatherModel.getInstance(mContext);
        mWeatherModel.registerListener(mModelUpdatedListener);
    }

    public void update() {
        Timber.d("update()");
        mWeatherModel.updateWeatherSettings();
    }

    public void release() {

        mWeatherModel.unregisterListener(mModelUpdatedListener);
    }

    @Nullable
    WeatherContainer getWeatherContainer() {
        return mContainer;
    }

    @NonNull
    private WeatherContainer collectWeatherData() {
        WeatherSettings weatherSettings = mWeatherModel.getWeatherSettings();
        Timber.d("collectWeatherData()");

        Calendar cal = Calendar.getInstance();
        String temperatureFormat = WeatherModel.CELSIUS;
        String windSpeedFormat = WeatherModel.KPH;
        if (weatherSettings != null) {
            temperatureFormat = weatherSettings.getTemperatureFormat();
            windSpeedFormat = weatherSettings.getWindSpeedFormat();
        }
        int year = cal.get(Calendar.YEAR);
        int month = cal.get(Calendar.MONTH);
        int day = cal.get(Calendar.DAY_OF_MONTH);
        int iconId = mWeatherModel.getIconId(year, month, day);
        String rainyPercent = mWeatherModel.getChanceOfPrecipitation();
        String temperature = mWeatherModel.getCurrentTemperature();
        String highTemperature = mWeatherModel.getHighTemperature(year, month, day);
        String lowTemperature = mWeatherModel.getLowTemperature(year, month, day);
        String myLocationName = mWeatherModel.getLocationName();
        String currentWeatherUrl = mWeatherModel.getCurrentUrl();

        String detailContents = null;
        // INVALID_ICON_ID and null mean no detail, and they stay that way for unknown ids.
        int detailIconId = WeatherModel.INVALID_ICON_ID;
        int detail = getDetailContents();
        String analyticsLabel = null;
        switch (detail) {
            case WIND_SPEED:
                // Wind speed needs the settings' formats. Without settings, the detail stays empty
                // and no analytics label is set.
                if (weatherSettings != null) {
                    detailIconId = R.drawable.clock_windy_icon;
                    detailContents = mWeatherModel
                            .getCurrentWind(windSpeedFormat, temperatureFormat);
                    analyticsLabel = mContext.getString(R.string.analytics_label_wind_speed);
                }
                break;
            case HUMIDITY:
                detailIconId = R.drawable.clock_humidity_icon;
                detailContents = mWeatherModel.getHumidity();
                analyticsLabel = mContext.getString(R.string.analytics_label_humidity);
                break;
            case UV_INDEX:
                detailIconId = R.drawable.clock_uv_icon;
                detailContents = mWeatherModel.getUVIndex();
                analyticsLabel = mContext.getString(R.string.analytics_label_uv_index);
                break;
            case SUNSET_AND_SUNRISE:
                detailIconId = R.drawable.clock_sun_up_down_icon;
                detailContents = mWeatherModel.getSunsetAndSunrise();
                analyticsLabel = mContext.getString(R.string.analytics_label_sunset_and_sunrise);
                break;
            default:
                break;
        }
        // isSameMoreOption runs first on every call, so the option is recorded even when no label
        // was set and nothing is posted.
        if (!isSameMoreOption(detail) && !TextUtils.isEmpty(analyticsLabel)) {
            // If more option is different, send event.
            Analytics.post(
                    new EventMessage(
                            mContext.getString(R.string.analytics_screen_category_name_setting),
                            mContext.getString(R.string.analytics_action_more_options),
                            analyticsLabel), mContext);
        }

        return new WeatherContainer(iconId, rainyPercent, temperature,
                highTemperature, lowTemperature,
                detailIconId, detailContents, myLocationName, currentWeatherUrl);
    }

    /**
     * The preference holds the option id as a string, and the wind speed value is the default.
     * Integer.parseInt throws NumberFormatException if the stored text is not a number.
     */
    private int getDetailContents() {
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(mContext);
        String key = mContext.getString(R.string.details_key);
        String defValue = mContext.getString(R.string.wind_speed_value);

        String prefDetailContents = pref.getString(key, defValue);
        return Integer.parseInt(prefDetailContents);
    }


    /**
     * Records the option as a side effect: the calls 203, 203, 204 return false, true, false.
     */
    private boolean isSameMoreOption(int option) {
        boolean isSame;
        if (mPastMoreOption != option) { // If more option is different, set past value.
            mPastMoreOption = option;
            isSame = false;
        } else {
            isSame = true;
        }
        return isSame;
    }

    private OnWeatherModelUpdatedListener mModelUpdatedListener =
            new OnWeatherModelUpdatedListener() {

                @Override
                public void onWeatherModelUpdated(@UpdateType int type,
                                                  @NonNull WeatherModel weatherModel) {
                    Timber.d("OnWeatherModelUpdatedListener.onWeatherModelUpdated type=%d", type);
                    switch (type) {
                        case WEATHER:
                            // The container is replaced as a whole, so readers see either the old
                            // one or the new one.
                            mContainer = collectWeatherData();
                            break;
                        case SETTINGS:
                            // A settings change only calls updateWeatherSet. mContainer is rebuilt
                            // when a later WEATHER update arrives.
                            mWeatherModel.updateWeatherSet();
                            break;
                        default:
                    }
                }
            };

    /**
     * No retention is declared, so this annotation gets Java's default CLASS retention, unlike
     * DetailContents.
     */
    @IntDef({SETTINGS, WEATHER})
    public @interface UpdateType {
    }

    @IntDef({WIND_SPEED, HUMIDITY,
            UV_INDEX, SUNSET_AND_SUNRISE})
    @Retention(RetentionPolicy.SOURCE)
    public @interface DetailContents {
    }

    public interface OnWeatherModelUpdatedListener {

        void onWeatherModelUpdated(@UpdateType int type,
                                   @NonNull WeatherModel weatherModel);
    }
}
