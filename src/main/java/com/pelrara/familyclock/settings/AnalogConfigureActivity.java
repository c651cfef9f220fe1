package com.pelrara.familyclock.settings;

/**
 * Widget初始化时的设定Activity类(指针式select)
 */
public class AnalogConfigureActivity extends ConfigureBaseActivity {

    @Override
    public int getClockType() {
        // Analog clock type; must differ from the digital activity's 1.
        return 2;
    }
}
