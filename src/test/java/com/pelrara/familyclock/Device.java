package com.pelrara.familyclock;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Service;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.google.android.gms.tagmanager.TagManager;
import com.pelrara.analytics.Analytics;
import com.pelrara.familyclock.model.WeatherModel;
import com.pelrara.familyclock.provider.WeatherConstants;
import com.pelrara.familyclock.service.FamilyClockService;
import com.pelrara.familyclock.settings.AnalogConfigureActivity;
import com.pelrara.familyclock.settings.DigitalConfigureActivity;
import com.pelrara.familyclock.widget.AnalogFamilyClockWidget;
import com.pelrara.familyclock.widget.FamilyClockWidget;
import com.pelrara.familyweatherservice.provider.WeatherProvider;
import com.pelrara.gagtmhelper.GaGtmExceptionParser;
import com.pelrara.gagtmhelper.GaGtmUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.UncheckedIOException;
import java.io.Writer;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

/**
 * The device's and the launcher's part, which the app leaves to its host: Google Play and the
 * weather app installed, widgets bound and configured, the services the app asks for started
 * and stopped, and time passing.
 */
public final class Device {

    public final Application app = RuntimeEnvironment.getApplication();
    public final AppWidgetManager widgets = AppWidgetManager.getInstance(app);
    /**
     * The configure activity the last placed widget ran.
     */
    public Activity lastConfigure;
    private final ShadowApplication mShadowApp = shadowOf(app);
    private ServiceController<FamilyClockService> mService;
    private int mStartId = 0;

    public Device() {
        // Every update builds new views, so a redraw shows as a new view.
        shadowOf(widgets).setAlwaysRecreateViewsDuringUpdate(true);
    }

    public Device withGooglePlay() {
        PackageInfo play = new PackageInfo();
        play.packageName = "com.android.vending";
        shadowOf(app.getPackageManager()).installPackage(play);
        return this;
    }

    /**
     * Installs the weather app, answering from the given file (null: its sample).
     */
    public Device withWeatherApp(File data) {
        if (data == null) {
            System.clearProperty(WeatherProvider.FILE_PROPERTY);
        } else {
            System.setProperty(WeatherProvider.FILE_PROPERTY, data.getPath());
        }
        Robolectric.setupContentProvider(WeatherProvider.class, WeatherConstants.URI.getAuthority());
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(new ComponentName(
                WeatherConstants.WEATHER_SERVICE_PACKAGE_NAME,
                WeatherConstants.WEATHER_SERVICE_SETTINGS_ACTIVITY_NAME));
        return this;
    }

    /**
     * What the weather app answers from, written to a file.
     */
    public static File weatherFile(String json) {
        try {
            File file = File.createTempFile("weather", ".json");
            file.deleteOnExit();
            try (Writer out = new OutputStreamWriter(new FileOutputStream(file), "UTF-8")) {
                out.write(json);
            }
            return file;
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    /**
     * Binds a widget of the given width, runs its configure activity and lets the app settle.
     */
    public int placeWidget(Class<? extends AppWidgetProvider> provider, int layout,
                           Class<? extends Activity> configure, int width) {
        int id = shadowOf(widgets).createWidget(provider, layout);
        resize(id, width);
        lastConfigure = Robolectric.buildActivity(configure,
                new Intent().putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, id)).create().get();
        settle();
        return id;
    }

    public int placeDigital(int width) {
        return placeWidget(FamilyClockWidget.class, R.layout.digital_clock,
                DigitalConfigureActivity.class, width);
    }

    public int placeAnalog(int width) {
        return placeWidget(AnalogFamilyClockWidget.class, R.layout.analog_clock,
                AnalogConfigureActivity.class, width);
    }

    public void resize(int id, int width) {
        Bundle options = new Bundle();
        options.putInt(AppWidgetManager.OPTION_APPWIDGET_MAX_WIDTH, width);
        widgets.updateAppWidgetOptions(id, options);
        settle();
    }

    public void broadcast(Intent intent) {
        app.sendBroadcast(intent);
        settle();
    }

    /**
     * Runs what the app has queued: main-looper tasks, services it started or stopped, the
     * weather tasks and the clock's own threads.
     */
    public void settle() {
        for (int round = 0; round < 4; round++) {
            ShadowLooper.idleMainLooper();
            runServices();
            waitForWeatherTasks();
            for (Looper looper : ShadowLooper.getAllLoopers()) {
                if (looper != Looper.getMainLooper() && looper.getThread().isAlive()) {
                    shadowOf(looper).idle();
                }
            }
        }
    }

    /**
     * Lets the app and its background threads run until the condition holds, for five seconds
     * at most; returns whether it holds.
     */
    public boolean waitFor(BooleanSupplier condition) {
        for (int i = 0; i < 500 && !condition.getAsBoolean(); i++) {
            settle();
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
        return condition.getAsBoolean();
    }

    /**
     * What has been logged under the tag, a line each; the stand-ins log what reaches them.
     */
    public static String logs(String tag) {
        StringBuilder logs = new StringBuilder();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) {
            logs.append(item.msg).append('\n');
        }
        return logs.toString();
    }

    public void passSeconds(int seconds) {
        for (int i = 0; i < seconds; i++) {
            ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
            settle();
        }
    }

    /**
     * Every update builds new views, so a clock that runs shows new views after two seconds.
     */
    public boolean redraws(int id) {
        View before = widgetView(id);
        passSeconds(2);
        return widgetView(id) != before;
    }

    public boolean serviceRunning() {
        return mService != null;
    }

    public View widgetView(int id) {
        return shadowOf(widgets).getViewFor(id);
    }

    public String text(int widgetId, int viewId) {
        return ((TextView) widgetView(widgetId).findViewById(viewId)).getText().toString();
    }

    /**
     * The system restarts the sticky service after killing it, with no intent.
     */
    public void restartService() {
        mService.destroy();
        mService = Robolectric.buildService(FamilyClockService.class).create();
        mService.get().onStartCommand(null, Service.START_FLAG_RETRY, ++mStartId);
        settle();
    }

    private void runServices() {
        for (Intent intent; (intent = mShadowApp.getNextStartedService()) != null; ) {
            if (mService == null) {
                mService = Robolectric.buildService(FamilyClockService.class, intent).create();
            }
            mService.get().onStartCommand(intent, 0, ++mStartId);
        }
        if (mShadowApp.getNextStoppedService() != null && mService != null) {
            mService.destroy();
            mService = null;
        }
    }

    private static void waitForWeatherTasks() {
        final CountDownLatch done = new CountDownLatch(1);
        AsyncTask.SERIAL_EXECUTOR.execute(new Runnable() {
            @Override
            public void run() {
                done.countDown();
            }
        });
        try {
            done.await(5, TimeUnit.SECONDS);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    /**
     * Stops the clock and forgets the app's singletons, which outlive a test in Robolectric.
     */
    public void shutdown() {
        if (mService != null) {
            mService.destroy();
            mService = null;
        }
        System.clearProperty(WeatherProvider.FILE_PROPERTY);
        forgetSingletons();
        Thread.setDefaultUncaughtExceptionHandler(null);
    }

    public static void forgetSingletons() {
        ReflectionHelpers.setStaticField(Analytics.class, "sInstance", null);
        ReflectionHelpers.setStaticField(WeatherModel.class, "sModel", null);
        ReflectionHelpers.setStaticField(GaGtmUtils.class, "sInstance", null);
        ReflectionHelpers.setStaticField(GaGtmExceptionParser.class, "sEnabled", false);
        ReflectionHelpers.setStaticField(TagManager.class, "sInstance", null);
    }
}
