/*
 * Wraps a BillViewer as a map data provider: rows of a grid are walked by moving the viewer's
 * active grid and row, condition expressions are evaluated against the active row, and matching
 * row indexes or row accessors are collected. Scans snapshot the active grid and rows first and
 * restore them afterwards. Grid filters are cleared by setting "0", and the old text is kept in
 * savedFilter or savedGridFilters so that backUpFilter and backUpAllFilter can later set those
 * grids' filters to an empty string; each clear is meant to be followed by its matching reset.
 * createTargetProvider builds a second viewer for a target form and returns a provider over it.
 * Checked failures are rethrown unchecked.
 */
package com.vellelia.myerp.datamap.ui;

import com.vellelia.myerp.billmeta.BillDocument;
import com.vellelia.myerp.billmeta.BillMetaField;
import com.vellelia.myerp.billmeta.BillMetaLinkedTable;
import com.vellelia.myerp.billmeta.EBillTableType;
import com.vellelia.myerp.billui.BillUIHelp;
import com.vellelia.myerp.billui.BillViewer;
import com.vellelia.myerp.billui.GridAndRows;
import com.vellelia.myerp.common.StringUtil;
import com.vellelia.myerp.common.datatype.BKBookmark;
import com.vellelia.myerp.common.datatype.VarUtil;
import com.vellelia.myerp.common.midproxy.Env;
import com.vellelia.myerp.common.rowset.BKRowSet;
import com.vellelia.myerp.core.App;
import com.vellelia.myerp.datamap.common.DataMapPrimaryInfo;
import com.vellelia.myerp.datamap.common.GridTreeFieldController;
import com.vellelia.myerp.datamap.common.MapDataLoader;
import com.vellelia.myerp.datamap.dataaccess.IMapDataProvider;
import com.vellelia.myerp.datamap.dataaccess.IMapDataRowAccess;
import com.vellelia.myerp.datamap.dataaccess.ITreeDataCreator;
import com.vellelia.myerp.datamap.dataaccess.ITreeFieldController;
import com.vellelia.myerp.datamap.datamap.MapMetaPipeSection;
import com.vellelia.myerp.datamap.maptree.MapData;
import com.vellelia.myerp.datamap.meta.MapMetaLinkedRelation;
import com.vellelia.myerp.exception.BKError;
import com.vellelia.myerp.workflow.common.transmission.WorkItem;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map.Entry;

import unnamed.BillRowDataAccess;
import unnamed.SectionMapper;
import unnamed.TreeDataWrapper;

public class BillViewerMapDataProvider implements IMapDataProvider {

	private BillViewer billViewer = null;
	/**
	 * Most recent viewer built by createTargetProvider; each call replaces it.
	 */
	private BillViewer targetViewer = null;
	/**
	 * Filter text of the source detail grid captured by clearProviderFilter; non-empty means
	 * backUpFilter must reset that grid, and backUpFilter sets it back to null.
	 */
	private String savedFilter = null;
	/**
	 * Grid index to previous filter text, filled by clearAllGridFilter; null means backUpAllFilter
	 * has nothing to reset.
	 */
	private HashMap savedGridFilters = null;
	
	public BillViewerMapDataProvider(BillViewer billViewer) {
		super();
		this.billViewer = billViewer;
	}
	
	@Override
	public void clearProviderFilter(SectionMapper section) {
		try {
			MapMetaPipeSection pipeInfo = section.pipeSection;
			// Only sections flagged to ignore the grid filter change filters; all others return
			// untouched.
			if (!pipeInfo.ignoreGridFilter) {
				return;
			}
			int srcDtlIndex = pipeInfo.srcDtlIndex;
			if (srcDtlIndex == -1) {
				return;
			}
			
			// The old filter is stored even when empty, so a later backUpFilter on the same
			// section can tell whether anything was cleared.
			this.savedFilter = this.billViewer.GetGridFilter(srcDtlIndex);
			if (this.savedFilter != null && this.savedFilter.length() > 0) {
				// The grid is refreshed while it is the active grid, then the previously active
				// grid is put back.
				this.billViewer.SetGridFilter(srcDtlIndex, "0");
				int originGridIndex = this.billViewer.getActiveGrid();
				this.billViewer.setActiveGrid(srcDtlIndex);
				this.billViewer.getBillUIForm().gridRefresh(true, true);
				this.billViewer.setActiveGrid(originGridIndex);
			}
		} catch (Throwable throwable) {
			throw sneakyThrow(throwable);
		}
	}

	@Override
	public void backUpFilter(SectionMapper section) {
		try {
			MapMetaPipeSection pipeInfo = section.pipeSection;
			if (!pipeInfo.ignoreGridFilter) {
				return;
			}
			// There is no -1 check here; savedFilter is non-empty only after clearProviderFilter
			// found a valid index.
			int srcDtlIndex = pipeInfo.srcDtlIndex;
			if (this.savedFilter != null && this.savedFilter.length() > 0) {
				// The filter is set to an empty string, not to the saved text.
				this.billViewer.SetGridFilter(srcDtlIndex, "");
				int originGridIndex = this.billViewer.getActiveGrid();
				this.billViewer.setActiveGrid(srcDtlIndex);
				this.billViewer.getBillUIForm().gridRefresh(true, true);
				this.billViewer.setActiveGrid(originGridIndex);
			}
			// Clearing savedFilter makes a second call a no-op.
			this.savedFilter = null;
		} catch (Throwable throwable) {
			throw sneakyThrow(throwable);
		}
	}
	
	@Override
	public void backUpAllFilter() {
		try {
			if (this.savedGridFilters == null) {
				return;
			}
			int originGridIndex = this.billViewer.getActiveGrid();
			// Each grid cleared by clearAllGridFilter gets an empty filter and a refresh while
			// active; the original active grid is restored once after the loop and the map is
			// dropped, so a repeat call returns at once.
			Iterator<Entry<Integer, String>> iterator = this.savedGridFilters.entrySet().iterator();
			while (iterator.hasNext()) {
				Entry<Integer, String> entry = iterator.next();
				this.billViewer.SetGridFilter(entry.getKey(), "");
				this.billViewer.setActiveGrid(entry.getKey());
				this.billViewer.getBillUIForm().gridRefresh(true, true);
			}
			this.billViewer.setActiveGrid(originGridIndex);
			this.savedGridFilters = null;
		} catch (Throwable throwable) {
			throw sneakyThrow(throwable);
		}
	}
	
	@Override
	public void filterDataRows(SectionMapper section, String condition, boolean testFieldExist) {
		// Earlier results are discarded; each call fills rowValues afresh.
		section.rowValues.clear();

		int gridIndex = -1;
		
		GridAndRows activeGridAndRows = this.billViewer.getActiveGridAndRows();
		
		// Every matched row is added with this zero value; nothing below changes it.
		BigDecimal priceValue = BigDecimal.ZERO;
		
		DataMapPrimaryInfo primaryInfo = section.primaryInfo;
		boolean hasPrimary = primaryInfo != null;
		// Without primary info gridIndex stays -1 and the no-grid path runs. With it, the primary
		// source table wins when it equals the section's source table. Otherwise a positive source
		// table index maps to its grid, and failing that the active grid is used. Example: primary
		// 2, source 2 gives table 2's grid; primary 2, source 3 gives table 3's grid; source 0
		// gives the active grid.
		if (hasPrimary) {
			if (primaryInfo.getPrimarySrcTableIndex() != -1 && primaryInfo.getPrimarySrcTableIndex() == section.pipeSection.getSrcTableIndex()) {
				gridIndex = this.billViewer.getMetaTable().GetGridIndexByTableIndex(primaryInfo.getPrimarySrcTableIndex());
			} else if (section.pipeSection.getSrcTableIndex() > 0) {
				gridIndex = this.billViewer.getMetaTable().GetGridIndexByTableIndex(section.pipeSection.getSrcTableIndex());
			} else {
				gridIndex = this.billViewer.getActiveGrid();
			}
		}
		
		try {
			// With no grid, the condition is evaluated once in the viewer's current context; when
			// it is true or empty, one row value with index -1 is added.
			if (gridIndex == -1) {
				boolean isOK = true;
				if (condition != null && condition.length() != 0) {
					isOK = this.billViewer.evaluateBoolean(condition, "");
				} 
				if (isOK) {
					section.addRowValue(-1, priceValue);
				}
			} else {
				this.billViewer.setActiveGrid(gridIndex);
				this.billViewer.getBillUIForm().ensureGridLoadData(gridIndex);
				
				int startRow = 0;
				int rowCount = 0;

				ArrayList newSelIndexList = new ArrayList();
				ArrayList indexMap = new ArrayList();
				
				BillMetaField dtlSelect = this.billViewer.getMetaTable().getDtlSelect(gridIndex);
				// Without a detail-select field, rows run from the first data row through
				// getGridRows inclusive, hence the +1 on the exclusive bound. With one,
				// getSelectedDtl fills indexMap and returns a count, and i walks positions 0 to
				// count-1 in indexMap. For example, a count of 2 with indexMap [3, 5] visits rows
				// 3 and 5.
				if (dtlSelect == null) {
					rowCount = this.billViewer.getGridRows(gridIndex) + 1;
					startRow = this.billViewer.getFirstDataRow(gridIndex);
				} else {
					rowCount = this.billViewer.getSelectedDtl(newSelIndexList, gridIndex, "", true, indexMap);
				}
				
				for (int i = startRow; i < rowCount; i++) {
					int rowIndex = i;
					if (dtlSelect != null) {
						rowIndex = (Integer) indexMap.get(i);
					}
					this.billViewer.setActiveRow(rowIndex);
					BKBookmark bkBookmark = this.billViewer.getBookMark();
					// Fixed and subtotal rows are skipped and never evaluated.
					if (bkBookmark.isFixRow() || bkBookmark.isSubTotal()) {
						continue;
					}
					
					int tableIndex = this.billViewer.getMetaTable().GetTableIndexByGridIndex(gridIndex);
					// The table's row set is positioned on this row's bookmark so the condition
					// evaluates against it; the row set status is saved first and put back in
					// finally, even if evaluation throws.
					BKRowSet rst = this.billViewer.getBillDoc().getRst(tableIndex);
					String preStatus = rst.getRowSetStatus();
					rst.setBookMark(bkBookmark);
					try {
						boolean isOK = true;
						if (condition != null && condition.length() != 0) {
							isOK = this.billViewer.evaluateBoolean(condition, "");
						} 
						if (isOK) {
							section.addRowValue(rowIndex, priceValue);
						}
					} finally {
						rst.setRowSetStatus(preStatus);
					}
				}
			}
		} catch (Throwable throwable) {
			// Errors restore the active grid and rows, then propagate to the caller.
			this.billViewer.restoreActiveGridAndRows(activeGridAndRows);
			throw sneakyThrow(throwable);
		}
		
		// The success path restores as well, so the caller's active grid and row are unchanged
		// either way.
		this.billViewer.restoreActiveGridAndRows(activeGridAndRows);
	}

	@Override
	public IMapDataRowAccess getRowAccess(int tableIndex, int rowIndex, boolean hasNullPos, String relationKey) {
		int gridIndex = this.billViewer.getMetaTable().GetGridIndexByTableIndex(tableIndex);
		return BillRowDataAccess.create(this.billViewer, gridIndex, rowIndex, relationKey);
	}

	@Override
	public IMapDataProvider createTargetProvider(MapData data, String formKey) {
		try {
			// The new document uses formKey's meta table and the source viewer's environment; its
			// viewer shares the source viewer's instance manager.
			BillDocument targetDoc = new BillDocument(App.getEnv(this.billViewer), BillUIHelp.getMetaTable(formKey)); 
			
			this.targetViewer = new BillViewer(this.billViewer.getInstanceViewerMgr(), targetDoc);
			WorkItem workItem = this.billViewer.getActiveWorkItem();
			// Only an active work item whose node type equals "DataMap", ignoring case, is handed
			// on to the target viewer.
			if(workItem != null){
				if("DataMap".equalsIgnoreCase(workItem.getNodeType())){
					this.targetViewer.addNextWorkItem(workItem);
				}
			}
			targetDoc.reset();
			this.targetViewer.setBillParent(this.billViewer);
			
			// When the meta table names an entry UI operation, that operation runs instead of a
			// plain showBill.
			if(!StringUtil.isBlankOrNull(targetDoc.getMetaTable().EntryUIOptKey))
				targetViewer.doEntryUIOperation();
			else{
				targetViewer.showBill(false, false);
			}
			
			this.targetViewer.getBillUIForm().setReadOnly(false);
			BillMetaLinkedTable targetMeta = targetDoc.getMetaTable();
			int gridCount = targetMeta.GetGridCount();
			
			// A table index from 1 to the table count reads ForUpdateDB, and any other index
			// counts as a database table. Grids whose table is not for database update are barred
			// from adding rows. Example: a grid on table 0 stays addable without any lookup.
			for (int i = 0; i < gridCount; i++) {
				int tableIndex = targetMeta.getUIGrid(i).TableIndex;
				boolean dbTable = true;
				if (tableIndex > 0 && tableIndex <= targetMeta.GetTableCount()) {
					dbTable = targetMeta.getTablePropItem(tableIndex).ForUpdateDB;
				}
				if (!dbTable) {
					this.targetViewer.getGridBehavior().setDenyGridAddnew(i, true);
				}
			}
			
			// Map data is attached only after the grid rules are set; the form is then told to add
			// a row and set its UI status.
			targetDoc.setMapData(data);
			
			this.targetViewer.getBillUIForm().doWillAddNewRow();
			this.targetViewer.getBillUIForm().setWillSetUIStatus();
			return new BillViewerMapDataProvider(this.targetViewer);
		} catch (Throwable throwable) {
			throw sneakyThrow(throwable);
		}
	}

	@Override
	public Object getDataProvider() {
		return this.billViewer;
	}

	@Override
	public ArrayList findRowIndexsByPrimaryValue(SectionMapper section, HashMap key2ValueMap, int pipeKey) {
		try {
			DataMapPrimaryInfo primaryInfo = section.primaryInfo;
			if (primaryInfo == null) {
				// Returns null, not an empty list, when the section has no primary info.
				return null;
			}
			
			ArrayList rowIndexs = new ArrayList();
			
			// The grid comes straight from the section's source detail index, not through a table
			// index; loading is forced only for a non-negative index.
			int gridIndex = section.pipeSection.srcDtlIndex;
			GridAndRows originGridAndRows = this.billViewer.getActiveGridAndRows();
			if (gridIndex >= 0) {
				this.billViewer.getBillUIForm().ensureGridLoadData(gridIndex);
			}
			// Both scan bounds are inclusive here: first data row through getGridRows.
			int lastRowIndex = this.billViewer.getGridRows(gridIndex);
			
			int firstRowIndex = this.billViewer.getFirstDataRow(gridIndex);
			this.billViewer.setActiveGrid(gridIndex);
			
			String condition = "";
			if (primaryInfo.hasPrimary()) {
				// The condition compares the target primary field's key with the value under
				// pipeKey as text; key "Code" with value 42 gives "Code=42". Without a primary the
				// condition stays empty, so every row that is not fixed or a subtotal matches.
				condition = primaryInfo.getTgtPrimaryField().getKey() + "=" + key2ValueMap.get(Integer.valueOf(pipeKey));
			}
			
			for (int i = firstRowIndex ; i <= lastRowIndex; i++) {
				this.billViewer.setActiveRow(i);
				BKBookmark bkBookmark = this.billViewer.getBookMark();
				if (bkBookmark.isFixRow() || bkBookmark.isSubTotal()) {
					continue;
				}
				boolean isOK = true;
				if (condition != null && condition.length() != 0) {
					isOK = this.billViewer.evaluateBoolean(condition, "");
				} 
				if (isOK) {
					rowIndexs.add(Integer.valueOf(i));
				}
			}
			this.billViewer.restoreActiveGridAndRows(originGridAndRows);
			
			return rowIndexs;
		} catch (Throwable throwable) {
			throw sneakyThrow(throwable);
		}
	}

	@Override
	public String getKey() {
		return this.billViewer.getMetaKey();
	}

	@Override
	public int getBillID() {
		try {
			BillMetaLinkedTable meta = this.billViewer.getBillDoc().getMetaTable();
			BillMetaField f = meta.getBillIDField();
			int billID = 0;
			// A meta field named "BillID" is evaluated only when the meta table has no BillID
			// field; otherwise that field's value is read. A result of zero or less falls back to
			// the document's own bill ID.
			if (f == null && meta.MetaFields.exists("BillID")) {
				billID = VarUtil.toInt(this.billViewer.evaluate("BillID", ""));
			} else {
				billID = VarUtil.toInt(this.billViewer.getValue(f));
			}
			if (billID <= 0) {
				billID = this.billViewer.getBillDoc().getBillID();
			}
			return billID;
		} catch (Throwable throwable) {
			throw sneakyThrow(throwable);
		}
	}

	@Override
	public EBillTableType getTableType() {
		return this.billViewer.getMetaTable().TableType;
	}

	@Override
	public void getRowAccessByCondition(int tableIndex, String condition, List list, String relationKey) {
		try {
			GridAndRows activeGridAndRows = this.billViewer.getActiveGridAndRows();
			int gridIndex = this.billViewer.getMetaTable().GetGridIndexByTableIndex(tableIndex);
			
			if (gridIndex >= 0) {
				this.billViewer.getBillUIForm().ensureGridLoadData(gridIndex);
			}
			
			int startRow = 0;
			int rowCount = 0;
			ArrayList newSelIndexList = new ArrayList();
			ArrayList indexMap = new ArrayList();
			
			this.billViewer.setActiveGrid(gridIndex);
			BillMetaField dtlSelect = this.billViewer.getMetaTable().getDtlSelect(gridIndex);
			
			if (dtlSelect == null) {
				rowCount = this.billViewer.getGridRows(gridIndex) + 1;
				startRow = this.billViewer.getFirstDataRow(gridIndex);
			} else {
				rowCount = this.billViewer.getSelectedDtl(newSelIndexList, gridIndex, "", true, indexMap);
			}
			// The row walk matches filterDataRows but does not reposition the row set. Each match
			// appends a new BillRowDataAccess to the caller's list, which is not cleared first.
			for (int i = startRow; i < rowCount; i++) {
				int rowIndex = i;
				if (dtlSelect != null) {
					rowIndex = (Integer) indexMap.get(i);
				}
				this.billViewer.setActiveRow(rowIndex);
				BKBookmark bkBookmark = this.billViewer.getBookMark();
				if (bkBookmark.isFixRow() || bkBookmark.isSubTotal()) {
					continue;
				}
				
				boolean isOK = true;
				if (condition != null && condition.length() != 0) {
					isOK = this.billViewer.evaluateBoolean(condition, "");
				} 
				if (isOK) {
					BillRowDataAccess rowAccess = new BillRowDataAccess(this.billViewer, gridIndex, rowIndex, relationKey);
					list.add((IMapDataRowAccess)rowAccess);
				}
			}
			
			this.billViewer.restoreActiveGridAndRows(activeGridAndRows);
		} catch (Throwable throwable) {
			throw sneakyThrow(throwable);
		}
	}

	@Override
	public ITreeFieldController getTreeFieldController() {
		return new GridTreeFieldController(this.billViewer.getMetaTable());
	}

	@Override
	public ITreeDataCreator getTreeDataCreator() {
		return new TreeDataWrapper(this.billViewer);
	}

	@Override
	public int getMaxTgtRowIndex(int tableIndex) {
		int gridIndex = this.billViewer.getMetaTable().GetGridIndexByTableIndex(tableIndex);
		// Tables with no grid report 0; otherwise the last data row is returned and no row is
		// inserted.
		if (gridIndex == -1) {
			return 0;
		}
		int lastRow = this.billViewer.getLastDataRow(gridIndex, true);
		return lastRow;
	}

	@Override
	public Object evaluate(String srcGrid, String condition) {
		try {
			return this.billViewer.evaluate(srcGrid, condition);
		} catch (Throwable throwable) {
			throw sneakyThrow(throwable);
		}
	}

	@Override
	public void setMapStatus(boolean status) {
		this.billViewer.setWFMapping(status);
	}

	@Override
	public boolean isSingleTable(int tableIndex) {
		BillMetaLinkedTable metaTable = this.billViewer.getMetaTable();
		return metaTable.IsSingleTable(tableIndex);
	}

	@Override
	public void clearAllGridFilter(int tableIndex) {
		try {
			int originGridIndex = this.billViewer.getActiveGrid();
			int gridCount = this.billViewer.getBillForm().getGridCount();
			int targetGridIndex = this.billViewer.getMetaTable().GetGridIndexByTableIndex(tableIndex);
			// Every grid except the one for tableIndex gets filter "0" and a refresh while active.
			// Its previous filter is stored under its index, so a repeated call overwrites the
			// earlier saved text. When tableIndex has no grid, no grid is skipped.
			for (int i = 0; i < gridCount; i++) {
				if (i == targetGridIndex) {
					continue;
				}
				String currentFilter = this.billViewer.GetGridFilter(i);
				this.billViewer.SetGridFilter(i, "0");
				if (this.savedGridFilters == null) {
					this.savedGridFilters = new HashMap();
				}
				this.savedGridFilters.put(i, currentFilter);
				
				this.billViewer.setActiveGrid(i);
				this.billViewer.getBillUIForm().gridRefresh(true, true);
			}
			this.billViewer.setActiveGrid(originGridIndex);
		} catch (Throwable throwable) {
			throw sneakyThrow(throwable);
		}
	}
	
	@Override
	public MapData loadMapData(String targetFormKey, Env env) {
		try {
			BillDocument billDoc = this.billViewer.getBillDoc();
			
			// The document's map data is created and attached on first use; later calls return and
			// merge into that same object.
			MapData mapData = billDoc.getMapData();
			if(mapData == null){
				mapData = new MapData();
				billDoc.setMapData(mapData);
			}
			
			MapMetaLinkedRelation relation = BillUIHelp.getMetaRelation(targetFormKey);
			// Without a primary in the relation, the existing map data is returned unloaded, and
			// it may be empty.
			if (relation.hasPrimary() == false) {
				return mapData;
			}
			
			MapData mapDataCur = null;
			// Non-bill table types need push info for the relation, and raise BKError 12345 when
			// none is found; bill types load straight from the document.
			if (billDoc.getMetaTable().TableType != EBillTableType.ebttBill) {
				String pushInfo = MapUIHelper.getMultiPushInfo(this.billViewer, relation);
				if (pushInfo == null || pushInfo.length() == 0){
					throw new BKError(12345, "", App.t("无可以做映射的数据"));
				}
				mapDataCur = MapDataLoader.getMapData(billDoc, pushInfo, true, false);
			} else {
				mapDataCur = MapDataLoader.getMapData(billDoc, true, false);
			}
			// Freshly loaded data is merged into the document's map data, which is what gets
			// returned.
			MapData.mergeMapData(mapData, mapDataCur);
			
			return mapData;
		} catch (Throwable throwable) {
			throw sneakyThrow(throwable);
		}
	}

	// Rethrows checked exceptions without declaring them.
	private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
		throw (T) thrown;
	}

}
