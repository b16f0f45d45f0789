package com.vellelia.myerp.billui.function;

import com.vellelia.myerp.billmeta.BillDocument;
import com.vellelia.myerp.billmeta.BillDocumentArray;
import com.vellelia.myerp.billmeta.BillMetaField;
import com.vellelia.myerp.billmeta.BillMetaFieldCollection;
import com.vellelia.myerp.billmeta.BillMetaLinkedTable;
import com.vellelia.myerp.billmeta.BillMetaWFSplitVar;
import com.vellelia.myerp.billmeta.EBillTableType;
import com.vellelia.myerp.billmeta.Opt;
import com.vellelia.myerp.billui.BillUIHelp;
import com.vellelia.myerp.billui.BillUIMap;
import com.vellelia.myerp.billui.BillViewer;
import com.vellelia.myerp.billui.globalformula.IUIFunction2;
import com.vellelia.myerp.common.CommonUtils;
import com.vellelia.myerp.common.ContextUtil;
import com.vellelia.myerp.common.DebugUtil;
import com.vellelia.myerp.common.StringUtil;
import com.vellelia.myerp.common.datatype.BKBookmark;
import com.vellelia.myerp.common.datatype.VarUtil;
import com.vellelia.myerp.common.intf.IContext;
import com.vellelia.myerp.common.midproxy.Env;
import com.vellelia.myerp.common.rowset.BKRowSet;
import com.vellelia.myerp.core.App;
import com.vellelia.myerp.core.BillMidLib;
import com.vellelia.myerp.datamap.common.MapDataLoader;
import com.vellelia.myerp.datamap.common.MultiMapInfo;
import com.vellelia.myerp.datamap.datamap.DataMap;
import com.vellelia.myerp.datamap.datamap.DataMapPipeLine;
import com.vellelia.myerp.datamap.datamap.MapMetaPipeSection;
import com.vellelia.myerp.datamap.maptree.MapData;
import com.vellelia.myerp.datamap.maptree.MapItem;
import com.vellelia.myerp.datamap.meta.MapMetaData;
import com.vellelia.myerp.datamap.meta.MapMetaLinkedRelation;
import com.vellelia.myerp.datamap.meta.MapMetaRelation;
import com.vellelia.myerp.datamap.ui.BillViewerMapDataProvider;
import com.vellelia.myerp.datamap.ui.MapUIHelper;
import com.vellelia.myerp.exception.BKError;
import com.vellelia.myerp.workflow.common.transmission.DataMapInfo;
import com.vellelia.myerp.workflow.common.transmission.WorkItem;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import javax.sql.RowSetMetaData;
import net.sf.json.JSONObject;

/**
 * 系统内置UI函数宿主
 */
public class BillUIFunction implements IUIFunction ,IUIFunction2{

	/**
	 * Pushes the selected detail rows one group at a time, grouped by a field's value. Each
	 * group's rows are swapped into the bill document, mapped along the edge into a new bill, and
	 * saved.
	 */
	private class MapByGroupImpl implements IUIFunctionImpl {
		@Override
		public Object eval(BillViewer ui,String f,Object[] paras) throws Throwable{
					
			// paras[0] is the map edge and paras[1] the group field key. The optional paras[2] is
			// a UI operation run to save; when it is absent or empty, the target is saved through
			// the "SaveObject" sub-operation.
			String	sEdge 			= VarUtil.toString(paras[0]) ;
			String	groupFld      = VarUtil.toString(paras[1]);		
			String sSaveUIOpt = paras.length > 2 ? VarUtil.toString(paras[2]) : "";

			BillMetaField oGroupField = ui.getMetaTable().MetaFields.ItemNotNull(groupFld);
					
			BKRowSet rst = ui.getBillDoc().getRst(oGroupField.getDBLocation());
			// The status is saved so that the finally block can restore it after sorting and
			// cursor moves.
			String sRowStatus = rst.getRowSetStatus();
			rst.bkSort(oGroupField.DBColumnName);
	 		rst.bkFirst();

	 		// The column layout is captured from the original rowset so that every per-group
	 		// rowset gets the same columns.
	 		RowSetMetaData mdSrc = (RowSetMetaData) rst.getMetaData();
	 		String sGroupKey = "";
			HashMap<String,ArrayList<BKBookmark>> groupmap = new HashMap<String,ArrayList<BKBookmark>>();
			ArrayList<BKBookmark> avBkmk = new ArrayList<BKBookmark>();
			ArrayList<Integer> aSelRow = new ArrayList<Integer>();
			// Only selected rows are grouped. With no selection the group map is empty, nothing is
			// pushed, and the original rowset is still reinstalled and the bill redisplayed.
			int lCount = ui.getSelectedDtl(avBkmk, oGroupField.GridIndex, "", true, aSelRow);
			// Rows go under the string value of the group column. Groups are later visited in hash
			// order, not in sort order, while rows within a group keep their selection order.
			for(int lRow = 0 ; lRow < lCount ;lRow++){
				rst.setBookMark(avBkmk.get(lRow));
				sGroupKey = rst.bkGetString(oGroupField.DBColumnName);
				if(groupmap.containsKey(sGroupKey))
				{
					groupmap.get(sGroupKey).add(rst.getBookMark());
				}
				else
				{
					ArrayList<BKBookmark> list = new ArrayList<BKBookmark>();
					list.add(rst.getBookMark());
					groupmap.put(sGroupKey, list);
				}
			}
			try{
				Iterator<String> iter = groupmap.keySet().iterator();
				while (iter.hasNext()) {   
					String sKey = iter.next();
					// A failure in one group is logged and the loop moves to the next group, and
					// eval still returns true.
					try{
						ArrayList<BKBookmark> list = groupmap.get(sKey);
						BKRowSet newRowSet = new BKRowSet();
		                newRowSet.setMetaData(mdSrc);    
						Iterator<BKBookmark> itbm = list.iterator();
						while(itbm.hasNext()){
							newRowSet.bkInsertRow();
							BKBookmark bkmk = itbm.next();
							rst.setBookMark(bkmk);	
							// Columns are 1-based.
							for(int nCol = 1 ; nCol <= mdSrc.getColumnCount() ; nCol++)
								newRowSet.bkUpdateObject(nCol, rst.bkGetObject(nCol));
						}
						newRowSet.bkFirst();
						// While this group is pushed, the bill document holds only this group's
						// rows, so the Map action sees nothing else.
						ui.getBillDoc().setRst(oGroupField.getDBLocation(), newRowSet);
						ui.showBill(true, true);	
							
						Opt mapOpt = new Opt("Map(" + sEdge + ")");
						BillDocumentArray oDocArray = new BillDocumentArray(ui.getEnv());
						oDocArray.Add(ui.getBillDoc());
						BillViewer oUIDoc = new BillUIMap().action(ui,mapOpt,oDocArray,0);						
						if(sSaveUIOpt.length() > 0){
							oUIDoc.doUIOpteration(sSaveUIOpt);
						}
						else{
							String sBillDoc = oUIDoc.getBillDoc().saveToStr();
							BillMidLib.MBillContext_MidSubOperation(sBillDoc, "SaveObject",oUIDoc.getEnv());
						}

						// Each group's target form is unloaded before the next group is mapped.
						oUIDoc.UnloadForm();
					}					
					catch(Throwable e){
						e.printStackTrace();
						DebugUtil.error("分组条件为:" + sKey + "的数据，分组下推失败。");
					}
				} 
			}
			finally{
				// The original status and rowset are restored even if a group throws.
				rst.setRowSetStatus(sRowStatus);
				ui.getBillDoc().setRst(oGroupField.getDBLocation(), rst);
				try {
					ui.showBill(true, true);
				} 
				catch (Throwable e) {
					e.printStackTrace();
				}
			}
			return true;
		}
	}

	/**
	 * Pushes through a data map relation once per distinct group value by narrowing the source
	 * pipe section's filter to that value.
	 */
	private class WFMapByGroupImpl implements IUIFunctionImpl {
		@Override
		public Object eval(BillViewer ui,String f,Object[] paras) throws Throwable{
			String sMapKey = VarUtil.toString(paras[0]);
			String groupFld = VarUtil.toString(paras[1]);
			String sSaveUIOpt = paras.length > 2 ? VarUtil.toString(paras[2]) : "";

			BillMetaField oGroupField = ui.getMetaTable().MetaFields.ItemNotNull(groupFld);
			int gridIndex = oGroupField.GridIndex;
			int tableIndex = ui.getMetaTable().GetTableIndexByGridIndex(gridIndex);

			String sGroupValue = "";
			ArrayList<BKBookmark> avBkmk = new ArrayList<BKBookmark>();
			ArrayList<Integer> aSelRow = new ArrayList<Integer>();
			int lCount = ui.getSelectedDtl(avBkmk, gridIndex, "", true, aSelRow);

			// 按分组值收集过滤条件
			int oldActiveGrid = ui.getActiveGrid();
			int oldActiveRow = ui.getActiveRow();
			// Switching the active grid and row lets getValue read each selected row. Both are
			// restored right after the loop.
			ui.setActiveGrid(gridIndex);
			HashMap<String,String> groupMapFilter = new HashMap<String,String>();
			for(int lRow = 0 ; lRow < lCount ;lRow++){
				ui.setActiveRow(aSelRow.get(lRow).intValue());
				sGroupValue = VarUtil.toString(ui.getValue(groupFld));
				// Keying by group value collapses duplicates. For example, selected values A, B, A
				// give two filters: Value(key)={A} and Value(key)={B}.
				groupMapFilter.put(sGroupValue, "Value(" + oGroupField.getKey() + ")={" + sGroupValue + "}");
			}
			ui.setActiveGrid(oldActiveGrid);
			ui.setActiveRow(oldActiveRow);

			MapMetaLinkedRelation mapRelation = BillUIHelp.getMetaRelation(sMapKey);
			String sIDs = MapUIHelper.getMultiPushInfo(ui, mapRelation);
			// A null or empty ID list means nothing can be mapped, and the call ends in the
			// BKError below.
			if (sIDs != null && sIDs.length() != 0) {
				MapData mapRelationData = MapDataLoader.getMapData(ui.getBillDoc(), sIDs, false, false);
				BillViewerMapDataProvider srcProvider = new BillViewerMapDataProvider(ui);
				BillViewer tgtViewer = null;
				MapMetaPipeSection section = mapRelation.getMapPipeSectionBySrcTableIndex(tableIndex);
				// The section filter is shared metadata. It is changed for each group and put back
				// in the finally block.
				String bakFilter = section.getFilter();
				try{
					// 每个分组单独下推并保存
					for (Map.Entry<String,String> entry : groupMapFilter.entrySet()) {
						String groupFilter = entry.getValue();
						section.setFilter(groupFilter);
						// The DataMap is built after the filter is set, so each group is mapped
						// through its own filter.
						DataMap datamap = new DataMap(srcProvider, null, sMapKey);
						Iterator<DataMapPipeLine> iter = datamap.iterator();
						Env env = App.getEnv(ui);
						while(iter.hasNext()){
							DataMapPipeLine pipeLine = iter.next();
							tgtViewer = (BillViewer)pipeLine.doMap(mapRelationData, env).getDataProvider();
							// Every pipeline target is saved. There is no per-group catch, so a
							// failure stops the remaining groups, though the filter is still
							// restored.
							doSave(tgtViewer, sSaveUIOpt);
						}
					}
				}
				finally{
					section.setFilter(bakFilter);
				}
				return true;
			}
			throw new BKError(12345, "", App.t("无可以做映射的数据"));
		}

		/**
		 * The save rule matches MapByGroup: run the given UI operation, or fall back to
		 * "SaveObject".
		 */
		private void doSave(BillViewer ui, String sSaveUIOpt) throws Throwable {
			if(sSaveUIOpt.length() > 0){
				ui.doUIOpteration(sSaveUIOpt);
			}
			else{
				String sBillDoc = ui.getBillDoc().saveToStr();
				BillMidLib.MBillContext_MidSubOperation(sBillDoc, "SaveObject", ui.getEnv());
			}
		}
	}
	
	/**
	 * WFMapValue(field key, bill list), where the list is split on "|". Walks back along the map
	 * chain from a bill ID and returns the field from the first bill in the list that has the
	 * field.
	 */
	private class WFMapValueImpl implements IUIFunctionImpl {
		@Override
		public Object eval(BillViewer ui,String f,Object[] paras) throws Throwable{
            //表达式定义：WFMapValue(“字段Key”，“单据列表”)
            //单据列表：多个单据用|分割
			String fieldKey = (String)paras[0];
			String sMetaKeyList = (String)paras[1];
            // With two parameters the walk starts at the current bill ID. A third parameter gives
            // the starting ID instead.
            if (paras.length == 2) {
            	BillDocument doc = ui.getBillDoc();
            	return getMapBillFiledValue(ui, fieldKey, sMetaKeyList, doc.getBillID());
            } else if (paras.length > 2) {
                int curID = VarUtil.toInt(paras[2]);
                return getMapBillFiledValue(ui, fieldKey, sMetaKeyList, curID);
            }
            return null;
		}
        
        private Object getMapBillFiledValue(BillViewer ui, String fieldKey, String sMetaTableList, int contextID) throws Throwable {
            BillDocument doc = ui.getBillDoc();
            MapData mapData = MapDataLoader.getMapData(ui.getBillDoc(), true, false);
            // When the current bill itself is in the list, its own field value is returned and the
            // map data is not consulted.
            if (StringUtil.instr(sMetaTableList, doc.getMetaKey(), "|")) {
                return doc.GetFieldValueByKey(fieldKey);
            }

            MapMetaData mapMetaData = doc.getParentMetaData().mapMetaData;
            if (mapData == null) {
                return null;
            }
           return this.findValue(mapMetaData, mapData, contextID, fieldKey, sMetaTableList, App.getEnv(ui));
        }
        
        /**
         * Recurses through source IDs, one level per mapped hop, and returns null once an ID has
         * no map item.
         */
        private Object findValue(MapMetaData mapMetaData, MapData mapData, int contextID, String fieldKey, String sMetaTableList, Env env) throws Throwable {
            MapItem mapItem = mapData.getMapItem(contextID);
            if (mapItem == null) {
                return null;
            }
            
            String relationKey = mapItem.getRelationKey();
            MapMetaRelation metaRelation = mapMetaData.getMapRelations().Item(relationKey);
            String srcBillKey = metaRelation.srcBillKey;
            if (StringUtil.instr(sMetaTableList, srcBillKey, "|")) {
                BillMetaLinkedTable metaTable = BillUIHelp.getMetaTable(srcBillKey);
                if (metaTable.MetaFields.exists(fieldKey)) {
                    BillMetaField metaField = metaTable.MetaFields.Item(fieldKey);
                    String tableName = metaTable.getTableName(metaField.getDBLocation());
                    String sql = "select " + metaField.getDBColumnName() + " from " + tableName + " where ";
                    // A field in a table without a bill detail ID column is looked up by the
                    // source bill ID. Otherwise it is looked up by the source detail ID.
                    if (!metaTable.hasBillDtlIDField(metaField.getDBLocation())) {
                        sql = sql + " billid=" + mapItem.getSrcBillID();
                    } else {
                        sql = sql + " billdtlid=" + mapItem.getSrcID();
                    }
                    
                    BKRowSet rst = BillMidLib.MBillContext_DBQuery(sql, env);
                    return rst.bkGetObject(1);
                } else {
                    // The bill matched the list but lacks the field, so the walk continues to its
                    // source.
                    int preID = mapItem.getSrcID();
                    return this.findValue(mapMetaData, mapData, preID, fieldKey, sMetaTableList, env);
                }
            } else {
                int preID = mapItem.getSrcID();
                return this.findValue(mapMetaData, mapData, preID, fieldKey, sMetaTableList, env);
            }
        }
	}

    private class WFMapPushedDataImpl implements IUIFunctionImpl {
        @Override
        public Object eval(BillViewer ui, String f, Object[] paras) throws Throwable {
            String sRelationKey = "";
            if (paras.length > 0) {
                sRelationKey = VarUtil.toString(paras[0]);
            }
            // A missing or empty relation key falls back to the key of the active work item's
            // first data map.
            if (sRelationKey == null || sRelationKey.isEmpty()) {
            	WorkItem workItem = ui.getActiveWorkItem();
            	sRelationKey = ((DataMapInfo) workItem.getDataMapList().get(0)).getKey();
            }
            return MapUIHelper.getPushedFocusValue(ui, sRelationKey);
        }
    }
    
    private class WFMapSourceDataImpl implements IUIFunctionImpl {
        @Override
        public Object eval(BillViewer ui, String f, Object[] paras) throws Throwable {
            String sRelationKey = "";
            if (paras.length > 0) {
                sRelationKey = VarUtil.toString(paras[0]);
            }
            // Same fallback as WFMapPushedData.
            if (sRelationKey == null || sRelationKey.isEmpty()) {
            	WorkItem workItem = ui.getActiveWorkItem();
            	sRelationKey = ((DataMapInfo) workItem.getDataMapList().get(0)).getKey();
            }
            return MapUIHelper.getSourceFocusValue(ui, sRelationKey);
        }
    }

    private class WFMapDataHasRemainImpl implements IUIFunctionImpl {
        @Override
        public Object eval(BillViewer ui, String f, Object[] paras) throws Throwable {
            String sRelationKey = "";
            if (paras.length > 0) {
                sRelationKey = VarUtil.toString(paras[0]);
            }
            // Same fallback as WFMapPushedData.
            if (sRelationKey == null || sRelationKey.isEmpty()) {
            	WorkItem workItem = ui.getActiveWorkItem();
            	sRelationKey = ((DataMapInfo) workItem.getDataMapList().get(0)).getKey();
            }
            return MapUIHelper.hasMapBillRemain(ui, sRelationKey);
        }
    }
    
    private class WFMapDataHasDtlRemainImpl implements IUIFunctionImpl {
        @Override
        public Object eval(BillViewer ui, String f, Object[] paras) throws Throwable {
            String sRelationKey = "";
            if (paras.length > 0) {
                sRelationKey = VarUtil.toString(paras[0]);
            }
            // Same fallback as WFMapPushedData.
            if (sRelationKey == null || sRelationKey.isEmpty()) {
            	WorkItem workItem = ui.getActiveWorkItem();
            	sRelationKey = ((DataMapInfo) workItem.getDataMapList().get(0)).getKey();
            }
            return MapUIHelper.hasFocusValueRemain(ui, sRelationKey);
        }
    }
    
    /**
     * Sets the level field to the parent row's level plus one. Parameters are the level key,
     * parent key, child key and rowset index.
     */
    private class UpdateLevelImpl implements IUIFunctionImpl {
        @Override
        public Object eval(BillViewer ui, String f, Object[] paras) throws Throwable {
        	
        	String sLevelKey = VarUtil.toString(paras[0]);
        	String sParentKey = VarUtil.toString(paras[1]);
        	String sChildKey = VarUtil.toString(paras[2]);
        	Object parentValue = ui.getValue(sParentKey);
        	int idx = VarUtil.toInt(paras[3]);
        	BKRowSet rst = ui.getBillDoc().getRst(idx);
    		String sBackStatus = rst.getRowSetStatus();
        	
        	BillMetaFieldCollection fieldCollection = ui.getMetaTable().MetaFields;
        	BillMetaField fld1 = fieldCollection.Item(sLevelKey);
        	BillMetaField fld2 = fieldCollection.Item(sChildKey);
        	
        	// A level of 1 is kept when no row's child value equals the parent value.
        	int value = 1; 
        	rst.bkBeforeFirst();
        	while(rst.bkNext()){
        		// The first match wins. For example, a parent row at level 2 gives level 3.
        		if(0 == CommonUtils.compare(rst.bkGetObject(fld2.DBColumnName),parentValue)){
        			value = rst.bkGetInt(fld1.DBColumnName) + 1;
        			break;
        		}
        	}
			// The scan moved the cursor, so the saved status is put back.
			rst.setRowSetStatus(sBackStatus);
        	ui.setValue(sLevelKey,Integer.valueOf(value));
        	return true;
        }
    }

    
    private class SetStatusBarTextImpl implements IUIFunctionImpl {
        @Override
        public Object eval(BillViewer ui, String f, Object[] paras) throws Throwable {
        	// With no parameters nothing is shown. Under the web middle tier the text is queued as
        	// a "statusbar" command for the client; otherwise the startup status bar is set
        	// directly.
        	if (paras.length > 0) {
                if (App.isWebMid()) {

                    IContext context = ContextUtil.get();

            		JSONObject cmd = new JSONObject();
            		cmd.put("cmd", "statusbar");
            		cmd.put("text", VarUtil.toString(paras[0]));
            		App.addCommands(context, cmd);
                } else {

                    App.getStartUp().setStatusBarText(VarUtil.toString(paras[0]));
                }
            }
            return true;
        }
    }
	
	private class WFMapImpl implements IUIFunctionImpl {
	                
	         @Override
	         public Object eval(BillViewer ui,String f,Object[] paras) throws Throwable{
	        	 //默认启用新版UI下推实现
	        	 boolean useNewUIMap = true; 
	        	 // The new implementation is used unless paras[3] is false, and it receives all
	        	 // parameters unchanged.
	        	 if(paras.length > 3){
	        		 useNewUIMap = VarUtil.toBoolean(paras[3]);
	        	 }
	        	 WFUIMapImpl impl = new WFUIMapImpl();
	        	 if(useNewUIMap){
	        		 return impl.eval(ui, f, paras);
	        	 }
	        	 
				String relationKey = null;
				boolean model = true;
				boolean splitData = true;
				BillMetaWFSplitVar wv = null;
				
				// With no parameters the relation key comes from the viewer's temporary data map
				// info.
				if (paras.length == 0) {
					DataMapInfo info = (DataMapInfo)ui.tempDataMapInfo;
					relationKey = info.getKey();
				}
				if (paras.length > 0) {
					// String concatenation turns a null parameter into the text "null".
					relationKey = "" + paras[0];
				}
				
				// 支持多页签下推
				MultiMapInfo multiMapInfo = new MultiMapInfo(relationKey);
				String mainRelationKey = multiMapInfo.getMainRelationKey();
				
				if (paras.length > 1) {
					model = VarUtil.toBoolean(paras[1]);
				}
				if (paras.length > 2) {
					splitData = VarUtil.toBoolean(paras[2]);
				}
				
                WorkItem wi = ui.getActiveWorkItem();
                // The split variable is built only when splitting is on and both a work item and
                // temporary map info exist. Otherwise the target's WFSplitVar is set to null.
                if (splitData && wi != null && ui.tempDataMapInfo != null) {
                	DataMapInfo info = (DataMapInfo)ui.tempDataMapInfo;
                	wv = new BillMetaWFSplitVar();
                	wv.setRelationKey(mainRelationKey);
                	wv.setInstanceID(wi.getInstanceID());
                	wv.setNodeID(wi.getNodeID());
                	wv.setWorkflowKey(info.getWorkflowKey());
                	wv.setWorkitemID(wi.getID());
                	wv.setStartInstanceImmediately(false);
                	wv.setCustomdata("");
                }
				
                // 源单视图数据读取器
		        BillViewerMapDataProvider srcProvider = new BillViewerMapDataProvider(ui);
		        // 映射关系
				MapMetaLinkedRelation mapRelation = BillUIHelp.getMetaRelation(mainRelationKey);
				// 看目标单是否已经存在了Tab
				BillViewer tgtViewer = findTgtViewer(ui, mapRelation.TgtBillKey);
				// 目标单页签是否已存在
				boolean isQuo = tgtViewer != null;
				
                // This is null when the relation has no primary.
                MapData mapRelationData = getMapData(ui, mapRelation, isQuo);
                
		    	DataMap datamap = isQuo ? new DataMap(srcProvider, new BillViewerMapDataProvider(tgtViewer), multiMapInfo)
		    			: new DataMap(srcProvider, null, multiMapInfo);
		    	Iterator<DataMapPipeLine> iter = datamap.iterator();
		        Env env = App.getEnv(ui);
		    	// With several pipelines, the viewer kept is the last pipeline's target.
		    	while(iter.hasNext()){
		    		DataMapPipeLine pipeLine = iter.next();
		            tgtViewer = (BillViewer)pipeLine.doMap(mapRelationData, env).getDataProvider();
		    	}
		    	tgtViewer.getBillDoc().WFSplitVar = wv;
	   	        // 设置目标单状态
		    	MapUIHelper.resetTgtViewStatus(tgtViewer, mapRelationData, mapRelation);
				// 关闭原单据Tab
				if (isQuo) {
					// Tabs from the current one up to the existing target are closed, including
					// the current tab.
					tgtViewer = closeQuoViewer(ui, mapRelation.TgtBillKey);
				}
				// 显示目标单据并激活
				tgtViewer.show(model, false);
				tgtViewer.activate();
				
                return true;
	         }

            public MapData getMapData(BillViewer ui, MapMetaLinkedRelation mapRelation, boolean isQuo) throws Throwable {
                boolean isMutliMap = false;
                // Multi-page mode applies only to multi-bill tables whose relation has push
                // primary info.
                if (ui.getMetaTable().TableType == EBillTableType.ebttMultiBill && mapRelation.getPushPrimaryInfo() != null) {
                    isMutliMap = true;
                }
                if (!mapRelation.hasPrimary()) {
                    return null;
                }
                
                MapData mapRelationData = null;
                if (!isQuo) { // 无单据页签
                    if (isMutliMap) { // 多页签
                        String sIDs = MapUIHelper.getMultiPushInfo(ui, mapRelation);
                        if (sIDs == null || sIDs.length() == 0) {
                            throw new BKError(12345, "", App.t("无可以做映射的数据"));
                        } else {
                            mapRelationData = MapDataLoader.getMapData(ui.getBillDoc(), sIDs, false, false);
                        }
                    } else {
                        // The single-page branches differ only in the second argument: true for a
                        // fresh target, false when merging into an existing tab.
                        mapRelationData = MapDataLoader.getMapData(ui.getBillDoc(), true, false);
                    }
                } else { //有单据页签
                    if (isMutliMap) { //多页签
                        String sIDs = MapUIHelper.getMultiPushInfo(ui, mapRelation);
                        if (sIDs == null || sIDs.length() == 0) {
                            throw new BKError(12345, "", App.t("无可以做映射的数据"));
                        } else {
                            mapRelationData = MapDataLoader.getMapData(ui.getBillDoc(), sIDs, false, false);
                        }
                    } else {// 非多页签
                        mapRelationData = MapDataLoader.getMapData(ui.getBillDoc(), false, false);
                    }
                }
                return mapRelationData;
            }

            // 查找目标页签
			private BillViewer findTgtViewer(BillViewer ui, String tgtKey) {
				BillViewer targetTab = null;
				BillViewer curViwer = ui.getBillParent();
				while (curViwer != null) {
					// Only ancestors are searched, not ui itself. The tab must have a form, must
					// not be read-only, and its key must match ignoring case.
					if (curViwer.getBillForm() != null && !curViwer.getBillUIForm().isReadOnly() && tgtKey.equalsIgnoreCase(curViwer.getMetaKey())) { // 同一目标单据且非只读
						targetTab = curViwer;
						break;
					}
					curViwer = curViwer.getBillParent();
				}
				return targetTab;
			}

			// 逐个关闭页签直到目标页签，返回目标页签
			private BillViewer closeQuoViewer(BillViewer ui, String tgtKey) throws Throwable {
				BillViewer targetTab = null;
				BillViewer curViwer = ui;
				while (curViwer != null) {
					if (curViwer.getBillForm() != null && !curViwer.getBillUIForm().isReadOnly()
							&& tgtKey.equalsIgnoreCase(curViwer.getMetaKey())) { // 同一目标单据且非只读
						targetTab = curViwer;
						break;
					}
					// UIClose yields the next viewer to check. If no tab matches, every tab in the
					// chain is closed and null is returned.
					curViwer = curViwer.UIClose();
				}
				return targetTab;
			}

	}
	
}
