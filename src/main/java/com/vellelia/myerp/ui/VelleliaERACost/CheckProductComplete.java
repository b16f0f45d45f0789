/*
 * Lists order-linked cost that has nowhere to go, for the current period and corp account wrap.
 * One query finds PositiveOut stock lines tied to an order line whose quantity is not fully offset
 * by NegativeOut lines sourced from them. It follows the order BOM to its order and looks for
 * PositiveIn lines on that order. Each line without one adds a message, and CheckRule returns true
 * only when none were found.
 */
package com.vellelia.myerp.ui.VelleliaERACost;

import com.vellelia.myerp.common.midproxy.Env;
import com.vellelia.myerp.common.rowset.BKRowSet;

public class CheckProductComplete implements IDataCheck {
	private Env env;
	public CheckProductComplete(Env env) {
		this.env = env;
	}

	private String errResult = "";
	
	@Override
	public String CheckTitle() {
		return "生产完工数据的检查";
	}

	@Override
	public boolean CheckRule(Env env,String sNowKey) throws Throwable {
		// {0} is the billdate range for the current period, and {1}={2} becomes CorpAwID equal to
		// the current wrap's ID. A line of 10 with returns summing 4 stays with 6 left, while one
		// fully offset by 10 drops out.
		String sSQL = UIGlobal.stringFormat(
				"select coalesce(SPC.BillDtlID,0) as SPCBillDtlID,BT.Code as BTCode,BT.Name as BTName,SB.NO," +
				"MTL.Code as MTLCode,MTL.Name as MTLName from " +
				"(select SBP.NO,SBP.BillTypeID,SBP.DOrderID,SBP.ItemID from " +
				"(select h1.NO,h1.BillTypeID,d1.BillDtlID,d1.DOrderID,d1.ItemID,d1.Qty from SCM_StockBillDtl d1 " +
				"left join SCM_StockBill h1 on d1.BillID=h1.BillID where h1.BillTypeID in " +
				"(select id from CP_BillType where BillClass=0 and BussType=3 and EssEnce=-1 and CostEssence=1) and Status=10 " +
				"and DorderID>0 and {1}={2} and {0}) SBP left join " +
				"(select d2.DSourceID,sum(d2.Qty) as Qty from SCM_StockBillDtl d2 left join SCM_StockBill h2 on d2.BillID=h2.BillID " +
				"where h2.BillTypeID in (select id from CP_BillType where BillClass=0 and BussType=3 and EssEnce=1 and CostEssence=3) " +
				"and Status=10 and DSourceID>0 and {1}={2} and {0} group by d2.DSourceID) SBD on SBP.BillDtlID=SBD.DSourceID " +
				"where SBP.Qty-coalesce(SBD.Qty,0)>0) SB left join SCM_MorderBom MB on SB.DOrderID=MB.BillDtlID " +
				"left join SCM_MorderDtl MD on MB.BillID=MD.BillID left Join " +
				"(select d3.BillDtlID,d3.DorderID,d3.Qty from SCM_StockBillDtl d3 left join SCM_StockBill h3 on d3.BillID=h3.BillID " +
				"where h3.BillTypeID in (select id from CP_BillType where BillClass=0 and BussType=3 and EssEnce=1 " +
				"and CostEssence=0) and Status=10 and DorderID>0 and {1}={2} and {0}) " +
				"SPC on MD.BillDtlID=SPC.DOrderID left join CP_BillType BT on SB.BillTypeID=BT.ID " +
				"left join CP_MTL MTL on SB.ItemID=MTL.ID",
				StockTable.GetDateWhereSQL("billdate",UIGlobal.getCurrentPeriodId()),"CorpAwID",UIGlobal.getCurrentCorpAw().getID());
		
		try {
			BKRowSet oRow = UIGlobal.Query(sSQL,env);
			int iNeedEstCount = 0;
			while (!oRow.bkIsAfterLast()) {
				// SPCBillDtlID comes through coalesce, so 0 marks a row with no matching
				// PositiveIn line.
				if (oRow.bkGetInt(1) == 0)
				{
					errResult += oRow.bkGetString(2) + " " + oRow.bkGetString(3) + "：" + oRow.bkGetString(4) + "没有完工，物料" + oRow.bkGetString(5) + " " + oRow.bkGetString(6) + "成本无处归结。\r\n";
					iNeedEstCount++;
				}
				
				oRow.bkNext();
			}
			
			if (errResult == "") return true;

			// Wraps the per-row lines with their count.
			errResult = UIGlobal.stringFormat("存在{0}条定单已领料的物料明细，成本无处归结。具体请看以下信息：\r\n{1}",iNeedEstCount,errResult);
		} catch (Throwable t) {
			errResult = t.getMessage();
			return false;
		};

		return false;
	}

	@Override
	public String ErrResult() {
		return errResult;
	}
}
