/*
 * Narrows the attendanceItems list in params to items of one type that apply to a given period and
 * date type, returned under attendanceItems. Subclasses fix only the type and whether minute
 * bounds count. execute matches every item in one pass and keeps the input order.
 */
package com.engine.attendance.attendanceanalysis.cmd.item;

import com.engine.attendance.enums.AttendanceItemTypeEnum;
import com.engine.attendance.enums.WorkForTimeEnum;
import com.engine.core.interceptor.Command;
import com.google.common.collect.Maps;

import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import weaver.general.Util;

/**
 * 按项目类型、支持时段 workfor、日期类型 rqlx 筛选考勤项目；按分钟范围时只留 fzxx~fzsx 含 time 的项目
 */
public abstract class AttendanceItemCmd implements Command<Map<String, Object>> {

    private final Map<String, Object> params;

    private final AttendanceItemTypeEnum itemType;

    /**
     * When true, an item also needs time to fall within its fzxx and fzsx bounds, both inclusive.
     */
    private final boolean byMinutes;

    protected AttendanceItemCmd(Map<String, Object> params, AttendanceItemTypeEnum itemType, boolean byMinutes) {
        this.params = params;
        this.itemType = itemType;
        this.byMinutes = byMinutes;
    }

    @Override
    public Map<String, Object> execute() {
        List<Map<String, Object>> attendanceItems = (List<Map<String, Object>>) params.get("attendanceItems");
        String workfor = Util.null2String(params.get("workfor"));
        String rqlx = Util.null2String(params.get("rqlx"));
        // time is parsed before any filtering, so it must be a numeric string even when byMinutes
        // is false.
        int time = Integer.parseInt(Util.null2String(params.get("time")));

        List<Map<String, Object>> resultList = attendanceItems.stream().filter(e -> {
            String zysd = Util.null2String(e.get("zysd"));   //支持时段
            String fzxx = Util.null2String(e.get("fzxx"));   //分钟下限
            String fzsx = Util.null2String(e.get("fzsx"));   //分钟上限
            // zysd and bddrqlx are matched by substring: zysd '0,3' accepts workfor 0 or 3, and an
            // empty workfor or rqlx is contained in every string. An empty fzxx or fzsx leaves
            // that side open, so fzxx 31 with an empty fzsx accepts time 500.
            return itemType.getKey().equals(Util.null2String(e.get("xmlx")))
                    && (zysd.contains(workfor) || WorkForTimeEnum.ALL_TIME.getKey().equals(zysd))
                    && Util.null2String(e.get("bddrqlx")).contains(rqlx)
                    && (!byMinutes || (("".equals(fzxx) || time >= Integer.parseInt(fzxx)) && ("".equals(fzsx) || time <= Integer.parseInt(fzsx))));
        }).collect(Collectors.toList());

        Map<String, Object> resultMap = Maps.newHashMap();
        resultMap.put("attendanceItems", resultList);
        return resultMap;
    }
}
