/*
 * Digital widget face that shows time and date text plus a bitmap with a gray ring and a white dot
 * at the current second, along with weather values and a detail panel in a flipper. The
 * constructor makes a square bitmap and a Canvas that draws into it. drawCanvas redraws that
 * bitmap, and setWidgetContents attaches it with the current texts, so drawCanvas has to run
 * before an update for the dot to match the current second. Taps send either the settings
 * broadcast or the weather link broadcast to FamilyClockWidget.
 */
package com.velnenor.familyclock.view;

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

import com.velnenor.familyclock.R;
import com.velnenor.familyclock.controller.FamilyClockController;
import com.velnenor.familyclock.model.WeatherContainer;
import com.pelrara.familyclock.widget.FamilyClockWidget;

class DigitalClock extends ClockBase {

    /**
     * These are flipper child indexes: 0 is the summary and 1 is the detail view.
     */
    private static final int IS_NOT_DETAIL = 0;
    private static final int IS_DETAIL = 1;
    /**
     * A container icon id equal to this means no icon was given.
     */
    private static final int DEFAULT_DRAWABLE_ID = -1;

    private final Canvas mCanvas;

    DigitalClock(@NonNull Context context) {
        super(context);

        Resources resources = context.getResources();
        int canvasBitmapWidth = (int) resources.getDimension(R.dimen.clock_canvas_size);
        int canvasBitmapHeight = (int) resources.getDimension(R.dimen.clock_canvas_size);
        // Both sides come from one dimension, so the bitmap is square.
        createCanvasBitmap(canvasBitmapWidth, canvasBitmapHeight);
        mCanvas = new Canvas(mCanvasBitmap);
        getRemoteViews();
    }

    @NonNull
    protected RemoteViews getRemoteViews() {
        RemoteViews rv = new RemoteViews(mContext.getPackageName(), R.layout.digital_clock);
        PendingIntent pendingIntent = getOpenSettingIntent();
        rv.setOnClickPendingIntent(R.id.settings_touch_area, pendingIntent);
        rv.setOnClickPendingIntent(R.id.empty_view, pendingIntent);
        return rv;
    }

    protected void setWeather(@NonNull RemoteViews remoteViews, @NonNull WeatherContainer container) {
        // These defaults, a sunny icon and a hidden rainy icon, apply when the container's icon id
        // is -1.
        int rainyIconVisibility = View.GONE;
        PendingIntent currentWeatherLinkIntent = null;

        int currentWeatherDrawableId = R.drawable.weather_sunny_icon;
        currentWeatherLinkIntent = getLinkAccuWeatherIntent(container.getCurrentWeatherUrl());
        if (container.getIconId() != DEFAULT_DRAWABLE_ID) {
            currentWeatherDrawableId = container.getIconId();
            rainyIconVisibility = View.VISIBLE;
        }

        PendingIntent rightContentsPendingIntent = getOpenSettingIntent();
        String detailText = container.getDetailContents();
        // With a detail icon, a tap on the right panel opens the weather link. Without one, the
        // tap keeps the settings intent and the detail views are left untouched in this update.
        if (container.getDetailIconId() != DEFAULT_DRAWABLE_ID) {
            remoteViews.setImageViewResource(R.id.detail_icon, container.getDetailIconId());
            rightContentsPendingIntent = getLinkAccuWeatherIntent(container.getCurrentWeatherUrl());
            if (container.getDetailIconId() == R.drawable.clock_sun_up_down_icon) {
                //Show sunset time.
                remoteViews.setViewVisibility(R.id.sunset_and_sunrise_contents, View.VISIBLE);
                remoteViews.setViewVisibility(R.id.detail_contents, View.GONE);
                remoteViews.setTextViewText(R.id.sunset_detail_text, detailText);
            } else {
                remoteViews.setViewVisibility(R.id.sunset_and_sunrise_contents, View.GONE);
                remoteViews.setViewVisibility(R.id.detail_contents, View.VISIBLE);
                remoteViews.setTextViewText(R.id.detail_text, detailText);
            }
        }

        int locationVisibility = View.GONE;
        // The location area shows only for a non-empty name; null or "" hides it.
        if (container.getMyLocationName() != null){
            String myLocationName = container.getMyLocationName();
            if (myLocationName != null && !myLocationName.isEmpty()) {
                remoteViews.setTextViewText(R.id.my_location_name, myLocationName);
                locationVisibility = View.VISIBLE;
            }
        }
        remoteViews.setTextViewText(R.id.current_temperature, container.getTemperature());
        remoteViews.setTextViewText(R.id.high_temperature,container.getHighTemperature());
        remoteViews.setTextViewText(R.id.low_temperature, container.getLowTemperature());
        remoteViews.setTextViewText(R.id.rainy_percent, container.getRainyPercent());

        remoteViews.setViewVisibility(R.id.settings_touch_area,
                                      getSettingsButtonVisibility(detailText));

        // The flipper child follows detailText alone, not the detail icon id: non-null shows child
        // 1, null shows child 0.
        remoteViews.setDisplayedChild(R.id.right_contents_flipper,
                                      detailText != null ? IS_DETAIL : IS_NOT_DETAIL);

        remoteViews.setImageViewResource(R.id.weather_image, currentWeatherDrawableId);
        remoteViews.setViewVisibility(R.id.rainy_icon, rainyIconVisibility);
        remoteViews.setViewVisibility(R.id.my_location_area, locationVisibility);

        // The intent is null whenever the container's URL is null.
        remoteViews.setOnClickPendingIntent(R.id.left_contents, currentWeatherLinkIntent);
        remoteViews.setOnClickPendingIntent(R.id.right_contents_flipper, rightContentsPendingIntent);

    }

    @NonNull
    protected Canvas getCanvas() {
        return mCanvas;
    }

    /**
     * The texts read the clock at this moment. The bitmap holds whatever drawCanvas last drew.
     */
    protected void setWidgetContents(@NonNull RemoteViews remoteViews) throws IllegalStateException {
        remoteViews.setTextViewText(R.id.digital_time_text, getTime());
        remoteViews.setTextViewText(R.id.digital_date_text, getDateOfLocaleFormat());
        remoteViews.setImageViewBitmap(R.id.digital_draw, mCanvasBitmap);

    }

    /**
     * Clearing first erases the previous dot position, and the ring is drawn before the dot so the
     * dot sits on top of it.
     */
    public void drawCanvas() {
        Resources resources = mContext.getResources();
        if (resources == null) {
            throw new IllegalStateException();
        }
        mCanvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
        drawCircle(resources);
        drawSecondPoint(resources);
    }

    private PendingIntent getOpenSettingIntent() {
        Intent intent = new Intent(mContext, FamilyClockWidget.class);
        intent.setAction(FamilyClockController.ACTION_SETTINGS);

        // The settings action differs from the weather action, so these stay separate
        // PendingIntents despite both using request code 0. Each call returns the same settings
        // PendingIntent.
        return PendingIntent.getBroadcast(mContext, 0 , intent , PendingIntent.FLAG_UPDATE_CURRENT);
    }

}
