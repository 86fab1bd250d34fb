/*
 * Helps attendance analysis in two ways. It finds the punch records nearest a clock point, and it
 * converts a duration into an item's accounting unit, rounded up to whole accounting steps.
 */
package com.engine.common.util;

import com.engine.attendance.enums.AccountingUnitEnum;
import com.engine.attendance.enums.ClockPointEnum;
import com.google.common.collect.Maps;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.time.LocalDateTime;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

public class Utils {

    /**
     * 离 time 最近的打卡记录：EQUAL 同一时间，BEFORE 之前最近，AFTER 之后最近，没有则无此键
     */
    public static Map<String, Map<String, Object>> getNearestClockInTime(String time, List<Map<String, Object>> clockInTimeList) {
        LocalDateTime pointTime = DateUtil.getTime(time);
        Map<String, Map<String, Object>> resultMap = Maps.newHashMap();
        LocalDateTime before = null;
        LocalDateTime after = null;
        for (Map<String, Object> clockInTime : clockInTimeList) {
            // signdate and signtime are joined with a space for DateUtil.getTime, so signtime must
            // be HH:mm or HH:mm:ss.
            LocalDateTime signTime = DateUtil.getTime(clockInTime.get("signdate") + " " + clockInTime.get("signtime"));
            if (signTime.isEqual(pointTime)) {
                // putIfAbsent keeps the first of several records at the same time. BEFORE and
                // AFTER are replaced only by a strictly closer record, so ties keep the earliest
                // in list order.
                resultMap.putIfAbsent(ClockPointEnum.EQUAL.getKey(), clockInTime);
            } else if (signTime.isBefore(pointTime) && (before == null || signTime.isAfter(before))) {
                before = signTime;
                resultMap.put(ClockPointEnum.BEFORE.getKey(), clockInTime);
            } else if (signTime.isAfter(pointTime) && (after == null || signTime.isBefore(after))) {
                after = signTime;
                resultMap.put(ClockPointEnum.AFTER.getKey(), clockInTime);
            }
        }
        return resultMap;
    }

    /**
     * 把以 unit 计的 time 折算为核算单位 hsdw，按核算量 hsl 计，不足一个核算量按一个计
     */
    public static double getItemduration(double hsl, String hsdw, int time, AccountingUnitEnum unit) {
        // An unknown hsdw falls back to unit itself, which makes the conversion ratio 1.
        AccountingUnitEnum itemUnit = Arrays.stream(AccountingUnitEnum.values()).filter(e -> e.getKey().equals(hsdw)).findFirst().orElse(unit);
        double duration = (double) time * unit.getMinutes() / itemUnit.getMinutes();
        // 先去掉浮点误差再进位
        double steps = Math.ceil(round(duration / hsl));
        return round(steps * hsl);
    }

    private static double round(double value) {
        // BigDecimal.valueOf goes through Double.toString, so 0.33335 rounds HALF_UP to 0.3334.
        return BigDecimal.valueOf(value).setScale(4, RoundingMode.HALF_UP).doubleValue();
    }
}
