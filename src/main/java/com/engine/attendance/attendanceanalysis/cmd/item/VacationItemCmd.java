/*
 * Keeps only leave items, with the shared filter; an item's fzxx and fzsx bounds are not checked.
 */
package com.engine.attendance.attendanceanalysis.cmd.item;

import com.engine.attendance.enums.AttendanceItemTypeEnum;

import java.util.Map;

/**
 * 请假考勤项目
 */
public class VacationItemCmd extends AttendanceItemCmd {

    public VacationItemCmd(Map<String, Object> params) {
        super(params, AttendanceItemTypeEnum.VACATION, false);
    }
}
