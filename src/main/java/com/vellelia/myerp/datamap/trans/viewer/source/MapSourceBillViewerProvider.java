/*
 * Adapts a BillViewer as the source of a data mapping: it reads rows through BillRowProvider,
 * gathers selected rows as bookmarks, turns a table's rows into a flat NodeTree, resolves the
 * mapping relation and MapData, and opens a fresh bill viewer wrapped as the target. startMap
 * captures the viewer's active grid and rows, and endMap restores them. The clear methods
 * overwrite grid filters and record each grid's earlier filter in savedGridFilters, which the
 * backup methods consume to blank and refresh those grids. Failures pass on unchecked through
 * rethrow.
 */
package com.vellelia.myerp.datamap.trans.viewer.source;

import com.vellelia.myerp.billmeta.BillDocument;
import com.vellelia.myerp.billmeta.BillMetaField;
import com.vellelia.myerp.billmeta.BillMetaLinkedTable;
import com.vellelia.myerp.billmeta.EBillTableType;
import com.vellelia.myerp.billui.BillUIForm;
import com.vellelia.myerp.billui.BillUIHelp;
import com.vellelia.myerp.billui.BillViewer;
import com.vellelia.myerp.billui.GridAndRows;
import com.vellelia.myerp.common.StringUtil;
import com.vellelia.myerp.common.datatype.BKBookmark;
import com.vellelia.myerp.common.datatype.VarUtil;
import com.vellelia.myerp.common.midproxy.Env;
import com.vellelia.myerp.common.rowset.BKRowSet;
import com.vellelia.myerp.core.App;
import com.vellelia.myerp.datamap.common.MapDataLoader;
import com.vellelia.myerp.datamap.common.MultiMapInfo;
import com.vellelia.myerp.datamap.dataaccess.ITreeDataCreator;
import com.vellelia.myerp.datamap.maptree.MapData;
import com.vellelia.myerp.datamap.meta.MapMetaLinkedRelation;
import com.vellelia.myerp.datamap.trans.base.impl.IMapSourceRowProvider;
import com.vellelia.myerp.datamap.trans.base.impl.IMapSourceTableProvider;
import com.vellelia.myerp.datamap.trans.base.impl.IMapTargetTableReceiver;
import com.vellelia.myerp.datamap.trans.viewer.target.MapTargetBillViewerReceiver;
import com.vellelia.myerp.datamap.ui.MapUIHelper;
import com.vellelia.myerp.exception.BKError;
import com.vellelia.myerp.workflow.common.transmission.WorkItem;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import unnamed.BillDocumentHolder;
import unnamed.BillMapTableProvider;
import unnamed.BillRowProvider;
import unnamed.NodeTree;
import unnamed.TreeDataWrapper;

public class MapSourceBillViewerProvider extends BillMapTableProvider implements IMapSourceTableProvider {
    /**
     * Captured by startMap; it stays null until then, which makes endMap skip the restore.
     */
    private GridAndRows activeGridAndRows = null;

    /**
     * Built once over the viewer's bill document; getNormalData reads rowsets through it rather
     * than through the viewer.
     */
    private BillDocumentHolder billDocHelper = null;

    /**
     * Maps a grid index to the filter it had before the first clear. Entries are added only when
     * absent, so a second clear keeps the first filter instead of the "0" it wrote.
     */
    private HashMap<Integer, String> savedGridFilters = new HashMap<>();

    public MapSourceBillViewerProvider(BillViewer viewer) {
        super(viewer);
        this.billDocHelper = new BillDocumentHolder(viewer.getBillDoc());
    }

    public void startMap() {
        super.startMap();
        this.activeGridAndRows = this.viewer.getActiveGridAndRows();
    }

    public EBillTableType getTableType() {
        return this.viewer.getMetaTable().TableType;
    }

    /**
     * A new BillRowProvider is made on every call; nothing is cached.
     */
    public IMapSourceRowProvider selectSourceRow(int tableIndex, BKBookmark bookMark, String metaKey) {
        return new BillRowProvider(this.viewer, tableIndex, bookMark, metaKey);
    }

    public ITreeDataCreator getTreeDataCreator() {
        return new TreeDataWrapper(this.viewer);
    }

    /**
     * Builds an empty document for the target meta table and opens it in a viewer whose bill
     * parent is this one. It makes that viewer editable, blocks add-new on grids whose tables are
     * not ForUpdateDB, and returns it wrapped as a MapTargetBillViewerReceiver.
     */
    public IMapTargetTableReceiver createTargetTableReceiver(String tableKey) {
        try {
            BillMetaLinkedTable newMetaTable = BillUIHelp.getMetaTable(tableKey);
            BillDocument newBillDoc = new BillDocument(App.getEnv(this.viewer), newMetaTable);
            BillViewer targetViewer = new BillViewer(this.viewer.getInstanceViewerMgr(), newBillDoc);
            WorkItem workItem = this.viewer.getActiveWorkItem();
            // An active work item of node type DataMap, in any letter case, is carried over to the
            // target viewer.
            if (workItem != null && "DataMap".equalsIgnoreCase(workItem.getNodeType()))
                targetViewer.addNextWorkItem(workItem);
            newBillDoc.reset();
            targetViewer.setBillParent(this.viewer);
            // A non-blank EntryUIOptKey runs the entry UI operation instead of a plain showBill.
            if (!StringUtil.isBlankOrNull(newBillDoc.getMetaTable().EntryUIOptKey)) {
                targetViewer.doEntryUIOperation();
            } else {
                targetViewer.showBill(false, false);
            }
            targetViewer.getBillUIForm().setReadOnly(false);
            BillMetaLinkedTable metaTable = newBillDoc.getMetaTable();
            int gridIndex;
            int gridCount;
            // Table indexes outside 1 to the table count keep forUpdate true, so a grid bound to
            // index 0 still allows add-new.
            for (gridIndex = 0, gridCount = metaTable.GetGridCount(); gridIndex < gridCount; gridIndex++) {
                int tableIndex = metaTable.getUIGrid(gridIndex).TableIndex;
                boolean forUpdate = true;
                if (tableIndex > 0 && tableIndex <= metaTable.GetTableCount())
                    forUpdate = metaTable.getTablePropItem(tableIndex).ForUpdateDB;
                if (!forUpdate)
                    targetViewer.getGridBehavior().setDenyGridAddnew(gridIndex, true);
            }
            newBillDoc.setMapData(this.viewer.getBillDoc().getMapData());
            targetViewer.getBillUIForm().doWillAddNewRow();
            targetViewer.getBillUIForm().setWillSetUIStatus();
            return new MapTargetBillViewerReceiver(targetViewer);
        } catch (Throwable e) {
            throw rethrow(e);
        }
    }

    public boolean evaluateCondition(String formula) {
        try {
            boolean result = this.viewer.evaluateBoolean(formula, "");
            return result;
        } catch (Throwable e) {
            throw rethrow(e);
        }
    }

    /**
     * A table with no grid (-1) is left untouched.
     */
    public void clearGridFilter(int tableIndex) {
        try {
            int gridIndex = this.viewer.getMetaTable().GetGridIndexByTableIndex(tableIndex);
            if (gridIndex == -1)
                return;
            String gridFilter = this.viewer.GetGridFilter(gridIndex);
            // The earlier filter is recorded before the empty check, so a grid with no filter
            // still gets an entry, possibly null.
            if (!this.savedGridFilters.containsKey(Integer.valueOf(gridIndex)))
                this.savedGridFilters.put(Integer.valueOf(gridIndex), gridFilter);
            if (gridFilter == null || gridFilter.length() <= 0)
                return;
            // Only a non-empty filter is replaced, with the literal "0". The grid is then
            // refreshed and loaded while it is the active grid, and the previous active grid is
            // restored afterwards.
            this.viewer.SetGridFilter(gridIndex, "0");
            int oldGrid = this.viewer.getActiveGrid();
            this.viewer.setActiveGrid(gridIndex);
            this.viewer.getBillUIForm().gridRefresh(true, true);
            this.viewer.getBillUIForm().ensureGridLoadData(gridIndex);
            this.viewer.setActiveGrid(oldGrid);
        } catch (Throwable e) {
            throw rethrow(e);
        }
    }

    /**
     * Unlike clearGridFilter, every grid of the form gets "0" whether or not it had a filter.
     * Grids are refreshed but not load-ensured, and the active grid is restored once, after the
     * loop.
     */
    public void clearAllGridFilter() {
        try {
            int oldGrid = this.viewer.getActiveGrid();
            for (int i = 0, gridCount = this.viewer.getBillForm().getGridCount(); i < gridCount; i++) {
                // Reading before writing makes the saved value the grid's earlier filter, not the
                // "0" set next.
                String gridFilter = this.viewer.GetGridFilter(i);
                this.viewer.SetGridFilter(i, "0");
                if (!this.savedGridFilters.containsKey(Integer.valueOf(i)))
                    this.savedGridFilters.put(Integer.valueOf(i), gridFilter);
                this.viewer.setActiveGrid(i);
                this.viewer.getBillUIForm().gridRefresh(true, true);
            }
            this.viewer.setActiveGrid(oldGrid);
        } catch (Throwable e) {
            throw rethrow(e);
        }
    }

    /**
     * A non-empty saved filter makes the grid filter an empty string and the grid is refreshed;
     * the saved entry is dropped either way, so a later clear records afresh. Example: clearing a
     * grid filtered by "x" saves "x" and writes "0", and this call then writes "" and removes the
     * entry.
     */
    public void backupGridFilter(int tableIndex) {
        try {
            int gridIndex = this.viewer.getMetaTable().GetGridIndexByTableIndex(tableIndex);
            if (gridIndex == -1)
                return;
            int oldGrid;
            String _gridFilter = this.savedGridFilters.get(Integer.valueOf(gridIndex));
            if (_gridFilter != null && _gridFilter.length() > 0) {
                this.viewer.SetGridFilter(gridIndex, "");
                oldGrid = this.viewer.getActiveGrid();
                this.viewer.setActiveGrid(gridIndex);
                this.viewer.getBillUIForm().gridRefresh(true, true);
                this.viewer.setActiveGrid(oldGrid);
            }
            this.savedGridFilters.remove(Integer.valueOf(gridIndex));
        } catch (Throwable e) {
            throw rethrow(e);
        }
    }

    /**
     * Blanks every grid that has a saved entry, including ones whose saved filter was empty or
     * null, then restores the active grid and empties the map.
     */
    public void backupAllGridFilter() {
        if (this.savedGridFilters.size() == 0)
            return;
        int oldGrid = this.viewer.getActiveGrid();
        for (Map.Entry<Integer, String> obj : this.savedGridFilters.entrySet()) {
            this.viewer.SetGridFilter(obj.getKey().intValue(), "");
            this.viewer.setActiveGrid(obj.getKey().intValue());
            // A refresh failure is printed and the loop goes on, so the remaining grids and the
            // clearing of the map still happen.
            try {
                this.viewer.getBillUIForm().gridRefresh(true, true);
            } catch (Throwable e) {
                e.printStackTrace();
            }
        }
        this.viewer.setActiveGrid(oldGrid);
        this.savedGridFilters.clear();
    }

    /**
     * Returns null when the table has no grid. Grids without a detail-select field are scanned row
     * by row against the filter; otherwise the viewer's getSelectedDtl fills the list.
     */
    public List getSelectedBookMark(int tableIndex, String filter) {
        try {
            int sourceGrid = gridIndexOf(tableIndex);
            if (sourceGrid == -1)
                return null;
            this.viewer.getBillUIForm().ensureGridLoadData(sourceGrid);
            ArrayList selectedBookmark = new ArrayList();
            ArrayList selectedDtl = new ArrayList();
            BillMetaField dtlSelect = this.viewer.getMetaTable().getDtlSelect(sourceGrid);
            if (dtlSelect == null) {
                collectSelectedBookMarks(tableIndex, filter, selectedBookmark);
            } else {
                this.viewer.getSelectedDtl(selectedBookmark, sourceGrid, filter, true, selectedDtl);
            }
            return selectedBookmark;
        } catch (Throwable e) {
            throw rethrow(e);
        }
    }

    /**
     * True as soon as any data row's detail-select cell converts through VarUtil.toInt to 1; for
     * example, cells 0, 0, 1 return true at the third row. It is false when there is no grid, no
     * detail-select field, or no column for that field. The source grid is made active before the
     * row range is read and is not switched back.
     */
    public boolean hasSelectedDtl(int tableIndex) {
        int sourceGrid = gridIndexOf(tableIndex);
        if (sourceGrid == -1)
            return false;
        BillMetaField dtlSelect = this.viewer.getMetaTable().getDtlSelect(sourceGrid);
        if (dtlSelect == null)
            return false;
        this.viewer.setActiveGrid(sourceGrid);
        BillUIForm biForm = this.viewer.getBillUIForm();
        int nColumn = biForm.pGetGridCol(dtlSelect);
        if (nColumn < 0)
            return false;
        for (int i = this.viewer.getFirstDataRow(), maxRow = this.viewer.getLastDataRow(); i <= maxRow; i++) {
            Object obj = biForm.getCellDataByCol(sourceGrid, i, nColumn);
            int value = VarUtil.toInt(obj);
            if (value == 1)
                return true;
        }
        return false;
    }

    /**
     * Walks from the grid's first data row through getGridRows(sourceGrid): beginRowIndex is one
     * past the end because the loop uses <, so a first data row of 1 with 5 grid rows visits rows
     * 1 to 5. Null, fixed and subtotal bookmarks are skipped.
     */
    private void collectSelectedBookMarks(int tableIndex, String filter, ArrayList destList) throws Throwable {
        int sourceGrid = gridIndexOf(tableIndex);
        GridAndRows savedGridAndRows = this.viewer.getActiveGridAndRows();
        this.viewer.setActiveGrid(sourceGrid);
        this.viewer.getBillUIForm().ensureGridLoadData(sourceGrid);
        int beginRowIndex = this.viewer.getGridRows(sourceGrid) + 1;
        int rowIndex = this.viewer.getFirstDataRow(sourceGrid);
        BKRowSet rst = this.viewer.getBillDoc().getRst(tableIndex);
        // The rowset status and the active grid and rows are saved so the walk leaves both as they
        // were.
        String oldStatus = rst.getRowSetStatus();
        for (int i = rowIndex; i < beginRowIndex; i++) {
            this.viewer.setActiveRow(i);
            BKBookmark bookMark = this.viewer.getBookMark();
            if (bookMark == null || bookMark.isFixRow() || bookMark.isSubTotal())
                continue;
            // The rowset is moved to the row before the filter is evaluated; a null or empty
            // filter accepts every row.
            rst.setBookMark(bookMark);
            if (filter == null || filter.length() == 0 || this.viewer.evaluateBoolean(filter, ""))
                destList.add(bookMark);
        }
        rst.setRowSetStatus(oldStatus);
        this.viewer.restoreActiveGridAndRows(savedGridAndRows);
    }

    private int gridIndexOf(int tableIndex) {
        return this.viewer.getMetaTable().GetGridIndexByTableIndex(tableIndex);
    }

    /**
     * Scans every row of the document's rowset for sourceTable. Each row becomes a node with
     * parent -1 that carries its bookmark, keyed by the primary field's integer column, or by the
     * bookmark's getI when there is no primary field. Primary values 10 and 11 give nodes 10 and
     * 11 tagged with the primary field key. The rowset status is restored after the scan.
     */
    public NodeTree getNormalData(int sourceTable) throws SQLException {
        BillMetaLinkedTable metaTable = this.billDocHelper.document.getMetaTable();
        NodeTree dtlTree = new NodeTree();
        BKRowSet rst = this.billDocHelper.document.getRst(sourceTable);
        BillMetaField primaryField = metaTable.getTablePropItemEx(sourceTable).GetPrimaryField();
        String rowSetStatus = rst.getRowSetStatus();
        rst.bkBeforeFirst();
        while (rst.bkNext()) {
            BKBookmark bkBookMark = rst.getBookMark();
            int id = -1;
            if (primaryField == null) {
                id = bkBookMark.getI();
                dtlTree.addNode(id, -1, "");
            } else {
                id = rst.bkGetInt(primaryField.getDBColumnName());
                dtlTree.addNode(id, -1, primaryField.getKey());
            }
            dtlTree.setNodeBookmark(id, sourceTable, bkBookMark);
        }
        rst.setRowSetStatus(rowSetStatus);
        return dtlTree;
    }

    /**
     * When mapInfo.multiMapped and isWFMapping are both true, each relation key's condition from
     * getTargetField is evaluated in list order and the first true one wins; in every other case,
     * including no condition holding, the main relation key is used. Keys A and B with conditions
     * false then true give B.
     */
    public MapMetaLinkedRelation getMapMetaRelation(MultiMapInfo mapInfo) {
        try {
            MapMetaLinkedRelation mapMetalinkedRelation = null;
            if (mapInfo.multiMapped && this.viewer.isWFMapping()) {
                List<String> multiMapRelationKeys = mapInfo.relationKeys;
                for (String metaRelKey : multiMapRelationKeys) {
                    String sCondition = mapInfo.getTargetField(metaRelKey);
                    boolean filter = this.viewer.evaluateBoolean(sCondition, "");
                    if (filter) {
                        mapMetalinkedRelation = BillUIHelp.getMetaRelation(metaRelKey);
                        return mapMetalinkedRelation;
                    }
                }
                mapMetalinkedRelation = BillUIHelp.getMetaRelation(mapInfo.getMainRelationKey());
            } else {
                mapMetalinkedRelation = BillUIHelp.getMetaRelation(mapInfo.getMainRelationKey());
            }
            return mapMetalinkedRelation;
        } catch (Throwable e) {
            throw rethrow(e);
        }
    }

    /**
     * Makes sure the document holds a MapData, attaching a new one when absent, and always returns
     * that document instance. A relation without a primary returns it as it is; otherwise newly
     * loaded data is passed to MapData.mergeMapData together with it.
     */
    public MapData loadMapData(String mapKey, Env env) {
        try {
            MapData mapData;
            BillDocument billDoc = this.viewer.getBillDoc();
            MapData docMapData = billDoc.getMapData();
            if (docMapData == null) {
                docMapData = new MapData();
                billDoc.setMapData(docMapData);
            }
            MapMetaLinkedRelation mapRelation = BillUIHelp.getMetaRelation(mapKey);
            if (!mapRelation.hasPrimary())
                return docMapData;
            // Non-bill table types load through the relation's multi-push info and throw BKError
            // when there is none; bill tables load from the document directly.
            if (billDoc.getMetaTable().TableType != EBillTableType.ebttBill) {
                String sMultiPush = MapUIHelper.getMultiPushInfo(this.viewer, mapRelation);
                if (sMultiPush == null || sMultiPush.length() == 0)
                    throw new BKError(12345, "", App.t("无可以做映射的数据"));
                mapData = MapDataLoader.getMapData(billDoc, sMultiPush, true, false);
            } else {
                mapData = MapDataLoader.getMapData(billDoc, true, false);
            }
            MapData.mergeMapData(docMapData, mapData);
            return docMapData;
        } catch (Throwable e) {
            throw rethrow(e);
        }
    }

    /**
     * The restore runs after the parent's endMap and only if startMap captured a state.
     */
    public void endMap() {
        super.endMap();
        if (this.activeGridAndRows == null)
            return;
        this.viewer.restoreActiveGridAndRows(this.activeGridAndRows);
    }

    // Rethrows any throwable without declaring it as checked.
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        // The unchecked cast is erased, so the original throwable propagates as it is. The
        // RuntimeException return type only lets callers write throw rethrow(e), which tells the
        // compiler the path ends there.
        throw (T) thrown;
    }
}
