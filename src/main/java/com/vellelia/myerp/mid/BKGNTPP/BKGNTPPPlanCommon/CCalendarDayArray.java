/*
 * A plain resizable list of TCalendarDay records, adding nothing beyond ArrayList.
 */
package com.vellelia.myerp.mid.BKGNTPP.BKGNTPPPlanCommon;

import com.vellelia.myerp.mid.BKGNTPP.BKGNTPPPlanCommon.GPlanCommon.TCalendarDay;

import java.util.ArrayList;

public class CCalendarDayArray extends ArrayList<TCalendarDay> {
	private static final long serialVersionUID = 1L;
}
