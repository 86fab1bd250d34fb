/*
 * Contract for adjusting an abnormal clock-in list for leave taken by time range, by duration or
 * by half day; the half-day variant returns only a flag.
 */
package com.engine.attendance.attendanceanalysis.service;

import java.util.List;
import java.util.Map;

public interface AskForLeaveService {


    /**
     * 按照时间请假-对logList做处理
     */
    List<Map<String, Object>> askForLeaveByTime(Map<String, Object> param);

    /**
     * 按照时长请假-对logList做处理
     *
     * 按照时长请假分为两种:
     * 1.批量不合并打卡记录减少时长
     * 2.批量合并打卡记录减少时长
     */
    List<Map<String, Object>> askForLeaveByDurationTime(Map<String, Object> param);

    /**
     * 按照半天请假-对logList做处理
     */
    boolean askForLeaveByHalfDay(Map<String, Object> param);
}
