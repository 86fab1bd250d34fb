/*
 * Declares checks for full-day absenteeism, lateness and early leave. Each takes a parameter map;
 * only the absenteeism check returns a map rather than a list.
 */
package com.engine.attendance.attendanceanalysis.service;

import java.util.List;
import java.util.Map;

/**
 * 异常考勤：旷工、迟到、早退
 */
public interface AbnormalAttendanceService {

    Map<String, Object> fullDayAbsenteeism(Map<String, Object> params);

    List<Map<String, Object>> beLate(Map<String, Object> params);

    List<Map<String, Object>> leaveEarly(Map<String, Object> params);
}
