package com.pelrara.familyclock.model;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.pelrara.familyclock.provider.WeatherConstants;
import com.pelrara.familyweatherservice.model.WeatherSettings;
import com.pelrara.weatherservice.forecast.WeatherSet;

import timber.log.Timber;

/**
 * Gets data from the weather content provider, including weather settings and weather set.
 */

public class WeatherTasks {

    private final Context mContext;

    public WeatherTasks(@NonNull Context context) {
        // The application context is kept, so queued tasks do not hold on to an Activity.
        mContext = context.getApplicationContext();
    }

    /**
     * Interface of callback that being invoked when a task of
     * {@link WeatherTasks#updateWeatherSettingsAsync(WeatherSettingsResultListener)} is done.
     */
    public interface WeatherSettingsResultListener {
        void onResult(@Nullable WeatherSettings weatherSettings);
    }

    /**
     * Gets weather settings, and notify listener when it's ready with a null if there was no
     * result or the provider call failed.
     * @param listener A listener being invoked when a task is done.
     */
    public void updateWeatherSettingsAsync(
            @NonNull final WeatherSettingsResultListener listener) {
        Timber.d("updateWeatherSettingsAsync()");

        // The static AsyncTask.execute uses the shared serial executor. Tasks run one at a time in
        // submission order, and the listener is called on that background thread.
        AsyncTask.execute(new Runnable() {
            @Override
            public void run() {
                WeatherSettings weatherSettings = null;

                try {
                    // Calls the provider method by name. The result Bundle may be null.
                    Bundle result = mContext.getContentResolver().call(
                            WeatherConstants.URI, WeatherConstants.METHOD_GET_WEATHER_SETTINGS,
                            null, null);

                    if (result != null) {
                        // The class loader must be set before get(), or unparcelling the
                        // WeatherSettings from another process fails.
                        result.setClassLoader(WeatherSettings.class.getClassLoader());
                        weatherSettings = (WeatherSettings) result.get(
                                WeatherConstants.EXTRA_RESULT_WEATHER_SETTINGS);
                        Timber.d("Weather settings result %s", weatherSettings);
                    }
                } catch (IllegalArgumentException | SecurityException e) {
                    Timber.w("updateWeatherSettingsAsync error occurred, %s", e.getMessage());
                }
                // Called with null when there was no result or the provider call failed.
                listener.onResult(weatherSettings);
            }
        });
    }

    /**
     * Interface of callback that being invoked when a task of
     * {@link WeatherTasks#updateWeatherSetAsync(WeatherSetResultListener)} is done.
     */
    public interface WeatherSetResultListener {
        void onResult(@Nullable WeatherSet weatherSet);
    }

    /**
     * Updates weather set, and notify listener when it's ready with a null if there was no
     * result or the provider call failed.
     */
    public void updateWeatherSetAsync(final @NonNull WeatherSetResultListener listener) {
        AsyncTask.execute(new Runnable() {
            @Override
            public void run() {
                WeatherSet weatherSet = null;

                try {
                    Bundle result = mContext.getContentResolver().call(
                            WeatherConstants.URI, WeatherConstants.METHOD_GET_WEATHER_SET, null,
                            null);

                    if (result != null) {
                        // The class loader must be set before get() so the WeatherSet can be
                        // unparcelled.
                        result.setClassLoader(WeatherSet.class.getClassLoader());
                        weatherSet = (WeatherSet) result.get(
                                WeatherConstants.EXTRA_RESULT_WEATHER_SET);
                        Timber.d("Weather set result %s", weatherSet);
                    }

                } catch (IllegalArgumentException | SecurityException e) {
                    Timber.w("updateWeatherSetAsync error occurred, %s", e.getMessage());
                }
                // Called with null when there was no result or the provider call failed;
                // WeatherModel decides whether a null replaces the stored set.
                listener.onResult(weatherSet);
            }
        });
    }
}
