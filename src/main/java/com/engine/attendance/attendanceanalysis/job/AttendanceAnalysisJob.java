/*
 * Scheduled job that reads records from hrmschedulesign with isincom=1 dated from three days ago
 * through yesterday and groups them by userid. It passes each user's records to
 * AttendanceAnalysisWrapper.attendanceAnalysis along with modeId. The scheduler must set modeId
 * before execute runs; otherwise null is passed.
 */
package com.engine.attendance.attendanceanalysis.job;

import com.engine.attendance.attendanceanalysis.wrapper.AttendanceAnalysisWrapper;
import com.engine.common.util.DateUtil;
import com.engine.common.util.DbTools;
import com.engine.common.util.ServiceUtil;

import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import weaver.general.Util;
import weaver.interfaces.schedule.BaseCronJob;

/**
 * 考勤分析
 */
public class AttendanceAnalysisJob extends BaseCronJob {

	private static final Logger log = LoggerFactory.getLogger(AttendanceAnalysisJob.class);

	private String modeId;

	private AttendanceAnalysisWrapper attendanceAnalysisWrapper = ServiceUtil.getService(AttendanceAnalysisWrapper.class);

	// 调度器传入的任务参数，作为出勤结果的 formmodeid
	public void setModeId(String modeId) {
		this.modeId = modeId;
	}

	@Override
	public void execute() {
		log.info("********AttendanceAnalysisJob  start********");
		// 获取三天前的日期
		String beforeThreeDayDate = DateUtil.getCurrentDateMinusDay(3);
		// 获取一天前的日期
		String beforeOneDayDate = DateUtil.getCurrentDateMinusDay(1);
		// Both date bounds are inclusive, so each run covers three days of records.
		String sql = "select id,userid,signdate,signtime from hrmschedulesign where isincom=1 and signdate >= ? and signdate <= ?";
		List<Map<String, Object>> dataList = DbTools.getSqlToList(sql, beforeThreeDayDate, beforeOneDayDate);
		// 根据用户分组
		Map<String, List<Map<String, Object>>> collect = dataList.stream().collect(Collectors.groupingBy(e -> Util.null2String(e.get("userid"))));
		// Each user with records in the window gets one wrapper call holding all of that user's
		// records; users with no records are not visited.
		collect.entrySet().forEach(e -> {
			attendanceAnalysisWrapper.attendanceAnalysis(e.getKey(), e.getValue(), modeId);
		});
		log.info("********AttendanceAnalysisJob  end********");

	}
}
