/*
 * Turns one clock-in against one class segment into attendance item records for late arrival or
 * early leave. Each method reads classInfo, clockInTimeData, attendanceItems and analysisDate from
 * params, computes a minute gap and picks the segment kind from bdlx. It then runs item lookup
 * commands through the inherited commandExecutor and records the first matching item. Its hsl and
 * hsdw convert the gap into itemduration, and the result list holds at most one map with item,
 * itemduration and betweenMinutes. getBeLateItems and getBeEarlyItems share the fallback from the
 * specific item to the absenteeism item.
 */
package com.engine.attendance.attendanceanalysis.service.impl;

import com.engine.attendance.attendanceanalysis.cmd.item.AbsenteeismItemCmd;
import com.engine.attendance.attendanceanalysis.cmd.item.BeAwayItemCmd;
import com.engine.attendance.attendanceanalysis.cmd.item.BeLateItemCmd;
import com.engine.attendance.attendanceanalysis.cmd.item.LeaveEarlyItemCmd;
import com.engine.attendance.attendanceanalysis.cmd.item.VacationItemCmd;
import com.engine.attendance.attendanceanalysis.cmd.item.WorkOvertimeItemCmd;
import com.engine.attendance.attendanceanalysis.service.AbnormalAttendanceService;
import com.engine.attendance.enums.AccountingUnitEnum;
import com.engine.attendance.enums.ClassSegmentTypeEnum;
import com.engine.attendance.enums.WorkForTimeEnum;
import com.engine.common.util.DateUtil;
import com.engine.common.util.Utils;
import com.engine.core.impl.Service;
import com.google.common.collect.Lists;
import com.google.common.collect.Maps;

import java.util.List;
import java.util.Map;

import weaver.general.Util;

public class AbnormalAttendanceServiceImpl extends Service implements AbnormalAttendanceService {

	@Override
	public Map<String, Object> fullDayAbsenteeism(Map<String, Object> params) {
		return null;
	}

	/**
	 * Expects classInfo, clockInTimeData, attendanceItems and analysisDate
	 * in params; a missing classInfo or clockInTimeData throws NullPointerException.
	 */
	@Override
	public List<Map<String, Object>> beLate(Map<String, Object> params) {

		// 排班信息
		Map<String, Object> classInfo = (Map<String, Object>) params.get("classInfo");
		// 上班打卡
		Map<String, Object> clockInTimeData = (Map<String, Object>) params.get("clockInTimeData");
		// 系统考勤项
		List<Map<String, Object>> attendanceItems = (List<Map<String, Object>>) params.get("attendanceItems");

		// bdlx selects the segment kind; a value outside the handled ClassSegmentTypeEnum keys
		// falls through every branch and yields an empty list.
		String bdlx = Util.null2String(classInfo.get("bdlx"));
		String analysisDate = Util.null2String(params.get("analysisDate"));
		String userId = Util.null2String(params.get("userId"));

		List<Map<String, Object>> resultList = Lists.newArrayList();
		// 人员打卡时间
		String clockInTime = clockInTimeData.get("signdate") + " " + clockInTimeData.get("signtime");
		// 班次上班时间
		String classStartTime = analysisDate + " " + Util.null2String(classInfo.get("dtkssj"));
		// 迟到时长
		int between = DateUtil.getBetWeenMinutes(classStartTime, clockInTime);

		// One lateParams map feeds every lookup below: time carries the minute gap and rqlx the
		// class date type. Each branch adds workfor before any command runs, so getBeLateItems
		// later sees that branch's workfor value.
		Map<String, Object> lateParams = Maps.newHashMap();
		lateParams.put("attendanceItems", attendanceItems);
		lateParams.put("time", between);
		lateParams.put("rqlx", classInfo.get("rqlx"));
		// Regular work segment: a late item is preferred, with the absenteeism item as fallback,
		// and the first item found is recorded with no minute threshold.
		if (ClassSegmentTypeEnum.WORK_TIME.getKey().equals(bdlx)) {
			lateParams.put("workfor", WorkForTimeEnum.WORK_TIME.getKey());
			// 先获取迟到对应的考勤项
			Map<String, Object> result = (Map<String, Object>) commandExecutor.execute(new BeLateItemCmd(lateParams));
			List<Map<String, Object>> workTimeBeLateItems = (List<Map<String, Object>>) result.get("attendanceItems");
			if (workTimeBeLateItems.size() == 0) {
				// 获取旷工对应的考勤项
				result = (Map<String, Object>) commandExecutor.execute(new AbsenteeismItemCmd(lateParams));
				workTimeBeLateItems = (List<Map<String, Object>>) result.get("attendanceItems");
			}
			if (workTimeBeLateItems.size() > 0) {
				Map<String, Object> saveWorkTimeBeLateParam = Maps.newHashMap();
				// hsl is parsed as a float before widening, so an empty or non-numeric value
				// throws NumberFormatException and decimals carry float precision.
				double hsl = Float.valueOf(Util.null2String(workTimeBeLateItems.get(0).get("hsl"))).floatValue();
				String hsdw = Util.null2String(workTimeBeLateItems.get(0).get("hsdw"));
				// 折算核算单位
				double itemduration = Utils.getItemduration(hsl, hsdw, between, AccountingUnitEnum.MINUTES);
				saveWorkTimeBeLateParam.put("item", workTimeBeLateItems.get(0).get("key"));
				saveWorkTimeBeLateParam.put("itemduration", itemduration);
				saveWorkTimeBeLateParam.put("betweenMinutes", between);
				resultList.add(saveWorkTimeBeLateParam);
			}
		} else {
			// 延时加班 提早加班 加班（包含加班）
			if (ClassSegmentTypeEnum.EXTENDED_OVERTIME.getKey().equals(bdlx)
					|| ClassSegmentTypeEnum.EARLY_OVERTIME.getKey().equals(bdlx) || ClassSegmentTypeEnum.OVERTIME_PLAN.getKey().equals(bdlx)) {
				// Each overtime kind maps to its own workfor key, which both the overtime lookup
				// and the later late-item lookup receive.
				if (ClassSegmentTypeEnum.EXTENDED_OVERTIME.getKey().equals(bdlx)) {
					lateParams.put("workfor", WorkForTimeEnum.DELAY_TO_WORK_OVERTIME.getKey());
				} else if (ClassSegmentTypeEnum.EARLY_OVERTIME.getKey().equals(bdlx)) {
					lateParams.put("workfor", WorkForTimeEnum.EARLY_TO_WORK_OVERTIME.getKey());
				} else if (ClassSegmentTypeEnum.OVERTIME_PLAN.getKey().equals(bdlx)) {
					lateParams.put("workfor", WorkForTimeEnum.PLAN_WORK_OVERTIME.getKey());
				}
				// The overtime item only supplies hsl, hsdw and the threshold; the recorded item
				// key comes from the late or absenteeism lookup, and nothing is recorded when that
				// lookup finds no item.
				Map<String, Object> result = (Map<String, Object>) commandExecutor.execute(new WorkOvertimeItemCmd(lateParams));
				List<Map<String, Object>> workTimeBeLateItems = (List<Map<String, Object>>) result.get("attendanceItems");
				if (workTimeBeLateItems.size() > 0) {
					double hsl = Float.valueOf(Util.null2String(workTimeBeLateItems.get(0).get("hsl"))).floatValue();
					String hsdw = Util.null2String(workTimeBeLateItems.get(0).get("hsdw"));
					// jbwdhlfzs acts as a minute threshold: an empty value records nothing, and
					// the gap must exceed it strictly; e.g. with 10, a gap of 12 is recorded but a
					// gap of 10 is not. A non-numeric value throws NumberFormatException.
					String jbwdhlfzs = Util.null2String(workTimeBeLateItems.get(0).get("jbwdhlfzs"));
					// 不足单位核减分钟数
					if (!"".equals(jbwdhlfzs) && between > Integer.valueOf(jbwdhlfzs) && getBeLateItems(lateParams).size() > 0) {
						// Each getBeLateItems call, in the condition and for the key, re-executes
						// the late lookup and possibly the absenteeism lookup.
						Map<String, Object> saveWorkTimeBeLateParam = Maps.newHashMap();
						double itemduration = Utils.getItemduration(hsl, hsdw, between, AccountingUnitEnum.MINUTES);
						saveWorkTimeBeLateParam.put("item", getBeLateItems(lateParams).get(0).get("key"));
						saveWorkTimeBeLateParam.put("itemduration", itemduration);
						saveWorkTimeBeLateParam.put("betweenMinutes", between);
						resultList.add(saveWorkTimeBeLateParam);
					}
				}
				// 请假和出差走同一套逻辑
			} else if (ClassSegmentTypeEnum.ASK_FOR_LEAVE.getKey().equals(bdlx) || ClassSegmentTypeEnum.EVECTION.getKey().equals(bdlx)
					) {
				// The enclosing condition guarantees one of the two lookups runs, so result is
				// set.
				Map<String, Object> result = null;
				if (ClassSegmentTypeEnum.ASK_FOR_LEAVE.getKey().equals(bdlx)) {
					lateParams.put("workfor", WorkForTimeEnum.WORK_TIME.getKey());
					result = (Map<String, Object>) commandExecutor.execute(new VacationItemCmd(lateParams));
				} else if (ClassSegmentTypeEnum.EVECTION.getKey().equals(bdlx)) {
					lateParams.put("workfor", WorkForTimeEnum.WORK_TIME.getKey());
					result = (Map<String, Object>) commandExecutor.execute(new BeAwayItemCmd(lateParams));
				}
				List<Map<String, Object>> workTimeBeLateItems = (List<Map<String, Object>>) result.get("attendanceItems");
				// 没有对应的请假、出差项目时不记录
				if (workTimeBeLateItems.size() == 0) {
					// Returning here gives the same result as falling through, since nothing has
					// been added to resultList yet.
					return resultList;
				}
				double hsl = Float.valueOf(Util.null2String(workTimeBeLateItems.get(0).get("hsl"))).floatValue();
				String hsdw = Util.null2String(workTimeBeLateItems.get(0).get("hsdw"));
				String thfghlfzs = Util.null2String(workTimeBeLateItems.get(0).get("thfghlfzs"));
				// Same strict threshold rule as the overtime branch, using thfghlfzs. hsl and hsdw
				// come from the leave or trip item, while the recorded key comes from the late or
				// absenteeism lookup.
				if (!"".equals(thfghlfzs) && between > Integer.valueOf(thfghlfzs) && getBeLateItems(lateParams).size() > 0) {
					double itemduration = Utils.getItemduration(hsl, hsdw, between, AccountingUnitEnum.MINUTES);
					Map<String, Object> saveWorkTimeBeLateParam = Maps.newHashMap();
					saveWorkTimeBeLateParam.put("item", getBeLateItems(lateParams).get(0).get("key"));
					saveWorkTimeBeLateParam.put("itemduration", itemduration);
					saveWorkTimeBeLateParam.put("betweenMinutes", between);
					resultList.add(saveWorkTimeBeLateParam);
				}
			}
		}

		// An empty list means no matching item, a gap not above the threshold, or an unhandled
		// bdlx.
		return resultList;
	}

	/**
	 * Mirrors beLate for the end of a segment. The gap runs from the clock-out to the segment end,
	 * and the lookups use the early-leave item instead of the late item. The overtime and leave
	 * thresholds read jbzzhlfzs and tqlghlfzs.
	 */
	@Override
	public List<Map<String, Object>> leaveEarly(Map<String, Object> params) {
		// 排班信息
		Map<String, Object> classInfo = (Map<String, Object>) params.get("classInfo");
		// 下班打卡
		Map<String, Object> clockInTimeData = (Map<String, Object>) params.get("clockInTimeData");
		// 系统考勤项
		List<Map<String, Object>> attendanceItems = (List<Map<String, Object>>) params.get("attendanceItems");

		String bdlx = Util.null2String(classInfo.get("bdlx"));
		String analysisDate = Util.null2String(params.get("analysisDate"));
		String userId = Util.null2String(params.get("userId"));
		List<Map<String, Object>> resultList = Lists.newArrayList();

		// 人员打卡时间
		String clockInTime = clockInTimeData.get("signdate") + " " + clockInTimeData.get("signtime");
		// 班次上班时间
		String dtkssj = analysisDate + " " + classInfo.get("dtkssj");
		String dtjssj = analysisDate + " " + classInfo.get("dtjssj");

		// An end time earlier than the start time marks an overnight segment, so the end moves to
		// the next day; e.g. dtkssj 22:00 and dtjssj 06:00 on analysis day D give an end of D+1
		// 06:00.
		if (DateUtil.getTime(dtkssj).compareTo(DateUtil.getTime(dtjssj)) > 0) {
			// 说明是过夜
			dtjssj = DateUtil.AfterDay(analysisDate, 1L) + " " + classInfo.get("dtjssj");
		}
		// 早退时长
		int between = DateUtil.getBetWeenMinutes(clockInTime, dtjssj);

		Map<String, Object> earlyParams = Maps.newHashMap();
		earlyParams.put("attendanceItems", attendanceItems);
		earlyParams.put("time", between);
		earlyParams.put("rqlx", classInfo.get("rqlx"));

		if (ClassSegmentTypeEnum.WORK_TIME.getKey().equals(bdlx)) {
			earlyParams.put("workfor", WorkForTimeEnum.WORK_TIME.getKey());
			// 先获取早退对应的考勤项
			Map<String, Object> result = (Map<String, Object>) commandExecutor.execute(new LeaveEarlyItemCmd(earlyParams));
			List<Map<String, Object>> workTimeBeLateItems = (List<Map<String, Object>>) result.get("attendanceItems");
			if (workTimeBeLateItems.size() == 0) {
				// 获取旷工对应的考勤项
				result = (Map<String, Object>) commandExecutor.execute(new AbsenteeismItemCmd(earlyParams));
				workTimeBeLateItems = (List<Map<String, Object>>) result.get("attendanceItems");
			}
			if (workTimeBeLateItems.size() > 0) {
				Map<String, Object> saveWorkTimeBeLateParam = Maps.newHashMap();
				double hsl = Float.valueOf(Util.null2String(workTimeBeLateItems.get(0).get("hsl"))).floatValue();
				String hsdw = Util.null2String(workTimeBeLateItems.get(0).get("hsdw"));
				// 折算核算单位
				double itemduration = Utils.getItemduration(hsl, hsdw, between, AccountingUnitEnum.MINUTES);
				// hsl and hsdw come from the item found above. The key comes from a fresh
				// getBeEarlyItems call that repeats the same early-leave-then-absenteeism lookup
				// with unchanged earlyParams.
				saveWorkTimeBeLateParam.put("item", getBeEarlyItems(earlyParams).get(0).get("key"));
				saveWorkTimeBeLateParam.put("itemduration", itemduration);
				saveWorkTimeBeLateParam.put("betweenMinutes", between);
				resultList.add(saveWorkTimeBeLateParam);
			}
		} else {
			// 延时加班 提早加班 加班（包含加班）
			if (ClassSegmentTypeEnum.EXTENDED_OVERTIME.getKey().equals(bdlx)
					|| ClassSegmentTypeEnum.EARLY_OVERTIME.getKey().equals(bdlx) || ClassSegmentTypeEnum.OVERTIME_PLAN.getKey().equals(bdlx)) {
				if (ClassSegmentTypeEnum.EXTENDED_OVERTIME.getKey().equals(bdlx)) {
					earlyParams.put("workfor", WorkForTimeEnum.DELAY_TO_WORK_OVERTIME.getKey());
				} else if (ClassSegmentTypeEnum.EARLY_OVERTIME.getKey().equals(bdlx)) {
					earlyParams.put("workfor", WorkForTimeEnum.EARLY_TO_WORK_OVERTIME.getKey());
				} else if (ClassSegmentTypeEnum.OVERTIME_PLAN.getKey().equals(bdlx)) {
					earlyParams.put("workfor", WorkForTimeEnum.PLAN_WORK_OVERTIME.getKey());
				}
				Map<String, Object> result = (Map<String, Object>) commandExecutor.execute(new WorkOvertimeItemCmd(earlyParams));
				List<Map<String, Object>> workTimeBeLateItems = (List<Map<String, Object>>) result.get("attendanceItems");
				if (workTimeBeLateItems.size() > 0) {
					double hsl = Float.valueOf(Util.null2String(workTimeBeLateItems.get(0).get("hsl"))).floatValue();
					String hsdw = Util.null2String(workTimeBeLateItems.get(0).get("hsdw"));
					// jbzzhlfzs is a strict minute threshold like jbwdhlfzs: an empty value
					// records nothing; e.g. with 15, a gap of 20 is recorded and a gap of 15 is
					// not.
					String jbzzhlfzs = Util.null2String(workTimeBeLateItems.get(0).get("jbzzhlfzs"));
					// 不足单位核减分钟数
					if (!"".equals(jbzzhlfzs) && between > Integer.valueOf(jbzzhlfzs) && getBeEarlyItems(earlyParams).size() > 0) {
						Map<String, Object> saveWorkTimeBeLateParam = Maps.newHashMap();
						double itemduration = Utils.getItemduration(hsl, hsdw, between, AccountingUnitEnum.MINUTES);
						saveWorkTimeBeLateParam.put("item", getBeEarlyItems(earlyParams).get(0).get("key"));
						saveWorkTimeBeLateParam.put("itemduration", itemduration);
						saveWorkTimeBeLateParam.put("betweenMinutes", between);
						resultList.add(saveWorkTimeBeLateParam);
					}
				}
			} else if (ClassSegmentTypeEnum.ASK_FOR_LEAVE.getKey().equals(bdlx) || ClassSegmentTypeEnum.EVECTION.getKey().equals(bdlx)
			) {
				// The enclosing condition guarantees one of the two lookups below runs, so result
				// is non-null when read.
				Map<String, Object> result = null;
				if (ClassSegmentTypeEnum.ASK_FOR_LEAVE.getKey().equals(bdlx)) {
					earlyParams.put("workfor", WorkForTimeEnum.WORK_TIME.getKey());
					result = (Map<String, Object>) commandExecutor.execute(new VacationItemCmd(earlyParams));
				} else if (ClassSegmentTypeEnum.EVECTION.getKey().equals(bdlx)) {
					earlyParams.put("workfor", WorkForTimeEnum.WORK_TIME.getKey());
					result = (Map<String, Object>) commandExecutor.execute(new BeAwayItemCmd(earlyParams));
				}
				List<Map<String, Object>> workTimeBeLateItems = (List<Map<String, Object>>) result.get("attendanceItems");
				// 没有对应的请假、出差项目时不记录
				if (workTimeBeLateItems.size() == 0) {
					// Same outcome as falling through, since nothing has been added yet.
					return resultList;
				}
				double hsl = Float.valueOf(Util.null2String(workTimeBeLateItems.get(0).get("hsl"))).floatValue();
				String hsdw = Util.null2String(workTimeBeLateItems.get(0).get("hsdw"));
				String tqlghlfzs = Util.null2String(workTimeBeLateItems.get(0).get("tqlghlfzs"));
				// Strict comparison against tqlghlfzs.
				if (!"".equals(tqlghlfzs) && between > Integer.valueOf(tqlghlfzs) && getBeEarlyItems(earlyParams).size() > 0) {
					// itemduration uses the leave or trip item's hsl and hsdw, while the key comes
					// from the early-leave or absenteeism lookup.
					double itemduration = Utils.getItemduration(hsl, hsdw, between, AccountingUnitEnum.MINUTES);
					Map<String, Object> saveWorkTimeBeLateParam = Maps.newHashMap();
					saveWorkTimeBeLateParam.put("item", getBeEarlyItems(earlyParams).get(0).get("key"));
					saveWorkTimeBeLateParam.put("itemduration", itemduration);
					saveWorkTimeBeLateParam.put("betweenMinutes", between);
					resultList.add(saveWorkTimeBeLateParam);
				}
			}
		}
		return resultList;
	}

	// 获取迟到对应的系统考勤项
	public List<Map<String, Object>> getBeLateItems(Map<String, Object> lateParams) {
		// 先获取迟到对应的考勤项
		Map<String, Object> result = (Map<String, Object>) commandExecutor.execute(new BeLateItemCmd(lateParams));
		// Returns the late items when any exist, else the absenteeism items, which may also be
		// empty; callers check the size before reading index 0.
		List<Map<String, Object>> workTimeBeLateItems = (List<Map<String, Object>>) result.get("attendanceItems");
		if (workTimeBeLateItems.size() == 0) {
			// 获取旷工对应的考勤项
			result = (Map<String, Object>) commandExecutor.execute(new AbsenteeismItemCmd(lateParams));
			workTimeBeLateItems = (List<Map<String, Object>>) result.get("attendanceItems");
		}
		return workTimeBeLateItems;
	}

	// 获取早退对应的系统考勤项
	public List<Map<String, Object>> getBeEarlyItems(Map<String, Object> earlyParams) {
		// 先获取早退对应的考勤项
		Map<String, Object> result = (Map<String, Object>) commandExecutor.execute(new LeaveEarlyItemCmd(earlyParams));
		// Same fallback as getBeLateItems but starting from the early-leave item. It uses whatever
		// workfor the caller set, so overtime segments look up early-leave items under the
		// overtime workfor key.
		List<Map<String, Object>> workTimeBeLateItems = (List<Map<String, Object>>) result.get("attendanceItems");
		if (workTimeBeLateItems.size() == 0) {
			// 获取旷工对应的考勤项
			result = (Map<String, Object>) commandExecutor.execute(new AbsenteeismItemCmd(earlyParams));
			workTimeBeLateItems = (List<Map<String, Object>>) result.get("attendanceItems");
		}
		return workTimeBeLateItems;
	}

}
