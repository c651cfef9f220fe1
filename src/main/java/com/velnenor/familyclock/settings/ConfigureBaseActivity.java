package com.velnenor.familyclock.settings;

import android.app.Activity;
import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.os.Bundle;

import com.velnenor.familyclock.controller.FamilyClockController;
import com.velnenor.familyclock.model.FamilyClockModel;
import com.pelrara.familyclock.widget.FamilyClockWidget;

/**
 * The configure base activity as clock.
 */
public abstract class ConfigureBaseActivity extends Activity {

    /**
     * Stores the clock type of this activity, notifies the widget if it changed,
     * and returns the widget id as result.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        Bundle extras = intent.getExtras();
        // Stays INVALID_APPWIDGET_ID when launched without extras, and that value is still
        // returned as the result.
        int widgetId = AppWidgetManager.INVALID_APPWIDGET_ID;
        if (extras != null) {
            widgetId = extras.getInt(AppWidgetManager.EXTRA_APPWIDGET_ID,
                    AppWidgetManager.INVALID_APPWIDGET_ID);
        }
        FamilyClockModel model = new FamilyClockModel();
        int type = getClockType();
        // The type is written and the broadcast sent only when the stored type differs. Reopening
        // with the same type sends nothing.
        if (model.getType(getApplicationContext()) != type) {
            model.setType(getApplicationContext(), type);
            Intent changeIntent = new Intent(getApplicationContext(), FamilyClockWidget.class);
            // Same action that SettingsFragment broadcasts to make the widget redraw.
            changeIntent.setAction(FamilyClockController.ACTION_CHANGE_CLOCK);
            getApplicationContext().sendBroadcast(changeIntent);
        }
        Intent resultValue = new Intent();
        resultValue.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, widgetId);
        // The host adds the widget only if it gets RESULT_OK with the widget id. There is no UI,
        // so the activity finishes at once.
        setResult(RESULT_OK, resultValue);
        finish();
    }

    /**
     * Define custom clock type.
     *
     * @return the flag of custom clock(Digital or Analog).
     */
    public abstract int getClockType();

}
