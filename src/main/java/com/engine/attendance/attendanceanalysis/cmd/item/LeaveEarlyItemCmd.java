/*
 * Keeps only early-leave items, checking that time falls inside each item's fzxx to fzsx range.
 */
package com.engine.attendance.attendanceanalysis.cmd.item;

import com.engine.attendance.enums.AttendanceItemTypeEnum;

import java.util.Map;

/**
 * 早退考勤项目
 */
public class LeaveEarlyItemCmd extends AttendanceItemCmd {

    public LeaveEarlyItemCmd(Map<String, Object> params) {
        super(params, AttendanceItemTypeEnum.LEAVE_EARLY, true);
    }
}
