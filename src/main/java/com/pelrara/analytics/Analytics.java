/*
 * Central singleton that routes screen and event messages to analytics destinations through one
 * private EventBus. A destination subscribes to that bus when it is added. Each post call writes a
 * flag bitmask onto the message before publishing it, so every subscribed destination reads the
 * same mask and acts only if its own bit is set. Posting is skipped entirely when the package
 * com.android.vending cannot be found on the device.
 */
package com.pelrara.analytics;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

import com.pelrara.analytics.destinations.DestinationBase;
import com.pelrara.analytics.messages.EventMessage;
import com.pelrara.analytics.messages.ScreenMessage;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

public class Analytics {

    /**
     * Bit values combined into a message's flag mask; each destination tests a single bit, so the
     * values must stay distinct powers of two.
     */
    public static class Type {
        public static final int GA = 1;
        public static final int LOG = 2;
        public static final int LOG_TOAST = 4;
        /**
         * DEBUG is 2|4 = 6, which turns on both log destinations.
         */
        public static final int DEBUG = LOG | LOG_TOAST;
        public static final int IDD = 8;
        public static final int SBDP = 16;
        public static final int FIREBASE = 32;

        /**
         * ALL is 8|16|32|1 = 57 and leaves out the two logging bits, so LogText and LogToast stay
         * quiet under it; ALL_DEBUG adds DEBUG to give 63.
         */
        public static final int ALL = IDD | SBDP | FIREBASE | GA;
        public static final int ALL_DEBUG = IDD | SBDP | FIREBASE | GA | DEBUG;
    }

    private static final String TAG = Analytics.class.getSimpleName();

    private static final String GOOGLE_PLAY_PACKAGE = "com.android.vending";

    /**
     * Created on the first getInstance call and kept for the life of the process.
     */
    private static Analytics sInstance = null;

    /**
     * Destinations currently added; checked before adding so the same object is listed once.
     */
    private final List<DestinationBase> mDestinations = new ArrayList<DestinationBase>();

    private EventBus mEventBus;

    private Analytics() {
        // The index lets the bus read subscriber methods from MyEventBusIndex, and events with no
        // subscriber are neither logged nor reposted as a no-subscriber event.
        mEventBus = EventBus.builder()
                .addIndex(new MyEventBusIndex())
                .logNoSubscriberMessages(false)
                .sendNoSubscriberEvent(false)
                .build();


        for (DestinationBase it : mDestinations) {
            removeDestination(it);
        }
    }

    public static Analytics getInstance() {
        if (sInstance == null) {
            sInstance = new Analytics();
        }
        return sInstance;
    }

    public EventBus getEventBus() {
        return mEventBus;
    }

    /**
     * Subscribes the destination to the bus before recording it; activate ignores a repeat call,
     * so adding the same object again neither subscribes it twice nor duplicates the list entry.
     */
    public static void addDestination(final DestinationBase domain) {
        domain.activate();
        if (!getInstance().mDestinations.contains(domain)) {
            getInstance().mDestinations.add(domain);
        }
    }

    /**
     * Unsubscribes first, so the destination stops receiving messages even if it was never
     * recorded in the list.
     */
    public static void removeDestination(final DestinationBase domain) {
        domain.deactivate();
        if (getInstance().mDestinations.contains(domain)) {
            getInstance().mDestinations.remove(domain);
        }
    }

    public static void post(final ScreenMessage screen, final Context context) {
        post(screen, screen.getFlags(), context);
    }

    /**
     * The flags are written into the message itself, so the caller's object keeps the new mask
     * afterwards; passing 2, for example, leaves only the LogText bit set and every other
     * destination ignores the message.
     */
    public static void post(final ScreenMessage screen, int flags, final Context context) {
        if (isChinaModel(context)) {
            return;
        }

        if (screen.getFlags() != flags) {
            screen.setFlags(flags);
        }
        // Each subscriber then receives the message on the thread it declares: the log and remote
        // destinations run asynchronously, the toast on the main thread.
        getInstance().mEventBus.post(screen);
    }

    public static void post(final EventMessage event, final Context context) {
        post(event, event.getFlags(), context);
    }

    public static void post(final EventMessage event, int flags, final Context context) {
        if (isChinaModel(context)) {
            return;
        }

        if (event.getFlags() != flags) {
            event.setFlags(flags);
        }
        getInstance().mEventBus.post(event);
    }

    // A device without Google Play is treated as a China model.
    private static boolean isChinaModel(final Context context) {
        // A failed lookup counts as the package being absent, and both post overloads then drop
        // the message.
        try {
            ApplicationInfo info = context.getPackageManager()
                    .getApplicationInfo(GOOGLE_PLAY_PACKAGE, 0);
            return info == null;
        } catch (PackageManager.NameNotFoundException e) {
            return true;
        }
    }

}
