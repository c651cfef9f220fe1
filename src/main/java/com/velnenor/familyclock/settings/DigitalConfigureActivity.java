package com.velnenor.familyclock.settings;

/**
 * Configuration activity for digital clock.
 */
public class DigitalConfigureActivity extends ConfigureBaseActivity {

    @Override
    public int getClockType() {
        // Type value 1 selects the digital clock. It must differ from the analog value 2.
        return 1;
    }
}
