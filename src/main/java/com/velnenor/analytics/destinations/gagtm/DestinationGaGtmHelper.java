/*
 * Forwards screen and event messages flagged with the GA bit to Google Tag Manager through
 * GaGtmUtils. The constructor sets up the helper once: it stops early when the system setting read
 * returns -1, turns on verbose logging for debug builds, enables exception parsing and starts
 * loading the container. When loading finishes, the callback pushes whether this is a debug build
 * into the data layer. Afterwards the two post handlers, run off the main thread, push app views
 * and events.
 */
package com.velnenor.analytics.destinations.gagtm;

import android.content.Context;
import android.util.Log;

import com.google.android.gms.tagmanager.DataLayer;
import com.google.android.gms.tagmanager.TagManager;
import com.velnenor.analytics.Analytics;
import com.velnenor.analytics.destinations.DestinationBase;
import com.pelrara.analytics.messages.EventMessage;
import com.velnenor.analytics.messages.ScreenMessage;
import com.pelrara.gagtmhelper.GaGtmExceptionParser;
import com.pelrara.gagtmhelper.GaGtmLog;
import com.pelrara.gagtmhelper.GaGtmSystemSetting;
import com.pelrara.gagtmhelper.GaGtmUtils;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * A class for processing local screen and event messages and send them out to GoogleAnalytics.
 */
public class DestinationGaGtmHelper extends DestinationBase {

    private static final String TAG = Analytics.class.getSimpleName();
    private static final String GTM_KEY_DEBUG = "gagtm-debug";
    // Timeout passed to GaGtmUtils for loading the GTM container.
    private static final int TIME_OUT_LOAD_CONTAINER = 2;

    public DestinationGaGtmHelper(Context context, String containerId, int defaultContainerId,
                                  boolean isDebugBuild) {

        // With a -1 setting, GaGtmUtils is not initialized here and no container load is started.
        if (GaGtmSystemSetting.readSomcGaSetting(context) == -1) {
            // early exit
            return;
        }

        if (isDebugBuild) {
            // Debug builds turn helper and Tag Manager verbose logging on.
            GaGtmLog.enable(true);
            TagManager tagManager = TagManager.getInstance(context);
            tagManager.setVerboseLoggingEnabled(true);
            GaGtmExceptionParser.enableExceptionParsing(context);
        }

        GaGtmExceptionParser.enableExceptionParsing(context);

        // isDebugBuild is read inside the anonymous listener below, so it must stay effectively
        // final.
        GaGtmUtils.getInstance().init(context, containerId, defaultContainerId, 1, TIME_OUT_LOAD_CONTAINER,
                new GaGtmUtils.OnContainerLoadedListener() {
                    @Override
                    public void onContainerLoaded(boolean success) {
                        if (isDebugBuild) {
                            Log.d(TAG, "Container loaded success=" + success);
                        }
                        // The debug flag is pushed whether or not loading succeeded, so the
                        // gagtm-debug key is set even when success is false.
                        GaGtmUtils.getInstance().pushToDataLayer(
                                DataLayer.mapOf(GTM_KEY_DEBUG, isDebugBuild));
                    }
                });
    }

    @Subscribe(threadMode = ThreadMode.ASYNC)
    public void post(ScreenMessage message) {
        // GA is bit value 1 and is part of ALL (57), so messages posted with ALL reach Tag
        // Manager.
        if ((message.getFlags() & Analytics.Type.GA) > 0) {
            GaGtmUtils.getInstance().pushAppView(message.getScreenId());
        }
    }

    @Subscribe(threadMode = ThreadMode.ASYNC)
    public void post(EventMessage message) {
        if ((message.getFlags() & Analytics.Type.GA) > 0) {
            GaGtmUtils.getInstance().pushEvent(message.getCategory(), message.getAction(),
                    message.getLabel(), message.getValue());
        }
    }
}
