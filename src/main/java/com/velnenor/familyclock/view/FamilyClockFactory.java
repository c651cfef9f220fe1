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
     * TYPE_DIGITAL gives a DigitalClock and TYPE_ANALOG gives an AnalogClock. Any other value
     * throws IllegalArgumentException, so null is never returned.
     */
    @NonNull
    public ClockBase create(int type) {
        Timber.d("clockType : " + type);
        switch (type) {
        case FamilyClockModel.TYPE_DIGITAL:
            return new DigitalClock(mContext);
        case FamilyClockModel.TYPE_ANALOG:
            return new AnalogClock(mContext);
        default:
            throw new IllegalArgumentException();
        }
    }
}
