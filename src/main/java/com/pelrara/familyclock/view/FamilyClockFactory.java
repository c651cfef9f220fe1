package com.pelrara.familyclock.view;

import android.content.Context;
import android.support.annotation.NonNull;

import timber.log.Timber;

/**
 * 種類に応じた時計を生成するファクトリ
 */
public class FamilyClockFactory {
    private final Context mContext;

    public FamilyClockFactory(@NonNull Context context) {
        this.mContext = context;
    }

    /**
     * Type 1 builds a DigitalClock and 2 an AnalogClock. Any other value throws
     * IllegalArgumentException, so the result is never null.
     */
    @NonNull
    public ClockBase create(int type) {
        Timber.d(String.valueOf("clockType : " + type));
        switch (type) {
            case 1:
                return new DigitalClock(mContext);
            case 2:
                return new AnalogClock(mContext);
            default:
                throw new IllegalArgumentException();
        }
    }

}
