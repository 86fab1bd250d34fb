/*
 * Checks the AttendanceItemCmd filter through its subclasses, against four fixed items that differ
 * in type, supported period, date type and minute bounds. Each case builds params from a minute
 * count, a date type and a period, then runs one command. It compares the comma-joined keys of the
 * kept items, so the expected string also fixes their order.
 */
package com.engine.attendance.attendanceanalysis.cmd.item;

import com.engine.attendance.enums.AttendanceItemTypeEnum;
import com.engine.attendance.enums.DateTypeEnum;
import com.engine.attendance.enums.WorkForTimeEnum;
import com.google.common.collect.Lists;
import com.google.common.collect.Maps;

import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.junit.Test;

import static org.junit.Assert.assertEquals;

public class AttendanceItemCmdTest {

    /**
     * Item 1 is lateness for periods 0 or 3 on date types 0 or 1, within 1 to 30 minutes. Item 2
     * is lateness for all periods on date type 2, from 31 minutes with no upper bound. Item 3 is
     * absenteeism for period 0 on date type 0. Item 4 is leave for period 1 with no bounds.
     */
    private final List<Map<String, Object>> attendanceItems = Lists.newArrayList(
            item("1", AttendanceItemTypeEnum.BE_LATE, "0,3", "0,1", "1", "30"),
            item("2", AttendanceItemTypeEnum.BE_LATE, WorkForTimeEnum.ALL_TIME.getKey(), "2", "31", ""),
            item("3", AttendanceItemTypeEnum.ABSENTEEISM, "0", "0", "1", "30"),
            item("4", AttendanceItemTypeEnum.VACATION, "1", "0", "", ""));

    private static Map<String, Object> item(String key, AttendanceItemTypeEnum type, String zysd, String bddrqlx, String fzxx, String fzsx) {
        Map<String, Object> item = Maps.newHashMap();
        item.put("key", key);
        item.put("xmlx", type.getKey());
        item.put("zysd", zysd);
        item.put("bddrqlx", bddrqlx);
        item.put("fzxx", fzxx);
        item.put("fzsx", fzsx);
        return item;
    }

    private Map<String, Object> params(int time, DateTypeEnum rqlx, WorkForTimeEnum workfor) {
        Map<String, Object> params = Maps.newHashMap();
        params.put("attendanceItems", attendanceItems);
        params.put("time", time);
        params.put("rqlx", rqlx.getKey());
        params.put("workfor", workfor.getKey());
        return params;
    }

    /**
     * An empty result joins to "", which is what the cases expecting no match compare against.
     */
    private static String keys(Map<String, Object> result) {
        return ((List<Map<String, Object>>) result.get("attendanceItems")).stream().map(e -> e.get("key").toString()).collect(Collectors.joining(","));
    }

    @Test
    public void itemsMatchTypeWorkforDateTypeAndForLatenessTheMinuteRange() {
        // 30 is item 1's inclusive upper bound, and CHANGECLASS and PLAN_WORK_OVERTIME supply the
        // '1' and '3' found in its lists.
        assertEquals("1", keys(new BeLateItemCmd(params(30, DateTypeEnum.CHANGECLASS, WorkForTimeEnum.PLAN_WORK_OVERTIME)).execute()));
        // Work day fits item 1's date types, but period '1' is not in '0,3', and item 2 needs date
        // type 2, so nothing is kept.
        assertEquals("", keys(new BeLateItemCmd(params(10, DateTypeEnum.WORK_DAY, WorkForTimeEnum.DELAY_TO_WORK_OVERTIME)).execute()));
        // 31 minutes exceeds item 1's bound of 30, and item 2 applies only to date type 2.
        assertEquals("", keys(new BeLateItemCmd(params(31, DateTypeEnum.WORK_DAY, WorkForTimeEnum.WORK_TIME)).execute()));
        // 所有时段，上限为空
        assertEquals("2", keys(new BeLateItemCmd(params(500, DateTypeEnum.HOLIDAY, WorkForTimeEnum.EARLY_TO_WORK_OVERTIME)).execute()));
        // 旷工不看分钟范围
        assertEquals("3", keys(new AbsenteeismItemCmd(params(500, DateTypeEnum.WORK_DAY, WorkForTimeEnum.WORK_TIME)).execute()));
        // Item 3 applies only to date type 0, so a holiday keeps nothing even though minutes are
        // not checked.
        assertEquals("", keys(new AbsenteeismItemCmd(params(5, DateTypeEnum.HOLIDAY, WorkForTimeEnum.WORK_TIME)).execute()));
        // Leave ignores minute bounds, and item 4 lists period 1 and date type 0.
        assertEquals("4", keys(new VacationItemCmd(params(5, DateTypeEnum.WORK_DAY, WorkForTimeEnum.DELAY_TO_WORK_OVERTIME)).execute()));
    }
}
