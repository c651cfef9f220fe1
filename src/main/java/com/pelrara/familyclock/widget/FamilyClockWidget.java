/*
 * Receives app-widget broadcasts for the clock widgets and drives a background clock service from
 * them. Lifecycle broadcasts go to the AppWidgetProvider base class, which then calls onEnabled,
 * onUpdate, onDisabled or onAppWidgetOptionsChanged; any other action is retargeted at the service
 * unchanged. Enabling starts the service with no action, an update with at least one id starts it
 * with ACTION_START, and disabling stops it only when no widget ids remain. A size change is
 * rebroadcast to this class, so it comes back through onReceive and is forwarded to the service.
 */
package com.pelrara.familyclock.widget;

import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.pelrara.familyclock.controller.FamilyClockController;
import com.pelrara.familyclock.service.FamilyClockService;

import timber.log.Timber;

/**
 * 显示时钟的 App Widget 提供者（数字）。
 */
public class FamilyClockWidget extends AppWidgetProvider {

    @Override
    public void onEnabled(Context context) {
        Timber.d("onEnabled");
        context.startService(createIntent(context, null));

    }

    @Override
    public void onDisabled(Context context) {
        Timber.d("onDisabled");

        // 如果没有可用的时钟组件，则停止服务。
        FamilyClockWidgetManager manager = new FamilyClockWidgetManager(context);
        // getAllWidgetIds counts both digital and analog widgets, so removing the last digital one
        // keeps the service alive while an analog one remains; it also returns an empty array
        // while the user is locked, which stops the service too.
        if (manager.getAllWidgetIds().length == 0) {
            context.stopService(createIntent(context, null));
        }
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (context == null || intent == null) {
            return;
        }
        Timber.d("onReceive");

        String action = intent.getAction();
        if (action == null) {
            return;
        }

        // 不要将这些事件转发到服务。
        if (AppWidgetManager.ACTION_APPWIDGET_UPDATE.equals(action)
                || AppWidgetManager.ACTION_APPWIDGET_ENABLED.equals(action)
                || AppWidgetManager.ACTION_APPWIDGET_DISABLED.equals(action)
                || AppWidgetManager.ACTION_APPWIDGET_OPTIONS_CHANGED.equals(action)
                || AppWidgetManager.ACTION_APPWIDGET_RESTORED.equals(action)
                ) {
            // 由父类处理此事件。
            super.onReceive(context, intent);
        } else {
            // 转发其他定制事件。
            intent.setClass(context, FamilyClockService.class);
            // Only the target class changes; the action and extras stay intact, so the service
            // gets, for example, ACTION_WIDGET_SIZE_CHANGED together with KEY_WIDGET_SIZE and the
            // widget id.
            context.startService(intent);
        }
    }

    @Override
    public void onAppWidgetOptionsChanged (Context context, AppWidgetManager appWidgetManager,
                                           int appWidgetId, Bundle newOptions) {
        // Options are read back from the manager rather than from newOptions, and a null bundle
        // drops the event without notifying the service.
        Bundle bundle = appWidgetManager.getAppWidgetOptions(appWidgetId);

        if (bundle == null) {
            return;
        }
        // 通过广播发送组件的最大宽度，由 onReceive 转发到服务。

        Intent intent = new Intent(context, FamilyClockWidget.class);
        intent.setAction(FamilyClockController.ACTION_WIDGET_SIZE_CHANGED);
        // Bundle.getInt yields 0 when the max-width key is absent, so the service can receive a
        // width of 0.
        int widgetMaxWidth = bundle.getInt(AppWidgetManager.OPTION_APPWIDGET_MAX_WIDTH);
        intent.putExtra(FamilyClockController.KEY_WIDGET_SIZE, widgetMaxWidth);
        intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
        context.getApplicationContext().sendBroadcast(intent);
    }


    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        // 执行基类行为。
        super.onUpdate(context, appWidgetManager, appWidgetIds);

        Timber.d("onUpdate");
        // 将时钟更新消息发送到时钟服务
        if (appWidgetIds.length != 0) {
            context.startService(createIntent(context, FamilyClockController.ACTION_START));
        }
    }

    @NonNull
    private Intent createIntent(@NonNull Context context, @Nullable String action) {
        // Explicit intent to the service; with a null action none is set, which is the form
        // onEnabled and onDisabled use to start and stop it.
        Intent intent = new Intent(context, FamilyClockService.class);
        if (action != null) {
            intent.setAction(action);
        }
        return intent;
    }


}
