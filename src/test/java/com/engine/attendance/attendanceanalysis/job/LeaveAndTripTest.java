/*
 * Each test runs twice through the Parameterized runner, once writing leave records and once trip
 * records. The inherited fixture runs first. prepareItems then adds three items of the chosen type
 * to plan 1 beside the base items, plus shift 1, a single 09:00–18:00 work segment. Each test then
 * schedules USER, adds punches and records, runs the job once and compares the printed result for
 * the day.
 */
package com.engine.attendance.attendanceanalysis.job;

import com.engine.attendance.enums.AccountingUnitEnum;
import com.engine.attendance.enums.AttendanceItemTypeEnum;
import com.engine.attendance.enums.ClassSegmentTypeEnum;
import com.engine.attendance.enums.DateTypeEnum;
import com.engine.common.util.DbTools;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.junit.runners.Parameterized;

import static org.junit.Assert.assertEquals;

/**
 * 请假与出差：全天、按时间、按时长、需要打卡；方案中只有本类的项目
 */
@RunWith(Parameterized.class)
public class LeaveAndTripTest extends JobTestSupport {

    /**
     * These ids follow the base items 11–14, so all seven items coexist in uf_jcl_kq_kqxm.
     */
    private static final String ITEM = "15", MERGED = "16", PUNCH = "17";

    @Parameterized.Parameters(name = "trip={0}")
    public static Object[] trip() {
        return new Object[]{false, true};
    }

    @Parameterized.Parameter
    public boolean trip;

    /**
     * Counter for record main-table ids. JUnit creates a new instance per test and the tables are
     * truncated, so ids restart at 1 in every test.
     */
    private int records;

    @Before
    public void prepareItems() {
        AttendanceItemTypeEnum type = trip ? AttendanceItemTypeEnum.BE_AWAY : AttendanceItemTypeEnum.VACATION;
        String hour = AccountingUnitEnum.HOUR.getKey();
        // 按小时计；按工作时段扣除休息；推后返岗超过 5 分钟才记
        item(ITEM, type, ALL, "hsl", "1", "hsdw", hour, "zdycbcndfgzsd", "1", "thfghlfzs", "5");
        // 按时长时合并扣减
        item(MERGED, type, ALL, "hsl", "1", "hsdw", hour, "tybcndbjlhbjs", "1");
        // 返岗上班需要打卡
        item(PUNCH, type, ALL, "hsl", "1", "hsdw", hour, "fgsbxydk", "1");
        shift("1", "0", WORK + " 09:00 18:00");
    }

    /**
     * A trip keeps the person on its detail row, a leave on its main row. Pass kssj and jssj for a
     * record by time, hours for one by duration, or allDay "1" for a whole day; the unused
     * arguments are inserted as given.
     */
    private void record(String itemId, String date, String kssj, String jssj, String hours, String allDay) {
        String id = String.valueOf(++records);
        if (trip) {
            insert("uf_jcl_kq_ccjl", "id", id, "cclx", itemId);
            insert("uf_jcl_kq_ccjl_dt1", "mainid", id, "ccr", USER, "ksrq", date, "jsrq", date, "kssj", kssj, "jssj", jssj, "ccsc", hours, "qtcc", allDay);
        } else {
            insert("uf_jcl_kq_qjjl", "id", id, "qjry", USER, "jqlx", itemId);
            insert("uf_jcl_kq_qjjl_dt1", "mainid", id, "ksrq", date, "jsrq", date, "kssj", kssj, "jssj", jssj, "qjsc", hours, "qtj", allDay);
        }
    }

    @Test
    public void allDayRecordsOnlyItsItem() throws Exception {
        schedule(D1, "1", DateTypeEnum.WORK_DAY.getKey());
        // 全天当日没有打卡，前天的打卡只用来让任务分析此人
        punch(D2, "12:00");
        record(ITEM, D1, null, null, null, "1");
        run();
        assertEquals(WORK_DAY + " " + ITEM + "=1", result(D1));
    }

    @Test
    public void byTimeLessRestAndDropsPunchesInside() throws Exception {
        shift("3", "0", WORK + " 09:00 18:00", ClassSegmentTypeEnum.REST_PERIOD.getKey() + " 12:00 13:00");
        schedule(D1, "3", DateTypeEnum.WORK_DAY.getKey());
        // The 12:20 punch falls inside the record, and the expected result has no early-leave item
        // for it.
        punch(D1, "12:20", "18:00");
        // 09:00–12:30 is 210 minutes, of which 12:00–12:30 overlaps the rest segment, leaving 180
        // minutes, which is 3 at one unit per hour.
        record(ITEM, D1, "09:00", "12:30", null, null);
        run();
        // 09:00~12:30 扣除 12:00~13:00 休息：3 小时；09:00 的迟到在时间内
        assertEquals(WORK_DAY + " " + ITEM + "=3", result(D1));
    }

    @Test
    public void byDurationOffsetsTheAbnormalMinutesSingleOrMerged() throws Exception {
        schedule(D1, "1", DateTypeEnum.WORK_DAY.getKey());
        schedule(D2, "1", DateTypeEnum.WORK_DAY.getKey());
        // Against 09:00–18:00, a 09:10 punch is 10 minutes late and 17:30 is 30 minutes early.
        // LATE counts one per minute, so an uncovered late shows as LATE=10.
        punch(D1, "09:10", "17:30");
        punch(D2, "09:10", "17:30");
        record(ITEM, D1, null, null, "1", null);
        record(MERGED, D2, null, null, "1", null);
        run();
        // 1 小时抵扣 30 分钟早退，不合并时迟到仍在；合并时再抵扣 10 分钟迟到
        assertEquals(WORK_DAY + " " + ITEM + "=1 " + LATE + "=10", result(D1));
        assertEquals(WORK_DAY + " " + MERGED + "=1", result(D2));
    }

    @Test
    public void lateAndEarlyWithNoItemOfThisKindInThePlanRecordOnlyTheItem() throws Exception {
        // Only the plan links are removed; PUNCH stays in uf_jcl_kq_kqxm. The record still books
        // as PUNCH=3 (10:00 to 13:00), with no late or early item written.
        DbTools.update("delete from uf_jcl_kq_kqfa_dt1 where kqxm in (?,?,?)", ITEM, MERGED, PUNCH);
        punchAtBothEnds();
        run();
        assertEquals(WORK_DAY + " " + PUNCH + "=3", result(D1));
    }

    @Test
    public void minutesBeyondEveryLateAndEarlyItemWithoutAbsenteeismRecordOnlyTheItem() throws Exception {
        DbTools.update("delete from uf_jcl_kq_kqfa_dt1 where kqxm=?", ABSENT);
        // Absence leaves the plan and ITEM gets tqlghlfzs 5, yet the result still holds only the
        // record's three hours of PUNCH.
        DbTools.update("update uf_jcl_kq_kqxm set tqlghlfzs=? where id=?", "5", ITEM);
        punchAtBothEnds();
        run();
        assertEquals(WORK_DAY + " " + PUNCH + "=3", result(D1));
    }

    /**
     * 昨天 10:00~13:00 的一条记录，开始、结束都要打卡；开始晚到 40 分钟，结束早走 70 分钟
     */
    private void punchAtBothEnds() {
        // PUNCH gets lgsbxydk 1 on top of the fgsbxydk 1 set in prepareItems.
        DbTools.update("update uf_jcl_kq_kqxm set lgsbxydk=? where id=?", "1", PUNCH);
        schedule(D1, "1", DateTypeEnum.WORK_DAY.getKey());
        // 10:40 against the 10:00 start is 40 minutes, beyond LATE's 1–30 range. 11:50 against the
        // 13:00 end is 70 minutes, beyond EARLY's 1–60 range.
        punch(D1, "08:55", "10:40", "11:50", "18:00");
        record(PUNCH, D1, "10:00", "13:00", null, null);
    }

    @Test
    public void punchNeededAtTheStartIsJudgedWithItsOwnItems() throws Exception {
        schedule(D1, "1", DateTypeEnum.WORK_DAY.getKey());
        // 10:30 is 30 minutes after the record's 10:00 start, inside LATE's 1–30 range, yet only
        // the record's one hour is expected.
        punch(D1, "08:55", "10:30", "18:00");
        record(PUNCH, D1, "10:00", "11:00", null, null);
        run();
        assertEquals(WORK_DAY + " " + PUNCH + "=1", result(D1));
    }
}
