/*
 * Accounting units with their length in minutes, so durations convert by ratio: 90 minutes is 1.5
 * hours or 0.1875 of a day.
 */
package com.engine.attendance.enums;

/**
 * 核算单位（hsdw），一天按 8 小时计
 */
public enum AccountingUnitEnum {
    MINUTES("0", "分钟", 1),
    HOUR("1", "小时", 60),
    DAY("2", "天", 480);

    private final String key;

    private final String value;

    private final int minutes;

    AccountingUnitEnum(String key, String value, int minutes) {
        this.key = key;
        this.value = value;
        this.minutes = minutes;
    }

    public String getKey() {
        return key;
    }

    public int getMinutes() {
        return minutes;
    }
}
