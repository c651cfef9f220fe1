/*
 * Renders the analog widget face into an offscreen bitmap and fills the widget's RemoteViews. The
 * constructor sizes the bitmap from clock_canvas_size and wraps it in mCanvas. drawCanvas clears
 * that bitmap and paints the hands, center point, circle, second point and date in that order, and
 * setWidgetContents hands the result to the analog_draw image view. setWeather separately fills
 * the weather texts, icons and tap targets from a WeatherContainer; tap targets that do not open a
 * weather link broadcast ACTION_SETTINGS to FamilyClockWidget.
 */
package com.velnenor.familyclock.view;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.support.annotation.NonNull;
import android.view.View;
import android.widget.RemoteViews;

import com.velnenor.familyclock.R;
import com.velnenor.familyclock.controller.FamilyClockController;
import com.velnenor.familyclock.model.WeatherContainer;
import com.velnenor.familyclock.model.WeatherModel;
import com.pelrara.familyclock.widget.FamilyClockWidget;

import java.util.Locale;

/**
 * The type Analog clock.
 */
class AnalogClock extends ClockBase {

    /**
     * Font family requested by name for the bold day number in drawDate.
     */
    private static final String TYPE_FACE_X_SST = "x-sst";

    /**
     * Asset file loaded for the month and weekday text in drawDate.
     */
    private static final String TYPE_FACE_SST_STD_ROMAN = "SSTStd-Roman.otf";

    /**
     * Drawing surface over mCanvasBitmap; every drawCanvas pass paints into this same bitmap,
     * which setWidgetContents then sends to the widget.
     */
    private final Canvas mCanvas;

    /**
     * Constructor.
     */
    AnalogClock(@NonNull final Context context) {
        super(context);
        Resources resources = context.getResources();
        // The bitmap is square, with one dimension used for both sides, and the cast drops
        // fractions (240.5 becomes 240). It is created first because the Canvas below wraps
        // whatever mCanvasBitmap holds at that point.
        createCanvasBitmap((int) resources.getDimension(R.dimen.clock_canvas_size),
                (int) resources.getDimension(R.dimen.clock_canvas_size));
        mCanvas = new Canvas(mCanvasBitmap);
        getRemoteViews();
    }

    @Override
    @NonNull
    protected RemoteViews getRemoteViews() {
        RemoteViews remoteViews = new RemoteViews(mContext.getPackageName(),
                R.layout.analog_clock);
        // One settings intent is shared by both the settings touch area and the empty view.
        PendingIntent pendingIntent = getOpenSettingIntent();
        remoteViews.setOnClickPendingIntent(R.id.settings_touch_area, pendingIntent);
        remoteViews.setOnClickPendingIntent(R.id.empty_view, pendingIntent);
        return remoteViews;
    }

    @Override
    protected void setWeather(@NonNull RemoteViews remoteViews, @NonNull WeatherContainer container) {
        // The left side always links to the current weather URL, whatever icons are present.
        PendingIntent leftContentsPendingIntent = getLinkAccuWeatherIntent(
                container.getCurrentWeatherUrl());
        int weatherImage = R.drawable.weather_sunny_icon;
        int rainyIconVisibility = View.GONE;
        // INVALID_ICON_ID means no forecast icon: the sunny default is shown and the rainy icon
        // hidden.
        if (container.getIconId() != WeatherModel.INVALID_ICON_ID) {
            weatherImage = container.getIconId();
            rainyIconVisibility = View.VISIBLE;
        }
        PendingIntent rightContentsPendingIntent = getOpenSettingIntent();
        String detailContents = container.getDetailContents();
        // A detail icon id of INVALID_ICON_ID leaves the detail views untouched and keeps the right
        // side opening settings. Otherwise the right side links to the current weather URL.
        if (container.getDetailIconId() != WeatherModel.INVALID_ICON_ID) {
            remoteViews.setImageViewResource(R.id.detail_icon, container.getDetailIconId());
            rightContentsPendingIntent = getLinkAccuWeatherIntent(
                    container.getCurrentWeatherUrl());
            // The sun up/down detail icon switches to the sunset and sunrise layout, and any other
            // detail icon uses the plain detail text; both receive the same detailContents string.
            if (container.getDetailIconId() == R.drawable.clock_sun_up_down_icon) {
                remoteViews.setViewVisibility(R.id.sunset_and_sunrise_contents, View.VISIBLE);
                remoteViews.setViewVisibility(R.id.detail_contents, View.GONE);
                remoteViews.setTextViewText(R.id.sunset_detail_text, detailContents);
            } else {
                remoteViews.setViewVisibility(R.id.sunset_and_sunrise_contents, View.GONE);
                remoteViews.setViewVisibility(R.id.detail_contents, View.VISIBLE);
                remoteViews.setTextViewText(R.id.detail_text, detailContents);
            }
        }

        int myLocationVisibility = View.GONE;
        // The location area is shown only for a non-null, non-empty name; otherwise it stays
        // hidden.
        if (container.getMyLocationName() != null) {
            String myLocationName = container.getMyLocationName();
            if (myLocationName != null && !myLocationName.isEmpty()) {
                remoteViews.setTextViewText(R.id.my_location_name, myLocationName);
                myLocationVisibility = View.VISIBLE;
            }
        }
        remoteViews.setTextViewText(R.id.current_temperature, container.getTemperature());
        remoteViews.setTextViewText(R.id.high_temperature, container.getHighTemperature());
        remoteViews.setTextViewText(R.id.low_temperature, container.getLowTemperature());
        remoteViews.setTextViewText(R.id.rainy_percent, container.getRainyPercent());
        remoteViews.setViewVisibility(R.id.settings_touch_area,
                getSettingsButtonVisibility(detailContents));
        // Shows flipper child 1 whenever detail text exists and child 0 when it is null; an empty
        // string still selects child 1.
        remoteViews.setDisplayedChild(R.id.right_contents_flipper,
                detailContents != null ? 1 : 0);
        remoteViews.setImageViewResource(R.id.weather_image, weatherImage);
        remoteViews.setViewVisibility(R.id.rainy_icon, rainyIconVisibility);
        remoteViews.setViewVisibility(R.id.my_location_area, myLocationVisibility);
        remoteViews.setOnClickPendingIntent(R.id.left_contents, leftContentsPendingIntent);
        remoteViews.setOnClickPendingIntent(R.id.right_contents_flipper,
                rightContentsPendingIntent);
    }

    @Override
    protected @NonNull Canvas getCanvas() {
        return mCanvas;
    }

    @Override
    protected void setWidgetContents(@NonNull RemoteViews views)
            throws IllegalStateException {
        // Shows whatever drawCanvas last painted into the shared bitmap.
        views.setImageViewBitmap(R.id.analog_draw, mCanvasBitmap);
    }

    /**
     * Draw clock.
     */
    @Override
    public void drawCanvas() {
        Resources resources = mContext.getResources();
        if (resources == null) {
            throw new IllegalStateException();
        }

        // The center is half the canvas size after truncation to int; for example, 301.0 gives 301
        // / 2 = 150.
        int centerX = (int) resources.getDimension(R.dimen.clock_canvas_size) / 2;
        int centerY = (int) resources.getDimension(R.dimen.clock_canvas_size) / 2;
        // CLEAR mode wipes the previous frame to full transparency, because the same bitmap is
        // redrawn each time.
        mCanvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
        // Later draws cover earlier ones, so the hour hand lies over the minute hand and the
        // center point over both.
        drawMinuteHandAngle(resources, centerX, centerY);
        drawHourHandAngle(resources, centerX, centerY);
        drawCenterPoint(resources, centerX, centerY);
        drawCircle(resources);
        drawSecondPoint(resources);
        drawDate(resources, centerX, centerY);
    }

    private void drawMinuteHandAngle(Resources resources, int centerX, int centerY) {
        float lineStrokeWidth = resources.getDimension(
                R.dimen.analog_minute_hand_line_stroke_width);
        float lineLength = resources.getDimension(R.dimen.analog_minute_hand_length);

        Paint paint = new Paint();
        paint.setColor(mContext.getColor(R.color.colorWhite));
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(lineStrokeWidth);
        paint.setStrokeCap(Paint.Cap.ROUND);
        paint.setAntiAlias(true);

        Rect rect = getMinuteHandRect(centerX, centerY, lineLength);

        // The Rect supplies the two ends of the hand, drawn from (left, top) to (right, bottom).
        mCanvas.drawLine(rect.left, rect.top, rect.right, rect.bottom, paint);
    }

    private void drawHourHandAngle(Resources resources, int centerX, int centerY) {
        float lineStrokeWidth = resources.getDimension(
                R.dimen.analog_hour_hand_line_stroke_width);
        float lineLength = resources.getDimension(R.dimen.analog_hour_hand_length);

        Paint paint = new Paint();
        paint.setColor(mContext.getColor(R.color.colorWhite));
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(lineStrokeWidth);
        paint.setStrokeCap(Paint.Cap.ROUND);
        paint.setAntiAlias(true);

        Rect rect = getHourHandRect(centerX, centerY, lineLength);

        mCanvas.drawLine(rect.left, rect.top, rect.right, rect.bottom, paint);
    }

    private void drawCenterPoint(Resources resources, int centerX, int centerY) {
        Paint paint = new Paint();
        paint.setColor(mContext.getColor(R.color.colorBlack));
        paint.setStyle(Paint.Style.FILL);
        paint.setStrokeCap(Paint.Cap.ROUND);
        paint.setAntiAlias(true);

        int centerPointSize = resources.getDimensionPixelSize(
                R.dimen.analog_date_center_point_size);
        // Integer division rounds an odd size down; for example, 9 px gives a radius of 4.
        int centerRadius = centerPointSize / 2;

        mCanvas.drawCircle(centerX, centerY, centerRadius, paint);
    }

    private void drawDate(Resources resources, int centerX, int centerY) {
        String date = getDate().toString();
        // toUpperCase uses the default locale.
        String dayOfWeek = getDayOfWeek().toUpperCase();
        String month = getMonth().toUpperCase();
        float length = resources.getDimension(R.dimen.analog_text_hand_line_length);
        float margin = resources.getDimension(R.dimen.analog_date_sub_text_margin);
        int textSize = mContext.getResources().getDimensionPixelSize(R.dimen.analog_date_text_size);
        int subTextSize = mContext.getResources().getDimensionPixelSize(
                R.dimen.analog_date_sub_text_size);
        Typeface typeface = Typeface.create(TYPE_FACE_X_SST, Typeface.BOLD);
        Typeface subTypeface = Typeface.createFromAsset(
                mContext.getAssets(), TYPE_FACE_SST_STD_ROMAN);

        Paint datePaint = new Paint();
        datePaint.setColor(mContext.getColor(R.color.colorWhite));
        datePaint.setTextSize(textSize);
        datePaint.setTypeface(typeface);
        datePaint.setAntiAlias(true);

        Paint subDatePaint = new Paint();
        subDatePaint.setColor(mContext.getColor(R.color.colorWhite));
        subDatePaint.setTextSize(subTextSize);
        subDatePaint.setTypeface(subTypeface);
        subDatePaint.setAntiAlias(true);

        // Added before measuring, so the column is as wide as the weekday drawn.
        // Only an exact ja_JP default locale matches. Plain ja does not add the parentheses.
        if (Locale.JAPAN.equals(Locale.getDefault())) {
            dayOfWeek = mContext.getString(R.string.clock_left_parenthesis) + dayOfWeek
                    + mContext.getString(R.string.clock_right_parenthesis);
        }
        // The layout is the day number, then a margin, then a column with the month above the
        // weekday, sized by the wider of the two. For example, a number of 40 plus a margin of 6
        // plus max(30, 36) gives 82, so drawing starts 41 px left of center.
        float dateTextWidth =  datePaint.measureText(date) + margin;
        float dayOfWeekTextWidth = subDatePaint.measureText(dayOfWeek);
        float monthTextWidth = subDatePaint.measureText(month);
        float textWidth = dateTextWidth + (dayOfWeekTextWidth > monthTextWidth ?
                dayOfWeekTextWidth : monthTextWidth);

        Paint.FontMetrics fontMetrics = datePaint.getFontMetrics();
        // Ascent is negative and descent positive, so negating their sum gives ascent height minus
        // descent; for example, -30 and 8 give 22, and half of that moves the baseline below
        // center.
        float textHeight = fontMetrics.ascent + fontMetrics.descent;
        textHeight *= -1F;


        Rect rect = getDateRect(centerX - (int) (textWidth / 2F),
                centerY + (int) (textHeight / 2F), length);
        mCanvas.drawText(date, rect.left, rect.top, datePaint);
        // The month sits one sub text size above the weekday baseline and shares its left edge
        // beside the day number.
        mCanvas.drawText(month, rect.left + dateTextWidth, rect.top - subTextSize, subDatePaint);
        mCanvas.drawText(dayOfWeek, rect.left + dateTextWidth, rect.top, subDatePaint);
    }

    private PendingIntent getOpenSettingIntent() {
        Intent intent = new Intent(mContext, FamilyClockWidget.class);
        intent.setAction(FamilyClockController.ACTION_SETTINGS);
        // With request code 0 and FLAG_UPDATE_CURRENT, every call matches the same PendingIntent,
        // and its extras are replaced by this intent's.
        return PendingIntent.getBroadcast(mContext,
                0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
    }
}
