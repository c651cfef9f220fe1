/*
 * Base for analytics destinations. It records whether an instance is subscribed to the shared bus,
 * so repeated activate or deactivate calls do nothing.
 */
package com.pelrara.analytics.destinations;

import com.pelrara.analytics.Analytics;

public class DestinationBase {

    private boolean mIsActive = false;

    public void activate() {
        if (!mIsActive) {
            Analytics.getInstance().getEventBus().register(this);
            mIsActive = true;
        }
    }

    public void deactivate() {
        if (mIsActive) {
            Analytics.getInstance().getEventBus().unregister(this);
            mIsActive = false;
        }
    }

}
