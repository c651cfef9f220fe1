/*
 * Supplies the analog type as the clock type that the base configure activity stores during widget
 * setup.
 */
package com.velnenor.familyclock.settings;

import com.velnenor.familyclock.model.FamilyClockModel;

/**
 * Configuration activity for analog clock.
 */
public class AnalogConfigureActivity extends ConfigureBaseActivity {

    @Override
    public int getClockType() {
        return FamilyClockModel.TYPE_ANALOG;
    }

}
