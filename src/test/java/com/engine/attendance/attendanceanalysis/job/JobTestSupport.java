/*
 * Builds the shared fixture for attendance-analysis job tests. Before each test it empties every
 * table involved, then inserts employee USER and attendance plan 1, which lists that employee. It
 * also adds the late, early-leave, absence and planned-overtime items and links them to plan 1.
 * Subclasses then add shifts, schedule days and punches through the helpers, call run to execute
 * the job once, and read the stored outcome with result or column. Each helper that adds rows goes
 * through insert, which turns alternating column names and values into one parameterised insert.
 */
package com.engine.attendance.attendanceanalysis.job;

import com.engine.attendance.enums.AccountingUnitEnum;
import com.engine.attendance.enums.AttendanceItemTypeEnum;
import com.engine.attendance.enums.ClassSegmentTypeEnum;
import com.engine.attendance.enums.SystemItemEnum;
import com.engine.attendance.enums.WorkForTimeEnum;
import com.engine.common.util.DateUtil;
import com.engine.common.util.DbTools;
import com.google.common.collect.Lists;
import com.google.common.collect.ObjectArrays;

import java.math.BigDecimal;
import java.util.List;
import java.util.Map;

import org.junit.Before;

import weaver.interfaces.schedule.CronJobRunner;

/**
 * 任务测试的数据：人员 1 的考勤方案含迟到、早退、旷工、计划加班项目；结果读回为 "xm1 xm2=sc2 ..."
 */
public abstract class JobTestSupport {

    /**
     * One and two days before today, evaluated once when the class loads.
     */
    static final String D1 = DateUtil.getCurrentDateMinusDay(1);
    static final String D2 = DateUtil.getCurrentDateMinusDay(2);
    static final String USER = "1";
    static final String MODE = "7";
    static final String WORK = ClassSegmentTypeEnum.WORK_TIME.getKey();
    static final String WORK_DAY = SystemItemEnum.WORK_DAY.getKey();
    static final String MISSING = SystemItemEnum.MISSING_CLOCK_IN.getKey();
    static final String ALL = WorkForTimeEnum.ALL_TIME.getKey();
    /**
     * Ids of the plan's four items in uf_jcl_kq_kqxm; result prints these ids, so assertions are
     * built from them.
     */
    static final String LATE = "11", EARLY = "12", ABSENT = "13", OVERTIME = "14";

    @Before
    public void prepareData() {
        // The result table uf_jcl_kq_cqjg is truncated too, so result and column only see rows
        // written by the current test's run.
        DbTools.update("truncate hrmresource, hrmschedulesign, uf_pbjg, uf_jcl_kq_bcxx, uf_jcl_kq_bcxx_dt1, uf_jcl_kq_rlmx, uf_jcl_kq_jbjh_dt1," +
                " uf_jcl_kq_qjjl, uf_jcl_kq_qjjl_dt1, uf_jcl_kq_ccjl, uf_jcl_kq_ccjl_dt1, uf_jcl_kq_kqxm, uf_jcl_kq_kqfa, uf_jcl_kq_kqfa_dt1, uf_jcl_kq_cqjg");
        insert("hrmresource", "id", USER, "subcompanyid1", "10", "departmentid", "20", "jobtitle", "30");
        // syry holds a comma-separated list in which USER is the second entry.
        insert("uf_jcl_kq_kqfa", "id", "1", "syry", "5," + USER);
        // 迟到 1~30 分钟按分钟计，早退 1~60 分钟按半小时计，旷工按半天计
        item(LATE, AttendanceItemTypeEnum.BE_LATE, ALL, "hsl", "1", "hsdw", AccountingUnitEnum.MINUTES.getKey(), "fzxx", "1", "fzsx", "30");
        item(EARLY, AttendanceItemTypeEnum.LEAVE_EARLY, ALL, "hsl", "0.5", "hsdw", AccountingUnitEnum.HOUR.getKey(), "fzxx", "1", "fzsx", "60");
        item(ABSENT, AttendanceItemTypeEnum.ABSENTEEISM, ALL, "hsl", "0.5", "hsdw", AccountingUnitEnum.DAY.getKey());
        // 计划加班上下班都要打卡，迟到超过 10 分钟才记
        item(OVERTIME, AttendanceItemTypeEnum.WORK_OVERTIME, WorkForTimeEnum.PLAN_WORK_OVERTIME.getKey(), "hsl", "1",
                "hsdw", AccountingUnitEnum.HOUR.getKey(), "ksjbbxydk", "1", "jsjbbxydk", "1", "tqdkyxfzs", "30", "thdkyxfzs", "30", "jbwdhlfzs", "10");
    }

    /**
     * columnValues alternates name and value, so its length must be even or columnValues[i + 1]
     * throws. For example, insert("t", "a", 1, "b", 2) runs "insert into t (a,b) values (?,?)"
     * with 1 and 2 bound. Table and column names are concatenated into the SQL; only values are
     * bound.
     */
    static void insert(String table, Object... columnValues) {
        StringBuilder columns = new StringBuilder();
        StringBuilder marks = new StringBuilder();
        List<Object> values = Lists.newArrayList();
        for (int i = 0; i < columnValues.length; i += 2) {
            columns.append(i == 0 ? "" : ",").append(columnValues[i]);
            marks.append(i == 0 ? "?" : ",?");
            values.add(columnValues[i + 1]);
        }
        DbTools.update("insert into " + table + " (" + columns + ") values (" + marks + ")", values.toArray());
    }

    /**
     * 方案中的考勤项目，适用所有日期类型
     */
    static void item(String id, AttendanceItemTypeEnum type, String zysd, Object... columnValues) {
        // The fixed columns come first, so repeating id, xmlx, zysd or bddrqlx in columnValues
        // would name a column twice in the insert.
        insert("uf_jcl_kq_kqxm", ObjectArrays.concat(new Object[]{"id", id, "xmlx", type.getKey(), "zysd", zysd, "bddrqlx", "0,1,2,3,4"}, columnValues, Object.class));
        // This detail row is what puts the item in plan 1; deleting it, as some tests do, leaves
        // the item defined but outside the plan.
        insert("uf_jcl_kq_kqfa_dt1", "mainid", "1", "kqxm", id);
    }

    /**
     * 班次，班段为 "班段类型 开始 结束"；工作时段上下班都要打卡，提前 90 分钟、推后 60 分钟内有效
     */
    static void shift(String id, String sfkt, String... segments) {
        insert("uf_jcl_kq_bcxx", "id", id, "edsc", "8", "sfdx", "0", "sfkt", sfkt);
        for (String segment : segments) {
            // A segment is split on single spaces, so WORK + " 09:00 18:00" gives the type,
            // "09:00" and "18:00"; fewer than three parts makes s[2] throw.
            String[] s = segment.split(" ");
            // Only WORK segments need punches at start and end; any other type, such as a rest
            // period, gets 0 for both.
            String dk = WORK.equals(s[0]) ? "1" : "0";
            insert("uf_jcl_kq_bcxx_dt1", "mainid", id, "bdlx", s[0], "kssj", s[1], "jssj", s[2], "ksdk", dk, "jsdk", dk, "tqdkfzs", "90", "thdkfzs", "60");
        }
    }

    static void schedule(String date, String shiftId, String rqlx) {
        // Each call adds its own row, so scheduling one date twice leaves two rows for that day.
        insert("uf_pbjg", "pbdx", USER, "pblx", "0", "bcrq", date, "bcxx", shiftId, "rqlx", rqlx, "sfxx", "0", "pbgl", "1");
    }

    static void punch(String date, String... times) {
        for (String time : times) {
            // Times are given as HH:mm and stored with ":00" seconds, so "09:10" becomes
            // "09:10:00"; each time is a separate row.
            insert("hrmschedulesign", "userid", USER, "signdate", date, "signtime", time + ":00", "isincom", "1");
        }
    }

    /**
     * 同调度器：按类名创建任务，经 setter 传入 modeId，执行一次
     */
    static void run() throws Exception {
        // Returns only after the job's execute() has run in this thread, so results can be read
        // right away.
        CronJobRunner.main(new String[]{AttendanceAnalysisJob.class.getName(), "modeId=" + MODE});
    }

    static String column(String date, String column) {
        // The looked-up value is cast to String, so the column must come back as text.
        return (String) DbTools.getSqlToMap("select " + column + " from uf_jcl_kq_cqjg where ygid=? and rq=?", USER, date).get(column);
    }

    /**
     * 出勤结果的考勤项目，没有时长的项目不带 "="；没有结果时为 null
     */
    static String result(String date) {
        List<Map<String, Object>> rows = DbTools.getSqlToList("select * from uf_jcl_kq_cqjg where ygid=? and rq=?", USER, date);
        if (rows.isEmpty()) {
            return null;
        }
        Map<String, Object> row = rows.get(0);
        // A "rows:N " prefix appears only when more than one row exists, so a duplicate result
        // makes the assertion fail. xm1 is printed without a duration, or as an empty string when
        // null.
        StringBuilder items = new StringBuilder(rows.size() > 1 ? "rows:" + rows.size() + " " : "").append(row.get("xm1") == null ? "" : row.get("xm1"));
        // Slots xm2 to xm8 are scanned in order, and empty slots are skipped without a
        // placeholder.
        for (int i = 2; i <= 8; i++) {
            if (row.get("xm" + i) != null) {
                items.append(' ').append(row.get("xm" + i));
                if (row.get("sc" + i) != null) {
                    // Durations are normalised through BigDecimal, so "1.00" prints 1, "0.50"
                    // prints 0.5, and "10.0" prints 10 rather than 1E+1.
                    items.append('=').append(new BigDecimal((String) row.get("sc" + i)).stripTrailingZeros().toPlainString());
                }
            }
        }
        return items.toString();
    }
}
