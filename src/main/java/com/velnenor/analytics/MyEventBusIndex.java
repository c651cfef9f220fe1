/*
 * Gives EventBus a prebuilt table of subscriber methods so it can look up each destination's
 * handlers by class. A static block fills one map, keyed by subscriber class, once when the class
 * loads; getSubscriberInfo then only reads it. Each entry declares two handlers named post, one
 * taking ScreenMessage and one taking EventMessage. The method name, parameter type and thread
 * mode listed must stay in step with the @Subscribe methods in that destination class.
 */
package com.velnenor.analytics;

import com.velnenor.analytics.destinations.LogText;
import com.velnenor.analytics.destinations.LogToast;
import com.velnenor.analytics.destinations.gagtm.DestinationGaGtmHelper;
import com.velnenor.analytics.destinations.idd.DestinationIdd;
import com.pelrara.analytics.messages.EventMessage;
import com.velnenor.analytics.messages.ScreenMessage;

import java.util.HashMap;
import java.util.Map;

import org.greenrobot.eventbus.ThreadMode;
import org.greenrobot.eventbus.meta.SimpleSubscriberInfo;
import org.greenrobot.eventbus.meta.SubscriberInfo;
import org.greenrobot.eventbus.meta.SubscriberInfoIndex;
import org.greenrobot.eventbus.meta.SubscriberMethodInfo;

/** Index of the EventBus subscriber methods of the analytics destinations. */
public class MyEventBusIndex implements SubscriberInfoIndex {
    private static final Map<Class<?>, SubscriberInfo> SUBSCRIBER_INDEX;

    static {
        SUBSCRIBER_INDEX = new HashMap<Class<?>, SubscriberInfo>();

        // Passing true tells EventBus to also inspect the subscriber's superclasses; the ASYNC
        // modes match the annotations in DestinationIdd.
        putIndex(new SimpleSubscriberInfo(DestinationIdd.class, true, new SubscriberMethodInfo[] {
            new SubscriberMethodInfo("post", ScreenMessage.class, ThreadMode.ASYNC),
            new SubscriberMethodInfo("post", EventMessage.class, ThreadMode.ASYNC),
        }));

        // LogToast is the one entry on MAIN, because its handlers show toasts, which need the UI
        // thread.
        putIndex(new SimpleSubscriberInfo(LogToast.class, true, new SubscriberMethodInfo[] {
            new SubscriberMethodInfo("post", ScreenMessage.class, ThreadMode.MAIN),
            new SubscriberMethodInfo("post", EventMessage.class, ThreadMode.MAIN),
        }));

        putIndex(new SimpleSubscriberInfo(DestinationGaGtmHelper.class, true, new SubscriberMethodInfo[] {
            new SubscriberMethodInfo("post", ScreenMessage.class, ThreadMode.ASYNC),
            new SubscriberMethodInfo("post", EventMessage.class, ThreadMode.ASYNC),
        }));

        putIndex(new SimpleSubscriberInfo(LogText.class, true, new SubscriberMethodInfo[] {
            new SubscriberMethodInfo("post", ScreenMessage.class, ThreadMode.ASYNC),
            new SubscriberMethodInfo("post", EventMessage.class, ThreadMode.ASYNC),
        }));

    }

    private static void putIndex(SubscriberInfo info) {
        // A second entry for the same class would replace the first, since the map keeps one value
        // per key.
        SUBSCRIBER_INDEX.put(info.getSubscriberClass(), info);
    }

    @Override
    public SubscriberInfo getSubscriberInfo(Class<?> subscriberClass) {
        // Returns null for any class not put above, such as DestinationBase itself.
        return SUBSCRIBER_INDEX.get(subscriberClass);
    }
}
