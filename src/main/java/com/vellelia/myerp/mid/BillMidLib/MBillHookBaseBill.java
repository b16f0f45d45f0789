/*
 * Links ("hooks") rows of a left group of bills with rows of a right group by consuming amounts on
 * both sides, recording each pairing as a detail row under one HookID; it can also undo such
 * links. operation reads the option and calls pHook or pRevHook. Every helper reads and writes one
 * string-keyed HashMap, Var, which holds the column names from pGenerateField, ordered ID lists,
 * counts, group bookmarks and the auto-hook failure flag, so the helpers depend on the call order
 * set by operation and pHook. Both paths finish by saving each changed source bill through
 * pSaveBillData.
 */
package com.vellelia.myerp.mid.BillMidLib;

import com.vellelia.myerp.billmeta.BillDocument;
import com.vellelia.myerp.billmeta.BillDocumentArray;
import com.vellelia.myerp.billmeta.BillMetaData;
import com.vellelia.myerp.billmeta.BillMetaField;
import com.vellelia.myerp.billmeta.BillMetaFieldCollection;
import com.vellelia.myerp.billmeta.BillMetaHook;
import com.vellelia.myerp.billmeta.BillMetaLinkedTable;
import com.vellelia.myerp.billmeta.BillMetaSubHook;
import com.vellelia.myerp.billmeta.EnumDBType;
import com.vellelia.myerp.billmeta.Opt;
import com.vellelia.myerp.common.RefParameter;
import com.vellelia.myerp.common.StringUtil;
import com.vellelia.myerp.common.datatype.BKBookmark;
import com.vellelia.myerp.common.datatype.VarUtil;
import com.vellelia.myerp.common.rowset.BKRowSet;
import com.vellelia.myerp.db.DBCommands;
import com.vellelia.myerp.db.DBManager;
import com.vellelia.myerp.exception.BKError;
import com.vellelia.myerp.mid.BKMSysBase.SysAutoNumber;
import com.vellelia.myerp.mid.IMidSubOperation;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Vector;

/**
 * 业务单据钩稽
 */
public class MBillHookBaseBill implements IMidSubOperation {
	private static final long serialVersionUID = 1L;

	public MBillHookBaseBill() {
	}

	/**
	 * Entry point; any option key other than BBHOOK returns at once. The parameters are
	 * comma-separated: the sub-hook key, then "true" for different-sign offsetting, "true" for
	 * unequal hooking, and "autohook", which turns several nothing-to-hook errors into the
	 * bAutoHookFail flag. Example: "SH1,true,false,autohook" uses sub-hook SH1 with different-sign
	 * offsetting on, unequal hooking off and auto mode on.
	 */
	@Override
	public void operation(MBillContext context, BillDocument oSrcData, int billTgtDataIndex, String sOptKey)
			throws Throwable {
		Opt opt = new Opt(sOptKey);
		if (!opt.getOptKey().equalsIgnoreCase("BBHOOK")) {
			return;
		}

		// 自动钩稽处理变量
		Boolean bAutoHook = false;
		Boolean bAutoHookFail = false;

		// 解析钩稽策略
		String[] asParas = StringUtil.splitHasNVL(opt.getParas(), ",");
		// Zero parts means there is no sub-hook key, and every lookup below needs it.
		Integer lParas = asParas.length;
		if (lParas == 0) {
			throw new BKError(12345, "", "需要参数");
		}
		String sSubHookKey = asParas[0];
		Boolean bNotEqualHook = false;
		Boolean bDiffSignHook = false;

		// Var is the working state shared by every helper below. Keys are set here, in
		// pGenerateField, in pInitialGroupField and in the loop helpers, and each reader casts
		// them back to the type that was stored.
		HashMap<String, Object> Var = new HashMap<String, Object>();

		if (lParas > 1) {
			bDiffSignHook = asParas[1].equalsIgnoreCase("true");
		}
		if (lParas > 2) {
			bNotEqualHook = asParas[2].equalsIgnoreCase("true");
		}
		if (lParas > 3) {
			bAutoHook = asParas[3].equalsIgnoreCase("autohook");
		}

		Var.put("bDiffSignHook", bDiffSignHook);
		Var.put("bNotEqualHook", bNotEqualHook);
		Var.put("bAutoHook", bAutoHook); // 自动钩稽处理变量
		Var.put("bAutoHookFail", bAutoHookFail);

		// The parent hook supplies the head and detail table names and, through its management
		// table, the field metadata that pGenerateField turns into column names.
		BillMetaSubHook oSubHook = context.getBillMetaData().getSubHookCollection().Item(sSubHookKey);
		BillMetaHook oHook = oSubHook.ParentHook;
		BillMetaLinkedTable oTblMgt = oHook.GetMetaMgt();

		Var.put("m_oSubHook", oSubHook);
		Var.put("m_oHook", oHook);
		Var.put("m_oBillDoc", oSrcData);
		Var.put("m_oTblMgt", oTblMgt);
		// alLeftIDs and alRightIDs later hold the ordered IDs of the current group. The field map
		// is passed to getBBHookSQL and read back by pSaveBillData. meType starts at 0, the HookID
		// kind, and pGetHookType overwrites it whenever a filter is parsed.
		Var.put("alLeftIDs", new ArrayList<Integer>());
		Var.put("alRightIDs", new ArrayList<Integer>());
		Var.put("m_oHookFld2BillFldCol", new HashMap<String, HashMap<String, String>>());
		Var.put("meType", 0);

		// Column names must be resolved before either path runs, because both paths read the
		// s...Field entries and call length() on them.
		pGenerateField(Var);

		if (!opt.isReverse()) {
			pHook(context, Var);
		} else {
			pRevHook(context, Var);
		}
		// 如果自动钩稽没有钩稽成功不做后续处理
		if (!(Boolean) Var.get("bAutoHookFail")) {
			// Only when the flag is clear are the reloaded left and right rowsets put into tables
			// 2 and 3 of the caller's document. After a failed auto hook those tables are not
			// replaced.
			oSrcData = (BillDocument) Var.get("m_oBillDoc");
			BKRowSet rstLeft = (BKRowSet) Var.get("rstLeft");
			BKRowSet rstRight = (BKRowSet) Var.get("rstRight");
			oSrcData.setRst(2, rstLeft);
			oSrcData.setRst(3, rstRight);
		}

		Var = null;
	}

	/**
	 * 如果两边都有过滤条件，则进行过滤条件合并
	 */
	private static void pMergerFilter(HashMap<String, Object> Var) throws Throwable {
		// Tables 2 and 3 hold the left and right selection filters, and pRevHook reads only the
		// left one. A lone right filter is therefore moved to the left. When both filters exist
		// and their opening parenthesis sits at the same offset, the two ID lists are joined with
		// a comma inside the left filter's parentheses and the right filter is cleared. For
		// example, two "HookID in (" prefixes both put the parenthesis at offset 10. The left's
		// column prefix is kept. Any other pair of filters is left unchanged.
		BillDocument oData = (BillDocument) Var.get("m_oBillDoc");
		Boolean bLeftFilter = oData.getTableFilter(2).length() > 0;
		Boolean bRightFilter = oData.getTableFilter(3).length() > 0;
		if (bLeftFilter && !bRightFilter) {
			return;
		} else if (bRightFilter && !bLeftFilter) {
			oData.setTableFilter(2, oData.getTableFilter(3));
			oData.setTableFilter(3, "");
		} else if (bLeftFilter && bRightFilter) {
			// 两边的过滤全部都是 IN，则合并
			Integer lLeftParen = oData.getTableFilter(2).indexOf("(");
			Integer lRightParen = oData.getTableFilter(3).indexOf("(");

			// The lLeftParen > 0 test also skips filters that contain no parenthesis, where
			// indexOf returns -1.
			if (lLeftParen == lRightParen && lLeftParen > 0) {
				String sLeftIDs = StringUtil.mid(oData.getTableFilter(2), lLeftParen + 1);
				sLeftIDs = sLeftIDs.substring(0, sLeftIDs.length() - 1);
				String sRightIDs = StringUtil.mid(oData.getTableFilter(3), lRightParen + 1);
				sRightIDs = sRightIDs.substring(0, sRightIDs.length() - 1);
				oData.setTableFilter(2,
						oData.getTableFilter(2).substring(0, lLeftParen + 1) + sLeftIDs + "," + sRightIDs + ")");
				oData.setTableFilter(3, "");
			}
		}
	}

	/**
	 * Undo path. When the selection names detail or bill IDs, pGetHookIDbyBillDtlID replaces them
	 * with the HookIDs that use them on either side. Whole hooks are then undone, including
	 * pairings with rows that were not selected. The recorded amounts go back onto the bill rows,
	 * the detail and head rows are deleted, and the changed bills are saved.
	 */
	private static void pRevHook(MBillContext context, HashMap<String, Object> Var) throws Throwable {
		DBManager dbm = context.getDBM();
		BillDocument oDoc = (BillDocument) Var.get("m_oBillDoc");
		EBillHookType meType = EBillHookType.typeOf((Integer) Var.get("meType"));
		BillMetaHook oHook = (BillMetaHook) Var.get("m_oHook");

		pMergerFilter(Var);

		// After merging, an empty left filter means nothing was selected on either side.
		if (oDoc.getTableFilter(2).length() == 0) {
			if ((Boolean) Var.get("bAutoHook")) {
				Var.put("bAutoHookFail", true);
				return;
			} else
				throw new BKError(12345, "", "选择要取消勾稽的明细");
		}

		ArrayList<Integer> alLeftIDs = new ArrayList<Integer>();
		// pGetHookOrder also records in meType which ID column the filter names.
		Integer lLeftCount = pGetHookOrder(Var, alLeftIDs, oDoc.getTableFilter(2));
		Var.put("alLeftIDs", alLeftIDs);
		Boolean bBillID = false;
		meType = EBillHookType.typeOf((Integer) Var.get("meType"));
		if (meType.get() == EBillHookType.htBillID) {
			bBillID = true;
		}
		// A selection of HookIDs needs no lookup. Otherwise, finding no hook that uses the
		// selected rows ends the operation.
		if ((meType.get() == EBillHookType.htBillDtlID || meType.get() == EBillHookType.htBillID)
				&& pGetHookIDbyBillDtlID(dbm, Var) == 0) {
			if ((Boolean) Var.get("bAutoHook")) {
				Var.put("bAutoHookFail", true);
				return;
			}
			throw new BKError(12345, "", "没有明细记录可以进行取消勾稽操作");
		}

		alLeftIDs = (ArrayList<Integer>) Var.get("alLeftIDs");
		// pGetHookIDbyBillDtlID stores the number of HookIDs under lLeftCount. When the selection
		// already held HookIDs the key was never set, and the count of parsed IDs is kept.
		if (Var.get("lLeftCount") != null) {
			lLeftCount = (Integer) Var.get("lLeftCount");
		}
		// Joins the IDs as ",4,7,9" and then cuts the leading comma, giving "4,7,9".
		String sIDs = "";
		Integer l = 0;
		while (l < lLeftCount) {
			sIDs = sIDs + "," + alLeftIDs.get(l);
			l++;
		}
		if (sIDs.length() > 0)
			sIDs = sIDs.substring(1);

		// The sub-hook key comes from the document's metadata table, not from the option
		// parameter. It gives the bill keys whose rows may sit on each side.
		BillMetaLinkedTable oMetaTblHook = oDoc.getMetaTable();
		String sSubHookKey = oMetaTblHook.MetaSubHookKey;
		BillMetaData oMetaData = context.getBillMetaData();
		String sLeftBillKeys = oMetaData.getSubHookCollection().Item(sSubHookKey).GetLeftBillKeys();
		String sRightBillKeys = oMetaData.getSubHookCollection().Item(sSubHookKey).GetRightBillKeys();

		ArrayList<String> asSql = new ArrayList<String>();

		// pRevHookFilter clears and refills asSql on each call, so the left query must run before
		// the right conditions are built.
		pRevHookFilter(context, Var, sLeftBillKeys, asSql, bBillID, sIDs, true, sSubHookKey);
		BKRowSet rstLeft = pGetHookData(context, Var, asSql, true, false);
		// Parsing the left filter again only refreshes lLeftCount and the meType entry. bBillID is
		// then set again from the type read before the HookID conversion, so the right side uses
		// the same ID column as the left.
		if (oDoc.getTableFilter(2).length() > 0) {
			ArrayList<Integer> alTempIDs = new ArrayList<Integer>();
			bBillID = false;
			lLeftCount = pGetHookOrder(Var, alTempIDs, oDoc.getTableFilter(2));
		}
		if (meType.get() == EBillHookType.htBillID) {
			bBillID = true;
		}
		pRevHookFilter(context, Var, sRightBillKeys, asSql, bBillID, sIDs, false, sSubHookKey);
		BKRowSet rstRight = pGetHookData(context, Var, asSql, false, false);
		// Loads every detail row of the affected hooks; pRevHookData walks these rows and deletes
		// them.
		String sSql = String.format("select * from %s where hookid in (%s)", oHook.HookDetailTableName, sIDs);
		BKRowSet rstHookDtl = dbm.getResultSet(sSql);

		pRevHookData(Var, rstLeft, rstRight, rstHookDtl);

		// The filters set during the walk are cleared so that pSaveBillData sees every row.
		rstLeft.setFilter("");
		rstRight.setFilter("");

		// 通过明细表来处理钩稽数据
		DBCommands sSQL = new DBCommands(dbm);
		dbm.genSQLs(rstHookDtl, oHook.HookDetailTableName, sSQL, null, null, null);
		sSQL.executeUpdate();

		sSql = String.format("delete from %s where %s in (%s)", oHook.HookHeadTableName, "HookID", sIDs);
		dbm.executeUpdate(sSql);

		// 保存处理回BillDocument
		pSaveBillData(context, Var, rstLeft);
		pSaveBillData(context, Var, rstRight);

		// operation copies these two rowsets into tables 2 and 3 of the caller's document.
		Var.put("rstLeft", rstLeft);
		Var.put("rstRight", rstRight);
	}

	/**
	 * 获得取消勾稽中的SQL条件
	 */
	private static void pRevHookFilter(MBillContext context, HashMap<String, Object> Var, String sBillKeys,
			ArrayList<String> asSql, Boolean bBillID, String sIDs, Boolean bLeft, String sSubHookKey) throws Throwable {
		// Builds one SQL condition for each bill key on this side, all over the same HookIDs. The
		// ID column is BillID or BillDtlID, possibly renamed by getDBNameByDtlVirtual for that
		// key's table. It is matched against the LeftBillDtlID or RightBillDtlID column of the
		// detail table. Example: left side, detail IDs, hooks 4 and 7 gives "BillDtlID in (select
		// LeftBillDtlID from <detail> where HookID in (4,7))".
		String[] asBillKey = StringUtil.splitHasNVL(sBillKeys, ",");
		BillMetaData oMetaData = context.getBillMetaData();
		BillMetaLinkedTable oMetaTblMgt = oMetaData.getSubHookCollection().Item(sSubHookKey).ParentHook.GetMetaMgt();
		BillMetaHook oHook = (BillMetaHook) Var.get("m_oHook");

		// The list is cleared because pRevHook passes the same list for both sides.
		asSql.clear();
		Integer l = 0;
		while (l < asBillKey.length) {
			BillMetaLinkedTable oMetaTable = oMetaData.MetaTables.Item(asBillKey[l]).getLinkedTable();
			String sDBName = (bBillID) ? "BillID" : "BillDtlID";
			RefParameter<String> refDBName = new RefParameter<String>();
			refDBName.setValue(sDBName);
			MBillHookBaseBillCommon.getDBNameByDtlVirtual(oMetaTable, oMetaTblMgt, asBillKey[l], refDBName);
			sDBName = refDBName.getValue();
			asSql.add(l, String.format("%s in (select %s from %s where %s in (%s))", sDBName,
					(bLeft) ? "LeftBillDtlID" : "RightBillDtlID", oHook.HookDetailTableName, "HookID", sIDs));
			l++;
		}
	}

	/**
	 * Reverses what pRecordHook booked, one detail row at a time. The left and right rows are
	 * found by the row's LeftBillDtlID and RightBillDtlID, compared with BillDtlID when the rowset
	 * has that column and with BillID otherwise. If either row is missing, the whole undo stops
	 * with an error.
	 */
	private static void pRevHookData(HashMap<String, Object> Var, BKRowSet rstLeft, BKRowSet rstRight,
			BKRowSet rstHookDtl) throws Throwable {
		String sResultField = (String) Var.get("sResultField");
		String sLeftFocusField = (String) Var.get("sLeftFocusField");
		String sLeftUsingFocusField = (String) Var.get("sLeftUsingFocusField");
		String sRightFocusField = (String) Var.get("sRightFocusField");
		String sRightUsingFocusField = (String) Var.get("sRightUsingFocusField");
		String sRightUsingResultField = (String) Var.get("sRightUsingResultField");
		String sSignField = (String) Var.get("sSignField");

		Boolean bLeftBillDtlID = rstLeft.existColumn("BillDtlID");
		Boolean bRightBillDtlID = rstRight.existColumn("BillDtlID");

		rstHookDtl.bkFirst();

		BigDecimal cFocusLeft;
		BigDecimal cFocusRight;
		BigDecimal cResult;

		cFocusLeft = BigDecimal.ZERO;
		cResult = BigDecimal.ZERO;
		while (!rstHookDtl.bkIsAfterLast()) {
			cFocusRight = rstHookDtl.bkGetObject("RightFocus") == null ? BigDecimal.ZERO : rstHookDtl
					.bkGetBigDecimal("RightFocus");
			cFocusLeft = rstHookDtl.bkGetObject("LeftFocus") == null ? BigDecimal.ZERO : rstHookDtl
					.bkGetBigDecimal("LeftFocus");
			// Result is read only when a result field is configured, which matches pRecordHook
			// writing it only in that case.
			if (sResultField.length() > 0) {
				cResult = rstHookDtl.bkGetObject("Result") == null ? BigDecimal.ZERO : rstHookDtl
						.bkGetBigDecimal("Result");
			}

			Integer lID = rstHookDtl.bkGetInt("LeftBillDtlID");
			// The cursor is reset before each find, and a find that fails is detected as the
			// cursor being after the last row.
			if (rstLeft.bkSize() > 0)
				rstLeft.bkFirst();
			if (bLeftBillDtlID)
				rstLeft.bkFind("BillDtlID=" + lID, null, null, null);
			else
				rstLeft.bkFind("BillID=" + lID, null, null, null);
			if (rstLeft.bkIsAfterLast()) {
				throw new BKError(12345, "", "error! hook data missing: leftbilldtlid=" + lID);
			}

			lID = rstHookDtl.bkGetInt("RightBillDtlID");
			if (rstRight.bkSize() > 0)
				rstRight.bkFirst();
			if (bRightBillDtlID)
				rstRight.bkFind("BillDtlID=" + lID, null, null, null);
			else
				rstRight.bkFind("BillID=" + lID, null, null, null);
			if (rstRight.bkIsAfterLast()) {
				throw new BKError(12345, "", "error! hook data missing: rightbilldtlid=" + lID);
			}

			// The using-focus column is skipped when it names the same column as the focus, so the
			// amount is not added back twice.
			if (sLeftFocusField.length() > 0) {
				rstLeft.bkUpdateObject(sLeftFocusField,
						rstLeft.bkGetBigDecimal(sLeftFocusField).add(cFocusLeft));
			}
			if (sLeftUsingFocusField.length() > 0 && !sLeftUsingFocusField.equalsIgnoreCase(sLeftFocusField))
				rstLeft.bkUpdateObject(sLeftUsingFocusField,
						rstLeft.bkGetBigDecimal(sLeftUsingFocusField).add(cFocusLeft));
			if (sRightFocusField.length() > 0) {
				rstRight.bkUpdateObject(sRightFocusField,
						rstRight.bkGetBigDecimal(sRightFocusField).add(cFocusRight));
			}
			if (sRightUsingFocusField.length() > 0 && !sRightUsingFocusField.equalsIgnoreCase(sRightFocusField))
				rstRight.bkUpdateObject(sRightUsingFocusField,
						rstRight.bkGetBigDecimal(sRightUsingFocusField).add(cFocusRight));
			// Result moves in the opposite direction from pRecordHook: it is taken off the left
			// row and put back onto the right row and onto the right row's using-result column.
			if (sResultField.length() > 0) {
				rstLeft.bkUpdateObject(sResultField, rstLeft.bkGetBigDecimal(sResultField).subtract(cResult));
				if (sRightUsingResultField.length() > 0) {
					rstRight.bkUpdateObject(sRightUsingResultField, rstRight.bkGetBigDecimal(sRightUsingResultField)
							.add(cResult));
				}
				rstRight.bkUpdateObject(sResultField, rstRight.bkGetBigDecimal(sResultField).add(cResult));
			}
			// The sign column packs two values. A +10000 marker is added when a row is used up,
			// and below it is a count of the detail records the row appears in, which pRecordHook
			// raises by 1. Undoing one record first clears the marker and then lowers the count,
			// so 10002 becomes 2 and then 1.
			if (rstLeft.bkGetInt(sSignField) > 10000) {
				rstLeft.bkUpdateObject(sSignField, rstLeft.bkGetInt(sSignField) - 10000);
			}
			if (rstRight.bkGetInt(sSignField) > 10000) {
				rstRight.bkUpdateObject(sSignField, rstRight.bkGetInt(sSignField) - 10000);
			}
			rstLeft.bkUpdateObject(sSignField, rstLeft.bkGetInt(sSignField) - 1);
			rstRight.bkUpdateObject(sSignField, rstRight.bkGetInt(sSignField) - 1);
			// Both counts going negative means more records are being undone than were ever booked
			// on these rows.
			if (rstLeft.bkGetInt(sSignField) < 0 && rstRight.bkGetInt(sSignField) < 0) {
				throw new BKError(12345, "", "out of hooks");
			}

			// Each undone detail row is deleted from the rowset, so the later genSQLs call removes
			// it from the table.
			rstHookDtl.bkDeleteRow();
			rstHookDtl.bkNext();
		}
	}

	/**
	 * Maps the selected detail IDs to the HookIDs that use them as either the left or the right
	 * detail. The grouped query returns each HookID once: detail IDs 11 and 12, used by hook 4 and
	 * by hooks 4 and 7, give 4 and 7. On success alLeftIDs, lLeftCount and meType are replaced,
	 * with meType set back to the HookID kind. On zero hooks only an empty list and a zero count
	 * are stored.
	 */
	private static Integer pGetHookIDbyBillDtlID(DBManager dbm, HashMap<String, Object> Var) throws Throwable {
		String sIDs = "";
		ArrayList<Integer> alLeftIDs = (ArrayList<Integer>) Var.get("alLeftIDs");
		BillMetaHook oHook = (BillMetaHook) Var.get("m_oHook");

		Integer l = 0;
		while (l < alLeftIDs.size()) {
			sIDs = sIDs + "," + alLeftIDs.get(l);
			l++;
		}
		if (sIDs.length() > 0)
			sIDs = sIDs.substring(1);
		String sSQL = String.format("select %s from %s where (%s in (%s) or %s in (%s)) group by %s", "HookID",
				oHook.HookDetailTableName, "LeftBillDtlID", sIDs, "RightBillDtlID", sIDs, "HookID");
		BKRowSet rst = dbm.getResultSet(sSQL);
		alLeftIDs = new ArrayList<Integer>();
		Var.put("lLeftCount", rst.bkSize());

		if ((Integer) Var.get("lLeftCount") == 0) {
			Var.put("alLeftIDs", alLeftIDs);
			return 0;
		}
		rst.bkFirst();
		Integer l1 = 0;
		while (!rst.bkIsAfterLast()) {
			alLeftIDs.add(l1, rst.bkGetInt("HookID"));
			l1++;
			rst.bkNext();
		}

		Var.put("alLeftIDs", alLeftIDs);
		Var.put("meType", 0);
		return (Integer) Var.get("lLeftCount");
	}

	/**
	 * Runs all hooking for the current group, whose key values are in avGrpData. pGetHookIDs
	 * collects each side's IDs in that group in selection order and moves the saved bookmarks to
	 * the group's last row, which pLoopGroupField steps from. A group with no rows on either side
	 * is skipped.
	 */
	private static void pLoopOneGroupFld(HashMap<String, Object> Var, BKRowSet rstLeft, BKRowSet rstRight,
			BKRowSet rstHookDtl) throws Throwable {
		ArrayList<Integer> alLeftIDs = (ArrayList<Integer>) Var.get("alLeftIDs");
		BKBookmark vLeftBkmk = (BKBookmark) Var.get("vLeftBkmk");
		RefParameter<BKBookmark> refLeftBkmk = new RefParameter<BKBookmark>();
		refLeftBkmk.setValue(vLeftBkmk);
		Var.put("lLeftCount", pGetHookIDs(Var, alLeftIDs, rstLeft, refLeftBkmk, (String) Var.get("sLeftIDs")));
		Var.put("vLeftBkmk", refLeftBkmk.getValue());

		ArrayList<Integer> alRightIDs = (ArrayList<Integer>) Var.get("alRightIDs");
		BKBookmark vRightBkmk = (BKBookmark) Var.get("vRightBkmk");
		RefParameter<BKBookmark> refRightBkmk = new RefParameter<BKBookmark>();
		refRightBkmk.setValue(vRightBkmk);
		Var.put("lRightCount", pGetHookIDs(Var, alRightIDs, rstRight, refRightBkmk, (String) Var.get("sRightIDs")));
		Var.put("vRightBkmk", refRightBkmk.getValue());

		if ((Integer) Var.get("lLeftCount") == 0 || (Integer) Var.get("lRightCount") == 0)
			return;
		BillMetaSubHook oSubHook = (BillMetaSubHook) Var.get("m_oSubHook");
		// Different-sign offsetting runs before the same-sign passes. Rows it uses up are marked,
		// and the sign<=10000 condition below filters them out unless that side allows hooking
		// again.
		if ((Boolean) Var.get("bDiffSignHook")) {
			// 异符号钩稽
			if (oSubHook.leftCanAgainHook) {
				rstLeft.setFilter(Var.get("sSignField") + "<=" + 10000);
			}
			if (oSubHook.rightCanAgainHook) {
				rstRight.setFilter(Var.get("sSignField") + "<=" + 10000);
			}
			pHookDiffSign(Var, rstLeft, rstRight, rstHookDtl);
		}

		// Positive-pass filter for each side: rows whose focus is not negative and, when the side
		// may not be hooked again, rows not yet marked as used (sign<=10000). Without a focus
		// field only the marker test applies, or no test at all. getDtlIDFilter then limits the
		// filter to the group's IDs.
		String sTempFilter = "";
		if (((String) Var.get("sLeftFocusField")).length() > 0) {
			if (oSubHook.leftCanAgainHook) {
				sTempFilter = Var.get("sLeftFocusField") + ">=" + BigDecimal.ZERO;
			} else {
				sTempFilter = Var.get("sLeftFocusField") + ">=" + BigDecimal.ZERO + " and " + Var.get("sSignField")
						+ "<=" + 10000;
			}
		} else {
			if (!oSubHook.leftCanAgainHook) {
				sTempFilter = Var.get("sSignField") + "<=" + 10000;
			}
		}

		Boolean bLeftBillDtlID = rstLeft.existColumn("BillDtlID");
		rstLeft.setFilter(getDtlIDFilter(sTempFilter, alLeftIDs, bLeftBillDtlID));

		sTempFilter = "";
		if (((String) Var.get("sRightFocusField")).length() > 0) {
			if (oSubHook.rightCanAgainHook) {
				sTempFilter = Var.get("sRightFocusField") + ">=" + BigDecimal.ZERO;
			} else {
				sTempFilter = Var.get("sRightFocusField") + ">=" + BigDecimal.ZERO + " and " + Var.get("sSignField")
						+ "<=" + 10000;
			}
		} else {
			if (!oSubHook.rightCanAgainHook) {
				sTempFilter = Var.get("sSignField") + "<=" + 10000;
			}
		}

		Boolean bRightBillDtlID = rstRight.existColumn("BillDtlID");
		rstRight.setFilter(getDtlIDFilter(sTempFilter, alRightIDs, bRightBillDtlID));

		pHookSameSign(Var, rstLeft, rstRight, rstHookDtl, true);

		// 负数钩稽
		sTempFilter = "";
		// The negative pass needs focus fields on both sides, because only then can pHookSameSign
		// compare the two amounts.
		if (((String) Var.get("sLeftFocusField")).length() > 0 && ((String) Var.get("sRightFocusField")).length() > 0) {
			if (oSubHook.leftCanAgainHook) {
				sTempFilter = Var.get("sLeftFocusField") + "<" + BigDecimal.ZERO;
			} else {
				sTempFilter = Var.get("sLeftFocusField") + "<" + BigDecimal.ZERO + " and " + Var.get("sSignField")
						+ "<=" + 10000;
			}
			rstLeft.setFilter(getDtlIDFilter(sTempFilter, alLeftIDs, bLeftBillDtlID));
			sTempFilter = "";
			if (oSubHook.rightCanAgainHook) {
				sTempFilter = Var.get("sRightFocusField") + "<" + BigDecimal.ZERO;
			} else {
				sTempFilter = Var.get("sRightFocusField") + "<" + BigDecimal.ZERO + " and " + Var.get("sSignField")
						+ "<=" + 10000;
			}

			rstRight.setFilter(getDtlIDFilter(sTempFilter, alRightIDs, bRightBillDtlID));

			pHookSameSign(Var, rstLeft, rstRight, rstHookDtl, false);
		}

	}

	/**
	 * Hook path; both selection filters must be present. The rowsets come from the database but
	 * take the edited amounts from tables 2 and 3 of the document. The HookID is requested before
	 * any pairing because pRecordHook stamps it on every detail row. If no detail row results, the
	 * operation ends with an error or with the auto-hook flag.
	 */
	private static void pHook(MBillContext context, HashMap<String, Object> Var) throws Throwable {
		DBManager dbm = context.getDBM();
		BillDocument oDoc = (BillDocument) Var.get("m_oBillDoc");

		if (oDoc.getTableFilter(2).length() == 0
				|| oDoc.getTableFilter(3).length() == 0) {
			if ((Boolean) Var.get("bAutoHook")) {
				Var.put("bAutoHookFail", true);
				return;
			} else
				throw new BKError(12345, "", "选择要勾稽的明细.");
		}

		// 生成rstLeft，rstRight，rstHookDtl
		BKRowSet rstLeft = pGetHookData(context, Var, oDoc.getTableFilter(2), true, true);
		BKRowSet rstRight = pGetHookData(context, Var, oDoc.getTableFilter(3), false, true);
		BKRowSet rstHookDtl = ((BillMetaHook) Var.get("m_oHook")).generateHookDtlRst();
		Var.put("lHookID", pGetHookID(context));

		pInitialGroupField(Var, rstLeft, rstRight);

		// The first group, set up by pInitialGroupField, is processed before pLoopGroupField moves
		// on to the next one.
		if (rstLeft.bkSize() > 0 && rstRight.bkSize() > 0) {
			do {
				pLoopOneGroupFld(Var, rstLeft, rstRight, rstHookDtl);
			} while (pLoopGroupField(Var, rstLeft, rstRight));
		}

		if (rstHookDtl.bkSize() == 0) {
			if ((Boolean) Var.get("bAutoHook")) {
				Var.put("bAutoHookFail", true);
				return;
			} else
				throw new BKError(12345, "", "没有符合条件的钩稽记录.");
		}

		BillMetaHook oHook = (BillMetaHook) Var.get("m_oHook");
		BillMetaSubHook oSubHook = (BillMetaSubHook) Var.get("m_oSubHook");
		// The head row is written only after pairings exist. TypeID is the sub-hook's Key2ID, and
		// the time uses Current Timestamp for DB2, sysdate for Oracle, and GetDate() for SQL
		// Server and Sybase.
		String sSQL = "insert into " + oHook.HookHeadTableName + " ("
				+ "HookID"
				+ ",TypeID,Operator,OperationTime) values (" + Var.get("lHookID") + "," + oSubHook.Key2ID + ","
				+ context.getEnv().getOperatorID() + ",";
		switch (context.getDBType()) {
		case EnumDBType.edbtDB2_V:
			sSQL += "Current Timestamp";
			break;
		case EnumDBType.edbtOracle_V:
			sSQL += "sysdate";
			break;
		case EnumDBType.edbtSQLServer_V:
		case EnumDBType.edbtSybase_V:
			sSQL += "GetDate()";
			break;
		default:
			break;
		}
		sSQL += ")";
		dbm.executeUpdate(sSQL);

		// The filters left by the group passes are cleared so that the detail write and the bill
		// saves see every row.
		rstLeft.setFilter("");
		rstRight.setFilter("");

		// 通过明细表来处理钩稽数据
		DBCommands sSQLs = new DBCommands(dbm);
		dbm.genSQLs(rstHookDtl, oHook.HookDetailTableName, sSQLs, null, null, null);
		sSQLs.executeUpdate();

		// 保存处理回BillDocument
		pSaveBillData(context, Var, rstLeft);
		pSaveBillData(context, Var, rstRight);

		Var.put("rstLeft", rstLeft);
		Var.put("rstRight", rstRight);
	}

	/**
	 * Builds an OR of one parenthesised clause per ID, each joining the condition with BillDtlID=
	 * or BillID= by And. Example: condition "F>=0" with IDs 3 and 5, where the detail column
	 * exists, gives " (F>=0 And BillDtlID=3) Or  (F>=0 And BillDtlID=5)". A blank condition gives
	 * plain ID clauses, and an empty list gives an empty string.
	 */
	private static String getDtlIDFilter(String s, ArrayList<Integer> alBillDtlID, Boolean bBillDtlID) {
		String sRet = "";
		Integer l = 0;
		while (l < alBillDtlID.size()) {
			if (l != 0) {
				sRet = sRet + " Or ";
			}
			if (bBillDtlID) {
				if (s.trim().length() == 0) {
					sRet = sRet + " (" + "BillDtlID" + "=" + alBillDtlID.get(l) + ")";
				} else {
					sRet = sRet + " (" + s + " And " + "BillDtlID" + "=" + alBillDtlID.get(l) + ")";
				}
			} else {
				if (s.trim().length() == 0)
					sRet = sRet + " (" + "BillID" + "=" + alBillDtlID.get(l) + ")";
				else
					sRet = sRet + " (" + s + " And " + "BillID" + "=" + alBillDtlID.get(l) + ")";
			}
			l++;
		}
		return sRet;
	}

	/**
	 * Writes changed amounts back into the source bills. For each updated row whose BillID is not
	 * saved yet, the bill is loaded with LoadObject and rst is filtered to that bill. Each
	 * updatable table of the bill then gets the changed values of the mapped columns, and
	 * SaveObject stores the bill. The context's current document is the new bill during these
	 * operations and is set back to m_oBillDoc afterwards.
	 */
	private static void pSaveBillData(MBillContext context, HashMap<String, Object> Var, BKRowSet rst)
			throws Throwable {
		if (rst.bkSize() == 0)
			return;
		BillMetaData oMetaData = context.getBillMetaData();
		rst.bkFirst();
		// The IDs are wrapped in commas on both sides so one ID never matches inside a longer one.
		// After saving bills 5 and 12 the string is ",5,,12,", which contains ",12," but not
		// ",2,".
		String sHasSaveIDs = "";
		String sBillFldKey = "";

		while (!rst.bkIsAfterLast()) {
			Integer lBillID = rst.bkGetInt("BillID");
			// The outer position is bookmarked because the inner loops filter and walk rst; it is
			// restored at the end of each pass.
			BKBookmark vBkmk = rst.getBookMark();
			if (rst.rowUpdated() && sHasSaveIDs.indexOf("," + lBillID + ",") == -1) {
				BillDocument oNewBillDoc = new BillDocument(context.getEnv(), oMetaData.MetaTables
						.getMetaTableByID(rst.bkGetInt("BillType")).getLinkedTable());
				oNewBillDoc.setTableFilter(0, "BillID=" + lBillID);
				context.setBillDoc(oNewBillDoc);
				MBillOperation.MidSubOperationWC(context, oNewBillDoc, "LoadObject", false);
				HashMap<String, String> oBillFldDic = pGetHookFld2BillFld(Var, oNewBillDoc.getMetaTable().Key);
				rst.setFilter("BillID=" + lBillID);
				Integer lTableCount = 1;
				// Tables are numbered from 1 to GetTableCount. Only tables marked ForUpdateDB that
				// have rows receive values.
				while (lTableCount <= oNewBillDoc.getMetaTable().GetTableCount()) {
					Boolean bTableCountForFlag = true;
					if (oNewBillDoc.getMetaTable().PropItems.Item(lTableCount).ForUpdateDB
							&& oNewBillDoc.getRst(lTableCount).bkSize() > 0) {
						// The table's row-set status is saved before the edits and set back after
						// them.
						String rstBack = oNewBillDoc.getRst(lTableCount).getRowSetStatus();
						rst.bkFirst();
						while (!rst.bkIsAfterLast()) {
							Boolean bBillDtlID = oNewBillDoc.getRst(lTableCount).existColumn("BillDtlID");
							// Once the BillDtlID column is present on only one of the two rowsets,
							// the flag stays false for the rest of this table's rows.
							if (bBillDtlID.booleanValue() != rst.existColumn("BillDtlID")) {
								bTableCountForFlag = false;
							}
							if (bTableCountForFlag) {
								oNewBillDoc.getRst(lTableCount).bkFirst();
								if (bBillDtlID)
									oNewBillDoc.getRst(lTableCount).setFilter("BillDtlID=" + rst.bkGetInt("BillDtlID"));
								else
									oNewBillDoc.getRst(lTableCount).setFilter("BillID=" + rst.bkGetInt("BillID"));
								if (!oNewBillDoc.getRst(lTableCount).bkIsAfterLast()) {
									// Only changed values are copied. Columns with no entry in the
									// hook-to-bill field map, and columns whose value matches the
									// original, are passed over.
									if (rst.rowUpdated()) {
										oNewBillDoc.setBookmark(lTableCount, oNewBillDoc.getRst(lTableCount)
												.getBookMark());
										Integer lFieldIndex = 1;
										while (lFieldIndex <= rst.getColumnCount()) {
											if (oBillFldDic.containsKey(rst.getColumnName(lFieldIndex)))
												sBillFldKey = oBillFldDic.get(rst.getColumnName(lFieldIndex));
											else
												sBillFldKey = "";
											if (sBillFldKey.length() > 0
													&& rst.bkGetObject(lFieldIndex) != rst.bkGetOriginalValue(lFieldIndex)) {
												oNewBillDoc.SetFieldValueByKey(sBillFldKey, rst.bkGetObject(lFieldIndex));
											}
											lFieldIndex++;
										}
									}
								}
							}

							rst.bkNext();
						}
						oNewBillDoc.getRst(lTableCount).setRowSetStatus(rstBack);
					}
					lTableCount++;
				}
				context.setBillDoc(oNewBillDoc);
				MBillOperation.MidSubOperationWC(context, oNewBillDoc, "SaveObject", false);
				BillDocument oDoc = (BillDocument) Var.get("m_oBillDoc");
				context.setBillDoc(oDoc);

				// 刷新BillDocument数组中同一单据的数据锁
				Integer lIdx = 0;
				// Entries are scanned from index 0 until Item returns null. Every entry with the
				// same object key gets the saved bill's LockNum.
				BillDocumentArray billDocArray = context.getBillDocArray();
				while (billDocArray.Item(lIdx) != null) {
					if (billDocArray.Item(lIdx).getObjectKey().equalsIgnoreCase(oNewBillDoc.getObjectKey())) {
						billDocArray.Item(lIdx).LockNum = oNewBillDoc.LockNum;
					}
					lIdx++;
				}

				sHasSaveIDs = sHasSaveIDs + "," + lBillID + ",";
			}
			// Clearing the filter and restoring the bookmark puts the cursor back on the outer
			// row, whatever the inner loops did.
			rst.setFilter("");
			rst.setBookMark(vBkmk);
			rst.bkNext();
		}
	}

	/**
	 * Moves both sides to the next group and returns false when either side runs out. The left
	 * steps one row past the current group's last row. The right steps only when the current group
	 * had right rows; otherwise its bookmark still points at a row not yet used. Both sides are
	 * sorted by the same columns, so the left row's values name the next group. With no group
	 * fields the first pass covers every row, so this returns false after one pass.
	 */
	private static Boolean pLoopGroupField(HashMap<String, Object> Var, BKRowSet rstLeft, BKRowSet rstRight)
			throws Throwable {
		rstLeft.setFilter("");
		rstLeft.setBookMark((BKBookmark) (Var.get("vLeftBkmk")));
		rstLeft.bkNext();

		if (rstLeft.bkIsAfterLast())
			return false;

		Var.put("vLeftBkmk", rstLeft.getBookMark());

		rstRight.setFilter("");
		rstRight.setBookMark((BKBookmark) (Var.get("vRightBkmk")));
		if ((Integer) Var.get("lRightCount") != 0)
			rstRight.bkNext();

		if (rstRight.bkIsAfterLast())
			return false;

		Var.put("vRightBkmk", rstRight.getBookMark());

		Integer lGrpFlds = (Integer) Var.get("lGrpFlds");
		ArrayList<String> asGrpColumn = (ArrayList<String>) Var.get("asGrpColumn");
		ArrayList<Object> avGrpData = new ArrayList<Object>();

		Integer l = 0;
		while (l < lGrpFlds) {
			avGrpData.add(l, rstLeft.bkGetObject(asGrpColumn.get(l)));

			l++;
		}
		Var.put("avGrpData", avGrpData);

		return true;
	}

	/**
	 * Prepares the first group. The sub-hook's equal-field keys become column names from the
	 * document's metadata, and both sides are sorted by them so that equal groups line up. The
	 * current left row's values become avGrpData, and both cursors go to their first row. sLeftIDs
	 * and sRightIDs keep the selection ID lists wrapped in commas, e.g. ",30,10,20,", for ordering
	 * in pGetHookIDs.
	 */
	private static void pInitialGroupField(HashMap<String, Object> Var, BKRowSet rstLeft, BKRowSet rstRight)
			throws Throwable {
		if (rstLeft.bkSize() == 0 || rstRight.bkSize() == 0) {
			return;
		}

		BillMetaSubHook oSubHook = (BillMetaSubHook) Var.get("m_oSubHook");
		ArrayList<String> asGrpFld = new ArrayList<String>();
		Integer lGrpFlds = oSubHook.GetEqualFieldKeys(asGrpFld);
		Var.put("lGrpFlds", lGrpFlds);
		BillDocument oDoc = (BillDocument) Var.get("m_oBillDoc");
		BillMetaFieldCollection oFlds = oDoc.getMetaTable().MetaFields;
		if (lGrpFlds > 0) {
			ArrayList<String> asGrpColumn = new ArrayList<String>();
			Integer l = 0;
			while (l < lGrpFlds) {
				asGrpColumn.add(l, oFlds.Item(asGrpFld.get(l)).DBColumnName);
				l++;
			}
			Var.put("asGrpColumn", asGrpColumn);
			ArrayList<Object> avGrpData = new ArrayList<Object>();
			String sSort = StringUtil.join(asGrpColumn, ",");
			rstLeft.bkSort(sSort);
			rstRight.bkSort(sSort);

			Integer l1 = 0;
			while (l1 < lGrpFlds) {
				avGrpData.add(l1, rstLeft.bkGetObject(asGrpColumn.get(l1)));
				l1++;
			}
			Var.put("avGrpData", avGrpData);
		}

		rstLeft.bkFirst();
		Var.put("vLeftBkmk", rstLeft.getBookMark());
		rstRight.bkFirst();
		Var.put("vRightBkmk", rstRight.getBookMark());
		Var.put("sLeftIDs", "," + pGetIDs(Var, oDoc.getTableFilter(2)) + ",");
		Var.put("sRightIDs", "," + pGetIDs(Var, oDoc.getTableFilter(3)) + ",");
	}

	/**
	 * Runs this side's SQL, built by getBBHookSQL from a filter string or, when undoing, from a
	 * list of conditions. The using-focus and using-result values (or the result values) are then
	 * copied from the document's table 2 (left) or table 3 (right) onto the matching fetched rows.
	 * Amounts the user edited in the document thus replace the stored ones, and rows absent from
	 * the document keep their database values.
	 */
	private static BKRowSet pGetHookData(MBillContext context, HashMap<String, Object> Var, Object vFilter,
			Boolean bLeft, Boolean bBillDocFilter) throws Throwable {
		bBillDocFilter = null == bBillDocFilter ? false : bBillDocFilter;
		BillDocument oDoc = (BillDocument) Var.get("m_oBillDoc");
		HashMap<String, HashMap<String, String>> oHookFld2BillFldCol = (HashMap<String, HashMap<String, String>>) Var
				.get("m_oHookFld2BillFldCol");
		String sSQL = MBillHookBaseBillCommon.getBBHookSQL(context, oDoc, bLeft, vFilter, oHookFld2BillFldCol,
				bBillDocFilter);
		BKRowSet rst = context.getDBM().getResultSet(sSQL);

		BKRowSet rstData = (bLeft) ? oDoc.getRst(2) : oDoc.getRst(3);
		String sFocus = (bLeft) ? (String) Var.get("sLeftUsingFocusField") : (String) Var.get("sRightUsingFocusField");
		String sResult = (bLeft) ? (String) Var.get("sLeftUsingResultField") : (String) Var
				.get("sRightUsingResultField");
		if (sResult.length() == 0)
			sResult = (String) Var.get("sResultField");

		Boolean bBillDtlID = rst.existColumn("BillDtlID");
		Integer lDtlID;
		if (rst.bkSize() > 0)
			rst.bkFirst();
		while (!rst.bkIsAfterLast()) {
			if (bBillDtlID) {
				lDtlID = rst.bkGetInt("BillDtlID");
				rstData.setFilter("BillDtlID=" + lDtlID);
			} else {
				lDtlID = rst.bkGetInt("BillID");
				rstData.setFilter("BillID=" + lDtlID);
			}

			if (!rstData.bkIsAfterLast()) {
				if (sFocus.length() > 0) {
					rst.bkUpdateObject(sFocus, rstData.bkGetObject(sFocus));
				}
				if (sResult.length() > 0) {
					rst.bkUpdateObject(sResult, rstData.bkGetObject(sResult));
				}
			}
			rstData.setFilter("");
			rst.bkNext();
		}
		return rst;
	}

	/**
	 * 按分组字段取出当前组的ID，并按sSequenceIDs中的顺序排列
	 * 
	 * @param alIDs
	 *            [out]
	 */
	private static Integer pGetHookIDs(HashMap<String, Object> Var, ArrayList<Integer> alIDs, BKRowSet rst,
			RefParameter<BKBookmark> vBkmk, String sSequenceIDs) throws Throwable {
		// Filters rst to the current group by equality on each group column. Values are quoted for
		// the java.sql.Types character codes -1, 1 and 12, and left bare for 2, 3 and 4; columns
		// of other types add no condition. The IDs found are ordered by their position in
		// sSequenceIDs. Example: ",30,10,20," with IDs 10, 20 and 30 gives positions 3, 6 and 0,
		// so alIDs becomes 30, 10, 20. An ID not in the list gets -1 and sorts first.
		Boolean bBillDtlID = rst.existColumn("BillDtlID");
		Integer lGrpFlds = (Integer) Var.get("lGrpFlds");
		ArrayList<String> asGrpColumn = (ArrayList<String>) Var.get("asGrpColumn");
		ArrayList<Object> avGrpData = (ArrayList<Object>) Var.get("avGrpData");
		String sFilter = "";
		Integer l = 0;
		while (l < lGrpFlds) {
			Integer lCoumnIndex = rst.getColumIndexByColumnName(asGrpColumn.get(l));
			switch (rst.getMetaData().getColumnType(lCoumnIndex)) {
			case -1:
			case 1:
			case 12:
				sFilter += (sFilter.length() == 0 ? "" : " And ") + asGrpColumn.get(l) + "='" + avGrpData.get(l) + "'";
				break;
			case 2:
			case 3:
			case 4:
				sFilter += (sFilter.length() == 0 ? "" : " And ") + asGrpColumn.get(l) + "=" + avGrpData.get(l);
				break;
			default:
				break;
			}
			l++;
		}
		rst.setFilter(sFilter);

		if (rst.bkSize() > 0)
			rst.bkFirst();
		String sIDs = "";
		while (!rst.bkIsAfterLast()) {
			sIDs += "," + rst.bkGetInt((bBillDtlID) ? "BillDtlID" : "BillID");
			// vBkmk ends on the group's last row; the caller stores it, and pLoopGroupField steps
			// on from there.
			vBkmk.setValue(rst.getBookMark());
			rst.bkNext();
		}
		rst.setFilter("");

		if (rst.bkSize() > 0)
			rst.setBookMark(vBkmk.getValue());

		// With no matching rows, alIDs keeps its previous contents and 0 is returned;
		// pLoopOneGroupFld stops on that zero count.
		if (sIDs.length() == 0)
			return 0;

		String[] asIDs = StringUtil.split(sIDs, ",");
		ArrayList<Integer> alIdx = new ArrayList<Integer>();
		alIDs.clear();
		l = 0;
		while (l < asIDs.length) {
			alIDs.add(l, Integer.parseInt(asIDs[l]));
			alIdx.add(l, sSequenceIDs.indexOf("," + asIDs[l] + ","));
			l++;
		}

		// 排序
		l = 0;
		// Exchange sort on the positions, with each ID swapped together with its position.
		while (l <= asIDs.length - 2) {
			Integer m = l + 1;
			while (m < asIDs.length) {
				if (alIdx.get(l) > alIdx.get(m)) {
					Integer lTmp = alIdx.get(m);
					alIdx.set(m, alIdx.get(l));
					alIdx.set(l, lTmp);

					lTmp = alIDs.get(m);
					alIDs.set(m, alIDs.get(l));
					alIDs.set(l, lTmp);
				}
				m++;
			}
			l++;
		}

		return asIDs.length;

	}

	/**
	 * Cuts the ID list out of a filter of the form "<key> in (<ids>)". pGetHookType returns the
	 * key's length, and 5 more skips " in ("; the last character, the closing parenthesis, is
	 * dropped. Example: "HookID in (4,7)" gives 6, so the substring runs from 11 to 14 and yields
	 * "4,7".
	 */
	private static String pGetIDs(HashMap<String, Object> Var, String sFilter) {
		Integer l = pGetHookType(Var, sFilter);
		return sFilter.substring(l + 5, sFilter.length() - 1);
	}

	/**
	 * Parses the filter's IDs into alIDs in the order written and returns their count; the call to
	 * pGetIDs also sets meType.
	 */
	private static Integer pGetHookOrder(HashMap<String, Object> Var, ArrayList<Integer> alIDs, String sFilter) {
		String sBillDtlIDs = pGetIDs(Var, sFilter);
		String[] asBillDtlIDs = StringUtil.splitHasNVL(sBillDtlIDs, ",");
		Integer lCount = asBillDtlIDs.length;
		alIDs.clear();
		Integer l = 0;
		while (l < lCount) {
			alIDs.add(l, Integer.parseInt(asBillDtlIDs[l]));
			l++;
		}
		return lCount;
	}

	/**
	 * Reads the column name before the first space and records the ID kind in meType: 1 for
	 * BillDtlID, 0 for HookID and 2 for BillID. It returns the name's length, 9 or 6, and returns
	 * null for any other name.
	 */
	private static Integer pGetHookType(HashMap<String, Object> Var, String sFilter) {
		Integer l = sFilter.indexOf(" ");
		String sKey = StringUtil.left(sFilter, l);
		if (sKey.equalsIgnoreCase("BillDtlID")) {
			Var.put("meType", 1);
			return 9;
		}
		if (sKey.equalsIgnoreCase("HookID")) {
			Var.put("meType", 0);
			return 6;
		}
		if (sKey.equalsIgnoreCase("BillID")) {
			Var.put("meType", 2);
			return 6;
		}
		return null;
	}

	/**
	 * Requests one number from the "Hook" auto-number sequence. On failure it prints the stack
	 * trace and returns null, which pHook stores as lHookID.
	 */
	private static Integer pGetHookID(MBillContext context) {
		try {
			return SysAutoNumber.requestID(context, "Hook", 1);
		} catch (Throwable e) {
			e.printStackTrace();
			return null;
		}
	}

	/**
	 * Puts rst on the first ID in alIDs that is visible under its current filter and returns that
	 * ID's index, or -1.
	 */
	private static Integer pMoveFirst(BKRowSet rst, ArrayList<Integer> alIDs, Integer lCount) throws Throwable {
		return pMoveNext(rst, alIDs, -1, lCount);
	}

	// 返回-1表示到底bof或eof
	private static Integer pMoveNext(BKRowSet rst, ArrayList<Integer> alIDs, Integer lCurPosition, Integer lCount)
			throws Throwable {
		// Searches forward from lCurPosition+1 for the next ID in alIDs that rst can find and
		// returns its index. When none is left it returns -1 and puts the cursor back on the row
		// it was on, so callers can keep reading that row. Example: IDs 30, 10, 20 with row 30
		// filtered out give 1 from pMoveFirst, then 2, then -1 with the cursor still on 20.
		Integer lRet = -1;
		if (lCurPosition >= lCount)
			return lRet;
		if (rst.bkSize() == 0)
			return lRet;

		BKBookmark vBkmk = null;
		if (!rst.bkIsBeforeFirst() && !rst.bkIsAfterLast()) {
			vBkmk = rst.getBookMark();
		}

		Boolean bBillDtlID = rst.existColumn("BillDtlID");
		Integer l = lCurPosition + 1;
		while (l < lCount) {
			rst.bkFirst();
			if (bBillDtlID)
				rst.bkFind("BillDtlID=" + alIDs.get(l), null, null, null);
			else
				rst.bkFind("BillID=" + alIDs.get(l), null, null, null);
			if (!rst.bkIsAfterLast())
				break;
			l++;
		}

		if (!rst.bkIsAfterLast() && l < lCount)
			lRet = l;
		if (lRet == -1 && vBkmk != null)
			rst.setBookMark(vBkmk);
		return lRet;
	}

	/**
	 * Puts rst on alIDs[lSeek] and reports whether that row was found. An index at or past lCount,
	 * or an empty rowset, leaves the cursor alone and returns false.
	 */
	private static Boolean pSeek(BKRowSet rst, ArrayList<Integer> alIDs, Integer lSeek, Integer lCount)
			throws Throwable {
		Boolean bRet = false;
		if (lSeek >= lCount)
			return bRet;
		if (rst.bkSize() == 0)
			return bRet;

		Boolean bBillDtlID = rst.existColumn("BillDtlID");
		rst.bkFirst();
		if (bBillDtlID)
			rst.bkFind("BillDtlID=" + alIDs.get(lSeek), null, null, null);
		else
			rst.bkFind("BillID=" + alIDs.get(lSeek), null, null, null);
		if (!rst.bkIsBeforeFirst() && !rst.bkIsAfterLast()) {
			bRet = true;
		}
		return bRet;
	}

	/**
	 * 同符号钩稽
	 */
	private static void pHookSameSign(HashMap<String, Object> Var, BKRowSet rstLeft, BKRowSet rstRight,
			BKRowSet rstHookDtl, Boolean bPositive) throws Throwable {
		// Pairs the group's rows across the two sides in selection order for one sign, using the
		// filters set by pLoopOneGroupFld. Each step books an amount through pRecordHook and moves
		// on whichever side is used up. After the loop, used-up rows get 10000 added to their sign
		// column.
		if (rstLeft.bkSize() == 0 || rstRight.bkSize() == 0)
			return;

		// bPositive true=正数钩稽，false=负数钩稽

		BigDecimal LeftResult;
		BigDecimal RightResult;

		String sLeftUsingResultField = (String) Var.get("sLeftUsingResultField");
		String sRightUsingResultField = (String) Var.get("sRightUsingResultField");

		// 两边都有可钩稽金额时，先校验并分配左边为零的可钩稽金额
		RightResult = BigDecimal.ZERO;
		LeftResult = BigDecimal.ZERO;
		// When both sides carry using-result amounts, the right total must be non-zero. Left rows
		// whose amount is zero share any difference: its integer part is split evenly, and the
		// last such row also gets the remainder and the fraction. Example: a difference of 100.50
		// over 3 rows gives 33, 33 and 33+1+0.50 = 34.50.
		if (sLeftUsingResultField.length() > 0 && sRightUsingResultField.length() > 0) {
			while (!rstRight.bkIsAfterLast()) {
				RightResult = RightResult.add(rstRight.bkGetBigDecimal(sRightUsingResultField));
				rstRight.bkNext();
			}

			Integer i = 0;
			Integer m = 0;
			while (!rstLeft.bkIsAfterLast()) {
				LeftResult = LeftResult.add(rstLeft.bkGetBigDecimal(sLeftUsingResultField));
				if (rstLeft.bkGetBigDecimal(sLeftUsingResultField).signum() == 0)
					i++;
				rstLeft.bkNext();
			}
			if (RightResult.signum() == 0)
				throw new BKError(12345, "", "设置费用单要钩稽的金额");

			String sRightValue = "";
			if (RightResult.compareTo(LeftResult) != 0 && i > 0) {
				BigDecimal dTmp = RightResult.subtract(LeftResult);
				Integer lRightValue;
				if (dTmp.toString().indexOf(".") >= 0) {
					sRightValue = "0." + dTmp.toString().substring(dTmp.toString().indexOf(".") + 1);
					lRightValue = Integer.parseInt(dTmp.toString().substring(0, dTmp.toString().indexOf(".")));
				} else
					lRightValue = dTmp.intValue();
				Integer imValue = lRightValue % i;
				Integer lLeftValue = (lRightValue - imValue) / i;
				rstLeft.bkFirst();
				while (!rstLeft.bkIsAfterLast()) {
					if (rstLeft.bkGetBigDecimal(sLeftUsingResultField).signum() == 0) {
						m = m + 1;
						if (i > m)
							rstLeft.bkUpdateObject(sLeftUsingResultField, lLeftValue);
						else
							rstLeft.bkUpdateObject(sLeftUsingResultField,
									new BigDecimal(lLeftValue + imValue).add(VarUtil.toBigDecimal(sRightValue)));
					}
					rstLeft.bkNext();
				}
			}

			// This uses the left total from before the spread. It fails if the left total is above
			// the right, or below it with no zero rows to absorb the gap.
			if (LeftResult.compareTo(RightResult) > 0 || (LeftResult.compareTo(RightResult) < 0 && i == 0)) {
				if ((Boolean) Var.get("bAutoHook")) {
					Var.put("bAutoHookFail", true);
					return;
				} else
					throw new BKError(12345, "", "设置的钩稽金额不对");
			}
		}

		ArrayList<Integer> alLeftIDs = (ArrayList<Integer>) Var.get("alLeftIDs");
		Integer lLeft = pMoveFirst(rstLeft, alLeftIDs, (Integer) Var.get("lLeftCount"));
		ArrayList<Integer> alRightIDs = (ArrayList<Integer>) Var.get("alRightIDs");
		Integer lRight = pMoveFirst(rstRight, alRightIDs, (Integer) Var.get("lRightCount"));

		Boolean bBindLeft = false;
		Boolean bBindRight = false;
		// When one side has no visible rows, pairing goes on only in unequal or different-sign
		// mode. The empty side is unfiltered and placed on its first group ID, then bound, so it
		// never advances and its index stays -1. Every row of the other side is then booked
		// against it.
		if (lLeft == -1 && lRight == -1)
			return;
		else if (lLeft == -1 || lRight == -1) {
			if (!(Boolean) Var.get("bNotEqualHook") && !(Boolean) Var.get("bDiffSignHook"))
				return;

			if (lLeft == -1) {
				rstLeft.setFilter("");
				pMoveFirst(rstLeft, alLeftIDs, (Integer) Var.get("lLeftCount"));
				bBindLeft = true;
			} else {
				rstRight.setFilter("");
				pMoveFirst(rstRight, alRightIDs, (Integer) Var.get("lRightCount"));
				bBindRight = true;
			}
		}

		String sLeftUsingFocusField = (String) Var.get("sLeftUsingFocusField");
		String sRightUsingFocusField = (String) Var.get("sRightUsingFocusField");
		String sRightFocusField = (String) Var.get("sRightFocusField");
		String sResultField = (String) Var.get("sResultField");

		BigDecimal cLeftFocusValue = BigDecimal.ZERO;
		BigDecimal cRightFocusValue = BigDecimal.ZERO;
		BigDecimal cFocusRight = BigDecimal.ZERO;
		BigDecimal cFocusLeft = BigDecimal.ZERO;
		BigDecimal cDiff = BigDecimal.ZERO;

		BigDecimal cResult = BigDecimal.ZERO;
		Integer cLeftDiff = 0;
		Integer cRightDiff = 0;
		Boolean bHasRightUsingResultField = false;
		// 存放勾稽数据标签
		Vector<BKBookmark> sLeftBkmks = new Vector<BKBookmark>();
		Vector<BKBookmark> sRightBkmks = new Vector<BKBookmark>();

		do {

			// An index of -1 means the side is bound or exhausted. Its cursor still sits on a row,
			// because pMoveNext restores it, and the other side's whole using-focus amount is
			// booked with zero focus on this side.
			if (lLeft == -1 || lRight == -1) {
				if (lLeft == -1) {
					cFocusLeft = BigDecimal.ZERO;
					if (sRightUsingFocusField.length() > 0)
						cFocusRight = rstRight.bkGetBigDecimal(sRightUsingFocusField);
				} else {
					cFocusRight = BigDecimal.ZERO;
					if (sLeftUsingFocusField.length() > 0)
						cFocusLeft = rstLeft.bkGetBigDecimal(sLeftUsingFocusField);
				}
				cDiff = BigDecimal.ZERO;
			} else {
				if (sLeftUsingFocusField.length() > 0)
					cLeftFocusValue = rstLeft.bkGetBigDecimal(sLeftUsingFocusField);
				if (sRightUsingFocusField.length() > 0)
					cRightFocusValue = rstRight.bkGetBigDecimal(sRightUsingFocusField);
				// When only one side has a using-focus field, that side's amount is booked whole.
				// In the positive pass, the other side's diff flag is 0 when it has several rows,
				// so rows pair off one to one. With a single row the flag is 1, and that row stays
				// for all its partners.
				if (sLeftUsingFocusField.length() == 0 && sRightUsingFocusField.length() != 0) {
					cFocusRight = cRightFocusValue;
					cLeftDiff = (Integer) Var.get("lLeftCount") > 1 ? 0 : 1;
				} else if (sLeftUsingFocusField.length() > 0 && sRightUsingFocusField.length() == 0) {
					cFocusLeft = cLeftFocusValue;
					cRightDiff = (Integer) Var.get("lRightCount") > 1 ? 0 : 1;
				} else if (sLeftUsingFocusField.length() == 0 && sRightUsingFocusField.length() == 0) {
					cLeftDiff = (Integer) Var.get("lLeftCount") > 1 ? 0 : 1;
					cRightDiff = (Integer) Var.get("lRightCount") > 1 ? 0 : 1;
				} else if (sLeftUsingFocusField.length() > 0 && sRightUsingFocusField.length() > 0) {
					cDiff = cLeftFocusValue.subtract(cRightFocusValue);
					// 选出参加本次钩稽的焦点金额
					if ((cDiff.signum() >= 0 && bPositive) || (cDiff.signum() <= 0) && bPositive == false)
						cFocusRight = cRightFocusValue;
					else
						cFocusRight = cLeftFocusValue;
					cFocusLeft = cFocusRight;
				}
			}
			// The result comes from the right row's using-result or result column. Without a right
			// using-result column but with a right focus field, it is apportioned from the right
			// focus and result by the booked focus, at mlDecScale. Otherwise it is capped at the
			// left row's using-result amount. When the right index is -1, the left using-result
			// amount is used if it is non-zero, and zero otherwise.
			if (sResultField.length() > 0) {
				BigDecimal cRightResultValue = BigDecimal.ZERO;
				BigDecimal c = BigDecimal.ZERO;
				if (lRight != -1) {
					if (sRightUsingResultField.length() == 0) {
						cRightResultValue = rstRight.bkGetBigDecimal(sResultField);
						bHasRightUsingResultField = false;
					} else {
						cRightResultValue = rstRight.bkGetBigDecimal(sRightUsingResultField);
						bHasRightUsingResultField = true;
					}
					c = cRightResultValue;
				}
				if (lRight != -1) {
					if (bHasRightUsingResultField == false && sRightFocusField.length() > 0) {
						// 按比例计算
						cResult = pApportion(Var, rstRight.bkGetBigDecimal(sRightFocusField), c, cFocusRight);
					} else {
						if (sLeftUsingResultField.length() > 0) {
							if (c.compareTo(rstLeft.bkGetBigDecimal(sLeftUsingResultField)) > 0)
								cResult = rstLeft.bkGetBigDecimal(sLeftUsingResultField);
							else
								cResult = c;
						} else
							cResult = c;
					}
				} else {
					if (sLeftUsingResultField.length() > 0) {
						if (rstLeft.bkGetBigDecimal(sLeftUsingResultField).signum() != 0) {
							BigDecimal cLeftResult = rstLeft.bkGetBigDecimal(sLeftUsingResultField);
							cResult = cLeftResult;
						} else
							cResult = c;
					} else
						cResult = c;
				}

			}
			// 记录钩稽信息
			pRecordHook(Var, rstLeft, rstRight, rstHookDtl, cFocusLeft, cFocusRight, cResult, false);

			// 换记录
			if (sLeftUsingFocusField.length() > 0 && sRightUsingFocusField.length() > 0) {
				// With using-result columns, a row is left only once that amount reaches zero, so
				// one large row keeps taking partners until it is spent. Each row that is left
				// behind is bookmarked for the marking step after the loop.
				if (!bBindLeft
						&& ((cDiff.signum() <= 0 && bPositive) || (cDiff.signum() >= 0 && bPositive == false))
						&& lLeft != -1) {
					if (sLeftUsingResultField.length() > 0) {
						if (rstLeft.bkGetBigDecimal(sLeftUsingResultField).signum() == 0) {
							sLeftBkmks.add(rstLeft.getBookMark());
							lLeft = pMoveNext(rstLeft, alLeftIDs, lLeft, (Integer) Var.get("lLeftCount"));
						}
					} else {
						sLeftBkmks.add(rstLeft.getBookMark());
						lLeft = pMoveNext(rstLeft, alLeftIDs, lLeft, (Integer) Var.get("lLeftCount"));
					}
				}
				if (!bBindRight
						&& ((cDiff.signum() >= 0 && bPositive) || (cDiff.signum() <= 0 && bPositive == false))
						&& lRight != -1) {
					if (sRightUsingResultField.length() > 0) {
						if (rstRight.bkGetBigDecimal(sRightUsingResultField).signum() == 0) {
							sRightBkmks.add(rstRight.getBookMark());
							lRight = pMoveNext(rstRight, alRightIDs, lRight, (Integer) Var.get("lRightCount"));
						}
					} else {
						sRightBkmks.add(rstRight.getBookMark());
						lRight = pMoveNext(rstRight, alRightIDs, lRight, (Integer) Var.get("lRightCount"));
					}
				}
			} else {
				// The same moves, driven by the count-based diff flags instead of cDiff.
				if (!bBindLeft
						&& ((cLeftDiff <= 0 && bPositive) || (cLeftDiff >= 0 && bPositive == false))
						&& lLeft != -1) {
					if (sLeftUsingResultField.length() > 0) {
						if (rstLeft.bkGetBigDecimal(sLeftUsingResultField).signum() == 0) {
							sLeftBkmks.add(rstLeft.getBookMark());
							lLeft = pMoveNext(rstLeft, alLeftIDs, lLeft, (Integer) Var.get("lLeftCount"));
						}
					} else {
						sLeftBkmks.add(rstLeft.getBookMark());
						lLeft = pMoveNext(rstLeft, alLeftIDs, lLeft, (Integer) Var.get("lLeftCount"));
					}
				}
				if (!bBindRight && ((cRightDiff >= 0 && bPositive) || (cRightDiff <= 0 && bPositive == false))
						&& lRight != -1) {
					if (sRightUsingResultField.length() > 0) {
						if (rstRight.bkGetBigDecimal(sRightUsingResultField).signum() == 0) {
							sRightBkmks.add(rstRight.getBookMark());
							lRight = pMoveNext(rstRight, alRightIDs, lRight, (Integer) Var.get("lRightCount"));
						}
					} else {
						sRightBkmks.add(rstRight.getBookMark());
						lRight = pMoveNext(rstRight, alRightIDs, lRight, (Integer) Var.get("lRightCount"));
					}
				}
			}
		} while (((Boolean) Var.get("bNotEqualHook")) ? (lLeft != -1 || lRight != -1) : (lLeft != -1 && lRight != -1));

		// The loop ran while both sides had rows, or, in unequal mode, while either side had.
		// Filters are cleared so the marking below can reach rows by bookmark and from the first
		// row.
		rstLeft.setFilter("");
		rstRight.setFilter("");

		String sLeftFocusField = (String) Var.get("sLeftFocusField");
		String sSignField = (String) Var.get("sSignField");
		// Left rows left behind with their focus at zero get the +10000 marker. Then, starting
		// from the first row, the first lLeftCount rows get their using-focus column reset to the
		// focus value. Without a focus field, each of those rows with a non-zero sign value is
		// marked instead.
		if (sLeftFocusField.length() > 0) {
			Integer l = 0;
			while (l < sLeftBkmks.size()) {
				rstLeft.setBookMark(sLeftBkmks.get(l));
				if (rstLeft.bkGetBigDecimal(sLeftFocusField).signum() == 0) {
					rstLeft.bkUpdateObject(sSignField, rstLeft.bkGetInt(sSignField) + 10000);
				}
				l++;
			}
			rstLeft.bkFirst();
			Integer l1 = 1;
			while (l1 <= (Integer) Var.get("lLeftCount")) {
				if (sLeftUsingFocusField.length() > 0 && !sLeftUsingFocusField.equalsIgnoreCase(sLeftFocusField)) {
					rstLeft.bkUpdateObject(sLeftUsingFocusField, rstLeft.bkGetObject(sLeftFocusField));
				}
				rstLeft.bkNext();
				l1++;
			}

		} else {
			rstLeft.bkFirst();
			Integer l = 1;
			while (l <= (Integer) Var.get("lLeftCount")) {
				if (rstLeft.bkGetBigDecimal(sSignField).signum() != 0) {
					// 钩稽完了打上冲负标志
					rstLeft.bkUpdateObject(sSignField, rstLeft.bkGetInt(sSignField) + 10000);
				}
				rstLeft.bkNext();
				l++;
			}
		}

		// The right side is handled the same way, except that without a focus field each of the
		// first lRightCount rows is marked whatever its sign value.
		if (sRightFocusField.length() > 0) {
			Integer l = 0;

			while (l < sRightBkmks.size()) {
				rstRight.setBookMark(sRightBkmks.get(l));
				if (rstRight.bkGetBigDecimal(sRightFocusField).signum() == 0) {
					rstRight.bkUpdateObject(sSignField, rstRight.bkGetInt(sSignField) + 10000);
				}
				l++;
			}
			rstRight.bkFirst();
			Integer l1 = 1;
			while (l1 <= (Integer) Var.get("lRightCount")) {
				if (sRightUsingFocusField.length() > 0 && !sRightUsingFocusField.equalsIgnoreCase(sRightFocusField)) {
					rstRight.bkUpdateObject(sRightUsingFocusField, rstRight.bkGetObject(sRightFocusField));
				}
				rstRight.bkNext();
				l1++;
			}
		} else {
			rstRight.bkFirst();
			Integer l = 1;
			while (l <= (Integer) Var.get("lRightCount")) {
				// 钩稽完了打上冲负标志
				rstRight.bkUpdateObject(sSignField, rstRight.bkGetInt(sSignField) + 10000);
				rstRight.bkNext();
				l++;
			}
		}
	}

	/**
	 * Offsets opposite-sign rows within each side, left side first and then right. Before each
	 * side's pass, the other side is placed on its first group row, which becomes the partner row
	 * in the detail records. Only the right-side pass sets bCalcTwice.
	 */
	private static void pHookDiffSign(HashMap<String, Object> Var, BKRowSet rstLeft, BKRowSet rstRight,
			BKRowSet rstHookDtl) throws Throwable {
		pMoveFirst(rstRight, (ArrayList<Integer>) Var.get("alRightIDs"), (Integer) Var.get("lRightCount"));
		ArrayList<Integer> alLeftIDs = (ArrayList<Integer>) Var.get("alLeftIDs");
		pHookDiffSign1Side(Var, rstLeft, rstRight, rstHookDtl, rstLeft, rstRight, alLeftIDs,
				(Integer) Var.get("lLeftCount"), false, true);
		ArrayList<Integer> alRightIDs = (ArrayList<Integer>) Var.get("alRightIDs");
		pMoveFirst(rstLeft, (ArrayList<Integer>) Var.get("alLeftIDs"), (Integer) Var.get("lLeftCount"));
		pHookDiffSign1Side(Var, rstLeft, rstRight, rstHookDtl, rstRight, rstLeft, alRightIDs,
				(Integer) Var.get("lRightCount"), true, false);
	}

	/**
	 * @param alIDs
	 *            [In][Out]
	 * @param lCount
	 *            [In]
	 * @param bCalcTwice
	 *            [in]这个参数是避免右边表钩稽时重复计算金额
	 * @param bLeft
	 *            [In]
	 */
	private static void pHookDiffSign1Side(HashMap<String, Object> Var, BKRowSet rstLeft, BKRowSet rstRight,
			BKRowSet rstHookDtl, BKRowSet rst, BKRowSet rstAnother, ArrayList<Integer> alIDs, Integer lCount,
			Boolean bCalcTwice, Boolean bLeft) throws Throwable {

		// Splits this side's group rows into positive and negative using-focus amounts, and the
		// sign of their total decides which set is the lesser. Each lesser row is offset against
		// greater rows with two detail records of opposite amounts, so the partner row on the
		// other side ends with its focus unchanged.
		Boolean bBillDtlID = rst.existColumn("BillDtlID");
		String sUsingFocus = (bLeft == true) ? (String) Var.get("sLeftUsingFocusField") : (String) Var
				.get("sRightUsingFocusField");

		Integer lSeek = pMoveFirst(rst, alIDs, lCount);
		BigDecimal cSum = BigDecimal.ZERO;
		String sUnsigned = "";
		String sSigned = "";
		BigDecimal cFocus = BigDecimal.ZERO;
		while (lSeek != -1) {
			cFocus = BigDecimal.ZERO;
			if (sUsingFocus.length() > 0) {
				cFocus = rst.bkGetBigDecimal(sUsingFocus);
			}
			cSum = cFocus.add(cSum);
			if (cFocus.signum() > 0) {
				sUnsigned += ","
						+ ((bBillDtlID) ? rst.bkGetInt("BillDtlID") : rst.bkGetInt("BillID"));
			}
			if (cFocus.signum() < 0) {
				sSigned += "," + ((bBillDtlID) ? rst.bkGetInt("BillDtlID") : rst.bkGetInt("BillID"));
			}
			lSeek = pMoveNext(rst, alIDs, lSeek, lCount);
		}
		if (sUnsigned.length() > 0)
			sUnsigned = sUnsigned.substring(1);
		if (sSigned.length() > 0)
			sSigned = sSigned.substring(1);

		// sign表示少的一方，复数表示多的一方
		Integer lSign = (cSum.signum() < 0) ? -1 : cSum.signum() == 0 ? 0 : 1;
		// A negative total gives 1 and makes the positive rows the lesser set; a zero or positive
		// total gives -1 and the negative rows. Example: +100, +50 and -30 total 120, so the -30
		// row is the lesser set.
		lSign = (lSign == 0) ? -1 : lSign * -1;
		String[] asIDs = StringUtil.split((lSign == 1) ? sUnsigned : sSigned, ",", false);
		Integer lLessCount = asIDs.length;
		// With no lesser rows there is nothing to offset.
		if (lLessCount == 0)
			return;
		ArrayList<Integer> alLessIDs = new ArrayList<Integer>();

		Integer l = 0;
		while (l < lLessCount) {
			alLessIDs.add(l, Integer.parseInt(asIDs[l]));
			l++;
		}

		asIDs = StringUtil.split((lSign == -1) ? sUnsigned : sSigned, ",", false);
		Integer lMoreCount = asIDs.length;
		ArrayList<Integer> alMoreIDs = new ArrayList<Integer>();
		Integer l1 = 0;
		while (l1 < lMoreCount) {
			alMoreIDs.add(l1, Integer.parseInt(asIDs[l1]));
			l1++;
		}

		Integer lMore = pMoveFirst(rst, alMoreIDs, lMoreCount);
		lSeek = pMoveFirst(rst, alLessIDs, lLessCount);
		String sLeftFocusField = (String) Var.get("sLeftFocusField");
		String sRightFocusField = (String) Var.get("sRightFocusField");
		String sResultField = (String) Var.get("sResultField");
		String sSignField = (String) Var.get("sSignField");

		while (lSeek != -1) {
			if (bLeft) {
				if (sLeftFocusField.length() > 0)
					Var.put("sFocusField", sLeftFocusField);
			} else {
				if (sRightFocusField.length() > 0)
					Var.put("sFocusField", sRightFocusField);
			}
			String sFocusField = (String) Var.get("sFocusField");
			if (sUsingFocus.length() > 0) {
				cFocus = rst.bkGetBigDecimal(sUsingFocus);
			}
			pSeek(rst, alMoreIDs, lMore, lMoreCount);
			BigDecimal cMoreFocus = rst.bkGetBigDecimal((String) Var.get("sFocusField"));
			// The booked amount is the smaller magnitude: the greater row's focus if the lesser
			// row is larger in magnitude, otherwise the lesser amount negated. Example: lesser -30
			// against greater 100 books 30 on the greater row (100 to 70), then -30 on the lesser
			// row (-30 to 0). The partner row gets -30 and then +30, ending where it began.
			cFocus = (cFocus.abs().subtract(cMoreFocus.abs()).signum() > 0) ? cMoreFocus : cFocus.negate();
			BigDecimal cResult = BigDecimal.ZERO;
			if (sResultField.length() > 0) {
				if (sRightFocusField.length() > 0)
					cResult = pApportion(Var, rstRight.bkGetBigDecimal(sRightFocusField),
							rstRight.bkGetBigDecimal(sResultField), cFocus);
				else
					cResult = rstRight.bkGetBigDecimal(sResultField);

			}
			pRecordHook(Var, rstLeft, rstRight, rstHookDtl, cFocus, cFocus, cResult, true);

			// A greater row brought to zero is marked as used and the next greater row is taken.
			// The lesser row is then sought again before its second record.
			if (rst.bkGetBigDecimal(sFocusField).signum() == 0) {
				rst.bkUpdateObject(sSignField, rst.bkGetInt(sSignField) + 10000);
				lMore = pMoveNext(rst, alMoreIDs, lMore, lMoreCount);
			}
			pSeek(rst, alLessIDs, lSeek, lLessCount);
			cFocus = cFocus.negate();
			// The right-side pass recomputes the second result from the right row's current
			// using-focus and result values. Otherwise the first result is negated, so the pair
			// nets to zero.
			if (bCalcTwice) {
				String sRightUsingFocusField = (String) Var.get("sRightUsingFocusField");
				String sRightUsingResultField = (String) Var.get("sRightUsingResultField");
				if (sResultField.length() > 0) {
					BigDecimal cFocusRight = BigDecimal.ZERO;
					BigDecimal cResultRight = BigDecimal.ZERO;
					if (sRightUsingFocusField.length() > 0)
						cFocusRight = rstRight.bkGetBigDecimal(sRightUsingFocusField);
					if (sRightUsingResultField.length() > 0)
						cResultRight = rstRight.bkGetBigDecimal(sRightUsingResultField);
					else if (sResultField.length() > 0)
						cResultRight = rstRight.bkGetBigDecimal(sResultField);
					if (sRightFocusField.length() == 0)
						cResult = cResultRight;
					else if (sRightUsingResultField.length() == 0)
						cResult = pApportion(Var, cFocusRight, cResultRight, cFocus);
					else
						cResult = cResultRight;

				}
			} else
				cResult = cResult.negate();

			pRecordHook(Var, rstLeft, rstRight, rstHookDtl, cFocus, cFocus, cResult, true);
			// The lesser row advances only once its focus is zero; until then it is offset against
			// the next greater row.
			if (rst.bkGetBigDecimal(sFocusField).signum() == 0) {
				rst.bkUpdateObject(sSignField, rst.bkGetInt(sSignField) + 10000);
				lSeek = pMoveNext(rst, alLessIDs, lSeek, lLessCount);
			}
		}
	}

	/**
	 * Delegates to MBillCommon.apportionMoney with mlDecScale, which stays -1 when neither a
	 * result nor a using-result column set it.
	 */
	private static BigDecimal pApportion(HashMap<String, Object> Var, BigDecimal cFocusSrc, BigDecimal cResult,
			BigDecimal cFocusTgt) {
		return MBillCommon.apportionMoney(cFocusSrc, cResult, cFocusTgt, (Integer) Var.get("mlDecScale"));
	}

	/**
	 * 记录钩稽信息
	 */
	private static void pRecordHook(HashMap<String, Object> Var, BKRowSet rstLeft, BKRowSet rstRight,
			BKRowSet rstHookDtl, BigDecimal cFocusLeft, BigDecimal cFocusRight, BigDecimal cResult,
			Boolean bInDiffSignProcess) throws Throwable {
		// Books one pairing. It subtracts the focus amounts from both rows and from their separate
		// using-focus columns, adds 1 to both sign counters, and moves the result from the right
		// row onto the left. It then appends a detail row stamped with lHookID, whose ID columns
		// fall back to BillID when a rowset has no BillDtlID column.
		String sLeftFocusField = (String) Var.get("sLeftFocusField");
		String sLeftUsingFocusField = (String) Var.get("sLeftUsingFocusField");
		if (sLeftFocusField.length() > 0) {
			rstLeft.bkUpdateObject(sLeftFocusField, rstLeft.bkGetBigDecimal(sLeftFocusField).subtract(cFocusLeft));

		}

		if (sLeftUsingFocusField.length() > 0 && !sLeftUsingFocusField.equalsIgnoreCase(sLeftFocusField))
			rstLeft.bkUpdateObject(sLeftUsingFocusField,
					rstLeft.bkGetBigDecimal(sLeftUsingFocusField).subtract(cFocusLeft));

		String sSignField = (String) Var.get("sSignField");
		rstLeft.bkUpdateObject(sSignField, rstLeft.bkGetInt(sSignField) + 1);

		String sResultField = (String) Var.get("sResultField");
		String sLeftUsingResultField = (String) Var.get("sLeftUsingResultField");
		String sRightUsingResultField = (String) Var.get("sRightUsingResultField");
		// The left using-result amount is lowered only while it is non-zero. Outside
		// different-sign offsetting, a right result that would cross zero is set to 0 instead:
		// right 50 with 80 booked gives (50-80)*50 < 0, so the value becomes 0, not -30.
		if (sResultField.length() > 0) {
			if (rstLeft.bkGetBigDecimal(sResultField).signum() == 0)
				rstLeft.bkUpdateObject(sResultField, cResult);
			else
				rstLeft.bkUpdateObject(sResultField, rstLeft.bkGetBigDecimal(sResultField).add(cResult));

			if (sLeftUsingResultField.length() > 0 && rstLeft.bkGetBigDecimal(sLeftUsingResultField).signum() != 0) {
				rstLeft.bkUpdateObject(sLeftUsingResultField,
						rstLeft.bkGetBigDecimal(sLeftUsingResultField).subtract(cResult));
			}
			if (!bInDiffSignProcess && rstRight.bkGetBigDecimal(sResultField).subtract(cResult)
					.multiply(rstRight.bkGetBigDecimal(sResultField)).signum() < 0)
				rstRight.bkUpdateObject(sResultField, 0);
			else
				rstRight.bkUpdateObject(sResultField, rstRight.bkGetBigDecimal(sResultField).subtract(cResult));

			if (sRightUsingResultField.length() > 0) {
				if (!bInDiffSignProcess
						&& rstRight.bkGetBigDecimal(sRightUsingResultField).subtract(cResult)
								.multiply(rstRight.bkGetBigDecimal(sRightUsingResultField)).signum() < 0)
					rstRight.bkUpdateObject(sRightUsingResultField, 0);
				else
					rstRight.bkUpdateObject(sRightUsingResultField,
							rstRight.bkGetBigDecimal(sRightUsingResultField).subtract(cResult));
			}
		}

		String sRightFocusField = (String) Var.get("sRightFocusField");

		if (sRightFocusField.length() > 0) {
			rstRight.bkUpdateObject(sRightFocusField, rstRight.bkGetBigDecimal(sRightFocusField).subtract(cFocusRight));
		}

		String sRightUsingFocusField = (String) Var.get("sRightUsingFocusField");
		if (sRightUsingFocusField.length() > 0 && !sRightUsingFocusField.equalsIgnoreCase(sRightFocusField)) {
			rstRight.bkUpdateObject(sRightUsingFocusField,
					rstRight.bkGetBigDecimal(sRightUsingFocusField).subtract(cFocusRight));
		}
		rstRight.bkUpdateObject(sSignField, rstRight.bkGetInt(sSignField) + 1);

		Boolean bLeftBillDtlID = rstLeft.existColumn("BillDtlID");
		Boolean bRightBillDtlID = rstRight.existColumn("BillDtlID");
		rstHookDtl.bkInsertRow();
		rstHookDtl.bkUpdateObject("HookID", Var.get("lHookID"));
		rstHookDtl.bkUpdateObject("LeftBillType", rstLeft.bkGetObject("BillType"));
		rstHookDtl.bkUpdateObject("LeftBillID", rstLeft.bkGetObject("BillID"));
		rstHookDtl.bkUpdateObject("LeftBillDtlID",
				(bLeftBillDtlID) ? rstLeft.bkGetObject("BillDtlID") : rstLeft.bkGetObject("BillID"));
		rstHookDtl.bkUpdateObject("RightBillType", rstRight.bkGetObject("BillType"));
		rstHookDtl.bkUpdateObject("RightBillID", rstRight.bkGetObject("BillID"));
		rstHookDtl.bkUpdateObject("RightBillDtlID", (bRightBillDtlID == true) ? rstRight.bkGetObject("BillDtlID")
				: rstRight.bkGetObject("BillID"));
		// The focus columns of the detail row hold 0 when that side has no focus field.
		if (sLeftFocusField.length() == 0)
			rstHookDtl.bkUpdateObject("LeftFocus", 0);
		else
			rstHookDtl.bkUpdateObject("LeftFocus", cFocusLeft);
		if (sRightFocusField.length() == 0)
			rstHookDtl.bkUpdateObject("RightFocus", 0);
		else
			rstHookDtl.bkUpdateObject("RightFocus", cFocusRight);
		if (sResultField.length() > 0)
			rstHookDtl.bkUpdateObject("Result", cResult);
	}

	/**
	 * Turns the hook's field keys into column names in Var, storing an empty string for an unset
	 * key so callers can test its length. Focus, result and sign columns come from the hook
	 * management table. A using-focus key that differs from the focus key is looked up in the
	 * document's detail field set 0 for both sides. The using-result key is looked up in sets 0
	 * (left) and 1 (right), and each one found overwrites mlDecScale, so a right match wins.
	 */
	private static void pGenerateField(HashMap<String, Object> Var) {
		Integer lDecScale = -1;
		BillMetaHook oHook = (BillMetaHook) Var.get("m_oHook");
		BillMetaFieldCollection oFlds = oHook.GetMetaMgt().MetaFields;
		BillDocument oDoc = (BillDocument) Var.get("m_oBillDoc");
		BillMetaLinkedTable oDocMetaTable = oDoc.getMetaTable();
		if (oHook.getLeftFocusFieldKey().length() > 0)
			Var.put("sLeftFocusField", oFlds.Item(oHook.getLeftFocusFieldKey()).DBColumnName);
		else {
			Var.put("sLeftFocusField", "");
		}

		if (oHook.getRightFocusFieldKey().length() > 0)
			Var.put("sRightFocusField", oFlds.Item(oHook.getRightFocusFieldKey()).DBColumnName);
		else {
			Var.put("sRightFocusField", "");
		}
		if (oHook.ResultFieldKey.length() > 0) {
			Var.put("sResultField", oFlds.Item(oHook.ResultFieldKey).DBColumnName);
			lDecScale = oFlds.Item(oHook.ResultFieldKey).DecScale;
		} else {
			Var.put("sResultField", "");
		}

		if (oHook.getLeftUsingFocusFieldKey().length() > 0) {
			if (oHook.getLeftUsingFocusFieldKey().equalsIgnoreCase(oHook.getLeftFocusFieldKey())) {
				Var.put("sLeftUsingFocusField", oFlds.Item(oHook.getLeftUsingFocusFieldKey()).DBColumnName);
			} else if (oDocMetaTable.getDtlFields(0).exists(oHook.getLeftUsingFocusFieldKey()))
				Var.put("sLeftUsingFocusField",
						oDocMetaTable.getDtlFields(0).Item(oHook
								.getLeftUsingFocusFieldKey()).DBColumnName);
		} else {
			Var.put("sLeftUsingFocusField", "");
		}

		if (oHook.getRightUsingFocusFieldKey().length() > 0) {
			if (oHook.getRightUsingFocusFieldKey().equalsIgnoreCase(oHook.getRightFocusFieldKey())) {
				Var.put("sRightUsingFocusField", oFlds.Item(oHook.getRightUsingFocusFieldKey()).DBColumnName);
			} else if (oDocMetaTable.getDtlFields(0).exists(oHook.getRightUsingFocusFieldKey()))
				Var.put("sRightUsingFocusField",
						oDocMetaTable.getDtlFields(0).Item(oHook
								.getRightUsingFocusFieldKey()).DBColumnName);
		} else {
			Var.put("sRightUsingFocusField", "");
		}
		if (oHook.UsingResultFieldKey.length() > 0) {
			Var.put("sUsingResultField", oFlds.Item(oHook.UsingResultFieldKey).DBColumnName);
			if (oDocMetaTable.getDtlFields(0).exists(oHook.UsingResultFieldKey)) {
				BillMetaField oFld = oDocMetaTable.getDtlFields(0).Item(
						oHook.UsingResultFieldKey);
				lDecScale = oFld.DecScale;
				Var.put("sLeftUsingResultField", oFld.DBColumnName);
			} else
				Var.put("sLeftUsingResultField", "");
			if (oDocMetaTable.getDtlFields(1).exists(oHook.UsingResultFieldKey)) {
				BillMetaField oFld = oDocMetaTable.getDtlFields(1).Item(
						oHook.UsingResultFieldKey);
				lDecScale = oFld.DecScale;
				Var.put("sRightUsingResultField", oFld.DBColumnName);
			} else
				Var.put("sRightUsingResultField", "");
		} else {
			Var.put("sUsingResultField", "");
			Var.put("sLeftUsingResultField", "");
			Var.put("sRightUsingResultField", "");
		}
		// Every pairing and every undo reads and updates this sign column.
		Var.put("sSignField", oFlds.Item(oHook.SignFieldKey).DBColumnName);

		Var.put("mlDecScale", lDecScale);
	}

	/**
	 * Returns the hook-column to bill-field-key map for one bill key from m_oHookFld2BillFldCol,
	 * or null when the map or the key is absent.
	 */
	private static HashMap<String, String> pGetHookFld2BillFld(HashMap<String, Object> Var, String sSrcBillKey) {
		@SuppressWarnings("unchecked")
		HashMap<String, HashMap<String, String>> oHookFld2BillFldCol = (HashMap<String, HashMap<String, String>>) Var
				.get("m_oHookFld2BillFldCol");
		if (oHookFld2BillFldCol != null && oHookFld2BillFldCol.containsKey(sSrcBillKey)) {
			return oHookFld2BillFldCol.get(sSrcBillKey);
		}
		return null;
	}
}
