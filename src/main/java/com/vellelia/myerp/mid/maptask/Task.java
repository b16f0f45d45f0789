/*
 * In-memory copy of one SCM_Task row, built by MapTimerTask when jobs are loaded. The timer thread
 * reads these public fields and, after each run, overwrites RunTime and LastRunTime in place.
 */
package com.vellelia.myerp.mid.maptask;

import java.util.Date;

/**
 * @brief 将待调度的作业保存到内存中
 * 
 */
class Task {
	/**
	 * 公式
	 */
	public String Formula;

	/**
	 * 周期
	 */
	public int Period;

	/**
	 * 执行时间
	 */
	public Date RunTime;

	/**
	 * 类型
	 */
	public int Type;

	/**
	 * 编号
	 */
	public int ID;

	/**
	 * 禁用起始时刻
	 */
	public int DisableTimeFrom;

	/**
	 * 禁用终止时刻
	 */
	public int DisableTimeTo;
	
	/**
	 * 上次运行时间
	 */
	public Date LastRunTime;
	
	/**
	 * 名称
	 */
	public String Name;
	/**
	 * 初始化
	 */
	
	public Task(String formula, int period, Date runTime, int type, int id,
			int disableTimeFrom, int disableTimeTo,Date lastRunTime,String name) {
		ID = id;
		Name
		 =name;
		Formula = formula;
		Period = period;
		// RunTime is the grid anchor that due checks and next-time steps count from.
		RunTime = runTime;
		Type = type;
		DisableTimeFrom = disableTimeFrom;
		DisableTimeTo = disableTimeTo;
		LastRunTime = lastRunTime;
	}
}
