/*
 * System attendance items, keyed from "0" to "3": one for each of three kinds of day and one for a
 * missed punch.
 */
package com.engine.attendance.enums;

/**
 * 系统考勤项目，写入出勤结果的项目列
 */
public enum SystemItemEnum {
    WORK_DAY("0", "工作日"),
    HOLIDAY("1", "节假日"),
    REST_DAY("2", "休息日"),
    MISSING_CLOCK_IN("3", "漏打卡");

    private final String key;

    private final String value;

    SystemItemEnum(String key, String value) {
        this.key = key;
        this.value = value;
    }

    public String getKey() {
        return key;
    }
}
