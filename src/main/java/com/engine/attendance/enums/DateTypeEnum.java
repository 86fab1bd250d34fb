/*
 * Date types stored in rqlx. The keys are single digits, which AttendanceItemCmd finds by
 * substring inside an item's bddrqlx list.
 */
package com.engine.attendance.enums;

/**
 * 日期类型（rqlx）
 */
public enum DateTypeEnum {
    WORK_DAY("0", "工作日"),
    CHANGECLASS("1", "调配工作日"),
    HOLIDAY("2", "节假日"),
    PUBLIC_RESTDAY("3", "休息日"),
    EXCHANGE_LEAVEDAY("4", "调配休息日");

    private final String key;

    private final String value;

    DateTypeEnum(String key, String value) {
        this.key = key;
        this.value = value;
    }

    public String getKey() {
        return key;
    }
}
