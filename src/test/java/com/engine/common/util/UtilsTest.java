/*
 * Unit tests of two Utils helpers. The first, getNearestClockInTime, sorts punches around a target
 * time into an equal, a last-before and a first-after punch. The second, getItemduration, converts
 * a duration into an item's unit and rounds up to whole steps of the accounting amount.
 */
package com.engine.common.util;

import com.engine.attendance.enums.AccountingUnitEnum;
import com.engine.attendance.enums.ClockPointEnum;
import com.google.common.collect.Lists;
import com.google.common.collect.Maps;

import java.util.Map;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

public class UtilsTest {

    private static Map<String, Object> punch(String date, String time) {
        Map<String, Object> punch = Maps.newHashMap();
        punch.put("signdate", date);
        punch.put("signtime", time);
        return punch;
    }

    @Test
    public void nearestPunchIsTheEqualTheLastBeforeAndTheFirstAfter() {
        Map<String, Object> before = punch("2026-12-16", "08:50:00");
        Map<String, Object> equal = punch("2026-12-16", "09:00:00");
        Map<String, Object> after = punch("2026-12-16", "09:10:00");
        // The list is unordered and mixes in punches on other days and a later 09:40 punch, so
        // 08:50 and 09:10 must be picked as the closest on each side. assertSame requires the
        // list's own map instances back.
        Map<String, Map<String, Object>> nearest = Utils.getNearestClockInTime("2026-12-16 09:00", Lists.newArrayList(
                punch("2026-12-17", "08:00:00"), after, before, punch("2026-12-15", "09:30:00"), equal, punch("2026-12-16", "09:40:00")));
        assertSame(equal, nearest.get(ClockPointEnum.EQUAL.getKey()));
        assertSame(before, nearest.get(ClockPointEnum.BEFORE.getKey()));
        assertSame(after, nearest.get(ClockPointEnum.AFTER.getKey()));

        // With only a later punch the map holds just the AFTER key, with no BEFORE or EQUAL keys.
        assertEquals(Lists.newArrayList(ClockPointEnum.AFTER.getKey()),
                Lists.newArrayList(Utils.getNearestClockInTime("2026-12-16 08:00", Lists.newArrayList(after)).keySet()));
        // An empty punch list gives an empty map.
        assertTrue(Utils.getNearestClockInTime("2026-12-16 08:00", Lists.newArrayList()).isEmpty());
    }

    @Test
    public void itemDurationIsConvertedToTheItemUnitAndABegunStepCountsWhole() {
        // A delta of 0 demands exact values. 61 minutes is about 1.017 hours, which starts a third
        // half-hour step, so it counts as 1.5.
        assertEquals(45, Utils.getItemduration(1, AccountingUnitEnum.MINUTES.getKey(), 45, AccountingUnitEnum.MINUTES), 0);
        assertEquals(1.5, Utils.getItemduration(0.5, AccountingUnitEnum.HOUR.getKey(), 61, AccountingUnitEnum.MINUTES), 0);
        // 一天按 8 小时计
        assertEquals(0.25, Utils.getItemduration(0.25, AccountingUnitEnum.DAY.getKey(), 120, AccountingUnitEnum.MINUTES), 0);
        // 121 minutes is just over 2 hours, a quarter of an 8-hour day, so a second 0.25 step
        // begins and gives 0.5.
        assertEquals(0.5, Utils.getItemduration(0.25, AccountingUnitEnum.DAY.getKey(), 121, AccountingUnitEnum.MINUTES), 0);
        // 1 hour is 60 minutes, more than one 45-minute step, so two steps give 90.
        assertEquals(90, Utils.getItemduration(45, AccountingUnitEnum.MINUTES.getKey(), 1, AccountingUnitEnum.HOUR), 0);
        // 先去掉浮点误差：1.1 小时按 0.1 计仍为 1.1；核算量来自 float 时也一样
        assertEquals(1.1, Utils.getItemduration(0.1, AccountingUnitEnum.HOUR.getKey(), 66, AccountingUnitEnum.MINUTES), 0);
        // 66 / 60 / 0.1 is just above 11 in doubles, and 0.7f widens to about 0.69999999, making 7
        // / 0.7 just above 10. A plain ceiling would give 1.2 and 7.7 instead of 1.1 and 7.
        assertEquals(7, Utils.getItemduration(0.7f, AccountingUnitEnum.HOUR.getKey(), 420, AccountingUnitEnum.MINUTES), 0);
    }
}
