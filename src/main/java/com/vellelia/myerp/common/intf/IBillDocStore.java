package com.vellelia.myerp.common.intf;

import com.vellelia.myerp.billmeta.BillDocument;
import com.vellelia.myerp.billmeta.BillMetaData;
import com.vellelia.myerp.billmeta.BillMetaFieldCollection;
import com.vellelia.myerp.billmeta.BillMetaTablePropItem;
import com.vellelia.myerp.common.RefParameter;
import com.vellelia.myerp.common.rowset.BKRowSet;
import com.vellelia.myerp.mid.BillMidLib.MBillContext;

import java.sql.Connection;
import java.sql.ResultSet;

/**
 * Pluggable store for bill documents, set with the "intf.IBillDocStore" key. The do/load/save/delete
 * methods return {@link IntfType#INTERCEPT} when the store did the work itself, null to let the
 * caller go on with its own database access. The after* methods run after either path.
 */
public interface IBillDocStore {

	public IntfType loadObject(MBillContext context, BillDocument billdoc, String para) throws Throwable;

	public void afterLoadObject(MBillContext context, BillDocument billdoc, String para) throws Throwable;

	public IntfType saveObject(MBillContext context, BillDocument billdoc, boolean runDocStore) throws Throwable;

	public void afterSaveObject(MBillContext context, BillDocument billdoc, boolean runDocStore) throws Throwable;

	public IntfType deleteObject(MBillContext context, BillDocument billdoc) throws Throwable;

	public void afterDeleteObject(MBillContext context, BillDocument billdoc) throws Throwable;

	public IntfType loadTableData(MBillContext context, BillMetaData metaData, BillDocument billdoc,
			BillMetaFieldCollection dicFlds, int nGrid, int nTableIndex, BillMetaTablePropItem tablePropItem,
			String sDetailLbl, boolean bAllData, int nCurPage, int nPageCount, int nShowRowCount) throws Throwable;

	/**
	 * Supplies the rowset of one table of the bill; null lets the caller run its own query.
	 */
	public BKRowSet getResultSet(MBillContext context, BillDocument billdoc, int nGrid, int nTableIndex,
			boolean bAllData, int nCurPage, int nPageCount, int nShowRowCount, int lViewLineCount, String sql)
			throws Throwable;

	/**
	 * On INTERCEPT the page count is in pageCount.
	 */
	public IntfType getPageCount(MBillContext context, BillDocument billdoc, int showCount, int tableIndex,
			String sql, RefParameter<Integer> pageCount) throws Throwable;

	public IntfType doInitialize(MBillContext context, String sKey) throws Throwable;

	public IntfType doOpenByID(MBillContext context, String sKey, Integer lID, RefParameter rstArr,
			boolean needRefreshRowSet) throws Throwable;

	public IntfType doDeleteByID(MBillContext context, String sKey, Integer lID, RefParameter rst,
			String formulaKey, String exceptValue, String ifRowArrStr) throws Throwable;

	public IntfType doRecoverByID(MBillContext context, String dictKey, Integer id, RefParameter clientBillDoc)
			throws Throwable;

	public IntfType doStartUseByID(MBillContext context, String dictKey, Integer id) throws Throwable;

	public Connection createConnection(IDBTransaction trans) throws Throwable;

	public void closeConnection(IDBTransaction trans);

	public int executeUpdate(IDBTransaction trans, String sql) throws Throwable;

	public int executePrepareUpdate(IDBTransaction trans, String sql, Object[] params) throws Throwable;

	public ResultSet getResultSet(IDBTransaction trans, String sql) throws Throwable;

	public ResultSet getPrepareResultSet(IDBTransaction trans, String sql, Object[] params) throws Throwable;

	public ResultSet getResultSet(IDBTransaction trans, String sql, int resultSetType, int resultSetConcurrency)
			throws Throwable;
}
