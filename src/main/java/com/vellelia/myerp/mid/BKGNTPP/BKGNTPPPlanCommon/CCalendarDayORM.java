/*
 * Reads TCalendarDay records from a BKRowSet and appends them to a CCalendarDayArray, copying each
 * row's fields through the generated reader in mdlAutoCode.
 */
package com.vellelia.myerp.mid.BKGNTPP.BKGNTPPPlanCommon;

import com.vellelia.myerp.common.rowset.BKRowSet;
import com.vellelia.myerp.mid.BKGNTPP.BKGNTPPPlanCommon.GPlanCommon.TCalendarDay;

public class CCalendarDayORM {
	public void ReadRecord(BKRowSet rstData, TCalendarDay pField) throws Throwable {
		mdlAutoCode.AutoCodeReadRstToTCalendarDay(rstData, pField);
	}

	public void ReadAll(BKRowSet rstData, CCalendarDayArray aFields) throws Throwable {
		// 非空结果集时先占用第0个位置
		if (rstData.bkSize() > 0) {
			aFields.add(new TCalendarDay());
		}
		TCalendarDay pField;
		// Reads from the rowset's current position onward and never rewinds, so the caller must
		// position the cursor before calling.
		while (!rstData.bkIsAfterLast()) {
			pField = new TCalendarDay();
			ReadRecord(rstData, pField);
			aFields.add(pField);
			rstData.bkNext();
		}
	}
}
