/*
 * Makes the shared widget configure flow select the digital clock type before finishing setup.
 */
package com.pelrara.familyclock.settings;

import com.pelrara.familyclock.model.FamilyClockModel;

/**
 * Widget初始化时的设定Activity类(数字式select)
 */
public class DigitalConfigureActivity extends ConfigureBaseActivity {

    @Override
    public int getClockType() {
        return FamilyClockModel.TYPE_DIGITAL;
    }
}
