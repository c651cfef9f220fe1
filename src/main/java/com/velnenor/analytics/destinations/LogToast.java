/*
 * Shows each screen or event message whose flags include the LOG_TOAST bit as a short toast, using
 * the context given at construction. Its handlers run on the main thread, which toasts require,
 * and it receives messages only while activated through DestinationBase.
 */
package com.velnenor.analytics.destinations;

import android.content.Context;
import android.widget.Toast;

import com.velnenor.analytics.Analytics;
import com.pelrara.analytics.messages.EventMessage;
import com.velnenor.analytics.messages.ScreenMessage;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * A class for processing local screen and event messages and displaying them in a toast on UI.
 */
public class LogToast extends DestinationBase {

    private static final String TAG = Analytics.class.getSimpleName();
    private final Context mContext;

    public LogToast(Context context) {
        mContext = context;
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void post(ScreenMessage message) {
        // LOG_TOAST is bit value 4; DEBUG (6) includes it, so one DEBUG message both toasts here
        // and is logged by LogText.
        if ((message.getFlags() & Analytics.Type.LOG_TOAST) > 0) {
            notify("screen: " + message.getScreenId());
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void post(EventMessage message) {
        if ((message.getFlags() & Analytics.Type.LOG_TOAST) > 0) {
            notify("event: " + message.getCategory()
                            + ", " + message.getAction()
                            + ", " + message.getLabel()
                            + ", " + message.getValue());
        }
    }

    private void notify(String message) {
        // The Analytics class name is prefixed, so a toast reads like "Analytics screen: ..." for
        // a screen message.
        Toast.makeText(mContext, TAG + " " + message, Toast.LENGTH_SHORT).show();
    }
}
