package com.vellelia.myerp.mid.BillMidLib;
import com.vellelia.myerp.billmeta.BillDocument;
import com.vellelia.myerp.billmeta.BillMetaBillMgt;
import com.vellelia.myerp.billmeta.BillMetaData;
import com.vellelia.myerp.billmeta.BillMetaEdge;
import com.vellelia.myerp.billmeta.BillMetaField;
import com.vellelia.myerp.billmeta.BillMetaLinkedTable;
import com.vellelia.myerp.billmeta.BillMetaMgtField;
import com.vellelia.myerp.billmeta.BillMetaTablePropItem;
import com.vellelia.myerp.common.EBillFieldType;
import com.vellelia.myerp.common.ParaCollection;
import com.vellelia.myerp.common.RefParameter;
import com.vellelia.myerp.common.StringUtil;
import com.vellelia.myerp.common.datatype.BKBookmark;
import com.vellelia.myerp.common.datatype.VarUtil;
import com.vellelia.myerp.common.rowset.BKRowSet;
import com.vellelia.myerp.common.rowset.BKRowSetUtil;
import com.vellelia.myerp.db.DBManager;
import com.vellelia.myerp.exception.BKError;
import com.vellelia.myerp.mid.IMidSubOperation;

import java.math.BigDecimal;
import java.sql.Types;
import java.util.HashMap;

import javax.sql.RowSetMetaData;
import javax.sql.rowset.RowSetMetaDataImpl;

/**
 * Loads bill data for the middle tier: map trees and the map data summed from them, virtual rows
 * of bill-management tables, and report data.
 */
public class MBillDoc implements IMidSubOperation {
	/**
	 * Inserts a leaf under lParentNodeID in a nested-set tree. The parent's TreeRight (lRight)
	 * becomes the new node's left, so the node goes in as the parent's last child. Example: parent
	 * 1..4 gets child 4..5 and becomes 1..6.
	 */
	private static void pNewNode(MBillContext context, BillDocument oData, BKRowSet rstMapTree, Integer lParentNodeID,
			BKBookmark vDataBkmk, Integer lEdgeID, BigDecimal cPushed, Integer lTgtRst) throws Throwable {
		Integer lRight;
		Integer lTreeID;
		String strSort;

		rstMapTree.setFilter("MapDataID=" + lParentNodeID);
		lRight = rstMapTree.bkGetInt("TreeRight");
		lTreeID = rstMapTree.bkGetInt("TreeID");

		// Only rows of the same tree with TreeRight >= lRight can need shifting. Any row with
		// TreeLeft > lRight also has a larger right, so this filter covers it.
		rstMapTree.setFilter("TreeID" + "=" + lTreeID + " and " + "TreeRight" + ">=" + lRight);

		// 为新节点腾出位置：右侧节点的左右值各加2
		strSort = rstMapTree.bkGetSort();
		// The sort is cleared while TreeLeft/TreeRight are rewritten and restored afterwards, so
		// the walk runs on an unsorted row order.
		rstMapTree.bkSort("");
		rstMapTree.bkFirst();
		while (!rstMapTree.bkIsAfterLast()) {
			if (rstMapTree.bkGetInt("TreeLeft") > lRight) {
				rstMapTree.bkUpdateObject("TreeLeft", rstMapTree.bkGetInt("TreeLeft") + 2);
			}
			// Uses >= so that the parent's own right moves too and the parent still encloses the
			// new node.
			if (rstMapTree.bkGetInt("TreeRight") >= lRight) {
				rstMapTree.bkUpdateObject("TreeRight", rstMapTree.bkGetInt("TreeRight") + 2);
			}
			rstMapTree.bkNext();
		}
		rstMapTree.bkSort(strSort);

		// 插入新的
		rstMapTree.bkInsertRow();
		rstMapTree.bkUpdateObject("MapDataID", MapCommon.getMapID(context));
		rstMapTree.bkUpdateObject("TreeID", lTreeID);
		rstMapTree.bkUpdateObject("EdgeID", lEdgeID);
		rstMapTree.bkUpdateObject("BillType", oData.getMetaTable().Key2ID);

		// 修改当前记录指针
		oData.setBookmark(lTgtRst, vDataBkmk);

		rstMapTree.bkUpdateObject("BillID", oData.getRst(lTgtRst).bkGetObject("BillID"));

		// Tables without a BillDtlID field store BillID in BillDtlID, so each node always has a
		// row key.
		if (!oData.getMetaTable().hasBillDtlIDField(lTgtRst)) {
			rstMapTree.bkUpdateObject("BillDtlID", oData.getRst(lTgtRst).bkGetObject("BillID"));

		} else {
			rstMapTree.bkUpdateObject("BillDtlID", oData.getRst(lTgtRst).bkGetObject("BillDtlID"));
		}
		rstMapTree.bkUpdateBigDecimal("Amount", cPushed);
		rstMapTree.bkUpdateObject("ParentID", lParentNodeID);
		rstMapTree.bkUpdateObject("TreeLeft", lRight);
		rstMapTree.bkUpdateObject("TreeRight", lRight + 1);

		BillMetaEdge oEdge = context.getBillMetaData().MetaEdgeCollection.getItemByID(lEdgeID);
		RefParameter<String> refSrcFocus = new RefParameter<String>();
		RefParameter<String> refTgtFocus = new RefParameter<String>();
		MapCommon.getFocus(oEdge, refSrcFocus, refTgtFocus);
		// The node keeps the target-side focus of its edge.
		rstMapTree.bkUpdateObject("Focus", refTgtFocus.getValue());
	}

	/**
	 * Removes a leaf node. Shifting by exactly 2 only closes the gap of a node whose right equals
	 * left+1. The node's own values are not above lRight and stay unchanged.
	 */
	private static void pDeleteNode(BKRowSet rstMapTree, Integer lNodeID, String sMapDataNewBillDtlid) throws Throwable {
		Integer lRight;

		rstMapTree.setFilter("MapDataID=" + lNodeID);
		lRight = rstMapTree.bkGetInt("TreeRight");

		// 更新右指针
		rstMapTree.setFilter("TreeID" + "=" + rstMapTree.bkGetInt("TreeID"));
		String strSort = rstMapTree.bkGetSort();
		rstMapTree.bkSort("");

		while (!rstMapTree.bkIsAfterLast()) {
			if (rstMapTree.bkGetInt("TreeLeft") > lRight) {
				rstMapTree.bkUpdateObject("TreeLeft", rstMapTree.bkGetInt("TreeLeft") - 2);
			}
			if (rstMapTree.bkGetInt("TreeRight") > lRight) {
				rstMapTree.bkUpdateObject("TreeRight", rstMapTree.bkGetInt("TreeRight") - 2);
			}
			rstMapTree.bkNext();
		}
		rstMapTree.bkSort(strSort);

		// 删除行
		rstMapTree.setFilter("MapDataID=" + lNodeID); // 过滤出要删除的行

		// After the MapDataID filter, the current row is the node itself.
		rstMapTree.bkDeleteRow();

		rstMapTree.bkNext();
	}

	/**
	 * 加载单据的映射树数据，并汇总成映射数据
	 * 
	 * @param context
	 * @param doc
	 * @param bHaveSelf
	 * @throws Throwable
	 */
	public static void loadMapData(MBillContext context, BillDocument doc, Boolean bHaveSelf) throws Throwable {
		// A null bHaveSelf counts as false.
		if (bHaveSelf == null)
			bHaveSelf = false;

		String sTableFilter = doc.getTableFilter(2);
		// With this exact table-2 filter (case ignored), nothing is loaded and
		// rstMapData/rstMapTree keep their previous values.
		if ("BillDtlID<>0".equalsIgnoreCase(sTableFilter)) {
			return;
		}

		DBManager dbm = context.getDBM();
		BillMetaData oMetaData = context.getBillMetaData();
		// Registers SCM_MapTree on demand so the Item("SCM_MapTree") lookup below finds it.
		if (!oMetaData.MetaOtherTables.exists("SCM_MapTree")) {
			// 通过代码的方式添加SCM_MapTree表的配置信息.
			MBillCommon.addMapTreeConfig(oMetaData);
		}

		doc.rstMapData = MapCommon.createMapDataRst();

		BillMetaLinkedTable mapTreeTable = oMetaData.MetaOtherTables.Item("SCM_MapTree").getLinkedTable();
		int lTableIndex = 1;
		BillMetaTablePropItem propItem = mapTreeTable.getTablePropItem(lTableIndex);
		// Falls back to table 2 when table 1 of SCM_MapTree has no table name.
		if (StringUtil.isEmpty(propItem.TableName)) {
			lTableIndex = 2;
		}

		String sSQL = MBillDoc.getLoadDataSQL(context, mapTreeTable, null, lTableIndex);
		// Loads every node of each tree that contains a node of this document. Parents from other
		// bills are therefore present for the ParentID lookups below.
		sSQL = sSQL + " where " + "TreeID" + " in (select " + "TreeID" + " from " + "SCM_MapTree"
				+ " where " + doc.getFilter() + ")";

		BKRowSet rstMapTree = dbm.getResultSet(sSQL);

		doc.rstMapTree = rstMapTree;
		// With bHaveSelf, the full trees are kept and rstMapData stays empty.
		if (bHaveSelf) {
			return;
		}

		String sOldTreeFilter = rstMapTree.getStrFilter();
		// TreeLeft=1 marks a root. Excluding it leaves only this document's nodes that have a
		// parent.
		String sFilter = doc.getFilter() + " and " + "TreeLeft" + "<>1";

		rstMapTree.setFilter(sFilter);
		if (rstMapTree.bkIsBeforeFirst() || rstMapTree.bkIsAfterLast()) {// 无搜到的
			rstMapTree.setFilter(sOldTreeFilter);
			return;
		}

		BKRowSet rstMapData = doc.rstMapData;
		// 汇总更新mapData
		rstMapTree.bkFirst();
		while (!rstMapTree.bkIsAfterLast()) {

			BillMetaEdge oEdge = oMetaData.MetaEdgeCollection.getItemByID(rstMapTree.bkGetInt("EdgeID"));
			if (oEdge == null) {
				rstMapTree.bkNext();
				continue;
			}
			String sEdge = oEdge.Key;

			int tableIndex = oEdge.getTgtTableIndex();

			boolean hasBillDtlIDField = doc.getMetaTable().hasBillDtlIDField(tableIndex);

			BKRowSet rstData = doc.getRst(tableIndex);

			rstData.bkFirst();

			if (!hasBillDtlIDField) {
				// Positions rstData on the data row the node points to, by BillID or BillDtlID as
				// in pNewNode.
				rstData.bkFind("BillID=" + rstMapTree.bkGetInt("BillID"), null, null, null);
			} else {
				rstData.bkFind("BillDtlID=" + rstMapTree.bkGetInt("BillDtlID"), null, null, null);
			}

			if (rstMapTree.bkIsAfterLast()) {
				rstMapTree.bkNext();
				continue;
			}

			int primaryID = doc.getPrimaryID(tableIndex);
			// The parent lookup below changes the filter, so the bookmark is needed to return to
			// this node.
			BKBookmark lBkmk = rstMapTree.getBookMark();

			// 取父节点的分录ID
			rstMapTree.setFilter("MapDataID=" + rstMapTree.bkGetInt("ParentID"));
			Integer lParentDtlID = rstMapTree.bkGetInt("BillDtlID");
			rstMapTree.setFilter(sFilter);
			rstMapTree.setBookMark(lBkmk);

			// Map data is keyed by edge, target row ID and parent BillDtlID. Nodes sharing that
			// key add into one row's Amount instead of creating duplicates.
			rstMapData.setFilter("EdgeKey='" + sEdge + "' and " + "TgtBillDtlID" + "=" + primaryID + " and "
					+ "BillDtlID" + "=" + lParentDtlID);
			if (rstMapData.bkIsBeforeFirst() && rstMapData.bkIsAfterLast()) {
				rstMapData.bkInsertRow();
			}

			rstMapData.bkUpdateObject("EdgeKey", sEdge);
			rstMapData.bkUpdateInt("TgtBillDtlID", primaryID);
			rstMapData.bkUpdateInt("TableIndex", tableIndex);
			rstMapData.bkUpdateObject("Amount",
					rstMapData.bkGetBigDecimal("Amount").add(rstMapTree.bkGetBigDecimal("Amount")));
			// Money is reset to zero on every pass; only Amount accumulates.
			rstMapData.bkUpdateBigDecimal("Money", BigDecimal.ZERO);

			// 使用父级单据信息
			rstMapTree.setFilter("MapDataID=" + rstMapTree.bkGetInt("ParentID"));
			rstMapData.bkUpdateObject("BillType", rstMapTree.bkGetObject("BillType"));
			rstMapData.bkUpdateObject("BillID", rstMapTree.bkGetObject("BillID"));
			rstMapData.bkUpdateObject("BillDtlID", lParentDtlID);
			rstMapTree.setFilter(sFilter);

			rstMapTree.setBookMark(lBkmk);
			rstMapTree.bkNext();
		}

		// 删除上下游非本单或分录的数据
		rstMapTree.setFilter(sFilter);
		while (!rstMapTree.bkIsAfterLast()) {
			rstMapTree.bkDeleteRow();
			rstMapTree.bkNext();
		}
		// The summed nodes are removed from rstMapTree, so their amounts now live only in
		// rstMapData.
		rstMapTree.bkUpdateBatch();
		rstMapTree.setFilter(sOldTreeFilter);

		rstMapData.setFilter("");
		rstMapData.bkUpdateBatch();
	}

	private static void pSortRstBySubTotal(BillDocument oBillDoc) throws Throwable {
		BillMetaLinkedTable oMetaTable = oBillDoc.getMetaTable();
		String sSort = "";//参数初始化
		Integer lTableIndex = 1;
		
		//对每个表都是用排序，确保排序的准确性
		while (lTableIndex <= oMetaTable.GetTableCount()) {
			sSort = oBillDoc.GetNeedSortSQL(lTableIndex);//GetNeedSortSQL是BillDocument的方法,用来取排序的语句
			
			if(!StringUtil.isBlankOrNull(sSort)){
				oBillDoc.getRst(lTableIndex).bkSort(sSort);
			}
			
			// Stored even when blank, so a table without a sort gets its load sort replaced too.
			oBillDoc.SetLoadSortSQL(lTableIndex, sSort);//SetLoadSortSQL是BillDocument的方法
			lTableIndex++;
		}
	}

	private static void pLoadVirtualData(MBillContext context, BillDocument oData) throws Throwable {
		HashMap<String, String> colVFld2TableFld;
		BillMetaLinkedTable oTable = oData.getMetaTable();
		BKRowSet rstV = new BKRowSet();
		// Precondition: the first meta field is the primary field of table GetTableCount().
		if (!oTable.MetaFields.Item(0).equals(oTable.PropItems.Item(oTable.GetTableCount()).GetPrimaryField())) {
			throw new BKError(12345, "", "\u7b2c1\u4e2a\u5b57\u6bb5\u5e94\u8be5\u662f\u4e3b\u5173\u952e\u5b57\u6bb5");
		}

		RowSetMetaData md = new RowSetMetaDataImpl();
		// Columns are 1-based: meta fields take 1..Count(), TblExIdx is Count()+1 and BkmkEx is
		// Count()+2.
		md.setColumnCount(oTable.MetaFields.Count() + 2); // 多两个字段：表索引和行索引 TblExIdx,BkmkEx
		// 1 生成rstV的结构
		Integer lFldCount = 1;// 新增的索引位置
		for (BillMetaField oFld : oTable.MetaFields.values()) {
			oFld.GenerateADOField(md, lFldCount);
			lFldCount += 1;
		}
		md.setColumnName(lFldCount, "TblExIdx");
		md.setColumnType(lFldCount, Types.INTEGER);
		md.setColumnTypeName(lFldCount, BKRowSetUtil.GetsqlTypeName(Types.INTEGER));

		md.setColumnName(lFldCount + 1, "BkmkEx");
		md.setColumnType(lFldCount + 1, Types.INTEGER);
		md.setColumnTypeName(lFldCount + 1, BKRowSetUtil.GetsqlTypeName(Types.INTEGER));

		rstV.setMetaData(md);
		rstV.setReadOnly(false);
		// 2 填充数据
		colVFld2TableFld = new HashMap<String, String>();
		MBillMigrate oMigrate = new MBillMigrate();
		HashMap<String, String> colLoadSQL = oMigrate.detailVirtualLoadDataSQLs(context, oTable);
		// Only extended tables, GetTableCount()+1 to GetTableExCount(), are read.
		for (int l = oTable.GetTableCount() + 1; l <= oTable.GetTableExCount(); l++) {
			BillMetaBillMgt oBillMgt = oTable.MetaBillMgts.Item(oTable.getTablePropItemEx(l).Key);
			// sLoadSQL的格式：目标字段列表;查询语句
			String sLoadSQL = colLoadSQL.get(oBillMgt.Key);
			Integer lPos = sLoadSQL.indexOf(";");
			String[] asTgtFld;
			// Example: "F1,F2;select ..." gives asTgtFld {F1,F2} and leaves "select ..." as the
			// query.
			asTgtFld = StringUtil.split(StringUtil.left(sLoadSQL, lPos), ",");
			sLoadSQL = StringUtil.mid(sLoadSQL, lPos + 1);

			BKRowSet rstMgtData = context.getDBM().getResultSet(sLoadSQL);

			RefParameter<String> refsFirstSrcFld = new RefParameter<String>();
			String sSqlTmp = pLoadVirtualData_GetTableSQL(context, oData, l, colVFld2TableFld, refsFirstSrcFld);
			// Loads only source rows whose first source field appears in the management query's
			// result.
			String sSQL = sSqlTmp + " where " + refsFirstSrcFld.getValue() + " in (select " + refsFirstSrcFld.getValue() + " from (" + sLoadSQL + ") s)";

			BKRowSet rstTable = context.getDBM().getResultSet(sSQL);
			oData.setRst(l, rstTable);
			rstMgtData.bkFirst();
			while (!rstMgtData.bkIsAfterLast()) {
				rstV.bkInsertRow();
				rstV.bkUpdateObject(1, rstMgtData.bkGetObject(1));// 最小下标从1开始
				Integer m = 0;
				while (m < asTgtFld.length) {
					// Target field m takes result column m+1. A null becomes 0.
					if (rstMgtData.bkGetObject(m + 1) == null)
						rstV.bkUpdateObject(asTgtFld[m], 0);
					else
						rstV.bkUpdateObject(asTgtFld[m], rstMgtData.bkGetObject(m + 1));// 最小下标从1开始
					m++;
				}

				rstV.bkUpdateObject("TblExIdx", l);
				// Column 1 links the virtual row to its source row, so it must be non-null and
				// non-zero.
				if (rstV.bkGetObject(1) == null || rstV.bkGetInt(1) == 0) {
					throw new BKError(12345, "", "\u7b2c1\u4e2a\u5b57\u6bb5\u7684\u503c\u4e0d\u80fd\u4e3a\u7a7a");
				}
				rstTable.setFilter(rstTable.getColumnName(1) + "=" + rstV.bkGetInt(1));
				// BkmkEx and TblExIdx together locate the source row: extended table l, at this
				// bookmark.
				rstV.bkUpdateObject("BkmkEx", rstTable.getBookMark());
				rstMgtData.bkNext();
			}
			rstTable.setFilter("");
		}

		oData.colVFld2TableFld = colVFld2TableFld;
		rstV.bkUpdateBatch();
		// The virtual rowset takes the slot of table GetTableCount().
		oData.setRst(oTable.GetTableCount(), rstV);
	}

	private static String pLoadVirtualData_GetTableSQL(MBillContext context, BillDocument oData, int lTableIndex, HashMap<String, String> colVFld2TableFld, RefParameter<String> sFirstSrcFld) throws Throwable {
		String sColumns;
		Integer lFld;
		BillMetaField oSrcFld;
		String sSQL;
		BillMetaLinkedTable oMgtTable = oData.getMetaTable();
		BillMetaBillMgt oBillMgt = oMgtTable.MetaBillMgts.Item(oMgtTable.getTablePropItemEx(lTableIndex).Key);
		BillMetaLinkedTable oSrcTable = context.getMetaTable(oBillMgt.SrcBillKey);
		RefParameter<String[]> refasSrcFld = new RefParameter<String[]>();
		RefParameter<String[]> refasTgtFld = new RefParameter<String[]>();
		RefParameter<BillMetaField[]> refaoSrcFld = new RefParameter<BillMetaField[]>();
		RefParameter<BillMetaField[]> refaoTgtFld = new RefParameter<BillMetaField[]>();
		RefParameter<BillMetaMgtField[]> refaoMgtFld = new RefParameter<BillMetaMgtField[]>();
		Integer lCount = oBillMgt.getFieldKeys(context.getEnv(), oMgtTable, refasSrcFld, refasTgtFld, refaoSrcFld, refaoTgtFld, refaoMgtFld);
		BillMetaField[] aoSrcFld = refaoSrcFld.getValue();
		BillMetaField[] aoTgtFld = refaoTgtFld.getValue();

		sColumns = "";
		lFld = 0;
		while (lFld < lCount) {
			oSrcFld = aoSrcFld[lFld];
			if(oSrcFld != null){
				if (oSrcFld.getDBLocation() == oBillMgt.PrimeTableIndex) {
					sColumns = sColumns + "," + oSrcFld.DBColumnName;
					// Map key is the table index followed by the upper-cased target column, e.g. 3
					// and "qty" give "3QTY".
					colVFld2TableFld.put(lTableIndex + aoTgtFld[lFld].DBColumnName.toUpperCase(), oSrcFld.DBColumnName);//目标字段名转为大写
				}
			}
			// aoSrcFld[0] must be non-null; unlike the loop above, this read has no null check.
			if (lFld == 0)
				sFirstSrcFld.setValue(aoSrcFld[0].DBColumnName);
			lFld++;
		}
		// At least one field must lie in PrimeTableIndex; otherwise substring(1) on the empty
		// column list throws.
		sSQL = "select " + sColumns.substring(1) + " from " + oSrcTable.PropItems.Item(oBillMgt.PrimeTableIndex).TableName;
		return sSQL;
	}

	private static void pLoadReport(MBillContext context, BillDocument oSrcData, String sPara) throws Throwable {
		BillDocument oBillData = oSrcData;
		BillMetaLinkedTable oTable = oBillData.getMetaTable();
		ParaCollection oParaDictionary = oSrcData.paraDictionary;
		// sPara is comma-separated: [1] grid (default -1), [2] current page (0), [3] page count
		// (0), [4] all-data flag (true). Index 0 is not read here.
		String[] paras = VarUtil.toString(sPara).split(",");
		int nGrid = paras.length > 1 ? VarUtil.toInt(paras[1]) : -1;
		int nCurPage = paras.length > 2 ? VarUtil.toInt(paras[2]): 0;
		int nPageCount = paras.length > 3 ? VarUtil.toInt(paras[3]): 0;
        boolean bAllData = paras.length > 4 ? VarUtil.toBoolean(paras[4]): true;
        
		String sGatherAngle;
		
		if(oParaDictionary.exists("GatherAngle")){
			sGatherAngle = oParaDictionary.get("GatherAngle"); 
			BillMetaField oItemFld;
			oItemFld = oTable.MetaFields.Item(sGatherAngle);
			if (oItemFld.FieldType != EBillFieldType.ebftItemID) { // 不是ItemID字段，不归集，直接返回数据
				// This path ignores the paging values and uses the defaults of the short overload.
				pLoadRptObject(context, oBillData);
				return;
			}
			
			String sParaValue;
			sParaValue = oItemFld.Key;
			for (BillMetaField oFld : oTable.MetaFields.values()) {
				if (oFld.FieldType == EBillFieldType.ebftItemProp && oFld.getItemKey().equalsIgnoreCase(oItemFld.getItemKey())
						&& oFld.getItemPropKey().equalsIgnoreCase("Code")) {
					sParaValue = sParaValue + "," + oFld.Key;
					break;
				}
			}
			
			if(oParaDictionary.exists("Code")){
				String[] vValue = StringUtil.splitHasNVL(oParaDictionary.get("Code"), ",");
				// vValue must hold at least two entries.
				sParaValue = sParaValue + "," + vValue[0] + "," + vValue[1];
			}else{//没有这2个参数时传空值
				sParaValue = sParaValue + "," + "" + "," + "";
			}
			
			Integer sArrangement = 0;
			if (oParaDictionary.exists("SumArrangement")) {
				// A non-numeric SumArrangement throws NumberFormatException.
				sArrangement = Integer.parseInt(oParaDictionary.get("SumArrangement"));
				sParaValue = sParaValue + "," + sArrangement;
			} else {
				sParaValue = sParaValue + ",0";
			}
			
			if (oParaDictionary.exists("OnlyShowSum")) {
				sParaValue = sParaValue + "," + oParaDictionary.get("OnlyShowSum"); 
			} else {
				sParaValue = sParaValue + ",1";
			}

			// With arrangement 0 the built sParaValue is discarded. Example of a built value:
			// "Item,ItemCode,A,B,2,1".
			if (sArrangement == 0) {
				pLoadRptObject(context, oBillData, nGrid, nCurPage, nPageCount, bAllData);
				return;
			} else {
				pLoadRptData(context, oSrcData, sParaValue);
			}
		}else{
			pLoadRptObject(context, oBillData, nGrid, nCurPage, nPageCount, bAllData);
			return;
		}
	}
	
	private static void pLoadRptObject(MBillContext context, BillDocument oBillData) throws Throwable {
		// Defaults: grid 0, page 1, page count 0, all data. These differ from pLoadReport's
		// defaults of -1 and 0.
		pLoadRptObject(context, oBillData, 0, 1, 0, true);
	}
}
