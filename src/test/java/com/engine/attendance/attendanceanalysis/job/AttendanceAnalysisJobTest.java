/*
 * Runs the attendance analysis job end to end over database tables. Each test sets up shifts,
 * schedules, calendar rows, overtime plans and punches, runs the job, and compares what is
 * recorded for a date. Expected results are item keys separated by spaces, with '=' and a duration
 * where one is recorded. Two tests instead call getSchedulingInFormation through overtimeSegment
 * to check the planned-overtime settings a date receives.
 */
package com.engine.attendance.attendanceanalysis.job;

import com.engine.attendance.attendanceanalysis.service.impl.UtilServiceImpl;
import com.engine.attendance.enums.AttendanceItemTypeEnum;
import com.engine.attendance.enums.DateTypeEnum;
import com.engine.attendance.enums.SystemItemEnum;
import com.engine.attendance.enums.WorkForTimeEnum;
import com.engine.common.util.DateUtil;
import com.engine.common.util.DbTools;
import com.engine.common.util.ServiceUtil;
import com.google.common.collect.Maps;

import java.util.Map;

import org.junit.Test;

import static org.junit.Assert.assertEquals;

/**
 * 考勤分析任务：排班、打卡、计划加班、跨天班次、重复执行
 */
public class AttendanceAnalysisJobTest extends JobTestSupport {

    /**
     * Date-type key for work days, kept apart from the WORK_DAY value the assertions expect in
     * results.
     */
    private static final String WORKING_DAY = DateTypeEnum.WORK_DAY.getKey();

    @Test
    public void dayWithoutScheduleGetsTheNoScheduleRowAndLosesItsItems() throws Exception {
        shift("1", "0", WORK + " 09:00 18:00");
        schedule(D1, "1", WORKING_DAY);
        // 三天前的打卡只用来让任务分析此人
        punch(DateUtil.getCurrentDateMinusDay(3), "09:00");
        run();
        // With a punch-requiring schedule and no punch dated D1, the first run records the
        // work-day item plus MISSING with value 1.
        assertEquals(WORK_DAY + " " + MISSING + "=1", result(D1));

        // 排班取消后再分析：清空考勤项目；前天从未排班：新增不带班次的一行
        DbTools.update("delete from uf_pbjg");
        run();
        assertEquals("", result(D1));
        assertEquals("", result(D2));
        // As in UpdateAttendanceResultsCmd's insert, bm is filled from the person's departmentid
        // and bc is never set.
        assertEquals("20", column(D2, "bm"));
        assertEquals(null, column(D2, "bc"));
    }

    @Test
    public void scheduleNeedingPunchesWithNoneIsMissingAllDay() throws Exception {
        shift("1", "0", WORK + " 09:00 18:00");
        schedule(D1, "1", WORKING_DAY);
        // The only punch is dated D2, so the scheduled D1 has none of its own.
        punch(D2, "09:00");
        run();
        assertEquals(WORK_DAY + " " + MISSING + "=1", result(D1));
    }

    @Test
    public void punchesWithinTheAllowedMinutesRecordOnlyTheDayType() throws Exception {
        shift("1", "0", WORK + " 09:00 18:00");
        schedule(D1, "1", WORKING_DAY);
        // Punching five minutes before 09:00 and five after 18:00 records no lateness or early
        // leave, only the date-type item, and cqzt 0.
        punch(D1, "08:55", "18:05");
        run();
        assertEquals(WORK_DAY, result(D1));
        assertEquals("0", column(D1, "cqzt"));
    }

    @Test
    public void lateAndEarlyAreConvertedAndLongLatenessIsAbsenteeism() throws Exception {
        shift("1", "0", WORK + " 09:00 18:00");
        schedule(D1, "1", WORKING_DAY);
        schedule(D2, "1", WORKING_DAY);
        // The same shift serves both dates, so the results differ only because of the punch times.
        punch(D1, "09:10", "17:30");
        punch(D2, "09:45", "18:00");
        run();
        // 迟到 10 分钟；早退 30 分钟按半小时计
        assertEquals(WORK_DAY + " " + LATE + "=10 " + EARLY + "=0.5", result(D1));
        // 迟到 45 分钟超出迟到范围：旷工半天
        assertEquals(WORK_DAY + " " + ABSENT + "=0.5", result(D2));
    }

    @Test
    public void missingPointAndAPunchSharedByTwoPointsGoesToTheNearer() throws Exception {
        shift("1", "0", WORK + " 09:00 18:00");
        shift("2", "0", WORK + " 09:00 12:00", WORK + " 13:00 18:00");
        schedule(D1, "1", WORKING_DAY);
        schedule(D2, "2", WORKING_DAY);
        // With only the 18:00 punch, D1's start point has no punch and is counted as missing.
        punch(D1, "18:00");
        punch(D2, "08:55", "11:55", "18:00");
        run();
        assertEquals(WORK_DAY + " " + MISSING + "=1", result(D1));
        // 11:55 离 12:00 下班更近：记早退，13:00 上班缺卡
        assertEquals(WORK_DAY + " " + EARLY + "=0.5 " + MISSING + "=1", result(D2));
    }

    @Test
    public void overtimePlanJoinsItsOwnDayOnly() throws Exception {
        shift("1", "0", WORK + " 09:00 18:00");
        schedule(D1, "1", WORKING_DAY);
        schedule(D2, "1", DateTypeEnum.HOLIDAY.getKey());
        insert("uf_jcl_kq_rlmx", "rl", "1", "rq", D1, "rqlx", WORKING_DAY);
        // The plan covers D1 only; D2, scheduled as a holiday with normal punches, ends with just
        // the holiday item.
        insert("uf_jcl_kq_jbjh_dt1", "jbry", USER, "ksrq", D1, "kssj", "19:00", "jsrq", D1, "jssj", "21:00", "jbsc", "2");
        punch(D1, "08:55", "18:02", "19:20", "21:00");
        punch(D2, "08:55", "18:05");
        run();
        // 加班晚到 20 分钟，超过加班项目的 10 分钟：按加班项目的单位记为 1 小时
        assertEquals(WORK_DAY + " " + LATE + "=1", result(D1));
        assertEquals(SystemItemEnum.HOLIDAY.getKey(), result(D2));
    }

    @Test
    public void overtimePlanAcrossNewYearTakesTheNextYearsCalendar() {
        shift("1", "0", WORK + " 09:00 18:00");
        schedule("2027-01-01", "1", DateTypeEnum.HOLIDAY.getKey());
        insert("uf_jcl_kq_rlmx", "rl", "1", "rq", "2026-12-31", "rqlx", WORKING_DAY);
        insert("uf_jcl_kq_rlmx", "rl", "1", "rq", "2027-01-01", "rqlx", DateTypeEnum.HOLIDAY.getKey());
        insert("uf_jcl_kq_jbjh_dt1", "jbry", USER, "ksrq", "2027-01-01", "kssj", "19:00", "jsrq", "2027-01-01", "jssj", "21:00", "jbsc", "2");
        // The window crosses a year boundary, and the later date's overtime segment must read ksdk
        // 1 with 30 advance minutes.
        assertEquals("1 30", overtimeSegment("2026-12-30", "2027-01-01", "2027-01-01"));
    }

    @Test
    public void eachDaysOvertimeTakesTheItemOfItsOwnDateType() {
        String restDay = DateTypeEnum.PUBLIC_RESTDAY.getKey();
        shift("1", "0", WORK + " 09:00 18:00");
        // 计划加班项目只适用工作日；另一项只适用休息日，提前 45 分钟内有效
        item("18", AttendanceItemTypeEnum.WORK_OVERTIME, WorkForTimeEnum.PLAN_WORK_OVERTIME.getKey(), "ksjbbxydk", "1", "jsjbbxydk", "1", "tqdkyxfzs", "45", "thdkyxfzs", "30");
        DbTools.update("update uf_jcl_kq_kqxm set bddrqlx=? where id=?", WORKING_DAY, OVERTIME);
        DbTools.update("update uf_jcl_kq_kqxm set bddrqlx=? where id=?", restDay, "18");
        // Each date gets a matching schedule, calendar row and overtime plan, so only its date
        // type differs.
        String[][] days = {{"2026-12-08", WORKING_DAY}, {"2026-12-09", restDay}};
        for (String[] day : days) {
            schedule(day[0], "1", day[1]);
            insert("uf_jcl_kq_rlmx", "rl", "1", "rq", day[0], "rqlx", day[1]);
            insert("uf_jcl_kq_jbjh_dt1", "jbry", USER, "ksrq", day[0], "kssj", "19:00", "jsrq", day[0], "jssj", "21:00", "jbsc", "2");
        }
        // The work day yields '1 30'; the rest day yields '1 45', which is item 18's tqdkyxfzs.
        assertEquals("1 30", overtimeSegment("2026-12-08", "2026-12-09", "2026-12-08"));
        assertEquals("1 45", overtimeSegment("2026-12-08", "2026-12-09", "2026-12-09"));
    }

    @Test
    public void overtimePlanWithoutAShiftIsAnalysedAlone() throws Exception {
        String restDay = DateTypeEnum.PUBLIC_RESTDAY.getKey();
        shift("1", "0", WORK + " 09:00 18:00");
        // 昨天休息；前天没有排班，也不在日历中
        insert("uf_pbjg", "pbdx", USER, "pblx", "0", "bcrq", D1, "bcxx", "1", "rqlx", restDay, "sfxx", "1", "pbgl", "1");
        insert("uf_jcl_kq_rlmx", "rl", "1", "rq", D1, "rqlx", restDay);
        for (String date : new String[]{D1, D2}) {
            insert("uf_jcl_kq_jbjh_dt1", "jbry", USER, "ksrq", date, "kssj", "19:00", "jsrq", date, "jssj", "21:00", "jbsc", "2");
        }
        punch(D1, "19:20", "21:00");
        run();
        assertEquals(LATE + "=1", result(D1).trim());
        // 没有日期类型时不取加班项目，加班不需打卡
        assertEquals("", result(D2));
    }

    @Test
    public void overtimeBeyondEveryLateAndEarlyItemWithoutAbsenteeismRecordsNothing() throws Exception {
        // Absenteeism is removed from the plan and jbzzhlfzs is set to 5 on the overtime item
        // before the overtime punches are analysed.
        DbTools.update("delete from uf_jcl_kq_kqfa_dt1 where kqxm=?", ABSENT);
        DbTools.update("update uf_jcl_kq_kqxm set jbzzhlfzs=? where id=?", "5", OVERTIME);
        shift("1", "0", WORK + " 09:00 18:00");
        schedule(D1, "1", WORKING_DAY);
        insert("uf_jcl_kq_rlmx", "rl", "1", "rq", D1, "rqlx", WORKING_DAY);
        insert("uf_jcl_kq_jbjh_dt1", "jbry", USER, "ksrq", D1, "kssj", "19:00", "jsrq", D1, "jssj", "21:00", "jbsc", "2");
        // 加班迟到 40 分钟、早走 70 分钟，超出迟到、早退项目的范围
        punch(D1, "08:55", "18:02", "19:40", "19:50");
        run();
        assertEquals(WORK_DAY, result(D1));
    }

    /**
     * 按窗口取排班信息，返回该日计划加班班段的 "上班打卡 提前分钟数"
     */
    private static String overtimeSegment(String startDate, String endDate, String date) {
        Map<String, Object> params = Maps.newHashMap();
        params.put("tableName", "uf_pbjg");
        params.put("startDate", startDate);
        params.put("endDate", endDate);
        params.put("pblx", "0");
        params.put("pbdx", USER);
        params.put("current", "1");
        params.put("pageSize", 10);
        // get(date) gives null for a date outside the map, and get(1) throws
        // IndexOutOfBoundsException when that date has fewer than two entries.
        Map<String, Object> segment = ServiceUtil.getService(UtilServiceImpl.class).getSchedulingInFormation(params).get(date).get(1);
        // ksdk and tqdkfzs are joined with one space, matching expected strings such as '1 30'.
        return segment.get("ksdk") + " " + segment.get("tqdkfzs");
    }

    @Test
    public void shiftCrossingMidnightTakesItsEndPunchFromTheNextDay() throws Exception {
        shift("4", "1", WORK + " 22:00 06:00");
        schedule(D2, "4", WORKING_DAY);
        // The end punch at 06:05 is dated D1 rather than D2; both punches fall within the allowed
        // minutes, so only the work-day item remains.
        punch(D2, "21:50");
        punch(D1, "06:05");
        run();
        assertEquals(WORK_DAY, result(D2));
    }

    @Test
    public void secondRunUpdatesTheRowWithModeIdAsFormModeId() throws Exception {
        shift("1", "0", WORK + " 09:00 18:00");
        schedule(D1, "1", WORKING_DAY);
        punch(D1, "09:10", "18:00");
        run();
        assertEquals(WORK_DAY + " " + LATE + "=10", result(D1));
        // An earlier punch at 08:50 is added, along with a half-day leave of item 15, before the
        // same date is analysed again.
        punch(D1, "08:50");
        // 半天假只记项目、不带时长：不留上次迟到的时长
        item("15", AttendanceItemTypeEnum.VACATION, ALL, "hsl", "1");
        insert("uf_jcl_kq_qjjl", "id", "1", "qjry", USER, "jqlx", "15");
        insert("uf_jcl_kq_qjjl_dt1", "mainid", "1", "ksrq", D1, "jsrq", D1, "btj", "1");
        run();
        assertEquals(WORK_DAY + " 15", result(D1));
        assertEquals("0", column(D1, "cqzt"));
        // The second run rewrites the existing row, which holds MODE in formmodeid.
        assertEquals(MODE, column(D1, "formmodeid"));
    }
}
