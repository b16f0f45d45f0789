/*
 * Builds and reads map trees that link bill rows through metadata edges. newMapTreeRoot looks up
 * an edge's source bill and selects the source rows that match a given ID. It then appends one
 * root row per match to the map tree row set passed by reference, each with fresh IDs from
 * getMapID. getMapEdges scans a map row set and collects the distinct edges named in one of its
 * columns.
 */
package com.vellelia.myerp.mid.BillMidLib;

import com.vellelia.myerp.billmeta.BillMetaData;
import com.vellelia.myerp.billmeta.BillMetaEdge;
import com.vellelia.myerp.billmeta.BillMetaEdgeCollection;
import com.vellelia.myerp.billmeta.BillMetaLinkedTable;
import com.vellelia.myerp.common.RefParameter;
import com.vellelia.myerp.common.UtilSQL;
import com.vellelia.myerp.common.rowset.BKRowSet;
import com.vellelia.myerp.db.DBManager;
import com.vellelia.myerp.exception.BKError;
import com.vellelia.myerp.mid.SysAutoIDUtil;
import com.vellelia.myerp.om.ModCommon;

public class MapCommon extends ModCommon {
	private static final long serialVersionUID = 1L;
	// ***********************************************************************************
	public static Integer getMapID(final MBillContext oContext) throws Throwable {
		// Every call draws a new ID from the MAP sequence, so two calls never return the same
		// value.
		return SysAutoIDUtil.genNewID(oContext, "MAP", 100);
	}

	// 产生新的一个地图树根结点
	public static void newMapTreeRoot(final MBillContext oUserContextInfo, final String sEdgeKey,
			final String lParentBillDtlID, final RefParameter<BKRowSet> refRstMapTree, final String sFocus)
			throws Throwable {
		final DBManager oDBM = oUserContextInfo.getDBM();
		final BillMetaEdge oEdge = oUserContextInfo.getBillMetaData().MetaEdgeCollection.Item(sEdgeKey);
		final BillMetaLinkedTable oTable = oUserContextInfo.getMetaTable(oEdge.SrcBillKey);

		String sSqlFldName = "BillID";
		String sAmountFldName = "";
		// An empty sFocus selects no amount column, and Amount is then left unset in the new rows.
		if (sFocus.length() > 0) {
			sAmountFldName = oTable.MetaFields.Item(sFocus).DBColumnName;
			sSqlFldName = sSqlFldName + "," + sAmountFldName;
		}
		
		// The storage location of the focus field decides the source table and whether it has a
		// BillDtlID column. Without a focus it is table 2, the detail table that
		// BillDocument.addMap takes the source ID from when given no table, or table 1 of a bill
		// with a single table.
		final Integer lSrcRst = sFocus.length() > 0 ? oTable.MetaFields.Item(sFocus).getDBLocation()
				: Math.min(2, oTable.GetTableCount());
		// With a BillDtlID column, rows are matched and labelled by BillDtlID; without one, BillID
		// is used both in the where clause and as the tree's BillDtlID value.
		final Boolean hasBillDtlIDField = oTable.hasBillDtlIDField(lSrcRst);
		if (!hasBillDtlIDField)
			sSqlFldName = sSqlFldName + "," + "BillID";
		else
			sSqlFldName = sSqlFldName + "," + "BillDtlID";

		String sSQL = "select " + sSqlFldName + " from " + oTable.getTableName(lSrcRst);

		if (!hasBillDtlIDField)
			sSQL = sSQL + " where " + UtilSQL.genWhereClause(oUserContextInfo.getEnv().getDBType(), "BillID",
					lParentBillDtlID);
		else
			sSQL = sSQL + " where " + UtilSQL.genWhereClause(oUserContextInfo.getEnv().getDBType(), "BillDtlID",
					lParentBillDtlID);

		final BKRowSet rst = oDBM.getResultSet(sSQL);
		// No matching source row is reported as a changed source bill, and the row set is closed
		// before the error is raised.
		if (rst.bkSize() < 1) {
			rst.close();
			throw new BKError(12345, "", oUserContextInfo.T("The source bill has been changed"));
		}

		rst.bkFirst();

		BKRowSet rstMapTree = refRstMapTree.getValue();

		// One root row is added per source row; rst was placed on its first row above and advances
		// at the end of each pass.
		while (!rst.bkIsAfterLast()) {
			rstMapTree.bkInsertRow();
			// MapDataID and TreeID come from separate getMapID calls, so they differ even within
			// one row.
			rstMapTree.bkUpdateObject("MapDataID", getMapID(oUserContextInfo));
			rstMapTree.bkUpdateObject("TreeID", getMapID(oUserContextInfo));
			rstMapTree.bkUpdateObject("EdgeID", 0);
			rstMapTree.bkUpdateObject("BillType", oTable.Key2ID);
			rstMapTree.bkUpdateObject("BillID", rst.bkGetObject("BillID"));
			if (!hasBillDtlIDField)
				rstMapTree.bkUpdateObject("BillDtlID", rst.bkGetObject("BillID"));
			else
				rstMapTree.bkUpdateObject("BillDtlID", rst.bkGetObject("BillDtlID"));
			// EdgeID and ParentID of 0 leave the node with no incoming edge and no parent, and
			// TreeLeft 1 with TreeRight 2 gives it a tree that holds only itself.
			rstMapTree.bkUpdateObject("ParentID", 0);
			rstMapTree.bkUpdateObject("Focus", sFocus);

			if (sFocus.length() > 0)
				rstMapTree.bkUpdateObject("Amount", rst.bkGetObject(sAmountFldName));

			rstMapTree.bkUpdateObject("TreeLeft", Integer.valueOf(1));
			rstMapTree.bkUpdateObject("TreeRight", Integer.valueOf(2));
			rst.bkNext();
		}
	}// end newMapTreeRoot

	// ***********************************************************************************
	// 从map中，获取所有边组成的边集
	public static BillMetaEdgeCollection getMapEdges(final BillMetaData oBillMetaData, final BKRowSet rstMapData,
			final String sField) throws Throwable {
		final BillMetaEdgeCollection oAllEdges = oBillMetaData.MetaEdgeCollection;
		final BillMetaEdgeCollection oOuputEdges = new BillMetaEdgeCollection();
		// The row set status is saved before the scan and written back afterwards, but the cursor
		// is left past the last row.
		final String rstStatus = rstMapData.getRowSetStatus();

		rstMapData.bkBeforeFirst();
		while (rstMapData.bkNext()) {
			String sEdge = (String) DBManager.getFldValue(rstMapData, sField);
			// Each edge key is added once, in the order it first appears, and oAllEdges.Item
			// supplies the full edge metadata.
			if (!oOuputEdges.exists(sEdge)) {
				oOuputEdges.Add(oAllEdges.Item(sEdge));
			}
		}

		rstMapData.setRowSetStatus(rstStatus);
		return oOuputEdges;
	}
	// ***********************************************************************************
}
