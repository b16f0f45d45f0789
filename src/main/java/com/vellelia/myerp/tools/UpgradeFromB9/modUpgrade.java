/*
 * Copies master data and ledger data from the source database read through modDBAccess into the
 * ERA tables of this system. InitForUpgrade runs first: it records the corp and operator IDs from
 * the global Env and hands the paths, DSN and corp to modDBAccess.init. Each dictionary importer
 * (accounts, items, cash items, dealers, settle modes, operators) reads source rows, opens a new
 * or existing dictionary record with BKMItemDBProcess.operationOpenByID, fills its row sets and
 * saves it with operationSaveByID. Opening balances and vouchers are instead built as BillDocument
 * objects, serialised with saveToStr and saved through MBillContext_MidSubOperation, after
 * CheckBeforeImportGL has checked the target ledger's start state. Those later steps look up
 * target IDs by source code through getDictIDByCode, so they depend on the dictionaries already
 * holding the matching codes.
 */
package com.vellelia.myerp.tools.UpgradeFromB9;

import com.vellelia.myerp.billmeta.BillDocument;
import com.vellelia.myerp.billmeta.BillMetaLinkedTable;
import com.vellelia.myerp.billmeta.BillMetaTable;
import com.vellelia.myerp.billui.BillUIHelp;
import com.vellelia.myerp.billui.BillViewer;
import com.vellelia.myerp.billui.IBillViewerMgr;
import com.vellelia.myerp.common.DateUtil;
import com.vellelia.myerp.common.DebugUtil;
import com.vellelia.myerp.common.EnumItemMatchMask;
import com.vellelia.myerp.common.RefParameter;
import com.vellelia.myerp.common.StringUtil;
import com.vellelia.myerp.common.datatype.VariantConvertor;
import com.vellelia.myerp.common.midproxy.Env;
import com.vellelia.myerp.common.rowset.BKRowSet;
import com.vellelia.myerp.common.ui.JOptionPaneEx;
import com.vellelia.myerp.core.App;
import com.vellelia.myerp.core.BKMSysBase;
import com.vellelia.myerp.core.BillMidLib;
import com.vellelia.myerp.core.PwdEncryptor;
import com.vellelia.myerp.exception.BKError;
import com.vellelia.myerp.itemservice.BKDictionarys;
import com.vellelia.myerp.itemservice.BKMItemDBProcess;
import com.vellelia.myerp.itemservice.IDictionary;

import java.sql.Date;
import java.sql.ResultSet;
import java.sql.SQLException;

import javax.swing.JOptionPane;

public class modUpgrade {

	/**
	 * Corp ID taken from the global Env by InitForUpgrade and -1 before it runs; written into
	 * balance and voucher heads and used to scope the opening-balance deletes.
	 */
	private static int m_CorpID = -1;
	/**
	 * Operator ID taken from the global Env by InitForUpgrade, and -1 before it runs.
	 */
	private static int m_OperatorID = -1;
	/**
	 * Fixed currency ID written as the default currency for accounts, dealers and balance rows
	 * that carry no currency of their own.
	 */
	private static int m_CurrencyID = 10000;

	/**
	 * Must run before the importers, because it fills m_CorpID and gives modDBAccess the source
	 * paths, the DSN and the corp before any source query is made.
	 */
	public static void InitForUpgrade(String sDBPath, String sTaxDBPath) {
		Env env = App.getGlobalEnv();
		m_CorpID = env.getCorpID();
		m_OperatorID = env.getOperatorID();

		String sDSN = env.getDSN();
		modDBAccess.init(sDBPath, sTaxDBPath, sDSN, m_CorpID);
	}

	/**
	 * Finds the meta table for the key, builds an empty BillDocument on its linked table and wraps
	 * it in a BillViewer. If building the viewer throws, the error is printed and null is
	 * returned.
	 */
	public static BillViewer getBillViewer(IBillViewerMgr viewerMgr, String sKey) {
		BillViewer ui = null;
		BillMetaTable oTable = null;
		try {
			oTable = BillUIHelp.getBillMetaData().MetaTables.Item(sKey);
		} catch (Throwable e) {
			e.printStackTrace();
		}
		BillDocument oNewDoc = new BillDocument(App.getGlobalEnv(), oTable.getLinkedTable());
		try {
			ui = new BillViewer(viewerMgr, oNewDoc);
		} catch (Throwable e) {
			e.printStackTrace();
		}

		return ui;
	}

	/**
	 * Inserts or updates one Account record per source km row, matched by code, and then marks ERA
	 * accounts whose code is no longer in km. Existing accounts are reopened, so their IDs stay
	 * the same.
	 */
	public static boolean ImportAccount(Env env) throws Throwable {
		ResultSet B9rst = null;
		String sItemKey = "Account";

		// 科目表记录
		String sSQL = "Select * from km where Trim(km_CodeID)<>'*'";
		B9rst = modDBAccess.getAccessConnection(sSQL);
		if (B9rst != null) {
			// 先清空科目辅助核算表
			sSQL = "delete from ERA_AccountAna";
			// Every analysis row is removed before the loop because the loop appends fresh dealer
			// and item rows to each reopened account; without this, a second run would leave
			// duplicate analysis rows.
			BillMidLib.MBillContext_DBQuery(sSQL, false, true, env);

			// 已经存在的科目就修改,不存在的就新建,所以不用再删除原先的科目
			String sCode = "";
			String sName = "";
			String sForeignName = "";
			String sJBBZ = "";
			String sYEFX = "";
			String sTemp = "";
			String sTaxType = "";
			int iNodeType = 0;
			int iKMLB = 0;
			int iYEFX = 0;
			boolean bWLFZZ = false;
			boolean bSLHS = false;
			boolean bWBHS = false;
			boolean bTaxFZZ = false;
			boolean bFPHS = false;
			boolean bXMFZZ = false;
			boolean bStock = false;
			boolean bSale = false;
			boolean bTaxAccount = false;
			RefParameter<BKRowSet[]> aRst = null;
			// Number of row sets the Account dictionary opens. Row set 0 holds the account itself,
			// and row set 1 holds the analysis rows added below.
			int tableCount = BillUIHelp.getBillMetaData().MetaTables.Item(sItemKey).getLinkedTable().GetTableCount();
			int newID = -1;
			int iRowNo = 0;
			while (B9rst.next()) {
				sCode = modDBAccess.tostring(B9rst.getString("KM_CodeID"));
				sName = modDBAccess.tostring(B9rst.getString("NAME"));
				sForeignName = modDBAccess.tostring(B9rst.getString("NAME1"));
				sJBBZ = modDBAccess.tostring(B9rst.getString("JBBZ")).trim();

				iKMLB = B9rst.getInt("KMLBID");
				sYEFX = modDBAccess.tostring(B9rst.getString("YEFX"));
				bWLFZZ = B9rst.getBoolean("WLFZZ");
				bWBHS = B9rst.getBoolean("WBHS");
				bSLHS = B9rst.getBoolean("SLHS");
				bXMFZZ = B9rst.getBoolean("XMFZZ");
				bTaxFZZ = B9rst.getBoolean("TaxFZZ");// 税务辅助
				bFPHS = B9rst.getBoolean("FPHS");

				// JBBZ is trimmed first. The value "0" or "-1" gives NodeType 0, and any other
				// value, including an empty one, gives 1.
				if (sJBBZ.equalsIgnoreCase("0") || sJBBZ.equalsIgnoreCase("-1")) {
					iNodeType = 0;
				} else {
					iNodeType = 1;
				}
				// 科目类别转换: 3 转为 5, 5 转为 6
				if (iKMLB == 3) {
					iKMLB = 5;
				} else if (iKMLB == 5) {
					iKMLB = 6;
				}

				// Only the exact text 借 gives direction 1. Any other value, an empty one included,
				// gives -1.
				if (sYEFX.equalsIgnoreCase("借")) {
					iYEFX = 1;
				} else {
					iYEFX = -1;
				}

				// bStock, bSale and bTaxAccount are only recomputed here, and they are also only
				// written under this same condition at the header updates below.
				if (bTaxFZZ) {
					// Commas are placed around the list so that only whole entries match. For
					// example, "1,2" becomes ",1,2," and sets both sale and stock, while "12"
					// becomes ",12," and sets neither.
					sTaxType = "," + modDBAccess.tostring(B9rst.getString("TRType")).trim() + ",";
					bStock = false;
					bSale = false;
					if (sTaxType.indexOf(",1,") != -1 || sTaxType.indexOf(",3,") != -1) {
						bSale = true;
					}
					if (sTaxType.indexOf(",2,") != -1) {
						bStock = true;
					}
					// Codes shorter than four characters give an empty prefix, so they are never
					// tax accounts. For example, "222101" has the prefix "2221" and is one.
					sTemp = sCode.length() >= 4 ? StringUtil.left(sCode, 4) : "";
					bTaxAccount = sTemp.equalsIgnoreCase("2171") || sTemp.equalsIgnoreCase("2221");
				}

				// A new holder for each row keeps the previous account's row sets from being
				// written again.
				aRst = new RefParameter<BKRowSet[]>();

				// The code goes through sqlText so that a quote inside it does not end the
				// literal.
				sSQL = "select id,code from ERA_Account where code='" + sqlText(sCode) + "'";
				BKRowSet rst = BillMidLib.MBillContext_DBQuery(sSQL, env);
				// When the code exists, the record is opened by its ID and each row set is moved
				// to its first row, so the updates below overwrite the stored values.
				if (rst != null && rst.bkSize() > 0) {
					rst.bkFirst();
					newID = rst.bkGetInt("id");
					BKMItemDBProcess.operationOpenByID(sItemKey, newID, aRst, App.getGlobalEnv());
					for (int i = 0; i < tableCount; i++) {
						aRst.refValue[i].bkFirst();
					}
				} else {
					// When no account has this code, -3 is passed as the ID, as the other
					// importers do for new records. Only row set 0 gets an inserted row; the
					// analysis rows are added further down.
					BKMItemDBProcess.operationOpenByID(sItemKey, -3, aRst, App.getGlobalEnv());
					for (int i = 0; i < tableCount; i++) {
						aRst.refValue[i].bkFirst();
						if (i == 0) {
							aRst.refValue[i].bkInsertRow();
						}
					}
				}

				// All of these header updates go to row set 0 at its current row, which is either
				// the reopened row or the newly inserted one.
				aRst.refValue[0].bkUpdateObject("Code", sCode);
				aRst.refValue[0].bkUpdateObject("Name", sName);
				aRst.refValue[0].bkUpdateObject("ForeignName", sForeignName);
				aRst.refValue[0].bkUpdateObject("NodeType", iNodeType);
				aRst.refValue[0].bkUpdateObject("Status", 0);// 是否停用
				aRst.refValue[0].bkUpdateObject("AccountType", iKMLB);
				aRst.refValue[0].bkUpdateObject("Direction", iYEFX);

				// Flags are stored as 1 or 0. The foreign-currency flag WBHS drives both
				// UsingForeignCurrency and ForeignCurrencyFix.
				aRst.refValue[0].bkUpdateObject("IsAmount", bSLHS ? 1 : 0);
				aRst.refValue[0].bkUpdateObject("UsingForeignCurrency", bWBHS ? 1 : 0);
				aRst.refValue[0].bkUpdateObject("ForeignCurrencyFix", bWBHS ? 1 : 0);
				aRst.refValue[0].bkUpdateObject("DefaultCurrencyId", m_CurrencyID);// 默认币种

				if (bTaxFZZ) {
					aRst.refValue[0].bkUpdateObject("IsStockOperator", bStock ? 1 : 0);
					aRst.refValue[0].bkUpdateObject("IsSellOperator", bSale ? 1 : 0);
					aRst.refValue[0].bkUpdateObject("IsInvoiceNo", bFPHS ? 1 : 0);
					aRst.refValue[0].bkUpdateObject("IsTaxAccount", bTaxAccount ? 1 : 0);
				}

				// Analysis rows are numbered from 1, with the dealer row first. For example, both
				// flags give a dealer row with RowNo 1 and an item row with RowNo 2, while the
				// item flag alone gives an item row with RowNo 1. The row's DealerID or ItemID is
				// set to -1.
				iRowNo = 1;
				if (bWLFZZ) {
					aRst.refValue[0].bkUpdateObject("IsDealer", 1);

					aRst.refValue[1].bkInsertRow();
					aRst.refValue[1].bkUpdateObject("RowNo", iRowNo);
					aRst.refValue[1].bkUpdateObject("Ana", 1);
					aRst.refValue[1].bkUpdateObject("AnaName", "往来");
					aRst.refValue[1].bkUpdateObject("DealerID", -1);
					iRowNo++;
				} else {
					aRst.refValue[0].bkUpdateObject("IsDealer", 0);
				}

				if (bXMFZZ) {
					aRst.refValue[0].bkUpdateObject("IsItem", 1);
					aRst.refValue[1].bkInsertRow();
					aRst.refValue[1].bkUpdateObject("RowNo", iRowNo);
					aRst.refValue[1].bkUpdateObject("Ana", 2);
					aRst.refValue[1].bkUpdateObject("AnaName", "专项");
					aRst.refValue[1].bkUpdateObject("ItemID", -1);
					iRowNo++;
				} else {
					aRst.refValue[0].bkUpdateObject("IsItem", 0);
				}

				// 接下来是保存了
				newID = BKMItemDBProcess.operationSaveByID(sItemKey, aRst, env);
				System.out.println("字典Key:" + sItemKey + ";Code:" + sCode + ";Name:" + sName + ";ID:" + newID);
			}
			B9rst.close();

		}

		// 容错处理
		// ERA科目表中在BOKE9科目表里不存在的记录,将其设置为已删除状态
		sSQL = "select id,code from ERA_Account where id>0 order by code";
		// This second pass runs even when the source query above returned null. It checks each ERA
		// account with a positive ID against km by its trimmed code.
		BKRowSet rst = BillMidLib.MBillContext_DBQuery(sSQL, env);
		if (rst != null && rst.bkSize() > 0) {
			int nID = 0;
			boolean bDel = false;
			String sCode = "";
			rst.bkBeforeFirst();
			// Each ERA account starts out as deleted, and one km row with the same code is enough
			// to keep it. If the source query returns null, the account is left unchanged.
			while (rst.bkNext()) {
				bDel = true;// 默认视为已被删除
				nID = rst.bkGetInt("id");
				sCode = rst.bkGetString("code").trim();

				sSQL = "Select * from km where Trim(km_CodeID)='" + sqlText(sCode) + "'";
				B9rst = modDBAccess.getAccessConnection(sSQL);
				if (B9rst != null) {
					// Only whether any row exists matters here; the row contents are not read.
					while (B9rst.next()) {
						bDel = false;
					}
					B9rst.close();
					if (bDel) {
						sSQL = "update ERA_Account set status=2 where id=" + nID;
						BillMidLib.MBillContext_DBQuery(sSQL, false, true, env);
						System.out.println("caution--科目字典Key:" + sItemKey + ";Code:" + sCode + "的记录已经被删除!");
					}
				}
			}
		}

		return true;
	}

	/**
	 * Creates a new Item record for each FZHSXM row whose code is not "*". It does not look up the
	 * code first, so running it again adds the items again.
	 */
	public static boolean ImportItem() throws Throwable {

		ResultSet B9rst = null;
		String sItemKey = "Item";
		String sSQL = "select * from FZHSXM where trim(FZHSXM_CodeID)<>'*'";
		B9rst = modDBAccess.getAccessConnection(sSQL);
		if (B9rst != null) {
			String sCode = "";
			String sName = "";
			String sForeignName = "";
			int iNodeType = 0;
			RefParameter<BKRowSet[]> aRst = null;
			int tableCount = BillUIHelp.getBillMetaData().MetaTables.Item(sItemKey).getLinkedTable().GetTableCount();
			int newID = -1;
			while (B9rst.next()) {
				sCode = modDBAccess.tostring(B9rst.getString("FZHSXM_CodeID"));
				sName = modDBAccess.tostring(B9rst.getString("Name"));
				sForeignName = modDBAccess.tostring(B9rst.getString("Name1"));
				// HZBZ true gives NodeType 1 and false gives 0.
				iNodeType = (B9rst.getBoolean("HZBZ")) ? 1 : 0;

				aRst = new RefParameter<BKRowSet[]>();

				// Unlike the account import, every row set of the new record gets an inserted row,
				// so each one has a current row to update.
				BKMItemDBProcess.operationOpenByID(sItemKey, -3, aRst, App.getGlobalEnv());

				for (int i = 0; i < tableCount; i++) {
					aRst.refValue[i].bkFirst();
					aRst.refValue[i].bkInsertRow();
				}

				aRst.refValue[0].bkUpdateObject("Code", sCode);
				aRst.refValue[0].bkUpdateObject("Name", sName);
				aRst.refValue[0].bkUpdateObject("ForeignName", sForeignName);
				aRst.refValue[0].bkUpdateObject("NodeType", iNodeType);
				aRst.refValue[0].bkUpdateObject("Status", 0);// 是否停用

				newID = BKMItemDBProcess.operationSaveByID(sItemKey, aRst, App.getGlobalEnv());
				System.out.println("字典Key:" + sItemKey + ";Code:" + sCode + ";Name:" + sName + ";ID:" + newID);
			}

			B9rst.close();
		}
		return true;
	}

	/**
	 * Makes sure s_autonumber holds an entry for ERA_CashItem, so that SysAutoNumber_requestID has
	 * an entry to draw cash item IDs from.
	 */
	public static void RepairCstCashItem(Env env) {
		// The name is trimmed and upper-cased on both sides, so stored spacing or case does not
		// create a second entry.
		String sSQL = "select * from s_autonumber where ucase(trim(name))=ucase('ERA_CashItem')";
		BKRowSet rst = BillMidLib.MBillContext_DBQuery(sSQL, env);
		try {
			// The insert happens only when the query returns an empty row set; a null result skips
			// it.
			if (rst != null && rst.bkSize() == 0) {
				// 插入一个记录
				sSQL = "INSERT INTO s_autonumber VALUES ('ERA_CashItem', '10100', '9999999', '9900000')";
				BillMidLib.MBillContext_DBQuery(sSQL, false, true, env);
			}
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Imports cash items and then rebuilds their account mappings from CashItem_KM. Accounts
	 * should be imported first, because mapping rows whose account code has no target ID are
	 * skipped.
	 */
	public static boolean ImportCashItem(Env env) throws Throwable {
		// 编号服务不存在时先建立
		RepairCstCashItem(env);
		ResultSet B9rst = null;
		String sItemKey = "CashItem";
		// 现金流量项目表记录
		String sSQL = "select * from CashItem where trim(CashItemID)<>'*'";
		B9rst = modDBAccess.getAccessConnection(sSQL);
		if (B9rst != null) {
			// 这里是为项目表赋值
			String sCode = "";
			String sName = "";
			String sForeignName = "";
			String sFlow = "";
			int iNodeType = 0;
			int iCashTypeID = 0;
			int iDirection = 0;
			RefParameter<BKRowSet[]> aRst = null;
			int tableCount = BillUIHelp.getBillMetaData().MetaTables.Item(sItemKey).getLinkedTable().GetTableCount();
			int newID = -1;
			// 获得ERA中的现金流量项目表当前在用的最大ID
			int ioldMaxID = -1;
			// 是为了防止因为编码服务的原因,使得B9代码未建立的映射项目能够获取正确的编号
			// 进入一个循环,直到编码服务获取的编号比ioldMaxID大
			int iWhileCount = 0;

			// The largest cash item ID present before the import. The request loop below uses it
			// as the lower bound for new IDs.
			sSQL = "select max(id) as maxid from ERA_CashItem";
			BKRowSet rsttemp = BillMidLib.MBillContext_DBQuery(sSQL, env);
			rsttemp.bkFirst();
			ioldMaxID = rsttemp.bkGetInt("maxid");

			// 先清空现金流量项目对应的科目
			sSQL = "delete from ERA_CashAccount";
			// The mappings are cleared so that the detail pass below rebuilds them only from
			// CashItem_KM rows.
			BillMidLib.MBillContext_DBQuery(sSQL, false, true, env);

			while (B9rst.next()) {
				sCode = modDBAccess.tostring(B9rst.getString("CashItemID")).trim();
				sName = modDBAccess.tostring(B9rst.getString("Name")).trim();
				sForeignName = modDBAccess.tostring(B9rst.getString("Name1")).trim();
				// JBBZ equal to "1" gives NodeType 1, and any other value gives 0.
				iNodeType = modDBAccess.tostring(B9rst.getString("JBBZ")).trim().equalsIgnoreCase("1") ? 1 : 0;
				iCashTypeID = B9rst.getInt("CashTypeID");
				// For example, type 0 becomes 1, type 6 becomes 7, and type 7 becomes 1.
				if (iCashTypeID == 7) {
					// 类别7转为1,其余类别加1
					iCashTypeID = 1;
				} else {
					iCashTypeID++;
				}
				sFlow = modDBAccess.tostring(B9rst.getString("Flow")).trim();
				if (sFlow.equalsIgnoreCase("0")) {
					iDirection = 1;// 流入
				} else if (sFlow.equalsIgnoreCase("1")) {
					iDirection = -1;// 流出
				} else {
					iDirection = 0;// 选择性
				}

				aRst = new RefParameter<BKRowSet[]>();

				// 判断新系统项目表中是否存在此数据,已存在的话继续使用,不用查询编码服务了
				sSQL = "select id,code from ERA_CashItem where code='" + sqlText(sCode) + "'";
				// The lookup is by exact code, and the code was trimmed when it was read.
				BKRowSet rst = BillMidLib.MBillContext_DBQuery(sSQL, env);
				if (rst != null && rst.bkSize() > 0) {
					rst.bkFirst();
					newID = rst.bkGetInt("id");
					BKMItemDBProcess.operationOpenByID(sItemKey, newID, aRst, env);
					for (int i = 0; i < tableCount; i++) {
						aRst.refValue[i].bkFirst();
					}
				} else {
					// A new record gets an inserted row in row set 0 only, the same as a new
					// account.
					BKMItemDBProcess.operationOpenByID(sItemKey, -3, aRst, env);
					for (int i = 0; i < tableCount; i++) {
						aRst.refValue[i].bkFirst();
						if (i == 0) {
							aRst.refValue[i].bkInsertRow();
						}
					}

					// The service is asked again until it returns an ID above ioldMaxID. For
					// example, with ioldMaxID 10105, replies of 10104, 10105 and 10106 stop at
					// 10106 with iWhileCount 2.
					iWhileCount = 0;
					int iTemp = BKMSysBase.SysAutoNumber_requestID("ERA_CashItem", 1, env);
					while (ioldMaxID >= iTemp) {
						// 编号获取有问题
						iTemp = BKMSysBase.SysAutoNumber_requestID("ERA_CashItem", 1, env);
						iWhileCount++;
					}
					// 跳出循环时,说明编号没有问题
					System.out.println("Request ID:" + iTemp + ";循环的次数:" + iWhileCount);
				}
				aRst.refValue[0].bkUpdateObject("Code", sCode);
				aRst.refValue[0].bkUpdateObject("Name", sName);
				aRst.refValue[0].bkUpdateObject("ForeignName", sForeignName);
				aRst.refValue[0].bkUpdateObject("NodeType", iNodeType);
				aRst.refValue[0].bkUpdateObject("Status", 0);// 是否停用
				aRst.refValue[0].bkUpdateObject("Direction", iDirection);
				aRst.refValue[0].bkUpdateObject("CashTypeID", iCashTypeID);

				// 接下来是保存了
				newID = BKMItemDBProcess.operationSaveByID(sItemKey, aRst, env);
				System.out.println("字典Key:" + sItemKey + ";Code:" + sCode + ";Name:" + sName + ";ID:" + newID);
			}
			B9rst.close();
		}
		// 这里是为项目明细表赋值
		sSQL = "select * from CashItem_KM where trim(CashItemID)<>'' order by CashItemID";
		// The rows are ordered by CashItemID so that all mapping rows for one cash item are
		// adjacent. This lets each item be opened once, filled and saved once.
		ResultSet B9rstDtl = modDBAccess.getAccessConnection(sSQL);
		if (B9rstDtl != null) {
			int iRowNo = 0;
			int iCashItemID = -1;
			int iAccountID = -1;
			int iBeforeCashItemID = -1;
			int iCount = 0;
			String sCode = "";
			String sB9AccountCode = "";
			RefParameter<BKRowSet[]> aRst = null;
			// iAccountID is reset on every row and stays -1 when the account code is empty, so
			// such rows never pass the check below.
			while (B9rstDtl.next()) {
				iAccountID = -1;
				sCode = modDBAccess.tostring(B9rstDtl.getString("CashItemID")).trim();
				iCashItemID = getDictIDByCode(env, sItemKey, sCode);

				sB9AccountCode = modDBAccess.tostring(B9rstDtl.getString("KM_CodeID")).trim();
				if (sB9AccountCode.length() > 0) {
					iAccountID = getDictIDByCode(env, "Account", sB9AccountCode);
				}

				// A row whose account does not resolve to a positive ID is skipped. It neither
				// opens a record nor counts toward iCount.
				if (iAccountID > 0)// 当对应的科目还未建立时,先不保存
				{
					// A change of cash item saves the previously open record, if there is one, and
					// opens the new one. For example, rows A/1001, A/1002 and B/1001 give A rows 1
					// and 2, then A is saved, then B gets row 1, and B is saved after the loop.
					if (iBeforeCashItemID != iCashItemID) {
						if (iBeforeCashItemID > 0) {
							BKMItemDBProcess.operationSaveByID(sItemKey, aRst, env);
							System.out.println("更新了现金流量项目明细表Code:" + sCode);
						}

						iRowNo = 1;
						aRst = new RefParameter<BKRowSet[]>();
						// The record is opened by its existing ID, and the mapping rows are
						// appended to row set 1 with RowNo restarting at 1.
						BKMItemDBProcess.operationOpenByID(sItemKey, iCashItemID, aRst, env);
					}
					aRst.refValue[1].bkInsertRow();
					aRst.refValue[1].bkUpdateObject("RowNo", iRowNo);
					aRst.refValue[1].bkUpdateObject("AccountID", iAccountID);
					aRst.refValue[1].bkUpdateObject("AnaDirection", 0);
					iBeforeCashItemID = iCashItemID;
					iRowNo++;
					iCount++;
				}

			}
			// The last open record is saved here, because the loop only saves when the cash item
			// changes.
			if (iCount > 0) {
				BKMItemDBProcess.operationSaveByID(sItemKey, aRst, env);
				System.out.println("更新了现金流量项目明细表Code:" + sCode);
			}
			B9rstDtl.close();
		}
		return true;
	}

	/**
	 * Creates a new Dealer record for each FZHSWLH row whose code is not "*". Row set 0 holds the
	 * dealer, row set 1 its status, type and currency, row set 2 a default address and row set 3 a
	 * default bank.
	 */
	public static boolean ImportDealer() throws Throwable {

		ResultSet B9rst = null;
		String sItemKey = "Dealer";
		String sSQL = "select * from FZHSWLH where trim(FZHSWLH_CodeID)<>'*'";
		B9rst = modDBAccess.getAccessConnection(sSQL);
		if (B9rst != null) {
			String sCode = "";
			String sName = "";
			String sForeignName = "";
			String sAddress = "";
			String sPostCode = "";
			String sTaxCode = "";
			int iNodeType = 0;
			RefParameter<BKRowSet[]> aRst = null;
			int tableCount = BillUIHelp.getBillMetaData().MetaTables.Item(sItemKey).getLinkedTable().GetTableCount();
			int newID = -1;
			while (B9rst.next()) {
				sCode = modDBAccess.tostring(B9rst.getString("FZHSWLH_CodeID"));
				sName = modDBAccess.tostring(B9rst.getString("Name"));
				sForeignName = modDBAccess.tostring(B9rst.getString("Name1"));
				sAddress = modDBAccess.tostring(B9rst.getString("Address"));
				sPostCode = modDBAccess.tostring(B9rst.getString("PostCode"));
				sTaxCode = modDBAccess.tostring(B9rst.getString("TaxCode"));
				iNodeType = (B9rst.getBoolean("HZBZ")) ? 1 : 0;

				aRst = new RefParameter<BKRowSet[]>();

				// As with items, no lookup by code is made, so each run adds new dealers.
				BKMItemDBProcess.operationOpenByID(sItemKey, -3, aRst, App.getGlobalEnv());

				for (int i = 0; i < tableCount; i++) {
					aRst.refValue[i].bkFirst();
					aRst.refValue[i].bkInsertRow();
				}

				aRst.refValue[0].bkUpdateObject("Code", sCode);// 往来代码
				aRst.refValue[0].bkUpdateObject("Name", sName);
				aRst.refValue[0].bkUpdateObject("ForeignName", sForeignName);
				aRst.refValue[0].bkUpdateObject("NodeType", iNodeType);
				aRst.refValue[0].bkUpdateObject("TaxCode", sTaxCode);
				aRst.refValue[0].bkUpdateObject("DlrTypeID", 10000);
				aRst.refValue[0].bkUpdateObject("CreateByID", App.getGlobalEnv().getOperatorID());

				// Each of the four row sets received an inserted row in the loop above, so these
				// updates land on the new rows.
				aRst.refValue[1].bkUpdateObject("Status", 0);
				aRst.refValue[1].bkUpdateObject("Type", 100);
				aRst.refValue[1].bkUpdateObject("CoinID", m_CurrencyID);// 默认币种

				aRst.refValue[2].bkUpdateObject("ISDefault", 1);// 默认地址
				aRst.refValue[2].bkUpdateObject("AddressType", 4);
				// An empty address or postcode is replaced with a fixed placeholder, and the bank
				// fields always get placeholders.
				aRst.refValue[2].bkUpdateObject("ADRNAME", sAddress.length() == 0 ? "升级未设置地址" : sAddress);// 默认地址名称
				aRst.refValue[2].bkUpdateObject("PostalCode", sPostCode.length() == 0 ? "200000" : sPostCode);// 默认邮编

				aRst.refValue[3].bkUpdateObject("ISDefault", 1);// 默认银行
				aRst.refValue[3].bkUpdateObject("Currency", m_CurrencyID);// 默认币种
				aRst.refValue[3].bkUpdateObject("BANKNAME", "升级未设置银行");// 默认银行名称
				aRst.refValue[3].bkUpdateObject("BANKACCOUNT", "升级空账号");// 默认银行账号

				// 接下来是保存了
				newID = BKMItemDBProcess.operationSaveByID(sItemKey, aRst, App.getGlobalEnv());
				System.out.println("字典Key:" + sItemKey + ";Code:" + sCode + ";Name:" + sName + ";ID:" + newID);
			}

			B9rst.close();
		}
		return true;
	}

	/**
	 * Creates a new SETTLEMODE record for each JSFF row. The filter is on Name, and the code comes
	 * from JSFFID.
	 */
	public static boolean ImportSettleMode() throws Throwable {
		ResultSet B9rst = null;
		String sItemKey = "SETTLEMODE";
		String sSQL = "select * from JSFF where trim(Name)<>'*'";

		// Each row gets NodeType 0 and Status 0, so every settle mode is an active leaf.
		B9rst = modDBAccess.getAccessConnection(sSQL);
		if (B9rst != null) {
			String sCode = "";
			String sName = "";
			String sForeignName = "";
			RefParameter<BKRowSet[]> aRst = null;
			int tableCount = BillUIHelp.getBillMetaData().MetaTables.Item(sItemKey).getLinkedTable().GetTableCount();
			int newID = -1;
			while (B9rst.next()) {
				sCode = modDBAccess.tostring(B9rst.getString("JSFFID"));
				sName = modDBAccess.tostring(B9rst.getString("Name"));
				sForeignName = modDBAccess.tostring(B9rst.getString("Name1"));

				aRst = new RefParameter<BKRowSet[]>();

				BKMItemDBProcess.operationOpenByID(sItemKey, -3, aRst, App.getGlobalEnv());

				for (int i = 0; i < tableCount; i++) {
					aRst.refValue[i].bkFirst();
					aRst.refValue[i].bkInsertRow();
				}

				aRst.refValue[0].bkUpdateObject("Code", sCode);
				aRst.refValue[0].bkUpdateObject("Name", sName);
				aRst.refValue[0].bkUpdateObject("ForeignName", sForeignName);
				aRst.refValue[0].bkUpdateObject("Status", 0);
				aRst.refValue[0].bkUpdateObject("NodeType", 0);

				newID = BKMItemDBProcess.operationSaveByID(sItemKey, aRst, App.getGlobalEnv());
				System.out.println("字典Key:" + sItemKey + ";Code:" + sCode + ";Name:" + sName + ";ID:" + newID);
			}

			B9rst.close();
		}
		return true;
	}

	/**
	 * Creates a new Operator record for each czy row whose code is not "*", storing each password
	 * in encrypted form.
	 */
	public static boolean ImportOperator() throws Throwable {

		ResultSet B9rst = null;
		String sql = "select * from czy where trim(CZY_CodeID)<>'*'";
		String sItemKey = "Operator";
		B9rst = modDBAccess.getAccessConnection(sql);
		Env env = App.getGlobalEnv();
		if (B9rst != null) {
			String sCode = "";
			String sName = "";
			String sForeignName = "";
			String sPWD = "";

			RefParameter<BKRowSet[]> aRst = null;
			int tableCount = BillUIHelp.getBillMetaData().MetaTables.Item(sItemKey).getLinkedTable().GetTableCount();
			int newID = -1;
			while (B9rst.next()) {
				sCode = modDBAccess.tostring(B9rst.getString("CZY_CodeID"));
				sName = modDBAccess.tostring(B9rst.getString("Name"));
				sForeignName = modDBAccess.tostring(B9rst.getString("Name1"));
				sPWD = modDBAccess.tostring(B9rst.getString("Password"));

				aRst = new RefParameter<BKRowSet[]>();

				BKMItemDBProcess.operationOpenByID(sItemKey, -3, aRst, App.getGlobalEnv());

				for (int i = 0; i < tableCount; i++) {
					aRst.refValue[i].bkFirst();
					aRst.refValue[i].bkInsertRow();
				}

				aRst.refValue[0].bkUpdateObject("Code", sCode);
				aRst.refValue[0].bkUpdateObject("Name", sName);
				aRst.refValue[0].bkUpdateObject("ForeignName", sForeignName);
				aRst.refValue[0].bkUpdateObject("Status", 0);
				aRst.refValue[0].bkUpdateObject("NodeType", 0);
				// The source password is passed through PwdEncryptor with the global Env before it
				// is stored, so the plain value is never written.
				sPWD = PwdEncryptor.encryptPWD(sPWD, env);
				aRst.refValue[0].bkUpdateObject("Password", sPWD);

				newID = BKMItemDBProcess.operationSaveByID(sItemKey, aRst, env);
				System.out.println("字典Key:" + sItemKey + ";Code:" + sCode + ";Name:" + sName + ";ID:" + newID);
			}

			B9rst.close();
		}
		return true;
	}

	/**
	 * 检查一下初始开账的状态,决定是否应该导入期初余额或凭证数据
	 */
	private static boolean CheckBeforeImportGL(boolean bIsQCYE, Env env) {
		// bIsQCYE is true for opening balances and false for vouchers. The method returns false
		// after an error dialog when the start state or start period does not fit, or when data
		// already exists and the user declines its deletion.
		boolean bReturn = true;
		String sSQL = "";
		String sInfor = "";

		int nIsGLStart = 0;
		int nStartPID = 0;
		int nB9StartPID = 0;
		BKRowSet rst = null;
		// 获取B9的期初
		nB9StartPID = modDBAccess.getStartYear() * 100 + modDBAccess.getStartPeriod();
		// The source start period is encoded as year*100+period, so period 3 of start year Y is
		// Y*100+3. It is compared with StartPeriodId from the system row with ID 10000.
		sSQL = "select IsGLStart,StartPeriodId from ERA_SysInfo where id=10000";
		rst = BillMidLib.MBillContext_DBQuery(sSQL, env);
		try {
			// When the system row is missing, the start-state and period checks are skipped and
			// only the existing-data check below runs.
			if (rst != null && rst.bkSize() > 0) {
				rst.bkFirst();
				nIsGLStart = rst.bkGetInt("IsGLStart");
				nStartPID = rst.bkGetInt("StartPeriodId");
				// Opening balances need a ledger that is not started yet (IsGLStart 0), while
				// vouchers need one that is already started.
				if (bIsQCYE) {
					if (nIsGLStart != 0) {
						bReturn = false;
						sInfor = "目标账套已经建账，不能导入期初数据。如要导入，请先恢复至建账前!";
						JOptionPaneEx.showMessageDialog(null, sInfor, "警告", JOptionPane.ERROR_MESSAGE);
						return bReturn;
					}
				} else {
					if (nIsGLStart == 0) {
						bReturn = false;
						sInfor = "目标账套还未建账启用，不能导入凭证数据。如要导入，请建账启用后再试!";
						JOptionPaneEx.showMessageDialog(null, sInfor, "警告", JOptionPane.ERROR_MESSAGE);
						return bReturn;
					}
				}
				// The start periods must match exactly. For example, a source encoding of Y*100+3
				// against a target of Y*100+1 stops the import.
				sInfor = "账套建账会计期不一致，不能导入数据。如要导入，请设置好建账会计期!";
				if (nStartPID != nB9StartPID) {
					bReturn = false;
					JOptionPaneEx.showMessageDialog(null, sInfor, "警告", JOptionPane.ERROR_MESSAGE);
					return bReturn;
				}
			}
		} catch (SQLException e) {
			e.printStackTrace();
		}

		// 查看目标账套中是否已存在期初余额或录入的凭证
		if (bIsQCYE) {
			// Vouchers count only when PeriodID>0 and Source 0. ImportVoucherInPID saves its
			// vouchers with that same Source, so a second run finds them here.
			sSQL = "select count(*) as count from ERA_GLInitHead";
		} else {
			sSQL = "select count(*) as count from ERA_VoucherHead where PeriodID>0 and Source=0";
		}
		rst = BillMidLib.MBillContext_DBQuery(sSQL, env);
		try {
			if (rst != null) {
				rst.bkFirst();
				if (rst.bkGetInt("Count") > 0) {
					bReturn = false;
				}
			}
		} catch (SQLException e) {
			e.printStackTrace();
		}

		if (!bReturn) {
			if (bIsQCYE) {
				sInfor = "财税通数据库中已存在期初数据,如要导入,将删除已有数据,要继续么?";
			} else {
				sInfor = "财税通数据库中已存在录入的凭证数据,如要导入,将删除已有数据,要继续么?";
			}
			// A count above zero is the only way bReturn becomes false at this point, so the user
			// is asked whether the existing data may be deleted.
			int ir = JOptionPaneEx.showConfirmDialog(null, sInfor, "警告", JOptionPane.YES_NO_OPTION,
					JOptionPane.WARNING_MESSAGE);
			if (ir == JOptionPane.YES_OPTION) {
				bReturn = true;
				if (bIsQCYE) {
					// Detail rows are deleted first, because they are chosen through the head bill
					// IDs that the next statement removes. The balance deletes are limited to
					// m_CorpID; the voucher deletes use the PeriodID and Source filter instead.
					sSQL = "delete from ERA_GLInitDtl where billid in(select billid from ERA_GLInitHead where corpid="
							+ m_CorpID + ")";
				} else {
					sSQL = "delete from ERA_VoucherDtl where billid in(select billid from ERA_VoucherHead where PeriodID>0 and Source=0)";
				}
				BillMidLib.MBillContext_DBQuery(sSQL, false, true, env);
				if (bIsQCYE) {
					sSQL = "delete from ERA_GLInitHead where corpid=" + m_CorpID;
				} else {
					sSQL = "delete from ERA_VoucherHead where PeriodID>0 and Source=0";
				}
				BillMidLib.MBillContext_DBQuery(sSQL, false, true, env);
			}
		}
		return bReturn;
	}

	/**
	 * Imports opening balances in two passes. Plain accounts go into one GLInit document, and
	 * accounts with analysis, currency or quantity go into GLInitEx documents, one per account and
	 * period.
	 */
	public static boolean ImportQCYE(Env env) throws Throwable {
		if (!CheckBeforeImportGL(true, env)) {
			System.out.println("导入期初数据前的检查不通过,导入期初数据失败!");
			return false;
		}

		ResultSet B9rst = null;
		int iEndQCPeriod = 0;
		// When the current year is the start year, only periods before the start period are read;
		// for example, start period 4 reads periods 0 to 3. In any other year iEndQCPeriod stays
		// 0, so only period 0 rows are read.
		if (modDBAccess.getCurrentYear() == modDBAccess.getStartYear()) {
			// 只导入到起始会计期的前一期
			iEndQCPeriod = modDBAccess.getStartPeriod() - 1;
			iEndQCPeriod = iEndQCPeriod < 0 ? 0 : iEndQCPeriod;
		}

		// Only leaf accounts (jbbz 0 or -1) and rows whose SJBZ is not "*" are read.
		String sql = "select zz.*,km.WLFZZ,km.XMFZZ,km.WBHS,km.SLHS from zz,km where zz.KM_Codeid=km.KM_CodeID and (km.jbbz='0' or km.jbbz='-1') and Trim(zz.SJBZ)<>'*' and zz.KJQID>=0 and zz.KJQID<="
				+ iEndQCPeriod + " order by zz.KJQID,zz.KM_CodeID";
		B9rst = modDBAccess.getAccessConnection(sql);
		String sCode = "";
		boolean bWLFZZ = false;
		boolean bXMFZZ = false;
		boolean bWBHS = false;
		boolean bSLHS = false;
		int iPeriod = 0;
		int iVDirection = 0;
		int iRowNo = 0;
		int iCount = 0;
		int iDealerID = -1;
		int iItemID = -1;
		int iAccountID = -1;
		int iCurrencyID = -1;
		Double dNativeMoney = 0.0;
		Double dAmount = 0.0;
		String sDoc = "";
		BillDocument doc = null;
		// 先导入没有辅助核算的科目
		if (B9rst != null) {
			BillMetaLinkedTable oTable = null;
			// All plain rows share this one document. Its single head row, with Source 0, is added
			// when the first row qualifies, and the document is saved once after the loop.
			oTable = BillUIHelp.getMetaTable("GLInit");
			doc = new BillDocument(env, oTable);
			doc.reset();
			BKRowSet rstHead = doc.getRst(1);
			BKRowSet rstDtl = doc.getRst(2);
			while (B9rst.next()) {
				bWLFZZ = B9rst.getBoolean("WLFZZ");
				bXMFZZ = B9rst.getBoolean("XMFZZ");
				bWBHS = B9rst.getBoolean("WBHS");
				bSLHS = B9rst.getBoolean("SLHS");

				// Accounts with any of these flags are left for the second pass.
				if (bWLFZZ || bXMFZZ || bWBHS || bSLHS) {
					continue;
				}

				iCount++;

				iPeriod = B9rst.getInt("KJQID");
				sCode = modDBAccess.tostring(B9rst.getString("KM_CodeID"));
				// A nonzero debit balance is used with direction 1; otherwise the credit balance
				// is used with -1. For example, JFYE 0 and DFYE 300 give 300 with -1, and both
				// zero give 0 with -1.
				dNativeMoney = B9rst.getDouble("JFYE");
				if (dNativeMoney == 0) {
					dNativeMoney = B9rst.getDouble("DFYE");
					iVDirection = -1;
				} else {
					iVDirection = 1;
				}
				// Period 0 becomes -1. Any other period is offset by the current year, so period 2
				// becomes Y*100+2.
				if (iPeriod == 0) {
					iPeriod = -1;
				} else {
					iPeriod += modDBAccess.getCurrentYear() * 100;
				}
				iAccountID = getDictIDByCode(env, "Account", sCode);

				if (rstHead.bkSize() == 0) {
					rstHead.bkInsertRow();
					rstHead.bkUpdateObject("Source", 0);
					rstHead.bkUpdateObject("CorpID", m_CorpID);
				}
				rstDtl.bkInsertRow();
				rstDtl.bkUpdateObject("PeriodId", iPeriod);
				rstDtl.bkUpdateObject("AccountId", iAccountID);
				rstDtl.bkUpdateObject("NativeMoney", dNativeMoney);
				rstDtl.bkUpdateObject("VDirection", iVDirection);
				rstDtl.bkUpdateObject("CurrencyId", m_CurrencyID);
			}
			if (iCount > 0) {
				sDoc = doc.saveToStr();
				sDoc = BillMidLib.MBillContext_MidSubOperation(sDoc, "SaveObject", env);
			}
			B9rst.close();
			System.out.println("导入期初科目数:" + iCount + "(无分析点)");
		}

		// 再导入有辅助核算的科目,每个科目和会计期保存为一张单据
		sql = "select zz.*,km.WLFZZ,km.XMFZZ,km.WBHS,km.SLHS from zz,km where zz.KM_Codeid=km.KM_CodeID and (km.jbbz='0' or km.jbbz='-1') and Trim(zz.SJBZ)<>'*' and zz.KJQID>=0 and zz.KJQID<="
				+ iEndQCPeriod + " and (km.WLFZZ=true or km.XMFZZ=true or km.WBHS=true or km.SLHS=true)"
				+ " order by zz.KM_CodeID,zz.KJQID";
		// This query keeps only flagged accounts and is ordered by account and then period, so
		// rows for one account and period are adjacent.
		B9rst = modDBAccess.getAccessConnection(sql);
		if (B9rst != null) {
			String sFZHSXMCode = "";
			String sFZHSWLHCode = "";
			String sBZCode = "";
			String sBillDate = "";
			Double dSLJFYE = 0.0;
			Double dSLDFYE = 0.0;
			int iBeforeAccount = -1;
			int iAccountCount = 0;
			int iBeforePeriod = 0;
			iCount = 0;
			BillMetaLinkedTable oTable = null;
			oTable = BillUIHelp.getMetaTable("GLInitEx");
			doc = new BillDocument(env, oTable);
			BKRowSet rstHead = null;
			BKRowSet rstDtl = null;
			while (B9rst.next()) {
				bWLFZZ = B9rst.getBoolean("WLFZZ");
				bXMFZZ = B9rst.getBoolean("XMFZZ");
				bWBHS = B9rst.getBoolean("WBHS");
				bSLHS = B9rst.getBoolean("SLHS");

				// The query already requires a flag, so a row without one ends the whole import
				// with a BKError.
				if (!(bWLFZZ || bXMFZZ || bWBHS || bSLHS)) {
					throw new BKError("Boke9期初表取数有错误!");
				}
				// These are reset on every row, so a dealer, item, currency or quantity from the
				// previous row cannot carry over.
				iDealerID = -1;
				iItemID = -1;
				iCurrencyID = -1;
				dAmount = 0.0;
				if (bWLFZZ) {
					sFZHSWLHCode = modDBAccess.tostring(B9rst.getString("FZHSWLH_CodeID")).trim();
					// The code "*" stands for no dealer and gives -1 without a lookup.
					iDealerID = sFZHSWLHCode.equalsIgnoreCase("*") ? -1 : getDictIDByCode(env, "Dealer", sFZHSWLHCode);
				}
				if (bXMFZZ) {
					sFZHSXMCode = modDBAccess.tostring(B9rst.getString("FZHSXM_CodeID")).trim();
					iItemID = sFZHSXMCode.equalsIgnoreCase("*") ? -1 : getDictIDByCode(env, "Item", sFZHSXMCode);
				}
				if (bWBHS) {
					sBZCode = modDBAccess.tostring(B9rst.getString("BZ_FHID")).trim();
					iCurrencyID = getDictIDByCode(env, "Currency", sBZCode);
				}
				if (bSLHS) {
					dSLJFYE = B9rst.getDouble("SLJFYE");
					dSLDFYE = B9rst.getDouble("SLDFYE");
					// The quantity is the larger of the debit and credit quantity balances. For
					// example, 5 and 0 give 5.
					dAmount = Math.max(dSLJFYE, dSLDFYE);
				}

				// For dealer or item accounts, a row is kept only when it has a dealer, an item, or
				// a quantity of at least 1.
				if (iDealerID == -1 && iItemID == -1 && dAmount < 1 && (bWLFZZ || bXMFZZ)) {
					// For example, a dealer account row with dealer code "*" and quantity 0 is
					// skipped. A row on an account with only currency or quantity flags is always
					// kept, because the test requires WLFZZ or XMFZZ.
					continue;
				}

				iPeriod = B9rst.getInt("KJQID");
				sCode = modDBAccess.tostring(B9rst.getString("KM_CodeID"));
				dNativeMoney = B9rst.getDouble("JFYE");
				if (dNativeMoney == 0) {
					dNativeMoney = B9rst.getDouble("DFYE");
					iVDirection = -1;
				} else {
					iVDirection = 1;
				}
				if (iPeriod == 0) {
					iPeriod = -1;
				} else {
					iPeriod += modDBAccess.getCurrentYear() * 100;
				}
				iAccountID = getDictIDByCode(env, "Account", sCode);

				// The test amounts to this: the first kept row, or a change of account or period.
				// For example, rows (A,1), (A,1) and (A,2) give one document with two lines and
				// then one with a single line.
				if (iCount == 0
						|| (iCount > 0 && (iBeforeAccount != iAccountID || (iBeforeAccount == iAccountID && iBeforePeriod != iPeriod)))) {
					// The previous document is saved only when there was one, which is when iCount
					// is above zero.
					if (iCount > 0
							&& (iBeforeAccount != iAccountID || (iBeforeAccount == iAccountID && iBeforePeriod != iPeriod))) {
						sDoc = doc.saveToStr();
						sDoc = BillMidLib.MBillContext_MidSubOperation(sDoc, "SaveObject", env);
					}
					// The document is reset, given a new head row with Source 1, and RowNo
					// restarts at 1.
					doc.reset();
					rstHead = doc.getRst(1);
					rstDtl = doc.getRst(2);
					rstHead.bkInsertRow();
					rstHead.bkUpdateObject("Source", 1);
					rstHead.bkUpdateObject("CorpID", m_CorpID);
					iRowNo = 1;
					iAccountCount++;
				}
				rstDtl.bkInsertRow();
				rstDtl.bkUpdateObject("PeriodId", iPeriod);
				rstDtl.bkUpdateObject("AccountId", iAccountID);
				rstDtl.bkUpdateObject("NativeMoney", dNativeMoney);
				rstDtl.bkUpdateObject("VDirection", iVDirection);
				// When there is no currency, currency ID -1 falls back to the default
				// m_CurrencyID.
				rstDtl.bkUpdateObject("CurrencyId", iCurrencyID == -1 ? m_CurrencyID : iCurrencyID);
				rstDtl.bkUpdateObject("RowNo", iRowNo);
				rstDtl.bkUpdateObject("Resume", "由B9产品升级");
				rstDtl.bkUpdateObject("Amount", dAmount);
				// The check on a positive quantity also keeps the division from hitting zero. For
				// example, 500 over a quantity of 4 gives a price of 125, with ForeignMoney 500
				// and a rate of 1.
				if (dAmount > 0) {
					rstDtl.bkUpdateObject("ForeignMoney", dNativeMoney);
					rstDtl.bkUpdateObject("ExchangeRate", 1);
					rstDtl.bkUpdateObject("Price", dNativeMoney / dAmount);
				}

				rstDtl.bkUpdateObject("DealerId", iDealerID);
				// Dealer rows get a bill date. Period -1 gives the last day of the year before the
				// current one, and Y*100+3 gives "Y-03-01" from its first four and last two
				// digits.
				if (iDealerID > 0) {
					sBillDate = modDBAccess.getCurrentYear() + "-";
					if (iPeriod == -1) {
						sBillDate = (modDBAccess.getCurrentYear() - 1) + "-12-31";
					} else {
						sBillDate = iPeriod + "";
						sBillDate = StringUtil.left(sBillDate, 4) + "-" + StringUtil.right(sBillDate, 2) + "-01";
					}
					rstDtl.bkUpdateObject("BillDate", sBillDate);
				}

				rstDtl.bkUpdateObject("ItemID", iItemID);

				// The account and period are remembered so that the next row can tell whether a
				// new document is needed.
				iBeforeAccount = iAccountID;
				iBeforePeriod = iPeriod;
				iRowNo++;
				iCount++;
			}
			// The last document is saved here, because the loop only saves when the account or
			// period changes.
			if (iCount > 0) {
				sDoc = doc.saveToStr();
				sDoc = BillMidLib.MBillContext_MidSubOperation(sDoc, "SaveObject", env);
			}
			B9rst.close();
			System.out.println("导入期初科目数:" + iAccountCount + "(含分析点),科目明细表明细行数:" + iCount);
		}

		return true;
	}

	/**
	 * After the check passes, imports every period from the source start period to the current
	 * period. It returns true whatever the results of the single periods.
	 */
	public static boolean ImportVoucher(Env env) throws Throwable {
		if (!CheckBeforeImportGL(false, env)) {
			System.out.println("导入凭证数据前的检查不通过,导入凭证数据失败!");
			return false;
		}
		// 从原起始期间导入到当前期间
		int iStartPID = modDBAccess.getStartPeriod();
		// Both bounds are period numbers within a year, not year*100 encodings.
		int iEndPID = modDBAccess.getCurrentPeriod();
		ImportVoucher(env, iStartPID, iEndPID);
		return true;
	}

	/**
	 * Shows an error dialog and returns false when the start is below 1 or after the end.
	 * Otherwise each period is imported on its own, and a failing period is only logged before the
	 * loop moves on.
	 */
	private static boolean ImportVoucher(Env env, int iStartPID, int iEndPID) throws Throwable {

		if (iStartPID < 1) {
			JOptionPaneEx.showMessageDialog(null, "起始会计期不应小于1!", "提示", JOptionPane.ERROR_MESSAGE);
			return false;
		}

		if (iStartPID > iEndPID) {
			JOptionPaneEx.showMessageDialog(null, "起始会计期不应大于终止会计期!", "提示", JOptionPane.ERROR_MESSAGE);
			return false;
		}
		boolean bOK;
		for (int i = iStartPID; i <= iEndPID; i++) {
			bOK = ImportVoucherInPID(env, i);
			if (!bOK) {
				System.out.println("导入会计期" + i + "凭证时出错!");
			}
		}
		return true;
	}

	/**
	 * Converts each source voucher of the period into one Voucher document and saves it. Returns
	 * false when any voucher had no main entries.
	 */
	private static boolean ImportVoucherInPID(Env env, int iPeriodID) throws Throwable {
		// 逐张读取凭证及其子分录,转换后保存
		ResultSet B9rstHead = null;
		ResultSet B9rstDtl = null;
		ResultSet B9rstTax = null;
		int irstCount = 0;
		boolean bReturn = true;

		// The count is only printed and does not affect the import.
		String sSQL = "select count(*) as count from PZ where KJQID=" + iPeriodID;
		ResultSet rstCount = modDBAccess.getAccessConnection(sSQL);
		if (rstCount != null) {
			if (rstCount.next()) {
				irstCount = rstCount.getInt("count");
				rstCount.close();
				System.out.println("会计期" + iPeriodID + "的总记录数为:" + irstCount);
			}
		}
		BillDocument doc = null;
		String sDoc = "";
		BillMetaLinkedTable oTable = BillUIHelp.getMetaTable("Voucher");
		doc = new BillDocument(env, oTable);
		BKRowSet rstVchHead = null;
		BKRowSet rstVchDtl = null;
		// Vouchers are read in PZZH order, so they are saved in the order of their overall
		// numbers.
		sSQL = "select * from PZ where KJQID=" + iPeriodID + " order by PZZH";
		B9rstHead = modDBAccess.getAccessConnection(sSQL);
		if (B9rstHead != null) {
			while (B9rstHead.next()) {
				int iPZID = B9rstHead.getInt("PZID");
				String sVoucherType = B9rstHead.getString("PZLBJC_ID").trim();
				int iPZBH = B9rstHead.getInt("PZBH");
				// ZFLBZ=0 selects the entry rows, in FLBH order.
				sSQL = "select * from PZFL where ZFLBZ=0 and PZID=" + iPZID + " order by FLBH";
				B9rstDtl = modDBAccess.getAccessConnection(sSQL);
				// next() is only used to test whether any entry exists. A voucher without entries
				// sets the result to false but is still processed.
				if (B9rstDtl == null || !B9rstDtl.next()) {
					String sOldPZBH = sVoucherType + "-" + iPZBH;
					JOptionPaneEx.showMessageDialog(null, "编号为" + sOldPZBH + "的凭证没有子分录", "提示",
							JOptionPane.ERROR_MESSAGE);
					bReturn = false;
				}
				// previous() moves the cursor back before the first row so that the entry loop
				// below starts at the first entry. In JDBC this needs a scrollable ResultSet.
				B9rstDtl.previous();
				// One document is reused for all vouchers and cleared for each one. In the Voucher
				// layout, row set 2 is the head and row set 3 the entries, unlike GLInit's 1 and
				// 2.
				doc.reset();
				rstVchHead = doc.getRst(2);
				rstVchDtl = doc.getRst(3);

				// The day number is turned into a java.sql.Date and formatted as "yyyy-MM-dd" for
				// BillDate.
				int iBillDate = B9rstHead.getInt("PZ_Date");
				// PZ_Date is a day number counted from 1899-12-30 (39828 is 2009-01-15), as
				// VariantConvertor.toDate reads a number.
				Date dBillDate = new Date(VariantConvertor.toDate(iBillDate).getTime());
				String sBillDate = DateUtil.format(dBillDate, "yyyy-MM-dd");
				int iVoucherType = getDictIDByCode(env, "VoucherType", sVoucherType);
				int iPZZH = B9rstHead.getInt("PZZH");
				// The period is offset by the start year, while ImportQCYE uses the current year.
				// For example, period 5 becomes Y*100+5.
				int iPeriod = modDBAccess.getStartYear() * 100 + iPeriodID;
				int iAttachment = B9rstHead.getInt("FJS");
				String sOperator = B9rstHead.getString("CZY_CodeID");
				int iMakerID = getDictIDByCode(env, "Operator", sOperator);
				B9rstHead.getString("PZLY").trim();
				// Every imported voucher gets Source 0, which is the value CheckBeforeImportGL
				// counts and deletes.
				int iSource = 0;
				rstVchHead.bkInsertRow();
				rstVchHead.bkUpdateObject("CorpId", m_CorpID);
				rstVchHead.bkUpdateObject("Status", 0);
				rstVchHead.bkUpdateObject("VoucherTypeId", iVoucherType);
				rstVchHead.bkUpdateObject("VoucherTypeNo", iPZBH);
				rstVchHead.bkUpdateObject("TotalNo", iPZZH);
				rstVchHead.bkUpdateObject("BillDate", sBillDate);
				rstVchHead.bkUpdateObject("PeriodId", iPeriod);
				rstVchHead.bkUpdateObject("Attachment", iAttachment);
				rstVchHead.bkUpdateObject("IsRvsVoucher", 0);
				rstVchHead.bkUpdateObject("Source", iSource);
				rstVchHead.bkUpdateObject("MakerId", iMakerID);

				String sCode = "";
				String sResume = "";
				String sDealerCode = "";
				String sItemCode = "";
				String sCashItemCode = "";
				String sBizDate = "";
				String sCurrency = "";
				int iAccountID = -1;
				int iVDirection = 0;
				int iBizDate = 0;
				double dNativeMoney = 0;
				double dRate = 0;
				double dWB = 0;
				double dSL = 0;
				double dBBDF = 0;
				double dBBJF = 0;
				double dPrice = 0;
				// Each entry row becomes one detail row, and its RowNo is taken directly from
				// FLBH.
				while (B9rstDtl.next()) {
					rstVchDtl.bkInsertRow();
					sCode = B9rstDtl.getString("KM_CodeID").trim();
					iAccountID = getDictIDByCode(env, "Account", sCode);
					sResume = modDBAccess.tostring(B9rstDtl.getString("ZY"));
					sDealerCode = modDBAccess.tostring(B9rstDtl.getString("FZHSWLH_CodeID")).trim();
					sItemCode = modDBAccess.tostring(B9rstDtl.getString("FZHSXM_CodeID")).trim();
					sCurrency = modDBAccess.tostring(B9rstDtl.getString("BZ_FHID")).trim();
					sCashItemCode = modDBAccess.tostring(B9rstDtl.getString("CashItemID")).trim();
					sBizDate = "";
					iBizDate = B9rstDtl.getInt("YW_Date");
					// A business date is formatted only for a positive YW_Date; otherwise BizDate
					// is stored as an empty string.
					if (iBizDate > 0) {
						sBizDate = DateUtil.format(VariantConvertor.toDate(iBizDate), "yyyy-MM-dd");
					}
					dBBJF = B9rstDtl.getDouble("BBJF");
					dBBDF = B9rstDtl.getDouble("BBDF");
					// A zero debit means credit (-1), and any other pair is debit (1). For example
					// BBJF 0 with BBDF 50 gives -1, and BBJF 50 with BBDF 0 gives 1.
					iVDirection = (dBBJF == 0) ? -1 : 1;
					// The assertion always holds, since the direction can only be -1 or 1.
					DebugUtil.asert(iVDirection != 0);
					// The direction selects the debit or credit columns for all three amounts:
					// native money, foreign money and quantity.
					if (iVDirection == 1) {
						dNativeMoney = dBBJF;
						dWB = B9rstDtl.getDouble("WBJF");
						dSL = B9rstDtl.getDouble("SLJF");
					} else {
						dNativeMoney = dBBDF;
						dWB = B9rstDtl.getDouble("WBDF");
						dSL = B9rstDtl.getDouble("SLDF");
					}

					// Price and rate are taken as they are, whatever the direction.
					dPrice = B9rstDtl.getDouble("SLDJ");
					dRate = B9rstDtl.getDouble("Rate");

					rstVchDtl.bkUpdateObject("RowNo", B9rstDtl.getInt("FLBH"));
					rstVchDtl.bkUpdateObject("Resume", sResume);
					rstVchDtl.bkUpdateObject("AccountId", iAccountID);
					rstVchDtl.bkUpdateObject("VDirection", iVDirection);
					// Currency, dealer, item and cash item are looked up by code on every row, and
					// empty codes are passed to the lookup unchanged.
					rstVchDtl.bkUpdateObject("CurrencyId", getDictIDByCode(env, "Currency", sCurrency));
					rstVchDtl.bkUpdateObject("ExchangeRate", dRate);
					rstVchDtl.bkUpdateObject("ForeignMoney", dWB);
					rstVchDtl.bkUpdateObject("Amount", dSL);
					rstVchDtl.bkUpdateObject("Price", dPrice);
					rstVchDtl.bkUpdateObject("NativeMoney", dNativeMoney);
					rstVchDtl.bkUpdateObject("ContraFlag", 0);
					rstVchDtl.bkUpdateObject("BankContraFlag", 0);
					// Both reconciliation flags start at 0, and both unreconciled amounts equal
					// the full native amount.
					rstVchDtl.bkUpdateObject("UnContraMoney", dNativeMoney);
					rstVchDtl.bkUpdateObject("BankUnContraMoney", dNativeMoney);
					rstVchDtl.bkUpdateObject("BizDate", sBizDate);
					rstVchDtl.bkUpdateObject("DealerId", getDictIDByCode(env, "Dealer", sDealerCode));
					rstVchDtl.bkUpdateObject("ItemID", getDictIDByCode(env, "Item", sItemCode));
					rstVchDtl.bkUpdateObject("CashItemID", getDictIDByCode(env, "CashItem", sCashItemCode));
				}

				// 税务分录只读取,暂不处理
				sSQL = "select * from PZFLTax where PZID=" + iPZID + " order by FLBH";
				B9rstTax = modDBAccess.getAccessConnection(sSQL);
				if (B9rstTax != null) {

					while (B9rstTax.next()) {

					}
				}

				// Each voucher is saved as its own document before the next reset.
				sDoc = doc.saveToStr();
				sDoc = BillMidLib.MBillContext_MidSubOperation(sDoc, "SaveObject", env);
			}
		}
		return bReturn;
	}

	/**
	 * Gets the dictionary for the key and returns what locate finds for the code in the Code field
	 * under the normal-select mask. Callers treat the result as the target ID.
	 */
	private static int getDictIDByCode(Env env, String sItemKey, String sCode) throws Throwable {
		int id = -1;
		IDictionary oDic = BKDictionarys.INSTANCE.getDictionaryInstance(env, sItemKey);
		id = oDic.locate(sCode, "Code", null, EnumItemMatchMask.eimmNormalSelect);
		return id;
	}

	// 转义SQL字符串字面量中的单引号
	private static String sqlText(String s) {
		// Doubles each single quote so that the text can sit inside a quoted SQL literal. For
		// example, a'b becomes a''b, and null is returned as null.
		return s == null ? null : s.replace("'", "''");
	}

}
