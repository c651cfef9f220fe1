package com.velnenor.familyclock.view;

import android.content.Context;
import android.support.annotation.NonNull;

import timber.log.Timber;

public class FamilyClockFactory {
    private final Context mContext;

    public FamilyClockFactory(@NonNull Context context) {
        mContext = context;
    }

    /**
     * Type 1 gives a DigitalClock and 2 gives an AnalogClock. Any other value throws
     * IllegalArgumentException, so null is never returned.
     */
    @NonNull
    public ClockBase create(int type) {
        ClockBase clock;
        Timber.d(String.valueOf("clockType : " + type));
        switch (type) {
        case 1:
            clock = new DigitalClock(mContext);
            break;
        case 2:
            clock = new AnalogClock(mContext);
            break;
        default:
            throw new IllegalArgumentException();
        }
        return clock;
    }
}
