/*
 * Reads plan configuration rows from PP_PlanConfig. OpenRecord builds a select over a fixed column
 * list, optionally adds caller text for filter and order, and runs it through GData.DBQuery.
 * ReadRecord then hands the resulting row set to mdlAutoCode to fill a TPlanConfig.
 */
package com.vellelia.myerp.mid.BKGNTPP.BKGNTPPPlanData;

import com.vellelia.myerp.common.rowset.BKRowSet;
import com.vellelia.myerp.mid.BKGNTPP.BKGNTPPInit.GData;
import com.vellelia.myerp.mid.BKGNTPP.BKGNTPPPlanData.GPlanData.TPlanConfig;
import com.vellelia.myerp.mid.BillMidLib.MBillContext;

public class CPlanConfigORM {

	/**
	 * The shorter overloads pass empty strings, which the full overload reads as no Where and no
	 * Order By.
	 */
	public BKRowSet OpenRecord(MBillContext vMBillContext) throws Throwable {
		return OpenRecord(vMBillContext, "", "");
	}

	public BKRowSet OpenRecord(MBillContext vMBillContext, String sFilter) throws Throwable {
		return OpenRecord(vMBillContext, sFilter, "");
	}

	public BKRowSet OpenRecord(MBillContext vMBillContext, String sFilter, String sOrder) throws Throwable {
		String sSql;

		sSql = "Select ID,CorpID,Code,Name,ForeignName,CreateByID,CreateTime,UpdateByID,UpdateTime,Status,NodeType,Notes,ForeignNotes,MainDriver,StorageType,IsVirtual,LoadTactics,DemandMethod,SupplyMethod,SmoothMethod,PreProcess1,PreProcess2,PreProcess3,PostProcess1,PostProcess2,PostProcess3,AddinDemand,AddinSupply,AddinSmooth,AddinSerialCode,AddinLeadTime,AddinCheckItem,AddinCalcItem,AddinCalcDemand,AddinCalcTable,AddinCalcDetail,AddinItemExplode,AddinPlanStore,AddinPushdown,TimeSect,PlanPeriod From PP_PlanConfig";
		// Filter and order text are appended unchanged, without the keywords, and must not be
		// null. For example, filter "Status=1" with order "Code" gives "... From PP_PlanConfig
		// Where Status=1 Order By Code".
		if (sFilter.length() > 0)
			sSql = sSql + " Where " + sFilter;

		if (sOrder.length() > 0)
			sSql = sSql + " Order By " + sOrder;

		return GData.DBQuery(vMBillContext, sSql);
	}

	public void ReadRecord(BKRowSet bkrs, TPlanConfig pField) throws Throwable {
		mdlAutoCode.AutoCodeReadRstToTPlanConfig(bkrs, pField);
	}

}
