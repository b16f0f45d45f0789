package com.vellelia.myerp.workflow.config.workday;

import com.vellelia.myerp.common.StringUtil;
import com.vellelia.myerp.common.rowset.BKRowSet;
import com.vellelia.myerp.mid.BKGNTPP.BKGNTPPPlanCommon.EDayType;
import com.vellelia.myerp.mid.BillMidLib.MBillContext;
import com.vellelia.myerp.workflow.db.DBUtil;

import java.sql.Timestamp;
import java.util.Calendar;
import java.util.Date;

import lombok.SneakyThrows;

/**
 * Work day counter of the workflow engine. A day is a work day as the default work calendar of the
 * context's corporation marks it (PP_CALENDAR, its days in PP_CALENDARDAY, DAYTYPE 1 a work day, as
 * the planning module reads and makes it); a day that calendar does not hold, or any day when the
 * database has no calendar, is a work day from Monday to Friday.
 */
public class WFWorkDayCounter implements WorkDayCounter {

	private final MBillContext context;

	public WFWorkDayCounter(MBillContext context) {
		this.context = context;
	}

	@SneakyThrows
	public Date delayWorkday(Timestamp start, int workdays) {
		boolean hasCalendar = DBUtil.isTableExist("PP_CALENDARDAY", context.getDBM());
		Calendar calendar = Calendar.getInstance();
		calendar.setTime(start);
		int left = workdays;
		while (left > 0) {
			calendar.add(Calendar.DAY_OF_MONTH, 1);
			if (isWorkday(calendar, hasCalendar)) {
				left--;
			}
		}
		return calendar.getTime();
	}

	protected boolean isWorkday(Calendar calendar, boolean hasCalendar) throws Throwable {
		if (hasCalendar) {
			BKRowSet rs = context.getDBM().getPrepareResultSet("select A.DAYTYPE from PP_CALENDARDAY A inner join PP_CALENDAR B"
					+ " on A.CALENDARID=B.ID where B.ISDEFAULT<>0 and B.CORPID=? and A.CODE=?",
					new Object[] { context.getEnv().getCorpID(), StringUtil.formatDate(calendar.getTime(), "yyyy-MM-dd") });
			try {
				if (rs.bkSize() > 0) {
					rs.bkFirst();
					return rs.bkGetInt(1) == EDayType.DT_WORK_DAY.getValue();
				}
			} finally {
				rs.close();
			}
		}
		int day = calendar.get(Calendar.DAY_OF_WEEK);
		return day != Calendar.SATURDAY && day != Calendar.SUNDAY;
	}
}
