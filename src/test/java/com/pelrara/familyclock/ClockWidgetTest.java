/*
 * Places digital and analog widgets on a simulated device with Google Play and the weather app,
 * then checks what the widgets show, how width changes their layout, which broadcasts stop or
 * restart the clock, when the service runs, and when the configure activities broadcast a clock
 * change. tearDown restores the default time zone, because the digital test replaces it.
 */
package com.pelrara.familyclock;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.provider.Settings;
import android.view.View;
import android.widget.ImageView;

import com.pelrara.familyclock.model.FamilyClockModel;
import com.pelrara.familyclock.settings.AnalogConfigureActivity;
import com.pelrara.familyclock.settings.DigitalConfigureActivity;
import com.pelrara.familyclock.widget.FamilyClockWidget;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.SimpleTimeZone;
import java.util.TimeZone;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ClockWidgetTest {

    private static final String ACTION_CHANGE_CLOCK = "com.pelrara.familyclock.action.CHANGE_CLOCK";

    /**
     * Read when the test object is created, before any test changes the zone.
     */
    private final TimeZone mZone = TimeZone.getDefault();
    private Device device;

    @Before
    public void setUp() {
        device = new Device().withGooglePlay().withWeatherApp(null);
    }

    @After
    public void tearDown() {
        device.shutdown();
        TimeZone.setDefault(mZone);
    }

    @Test
    public void digitalWidgetShowsTimeDateAndRingRedrawnEverySecond() {
        // A 12-hour clock at half past twelve.
        long day = 24 * 3600_000L;
        // Finds the zone offset that makes local time 12:30 now, wrapped into one day. At 09:00
        // UTC, the offset is 3.5 h. At 20:00 UTC, 12.5 h minus 20 h is −7.5 h, and the floor mod
        // turns it into 16.5 h; the next line moves any offset above 12 h back by a day, which
        // gives −7.5 h.
        long offset = Math.floorMod(12 * 3600_000L + 30 * 60_000L - System.currentTimeMillis(), day);
        TimeZone.setDefault(new SimpleTimeZone((int) (offset > day / 2 ? offset - day : offset), "noon"));
        // Selects the 12-hour format, in which half past twelve shows as 12:30.
        Settings.System.putString(device.app.getContentResolver(), Settings.System.TIME_12_24, "12");
        int id = device.placeDigital(400);

        // The configure activity must finish with RESULT_OK and hand back the id of the placed
        // widget.
        assertEquals(Activity.RESULT_OK, shadowOf(device.lastConfigure).getResultCode());
        assertEquals(id, shadowOf(device.lastConfigure).getResultIntent()
                .getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, 0));
        // Placing a digital widget stores clock type 1.
        assertEquals(1, new FamilyClockModel().getType(device.app));
        assertTrue(device.serviceRunning());
        assertEquals("12:30", device.text(id, R.id.digital_time_text));
        String weekday = new SimpleDateFormat("EEE", Locale.getDefault()).format(new Date());
        // The date starts with the uppercase weekday followed by a comma, for example "MON," in an
        // English locale.
        assertTrue(device.text(id, R.id.digital_date_text).contains(weekday.toUpperCase() + ","));
        Bitmap ring = bitmap(id, R.id.digital_draw);
        assertTrue(count(ring, device.app.getColor(R.color.colorGray)) > 0);
        assertTrue(count(ring, device.app.getColor(R.color.colorWhite)) > 0);
        // redraws tells whether the clock is still redrawing this widget, so a stopped clock gives
        // false.
        assertTrue(device.redraws(id));
    }

    @Test
    public void analogWidgetStoresTypeTwoAndShowsTheAnalogFace() {
        int id = device.placeAnalog(400);

        assertEquals(2, new FamilyClockModel().getType(device.app));
        Bitmap face = bitmap(id, R.id.analog_draw);
        int centre = face.getWidth() / 2;
        // The centre pixel of the analog face is black.
        assertEquals(device.app.getColor(R.color.colorBlack), face.getPixel(centre, centre));
        assertTrue(count(face, device.app.getColor(R.color.colorGray)) > 0);
        assertTrue(count(face, device.app.getColor(R.color.colorWhite)) > 0);
        assertTrue(device.redraws(id));
    }

    @Test
    public void widthPicksAllContentsLeftContentsAndClockOrClockOnly() {
        int id = device.placeDigital(400);
        // Layout at 400 px: all contents visible.
        assertVisibility(id, View.VISIBLE, View.VISIBLE, View.VISIBLE);

        device.resize(id, 300);
        // At 300 px, the right-hand flipper is gone.
        assertVisibility(id, View.VISIBLE, View.GONE, View.VISIBLE);

        device.resize(id, 200);
        // At 200 px, both content areas are gone. The settings area is INVISIBLE rather than GONE,
        // so it still keeps its space in the layout.
        assertVisibility(id, View.GONE, View.GONE, View.INVISIBLE);
    }

    @Test
    public void screenOffStopsTheClockAndScreenOnDateChangeOrPageChangeRestartIt() {
        int id = device.placeDigital(400);
        String[] restarts = {Intent.ACTION_SCREEN_ON, Intent.ACTION_DATE_CHANGED,
                "com.pelrara.home_projector.intent.action.PAGE_CHANGED"};
        for (String restart : restarts) {
            // Screen-off comes first each time, so every restart action is tested against a
            // stopped clock.
            device.broadcast(new Intent(Intent.ACTION_SCREEN_OFF));
            assertFalse(device.redraws(id));
            device.broadcast(new Intent(restart));
            // The action is the failure message, so a failure names the action that did not
            // restart the clock.
            assertTrue(restart, device.redraws(id));
        }
    }

    @Test
    public void removingTheLastWidgetStopsTheService() {
        // ENABLED and DISABLED go straight to the digital provider. Disabling also unregisters the
        // screen-on receiver.
        device.broadcast(widgetIntent(AppWidgetManager.ACTION_APPWIDGET_ENABLED));
        assertTrue(device.serviceRunning());

        device.broadcast(widgetIntent(AppWidgetManager.ACTION_APPWIDGET_DISABLED));
        assertFalse(device.serviceRunning());
        assertFalse(shadowOf(device.app).hasReceiverForIntent(new Intent(Intent.ACTION_SCREEN_ON)));
    }

    @Test
    public void removingTheLastDigitalWidgetKeepsTheServiceForAnAnalogOne() {
        // With an analog widget still placed, disabling the digital provider leaves the service
        // running.
        device.placeAnalog(400);

        device.broadcast(widgetIntent(AppWidgetManager.ACTION_APPWIDGET_DISABLED));
        assertTrue(device.serviceRunning());
    }

    @Test
    public void aRestartWithoutIntentStartsTheClockUnknownActionsDoNothingAnActionExtraActs() {
        int id = device.placeDigital(400);
        String unknown = "com.pelrara.familyclock.action.UNKNOWN";

        // A restart hands the service a null intent, which FamilyClockService counts as a start.
        device.restartService();
        assertTrue(device.redraws(id));

        // An unknown action leaves the clock running.
        device.broadcast(widgetIntent(unknown));
        assertTrue(device.redraws(id));

        // The "action" extra is acted on even though the intent's own action is unknown, so STOP
        // stops the clock.
        device.broadcast(widgetIntent(unknown)
                .putExtra("action", "com.pelrara.familyclock.action.STOP"));
        assertFalse(device.redraws(id));
    }

    @Test
    public void choosingTheSameClockTypeAgainSendsNothing() {
        // No broadcast is expected for a digital choice on a fresh device, so digital counts as
        // the type already stored.
        configure(DigitalConfigureActivity.class);
        assertEquals(0, changeClockBroadcasts());

        // Switching to analog sends exactly one broadcast; choosing analog again adds none.
        configure(AnalogConfigureActivity.class);
        assertEquals(1, changeClockBroadcasts());

        configure(AnalogConfigureActivity.class);
        assertEquals(1, changeClockBroadcasts());
    }

    private void assertVisibility(int id, int left, int right, int settings) {
        View widget = device.widgetView(id);
        assertEquals(left, widget.findViewById(R.id.left_contents).getVisibility());
        assertEquals(right, widget.findViewById(R.id.right_contents_flipper).getVisibility());
        assertEquals(settings, widget.findViewById(R.id.settings_contents).getVisibility());
    }

    private Intent widgetIntent(String action) {
        return new Intent(action).setClass(device.app, FamilyClockWidget.class);
    }

    private void configure(Class<? extends Activity> activity) {
        // Widget id 7 is only needed as an extra. create runs onCreate alone, which is enough to
        // trigger the broadcast.
        Robolectric.buildActivity(activity, new Intent()
                .putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, 7)).create();
    }

    private int changeClockBroadcasts() {
        int count = 0;
        // This holds every broadcast the app has sent in this test so far, so the counts are
        // cumulative.
        for (Intent intent : shadowOf(device.app).getBroadcastIntents()) {
            if (ACTION_CHANGE_CLOCK.equals(intent.getAction())) {
                count++;
            }
        }
        return count;
    }

    private Bitmap bitmap(int id, int viewId) {
        ImageView view = device.widgetView(id).findViewById(viewId);
        // The cast works only when the image was set as a bitmap.
        return ((BitmapDrawable) view.getDrawable()).getBitmap();
    }

    /**
     * Counts exact ARGB matches only, so blended edge pixels in another shade are not counted.
     */
    private static int count(Bitmap bitmap, int color) {
        int count = 0;
        for (int x = 0; x < bitmap.getWidth(); x++) {
            for (int y = 0; y < bitmap.getHeight(); y++) {
                if (bitmap.getPixel(x, y) == color) {
                    count++;
                }
            }
        }
        return count;
    }
}
