/*
 * Registers three analytics destinations when the application process starts: a text log, a toast
 * bound to this application context, and a helper built from the container id, the bundled default
 * container resource and a false flag.
 */
package com.pelrara.familyclock.application;

import android.app.Application;

import com.pelrara.analytics.Analytics;
import com.pelrara.analytics.destinations.LogText;
import com.pelrara.analytics.destinations.LogToast;
import com.pelrara.analytics.destinations.gagtm.DestinationGaGtmHelper;
import com.pelrara.familyclock.R;

public class FamilyClockApplication extends Application {

    // Please Modify this value
    private static final String CONTAINER_ID = "GTM-XXXXXXX";

    @Override
    public void onCreate() {
        super.onCreate();
        // Setup analytics
        Analytics.addDestination(new LogText());
        Analytics.addDestination(new LogToast(this));
        Analytics.addDestination(new DestinationGaGtmHelper(
                this, CONTAINER_ID, R.raw.gtm_default_container,
                false));
    }

}
