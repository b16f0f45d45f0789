/*
 * Produces insert and update SQL text for a TPlanDetail against a caller-named table by delegating
 * to mdlAutoCode; only the insert path also takes the bill context.
 */
package com.vellelia.myerp.mid.BKGNTPP.BKGNTPPPlanData;

import com.vellelia.myerp.mid.BKGNTPP.BKGNTPPPlanData.GPlanData.TPlanDetail;
import com.vellelia.myerp.mid.BillMidLib.MBillContext;

public class CPlanDetailORM {

	public String GetInsertSql(MBillContext vMBillContext, String sTable, TPlanDetail pField) throws Throwable {
		return mdlAutoCode.AutoCodeGetDynInsertSqlFromTPlanDetail(vMBillContext, sTable, pField);
	}

	public String GetUpdateSql(String sTable, TPlanDetail pField) {
		return mdlAutoCode.AutoCodeGetDynUpdateSqlFromTPlanDetail(sTable, pField);
	}

}
