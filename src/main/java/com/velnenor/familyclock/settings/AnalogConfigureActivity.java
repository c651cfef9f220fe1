package com.velnenor.familyclock.settings;

/**
 * Configuration activity for analog clock.
 */
public class AnalogConfigureActivity extends ConfigureBaseActivity {

    @Override
    public int getClockType() {
        // Type value 2 selects the analog clock. Digital uses 1.
        return 2;
    }

}
