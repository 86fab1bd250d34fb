/*
 * Returns, under data, the attendance items of every plan whose syry list contains resourceId,
 * found by joining plan, plan detail and item tables and ordered by item id.
 */
package com.engine.attendance.attendanceplan.service.impl;

import com.engine.attendance.attendanceplan.service.AttendancePlanService;
import com.engine.common.util.DbTools;
import com.engine.core.impl.Service;
import com.google.common.collect.Maps;

import java.util.List;
import java.util.Map;

import weaver.general.Util;

public class AttendancePlanServiceImpl extends Service implements AttendancePlanService {

    @Override
    public Map<String, Object> getAttendanceItemsByPerson(Map<String, Object> params) {
        // 适用人员 syry 为逗号分隔的人员id
        String sql = "select c.* from uf_jcl_kq_kqfa a join uf_jcl_kq_kqfa_dt1 b on a.id=b.mainid join uf_jcl_kq_kqxm c on c.id=b.kqxm" +
                " where ','||a.syry||',' like ? order by c.id";
        // Wrapping both syry and the pattern in commas makes id 12 match ',12,' but not ',112,'.
        // An item linked to several matching plans appears once per plan.
        List<Map<String, Object>> attendanceItems = DbTools.getSqlToList(sql, "%," + Util.null2String(params.get("resourceId")) + ",%");
        // 考勤项目的 key 即其 id
        attendanceItems.forEach(e -> e.put("key", e.get("id")));
        Map<String, Object> resultMap = Maps.newHashMap();
        resultMap.put("data", attendanceItems);
        return resultMap;
    }
}
