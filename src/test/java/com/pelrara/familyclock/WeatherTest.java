/*
 * Checks what the digital widget shows for given weather data, and how it reacts to new data, taps
 * and detail choices. Each test writes JSON to a temporary file, installs the weather app
 * answering from that file and places a widget, then lets one second pass before reading the
 * views. New data goes to the same path and is announced with the forecast-changed broadcast.
 * Detail choices are stored in the default preferences and followed by the widget's restart
 * broadcast. The last test reads wind speeds from WeatherModel with no widget placed.
 */
package com.pelrara.familyclock;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.ImageView;
import android.widget.ViewFlipper;

import com.pelrara.familyclock.model.WeatherModel;
import com.pelrara.familyclock.widget.FamilyClockWidget;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class WeatherTest {

    /**
     * The forecast holds a day with offset -1 and the current day with offset 0, so the tests can
     * tell which entry the widget picks.
     */
    private static final String WEATHER = "{"
            + "'settings': {'measuredLocationName': 'Lund', 'temperatureFormat': 'celsius',"
            + " 'windSpeedFormat': 'mps'},"
            + "'weatherSet': {"
            + " 'current': {'weatherType': 3, 'temperature': 21, 'windSpeed': 18.0,"
            + "  'chanceOfPrecipitation': 30, 'humidity': 64, 'uvIndexText': 'Moderate',"
            + "  'sunrise': 1781490600, 'sunset': 1781553000},"
            + " 'location': {'city': 'Lund'},"
            + " 'currentUrl': 'https://weather.example.org/lund',"
            + " 'forecast': [{'dayOffset': -1, 'dayWeatherType': 18, 'highTemperature': 30},"
            + "  {'dayOffset': 0, 'dayWeatherType': 3, 'highTemperature': 24,"
            + "   'lowTemperature': 12}]}}";

    private static final String FORECAST_CHANGED =
            "com.pelrara.familyweatherservice.action.WEATHER_FORECAST_CHANGED";

    /**
     * Set in placeWidget or in the test itself; tearDown needs every test to have set it.
     */
    private Device device;

    @After
    public void tearDown() {
        device.shutdown();
    }

    @Test
    public void widgetShowsTheForecastOfTheWeatherService() throws JSONException {
        int id = placeWidget(Device.weatherFile(json(WEATHER).toString()));

        assertEquals("21°", device.text(id, R.id.current_temperature));
        // The high of 24° rather than 30° comes from the entry with dayOffset 0, not from the
        // first entry in the forecast.
        assertEquals("24°", device.text(id, R.id.high_temperature));
        assertEquals("12°", device.text(id, R.id.low_temperature));
        assertEquals("30%", device.text(id, R.id.rainy_percent));
        assertEquals("Lund", device.text(id, R.id.my_location_name));
        // A windSpeed of 18.0 with the mps setting shows as 5m/s because celsius data is taken as
        // km/h, and 18 / 3.6 = 5.
        assertEquals("5m/s", device.text(id, R.id.detail_text));
        assertEquals(R.drawable.weather_sun_partly_cloudy_icon, imageOf(id, R.id.weather_image));
        assertEquals(View.VISIBLE, visibility(id, R.id.rainy_icon));
        // The flipper shows child 1 when there is weather data and child 0 when there is none, as
        // the fallback test checks.
        assertEquals(1, ((ViewFlipper) view(id, R.id.right_contents_flipper)).getDisplayedChild());
    }

    @Test
    public void forecastChangedBroadcastReloadsTheWeather() throws JSONException {
        File file = Device.weatherFile(json(WEATHER).toString());
        int id = placeWidget(file);

        JSONObject warmer = json(WEATHER);
        warmer.getJSONObject("weatherSet").getJSONObject("current").put("temperature", 25);
        reload(file, warmer);

        assertEquals("25°", device.text(id, R.id.current_temperature));
    }

    @Test
    public void tappingTheWeatherOpensTheForecastPage() throws JSONException {
        int id = placeWidget(Device.weatherFile(json(WEATHER).toString()));

        view(id, R.id.left_contents).performClick();
        device.settle();

        Intent opened = shadowOf(device.app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, opened.getAction());
        // The page opened is the weather set's currentUrl.
        assertEquals("https://weather.example.org/lund", opened.getDataString());
    }

    @Test
    public void withoutABrowserTheTapEndsInAToast() throws JSONException {
        int id = placeWidget(Device.weatherFile(json(WEATHER).toString()));
        // No activity is registered for the view intent, so with checking on the start fails and
        // the app shows its browser toast.
        shadowOf(device.app).checkActivities(true);

        view(id, R.id.left_contents).performClick();
        device.settle();

        assertEquals(device.app.getString(R.string.clock_browser_is_not_found),
                ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void withoutDataTheWidgetShowsItsFallbacks() {
        // The test never writes this path, so the weather app has no data to answer with.
        int id = placeWidget(new File("target/no-weather.json"));

        assertEquals("-°", device.text(id, R.id.current_temperature));
        assertEquals("", device.text(id, R.id.high_temperature));
        assertEquals("Weather", device.text(id, R.id.rainy_percent));
        assertEquals(View.GONE, visibility(id, R.id.my_location_area));
        assertEquals(R.drawable.weather_sunny_icon, imageOf(id, R.id.weather_image));
        assertEquals(View.GONE, visibility(id, R.id.rainy_icon));
        assertEquals(0, ((ViewFlipper) view(id, R.id.right_contents_flipper)).getDisplayedChild());
        // Without data the settings area is hidden as well.
        assertEquals(View.INVISIBLE, visibility(id, R.id.settings_touch_area));
    }

    @Test
    public void anUnmappedWeatherCodeShowsTheSunnyIconWithoutRain() throws JSONException {
        JSONObject data = json(WEATHER);
        // Index 1 is the dayOffset 0 entry. Code 9 has no icon of its own, so the sunny icon shows
        // and the rain icon is hidden, while the high is still read.
        data.getJSONObject("weatherSet").getJSONArray("forecast").getJSONObject(1)
                .put("dayWeatherType", 9);
        int id = placeWidget(Device.weatherFile(data.toString()));

        assertEquals("24°", device.text(id, R.id.high_temperature));
        assertEquals(R.drawable.weather_sunny_icon, imageOf(id, R.id.weather_image));
        assertEquals(View.GONE, visibility(id, R.id.rainy_icon));
    }

    @Test
    public void aMissingForecastIsKeptOnlyWhileTheSettingsHaveALocation() throws JSONException {
        File file = Device.weatherFile(json(WEATHER).toString());
        int id = placeWidget(file);

        JSONObject settingsOnly = json(WEATHER);
        settingsOnly.remove("weatherSet");
        reload(file, settingsOnly);
        // With settings but no weatherSet, the last forecast stays on screen while
        // measuredLocationName is present; once that is removed the widget falls back to -°.
        assertEquals("21°", device.text(id, R.id.current_temperature));

        settingsOnly.getJSONObject("settings").remove("measuredLocationName");
        reload(file, settingsOnly);
        assertEquals("-°", device.text(id, R.id.current_temperature));
    }

    @Test
    public void eachDetailChoiceShowsItsValue() throws JSONException {
        int id = placeWidget(Device.weatherFile(json(WEATHER).toString()));
        // Sunrise and sunset come in seconds, so the expected strings use them times 1000,
        // formatted in the default locale.
        SimpleDateFormat time = new SimpleDateFormat("h:mm a", Locale.getDefault());

        chooseDetail("203");
        assertEquals("64%", device.text(id, R.id.detail_text));
        chooseDetail("204");
        assertEquals("Moderate", device.text(id, R.id.detail_text));
        chooseDetail("205");
        assertEquals(time.format(new Date(1781490600000L)) + " / "
                + time.format(new Date(1781553000000L)), device.text(id, R.id.sunset_detail_text));
        assertEquals(View.VISIBLE, visibility(id, R.id.sunset_and_sunrise_contents));
        // Choice 205 shows its own sunrise-and-sunset area and hides the single detail line.
        assertEquals(View.GONE, visibility(id, R.id.detail_contents));
    }

    @Test
    public void windSpeedIsShownInTheServiceUnitForCelsiusAndFahrenheitData() throws JSONException {
        device = new Device();
        // The model is fetched before the weather app is installed. updateWeatherSet then queries
        // it, and settle waits on the serial AsyncTask executor so the load has finished before
        // anything is read.
        WeatherModel model = WeatherModel.getInstance(device.app);
        device.withWeatherApp(Device.weatherFile(json(WEATHER).toString()));
        model.updateWeatherSet();
        device.settle();

        // With celsius data, 18 is taken as km/h: 18 / 1.852 ≈ 9.7 kn, shown as 10, and 18 / 1.609
        // ≈ 11.2 mph, shown as 11.
        assertEquals("18km/h", model.getCurrentWind("kph", "celsius"));
        assertEquals("5m/s", model.getCurrentWind("mps", "celsius"));
        assertEquals("10kn", model.getCurrentWind("knots", "celsius"));
        assertEquals("11mph", model.getCurrentWind("mph", "celsius"));
        // Fahrenheit data gives the speed in miles per hour.
        assertEquals("18mph", model.getCurrentWind("mph", "fahrenheit"));
        // Taken as mph, 18 gives 18 × 1.609 ≈ 29.0 km/h, 18 × 0.447 ≈ 8.0 m/s and 18 × 0.869 ≈
        // 15.6 kn, shown as 16.
        assertEquals("29km/h", model.getCurrentWind("kph", "fahrenheit"));
        assertEquals("8m/s", model.getCurrentWind("mps", "fahrenheit"));
        assertEquals("16kn", model.getCurrentWind("knots", "fahrenheit"));
    }

    private int placeWidget(File weather) {
        device = new Device().withGooglePlay().withWeatherApp(weather);
        int id = device.placeDigital(400);
        // The passing second gives the widget a redraw after the weather tasks have run, and the
        // assertions read the views from that redraw.
        device.passSeconds(1);
        return id;
    }

    /**
     * The weather app gets new data and tells so with its broadcast.
     */
    private void reload(File file, JSONObject data) {
        // Deleting first lets the new temp file be renamed onto the same path, the one the weather
        // app was set to read. The broadcast then asks the app to reload.
        file.delete();
        Device.weatherFile(data.toString()).renameTo(file);
        device.broadcast(new Intent(FORECAST_CHANGED));
        device.passSeconds(1);
    }

    /**
     * Stores the choice as the settings screen does; leaving it restarts the clock.
     */
    private void chooseDetail(String value) {
        PreferenceManager.getDefaultSharedPreferences(device.app).edit()
                .putString(device.app.getString(R.string.details_key), value).commit();
        // Sent explicitly to FamilyClockWidget, so only that receiver gets the restart; the
        // following second lets the new detail be drawn.
        device.broadcast(new Intent("com.pelrara.familyclock.action.RESTART")
                .setClass(device.app, FamilyClockWidget.class));
        device.passSeconds(1);
    }

    private static JSONObject json(String text) throws JSONException {
        // Swapping quotes lets the constant be written without escaped double quotes; every
        // apostrophe becomes a quote, so no value may contain one.
        return new JSONObject(text.replace('\'', '"'));
    }

    private View view(int id, int viewId) {
        return device.widgetView(id).findViewById(viewId);
    }

    private int visibility(int id, int viewId) {
        return view(id, viewId).getVisibility();
    }

    private int imageOf(int id, int viewId) {
        // Compares by the resource id the drawable was created from, since the image view holds a
        // drawable and not an id.
        return shadowOf(((ImageView) view(id, viewId)).getDrawable()).getCreatedFromResId();
    }
}
