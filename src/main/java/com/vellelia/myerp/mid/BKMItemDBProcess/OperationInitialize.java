/*
 * Sets up a dictionary's initial data. A registered store hook may take over. Otherwise missing
 * keys and new-chain items are skipped, and if the primary table already has a row with id -1,
 * nothing more is done. Otherwise CDBRights.maintainDictionary runs for the dictionary's linked
 * table.
 */
package com.vellelia.myerp.mid.BKMItemDBProcess;

import com.vellelia.myerp.billmeta.BillMetaLinkedTable;
import com.vellelia.myerp.billmeta.BillMetaTable;
import com.vellelia.myerp.common.intf.IBillDocStore;
import com.vellelia.myerp.common.intf.IntfType;
import com.vellelia.myerp.common.rowset.BKRowSet;
import com.vellelia.myerp.mid.BillMidLib.MBillContext;

import unnamed.BillDocStoreProvider;
import unnamed.LicenseGuard;

/**
 * <p>
 * 功能描述：<br>
 * *增补字典，节点的初始化<br>
 * </p>
 */
public final class OperationInitialize extends BillDocStoreProvider {

	public static void initDictionary( MBillContext ctx, String sKey) throws Throwable{

		LicenseGuard.checkByHash(ctx);

		IBillDocStore billDocStore = getBillDocStore();
		if(billDocStore != null){
			// When the hook returns INTERCEPT, it has done the initialization and this method
			// stops.
			if(billDocStore.doInitialize(ctx, sKey) == IntfType.INTERCEPT) return;
		}

		LicenseGuard.checkByNanoTime(ctx);
		// Unknown keys and new-chain dictionaries return quietly, without error.
		if (!ctx.getBillMetaData().MetaTables.exists(sKey)) {
			return;
		}
		if (ctx.getBillMetaData().MetaTables.ItemNotNull(sKey).getLinkedTable().isNewChainItem()) {
			return;
		}

		LicenseGuard.checkByRandom(ctx);
		// The null check and the missing-primary-table check turn configuration problems into
		// runtime exceptions that carry the key.
		BillMetaTable metaTable = ctx.getBillMetaData().MetaTables.Item(sKey);
		if (metaTable == null) {
			throw new RuntimeException("不存在的字典:" + sKey);
		}
		BillMetaLinkedTable lTbl = metaTable.getLinkedTable();
		if (lTbl.getDictPrimaryTable() == null) {
			throw new RuntimeException("字典配置加载失败:" + sKey);
		}
		String sTN = lTbl.getDictPrimaryTable().TableName;

		// 主表中已有 id=-1 的行时无需再维护字典
		BKRowSet rstArr = ctx.getDBM().getResultSet("select id from " + sTN + " where id=-1");
		if (rstArr.bkSize() > 0) {
			rstArr.close();
			return;
		}
		rstArr.close();
		CDBRights.maintainDictionary(ctx, lTbl);
	}

}
