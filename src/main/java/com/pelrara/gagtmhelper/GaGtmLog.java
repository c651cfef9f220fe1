package com.pelrara.gagtmhelper;

/**
 * Switches the helper's debug logging on and off.
 */
public final class GaGtmLog {

    private static volatile boolean sEnabled = false;

    private GaGtmLog() {
    }

    public static void enable(boolean enabled) {
        sEnabled = enabled;
    }

    public static boolean isEnabled() {
        return sEnabled;
    }
}
