/*
 * Adjusts a list of abnormal clock-in entries for approved leave. The time-range variant removes
 * entries whose pointTime falls inside the leave period, editing the caller's list in place. The
 * duration variant offsets entries by leave minutes, either cancelling one entry or consuming
 * several. It returns a new list with entries lacking betweenMinutes appended at the end.
 */
package com.engine.attendance.attendanceanalysis.service.impl;

import com.engine.attendance.attendanceanalysis.service.AskForLeaveService;
import com.engine.attendance.enums.CheckBoxEnum;
import com.engine.common.util.DateUtil;
import com.engine.core.impl.Service;

import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import weaver.general.Util;

public class AskForLeaveServiceImpl extends Service implements AskForLeaveService {

	@Override
	public List<Map<String, Object>> askForLeaveByTime(Map<String, Object> param) {
		List<Map<String, Object>> abnormalClockInList = (List<Map<String, Object>>) param.get("abnormalClockInList");
		String kssj = Util.null2String(param.get("kssj"));
		String jssj = Util.null2String(param.get("jssj"));
		for (int i = 0; i < abnormalClockInList.size(); i++) {
			String pointTime = Util.null2String(abnormalClockInList.get(i).get("pointTime"));
			// Both bounds are inclusive, and times are compared through DateUtil.getTime. After a
			// removal, i steps back so the element shifted into index i is still checked.
			if (DateUtil.getTime(kssj).compareTo(DateUtil.getTime(pointTime)) <= 0 && DateUtil.getTime(jssj).compareTo(DateUtil.getTime(pointTime)) >= 0) {
				abnormalClockInList.remove(i);
				i--;
			}
		}
		return abnormalClockInList;
	}

	@Override
	public boolean askForLeaveByHalfDay(Map<String, Object> param) {
		return false;
	}


	@Override
	public List<Map<String, Object>> askForLeaveByDurationTime(Map<String, Object> param) {
		List<Map<String, Object>> abnormalClockInList = (List<Map<String, Object>>) param.get("abnormalClockInList");
		// 取出忘签数据
		List<Map<String, Object>> forgetClockList = abnormalClockInList.stream().filter(e -> e.get("betweenMinutes") == null).collect(Collectors.toList());

		// Entries without betweenMinutes are set aside and never offset by leave. betweenMinutes
		// is parsed from its string form, so it must be an integer such as the int gap stored by
		// the abnormal attendance service.
		abnormalClockInList = abnormalClockInList.stream().filter(e -> e.get("betweenMinutes") != null).collect(Collectors.toList());
		// 根据betweenMinutes 升序排序《原迟到、旷工、早退、午退迟、午退早、加班》
		abnormalClockInList = abnormalClockInList.stream().sorted(Comparator.comparing(e -> Integer.valueOf(e.get("betweenMinutes").toString()))).collect(Collectors.toList());

		// 请假时长
		int qjsc = param.get("qjsc") == null ? 0 : Double.valueOf(Double.valueOf(param.get("qjsc").toString()) * 60).intValue();
		// 按系统考勤项批量合并打卡记录减少时长:主要是减少分钟迟早
		String tybcndbjlhbjs = Util.null2String(param.get("tybcndbjlhbjs"));
		// 不合并打卡记录减少
		if (!CheckBoxEnum.CHECKED.getKey().equals(tybcndbjlhbjs)) {
			// qjsc is the leave in hours turned into truncated whole minutes, e.g. 1.5 becomes 90.
			// Without merging, the scan starts at the largest gap and removes only the first entry
			// strictly shorter than qjsc; e.g. gaps 10, 30 and 120 with qjsc 60 drop 30 and keep
			// 10 and 120.
			for (int i = abnormalClockInList.size() - 1; i >= 0; i--) {
				int time = Integer.valueOf(abnormalClockInList.get(i).get("betweenMinutes").toString());
				if (qjsc > time) {
					abnormalClockInList.remove(i);
					break;
				}
			}
		} else {// 合并打卡时长减少
			// With merging, each entry shorter than the remaining minutes is removed and its gap
			// subtracted, walking from largest to smallest. E.g. gaps 10, 30 and 120 with qjsc 60
			// skip 120, remove 30 leaving 30, then remove 10 leaving 20, so only 120 remains.
			// Walking backwards keeps indexes valid after each removal.
			for (int i = abnormalClockInList.size() - 1; i >= 0; i--) {
				int time = Integer.valueOf(abnormalClockInList.get(i).get("betweenMinutes").toString());
				if (qjsc > time) {
					qjsc -= time;
					abnormalClockInList.remove(i);
				}
			}
		}
		// Entries without betweenMinutes are appended after the sorted entries, so the result is
		// ordered by gap except for this tail.
		abnormalClockInList.addAll(forgetClockList);
		return abnormalClockInList;
	}
}
