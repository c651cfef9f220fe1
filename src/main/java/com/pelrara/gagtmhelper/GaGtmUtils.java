/*
 * Keeps one process-wide helper that owns the Tag Manager dispatcher and loads the container. init
 * must come first: it creates the dispatcher before it starts the loader thread, so pushes are
 * accepted as soon as init returns, even while the container is still loading. Pushes made before
 * init are only logged, when logging is on, and then dropped.
 */
package com.pelrara.gagtmhelper;

import android.content.Context;
import android.util.Log;

import com.google.android.gms.tagmanager.ContainerHolder;
import com.google.android.gms.tagmanager.DataLayer;
import com.google.android.gms.tagmanager.TagManager;

import java.util.Map;
import java.util.concurrent.TimeUnit;

/**
 * Loads the Tag Manager container and pushes data to the DataLayer on a background thread.
 */
public final class GaGtmUtils {

    private static final String LOG_TAG = "GaGtmHelper";

    private static GaGtmUtils sInstance = null;

    /**
     * Null until init; pushes made before that are dropped.
     */
    private volatile GaGtmBackgroundDispatcher mDispatcher = null;

    /**
     * Tells how the container load went.
     */
    public interface OnContainerLoadedListener {
        void onContainerLoaded(boolean success);
    }

    private GaGtmUtils() {
    }

    /**
     * Synchronized so that two threads calling this for the first time still share one instance.
     */
    public static synchronized GaGtmUtils getInstance() {
        if (sInstance == null) {
            sInstance = new GaGtmUtils();
        }
        return sInstance;
    }

    /**
     * Loads the container, preferring a non-default one, on a background thread, trying up to
     * loadAttempts times with timeoutSeconds each, then tells the listener whether it succeeded.
     */
    public void init(Context context, final String containerId, final int defaultContainerResId,
                     final int loadAttempts, final int timeoutSeconds,
                     final OnContainerLoadedListener listener) {
        final TagManager tagManager = TagManager.getInstance(context);
        // A second init replaces the dispatcher, and later pushes go to the new one.
        mDispatcher = new GaGtmBackgroundDispatcher(tagManager);

        new Thread(new Runnable() {
            @Override
            public void run() {
                boolean success = false;
                // Stops at the first success or after loadAttempts tries. With 3 attempts and
                // success on the second, the container is loaded twice. With loadAttempts of 0 or
                // less, nothing is loaded and the listener gets false.
                for (int attempt = 0; attempt < loadAttempts && !success; attempt++) {
                    // await blocks only the loader thread, for up to timeoutSeconds on each
                    // attempt.
                    ContainerHolder holder = tagManager
                            .loadContainerPreferNonDefault(containerId, defaultContainerResId)
                            .await(timeoutSeconds, TimeUnit.SECONDS);
                    success = holder.getStatus().isSuccess();
                    if (GaGtmLog.isEnabled()) {
                        Log.d(LOG_TAG, "Container load attempt " + attempt + " success=" + success);
                    }
                }
                // The listener runs on the loader thread, not on the caller's thread.
                listener.onContainerLoaded(success);
            }
        }, "GaGtmContainerLoader").start();
    }

    public void pushToDataLayer(Map<String, Object> keyValueData) {
        // The local copy means the null check and the call use the same dispatcher even if init
        // runs at the same time.
        GaGtmBackgroundDispatcher dispatcher = mDispatcher;
        if (dispatcher == null) {
            if (GaGtmLog.isEnabled()) {
                Log.d(LOG_TAG, "Not initialised, dropped " + keyValueData);
            }
            return;
        }
        dispatcher.sendLocked(keyValueData);
    }

    public void pushAppView(String screenName) {
        pushToDataLayer(DataLayer.mapOf("event", "openScreen", "screenName", screenName));
    }

    /**
     * value is a boxed Long, so an event that has no value can pass null.
     */
    public void pushEvent(String category, String action, String label, Long value) {
        pushToDataLayer(DataLayer.mapOf("event", "event",
                "eventCategory", category,
                "eventAction", action,
                "eventLabel", label,
                "eventValue", value));
    }
}
