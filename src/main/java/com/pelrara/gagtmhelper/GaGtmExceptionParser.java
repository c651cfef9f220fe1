package com.pelrara.gagtmhelper;

import android.content.Context;

import com.google.android.gms.tagmanager.DataLayer;

/**
 * Pushes uncaught exceptions to the DataLayer as exception events.
 */
public final class GaGtmExceptionParser {

    private static boolean sEnabled = false;

    private GaGtmExceptionParser() {
    }

    /**
     * Installs the handler once, however often it is called. The handler that was there before
     * still gets every exception afterwards.
     */
    public static synchronized void enableExceptionParsing(Context context) {
        if (sEnabled) {
            return;
        }
        sEnabled = true;
        final String packageName = context.getPackageName();
        final Thread.UncaughtExceptionHandler previous =
                Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler() {
            @Override
            public void uncaughtException(Thread thread, Throwable throwable) {
                GaGtmUtils.getInstance().pushToDataLayer(DataLayer.mapOf(
                        "event", "exception",
                        "exceptionDescription", describe(thread, throwable, packageName),
                        "exceptionFatal", true));
                if (previous != null) {
                    previous.uncaughtException(thread, throwable);
                }
            }
        });
    }

    /**
     * "Name (@Class:method:line) {thread}", pointing at the first frame of the app's own code,
     * or at the top frame when the app has none.
     */
    private static String describe(Thread thread, Throwable throwable, String packageName) {
        Throwable cause = throwable;
        while (cause.getCause() != null) {
            cause = cause.getCause();
        }
        StackTraceElement[] trace = cause.getStackTrace();
        StackTraceElement frame = trace.length > 0 ? trace[0] : null;
        for (StackTraceElement element : trace) {
            if (element.getClassName().startsWith(packageName)) {
                frame = element;
                break;
            }
        }
        StringBuilder description = new StringBuilder(cause.getClass().getSimpleName());
        if (frame != null) {
            description.append(" (@").append(frame.getClassName()).append(':')
                    .append(frame.getMethodName()).append(':')
                    .append(frame.getLineNumber()).append(')');
        }
        return description.append(" {").append(thread.getName()).append('}').toString();
    }
}
