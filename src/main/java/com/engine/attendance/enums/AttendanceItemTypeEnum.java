/*
 * Attendance item types, keyed by the string stored in an item's xmlx column, which
 * AttendanceItemCmd compares exactly.
 */
package com.engine.attendance.enums;

/**
 * 考勤项目类型（xmlx）
 */
public enum AttendanceItemTypeEnum {
    WORK_OVERTIME("0", "加班"),
    BE_LATE("1", "迟到"),
    LEAVE_EARLY("2", "早退"),
    ABSENTEEISM("3", "旷工"),
    VACATION("4", "请假"),
    BE_AWAY("5", "出差");

    private final String key;

    private final String value;

    AttendanceItemTypeEnum(String key, String value) {
        this.key = key;
        this.value = value;
    }

    public String getKey() {
        return key;
    }
}
