/*
 * Loads a document's rows for a dictionary key and id. loadBillRows first offers the work to a
 * registered store hook. If the hook doesn't intercept, it builds one SQL query per table in the
 * key's linked table, evaluating formula where-clauses and adding any ORDER BY, and returns the
 * row sets through the RefParameter. openDocument is the wrapper that also refreshes the context's
 * bill document.
 */
package com.vellelia.myerp.mid.BKMItemDBProcess;

import com.vellelia.myerp.billmeta.BillDocument;
import com.vellelia.myerp.billmeta.BillMetaLinkedTable;
import com.vellelia.myerp.billmeta.BillMetaTablePropItem;
import com.vellelia.myerp.billmeta.BillNormal;
import com.vellelia.myerp.common.RefParameter;
import com.vellelia.myerp.common.StringUtil;
import com.vellelia.myerp.common.datatype.VariantConvertor;
import com.vellelia.myerp.common.intf.IBillDocStore;
import com.vellelia.myerp.common.intf.IntfType;
import com.vellelia.myerp.common.rowset.BKRowSet;
import com.vellelia.myerp.db.DBManager;
import com.vellelia.myerp.mid.BillMidLib.MBillContext;
import com.vellelia.myerp.mid.license.YigoLicenseUtil;

import java.util.ArrayList;

import unnamed.BillDocStoreProvider;
import unnamed.LicenseGuard5;

/**
 * <p>
 * 功能描述：<br>
 * 加载、打开指定的单据<br>
 * </p>
 */
public final class OperationOpenByID extends BillDocStoreProvider {

	/**
	 * Fills rstArrRefPara.refValue with a BKRowSet array holding one row set per table. When
	 * needRefreshRowSet is true, it also installs a new bill document on the context and stores
	 * each table's row set there.
	 */
	public static void loadBillRows(MBillContext ctx, String sKey, Integer lID, RefParameter rstArrRefPara, boolean needRefreshRowSet) throws Throwable
	{
		LicenseGuard5.checkLicense(ctx);

		IBillDocStore billDocStore = getBillDocStore();
		if(billDocStore != null){
			// A hook answering INTERCEPT supplies the rows itself, and refValue is left to that
			// hook.
			if(billDocStore.doOpenByID(ctx, sKey, lID, rstArrRefPara, needRefreshRowSet) == IntfType.INTERCEPT) return;
		}

  		LicenseGuard5.checkLicense(ctx);
		YigoLicenseUtil.checkModuleUserCountInLic (ctx, sKey);
		// The new document's slot 0 is set to null; slots 1 and up are filled per table in the
		// loop below.
		if (needRefreshRowSet) {
			BillDocument billDoc = new BillDocument(ctx.getEnv(), ctx.getBillMetaData().MetaTables.ItemNotNull(sKey).getLinkedTable());
			billDoc.setRst(0, null);
			ctx.setBillDoc(billDoc);
		}

		ArrayList<BKRowSet> rstArr = new ArrayList<BKRowSet>();

		BillMetaLinkedTable lTbl;
		DBManager dbm = ctx.getDBM();
		// Records the key as the environment's current dictionary before any where-clause formula
		// is evaluated.
		ctx.getEnv().setDicKey(sKey);
		if (ctx.getBillMetaData().MetaTables.Item(sKey) == null) {
			throw new RuntimeException("无法获取 #key=" + sKey + "# 的配置"); 
		}
		lTbl = ctx.getBillMetaData().MetaTables.Item(sKey).getLinkedTable();

		// Tables are numbered from 1 to GetTableCount, but the returned array is 0-based, so table
		// i ends up at index i-1.
		for (int i = 1; i <= lTbl.GetTableCount(); ++i) {
			BillMetaTablePropItem item = lTbl.getTablePropItem(i);
			String whereItem = item.getWhereClause();
			// A formula where-clause is evaluated without its first character, and the result is
			// used as plain SQL text; non-formula clauses pass through unchanged.
			if (!StringUtil.isBlankOrNull(whereItem) && BillNormal.IsFormula(whereItem)) // 如果不为空，且为公式，则计算它.
			{
				whereItem = VariantConvertor.toString(ctx.evaluate(whereItem.substring(1), "计算表的Whereclause公式" + whereItem));
			}
			String sSQL = dbm.SQLForOpenByID(item, lID, whereItem);
			if (!StringUtil.isBlankOrNull(item.OrderBy)) // 支持规定的排序
			{
				sSQL += (" order by " + item.OrderBy);
			}
			// Each row set is stored twice when refreshing, once in the bill document slot i and
			// once in the returned list.
			BKRowSet rst = dbm.getResultSet(sSQL);
			if (needRefreshRowSet) {
				ctx.getBillDoc().setRst(i, rst);
			}
			rstArr.add(rst);
		}

		rstArrRefPara.refValue = rstArr.toArray(new BKRowSet[0]);
	}

	/**
	 * 功能描述：打开指定主键的单据
	 * 
	 * @param ctx
	 * @param sKey
	 * @param lID
	 * @param rstArrRefPara
	 * @throws Throwable
	 */
	public static void openDocument(MBillContext ctx, String sKey, int lID, RefParameter rstArrRefPara) throws Throwable {
		// Always refreshes the context's bill document, and the int id is boxed to Integer for
		// loadBillRows.
		LicenseGuard5.checkLicenseRandom(ctx);

		loadBillRows(ctx, sKey, lID, rstArrRefPara, true);

	}
}
