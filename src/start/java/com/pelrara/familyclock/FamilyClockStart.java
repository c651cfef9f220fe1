/*
 * Runs the app on a simulated device under Robolectric with native graphics. It places a digital
 * widget and then an analog one, lets three seconds pass for each, prints the texts each widget
 * shows, and renders each widget's view into a PNG file under target/.
 */
package com.pelrara.familyclock;

import android.app.Activity;
import android.appwidget.AppWidgetProvider;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import com.pelrara.familyclock.settings.AnalogConfigureActivity;
import com.pelrara.familyclock.settings.DigitalConfigureActivity;
import com.pelrara.familyclock.widget.AnalogFamilyClockWidget;
import com.pelrara.familyclock.widget.FamilyClockWidget;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/**
 * The start: runs the app in Robolectric, its host here. The device has Google Play and the
 * weather app (its stand-in, fed the sample file); the launcher places a digital and then an
 * analog widget and lets the clock run. It prints what each widget shows and saves a picture of
 * it under target/.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class FamilyClockStart {

    /**
     * This width goes both to placeWidget and to the picture. At 400 the layout shows all of its
     * contents, as ClockWidgetTest checks.
     */
    private static final int WIDGET_WIDTH = 400;
    private static final int WIDGET_HEIGHT = 130;

    @Test
    public void start() throws IOException {
        // Google Play and the weather app must be present before any widget is placed.
        Device device = new Device().withGooglePlay().withWeatherApp(null);
        show(device, FamilyClockWidget.class, R.layout.digital_clock,
                DigitalConfigureActivity.class, "digital");
        show(device, AnalogFamilyClockWidget.class, R.layout.analog_clock,
                AnalogConfigureActivity.class, "analog");
        // Runs only after both widgets are shown, so they share one device for the whole run.
        device.shutdown();
    }

    private static void show(Device device, Class<? extends AppWidgetProvider> provider,
                             int layout, Class<? extends Activity> configure, String name)
            throws IOException {
        // The returned widget id is the key for every text and view lookup below.
        int id = device.placeWidget(provider, layout, configure, WIDGET_WIDTH);
        device.passSeconds(3);

        System.out.println("== " + name + " widget " + id);
        // Only the digital layout has time and date text views, so the analog output leaves them
        // out.
        if (name.equals("digital")) {
            System.out.println("time        " + device.text(id, R.id.digital_time_text));
            System.out.println("date        " + device.text(id, R.id.digital_date_text));
        }
        System.out.println("temperature " + device.text(id, R.id.current_temperature)
                + " (high " + device.text(id, R.id.high_temperature)
                + ", low " + device.text(id, R.id.low_temperature) + ")");
        System.out.println("rain        " + device.text(id, R.id.rainy_percent));
        System.out.println("location    " + device.text(id, R.id.my_location_name));
        System.out.println("detail      " + device.text(id, R.id.detail_text));

        // The view is not attached to a window, so it must be measured and laid out by hand;
        // without that it has zero size and draws nothing.
        View view = device.widgetView(id);
        view.measure(View.MeasureSpec.makeMeasureSpec(WIDGET_WIDTH, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(WIDGET_HEIGHT, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, WIDGET_WIDTH, WIDGET_HEIGHT);
        Bitmap picture = Bitmap.createBitmap(WIDGET_WIDTH, WIDGET_HEIGHT, Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(picture));
        // The path is relative to the working directory. If target/ does not exist,
        // FileOutputStream throws an IOException, which ends the run.
        File file = new File("target", name + "-widget.png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            // PNG is lossless, so the quality argument of 100 is ignored.
            picture.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("picture     " + file.getAbsolutePath());
    }
}
