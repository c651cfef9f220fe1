package com.velnenor.familyclock.view;

import android.content.Context;
import android.support.annotation.NonNull;

import com.velnenor.familyclock.model.FamilyClockModel;

import timber.log.Timber;

public class FamilyClockFactory {
    private final Context mContext;

    public FamilyClockFactory(@NonNull Context context) {
        mContext = context;
    }

    /**
     * TYPE_DIGITAL gives a DigitalClock and TYPE_ANALOG gives an AnalogClock. Any other value throws
     * IllegalArgumentException, so null is never returned.
     */
    @NonNull
    public ClockBase create(int type) {
        ClockBase clock;
        Timber.d(String.valueOf("clockType : " + type));
        switch (type) {
        case FamilyClockModel.TYPE_DIGITAL:
            clock = new DigitalClock(mContext);
            break;
        case FamilyClockModel.TYPE_ANALOG:
            clock = new AnalogClock(mContext);
            break;
        default:
            throw new IllegalArgumentException();
        }
        return clock;
    }
}
