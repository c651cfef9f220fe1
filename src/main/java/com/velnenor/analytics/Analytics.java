package com.velnenor.analytics;

import android.content.Context;
import android.content.pm.PackageManager;

import com.velnenor.analytics.destinations.DestinationBase;
import com.pelrara.analytics.messages.EventMessage;
import com.velnenor.analytics.messages.ScreenMessage;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

/**
 * The centralized Local Analytics manager that decides which message (e.g. screen, event)
 * should be sent to an analytics destination (e.g. gagtm, log).
 */
public class Analytics {

    private static final String TAG = Analytics.class.getSimpleName();

    /**
     * Its presence is the only test used to tell market phones from other models; without it
     * nothing is posted.
     */
    private static final String GOOGLE_PLAY_PACKAGE = "com.android.vending";

    /**
     * Bit flags ORed into a message's flags, and each destination checks only its own bit. IDD
     * takes bit 3 (8) though it is declared last. DEBUG is 2|4 = 6, ALL is 1|8|16|32 = 57 and
     * ALL_DEBUG is 63.
     */
    public static class Type {
        public static final int GA = 1;
        public static final int LOG = 1 << 1;
        public static final int LOG_TOAST = 1 << 2;
        public static final int DEBUG = LOG | LOG_TOAST;
        public static final int SBDP = 1 << 4;
        public static final int FIREBASE = 1 << 5;
        public static final int IDD =  1 << 3;
        public static final int ALL = GA | IDD | SBDP | FIREBASE;
        public static final int ALL_DEBUG = ALL | DEBUG;
    }

    private static Analytics sInstance = null;
    private final List<DestinationBase> mDestinations = new ArrayList<>();
    /**
     * Posting while no destination is registered stays silent: no log line and no
     * NoSubscriberEvent.
     */
    private EventBus mEventBus = EventBus.builder()
            .logNoSubscriberMessages(false)
            .sendNoSubscriberEvent(false)
            .build();

    private Analytics() {
        for (DestinationBase destination : mDestinations) {
            removeDestination(destination);
        }
    }

    /**
     * Created lazily on the first call, and every static method goes through this one instance.
     */
    public static Analytics getInstance() {
        if (sInstance == null) {
            sInstance = new Analytics();
        }
        return sInstance;
    }

    public EventBus getEventBus() {
        return mEventBus;
    }

    public static void addDestination(DestinationBase destination) {
        // Activated before the membership check. Re-adding a listed destination still registers it
        // only once, because activate() is guarded by its own state.
        destination.activate();
        if (!getInstance().mDestinations.contains(destination)) {
            getInstance().mDestinations.add(destination);
        }
    }

    public static void removeDestination(DestinationBase destination) {
        // Deactivated even when not listed, so this also stops a destination that was activated
        // directly.
        destination.deactivate();
        if (getInstance().mDestinations.contains(destination)) {
            getInstance().mDestinations.remove(destination);
        }
    }

    /**
     * Posts a screen message with targeted types (destinations). The destinations supposed to listen
     * to this type know what to do with the message (e.g. send it, query it).
     *
     * @param screenMessage The screen message to be posted.
     * @param context The context used for querying the package manager to know if specific package
     *                is installed in the phone.
     */
    public static void post(ScreenMessage screenMessage, Context context) {
        post(screenMessage, screenMessage.getFlags(), context);
    }

    /**
     * Posts the given screen message. The difference with
     * {@link #post(com.velnenor.analytics.messages.ScreenMessage, Context)}
     * is that this version allows for posting the message to any type (destination) even if the
     * message is not meant to go thru that type.
     *
     * @param screenMessage The screen message to be posted.
     * @param context The context used for querying the package manager to know if specific package
     *                is installed in the phone.
     */
    public static void post(ScreenMessage screenMessage,
                            int flags, Context context) {

        // Messages are dropped for every destination when Google Play is absent.
        if (!isChinaModel(context)) {
            // Overwrites the caller's message flags, so the same message object carries the new
            // targets afterwards.
            if (screenMessage.getFlags() != flags) {
                screenMessage.setFlags(flags);
            }
            getInstance().mEventBus.post(screenMessage);
        }
    }

    /**
     * Posts an event message with targeted types (destinations). The destinations supposed to listen
     * to this type know what to do with the message (e.g. send it, query it).
     *
     * @param eventMessage The event message to be posted.
     * @param context The context used for querying the package manager to know if specific package
     *                is installed in the phone.
     */
    public static void post(EventMessage eventMessage, Context context) {
        post(eventMessage, eventMessage.getFlags(), context);
    }


    /**
     * Posts the given event message. The difference with
     * {@link #post(com.velnenor.analytics.messages.EventMessage, Context)}
     * is that this version allows for posting the message to any type (destination) even if the
     * message is not meant to go thru that type.
     *
     * @param eventMessage The event message to be posted.
     * @param context The context used for querying the package manager to know if specific package
     *                is installed in the phone.
     */
    public static void post(EventMessage eventMessage,
                            int flags, Context context) {

        if (!isChinaModel(context)) {
            if (eventMessage.getFlags() != flags) {
                eventMessage.setFlags(flags);
            }
            getInstance().mEventBus.post(eventMessage);
        }
    }

    /**
     * Defaults to true, and is false only when the Google Play lookup returns a non-null result.
     */
    private static boolean isChinaModel(Context context) {
        boolean isChinaModel = true;
        try {
            if (context.getPackageManager().getApplicationInfo(GOOGLE_PLAY_PACKAGE, 0) != null) {
                // For google play models (market phone).
                isChinaModel = false;
            }
        } catch (PackageManager.NameNotFoundException e) {
            // get not found exception is for unknown google play, e.g. China model.
        }
        return isChinaModel;
    }

}
