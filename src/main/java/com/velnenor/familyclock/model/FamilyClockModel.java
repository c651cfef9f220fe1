/*
 * Stores the clock style in the default shared preferences as a decimal string and converts it to
 * and from the ClockType int constants; the IntDef annotations only feed lint checks.
 */
package com.velnenor.familyclock.model;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.support.annotation.IntDef;
import android.support.annotation.NonNull;

import com.velnenor.familyclock.R;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

public class FamilyClockModel {

    public static final int TYPE_DIGITAL = 1;
    public static final int TYPE_ANALOG = 2;

    public static final int ALL_CONTENTS = 3;
    public static final int LEFT_CONTENTS_AND_CLOCK = 4;
    public static final int CLOCK_ONLY = 5;

    @IntDef({TYPE_DIGITAL, TYPE_ANALOG})
    @Retention(RetentionPolicy.SOURCE)
    public @interface ClockType {
    }

    @IntDef({ALL_CONTENTS, LEFT_CONTENTS_AND_CLOCK, CLOCK_ONLY})
    @Retention(RetentionPolicy.SOURCE)
    public @interface ViewType {
    }

    /**
     * Falls back to the digital_value resource when the key is absent; a stored string that is not
     * an integer makes Integer.parseInt throw NumberFormatException.
     */
    @ClockType
    public int getType(@NonNull Context context) {
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context);
        String key = context.getString(R.string.clock_style_key);
        String defValue = context.getString(R.string.digital_value);
        String prefClockType = pref.getString(key, defValue);
        return Integer.parseInt(prefClockType);
    }

    public void setType(@NonNull Context context, @ClockType int type) {
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context);
        // TYPE_ANALOG is stored as "2" for getType to parse back; apply() updates the in-memory
        // preferences at once and writes to disk in the background.
        pref.edit().putString(context.getString(R.string.clock_style_key), String.valueOf(type)).apply();
    }
}
