package com.pelrara.familyclock.widget;

/**
 * 显示时钟的 App Widget 提供者（模拟）。
 */
public class AnalogFamilyClockWidget extends FamilyClockWidget {

}
