/*
 * Drives a costing form. It loads every active corporation account wrap into a combo and into a
 * static id-to-CorpAw map, preselects the operator's default location, and copies the selected
 * location's period and account-closure settings into the form header. When the entry command
 * runs, the selected CorpAw and its period ids are published to UIGlobal and RunCosting does the
 * work. The location's cached period then moves on to the next one. The map is static, so a later
 * UICalc on the same document can handle the click only after some instance has run Form_Load.
 */
package com.vellelia.myerp.ui.VelleliaERACost;

import com.vellelia.myerp.billform.BillForm;
import com.vellelia.myerp.billui.BillViewer;
import com.vellelia.myerp.common.DateUtil;
import com.vellelia.myerp.common.datatype.VariantConvertor;
import com.vellelia.myerp.common.midproxy.Env;
import com.vellelia.myerp.common.rowset.BKRowSet;
import com.vellelia.myerp.common.ui.JOptionPaneEx;
import com.vellelia.myerp.core.App;
import com.vellelia.myerp.exception.BKError;

import java.sql.Date;
import java.util.HashMap;
import javax.swing.JOptionPane;

@SuppressWarnings("serial")
public class UICalc {
	private static final long serialVersionUID = 1L;
	/**
	 * Keyed by CorpAw id; rebuilt by each Form_Load and read by the click and selection handlers
	 * of whichever instance calls them.
	 */
	private static HashMap<Integer, CorpAw> HashCorpAw = null;

	private static final String txtPeriod = "txtPeriod";
	private static final String cboCorpAw = "cboCorpAw";
	private static final String dtpAccountClosureDate = "dtpAccountClosureDate";
	private static final String cmdEntryAccount = "cmdEntryAccount";
	private static final String chkAccountClosure = "chkAccountClosure";

	
	private BillViewer mUIDoc = null;
	private BillForm BFUI;
	
	private Date _CostStart;
	
	public UICalc(BillViewer oUIDoc) throws Throwable {
		mUIDoc = oUIDoc;
		this.BFUI = mUIDoc.BFUI();
	}

	public void Form_Load(Env env) throws Throwable {
		try {
			HashCorpAw = new HashMap<Integer, CorpAw>();
			InitCorpAw(env);

			int iCorpAwID = VariantConvertor.toInt(mUIDoc.getValue(cboCorpAw));
			// A combo value that converts to 0 or less means no location was chosen, so the load
			// stops with a BKError.
			if(iCorpAwID<=0){
				throw new BKError("没有发生业务的地点。");
			}
			
			CorpAw corpAw = HashCorpAw.get(iCorpAwID);

			this.BFUI.setHeadEnable(txtPeriod, false);
			mUIDoc.setValue(txtPeriod, VariantConvertor.toString(Integer.valueOf(corpAw
					.getPeriod().getCurrentPeriodId())));

			mUIDoc.setValue(chkAccountClosure, corpAw.getAccountClosure());
			
			// The checkbox is hidden but still holds the closure flag that cmdEntryAccount_Click
			// reads back. The closure date is read-only and is shown only when that flag is 1.
			this.BFUI.setHeadVisible(chkAccountClosure, false);
			this.BFUI.setHeadEnable(dtpAccountClosureDate, false);
			this.BFUI.setHeadVisible(dtpAccountClosureDate, corpAw.getAccountClosure()==1);
		} catch (Throwable t) {
			throw t;
		}
	}

	private void InitCorpAw(Env env) throws Throwable {
		
		String sSQL;
		// Version comes from UIGlobal.setCommandString. A command string ending in |trunk_1_2
		// gives trunk, 1 and 2 and takes this branch, which hides the combo and names each
		// location from ERA_SysInfo with an empty code; the default trunk, 0, 0 uses the plain
		// table query.
		if(UIGlobal.getVersion()[0].equalsIgnoreCase("trunk") && VariantConvertor.toInt(UIGlobal.getVersion()[1])>0 && VariantConvertor.toInt(UIGlobal.getVersion()[2])>0){
			this.BFUI.setHeadVisible(cboCorpAw, false);
			sSQL="select distinct h.ID,'' as Code,d.CorpName as Name,h.CurrentPeriodId,h.AccountClosure,h.AccountClosureDate from CP_CorporationAccountWrap h"+
					" join ERA_SysInfo d on h.ID=d.ID"+
					" where h.ID>-1 and h.Status<>2";
		}
		else{
			sSQL="select distinct ID,Code,Name,CurrentPeriodId,AccountClosure,AccountClosureDate"+
					" from CP_CorporationAccountWrap where ID>-1 and Status<>2";
		}
		
		BKRowSet oRow = UIGlobal.Query(sSQL, env);
		BKRowSet oDTOpertor = UIGlobal.Query(
				"select d.OptDiDian from GP_Operator h join GP_OptDidian d"
						+ " on h.Id=d.Id where d.IsDefault=1 and h.ID="
						+ UIGlobal.getOperatorId(), env);
		// Default location id from the operator query; it stays 0 when that query returns no rows.
		int lCorpAwId = 0;
		if (oDTOpertor.bkSize() > 0) {
			lCorpAwId = oDTOpertor.bkGetInt("OptDiDian");
		}

		Boolean bSelected = false;
		while (!oRow.bkIsAfterLast()) {
			CorpAw _CorpAw = new CorpAw();
			_CorpAw.setID(oRow.bkGetInt("ID"));
			_CorpAw.setCode(oRow.bkGetString("Code"));
			_CorpAw.setName(oRow.bkGetString("Name"));
			
			int sCurrentPeriodId;
			// A location without its own period falls back to the global current period, and the
			// load fails if that is also 0 or less.
			if (oRow.bkGetInt("CurrentPeriodId") <= 0) {
				sCurrentPeriodId = UIGlobal.getCurrentPeriodId();
			} else {
				sCurrentPeriodId = oRow.bkGetInt("CurrentPeriodId");
			}

			if (sCurrentPeriodId <= 0) {
				throw new BKError("地点" + _CorpAw.GetCaption() + "的会计期不能为"
						+ sCurrentPeriodId + "，请先初始化系统。");
			}
			_CorpAw.setPeriod(Period.getPeriod(env, sCurrentPeriodId));

			_CorpAw.setAccountClosure(oRow.bkGetInt("AccountClosure"));
			_CorpAw.setAccountClosureDate(oRow.bkGetDate("AccountClosureDate"));
			if (_CorpAw.getID() == lCorpAwId) {
				bSelected = true;
			}

			this.BFUI.appendCmbItem(cboCorpAw,
					VariantConvertor.toString(Integer.valueOf(_CorpAw.getID())),
					_CorpAw.GetCaption(), bSelected);
			HashCorpAw.put(_CorpAw.getID(), _CorpAw);

			oRow.bkNext();
		}

		// The combo is set to the default location only when that location was among the loaded
		// rows.
		if (bSelected) {
			mUIDoc.setValue(cboCorpAw, lCorpAwId);
		}

		// Run once here so the header matches whichever location the combo holds after loading.
		this.cboCorpAw_SelectedIndexChanged();
	}

	public void cmdEntryAccount_Click(Env env) throws Throwable {
		try {
			// Disabled for the whole run; only the end of a successful run decides whether it is
			// enabled again.
			this.BFUI.setHeadEnable(cmdEntryAccount, false);
			
			_CostStart=DateUtil.getCurrDate();
			
			int iCorpAwID = VariantConvertor.toInt(mUIDoc.getValue(cboCorpAw));
			CorpAw oCorpAw = HashCorpAw.get(iCorpAwID);
			UIGlobal.setCurrentCorpAw(oCorpAw);
			
			Period _Period = oCorpAw.getPeriod();
			UIGlobal.setCurrentPeriodId(_Period.getCurrentPeriodId());
			UIGlobal.setPreivousPeriodId(_Period.getPreivousPeriodId());
			// Without a next period the run cannot roll forward, so the user is told and the
			// method returns before any costing starts.
			if (_Period.getNextPeriodId() <= 0) {
				JOptionPaneEx.showMessageDialog(mUIDoc.BFDIALOG(), "会计期"
						+ _Period.getCurrentPeriodId() + "无下个会计期的信息，请设置会计期",
						"提示", JOptionPane.PLAIN_MESSAGE);
				return;
			} else {
				UIGlobal.setNextPeriodId(_Period.getNextPeriodId());
			}

			// The closure flag and date come from the form controls, not from the cached CorpAw.
			Boolean bChecked = VariantConvertor.toInt(mUIDoc.getValue(chkAccountClosure))==1;
			UIGlobal.setIsAccountClosure(bChecked);
			UIGlobal.setAccountClosureDate(VariantConvertor.toDate(mUIDoc.getValue(dtpAccountClosureDate)));

			Progress oProg = new Progress(mUIDoc);
			RunCosting oCoster = new RunCosting(App.getEnv(mUIDoc));
			oCoster.Start(env, oProg);
			
			String ts=UIGlobal.getDiffDateToString(_CostStart, DateUtil.getCurrDate());
			JOptionPaneEx.showMessageDialog(mUIDoc.BFDIALOG(),"成本核算已完成\n共耗时 "+ts, "提示", JOptionPane.PLAIN_MESSAGE);
			
			// 刷新
			_Period = Period.getPeriod(env, UIGlobal.getNextPeriodId());
			// The cached CorpAw now points at the next period, so later selections and clicks see
			// the advanced period.
			oCorpAw.setPeriod(_Period);

			mUIDoc.setValue(txtPeriod, UIGlobal.getNextPeriodId());
			mUIDoc.setValue(dtpAccountClosureDate, oCorpAw.getAccountClosureDate());

			// 当前会计期是本期，允许记账
			Boolean bEnable = oCorpAw.getAccountClosureDate().getTime() == _Period.getEndDate().getTime();
			this.BFUI.setHeadEnable(cmdEntryAccount, bEnable);
		} catch (Throwable t) {
			// Any failure, including one from the costing, is rethrown as a BKError that carries
			// only the original message.
			throw new BKError("库存登帐错误:" + t.getMessage());
		}
	}

	/**
	 * Syncs the header controls and the global closure flag with the selected location. The entry
	 * command is enabled only when the closure date equals the current period's end date to the
	 * millisecond; a null closure date gives false.
	 */
	private void cboCorpAw_SelectedIndexChanged() throws Throwable {
		int iCorpAwID = VariantConvertor.toInt(mUIDoc.getValue(cboCorpAw));
		CorpAw _CorpAw = HashCorpAw.get(iCorpAwID);

		Period _Period = _CorpAw.getPeriod();
		mUIDoc.setValue(txtPeriod, _Period.getCurrentPeriodId());
		mUIDoc.setValue(chkAccountClosure, _CorpAw.getAccountClosure());

		Boolean bChecked = _CorpAw.getAccountClosure() == 1;
		UIGlobal.setIsAccountClosure(bChecked);
		
		this.BFUI.setHeadVisible(dtpAccountClosureDate, bChecked);
		mUIDoc.setValue(dtpAccountClosureDate, _CorpAw.getAccountClosureDate());
		
		// 当前会计期是本期，允许记账
		Boolean bEnable = _CorpAw.getAccountClosureDate() != null
				&& _CorpAw.getAccountClosureDate().getTime() == _Period
				.getEndDate().getTime();
		this.BFUI.setHeadEnable(cmdEntryAccount, bEnable);
	}
}
