/*
 * Sends down an MRP plan. Senddown reads the plan head, then runs four SQL statements in a fixed
 * order against the head and detail tables named by the plan config code. These prune unrealized
 * details of other plans and fold partly realized ones into this plan.
 */
package com.vellelia.myerp.mid.BKGNTPP.BKPPEx;

import com.vellelia.myerp.common.rowset.BKRowSet;
import com.vellelia.myerp.mid.BKGNTPP.BKGNTPPInit.GData;
import com.vellelia.myerp.mid.BKGNTPP.BKGNTPPInit.GUtil;
import com.vellelia.myerp.mid.BKGNTPP.BKGNTPPPlanData.CPlanHeadORM;
import com.vellelia.myerp.mid.BKGNTPP.BKGNTPPPlanData.GPlanData.TPlanConfig;
import com.vellelia.myerp.mid.BKGNTPP.BKGNTPPPlanData.GPlanData.TPlanHead;
import com.vellelia.myerp.mid.BillMidLib.MBillContext;

import java.util.HashMap;

public class MRPPlan {
	private MBillContext mContext;

	public MRPPlan(MBillContext context) {
		this.mContext = context;
	}

	public void Senddown(TPlanConfig pPlanConfig, int nPlanID, HashMap<String, Object> dicOptions) throws Throwable {
		try {
			int lDidian = GUtil.getCorpWrap(dicOptions);
			String sSQL = "Select * From PP_Plan%sHead Where BillID = %d";
			sSQL = GUtil.UtlSPrintf(sSQL, new Object[]{pPlanConfig.getSCode(), nPlanID});
			BKRowSet rstPlan = GData.DBQuery(this.mContext, sSQL);
			CPlanHeadORM mapPlan = new CPlanHeadORM();
			TPlanHead pPlanHead = new TPlanHead();
			mapPlan.ReadRecord(rstPlan, pPlanHead);
			Boolean bCorpWrap = GUtil.ExistCorpWrap(dicOptions);
			// With a corp wrap in the options, the detail statements are limited to rows whose
			// AuxID2 equals lDidian.
			String sCorpWrap = bCorpWrap.booleanValue() ? " And AuxID2=%d " : "";
			sSQL = "Delete From PP_Plan%sDetail Where RealizeAmount = 0 And SourceType = 0 And BillID<>%d " + sCorpWrap;
			sSQL = GUtil.UtlSPrintf(sSQL, new Object[]{pPlanConfig.getSCode(), nPlanID, lDidian});
			GData.DBExecSql(this.mContext, sSQL);
			// Runs after the detail delete so that heads it left without details are removed too.
			sSQL = "Delete from PP_Plan%sHead where BillID not in (Select BillID from PP_Plan%sDetail)";
			sSQL = GUtil.UtlSPrintf(sSQL, new Object[]{pPlanConfig.getSCode(), pPlanConfig.getSCode()});
			GData.DBExecSql(this.mContext, sSQL);
			// Detail rows with 0 < RealizeAmount < EXECUTEAMOUNT are cut to the realized amount
			// and moved into this plan, so the next update also gives them BillID = BillDtlID.
			sSQL = "update PP_Plan%sDetail set EXECUTEAMOUNT=RealizeAmount,BillID=%d where EXECUTEAMOUNT>RealizeAmount and RealizeAmount>0 "
					+ sCorpWrap;
			sSQL = GUtil.UtlSPrintf(sSQL, new Object[]{pPlanConfig.getSCode(), nPlanID, lDidian});
			GData.DBExecSql(this.mContext, sSQL);
			sSQL = "Update PP_Plan%sDetail set BillID = BillDtlID where BillID=%d " + sCorpWrap;
			sSQL = GUtil.UtlSPrintf(sSQL, new Object[]{pPlanConfig.getSCode(), nPlanID, lDidian});
			GData.DBExecSql(this.mContext, sSQL);
		} catch (Throwable t) {
			throw t;
		}
	}
}
