package com.pelrara.familyclock.settings;

/**
 * Widget初始化时的设定Activity类(数字式select)
 */
public class DigitalConfigureActivity extends ConfigureBaseActivity {

    @Override
    public int getClockType() {
        // Digital clock type; must differ from the analog activity's 2.
        return 1;
    }
}
