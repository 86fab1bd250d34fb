/*
 * Both methods return a new one-element list whose map marks the missing clock-in item with an
 * itemduration of 1.
 */
package com.engine.attendance.attendanceanalysis.service.impl;

import com.engine.attendance.attendanceanalysis.service.ForgetClockInService;
import com.engine.attendance.enums.SystemItemEnum;
import com.engine.core.impl.Service;
import com.google.common.collect.Lists;
import com.google.common.collect.Maps;

import java.util.List;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ForgetClockInServiceImpl extends Service implements ForgetClockInService {
    private static final Logger log = LoggerFactory.getLogger(ForgetClockInServiceImpl.class);

    @Override
    public List<Map<String, Object>> forgetClockInAllDays() {
        Map<String, Object> forgetParam = Maps.newHashMap();      //忘打卡接口
        forgetParam.put("item", SystemItemEnum.MISSING_CLOCK_IN.getKey());
        // The duration is the number 1, not a string.
        forgetParam.put("itemduration", 1);

        List<Map<String, Object>> resultList  = Lists.newArrayList();
        resultList.add(forgetParam);

        return resultList;
    }

    @Override
    public List<Map<String, Object>> forgetClockIn(Map<String,Object> params) {
        // The result does not depend on params; it has the same shape as forgetClockInAllDays.
        List<Map<String, Object>> resultList  = Lists.newArrayList();
        Map<String, Object> forgetParam = Maps.newHashMap();      //忘打卡接口
        forgetParam.put("item", SystemItemEnum.MISSING_CLOCK_IN.getKey());
        forgetParam.put("itemduration", 1);
        resultList.add(forgetParam);

        return resultList;
    }

}
