/*
 * Reads one page of scheduling rows from the table named by tableName, filtered by pbdx, pblx and
 * an inclusive bcrq range, and ordered by bcrq.
 */
package com.engine.attendance.component.persongroup.service.impl;

import com.engine.attendance.component.persongroup.service.SchedulingResultsService;
import com.engine.common.util.DbTools;
import com.engine.core.impl.Service;
import com.google.common.collect.Maps;

import java.util.Map;

import weaver.general.Util;

public class SchedulingResultsServiceImpl extends Service implements SchedulingResultsService {

    @Override
    public Map<String, Object> queryDataTable(Map<String, Object> params) {
        int current = Integer.parseInt(Util.null2String(params.get("current")));
        int pageSize = Integer.parseInt(Util.null2String(params.get("pageSize")));
        String sql = "select bcrq,bcxx,rqlx,sfxx,pbgl from " + Util.null2String(params.get("tableName")) +
                " where pbdx=? and pblx=? and bcrq>=? and bcrq<=? order by bcrq limit ? offset ?";
        Map<String, Object> resultMap = Maps.newHashMap();
        // current counts pages from 1: current 2 with pageSize 10 gives offset 10, returning rows
        // 11 to 20. Both current and pageSize must parse as integers.
        resultMap.put("data", DbTools.getSqlToList(sql, params.get("pbdx"), params.get("pblx"), params.get("startDate"), params.get("endDate"),
                pageSize, (current - 1) * pageSize));
        return resultMap;
    }
}
