/*
 * Checks that SchedulingResultsServiceImpl.queryDataTable returns only the uf_pbjg rows of one
 * person and schedule type within a date range, sorted by date and paged. The dates helper fills
 * the query parameters and reduces the returned rows to their comma-joined bcrq values.
 */
package com.engine.attendance.component.persongroup.service.impl;

import com.engine.common.util.DbTools;
import com.google.common.collect.Maps;

import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.junit.Test;

import static org.junit.Assert.assertEquals;

public class SchedulingResultsServiceImplTest {

    private static String dates(String startDate, String endDate, int current, int pageSize) {
        Map<String, Object> params = Maps.newHashMap();
        params.put("tableName", "uf_pbjg");
        params.put("pbdx", "1");
        params.put("pblx", "0");
        params.put("startDate", startDate);
        params.put("endDate", endDate);
        params.put("current", String.valueOf(current));
        params.put("pageSize", pageSize);
        List<Map<String, Object>> data = (List<Map<String, Object>>) new SchedulingResultsServiceImpl().queryDataTable(params).get("data");
        return data.stream().map(e -> e.get("bcrq").toString()).collect(Collectors.joining(","));
    }

    @Test
    public void scheduleOfOnePersonAndTypeWithinTheDatesInDateOrderAndPages() {
        DbTools.update("truncate uf_pbjg");
        String sql = "insert into uf_pbjg (pbdx,pblx,bcrq,bcxx) values (?,?,?,'1')";
        // Dates are inserted out of order, so a date-ordered result cannot come from insert order
        // alone.
        for (String date : new String[]{"2026-03-05", "2026-03-01", "2026-03-03", "2026-03-02", "2026-03-04"}) {
            DbTools.update(sql, "1", "0", date);
        }
        // These rows for another person and another schedule type on 2026-03-03 must not appear.
        DbTools.update(sql, "2", "0", "2026-03-03");
        DbTools.update(sql, "1", "1", "2026-03-03");

        // Both ends of the range are inclusive.
        assertEquals("2026-03-02,2026-03-03,2026-03-04", dates("2026-03-02", "2026-03-04", 1, 10));
        // Page 2 of size 2 over 03-01 to 03-05 skips the first two dates and returns the third and
        // fourth.
        assertEquals("2026-03-03,2026-03-04", dates("2026-03-01", "2026-03-05", 2, 2));
    }
}
