/*
 * Stand-in for the separate weather-service app's content provider, which can't be had here. It
 * answers the two calls the clock makes with what a JSON file holds: the file named by the system
 * property "familyweather.file", or the sample beside this file. No file: no result, as a weather
 * app without data would answer; a file without "settings" or "weatherSet" answers null for that
 * one. The app never registers it; the start example and the tests install it, as the weather
 * app on the device would be.
 */
package com.pelrara.familyweatherservice.provider;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;
import android.util.Log;

import com.pelrara.familyclock.provider.WeatherConstants;
import com.pelrara.familyweatherservice.model.WeatherSettings;
import com.pelrara.weatherservice.forecast.CurrentCondition;
import com.pelrara.weatherservice.forecast.ForecastCondition;
import com.pelrara.weatherservice.forecast.WeatherLocation;
import com.pelrara.weatherservice.forecast.WeatherSet;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Calendar;

public class WeatherProvider extends ContentProvider {

    public static final String FILE_PROPERTY = "familyweather.file";

    private static final String SAMPLE_FILE =
            "stubs/com/pelrara/familyweatherservice/provider/weather.json";

    private static final String TAG = "WeatherProvider";

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public Bundle call(String method, String arg, Bundle extras) {
        JSONObject data = readData();
        if (data == null) {
            return null;
        }
        Bundle result = new Bundle();
        if (WeatherConstants.METHOD_GET_WEATHER_SETTINGS.equals(method)) {
            result.putParcelable(WeatherConstants.EXTRA_RESULT_WEATHER_SETTINGS,
                    settings(data.optJSONObject("settings")));
        } else if (WeatherConstants.METHOD_GET_WEATHER_SET.equals(method)) {
            result.putParcelable(WeatherConstants.EXTRA_RESULT_WEATHER_SET,
                    weatherSet(data.optJSONObject("weatherSet")));
        } else {
            return null;
        }
        return result;
    }

    private static JSONObject readData() {
        File file = new File(System.getProperty(FILE_PROPERTY, SAMPLE_FILE));
        if (!file.isFile()) {
            return null;
        }
        try (InputStream in = new FileInputStream(file)) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            for (int n; (n = in.read(buffer)) != -1; ) {
                out.write(buffer, 0, n);
            }
            return new JSONObject(out.toString("UTF-8"));
        } catch (IOException | JSONException e) {
            Log.w(TAG, "can't read " + file + ": " + e.getMessage());
            return null;
        }
    }

    private static WeatherSettings settings(JSONObject json) {
        if (json == null) {
            return null;
        }
        Parcel parcel = Parcel.obtain();
        parcel.writeByte((byte) (json.optBoolean("useMyLocation") ? 1 : 0));
        parcel.writeString(json.optString("measuredLocationId", null));
        parcel.writeString(json.optString("measuredLocationName", null));
        parcel.writeString(json.optString("locationId", null));
        parcel.writeString(json.optString("locationName", null));
        parcel.writeString(json.optString("temperatureFormat", null));
        parcel.writeString(json.optString("windSpeedFormat", null));
        parcel.writeString(json.optString("updateInterval", null));
        return create(WeatherSettings.CREATOR, parcel);
    }

    private static WeatherSet weatherSet(JSONObject json) {
        if (json == null) {
            return null;
        }
        ArrayList<ForecastCondition> forecasts = new ArrayList<>();
        JSONArray days = json.optJSONArray("forecast");
        for (int i = 0; days != null && i < days.length(); i++) {
            forecasts.add(forecast(days.optJSONObject(i)));
        }
        Parcel parcel = Parcel.obtain();
        parcel.writeString(json.optString("clientId", null));
        parcel.writeParcelable(current(json.optJSONObject("current")), 0);
        parcel.writeList(forecasts);
        parcel.writeString(json.optString("currentUrl", null));
        parcel.writeString(json.optString("extendedForecastUrl", null));
        parcel.writeParcelable(location(json.optJSONObject("location")), 0);
        parcel.writeString(json.optString("alertUrl", null));
        parcel.writeFloat((float) json.optDouble("gmtOffset", 0));
        parcel.writeLong(json.optLong("lastUpdateSuccess"));
        parcel.writeInt(json.optInt("lastState"));
        parcel.writeByte((byte) (json.optBoolean("isCached") ? 1 : 0));
        parcel.writeString(json.optString("forecastSummary", null));
        parcel.writeString(json.optString("forecastSummaryUrl", null));
        parcel.writeLong(json.optLong("forecastExpirationTimeMs"));
        parcel.writeString(json.optString("temperatureUnit", null));
        return create(WeatherSet.CREATOR, parcel);
    }

    private static CurrentCondition current(JSONObject json) {
        if (json == null) {
            return null;
        }
        Parcel parcel = Parcel.obtain();
        parcel.writeInt(json.optInt("weatherType"));
        parcel.writeInt(json.optInt("temperature"));
        parcel.writeInt(json.optInt("realFeel"));
        parcel.writeString(json.optString("weatherText", null));
        parcel.writeByte((byte) (json.optBoolean("isDaytime") ? 1 : 0));
        parcel.writeFloat((float) json.optDouble("windSpeed", 0));
        parcel.writeInt(json.optInt("chanceOfPrecipitation"));
        parcel.writeLong(json.optLong("sunrise"));
        parcel.writeLong(json.optLong("sunset"));
        parcel.writeInt(json.optInt("humidity"));
        parcel.writeInt(json.optInt("uvIndex"));
        parcel.writeString(json.optString("uvIndexText", null));
        return create(CurrentCondition.CREATOR, parcel);
    }

    /**
     * The day is given as an offset from today and stored as year, zero-based month and day.
     */
    private static ForecastCondition forecast(JSONObject json) {
        Calendar day = Calendar.getInstance();
        day.add(Calendar.DAY_OF_MONTH, json.optInt("dayOffset"));
        Parcel parcel = Parcel.obtain();
        parcel.writeInt(json.optInt("dayWeatherType"));
        parcel.writeInt(json.optInt("nightWeatherType"));
        parcel.writeInt(json.optInt("highTemperature"));
        parcel.writeInt(json.optInt("lowTemperature"));
        parcel.writeString(json.optString("url", null));
        parcel.writeString(json.optString("weatherText", null));
        parcel.writeInt(day.get(Calendar.YEAR));
        parcel.writeInt(day.get(Calendar.MONTH));
        parcel.writeInt(day.get(Calendar.DAY_OF_MONTH));
        return create(ForecastCondition.CREATOR, parcel);
    }

    private static WeatherLocation location(JSONObject json) {
        if (json == null) {
            return null;
        }
        Parcel parcel = Parcel.obtain();
        parcel.writeString(json.optString("city", null));
        parcel.writeString(json.optString("state", null));
        parcel.writeString(json.optString("country", null));
        parcel.writeString(json.optString("id", null));
        return create(WeatherLocation.CREATOR, parcel);
    }

    private static <T> T create(Parcelable.Creator<T> creator, Parcel parcel) {
        parcel.setDataPosition(0);
        T item = creator.createFromParcel(parcel);
        parcel.recycle();
        return item;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs,
                        String sortOrder) {
        return null;
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return null;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return 0;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return 0;
    }
}
