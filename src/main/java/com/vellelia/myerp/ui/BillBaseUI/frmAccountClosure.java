/*
 * Drives the account closure form. Form_Load queries the corporation account wraps into the static
 * rowset mrstCorpAw and fills the combo, preselecting the operator's default wrap. Selecting a
 * wrap filters that rowset to the chosen ID and shows its current period, its closure date and
 * whether closing is allowed. The closure button runs a fixed chain of checks; when all pass it
 * writes the period and end date to the database and mirrors them into the cached rowset.
 * Form_Load must run before either click handler, because both read mrstCorpAw.
 */
package com.vellelia.myerp.ui.BillBaseUI;

import com.vellelia.myerp.billform.BillForm;
import com.vellelia.myerp.billform.ControlUnit;
import com.vellelia.myerp.billform.type.UnitComboBox;
import com.vellelia.myerp.billui.BillViewer;
import com.vellelia.myerp.common.datatype.VariantConvertor;
import com.vellelia.myerp.common.midproxy.Env;
import com.vellelia.myerp.common.rowset.BKRowSet;
import com.vellelia.myerp.core.App;
import com.vellelia.myerp.core.BillMidLib;
import com.vellelia.myerp.exception.BKError;
import com.vellelia.myerp.ui.VelleliaERACost.Period;

import java.sql.Date;

public class frmAccountClosure {
	private static final long serialVersionUID = 1L;
	/**
	 * Static, so it is shared by every instance. Form_Load resets it, Init fills it,
	 * SetAccountClosureByCorpAw filters it to one ID, and cmdAccountClosure_Click writes to its
	 * current row.
	 */
	private static BKRowSet mrstCorpAw;

	/**
	 * Keys of the form head controls, used for every getValue, setValue and enable or visibility
	 * call.
	 */
	private static final String txtPeriod = "txtPeriod";
	private static final String cmbCorpAw = "cmbCorpAw";
	private static final String dtpAccountClosureDate = "dtpAccountClosureDate";
	private static final String cmdAccountClosure = "cmdAccountClosure";
	private static final String lblPrompt = "lblPrompt";

	private BillViewer mUIDoc;
	private BillForm BFUI;

	public frmAccountClosure(BillViewer oUIDoc) throws Throwable {
		this.mUIDoc = oUIDoc;
		this.BFUI = this.mUIDoc.BFUI();
	}

	public void cmbCorpAw_Click(Env env) throws Throwable {
		// Refreshes the period fields only when the combo holds at least one item; with none,
		// CheckCorpAw has already disabled the button and shown the prompt.
		if (this.CheckCorpAw())
			this.SetAccountClosureByCorpAw(env);
	}

	public void cmdAccountClosure_Click(Env env) throws Throwable {
		int iPeriod = VariantConvertor.toInt(this.mUIDoc.getValue(txtPeriod));
		Period period = Period.getPeriod(env, iPeriod);
		// An unknown period number ends the click silently, with no message.
		if (period == null)
			return;
		// The sense is inverted compared with the other checks: true means the wrap is already
		// closed at this period's end, and the error has already been shown.
		if (this.CheckAccountClosureComplete(env))
			return;
		if (!this.CheckAuditBeforeAccountClosure(env))
			return;
		if (!this.CheckProductComplete(env))
			return;

		// 会计期间验证通过，更新期间
		int iCorpAw = VariantConvertor.toInt(this.mUIDoc.getValue(cmbCorpAw));
		// Sets CurrentPeriodId to the chosen period, marks the wrap as closed and stores the
		// period end date; the IDs and the date are concatenated straight into the SQL text.
		String sSQL = "update CP_CorporationAccountWrap set CurrentPeriodId=" + period.getCurrentPeriodId()
				+ ",AccountClosure=1,AccountClosureDate='" + period.getEndDate() + "' where ID= " + iCorpAw;
		BillMidLib.MBillContext_DBQuery(sSQL, true, true, App.getEnv(this.mUIDoc));
		// 界面上更新
		this.mUIDoc.setValue(dtpAccountClosureDate, period.getEndDate());
		// Updates the cached rowset instead of querying it again. Its current row is the wrap
		// selected by the last SetAccountClosureByCorpAw filter, so switching wraps and back shows
		// the new state.
		mrstCorpAw.bkUpdateInt("CurrentPeriodId", period.getCurrentPeriodId());
		mrstCorpAw.bkUpdateInt("AccountClosure", 1);
		mrstCorpAw.bkUpdateDate("AccountClosureDate", period.getEndDate());
		// Disables the button, which matches the rule in SetAccountClosureByCorpAw: a closed wrap
		// whose closure date equals the period end cannot be closed again.
		this.BFUI.setHeadEnable(cmdAccountClosure, false);
	}

	public void Form_Load() throws Throwable {
		// Cleared before Init so that no rowset from an earlier load survives into this one.
		mrstCorpAw = null;
		this.Init();
	}

	private void Init() throws Throwable {
		Env env = App.getEnv(this.mUIDoc);
		// The operator's default location ID serves as the wrap to preselect; lCorpAwID stays -1
		// when the operator has no default row.
		String sSQL = "select d.OptDiDian from GP_Operator h join GP_OptDidian d on h.Id=d.Id"
				+ " where d.IsDefault=1 and h.ID=" + env.getOperatorID();

		BKRowSet rstOpertor = BillMidLib.MBillContext_DBQuery(sSQL, env);
		int lCorpAwID = -1;
		if (rstOpertor.bkSize() > 0) {
			lCorpAwID = rstOpertor.bkGetInt("OptDiDian");
		}

		String[] asVersion = mdlCommon.GetArrayVersion();
		int corpID = env.getCorpID();
		// When the version array reads "trunk" with its second and third parts both above 0, the
		// combo is hidden. Only wraps tied through ERA_SysInfo to the current corporation are
		// loaded, with a blank Code. Otherwise all wraps with ID > -1 and Status other than 2 are
		// loaded.
		if (asVersion[0].equalsIgnoreCase("trunk") && VariantConvertor.toInt(asVersion[1]) > 0 && VariantConvertor.toInt(asVersion[2]) > 0) {
			this.BFUI.setHeadVisible(cmbCorpAw, false);
			sSQL = "select distinct h.ID,'' as Code,d.CorpName as Name,h.CurrentPeriodId,h.AccountClosure,h.AccountClosureDate from CP_CorporationAccountWrap h join ERA_SysInfo d on h.ID=d.ID where h.ID>-1 and h.Status<>2 and d.CorpID=" + corpID;
		} else {
			sSQL = "select distinct ID,Code,Name,CurrentPeriodId,AccountClosure,AccountClosureDate from CP_CorporationAccountWrap where ID>-1 and Status<>2";
		} 

		mrstCorpAw = BillMidLib.MBillContext_DBQuery(sSQL, true, false, App.getEnv(this.mUIDoc));
		// On an empty result, CheckCorpAw decides: with no combo items it disables closing, shows
		// the prompt and stops Init here.
		if (mrstCorpAw.bkSize() <= 0)
			if (!this.CheckCorpAw()) {
				return;
			}
		// Records whether the default wrap was found among the rows, so the combo value is set
		// explicitly after the loop.
		Boolean bSelected = Boolean.valueOf(false);
		while (!mrstCorpAw.bkIsAfterLast()) {
			int iCorpAw = mrstCorpAw.bkGetInt("ID");
			if (iCorpAw == lCorpAwID)
				bSelected = Boolean.valueOf(true);
			this.BFUI.appendCmbItem(cmbCorpAw,
					VariantConvertor.toString(Integer.valueOf(iCorpAw)),
					mrstCorpAw.bkGetString("Code") + mrstCorpAw.bkGetString("Name"), bSelected.booleanValue());
			mrstCorpAw.bkNext();
		}
		// Rewinds the rowset after the loop has walked past its last row, so later reads start
		// from the first row.
		mrstCorpAw.bkFirst();
		if (bSelected.booleanValue()) {
			this.mUIDoc.setValue(cmbCorpAw, Integer.valueOf(lCorpAwID));
		}
		this.SetAccountClosureByCorpAw(env);
	}

	private void SetAccountClosureByCorpAw(Env env) throws Throwable {
		int iCorpAw = VariantConvertor.toInt(this.mUIDoc.getValue(cmbCorpAw));
		// Narrows mrstCorpAw to the selected wrap; every read below, and the later updates in
		// cmdAccountClosure_Click, act on that row.
		mrstCorpAw.setFilter("ID=" + iCorpAw);
		// A CurrentPeriodId above 0 means the wrap already has a period. If that period is closed,
		// the button is enabled only when the period end date differs from the stored closure
		// date; if they are equal, it is disabled.
		if (mrstCorpAw.bkGetInt("CurrentPeriodId") > 0) {
			int iPeriod = mrstCorpAw.bkGetInt("CurrentPeriodId");
			this.mUIDoc.setValue(txtPeriod, Integer.valueOf(iPeriod));
			// 封帐日期
			Date dAccountClosureDate = mrstCorpAw.bkGetDate("AccountClosureDate");
			this.mUIDoc.setValue(dtpAccountClosureDate, dAccountClosureDate);
			if (mrstCorpAw.bkGetInt("AccountClosure") == 1) {
				Period period = Period.getPeriod(env, iPeriod);
				this.BFUI.setHeadEnable(cmdAccountClosure, !period.getEndDate().equals(dAccountClosureDate));
			} else {
				this.BFUI.setHeadEnable(cmdAccountClosure, true);
			}
		} else {
			// The wrap has no period yet, so the start period from mdlCommon is shown and closing
			// stays enabled.
			Period period = mdlCommon.getStartPeriod(env);
			this.mUIDoc.setValue(txtPeriod, VariantConvertor.toString(Integer.valueOf(period.getCurrentPeriodId())));
			this.mUIDoc.setValue(dtpAccountClosureDate, mrstCorpAw.bkGetDate("AccountClosureDate"));
			this.BFUI.setHeadEnable(cmdAccountClosure, true);
		}
	}

	/**
	 * Returns whether the combo has any items, and enables or disables closing and hides or shows
	 * the prompt label to match.
	 */
	private Boolean CheckCorpAw() {
		ControlUnit control = this.BFUI.getHeadCtrl(cmbCorpAw);
		UnitComboBox unitCombobox = (UnitComboBox) control.getType();
		if (unitCombobox.getItemCount() > 0) {
			this.BFUI.setHeadEnable(cmdAccountClosure, true);
			this.BFUI.setHeadVisible(lblPrompt, false);

			return true;
		}
		this.BFUI.setHeadEnable(cmdAccountClosure, false);
		this.BFUI.setHeadVisible(lblPrompt, true);
		return false;
	}

	/**
	 * Returns true when no bill with Status below 10 in the period falls under the selected wrap.
	 * Otherwise it lists every such bill in one error box and returns false.
	 */
	private Boolean CheckAuditBeforeAccountClosure(Env env) throws Throwable {
		int lCorpAwID = VariantConvertor.toInt(this.mUIDoc.getValue(cmbCorpAw));
		int iPeriod = VariantConvertor.toInt(this.mUIDoc.getValue(txtPeriod));
		Period period = Period.getPeriod(env, iPeriod);
		Date dStartDate = period.getStartDate();
		Date dEndDate = period.getEndDate();

		// Four bill tables are each matched to their own bill classes; both date bounds are
		// inclusive, and UNION drops duplicate rows.
		String sSQL = "select d.Code,d.Name,h.No"
				+ " from (select No,BillTypeID from SCM_StockBill where Status<10"
				+ " and BillTypeID in (select Id from CP_BillType where (BillClass=0)) and CorpAwId=" + lCorpAwID
				+ " and BillDate>='" + dStartDate + "' and BillDate<='" + dEndDate + "') h"
				+ " left join (select Id,Code,Name from CP_BillType where (BillClass=0)) d"
				+ " on h.BillTypeID=d.Id" + " Union "
				+ " select d.Code,d.Name,h.No from (select No,BillTypeID from SCM_Invoice where Status<10"
				+ " and BillTypeID in (select Id from CP_BillType where (BillClass=1)) and CorpAwId="
				+ lCorpAwID + " and BillDate>='" + dStartDate + "' and BillDate<='" + dEndDate + "') h"
				+ " left join (select Id,Code,Name from CP_BillType where (BillClass=1)) d"
				+ " on h.BillTypeID=d.Id" + " Union "
				+ " select d.Code,d.Name,h.No"
				+ " from (select No,BillTypeID from SCM_TransFunds where Status<10"
				+ " and BillTypeID in (select Id from CP_BillType"
				+ " where (BillClass=2 or BillClass=3)) and CorpAwId=" + lCorpAwID
				+ " and BillDate>='" + dStartDate + "' and BillDate<='" + dEndDate + "') h"
				+ " left join (select Id,Code,Name from CP_BillType where (BillClass=2 or BillClass=3)) d"
				+ " on h.BillTypeID=d.Id" + " Union "
				+ " select d.Code,d.Name,h.No"
				+ " from (select No,BillTypeID from SCM_StockTakingList where Status<10"
				+ " and BillTypeID in (select Id from CP_BillType"
				+ " where (BillClass=9 and BussType=13)) and CorpAwId=" + lCorpAwID
				+ " and BillDate>='" + dStartDate + "' and BillDate<='"
				+ dEndDate + "') h" + " left join (select Id,Code,Name from CP_BillType where ("
				+ "BillClass=9 and BussType=13)) d" + " on h.BillTypeID=d.Id";

		BKRowSet oRst = BillMidLib.MBillContext_DBQuery(sSQL, env);
		if (oRst.bkSize() <= 0) {
			return true;
		}

		String sErr = "日期" + dStartDate + "到 " + dEndDate + "，存在未审批单据，请先审批才能封帐。" + "\r\n" + "\r\n";
		// Walks the rowset with bkNext, starting from the row the cursor sits on right after the
		// query.
		for (int i = 0; i < oRst.bkSize(); ++i) {
			sErr += "未审批单据：" + oRst.bkGetString("Code") + " " + oRst.bkGetString("Name") + "："
					+ oRst.bkGetString("No") + "\r\n";
			oRst.bkNext();
		}
		App.showErrorBox(new BKError(sErr));
		return false;
	}

	/**
	 * Finds period stock lines of one bill type set, linked to an order, whose quantity is greater
	 * than the total quantity of lines that point back to them through DSourceID. For example, 10
	 * against 4 leaves 6 > 0, so the line is kept. Those lines are then joined through the order
	 * BOM and detail to a third bill type set, and SPCBillDtlID falls back to 0 when no match
	 * exists.
	 */
	private Boolean CheckProductComplete(Env env) throws Throwable {
		int lCorpAwID = VariantConvertor.toInt(this.mUIDoc.getValue(cmbCorpAw));
		int iPeriod = VariantConvertor.toInt(this.mUIDoc.getValue(txtPeriod));
		Period period = Period.getPeriod(env, iPeriod);
		int lPeriodID = period.getCurrentPeriodId();
		
		// The same period date filter on billdate is applied inside all three stock bill
		// subqueries.
		String sWhere = mdlCommon.GetDateWhereSQL(env, "billdate", lPeriodID);
		
		String sSQL = "select "
				+ "coalesce(SPC.BillDtlID,0) as SPCBillDtlID,BT.Code as BTCode,BT.Name as BTName,SB.NO,MTL.Code as MTLCode,MTL.Name as MTLName"
				+ " from (select SBP.NO,SBP.BillTypeID,SBP.DOrderID,SBP.ItemID from (select h1.NO,h1.BillTypeID,d1.BillDtlID,d1.DOrderID,d1.ItemID,d1.Qty"
				+ " from SCM_StockBillDtl d1 left join SCM_StockBill h1 on d1.BillID=h1.BillID"
				+ " where h1.BillTypeID in (select id from CP_BillType where BillClass=0 and BussType=3 and EssEnce=-1 and CostEssence=1) and Status=10 and DorderID>0 and CorpAwID=" + lCorpAwID
				+ " and " + sWhere +  ") "
				+ "SBP left join ("
				+ "select d2.DSourceID,sum(d2.Qty) as Qty from SCM_StockBillDtl d2 left join SCM_StockBill h2 on d2.BillID=h2.BillID"
				+ " where h2.BillTypeID in (select id from CP_BillType where BillClass=0 and BussType=3 and EssEnce=1 and CostEssence=3) and Status=10 and DSourceID>0 and CorpAwID=" + lCorpAwID
				+ " and " + sWhere +  " group by d2.DSourceID) "
				+ "SBD on SBP.BillDtlID=SBD.DSourceID where SBP.Qty-coalesce(SBD.Qty,0)>0) SB "
				+ "left join SCM_MorderBom MB on SB.DOrderID=MB.BillDtlID "
				+ "left join SCM_MorderDtl MD on MB.BillID=MD.BillID "
				+ "left Join (select d3.BillDtlID,d3.DorderID,d3.Qty from SCM_StockBillDtl d3 left join SCM_StockBill h3 on d3.BillID=h3.BillID"
				+ " where h3.BillTypeID in (select id from CP_BillType where BillClass=0 and BussType=3 and EssEnce=1 and CostEssence=0) and Status=10"
				+ " and DorderID>0 and CorpAwID=" + lCorpAwID + " and "+ sWhere +  ") "
				+ "SPC on MD.BillDtlID=SPC.DOrderID "
				+ "left join CP_BillType BT on SB.BillTypeID=BT.ID "
				+ "left join CP_MTL MTL on SB.ItemID=MTL.ID";
		
		BKRowSet oRst = BillMidLib.MBillContext_DBQuery(sSQL, env);
		if (oRst.bkSize() <= 0)
			return true;
		String sErr = "";
		int lCount = 0;
		for (int i = 0; i < oRst.bkSize(); ++i) {
			// Only rows whose column 1 reads as 0 are reported and counted in lCount.
			if (oRst.bkGetInt(1) == 0) {
				sErr += oRst.bkGetString(1) + " " + oRst.bkGetString(2) + "："
						+ oRst.bkGetString(3) + "没有完工，物料" + oRst.bkGetString(4)
						+ " " + oRst.bkGetString(5) + "成本无处归结。" + "\r\n";
		
				lCount++;
			}
			oRst.bkNext();
		}
		// sErr is non-empty exactly when lCount > 0; the count header is added in front before the
		// error is shown.
		if (sErr.length() > 0) {
			sErr = "存在" + lCount + "条定单已领料的物料明细，成本无处归结。" + "\r\n" + sErr;
			App.showErrorBox(new BKError(sErr));
			return false;
		}
		
		return true;
	}
	
	/**
	 * Compares the stored closure date with the chosen period's end date by millisecond value; a
	 * match shows an error and returns true. No row for the wrap returns false.
	 */
	private Boolean CheckAccountClosureComplete(Env env) throws Throwable {
		int iCorpAw = VariantConvertor.toInt(this.mUIDoc.getValue(cmbCorpAw));
		int iPeriod = VariantConvertor.toInt(this.mUIDoc.getValue(txtPeriod));
		String sSQL = "select AccountClosureDate from CP_CorporationAccountWrap where ID= " + iCorpAw;
		Period period = Period.getPeriod(env, iPeriod);

		BKRowSet oRst = BillMidLib.MBillContext_DBQuery(sSQL, env);
		if (oRst.bkSize() > 0) {
			Date accountClosureDate = oRst.bkGetDate(1);
			if (period.getEndDate().getTime() == accountClosureDate.getTime()) {
				// 当前系统在会计期已经被封帐
				String sErr = "当前系统在会计期" + iPeriod + "已经被封帐。" + "\r\n";
				App.showErrorBox(new BKError(sErr));
				return true;
			}
		}
		return false;
	}
}
