package com.engine.attendance.attendanceanalysis.service;

import java.util.List;
import java.util.Map;

/**
 * 漏打卡
 */
public interface ForgetClockInService {

    /**
     * 全天无打卡
     */
    List<Map<String, Object>> forgetClockInAllDays();

    /**
     * 打卡点无打卡
     */
    List<Map<String, Object>> forgetClockIn(Map<String, Object> params);
}
