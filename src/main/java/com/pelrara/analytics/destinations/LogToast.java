/*
 * Destination that shows each message as a short Toast when the message flags include the
 * LOG_TOAST bit. Its subscriber methods run on the main thread, which Toast display requires.
 */
package com.pelrara.analytics.destinations;

import android.content.Context;
import android.widget.Toast;

import com.pelrara.analytics.Analytics;
import com.pelrara.analytics.messages.EventMessage;
import com.pelrara.analytics.messages.ScreenMessage;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class LogToast extends DestinationBase {

    private static final String TAG = Analytics.class.getSimpleName();

    /**
     * Used for every Toast, so this context is held for as long as the destination lives.
     */
    private final Context mContext;

    public LogToast(final Context context) {
        mContext = context;
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void post(final ScreenMessage event) {
        // Flags 6 give 6&4 = 4, so a toast is shown; flags 2 give 0, so nothing is shown.
        if ((event.getFlags() & Analytics.Type.LOG_TOAST) > 0) {
            notify("screen: " + event.getScreenId());
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void post(final EventMessage event) {
        if ((event.getFlags() & Analytics.Type.LOG_TOAST) > 0) {
            notify("event: " + event.getCategory() + ", " + event.getAction() + ", "
                    + event.getLabel() + ", " + event.getValue());
        }
    }

    private void notify(final String msg) {
        // Shows text such as "Analytics screen: home", with the Analytics class name as the
        // prefix.
        Toast.makeText(mContext, TAG + " " + msg, Toast.LENGTH_SHORT).show();
    }

}
