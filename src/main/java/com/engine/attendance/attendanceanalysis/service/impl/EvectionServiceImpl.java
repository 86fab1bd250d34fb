/*
 * Removes abnormal clock-in entries that an absence covers, and returns the entries that are left.
 * evectionByTime drops each entry whose pointTime falls inside the kssj–jssj window.
 * evectionByDurationTime spends the ccsc minutes on entries that carry betweenMinutes, taking the
 * largest first. Entries without betweenMinutes are kept and appended at the end.
 */
package com.engine.attendance.attendanceanalysis.service.impl;

import com.engine.attendance.attendanceanalysis.service.EvectionService;
import com.engine.attendance.enums.CheckBoxEnum;
import com.engine.common.util.DateUtil;
import com.engine.core.impl.Service;

import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import weaver.general.Util;

public class EvectionServiceImpl extends Service implements EvectionService {
    @Override
    public List<Map<String,Object>> evectionByTime(Map<String,Object> param) {
        // The list from param is edited in place and returned, so the caller's list loses the
        // covered entries.
        List<Map<String,Object>> abnormalClockInList = (List<Map<String, Object>>) param.get("abnormalClockInList");
        String kssj = Util.null2String(param.get("kssj"));
        String jssj = Util.null2String(param.get("jssj"));
        for (int i = 0; i < abnormalClockInList.size(); i++) {
            String pointTime = Util.null2String(abnormalClockInList.get(i).get("pointTime"));
            // Both bounds are inclusive, so an entry at exactly kssj or jssj is removed.
            if(DateUtil.getTime(kssj).compareTo(DateUtil.getTime(pointTime))<=0
                    && DateUtil.getTime(jssj).compareTo(DateUtil.getTime(pointTime))>=0){
                abnormalClockInList.remove(i);
                // Stepping back after remove keeps the element that shifted into slot i from being
                // skipped.
                i--;
            }
        }

        return abnormalClockInList;
    }

    @Override
    public List<Map<String,Object>> evectionByDurationTime(Map<String,Object> param) {
        List<Map<String,Object>> abnormalClockInList = (List<Map<String, Object>>) param.get("abnormalClockInList");
        // Entries without betweenMinutes are split off here so they are never removed, and are
        // re-added after the sorted ones.
        List<Map<String, Object>> forgetClockList = abnormalClockInList.stream().filter(e -> e.get("betweenMinutes")==null).collect(Collectors.toList());
        abnormalClockInList = abnormalClockInList.stream().filter(e -> e.get("betweenMinutes")!=null).collect(Collectors.toList());
        // The sort is ascending, so the loops below, which walk from the end, try the largest
        // minute counts first.
        abnormalClockInList = abnormalClockInList.stream().sorted(Comparator.comparing(e -> Integer.valueOf(e.get("betweenMinutes").toString()))).collect(Collectors.toList());

        //出差时长
        int ccsc = param.get("ccsc")==null?0: Double.valueOf(Double.valueOf(param.get("ccsc").toString())*60).intValue();
        String tybcndbjlhbjs = Util.null2String(param.get("tybcndbjlhbjs"));

        // Unchecked: only the single largest entry strictly below ccsc is removed. For example,
        // minutes [10,30,60] with ccsc 45 removes only 30.
        if(!CheckBoxEnum.CHECKED.getKey().equals(tybcndbjlhbjs)){
            for (int i = abnormalClockInList.size()-1; i>=0; i--) {
                int time = Integer.valueOf(abnormalClockInList.get(i).get("betweenMinutes").toString());
                if(ccsc>time){
                    abnormalClockInList.remove(i);
                    break;
                }
            }
        }else{
            // Checked: ccsc is spent greedily. With ccsc 100 and [10,30,60], 60 goes (40 left),
            // then 30 goes (10 left), and 10 stays because the test is strict.
            for (int i = abnormalClockInList.size()-1; i>=0; i--) {
                int time = Integer.valueOf(abnormalClockInList.get(i).get("betweenMinutes").toString());
                if(ccsc>time){
                    ccsc -= time;
                    abnormalClockInList.remove(i);
                }
            }
        }

        abnormalClockInList.addAll(forgetClockList);
        return abnormalClockInList;
    }

    @Override
    public List<Map<String, Object>> evectionByHalfDay(Map<String, Object> param) {
        return null;
    }
}
