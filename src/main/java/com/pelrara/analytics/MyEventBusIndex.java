/*
 * Static lookup table that gives EventBus the subscriber methods of each destination class.
 * Analytics passes it to the bus builder. When a destination registers, the bus asks
 * getSubscriberInfo for that class and gets back the method names, event types and thread modes
 * listed here. Each entry has to match the @Subscribe annotations on its class, because the bus
 * relies on this table to find the methods.
 */
package com.pelrara.analytics;

import java.util.HashMap;
import java.util.Map;

import org.greenrobot.eventbus.ThreadMode;
import org.greenrobot.eventbus.meta.SimpleSubscriberInfo;
import org.greenrobot.eventbus.meta.SubscriberInfo;
import org.greenrobot.eventbus.meta.SubscriberInfoIndex;
import org.greenrobot.eventbus.meta.SubscriberMethodInfo;

public class MyEventBusIndex implements SubscriberInfoIndex {
    /**
     * Keyed by the concrete subscriber class; a class with no entry gets null, and the bus then
     * falls back to finding its methods by reflection.
     */
    private static final Map<Class<?>, SubscriberInfo> SUBSCRIBER_INDEX;

    static {
        SUBSCRIBER_INDEX = new HashMap<Class<?>, SubscriberInfo>();

        // The true argument also makes the bus check superclasses. Both post overloads are listed
        // because the bus dispatches on the exact event type, ScreenMessage or EventMessage.
        putIndex(new SimpleSubscriberInfo(com.pelrara.analytics.destinations.idd.DestinationIdd.class, true, new SubscriberMethodInfo[] {
            new SubscriberMethodInfo("post", com.pelrara.analytics.messages.ScreenMessage.class, ThreadMode.ASYNC),
            new SubscriberMethodInfo("post", com.pelrara.analytics.messages.EventMessage.class, ThreadMode.ASYNC),
        }));

        // MAIN because this destination shows a Toast, which needs the UI thread; the other
        // destinations use ASYNC so that their work stays off both the posting thread and the main
        // thread.
        putIndex(new SimpleSubscriberInfo(com.pelrara.analytics.destinations.LogToast.class, true, new SubscriberMethodInfo[] {
            new SubscriberMethodInfo("post", com.pelrara.analytics.messages.ScreenMessage.class, ThreadMode.MAIN),
            new SubscriberMethodInfo("post", com.pelrara.analytics.messages.EventMessage.class, ThreadMode.MAIN),
        }));

        putIndex(new SimpleSubscriberInfo(com.pelrara.analytics.destinations.gagtm.DestinationGaGtmHelper.class, true, new SubscriberMethodInfo[] {
            new SubscriberMethodInfo("post", com.pelrara.analytics.messages.ScreenMessage.class, ThreadMode.ASYNC),
            new SubscriberMethodInfo("post", com.pelrara.analytics.messages.EventMessage.class, ThreadMode.ASYNC),
        }));

        putIndex(new SimpleSubscriberInfo(com.pelrara.analytics.destinations.LogText.class, true, new SubscriberMethodInfo[] {
            new SubscriberMethodInfo("post", com.pelrara.analytics.messages.ScreenMessage.class, ThreadMode.ASYNC),
            new SubscriberMethodInfo("post", com.pelrara.analytics.messages.EventMessage.class, ThreadMode.ASYNC),
        }));

    }

    /**
     * A later entry for the same class replaces an earlier one.
     */
    private static void putIndex(SubscriberInfo info) {
        SUBSCRIBER_INDEX.put(info.getSubscriberClass(), info);
    }

    @Override
    public SubscriberInfo getSubscriberInfo(Class<?> subscriberClass) {
        return SUBSCRIBER_INDEX.get(subscriberClass);
    }
}
