/*
 * Runs as the widget configure screen without showing any UI. It reads the widget id from the
 * launching intent and stores the clock type that the subclass picks. It then returns RESULT_OK
 * with that id and finishes at once. When the stored type differs from the new one, it also
 * broadcasts a clock-change action to the widget receiver so existing widgets redraw.
 */
package com.pelrara.familyclock.settings;

import android.app.Activity;
import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.os.Bundle;

import com.pelrara.familyclock.controller.FamilyClockController;
import com.pelrara.familyclock.model.FamilyClockModel;
import com.pelrara.familyclock.widget.FamilyClockWidget;

/**
 * Widget初始化时的设定Activity类
 */
public abstract class ConfigureBaseActivity extends Activity {
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        Bundle extras = intent.getExtras();
        // Stays INVALID_APPWIDGET_ID when the intent has no extras, and the result is still sent
        // with that value.
        int appWidgetId = AppWidgetManager.INVALID_APPWIDGET_ID;
        if (extras != null) {
            appWidgetId = extras.getInt(AppWidgetManager.EXTRA_APPWIDGET_ID,
                    AppWidgetManager.INVALID_APPWIDGET_ID);
        }
        FamilyClockModel model = new FamilyClockModel();
        int newClockType = getClockType();
        if (model.getType(getApplicationContext()) != newClockType) {
            model.setType(getApplicationContext(), newClockType);
            Intent changeIntent = new Intent(getApplicationContext(), FamilyClockWidget.class);
            changeIntent.setAction(FamilyClockController.ACTION_CHANGE_CLOCK);
            getApplicationContext().sendBroadcast(changeIntent);
        }

        Intent resultValue = new Intent();
        resultValue.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
        setResult(RESULT_OK, resultValue);
        finish();
    }

    public abstract int getClockType();
}
