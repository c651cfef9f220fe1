package com.pelrara.gagtmhelper;

import android.content.Context;
import android.provider.Settings;

/**
 * Reads the device's Google Analytics setting.
 */
public final class GaGtmSystemSetting {

    private static final String SOMC_GA_SETTING = "somc.google_analytics_enabled";

    private static final int SOMC_GA_ENABLED = 1;

    private GaGtmSystemSetting() {
    }

    /**
     * @return the value in Settings.System, -1 when GA is switched off; GA is on when the
     * setting is absent
     */
    public static int readSomcGaSetting(Context context) {
        return Settings.System.getInt(context.getContentResolver(), SOMC_GA_SETTING,
                SOMC_GA_ENABLED);
    }
}
