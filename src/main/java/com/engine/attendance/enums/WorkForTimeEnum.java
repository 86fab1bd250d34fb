/*
 * Periods an attendance item can support, stored in zysd; a zysd equal to ALL_TIME's key makes
 * AttendanceItemCmd accept the item for any period.
 */
package com.engine.attendance.enums;

/**
 * 考勤项目的支持时段（zysd）
 */
public enum WorkForTimeEnum {
    WORK_TIME("0", "工作时段"),
    DELAY_TO_WORK_OVERTIME("1", "延时加班"),
    EARLY_TO_WORK_OVERTIME("2", "提前加班"),
    PLAN_WORK_OVERTIME("3", "计划加班"),
    ALL_TIME("4", "所有时段");

    private final String key;

    private final String value;

    WorkForTimeEnum(String key, String value) {
        this.key = key;
        this.value = value;
    }

    public String getKey() {
        return key;
    }
}
