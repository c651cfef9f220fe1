/*
 * Writes each screen or event message whose flags include the LOG bit to the Android debug log as
 * one line. It receives messages from the analytics EventBus only while activated through
 * DestinationBase.
 */
package com.velnenor.analytics.destinations;

import android.util.Log;

import com.velnenor.analytics.Analytics;
import com.pelrara.analytics.messages.EventMessage;
import com.velnenor.analytics.messages.ScreenMessage;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * A class for processing local screen and event messages and logging into available log files.
 */
public class LogText extends DestinationBase {

    private static final String TAG = Analytics.class.getSimpleName();

    @Subscribe(threadMode = ThreadMode.ASYNC)
    public void post(ScreenMessage message) {
        // LOG is bit value 2, so flags of DEBUG (6) or ALL_DEBUG (63) pass, while ALL (57) lacks
        // that bit and is skipped.
        if ((message.getFlags() & Analytics.Type.LOG) > 0) {
            notify("screen: " + message.getScreenId());
        }
    }

    @Subscribe(threadMode = ThreadMode.ASYNC)
    public void post(EventMessage message) {
        if ((message.getFlags() & Analytics.Type.LOG) > 0) {
            notify("event: " + message.getCategory()
                            + ", " + message.getAction()
                            + ", " + message.getLabel()
                            + ", " + message.getValue());
        }
    }

    private void notify(String message) {
        Log.d(TAG, message);
    }
}
