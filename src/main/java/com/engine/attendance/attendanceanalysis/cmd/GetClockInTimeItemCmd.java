/*
 * Gathers the punch records to analyse for one date. It takes the list stored under that date in
 * clockInTimeCollect. If any of the date's scheduling rows has sfkt equal to CHECKED's key, it
 * also appends the list stored under the next date. The combined list is returned under
 * resultList.
 */
package com.engine.attendance.attendanceanalysis.cmd;

import com.engine.attendance.enums.CheckBoxEnum;
import com.engine.common.util.DateUtil;
import com.engine.core.interceptor.Command;
import com.google.common.collect.Lists;
import com.google.common.collect.Maps;

import java.util.List;
import java.util.Map;

import weaver.general.Util;

/**
 * 分析日期 date 的打卡记录；当天有跨天班段时也取第二天的打卡，resultList 不为 null
 */
public class GetClockInTimeItemCmd implements Command<Map<String, Object>> {

    private final Map<String, Object> params;

    public GetClockInTimeItemCmd(Map<String, Object> params) {
        this.params = params;
    }

    @Override
    public Map<String, Object> execute() {
        String date = Util.null2String(params.get("date"));
        // Both collections must be present in params: if either is null, the getOrDefault call
        // below throws NullPointerException.
        Map<String, List<Map<String, Object>>> clockInTimeCollect = (Map<String, List<Map<String, Object>>>) params.get("clockInTimeCollect");
        Map<String, List<Map<String, Object>>> schedulingResultCollect = (Map<String, List<Map<String, Object>>>) params.get("schedulingResultCollect");

        // A new list is built, so appending next-day records never changes the list held in
        // clockInTimeCollect; a date with no records starts empty.
        List<Map<String, Object>> resultList = Lists.newArrayList(clockInTimeCollect.getOrDefault(date, Lists.newArrayList()));
        List<Map<String, Object>> scheduleResult = schedulingResultCollect.getOrDefault(date, Lists.newArrayList());
        // 是否跨天
        if (scheduleResult.stream().anyMatch(e -> CheckBoxEnum.CHECKED.getKey().equals(Util.null2String(e.get("sfkt"))))) {
            // Next-day records are placed after the day's own, so if each stored list is in time
            // order, the combined list is too.
            resultList.addAll(clockInTimeCollect.getOrDefault(DateUtil.AfterDay(date, 1), Lists.newArrayList()));
        }
        Map<String, Object> resultMap = Maps.newHashMap();
        resultMap.put("resultList", resultList);
        return resultMap;
    }
}
