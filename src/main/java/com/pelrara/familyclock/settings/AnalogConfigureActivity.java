/*
 * Makes the shared widget configure flow select the analog clock type before finishing setup.
 */
package com.pelrara.familyclock.settings;

import com.pelrara.familyclock.model.FamilyClockModel;

/**
 * Widget初始化时的设定Activity类(指针式select)
 */
public class AnalogConfigureActivity extends ConfigureBaseActivity {

    @Override
    public int getClockType() {
        return FamilyClockModel.TYPE_ANALOG;
    }
}
