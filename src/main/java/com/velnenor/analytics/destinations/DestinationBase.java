package com.velnenor.analytics.destinations;

import com.velnenor.analytics.Analytics;

/**
 * A utility class to be used for android components (e.g. services, activities) in order to turn
 * on (the destinations will start listening to messages) and off (messages will be ignored)
 * destinations based on the application life cycle.
 */
public class DestinationBase {

    /**
     * Guards register and unregister so each runs once per state change; EventBus rejects
     * registering the same object twice.
     */
    private boolean mIsActive = false;

    /**
     * Makes the class and its clients to react on posted screen and local messages.
     * The destinations (e.g. gagtm) within client of this class should be turned on explicitly.
     */
    public void activate() {
        if (!mIsActive) {
            // Registers on the shared Analytics bus, so posts reach this object only while it is
            // active.
            Analytics.getInstance().getEventBus().register(this);
            mIsActive = true;
        }
    }

    /**
     * Makes the class ignore the posted local messages.
     * The destinations (e.g. gagtm) within client of this class should be turned off explicitly.
     */
    public void deactivate() {
        if (mIsActive) {
            Analytics.getInstance().getEventBus().unregister(this);
            mIsActive = false;
        }
    }
}
