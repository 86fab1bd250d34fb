/*
 * Analyses one person's attendance for yesterday and then the day before, and stores one result
 * per day. attendanceAnalysis loads the person's punches, attendance items and schedule once, then
 * calls analysis for each day with that day's punches and schedule rows. analysis adds leave and
 * business-trip segments that require punches to the schedule segments that need punching. It
 * stops early on a full-day leave or trip, or when punches are missing, and otherwise pairs each
 * required punch point with an actual punch through getClockInPoint. Matched points then pass
 * through UpdateAttendanceResultWrapper steps in a fixed order before one recordItem call stores
 * the day.
 */
package com.engine.attendance.attendanceanalysis.wrapper;

import com.engine.attendance.attendanceanalysis.service.ForgetClockInService;
import com.engine.attendance.attendanceanalysis.service.UtilService;
import com.engine.attendance.attendanceanalysis.service.impl.ForgetClockInServiceImpl;
import com.engine.attendance.attendanceanalysis.service.impl.UtilServiceImpl;
import com.engine.attendance.attendanceplan.service.AttendancePlanService;
import com.engine.attendance.attendanceplan.service.impl.AttendancePlanServiceImpl;
import com.engine.attendance.enums.CheckBoxEnum;
import com.engine.attendance.enums.ClassSegmentTypeEnum;
import com.engine.attendance.enums.ClockPointEnum;
import com.engine.common.util.DateUtil;
import com.engine.common.util.DbTools;
import com.engine.common.util.ServiceUtil;
import com.engine.common.util.Utils;
import com.engine.core.impl.Service;
import com.google.common.collect.Lists;
import com.google.common.collect.Maps;

import java.time.ZoneOffset;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import weaver.general.Util;

/**
 * 考勤分析
 */
public class AttendanceAnalysisWrapper extends Service {

    private static final Logger log = LoggerFactory.getLogger(AttendanceAnalysisWrapper.class);

    /**
     * Each collaborator is resolved once per wrapper instance through ServiceUtil and shared by
     * every call; attendancePlanService supplies the person's attendance items.
     */
    private AttendancePlanService attendancePlanService = ServiceUtil.getService(AttendancePlanServiceImpl.class);

    /**
     * utilService returns schedules that this code looks up by date string, picks one day's
     * punches out of all punches, and stores the final day result through recordItem.
     */
    private UtilService utilService = ServiceUtil.getService(UtilServiceImpl.class);

    private ForgetClockInService forgetClockInService = ServiceUtil.getService(ForgetClockInServiceImpl.class);

    /**
     * Holds the per-category recording steps that analysis chains; each step reads the output of
     * the one before it, so the calling order in analysis matters.
     */
    private UpdateAttendanceResultWrapper updateAttendanceResultWrapper = ServiceUtil.getService(UpdateAttendanceResultWrapper.class);

    /**
     * dataList holds this person's punch rows, each carrying a signdate. Dates come from DateUtil
     * relative to the current day, so the same call on different days analyses different dates.
     * The schedule window starts three days back and ends yesterday, so the rows fetched cover
     * both analysed days.
     */
    public void attendanceAnalysis(String userId, List<Map<String, Object>> dataList, String modeId) {
        log.info("***********analysis userId:{} start***********", userId);
        log.info("clockInTimeDate : [{}]", dataList);
        // 取前三天的日期
        String beforeThreeDayDate = DateUtil.getCurrentDateMinusDay(3);
        // 取前天的日期
        String beforeTwoDayDate = DateUtil.getCurrentDateMinusDay(2);
        // 取昨天的日期
        String beforeOneDayDate = DateUtil.getCurrentDateMinusDay(1);

        // 打卡时间集合按日期归类
        Map<String, List<Map<String, Object>>> collect =
                dataList.stream().collect(Collectors.groupingBy(e -> Util.null2String(e.get("signdate"))));

        // 获取考勤项，参数格式对照接口
        Map<String, Object> paramMap = Maps.newHashMap();
        paramMap.put("startDate", "");
        paramMap.put("endDate", "");
        // 人员id
        paramMap.put("resourceId", userId);
        paramMap.put("modeId", "204");
        // The attendance items are read from the data entry of the response and reused unchanged
        // for both analysed days.
        Map<String, Object> dataMap = attendancePlanService.getAttendanceItemsByPerson(paramMap);
        List<Map<String, Object>> attendanceItems = (List<Map<String, Object>>) dataMap.get("data");

        // The schedule query spans three days back through yesterday; the result map is keyed by
        // date string, and a date with no entry yields null.
        Map<String, Object> classesParamMap = Maps.newHashMap();
        // 动态表表名
        classesParamMap.put("tableName", "uf_pbjg");
        classesParamMap.put("startDate", beforeThreeDayDate);
        classesParamMap.put("endDate", beforeOneDayDate);
        // 排班类型，0:日期维度排班，1 按星期维度排班
        classesParamMap.put("pblx", "0");
        // 排班对象传人员id
        classesParamMap.put("pbdx", userId);
        classesParamMap.put("current", "1");
        classesParamMap.put("pageSize", 10);
        classesParamMap.put("recurrence", 1);

        //获取排班结果
        Map<String, List<Map<String, Object>>> schedulingResultsMap =
                utilService.getSchedulingInFormation(classesParamMap);

        // Rows for this person whose ksrq falls inside the same three-day window and whose jbcx is
        // 0 or null, grouped by ksrq.
        String sql = "select jbry,ksrq,kssj,jsrq,jssj,jbsc from uf_jcl_kq_jbjh_dt1 where jbry=? and ksrq>=? and ksrq<=? and (jbcx=0 or jbcx is null)";
        Map<String, List<Map<String, Object>>> overtimePlanMap = DbTools.getSqlToList(sql, userId, beforeThreeDayDate, beforeOneDayDate)
                .stream().collect(Collectors.groupingBy(e -> Util.null2String(e.get("ksrq"))));

        Map<String, Object> forgetClockInParam = Maps.newHashMap();
        forgetClockInParam.put("classInfo", schedulingResultsMap.get(beforeOneDayDate));
        forgetClockInParam.put("userId", schedulingResultsMap.get(beforeOneDayDate));

        // One parameter map serves both getClockInTime calls: it carries every day's punches and
        // the full schedule map, and only the date entry changes before the second call.
        Map<String, Object> getClockTimeParam = Maps.newHashMap();
        getClockTimeParam.put("date", beforeOneDayDate);
        getClockTimeParam.put("clockInTimeCollect", collect);
        getClockTimeParam.put("schedulingResultCollect", schedulingResultsMap);
        log.info("getClockTimeParam : [{}]", getClockTimeParam);
        List<Map<String, Object>> beforeOneDayClockInTimeList = utilService.getClockInTime(getClockTimeParam);
        log.info("beforeOneDayClockInTimeList : [{}]", beforeOneDayClockInTimeList);
        // A null schedule for yesterday sends analysis down its no-schedule branch, which records
        // the day without reading punches.
        analysis(userId, beforeOneDayDate, beforeOneDayClockInTimeList, schedulingResultsMap.get(beforeOneDayDate), attendanceItems, modeId);

        // Overwrites only the date in the shared map; the punch and schedule entries set above
        // stay as they are.
        getClockTimeParam.put("date", beforeTwoDayDate);
        List<Map<String, Object>> beforeTwoDayClockInTimeList = utilService.getClockInTime(getClockTimeParam);
        log.info("beforeTwoDayClockInTimeList : [{}]", beforeTwoDayClockInTimeList);
        analysis(userId, beforeTwoDayDate, beforeTwoDayClockInTimeList, schedulingResultsMap.get(beforeTwoDayDate), attendanceItems, modeId);
    }


    /**
     * Writes one result for the day through either recordItem or recordNoClass. recordParam
     * collects what recordItem needs; its cqzt and recordData entries are filled by whichever
     * branch ends the method, and the method returns right after each recordItem call.
     */
    public void analysis(String userId, String analysisDate, List<Map<String, Object>> clockInTimeList,
                         List<Map<String, Object>> scheduleResult, List<Map<String, Object>> attendanceItems, String modeId) {
        Map<String, Object> recordParam = Maps.newHashMap();
        recordParam.put("userId", userId);
        recordParam.put("analysisDate", analysisDate);
        recordParam.put("classInfo", scheduleResult);
        recordParam.put("modeId", modeId);
        // A null or empty schedule skips every step below; otherwise the first schedule row
        // supplies the day's rqlx and the class fields copied into leave and trip segments.
        if (scheduleResult != null && scheduleResult.size() != 0) {
            recordParam.put("rqlx", scheduleResult.get(0).get("rqlx"));
            // 去除不需要打卡的时间段
            List<Map<String, Object>> needClockInSchedule = scheduleResult.stream().filter(e -> {
                // Keeps a segment if either its ksdk or its jsdk flag is checked; segments with
                // both unchecked are never matched against punches. Leave and trip segments are
                // appended to this list below.
                return CheckBoxEnum.CHECKED.getKey().equals(e.get("ksdk")) || CheckBoxEnum.CHECKED.getKey().equals(e.get("jsdk"));
            }).collect(Collectors.toList());
            // 请假、出差 时间段
            String sql = "select a.qjry,a.jqlx,a.cxjqj,b.ksrq,b.kssj,b.jsrq,b.jssj,b.qjsc,b.qtj,b.btj from uf_jcl_kq_qjjl a left join uf_jcl_kq_qjjl_dt1 b on a.id = b.mainid where a.qjry=? and b.ksrq=? and (b.cxqj=0 or b.cxqj is null)";
            // Leave detail rows for this person that start on analysisDate and whose cxqj is 0 or
            // null.
            List<Map<String, Object>> askForLeaveList = DbTools.getSqlToList(sql, userId, analysisDate);
            log.info("askForLeaveList :{}", askForLeaveList);
            // 请假时间段详细信息
            Map<String, Map<String, Object>> askForLeaveItems = Maps.newHashMap();

            // 查出出差记录
            sql = "select b.ccr,a.cclx,a.ccsd,b.ksrq,b.jsrq,b.kssj,b.jssj,b.ccsc,b.qtcc,b.btcc,b.cxcc from uf_jcl_kq_ccjl a left join uf_jcl_kq_ccjl_dt1 b on a.id = b.mainid where b.ccr=? and b.ksrq=? and (b.cxcc=0 or b.cxcc is null)";
            // Business-trip detail rows use the same filter: ccr is the person, ksrq is
            // analysisDate, and cxcc is 0 or null.
            List<Map<String, Object>> evectionList = DbTools.getSqlToList(sql, userId, analysisDate);
            log.info("evectionList :{}", evectionList);
            // 出差时间段详细信息
            Map<String, Map<String, Object>> evectionItems = Maps.newHashMap();

            // sql is reassigned here to the attendance-item lookup by id, and both loops below run
            // this query: leave rows pass jqlx and trip rows pass cclx.
            sql = "select hsl,hsdw,lgsbxydk,tqlghlfzs,fgsbxydk,thfghlfzs,tybcndbjlhbjs,zdycbcndfgzsd,zdycrqqjndxxb from uf_jcl_kq_kqxm where id=?";
            // Each leave row has its item settings looked up once and kept in askForLeaveItems by
            // jqlx for recordAskForLeave; a repeated jqlx overwrites the same entry.
            for (Map<String, Object> askForLeaveData : askForLeaveList) {
                // 请假明细详细信息
                Map<String, Object> askForLeaveItem = DbTools.getSqlToMap(sql, askForLeaveData.get("jqlx"));
                // 勾选全天后，当天只记录该请假项目
                if (CheckBoxEnum.CHECKED.getKey().equals(askForLeaveData.get("qtj"))) {
                    // A full-day leave ends the whole analysis: only this item is recorded, with
                    // the item's hsl as its duration and cqzt checked, and later leave rows, all
                    // trip rows and all punch matching are skipped.
                    List<Map<String, Object>> resultList = Lists.newArrayList();
                    Map<String, Object> resultMap = Maps.newHashMap();
                    resultMap.put("item", askForLeaveData.get("jqlx"));
                    resultMap.put("itemduration", askForLeaveItem.get("hsl"));
                    resultList.add(resultMap);
                    recordParam.put("cqzt", CheckBoxEnum.CHECKED.getKey());
                    recordParam.put("recordData", resultList);
                    utilService.recordItem(recordParam);
                    return;
                }
                askForLeaveItems.put(askForLeaveData.get("jqlx").toString(), askForLeaveItem);
                // 以排班结果映射
                Map<String, Object> askForLeaveMap = new HashMap<String, Object>() {
                    {
                        // The synthetic segment borrows bcxx, bcsdxx and edsc from the first
                        // schedule row so later steps can treat it like a regular segment, but it
                        // takes its times from the leave row and is tagged with the leave bdlx.
                        put("bcxx", scheduleResult.get(0).get("bcxx"));
                        put("bcsdxx", scheduleResult.get(0).get("bcsdxx"));
                        put("edsc", scheduleResult.get(0).get("edsc"));
                        put("bdlx", ClassSegmentTypeEnum.ASK_FOR_LEAVE.getKey());
                        put("dtkssj", askForLeaveData.get("kssj"));
                        put("dtjssj", askForLeaveData.get("jssj"));
                        put("ksdk", askForLeaveItem.get("fgsbxydk"));
                        put("jsdk", askForLeaveItem.get("lgsbxydk"));
                        // Fixed 60-minute windows: getClockInPoint accepts a start punch up to 60
                        // minutes before dtkssj and an end punch up to 60 minutes after dtjssj for
                        // this segment.
                        put("tqdkfzs", "60");
                        put("thdkfzs", "60");
                        put("sfdx", "1");
                        put("zddxfz", askForLeaveItem.get("tqlghlfzs"));
                        put("dxhs", askForLeaveItem.get("thfghlfzs"));
                    }
                };
                // The segment joins the punch list only when the leave row has both times and the
                // item demands a punch at either end; otherwise the leave is handled by
                // recordAskForLeave alone.
                if (!"".equals(Util.null2String(askForLeaveData.get("kssj"))) &&
                        !"".equals(Util.null2String(askForLeaveData.get("jssj")))
                        && (CheckBoxEnum.CHECKED.getKey().equals(askForLeaveItem.get("lgsbxydk")) ||
                        CheckBoxEnum.CHECKED.getKey().equals(askForLeaveItem.get("fgsbxydk")))) {
                    // 勾选了考勤要点打卡
                    needClockInSchedule.add(askForLeaveMap);
                }
            }
            // Mirrors the leave loop for business trips: a checked qtcc records only that trip
            // item and returns, otherwise the item settings are stored by cclx and a trip-tagged
            // segment is added under the same conditions.
            for (Map<String, Object> evectionData : evectionList) {
                // 出差明细详细信息
                Map<String, Object> evectionItem = DbTools.getSqlToMap(sql, evectionData.get("cclx"));
                // 勾选全天后，当天只记录该出差项目
                if (CheckBoxEnum.CHECKED.getKey().equals(evectionData.get("qtcc"))) {
                    List<Map<String, Object>> resultList = Lists.newArrayList();
                    Map<String, Object> resultMap = Maps.newHashMap();
                    resultMap.put("item", evectionData.get("cclx"));
                    resultMap.put("itemduration", evectionItem.get("hsl"));
                    resultList.add(resultMap);
                    recordParam.put("cqzt", CheckBoxEnum.CHECKED.getKey());
                    recordParam.put("recordData", resultList);
                    utilService.recordItem(recordParam);
                    return;
                }
                evectionItems.put(evectionData.get("cclx").toString(), evectionItem);
                // 以排班结果映射
                Map<String, Object> evectionMap = new HashMap<String, Object>() {
                    {
                        put("bcxx", scheduleResult.get(0).get("bcxx"));
                        put("bcsdxx", scheduleResult.get(0).get("bcsdxx"));
                        put("edsc", scheduleResult.get(0).get("edsc"));
                        put("bdlx", ClassSegmentTypeEnum.EVECTION.getKey());
                        put("dtkssj", evectionData.get("kssj"));
                        put("dtjssj", evectionData.get("jssj"));
                        put("ksdk", evectionItem.get("fgsbxydk"));
                        put("jsdk", evectionItem.get("lgsbxydk"));
                        // Same fixed 60-minute tolerance as leave segments.
                        put("tqdkfzs", "60");
                        put("thdkfzs", "60");
                        put("sfdx", "1");
                        put("zddxfz", evectionItem.get("tqlghlfzs"));
                        put("dxhs", evectionItem.get("thfghlfzs"));
                    }
                };

                if (!"".equals(Util.null2String(evectionData.get("kssj"))) &&
                        !"".equals(Util.null2String(evectionData.get("jssj")))
                        && (CheckBoxEnum.CHECKED.getKey().equals(evectionItem.get("lgsbxydk")) ||
                        CheckBoxEnum.CHECKED.getKey().equals(evectionItem.get("fgsbxydk")))) {
                    // 勾选了考勤要点打卡
                    needClockInSchedule.add(evectionMap);
                }
            }
            // 需要打卡但没有打卡记录，全天请假、出差已在上面记录
            if (((clockInTimeList == null || clockInTimeList.size() == 0) && needClockInSchedule.size() > 0)) {
                // 无打卡记录
                recordParam.put("cqzt", CheckBoxEnum.UNCHECKED.getKey());
                // No punches at all while at least one segment needs one: the whole day is
                // recorded from forgetClockInAllDays with cqzt unchecked. If no segment needs a
                // punch the method continues, getClockInPoint yields an empty list, and the
                // recording steps run with it.
                recordParam.put("recordData", forgetClockInService.forgetClockInAllDays());
                utilService.recordItem(recordParam);
                return;
            }
            // 排班的各个时间段按上下班时间先后排序
            needClockInSchedule = needClockInSchedule.stream().
                    sorted(Comparator.comparing(e -> DateUtil.getTime(analysisDate + " " + e.get("dtkssj")).toInstant(ZoneOffset.of("+8")).toEpochMilli())).collect(Collectors.toList());

            // 获取实际打卡上下班时间点
            List<Map<String, Map<String, Object>>> clockInTimeData = getClockInPoint(analysisDate, needClockInSchedule, clockInTimeList);

            // One mutable map is passed to every recording step, so keys added after one step are
            // visible to the next; abnormalClockInList is replaced after each step with that
            // step's output.
            Map<String, Object> recordAbnormalParam = Maps.newHashMap();

            recordAbnormalParam.put("clockInTimeList", clockInTimeData);
            recordAbnormalParam.put("attendanceItems", attendanceItems);
            recordAbnormalParam.put("scheduleResult", scheduleResult);
            recordAbnormalParam.put("needClockInSchedule", needClockInSchedule);
            recordAbnormalParam.put("analysisDate", analysisDate);
            recordAbnormalParam.put("userId", userId);
            recordAbnormalParam.put("rqlx", scheduleResult.get(0).get("rqlx"));
            recordAbnormalParam.put("modeId", modeId);
            log.info("recordAbnormalParam clockInTimeList:{},attendanceItems size :{},scheduleResult :{},analysisDate:[{}],userId:[{}],rqlx:[{}],modeId:[{}]", clockInTimeData, attendanceItems.size(), scheduleResult, analysisDate, userId, scheduleResult.get(0).get("rqlx"), modeId);
            //  处理打卡缺卡
            List<Map<String, Object>> abnormalClockInList = updateAttendanceResultWrapper.recordAbnormalClockIn(recordAbnormalParam);
            //  处理加班
            updateAttendanceResultWrapper.recordWorkOverTime(recordAbnormalParam);

            // recordAskForLeave receives the abnormal list from recordAbnormalClockIn and returns
            // its own resultList plus an updated abnormal list, which becomes the input of
            // recordEvection.
            recordAbnormalParam.put("askForLeaveList", askForLeaveList);
            recordAbnormalParam.put("askForLeaveItems", askForLeaveItems);
            recordAbnormalParam.put("abnormalClockInList", abnormalClockInList);
            //  处理请假数据
            Map<String, Object> vacationMap = updateAttendanceResultWrapper.recordAskForLeave(recordAbnormalParam);
            abnormalClockInList = (List<Map<String, Object>>) vacationMap.get("abnormalClockInList");
            List<Map<String, Object>> vacationList = (List<Map<String, Object>>) vacationMap.get("resultList");

            recordAbnormalParam.put("evectionList", evectionList);
            recordAbnormalParam.put("evectionItems", evectionItems);
            recordAbnormalParam.put("abnormalClockInList", abnormalClockInList);
            //  处理出差数据
            Map<String, Object> recordEvection = updateAttendanceResultWrapper.recordEvection(recordAbnormalParam);
            abnormalClockInList = (List<Map<String, Object>>) recordEvection.get("abnormalClockInList");
            List<Map<String, Object>> evectionResultList = (List<Map<String, Object>>) recordEvection.get("resultList");

            // The day's data is leave results, then trip results, then whatever abnormal entries
            // remain after both steps.
            List<Map<String, Object>> recordData = Lists.newArrayList();
            recordData.addAll(vacationList);
            recordData.addAll(evectionResultList);
            recordData.addAll(abnormalClockInList);
            recordParam.put("recordData", recordData);
            log.info("recordParam : {}", recordParam);

            // cqzt is checked when any abnormal entry remains and unchecked otherwise.
            if (abnormalClockInList.size() > 0) {
                recordParam.put("cqzt", CheckBoxEnum.CHECKED.getKey());
            } else {
                recordParam.put("cqzt", CheckBoxEnum.UNCHECKED.getKey());
            }
            utilService.recordItem(recordParam);
        } else {
            Map<String, Object> params = Maps.newHashMap();
            params.put("userId", userId);
            params.put("analysisDate", analysisDate);
            params.put("modeId", modeId);
            // With no schedule rows, only the person, date and modeId are passed on, so leave,
            // trip and punch data for the day are not read.
            updateAttendanceResultWrapper.recordNoClass(params);
        }
    }

    /**
     * 获取实际打卡点
     */
    public List<Map<String, Map<String, Object>>> getClockInPoint(String analysisDate,
                                                                  List<Map<String, Object>> needClockInSchedule,
                                                                  List<Map<String, Object>> clockInTimeList) {
        // Holds one single-entry map per required punch point, in segment order with a segment's
        // start point before its end point. The key is planned datetime|START or END key|match
        // type and the value is the matched punch record. Callers pass segments sorted by dtkssj,
        // and the adjacency pass at the end relies on that order.
        List<Map<String, Map<String, Object>>> clockInTimeData = Lists.newArrayList();
        for (Map<String, Object> needClockIn : needClockInSchedule) {
            if (CheckBoxEnum.CHECKED.getKey().equals(needClockIn.get("ksdk"))) {
                // 应上班时间
                String dtkssj = analysisDate + " " + needClockIn.get("dtkssj");
                String dtjssj = analysisDate + " " + needClockIn.get("dtjssj");
                // Both times are prefixed with analysisDate; when the start is later than the end,
                // as in a 22:00 to 06:00 segment, the end moves to the next day so the segment
                // spans midnight.
                if (DateUtil.getTime(dtkssj).compareTo(DateUtil.getTime(dtjssj)) > 0) {
                    dtjssj = DateUtil.AfterDay(analysisDate, 1) + " " + needClockIn.get("dtjssj");
                }
                // 应上班前打卡分钟数
                int tqdkfzs = Integer.valueOf(Util.null2String(needClockIn.get("tqdkfzs")));

                // 找最近的一条打卡记录, 上班卡的情况
                Map<String, Map<String, Object>> ksdkNearestClockInTime = Utils.getNearestClockInTime(dtkssj, clockInTimeList);
                // Start matching tries EQUAL, then BEFORE, then AFTER, and keeps the first that
                // qualifies; timeType stays EMPTY if none does. tqdkfzs must be numeric text, or
                // Integer.valueOf throws NumberFormatException.
                String timeType = ClockPointEnum.EMPTY.getKey();
                Map<String, Map<String, Object>> clockInTimeMap = Maps.newHashMap();
                // 上班卡和应上班时间相等
                if (ksdkNearestClockInTime.get(ClockPointEnum.EQUAL.getKey()) != null) {
                    timeType = ClockPointEnum.EQUAL.getKey();
                }
                // 应上班卡在设置时间范围内，则划分为此次打卡
                if (ClockPointEnum.EMPTY.getKey().equals(timeType) &&
                        ksdkNearestClockInTime.get(ClockPointEnum.BEFORE.getKey()) != null) {
                    String clockInTime = ksdkNearestClockInTime.get(ClockPointEnum.BEFORE.getKey()).get("signdate") + " " +
                            ksdkNearestClockInTime.get(ClockPointEnum.BEFORE.getKey()).get("signtime");
                    // An earlier punch counts only from dtkssj minus tqdkfzs onward: with dtkssj
                    // 09:00 and tqdkfzs 60, a nearest earlier punch at 08:10 qualifies and one at
                    // 07:50 does not.
                    if (DateUtil.getTime(clockInTime).compareTo(DateUtil.getTime(DateUtil.beforeMinutes(dtkssj, tqdkfzs))) >= 0) {
                        timeType = ClockPointEnum.BEFORE.getKey();
                    }
                }
                // 取后面一次的时间时划分到此次的卡
                if (ClockPointEnum.EMPTY.getKey().equals(timeType) &&
                        ksdkNearestClockInTime.get(ClockPointEnum.AFTER.getKey()) != null) {
                    String clockInTime = ksdkNearestClockInTime.get(ClockPointEnum.AFTER.getKey()).get("signdate") + " " +
                            ksdkNearestClockInTime.get(ClockPointEnum.AFTER.getKey()).get("signtime");
                    // A later punch counts only if it is strictly before the segment end: for a
                    // 09:00 to 12:00 segment a 09:05 punch matches the start, but a punch at or
                    // after 12:00 does not.
                    if (DateUtil.getTime(clockInTime).compareTo(DateUtil.getTime(dtjssj)) < 0) {
                        timeType = ClockPointEnum.AFTER.getKey();
                    }
                }
                // The value is the nearest-record entry under the chosen type; the key keeps the
                // planned time so the adjacency pass can find the midpoint between points.
                clockInTimeMap.put(dtkssj + "|" + ClockPointEnum.START.getKey() + "|" + timeType, ksdkNearestClockInTime.get(timeType));
                clockInTimeData.add(clockInTimeMap);
            }
            // The end point repeats the same steps around dtjssj but reverses the preference:
            // EQUAL, then a later punch within thdkfzs minutes, then an earlier punch that is
            // still after the segment start.
            if (CheckBoxEnum.CHECKED.getKey().equals(needClockIn.get("jsdk"))) {
                // 应上班时间
                String dtkssj = analysisDate + " " + needClockIn.get("dtkssj");
                String dtjssj = analysisDate + " " + needClockIn.get("dtjssj");
                // 应下班后打卡分钟数
                int thdkfzs = Integer.valueOf(Util.null2String(needClockIn.get("thdkfzs")));
                if (DateUtil.getTime(dtkssj).compareTo(DateUtil.getTime(dtjssj)) > 0) {
                    dtjssj = DateUtil.AfterDay(analysisDate, 1) + " " + needClockIn.get("dtjssj");
                }

                // 找最近的一条打卡记录, 下班卡的情况
                Map<String, Map<String, Object>> jsdkNearestClockInTime = Utils.getNearestClockInTime(dtjssj, clockInTimeList);
                String timeType = ClockPointEnum.EMPTY.getKey();
                Map<String, Map<String, Object>> clockInTimeMap = Maps.newHashMap();
                // 下班卡和应下班时间相等
                if (jsdkNearestClockInTime.get(ClockPointEnum.EQUAL.getKey()) != null) {
                    timeType = ClockPointEnum.EQUAL.getKey();
                }

                // 下班卡在设置时间范围内，则划分为此次打卡
                if (ClockPointEnum.EMPTY.getKey().equals(timeType) &&
                        jsdkNearestClockInTime.get(ClockPointEnum.AFTER.getKey()) != null) {
                    String clockInTime = jsdkNearestClockInTime.get(ClockPointEnum.AFTER.getKey()).get("signdate") + " " +
                            jsdkNearestClockInTime.get(ClockPointEnum.AFTER.getKey()).get("signtime");
                    // With dtjssj 18:00 and thdkfzs 60, a later punch at 18:40 qualifies and one
                    // at 19:10 does not.
                    if (DateUtil.getTime(clockInTime).compareTo(DateUtil.getTime(DateUtil.AfterMinutes(dtjssj, thdkfzs))) <= 0) {
                        timeType = ClockPointEnum.AFTER.getKey();
                    }
                }
                // 如果没有则取前面一次的时间划分到此次的卡
                if (ClockPointEnum.EMPTY.getKey().equals(timeType) &&
                        jsdkNearestClockInTime.get(ClockPointEnum.BEFORE.getKey()) != null) {
                    String clockInTime = jsdkNearestClockInTime.get(ClockPointEnum.BEFORE.getKey()).get("signdate") + " " +
                            jsdkNearestClockInTime.get(ClockPointEnum.BEFORE.getKey()).get("signtime");
                    // An earlier punch must be strictly after dtkssj, so in a 09:00 to 18:00
                    // segment a 17:30 punch counts as an early end punch.
                    if (DateUtil.getTime(clockInTime).compareTo(DateUtil.getTime(dtkssj)) > 0) {
                        timeType = ClockPointEnum.BEFORE.getKey();
                    }
                }

                // The key uses dtjssj, which carries the next day's date for segments crossing
                // midnight.
                clockInTimeMap.put(dtjssj + "|" + ClockPointEnum.END.getKey() + "|" + timeType, jsdkNearestClockInTime.get(timeType));
                clockInTimeData.add(clockInTimeMap);
            }
        }
        // Neighbouring points can claim the same punch, for example the end of a morning segment
        // and the start of an afternoon one; this pass leaves it with only one of them.
        if (clockInTimeData.size() > 1) {
            // 相邻两个打卡点取到同一条打卡记录时，按两点的中间时间划分归属
            for (int i = 0; i < clockInTimeData.size() - 1; i++) {
                Map<String, Map<String, Object>> beforeClockInTimeData = clockInTimeData.get(i);
                Map<String, Map<String, Object>> afterClockInTimeData = clockInTimeData.get(i + 1);
                Map<String, Object> beforeClockInTimeMap = null;
                String beforeClockInTime = "";
                String afterClockInTime = "";
                Map<String, Object> afterClockInTimeMap = null;
                // Each point map has exactly one entry, so these loops just read its key and
                // value.
                for (Map.Entry<String, Map<String, Object>> beforeEntry : beforeClockInTimeData.entrySet()) {
                    beforeClockInTimeMap = beforeEntry.getValue();
                    beforeClockInTime = beforeEntry.getKey();
                }
                for (Map.Entry<String, Map<String, Object>> afterEntry : afterClockInTimeData.entrySet()) {
                    afterClockInTimeMap = afterEntry.getValue();
                    afterClockInTime = afterEntry.getKey();
                }
                // The comparison is by reference, so a pair is resolved only when both points hold
                // the very same record object; a null earlier value is skipped.
                if (beforeClockInTimeMap == null || beforeClockInTimeMap != afterClockInTimeMap) {
                    continue;
                }
                // Planned datetimes come from the first part of each key.
                String beforeTime = beforeClockInTime.split("\\|")[0];
                String afterTime = afterClockInTime.split("\\|")[0];
                // 取中间值
                long betWeenMinutes = DateUtil.getBetWeenMinutes(beforeTime, afterTime);
                // Points at 12:00 and 13:00 are 60 minutes apart, so middleTime is 12:30. A shared
                // punch at 12:20 stays with the earlier point and the later point's value becomes
                // null, while a punch at 12:40 stays with the later point.
                String middleTime = DateUtil.AfterMinutes(beforeTime, betWeenMinutes / 2);
                String signdateTime = beforeClockInTimeMap.get("signdate") + " " + beforeClockInTimeMap.get("signtime");
                if (DateUtil.getTime(signdateTime).compareTo(DateUtil.getTime(middleTime)) <= 0) {
                    // Only the value is nulled; the key, including its match type, stays
                    // unchanged.
                    afterClockInTimeData.put(afterClockInTime, null);
                } else if (DateUtil.getTime(signdateTime).compareTo(DateUtil.getTime(middleTime)) > 0) {
                    beforeClockInTimeData.put(beforeClockInTime, null);
                }
            }
        }
        // Pairs are checked left to right, so a record shared by three consecutive points is
        // settled pair by pair, each step seeing the nulls set by the step before.
        return clockInTimeData;
    }
}
