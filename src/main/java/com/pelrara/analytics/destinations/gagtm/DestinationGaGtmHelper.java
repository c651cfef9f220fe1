/*
 * Destination that forwards messages carrying the GA bit to the GaGtmUtils helper, which pushes
 * app views and events into the Tag Manager data layer. The constructor first reads a system
 * setting and skips all helper setup when it is -1. Otherwise it turns on exception parsing and
 * starts loading the given container. After loading, it pushes a gagtm-debug flag into the data
 * layer. Debug builds also turn on verbose logging in the helper and in Tag Manager.
 */
package com.pelrara.analytics.destinations.gagtm;

import android.content.Context;
import android.util.Log;

import com.google.android.gms.tagmanager.DataLayer;
import com.google.android.gms.tagmanager.TagManager;
import com.pelrara.analytics.Analytics;
import com.pelrara.analytics.destinations.DestinationBase;
import com.pelrara.analytics.messages.EventMessage;
import com.pelrara.analytics.messages.ScreenMessage;
import com.pelrara.gagtmhelper.GaGtmExceptionParser;
import com.pelrara.gagtmhelper.GaGtmLog;
import com.pelrara.gagtmhelper.GaGtmSystemSetting;
import com.pelrara.gagtmhelper.GaGtmUtils;

import java.util.Map;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class DestinationGaGtmHelper extends DestinationBase {

    private static final String TAG = Analytics.class.getSimpleName();

    private static final String GTM_KEY_DEBUG = "gagtm-debug";
    /**
     * Passed as the load timeout to GaGtmUtils.init; that helper decides its unit.
     */
    private static final int TIME_OUT_LOAD_CONTAINER = 2;

    public DestinationGaGtmHelper(
            final Context context,
            final String containerId,
            final int defaultContainerId,
            final boolean isDebugBuild) {

        int somcSetting = GaGtmSystemSetting.readSomcGaSetting(context);
        // On -1 the constructor returns before any helper setup, although the object can still be
        // added as a destination.
        if (somcSetting == -1) {
            return;
        }

        if (isDebugBuild) {
            GaGtmLog.enable(true);

            TagManager tagManager = TagManager.getInstance(context);
            tagManager.setVerboseLoggingEnabled(true);

            GaGtmExceptionParser.enableExceptionParsing(context);
        }

        // Runs for both debug and release builds, so exception parsing is turned on in every build
        // that gets past the setting check.
        GaGtmExceptionParser.enableExceptionParsing(context);
        GaGtmUtils.getInstance().init(
                context,
                containerId,
                defaultContainerId,
                1,
                TIME_OUT_LOAD_CONTAINER,
                new GaGtmUtils.OnContainerLoadedListener() {
                    @Override
                    public void onContainerLoaded(boolean success) {
                        if (isDebugBuild) {
                            Log.d(TAG, "Container loaded success=" + success);
                        }
                        Map<String, Object> debugData = DataLayer.mapOf(GTM_KEY_DEBUG, isDebugBuild);
                        GaGtmUtils.getInstance().pushToDataLayer(debugData);
                    }
                });
    }

    @Subscribe(threadMode = ThreadMode.ASYNC)
    public void post(final ScreenMessage event) {
        // Under ALL (57) the test gives 57&1 = 1, so screens reach the helper.
        if ((event.getFlags() & Analytics.Type.GA) > 0) {
            GaGtmUtils.getInstance().pushAppView(event.getScreenId());
        }
    }

    @Subscribe(threadMode = ThreadMode.ASYNC)
    public void post(final EventMessage event) {
        if ((event.getFlags() & Analytics.Type.GA) > 0) {
            GaGtmUtils.getInstance().pushEvent(
                    event.getCategory(),
                    event.getAction(),
                    event.getLabel(),
                    event.getValue());
        }
    }
}
