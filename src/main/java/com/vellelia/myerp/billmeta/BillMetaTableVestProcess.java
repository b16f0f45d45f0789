/*
 * Fills a vest table's metadata from the table named by its sourceKey, changing the vest table and
 * the shared bill metadata in place. doProccess is the entry point: it first adds a hidden
 * condition key field when the vest table is a multi-bill condition, stops there unless the table
 * is a bill or view, and otherwise copies property items, grids, fields, expression formulas,
 * workflow and UI operations from the source. It then clones the source's management entries and
 * adds a view key field. Grids are merged before fields because the field merge finds vest grids
 * by the source's grid index. Fields, grids and workflow already on the vest table are kept, with
 * source-only items added hidden; property items and formulas are replaced, and operations too
 * when the source has any.
 */
package com.vellelia.myerp.billmeta;

import com.vellelia.myerp.common.EBillFieldType;
import com.vellelia.myerp.common.EControlType;
import com.vellelia.myerp.common.HashMapKeyIgnoreCase;
import com.vellelia.myerp.common.StringUtil;
import com.vellelia.myerp.datamap.meta.MapMetaLinkedRelation;
import com.vellelia.myerp.datamap.meta.MapMetaRelation;
import com.vellelia.myerp.datamap.meta.MapMetaRelationCollection;
import com.vellelia.myerp.uicontroldesign.bill.BillDesignMetaHelper;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;

public class BillMetaTableVestProcess {
	
	/**
	 * Shared bill metadata: the source table is looked up in its MetaTables, and its MetaMgts gain
	 * cloned management entries.
	 */
	private BillMetaData _metaData = null;
	/**
	 * The table being filled; every merge step writes into it rather than into the source.
	 */
	private BillMetaLinkedTable _vestMetaTable = null;
	
	public BillMetaTableVestProcess(BillMetaData metaData, BillMetaLinkedTable vestMetaTable) {
		_metaData = metaData;
		_vestMetaTable = vestMetaTable;
	}
	
	public void doProccess() throws Throwable {
		// Runs before the table type check, so condition tables get their key field even though
		// nothing else is merged for them.
		mergeSystemCondtionField();
		
		if (_vestMetaTable.TableType != EBillTableType.ebttBill && _vestMetaTable.TableType != EBillTableType.ebttView) {
			return;
		}
		
		// The source is found in the same MetaTables collection by the vest table's sourceKey.
		BillMetaTable metaTable = _metaData.MetaTables.ItemNotNull(_vestMetaTable.sourceKey);
		BillMetaLinkedTable sourceMetaTable = metaTable.getLinkedTable();
		mergeMetaPropItem(sourceMetaTable);
		// Must precede mergeMetaField, which reads vest grids by the source field's GridIndex and
		// so needs the vest grid list in source order.
		mergeMetaUIGrid(sourceMetaTable);
		mergeMetaField(sourceMetaTable);
		mergeMetaExpFormula(sourceMetaTable);
		mergeWorkFlow(sourceMetaTable);
		mergeMetaOpt(sourceMetaTable);
		
		createMgt();
		// Runs after mergeMetaField, so if the source already has a SystemVestKey field it was
		// cloned in and the exists check skips adding a second one.
		mergeSystemViewField();
		
		// Called last so it sees the fully merged configuration.
		_vestMetaTable.doAfterReadConfig(false);
	}
	
	/**
	 * Source operations are deep-cloned so later edits to the vest copies don't reach the source;
	 * when the source collection is null the vest operations stay as they are.
	 */
	private void mergeMetaOpt(BillMetaLinkedTable sourceMetaTable) {
		BillMetaUIOptCollection uiOpts = sourceMetaTable.getUIOptCollection();
		if (uiOpts != null) {
			BillMetaUIOptCollection vestUIOpts = _vestMetaTable.getUIOptCollection();
			vestUIOpts.Clear();
			
			for (BillMetaUIOpt uiOpt : uiOpts.values()) {
				vestUIOpts.Add((BillMetaUIOpt)uiOpt.deepClone());				
			}
		}
	}

	private void mergeWorkFlow(BillMetaLinkedTable sourceMetaTable) {
		// A workflow already defined on the vest table wins; the source one is cloned only when
		// the vest has none.
		if (_vestMetaTable.MetaWorkFlow == null && sourceMetaTable.MetaWorkFlow != null) {
			BillMetaWorkFlow metaWorkFlow = (BillMetaWorkFlow) sourceMetaTable.MetaWorkFlow.deepClone();
			_vestMetaTable.MetaWorkFlow = metaWorkFlow;
		}
	}

	private void createMap() {
		String sourceKey = _vestMetaTable.sourceKey;
		MapMetaRelationCollection relations = _metaData._mapMetaData.getMapRelations();
		HashMapKeyIgnoreCase<MapMetaRelation> mapVestRelations = new HashMapKeyIgnoreCase<MapMetaRelation>();
		Collection<MapMetaRelation> relationCollection = relations.values();

		for (MapMetaRelation relation : relationCollection) {
			if (sourceKey.equalsIgnoreCase(relation.srcBillKey)) {
				String newKey = "";
				if (StringUtil.instr(relation.Key, sourceKey, "")) {
					newKey = StringUtil.replace(relation.Key, sourceKey, _vestMetaTable.Key);
					if (relations.exists(newKey)) {
						newKey = getNewRelationKey(relations, mapVestRelations, relation.Key, _vestMetaTable.Key);
					}
				}
				
				if (StringUtil.isBlankOrNull(newKey)) {
					newKey = getNewRelationKey(relations, mapVestRelations, relation.Key, _vestMetaTable.Key);
				}

				MapMetaRelation vestRelation = (MapMetaRelation) relation.deepClone();
				vestRelation.Key = newKey;
				vestRelation.srcBillKey = _vestMetaTable.Key;

				MapMetaLinkedRelation vestLinkedRelation = new MapMetaLinkedRelation(newKey, relation.Caption);
				vestLinkedRelation.ParentRelationKey = relation.Key;
				vestLinkedRelation.SrcBillKey = _vestMetaTable.Key;
				vestLinkedRelation.TgtBillKey = relation.tgtBillKey;
				vestRelation.setMapMetaLinkedRelation(vestLinkedRelation);
				mapVestRelations.put(vestRelation.Key, vestRelation);
			}

			if (sourceKey.equalsIgnoreCase(relation.tgtBillKey)) {
				String newKey = "";
				if (StringUtil.instr(relation.Key, sourceKey, "")) {
					newKey = StringUtil.replace(relation.Key, sourceKey, _vestMetaTable.Key);
					if (relations.exists(newKey)) {
						newKey = getNewRelationKey(relations, mapVestRelations, relation.Key, _vestMetaTable.Key);
					}
				}
				
				if (StringUtil.isBlankOrNull(newKey)) {
					newKey = getNewRelationKey(relations, mapVestRelations, relation.Key, _vestMetaTable.Key);
				}

				MapMetaRelation vestRelation = (MapMetaRelation) relation.deepClone();
				vestRelation.Key = newKey;
				vestRelation.tgtBillKey = _vestMetaTable.Key;

				MapMetaLinkedRelation vestLinkedRelation = new MapMetaLinkedRelation(newKey, relation.Caption);
				vestLinkedRelation.ParentRelationKey = relation.Key;
				vestLinkedRelation.SrcBillKey = relation.srcBillKey;
				vestLinkedRelation.TgtBillKey = _vestMetaTable.Key;
				vestRelation.setMapMetaLinkedRelation(vestLinkedRelation);
				mapVestRelations.put(vestRelation.Key, vestRelation);
			}
		}

		for (MapMetaRelation relation : mapVestRelations.values()) {
			relations.Add(relation);
		}
	}

	private void createMgt() {
		String sourceKey = _vestMetaTable.sourceKey;
		BillMetaTableCollection mgts = _metaData.MetaMgts;

		for (BillMetaTable mgt : mgts.values()) {
			BillMetaLinkedTable linkedMgt = mgt.getLinkedTable();
			BillMetaBillMgtCollection sourceBillMgts = linkedMgt.MetaBillMgts;
			
			if (sourceBillMgts != null) {
				List<BillMetaBillMgt> listMgt = new ArrayList<BillMetaBillMgt>();
				for (BillMetaBillMgt billMgt : sourceBillMgts.values()) {
					if (sourceKey.equalsIgnoreCase(billMgt.getSourceBillKey())) {
						BillMetaBillMgt cloneMgt = (BillMetaBillMgt) billMgt.deepClone();
						// The suffix is the number of matches already collected for this
						// management table, so keys stay distinct within it. Example: sourceKey
						// "Order", vest key "OrderA", matching entries "Order" then "OrderList"
						// give "OrderA" and "OrderList_ForVest_OrderA_1".
						String newKey = billMgt.Key + "_ForVest_" + _vestMetaTable.Key + "_" + listMgt.size();

						// The entry keyed like the source bill itself is renamed to exactly the
						// vest key instead of a suffixed one.
						if (billMgt.Key.equalsIgnoreCase(sourceKey)) {
							newKey = _vestMetaTable.Key;
						}
						cloneMgt.Key = newKey;
						cloneMgt.SrcBillKey = _vestMetaTable.Key;
						listMgt.add(cloneMgt);
					}
				}
				
				// Clones are collected first and added after the loop, so the collection isn't
				// changed while its values are being iterated.
				for (BillMetaBillMgt newMgt : listMgt) {
					sourceBillMgts.Add(newMgt);
				}
			}
		}
	}
	
	private void mergeSystemCondtionField() {
		if (_vestMetaTable.isCondtionMultiBill() && !_vestMetaTable.MetaFields.exists("SystemVestKey")) {
			String condVestKey = _vestMetaTable.Key;
			// The key is taken from the vest table key at offset 5 via StringUtil.mid; if it names
			// a known table, that table's MetaTableKey becomes the default value, otherwise the
			// extracted key itself does.
			String viewKey = StringUtil.mid(condVestKey, 5);
			String billKey = viewKey;
			
			if (_metaData.MetaTables.exists(viewKey)) {
				BillMetaLinkedTable viewMetaTable = _metaData.MetaTables.ItemNotNull(viewKey).getLinkedTable();
				billKey = viewMetaTable.MetaTableKey;
			}
			
			BillMetaField vestSystemField = new BillMetaField(_vestMetaTable.MetaFields);
			vestSystemField.Key = "SystemVestKey@One";
			vestSystemField.FieldType = EBillFieldType.ebftVarchar;
			vestSystemField.CharLen = 255;
			vestSystemField.HasDefaultValue = true;
			vestSystemField.DefaultValue = billKey;
			vestSystemField.DBColumnName = "SystemVestKey";
			vestSystemField.ControlType = EControlType.etTEXTBOX;
			// Location is copied from the first existing field, so the vest table must already
			// hold at least one field here.
			vestSystemField.setDBLocation(_vestMetaTable.MetaFields.Item(0).getDBLocation());
			vestSystemField.setUILocation(_vestMetaTable.MetaFields.Item(0).getUILocation());
			
			BillMetaUITextBox uiTextbox = new BillMetaUITextBox(vestSystemField);
			BillMetaUICommon uiCommon = new BillMetaUICommon(vestSystemField);
			
			uiCommon.left = 1;
			uiCommon.top = 1;
			uiCommon.width = 1;
			uiCommon.height = 1;
			uiCommon.PanelKey = _vestMetaTable.Panel.Key;
			// The field is carried as a hidden, disabled 1x1 textbox on the table's panel, so it
			// stores the default key without being shown.
			uiCommon.VisibleWhen = "False";
			uiCommon.EnabledWhen = "False";
			
			uiTextbox.UICommon = uiCommon;
			vestSystemField.ControlObj = uiTextbox;
			
			_vestMetaTable.HeadFields.Add(vestSystemField);
			_vestMetaTable.MetaFields.Add(vestSystemField);
		}
	}
	
	private void mergeSystemViewField() {
		if (_vestMetaTable.TableType == EBillTableType.ebttView && !_vestMetaTable.MetaFields.exists("SystemVestKey")) {
			BillMetaField vestSystemField = new BillMetaField();
			vestSystemField.Key = "SystemVestKey";
			vestSystemField.FieldType = EBillFieldType.ebftVarchar;
			vestSystemField.CharLen = 255;
			vestSystemField.DBColumnName = "SystemVestKey";
			// Stored at DB location 1 with no UI location, so the view gets a column but no
			// control.
			vestSystemField.setDBLocation(1);
			vestSystemField.setUILocation(EBillFieldLocation.ebflNone);
			BillDesignMetaHelper.addMetaField(_vestMetaTable, vestSystemField);
		}
	}

	private void mergeMetaPropItem(BillMetaLinkedTable sourceMetaTable) {
		BillMetaTablePropItemCollection vestPropItems = _vestMetaTable.PropItems;
		BillMetaTablePropItemCollection sourcePropItems = sourceMetaTable.PropItems;

		vestPropItems.Clear();
		// Source items are added directly, without the deepClone used for operations, fields and
		// grids, after the vest list is cleared.
		for (BillMetaTablePropItem sourcePropItem : sourcePropItems.values()) {
			vestPropItems.Add(sourcePropItem);
		}
	}

	private void mergeMetaUIGrid(BillMetaLinkedTable sourceMetaTable) {
		String rootPanelKey = _vestMetaTable.Panel.Key;
		// Table count follows the source so the vest table has the same number of grid slots.
		_vestMetaTable.SetTableCount(sourceMetaTable.GetTableCount());

		BillMetaUIGridCollection vestGrids = _vestMetaTable.MetaGrids;
		HashMapKeyIgnoreCase<BillMetaUIGrid> mapVestGrids = new HashMapKeyIgnoreCase<BillMetaUIGrid>();

		for (BillMetaUIGrid vestUIGrid : vestGrids.values()) {
			mapVestGrids.put(vestUIGrid.getKey(), vestUIGrid);
		}
		// The list is cleared and rebuilt in source order: grids whose key also exists on the vest
		// are reused, source-only grids are cloned hidden at 1,1 with size 1x1 on the root panel,
		// and vest grids whose key the source lacks are dropped.
		vestGrids.Clear();

		BillMetaUIGridCollection sourceGrids = sourceMetaTable.MetaGrids;
		for (BillMetaUIGrid sourceGrid : sourceGrids.values()) {
			if (!mapVestGrids.containsKey(sourceGrid.Key)) {
				BillMetaUIGrid cloneUIGrid = (BillMetaUIGrid) sourceGrid.deepClone();
				cloneUIGrid.VisibleWhen = "false";
				cloneUIGrid.PanelKey = rootPanelKey;
				cloneUIGrid.Top = 1;
				cloneUIGrid.Left = 1;
				cloneUIGrid.Width = 1;
				cloneUIGrid.Height = 1;
				vestGrids.Add(cloneUIGrid);
			} else {
				vestGrids.Add(mapVestGrids.get(sourceGrid.Key));
			}
		}
	}
	/**
	 * Walks down first child panels, stepping into the first tab that has a panel whenever the
	 * child holds tabs, and returns the deepest key reached. Example: root → A → B with no tabs
	 * and no children yields "B". A null panel or a root with no child yields "main_container".
	 */
	private String getDefaultPanelKey(BillMetaUIPanel panel){
		if(panel==null) return "main_container";
		BillMetaUIPanel tmpPanel = panel.FirstSonPanel;
		while(tmpPanel!=null && tmpPanel.FirstSonPanel!=null){
			BillMetaUITabs tabs = tmpPanel.FirstSonPanel.Tabs;
			if(tabs!=null && tabs.Count()>0){
				tmpPanel = getDefaultPanel(tabs);
				continue;
			}
			tmpPanel = tmpPanel.FirstSonPanel;
		}
		
		if(tmpPanel == null)
			return "main_container";
		
		return tmpPanel.Key;
	}
	
	/**
	 * Returns the panel of the first tab, in iteration order, that has one; null when no tab has a
	 * panel, which ends the caller's walk.
	 */
	private BillMetaUIPanel getDefaultPanel(BillMetaUITabs tabs){
		if(tabs!=null && tabs.Count()>0){
			Iterator<BillMetaUITab> it = tabs.values().iterator();
			while(it.hasNext()){
				BillMetaUITab oSubTab = it.next();
				if(oSubTab == null) continue;
				if(oSubTab.Panel !=null) return oSubTab.Panel;
			}
		}
		return null;
	}

	private void mergeMetaField(BillMetaLinkedTable sourceMetaTable) throws Throwable {
		String rootPanelKey = getDefaultPanelKey(_vestMetaTable.Panel);
		BillMetaFieldCollection vestMetaFields = _vestMetaTable.MetaFields;
		BillMetaFieldCollection sourceMetaFields = sourceMetaTable.MetaFields;

		// First pass: source-only fields are cloned in hidden; fields on both tables keep the vest
		// definition but gain source filters and where clauses.
		for (BillMetaField sourceMetaField : sourceMetaFields.values()) {
			if (!vestMetaFields.exists(sourceMetaField.Key)) {
				BillMetaField cloneField = (BillMetaField) sourceMetaField.deepClone();
				if (cloneField.ControlType == EControlType.etGRID) {
					BillMetaUIGridCell oCell = (BillMetaUIGridCell) cloneField.ControlObj;
					if (oCell != null) oCell.VisibleWhen = "false";
					int gridIndex = sourceMetaField.GridIndex;
					if (gridIndex >= 0) {
						BillMetaUIGrid sourceMetaGrid = sourceMetaTable.getUIGrid(gridIndex);
						// The clone is placed in the vest grid only when the source grid's data
						// row actually holds the field.
						if (sourceMetaGrid.getDataRow().indexOfField(sourceMetaField) > -1) {
							BillMetaUIGrid vestMetaUIGrid = _vestMetaTable.getUIGrid(gridIndex);
							BillMetaUIGridDataRow metaGridDataRow = vestMetaUIGrid.getDataRow();
							metaGridDataRow.insertField(cloneField);

							// The first row is treated as the fixed header row; it gets the
							// matching "FixCell_" field clone, or a null slot, so its columns stay
							// aligned with the data row.
							BillMetaUIGridFixRow fixRow = (BillMetaUIGridFixRow) vestMetaUIGrid.rows.Item(0);
							String sFixColKey = "FixCell_" + sourceMetaField.Key;
							if (fixRow != null && sourceMetaFields.exists(sFixColKey)) {
								BillMetaField cloneFixField = (BillMetaField) sourceMetaFields.Item(sFixColKey).deepClone();
								fixRow.insertField(cloneFixField);
							} else if (fixRow != null) {
								fixRow.insertField(null);
							}

							// Every other row gets a null slot so all rows of the grid keep the
							// same column count.
							for (BillMetaUIGridRow row : vestMetaUIGrid.rows.values()) {
								if (row != metaGridDataRow && row != fixRow)
									row.insertField(null);
							}
						}
					}
				} else {
					BillMetaUICommon uiCommon = cloneField.getUICommon();
					if (uiCommon != null) {
						uiCommon.VisibleWhen = "false";
						uiCommon.PanelKey = rootPanelKey;

						// Non-grid clones are hidden and parked at 0,0 with size 1x1 on the
						// default panel found by getDefaultPanelKey.
						uiCommon.top = 0;
						uiCommon.left = 0;
						uiCommon.width = 1;
						uiCommon.height = 1;
					}
				}

				cloneField.GridIndex = sourceMetaField.GridIndex;
				cloneField.setUILocation(sourceMetaField.getUILocation());				
				vestMetaFields.Add(cloneField);
			} else {
				List<String> listKeys = null;
				/**
				 * 合并过滤器(引用过滤、左侧过滤、条件过滤)
				 */
				BillMetaFilters sourceFieldFilters = sourceMetaField.Filters;
				if (sourceFieldFilters != null) {
					BillMetaFilters vestFieldFilters = vestMetaFields.Item(sourceMetaField.Key).Filters;
					listKeys = sourceFieldFilters.Key;
					if (listKeys != null) {
						// Filters already on the vest field win; only filter keys the vest lacks
						// are copied. A null filter is appended when the vest has none for that
						// key, creating the list on first use.
						for (String filterKey : listKeys) {
							if (!vestFieldFilters.Key.contains(filterKey)) {
								vestFieldFilters.setFilter(filterKey, sourceFieldFilters.getFilter(filterKey));
							}

							String sourceNullFilter = sourceFieldFilters.getNullFilter(filterKey);
							if (vestFieldFilters.getNullFilter(filterKey) == null && sourceNullFilter != null) {
								if (vestFieldFilters.NullFilter == null) {
									vestFieldFilters.NullFilter = new ArrayList<String>();
								}
								vestFieldFilters.NullFilter.add(sourceNullFilter);
							}
						}
					}
				}

				/** 合并Where条件 */
				BillMetaWhereClauses sourceWhereClauses = sourceMetaField.whereClauses;
				if (sourceWhereClauses != null) {
					BillMetaWhereClauses vestWhereClauses = vestMetaFields.Item(sourceMetaField.Key).whereClauses;
					listKeys = sourceWhereClauses.keys;
					if (listKeys != null) {
						// Unlike filters, every source where clause is written over the vest value
						// for the same key, so the source wins here.
						for (String whereKey : listKeys) {
							String sTmp = sourceWhereClauses.getWhereClause(whereKey);
							vestWhereClauses.setWhereClause(whereKey, sTmp);
						}
					}
				}
			}
		}

		// Second pass: after the first pass every source key exists on the vest, so item field
		// links are pointed at the vest's own field of the same key rather than at the source
		// field.
		for (BillMetaField sourceMetaField : sourceMetaFields.values()) {
			BillMetaField vestMetaField = vestMetaFields.Item(sourceMetaField.Key);
			BillMetaField linkedItemField = sourceMetaField.getItemField();

			if (linkedItemField != null) {
				vestMetaField.setItemField(vestMetaFields.Item(linkedItemField.Key));
			}
		}
	}

	private void mergeMetaExpFormula(BillMetaLinkedTable sourceMetaTable) {
		BillMetaExpFormulaCollection vestExps = _vestMetaTable.expFunctions;
		if (vestExps == null) {
			vestExps = new BillMetaExpFormulaCollection();
			_vestMetaTable.expFunctions = vestExps;
		}
		// Vest formulas are always discarded; source formulas are added as they are, without
		// cloning.
		vestExps.Clear();

		BillMetaExpFormulaCollection sourceExps = sourceMetaTable.expFunctions;
		if (sourceExps != null) {
			for (BillMetaExpFormula sourceExp : sourceExps.values()) {
				_vestMetaTable.expFunctions.add(sourceExp);
			}
		}
	}

	/**
	 * Builds candidate keys of the form base_ForVest_vestKey_N, counting N up from 0, and returns
	 * the first one found in neither the existing relations nor the relations gathered so far.
	 */
	private String getNewRelationKey(MapMetaRelationCollection relations, HashMapKeyIgnoreCase<MapMetaRelation> mapVestRelations, String baseRelationKey, String vestKey) {
		int index = 0;
		String sTmp = baseRelationKey + "_ForVest_" + vestKey + "_";
		String newRelationKey = sTmp + index;

		while (relations.exists(newRelationKey) || mapVestRelations.containsKey(newRelationKey)) {
			newRelationKey = sTmp + index;
			index++;
		}

		return newRelationKey;
	}

}
