/*
 * Drives the settings screen the way a user reaches it, by tapping the settings area on a placed
 * digital widget, then checks how the screen and the running clock react. Each test opens the
 * screen through openSettings, which stores the activity controller that leaveSettings later
 * pauses and stops, so leaveSettings only works after openSettings. Preference changes go through
 * the app's own change listener, and entries are clicked by list position. Device.settle runs
 * after each step so the app's queued work has finished before anything is asserted.
 */
package com.pelrara.familyclock;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.preference.ListPreference;
import android.preference.PreferenceManager;
import android.preference.PreferenceScreen;
import android.provider.Settings;

import com.pelrara.familyclock.provider.WeatherConstants;
import com.pelrara.familyclock.settings.SettingsActivity;
import com.pelrara.familyclock.settings.SettingsFragment;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

    private Device device;
    private int mWidget;
    private ActivityController<SettingsActivity> mSettings;

    @Before
    public void setUp() {
        // Google Play and a weather app answering from its sample are installed before the widget
        // is placed, so both are there when its configure activity runs.
        device = new Device().withGooglePlay().withWeatherApp(null);
        mWidget = device.placeDigital(400);
    }

    @After
    public void tearDown() {
        // Clears the app's singletons and the default exception handler so the next test starts
        // from nothing.
        device.shutdown();
    }

    @Test
    public void settingsButtonReleasesTheClockUntilSettingsAreLeft() {
        PreferenceScreen screen = openSettings();
        // The clicks below reach entries 1, 3 and 4 of these five by position. While the screen is
        // open the clock must not redraw over two seconds, and after leaving it must.
        assertEquals(5, screen.getPreferenceCount());
        assertFalse(device.redraws(mWidget));

        leaveSettings();
        assertTrue(device.redraws(mWidget));
    }

    @Test
    public void clockStyleSwitchesTheClockAndDetailsReloadTheWeatherOnLeaving() {
        PreferenceScreen screen = openSettings();
        choose(screen, R.string.clock_style_key, "2");
        // The style takes effect at once, as the analog drawing view shows. The detail choice is
        // only seen after leaving and one more second, when the detail reads 64% from the sample
        // weather data.
        choose(screen, R.string.details_key, "203");
        assertEquals("Analog", screen.findPreference(key(R.string.clock_style_key)).getSummary());
        assertNotNull(device.widgetView(mWidget).findViewById(R.id.analog_draw));

        leaveSettings();
        device.passSeconds(1);
        assertEquals("64%", device.text(mWidget, R.id.detail_text));
    }

    @Test
    public void summariesShowTheStoredValues() {
        // Values written straight to the default preferences, before the screen exists, must
        // appear as summaries once it opens.
        PreferenceManager.getDefaultSharedPreferences(device.app).edit()
                .putString(key(R.string.clock_style_key), "2")
                .putString(key(R.string.details_key), "205").commit();

        PreferenceScreen screen = openSettings();

        assertEquals("Analog", screen.findPreference(key(R.string.clock_style_key)).getSummary());
        assertEquals("Sunrise and sunset",
                screen.findPreference(key(R.string.details_key)).getSummary());
    }

    @Test
    public void entriesOpenDateSettingsWeatherSettingsAndTheLicences() {
        PreferenceScreen screen = openSettings();

        click(screen, 1);
        assertEquals(Settings.ACTION_DATE_SETTINGS,
                shadowOf(device.app).getNextStartedActivity().getAction());

        click(screen, 3);
        assertEquals(WeatherConstants.WEATHER_SERVICE_SETTINGS_ACTIVITY_NAME,
                shadowOf(device.app).getNextStartedActivity().getComponent().getClassName());

        click(screen, 4);
        AlertDialog licences = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(licences.isShowing());
        assertTrue(shadowOf(licences).getMessage().toString().contains("Apache License"));
        licences.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        device.settle();
        assertFalse(licences.isShowing());
    }

    @Test
    public void withoutTheWeatherAppWeatherDetailsEndInAToast() {
        PreferenceScreen screen = openSettings();
        shadowOf(device.app.getPackageManager()).removeActivity(new ComponentName(
                WeatherConstants.WEATHER_SERVICE_PACKAGE_NAME,
                WeatherConstants.WEATHER_SERVICE_SETTINGS_ACTIVITY_NAME));
        // With activity checking on, starting an activity that nothing resolves fails, and the app
        // turns that failure into a toast.
        shadowOf(device.app).checkActivities(true);

        click(screen, 3);

        assertEquals(device.app.getString(R.string.clock_toast_weather_not_found),
                ShadowToast.getTextOfLatestToast());
    }

    /**
     * Taps the widget's settings button and opens the screen the app asked for.
     */
    private PreferenceScreen openSettings() {
        device.widgetView(mWidget).findViewById(R.id.settings_touch_area).performClick();
        device.settle();
        Intent opened = shadowOf(device.app).getNextStartedActivity();
        assertEquals(SettingsActivity.class.getName(), opened.getComponent().getClassName());
        // The activity is created, started and resumed with the very intent the app sent, so
        // whatever that intent carries reaches the screen.
        mSettings = Robolectric.buildActivity(SettingsActivity.class, opened).setup();
        SettingsFragment fragment = (SettingsFragment) mSettings.get().getFragmentManager()
                .findFragmentById(android.R.id.content);
        return fragment.getPreferenceScreen();
    }

    private void leaveSettings() {
        // Pausing and stopping, without destroying, is what leaving means here; the first test
        // shows the clock redraws again afterwards.
        mSettings.pause().stop();
        device.settle();
    }

    private void choose(PreferenceScreen screen, int keyId, String value) {
        ListPreference list = (ListPreference) screen.findPreference(key(keyId));
        // Calls the listener the app put on the list directly, so the app's reaction runs without
        // opening the list dialog.
        list.getOnPreferenceChangeListener().onPreferenceChange(list, value);
        device.settle();
    }

    private void click(PreferenceScreen screen, int position) {
        // The list view and item view are passed as null; only the position, also given as the id,
        // picks the entry.
        screen.onItemClick(null, null, position, position);
        device.settle();
    }

    private String key(int keyId) {
        return device.app.getString(keyId);
    }
}
