/*
 * Digital clock face: time and date as text beside a drawn ring whose white dot marks the current
 * second, plus a weather panel and a switchable detail panel. The constructor makes a square
 * bitmap from clock_canvas_size and wraps it in the Canvas that drawCanvas clears and redraws.
 * setWidgetContents then hands the same bitmap to the RemoteViews, so drawCanvas has to run first
 * for the dot to be current. Each getRemoteViews call creates a new digital_clock RemoteViews with
 * the settings tap target wired. setWeather fills it from a WeatherContainer and routes each panel
 * tap either to the weather link or to settings.
 */
package com.pelrara.familyclock.view;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.support.annotation.NonNull;
import android.view.View;
import android.widget.RemoteViews;

import com.pelrara.familyclock.R;
import com.pelrara.familyclock.controller.FamilyClockController;
import com.pelrara.familyclock.model.WeatherContainer;
import com.pelrara.familyclock.model.WeatherModel;
import com.pelrara.familyclock.widget.FamilyClockWidget;

class DigitalClock extends ClockBase {

    /**
     * Wraps mCanvasBitmap, so anything drawn here changes the bitmap passed to the widget.
     */
    private final Canvas mCanvas;

    DigitalClock(@NonNull Context context) {
        super(context);
        Resources resources = context.getResources();
        int canvasSize = (int) resources.getDimension(R.dimen.clock_canvas_size);
        createCanvasBitmap(canvasSize, canvasSize);
        mCanvas = new Canvas(mCanvasBitmap);
        getRemoteViews();
    }

    /**
     * Text is computed at call time, so it reflects the moment of the update. The bitmap shows
     * whatever drawCanvas last drew.
     */
    protected void setWidgetContents(@NonNull RemoteViews views)
            throws IllegalStateException {
        /**
         * set contents
         */
        views.setTextViewText(R.id.digital_time_text, getTime());
        views.setTextViewText(R.id.digital_date_text, getDateOfLocaleFormat());

        /**
         * set clock Bitmap
         */
        views.setImageViewBitmap(R.id.digital_draw, mCanvasBitmap);
    }

    /**
     * Returns a new RemoteViews on each call, so nothing set earlier carries over. Both the
     * settings area and the empty view broadcast ACTION_SETTINGS.
     */
    @NonNull
    protected RemoteViews getRemoteViews() {
        RemoteViews views = new RemoteViews(mContext.getPackageName(), R.layout.digital_clock);
        PendingIntent pendingIntent = getOpenSettingIntent();
        views.setOnClickPendingIntent(R.id.settings_touch_area, pendingIntent);
        views.setOnClickPendingIntent(R.id.empty_view, pendingIntent);
        return views;
    }

    @Override
    protected void setWeather(@NonNull RemoteViews views, @NonNull WeatherContainer container) {
        int weatherImage = R.drawable.weather_sunny_icon, rainyVisibility = View.GONE;

        // Null when the container has no weather URL.
        PendingIntent linkAccuWeatherIntent =
                getLinkAccuWeatherIntent(container.getCurrentWeatherUrl());
        // INVALID_ICON_ID means no current weather icon. The sunny default is used and the rainy
        // icon stays hidden.
        if (container.getIconId() != WeatherModel.INVALID_ICON_ID) {
            weatherImage = container.getIconId();
            rainyVisibility = View.VISIBLE;
        }

        // Taps on the right-hand flipper open settings unless a detail icon is present. With a
        // detail icon they open the weather link instead.
        PendingIntent flipperIntent = getOpenSettingIntent();
        String detailContents = container.getDetailContents();
        if (container.getDetailIconId() != WeatherModel.INVALID_ICON_ID) {
            views.setImageViewResource(R.id.detail_icon, container.getDetailIconId());
            flipperIntent =
                    getLinkAccuWeatherIntent(container.getCurrentWeatherUrl());
            // The sun up/down icon selects the sunrise/sunset layout. Any other detail icon uses
            // the generic detail text view.
            if (container.getDetailIconId() == R.drawable.clock_sun_up_down_icon) {
                views.setViewVisibility(R.id.sunset_and_sunrise_contents, View.VISIBLE);
                views.setViewVisibility(R.id.detail_contents, View.GONE);
                views.setTextViewText(R.id.sunset_detail_text, detailContents);
            } else {
                views.setViewVisibility(R.id.sunset_and_sunrise_contents, View.GONE);
                views.setViewVisibility(R.id.detail_contents, View.VISIBLE);
                views.setTextViewText(R.id.detail_text, detailContents);
            }
        }

        // The location row is shown only for a non-empty name; both null and empty hide it.
        int myLocationVisibility = View.GONE;
        if (container.getMyLocationName() != null) {
            String myLocation = container.getMyLocationName();
            if (myLocation != null && !myLocation.isEmpty()) {
                views.setTextViewText(R.id.my_location_name, myLocation);
                myLocationVisibility = View.VISIBLE;
            }
        }
        views.setTextViewText(R.id.current_temperature, container.getTemperature());
        views.setTextViewText(R.id.high_temperature, container.getHighTemperature());
        views.setTextViewText(R.id.low_temperature, container.getLowTemperature());
        views.setTextViewText(R.id.rainy_percent, container.getRainyPercent());

        views.setViewVisibility(R.id.settings_touch_area, getSettingsButtonVisibility(detailContents));

        // Child 1 shows the detail panel when there is detail text and child 0 otherwise, matching
        // the settings button visibility set just above.
        views.setDisplayedChild(R.id.right_contents_flipper, (detailContents != null) ? 1 : 0);

        views.setImageViewResource(R.id.weather_image, weatherImage);
        views.setViewVisibility(R.id.rainy_icon, rainyVisibility);
        views.setViewVisibility(R.id.my_location_area, myLocationVisibility);

        views.setOnClickPendingIntent(R.id.left_contents, linkAccuWeatherIntent);
        views.setOnClickPendingIntent(R.id.right_contents_flipper, flipperIntent);
    }

    @NonNull
    protected Canvas getCanvas() {
        return mCanvas;
    }

    /**
     * Method to draw the circle and the second hand point of digital clock
     */
    public void drawCanvas() {
        Resources resources = mContext.getResources();
        if (resources == null) {
            throw new IllegalStateException();
        }

        // Clearing first removes the previous second dot. Without it, each redraw would leave a
        // trail of dots around the ring.
        mCanvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
        // draw circle
        drawCircle(resources);
        // draw second hand point
        drawSecondPoint(resources);
    }

    /**
     * Uses the same request code 0 as the weather link, but its different action keeps the two as
     * separate PendingIntents. FLAG_UPDATE_CURRENT reuses an existing one.
     */
    private PendingIntent getOpenSettingIntent() {
        Intent settingsIntent =
                new Intent(mContext, FamilyClockWidget.class);
        settingsIntent.setAction(FamilyClockController.ACTION_SETTINGS);
        return PendingIntent.getBroadcast(
                mContext, 0, settingsIntent, PendingIntent.FLAG_UPDATE_CURRENT);
    }
}
