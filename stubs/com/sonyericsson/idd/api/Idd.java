/*
 * Stand-in for the device platform's Idd library, which only the device has: it logs what it is
 * given under the tag "Idd".
 */
package com.sonyericsson.idd.api;

import android.util.Log;

import org.json.JSONObject;

public final class Idd {

    private static final String TAG = "Idd";

    private Idd() {
    }

    public static void addAppDataJSON(String packageName, String versionName, int versionCode,
                                      JSONObject data) {
        Log.i(TAG, packageName + " " + versionName + " (" + versionCode + ") " + data);
    }
}
