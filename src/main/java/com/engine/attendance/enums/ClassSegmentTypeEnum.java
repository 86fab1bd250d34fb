/*
 * Segment types within a shift, keyed by the string stored in bdlx. Besides work time they cover
 * rest and meals, overtime before or after work, planned overtime, leave and business trips.
 */
package com.engine.attendance.enums;

/**
 * 班段类型（bdlx）
 */
public enum ClassSegmentTypeEnum {
    WORK_TIME("0", "工作时段"),
    REST_AND_DINE("1", "休息和用餐"),
    REST_PERIOD("2", "休息时段"),
    DINING_PERIOD("3", "用餐时段"),
    EXTENDED_OVERTIME("4", "延时加班"),
    EARLY_OVERTIME("5", "提前加班"),
    OVERTIME_PLAN("6", "加班计划"),
    ASK_FOR_LEAVE("7", "请假"),
    EVECTION("8", "出差");

    private final String key;

    private final String value;

    ClassSegmentTypeEnum(String key, String value) {
        this.key = key;
        this.value = value;
    }

    public String getKey() {
        return key;
    }
}
