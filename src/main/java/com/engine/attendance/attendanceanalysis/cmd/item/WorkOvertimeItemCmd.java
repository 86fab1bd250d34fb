/*
 * Keeps only overtime items, with the shared filter; an item's fzxx and fzsx minute bounds are not
 * checked.
 */
package com.engine.attendance.attendanceanalysis.cmd.item;

import com.engine.attendance.enums.AttendanceItemTypeEnum;

import java.util.Map;

/**
 * 加班考勤项目
 */
public class WorkOvertimeItemCmd extends AttendanceItemCmd {

    public WorkOvertimeItemCmd(Map<String, Object> params) {
        super(params, AttendanceItemTypeEnum.WORK_OVERTIME, false);
    }
}
