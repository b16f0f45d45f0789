package com.vellelia.myerp.mid.BKMItemDBProcess;

import com.vellelia.myerp.billmeta.BillDocument;
import com.vellelia.myerp.billmeta.BillMetaField;
import com.vellelia.myerp.billmeta.BillMetaLinkedTable;
import com.vellelia.myerp.common.DebugUtil;
import com.vellelia.myerp.common.RefParameter;
import com.vellelia.myerp.common.StringUtil;
import com.vellelia.myerp.common.midproxy.Env;
import com.vellelia.myerp.common.rowset.BKRowSet;
import com.vellelia.myerp.mid.BKMSysBase.SysAutoNumber;
import com.vellelia.myerp.mid.BillMidBiz.MLogMng;
import com.vellelia.myerp.mid.BillMidLib.MBillContext;
import com.vellelia.myerp.mid.BillMidLib.MBillDoc;

import unnamed.BillDocStoreProvider;
import unnamed.LicenseChecker65;

/**
 * 保存指定字典的数据。rst holds one rowset per table of the dictionary in 0-based order (table
 * index n is at n - 1); the rowsets go back to the caller with the IDs the save gave them.
 */
public final class OperationSaveByID extends BillDocStoreProvider {

	/**
	 * 保存字典，并写入操作日志
	 */
	public static void saveByID(MBillContext ctx, String sKey, RefParameter rst) throws Throwable {
		doSaveByID(ctx, sKey, "", "", rst, "", Boolean.FALSE);
	}

	/**
	 * 保存字典，不写操作日志
	 */
	public static void saveByIDWithoutLog(MBillContext ctx, String sKey, String formulaKey, String exceptValue,
			RefParameter rst, String ifRowArrStr) throws Throwable {
		pSave(ctx, sKey, formulaKey, exceptValue, rst, ifRowArrStr);
	}

	/**
	 * Saves the dictionary and, when formulaKey is not empty, evaluates it afterwards on the
	 * document serialized in ifRowArrStr, with exceptValue as the error description. Imported data
	 * is not written to the operation log.
	 */
	public static void doSaveByID(MBillContext ctx, String sKey, String formulaKey, String exceptValue,
			RefParameter rst, String ifRowArrStr, Boolean imported) throws Throwable {
		int lID = pSave(ctx, sKey, formulaKey, exceptValue, rst, ifRowArrStr);
		if (!Boolean.TRUE.equals(imported)) {
			MLogMng.Append(ctx, "保存字典:" + sKey + ",ID=" + lID, Integer.valueOf(0), "");
		}
	}

	/**
	 * Returns the ID of the saved dictionary item.
	 */
	private static int pSave(MBillContext ctx, String sKey, String formulaKey, String exceptValue, RefParameter rst,
			String ifRowArrStr) throws Throwable {
		LicenseChecker65.checkLicense(ctx);

		Env env = ctx.getEnv();
		env.setDicKey(sKey);
		if (ctx.getBillMetaData().MetaTables.Item(sKey) == null) {
			throw new RuntimeException("无法获取 #key=" + sKey + "# 的配置");
		}
		BillMetaLinkedTable lTbl = ctx.getBillMetaData().MetaTables.Item(sKey).getLinkedTable();
		BKRowSet[] rsts = (BKRowSet[]) rst.refValue;
		int lPrimaryIndex = lTbl.getDictPrimaryTableIndex();
		BKRowSet primary = rsts[lPrimaryIndex - 1];

		// A new item is one whose primary row is inserted; it gets its ID here unless it brings one.
		primary.bkFirst();
		boolean bNew = primary.rowInserted();
		BillMetaField idField = lTbl.getTablePropItem(lPrimaryIndex).getDicIDField();
		int lID = primary.bkGetInt(idField.DBColumnName);
		if (bNew && lID <= 0) {
			lID = SysAutoNumber.requestID(ctx, "BILL", 1);
			primary.bkUpdateInt(idField.DBColumnName, lID);
		}

		BillDocument billDoc = new BillDocument(env, lTbl);
		for (int i = 1; i <= lTbl.GetTableCount() && i <= rsts.length; i++) {
			billDoc.setRst(i, rsts[i - 1]);
			// A filter on every table makes the document an existing one for the save.
			if (!bNew && lTbl.getTablePropItem(i).getDicIDField() != null) {
				billDoc.setTableFilter(i, lTbl.getTablePropItem(i).getDicIDField().DBColumnName + " = " + lID);
			}
			// The rows of a new item in its other tables carry the ID it gets here, and so do rows
			// added on a later save (the client gave them one of its own, which the item row never
			// had: after 修改 on an item just saved new, another fresh one).
			if (i != lPrimaryIndex && lTbl.getTablePropItem(i).getDicIDField() != null) {
				String col = lTbl.getTablePropItem(i).getDicIDField().DBColumnName;
				BKRowSet rows = rsts[i - 1];
				rows.bkBeforeFirst();
				while (rows.bkNext()) {
					if (bNew || rows.rowInserted()) {
						rows.bkUpdateInt(col, lID);
					}
				}
			}
		}
		billDoc.setBillID(lID);

		ctx.getDBM().lockTable(lTbl);
		env.setVar("glPrimaryTblIndex", lPrimaryIndex);

		BillDocument oldBill = ctx.getBillDoc();
		try {
			ctx.setBillDoc(billDoc);
			MBillDoc.saveObject(ctx, billDoc, "", true);
		} finally {
			ctx.setBillDoc(oldBill);
		}

		if (!StringUtil.isBlankOrNull(formulaKey)) {
			BillDocument formulaDoc = new BillDocument(env, lTbl);
			// With an empty ifRowArrStr, the formula sees a new, empty document.
			if (!StringUtil.isBlankOrNull(ifRowArrStr)) {
				formulaDoc.loadFromStr(ctx.getBillMetaData(), ifRowArrStr);
			}
			formulaDoc.setBillID(lID);
			ctx.setBillDoc(formulaDoc);
			try {
				ctx.getMidExp().evaluate(formulaKey, exceptValue);
			} finally {
				ctx.setBillDoc(oldBill);
			}
		}

		// The caller reads the ID from the current row of the primary rowset.
		primary.bkFirst();
		DebugUtil.debug(">OperationSaveByID:sKey=" + sKey + ",lID=" + lID + ",glPrimaryTblIndex=" + lPrimaryIndex);
		return lID;
	}
}
