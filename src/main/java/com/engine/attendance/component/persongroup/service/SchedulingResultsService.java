package com.engine.attendance.component.persongroup.service;

import java.util.Map;

/**
 * 排班结果
 */
public interface SchedulingResultsService {

    /**
     * 排班对象 pbdx、排班类型 pblx 在 startDate 到 endDate 间的排班，按日期分页，data 为排班列表
     */
    Map<String, Object> queryDataTable(Map<String, Object> params);
}
