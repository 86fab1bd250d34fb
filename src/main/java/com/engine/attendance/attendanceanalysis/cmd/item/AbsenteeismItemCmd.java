/*
 * Keeps only absenteeism items, with the shared filter and without the fzxx to fzsx minute check.
 */
package com.engine.attendance.attendanceanalysis.cmd.item;

import com.engine.attendance.enums.AttendanceItemTypeEnum;

import java.util.Map;

/**
 * 旷工考勤项目
 */
public class AbsenteeismItemCmd extends AttendanceItemCmd {

    public AbsenteeismItemCmd(Map<String, Object> params) {
        super(params, AttendanceItemTypeEnum.ABSENTEEISM, false);
    }
}
