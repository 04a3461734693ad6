/*
 * Converts a voltage level to a whole percentage.
 */
package com.valdanix.kks.common.utils;

/**
 * 电压等级(0~6)换算为电量百分比
 */
public final class BatteryUtil {

    private static final int FULL_LEVEL = 6;

    private BatteryUtil() {
    }

    public static int changeBattery(int energyLevel) {
        // Capped at level 6; 4 * 100 / 6 truncates to 66.
        return Math.min(energyLevel, FULL_LEVEL) * 100 / FULL_LEVEL;
    }
}
