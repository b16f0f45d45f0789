package com.vellelia.myerp.mid.BillMidLib;
import com.vellelia.myerp.billmeta.BillDocument;
import com.vellelia.myerp.billmeta.BillMetaField;
import com.vellelia.myerp.billmeta.BillMetaFieldCollection;
import com.vellelia.myerp.billmeta.BillMetaLinkedTable;
import com.vellelia.myerp.billmeta.BillNormal;
import com.vellelia.myerp.common.DebugUtil;
import com.vellelia.myerp.common.StringUtil;
import com.vellelia.myerp.common.datatype.BKBookmark;
import com.vellelia.myerp.common.datatype.VarUtil;
import com.vellelia.myerp.common.rowset.BKRowSet;
import com.vellelia.myerp.datamap.common.DataMapPrimaryInfo;
import com.vellelia.myerp.datamap.maptree.MapData;
import com.vellelia.myerp.datamap.maptree.MapItem;
import com.vellelia.myerp.datamap.meta.MapMetaLinkedRelation;
import com.vellelia.myerp.datamap.mid.data.MapDataManager;
import com.vellelia.myerp.db.DBCommands;
import com.vellelia.myerp.db.DBManager;
import com.vellelia.myerp.db.DBUtil;
import com.vellelia.myerp.exception.BKError;
import com.vellelia.myerp.exception.BKException;
import com.vellelia.myerp.mid.IMidSubOperation;
import com.vellelia.myerp.workflow.engine.util.DataMapCenter;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.Vector;

public class MBillDoc implements IMidSubOperation {

	public static void deleteMultiBill(MBillContext context, BillDocument oSrcData) throws Throwable {

		BillMetaLinkedTable oMetaBill = oSrcData.getMetaTable();
	   
		// With version numbers as the lock, every row is only deleted in memory and the bill goes
		// through saveBillDoc, so the save itself writes the deletions; the direct SQL delete
		// below is not used on this path.
		if(oMetaBill.getParentMetaData().UseVersionNumberAsLockNum){// 以版本号作锁时，删除所有行后走单据保存
			
			for (Integer tblIdx = 1; tblIdx <= oMetaBill.GetTableCount(); tblIdx++) 
			{
				if (oMetaBill.PropItems.Item(tblIdx).ForUpdateDB && oMetaBill.getTableName(tblIdx).length() > 0) {
					
					BKRowSet rstData = oSrcData.getRst(tblIdx);
	
					// Before-first and after-last together means an empty rowset, so there is
					// nothing to delete.
					if (rstData.bkIsBeforeFirst() && rstData.bkIsAfterLast()) {
						continue;
					}
					rstData.bkBeforeFirst();
					while (rstData.bkNext()) {
						rstData.bkDeleteRow();
					}
				}
			}
			saveBillDoc(context,oSrcData,null);
			
			oSrcData.ToUpdateStatus = true;
			return;
		}
		
		
		
		DBManager dbm = context.getDBM();
		BillDocument oBillData = oSrcData;

		BillMetaField oBillIDFld = oMetaBill.getBillIDField();
		if (oBillIDFld == null)
			throw new BKError(12345, "", "不存在BILLID类型的字段，配置不对");

		// 先保存锁，删除完立即save掉。数据一删除，锁就没有了
		BillLockNumber.pSaveLockNumMap(context, oBillData);

		for (Integer tblIdx = 1; tblIdx <= oMetaBill.GetTableCount(); tblIdx++) {
			if (oMetaBill.PropItems.Item(tblIdx).ForUpdateDB && oMetaBill.getTableName(tblIdx).length() > 0) {
				BKRowSet rstData = oSrcData.getRst(tblIdx);

				String sBillID = "";
				if (rstData.bkIsBeforeFirst() && rstData.bkIsAfterLast()) {
					// 没有数据时不处理
				} else {
					rstData.bkBeforeFirst();
					// Each row appends ",id", so rows with IDs 12 and 15 give ",12,15".
					while (rstData.bkNext()) {
						// 取出要删除的BillID
						sBillID = sBillID + "," + rstData.bkGetInt(oBillIDFld.DBColumnName);

						// 删除这条记录
						rstData.bkDeleteRow();
					}
				}

				// 根据BillID批量删除
				if (sBillID.length() > 0) {
					sBillID = StringUtil.mid(sBillID, 1);
					String sSQL = "delete from " + oMetaBill.getTableName(tblIdx) + " where " + oBillIDFld.DBColumnName
							+ " in (" + sBillID + ")";

					// This runs one delete per table covering all bill IDs read from that table's
					// rows.
					dbm.executeUpdate(sSQL);
				}
			}
		}

		oSrcData.ToUpdateStatus = true;
	}
	
 
	/**
	 * 
	 * 获取单据权限的筛选字段
	 * 
	 * @param context
	 * @param oTable
	 * @param lTblIdx
	 * @return
	 * @throws Throwable
	 */
	private static String pLoadData_BillRightsFilter(MBillContext context, BillMetaLinkedTable oTable, Integer lTblIdx) throws Throwable
	{
		String sBillRightsFilter = oTable.PropItems.Item(lTblIdx).getBillRightsFilter();
		if (sBillRightsFilter == null)
			sBillRightsFilter = "";

		// The first character of a formula is dropped, and only the rest is evaluated.
		if (sBillRightsFilter.length() > 0 && BillNormal.IsFormula(sBillRightsFilter)) 
		{
			// 计算表达式
			MBillFormula exp = context.getMidExp();

			sBillRightsFilter = (String) exp.evaluate(sBillRightsFilter.substring(1),"计算表的BillRightsFilter公式" + sBillRightsFilter); 
		}
		
		return sBillRightsFilter;
	}
	
	
 

	/**
	 * 获取WhereClause
	 * 
	 * @param context
	 * @param oTable
	 * @param lTblIdx
	 * @return
	 * @throws Throwable
	 */
	public static String pLoadData_GetWhereClause(MBillContext context, BillMetaLinkedTable oTable,
			Integer lTblIdx) throws Throwable 
	{
		String sWhereClause = oTable.PropItems.Item(lTblIdx).getWhereClause();
		if (sWhereClause == null)
			sWhereClause = "";

		if (sWhereClause.length() > 0 && BillNormal.IsFormula(sWhereClause)) 
		{
			// 计算表达式
			MBillFormula exp = context.getMidExp();

			sWhereClause = (String) exp.evaluate(sWhereClause.substring(1), "计算表的Whereclause公式"
							+ sWhereClause);
			if (!DBUtil.isSafe(sWhereClause)) { // 防SQL注入
				throw new BKException("WhereClause语句不合法");
			}
		}
		
		return sWhereClause;
	}
	
	
 
	/**
	 * 获取数据SQL的排序部分
	 * 
	 * @param oTable
	 * @param eDBLocation
	 * @return
	 */
	static String pLoadData_GetSort(BillMetaLinkedTable oTable,Integer eDBLocation) 
	{
		//得到排序值
		return BillNormal.getTabelSort(oTable, eDBLocation);
	}
	
	
 
 
	
 
	/**
	 * 数据字典的自动获取
	 * 
	 * @param context
	 * @param rst
	 * @param oDicFlds
	 * @param oMetaFields
	 * @throws Throwable
	 */
	public static void pFillDicData(MBillContext context, BKRowSet rst,
			BillMetaFieldCollection oDicFlds, BillMetaFieldCollection oMetaFields) throws Throwable 
	{
		if (rst == null) {
			return;
		}
		if (rst.bkSize() == 0) {
			return;
		}

		DBManager dbm = context.getDBM();
		
		// The fields are copied so entries can be removed while grouping without touching
		// oDicFlds.
		BillMetaFieldCollection oTmpFlds = new BillMetaFieldCollection();
		for (BillMetaField oFld : oDicFlds.values()) {
			oTmpFlds.Add(oFld);
		}

		// Each pass takes the first remaining field, collects every field sharing its item field
		// key, and removes them all. The dictionary is read once per key, and the loop always ends
		// because each pass removes at least that first field.
		while (oTmpFlds.Count() != 0) 
		{
			CDataCache oDataCache = null;

			BillMetaField oFld = oTmpFlds.Item(0);

			String sIFKey = oFld.getItemFieldKey();

			String sTable = oMetaFields.Item(sIFKey).Key;
			String sDicID = oMetaFields.Item(sIFKey).DBColumnName;

			String sFlds = "";
			BillMetaFieldCollection oDelFlds = new BillMetaFieldCollection();
			for (BillMetaField oFld1 : oTmpFlds.values()) {
				if (oFld1.getItemFieldKey().equalsIgnoreCase(sIFKey)) {
					sFlds += oFld1.getItemPropKey() + ",";
					oDelFlds.Add(oFld1);
				}
			}
			for (BillMetaField oFld1 : oDelFlds.values()) {
				oTmpFlds.Remove(oFld1.Key);
			}

			if (sFlds.length() > 0) {
				sFlds = StringUtil.left(sFlds, sFlds.length() - 1);
			}

			String[] asFlds = StringUtil.splitHasNVL(sFlds, ",");
			
			BKRowSet rstDic =CDataCache.getData(context, oMetaFields.Item(sIFKey).getItemKey(), "");

			// The group's fields were already removed, so an empty dictionary just leaves them
			// unfilled.
			if (rstDic.bkSize() == 0) {
				continue;
			}
			
			rstDic.bkFirst();
			// The first dictionary row's bookmark is the start position for every search.
			BKBookmark vBkmk = rstDic.getBookMark();

			rst.bkBeforeFirst();
			Integer lID = 0;
			while (rst.bkNext()) {
				Integer v = rst.bkGetInt(sDicID);
				// Null and non-positive IDs are treated as no reference.
				if (v == null || v < 1) {
					continue;
				}

				// The search is repeated only when the ID differs from the last one found. lID
				// starts at 0, which forces the first search.
				if (lID != v || lID == 0) {
					rstDic.bkFind("ID="+v, null, null, vBkmk.getI());
				}
				if (rstDic.bkIsAfterLast()) {
					continue;
				}
				// lID changes only after a successful find, so a missing ID does not replace the
				// cached position.
				lID = v;
				for (Integer fldIdx = 0; fldIdx < asFlds.length; fldIdx++) 
				{
					// Values come from the cached dictionary when it has the column. Otherwise the
					// physical table is queried once per row and field. The target column name is
					// sTable followed by the field name.
					if(rstDic.existColumn(asFlds[fldIdx]))
					{
						rst.bkUpdateObject(sTable + asFlds[fldIdx],rstDic.bkGetObject(asFlds[fldIdx]));
						DebugUtil.debug(rst.rowUpdated());
					}else
					{
						String sSQL = "select " + asFlds[fldIdx] + " from " + ItemUtil.getPhysicalName(context, oMetaFields.Item(sIFKey).getItemKey(), null) + " where ID=" + v;
						BKRowSet rstDicGet = dbm.getResultSet(sSQL);
						rst.bkUpdateObject(sTable + asFlds[fldIdx],rstDicGet.bkGetObject(asFlds[fldIdx]));
					}
					 
				}
			}
		}
	}

 

	/**
	 * 加载时进行权限检查
	 * 
	 * @param dbm
	 * @param rstCheck
	 * @param sSQL
	 * @throws Throwable
	 */
	private static void pLoadData_CheckDBRights(DBManager dbm, BKRowSet rstCheck, String sSQL) throws Throwable 
	{
		BKRowSet rst = dbm.getResultSet(sSQL);

		// The rights SQL must return the same number of rows as the loaded data, and any
		// difference is refused. rst is closed on both paths.
		if (rst.bkSize() != rstCheck.bkSize()) {
			rst.close();
			throw new BKError(12345, "", "您没有权限查看此单据");
		}
		rst.close();
	}

	// 保存本单作为目标单的映射关系，并检查下推量
	private static void pSaveMapRelation(MBillContext context, BillDocument oData, String sPara) throws Throwable {

		// This bill is checked as a source first, before its mappings as a target are processed.
		checkMapSource(context, oData);
		

		DBManager dbm = context.getDBM();
		MapData mapRelation = oData.getMapData();
		String relationKey = null;
		
		MapItem mapItem = null;
		BillMetaField metaField =null;
		 
		BKRowSet rstNeedData = null;
		MapMetaLinkedRelation metaRelation = null;

		ArrayList<String> relationKeyList = new ArrayList<String>();

		// 找出本单作为目标单的关联关系
		if (mapRelation != null) {

			Set<Map.Entry<Integer, MapItem>> sets = mapRelation.entrySet();
			for (Map.Entry<Integer, MapItem> entry : sets) {
				mapItem = entry.getValue();
				
				relationKey = mapItem.getRelationKey();
				// Only non-root items whose target bill is this bill count. Keys are kept once
				// each, in order of first appearance.
				if (!mapItem.isRoot()&& mapItem.getTgtBillID()==oData.getBillID()) {
					if (!relationKeyList.contains(relationKey)) {
						relationKeyList.add(relationKey);
					}
				}
			
			}
		}

		BillDocument srcDoc = null;
		ArrayList<MapItem> srcItemList = null;
		BigDecimal maxPushValue = BigDecimal.ZERO;
		BigDecimal minPushValue = BigDecimal.ZERO;
		BigDecimal focusValue = BigDecimal.ZERO;

		int tgtID, srcID;
		// Source documents are cached by source bill ID, so each one is loaded once across all
		// relations.
		HashMap<Integer, BillDocument> mapDoc = new HashMap<Integer, BillDocument>();
		for (String v : relationKeyList) 
		{
			relationKey = v;
			DataMapPrimaryInfo pushInfo = null;
			BillMetaField srcIDFieldOnTgt = null, tgtPrimaryField = null, tgtFocusField = null;

			// 取关联关系元数据
			metaRelation = context.getMetaRelation(relationKey);
			if (metaRelation == null) {
				continue;
			}

			pushInfo = metaRelation.getPushPrimaryInfo();
			if (pushInfo == null) {
				continue;
			}
			String maxPushValueExp = metaRelation.MaxPushValue;
            String minPushValueExp=metaRelation.MinPushValue;
           
			tgtPrimaryField = pushInfo.getTgtPrimaryField();
			tgtFocusField = pushInfo.getTgtFocusField();
			
			rstNeedData = oData.getRst(pushInfo.getPrimaryTgtTableIndex());
            // The status is saved and deleted rows are shown so deleted target rows are visited
            // and flagged in the mapping. The status is restored after each relation.
            String sRstStatus=rstNeedData.getRowSetStatus();
            rstNeedData.bkSetShowDeleted(true);
			
			rstNeedData.bkFirst();
			maxPushValue = BigDecimal.ZERO;
			minPushValue = BigDecimal.ZERO;
			focusValue = BigDecimal.ZERO;

			for (int n = 0; n < rstNeedData.bkSize(); n++, rstNeedData.bkNext()) {
				// Rows with an empty rowset flag are skipped.
				if(!"".equals(rstNeedData.getRowSetFlag()))
				{
					tgtID = rstNeedData.bkGetInt(tgtPrimaryField.getDBColumnName());

					// 映射中没有该目标行时，按目标单上记录的源ID补建映射
					if (!mapRelation.containsPriamryID(tgtID)) {
						// srcIDFieldOnTgt：本张单据上存储的关联源id的字段
						if (pushInfo.getSrcIDOnTgtField() != null) {
							srcIDFieldOnTgt = pushInfo.getSrcIDOnTgtField();
							srcID = rstNeedData.bkGetInt(srcIDFieldOnTgt.getDBColumnName());
							// A missing mapping is rebuilt from the source ID stored on the target
							// row, using every item of that source that has a source bill.
							if (srcID > 0) {
								srcItemList = mapRelation.getMapItemsBySrcID(srcID);
								if (srcItemList == null) {
									continue;
								}
								for (MapItem item : srcItemList) {
									if (item.getSrcBillID() > 0) {
										mapRelation.addMapItem(srcID, tgtID, item.getSrcBillID(), oData.getBillID(), item.getRelationKey(), item.getNodeType());
									}
								}
							}
						}
					}
					if (mapRelation.containsPriamryID(tgtID)) {
						mapItem = mapRelation.getMapItem(tgtID);
						mapItem.setFocusValue(BigDecimal.ZERO);
						// 当前主数据值
						mapRelation.setCurPrimaryID(mapItem.getTgtID());

						// 关系不同时跳过继续
						if (!mapItem.getRelationKey().equalsIgnoreCase(relationKey)) {
							continue;
						}

						if (!rstNeedData.isDelete()) {
							if (tgtFocusField != null) {
								focusValue =   VarUtil.toBigDecimal(rstNeedData.bkGetObject(tgtFocusField.DBColumnName));
							}

							// 加载源单并检查下推量
							if (tgtFocusField != null) {
								if (!mapDoc.containsKey(mapItem.getSrcBillID())) {
									srcDoc = MapDataManager.getBillDoc(context, metaRelation.SrcBillKey, mapItem.getSrcBillID());
									srcDoc.setMapData(mapRelation);

									mapDoc.put(mapItem.getSrcBillID(), srcDoc);
								}

								// 按源主数据行ID过滤源单数据
								String strFldName = pushInfo.getSrcPrimaryColumnName();
								// The filter narrows the source rowset to this mapping's source
								// row, so the limit expressions see only that row.
								mapDoc.get(mapItem.getSrcBillID()).getRst(pushInfo.getPrimarySrcTableIndex())
										.setFilter(strFldName + "=" + mapItem.getSrcID());

								checkMapValue(context, mapDoc.get(mapItem.getSrcBillID()), focusValue, maxPushValueExp, minPushValueExp,
										metaRelation.AllowOver);
							}

							mapItem.setFocusValue(focusValue);
						} else {
							// 标记为删除
							mapItem.setFlagDeleted();
						}
					}
				}
			}
		    rstNeedData.setRowSetStatus(sRstStatus);
		}

		// Mapping SQL is built and run only after every relation has passed its push checks, so a
		// check error stops the save before any mapping row is written.
		DBCommands sSQLs=new DBCommands(dbm);
			MapDataManager.genSqlsByMapData(context, mapRelation,sSQLs);
			sSQLs.executeUpdate();
		// Only the first relation key is passed on.
		if (relationKeyList.size() > 0) {
			DataMapCenter.UpdateDataMapBillInfo(oData.getWorkItemID(), relationKeyList.get(0), oData.getMetaKey(), oData.getBillID(),
					oData.getIsNewBill());
		}

		MapDataManager.doBillFeedback(context, oData);
		
		if(mapRelation!=null)
		  mapRelation.updateBatch();
	}
	

	/**
	 * 源单检查: 本单作为源单时，检查有变动的行的下推量
	 * @param context
	 * @param oData
	 * @throws Throwable
	 */
	private static void checkMapSource(MBillContext context, BillDocument oData) throws Throwable {
		MapMetaLinkedRelation metaRelation = null;

		// New bills return at once, and no changed IDs are looked up.
		if (oData.getIsNewBill()) {
			return;
		}

		String sIDs = getChangeIDs(context, oData);
		if (sIDs.length() == 0) {
			return;
		}

		MapData mapData = oData.getMapData();
		if (mapData == null) {
			// A new MapData is attached to oData, so the later target-side pass works on the same
			// mapping that is loaded here.
			mapData = new MapData();
			oData.setMapData(mapData);
		}

		MapDataManager.loadMapDataByMultiRelationKey_Down(context, sIDs, mapData);

		// 先找出以本单为源单且有关注字段的映射行
		if (mapData != null) {

			MapItem mapItem = null;
			List<MapItem> listMapItems = new Vector<MapItem>();
			Set<Map.Entry<Integer, MapItem>> sets = mapData.entrySet();
			for (Map.Entry<Integer, MapItem> entry : sets) {
				mapItem = entry.getValue();
				// Items without a source row ID are ignored.
				if (mapItem.getSrcID() == 0) {
					continue;
				}

				String relationKey = mapItem.getRelationKey();
				metaRelation = context.getMetaRelation(relationKey);
				if (oData.getMetaKey().equalsIgnoreCase(metaRelation.SrcBillKey)) {
					DataMapPrimaryInfo info = metaRelation.getPushPrimaryInfo();
					if (info != null && info.hasFocus() && mapItem.getSrcBillID()==oData.getBillID()) {
						listMapItems.add(mapItem);
					}
				}
			}

			// 逐行检查源单关注字段值
			for (MapItem item : listMapItems) {

				DataMapPrimaryInfo info = metaRelation.getPushPrimaryInfo();
				BKRowSet rstNeedData = oData.getRst(info.getPrimarySrcTableIndex());
	            String sRstStatus=rstNeedData.getRowSetStatus();
                rstNeedData.setFilter(info.getSrcPrimaryColumnName() + "=" + item.getSrcID());
				// The check runs only when the filtered source row exists and was updated or
				// deleted.
				if (rstNeedData.bkSize() > 0 && (rstNeedData.rowUpdated() || rstNeedData.rowDeleted())) {
		
					checkSourceMapValue(context, oData, rstNeedData.bkGetBigDecimal(info.getSrcFocusColumnName()), info.getMaxPushValue(),info.getMapKey(),
							metaRelation.AllowOver);
				}
			    rstNeedData.setRowSetStatus(sRstStatus);
			}
		}
	}

	/**
	 * 下推情况检查，从tgtDoc到srcDoc
	 * @param ctx
	 * @param doc
	 * @param focusValue
	 * @param maxPushValueExp
	 * @param minPushValueExp
	 * @param overArrowExp
	 * @throws Throwable
	 */
	
	private static void checkMapValue(MBillContext ctx, BillDocument doc, BigDecimal focusValue, String maxPushValueExp, String minPushValueExp,String overArrowExp)
			throws Throwable {

		// 在源单上下文中计算表达式，结束时还原
		BillDocument oldDoc = ctx.getBillDoc();
		// Push expressions are evaluated against the source document. Every return and throw
		// restores oldDoc first, and any new exit must do the same.
		ctx.setBillDoc(doc);
		// When over-pushing is allowed, both limits are skipped.
		if(ctx.evaluateBoolean(overArrowExp,""))
		{//超量允许
			ctx.setBillDoc(oldDoc);
			return;

		}
		// A null or empty expression means no bound. Limits are exclusive of equality: with a
		// maximum of 100, a focus value of 100 passes and 120 fails.
		if (maxPushValueExp != null && maxPushValueExp.length() > 0) {
			BigDecimal maxPushValue = VarUtil.toBigDecimal(ctx.evaluate(maxPushValueExp, "计算最大下推量"));
			if (focusValue.compareTo( maxPushValue) > 0) {
				ctx.setBillDoc(oldDoc);
				throw new BKError(12345, "", "当前下推量:" + focusValue + ",超出最大下推量:" + maxPushValue);
			}
			
		}
		if (minPushValueExp != null && minPushValueExp.length() > 0) {
			BigDecimal minPushValue = VarUtil.toBigDecimal(ctx.evaluate(minPushValueExp, "计算最大下推量"));
			if (focusValue.compareTo( minPushValue) < 0) {
				ctx.setBillDoc(oldDoc);
				throw new BKError(12345, "", "当前下推量:" + focusValue + ",小于最小下推量:" + minPushValue);
			}
		}
		ctx.setBillDoc(oldDoc);
	}


	/**
	 * 源单下推量检查：最大下推量计算结果为负时报错
	 * 
	 * @param ctx
	 * @param doc
	 * @param srcFocusValue
	 * @param maxPushValueExp
	 * @param relationKey
	 * @param overArrowExp
	 * @throws Throwable
	 */
	private static void checkSourceMapValue(MBillContext ctx, BillDocument doc, BigDecimal srcFocusValue, String maxPushValueExp,
			String relationKey,String overArrowExp) throws Throwable {
		
		BillDocument oldDoc = ctx.getBillDoc();
		ctx.setBillDoc(doc);
		if(ctx.evaluateBoolean(overArrowExp,"")) {//超量允许
			ctx.setBillDoc(oldDoc);
			return;
		}
		if (maxPushValueExp != null && maxPushValueExp.length() > 0) {
			BigDecimal maxPushValue = VarUtil.toBigDecimal(ctx.evaluate(maxPushValueExp, "计算最大下推量"));
			// Only a negative result fails; zero passes.
			if (maxPushValue.signum()<0) {
				ctx.setBillDoc(oldDoc);
				throw new BKError(12345, "", "以当前单据作为源单的映射[" + relationKey + "]关注字段值:" + srcFocusValue + ",与已下推量偏差:"
						+ maxPushValue);
			}
		}
		ctx.setBillDoc(oldDoc);
	}

	
}
