/*
 * Helpers for the data-mapping UI that work out how much of a source bill's focus value (a numeric
 * field) has already been pushed through a mapping relation, and how much is left.
 * hasMapBillRemain, hasFocusValueRemain and getPushedFocusValue add up the focus values of the
 * non-root map items whose relation key matches. The getMultiPushInfo and getRstPushInfo overloads
 * build a "relationKey:id,id;relationKey:id" string from the selected grid rows or from a row set,
 * and MapDataLoader uses it to load the map data that gets merged in. The resetTgtViewStatus
 * overloads refresh a target viewer after new map data arrives, and genViewerByMapData runs a
 * MapTransfer between two viewers.
 */
package com.vellelia.myerp.datamap.ui;

import com.vellelia.myerp.billmeta.BillDocument;
import com.vellelia.myerp.billmeta.BillMetaLinkedTable;
import com.vellelia.myerp.billmeta.EBillTableType;
import com.vellelia.myerp.billui.BillUIHelp;
import com.vellelia.myerp.billui.BillViewer;
import com.vellelia.myerp.billui.GridAndRows;
import com.vellelia.myerp.common.StringUtil;
import com.vellelia.myerp.common.datatype.BKBookmark;
import com.vellelia.myerp.common.datatype.VarUtil;
import com.vellelia.myerp.common.datatype.VariantConvertor;
import com.vellelia.myerp.common.rowset.BKRowSet;
import com.vellelia.myerp.core.App;
import com.vellelia.myerp.datamap.common.DataMapPrimaryInfo;
import com.vellelia.myerp.datamap.common.MapDataLoader;
import com.vellelia.myerp.datamap.common.MultiMapInfo;
import com.vellelia.myerp.datamap.maptree.MapData;
import com.vellelia.myerp.datamap.maptree.MapItem;
import com.vellelia.myerp.datamap.meta.MapMetaLinkedRelation;
import com.vellelia.myerp.datamap.trans.base.MapTransfer;
import com.vellelia.myerp.datamap.trans.base.impl.IMapTargetTableReceiver;
import com.vellelia.myerp.datamap.trans.viewer.source.MapSourceBillViewerProvider;
import com.vellelia.myerp.datamap.trans.viewer.target.MapTargetBillViewerReceiver;
import com.vellelia.myerp.dev.ui.IViewer;
import com.vellelia.myerp.dev.ui.Viewer;
import com.vellelia.myerp.exception.BKError;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class MapUIHelper {

	/**
	 * Walks every row of the relation's source primary table and returns true as soon as one row
	 * still has something to push. It returns true when the relation has no push primary info or
	 * no primary source table index.
	 */
	public static boolean hasMapBillRemain(BillViewer ui, String sRelationKey) throws Throwable {
		BillDocument doc = ui.getBillDoc();
		MapData mapData = doc.getMapData();
		MapMetaLinkedRelation mapMetaRelation = BillUIHelp.getMetaRelation(sRelationKey);
		DataMapPrimaryInfo primaryInfo = mapMetaRelation.getPushPrimaryInfo();
		if (primaryInfo == null) {
			return true;
		}
		int srcPrimaryTableIndex = primaryInfo.getPrimarySrcTableIndex();
		if (srcPrimaryTableIndex == -1) {
			return true;
		}
		BKRowSet rstNeedData = doc.getRst(srcPrimaryTableIndex);

		// The row set status is saved before bkFirst/bkNext move through the rows and is set back
		// on every exit path.
		String sStatus = rstNeedData.getRowSetStatus();
		rstNeedData.bkFirst();
		for (int n = 0; n < rstNeedData.bkSize(); n++) {
			int srcID;
			// The row's ID comes from BillDtlID when the source primary table has that field, and
			// from BillID otherwise; map items are looked up by this ID.
			if (doc.getMetaTable().hasBillDtlIDField(srcPrimaryTableIndex)) {
				srcID = rstNeedData.bkGetInt("BillDtlID");
			} else {
				srcID = rstNeedData.bkGetInt("BillID");
			}
			BigDecimal ret = BigDecimal.ZERO;
			ArrayList<MapItem> listMapItem = mapData.getMapItemsBySrcID(srcID);
			// primary without focus field: remaining only if nothing is mapped yet
			if (primaryInfo.hasPrimary() && !primaryInfo.hasFocus()) {
				if (listMapItem == null) {
					rstNeedData.setRowSetStatus(sStatus);
					return true;
				}
				// The row must be advanced before continue, or the next pass would read the same
				// row again.
				rstNeedData.bkNext();
				continue;
			}
			// Only non-root items of this relation add to the pushed total, compared
			// case-insensitively, so pushes made under other relations from the same source ID are
			// not counted.
			if (listMapItem != null) {
				for (MapItem item : listMapItem) {
					if (false == item.isRoot() && sRelationKey.equalsIgnoreCase(item.getRelationKey())) {
						ret = ret.add(item.getFocusValue());
					}
				}
			}
			// get src focus
			String srcFocusFieldKey = primaryInfo.getSrcFocusFieldKey();
			BigDecimal v = VariantConvertor.toBigDecimal(doc.GetFieldValueByKey(srcFocusFieldKey));
			// The check is strictly greater than zero. For example, focus 100 with pushed items 30
			// and 50 gives 20 left, so the result is true; items of 60 and 40 leave 0, so the scan
			// moves on.
			if (v.subtract(ret).compareTo(BigDecimal.ZERO) > 0) {
				rstNeedData.setRowSetStatus(sStatus);
				return true;
			}
			rstNeedData.bkNext();
		}
		rstNeedData.setRowSetStatus(sStatus);
		return false;
	}
	
	/**
	 * Works like hasMapBillRemain, but checks only the current row of the source primary table and
	 * leaves the cursor where it is.
	 */
	public static boolean hasFocusValueRemain(BillViewer ui, String sRelationKey) throws Throwable {
		BillDocument doc = ui.getBillDoc();
		MapData mapData = doc.getMapData();
		MapMetaLinkedRelation mapMetaRelation = BillUIHelp.getMetaRelation(sRelationKey);
		DataMapPrimaryInfo primaryInfo = mapMetaRelation.getPushPrimaryInfo();
		if (primaryInfo == null) {
			return true;
		}
		int srcPrimaryTableIndex = primaryInfo.getPrimarySrcTableIndex();
		if (srcPrimaryTableIndex == -1) {
			return true;
		}
		
		int srcID;
		if (doc.getMetaTable().hasBillDtlIDField(srcPrimaryTableIndex)) {
			srcID = doc.getRst(srcPrimaryTableIndex).bkGetInt("BillDtlID");
		} else {
			srcID = doc.getRst(srcPrimaryTableIndex).bkGetInt("BillID");
		}
		BigDecimal ret = BigDecimal.ZERO;
		ArrayList<MapItem> listMapItem = mapData.getMapItemsBySrcID(srcID);
		// primary without focus field: remaining only if nothing is mapped yet
		if (primaryInfo.hasPrimary() && !primaryInfo.hasFocus()) {
			// When there is a primary but no focus field, any existing map item counts as fully
			// pushed.
			return listMapItem == null;
		}
		if (listMapItem != null) {
			for (MapItem item : listMapItem) {
				if (false == item.isRoot() && sRelationKey.equalsIgnoreCase(item.getRelationKey())) {
					ret = ret.add(item.getFocusValue());
				}
			}
		}
		// get src focus
		String srcFocusFieldKey = primaryInfo.getSrcFocusFieldKey();
		BigDecimal v = VariantConvertor.toBigDecimal(doc.GetFieldValueByKey(srcFocusFieldKey));
		return v.subtract(ret).compareTo(BigDecimal.ZERO) > 0;
	}

	/**
	 * Returns the total focus value already pushed from the current source row under the given
	 * relation, or zero when the relation has no primary source table.
	 */
	public static BigDecimal getPushedFocusValue(BillViewer ui, String sRelationKey) throws Throwable {
		BillDocument doc = ui.getBillDoc();
		MapData mapData = doc.getMapData();
		MapMetaLinkedRelation mapMetaRelation = BillUIHelp.getMetaRelation(sRelationKey);
		DataMapPrimaryInfo primaryInfo = mapMetaRelation.getPushPrimaryInfo();
		if (primaryInfo == null) {
			return BigDecimal.ZERO;
		}

		int srcPrimaryTableIndex = primaryInfo.getPrimarySrcTableIndex();
		if (srcPrimaryTableIndex == -1) {
			return BigDecimal.ZERO;
		}
		MapData otherMapData = null;
		// Outside workflow mapping, map data for the selected rows (non-bill tables) or for the
		// whole bill is loaded and merged into the document's map data before totalling. The
		// selected-row case fails with BKError when nothing is selected.
		if (!ui.isWFMapping()) {
			if (doc.getMetaTable().TableType != EBillTableType.ebttBill) {
				String sIDs = getMultiPushInfo(ui, mapMetaRelation);
				if (sIDs == null || sIDs.length() == 0) {
					throw new BKError(12345, "", App.t("无可以做映射的数据"));
				}
				otherMapData = MapDataLoader.getMapData(ui.getBillDoc(), sIDs, true, false);
			} else {
				otherMapData = MapDataLoader.getMapData(ui.getBillDoc(), true, false);
			}
			MapData.mergeMapData(mapData, otherMapData);
		}
		// The source ID is read from the viewer's current row through the source primary field,
		// not from the primary table's BillID/BillDtlID as in the remain checks.
		int srcID = VarUtil.toInt(ui.getValue(primaryInfo.getSrcPrimaryFieldKey()));
		// When the meta table has the relation field, its value on the current row replaces the
		// sRelationKey argument in the matching below.
		if (ui.getMetaTable().MetaFields.exists(mapMetaRelation.RelationFieldKey)) {
			sRelationKey = VarUtil.toString(ui.getValue(mapMetaRelation.RelationFieldKey));
		}		
		BigDecimal ret = BigDecimal.ZERO;
		ArrayList<MapItem> listMapItem = mapData.getMapItemsBySrcID(srcID);

		if (listMapItem != null) {
			for (MapItem item : listMapItem) {
				if (false == item.isRoot() && sRelationKey.equalsIgnoreCase(item.getRelationKey())) {
					ret = ret.add(item.getFocusValue());
				}
			}
		}

		return ret;
	}

	/**
	 * Returns the source focus value for the current bill. A map source bill reads it from its own
	 * field, and a target bill takes it from the map item stored under its target primary ID.
	 * Otherwise it returns zero.
	 */
	public static BigDecimal getSourceFocusValue(BillViewer ui, String sRelationKey) throws Throwable {
		BillDocument doc = ui.getBillDoc();
		MapData mapData = doc.getMapData();
		// An empty MapData is created and attached first, so the merge below and the lookup at the
		// end always have an object to work on.
		if (mapData == null) {
			mapData = new MapData();
			doc.setMapData(mapData);
		}
		MapData otherMapData = null;
		MapMetaLinkedRelation mapMetaRelation = BillUIHelp.getMetaRelation(sRelationKey);
		DataMapPrimaryInfo primaryInfo = mapMetaRelation.getPushPrimaryInfo();
		// With no push primary info or no focus field there is nothing to report, so the result is
		// zero before any map data is loaded.
		if (primaryInfo == null || !primaryInfo.hasFocus()) {
			return BigDecimal.ZERO;
		}
		int srcPrimaryTableIndex = primaryInfo.getPrimarySrcTableIndex();
		if (srcPrimaryTableIndex == -1) {
			return BigDecimal.ZERO;
		}
		if (!ui.isWFMapping()) {
			if (doc.getMetaTable().TableType != EBillTableType.ebttBill) {
				String sIDs = getMultiPushInfo(ui, mapMetaRelation);
				if (sIDs == null || sIDs.length() == 0) {
					throw new BKError(12345, "", App.t("无可以做映射的数据"));
				}
				otherMapData = MapDataLoader.getMapData(doc, sIDs, false, false);
			} else {
				otherMapData = MapDataLoader.getMapData(doc, true, false);
			}
			MapData.mergeMapData(mapData, otherMapData);
		}
		// map source bill
		if (doc.isMapSourceBill(mapMetaRelation)) {
			return VarUtil.toBigDecimal(doc.GetFieldValueByKey(primaryInfo.getSrcFocusFieldKey()));
		}
		// In this branch the document is treated as a target, so its own target primary field
		// gives the key into the merged map data.
		int tgtID = VarUtil.toInt(doc.GetFieldValueByKey(primaryInfo.getTgtPrimaryFieldKey()));
		if (mapData.containsPriamryID(tgtID)) {
			return mapData.getMapItem(tgtID).getSrcFocusValue();
		} else {
			return BigDecimal.ZERO;
		}
	}

	/**
	 * Collects the selected rows of the active grid into a relation-key-to-ID-list string. It
	 * returns null when no grid is active and an empty string when no row is selected.
	 */
	public static String getMultiPushInfo(BillViewer oViewer, String relationFieldKey, String srcPrimaryFieldKey, String defaultRelationKey)
			throws Throwable {
		// A negative active grid index means there is nothing to read the selection from.
		if (oViewer.getActiveGrid() < 0) {
			return null;
		}
		int lActiveGrid = oViewer.getActiveGrid();
		ArrayList<BKBookmark> avBkmk = new ArrayList<BKBookmark>();
		ArrayList<Integer> aSelRow = new ArrayList<Integer>();
		oViewer.getSelectedDtl(avBkmk, lActiveGrid, "", true, aSelRow);

		HashMap<String, String> mapItems = new HashMap<String, String>();
		String relationKey = null;

		// setActiveRow is needed so that getValue reads each selected row. The original active row
		// is saved here and restored after the loop.
		int oldActiveRow = oViewer.getActiveRow();
		for (int i = 0; i < aSelRow.size(); i++) {
			oViewer.setActiveRow(aSelRow.get(i));
			if (relationFieldKey.length() == 0) {
				relationKey = defaultRelationKey;
			} else {
				relationKey = VarUtil.toString(oViewer.getValue(relationFieldKey));
			}
			String srcID = VarUtil.toString(oViewer.getValue(srcPrimaryFieldKey));
			// Rows with the same relation key are joined with commas. For example, rows (A,1),
			// (A,2), (B,5) give A→"1,2" and B→"5".
			if (!mapItems.containsKey(relationKey)) {
				mapItems.put(relationKey, srcID);
			} else {
				mapItems.put(relationKey, mapItems.get(relationKey) + "," + srcID);
			}
		}
		oViewer.setActiveRow(oldActiveRow);
		String sResult = "";
		// HashMap iteration order is unspecified, so the order of relation groups in the result is
		// not fixed. Each group is written with a leading ';', giving ";A:1,2;B:5" before mid is
		// applied.
		for (Map.Entry<String, String> entry : mapItems.entrySet()) {
			sResult += ";" + entry.getKey() + ":" + entry.getValue();
		}
		// mid is applied only when at least one group was written, so an empty selection yields
		// "".
		if (sResult.length() > 0) {
			sResult = StringUtil.mid(sResult, 1);
		}
		return sResult;
	}
	
	/**
	 * rstNeedData已选择的行或筛选后的数据集
	 */
	public static String getRstPushInfo(BKRowSet rstNeedData, String relationFieldKey, String srcPrimaryFieldKey, String defaultRelationKey)
			throws Throwable {
		// Same grouping as the viewer overload, but it walks every row of rstNeedData from
		// before-first to the end and reads the values straight from the row set.
		String relationKey = null;
		HashMap<String, String> mapItems = new HashMap<String, String>();
		
		rstNeedData.bkBeforeFirst();
		while (rstNeedData.bkNext()) {
			if (relationFieldKey.length() == 0) {
				relationKey = defaultRelationKey;
			} else {
				relationKey = rstNeedData.bkGetString(relationFieldKey);
			}
			// The ID is read as an int and then turned into text, so the ID lists hold its decimal
			// form.
			int srcID = rstNeedData.bkGetInt(srcPrimaryFieldKey);
			if (!mapItems.containsKey(relationKey)) {
				mapItems.put(relationKey, srcID + "");
			} else {
				mapItems.put(relationKey, mapItems.get(relationKey) + "," + srcID);
			}
		}
		String sResult = "";
		for (Map.Entry<String, String> entry : mapItems.entrySet()) {
			sResult += ";" + entry.getKey() + ":" + entry.getValue();
		}
		if (sResult.length() > 0) {
			sResult = StringUtil.mid(sResult, 1);
		}
		return sResult;
	}

	/**
	 * Chooses the grouping fields for the active grid's selection and returns null when the
	 * relation has no primary push info.
	 */
	public static String getMultiPushInfo(BillViewer oViewer, MapMetaLinkedRelation mapRelation) throws Throwable {
		BillDocument doc = oViewer.getBillDoc();
		if (mapRelation.getPushPrimaryInfo() == null || !mapRelation.getPushPrimaryInfo().hasPrimary()) {
			return null;
		}
		// Bill tables, or any relation with a relation field, group by that field's value on each
		// row, so the field must exist on the viewer's meta table.
		if (doc.getMetaTable().TableType == EBillTableType.ebttBill || mapRelation.RelationFieldKey.trim().length() != 0) {
			BillMetaLinkedTable oMetaTable = oViewer.getMetaTable();
			String relationFieldKey = mapRelation.RelationFieldKey;
			if (!oMetaTable.MetaFields.exists(relationFieldKey)) {
				throw new BKError(12345, "", App.t(oMetaTable.Key + "上字段" + relationFieldKey + "不存在,但在映射关系"
						+ mapRelation.getKey() + "中有引用"));
			}
			DataMapPrimaryInfo primaryInfo = mapRelation.getPushPrimaryInfo();
			String srcPrimaryFieldKey = primaryInfo.getSrcPrimaryFieldKey();
			return getMultiPushInfo(oViewer, relationFieldKey, srcPrimaryFieldKey, "");
		} else {
			// Without a relation field on a non-bill table, every row is grouped under the
			// relation's own key.
			return getMultiPushInfo(oViewer, "", mapRelation.getPushPrimaryInfo().getSrcPrimaryFieldKey(), mapRelation.getKey());
		}
	}
	
	/**
	 * Row set version: a blank relation field groups all rows under the relation key; otherwise
	 * the row set must contain that column or BKError is thrown.
	 */
	public static String getMultiPushInfo(BKRowSet rstNeedData, MapMetaLinkedRelation mapRelation) throws Throwable {
		if (mapRelation.getPushPrimaryInfo() == null || !mapRelation.getPushPrimaryInfo().hasPrimary()) {
			return null;
		}
		// 映射关系关联字段
		String sRelationFieldKey = mapRelation.RelationFieldKey;
		if (StringUtil.isBlankOrNull(sRelationFieldKey)) {
			return getRstPushInfo(rstNeedData, "", mapRelation.getPushPrimaryInfo().getSrcPrimaryFieldKey(), mapRelation.getKey());
		} else { 
			if (rstNeedData.existColumn(sRelationFieldKey)) {
				DataMapPrimaryInfo primaryInfo = mapRelation.getPushPrimaryInfo();
				String srcPrimaryFieldKey = primaryInfo.getSrcPrimaryFieldKey();
				return getRstPushInfo(rstNeedData, sRelationFieldKey, srcPrimaryFieldKey, mapRelation.getKey());
			} else {
				throw new BKError(12345, "", "字段" + sRelationFieldKey + "不存在,但在映射关系" + mapRelation.getKey() + "中有引用");
			}
		}
	}

	/**
	 * 对于一个视图展现部分，映射内容更新后页面状态的重置
	 */
	public static void resetTgtViewStatus(BillViewer tgtViewer, MapData mapRelationData, MapMetaLinkedRelation relation) throws Throwable {
		// The relation's map data is merged into the target document's existing map data, or used
		// as-is when the document has none. A UI status refresh then runs so the controls reflect
		// the new mapping.
		if (relation.getPushPrimaryInfo() != null && relation.getPushPrimaryInfo().hasPrimary()) {
			MapData mapData = tgtViewer.getBillDoc().getMapData();
			if (mapData == null) {
				mapData = mapRelationData;
			} else {
				MapData.mergeMapData(mapData, mapRelationData);
			}
			tgtViewer.getBillDoc().setMapData(mapData);
			tgtViewer.setWillSetUIStatus();
			tgtViewer.getBillUIForm().doWillSetUIStatus();
		}
		// 可能是简单映射也可能是复杂映射，都做如下处理
		resetTgtGrid(tgtViewer);
	}

	/**
	 * 对于一个视图展现部分，映射内容更新后页面状态的重置
	 */
	public static void resetTgtViewStatus(BillViewer tgtViewer, MapMetaLinkedRelation relation) throws Throwable {
		// Same as the overload above, but no map data is merged, which suits callers that have
		// already updated the document's map data.
		if (relation.getPushPrimaryInfo() != null && relation.getPushPrimaryInfo().hasPrimary()) {
			tgtViewer.setWillSetUIStatus();
			tgtViewer.getBillUIForm().doWillSetUIStatus();
		}
		resetTgtGrid(tgtViewer);
	}

	/**
	 * Goes through every grid of the target viewer; grids with a non-empty filter are refreshed
	 * and get a new blank row. The active grid and rows are restored at the end.
	 */
	private static void resetTgtGrid(BillViewer tgtViewer) throws Throwable {
		GridAndRows oldGridAndRow = tgtViewer.getActiveGridAndRows();
		int gridCount = tgtViewer.getGridCount();
		for (int n = 0; n < gridCount; n++) {
			String gridFilter = tgtViewer.GetGridFilter(n);
			tgtViewer.setActiveGrid(n);

			// Grids without a filter are made active during the loop but are not changed.
			if (gridFilter != null && gridFilter.length() != 0) {
				tgtViewer.getBillUIForm().gridRefresh(true, false);
				tgtViewer.getBillUIForm().addNewRow(n, -1);
				int activeRow = tgtViewer.getActiveRow();
				// 由于新增是新增在后面的，而且这里其实是可能定位到另一行，所以这里需要触发一下值改变事件
				tgtViewer.fireActiveRowChanged(n, activeRow);
			}
		}
		// Restoring here undoes the setActiveGrid calls made in the loop.
		tgtViewer.restoreActiveGridAndRows(oldGridAndRow);
	}

	/**
	 * Both views must be Viewer instances, or the casts throw ClassCastException.
	 */
	public static IViewer genViewerByMapData(IViewer srcView, String relationKey, IViewer tgtView) throws Throwable {
		BillViewer srcViewer = ((Viewer) srcView).getBillViewer();
		MapSourceBillViewerProvider srcProvider = new MapSourceBillViewerProvider(srcViewer);
		MapTargetBillViewerReceiver tgtProvider = null;
		BillViewer tgtViewer = null;
		// The target receiver is created only when a target view with a bill viewer is given;
		// otherwise a null receiver is passed to MapTransfer.
		if (tgtView != null && (((Viewer) tgtView).getBillViewer()) != null) {
			tgtViewer = ((Viewer) tgtView).getBillViewer();
			tgtProvider = new MapTargetBillViewerReceiver(tgtViewer);
		}
		MultiMapInfo multiMapInfo = new MultiMapInfo(relationKey);
		MapTransfer transfer = new MapTransfer(srcProvider, tgtProvider, multiMapInfo);
		IMapTargetTableReceiver receiver = transfer.trans();
		// The result comes from the receiver returned by trans, which can differ from tgtView, so
		// it is cast and wrapped in a new Viewer.
		tgtViewer = (BillViewer) receiver.getDataSupportor();
		return new Viewer(tgtViewer);
	}

}
