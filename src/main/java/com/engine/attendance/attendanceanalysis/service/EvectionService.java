/*
 * Contract for adjusting an abnormal clock-in list for business trips recorded by time range, by
 * duration or by half day, each driven by a parameter map.
 */
package com.engine.attendance.attendanceanalysis.service;

import java.util.List;
import java.util.Map;

public interface EvectionService {

    /**
     * 按照时间出差-对logList做处理
     */
    List<Map<String, Object>> evectionByTime(Map<String, Object> param);

    /**
     * 按照时长出差-对logList做处理
     */
    List<Map<String, Object>> evectionByDurationTime(Map<String, Object> param);


    /**
     * 按照半天出差-对logList做处理
     */
    List<Map<String,Object>> evectionByHalfDay(Map<String, Object> param);
}
