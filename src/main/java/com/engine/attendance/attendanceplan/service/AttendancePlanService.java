package com.engine.attendance.attendanceplan.service;

import java.util.Map;

/**
 * 考勤方案
 */
public interface AttendancePlanService {

    /**
     * 人员（resourceId）适用的考勤方案中的考勤项目，data 为项目列表
     */
    Map<String, Object> getAttendanceItemsByPerson(Map<String, Object> params);
}
