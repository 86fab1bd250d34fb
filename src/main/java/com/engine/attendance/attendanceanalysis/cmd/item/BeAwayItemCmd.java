/*
 * Keeps only business-trip items, with the shared filter and no minute-range check.
 */
package com.engine.attendance.attendanceanalysis.cmd.item;

import com.engine.attendance.enums.AttendanceItemTypeEnum;

import java.util.Map;

/**
 * 出差考勤项目
 */
public class BeAwayItemCmd extends AttendanceItemCmd {

    public BeAwayItemCmd(Map<String, Object> params) {
        super(params, AttendanceItemTypeEnum.BE_AWAY, false);
    }
}
