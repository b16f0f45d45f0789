/*
 * Swing tool that creates database indexes for every table described in the bill metadata, then
 * for a fixed set of system tables, and then checks and rebuilds general-ledger balances. Pressing
 * OK starts a worker thread running cmdCreateIndex. It walks the metadata tables in turn and hands
 * each table's index columns to CIndexes, logging each result through pLog into the text area.
 * When the ledger voucher table exists, it logs dictionary summary nodes found in three ledger
 * tables. It also rebuilds gl_balance rows for suspect accounts through balanceRestart. The OK
 * handler, the Cancel handler and the worker share the stopflag and threadstatus flags, the log
 * area and the OK button, which shows progress.
 */
package com.vellelia.myerp.tools.CreateIndex;

import com.vellelia.myerp.billmeta.BillMetaField;
import com.vellelia.myerp.billmeta.BillMetaLinkedTable;
import com.vellelia.myerp.billmeta.BillMetaMgtField;
import com.vellelia.myerp.billmeta.BillMetaTable;
import com.vellelia.myerp.billmeta.BillMetaTableCollection;
import com.vellelia.myerp.billmeta.BillMetaTablePropItem;
import com.vellelia.myerp.billmeta.EBillTableType;
import com.vellelia.myerp.billui.BillUIHelp;
import com.vellelia.myerp.common.RefParameter;
import com.vellelia.myerp.common.StringUtil;
import com.vellelia.myerp.common.UtilSQL;
import com.vellelia.myerp.common.midproxy.Env;
import com.vellelia.myerp.common.rowset.BKRowSet;
import com.vellelia.myerp.common.ui.JOptionPaneEx;
import com.vellelia.myerp.core.App;
import com.vellelia.myerp.core.BKMSysBase;
import com.vellelia.myerp.core.BillMidLib;
import com.vellelia.myerp.exception.BKException;
import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;

import java.awt.Dimension;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.io.IOException;
import java.math.BigDecimal;
import java.util.HashMap;

import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.text.Document;

public class BillIndexForm extends JFrame {
	private static final long serialVersionUID = 1L;
	private JPanel mainPanel;
	private JTextArea txtLog;
	private JScrollPane txtPanel;
	/**
	 * Set by Cancel and read by cmdCreateIndex only at the top of each metadata table iteration,
	 * so a cancel takes effect between tables and skips every later stage.
	 */
	private boolean stopflag = false;
	/**
	 * Set when OK starts a worker so a second press starts no second thread; only the Cancel
	 * handler clears it again.
	 */
	private boolean threadstatus = false;
	
	/**
	 * Given at construction and used by pCorpCode and balanceRestart; cmdCreateIndex receives its
	 * own Env argument instead.
	 */
	private Env env;
	/**
	 * Logs in with the local global Env through BillIndexApplet.AppLogin and opens the window only
	 * when that login returns true.
	 */
	public static void main(String[] args) {
		Env env = App.getLocalGlobalEnv();
		if (new BillIndexApplet().AppLogin(env)) {
			new BillIndexForm(env);
		}
	}

	/**
	 * initButton must run before initPanel, because initPanel wraps txtLog in the scroll pane and
	 * pLog later writes to that same instance.
	 */
	public BillIndexForm(Env _env) {
		this.env = _env;
		initButton();
		initPanel();
		this.setSize(new Dimension(420, 380));
		this.setContentPane(mainPanel);
		this.setLocation(200, 100);
		this.setVisible(true);
	}

	/**
	 * Creates only the log text area; both buttons are built later by getButtonPanel.
	 */
	private void initButton() {
		txtLog = new JTextArea();
	}

	private void initPanel() {
		mainPanel = new JPanel();
		// Three columns (5px margin, 400px content, 5px margin) and five rows: the 300px log sits
		// in cell (2,2) and the 50px button row in cell (2,4), inside the 420x380 window set by
		// the constructor.
		mainPanel.setLayout(new FormLayout("fill:5px:none,fill:400px:none,fill:5px:none",
				"fill:5px:none,fill:300px:none,fill:5px:none,fill:50px:none,fill:5px:none"));

		txtPanel = new JScrollPane(txtLog);
		mainPanel.add(txtPanel, new CellConstraints(2, 2, 1, 1));
		mainPanel.add(getButtonPanel(), new CellConstraints(2, 4, 1, 1));
	}
	/**
	 * Shared with the worker thread, which overwrites its caption with progress such as "12/80"
	 * while tables are processed.
	 */
	JButton okButton = null;
	private JPanel getButtonPanel() {
		JPanel buttonPanel = new JPanel();
		// OK goes in column 2 and Cancel in column 4, with the fixed 5px column between them as a
		// gap.
		buttonPanel.setLayout(
				new FormLayout("fill:pref:grow,fill:pref:grow,fill:5px:none,fill:pref:grow,fill:pref:grow", "fill:30px:none"));
		okButton = getOKBtn();
		buttonPanel.add(okButton, new CellConstraints(2, 1, 1, 1));
		buttonPanel.add(this.getCancelBtn(), new CellConstraints(4, 1, 1, 1));
		return buttonPanel;
	}

	private JButton getOKBtn() {
		okButton = new JButton("OK");
		okButton.setPreferredSize(new Dimension(50, 30));
		okButton.setSize(new Dimension(50, 30));
		okButton.addMouseListener(new MouseListener() {

			public void mouseClicked(MouseEvent e) {
			}

			public void mouseEntered(MouseEvent e) {
			}

			public void mouseExited(MouseEvent e) {
			}

			public void mousePressed(MouseEvent e) {
			}

			// Starts one run: returns early if a worker is already active, clears any earlier
			// cancel request, and disables OK so it cannot be pressed again.
			public void mouseReleased(MouseEvent e) {
				try {
					if (threadstatus) {
						return;
					}
					threadstatus = true;
					stopflag = false;
					okButton.setEnabled(false);
					// The job runs off the event thread; pLog forces its own repaints with
					// paintImmediately so progress appears while it runs.
					Thread thread = new Thread(new ImportRunnable());
					thread.start();
				} catch (Throwable e1) {
					JOptionPaneEx.showMessageDialog(null, e1);
				}
			}
		});

		return okButton;
	}

	/**
	 * Shorthand that always starts the message on a new line.
	 */
	private void pLog(String sLog) {
		pLog(sLog, true);
	}

	/**
	 * Ignores null or empty messages and echoes the rest to standard output. A newline is prefixed
	 * only when the area already holds text and bNewLine is true, so the first message has no
	 * leading blank line. The caret is then moved to the end so the scroll pane follows, and the
	 * area is repainted at once.
	 */
	private void pLog(String sLog, boolean bNewLine) {
		if (sLog == null || sLog.length() == 0) {
			return;
		}
		System.out.println(sLog);
		if (txtLog.getText().trim().length() == 0 || !(bNewLine)) {
			txtLog.append(sLog);
		} else {
			txtLog.append("\n" + sLog);
		}

		Document doc = txtLog.getDocument();
		txtLog.setCaretPosition(doc.getLength());
		txtLog.paintImmediately(txtLog.getBounds());
	}

	/**
	 * Runs three stages in order: indexes for each metadata table by table type, then indexes for
	 * fixed system tables, then the ledger checks and balance rebuild. The last stage runs only
	 * when GL_VoucherDtl exists.
	 */
	private void cmdCreateIndex(Env env) throws IOException, Exception {
		// Counts only tables that pass the linked-table checks, while count covers every metadata
		// table. With 50 tables of which 3 are skipped, the OK caption ends at 47/50.
		int index = 0;
		int nDBType = env.getDBType();
		this.txtLog.setText("");
		BillMetaLinkedTable oTable = null;
		BillMetaTableCollection metaTables = BillUIHelp.getBillMetaData().MetaTables;
		int count = metaTables.Count(); 
		for (BillMetaTable oTbl : metaTables.values()) {
			if(stopflag){
				return;
			}
			
			try {
				// A table whose linked table cannot be built is skipped without any log entry.
				oTable = oTbl.getLinkedTable();
			} catch (Throwable e) {
				continue;
			}
			if (oTable == null || oTable.Key == null) {
				continue;
			}

			System.out.println("============" + oTable.Key + "=========" + index++);
			okButton.setText(index+"/"+count);
			CIndexes oIndexes = null;
			String log;
			// Balance tables get two non-unique composite indexes on table 2 from
			// pGetBalanceIndexColumns: the first lists period fields before group fields, the
			// second lists group fields before period fields.
			if (oTable.TableType == EBillTableType.ebttBalance) { // 余额表
				pLog("开始处理" + oTable.Caption + "(" + oTable.Key + ")");
				oIndexes = new CIndexes(env);
				oIndexes.setTableName(oTable.getTableName(2));
				oIndexes.addToolExpertIndex(this.pGetBalanceIndexColumns(oTable, false), false);
				oIndexes.addToolExpertIndex(this.pGetBalanceIndexColumns(oTable, true), false);
				log = oIndexes.commit();
				pLog(log);
			} else if (oTable.TableType == EBillTableType.ebttDetail) { // 明细表
				pLog("开始处理" + oTable.Caption + "(" + oTable.Key + ")");
				oIndexes = new CIndexes(env);
				oIndexes.setTableName(oTable.TableName(2));
				oIndexes.addToolExpertIndex("BillDtlID", true);
				log = oIndexes.commit();
				pLog(log);
			} else if (oTable.TableType == EBillTableType.ebttBill
					|| oTable.TableType == EBillTableType.ebttMultiBill) {
				pLog("开始处理" + oTable.Caption + "(" + oTable.Key + ")");
				String sTableName = "";
				// Sub-tables are numbered from 1. Only those flagged ForUpdateDB and with a
				// non-blank name are indexed. Without a BillDtlIDField, BillIDField is the unique
				// key; otherwise BillDtlIDField is unique and BillIDField gets a plain index.
				for (int i = 1; i <= oTable.GetTableCount(); i++) {
					BillMetaTablePropItem propItem = oTable.getTablePropItem(i);
					if (propItem.ForUpdateDB) {
						oIndexes = new CIndexes(env);
						sTableName = oTable.getTableName(i);
						if (StringUtil.isBlankOrNull(sTableName)) {
							continue;
						}
						oIndexes.setTableName(sTableName);
						if (propItem.BillDtlIDField == null) {
							oIndexes.addToolExpertIndex(propItem.BillIDField, true);
						} else {
							oIndexes.addToolExpertIndex(propItem.BillDtlIDField, true); // 主键
							oIndexes.addToolExpertIndex(propItem.BillIDField, false);
						}
						log = oIndexes.commit();
						pLog(log);
					}
				}
			} else if (oTable.TableType == EBillTableType.ebttDictionary) {
				// The DICMODULE dictionary is excluded from index creation.
				if (oTable.Key.equalsIgnoreCase("DICMODULE")) {
					continue;
				}
				pLog("开始处理" + oTable.Caption + "(" + oTable.Key + ")");

				// Sub-table 1 is treated as the dictionary main table. It is the only one that
				// gets the TLeft and LEVEL,ParentID,ID indexes and a unique Code index. Other
				// sub-tables get a unique cluster-plus-primary index when a cluster field exists.
				for (int i = 1; i <= oTable.GetTableCount(); i++) {
					BillMetaTablePropItem oTablePropItem = oTable.getTablePropItem(i);
					String tableName = oTablePropItem.TableName;
					if (StringUtil.isBlankOrNull(tableName))
						continue;
					if (oTablePropItem.ForUpdateDB) {
						oIndexes = new CIndexes(env);
						oIndexes.setTableName(tableName);

						BillMetaField clusterField = oTablePropItem.getClusterField();
						boolean hasClusterField = clusterField != null;

						BillMetaField primaryField = oTablePropItem.GetPrimaryField();
						if (i == 1) {
							// 字典主表只按主键建唯一索引
							oIndexes.addToolExpertIndex(primaryField, true);
						} else {
							if (hasClusterField) {
								oIndexes.addToolExpertIndex(
										clusterField.DBColumnName + "," + primaryField.DBColumnName, true);
							}
							oIndexes.addToolExpertIndex(primaryField, true);
						}
						// Compares the field objects; when the primary field is not the bill ID
						// field, BillIDField also gets a non-unique index.
						if (!primaryField.equals(oTablePropItem.BillIDField)) {
							// 主键不是单据ID字段时,为单据ID字段另建索引
							oIndexes.addToolExpertIndex(oTablePropItem.BillIDField, false);
						}

						if (i == 1) {
							// 只有主表才存在树形,左树形码
							oIndexes.addToolExpertIndex("TLeft", false);
							// 确保唯一原则 ,LEVEL,ParentID,ID,
							oIndexes.addToolExpertIndex(
									UtilSQL.SQLFormatName("LEVEL", nDBType) + ",ParentID,ID",
									"LEVEL,ParentID,ID", true);
						}

						// A Code index is built only when sub-table i has a Code column. Example:
						// sub-table 2 with cluster column CorpID gets a non-unique "CorpID,Code"
						// index, while sub-table 1 gets a unique one.
						if (oTable.MetaFields.GetFieldByDBColumn("Code", i) != null) {
							oIndexes.addToolExpertIndex(((hasClusterField ? (clusterField.DBColumnName + ",") : "")
									+ "Code"), i == 1);
						}
						log = oIndexes.commit();
						pLog(log);
					}
				}
			}
		}
		// These tables are indexed regardless of metadata, and the commit results are not logged.
		pLog("开始处理系统表");
		CIndexes oIndexes = new CIndexes(env);
		oIndexes.setTableName("SCM_MapTree");
		oIndexes.addToolExpertIndex("MapDataID", true);
		oIndexes.addToolExpertIndex("TreeID", false);
		oIndexes.addToolExpertIndex("BilldtlID, Focus,TreeID", false);
		oIndexes.addToolExpertIndex("BilldtlID, Focus", false);
		oIndexes.commit();

		oIndexes = new CIndexes(env);
		oIndexes.setTableName("SCM_AUDITNOTES");
		oIndexes.addToolExpertIndex("billid,optdate", false);
		oIndexes.commit();

		// 调拨换单记录表索引字段
		oIndexes = new CIndexes(env);
		oIndexes.setTableName("SCM_StockMigrateBillNoRow");
		oIndexes.addToolExpertIndex("billid", false);
		oIndexes.addToolExpertIndex("billdtlid", true);
		oIndexes.commit();

		oIndexes = new CIndexes(env);
		oIndexes.setTableName("gp_externalvoucher");
		oIndexes.addToolExpertIndex("billid", false);
		oIndexes.commit();
		// The table is emptied first, so the unique itemkey,id index is built on an empty table.
		BillMidLib.MBillContext_DBQuery("delete from scm_itemmaintain", env);
		oIndexes = new CIndexes(env);
		oIndexes.setTableName("scm_itemmaintain");
		oIndexes.addToolExpertIndex("itemkey,id", true);
		oIndexes.commit();

		// Emptied the same way before its unique billid index is created.
		BillMidLib.MBillContext_DBQuery("delete from scm_locknum", env);
		oIndexes = new CIndexes(env);
		oIndexes.setTableName("scm_locknum");
		oIndexes.addToolExpertIndex("billid", true);
		oIndexes.commit();

		oIndexes = new CIndexes(env);
		oIndexes.setTableName("scm_sequence");
		// The column "key" is formatted per database type, like LEVEL above.
		oIndexes.addToolExpertIndex(UtilSQL.SQLFormatName("key", nDBType), "key", true);
		oIndexes.commit();

		oIndexes = new CIndexes(env);
		oIndexes.setTableName("scm_dbrightscache");
		oIndexes.addToolExpertIndex("ITEMKEY,RoleID", true);
		oIndexes.commit();

		oIndexes = new CIndexes(env);
		oIndexes.setTableName("scm_messagehead");
		oIndexes.addToolExpertIndex("headid", true);
		oIndexes.commit();

		oIndexes = new CIndexes(env);
		oIndexes.setTableName("scm_messagedtl");
		oIndexes.addToolExpertIndex("dtlid", true);
		oIndexes.addToolExpertIndex("headid,receiveuserid", false);
		oIndexes.commit();

		pLog("索引处理完成");

		RefParameter<String> sMsg = new RefParameter<String>();
		RefParameter<Boolean> bCheck = new RefParameter<Boolean>();
		RefParameter<Boolean> bError = new RefParameter<Boolean>();
		RefParameter<String> sDictName = new RefParameter<String>();
		// bCheck starts false; checkSysTable sets it true whenever it finds a row, so the result
		// accumulates across all three ledger tables.
		bCheck.refValue = false;
		try {
			// Without the voucher table, the dictionary checks and the balance rebuild are skipped
			// and the run ends here.
			if (!ModDBOption.isTblExist("GL_VoucherDtl", env)) {
				pLog("自动生成索引完毕");
				return;
			}
			pLog("检查是否有字典类汇总节点在总帐中被使用......");
			pLog("检查凭证表...");
			checkSysTable("GL_VoucherDtl", sDictName, bCheck, bError, sMsg);
			pLog("检查余额表...");
			checkSysTable("GL_Balance", sDictName, bCheck, bError, sMsg);
			pLog("检查临时余额表...");
			checkSysTable("GL_TempBal", sDictName, bCheck, bError, sMsg);
			if (!bCheck.refValue) {
				pLog("......完成");
			} else {
				pLog("......发现数据错误，请联系MyERP开发小组由他们协助修正数据！");
			}

			// --修复总帐中余额数据
			int nCorpID = env.getCorpID();
			// Reads the home currency ID for the Env's corporation from cp_baseinf; with no such
			// row the balance rebuild is skipped.
			String sSQL= "select value from cp_baseinf where code='HomeCurrencyID' and corpid="+nCorpID;
			BKRowSet rstbal = BillMidLib.MBillContext_DBQuery(sSQL, env);
			if (rstbal.bkSize() > 0) {
				int nHomeCurrencyID = rstbal.bkGetInt("Value");
				// Selects each account, once through GROUP BY, that has a non-home-currency
				// balance row whose debit (or credit) balance equals its F-prefixed counterpart
				// with both non-zero. Example: home currency 1, a row with CURRENCYID 2,
				// DEBITMONEYBAL 100 and FDEBITMONEYBAL 100 selects its account.
				sSQL = "select ACCOUNTID from gl_balance where  corpid =" + nCorpID
						+ " and CURRENCYID<> " + nHomeCurrencyID
						+ " and ((DEBITMONEYBAL=FDEBITMONEYBAL and DEBITMONEYBAL<>0 and FDEBITMONEYBAL<>0) or "
						+ "(CREDITMONEYBAL=FCREDITMONEYBAL and CREDITMONEYBAL<>0 and FCREDITMONEYBAL<>0))"
						+ "  group  by accountid";
				rstbal = BillMidLib.MBillContext_DBQuery(sSQL, env);
				
				String sDSN = env.getDSN();
				
				// Rebuilds each selected account through balanceRestart before logging its ID.
				while (!rstbal.bkIsAfterLast() && !rstbal.bkIsBeforeFirst()) {
					this.balanceRestart(sDSN,nCorpID,rstbal.bkGetInt("accountid"));
					pLog("正在维护ACCOUNTID="+rstbal.bkGetString("Accountid")+"科目的总帐余额数据");
					rstbal.bkNext();
				}
			}
			pLog("自动生成索引完毕");
		} catch (Throwable e) {
			e.printStackTrace();
			throw BKException.dealEx(e);
		}
	}
	
	/**
	 * Deletes every gl_balance row of the account and rebuilds them. Opening rows (period -1) come
	 * from the period -1 vouchers. Then each period up to the current one is processed in period
	 * order: the previous period's balances are carried in as opening rows, and that period's
	 * vouchers are applied on top.
	 */
	private void balanceRestart(String sDSN,int nCorpID,int nAccid) {
		// The nine RefParameters are reused for every row; ModDBOption.balance refills the six
		// debit and credit outputs on each call.
		RefParameter<BigDecimal> DebitmoneyBal = new RefParameter<BigDecimal>();
		RefParameter<BigDecimal> CreditMoneyBal = new RefParameter<BigDecimal>();
		RefParameter<BigDecimal> FDebitMoneyBal = new RefParameter<BigDecimal>();
		RefParameter<BigDecimal> FCreditMoneyBal = new RefParameter<BigDecimal>();
		RefParameter<BigDecimal> QuantityDebitBal = new RefParameter<BigDecimal>();
		RefParameter<BigDecimal> QuantityCreditBal = new RefParameter<BigDecimal>();
		RefParameter<BigDecimal> MoneyBal = new RefParameter<BigDecimal>();
		RefParameter<BigDecimal> FMoneyBal = new RefParameter<BigDecimal>();
		RefParameter<BigDecimal> QuantityBal = new RefParameter<BigDecimal>();
		
		try {
				String strSQL = "delete from gl_balance where corpid =" + nCorpID
						+ " and accountid =" + nAccid;
				BillMidLib.MBillContext_DBQuery(strSQL, env);

				BKRowSet rstbal = ModDBOption.getVoucher(sDSN, nCorpID, nAccid, -1,env);
				if (rstbal.bkSize() != 0) {
					rstbal.bkFirst();
					while (!rstbal.bkIsAfterLast()) {
						// Net amounts are debit minus credit: DEBITMONEY 300 and CREDITMONEY 120
						// give 180, which balance then turns into the debit and credit values
						// passed to insertBalance.
						MoneyBal.refValue = rstbal.bkGetBigDecimal("DEBITMONEY").subtract(rstbal.bkGetBigDecimal("CREDITMONEY")); // 原币借贷平衡
						FMoneyBal.refValue = rstbal.bkGetBigDecimal("FDEBITMONEY").subtract(rstbal.bkGetBigDecimal("FCREDITMONEY")); // 本币借贷平衡
						QuantityBal.refValue = rstbal.bkGetBigDecimal("QUANTITYDEBIT").subtract(rstbal.bkGetBigDecimal("QUANTITYCREDIT"));
						ModDBOption.balance(MoneyBal, FMoneyBal, QuantityBal, DebitmoneyBal,
								CreditMoneyBal, FDebitMoneyBal, FCreditMoneyBal, QuantityDebitBal,
								QuantityCreditBal);
						
						ModDBOption.insertBalance(sDSN,rstbal, nCorpID, nAccid, -1, DebitmoneyBal, CreditMoneyBal,
								FDebitMoneyBal, FCreditMoneyBal, QuantityDebitBal, QuantityCreditBal,env);
						rstbal.bkNext();
					}
					rstbal.close();
				}
				// The period loop below stops at the first period row whose ID exceeds this value.
				int nCurrentPeriod = ModDBOption.getCurrentCorpid(sDSN, nCorpID,env);
				BKRowSet rstperiod = ModDBOption.getPeriod(sDSN, nCorpID,env);
				if (rstperiod.bkSize() != 0) {
					rstperiod.bkFirst();
					int i = 1;
					int nFperiod;
					int nNperiod;
					int nFirstperiod = rstperiod.bkGetInt("id");
					while ((!rstperiod.bkIsAfterLast())
							&& rstperiod.bkGetInt("ID") <= nCurrentPeriod) {
						nNperiod = rstperiod.bkGetInt("id");
						// The first period carries from the opening rows (period -1). Later
						// periods step back one row to read the previous ID, then step forward
						// again so the cursor stays on the current period.
						if (nNperiod == nFirstperiod) {
							nFperiod = -1;
						} else {
							rstperiod.bkPrevious();
							nFperiod = rstperiod.bkGetInt("id");
							rstperiod.bkNext();
						}
						// Copies the previous period's balance rows into the current period as its
						// starting balances.
						BKRowSet rstbalance = ModDBOption.getBalance(sDSN, nCorpID, nAccid, nFperiod,env);
						if (rstbalance.bkSize() != 0) {
							rstbalance.bkFirst();
							while (!rstbalance.bkIsAfterLast()) {
								ModDBOption.insertInitBal(sDSN,rstbalance, nCorpID, nAccid, nNperiod,env);
								rstbalance.bkNext();
							}
						}
						// Re-read after the carry-forward so voucher matching sees the rows just
						// inserted.
						rstbalance = ModDBOption.getBalance(sDSN, nCorpID, nAccid, nNperiod,env);
						BKRowSet rstvouch = ModDBOption.getVoucher(sDSN, nCorpID, nAccid, nNperiod,env);
						if (rstvouch.bkSize() != 0) {
							rstvouch.bkFirst();
							while (!rstvouch.bkIsAfterLast()) {
								boolean isFind = false;
								if (rstbalance.bkSize() != 0) {
									rstbalance.bkFirst();
									while (!rstbalance.bkIsAfterLast()) {
										// A voucher row matches a balance row only when all eight
										// dimension IDs are equal; otherwise the next balance row
										// is tried.
										if ((rstvouch.bkGetInt("BUSINESSID") != rstbalance
												.bkGetInt("BUSINESSID"))
												|| (rstvouch.bkGetInt("CURRENCYID") != rstbalance
														.bkGetInt("CURRENCYID"))
												|| (rstvouch.bkGetInt("DEPARTMENTID") != rstbalance
														.bkGetInt("DEPARTMENTID"))
												|| (rstvouch.bkGetInt("DEALERID") != rstbalance
														.bkGetInt("DEALERID"))
												|| (rstvouch.bkGetInt("ITEMID") != rstbalance
														.bkGetInt("ITEMID"))
												|| (rstvouch.bkGetInt("EMPLOYEEID") != rstbalance
														.bkGetInt("EMPLOYEEID"))
												|| (rstvouch.bkGetInt("MATERIALID") != rstbalance
														.bkGetInt("MATERIALID"))
												|| (rstvouch.bkGetInt("WAREHOUSEID") != rstbalance
														.bkGetInt("WAREHOUSEID"))) {
											rstbalance.bkNext();
											continue;
										}
										// The new net is the balance net plus the voucher net.
										// Example: balance debit 500, credit 0, plus voucher debit
										// 0, credit 200 gives 300.
										MoneyBal.refValue = ((rstbalance.bkGetBigDecimal(
												"DEBITMONEYBAL")).subtract(rstbalance
												.bkGetBigDecimal("CREDITMONEYBAL")))
												.add((rstvouch.bkGetBigDecimal("DEBITMONEY")
														.subtract(rstvouch
																.bkGetBigDecimal("CREDITMONEY"))));
										FMoneyBal.refValue = ((rstbalance.bkGetBigDecimal(
												"FDEBITMONEYBAL")).subtract(rstbalance
												.bkGetBigDecimal("FCREDITMONEYBAL")))
												.add((rstvouch.bkGetBigDecimal("FDEBITMONEY")
														.subtract(rstvouch
																.bkGetBigDecimal("FCREDITMONEY"))));
										QuantityBal.refValue = ((rstbalance.bkGetBigDecimal(
												"QUANTITYDEBITBAL")).subtract(rstbalance
												.bkGetBigDecimal("QUANTITYCREDITBAL")))
												.add((rstvouch.bkGetBigDecimal("QUANTITYDEBIT")
														.subtract(rstvouch
																.bkGetBigDecimal("QUANTITYCREDIT"))));
										ModDBOption.balance(MoneyBal, FMoneyBal, QuantityBal,
												DebitmoneyBal, CreditMoneyBal, FDebitMoneyBal,
												FCreditMoneyBal, QuantityDebitBal, QuantityCreditBal);
										ModDBOption.updateBalance(sDSN,rstvouch, nCorpID, nAccid, nNperiod,
												DebitmoneyBal, CreditMoneyBal, FDebitMoneyBal,
												FCreditMoneyBal, QuantityDebitBal, 
												QuantityCreditBal,env);
										// Only the first matching balance row is updated for each
										// voucher row.
										isFind = true;
										break;
									}
									// No matching balance row, so a new row is inserted from the
									// voucher's own net amounts.
									if (isFind == false) {
										MoneyBal.refValue = rstvouch.bkGetBigDecimal("DEBITMONEY")
												.subtract(
														rstvouch.bkGetBigDecimal("CREDITMONEY")); // 原币借贷平衡
										FMoneyBal.refValue = rstvouch
												.bkGetBigDecimal("FDEBITMONEY").subtract(
														rstvouch.bkGetBigDecimal("FCREDITMONEY")); // 本币借贷平衡
										QuantityBal.refValue = rstvouch.bkGetBigDecimal(
												"QUANTITYDEBIT").subtract(
												rstvouch.bkGetBigDecimal("QUANTITYCREDIT"));
										ModDBOption.balance(MoneyBal, FMoneyBal, QuantityBal,
												DebitmoneyBal, CreditMoneyBal, FDebitMoneyBal,
												FCreditMoneyBal, QuantityDebitBal, QuantityCreditBal);
										ModDBOption.insertBalance(sDSN,rstvouch, nCorpID, nAccid, nNperiod,
												DebitmoneyBal,CreditMoneyBal,FDebitMoneyBal,
												FCreditMoneyBal,QuantityDebitBal,QuantityCreditBal,env);
									}
								} else {
									MoneyBal.refValue = rstvouch.bkGetBigDecimal("DEBITMONEY")
											.subtract(rstvouch.bkGetBigDecimal("CREDITMONEY")); // 原币借贷平衡
									FMoneyBal.refValue = rstvouch.bkGetBigDecimal("FDEBITMONEY")
											.subtract(rstvouch.bkGetBigDecimal("FCREDITMONEY")); // 本币借贷平衡
									QuantityBal.refValue = rstvouch.bkGetBigDecimal("QUANTITYDEBIT")
											.subtract(rstvouch.bkGetBigDecimal("QUANTITYCREDIT"));
									ModDBOption.balance(MoneyBal, FMoneyBal, QuantityBal, DebitmoneyBal,
											CreditMoneyBal, FDebitMoneyBal, FCreditMoneyBal,
											QuantityDebitBal, QuantityCreditBal);
									ModDBOption.insertBalance(sDSN,rstvouch, nCorpID, nAccid, nNperiod,
											DebitmoneyBal, CreditMoneyBal, FDebitMoneyBal, FCreditMoneyBal, 
											QuantityDebitBal,QuantityCreditBal,env);
								}
								rstvouch.bkNext();
							}
						}
						i++;
						rstperiod.bkNext();
					}
				}
				rstperiod.close();
			} catch (Throwable e) {
				throw BKException.dealEx(e);
			}
		
		
	}

	/**
	 * Logs every summary node of the seven dictionaries (pCheckDict) that the table uses, with its
	 * corporation's code, and then sets bCheck.
	 */
	private void checkSysTable(String tableName, RefParameter<String> sDictName, RefParameter<Boolean> bCheck,
			RefParameter<Boolean> bError, RefParameter<String> sMsg) throws Throwable {
		// i covers the seven cases of pCheckDict, one per dictionary type.
		for (int i = 1; i <= 7; i++) {
			BKRowSet rst = pCheckDict(i, tableName, sDictName);
			// Rewinds before the loop so bkNext visits every row, including the first.
			rst.bkBeforeFirst();
			while (rst.bkNext()) {
				bCheck.refValue = true;
				pLog(pCorpCode(rst.bkGetInt("CorpID")) + " " + sDictName.refValue + ":" + rst.bkGetString("Code") + " "
						+ rst.bkGetString("Name"));
			}
		}
	}

	/**
	 * Caches corporation codes by ID in m_colCorpCode, which is created on first use. Each
	 * distinct corporation is queried once: five log lines for corporation 3 cost a single query.
	 */
	private String pCorpCode(int nCorpID) {
		if (this.m_colCorpCode == null) {
			this.m_colCorpCode = new HashMap<Integer, String>();
		}
		if (!this.m_colCorpCode.containsKey(nCorpID)) {
			String sSQL = "select ID,Code,Name from GP_Corporation where ID=" + nCorpID;
			try {
				BKRowSet rst = BillMidLib.MBillContext_DBQuery(sSQL, env);
				// A result that is both before the first row and after the last is taken as empty
				// and stored with an empty code.
				if (rst.bkIsAfterLast() && rst.bkIsBeforeFirst()) {
					this.m_colCorpCode.put(rst.bkGetInt("ID"), "");
				} else {
					rst.bkFirst();
					this.m_colCorpCode.put(rst.bkGetInt("ID"), rst.bkGetString("Code"));
				}
			} catch (Throwable e) {
				throw BKException.dealEx(e);
			}
		}
		return this.m_colCorpCode.get(nCorpID);
	}

	/**
	 * Maps nIndex 1 to 7 to an ID column and its dictionary table. The query lists dictionary
	 * summary rows referenced by the checked table, ordered by CorpID. For cases 3, 6 and 7 a
	 * summary row is one whose ID is some row's ParentID and is not -1; the other cases use
	 * NodeType=1.
	 */
	private BKRowSet pCheckDict(int nIndex, String sChkTabName, RefParameter<String> sDictName)
			throws Throwable {
		String sFldName = "";
		String sTabName = "";
		String sSQL = "";
		switch (nIndex) {
		case 1:
			sFldName = "AccountID";
			sTabName = "CP_ACCOUNT";
			sDictName.refValue = "科目";
			break;
		case 2:
			sFldName = "DepartmentID";
			sTabName = "CP_Department";
			sDictName.refValue = "科目";
			break;
		case 3:
			sFldName = "DealerID";
			sTabName = "CP_Dealer";
			sDictName.refValue = "科目";
			break;
		case 4:
			sFldName = "ItemID";
			sTabName = "CP_Item";
			sDictName.refValue = "科目";
			break;
		case 5:
			sFldName = "EmployeeID";
			sTabName = "CP_Employee";
			sDictName.refValue = "科目";
			break;
		case 6:
			sFldName = "MaterialID";
			sTabName = "CP_Material";
			sDictName.refValue = "科目";
			break;
		case 7:
			sFldName = "WarehouseID";
			sTabName = "CP_Warehouse";
			sDictName.refValue = "科目";
			break;
		}
		if (nIndex == 3 || nIndex == 6 || nIndex == 7) {
			sSQL = "select Distinct Dict.ID,Dict.Code,Dict.Name,Dict.CorpID  from " + sTabName + " Dict,%s Tab "
					+ " where Dict.ID=Tab." + sFldName + " and Dict.ID<>-1 and Dict.ID in "
					+ "(select Distinct ParentID from " + sTabName + ") " + " order by Dict.CorpID";
		} else {
			sSQL = "select Distinct Dict.ID,Dict.Code,Dict.Name,Dict.CorpID  from " + sTabName + " Dict,%s Tab "
					+ " where Dict.ID=Tab." + sFldName + " and Dict.NodeType=1 "
					+ " order by Dict.CorpID";
		}
		// Substitutes the checked table for %s; the query text holds no other % sign.
		sSQL = String.format(sSQL, sChkTabName);
		BKRowSet rst = BKMSysBase.SysDBQuery_DBQuery(sSQL, false,env);
		return rst;
	}

	/**
	 * Builds the comma-separated column list for a balance-table index from its management fields.
	 * Period-group fields always lead, and the flags are tested in order, so each field lands in
	 * one list only. Example: Year as period-group, Month as period, WarehouseID as group gives
	 * "Year,Month,WarehouseID" for the first index and "Year,WarehouseID,Month" for the second.
	 */
	private String pGetBalanceIndexColumns(BillMetaLinkedTable oTable, boolean bSecondIndex) {
		String sFld = "";
		String sTempPerFld = "";
		String sGroupFld = "";
		for (final BillMetaMgtField oGroupMgtFld : oTable.MgtFields.values()) {
			BillMetaField oGroupFld = oTable.MetaFields.Item(oGroupMgtFld.Key);
			if (oGroupMgtFld.IsPeriodGroupField) {
				sFld += oGroupFld.DBColumnName + ",";
			} else if (oGroupMgtFld.IsPeriodField) {
				if (sTempPerFld.length() == 0) {
					sTempPerFld = oGroupFld.DBColumnName + ",";
				} else {
					// 分组中填有多个年度字段
					sTempPerFld += oGroupFld.DBColumnName + ",";
				}
			} else if (oGroupMgtFld.IsGroupField) {
				sGroupFld += oGroupFld.DBColumnName + ",";
			}
		}
		if (!bSecondIndex) {
			if (sTempPerFld.length() > 0) {
				sFld += sTempPerFld;
			}
			if (sGroupFld.length() > 0) {
				sFld += sGroupFld;
			}
		} else {
			if (sGroupFld.length() > 0) {
				sFld += sGroupFld;
			}
			if (sTempPerFld.length() > 0) {
				sFld += sTempPerFld;
			}
		}

		// Drops the trailing comma left by the appends above.
		sFld = StringUtil.left(sFld, sFld.length() - 1);
		return sFld;
	}

	/**
	 * Corporation ID to code cache for pCorpCode, kept for the life of the window.
	 */
	private HashMap<Integer, String> m_colCorpCode;
	
	/**
	 * Requests a stop, clears the running flag and closes the window. A worker already running
	 * goes on until it next reads stopflag at the top of a table iteration.
	 */
	private JButton getCancelBtn() {
		JButton cancelBtn = new JButton("Cancel");
		cancelBtn.setPreferredSize(new Dimension(50, 30));
		cancelBtn.setSize(new Dimension(50, 30));
		cancelBtn.addMouseListener(new MouseListener() {

			public void mouseClicked(MouseEvent e) {
			}

			public void mouseEntered(MouseEvent e) {
			}

			public void mouseExited(MouseEvent e) {
			}

			public void mousePressed(MouseEvent e) {
			}

			public void mouseReleased(MouseEvent e) {
				stopflag = true;
				threadstatus = false;
				dispose();
			}
		});
		return cancelBtn;
	}
	/**
	 * Runs the whole job with the Env from App.getEnv(null) and shows any failure with
	 * App.showErrorBox; pCorpCode and balanceRestart use the frame's env field instead.
	 */
	class ImportRunnable implements Runnable{
		public ImportRunnable(){
			
		}
		@Override
		public void run() {
			 try {
				cmdCreateIndex(App.getEnv(null));
			} catch (Throwable e) {
				App.showErrorBox(e);
			}
		}
	}
}
