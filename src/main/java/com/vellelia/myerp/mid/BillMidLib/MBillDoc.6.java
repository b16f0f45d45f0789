package com.vellelia.myerp.mid.BillMidLib;

import com.vellelia.myerp.billmeta.BillCommon;
import com.vellelia.myerp.billmeta.BillDocument;
import com.vellelia.myerp.billmeta.BillMetaEdge;
import com.vellelia.myerp.billmeta.BillMetaEdgeCollection;
import com.vellelia.myerp.billmeta.BillMetaField;
import com.vellelia.myerp.billmeta.BillMetaFieldCollection;
import com.vellelia.myerp.billmeta.BillMetaLinkedTable;
import com.vellelia.myerp.billmeta.BillMetaTable;
import com.vellelia.myerp.billmeta.BillMetaUtil;
import com.vellelia.myerp.common.RefParameter;
import com.vellelia.myerp.common.StringUtil;
import com.vellelia.myerp.common.UtilSQL;
import com.vellelia.myerp.common.datatype.BKBookmark;
import com.vellelia.myerp.common.rowset.BKRowSet;
import com.vellelia.myerp.db.DBCommands;
import com.vellelia.myerp.db.DBManager;
import com.vellelia.myerp.exception.BKError;
import com.vellelia.myerp.mid.IMidSubOperation;

import java.math.BigDecimal;
import java.util.ArrayList;

/**
 * Save-side handling of push map data. Rebuilds SCM_MapTree rows from the document's map rows and
 * passes them to MBillMapFeedback.
 */
public class MBillDoc implements IMidSubOperation {

	// 保存映射对照数据
	private static void pSaveMapData(MBillContext context, BillDocument oData, String sPara) throws Throwable {

		DBManager dbm = context.getDBM();

		if (oData.rstMapData == null) {
			return;
		}
		BKRowSet rstMapData = oData.rstMapData;
		if (rstMapData.bkSize() > 0) {
			rstMapData.bkFirst();
		}

		BillMetaLinkedTable oDataTable = oData.getMetaTable();

		if (oDataTable.MetaWorkFlow != null) {
			String statusFieldKey = oDataTable.MetaWorkFlow.StatusFieldKey;
			if (statusFieldKey != null && statusFieldKey.length() > 0) {
				BillMetaField oStatusFld = oDataTable.MetaFields.ItemNotNull(statusFieldKey);
				if (oStatusFld.getDBLocation() == 0) {
					throw new BKError(12345, "", "状态字段不存在");
				}
			}
		}

		// Visible rows count as changes. Otherwise the pending-records filter is tried, and the
		// caller's filter is restored either way.
		Boolean bMapChanged = (rstMapData.bkSize() != 0);
		String sEdge = "";
		BillMetaEdgeCollection edges = null;
		String sOldFilter = null;
		// rstMapData数据保存前过滤条件，保存后恢复原过滤条件
		if (bMapChanged) {
			edges = MapCommon.getMapEdges(context.getBillMetaData(), rstMapData, "EdgeKey");
		} else {
			sOldFilter = rstMapData.getStrFilter();
			rstMapData.setFilter("AdFilterPendingRecords");
			bMapChanged = rstMapData.bkSize() != 0;
			if (bMapChanged) {
				edges = MapCommon.getMapEdges(context.getBillMetaData(), rstMapData, "EdgeKey");
			}
			rstMapData.setFilter(sOldFilter);
		}

		ArrayList<String> srcFldKeys = new ArrayList<String>(), tgtFldKeys = new ArrayList<String>();
		Integer lTgtRst = null;
		Boolean bTgtSingle = null;
		// 查询需要删除的rstMapData中的记录
		BKRowSet rstMapTree;
		if (!bMapChanged) {
			rstMapTree = oData.rstMapTree;
		} else {
			String sOldMapData = rstMapData.getStrFilter();
			rstMapTree = pGetFeedBackMapTree(context, oData, edges);

			// No detail IDs were found, so there is nothing to feed back and the save ends here.
			if (rstMapTree == null) {
				return;
			}
			// 将create时候的时候由于rstMapData中找不到对应数据，取空的rstMapTree，重新赋值
			oData.rstMapTree = rstMapTree;

			rstMapData.setFilter("adFilterPendingRecords");
			Boolean bRstMapDataChange = true;
			// Before-first and after-last together mean no pending rows, so the tree rebuild is
			// skipped and only the feedback below runs.
			if (rstMapData.bkIsBeforeFirst() && rstMapData.bkIsAfterLast()) {
				rstMapData.setFilter(sOldMapData);
				oData.rstMapData = rstMapData;
				bRstMapDataChange = false;
			}
			if (bRstMapDataChange) {
				RefParameter<BKRowSet> refRstMapTree = new RefParameter<BKRowSet>(rstMapTree);
				pGenNewMapTreeRst(context, rstMapData, refRstMapTree);
				rstMapTree = refRstMapTree.getValue();
				Boolean bNewBill = true;// 是否为新开单据
				// Table indexes start at 1. The bill counts as new only when every table filter is
				// empty.
				for (int lTableIndex = 1; lTableIndex <= oDataTable.GetTableCount(); lTableIndex++) {
					bNewBill = (oData.getTableFilter(lTableIndex)).length() <= 0;
					if (!bNewBill) {
						break;
					}
				}

				String sNewBillDtlID = "";
				// 在此将新加的DetailID提出放入sNewBillDtlID
				if (!bNewBill) {
					rstMapData.bkFirst();
					while (!rstMapData.bkIsAfterLast()) {
						if (rstMapData.rowInserted()) {
							sNewBillDtlID = sNewBillDtlID + ";" + rstMapData.bkGetObject("BillDtlID");
						}
						rstMapData.bkNext();
					}
				}
				// Two passes: every deleted row is applied to the tree before any remaining row.
				rstMapData.bkFirst();
				while (!rstMapData.bkIsAfterLast()) {
					// Rows with an empty EdgeKey keep lTgtRst from the last row that had one; it
					// stays null if no earlier row had an edge.
					if (bMapChanged) {
						sEdge = DBManager.getFldValue(rstMapData, "EdgeKey").toString();
						if (sEdge.length() > 0) {
							BillMetaEdge oEdge = BillMetaUtil.getBillMetaData().MetaEdgeCollection.Item(sEdge);
							oEdge.getFieldKeys(srcFldKeys, tgtFldKeys);
							lTgtRst = oEdge.getTgtTableIndex();
							bTgtSingle = oData.getMetaTable().IsSingleTable(lTgtRst);
						}
					}

					// 先更新已删除行，再插入
					if (rstMapData.rowDeleted()) {
						pMapData2MapTree(context, rstMapData, rstMapTree, oData, lTgtRst, sNewBillDtlID);
						// rstMapTree就是树，最后放入到下推对照表里面
					}
					rstMapData.bkNext();
				}

				rstMapData.bkFirst();
				while (!rstMapData.bkIsAfterLast()) {
					if (bMapChanged) {
						sEdge = DBManager.getFldValue(rstMapData, "EdgeKey").toString();
						if (sEdge.length() > 0) {
							BillMetaEdge oEdge = BillMetaUtil.getBillMetaData().MetaEdgeCollection.Item(sEdge);
							oEdge.getFieldKeys(srcFldKeys, tgtFldKeys);
							lTgtRst = oEdge.getTgtTableIndex();
							bTgtSingle = oData.getMetaTable().IsSingleTable(lTgtRst);
						}
					}

					if (!rstMapData.rowDeleted()) {
						pMapData2MapTree(context, rstMapData, rstMapTree, oData, lTgtRst, sNewBillDtlID);
					}
					rstMapData.bkNext();
				}
				// Rows with TreeRight of 2 are deleted before the SQL for SCM_MapTree is generated
				// and run.
				rstMapTree.setFilter("TreeRight=2");
				rstMapTree.bkBeforeFirst();
				while (rstMapTree.bkNext()) {
					rstMapTree.bkDeleteRow(); // 删除对照数据
				}
				rstMapTree.setFilter("");
				// 首先获取要删除的记录的SQL加入DBCommand
				DBCommands sSQLs = new DBCommands(dbm);
				dbm.genSQLs(rstMapTree, "SCM_MapTree", sSQLs, null, null, null);
				// Runs before feedBack and before the bill's tree rows are cleared below.
				sSQLs.executeUpdate();// 先执行
			}
		}
		MBillMapFeedback.feedBack(context, rstMapTree, oData.getMetaTable().Key2ID, oData, sPara);
		// edges is set whenever bMapChanged is true, so the loop below cannot meet null.
		if (bMapChanged) {
			rstMapData.setFilter(sOldFilter);
			oData.rstMapData = rstMapData;
			// 删除树节点
			for (BillMetaEdge edge : edges.values()) {
				lTgtRst = edge.getTgtTableIndex();
				// 设置过滤条件 and 删除树节点
				rstMapTree.setFilter("BillID=" + DBManager.getFldValue(oData.getRst(lTgtRst.intValue()), "BillID"));
				while (!rstMapTree.bkIsAfterLast()) {
					rstMapTree.bkDeleteRow();
					rstMapTree.bkNext();
				}
				rstMapTree.bkUpdateBatch();
				rstMapTree.setFilter("");
			}

			// 后保存服务处理
			if (rstMapData.bkSize() != 0) {
				rstMapData.bkFirst();
			}
			// This pass only re-reads edge settings; the batch update after it writes rstMapData.
			while (!rstMapData.bkIsAfterLast()) {
				sEdge = (DBManager.getFldValue(rstMapData, "EdgeKey")).toString();
				if (sEdge.length() > 0) {
					BillMetaEdge oEdge = context.getBillMetaData().MetaEdgeCollection.Item(sEdge);
					oEdge.getFieldKeys(srcFldKeys, tgtFldKeys);
					lTgtRst = oEdge.getTgtTableIndex();
					bTgtSingle = oData.getMetaTable().IsSingleTable(lTgtRst);
				}

				rstMapData.bkNext();
			}
			rstMapData.bkUpdateBatch();
		}
	}// End pSaveMapData

	/* 通过数据区域的Edge集合获取上游单据的对照额数据集合 */
	private static BKRowSet pGetFeedBackMapTree(MBillContext context, BillDocument oData, BillMetaEdgeCollection edges)
			throws Throwable {
		DBManager dbm = context.getDBM();
		BillMetaFieldCollection oFlds = oData.getMetaTable().MetaFields;
		String sTblIndex = "";
		for (BillMetaEdge edge : edges.values()) {
			ArrayList<String> asTgtFlds = edge.getTgtFieldKeys();
			for (Integer lIdx = 0; lIdx < asTgtFlds.size(); lIdx++) {
				if (asTgtFlds.get(lIdx).length() <= 0) {
					continue;
				}
				BillMetaField fld = oFlds.Item(asTgtFlds.get(lIdx));
				if (fld == null) {
					throw new BKError(12345, null, "在边界的目标字段中，没有找到该字段配置 #key=" + asTgtFlds.get(lIdx) + "# ");
				}
				// Locations of 0 or below hold no table and are skipped. A target key missing from
				// the bill is an error; an empty key is ignored.
				Integer lTableIndex = fld.getDBLocation();
				if (lTableIndex > 0 && sTblIndex.indexOf(lTableIndex.toString()) == -1) {
					sTblIndex = sTblIndex + ";" + lTableIndex;
				}
			}
		}// edge

		String[] asTblIndex = new String[0];
		if (sTblIndex.length() > 0) {
			// Strips the leading ";": ";1;2" becomes "1;2", which splits into "1" and "2".
			sTblIndex = sTblIndex.substring(1);
			asTblIndex = StringUtil.splitHasNVL(sTblIndex, ";");
		}

		BKRowSet rstMapData = oData.rstMapData;
		ArrayList<Integer> asBillDtlID = new ArrayList<Integer>();
		for (Integer lIdx = 0; lIdx < asTblIndex.length; lIdx++) {
			BKRowSet rstData = oData.getRst(Integer.parseInt(asTblIndex[lIdx]));
			BillCommon.getBillDtlID(rstData, asBillDtlID, oData, Integer.parseInt(asTblIndex[lIdx]));
		}
		BillCommon.getDeleteNewDtlID(rstMapData, asBillDtlID);

		if (asBillDtlID.size() == 0) {
			return null;
		}

		String sDtlID = "";
		for (Integer lIdx = 0; lIdx < asBillDtlID.size(); lIdx++) {
			sDtlID = sDtlID + "," + asBillDtlID.get(lIdx);
		}
		if (sDtlID.length() > 0) {
			sDtlID = sDtlID.substring(1);
		}

		String sSQL = MBillDoc.getLoadDataSQL(context,
				context.getBillMetaData().MetaOtherTables.Item("SCM_MapTree").getLinkedTable(), null, 1);

		// The subquery selects whole trees, so nodes of other details in the same tree load too.
		// IDs 5 and 7 go in as "5,7".
		sSQL = sSQL
				+ " where TreeID in (select TreeID from SCM_MapTree where "
				+ UtilSQL.genWhereClause(context.getEnv().getDBType(), "BillDtlID", sDtlID) + ")";
		return dbm.getResultSet(sSQL);
	}// End pGetFeedBackMapTree

	/**
	 * For each distinct EdgeKey, map rows whose BillDtlID has no tree row for the edge's focus get
	 * a new root. newMapTreeRoot may replace the rowset in refRstMapTree, so callers read it back.
	 */
	private static void pGenNewMapTreeRst(MBillContext context, BKRowSet rstMapData, RefParameter<BKRowSet> refRstMapTree)
			throws Throwable {
		if (rstMapData.bkSize() > 0) {
			rstMapData.bkFirst();
		}
		String sEdge = "";
		String sAllEdge = "";

		BKRowSet rstMapTree = refRstMapTree.getValue();
		while (!rstMapData.bkIsAfterLast()) {
			sEdge = (String) DBManager.getFldValue(rstMapData, "EdgeKey");
			if (sAllEdge.indexOf(sEdge) == -1) {
				sAllEdge = sAllEdge + ";" + sEdge;
			}
			rstMapData.bkNext();
		}
		if (sAllEdge.length() > 0) {
			sAllEdge = sAllEdge.substring(1);
		}

		String[] asEdge = StringUtil.splitHasNVL(sAllEdge, ";");
		RefParameter<String> refFocus = new RefParameter<String>();
		RefParameter<String> refTgtFocus = new RefParameter<String>();

		for (int lEdgeIdx = 0; lEdgeIdx < asEdge.length; lEdgeIdx++) {
			sEdge = asEdge[lEdgeIdx];
			MapCommon.getFocus(context.getBillMetaData().MetaEdgeCollection.Item(sEdge), refFocus, refTgtFocus);
			String sFocus = refFocus.getValue();
			String sOldFilter = rstMapTree.getStrFilter();

			if (rstMapData.bkSize() > 0) {
				rstMapData.bkFirst();
			}

			String sNeedNewBillDtlID = "";
			while (!rstMapData.bkIsAfterLast()) {
				if (DBManager.getFldValue(rstMapData, "EdgeKey").equals(sEdge)) {
					Integer lParentBillDtlID = (Integer) DBManager.getFldValue(rstMapData, "BillDtlID");
					String sFilter = "BillDtlID=" + lParentBillDtlID + " and " + "Focus" + "='" + sFocus + "'";
					rstMapTree.setFilter(sFilter);
					if (rstMapTree.bkIsBeforeFirst() && rstMapTree.bkIsAfterLast()) {
						sNeedNewBillDtlID = sNeedNewBillDtlID + "," + lParentBillDtlID;
					}
				}
				rstMapData.bkNext();
			}

			if (sNeedNewBillDtlID.length() > 0) {
				sNeedNewBillDtlID = sNeedNewBillDtlID.substring(1);
				MapCommon.newMapTreeRoot(context, sEdge, sNeedNewBillDtlID, refRstMapTree, sFocus);
			}
			// The filter is restored on the current value of refRstMapTree, which may differ from
			// the local rstMapTree.
			refRstMapTree.getValue().setFilter(sOldFilter);
		}

	}

	// rstMapData数据通过重构rstMapTree
	private static void pMapData2MapTree(MBillContext context, BKRowSet rstMapData, BKRowSet rstMapTree,
			BillDocument oData, Integer lTgtRst, String sMapDataNewBillDtlid) throws Throwable {
		// A deleted row that was also inserted or updated is skipped.
		if (rstMapData.rowDeleted() && (rstMapData.rowInserted() || rstMapData.rowUpdated())) {
			return;
		}

		BKBookmark vDataBkmk = null;
		Boolean bDeleteNode = false;
		int lSonBillDtlID;
		// Live rows use the current TgtBillDtlID and its bookmark. Deleted rows use the original
		// value, get no bookmark and mark the node for removal.
		if (!rstMapData.rowDeleted()) {
			lSonBillDtlID = rstMapData.bkGetInt("TgtBillDtlID");
			vDataBkmk = oData.getBookmark(lTgtRst, lSonBillDtlID);
		} else {
			lSonBillDtlID = Integer.parseInt(rstMapData.bkGetOriginalValue("TgtBillDtlID").toString());
			bDeleteNode = true;
		}

		BigDecimal cPush = BigDecimal.ZERO;
		if (!rstMapData.rowDeleted()) {
			cPush = rstMapData.bkGetBigDecimal("Amount");
		}

		String sEdgeKey = (String) DBManager.getFldValue(rstMapData, "EdgeKey");
		BillMetaEdge oEdge = context.getBillMetaData().MetaEdgeCollection.Item(sEdgeKey);

		RefParameter<String> refFocus = new RefParameter<String>();
		RefParameter<String> refTgtFocus = new RefParameter<String>();

		MapCommon.getFocus(oEdge, refFocus, refTgtFocus);
		String sFocus = refFocus.getValue();// 焦点
		String sTgtFocus = refTgtFocus.getValue();// 目标焦点

		int lParentBillDtlID = (Integer) DBManager.getFldValue(rstMapData, "BillDtlID");

		String sFilter = "BillDtlID=" + lParentBillDtlID + " and " + "Focus" + "='" + sFocus + "'";
		rstMapTree.setFilter(sFilter);

		if (rstMapTree.bkIsBeforeFirst() && rstMapTree.bkIsAfterLast()) {// 找不到对应于树结构的数据
		}

		// 目前差异的点
		BigDecimal cChangePush = cPush.subtract(MapCommon.getTreePushedBySonDtlID(rstMapTree,
				lParentBillDtlID, lSonBillDtlID, sFocus, sTgtFocus));

		rstMapTree.bkFirst();
		RefParameter<Integer> lSonNodeID = new RefParameter<Integer>();
		RefParameter<BigDecimal> cMinPush = new RefParameter<BigDecimal>();
		RefParameter<BigDecimal> cMaxPush = new RefParameter<BigDecimal>();

		// Each node gets a share of the change limited to its min/max range; getDtlNewPushed
		// lowers the remaining change through refChangePush.
		while (!rstMapTree.bkIsAfterLast()) {
			// 下推的处理分摊到树的节点，所以有一个当前可下挂的概念
			BigDecimal cNodePushed = MapCommon.getNodePushedBySonDtlID(rstMapTree, lSonBillDtlID, sTgtFocus,
					lSonNodeID);
			int lParentID = rstMapTree.bkGetInt("MapDataID");

			// 得到下推量范围
			MapCommon.getNodeCanPush(oEdge, oData, lParentID, lSonNodeID.getValue().intValue(), cMinPush, cMaxPush);

			RefParameter<BigDecimal> refChangePush = new RefParameter<BigDecimal>();
			refChangePush.setValue(cChangePush);
			// 节点应该的下推量
			BigDecimal cNodePush = MapCommon.getDtlNewPushed(cNodePushed, refChangePush, cMinPush.getValue(),
					cMaxPush.getValue());

			cChangePush = refChangePush.getValue();
			setNodePushedBySonDtlID(context, oData, rstMapTree, oEdge, lSonBillDtlID, vDataBkmk, cNodePush, sTgtFocus,
					lTgtRst, bDeleteNode, sMapDataNewBillDtlid);
			// The node update can leave the cursor past the end, so the loop stops instead of
			// stepping on.
			if (rstMapTree.bkIsAfterLast()) {
				break;
			}
			rstMapTree.bkNext();
		}

		// A remainder left after every node took what its min/max range allows is an over-push. It
		// is allowed only when CanBeOverFormula evaluates true, and then the whole remainder is
		// added to the first node.
		if (cChangePush.signum() != 0) {
			String sSrcBillCaption = ((BillMetaTable) BillMetaUtil.getBillMetaData().MetaTables.Item(oEdge.SrcBillKey)).Caption;
			String sTgtBillCaption = ((BillMetaTable) BillMetaUtil.getBillMetaData().MetaTables.Item(oEdge.TgtBillKey)).Caption;
			Boolean bCanPush = context.getMidExp().evaluateBoolean(oEdge.CanBeOverFormula,
					"计算 " + sSrcBillCaption + "下推" + sTgtBillCaption + "是否可超量下推");
			if (!bCanPush) {
				throw new BKError(12345, "", "不可以超量下推");
			}
			rstMapTree.bkFirst();

			BigDecimal cNodePushed = MapCommon.getNodePushedBySonDtlID(rstMapTree, lSonBillDtlID, sTgtFocus,
					lSonNodeID);
			setNodePushedBySonDtlID(context, oData, rstMapTree, oEdge, lSonBillDtlID, vDataBkmk,
					cChangePush.add(cNodePushed), sTgtFocus, lTgtRst, bDeleteNode, sMapDataNewBillDtlid);
		}
	}// end pMapData2MapTree

	// 更新MapTree节点的下推量
	private static void setNodePushedBySonDtlID(MBillContext context, BillDocument oData, BKRowSet rstMapTree,
			BillMetaEdge oEdge, Integer lSonBillDtlID, BKBookmark vDataBkmk, BigDecimal cPushed, String sFocus,
			Integer lTgtRst, Boolean bDeleteNode, String sMapDataNewBillDtlid) throws Throwable {
		Integer lParentNodeID = rstMapTree.bkGetInt("MapDataID");

		String sOldFilter = rstMapTree.getStrFilter();
		BKBookmark vOldBkmk = rstMapTree.getBookMark();

		String sNewFilter = "ParentID=" + rstMapTree.bkGetInt("MapDataID") + " and " + "BillDtlID" + "="
				+ lSonBillDtlID + " and " + "Focus" + "='" + sFocus + "'";
		rstMapTree.setFilter(sNewFilter);

		if (rstMapTree.bkSize() == 0) {
			pNewNode(context, oData, rstMapTree, lParentNodeID, vDataBkmk, oEdge.Key2ID, cPushed, lTgtRst);
		} else if (rstMapTree.bkSize() == 1) {// 当前插入
			// Only a leaf (TreeLeft one below TreeRight) may be changed; a node with children has
			// already been pushed further.
			if (rstMapTree.bkGetInt("TreeLeft") != rstMapTree.bkGetInt("TreeRight") - 1) {
				throw new BKError(12345, "", "已经下推过,不能修改或删除");
			}

			// A node is removed only for a deleted map row whose share came out as zero. Otherwise
			// the amount is overwritten, even with zero.
			if ((cPushed.signum() == 0) && bDeleteNode) {
				pDeleteNode(rstMapTree, rstMapTree.bkGetInt("MapDataID"), sMapDataNewBillDtlid);
			} else {
				rstMapTree.bkUpdateObject("Amount", cPushed);
			}
		} else if (rstMapTree.bkSize() == 2) {// 当前插入两个节点
			// 相同节点用了多个边下推-不可解决
			throw new BKError(12345, "", "相同的节点不能使用不同的边向同一节点下推");
		}
		// The filter and bookmark are restored so the caller's loop continues from the same node.
		// The bookmark is set back only when the restored view is not empty.
		rstMapTree.setFilter(sOldFilter);
		if (rstMapTree.bkSize() > 0) {
			rstMapTree.setBookMark(vOldBkmk);
		}
	}// end setNodePushedBySonDtlID

}
