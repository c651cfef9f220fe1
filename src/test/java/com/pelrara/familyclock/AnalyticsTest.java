/*
 * Checks the analytics path on a simulated device. Events and screens are posted through Analytics
 * with different flag sets, and the results are read back from logs tagged DataLayer, Analytics
 * and Idd and from Robolectric's toast shadow. Each test gets a fresh Device and shuts it down
 * afterwards. post and helperPushes settle the device before any assertion reads the logs.
 */
package com.pelrara.familyclock;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.provider.Settings;

import com.google.android.gms.tagmanager.TagManager;
import com.pelrara.analytics.Analytics;
import com.pelrara.analytics.destinations.gagtm.DestinationGaGtmHelper;
import com.pelrara.analytics.destinations.idd.DestinationIdd;
import com.pelrara.analytics.messages.EventMessage;
import com.pelrara.analytics.messages.ScreenMessage;
import com.pelrara.gagtmhelper.GaGtmExceptionParser;
import com.pelrara.gagtmhelper.GaGtmUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class AnalyticsTest {

    private Device device;

    @Before
    public void setUp() {
        device = new Device();
    }

    @After
    public void tearDown() {
        device.shutdown();
    }

    @Test
    public void appStartRegistersTheDestinationsAndLoadsTheDefaultContainer() {
        device.withGooglePlay();
        // The test takes the data layer's gagtm-debug value turning false as the sign that app
        // start has loaded the default container.
        assertTrue(device.waitFor(() -> Boolean.FALSE.equals(
                TagManager.getInstance(device.app).getDataLayer().get("gagtm-debug"))));

        // With ALL_DEBUG, the same event is expected in the data layer, in the Analytics log and
        // as a toast.
        post("setting", "start", Analytics.Type.ALL_DEBUG);

        // The value prints as null because EventMessage.getValue always returns null.
        assertTrue(device.waitFor(() -> pushes().contains("eventAction=start")
                && Device.logs("Analytics").contains("event: setting, start, label, null")));
        assertEquals("Analytics event: setting, start, label, null",
                ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void clockStyleWidthAndMoreOptionsEventsReachTheDataLayer() {
        device.withGooglePlay().withWeatherApp(null);
        // 400 is wide enough for all contents, which is the change_width label expected below.
        device.placeDigital(400);

        assertTrue(device.waitFor(() -> {
            String pushes = pushes();
            // The clock_style label 1 is the digital type, which ClockWidgetTest reads back as
            // type 1.
            return pushes.contains("eventAction=clock_style, eventLabel=1")
                    && pushes.contains("eventAction=change_width, eventLabel=all_contents")
                    && pushes.contains("eventAction=more_options, eventLabel=wind_speed");
        }));
    }

    @Test
    public void eachDestinationActsOnlyOnItsOwnFlag() {
        device.withGooglePlay();
        // The Idd destination is added by the test, on top of those registered at start.
        Analytics.addDestination(new DestinationIdd(device.app));

        post("flags", "log", Analytics.Type.LOG);
        post("flags", "toast", Analytics.Type.LOG_TOAST);
        post("flags", "ga", Analytics.Type.GA);
        post("flags", "idd", Analytics.Type.IDD);

        // This waits until every destination has acted, so the checks below that nothing else
        // arrived are not made too early.
        assertTrue(device.waitFor(() -> Device.logs("Analytics").contains("log")
                && pushes().contains("eventAction=ga") && Device.logs("Idd").contains("idd")));
        // trim drops the trailing newline. Equality proves that the log holds exactly one event,
        // so the toast-only event was not logged.
        assertEquals("event: flags, log, label, null", Device.logs("Analytics").trim());
        assertEquals(1, ShadowToast.shownToastCount());
        assertEquals("Analytics event: flags, toast, label, null",
                ShadowToast.getTextOfLatestToast());
        // (?s) lets . match newlines, so the pattern searches across all logged pushes.
        assertFalse(pushes().matches("(?s).*eventAction=(log|toast|idd).*"));
        assertFalse(Device.logs("Idd").matches("(?s).*\"(log|toast|ga)\".*"));
    }

    @Test
    public void iddGetsEachKeyPairedWithItsValue() throws JSONException {
        device.withGooglePlay();
        Analytics.addDestination(new DestinationIdd(device.app));

        Analytics.post(new EventMessage("category", "action", "label"), device.app);
        Analytics.post(new ScreenMessage("screen"), device.app);

        // Two lines means one line per post.
        assertTrue(device.waitFor(() -> Device.logs("Idd").split("\n").length == 2));
        JSONObject event = iddJson("Action");
        assertEquals("action", event.getString("Action"));
        assertEquals("category", event.getString("Category"));
        assertEquals("label", event.getString("Label"));
        // No Value key is sent, because EventMessage has a null value.
        assertFalse(event.has("Value"));
        assertEquals("screen", iddJson("appView").getString("appView"));
    }

    @Test
    public void nothingIsPostedWithoutGooglePlay() {
        // This device has no Google Play yet, so nothing is posted and no toast appears.
        post("setting", "china", Analytics.Type.LOG_TOAST);
        assertEquals(0, ShadowToast.shownToastCount());

        device.withGooglePlay();
        post("setting", "play", Analytics.Type.LOG_TOAST);
        assertEquals(1, ShadowToast.shownToastCount());
    }

    @Test
    public void gaSwitchedOffBySystemSettingLeavesTheHelperUninitialised() {
        // -1 is the switched-off value read by GaGtmSystemSetting. Any other value, here 0, leaves
        // GA on, just as an absent setting does.
        Settings.System.putInt(device.app.getContentResolver(),
                "somc.google_analytics_enabled", -1);
        assertFalse(helperPushes("off"));

        Settings.System.putInt(device.app.getContentResolver(),
                "somc.google_analytics_enabled", 0);
        assertTrue(helperPushes("on"));
    }

    @Test
    public void exceptionHandlerIsInstalledOnceAndHandsOn() throws InterruptedException {
        final List<Throwable> handedOn = new ArrayList<>();
        // The recording handler is set before parsing is enabled, so the parser keeps it as the
        // previous handler and hands each exception on to it.
        Thread.setDefaultUncaughtExceptionHandler((thread, error) -> handedOn.add(error));
        // Called before this fresh init, as helperPushes also does.
        Device.forgetSingletons();
        // One load attempt with a two-second timeout; the listener ignores the result.
        GaGtmUtils.getInstance().init(device.app, "GTM-TEST", R.raw.gtm_default_container, 1, 2,
                success -> { });

        GaGtmExceptionParser.enableExceptionParsing(device.app);
        // A second call must do nothing. The single hand-on and single push asserted below prove
        // it.
        GaGtmExceptionParser.enableExceptionParsing(device.app);
        Thread worker = new Thread(() -> {
            throw new IllegalStateException("boom");
        }, "Worker");
        worker.start();
        worker.join();
        device.settle();

        assertEquals(1, handedOn.size());
        // The -1 limit keeps trailing empty strings, so the piece count minus one is the number of
        // matches even when the last push ends the log. For example, "x event=exception" splits
        // into two pieces, which gives 1.
        assertEquals(1, pushes().split("event=exception", -1).length - 1);
        // "(@" shows that the description found a stack frame to point at.
        assertTrue(pushes().contains("IllegalStateException (@"));
        assertTrue(pushes().contains("{Worker}"));
    }

    /**
     * Builds the Tag Manager destination afresh, as the app does at start, and tells whether an
     * app view pushed through its helper reaches the data layer.
     */
    private boolean helperPushes(String screen) {
        Device.forgetSingletons();
        new DestinationGaGtmHelper(device.app, "GTM-TEST", R.raw.gtm_default_container, false);
        GaGtmUtils.getInstance().pushAppView(screen);
        device.settle();
        return pushes().contains("screenName=" + screen);
    }

    private void post(String category, String action, int flags) {
        Analytics.post(new EventMessage(category, action, "label"), flags, device.app);
        device.settle();
    }

    private static String pushes() {
        return Device.logs("DataLayer");
    }

    private static JSONObject iddJson(String key) throws JSONException {
        for (String line : Device.logs("Idd").split("\n")) {
            // The JSON starts at the first brace; anything before it on the line is dropped.
            JSONObject json = new JSONObject(line.substring(line.indexOf('{')));
            if (json.has(key)) {
                return json;
            }
        }
        // Fails the test with the missing key in its message.
        throw new AssertionError("Idd got no " + key);
    }
}
