/*
 * Registers three analytics destinations when the application process starts: a text log, a toast
 * destination bound to this application, and a DestinationGaGtmHelper built from CONTAINER_ID and
 * the bundled R.raw.gtm_default_container resource.
 */
package com.velnenor.familyclock.application;

import android.app.Application;

import com.velnenor.analytics.Analytics;
import com.velnenor.analytics.destinations.LogText;
import com.velnenor.analytics.destinations.LogToast;
import com.velnenor.analytics.destinations.gagtm.DestinationGaGtmHelper;
import com.velnenor.familyclock.R;

/**
 * Application.
 */
public class FamilyClockApplication extends Application {

    private static final String CONTAINER_ID = "GTM-XXXXXXX";

    @Override
    public void onCreate() {
        super.onCreate();

        // Add analytics destinations.
        Analytics.addDestination(new LogText());
        Analytics.addDestination(new LogToast(this));

        Analytics.addDestination(new DestinationGaGtmHelper(this, CONTAINER_ID,
                R.raw.gtm_default_container, false));
    }
}
