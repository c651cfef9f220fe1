package com.pelrara.familyclock.model;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.support.annotation.IntDef;
import android.support.annotation.NonNull;

import com.pelrara.familyclock.R;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * The model class for keeping data of clock.
 */

public class FamilyClockModel {

    @IntDef({TYPE_DIGITAL, TYPE_ANALOG})
    @Retention(RetentionPolicy.SOURCE)
    public @interface ClockType {}

    @IntDef({ALL_CONTENTS, LEFT_CONTENTS_AND_CLOCK, CLOCK_ONLY})
    @Retention(RetentionPolicy.SOURCE)
    public @interface ViewType {}

    /**
     * Stored in preferences as the decimal string of the value by setType and parsed back by
     * getType, so these numbers must stay stable once written.
     */
    public static final int TYPE_DIGITAL = 1;
    public static final int TYPE_ANALOG = 2;
    public static final int ALL_CONTENTS = 3;
    public static final int LEFT_CONTENTS_AND_CLOCK = 4;
    public static final int CLOCK_ONLY = 5;

    /**
     * Gets the type of clock.
     * @param context A context
     * @return The current clock type
     */
    @ClockType
    public int getType(@NonNull Context context) {
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context);
        String key = context.getString(R.string.clock_style_key);
        String defValue = context.getString(R.string.digital_value);
        String prefClockType = pref.getString(key, defValue);
        // Throws NumberFormatException if the stored or default string is not a decimal integer;
        // "2" gives TYPE_ANALOG. The result is not checked against the ClockType values.
        return Integer.parseInt(prefClockType);
    }

    /**
     * Sets the type of clock.
     * @param context A context
     * @param type The selected clock type
     */
    public void setType(@NonNull Context context, @ClockType int type) {
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context);
        // apply() updates the in-memory preferences at once and writes to disk in the background,
        // so a getType right after sees the new value.
        pref.edit()
                .putString(context.getString(R.string.clock_style_key), String.valueOf(type))
                .apply();
    }
}
