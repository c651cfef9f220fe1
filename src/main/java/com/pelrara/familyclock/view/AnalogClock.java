/*
 * Builds the analog clock widget. A square bitmap sized from clock_canvas_size is painted through
 * a Canvas and then placed into the analog_clock RemoteViews. drawCanvas clears the bitmap and
 * draws, in order, the minute and hour hands, the centre dot, the outer circle, the second dot and
 * the date block, taking geometry and date text from the base class. setWeather fills the weather
 * area from a WeatherContainer and sets click targets that either open the current-weather link or
 * send ACTION_SETTINGS to the widget receiver.
 */
package com.pelrara.familyclock.view;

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

import com.pelrara.familyclock.R;
import com.pelrara.familyclock.controller.FamilyClockController;
import com.pelrara.familyclock.model.WeatherContainer;
import com.pelrara.familyclock.model.WeatherModel;
import com.pelrara.familyclock.widget.FamilyClockWidget;

import java.util.Locale;

/**
 * 指针式时钟Widget绘制类
 */
class AnalogClock extends ClockBase {

    /**
     * The typeface family name is used for the bold day number, and the asset file name below is
     * used for the weekday and month text.
     */
    private static final String TYPE_FACE_X_SST = "x-sst";
    private static final String TYPE_FACE_SST_STD_ROMAN = "SSTStd-Roman.otf";

    /**
     * Wraps mCanvasBitmap from the base class, so every draw call writes into the bitmap that
     * setWidgetContents hands to the widget.
     */
    private final Canvas mCanvas;

    /**
     * 指针式时钟Widget绘制类
     */
    AnalogClock(@NonNull Context context) {
        super(context);
        Resources r = context.getResources();
        // createCanvasBitmap must run first, because the Canvas on the next line is built on
        // mCanvasBitmap.
        createCanvasBitmap((int) r.getDimension(R.dimen.clock_canvas_size),
                (int) r.getDimension(R.dimen.clock_canvas_size));
        mCanvas = new Canvas(mCanvasBitmap);
        getRemoteViews();
    }

    @Override
    @NonNull
    protected RemoteViews getRemoteViews() {
        // Builds a new RemoteViews on each call; the settings touch area and the empty view both
        // send the same settings broadcast.
        RemoteViews remoteViews = new RemoteViews(mContext.getPackageName(), R.layout.analog_clock);
        PendingIntent intent = getOpenSettingIntent();
        remoteViews.setOnClickPendingIntent(R.id.settings_touch_area, intent);
        remoteViews.setOnClickPendingIntent(R.id.empty_view, intent);
        return remoteViews;
    }

    /**
     * 天气情况
     */
    @Override
    protected void setWeather(@NonNull RemoteViews remoteViews, @NonNull WeatherContainer weatherContainer) {
        // デフォルト画像(天気画像)
        int weatherImageId = R.drawable.weather_sunny_icon;
        // The left side always links to the current-weather URL, whether or not an icon is given.
        PendingIntent leftContentsPendingIntent = getLinkAccuWeatherIntent(weatherContainer.getCurrentWeatherUrl());
        // The rainy icon shows only when the container gives a real icon id. Otherwise the
        // sunny default stays and the rainy icon is hidden.
        int rainyIconVisible = View.GONE;

        // 天気の画像
        if (weatherContainer.getIconId() != WeatherModel.INVALID_ICON_ID) {
            weatherImageId = weatherContainer.getIconId();
            rainyIconVisible = View.VISIBLE;
        }

        // The right side defaults to the settings broadcast and switches to the weather link only
        // when a detail icon is given.
        PendingIntent rightContentsPendingIntent = getOpenSettingIntent();
        String detailContents = weatherContainer.getDetailContents();

        // When there is no detail icon, none of the detail views are changed here.
        if (weatherContainer.getDetailIconId() != WeatherModel.INVALID_ICON_ID) {
            remoteViews.setImageViewResource(R.id.detail_icon, weatherContainer.getDetailIconId());
            rightContentsPendingIntent = getLinkAccuWeatherIntent(weatherContainer.getCurrentWeatherUrl());

            // The sunrise/sunset icon uses its own text area, and any other detail icon uses the
            // generic detail text; in each case the other area is hidden.
            if (weatherContainer.getDetailIconId() == R.drawable.clock_sun_up_down_icon) {
                remoteViews.setViewVisibility(R.id.sunset_and_sunrise_contents, View.VISIBLE);
                remoteViews.setViewVisibility(R.id.detail_contents, View.GONE);
                remoteViews.setTextViewText(R.id.sunset_detail_text, detailContents);
            } else {
                remoteViews.setViewVisibility(R.id.sunset_and_sunrise_contents, View.GONE);
                remoteViews.setViewVisibility(R.id.detail_contents, View.VISIBLE);
                remoteViews.setTextViewText(R.id.detail_text, detailContents);
            }
        }

        int myLocationAreaVisible = View.GONE;
        // The location row is shown only for a non-null, non-empty name; otherwise it stays
        // hidden.
        if (weatherContainer.getMyLocationName() != null) {
            String myLocationName = weatherContainer.getMyLocationName();
            if (myLocationName != null && !myLocationName.isEmpty()) {
                remoteViews.setTextViewText(R.id.my_location_name, myLocationName);
                myLocationAreaVisible = View.VISIBLE;
            }
        }

        remoteViews.setTextViewText(R.id.current_temperature, weatherContainer.getTemperature());
        remoteViews.setTextViewText(R.id.high_temperature, weatherContainer.getHighTemperature());
        remoteViews.setTextViewText(R.id.low_temperature, weatherContainer.getLowTemperature());
        remoteViews.setTextViewText(R.id.rainy_percent, weatherContainer.getRainyPercent());
        // 设定区域
        remoteViews.setViewVisibility(R.id.settings_touch_area, getSettingsButtonVisibility(detailContents));
        // ViewFlipperArea
        remoteViews.setDisplayedChild(R.id.right_contents_flipper, detailContents != null ? 1 : 0);
        // 天气图示
        remoteViews.setImageViewResource(R.id.weather_image, weatherImageId);
        // 雨量图表
        remoteViews.setViewVisibility(R.id.rainy_icon, rainyIconVisible);
        // 所在地域名称
        remoteViews.setViewVisibility(R.id.my_location_area, myLocationAreaVisible);
        // 天气
        remoteViews.setOnClickPendingIntent(R.id.left_contents, leftContentsPendingIntent);
        // The flipper's click target matches the choice made above: the weather link when there is
        // a detail icon, the settings broadcast when there is not. The flipper shows child 1 when
        // detailContents is non-null and child 0 otherwise.
        remoteViews.setOnClickPendingIntent(R.id.right_contents_flipper, rightContentsPendingIntent);
    }

    @Override
    @NonNull
    protected Canvas getCanvas() {
        return mCanvas;
    }

    @Override
    protected void setWidgetContents(@NonNull RemoteViews remoteViews)
            throws IllegalStateException {
        // Sends the current contents of mCanvasBitmap, as last painted by drawCanvas.
        remoteViews.setImageViewBitmap(R.id.analog_draw, mCanvasBitmap);
    }

    /**
     * 时钟绘制
     */
    @Override
    public void drawCanvas() {
        Resources r = mContext.getResources();
        // Missing resources stop drawing with an IllegalStateException.
        if (r == null) {
            throw new IllegalStateException();
        }

        // The centre is half the canvas size after the cast to int; for example, a 300 px canvas
        // gives a centre of (150, 150).
        int centerX = (int) r.getDimension(R.dimen.clock_canvas_size) / 2;
        int centerY = (int) r.getDimension(R.dimen.clock_canvas_size) / 2;
        // 指针描画
        mCanvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);     // 背景のクリア
        // Order matters: the bitmap is cleared first so old hands disappear, and each later draw
        // paints over earlier ones, so the centre dot sits on top of both hands and the date text
        // is drawn last.
        drawMinuteHandAngle(r, centerX, centerY);    // 分数
        drawHourHandAngle(r, centerX, centerY);   // 时间(时)
        drawCenterPoint(r, centerX, centerY);     // 时钟中心点
        drawCircle(r);             // 时钟外圆
        drawSecondPoint(r);        // 秒数位置(小点)
        drawDate(r, centerX, centerY); // 日, 周日, 月
    }

    /**
     * The endpoints come from getMinuteHandRect, where left/top is the start point and
     * right/bottom is the end point of the line, not a box.
     */
    private void drawMinuteHandAngle(Resources r, int centerX, int centerY) {
        float lineWidth =  r.getDimension(R.dimen.analog_minute_hand_line_stroke_width);
        float length = r.getDimension(R.dimen.analog_minute_hand_length);

        Paint paint = new Paint();
        paint.setColor(mContext.getColor(R.color.colorWhite));
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(lineWidth);
        paint.setStrokeCap(Paint.Cap.ROUND);
        paint.setAntiAlias(true);

        Rect rect = getMinuteHandRect(centerX, centerY, length);
        mCanvas.drawLine(rect.left, rect.top, rect.right, rect.bottom, paint);
    }

    /**
     * Works like the minute hand, but uses the hour-hand width, the hour-hand length and
     * getHourHandRect.
     */
    private void drawHourHandAngle(Resources r, int centerX, int centerY) {
        float lineWidth =  r.getDimension(R.dimen.analog_hour_hand_line_stroke_width);
        float length = r.getDimension(R.dimen.analog_hour_hand_length);

        Paint paint = new Paint();
        paint.setColor(mContext.getColor(R.color.colorWhite));
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(lineWidth);
        paint.setStrokeCap(Paint.Cap.ROUND);
        paint.setAntiAlias(true);

        Rect rect = getHourHandRect(centerX, centerY, length);
        mCanvas.drawLine(rect.left, rect.top, rect.right, rect.bottom, paint);
    }


    private void drawCenterPoint(Resources r, int centerX, int centerY) {
        Paint paint = new Paint();
        paint.setColor(mContext.getColor(R.color.colorBlack));
        paint.setStyle(Paint.Style.FILL);
        paint.setStrokeCap(Paint.Cap.ROUND);
        paint.setAntiAlias(true);

        // The radius is half the pixel size, rounded down by integer division; for example, a 9 px
        // size gives a radius of 4.
        int size = r.getDimensionPixelSize(R.dimen.analog_date_center_point_size);
        int radius = size / 2;
        mCanvas.drawCircle(centerX, centerY, radius, paint);
    }

    /**
     * Lays out the day number on the left and a two-line column to its right, with the month above
     * the weekday, and centres the whole block horizontally on the clock centre.
     */
    private void drawDate(Resources r, int centerX, int centerY) {
        String date = getDate().toString();
        String week = getDayOfWeek().toUpperCase();
        String month = getMonth().toUpperCase();

        float length = r.getDimension(R.dimen.analog_text_hand_line_length);
        float margin = r.getDimension(R.dimen.analog_date_sub_text_margin);

        int dateSize = mContext.getResources().getDimensionPixelSize(R.dimen.analog_date_text_size);
        int weekSize = mContext.getResources().getDimensionPixelSize(R.dimen.analog_date_sub_text_size);

        Typeface dateType = Typeface.create(TYPE_FACE_X_SST, Typeface.BOLD);
        Typeface subType = Typeface.createFromAsset(mContext.getAssets(), TYPE_FACE_SST_STD_ROMAN);

        Paint mainPaint = new Paint();
        mainPaint.setColor(mContext.getColor(R.color.colorWhite));
        mainPaint.setTextSize(dateSize);
        mainPaint.setTypeface(dateType);
        mainPaint.setAntiAlias(true);

        Paint subPaint = new Paint();
        subPaint.setColor(mContext.getColor(R.color.colorWhite));
        subPaint.setTextSize(weekSize);
        subPaint.setTypeface(subType);
        subPaint.setAntiAlias(true);

        // Added before measuring, so the column is as wide as the weekday drawn.
        // 日语时星期用括号括起
        if (Locale.JAPAN.equals(Locale.getDefault())) {
            week = mContext.getString(R.string.clock_left_parenthesis) + week + mContext.getString(R.string.clock_right_parenthesis);
        }
        // 主月日和副月日之间的间隔
        float mainMargin = margin;
        // 主月日宽度
        float dateWidth = mainMargin + mainPaint.measureText(date);
        // 副月日宽度
        float weekWidth = subPaint.measureText(week);
        // The wider of the two sub-texts sets the column width. Example: margin 8, date 40,
        // weekday 30 and month 36 give dateWidth 48, subWidth 36 and textWidth 84, so the block
        // starts 42 px left of centre.
        float monthWidth = subPaint.measureText(month);
        // 副月日中的宽一边
        float subWidth = weekWidth > monthWidth ? weekWidth : monthWidth;
        // 总文字幅
        float textWidth = dateWidth + subWidth;
        // 描画準備(FontMetrics으로 글자부분에의 높이를 취득)
        Paint.FontMetrics fontMetrics = mainPaint.getFontMetrics();
        // ascent is negative, so -(ascent + descent) gives ascent height minus descent; for
        // example, ascent -40 and descent 10 give 30, which puts the baseline 15 px below centre
        // before getDateRect adjusts it.
        float textHeight = -1f * (fontMetrics.ascent + fontMetrics.descent);
        // 描画位置(始点)
        Rect dateRect = getDateRect(centerX - (int) (textWidth / 2f),
                centerY + (int) (textHeight / 2f), length);

        // 描画
        mCanvas.drawText(date, dateRect.left, dateRect.top, mainPaint);
        // The month baseline sits one sub-text size above the weekday baseline, which is shared
        // with the day number; both start at dateWidth, which already includes the margin.
        mCanvas.drawText(month, dateRect.left + dateWidth, dateRect.top - weekSize, subPaint);
        mCanvas.drawText(week, dateRect.left + dateWidth, dateRect.top, subPaint);
    }

    /**
     * Sends a broadcast to the widget receiver with ACTION_SETTINGS; request code 0 and
     * FLAG_UPDATE_CURRENT mean each call yields the same PendingIntent with its extras refreshed.
     */
    private PendingIntent getOpenSettingIntent() {
        Intent intent = new Intent(mContext, FamilyClockWidget.class);
        intent.setAction(FamilyClockController.ACTION_SETTINGS);
        return PendingIntent.getBroadcast(mContext, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
    }
}
