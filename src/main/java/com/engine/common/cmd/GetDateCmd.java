/*
 * Returns, under data, the calendar detail rows of calendar glpb whose rq falls in year nd,
 * ordered by rq.
 */
package com.engine.common.cmd;

import com.engine.common.util.DbTools;
import com.engine.core.interceptor.Command;
import com.google.common.base.Strings;
import com.google.common.collect.Maps;

import java.util.Map;

import weaver.general.Util;

/**
 * 日历 glpb 在年份 nd 的每个日期及其日期类型，data 为 {rq, rqlx} 列表；glpb 为空（没有排班）时没有日期
 */
public class GetDateCmd implements Command<Map<String, Object>> {

    private final Map<String, Object> params;

    public GetDateCmd(Map<String, Object> params) {
        this.params = params;
    }

    @Override
    public Map<String, Object> execute() {
        String sql = "select rq,rqlx from uf_jcl_kq_rlmx where rl=? and rq like ? order by rq";
        Map<String, Object> resultMap = Maps.newHashMap();
        // An empty glpb is bound as null, and because rl = NULL is never true in SQL, no row
        // matches. nd becomes the text prefix pattern nd + '-%', covering every date of that year.
        resultMap.put("data", DbTools.getSqlToList(sql, Strings.emptyToNull(Util.null2String(params.get("glpb"))), Util.null2String(params.get("nd")) + "-%"));
        return resultMap;
    }
}
