/*
 * Keeps only lateness items whose fzxx to fzsx minute range includes time.
 */
package com.engine.attendance.attendanceanalysis.cmd.item;

import com.engine.attendance.enums.AttendanceItemTypeEnum;

import java.util.Map;

/**
 * 迟到考勤项目
 */
public class BeLateItemCmd extends AttendanceItemCmd {

    public BeLateItemCmd(Map<String, Object> params) {
        super(params, AttendanceItemTypeEnum.BE_LATE, true);
    }
}
