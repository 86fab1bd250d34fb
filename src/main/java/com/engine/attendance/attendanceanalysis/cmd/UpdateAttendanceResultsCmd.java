/*
 * Writes the result row in uf_jcl_kq_cqjg for a user and date that have no schedule. If a row with
 * that ygid and rq exists, only its item and duration columns are cleared. Otherwise a new row is
 * inserted using the person's hrmresource data, with no shift column set. Either way the returned
 * map is empty.
 */
package com.engine.attendance.attendanceanalysis.cmd;

import com.engine.common.util.DateUtil;
import com.engine.common.util.DbTools;
import com.engine.core.interceptor.Command;
import com.google.common.collect.Maps;

import java.util.Map;
import java.util.UUID;

import weaver.general.Util;

/**
 * 没有排班时的出勤结果：已有则清空考勤项目，没有则新增不带班次的一行
 */
public class UpdateAttendanceResultsCmd implements Command<Map<String, Object>> {

    private final Map<String, Object> params;

    public UpdateAttendanceResultsCmd(Map<String, Object> params) {
        this.params = params;
    }

    @Override
    public Map<String, Object> execute() {
        String userId = Util.null2String(params.get("userId"));
        String date = Util.null2String(params.get("date"));
        String sql = "select id from uf_jcl_kq_cqjg where ygid=? and rq=?";
        if (DbTools.getSqlToList(sql, userId, date).size() > 0) {
            // xm1 is cleared without a matching sc1, and columns outside this list keep their
            // values.
            sql = "update uf_jcl_kq_cqjg set xm1=NULL,xm2=NULL,sc2=NULL,xm3=NULL,sc3=NULL,xm4=NULL,sc4=NULL,xm5=NULL,sc5=NULL," +
                    "xm6=NULL,sc6=NULL,xm7=NULL,sc7=NULL,xm8=NULL,sc8=NULL where ygid=? and rq=?";
            DbTools.update(sql, userId, date);
        } else {
            // getSqlToMap returns an empty map when hrmresource has no row for userId, so the
            // organisation values below then come out as null.
            Map<String, Object> user = DbTools.getSqlToMap("select subcompanyid1,departmentid,jobtitle from hrmresource where id=?", userId);
            sql = "insert into uf_jcl_kq_cqjg (szjg,ygid,fbid,bm,zw,rq,sjzt,fxrq,formmodeid,modeuuid,modedatacreater,modedatacreatertype," +
                    "modedatacreatedate,modedatacreatetime) values (?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
            // subcompanyid1 fills both szjg and fbid, sjzt is 1, and fxrq repeats the date.
            // getCurrentTime gives 'yyyy-MM-dd HH:mm:ss', so split(" ")[1] keeps only 'HH:mm:ss'
            // for modedatacreatetime.
            DbTools.update(sql, user.get("subcompanyid1"), userId, user.get("subcompanyid1"), user.get("departmentid"), user.get("jobtitle"),
                    date, 1, date, Util.null2String(params.get("modeId")), UUID.randomUUID().toString(), 1, 0,
                    DateUtil.getCurrentDate(), DateUtil.getCurrentTime().split(" ")[1]);
        }
        return Maps.newHashMap();
    }
}
