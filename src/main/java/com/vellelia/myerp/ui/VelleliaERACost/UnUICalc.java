/*
 * Backs a bill form that undoes a posting for one CorpAw entry picked in the cboCorpAw combo.
 * Form_Load rebuilds the static HashCorpAw map through InitCorpAw, which reads
 * CP_CorporationAccountWrap rows, fills the combo, preselects the operator's default entry and
 * shows its period and closure values. cmdEntryAccount_Click then takes the selected entry from
 * that map, steps its period and closure date back, publishes them through UIGlobal, runs
 * RunCosting.UnStart and refreshes the fields and the button state. The click handler therefore
 * needs Form_Load to have filled the map first.
 */
package com.vellelia.myerp.ui.VelleliaERACost;

import com.vellelia.myerp.billform.BillForm;
import com.vellelia.myerp.billui.BillViewer;
import com.vellelia.myerp.core.App;
import com.vellelia.myerp.common.DateUtil;
import com.vellelia.myerp.common.datatype.VariantConvertor;
import com.vellelia.myerp.common.midproxy.Env;
import com.vellelia.myerp.common.rowset.BKRowSet;
import com.vellelia.myerp.common.ui.JOptionPaneEx;
import com.vellelia.myerp.exception.BKError;
import com.vellelia.myerp.ui.BillBaseUI.mdlCommon;

import java.sql.Date;
import java.util.HashMap;
import javax.swing.JOptionPane;

public class UnUICalc {
	private Env env;

	/**
	 * Sets only env, so mUIDoc and BFUI stay null and Form_Load and the click handler need the
	 * BillViewer constructor instead.
	 */
	public UnUICalc(Env env) {

		this.env = env;
	}

	private static final long serialVersionUID = 1L;
	/**
	 * Keyed by CorpAw ID; being static, it is shared by all instances and replaced on each
	 * Form_Load.
	 */
	private static HashMap<Integer, CorpAw> HashCorpAw = null;

	private static final String txtPeriod = "txtPeriod";
	private static final String cboCorpAw = "cboCorpAw";
	private static final String dtpAccountClosureDate = "dtpAccountClosureDate";
	private static final String cmdEntryAccount = "cmdEntryAccount";
	private static final String chkAccountClosure = "chkAccountClosure";
	private static final String chkAccountClosureDate = "chkAccountClosureDate";
	private BillViewer mUIDoc;
	private BillForm BFUI;
	/**
	 * Start time of the click handler, used to report how long the run took.
	 */
	private Date _CostStart;

	public UnUICalc(BillViewer oUIDoc) throws Throwable {
		this.mUIDoc = oUIDoc;
		this.BFUI = mUIDoc.BFUI();
		this.env = App.getEnv(oUIDoc);
	}

	public void Form_Load(Env env) throws Throwable {
		HashCorpAw = new HashMap<Integer, CorpAw>();

		InitCorpAw(env);

		// An ID of 0 or less means no entry is selected, and the load stops with BKError.
		int iCorpAwID = VariantConvertor.toInt(mUIDoc.getValue(UnUICalc.cboCorpAw));

		if (iCorpAwID <= 0) {
			throw new BKError("没有发生业务的地点。");
		}
		CorpAw corpAw = HashCorpAw.get(iCorpAwID);
		BFUI.setHeadEnable(UnUICalc.txtPeriod, false);
		mUIDoc.setValue(UnUICalc.txtPeriod, VariantConvertor.toString(corpAw.getPeriod().getCurrentPeriodId()));
		mUIDoc.setValue(UnUICalc.chkAccountClosure, corpAw.getAccountClosure());
		BFUI.setHeadVisible(UnUICalc.chkAccountClosure, false);
		BFUI.setHeadEnable(UnUICalc.dtpAccountClosureDate, false);
		BFUI.setHeadVisible(UnUICalc.dtpAccountClosureDate, (corpAw.getAccountClosure() == 1));
		mUIDoc.setValue(UnUICalc.chkAccountClosureDate, 1);
		BFUI.setHeadVisible(UnUICalc.chkAccountClosureDate, false);
		// 登帐截止日早于起始会计期的截止日时，“取消登帐”按钮不可用。
		Period sPeriod = mdlCommon.getStartPeriod(env);
		// A null closure date also disables the button, as does one earlier than the start
		// period's end date.
		if (corpAw.getAccountClosureDate() == null
				|| corpAw.getAccountClosureDate().getTime() < sPeriod.getEndDate().getTime()) {
			BFUI.setHeadEnable(UnUICalc.cmdEntryAccount, false);
			;
		}

	}

	private void InitCorpAw(Env env) throws Throwable {
		String sSQL;
		// When the first version part is "trunk" and the second and third parts are both positive,
		// the combo is hidden and Name comes from ERA_SysInfo with an empty Code; otherwise Code
		// and Name come from the wrap table itself.
		if (UIGlobal.getVersion()[0].equalsIgnoreCase("trunk") && VariantConvertor.toInt(UIGlobal.getVersion()[1]) > 0 && VariantConvertor.toInt(UIGlobal.getVersion()[2]) > 0) {
			BFUI.setHeadVisible(UnUICalc.cboCorpAw, false);

			sSQL = "select distinct h.ID,'' as Code,d.CorpName as Name,h.CurrentPeriodId,h.AccountClosure,h.AccountClosureDate from CP_CorporationAccountWrap h "
					+ "join ERA_SysInfo d on h.ID=d.ID " + "where h.ID>-1 and h.Status<>2";
		} else {
			sSQL = "select distinct ID,Code,Name,CurrentPeriodId,AccountClosure,AccountClosureDate from CP_CorporationAccountWrap where ID>-1 and Status<>2";
		}
		BKRowSet oRow = UIGlobal.Query(sSQL, env);
		// The operator's default entry; lCorpAwId stays 0 when the operator has no default row.
		BKRowSet oDTOpertor = UIGlobal.Query("select d.OptDiDian from GP_Operator h join GP_OptDidian d on h.Id=d.Id where d.IsDefault=1 and h.ID=" + UIGlobal.getOperatorId(), env);

		int lCorpAwId = 0;
		if (oDTOpertor.bkSize() > 0) {
			lCorpAwId = oDTOpertor.bkGetInt("OptDiDian");
		}

		CorpAw oCorpAw;
		Boolean bSelected = false;
		// Each row becomes a CorpAw that goes both into the combo and into HashCorpAw.
		while (!oRow.bkIsAfterLast()) {
			oCorpAw = new CorpAw();
			oCorpAw.setID(oRow.bkGetInt("ID"));
			oCorpAw.setCode(oRow.bkGetString("Code"));
			oCorpAw.setName(oRow.bkGetString("Name"));
			// CurrentPeriodId未设置（小于等于0）时，取系统当前的会计期
			int sCurrentPeriodId;
			// Example: a row with CurrentPeriodId 0 takes UIGlobal.getCurrentPeriodId(); if that
			// is also 0 or less, BKError names the entry.
			if (oRow.bkGetInt("CurrentPeriodId") <= 0) {
				sCurrentPeriodId = UIGlobal.getCurrentPeriodId();
			} else {
				sCurrentPeriodId = oRow.bkGetInt("CurrentPeriodId");
			}
			if (sCurrentPeriodId <= 0) {
				throw new BKError("地点" + oCorpAw.GetCaption() + "的会计期不能为" + sCurrentPeriodId + "，请先初始化系统。");
			}
			oCorpAw.setPeriod(Period.getPeriod(env, sCurrentPeriodId));
			oCorpAw.setAccountClosure(oRow.bkGetInt("AccountClosure"));
			oCorpAw.setAccountClosureDate(oRow.bkGetDate("AccountClosureDate"));

			if (oCorpAw.getID() == lCorpAwId) {
				bSelected = true;
			}

			BFUI.appendCmbItem(UnUICalc.cboCorpAw, VariantConvertor.toString(oCorpAw.getID()), oCorpAw.GetCaption(), bSelected);

			HashCorpAw.put(Integer.valueOf(oCorpAw.getID()), oCorpAw);
			oRow.bkNext();
		}
		// The combo value is set only when the operator's default ID was found among the rows.
		if (bSelected) {
			mUIDoc.setValue(UnUICalc.cboCorpAw, Integer.valueOf(lCorpAwId));
		}

		// Pushes the selected entry's values into the fields and into UIGlobal.
		cboCorpAw_SelectedIndexChanged();
	}

	public void cmdEntryAccount_Click() throws Throwable {
		try {
			// The button is disabled before any work; the early return below leaves it disabled.
			BFUI.setHeadEnable(UnUICalc.cmdEntryAccount, false);
			_CostStart = DateUtil.getCurrDate();
			int iCorpAwID = VariantConvertor.toInt(mUIDoc.getValue(UnUICalc.cboCorpAw));
			CorpAw corpAw = HashCorpAw.get(iCorpAwID);
			UIGlobal.setCurrentCorpAw(corpAw);
			Period period = corpAw.getPeriod();

			if (period.getPreivousPeriodId() <= 0) {
				JOptionPaneEx.showMessageDialog(mUIDoc.BFDIALOG(), "会计期" + period.getCurrentPeriodId() + "无上个会计期的信息，请设置会计期", "提示", JOptionPane.PLAIN_MESSAGE);
				return;
			}
			Period pPeriod = period.GetPreivousPeriod(env);
			// Computed from the current period, before the override below can change the target.
			Date accountClosureDate = AccountClosureDataChange(env, corpAw);
			// 本期已登帐时，只取消本期的登帐
			if (period.getEndDate().getTime() == corpAw.getAccountClosureDate().getTime()) {
				accountClosureDate = pPeriod.getEndDate();
				pPeriod = period;
			}
			corpAw.setPeriod(pPeriod);
			// The previous ID is set to 0, and the current and next IDs both take the new period's
			// ID.
			UIGlobal.setPreivousPeriodId(0);
			UIGlobal.setCurrentPeriodId(pPeriod.getCurrentPeriodId());
			UIGlobal.setNextPeriodId(pPeriod.getCurrentPeriodId());
			Boolean bChecked = (VariantConvertor.toInt(mUIDoc.getValue(UnUICalc.chkAccountClosure)) == 1);
			UIGlobal.setIsAccountClosure(bChecked);
			UIGlobal.setAccountClosureDate(accountClosureDate);

			Progress oProg = new Progress(mUIDoc);
			RunCosting runCosting = new RunCosting(env);
			// UnStart runs after all UIGlobal values above are set.
			runCosting.UnStart(env, oProg);

			String ts = UIGlobal.getDiffDateToString(_CostStart, DateUtil.getCurrDate());
			JOptionPaneEx.showMessageDialog(mUIDoc.BFDIALOG(), "取消成本核算已完成" + "\n" + "共耗时 " + ts, "提示", JOptionPane.PLAIN_MESSAGE);

			// The fields and the cached CorpAw take their values back from UIGlobal after the run.
			mUIDoc.setValue(UnUICalc.txtPeriod, UIGlobal.getCurrentPeriodId());
			mUIDoc.setValue(UnUICalc.dtpAccountClosureDate, UIGlobal.getAccountClosureDate());
			corpAw.setPeriod(pPeriod);
			corpAw.setAccountClosureDate(UIGlobal.getAccountClosureDate());
			// 按新的登帐截止日重新判断“取消登帐”按钮是否可用
			Period sPeriod = mdlCommon.getStartPeriod(env);
			if (corpAw.getAccountClosureDate().getTime() < sPeriod.getEndDate().getTime()) {
				BFUI.setHeadEnable(UnUICalc.cmdEntryAccount, false);
			} else {
				BFUI.setHeadEnable(UnUICalc.cmdEntryAccount, true);
			}

		} catch (Throwable t) {
			// Any failure becomes a BKError whose message carries the original message.
			throw new BKError("取消登帐错误:" + t.getMessage());
		}

	}

	/**
	 * Example: with current period 5 whose previous is 4, and 4's previous is 3, a checked box
	 * returns period 3's end date; if either previous ID is 0 or less, it returns new Date(0).
	 * Unchecked, it returns a new Date with the stored closure time.
	 */
	private Date AccountClosureDataChange(Env env, CorpAw corpAw) throws Throwable {
		// 选中登帐时返回上上个会计期的截止日，否则保留原登帐截止日
		Boolean bChecked = (VariantConvertor.toInt(mUIDoc.getValue(UnUICalc.chkAccountClosure)) == 1);
		if (bChecked) {
			Period period = corpAw.getPeriod();
			if (period.getPreivousPeriodId() <= 0) {
				return new Date(0);
			} else {
				Period oPeriod;
				oPeriod = period.GetPreivousPeriod(env);
				if (oPeriod.getPreivousPeriodId() > 0) {
					return oPeriod.GetPreivousPeriod(env).getEndDate();
				} else {
					return new Date(0);
				}
			}
		} else {
			return new Date(corpAw.getAccountClosureDate().getTime());
		}
	}

	/**
	 * Makes the selected entry UIGlobal's current one and copies its period, closure flag and date
	 * into the form; dtpAccountClosureDate is visible only when the flag is 1.
	 */
	private void cboCorpAw_SelectedIndexChanged() throws Throwable {
		int iCorpAwID = VariantConvertor.toInt(mUIDoc.getValue(UnUICalc.cboCorpAw));
		CorpAw corpAw = HashCorpAw.get(iCorpAwID);
		UIGlobal.setCurrentCorpAw(corpAw);
		Period period = corpAw.getPeriod();

		mUIDoc.setValue(UnUICalc.txtPeriod, period.getCurrentPeriodId());

		mUIDoc.setValue(UnUICalc.chkAccountClosure, corpAw.getAccountClosure());
		Boolean bChecked = (corpAw.getAccountClosure() == 1);
		UIGlobal.setIsAccountClosure(bChecked);
		BFUI.setHeadVisible(UnUICalc.dtpAccountClosureDate, bChecked);

		mUIDoc.setValue(UnUICalc.dtpAccountClosureDate, corpAw.getAccountClosureDate());

	}

}
