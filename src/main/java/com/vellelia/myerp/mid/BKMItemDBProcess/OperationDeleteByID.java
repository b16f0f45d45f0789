/*
 * Deletes one dictionary entry by id. A registered document store may handle the delete and stop
 * it. Otherwise the entry's rows are loaded through OperationOpenByID, the dictionary tables are
 * locked, the lock number is checked when configured, and the database manager deletes the row.
 * After a successful delete, an optional formula runs against a temporary bill document, and the
 * context's previous document is restored afterwards.
 */
package com.vellelia.myerp.mid.BKMItemDBProcess;

import com.vellelia.myerp.billmeta.BillDocument;
import com.vellelia.myerp.billmeta.BillMetaLinkedTable;
import com.vellelia.myerp.common.DebugUtil;
import com.vellelia.myerp.common.RefParameter;
import com.vellelia.myerp.common.intf.IBillDocStore;
import com.vellelia.myerp.common.intf.IntfType;
import com.vellelia.myerp.common.midproxy.Env;
import com.vellelia.myerp.common.rowset.BKRowSet;
import com.vellelia.myerp.db.DBManager;
import com.vellelia.myerp.mid.BillMidLib.BillLockNumberInBill;
import com.vellelia.myerp.mid.BillMidLib.MBillContext;

import lombok.SneakyThrows;

import unnamed.BillDocStoreProvider;
import unnamed.LicenseCheck3;

public final class OperationDeleteByID extends BillDocStoreProvider {

	/**
	 * 删除指定主键的单据
	 */
	@SneakyThrows
	public static void deleteRows(MBillContext ctx, String sKey, Integer lID, RefParameter rst, String formulaKey, String exceptValue, String ifRowArrStr) {
		LicenseCheck3.checkByMillis(ctx);

		// A store hook that answers INTERCEPT has done the whole delete itself, so nothing below
		// runs.
		IBillDocStore billDocStore = getBillDocStore();
		if (billDocStore != null) {
			if (billDocStore.doDeleteByID(ctx, sKey, lID, rst, formulaKey, exceptValue, ifRowArrStr) == IntfType.INTERCEPT) {
				return;
			}
		}

		LicenseCheck3.checkByNanos(ctx);

		DBManager dbm = ctx.getDBM();
		
		Env env = ctx.getEnv();
		// Publishes the key and id as environment variables, where later steps can read them.
		env.setVar("sKey", sKey);
		env.setVar("lID", lID);

		// Fills rst with one row set per table and replaces the context's bill document, so
		// ctx.getBillDoc() below returns the freshly opened one.
		OperationOpenByID.openDocument(ctx, sKey, lID, rst);
		
		BillMetaLinkedTable lTbl = ctx.getBillMetaData().MetaTables.Item(sKey).getLinkedTable();
		int lPrimaryIndex = lTbl.getDictPrimaryTableIndex();
		// loadBillRows stores table i at array position i-1, so primary table index 2 maps to
		// element 1.
		BKRowSet table = ((BKRowSet[]) rst.refValue)[lTbl.getDictPrimaryTableIndex() - 1];
		
		env.setVar("glPrimaryTblIndex", lPrimaryIndex);

		dbm.appendSYSField(rst, lTbl);
		
		
		// The lock is taken before the lock-number check, so the number cannot change between the
		// check and the delete.
		dbm.lockTable(lTbl);
		// 对加锁号进行判断
		if (lTbl.getParentMetaData().UseVersionNumberAsLockNum) {
			BillLockNumberInBill.checkLockNumber(ctx, lTbl, ((BKRowSet[]) rst.refValue)[lTbl.getDictPrimaryTableIndex() - 1]);
		}
		
		// The formula runs only when the delete reports success and a formula key is given; an
		// empty key skips it.
		if (dbm.delete(rst, table, lTbl, lID) && formulaKey.length() > 0) {
			BillDocument oldBill = ctx.getBillDoc();
			BillDocument billDocument = new BillDocument(ctx.getEnv(), lTbl);
			// An empty ifRowArrStr leaves the temporary document without loaded rows.
			if (ifRowArrStr.length() > 0) {
				billDocument.loadFromStr(ctx.getBillMetaData(), ifRowArrStr);
			}
			// The formula is evaluated with the temporary document as the context's bill; the
			// saved document is put back right after.
			ctx.setBillDoc(billDocument);
			ctx.getMidExp().evaluate(formulaKey, exceptValue);
			ctx.setBillDoc(oldBill);
		}

		DebugUtil.debug(">OperationDeleteByID:sKey=" + sKey + ",lID=" + lID + ",glPrimaryTblIndex=" + lPrimaryIndex);

	}


}
