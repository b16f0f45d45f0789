package com.vellelia.myerp.billui;

import com.vellelia.myerp.applite.LoginUIIni;
import com.vellelia.myerp.billform.BillForm;
import com.vellelia.myerp.billform.grid2.BillFormGrid2;
import com.vellelia.myerp.billform.grid2.BillFormRow2;
import com.vellelia.myerp.billform.grid2.BillFormTableModel2;
import com.vellelia.myerp.billform.grid2.CellSpan2;
import com.vellelia.myerp.billform.grid2.GridBindingDataCube;
import com.vellelia.myerp.billform.grid2.GridEmbeddedChart;
import com.vellelia.myerp.billmeta.BillDocument;
import com.vellelia.myerp.billmeta.BillHelper;
import com.vellelia.myerp.billmeta.BillMetaField;
import com.vellelia.myerp.billmeta.BillMetaFieldCollection;
import com.vellelia.myerp.billmeta.BillMetaLinkedTable;
import com.vellelia.myerp.billmeta.BillMetaUIChart;
import com.vellelia.myerp.billmeta.BillMetaUIGrid;
import com.vellelia.myerp.billmeta.BillMetaUIGridEmbeddable;
import com.vellelia.myerp.billmeta.BillMetaUIGridEmbeddables;
import com.vellelia.myerp.billmeta.BillNormal;
import com.vellelia.myerp.billmeta.EBillFieldLocation;
import com.vellelia.myerp.billmeta.EBillTableType;
import com.vellelia.myerp.billui.globalformula.DicFieldFilterWhereClause;
import com.vellelia.myerp.common.DataConstant;
import com.vellelia.myerp.common.EBillFieldType;
import com.vellelia.myerp.common.EControlType;
import com.vellelia.myerp.common.RefParameter;
import com.vellelia.myerp.common.StringUtil;
import com.vellelia.myerp.common.datatype.BKBookmark;
import com.vellelia.myerp.common.datatype.VarUtil;
import com.vellelia.myerp.common.rowset.BKRowSet;
import com.vellelia.myerp.common.ui.IChildForm;
import com.vellelia.myerp.common.ui.IYIGOContainer;

import java.awt.Color;
import java.math.BigInteger;
import java.util.Iterator;
import java.util.Vector;

public class BillUIForm implements IChildForm, IBillFormChevronCallback, IYIGOContainer {
    ShowArea curShowArea;
    protected BillViewer billViewer;
    protected BillForm billForm;
    private int mlActiveGrid = 0;
    private DicFieldFilterWhereClause dicFieldFilterWhereClause;

    private void pFillBkmkAndID(Vector<BKBookmark> vaBkmk, Vector<Integer> vlID, int gridIndex, int lTableIndex) throws Throwable {
        if (vaBkmk == null)
            return;

        // Sort info is backed up before the rows are cleared and restored after the refill. When
        // sorting is not allowed it is reset, so rows come back in bookmark order.
        boolean allowEditWhenSort = allowEditWhenSort(gridIndex); // 是否允许非带入单据表体排序

        // 备份表单焦点信息
        billForm.backupFocusInfo(gridIndex);

        if (allowEditWhenSort) {
            // 保存表体排序信息
            billForm.backupSortInfo(gridIndex, true);
        }
        else {
            billForm.resetSortInfo(gridIndex);
        }

        int rowCount = vaBkmk.size();
        BillFormGrid2 gridCtrl = billForm.getGrid(gridIndex);
        BillFormTableModel2 model = gridCtrl.getModel();
        model.clearOtherKeyMap(); // 清空动态Key键值对
        gridCtrl.setRowCount(0);
        if (rowCount == 0) {
            // 恢复表体排序信息
            if (allowEditWhenSort) {
                billForm.restoreSortInfo(gridIndex);
            }
            return;

        }
        BillMetaUIGrid metaGrid = this.billViewer.getBillDoc().getMetaTable().MetaGrids.Item(gridIndex);

        // Grid row 0 is the extra leading row, so bookmark i goes to grid row i + 1. Three
        // bookmarks give four grid rows, with data in rows 1 to 3.
        gridCtrl.setRowCount(rowCount + 1);

        int rowIndex = 0;

        // 清空选择
        gridCtrl.clearAllSelection();

        // 处理可视区间
        CellSpan2 visibleSpan = gridCtrl.getVisibleSpan();

        Integer lActID = null;
        BKBookmark bkmk = null;

        boolean bShowAllData = false;
        String sShowAllData = LoginUIIni.getValue("ViewStyle", "ShowAllData");
        if (!StringUtil.isBlankOrNull(sShowAllData)) {
            bShowAllData = VarUtil.toBool(sShowAllData);
        }

        while (rowIndex < rowCount) {
            if (rowIndex < vlID.size()) {
                // Rows are grouped by consecutive equal IDs. The first row of a run takes
                // getNotShowBookmark and records its ID. Later rows in the run take
                // getNotShowDtlBookmark, or getNotShowBookmark when ShowAllData is set. For IDs
                // [5,5,7], rows 1 and 3 get getNotShowBookmark and row 2 gets the detail bookmark.
                if (lActID != null && lActID.equals(vlID.get(rowIndex))) { // 动态key 相同的数据ID，子表可能行存储了不同的书签值
                    bkmk = bShowAllData ? vaBkmk.get(rowIndex).getNotShowBookmark() : vaBkmk.get(rowIndex).getNotShowDtlBookmark();
                    setRowBookMark(gridIndex, rowIndex + 1, bkmk);
                }
                else {
                    bkmk = vaBkmk.get(rowIndex).getNotShowBookmark();
                    setRowBookMark(gridIndex, rowIndex + 1, bkmk);
                    lActID = vlID.get(rowIndex);
                }
            }
            lActID = lActID == null ? 0 : lActID;

            // Only fixed rows, subtotal rows and rows inside the visible span get their cells
            // built here. Other rows keep just their bookmark, so lineIsShow returns 0 for them
            // until they are shown.
            if (bkmk.isFixRow() || bkmk.isSubTotal() || (visibleSpan != null && visibleSpan.isRowInRange(rowIndex + 1))) {
                // 是指定行或者是在可视范围内，显示出来
                showDtlLineByRow(gridIndex, model, rowIndex + 1);
            }
            rowIndex++;
        }

        int fixRowCount = metaGrid.rows.preFixRowCount();
        // 隐藏第1行
        if (fixRowCount == 0) {
            gridCtrl.setRowVisible(0, false, false);
        }

        // 恢复表体排序信息
        if (allowEditWhenSort) {
            billForm.restoreSortInfo(gridIndex);
        }

        gridCtrl.forceFireResize();

        gridCtrl.setEnableNeedDataEvent(true);

        // 恢复表单焦点信息
        billForm.restoreFocusInfo(gridIndex);

        int selectedRow = getBillForm().getGrid(gridIndex).getSelectedRow();
        // No selection (-1) makes row 0, the leading row, active.
        int activeRowIndex = selectedRow == -1 ? 0 : selectedRow;
        this.setActiveGridRow(gridIndex, activeRowIndex);
    }

    private void pFillBkmk(Vector<BKBookmark> vaBkmk, int gridIndex, boolean showAllLine) throws Throwable {
        int lRows = (vaBkmk == null) ? 0 : vaBkmk.size();

        // 备份表单焦点信息
        billForm.backupFocusInfo(gridIndex);

        boolean allowEditWhenSort = allowEditWhenSort(gridIndex); // 是否允许非带入单据表体排序

        if (allowEditWhenSort) {
            // 保存表体排序信息
            billForm.backupSortInfo(gridIndex, true);
        }
        else {
            billForm.resetSortInfo(gridIndex);
        }

        // Setting the count to 0 first drops the old rows. resetGridCache then clears their cached
        // data before the new count is set. A null bookmark list leaves only row 0.
        billForm.setGridRowCount(gridIndex, 0);// 去掉多余的行，清空行数据
        billForm.resetGridCache(gridIndex);
        billForm.setGridRowCount(gridIndex, lRows + 1); // 第一行为附加行

        // 清空选择
        billForm.clearAllSelection(gridIndex);

        // 合并固定行
        pMergeFixRow();
        CellSpan2 visibleSpan = billForm.getVisibleSpan(gridIndex);

        BillMetaUIGrid metaGrid = this.billViewer.getBillDoc().getMetaTable().MetaGrids.Item(gridIndex);

        BillFormGrid2 gridCtrl = billForm.getGrid(gridIndex);
        BillFormTableModel2 model = gridCtrl.getModel();

        model.clearOtherKeyMap(); // 清空动态Key键值对

        if (metaGrid.SpreadFormat) {
            billForm.setGridSpreadInfo(gridIndex, true, metaGrid.SpreadVersion == 2);
        }
        boolean isTreeGrid = this.billViewer.getBillDoc().getMetaTable().isTreeGrid(gridIndex);

        boolean gridHasDynamicChart = gridHasDynamicChart(metaGrid);

        // Without dynamic load every row is built, so the visible span is ignored.
        if (!metaGrid.DynamicLoad) {// 非动态加载时，直接加载所有数据
            showAllLine = true;
        }

        if (lRows != 0) {
            BKBookmark bkmk = null;
            // All bookmarks are placed before any row is shown; the second loop reads them back by
            // grid row number.
            for (int rowIndex = 0; rowIndex < lRows; rowIndex++) {
                bkmk = vaBkmk.get(rowIndex).getNotShowBookmark();
                this.setRowBookMark(gridIndex, rowIndex + 1, bkmk);
            }
            boolean bShow = true;
            for (int rowIndex = 1; rowIndex <= lRows; rowIndex++) {
                // 行号从1开始
                bkmk = getRowBookMark(gridIndex, rowIndex);
                setActiveGridRow(gridIndex, rowIndex);

                // A grid with a dynamic chart, a fixed row, or fixed rows that carry bookmarks
                // forces every row to be built, whatever the visible span.
                bShow = gridHasDynamicChart || bkmk.isFixRow() || (metaGrid.isFixRowHasBookmark())
                        || (visibleSpan != null && visibleSpan.isRowInRange(rowIndex));

                if (!showAllLine && !bShow) {
                    if (isTreeGrid) {
                        // 隐藏行，但需要设置行级别
                        setRowLevel(gridIndex, rowIndex, false);
                    }
                }
                else {
                    // 是指定行或者是在可视范围内，显示出来
                    showDtlLineByRow(gridIndex, model, rowIndex);
                }
            }
        }

        int fixRowCount = metaGrid.rows.preFixRowCount();
        // 隐藏第1行
        if (fixRowCount == 0) {
            billForm.setRowVisible(gridIndex, 0, false, false);
        }

        // 恢复表体排序信息
        if (allowEditWhenSort) {
            billForm.restoreSortInfo(gridIndex);
        }

        gridCtrl.forceFireResize();

        gridCtrl.setEnableNeedDataEvent(true);

        // 恢复表单焦点信息
        billForm.restoreFocusInfo(gridIndex);

        int selectedRow = getBillForm().getGrid(gridIndex).getSelectedRow();
        int activeRowIndex = selectedRow == -1 ? 0 : selectedRow;
        this.setActiveGridRow(gridIndex, activeRowIndex);
        // The change is announced only for data rows; activating row 0 fires nothing.
        if (activeRowIndex > 0) {
            // 通知激活行变化
            this.billViewer.fireActiveRowChanged(gridIndex, activeRowIndex);
        }
    }

    /**
     * A leading '=' marks the rest as a UI expression, whose result is returned as a string; "=A"
     * evaluates "A". Null or empty text gives "".
     */
    protected String getChartDefString(String text) throws Throwable {
        if (text == null || text.isEmpty()) {
            return "";
        }
        char ch0 = text.charAt(0);
        if (ch0 == '=') {
            text = text.substring(1);
            Object val = this.billViewer.evaluateUIExp(text);
            return VarUtil.toString(val);
        }
        return text;
    }

    /**
     * Returns true as soon as an embeddable of control type 27 has BindingType 1. Entries without
     * a control type are skipped.
     */
    private boolean gridHasDynamicChart(BillMetaUIGrid metaGrid) {
        BillMetaUIGridEmbeddables metaEmbeddables = metaGrid.MetaUIGridEmbeddables;
        int embeddableCount = metaEmbeddables.Count();
        BillMetaUIGridEmbeddable metaEmbeddable = null;

        for (int index = 0; index < embeddableCount; index++) {
            metaEmbeddable = metaEmbeddables.Item(index);
            if (metaEmbeddable.ControlType == null) {
                continue;
            }
            int controlType = metaEmbeddable.ControlType.get();
            switch (controlType) {
                case 27:
                    BillMetaUIChart metaChart = (BillMetaUIChart) metaEmbeddable.Field.ControlObj;
                    switch (metaChart.BindingType) {
                        case 1:
                            return true;
                        case 0:
                        default:
                            break;
                    }
            }
        }
        return false;
    }

    private void pLoadHeadDynamicChart() {
        BillMetaLinkedTable metaTable = this.billViewer.getMetaTable();
        Iterator<BillMetaField> it = metaTable.HeadFields.iterator();
        BillMetaField metaField = null;
        while (it.hasNext()) {
            metaField = it.next();
            if (metaField.ControlType == EControlType.etCHART) {
            }
        }
    }

    private void pLoadGridDynamicChart(BillFormGrid2 formGrid, BillMetaUIGrid metaGrid) throws Throwable {
        BillMetaUIGridEmbeddables metaEmbeddables = metaGrid.MetaUIGridEmbeddables;
        int embeddableCount = metaEmbeddables.Count();
        BillMetaUIGridEmbeddable metaEmbeddable = null;

        for (int index = 0; index < embeddableCount; index++) {
            metaEmbeddable = metaEmbeddables.Item(index);

            if (metaEmbeddable.ControlType == null) {
                continue;
            }
            int controlType = metaEmbeddable.ControlType.get();
            switch (controlType) {
                case 27:
                    BillMetaUIChart metaChart = (BillMetaUIChart) metaEmbeddable.Field.ControlObj;
                    GridEmbeddedChart chart = (GridEmbeddedChart) formGrid.getEmbeddable(index);
                    switch (metaChart.BindingType) {
                        case 1:
                            // Every chart definition string goes through getChartDefString, so
                            // values starting with '=' are evaluated. The chart is refreshed only
                            // after all settings are applied.
                            GridBindingDataCube cube = (GridBindingDataCube) chart.getDataCube();
                            cube.setTitle(getChartDefString(metaChart.Title));
                            cube.setCategoryLabel(getChartDefString(metaChart.CategoryLabel));
                            cube.setSeriesLabel(getChartDefString(metaChart.SeriesLabel));
                            cube.setSeriesInRow(metaChart.SeriesInRow);
                            cube.initStatic(getChartDefString(metaChart.Category), getChartDefString(metaChart.Series),
                                    getChartDefString(metaChart.CategoryDataBinding),
                                    getChartDefString(metaChart.SeriesDataBinding), false, false);
                            chart.fireRefresh();
                        default:
                            break;
                    }
            }
            break;
        }
    }

    /**
     * After this, every method here that reads billViewer throws NullPointerException.
     */
    void fUnloadForm() {
        this.billViewer = null;
    }

    /**
     * A column index below 0 means the field has no grid column, and the document value is
     * returned instead.
     */
    protected Object getCellData(int lGrid, int lRow, BillMetaField oFld) throws Throwable {

        int lCol = pGetGridCol(oFld);
        if (lCol >= 0) {
            Object CellData = null;
            CellData = this.billForm.getCellValue(lGrid, lRow, lCol);

            // 维护界面取单元格的数值时，取出的是位置值，而跟维护界面实际显示的值不一致（runtime界面取出的是跟实际显示一致的值）
            // java.lang.Boolean -> java.lang.Integer
            if (this.billViewer.getBillDoc().getMetaTable().TableType == EBillTableType.ebttDictionary
                    && CellData instanceof java.lang.Boolean) {
                CellData = ((Boolean) CellData) ? 1 : 0;
            }
            else {
                CellData = BillHelper.ConvertValue(CellData, oFld);
            }
            return CellData;
        }
        else {
            return this.billViewer.getBillDoc().GetFieldValueByObject(oFld);
        }
    }

    private Object getCellData(int lGrid, int lRow, int iCol, BillMetaField oFld) throws Throwable {

        if (iCol >= 0) {
            Object CellData = null;
            CellData = this.billForm.getCellValue(lGrid, lRow, iCol);

            // 维护界面取单元格的数值时，取出的是位置值，而跟维护界面实际显示的值不一致（runtime界面取出的是跟实际显示一致的值）
            // java.lang.Boolean -> java.lang.Integer
            if (this.billViewer.getMetaTable().TableType == EBillTableType.ebttDictionary && CellData instanceof java.lang.Boolean) {
                CellData = ((Boolean) CellData) ? 1 : 0;
            }
            else {
                CellData = BillHelper.ConvertValue(CellData, oFld);
            }

            return CellData;
        }
        else {
            return this.billViewer.getBillDoc().GetFieldValueByObject(oFld);
        }
    }

    private void setCellData(int lGrid, int lRow, BillMetaField oFld, Object RHS) throws Throwable {

        setCellData(lGrid, lRow, oFld, RHS, null, null);
    }

    private void setCellData(int lGrid, int lRow, BillMetaField oFld, Object RHS, RefParameter assignValueChanged,
                             RefParameter rValue) throws Throwable {
        // Row 0 is the leading row and never takes field data. A field with no grid column is
        // ignored.
        assert lRow > 0;

        int lCol = pGetGridCol(oFld);
        if (lCol == -1) {
            return;
        }
        billForm.setCellValue(lGrid, lRow, lCol, RHS, assignValueChanged, rValue);
    }

    // 设置单元格的值
    private void setCellData(int lGrid, int lRow, int lCol, Object RHS) throws Throwable {
        billForm.setCellValue(lGrid, lRow, lCol, RHS);
    }

    // 返回 -1：无书签；1：已加载且已创建单元格；0：需要显示
    private int lineIsShow(int gridIndex, int rowIndex) {
        BillFormRow2 row = this.getRow(gridIndex, rowIndex);
        BKBookmark vBkmk = (row == null) ? null : row.bookmark;
        if (vBkmk != null) {
            return row.isDataLoaded() && row.isCellsCreated() ? 1 : 0;
        }

        return -1;
    }

    /**
     * curShowArea is switched to this grid and row for the call and restored in finally, so nested
     * calls leave the outer area intact. The active grid and rows are restored afterwards. Outside
     * the new designer the work is serialized on billViewer.
     */
    public void showDtlLineByRow(int gridIndex, BillFormTableModel2 model, int rowIndex) throws Throwable {
        GridAndRows oldGridAndRows = getActiveGridAndRows();
        if (DataConstant.isNewDesigner) {
            ShowArea oldShowArea = this.curShowArea;
            this.curShowArea = ShowArea.GridAndRow(gridIndex, rowIndex);
            try {
                showDtlLineByRow_(gridIndex, model, rowIndex);
            }
            finally {
                this.curShowArea = oldShowArea;
            }
        }
        else {
            synchronized (this.billViewer) {
                ShowArea oldShowArea = this.curShowArea;
                this.curShowArea = ShowArea.GridAndRow(gridIndex, rowIndex);
                try {
                    showDtlLineByRow_(gridIndex, model, rowIndex);
                }
                finally {
                    this.curShowArea = oldShowArea;
                }
            }
        }
        restoreActiveGridAndRows(oldGridAndRows);
    }

    /**
     * With no active grid (-1), grid 0 is activated for the loop and reset to -1 afterwards. Row 0
     * is skipped: a grid row count of 4 shows rows 1 to 3.
     */
    public void ShowAllRows() throws Throwable {
        Boolean bCheckGrid = false;
        if (mlActiveGrid == -1) {
            this.activeGrid(0);
            bCheckGrid = true;
        }
        int lCount = this.billForm.getGridRowCount(mlActiveGrid) - 1;
        BillFormTableModel2 model = this.billForm.getGrid(mlActiveGrid).getModel();
        for (int i = 1; i <= lCount; i++) {
            showDtlLineByRow(mlActiveGrid, model, i);
        }
        if (bCheckGrid) {
            this.activeGrid(-1);
        }
    }

    private void showDtlLineByRow_(int gridIndex, BillFormTableModel2 model, int rowIndex) throws Throwable {
        BillDocument billDoc = this.billViewer.getBillDoc();

        BillMetaLinkedTable metaTable = billDoc.getMetaTable();

        BillFormGrid2 grid = this.billForm.getGrid(gridIndex);
        if (model == null) {
            model = grid.getModel();
        }

        BillFormRow2 row = this.getRow(gridIndex, rowIndex);

        // 先清除行过滤信息
        this.dicFieldFilterWhereClause.clearLineFilterWhereClause(row);

        BKBookmark vBkmk = (row == null) ? null : row.bookmark;

        // lineIsShow is read before setDataLoaded below. A row whose cells are not yet created
        // therefore still returns 0 and is built now. Once it is loaded and its cells exist, later
        // calls return early.
        int lLineIsShow = this.lineIsShow(gridIndex, rowIndex);

        row.setDataLoaded(true); // 标记此行已加载数据

        if (lLineIsShow != 0) {
            return;
        }

        BKBookmark lBkmk = vBkmk;
        Boolean bForView = vBkmk.isDtlLineInView();
        activeGrid(gridIndex);

        pSetActiveRow(rowIndex);

        // 设置书签到grid
        if (lBkmk.isFixRow()) {
            // All fixed rows share FIXROW_BOOKMARK in the grid, whatever bookmark they arrived
            // with.
            lBkmk = BKBookmark.FIXROW_BOOKMARK;
        }

        this.setRowBookMark(gridIndex, rowIndex, lBkmk);

        // 显示"明细"行
        BillMetaUIGrid metaGrid = metaTable.getUIGrid(gridIndex);
        // Subtotal rows and fixed rows return here, as do all rows of a grid without a data row
        // definition. They get no per-field fill, cell enabling, check, height or colours.
        if (lBkmk.isSubTotal()) {
            this.pShowSubtotalLine(gridIndex, rowIndex, lBkmk);
            setRowLevel(gridIndex, rowIndex, true);
            return;
        }
        else if (lBkmk.isFixRow() || metaGrid.rows.getDataRow() == null) {
            if (metaGrid.rows.getDataRow() == null) {
                // With no data row definition, the document bookmark of the expand table is moved
                // to this row before the fixed row is shown.
                billDoc.setBookmark(metaGrid.ExpandTblIndex, lBkmk);
            }
            this.pShowFixRow(gridIndex, rowIndex);
            setRowLevel(gridIndex, rowIndex, true);
            return;
        }
        else {
            // When the grid has no itemKey, both the grid rowset and the document table are
            // positioned on this bookmark. showFieldInDataRow then reads field values from that
            // record.
            if (StringUtil.isBlankOrNull(metaGrid.itemKey)) {
                if (grid.getGridRowSet() != null) {
                    grid.getGridRowSet().setBookMark(lBkmk);
                }
                billDoc.setBookmark(metaTable.GetTableIndexByGridIndex(gridIndex), lBkmk);
            }
        }

        BillMetaField metaFld;
        BillMetaFieldCollection oMetaFields = null;
        if (bForView) {
            oMetaFields = metaTable.getMetaTable().MetaFields;
        }
        Object columnMetaData = null;
        String sLinkFld = null;
        // 得到子表关联的关联键
        sLinkFld = this.pGetLinkFldKeys(gridIndex);
        metaGrid.getColFields();
        // 取得每个字段，显示其值
        int count = model.getColumnCount();
        for (int colIndex = 0; colIndex < count; colIndex++) {
            columnMetaData = model.getColumnMetaData(colIndex);
            if (columnMetaData == null)
                continue;
            metaFld = (BillMetaField) columnMetaData;
            if (metaFld == null)
                continue;
            // When viewing, a field that also exists in the main-table fields is shown only if its
            // UI location is detail or none. Fields at any other location are skipped.
            if (bForView && oMetaFields.exists(metaFld.Key)) {
                // 子表关联主表字段：仅显示明细位置或无位置的字段
                if (oMetaFields.Item(metaFld.Key).getUILocation() == EBillFieldLocation.ebflDtl
                        || oMetaFields.Item(metaFld.Key).getUILocation() == EBillFieldLocation.ebflNone) {
                }
                else {
                    continue;
                }
            }
            // 跳过关联键
            if ((";" + sLinkFld + ";").contains((";" + metaFld.Key + ";"))) {
                continue;
            }
            if (this.curShowArea.prepareShowField(metaFld)) {
                this.showFieldInDataRow(metaFld, rowIndex);
                this.curShowArea.endShowField(metaFld);
            }
        }

        // The active row is switched to this row for cell enabling and the row check, then the
        // previous active row is put back.
        int lOldActRow = this.getActiveRow();
        this.pSetActiveRow(rowIndex);

        // 设置单元格可编辑性
        this.pSetCellEnable(gridIndex, rowIndex, null);
        this.pCheckOneRow(gridIndex, rowIndex);

        // 设置行级别
        setRowLevel(gridIndex, rowIndex, true);
        // 恢复激活行
        this.pSetActiveRow(lOldActRow);

        // 设置行高
        this.pSetRowHeight(gridIndex, rowIndex, metaTable.getUIGrid(gridIndex).getMetaDataRow());
        // 设置行背景色
        this.pSetRowBackColor(gridIndex, rowIndex, metaTable.getUIGrid(gridIndex).RowBackColor);
        // 设置行前景色
        this.pSetRowForeColor(gridIndex, rowIndex, metaTable.getUIGrid(gridIndex).RowForeColor);

    }

    private void showFieldInDataRow(BillMetaField metaFld, int rowIndex) throws Throwable  {
        int gridIndex = metaFld.GridIndex;
        int colIndex = metaFld.getColIndexInExpandedGrid();
        BillFormGrid2 grid = this.billForm.getGrid(gridIndex);
        Object v;
        BKRowSet gridRst = grid.getGridRowSet();
        // Fields with DB location 0 are read straight from the grid rowset when one exists; all
        // others come from the document.
        if (gridRst != null && metaFld.getDBLocation() == 0) {
            v = gridRst.bkGetObject(metaFld.DBColumnName);
        }
        else {
            BillDocument billDoc = this.billViewer.getBillDoc();
            v = billDoc.GetFieldValueByObject(metaFld, false);
        }

        // 有数据
        if (v != null) {
            this.fillData(gridIndex, rowIndex, colIndex, metaFld, v);

            if (metaFld.FieldType == EBillFieldType.ebftItemID || metaFld.FieldType == EBillFieldType.ebftDynamicItemID
                    || metaFld.FieldType == EBillFieldType.ebftCluster) {
                this.pShowDtlItemFields(gridIndex, rowIndex, v, metaFld);
            }
        }

        // 字段定义存在默认值
        else if (metaFld.getDBLocation() == 0 && hasFldDefaultValue(metaFld)) {
            // The active row is switched temporarily so that the default value is evaluated
            // against this row.
            Integer lTmpRow = this.getActiveRow();
            this.pSetActiveRow(rowIndex);
            v = getFldDefaultValue(metaFld, rowIndex);
            this.pSetActiveRow(lTmpRow);
            if (v != null) {
                this.fillData(gridIndex, rowIndex, colIndex, metaFld, v); // 仅仅当明细存在默认值是才设定

                // A default value fills the dependent item fields only for ItemID fields, and only
                // when the value is numeric.
                if (metaFld.FieldType == EBillFieldType.ebftItemID && BillHelper.isNumeric(v)) {
                    this.pShowDtlItemFields(gridIndex, rowIndex, v, metaFld);
                }
            }

        }
        else {
            // 无值也无默认值
            this.fillData(gridIndex, rowIndex, colIndex, metaFld, v);
        }
    }

    /**
     * Blank input leaves the row colour unchanged. A formula result of "" clears the colour.
     * Otherwise the text is three comma-separated hex parts, so "FF,80,0" gives Color(255,128,0).
     * Fewer than three parts throws ArrayIndexOutOfBoundsException, and a part above FF makes
     * Color throw IllegalArgumentException.
     */
    private void pSetRowBackColor(int nGrid, int nRow, String sColor) throws Throwable {
        if (StringUtil.isBlankOrNull(sColor)) {
            return;
        }

        if (BillNormal.IsFormula(sColor)) {
            // The first character is dropped before the remainder is evaluated.
            sColor = this.billViewer.getUIExp().evaluateString(sColor.toString().substring(1));
        }

        BillFormGrid2 grid = this.getBillForm().getGrid(nGrid);

        if (!sColor.isEmpty()) {
            String[] colors = StringUtil.split(sColor, ",");
            Color color = new Color(new BigInteger(colors[0], 16).intValue(),
                    new BigInteger(colors[1], 16).intValue(), new BigInteger(colors[2], 16).intValue());

            grid.setRowBackColor(nRow, color);
        }
        else {
            grid.setRowBackColor(nRow, null);
        }
    }
}
