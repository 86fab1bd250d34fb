/*
 * Contract for loading scheduling data keyed by string, reading clock-in times and storing an
 * attendance item record, each from a parameter map.
 */
package com.engine.attendance.attendanceanalysis.service;

import java.util.List;
import java.util.Map;

public interface UtilService {

    /**
     * 获取排班信息
     */
    Map<String, List<Map<String, Object>>> getSchedulingInFormation(Map<String, Object> param);

    /**
     * 获取打卡时间
     */
    List<Map<String, Object>> getClockInTime(Map<String, Object> param);


    /**
     * 入库
     */
    void recordItem(Map<String, Object> param);
}
