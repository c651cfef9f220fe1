/*
 * Base for clock faces rendered into widgets through RemoteViews. Subclasses supply the layout,
 * canvas and content setters, while this class holds the shared time, date and geometry helpers
 * and the off-screen bitmap. updateViewContents is the main path. It takes a fresh RemoteViews
 * from the subclass, sets panel visibility for the chosen view type, and lets the subclass fill in
 * text, bitmap and weather. It then posts an analytics event and pushes the result to one widget.
 * Hand positions come from clock angles that put twelve o'clock at 270 degrees, turned into screen
 * points on a circle around the canvas centre.
 */
package com.pelrara.familyclock.view;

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

import com.pelrara.analytics.Analytics;
import com.pelrara.analytics.messages.EventMessage;
import com.pelrara.familyclock.R;
import com.pelrara.familyclock.controller.FamilyClockController;
import com.pelrara.familyclock.model.FamilyClockModel;
import com.pelrara.familyclock.model.WeatherContainer;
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

    /**
     * Degrees per unit on a clock face: 30 per hour, 6 per minute or second, and half a degree of
     * hour-hand drift per minute. 270 is the offset that makes twelve o'clock fit the angle scheme
     * calcHandPoint expects.
     */
    private static final float DEGREE_360 = 360F;
    private static final float DEGREE_270 = 270F;
    private static final float DEGREE_HOUR = 30F;
    private static final float DEGREE_MINUTE = 6F;
    private static final float DEGREE_HOUR_MINUTE = 1 / 2F;
    private static final float DEGREE_SECOND = 6F;

    protected Context mContext = null;
    /**
     * Shared with subclasses, which draw into it through a Canvas and send it to the widget. It is
     * null before createCanvasBitmap runs and after release.
     */
    Bitmap mCanvasBitmap = null;
    /**
     * Set once by release and never cleared.
     */
    private AtomicBoolean mIsReleased = new AtomicBoolean(false);

    ClockBase(@NonNull Context context) {
        this.mContext = context;
    }

    protected abstract void setWidgetContents(@NonNull RemoteViews views)
            throws IllegalStateException;

    protected abstract void setWeather(@NonNull RemoteViews views, @NonNull WeatherContainer container);

    public abstract void drawCanvas();

    protected abstract Canvas getCanvas();

    @NonNull
    protected abstract RemoteViews getRemoteViews();

    /**
     * A call made after an earlier one has finished finds the flag set and returns, so the bitmap
     * is recycled at most once.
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
     * Only the widget with widgetId is updated; other widgets keep their state. A null container
     * skips setWeather entirely.
     */
    public void updateViewContents(int viewType, int widgetId, @Nullable WeatherContainer container) {
        RemoteViews views = getRemoteViews();
        String label = null;

        // The three view types choose which panels are visible. Any other value leaves visibility
        // as the layout sets it and posts no analytics event.
        switch (viewType) {
            case FamilyClockModel.ALL_CONTENTS: {
                views.setViewVisibility(R.id.left_contents, View.VISIBLE);
                views.setViewVisibility(R.id.right_contents_flipper, View.VISIBLE);
                views.setViewVisibility(R.id.settings_contents, View.VISIBLE);
                label = mContext.getString(R.string.analytics_label_all_contents);
                break;
            }
            case FamilyClockModel.LEFT_CONTENTS_AND_CLOCK: {
                views.setViewVisibility(R.id.left_contents, View.VISIBLE);
                views.setViewVisibility(R.id.right_contents_flipper, View.GONE);
                views.setViewVisibility(R.id.settings_contents, View.VISIBLE);
                label = mContext.getString(R.string.analytics_label_left_contents_and_clock);
                break;
            }
            case FamilyClockModel.CLOCK_ONLY: {
                views.setViewVisibility(R.id.left_contents, View.GONE);
                views.setViewVisibility(R.id.right_contents_flipper, View.GONE);
                views.setViewVisibility(R.id.settings_contents, View.INVISIBLE);
                label = mContext.getString(R.string.analytics_label_clock_only);
                break;
            }
            default:
                break;
        }

        // Runs after visibility is set, so the subclass content lands in the same RemoteViews. It
        // is declared to throw IllegalStateException, which would stop the update before anything
        // is pushed.
        setWidgetContents(views);
        if (container != null) {
            setWeather(views, container);
        }

        if (!TextUtils.isEmpty(label)) {
            Analytics.post(
                    new EventMessage(
                            mContext.getString(R.string.analytics_screen_category_name_setting),
                            mContext.getString(R.string.analytics_action_change_width),
                            label),
                    mContext);
        }

        FamilyClockWidgetManager manager = new FamilyClockWidgetManager(mContext);
        manager.update(widgetId, views);
    }

    /**
     * ARGB_8888 gives the bitmap an alpha channel, so clearing to transparent leaves it
     * see-through wherever nothing is drawn.
     */
    protected void createCanvasBitmap(int width, int height) {
        Timber.d("createCanvasBitmap");
        mCanvasBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
    }

    /**
     * A pattern that SimpleDateFormat rejects falls back to HH:mm, so callers always get a time
     * string. At nine in the morning, getHour's HH gives 09 and h gives 9.
     */
    @NonNull
    protected CharSequence getTime(@NonNull String format) {
        SimpleDateFormat sdf;
        try {
            sdf = new SimpleDateFormat(format, Locale.getDefault());
        } catch (IllegalArgumentException e) {
            sdf = new SimpleDateFormat("HH:mm", Locale.getDefault());
        }

        return sdf.format(new Date());
    }

    @NonNull
    protected CharSequence getTime() {
        // "h" yields hours 1–12, so twelve o'clock shows as 12 in 12-hour mode.
        return is24HourFormat() ? getTime("HH:mm") : getTime("h:mm");
    }

    /**
     * Calendar.AM_PM is 0 before noon and 1 after, which indexes the locale's two am/pm strings
     * directly.
     */
    protected String getAmPm() {
        Calendar cal = Calendar.getInstance();
        DateFormatSymbols dfs = DateFormatSymbols.getInstance(Locale.getDefault());
        String[] amPmStrings = dfs.getAmPmStrings();
        return amPmStrings[cal.get(Calendar.AM_PM)];
    }

    /**
     * Builds a SimpleDateFormat pattern from string resources around the locale's best pattern for
     * the date skeleton. In 12-hour mode the pattern starts with the am/pm part and a hyphen with
     * a space on each side. The result is upper-cased in the default locale.
     */
    @NonNull
    protected String getDateOfLocaleFormat() {
        final String dateFormatBase =
                mContext.getString(R.string.clock_date_format_base);
        String date_EEMMMd = DateFormat.getBestDateTimePattern(Locale.getDefault(),
                dateFormatBase);
        StringBuilder dateFormat = new StringBuilder();
        String space = mContext.getString(R.string.clock_space);
        if (!is24HourFormat()) {
            dateFormat.append(mContext.getString(R.string.clock_am_pm_format_base));
            dateFormat.append(space);
            dateFormat.append(mContext.getString(R.string.clock_hyphen));
            dateFormat.append(space);
        }
        final String weekFormatBase =
                mContext.getString(R.string.clock_week_format_base);
        // Locale.JAPAN equals only language ja with country JP, so a plain ja locale takes the
        // other branch. There the weekday, a comma and a space come before the date.
        if (Locale.JAPAN.equals(Locale.getDefault())) {
            dateFormat.append(date_EEMMMd);
            dateFormat.append(space);
            dateFormat.append(mContext.getString(R.string.clock_left_parenthesis));
            dateFormat.append(weekFormatBase);
            dateFormat.append(mContext.getString(R.string.clock_right_parenthesis));
        } else {
            dateFormat.append(weekFormatBase);
            dateFormat.append(mContext.getString(R.string.clock_date_format_comma));
            dateFormat.append(space);
            dateFormat.append(date_EEMMMd);
        }

        // Resource strings are used as pattern text, so any unquoted letters in them are read as
        // date fields.
        SimpleDateFormat sdf = new SimpleDateFormat(dateFormat.toString(), Locale.getDefault());
        final Date now = Calendar.getInstance().getTime();
        return sdf.format(now).toUpperCase();
    }

    @NonNull
    protected CharSequence getHour() {
        final String format = is24HourFormat() ? "HH" : "h";
        return getTime(format);
    }

    @NonNull
    protected CharSequence getDate() {
        // Day of month without padding, for example 5 rather than 05.
        return String.valueOf(Calendar.getInstance().get(Calendar.DATE));
    }

    @NonNull
    protected String getDayOfWeek() {
        // getShortWeekdays is indexed from 1 with Sunday at 1, matching DAY_OF_WEEK, so no offset
        // is needed. Index 0 is unused.
        DateFormatSymbols dfs = DateFormatSymbols.getInstance(Locale.getDefault());
        String[] weeks = dfs.getShortWeekdays();
        return weeks[Calendar.getInstance().get(Calendar.DAY_OF_WEEK)];
    }

    @NonNull
    protected String getMonth() {
        // MONTH is 0 for January, the same base that getShortMonths uses.
        DateFormatSymbols dfs = DateFormatSymbols.getInstance(Locale.getDefault());
        String[] month = dfs.getShortMonths();
        return month[Calendar.getInstance().get(Calendar.MONTH)];
    }

    /**
     * Returns point of hours hands.
     *
     * @return point object
     */
    @NonNull
    protected Point getHourHandPoint(int posX, int posY,
                                     float radius) {
        return calcHandPoint(posX, posY, radius, getHourHandAngle());
    }

    /**
     * Returns rectangle of hours hands.
     *
     * @return rectangle object
     */
    @NonNull
    protected Rect getHourHandRect(int posX, int posY, float radius) {
        // left/top hold the hand's tip and right/bottom the centre, so the Rect describes a
        // segment, not a normalised box. left can exceed right and top can exceed bottom.
        Rect hourHandPosition = new Rect(0, 0, 0, 0);
        float hourHandAngle = getHourHandAngle();

        // Same folding as calcHandPoint: the clockwise clock angle becomes a counter-clockwise
        // math angle. For example, 270 (twelve) gives 90 and 450 (six) gives -90.
        if (hourHandAngle > DEGREE_360) {
            hourHandAngle = (hourHandAngle - DEGREE_360) * -1;
        } else {
            hourHandAngle = DEGREE_360 - hourHandAngle;
        }

        // convert degree to radian
        double hourHandRadian = Math.toRadians(hourHandAngle);
        hourHandPosition.left = (int) (posX + radius * Math.cos(hourHandRadian));
        hourHandPosition.top = (int) (posY - radius * Math.sin(hourHandRadian));
        hourHandPosition.right = posX;
        hourHandPosition.bottom = posY;
        return hourHandPosition;
    }

    protected float getHourHandAngle() {
        Calendar cal = Calendar.getInstance(Locale.getDefault());
        // Calendar.HOUR runs 0 to 11, and each minute adds half a degree so the hand moves between
        // hour marks. At 3:30 the angle is 270 + 90 + 15 = 375.
        int hour = cal.get(Calendar.HOUR);
        int minute = cal.get(Calendar.MINUTE);
        return DEGREE_270 + DEGREE_HOUR * hour + DEGREE_HOUR_MINUTE * minute;
    }

    /**
     * Returns point of minute hands.
     *
     * @return point object
     */
    @NonNull
    protected Point getMinuteHandPoint(int posX, int posY,
                                       float radius) {
        return calcHandPoint(posX, posY, radius, getMinuteHandAngle());
    }

    /**
     * Returns rectangle of minute hands.
     *
     * @return rectangle object
     */
    @NonNull
    protected Rect getMinuteHandRect(int posX, int posY, float radius) {
        // Same segment layout as getHourHandRect, using the minute angle.
        Rect minuteHandPosition = new Rect(0, 0, 0, 0);
        float minuteHandAngle = getMinuteHandAngle();

        if (minuteHandAngle > DEGREE_360) {
            minuteHandAngle = (minuteHandAngle - DEGREE_360) * -1;
        } else {
            minuteHandAngle = DEGREE_360 - minuteHandAngle;
        }

        // convert degree to radian
        double minuteHandRadian = Math.toRadians(minuteHandAngle);
        minuteHandPosition.left = (int) (posX + radius * Math.cos(minuteHandRadian));
        minuteHandPosition.top = (int) (posY - radius * Math.sin(minuteHandRadian));
        minuteHandPosition.right = posX;
        minuteHandPosition.bottom = posY;
        return minuteHandPosition;
    }

    protected float getMinuteHandAngle() {
        Calendar cal = Calendar.getInstance(Locale.getDefault());
        int minute = cal.get(Calendar.MINUTE);
        // Whole minutes only, so the hand jumps once a minute. At 15 minutes the angle is 270 + 90
        // = 360, which calcHandPoint places at three o'clock.
        return DEGREE_270 + DEGREE_MINUTE * minute;
    }

    /**
     * Returns point of second hands.
     *
     * @return point object
     */
    @NonNull
    protected Point getSecondHandPoint(int posX, int posY,
                                       float radius) {
        return calcHandPoint(posX, posY, radius, getSecondHandAngle(0));
    }

    protected float getSecondHandAngle(int followDuration) {
        Calendar cal = Calendar.getInstance(Locale.getDefault());
        // followDuration moves the result that many whole seconds ahead. Milliseconds add a
        // fraction so the hand moves smoothly: at 30.5 s with no shift the angle is 270 + 180 + 3
        // = 453.
        int second = cal.get(Calendar.SECOND) + followDuration;
        int milliSecond = cal.get(Calendar.MILLISECOND);
        return DEGREE_270 + DEGREE_SECOND * second + DEGREE_SECOND
                * milliSecond / 1000;
    }

    /**
     * Returns rectangle of date.
     *
     * @return rectangle object
     */
    @NonNull
    protected Rect getDateRect(int posX, int posY, float radius) {
        Rect dateRect = new Rect(0, 0, 0, 0);
        float angle = getMinuteHandAngle();

        if (angle > DEGREE_360) {
            angle = (angle - DEGREE_360) * -1;
        } else {
            angle = DEGREE_360 - angle;
        }

        // convert degree to radian
        double rad = Math.toRadians(angle);
        // Unlike the hand rects, cos is subtracted and sin added, so left/top is the point across
        // the centre from the minute hand. At 15 minutes it lies at posX - radius, posY.
        dateRect.left = (int) (posX - radius * Math.cos(rad));
        dateRect.top = (int) (posY + radius * Math.sin(rad));
        dateRect.right = posX;
        dateRect.bottom = posY;
        return dateRect;
    }

    private boolean is24HourFormat() {
        return DateFormat.is24HourFormat(mContext);
    }

    /**
     * Angles above 360 become negative and the others become 360 minus the angle. Both turn the
     * clockwise clock angle into a counter-clockwise one measured from three o'clock. y is
     * subtracted because screen y grows downward. At 12:00 the hour angle 270 becomes 90, giving
     * (posX, posY - radius), straight up. The int casts truncate toward zero.
     */
    @NonNull
    private Point calcHandPoint(int posX, int posY, float radius, double degree) {
        Point pointHandPosition = new Point(0, 0);

        if (degree > DEGREE_360) {
            degree = (degree - DEGREE_360) * -1;
        } else {
            degree = DEGREE_360 - degree;
        }

        // convert degree to radian
        double rad = Math.toRadians(degree);
        pointHandPosition.x = (int) (posX + radius * Math.cos(rad));
        pointHandPosition.y = (int) (posY - radius * Math.sin(rad));

        return pointHandPosition;
    }

    protected void drawCircle(@NonNull Resources resources) {
        // Both sides come from clock_canvas_size, so the canvas is treated as square.
        int canvasHeight = (int) resources.getDimension(R.dimen.clock_canvas_size);
        int canvasWidth = (int) resources.getDimension(R.dimen.clock_canvas_size);

        // draw circle
        float strokeWidth = resources.getDimension(R.dimen.digital_circle_stroke_width);
        float radiusHandCircle = resources.getDimension(R.dimen.digital_hand_circle_radius);

        /**
         * Set circle object information
         */
        Paint paintCircle = new Paint();
        paintCircle.setColor(mContext.getColor(R.color.colorGray));
        paintCircle.setStyle(Paint.Style.STROKE);
        paintCircle.setStrokeWidth(strokeWidth);
        paintCircle.setAntiAlias(true);

        Point positionCircleOnWidget = getCircleCenterPosition(canvasWidth, canvasHeight);
        // The ring is shrunk by the stroke width and the dot radius, so the second dot centred on
        // it stays inside the bitmap.
        float radius = getCircleRadius(canvasWidth, canvasHeight, strokeWidth, radiusHandCircle);
        /**
         * Draw circle
         */
        getCanvas().drawCircle(positionCircleOnWidget.x, positionCircleOnWidget.y,
                radius, paintCircle);
    }

    /**
     * Uses the same centre and radius as drawCircle, so the white dot sits on the grey ring at the
     * current second. The dot is filled because the Paint keeps its default FILL style.
     */
    protected void drawSecondPoint(@NonNull Resources resources) {
        int canvasHeight = (int) resources.getDimension(R.dimen.clock_canvas_size);
        int canvasWidth = (int) resources.getDimension(R.dimen.clock_canvas_size);

        float strokeWidth = resources.getDimension(R.dimen.digital_circle_stroke_width);
        float radiusHandCircle = resources.getDimension(R.dimen.digital_hand_circle_radius);

        /**
         * Set second hand object information
         */
        Paint paintCircle = new Paint();
        paintCircle.setColor(mContext.getColor(R.color.colorWhite));
        paintCircle.setAntiAlias(true);
        Point positionCircleOnWidget = getCircleCenterPosition(canvasWidth, canvasHeight);
        float radius = getCircleRadius(canvasWidth, canvasHeight, strokeWidth, radiusHandCircle);
        Point positionSecondHand =
                getSecondHandPoint(positionCircleOnWidget.x, positionCircleOnWidget.y, radius);
        /**
         * Draw second hand circle
         */
        getCanvas().drawCircle(positionSecondHand.x, positionSecondHand.y, radiusHandCircle, paintCircle);
    }

    /**
     * Returns null for a null URL; otherwise a broadcast to FamilyClockWidget carrying the URL.
     * Extras are not part of a PendingIntent's identity, so FLAG_UPDATE_CURRENT makes the existing
     * intent carry the newest URL.
     */
    PendingIntent getLinkAccuWeatherIntent(String currentWeatherUrl) {
        if (currentWeatherUrl == null) {
            return null;
        }

        Intent linkAccuWeatherIntent =
                new Intent(mContext, FamilyClockWidget.class);
        linkAccuWeatherIntent.setAction(FamilyClockController.ACTION_LINK_ACCU_WEATHER);
        linkAccuWeatherIntent.putExtra(
                FamilyClockController.KEY_ACCU_WEATHER_URL, currentWeatherUrl);
        return PendingIntent.getBroadcast(
                mContext, 0, linkAccuWeatherIntent, PendingIntent.FLAG_UPDATE_CURRENT);
    }

    private float getCircleRadius(int canvasWidth, int canvasHeight, float strokeWidth, float radiusHandCircle) {
        // The smaller side sets the size. For a 200 by 200 canvas with stroke 4 and dot radius 6
        // the result is 100 - 4 - 6 = 90.
        int baseCanvasSize = canvasWidth <= canvasHeight ? canvasWidth : canvasHeight;
        return baseCanvasSize / 2f - strokeWidth - radiusHandCircle;
    }

    private Point getCircleCenterPosition(int canvasWidth, int canvasHeight) {
        Point circleCenterPoint = new Point(0, 0);
        // Integer halves, so an odd side rounds down.
        circleCenterPoint.x = canvasWidth / 2;
        circleCenterPoint.y = canvasHeight / 2;
        return circleCenterPoint;
    }

    protected int getSettingsButtonVisibility(@Nullable String detailContents) {
        // INVISIBLE rather than GONE keeps the button's space in the layout when there is no
        // detail text.
        return detailContents != null ? View.VISIBLE : View.INVISIBLE;
    }
}
