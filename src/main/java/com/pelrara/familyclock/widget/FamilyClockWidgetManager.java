/*
 * Wraps AppWidgetManager for the clock: it pushes RemoteViews to a single widget id and lists the
 * placed ids of both the digital and the analog provider class. The id lists come back empty while
 * the user is still locked, so callers see that state as having no widgets at all.
 */
package com.pelrara.familyclock.widget;

import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Context;
import android.os.UserManager;
import android.support.annotation.NonNull;
import android.widget.RemoteViews;

/**
 * 使用 {@link AppWidgetManager} 定制的帮助类。
 */
public class FamilyClockWidgetManager {

    private final Context mContext;

    public FamilyClockWidgetManager(@NonNull Context context) {
        mContext = context;
    }

    public void update(int appWidgetId, @NonNull RemoteViews views) {
        AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(mContext);
        appWidgetManager.updateAppWidget(appWidgetId, views);
    }

    @NonNull
    public int[] getAllWidgetIds() {
        // Digital ids come first, then analog ones; for example, digital [3, 7] and analog [9]
        // give [3, 7, 9].
        int[] widgetIdsDigital = getWidgetIds(new ComponentName(mContext, FamilyClockWidget.class));
        int[] widgetIdsAnalog = getWidgetIds(new ComponentName(mContext, AnalogFamilyClockWidget.class));
        int[] widgetIds = new int[widgetIdsDigital.length + widgetIdsAnalog.length];
        System.arraycopy(widgetIdsDigital, 0, widgetIds, 0, widgetIdsDigital.length);
        System.arraycopy(widgetIdsAnalog, 0, widgetIds, widgetIdsDigital.length, widgetIdsAnalog.length);
        return widgetIds;
    }

    @NonNull
    private int[] getWidgetIds(@NonNull ComponentName componentName) {
        UserManager userManager = (UserManager) mContext.getSystemService(Context.USER_SERVICE);
        // Until the user has unlocked the device, the widget manager is not queried and an empty
        // array is returned instead.
        return userManager.isUserUnlocked()
                ? AppWidgetManager.getInstance(mContext).getAppWidgetIds(componentName)
                : new int[0];
    }
}
