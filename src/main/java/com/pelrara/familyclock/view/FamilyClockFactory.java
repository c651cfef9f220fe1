package com.pelrara.familyclock.view;

import android.content.Context;
import android.support.annotation.NonNull;

import com.pelrara.familyclock.model.FamilyClockModel;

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
     * TYPE_DIGITAL builds a DigitalClock and TYPE_ANALOG an AnalogClock. Any other value throws
     * IllegalArgumentException, so the result is never null.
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
