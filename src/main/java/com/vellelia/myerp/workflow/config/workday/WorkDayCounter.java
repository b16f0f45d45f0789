package com.vellelia.myerp.workflow.config.workday;

import java.sql.Timestamp;
import java.util.Date;

/**
 * Counts work days.
 */
public interface WorkDayCounter {
	/**
	 * The time that lies workdays work days after start.
	 */
	public Date delayWorkday(Timestamp start, int workdays);
}
