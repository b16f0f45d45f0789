/*
 * Turns a TPlanHead into insert or update SQL for a caller-named table and fills one from a row
 * set, all through mdlAutoCode; neither SQL builder here takes a bill context.
 */
package com.vellelia.myerp.mid.BKGNTPP.BKGNTPPPlanData;

import com.vellelia.myerp.common.rowset.BKRowSet;
import com.vellelia.myerp.mid.BKGNTPP.BKGNTPPPlanData.GPlanData.TPlanHead;

public class CPlanHeadORM {

	public String GetInsertSql(String sTable, TPlanHead pField) {
		return mdlAutoCode.AutoCodeGetDynInsertSqlFromTPlanHead(sTable, pField);
	}

	public String GetUpdateSql(String sTable, TPlanHead pField) {
		return mdlAutoCode.AutoCodeGetDynUpdateSqlFromTPlanHead(sTable, pField);
	}

	public void ReadRecord(BKRowSet bkrs, TPlanHead pField) throws Throwable {
		mdlAutoCode.AutoCodeReadRstToTPlanHead(bkrs, pField);
	}

}
