/*
 * Shared base for widget clock faces. It holds the Context and an offscreen ARGB bitmap that a
 * subclass can draw into, formats the current time and date, and turns the current hour, minute
 * and second into points and rects on a circular face. updateViewContents is the update path: it
 * gets RemoteViews from the subclass, sets the visible content areas for the view type, lets the
 * subclass write the time and optional weather, posts an analytics event and pushes the result to
 * one widget. Every time value is read from the system clock at call time, so two reads in one
 * update can fall on either side of a minute boundary.
 */
package com.velnenor.familyclock.view;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Rect;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.text.format.DateFormat;
import android.view.View;
import android.widget.RemoteViews;

import com.velnenor.analytics.Analytics;
import com.pelrara.analytics.messages.EventMessage;
import com.velnenor.familyclock.R;
import com.velnenor.familyclock.controller.FamilyClockController;
import com.velnenor.familyclock.model.FamilyClockModel;
import com.velnenor.familyclock.model.WeatherContainer;
import com.pelrara.familyclock.widget.FamilyClockWidget;
import com.pelrara.familyclock.widget.FamilyClockWidgetManager;

import java.text.DateFormatSymbols;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.concurrent.atomic.AtomicBoolean;

import timber.log.Timber;

public abstract class ClockBase {
    protected Context mContext = null;
    /**
     * Created by createCanvasBitmap. release() sets it to null after recycling it.
     */
    Bitmap mCanvasBitmap = null;

    private AtomicBoolean mIsReleased = new AtomicBoolean(false);

    /**
     * Hand angles are degrees clockwise from 3 o'clock, offset by 270 so that zero time points at
     * 12 o'clock. The hour hand moves 30 degrees per hour plus 0.5 per minute; the minute and
     * second hands move 6 degrees per unit.
     */
    private static final float DEGREE_360 = 360;
    private static final float DEGREE_270 = 270;
    private static final float DEGREE_HOUR = 30;
    private static final float DEGREE_MINUTE = 6;
    private static final float DEGREE_SECOND = 6;
    private static final float DEGREE_HOUR_MINUTE = 0.5f;

    ClockBase(@NonNull Context context) {
        mContext = context;
    }

    /**
     * Only the first call recycles the bitmap; later calls only log.
     */
    public final void release() {
        Timber.d("release");
        if (!isReleased()) {
            mIsReleased.set(true);

            if (mCanvasBitmap != null && !mCanvasBitmap.isRecycled()) {
                mCanvasBitmap.recycle();
                mCanvasBitmap = null;
            }
        }
    }

    public final boolean isReleased() {
        return mIsReleased.get();
    }

    /**
     * Visibility is set before setWidgetContents and setWeather write into the same RemoteViews.
     * The result goes to the one widgetId in a single update call at the end.
     */
    public void updateViewContents(int viewType,
                                   int widgetId,
                                   @Nullable WeatherContainer container) {
        RemoteViews rv = getRemoteViews();
        String label = null;
        // Only the three view types change visibility and post an analytics event. Any other value
        // leaves visibility as it is and posts nothing.
        switch (viewType) {
            case FamilyClockModel.ALL_CONTENTS:
                rv.setViewVisibility(R.id.left_contents, View.VISIBLE);
                rv.setViewVisibility(R.id.right_contents_flipper, View.VISIBLE);
                rv.setViewVisibility(R.id.settings_contents, View.VISIBLE);
                label = mContext.getString(R.string.analytics_label_all_contents);
                break;
            case FamilyClockModel.LEFT_CONTENTS_AND_CLOCK:
                rv.setViewVisibility(R.id.left_contents, View.VISIBLE);
                rv.setViewVisibility(R.id.right_contents_flipper, View.GONE);
                rv.setViewVisibility(R.id.settings_contents, View.VISIBLE);
                label = mContext.getString(R.string.analytics_label_left_contents_and_clock);
                break;
            case FamilyClockModel.CLOCK_ONLY:
                rv.setViewVisibility(R.id.left_contents, View.GONE);
                rv.setViewVisibility(R.id.right_contents_flipper, View.GONE);
                rv.setViewVisibility(R.id.settings_contents, View.INVISIBLE);
                label = mContext.getString(R.string.analytics_label_clock_only);
                break;
            default:
                break;
        }
        setWidgetContents(rv);
        // With a null container, no weather fields are set in this update.
        if (container != null) {
            setWeather(rv,container);
        }

        // The event is posted on every update in these view types, not only when the type changes.
        if (!TextUtils.isEmpty(label)) {
            Analytics.post(new EventMessage(mContext.getString(R.string.analytics_screen_category_name_setting),
                            mContext.getString(R.string.analytics_action_change_width),
                            label),
                    mContext);
        }

        FamilyClockWidgetManager manager = new FamilyClockWidgetManager(mContext);
        manager.update(widgetId, rv);
    }

    protected abstract void setWidgetContents(@NonNull RemoteViews remoteViews);

    public abstract void drawCanvas();

    @NonNull
    protected abstract RemoteViews getRemoteViews();

    protected abstract void setWeather(@NonNull RemoteViews remoteViews, @NonNull WeatherContainer weatherContainer);

    protected abstract Canvas getCanvas();

    /**
     * ARGB_8888 keeps per-pixel alpha, so clearing to transparent leaves see-through areas on the
     * widget.
     */
    protected void createCanvasBitmap(int canvasWidth, int canvasHeight) {
        Timber.d("createCanvasBitmap");
        mCanvasBitmap = Bitmap.createBitmap(canvasWidth, canvasHeight, Bitmap.Config.ARGB_8888);
    }

    @NonNull
    protected CharSequence getTime(@NonNull String pattern) {
        SimpleDateFormat sdf;
        try {
            sdf = new SimpleDateFormat(pattern, Locale.getDefault());
        } catch (IllegalArgumentException e) {
            // Fall back to a default pattern when the given one is invalid.
            sdf = new SimpleDateFormat("HH:mm", Locale.getDefault());
        }
        return sdf.format(new Date());
    }

    @NonNull
    protected CharSequence getTime() {
        // "h" is the 1-12 hour, so in 12-hour mode noon and midnight both show as 12:00.
        return is24HourFormat() ? getTime("HH:mm") : getTime("h:mm");
    }

    /**
     * Calendar.AM_PM is 0 before noon and 1 from noon on, which indexes the locale's two am/pm
     * strings.
     */
    protected String getAmPm() {
        Calendar cal = Calendar.getInstance();
        DateFormatSymbols dfs = DateFormatSymbols.getInstance(Locale.getDefault());
        String amPmStrings[] = dfs.getAmPmStrings();
        return amPmStrings[cal.get(Calendar.AM_PM)];
    }


    @NonNull
    protected String getDateOfLocaleFormat() {
        String baseDateFormat = mContext.getString(R.string.clock_date_format_base);
        String localeFormat = DateFormat.getBestDateTimePattern(Locale.getDefault(), baseDateFormat);
        StringBuilder format = new StringBuilder();
        String space = mContext.getString(R.string.clock_space);
        if (!is24HourFormat()) {
            format.append(mContext.getString(R.string.clock_am_pm_format_base));
            format.append(space);
            format.append(mContext.getString(R.string.clock_hyphen));
            format.append(space);
        }

        String baseWeekFormat = mContext.getString(R.string.clock_week_format_base);
        // Only the exact ja_JP locale takes this order: date, then the weekday in parentheses. A
        // Japanese locale without a country falls to the other branch: weekday, the comma string,
        // a space, then the date.
        if (Locale.JAPAN.equals(Locale.getDefault())) {
            format.append(localeFormat);
            format.append(space);
            format.append(mContext.getString(R.string.clock_left_parenthesis));
            format.append(baseWeekFormat);
            format.append(mContext.getString(R.string.clock_right_parenthesis));
        } else {
            format.append(baseWeekFormat);
            format.append(mContext.getString(R.string.clock_date_format_comma));
            format.append(space);
            format.append(localeFormat);
        }

        SimpleDateFormat sdf = new SimpleDateFormat(format.toString(), Locale.getDefault());
        // Upper-casing also changes month and weekday names, using the default locale's case
        // rules.
        return sdf.format(Calendar.getInstance().getTime()).toUpperCase();
    }

    @NonNull
    protected CharSequence getHour() {
        // At 9 pm this gives "21" in 24-hour mode or "9" in 12-hour mode; the 12-hour form has no
        // leading zero.
        return getTime(is24HourFormat() ? "HH" : "h");
    }

    @NonNull
    protected CharSequence getDate() {
        // The day of the month has no padding, so the 5th gives "5".
        return String.valueOf(Calendar.getInstance().get(Calendar.DATE));
    }

    @NonNull
    protected String getDayOfWeek() {
        DateFormatSymbols dfs = DateFormatSymbols.getInstance(Locale.getDefault());
        String shortWeekDays[] = dfs.getShortWeekdays();
        // getShortWeekdays is indexed by the Calendar day constants 1 (Sunday) to 7, and entry 0
        // is empty, so DAY_OF_WEEK indexes it directly.
        return shortWeekDays[Calendar.getInstance().get(Calendar.DAY_OF_WEEK)];
    }

    @NonNull
    protected String getMonth() {
        DateFormatSymbols dfs = DateFormatSymbols.getInstance(Locale.getDefault());
        String shortMonths[] = dfs.getShortMonths();
        // MONTH is 0 for January, which matches the order of getShortMonths.
        return shortMonths[Calendar.getInstance().get(Calendar.MONTH)];
    }

    @NonNull
    protected Point getHourHandPoint(int x, int y, float radius) {
        return calcHandPoint(x, y, radius, getHourHandAngle());
    }

    @NonNull
    protected Rect getHourHandRect(int x, int y, float radius) {
        Rect rect = new Rect(0,0,0,0);

        float handAngle = getHourHandAngle();
        // Either branch yields 360 minus the angle, for example 375 gives -15 and 300 gives 60.
        // This turns clockwise screen degrees into the counterclockwise degrees that cos and sin
        // expect.
        if(handAngle > DEGREE_360) {
            handAngle = (handAngle - DEGREE_360) * -1.0f;
        } else {
            handAngle = DEGREE_360 - handAngle;
        }
        double rad = Math.toRadians(handAngle);

        rect.left = (int) (x + radius * Math.cos(rad));
        // The sine term is subtracted because screen y grows downward.
        rect.top = (int) (y - radius * Math.sin(rad));
        rect.right = x;
        rect.bottom = y;

        return rect;
    }

    protected float getHourHandAngle() {
        Calendar c = Calendar.getInstance(Locale.getDefault());

        // HOUR runs 0 to 11, so noon and midnight both give 0. At 3:30 the angle is 270+90+15=375,
        // which points between 3 and 4 o'clock.
        int hour = c.get(Calendar.HOUR);
        int minute = c.get(Calendar.MINUTE);

        return DEGREE_270 + DEGREE_HOUR * hour + DEGREE_HOUR_MINUTE * minute;
    }

    @NonNull
    protected Point getMinuteHandPoint(int x, int y, float radius) {
        return calcHandPoint(x, y, radius, getMinuteHandAngle());
    }

    @NonNull
    protected Rect getMinuteHandRect(int x, int y, float radius) {
        Rect rect = new Rect(0,0,0,0);

        float handAngle = getMinuteHandAngle();
        if(handAngle > DEGREE_360) {
            handAngle = (handAngle - DEGREE_360) * -1.0f;
        } else {
            handAngle = DEGREE_360 - handAngle;
        }
        double rad = Math.toRadians(handAngle);

        rect.left = (int) (x + radius * Math.cos(rad));
        rect.top = (int) (y - radius * Math.sin(rad));
        rect.right = x;
        rect.bottom = y;

        return rect;
    }

    protected float getMinuteHandAngle() {
        Calendar c = Calendar.getInstance(Locale.getDefault());

        // Seconds are ignored, so the hand jumps once a minute. At 15 minutes the angle is 360,
        // which maps to 0 degrees, the 3 o'clock position.
        return DEGREE_270 + DEGREE_MINUTE * c.get(Calendar.MINUTE);
    }

    @NonNull
    protected Point getSecondHandPoint(int x, int y, float radius) {
        return calcHandPoint(x, y, radius, getSecondHandAngle(0));
    }

    /**
     * animationSec shifts the reading forward by that many seconds. The millisecond term makes the
     * hand move smoothly: 15.5 s gives 270+90+3=363. Angles past 360, even past 630, still land
     * correctly because sine and cosine repeat every 360 degrees.
     */
    protected float getSecondHandAngle(int animationSec) {
        Calendar c = Calendar.getInstance(Locale.getDefault());

        int sec = c.get(Calendar.SECOND) + animationSec;
        int milliSecond = c.get(Calendar.MILLISECOND);

        return DEGREE_270 + DEGREE_SECOND * sec + DEGREE_SECOND * milliSecond / 1000;
    }

    @NonNull
    protected Rect getDateRect(int x, int y, float radius) {
        // Mirrors getMinuteHandRect through the center. At 15 minutes, with the hand at 3 o'clock,
        // left is x minus radius, which is the 9 o'clock side.
        Rect rect = new Rect(0,0,0,0);

        float handAngle = getMinuteHandAngle();
        if(handAngle > DEGREE_360) {
            handAngle = (handAngle - DEGREE_360) * -1.0f;
        } else {
            handAngle = DEGREE_360 - handAngle;
        }
        double rad = Math.toRadians(handAngle);

        // Opposite side of the minute hand.
        rect.left = (int) (x - radius * Math.cos(rad));
        rect.top = (int) (y + radius * Math.sin(rad));
        rect.right = x;
        rect.bottom = y;

        return rect;
    }


    /**
     * Follows the system 12/24-hour setting and reads it again on each call.
     */
    private boolean is24HourFormat() {
        return DateFormat.is24HourFormat(mContext);
    }

    @NonNull
    private Point calcHandPoint(int x, int y, float radius, double handAngle) {
        Point point = new Point(0, 0);

        if(handAngle > DEGREE_360) {
            handAngle = (handAngle - DEGREE_360) * -1.0;
        } else {
            handAngle = DEGREE_360 - handAngle;
        }
        double rad = Math.toRadians(handAngle);

        point.x = (int) (x + radius * Math.cos(rad));
        point.y = (int) (y - radius * Math.sin(rad));
        return point;
    }

    /**
     * Draws a gray outline ring in the middle of the canvas. Both sides come from
     * clock_canvas_size.
     */
    protected void drawCircle(@NonNull Resources resources) {
        int canvasBitmapWidth = (int) resources.getDimension(R.dimen.clock_canvas_size);
        int canvasBitmapHeight = (int) resources.getDimension(R.dimen.clock_canvas_size);
        float circleStrokeWidth = resources.getDimension(R.dimen.digital_circle_stroke_width);
        float handCircleRadius = resources.getDimension(R.dimen.digital_hand_circle_radius);

        Paint paint = new Paint();
        paint.setColor(mContext.getColor(R.color.colorGray));
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(circleStrokeWidth);
        paint.setAntiAlias(true);

        Point circleCenterPoint = getCircleCenterPosition(canvasBitmapWidth, canvasBitmapHeight);
        float circleRadius = getCircleRadius(canvasBitmapWidth, canvasBitmapHeight, circleStrokeWidth, handCircleRadius);

        getCanvas().drawCircle(circleCenterPoint.x, circleCenterPoint.y, circleRadius, paint);
    }

    /**
     * Draws a white dot of radius handCircleRadius, centered on the ring at the current second. A
     * new Paint fills by default, so the dot is solid and straddles the ring line.
     */
    protected void drawSecondPoint(@NonNull Resources resources) {
        int canvasBitmapWidth = (int) resources.getDimension(R.dimen.clock_canvas_size);
        int canvasBitmapHeight = (int) resources.getDimension(R.dimen.clock_canvas_size);
        float circleStrokeWidth = resources.getDimension(R.dimen.digital_circle_stroke_width);
        float handCircleRadius = resources.getDimension(R.dimen.digital_hand_circle_radius);

        Paint paint = new Paint();
        paint.setColor(mContext.getColor(R.color.colorWhite));
        paint.setAntiAlias(true);

        Point circleCenterPoint = getCircleCenterPosition(canvasBitmapWidth, canvasBitmapHeight);
        float circleRadius = getCircleRadius(canvasBitmapWidth, canvasBitmapHeight, circleStrokeWidth, handCircleRadius);

        Point point = getSecondHandPoint(circleCenterPoint.x, circleCenterPoint.y, circleRadius);
        getCanvas().drawCircle(point.x, point.y, handCircleRadius, paint);
    }

    PendingIntent getLinkAccuWeatherIntent(String currentWeatherUrl) {
        PendingIntent linkAccuWeatherIntent;
        // A null URL gives a null intent.
        if (currentWeatherUrl == null) {
            linkAccuWeatherIntent = null;
        } else {
            Intent intent = new Intent(mContext, FamilyClockWidget.class);
            intent.setAction(FamilyClockController.ACTION_LINK_ACCU_WEATHER);
            intent.putExtra(FamilyClockController.KEY_ACCU_WEATHER_URL, currentWeatherUrl);
            // Android matches PendingIntents by action and component but not by extras. With
            // request code 0 and FLAG_UPDATE_CURRENT, each call returns the same PendingIntent
            // with its URL replaced, so the last URL applies to every view that uses it.
            linkAccuWeatherIntent = PendingIntent.getBroadcast(mContext, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);

        }
        return linkAccuWeatherIntent;
    }

    /**
     * Uses the shorter side. For example, a size of 200, a stroke of 4 and a dot radius of 6 give
     * 100-4-6=90, so a dot on the ring reaches only 96 and stays inside the bitmap.
     */
    private float getCircleRadius(int bitmapWidth, int bitmapHeight, float strokeWidth, float handCircleRadius) {
        int baseCanvasSize;
        if(bitmapWidth > bitmapHeight) {
            baseCanvasSize = bitmapHeight;
        } else {
            baseCanvasSize = bitmapWidth;
        }
        return (baseCanvasSize / 2.0f) - strokeWidth - handCircleRadius;
    }

    private Point getCircleCenterPosition(int canvasBitmapWidth, int canvasBitmapHeight) {
        Point point = new Point(0, 0);
        // Integer halves, so a width of 201 gives 100.
        point.x = canvasBitmapWidth / 2;
        point.y = canvasBitmapHeight / 2;
        return point;
    }

    /**
     * A null text gives INVISIBLE, which keeps the view's space in the layout. An empty string
     * still counts as present and gives VISIBLE.
     */
    protected int getSettingsButtonVisibility(@Nullable String detailText) {
        if (detailText != null) {
            return View.VISIBLE;
        } else {
            return View.INVISIBLE;
        }
    }

}
