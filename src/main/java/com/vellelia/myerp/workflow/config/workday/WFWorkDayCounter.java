package com.vellelia.myerp.workflow.config.workday;

import java.sql.Timestamp;
import java.util.Calendar;
import java.util.Date;

/**
 * Work day counter of the workflow engine: Saturdays and Sundays are not work days.
 */
public class WFWorkDayCounter implements WorkDayCounter {

	public Date delayWorkday(Timestamp start, int workdays) {
		Calendar calendar = Calendar.getInstance();
		calendar.setTime(start);
		int left = workdays;
		while (left > 0) {
			calendar.add(Calendar.DAY_OF_MONTH, 1);
			if (isWorkday(calendar)) {
				left--;
			}
		}
		return calendar.getTime();
	}

	protected boolean isWorkday(Calendar calendar) {
		int day = calendar.get(Calendar.DAY_OF_WEEK);
		return day != Calendar.SATURDAY && day != Calendar.SUNDAY;
	}
}
