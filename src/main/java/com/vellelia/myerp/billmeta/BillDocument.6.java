package com.vellelia.myerp.billmeta;
import com.vellelia.myerp.common.datatype.BKBookmark;
import com.vellelia.myerp.common.datatype.VarUtil;
import com.vellelia.myerp.common.intf.IBillDocument;
import com.vellelia.myerp.common.rowset.BKRowSet;
import com.vellelia.myerp.common.rowset.IndexFilter;
import com.vellelia.myerp.datamap.common.DataMapPrimaryInfo;
import com.vellelia.myerp.datamap.common.MapDataLoader;
import com.vellelia.myerp.datamap.maptree.MapData;
import com.vellelia.myerp.datamap.maptree.MapItem;
import com.vellelia.myerp.datamap.meta.MapMetaLinkedRelation;
import com.vellelia.myerp.datamap.meta.MapMetaRelation;
import com.vellelia.myerp.om.ModCommon;

import java.io.Externalizable;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Vector;

public class BillDocument extends XMLPropertyBagObject implements Externalizable, IBillDocument
{
	private BillMetaLinkedTable metaTable;
	private boolean[] unUpdateDBHasSerialed = null;
	public BKRowSet rstMapData;
	private MapData mapRelationData = null;
	public BKRowSet rstMapFixedFld;

	/**
	 * This holds tokens of the form ";key;" run together, for example ";A;;B;". Lookups search for
	 * ";" + key + ";", so a key never matches part of another key.
	 */
	private String msMapFocusKeys;
	private boolean mbInitedMapFocus = false;

	public boolean addMap(String sEdgeKey, BKBookmark vDtlBkmk, BillDocument oSrcDoc, Integer lTableIndex) throws Throwable
	{
	    // With no table index given, the source detail is read from table 2.
	    if (lTableIndex == null)
		    lTableIndex = 2;
	 	
 		rstMapFixedFld = pGetMapFixedFld();        
        Integer lSrcDtlID = oSrcDoc.getPrimaryID(lTableIndex.intValue());
		
		BillMetaEdge	oEdge = getParentMetaData().MetaEdgeCollection.Item(sEdgeKey);
		String sSrcBillCaption = oSrcDoc.getMetaTable().Caption;
		String sTgtBillCaption = "";
		
		if (getParentMetaData().MetaTables.exists(oEdge.TgtBillKey)) {
		    sTgtBillCaption = ((BillMetaTable)getParentMetaData().MetaTables.Item(oEdge.TgtBillKey)).Caption;
		}
		
		ArrayList<String> aSrcFldKey = new ArrayList<String>();
		ArrayList<String> aTgtFldKey = new ArrayList<String>();
		int lCount = oEdge.getFieldKeys(aSrcFldKey, aTgtFldKey);
		ArrayList<Boolean> aCanBeChange = new ArrayList<Boolean>();
		oEdge.getFieldCanBeChange(aCanBeChange);
		
		for (int l = 0; l < lCount; l++) {
			if (!aCanBeChange.get(l).booleanValue()) {
				BillMetaField oFld = metaTable.MetaFields.Item(aTgtFldKey.get(l));
				if (oFld != null) {
					if(oFld.getUILocation() != EBillFieldLocation.ebflUIDataRow && rstMapFixedFld.bkSize() > 0) {
					    rstMapFixedFld.bkFirst();
					    rstMapFixedFld.bkFind("FixedIndex='"+aTgtFldKey.get(l)+"'", null, null, null);
					}
			        String sValue = "";
			        
			        Object vValue = null;
			        if (oSrcDoc.getMetaTable().MetaFields.exists(aSrcFldKey.get(l)))
			            vValue = oSrcDoc.GetFieldValueByKey(aSrcFldKey.get(l));
			        else
			            vValue = evaluate(oSrcDoc, aSrcFldKey.get(l), "计算 " + sSrcBillCaption + "下推" + sTgtBillCaption + "边中第" + l + "个　下推字段值　");
			        
			        sValue = vValue == null ? "" : vValue.toString();
			        // FixedIndex is the lookup key for a fixed value. Header fields keep one row
			        // keyed by the bare field key, so a second push of the same field reuses it.
			        // Detail fields get a row per edge, source detail and field: edge "E1", source
			        // detail 15 and field "Qty" give "E115Qty". isMapFixedFld rebuilds this same
			        // string.
			        if (rstMapFixedFld.bkIsAfterLast() || oFld.getUILocation() == EBillFieldLocation.ebflUIDataRow) {
				        rstMapFixedFld.bkInsertRow();
				        rstMapFixedFld.bkUpdateObject("EdgeKey", sEdgeKey);
				        rstMapFixedFld.bkUpdateObject("SrcBillDtlID", lSrcDtlID);
				        rstMapFixedFld.bkUpdateObject("FixedFld", aTgtFldKey.get(l));
				        rstMapFixedFld.bkUpdateObject("FixedValue", sValue);
				        if (oFld.getUILocation() == EBillFieldLocation.ebflUIDataRow)
				        	rstMapFixedFld.bkUpdateObject("FixedIndex", sEdgeKey + lSrcDtlID + aTgtFldKey.get(l));
				        else
				        	rstMapFixedFld.bkUpdateObject("FixedIndex", aTgtFldKey.get(l));
			        } else {
			            // An existing header row must already hold the same value, compared
			            // without case. This is checked only when assertions are enabled.
			            assert rstMapFixedFld.bkGetString("FixedValue").equalsIgnoreCase(sValue);
			        }
				}
			}
		}
		rstMapData.bkInsertRow();
		rstMapData.bkUpdateObject("EdgeKey", sEdgeKey);
		rstMapData.bkUpdateObject("BillType", Integer.valueOf(oSrcDoc.getMetaTable().Key2ID));
		rstMapData.bkUpdateObject("BillID", oSrcDoc.getRst(lTableIndex.intValue()).bkGetObject("BillID"));
		rstMapData.bkUpdateObject("BillDtlID", lSrcDtlID);
		
		int tgtTableIndex = oEdge.getTgtTableIndex();
		rstMapData.bkUpdateInt("TgtBillDtlID", getPrimaryID(tgtTableIndex, vDtlBkmk));
		rstMapData.bkUpdateInt("TableIndex", tgtTableIndex);
		
		// Only the first target field of the edge is recorded as a focus field, as a ";key;"
		// token.
		if (!isMapFocusFld(aTgtFldKey.get(0)))
			msMapFocusKeys += ";" + aTgtFldKey.get(0) + ";";
		
	    return true;
	}

	public boolean isMapFocusFld(String sFldKey) throws Throwable
	{
		// The scan counts as done only when it found at least one key. If it found none, it runs
		// again on the next call.
		if (!mbInitedMapFocus) {
			if (rstMapData != null && rstMapData.bkSize() > 0) {
				BKBookmark vOldBkmk = rstMapData.getBookMark();        
	            rstMapData.bkFirst();
	            String sEdgeKey = "";
	            ArrayList<String> aSrcFldKey = new ArrayList<String>();
	            ArrayList<String> aTgtFldKey = new ArrayList<String>();
			
				while (!rstMapData.bkIsAfterLast())
				{
					
					// A new edge is looked up only when EdgeKey changes from the previous row,
					// compared without case. Rows of one edge are expected to sit together.
					if (!sEdgeKey.equalsIgnoreCase(rstMapData.bkGetString("EdgeKey"))){
						sEdgeKey = rstMapData.bkGetString("EdgeKey");
						BillMetaEdge oEdge = getParentMetaData().MetaEdgeCollection.Item(sEdgeKey);
						oEdge.getFieldKeys(aSrcFldKey, aTgtFldKey);
	                    
						if (msMapFocusKeys.indexOf(";" + aTgtFldKey.get(0) + ";") == -1)
							msMapFocusKeys += ";" + aTgtFldKey.get(0) + ";";						
					} 
					rstMapData.bkNext();
	            }
				rstMapData.setBookMark(vOldBkmk);
				
				
			}
			
			// After this the key string is only extended by addMap and never rescanned.
			if (msMapFocusKeys.length() > 0)
				mbInitedMapFocus = true;
		}
		
		return msMapFocusKeys.indexOf(";" + sFldKey + ";") >= 0 ? true : false;
		
	}
	
	public boolean isMapFixedFld_NewMap(BillMetaField oFld) throws Throwable
	{
		// A new bill with no loaded relation data has nothing pushed into it yet.
		if (getIsNewBill()) {
			if(mapRelationData == null || mapRelationData.size() == 0) 
				return false;
		}
		if (getMetaTable().TableType == EBillTableType.ebttDictionary || getMetaTable().TableType == EBillTableType.ebttReport)
			return false;
		
		if(oFld.Expand == true) 
		    return false;
		
		if(getParentMetaData().mapMetaData == null || getParentMetaData().mapMetaData.getMapRelations() == null || 
		   getParentMetaData().mapMetaData.getMapRelations().Count() == 0)
		    return false;
		
		if(!isBillBePushed(oFld))
			return false;
		// Map data is loaded once and cached for later calls.
		if(mapRelationData == null) {
			mapRelationData = MapDataLoader.getMapData(this, true, false);
			if(mapRelationData == null || mapRelationData.size() == 0)
				return false;
		}
		
		int tblIndex = oFld.getDBLocation();
		if(tblIndex <= 0) return false;
		
		if(getRst(tblIndex) == null || getRst(tblIndex).bkSize() == 0)
			return false;
		
		if(getParentMetaData() != null && getParentMetaData().mapMetaData != null) {
			DataMapPrimaryInfo info = null;
	    	// Header fields are fixed when any relation found in the map data forbids changing the
	    	// field. As source, the source-side rule is checked; as target, the target-side rule.
	    	// Any relation without push info ends the search with false.
	    	if(oFld.getUILocation() != EBillFieldLocation.ebflUIDataRow) {
				if (!mapRelationData.containBillID(getBillID()))
					return false;
				MapMetaLinkedRelation linkedRelation = null;
				ArrayList<MapMetaRelation> list = getParentMetaData().mapMetaData.getRelevantRelationAsSrc(getMetaKey());
				if(list != null) {
					for(MapMetaRelation metaRelation : list) {
						linkedRelation = getParentMetaData().getMapLinkedRelation(metaRelation.getKey(),false);
						if(linkedRelation == null || linkedRelation.getPushPrimaryInfo() == null)
							return false;
						info = linkedRelation.getPushPrimaryInfo();
						//MapData 中存在这条关系且该字段不允许修改时, 为固定字段
						if(mapRelationData.containRelationKey(metaRelation.getKey())) {
							if(!info.isSrcFieldAllowModify(oFld.Key))
							    return true;
						}
					}
				}
				list = getParentMetaData().mapMetaData.getRelevantRelationAsTgt(getMetaKey());
                if(list != null) {
                	for(MapMetaRelation  metaRelation : list) {
						linkedRelation =getParentMetaData().getMapLinkedRelation(metaRelation.getKey(),false);
						if(linkedRelation == null || linkedRelation.getPushPrimaryInfo() == null)
							return false;
						info = linkedRelation.getPushPrimaryInfo();
						if(mapRelationData.containRelationKey(metaRelation.getKey())) {
							if(!info.isTgtFieldAllowModify(oFld.Key))
							    return true;
						}
                	}
                }
				return false;
	    	} else {
	    		// Detail fields check the map item whose target is the current row, then every
	    		// item that uses this row as its source.
	    		if(metaTable.getTablePropItemEx(tblIndex).GetPrimaryField() == null)
	    			return false;
	    		int primaryID  = getPrimaryID(tblIndex);
	    		MapItem mapItem = mapRelationData.getMapItem(primaryID);
	    		if(!isMapFieldArrowModify(mapItem, oFld.getKey()))
	    			return true;
	    		ArrayList<MapItem> listSrc = mapRelationData.getMapItemsBySrcID(primaryID);
	    		if(listSrc == null)
	    			return false;
	    		for(MapItem item : listSrc) {
	    			if(!isMapFieldArrowModify(item, oFld.getKey()))
	    				return true;
	    		}
	    		return false;
	    	}
		}
		return false;
	}
	
	/**
	 * Returns true if any relation in which this bill is the target has a positive source ID in
	 * its link field. Header fields scan every row of the primary target table. Grid fields only
	 * count when they sit in that table, and only the current row is read.
	 */
	private boolean isBillBePushed(BillMetaField oFld) throws Throwable {
		ArrayList<MapMetaRelation> list = getParentMetaData().mapMetaData.getRelevantRelationAsTgt(getMetaKey());
        if(list != null) {
        	for(MapMetaRelation  metaRelation : list) {
				MapMetaLinkedRelation linkedRelation =getParentMetaData().getMapLinkedRelation(metaRelation.getKey(),false);
				if(linkedRelation == null)
					continue;
				DataMapPrimaryInfo info = linkedRelation.getPushPrimaryInfo();
				BillMetaField primaryField = info.getSrcIDOnTgtField();
				if(primaryField == null)
					continue;
				if(oFld.GridIndex >= 0 && info.getPrimaryTgtTableIndex() != oFld.getDBLocation())
					continue;
				if(oFld.GridIndex < 0) {
					int primaryTgtIndex = info.getPrimaryTgtTableIndex();
					BKRowSet rst = getRst(primaryTgtIndex);
					Vector<BKBookmark> bkmks = rst.getAllBookmark();
					for(BKBookmark bkmk : bkmks) {
						int srcID = VarUtil.toInt(rst.bkGetObject(bkmk, primaryField.getDBColumnName()));
						if(srcID > 0)
							return true;
					}
				} else {
					int srcID = VarUtil.toInt(GetFieldValueByObject(primaryField));
					if(srcID > 0)
						return true;
				}  
        	}
        }
        return false;
	}
	
	/**
	 * A missing item, or a relation without push info, leaves the field modifiable.
	 */
	private boolean isMapFieldArrowModify(MapItem mapItem, String fieldKey) throws Throwable {
		if(mapItem == null)
			return true;
		String relationKey = mapItem.getRelationKey();
		MapMetaLinkedRelation mapRelation = getParentMetaData().getMapLinkedRelation(relationKey, false);
		if(mapRelation != null && mapRelation.getPushPrimaryInfo() != null) {
			DataMapPrimaryInfo infoAsTgt = mapRelation.getPushPrimaryInfo();
			return infoAsTgt.isTgtFieldAllowModify(fieldKey);
		}
		return true;
	}
	
	public boolean isMapFixedFld(BillMetaField oFld) throws Throwable
	{
		rstMapFixedFld = pGetMapFixedFld();
		if (rstMapFixedFld == null || rstMapFixedFld.bkSize() == 0)
			return false;
		// An expanded field is judged by its linked data field.
		if(oFld.Expand)
			oFld = oFld.getLinkDataFld();
			
		if (oFld.getUILocation() != EBillFieldLocation.ebflUIDataRow) {
		    rstMapFixedFld.bkFirst();
		    rstMapFixedFld.bkFind("FixedIndex='" + oFld.Key + "'");
		    if (!rstMapFixedFld.bkIsAfterLast())
		    	return true;
		}
		//明细字段: 通过DataMap判断下推规则.
		else{
			int tblIndex = oFld.getDBLocation();
			if(tblIndex <= 0) return false;
			
			if(getRst(tblIndex).bkSize() == 0)
				return false;
			
			if (rstMapData == null || rstMapData.bkSize() == 0)
				return false;
			
			// Map rows that target the current detail row are found first. Each one's edge and
			// source detail then name the detail-level FixedIndex to look for.
			int primaryID = getPrimaryID(tblIndex);
			BKBookmark[] bkmks = rstMapData.fastFilter(
					 new IndexFilter[]{new IndexFilter("TgtBillDtlID",Integer.valueOf(primaryID)),
					 			       new IndexFilter("TableIndex",Integer.valueOf(tblIndex))
					 				  },null);
			if(bkmks != null){
				for(BKBookmark bkmk : bkmks){
					if (rstMapFixedFld.bkSize() > 0) {
						BKBookmark[] bkmks2 = rstMapFixedFld.fastFilter(new IndexFilter[]{new IndexFilter("FixedIndex",rstMapData.bkGetObject(bkmk, "EdgeKey").toString()+rstMapData.bkGetObject(bkmk, "BillDtlID")+oFld.Key)},null);
						if(bkmks2 != null && bkmks2.length > 0)
							return true;
					}
				}
			}
		}
		return false;
	}

	/**
	 * Returns null when the bill has no map edge. Otherwise the row set is built once from every
	 * row of every table and cached in rstMapFixedFld.
	 */
	private BKRowSet pGetMapFixedFld() throws Throwable
	{
		if (!getMetaTable().getBillHasMapEdge())
			return null;

		if (rstMapFixedFld == null) {
			rstMapFixedFld = ModCommon.createMapFixedFldRst();
		    Vector<BKBookmark> avBkmk = null;
		    HashSet<String> srcBillDtlID = new HashSet<String>();
		    for (int lTblIdx = 1; lTblIdx <= metaTable.GetTableCount(); lTblIdx++) {
		        int lGridIndex = getMetaTable().GetGridIndexByTableIndex(lTblIdx);
		        // This moves the document's current table index as a side effect.
		        setTableIndex(lTblIdx);
		        avBkmk = getAllBkmk(lGridIndex, false, false);   
		        for (int l = 0; l < avBkmk.size(); l++)
		            pGenMapFixedFld(avBkmk.get(l), Integer.valueOf(lTblIdx), srcBillDtlID);
		    }
		}
		return rstMapFixedFld;
	}

	private void pGenMapFixedFld(BKBookmark vBkmk, Integer lTblIdx, HashSet<String> srcBillDtlID) throws Throwable
	{
	    if (vBkmk == null)
	    	return;
	    if (rstMapData == null || rstMapData.bkSize() == 0)
	    	return;
	    
	    String sOldRstStatus = rstMapData.getRowSetStatus();
	    int primaryID = getPrimaryID(lTblIdx.intValue(), vBkmk);
	    
	    rstMapData.setFilter("TgtBillDtlID=" + primaryID + " and " + "TableIndex" + "=" + lTblIdx);
		
	    if (rstMapData.bkSize() > 0) 
	    	rstMapData.bkFirst();

	    ArrayList<Boolean> aCanBeChange = new ArrayList<Boolean>();
	    ArrayList<String> aSrcFldKey = new ArrayList<String>();
	    ArrayList<String> aTgtFldKey = new ArrayList<String>();
		String sRstBack = getRst(lTblIdx.intValue()).getRowSetStatus();
	    while (!rstMapData.bkIsAfterLast()) {
            // The bookmark is reset on every pass because GetFieldValueByObject reads the current
            // row of this table.
            setBookmark(lTblIdx.intValue(), vBkmk);
	    	String sEdgeKey = rstMapData.bkGetString("EdgeKey");
	        Integer lSrcDtlID = rstMapData.bkGetInt("BillDtlID");
	        String key = sEdgeKey + lSrcDtlID;
	        
	        // The seen set is shared across every row and table in one pGetMapFixedFld build.
	        // Fixed rows for an edge and source detail pair are therefore written only once, even
	        // when several target rows map to it.
	        if (!srcBillDtlID.contains(key)) {
	        	srcBillDtlID.add(key);
	            BillMetaEdge oEdge = getParentMetaData().MetaEdgeCollection.ItemNotNull(sEdgeKey);
	            oEdge.getFieldCanBeChange(aCanBeChange);
	            int lCount = oEdge.getFieldKeys(aSrcFldKey, aTgtFldKey);
	            for (int l = 0; l < lCount; l++) {
	            	if (!aCanBeChange.get(l).booleanValue()) {
	            		String sFldKey = aTgtFldKey.get(l);
	                    BillMetaField oFld = metaTable.MetaFields.Item(sFldKey);
	                    
	                    // Every unchangeable target field of an edge must exist in this bill's
	                    // metadata. Otherwise building stops with an error.
	                    if (oFld == null)
	                        throw new RuntimeException("映射关系[" + sEdgeKey + "]的目标 " + metaTable.getDetailString() + "中不存在字段[" + sFldKey + "],而映射的目标字段中有这个字段.");

	                    rstMapFixedFld.bkInsertRow();
	                    rstMapFixedFld.bkUpdateObject("EdgeKey", sEdgeKey);
	                    rstMapFixedFld.bkUpdateObject("SrcBillDtlID", lSrcDtlID);
	                    rstMapFixedFld.bkUpdateObject("FixedFld", sFldKey);
	                    
	                    // FixedValue is left unset when the field value is null.
	                    if (this.GetFieldValueByObject(oFld) != null)
	                    	rstMapFixedFld.bkUpdateObject("FixedValue", this.GetFieldValueByObject(oFld));
	                    
	                    if (oFld.getUILocation() == EBillFieldLocation.ebflUIDataRow)
	                    	rstMapFixedFld.bkUpdateObject("FixedIndex", sEdgeKey + lSrcDtlID + sFldKey);
	                    else
	                    	rstMapFixedFld.bkUpdateObject("FixedIndex", sFldKey);
	                }
	            }    			
	        }
	        rstMapData.bkNext();
	    }
		// Both row sets get their saved status back, which undoes the filter on rstMapData and the
		// cursor moves made on the target table.
		getRst(lTblIdx.intValue()).setRowSetStatus(sRstBack);
		rstMapData.setRowSetStatus(sOldRstStatus);
	}
	
	public boolean getUnUpdateDBHasSerialed(int nTableIndex){
		return unUpdateDBHasSerialed[nTableIndex];
	}
	
	/** 
	 * 对既不更新数据库、也不每次加载数据的表设置序列化标记, 其余表置为false.
	 */
	public void setUnUpdateDBHasSerialed(boolean bUpdate){
		for(int nTableIndex = 1;nTableIndex < metaTable.GetTableCount();nTableIndex++){
			if(metaTable.PropItems.Item(nTableIndex).ForUpdateDB || metaTable.PropItems.Item(nTableIndex).LoadDataEveryTime)
				unUpdateDBHasSerialed[nTableIndex] = false;
			else
				unUpdateDBHasSerialed[nTableIndex] = bUpdate;
		}
	}
	
	/**
	 * Tables that update the database or load data every time are always set to false, whatever is
	 * passed in.
	 */
	public void setUnUpdateDBHasSerialed(int nTableIndex,boolean bUpdate){
		if(metaTable.PropItems.Item(nTableIndex).ForUpdateDB || metaTable.PropItems.Item(nTableIndex).LoadDataEveryTime){
			unUpdateDBHasSerialed[nTableIndex] = false;
		}else
			unUpdateDBHasSerialed[nTableIndex] = bUpdate;
	}

}
