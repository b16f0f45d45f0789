package com.vellelia.myerp.workflow.config.workday;

import com.vellelia.myerp.mid.BillMidLib.MBillContext;

/**
 * Gives the work day counter for a context: it counts on the work calendar the context reads.
 */
public class WorkDayFactory {
	public static WorkDayCounter getCounter(MBillContext context) {
		return new WFWorkDayCounter(context);
	}
}
