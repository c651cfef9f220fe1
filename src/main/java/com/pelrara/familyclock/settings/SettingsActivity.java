/*
 * Hosts the settings fragment full screen and, each time the activity stops, broadcasts the
 * restart action straight to the FamilyClockWidget provider.
 */
package com.pelrara.familyclock.settings;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.pelrara.familyclock.widget.FamilyClockWidget;

/**
 * Shows SettingsFragment. Leaving it restarts the clock, which also reloads the weather.
 */
public class SettingsActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Only on first creation: after recreation the fragment manager restores the fragment
        // itself, and a new one would replace it and drop its state.
        if (savedInstanceState == null) {
            getFragmentManager().beginTransaction()
                    .replace(android.R.id.content, new SettingsFragment())
                    .commit();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // The explicit class makes the broadcast reach FamilyClockWidget whatever the action's
        // filters are.
        Intent restartIntent = new Intent(getApplicationContext(), FamilyClockWidget.class);
        restartIntent.setAction("com.pelrara.familyclock.action.RESTART");
        getApplicationContext().sendBroadcast(restartIntent);
    }
}
