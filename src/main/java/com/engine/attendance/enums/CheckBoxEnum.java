/*
 * Checkbox states as stored strings; GetClockInTimeItemCmd compares CHECKED's key with each
 * scheduling row's sfkt flag.
 */
package com.engine.attendance.enums;

/**
 * 勾选框
 */
public enum CheckBoxEnum {
    UNCHECKED("0", "未勾选"),
    CHECKED("1", "勾选");

    private final String key;

    private final String value;

    CheckBoxEnum(String key, String value) {
        this.key = key;
        this.value = value;
    }

    public String getKey() {
        return key;
    }
}
