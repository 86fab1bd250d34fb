/*
 * Clock point keys. Utils.getNearestClockInTime uses EQUAL, BEFORE and AFTER to label the punch
 * records nearest a given time.
 */
package com.engine.attendance.enums;

/**
 * 打卡点：START、END 为上下班点，其余为打卡相对该点的位置
 */
public enum ClockPointEnum {
    START("0", "上班"),
    END("1", "下班"),
    EQUAL("2", "相等"),
    BEFORE("3", "之前"),
    AFTER("4", "之后"),
    EMPTY("5", "无");

    private final String key;

    private final String value;

    ClockPointEnum(String key, String value) {
        this.key = key;
        this.value = value;
    }

    public String getKey() {
        return key;
    }
}
