/*
 * Fetches weather settings and the weather set from a content provider through
 * ContentResolver.call, each as a Runnable on AsyncTask's shared serial executor, so the two
 * fetches run one after another off the main thread. Both methods follow the same path: call the
 * provider, unpack a Parcelable from the returned Bundle, and hand it to a caller-supplied
 * listener, or hand over null when nothing came back or a caught exception occurred. Listeners are
 * invoked on that background thread, not the main thread.
 */
package com.velnenor.familyclock.model;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.velnenor.familyclock.provider.WeatherConstants;
import com.pelrara.familyweatherservice.model.WeatherSettings;
import com.velnenor.weatherservice.forecast.WeatherSet;

import timber.log.Timber;

public class WeatherTasks {

    private final Context mContext;

    public WeatherTasks(@NonNull Context context) {
        // The application context is kept, so a task that is still running does not hold on to an
        // Activity that was passed in.
        mContext = context.getApplicationContext();
    }

    public void updateWeatherSettingsAsync(@NonNull final WeatherSettingsResultListener listener) {
        Timber.d("updateWeatherSettingsAsync()");
        AsyncTask.execute(new Runnable() {
            @Override
            public void run() {
                WeatherSettings weatherSettings = null;
                try {
                    Bundle result = mContext.getContentResolver().call(WeatherConstants.URI,
                            WeatherConstants.METHOD_GET_WEATHER_SETTINGS, null, null);

                    if (result != null) {
                        // The Bundle must unmarshal WeatherSettings with a class loader that knows
                        // that class; without it the default loader can fail to find the
                        // Parcelable class.
                        result.setClassLoader(WeatherSettings.class.getClassLoader());
                        weatherSettings = (WeatherSettings) result.get(
                                WeatherConstants.EXTRA_RESULT_WEATHER_SETTINGS);

                        Timber.d("Weather settings result %s", weatherSettings);
                    }
                } catch (IllegalArgumentException | SecurityException e) {
                    Timber.w("updateWeatherSettingsAsync error occurred, %s", e.getMessage());
                }

                // Reached after success and after a caught exception alike, so those cases still
                // get exactly one callback, with null when nothing was read.
                listener.onResult(weatherSettings);
            }
        });
    }

    public void updateWeatherSetAsync(@NonNull final WeatherSetResultListener listener) {
        AsyncTask.execute(new Runnable() {
            @Override
            public void run() {
                WeatherSet weatherSet = null;
                try {
                    Bundle result = mContext.getContentResolver().call(WeatherConstants.URI,
                            WeatherConstants.METHOD_GET_WEATHER_SET, null, null);

                    if (result != null) {
                        result.setClassLoader(WeatherSet.class.getClassLoader());
                        weatherSet = (WeatherSet) result.get(
                                WeatherConstants.EXTRA_RESULT_WEATHER_SET);

                        Timber.d("Weather set result %s", weatherSet);
                    }
                } catch (IllegalArgumentException | SecurityException e) {
                    Timber.w("updateWeatherSetAsync error occurred, %s", e.getMessage());
                }

                listener.onResult(weatherSet);
            }
        });
    }

    public interface WeatherSettingsResultListener {
        void onResult(@Nullable WeatherSettings weatherSettings);
    }

    public interface WeatherSetResultListener {
        void onResult(@Nullable WeatherSet weatherSet);
    }
}
