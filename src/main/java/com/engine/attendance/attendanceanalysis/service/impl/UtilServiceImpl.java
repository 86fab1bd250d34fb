/*
 * Builds one person's daily shift segments and writes that person's daily attendance result.
 * getSchedulingInFormation loads the scheduled classes and their segment rows ordered by start
 * time, and gives each date its own tagged copy. It then merges one overtime-plan segment per
 * start date, taking punch rules from the person's matching overtime items and the calendar's date
 * type. getClockInTime hands its params to GetClockInTimeItemCmd and returns its resultList.
 * recordItem updates or inserts the uf_jcl_kq_cqjg row for a user and date, writing the day type
 * into xm1 and the recorded items into xm2 onward.
 */
package com.engine.attendance.attendanceanalysis.service.impl;

import com.engine.attendance.attendanceanalysis.cmd.GetClockInTimeItemCmd;
import com.engine.attendance.attendanceanalysis.service.UtilService;
import com.engine.attendance.attendanceplan.service.AttendancePlanService;
import com.engine.attendance.attendanceplan.service.impl.AttendancePlanServiceImpl;
import com.engine.attendance.component.persongroup.service.SchedulingResultsService;
import com.engine.attendance.component.persongroup.service.impl.SchedulingResultsServiceImpl;
import com.engine.attendance.enums.AttendanceItemTypeEnum;
import com.engine.attendance.enums.CheckBoxEnum;
import com.engine.attendance.enums.ClassSegmentTypeEnum;
import com.engine.attendance.enums.DateTypeEnum;
import com.engine.attendance.enums.SystemItemEnum;
import com.engine.attendance.enums.WorkForTimeEnum;
import com.engine.common.cmd.GetDateCmd;
import com.engine.common.util.DateUtil;
import com.engine.common.util.DbTools;
import com.engine.common.util.ServiceUtil;
import com.engine.core.impl.Service;
import com.google.common.collect.Lists;
import com.google.common.collect.Maps;

import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.stream.Collectors;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import weaver.general.Util;

public class UtilServiceImpl extends Service implements UtilService {
    private static final Logger log = LoggerFactory.getLogger(UtilServiceImpl.class);
    /**
     * Both services are looked up once, when the instance is built, and shared by every call.
     */
    private SchedulingResultsService schedulingResultsService = ServiceUtil.getService(SchedulingResultsServiceImpl.class);

    private AttendancePlanService attendancePlanService = ServiceUtil.getService(AttendancePlanServiceImpl.class);

    /**
     * 获取班次信息
     */
    @Override
    public Map<String, List<Map<String, Object>>> getSchedulingInFormation(Map<String, Object> params) {
        Map<String, Object> schedulingResultsMap = schedulingResultsService.queryDataTable(params);
        List<Map<String, Object>> schedulingResultsList = (List<Map<String, Object>>) schedulingResultsMap.get("data");
        String glpb = "";
        // glpb comes from the first scheduling row, before the sfxx filter, and later selects
        // which calendar GetDateCmd reads. With no rows it stays "".
        if(schedulingResultsList.size()>0){
            glpb = Util.null2String(schedulingResultsList.get(0).get("pbgl"));
        }
        // Rows whose sfxx equals the checked key are excluded from the shifts.
        schedulingResultsList = schedulingResultsList.stream().filter(e -> !CheckBoxEnum.CHECKED.getKey().equals(e.get("sfxx"))).collect(Collectors.toList());
        // The key is the part of bcxx before the first "-": "12-abc" groups under "12". The same
        // key is used to look up segment rows below.
        Map<String, List<Map<String, Object>>>  schedulingMap = schedulingResultsList.stream().collect(Collectors.groupingBy(e -> Util.null2String(e.get("bcxx")).split("-")[0]));
        Map<String, List<Map<String, Object>>> resultMap = Maps.newHashMap();

        // The left join still returns one row, with null segment columns, for a class that has no
        // segment rows.
        String sql = "select a.id bcxx,a.edsc,a.bcsdxx,a.sfdx,a.sfkt,b.bdlx,b.zddxfz,b.dxhs,b.kssj dtkssj,b.jssj dtjssj,b.ksdk,b.jsdk,b.tqdkfzs,b.thdkfzs" +
                " from uf_jcl_kq_bcxx a left join uf_jcl_kq_bcxx_dt1 b on a.id=b.mainid where a.id in (";
        String bcxxIds = "";
        for (Map.Entry<String, List<Map<String, Object>>> entry : schedulingMap.entrySet()) {
            // The ids are joined with a trailing comma, which is stripped before the IN list is
            // closed.
            bcxxIds += entry.getKey()+",";
        }
        // 没有班次时不查班段，加班计划仍在下面并入
        List<Map<String, Object>> dataList = Lists.newArrayList();
        if(!"".equals(bcxxIds)){
            bcxxIds = bcxxIds.substring(0,bcxxIds.length()-1);
            sql += bcxxIds+") order by b.kssj";
            dataList = DbTools.getSqlToList(sql);
        }
        // The segment rows are regrouped by class id. That id is the same string used as the key
        // of schedulingMap, so the lookup below finds the dates scheduled for that class.
        Map<String, List<Map<String, Object>>> dataMap = dataList.stream().collect(Collectors.groupingBy(e -> Util.null2String(e.get("bcxx"))));
        dataMap.entrySet().forEach(e -> {
            List<Map<String, Object>> schedulingList = schedulingMap.get(e.getKey());
            for (Map<String, Object> scheduling : schedulingList) {
                String bcrq = Util.null2String(scheduling.get("bcrq"));
                String rqlx = Util.null2String(scheduling.get("rqlx"));
                // 每个日期用自己的班段副本，日期类型和加班班段只属于该日期
                List<Map<String, Object>> bcxxs = e.getValue().stream().map(m -> (Map<String, Object>) Maps.newHashMap(m)).collect(Collectors.toList());
                for (Map<String, Object> map : bcxxs) {
                    map.put("rqlx", rqlx);      //日期类型，有些考勤项不会计算特殊日期
                }
                // When two scheduling rows share a bcrq, the later one replaces the earlier one's
                // segments.
                resultMap.put(bcrq, bcxxs);
            }
        });

        // Plans are grouped by ksrq, so a plan that ends on the next day is filed under its start
        // date.
        sql = "select jbry,ksrq,kssj,jsrq,jssj,jbsc from uf_jcl_kq_jbjh_dt1 where jbry=? and ksrq>=? and ksrq<=? and (jbcx=0 or jbcx is null)";
        Map<String, List<Map<String,Object>>> overtimePlanMap =
                DbTools.getSqlToList(sql, params.get("pbdx"),params.get("startDate"), params.get("endDate"))
                        .stream().collect(Collectors.groupingBy(e -> Util.null2String(e.get("ksrq"))));

        // 判断是否支持工作日、休息日、法定节假日加班
        Map<String,Object> paramMap = Maps.newHashMap();
        paramMap.put("startDate","");
        paramMap.put("endDate","");
        paramMap.put("resourceId",params.get("pbdx"));
        paramMap.put("modeId","204");
        // These are the person's attendance items. They are filtered for each overtime date below.
        Map<String,Object> attendanceItemMap = attendancePlanService.getAttendanceItemsByPerson(paramMap);
        List<Map<String,Object>> attendanceItems = (List<Map<String, Object>>) attendanceItemMap.get("data");

        Map<String,Object> dateParam = Maps.newHashMap();
        // nd is the text before the first "-" of startDate, which is the year used for the first
        // calendar load.
        dateParam.put("nd",Util.null2String(params.get("startDate")).split("-")[0]);
        dateParam.put("glpb",glpb);
        Map<String,Object> result = (Map<String,Object>)commandExecutor.execute(new GetDateCmd(dateParam));
        List<Map<String,Object>> dateList = (List<Map<String,Object>>)result.get("data");
        // 结束日期跨年时再取结束年份的日历
        String endYear = Util.null2String(params.get("endDate")).split("-")[0];
        if(!endYear.equals(dateParam.get("nd"))){
            dateParam.put("nd",endYear);
            dateList.addAll((List<Map<String,Object>>)((Map<String,Object>)commandExecutor.execute(new GetDateCmd(dateParam))).get("data"));
        }
        // Maps each calendar date to its date type. A date repeated across the loaded data would
        // make toMap throw IllegalStateException.
        Map<String,String> dateMap = dateList.stream().collect(Collectors.toMap(e->Util.null2String(e.get("rq")),e->Util.null2String(e.get("rqlx"))));

        // 将加班时间放入员工班次中
        for(Map.Entry<String,List<Map<String,Object>>> e : overtimePlanMap.entrySet()){
            if(resultMap.get(e.getKey())==null){
                // A date with an overtime plan but no scheduled class still gets a list, so the
                // plan becomes its only segment.
                resultMap.put(e.getKey(),Lists.newArrayList());
            }
            List<Map<String,Object>> resultList = resultMap.get(e.getKey());
            Map<String,Object> overtimePlan = e.getValue().get(0);  //当天有多个加班信息，默认取第一个
            Map<String,Object> map = Maps.newHashMap();
            // These are defaults: class "0", edsc "8", punch flags "0" and 30-minute early and
            // late windows. A matching overtime item below overrides the punch settings.
            map.put("bcxx","0");
            map.put("bcsdxx","");
            map.put("edsc","8");
            map.put("bdlx", ClassSegmentTypeEnum.OVERTIME_PLAN.getKey());  //班段类型
            map.put("dtkssj",overtimePlan.get("kssj"));
            map.put("dtjssj",overtimePlan.get("jssj"));
            // sfkt is "1" when the plan's start and end dates differ.
            if(!overtimePlan.get("ksrq").equals(overtimePlan.get("jsrq"))){
                map.put("sfkt","1");    //是否跨天
            }else{
                map.put("sfkt","0");
            }
            map.put("ksdk","0");
            map.put("jsdk","0");
            map.put("tqdkfzs","30");
            map.put("thdkfzs","30");
            map.put("sfdx","0");
            map.put("zddxfz","0");
            map.put("dxhs","0");

            // 每个日期从方案的全部考勤项目中筛选
            List<Map<String,Object>> overtimeItems = attendanceItems.stream()
                    .filter(s->{
                        String xmlx = Util.null2String(s.get("xmlx"));   //项目类型
                        String zysd = Util.null2String(s.get("zysd"));   //支持时段
                        String bddrqlx = Util.null2String(s.get("bddrqlx"));   //日期类型
                        // 日历中没有该日期时没有日期类型，不匹配任何项目
                        String dateType = dateMap.get(e.getKey());
                        // An item matches when it is an overtime item, its zysd includes plan
                        // overtime or equals all-time, and its bddrqlx contains this date's
                        // calendar type.
                        if(xmlx.equals(AttendanceItemTypeEnum.WORK_OVERTIME.getKey())//加班
                                && (zysd.contains(WorkForTimeEnum.PLAN_WORK_OVERTIME.getKey()) || zysd.equals(WorkForTimeEnum.ALL_TIME.getKey()))//计划工作时段加班类型
                                && dateType != null && bddrqlx.contains(dateType)//日期类型
                        ){
                            return true;
                        }else{
                            return false;
                        }
                    }).collect(Collectors.toList());
            // Only the first matching item is used. jbwdhlfzs and jbzzhlfzs exist on the segment
            // only when an item matched.
            if(overtimeItems.size()>0){
                map.put("ksdk",overtimeItems.get(0).get("ksjbbxydk"));
                map.put("jsdk",overtimeItems.get(0).get("jsjbbxydk"));
                map.put("tqdkfzs",overtimeItems.get(0).get("tqdkyxfzs"));
                map.put("thdkfzs",overtimeItems.get(0).get("thdkyxfzs"));
                map.put("jbwdhlfzs",overtimeItems.get(0).get("jbwdhlfzs"));
                map.put("jbzzhlfzs",overtimeItems.get(0).get("jbzzhlfzs"));
            }

            // When the day is empty the plan is its only segment and keeps bcxx "0". Otherwise it
            // goes before the first segment that starts at or after it, or last when there is none.
            if(resultList.size()==0){
                resultList.add(map);
                continue;
            }
            int j=0;
            // Example: with segments starting at 08:00 and 13:00, a plan at 12:00 stops at j=1,
            // and a plan at 18:00 runs to j=2 and is appended. The test is >=, so an equal start
            // places the plan first.
            for (;j<resultList.size();j++) {
                // 取当前时间段的开始时间和加班的开始时间比较，如果大于当前加班的开始时间，将当前加班信息插入到指定位置
                // resultList是按班次时间段顺序查询的
                String kssj1 = e.getKey()+" "+resultList.get(j).get("dtkssj");
                String kssj2 = e.getKey()+" "+overtimePlan.get("kssj");
                if(DateUtil.getTime(kssj1).compareTo(DateUtil.getTime(kssj2))>=0){
                    break;
                }
            }
            // The plan takes bcxx, bcsdxx and edsc from the day's first segment, so every segment
            // of the date reports the same class.
            map.put("bcxx",resultList.get(0).get("bcxx"));
            map.put("bcsdxx",resultList.get(0).get("bcsdxx"));
            map.put("edsc",resultList.get(0).get("edsc"));
            resultList.add(j,map);
        }

        log.info("SchedulingResults : [{}]",resultMap);
        return resultMap;
    }

    @Override
    public List<Map<String, Object>> getClockInTime(Map<String, Object> params) {
        Map<String,Object> result = (Map<String,Object>)commandExecutor.execute(new GetClockInTimeItemCmd(params));
        List<Map<String,Object>> resultList = (List<Map<String, Object>>) result.get("resultList");      //打卡记录

        return resultList;
    }

    @Override
    public void recordItem(Map<String, Object> params) {
        String userId =Util.null2String(params.get("userId"));
        String analysisDate = Util.null2String(params.get("analysisDate"));
        List<Map<String, Object>> recordDataList = (List<Map<String, Object>>) params.get("recordData");
        String rqlx = Util.null2String(params.get("rqlx"));
        List<Map<String, Object>> classInfo = (List<Map<String, Object>>) params.get("classInfo");
        String formmodeid = Util.null2String(params.get("modeId"));
        String cqzt = Util.null2String(params.get("cqzt"));  //出勤状态

        String dayType = "";
        // Any other rqlx leaves dayType empty, and that empty value is written to xm1.
        if(DateTypeEnum.WORK_DAY.getKey().equals(rqlx) || DateTypeEnum.CHANGECLASS.getKey().equals(rqlx)){
          dayType = SystemItemEnum.WORK_DAY.getKey();
        }else if (DateTypeEnum.HOLIDAY.getKey().equals(rqlx)){
            dayType = SystemItemEnum.HOLIDAY.getKey();
        }else if(DateTypeEnum.PUBLIC_RESTDAY.getKey().equals(rqlx) || DateTypeEnum.EXCHANGE_LEAVEDAY.getKey().equals(rqlx)){
            dayType = SystemItemEnum.REST_DAY.getKey();
        }

        // Checks whether a row for this user and date already exists, which decides between update
        // and insert.
        String sql = "select ygid,rq from uf_jcl_kq_cqjg where ygid=? and rq=?";
        List<Map<String,Object>> dataList = DbTools.getSqlToList(sql,userId,analysisDate);
        if(dataList.size()>0){
            // cqzt and xm1 are set first. Each record then fills the next xm/sc pair.
            sql = "update uf_jcl_kq_cqjg set cqzt=?, xm1=?,";
            List<Object> updateDatas = Lists.newArrayList();
            updateDatas.add(cqzt);
            updateDatas.add(dayType);
            for (int i=0;i<recordDataList.size();i++) {
                String item = Util.null2String(recordDataList.get(i).get("item"));
                String itemduration = Util.null2String(recordDataList.get(i).get("itemduration"));

                // The offset is 2 because xm1 holds the day type: three records fill xm2, xm3 and
                // xm4.
                int index = i+2;
                sql += "xm"+index+"=?,";
                updateDatas.add(item);
                // 没有时长时清空 sc，不留上次的时长
                if(!"".equals(itemduration)){
                    sql += "sc"+index+"=?,";
                    updateDatas.add(itemduration);
                }else{
                    sql += "sc"+index+"=NULL,";
                }
            }

            // The slots after the records, up to xm8, are cleared. With three records, xm5 to xm8
            // and sc5 to sc8 become NULL.
            for(int i=recordDataList.size()+2;i<9;i++){
                sql += "xm"+i+"=NULL,sc"+i+"=NULL,";
            }

            // Drops the trailing comma before the WHERE clause.
            sql = sql.substring(0,sql.length()-1)+" where ygid=? and rq=?";
            updateDatas.add(userId);
            updateDatas.add(analysisDate);

            log.info("update sql : {}",sql);
            DbTools.update(sql,updateDatas.toArray());
        }else{
            // The employee's subcompany, department and job title come from hrmresource. The first
            // row is used, so the user must exist there.
            sql = "select subcompanyid1,departmentid,jobtitle from hrmresource  where id=?";
            List<Map<String,Object>> userList = DbTools.getSqlToList(sql,userId);
            sql = "insert into uf_jcl_kq_cqjg (szjg,ygid,fbid,bm,zw,rq,bc,bcbdxx,cqzt,cqsc,sjzt,fxrq,formmodeid,modeuuid,modedatacreater,modedatacreatertype,modedatacreatedate,modedatacreatetime,";
            String columns = "xm1,";
            // The 19 placeholders match the 18 fixed columns plus xm1. They are filled in that
            // order by the 19 values added below.
            String value = "?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,";
            List<Object> insertDatas = Lists.newArrayList();
            insertDatas.add(userList.get(0).get("subcompanyid1"));
            insertDatas.add(userId);
            // subcompanyid1 fills both szjg and fbid.
            insertDatas.add(userList.get(0).get("subcompanyid1"));
            insertDatas.add(userList.get(0).get("departmentid"));
            insertDatas.add(userList.get(0).get("jobtitle"));
            insertDatas.add(analysisDate);
            // bc, bcbdxx and cqsc come from the first classInfo segment's bcxx, bcsdxx and edsc,
            // so classInfo must not be empty.
            insertDatas.add(classInfo.get(0).get("bcxx"));
            insertDatas.add(classInfo.get(0).get("bcsdxx"));
            insertDatas.add(cqzt);
            insertDatas.add(classInfo.get(0).get("edsc"));
            insertDatas.add(1);
            insertDatas.add(analysisDate);
            insertDatas.add(formmodeid);
            insertDatas.add(UUID.randomUUID().toString());
            insertDatas.add(1);
            insertDatas.add(0);
            insertDatas.add(DateUtil.getCurrentDate());
            // Keeps only the part after the space, which is the time of day.
            insertDatas.add(DateUtil.getCurrentTime().split(" ")[1]);
            insertDatas.add(dayType);

            for (int i=0;i<recordDataList.size();i++) {
                int index = i+2;
                String item = Util.null2String(recordDataList.get(i).get("item"));
                String itemduration = Util.null2String(recordDataList.get(i).get("itemduration"));
                columns += "xm"+index+",";
                value += "?,";
                insertDatas.add(item);
                // Unlike the update, an insert leaves the sc column out entirely when there is no
                // duration.
                if(!"".equals(itemduration)){
                    columns += "sc"+index+",";
                    value += "?,";
                    insertDatas.add(itemduration);
                }
            }
            // columns always holds at least xm1, so removing the last character only drops the
            // trailing comma.
            columns = columns.substring(0,columns.length()-1);
            value = value.substring(0,value.length()-1);
            sql += columns+") values (" +value+")";

            log.info("insert sql : {}",sql);
            log.info("insert data : {}",insertDatas);
            DbTools.update(sql,insertDatas.toArray());
        }
    }
}
