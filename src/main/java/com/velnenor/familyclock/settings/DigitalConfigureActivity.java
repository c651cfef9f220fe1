/*
 * Supplies the digital type as the clock type that the base configure activity stores during
 * widget setup.
 */
package com.velnenor.familyclock.settings;

import com.velnenor.familyclock.model.FamilyClockModel;

/**
 * Configuration activity for digital clock.
 */
public class DigitalConfigureActivity extends ConfigureBaseActivity {

    @Override
    public int getClockType() {
        return FamilyClockModel.TYPE_DIGITAL;
    }
}
