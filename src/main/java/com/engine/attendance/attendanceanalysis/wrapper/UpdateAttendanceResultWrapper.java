/*
 * Turns one user's daily schedule segments, clock-in points and leave or business-trip requests
 * into attendance result entries. recordAbnormalClockIn matches each clock-in point to its
 * schedule segment and passes it to the missed-clock-in, late or early-leave service.
 * recordAskForLeave and recordEvection turn each request into a converted duration, and let the
 * matching service replace the abnormal clock-in list passed in, which is returned to the caller.
 * recordNormal picks a result item from the day type, and recordNoClass runs an update command for
 * a day without a schedule. removeRestTime is shared by the leave and trip paths to subtract rest
 * and dining segments from a time span.
 */
package com.engine.attendance.attendanceanalysis.wrapper;

import com.engine.attendance.attendanceanalysis.cmd.UpdateAttendanceResultsCmd;
import com.engine.attendance.attendanceanalysis.service.AbnormalAttendanceService;
import com.engine.attendance.attendanceanalysis.service.AskForLeaveService;
import com.engine.attendance.attendanceanalysis.service.EvectionService;
import com.engine.attendance.attendanceanalysis.service.ForgetClockInService;
import com.engine.attendance.attendanceanalysis.service.impl.AbnormalAttendanceServiceImpl;
import com.engine.attendance.attendanceanalysis.service.impl.AskForLeaveServiceImpl;
import com.engine.attendance.attendanceanalysis.service.impl.EvectionServiceImpl;
import com.engine.attendance.attendanceanalysis.service.impl.ForgetClockInServiceImpl;
import com.engine.attendance.enums.AccountingUnitEnum;
import com.engine.attendance.enums.CheckBoxEnum;
import com.engine.attendance.enums.ClassSegmentTypeEnum;
import com.engine.attendance.enums.ClockPointEnum;
import com.engine.attendance.enums.DateTypeEnum;
import com.engine.attendance.enums.SystemItemEnum;
import com.engine.common.util.DateUtil;
import com.engine.common.util.ServiceUtil;
import com.engine.common.util.Utils;
import com.engine.core.impl.Service;
import com.google.common.collect.Lists;
import com.google.common.collect.Maps;

import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import weaver.general.Util;

/**
 * Extends Service so that recordNoClass can run its command through the inherited commandExecutor.
 */
public class UpdateAttendanceResultWrapper extends Service {

    private static final Logger log = LoggerFactory.getLogger(UpdateAttendanceResultWrapper.class);

    /**
     * The four services are looked up through ServiceUtil once, when the wrapper is constructed,
     * and reused by every call.
     */
    private AbnormalAttendanceService abnormalAttendanceService = ServiceUtil.getService(AbnormalAttendanceServiceImpl.class);

    private ForgetClockInService forgetClockInService = ServiceUtil.getService(ForgetClockInServiceImpl.class);

    private AskForLeaveService askForLeaveService = ServiceUtil.getService(AskForLeaveServiceImpl.class);

    private EvectionService evectionService = ServiceUtil.getService(EvectionServiceImpl.class);


    /**
     * 记录异常打卡结果
     *
     * @param params
     * @return
     */
    public List<Map<String, Object>> recordAbnormalClockIn(Map<String, Object> params) {
        // Each element is a map whose key has the form "time|pointType|timeType", as the splits
        // below require, and whose value is the clock-in data for that point.
        List<Map<String, Map<String, Object>>> clockInTimeList = (List<Map<String, Map<String, Object>>>) params.get("clockInTimeList");
        List<Map<String, Object>> attendanceItems = (List<Map<String, Object>>) params.get("attendanceItems");
        // 打卡点取自的班段，含请假、出差班段
        List<Map<String, Object>> scheduleResult =(List<Map<String, Object>>)params.get("needClockInSchedule");
        String analysisDate = Util.null2String(params.get("analysisDate"));
        String userId = Util.null2String(params.get("userId"));

        // Indexes the segments by their dtkssj and dtjssj strings so that a clock-in point can
        // find its segment from the time part of pointTime. When several segments share a time,
        // the first in list order is used.
        Map<String,List<Map<String,Object>>> startScheduleResult = scheduleResult.stream().collect(Collectors.groupingBy(e-> e.get("dtkssj").toString()));
        Map<String,List<Map<String,Object>>> endScheduleResult = scheduleResult.stream().collect(Collectors.groupingBy(e-> e.get("dtjssj").toString()));

        List<Map<String, Object>> resultList = Lists.newArrayList();

        // At most one result entry is produced per clock-in point.
        for (Map<String, Map<String, Object>> clockInTimeMap : clockInTimeList) {
            String point = "";
            Map<String, Object> clockInTimeData = null;
            // Each map is expected to hold one entry; if it held more, only the last one iterated
            // would be used.
            for (Map.Entry<String, Map<String, Object>> entry : clockInTimeMap.entrySet()) {
                point = entry.getKey();
                clockInTimeData = entry.getValue();
            }
            //获取打卡时间点
            String pointTime = point.split("\\|")[0];
            //获取打卡点类型
            String pointType = point.split("\\|")[1];
            //获取异常打卡标识
            String timeType = point.split("\\|")[2];
            //获取排班时间点对象
            Map<String, Object> classInfo = Maps.newHashMap();
            // The part of pointTime after the space, e.g. "09:00" from "<date> 09:00", must equal
            // a segment's dtkssj or dtjssj, otherwise the lookup yields null. For a point type
            // that is neither START nor END, classInfo stays an empty map.
            if (ClockPointEnum.START.getKey().equals(pointType)) {
                classInfo = startScheduleResult.get(pointTime.split(" ")[1]).get(0);
            } else if (ClockPointEnum.END.getKey().equals(pointType)) {
                classInfo = endScheduleResult.get(pointTime.split(" ")[1]).get(0);
            }


            // A point flagged EMPTY, or one with no clock-in data, counts as a missed clock-in.
            // Only the first record the service returns is kept, tagged with its pointTime.
            if (ClockPointEnum.EMPTY.getKey().equals(timeType) || clockInTimeData == null) {
                Map<String, Object> missCardParams = Maps.newHashMap();
                missCardParams.put("classInfo", classInfo);
                missCardParams.put("clockInTimeData", clockInTimeData);
                missCardParams.put("attendanceItems", attendanceItems);
                missCardParams.put("analysisDate", analysisDate);
                missCardParams.put("userId", userId);
                log.info("missCardParams classInfo: [{}],clockInTimeData:[{}]", classInfo, clockInTimeData);
                List<Map<String, Object>> iforgetClockIn = forgetClockInService.forgetClockIn(missCardParams);
                if (iforgetClockIn.size() > 0) {
                    iforgetClockIn.get(0).put("pointTime", pointTime);
                    resultList.add(iforgetClockIn.get(0));
                }
            } else {
                // Only two combinations are checked: a START point flagged AFTER goes to beLate,
                // and an END point flagged BEFORE goes to leaveEarly. Any other pairing, such as a
                // START point flagged BEFORE, adds nothing to the result.
                if (ClockPointEnum.START.getKey().equals(pointType) && ClockPointEnum.AFTER.getKey().equals(timeType)) {
                    Map<String, Object> beLateParams = Maps.newHashMap();
                    beLateParams.put("classInfo", classInfo);
                    beLateParams.put("clockInTimeData", clockInTimeData);
                    beLateParams.put("attendanceItems", attendanceItems);
                    beLateParams.put("analysisDate", analysisDate);
                    beLateParams.put("userId", userId);
                    log.info("beLateParams classInfo: [{}],clockInTimeData:[{}]", classInfo, clockInTimeData);
                    List<Map<String, Object>> ifBeLate = abnormalAttendanceService.beLate(beLateParams);
                    if (ifBeLate.size() > 0) {
                        ifBeLate.get(0).put("pointTime", pointTime);
                        resultList.add(ifBeLate.get(0));
                    }
                } else if (ClockPointEnum.END.getKey().equals(pointType) && ClockPointEnum.BEFORE.getKey().equals(timeType)) {
                    Map<String, Object> leaveEarlyParams = Maps.newHashMap();
                    leaveEarlyParams.put("classInfo", classInfo);
                    leaveEarlyParams.put("clockInTimeData", clockInTimeData);
                    leaveEarlyParams.put("attendanceItems", attendanceItems);
                    leaveEarlyParams.put("analysisDate", analysisDate);
                    leaveEarlyParams.put("userId", userId);
                    log.info("leaveEarlyParams classInfo: [{}],clockInTimeData:[{}]", classInfo, clockInTimeData);
                    List<Map<String, Object>> ifLeaveEarly = abnormalAttendanceService.leaveEarly(leaveEarlyParams);
                    if (ifLeaveEarly.size() > 0) {
                        ifLeaveEarly.get(0).put("pointTime", pointTime);
                        resultList.add(ifLeaveEarly.get(0));
                    }
                }
            }
        }
        // The entries keep the order of clockInTimeList, skipping points for which no record was
        // returned.
        return resultList;
    }


    /**
     * 记录加班结果
     * @param params
     * @return
     */
    public boolean recordWorkOverTime(Map<String,Object> params){
        List<Map<String,Object>> attendanceItems = (List<Map<String,Object>>)params.get("attendanceItems");
        List<Map<String,Object>> scheduleResult = (List<Map<String, Object>>) params.get("scheduleResult");
        String analysisDate = Util.null2String(params.get("analysisDate"));
        String userId = Util.null2String(params.get("userId"));
        //筛选出加班的班段信息
        scheduleResult = scheduleResult.stream().filter(e->{
            String bdlx = Util.null2String(e.get("bdlx"));
            // Keeps only the segments whose bdlx is extended overtime, early overtime or an
            // overtime plan.
            if (ClassSegmentTypeEnum.EXTENDED_OVERTIME.getKey().equals(bdlx) ||
                    ClassSegmentTypeEnum.EARLY_OVERTIME.getKey().equals(bdlx) ||
                    ClassSegmentTypeEnum.OVERTIME_PLAN.getKey().equals(bdlx)){
                return true;
            }
            return false;
        }).collect(Collectors.toList());
        return false;
    }


    /*
     * 记录请假结果
     * @param params
     * @return
     */
    public Map<String,Object> recordAskForLeave(Map<String,Object> params){
        // Keyed by leave type, so every request's jqlx must have an entry here, or the reads of
        // askForLeaveItem below fail on null.
        Map<String,Map<String,Object>> askForLeaveItems = (Map<String,Map<String,Object>>)params.get("askForLeaveItems");
        String analysisDate = Util.null2String(params.get("analysisDate"));
        List<Map<String,Object>> scheduleResult = (List<Map<String, Object>>) params.get("scheduleResult");
        List<Map<String,Object>> askForLeaveList = (List<Map<String, Object>>) params.get("askForLeaveList");
        List<Map<String,Object>> abnormalClockInList = (List<Map<String, Object>>) params.get("abnormalClockInList");
        Map<String,Object> map = Maps.newHashMap();
        List<Map<String,Object>> resultList = Lists.newArrayList();

        // Each request gets its own result map, added to the list before it is filled. A request
        // that matches none of the three branches below still yields an entry holding only "item".
        for (int i = 0; i<askForLeaveList.size(); i++) {
            //每一个请假结果对象
            Map<String,Object> resultMap = Maps.newHashMap();
            resultList.add(resultMap);

            //假期类型
            resultMap.put("item",askForLeaveList.get(i).get("jqlx"));
            // Combines the date and time fields into "date time" strings. They are only used in
            // the first branch, where both time fields are present.
            String kssj = askForLeaveList.get(i).get("ksrq") + " " + askForLeaveList.get(i).get("kssj");
            String jssj = askForLeaveList.get(i).get("jsrq") + " " + askForLeaveList.get(i).get("jssj");

            String btj = Util.null2String(askForLeaveList.get(i).get("btj"));
            String qjsc = Util.null2String(askForLeaveList.get(i).get("qjsc"));

            //获取当前假期计量单位、单位换算率、折合单位、折合单位换算率
            Map<String,Object> askForLeaveItem = askForLeaveItems.get(askForLeaveList.get(i).get("jqlx"));

            //自定义请假是否根据工作时段
            String zdycbcndfgzsd = Util.null2String(askForLeaveItem.get("zdycbcndfgzsd"));
            //弹要请假扣减逻辑
            String tybcndbjlhbjs = Util.null2String(askForLeaveItem.get("tybcndbjlhbjs"));
            //换算率
            double hsl = Double.valueOf(Util.null2String(askForLeaveItem.get("hsl")));
            //折合单位
            String hsdw = Util.null2String(askForLeaveItem.get("hsdw"));

            // param is rebuilt on every iteration with the current abnormal clock-in list. Each
            // later request therefore works on the list returned for the earlier one.
            Map<String,Object> param = Maps.newHashMap();
            //当前时间的异常打卡数据
            param.put("abnormalClockInList",abnormalClockInList);


            //当请假时间为具体时间段时，计算折算时间
            double itemduration = 0;
            // Branch priority: explicit start and end times come first, then the half-day flag
            // btj, then a duration qjsc given in hours.
            if(!"".equals(Util.null2String(askForLeaveList.get(i).get("kssj")))
                    && !"".equals(Util.null2String(askForLeaveList.get(i).get("jssj")))){
                //开始时间和结束时间相差的分钟数
                int timeMinutes = DateUtil.getBetWeenMinutes(kssj,jssj);
                //判断是否根据工作时段，true：减去该段时间内的休息和用餐时间
                if(CheckBoxEnum.CHECKED.getKey().equals(zdycbcndfgzsd)){
                    // When the checkbox is set, removeRestTime recomputes the span itself and
                    // replaces the plain minute count. For example, 09:00–18:00 with a 12:00–13:00
                    // rest segment gives 480 minutes instead of 540.
                    timeMinutes = removeRestTime(kssj,jssj,scheduleResult,analysisDate);
                }
                //算折算时间
                itemduration = Utils.getItemduration(hsl,hsdw,timeMinutes,AccountingUnitEnum.MINUTES);

                // itemduration is the minutes converted with the item's rate hsl and unit hsdw by
                // Utils.getItemduration.
                resultMap.put("itemduration",itemduration);

                param.put("kssj",kssj);
                param.put("jssj",jssj);
                // The service is called only when abnormal clock-in records remain, and its result
                // replaces the list carried forward.
                if(abnormalClockInList.size() >0){
                    abnormalClockInList = askForLeaveService.askForLeaveByTime(param);
                }

            } else if(CheckBoxEnum.CHECKED.getKey().equals(btj)){
                // Half-day requests get no itemduration entry in resultMap.
                askForLeaveService.askForLeaveByHalfDay(param);
            }else if(!"".equals(qjsc)){
                //工作时段折算时间
                itemduration = Utils.getItemduration(hsl,hsdw, Double.valueOf(Double.valueOf(qjsc) * 60).intValue(), AccountingUnitEnum.MINUTES);

                resultMap.put("itemduration",itemduration);

                // The duration service receives the raw hour string and the item's tybcndbjlhbjs
                // setting, along with the current list.
                param.put("qjsc",qjsc);
                param.put("tybcndbjlhbjs",tybcndbjlhbjs);
                if(abnormalClockInList.size() >0){
                    abnormalClockInList = askForLeaveService.askForLeaveByDurationTime(param);
                }
            }
        }
        // Returns the per-request results together with the abnormal clock-in list as it stands
        // after all requests have been applied.
        map.put("resultList",resultList);
        map.put("abnormalClockInList",abnormalClockInList);
        return map;
    }

    /*
     * 记录出差结果
     * @param params
     * @return
     */
    public Map<String,Object> recordEvection(Map<String,Object> params){
        // Same flow as recordAskForLeave, but keyed by trip type cclx. The half-day flag is btcc
        // and the duration is ccsc, both still held in the local names btj and qjsc.
        Map<String,Map<String,Object>> evectionItems = (Map<String,Map<String,Object>>)params.get("evectionItems");
        List<Map<String,Object>> scheduleResult = (List<Map<String,Object>>) params.get("scheduleResult");
        String analysisDate = Util.null2String(params.get("analysisDate"));
        List<Map<String,Object>> evectionList = (List<Map<String, Object>>) params.get("evectionList");
        List<Map<String,Object>> abnormalClockInList = (List<Map<String, Object>>) params.get("abnormalClockInList");
        Map<String,Object> map = Maps.newHashMap();
        List<Map<String,Object>> resultList = Lists.newArrayList();

        for (int i = 0; i < evectionList.size(); i++) {
            //每一个出差结果对象
            Map<String,Object> resultMap = Maps.newHashMap();
            resultList.add(resultMap);

            //出差类型
            resultMap.put("item",evectionList.get(i).get("cclx"));
            String kssj = evectionList.get(i).get("ksrq") + " " + evectionList.get(i).get("kssj");
            String jssj = evectionList.get(i).get("jsrq") + " " + evectionList.get(i).get("jssj");

            String btj = Util.null2String(evectionList.get(i).get("btcc"));
            String qjsc = Util.null2String(evectionList.get(i).get("ccsc"));

            //获取当前出差计量单位、单位换算率、折合单位、折合单位换算率
            Map<String,Object> evectionItem = evectionItems.get(evectionList.get(i).get("cclx"));

            //自定义出差是否根据工作时段
            String zdycbcndfgzsd = Util.null2String(evectionItem.get("zdycbcndfgzsd"));
            //弹要出差扣减逻辑
            String tybcndbjlhbjs = Util.null2String(evectionItem.get("tybcndbjlhbjs"));
            //换算率
            double hsl = Double.valueOf(Util.null2String(evectionItem.get("hsl")));
            //折合单位
            String hsdw = Util.null2String(evectionItem.get("hsdw"));

            // Rebuilt on every iteration, so each trip request sees the abnormal clock-in list
            // left by the previous one.
            Map<String,Object> param = Maps.newHashMap();
            //当前时间的异常打卡数据
            param.put("abnormalClockInList",abnormalClockInList);


            //当出差时间为具体时间段时，计算折算时间
            double itemduration = 0;
            if(!"".equals(Util.null2String(evectionList.get(i).get("kssj")))
                    && !"".equals(Util.null2String(evectionList.get(i).get("jssj")))){
                //开始时间和结束时间相差的分钟数
                int timeMinutes = DateUtil.getBetWeenMinutes(kssj,jssj);
                //判断是否根据工作时段，true：减去该段时间内的休息和用餐时间
                if(CheckBoxEnum.CHECKED.getKey().equals(zdycbcndfgzsd)){
                    // Replaces the plain span with the span minus overlapping rest and dining
                    // segments.
                    timeMinutes = removeRestTime(kssj,jssj,scheduleResult,analysisDate);
                }
                //算折算时间
                itemduration = Utils.getItemduration(hsl,hsdw,timeMinutes,AccountingUnitEnum.MINUTES);

                resultMap.put("itemduration",itemduration);

                param.put("kssj",kssj);
                param.put("jssj",jssj);
                // The service runs only while abnormal clock-in records remain, and its result
                // becomes the list carried forward.
                if(abnormalClockInList.size() >0){
                    abnormalClockInList = evectionService.evectionByTime(param);
                }

            } else if(CheckBoxEnum.CHECKED.getKey().equals(btj)){
                // Half-day trips get no itemduration entry in resultMap.
                evectionService.evectionByHalfDay(param);
            }else if(!"".equals(qjsc)){
                //工作时段折算时间
                itemduration = Utils.getItemduration(hsl,hsdw, Double.valueOf(Double.valueOf(qjsc) * 60).intValue(), AccountingUnitEnum.MINUTES);

                resultMap.put("itemduration",itemduration);

                // The duration is passed under the key "ccsc" here, unlike the "qjsc" key used for
                // leave.
                param.put("ccsc",qjsc);
                param.put("tybcndbjlhbjs",tybcndbjlhbjs);
                if(abnormalClockInList.size() >0){
                    abnormalClockInList = evectionService.evectionByDurationTime(param);
                }
            }
        }
        // Returns the per-trip results together with the remaining abnormal clock-in list.
        map.put("resultList",resultList);
        map.put("abnormalClockInList",abnormalClockInList);
        return map;
    }

    /**
     * 记录常规正常结果
     * @param params
     * @return
     */
    public List<Map<String,Object>>  recordNormal(Map<String,Object> params){
        List<Map<String,Object>> scheduleResult = (List<Map<String, Object>>) params.get("scheduleResult");
        String analysisDate = Util.null2String(params.get("analysisDate"));
        String userId = Util.null2String(params.get("userId"));
        //获取日期类型
        String rqlx = Util.null2String(scheduleResult.get(0).get("rqlx"));
        List<Map<String,Object>> resultList = Lists.newArrayList();
        Map<String,Object> normalParams = Maps.newHashMap();
        // Work days and shift-change days map to the work-day item, holidays to the holiday item,
        // and public rest days and exchanged leave days to the rest-day item. Any other day type
        // leaves the map without an "item" key. The returned list always holds exactly one map.
        if(DateTypeEnum.WORK_DAY.getKey().equals(rqlx) || DateTypeEnum.CHANGECLASS.getKey().equals(rqlx)){
            normalParams.put("item", SystemItemEnum.WORK_DAY.getKey());
        }else if(DateTypeEnum.HOLIDAY.getKey().equals(rqlx)){
            normalParams.put("item", SystemItemEnum.HOLIDAY.getKey());
        }else if(DateTypeEnum.PUBLIC_RESTDAY.getKey().equals(rqlx) || DateTypeEnum.EXCHANGE_LEAVEDAY.getKey().equals(rqlx)){
            normalParams.put("item", SystemItemEnum.REST_DAY.getKey());
        }
        resultList.add(normalParams);
        return resultList;
    }

    /**
     * 记录没有排班情况下的结果
     * @param params
     * @return
     */
    public boolean recordNoClass(Map<String,Object> params){
        String analysisDate = Util.null2String(params.get("analysisDate"));
        String userId = Util.null2String(params.get("userId"));

        // These three values are the whole input handed to UpdateAttendanceResultsCmd. modeId is
        // passed through as given, without conversion.
        Map<String,Object> normalParams = Maps.newHashMap();
        normalParams.put("userId",userId);
        normalParams.put("date",analysisDate);
        normalParams.put("modeId",params.get("modeId"));

        log.info("userId : {} ,analysisDate: {} have no class",userId,analysisDate);

        // Executes the update synchronously through the inherited commandExecutor. Any exception
        // it throws propagates to the caller.
        commandExecutor.execute(new UpdateAttendanceResultsCmd(normalParams));
        // Returns false for every call that completes.
        return false;
    }



    /**
     * 计算开始到结束之间扣除休息和用餐班段后的分钟数
     */
    public int removeRestTime(String kssj,String jssj,List<Map<String,Object>> scheduleResult,String analysisDate){
        //筛选出休息和用餐的班段信息
        scheduleResult = scheduleResult.stream().filter(e->{
            // Keeps only rest-and-dine, rest and dining segments. bdlx is compared by equals with
            // each enum key.
            if(ClassSegmentTypeEnum.REST_AND_DINE.getKey().equals(e.get("bdlx")) ||
                    ClassSegmentTypeEnum.REST_PERIOD.getKey().equals(e.get("bdlx")) ||
                    ClassSegmentTypeEnum.DINING_PERIOD.getKey().equals(e.get("bdlx"))){
                return true;
            }
            return false;
        }).collect(Collectors.toList());

        //开始到结束的分钟数
        int betweenMinutes = DateUtil.getBetWeenMinutes(kssj, jssj);
        for (Map<String,Object> restSchedule: scheduleResult ) {
            // Segment times carry no date, so they are anchored to analysisDate. A span on another
            // date therefore overlaps none of them.
            String dtkssj = analysisDate + " " + restSchedule.get("dtkssj");
            String dtjssj = analysisDate + " " + restSchedule.get("dtjssj");
            // A segment whose start is later than its end crosses midnight, so its end is moved to
            // the next day. For example, 23:00–01:00 ends at 01:00 on analysisDate + 1.
            if(DateUtil.getTime(dtkssj).compareTo(DateUtil.getTime(dtjssj))>0){
                dtjssj = DateUtil.AfterDay(analysisDate,1L) + " " + restSchedule.get("dtjssj");
            }
            // Four overlap cases, checked in order. A span covering the whole segment loses the
            // segment's length. A span that starts before the segment and ends inside it loses the
            // segment start to jssj. A span that starts inside and ends after loses kssj to the
            // segment end. A span inside the segment is set to 0. For example, 12:30–14:00 against
            // rest 12:00–13:00 hits the third case and drops from 90 to 60 minutes. A span exactly
            // equal to the segment hits the first case and becomes 0.
            if(DateUtil.getTime(kssj).compareTo(DateUtil.getTime(dtkssj))<=0 && DateUtil.getTime(jssj).compareTo(DateUtil.getTime(dtjssj))>= 0){
                //相差分钟数 - 休息班段分钟数
                betweenMinutes -= DateUtil.getBetWeenMinutes(dtkssj, dtjssj);
            }else if(DateUtil.getTime(kssj).compareTo(DateUtil.getTime(dtkssj))<=0 && DateUtil.getTime(jssj).compareTo(DateUtil.getTime(dtjssj))<=0
                    && DateUtil.getTime(jssj).compareTo(DateUtil.getTime(dtkssj))>0){
                betweenMinutes -= DateUtil.getBetWeenMinutes(dtkssj , jssj);
            }else if(DateUtil.getTime(kssj).compareTo(DateUtil.getTime(dtkssj))>=0 && DateUtil.getTime(jssj).compareTo(DateUtil.getTime(dtjssj))>=0
                    && DateUtil.getTime(kssj).compareTo(DateUtil.getTime(dtjssj))<0){
                betweenMinutes -= DateUtil.getBetWeenMinutes(kssj,dtjssj);
            }else if(DateUtil.getTime(kssj).compareTo(DateUtil.getTime(dtkssj))>=0  && DateUtil.getTime(jssj).compareTo(DateUtil.getTime(dtjssj)) <= 0){
                betweenMinutes = 0 ;
            }
        }
        // Segments that do not overlap the span leave the count unchanged.
        return betweenMinutes;
    }



}
