/*
 * Builds a cash flow statement from the bill's result set 1 and puts it back in its place.
 * SetCashRst reads source rows through repeated setFilter calls on rst and appends each output
 * line to rstResult through the pSetRstResult overloads. Rows with TYPE 1 form the main statement:
 * category details, subtotals and net lines, then the exchange-rate effect and the balances. Rows
 * with TYPE 2 form the supplement: net profit reconciled to operating cash flow, non-cash
 * activities and the balance breakdown. Opening and closing balances read first feed both parts.
 */
package com.vellelia.myerp.ui.ERAFinanceUI;

import com.vellelia.myerp.billui.BillViewer;
import com.vellelia.myerp.common.RefParameter;
import com.vellelia.myerp.common.StringUtil;
import com.vellelia.myerp.common.rowset.BKRowSet;
import com.vellelia.myerp.common.rowset.BKRowSetUtil;
import com.vellelia.myerp.core.App;

public class ModCash
{
	/**
	 * Labels are passed through App.t before use; the header ones get RowNo 0 and no amount.
	 */
	public static final String STR_CshItm1 = "1. cash flow from operating activities";
	public static final String STR_CshItm2 = "2. Cash flow from investing activities";
	public static final String STR_CshItm3 = "3. Cash flow from financing acitivities:";
	public static final String STR_CshItm4 = "sub-total of Cash inflow ";
	public static final String STR_CshItm5 = "Sub-total of cash outflow";
	public static final String STR_CshItm6 = "Net cash flow from operating acitivities";
	public static final String STR_CshItm7 = "Net Cash Flow From Investing";
	public static final String STR_CshItm8 = "Net Cash flow from financing actvities";
	public static final String STR_CshItm9 = "4. effect of exchange rate change on cash flow";
	public static final String STR_CshItm10 = "5. Net increase in cash and cash equivalents";
	public static final String STR_CshItm11 = "noncash investment and financing activities.";
	public static final String STR_CshItm12 = "reconcile net profit to cash flow from operating activities.";
	public static final String STR_CshItm13 = "Add:";
	public static final String STR_CshItm14 = "Net cash flow from operating acitivities";
	public static final String STR_CshItm15 = "3.Net Increase in Cash and cash equivalents";
	public static final String STR_CshItm16 = "Ending balance of cash";
	public static final String STR_CshItm17 = "Beginning balance of cash";
	public static final String STR_CshItm18 = "Deduct:";
	public static final String STR_CshItm19 = "Ending balance of cash equivalents";
	public static final String STR_CshItm20 = "Beginning balance of cash equivalents";
	public static final String STR_CshItm21 = "Net increase of cash and cash equivalents";
	
	public static void SetCashRst(final BillViewer ui) throws Throwable {
		
		BKRowSet rst = ui.getBillDoc().getRst(1);
		RefParameter<BKRowSet> refRst = new RefParameter<BKRowSet>();
		// rstResult is taken from refRst after CloneRstStruct runs on rst, and is filled only by
		// inserts.
		BKRowSetUtil.CloneRstStruct(rst, refRst, null);
		BKRowSet rstResult = refRst.getValue();
		long lRowNo = 0;
		
		String sName = "";
		double dSumMoney = 0;
		double dTotalMoney = 0;
		double dAllMoney = 0;
		double dOperatingMoney = 0;
		
		// Each setFilter narrows rst, and bkGetDouble then reads Money from the row it leaves
		// current; codes 803 to 806 give beginning and ending cash and cash equivalents.
		rst.setFilter("Code='803'");
		double dCashQC = rst.bkGetDouble("Money");
		rst.setFilter("Code='804'");
		double dCashQM = rst.bkGetDouble("Money");
		rst.setFilter("Code='805'");
		double dEquivalentQC = rst.bkGetDouble("Money");
		rst.setFilter("Code='806'");
		double dEquivalentQM = rst.bkGetDouble("Money");
		// Example: cash 100 to 150 and equivalents 20 to 30 give dFS = 50 + 10 = 60.
		double dFS = (dCashQM - dCashQC) + (dEquivalentQM - dEquivalentQC);
		
		// CashTypeID 2, 3 and 4 each get a header, signed detail rows, two subtotals and a net
		// line.
		for (int lCashType = 2; lCashType < 5; lCashType++) {
			switch (lCashType) {
				case 2:
					sName = App.t(STR_CshItm1);
					break;
				case 3:
					sName = App.t(STR_CshItm2);
					break;
				case 4:
					sName = App.t(STR_CshItm3);
					break;
			}
			pSetRstResult(rstResult, sName, 1);
			dTotalMoney = 0;
			// Direction 1 = inflow, -1 = outflow
			for (int lDirection = 1; lDirection > -2; lDirection--) {
				dSumMoney = 0;
				
				if(0 == lDirection){
					continue;
				}
				rst.setFilter("CashTypeID=" + lCashType + " and Direction=" + lDirection);
				
				while (!rst.bkIsAfterLast()) {
					// lRowNo is never reset inside the TYPE 1 section, so detail, subtotal and net
					// rows are numbered in one sequence.
					lRowNo++;
					sName = StringUtil.string(6, " ") + rst.bkGetString("Name");
					double ret = rst.bkGetDouble("Money") * lDirection;
				    // The test is true for both signed zeros, so a zero amount times -1 is stored
				    // as 0 rather than -0.0.
				    if(ret == -0.0){
				    	ret = 0;
				    }
					pSetRstResult(rstResult, sName, 1, lRowNo, ret, 
							rst.bkGetInt("CashTypeID"), rst.bkGetString("CODE"), rst.bkGetLong("ID"), lDirection);
					
					dSumMoney += rst.bkGetDouble("Money") * lDirection;
					
					rst.bkNext();
				}
				
				lRowNo++;
				sName = StringUtil.string(6, " ") + (1 == lDirection? App.t(STR_CshItm4) : App.t(STR_CshItm5));
				pSetRstResult(rstResult, sName, 1, lRowNo, dSumMoney);
				
				// Each subtotal is multiplied by the direction again before it enters the category
				// total.
				dTotalMoney += dSumMoney * lDirection;
			}
			
			lRowNo ++;
			switch (lCashType) {
				case 2:
					sName = App.t(STR_CshItm6);
					// Only the operating total is kept, because the reconciliation in the TYPE 2
					// section must end on it.
					dOperatingMoney = dTotalMoney;
					break;
				case 3:
					sName = App.t(STR_CshItm7);
					break;
				case 4:
					sName = App.t(STR_CshItm8);
					break;
			}
			pSetRstResult(rstResult, StringUtil.string(6, " ") + sName, 1, lRowNo, dTotalMoney);
			dAllMoney += dTotalMoney;
		}
		
		dSumMoney = 0;
		// Exchange-rate rows are summed with no direction sign.
		rst.setFilter("CashTypeID=5");
		while (!rst.bkIsAfterLast()) {
			dSumMoney += rst.bkGetDouble("Money");
			rst.bkNext();
		}
		lRowNo += 1;
		pSetRstResult(rstResult, App.t(STR_CshItm9), 1, lRowNo, dSumMoney);
		dAllMoney+=dSumMoney;
		lRowNo += 1;
		pSetRstResult(rstResult, App.t(STR_CshItm10), 1, lRowNo, dFS);
		lRowNo += 1;
	    // Beginning cash plus beginning equivalents.
	    pSetRstResult(rstResult, StringUtil.string(6, " ") + App.t("加：期初现金及现金等价物余额"), 1, lRowNo, dCashQC+dEquivalentQC);
	    lRowNo += 1;
	    pSetRstResult(rstResult, App.t("六、现金及现金等价物余额"), 1, lRowNo, dCashQM+dEquivalentQM);
	 
		// The TYPE 2 section restarts numbering at 1.
		lRowNo = 1;
		dSumMoney = 0;
		dTotalMoney = 0;
		pSetRstResult(rstResult, App.t(STR_CshItm12), 2);
		rst.setFilter("Code='801'");
		sName = StringUtil.string(6, " ") + rst.bkGetString("Name");
		pSetRstResult(rstResult, sName, 2, lRowNo, rst.bkGetDouble("Money"));
		// dSumMoney starts from the code 801 amount and collects every adjustment below.
		dSumMoney = rst.bkGetDouble("Money");

		// Only the first adjustment row gets the Add: prefix; later ones are indented instead.
		rst.setFilter("CashTypeID=7 and Code<>'801' and Code<>'802'");
		boolean bStart = true;
		while (!rst.bkIsAfterLast()) {
			lRowNo ++;
			if (bStart) {
				sName = App.t(STR_CshItm13) + rst.bkGetString("Name");
				bStart = false;
			} else {
				sName = StringUtil.string(6, " ") + rst.bkGetString("Name");
			}
			dSumMoney += rst.bkGetDouble("Money");
			pSetRstResult(rstResult, sName, 2, lRowNo, rst.bkGetDouble("Money"),
					rst.bkGetInt("CashTypeID"), rst.bkGetString("Code"), rst.bkGetLong("ID"), 0);
			
			rst.bkNext();
		}
		
		lRowNo ++;
		rst.setFilter("Code='802'");
		sName = StringUtil.string(6, " ") + rst.bkGetString("Name");
		// The code 802 row takes whatever brings the reconciliation to dOperatingMoney; with
		// operating 500 and dSumMoney 420 it shows 80.
		pSetRstResult(rstResult, sName, 2, lRowNo, (dOperatingMoney - dSumMoney));
		
		lRowNo ++;
		pSetRstResult(rstResult, App.t(STR_CshItm14), 2, lRowNo, dOperatingMoney);
		
		rst.setFilter("CashTypeID=6");
		pSetRstResult(rstResult, App.t(STR_CshItm11), 2);
		while (!rst.bkIsAfterLast()) {
			lRowNo ++;
			sName =  StringUtil.string(6, " ") + rst.bkGetString("Name");
			pSetRstResult(rstResult, sName, 2, lRowNo, rst.bkGetDouble("Money"),
					rst.bkGetInt("CashTypeID"), rst.bkGetString("Code"), rst.bkGetLong("ID"), 0);
			rst.bkNext();
		}
		
		pSetRstResult(rstResult, App.t(STR_CshItm15), 2);
		
		lRowNo ++;
		pSetRstResult(rstResult, StringUtil.string(6, " ") + App.t(STR_CshItm16), 2, lRowNo, dCashQM);
		lRowNo ++;
		pSetRstResult(rstResult, App.t(STR_CshItm18)+App.t(STR_CshItm17), 2, lRowNo, dCashQC);
		lRowNo ++;
		pSetRstResult(rstResult, App.t(STR_CshItm13)+App.t(STR_CshItm19), 2, lRowNo, dEquivalentQM);
		
		lRowNo ++;
		pSetRstResult(rstResult, App.t(STR_CshItm18)+App.t(STR_CshItm20), 2, lRowNo, dEquivalentQC);
		
		lRowNo ++;	
		pSetRstResult(rstResult, App.t(STR_CshItm21), 2, lRowNo, dFS);
		
		// Only here does the built statement replace result set 1 on the bill.
		ui.getBillDoc().setRst(1, rstResult);
	}
	
	/**
	 * Header row: RowNo 0, Money 0 and blank link fields.
	 */
	private static void pSetRstResult(BKRowSet rstResult, String sName, int type) throws Throwable {
		pSetRstResult(rstResult, sName, type, 0L, 0.0);
	}
	
	/**
	 * Amount-only row with CashTypeID 0, empty CODE, Id 0 and Direction 0.
	 */
	private static void pSetRstResult(BKRowSet rstResult, String sName, int type, long lRowNo,
			double dMoney) throws Throwable {
		pSetRstResult(rstResult, sName, type, lRowNo, dMoney, 0, "", 0L,
				0);
	}
	
	private static void pSetRstResult(BKRowSet rstResult, String sName, int type, long lRowNo, double dMoney,
			int lCashTypeID, String sCode, long lId, int lDirection) throws Throwable {
		// The row must be inserted before the column updates, and bkUpdateBatch then stores it in
		// rstResult.
		rstResult.bkInsertRow();
		rstResult.bkUpdateString("Name", sName);
		rstResult.bkUpdateInt("TYPE", type);
		rstResult.bkUpdateLong("RowNo", lRowNo);
		rstResult.bkUpdateObject("Money", dMoney);
		rstResult.bkUpdateInt("CashTypeID", lCashTypeID);
		rstResult.bkUpdateString("CODE", sCode);
		rstResult.bkUpdateLong("Id", lId);
		rstResult.bkUpdateInt("Direction", lDirection);
		rstResult.bkUpdateBatch();
	}
}
