/*
 * Destination that writes each message to the platform log when the message flags include the LOG
 * bit; it runs off the posting thread.
 */
package com.pelrara.analytics.destinations;

import android.util.Log;

import com.pelrara.analytics.Analytics;
import com.pelrara.analytics.messages.EventMessage;
import com.pelrara.analytics.messages.ScreenMessage;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class LogText extends DestinationBase {

    /**
     * Uses the Analytics class name, so log lines from every destination share one tag.
     */
    private static final String TAG = Analytics.class.getSimpleName();

    @Subscribe(threadMode = ThreadMode.ASYNC)
    public void post(final ScreenMessage event) {
        // Flags 6 (DEBUG) give 6&2 = 2, so the message is logged; flags 57 (ALL) give 0, so it is
        // skipped.
        if ((event.getFlags() & Analytics.Type.LOG) > 0) {
            notify("screen: " + event.getScreenId());
        }
    }

    @Subscribe(threadMode = ThreadMode.ASYNC)
    public void post(final EventMessage event) {
        if ((event.getFlags() & Analytics.Type.LOG) > 0) {
            notify("event: " + event.getCategory() + ", " + event.getAction() + ", "
                    + event.getLabel() + ", " + event.getValue());
        }
    }

    private void notify(final String msg) {
        Log.d(TAG, msg);
    }

}
