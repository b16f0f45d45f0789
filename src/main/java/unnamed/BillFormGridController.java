/*
 * Builds three editing grids from the bill metadata (formula expressions, status values and UI
 * option groups) and sends cell edits through an undo/redo manager. The constructor first runs the
 * three init methods, each of which creates a grid with a fixed, disabled header row. fillGridRows
 * then appends one row per metadata entry and records each entry's key in a per-grid map, and
 * refreshAllGridRows writes row numbers and button captions. The indexes 0, 1 and 2 mean the same
 * grid everywhere: in grids, in each control's gridIndex, in getKeyMap and in fillRowNumbers.
 * Edits reported through unitChanged become GridCellEditCommand objects run by the dispatcher, and
 * buttonClicked edits the cell to the left of a button through the formula editor.
 */
package unnamed;

import com.vellelia.myerp.billform.ControlGrid2;
import com.vellelia.myerp.billform.NAControlGrid2;
import com.vellelia.myerp.billform.common.IBaseCmdCallback;
import com.vellelia.myerp.billform.grid2.BillFormCell2;
import com.vellelia.myerp.billform.grid2.BillFormColInfo;
import com.vellelia.myerp.billform.grid2.BillFormGrid2;
import com.vellelia.myerp.billform.grid2.BillFormTableModel2;
import com.vellelia.myerp.billform.intf.BillFormUnitListener;
import com.vellelia.myerp.billform.intf.IBillFormControl;
import com.vellelia.myerp.billform.intf.IBlurQuery;
import com.vellelia.myerp.billform.prop.CommonImplements;
import com.vellelia.myerp.billform.prop.IFormulaEdit;
import com.vellelia.myerp.billform.type.UnitNumText;
import com.vellelia.myerp.billmeta.BillMetaData;
import com.vellelia.myerp.billmeta.BillMetaExpFormula;
import com.vellelia.myerp.billmeta.BillMetaStatus;
import com.vellelia.myerp.billmeta.BillMetaUIOptGroup;
import com.vellelia.myerp.billui.BillUIHelp;
import com.vellelia.myerp.common.EControlType;
import com.vellelia.myerp.common.IExpEvaluate;
import com.vellelia.myerp.common.RefParameter;
import com.vellelia.myerp.common.StringUtil;
import com.vellelia.myerp.common.datatype.VariantConvertor;
import com.vellelia.myerp.common.ui.IBillViewer;
import com.vellelia.myerp.itemservice.IDictionary;
import com.vellelia.myerp.uicontroldesign.opt.IGridCmdCallback;

import java.io.IOException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import javax.swing.JComponent;
import javax.swing.JFrame;

/**
 * Controller for managing three grid tabs: formula expressions, status values, and UI option groups.
 * Implements BillFormUnitListener and IGridCmdCallback to handle user interactions in the grid cells.
 */
public final class BillFormGridController implements BillFormUnitListener, IGridCmdCallback {
    /**
     * Index 0 is the formula grid, 1 the status grid and 2 the option group grid; every slot must
     * be set by its init method before fillGridRows, which dereferences all three.
     */
    BillFormGrid2[] grids = new BillFormGrid2[3];

    /**
     * Receives every cell-edit command built in unitChanged; it must be non-null by the time any
     * cell is edited.
     */
    UndoRedoManager dispatcher = null;
    /**
     * Passed unchanged with each command to the dispatcher's doCommand.
     */
    IBaseCmdCallback cmdCallback = null;

    /** Formula keys present in the formula grid */
    private HashMap formulaKeys = new HashMap();
    /** Status keys present in the status grid */
    private HashMap statusKeys = new HashMap();
    /** Group keys present in the option group grid */
    private HashMap groupKeys = new HashMap();

    /**
     * Fetched once in the constructor; fillGridRows reads its collections again on each call, so
     * calling it later rebuilds all rows from the current metadata.
     */
    private BillMetaData billMeta = null;

    public BillFormGridController(UndoRedoManager mgr, IBaseCmdCallback callback) {
        this.dispatcher = mgr;
        this.cmdCallback = callback;
        // The metadata must be loaded before fillGridRows runs below, and the grids must exist
        // first, which is why the init calls come between the two.
        this.billMeta = BillUIHelp.getBillMetaData();

        this.initFormulaGrid();
        this.initStatusGrid();
        this.initOpGroupGrid();

        this.fillGridRows();
        // Runs after the rows exist, because it numbers and labels only the rows that are present
        // at this point.
        this.refreshAllGridRows();
    }

    /**
     * Populates the grids with data from billMeta metadata.
     * Clears existing rows, then populates formula, status, and option group sections.
     */
    void fillGridRows() {
        // Each key map is cleared together with its grid's rows, so the map always mirrors what
        // the grid shows after a refill.
        this.formulaKeys.clear();
        // Truncating to one row leaves only the header, so calling this method twice does not
        // duplicate the data rows.
        this.grids[0].setRowCount(1);  // Keep header row
        // A null collection leaves the grid with just its header and the key map empty.
        if (this.billMeta.getExpFormulaCollection() != null) {
            // Populate formula rows
            Iterator formulaIt = this.billMeta.getExpFormulaCollection().iterator();
            BillFormTableModel2 formulaModel = this.grids[0].getModel();
            while(formulaIt.hasNext()) {
                BillMetaExpFormula formula = (BillMetaExpFormula)formulaIt.next();
                int row = formulaModel.insertRow(-1, true);  // Append new row
                // Columns 1, 2, 3 and 5 hold the data; column 0 is left for the row number and
                // column 4 for the button caption, both of which fillRowNumbers writes later.
                formulaModel.setValueAt(formula.Key, row, 1);
                formulaModel.setValueAt(formula.para, row, 2);
                formulaModel.setValueAt(formula.Formula, row, 3);
                formulaModel.setValueAt(formula.Description, row, 5);
                // The extended data is attached to column 0 of the row, the same cell that later
                // shows the row number.
                formulaModel.setExtendedData(formula.deepClone(), row, 0);  // Store full metadata clone
                // Only the keys matter, and the value is always null. Two entries with the same
                // key give two grid rows but only one map entry.
                this.formulaKeys.put(formula.Key, null);
            }
        }

        this.statusKeys.clear();
        this.grids[1].setRowCount(1);  // Keep header row
        if (this.billMeta.getStatusCollection() != null) {
            // Populate status rows
            Iterator statusIt = this.billMeta.getStatusCollection().iterator();
            BillFormTableModel2 statusModel = this.grids[1].getModel();
            while(statusIt.hasNext()) {
                BillMetaStatus status = (BillMetaStatus)statusIt.next();
                int row = statusModel.insertRow(-1, true);
                statusModel.setValueAt(status.Key, row, 1);
                statusModel.setValueAt(status.Caption, row, 2);
                // The value goes into the numeric column, which initStatusGrid set to zero decimal
                // places.
                statusModel.setValueAt(status.Value, row, 3);
                statusModel.setExtendedData(status.deepClone(), row, 0);
                this.statusKeys.put(status.Key, null);
            }
        }

        this.groupKeys.clear();
        this.grids[2].setRowCount(1);  // Keep header row
        if (this.billMeta.getUIOptGroupCollection() != null) {
            // Populate option group rows
            Iterator groupIt = this.billMeta.getUIOptGroupCollection().iterator();
            BillFormTableModel2 groupModel = this.grids[2].getModel();
            while(groupIt.hasNext()) {
                BillMetaUIOptGroup group = (BillMetaUIOptGroup)groupIt.next();
                int row = groupModel.insertRow(-1, true);
                groupModel.setValueAt(group.getKey(), row, 1);
                // The group's UI option keys are joined into one text cell; for example, keys A
                // and B are shown as "A;B".
                groupModel.setValueAt(StringUtil.join(group.getUIOptKeys(), ";"), row, 2);
                groupModel.setExtendedData(group.deepClone(), row, 0);
                this.groupKeys.put(group.getKey(), null);
            }
        }
    }

    /**
     * Initializes the status grid tab (grids[1]).
     * Sets up header row with columns: 序号(index), 标志(key), 名称(name), 值(value).
     */
    private void initStatusGrid() {
        // This controller is handed to the new control, and gridIndex is set to the same index
        // under which the grid is stored in grids.
        ControlGrid2 control = new NAControlGrid2(null, null, this, null);
        control.gridIndex = 1;
        BillFormGrid2 grid = control.getGrid();
        BillFormTableModel2 model = grid.getModel();

        model.insertRow(-1, true);  // Insert header row
        model.insertColumn(-1, new BillFormColInfo("", "", EControlType.etLABEL, null, null));  // 序号 column
        // One BillFormColInfo object serves as the column description for both text columns 1 and
        // 2.
        BillFormColInfo textInfo = new BillFormColInfo("", "", EControlType.etTEXTBOX, null, null);
        model.insertColumn(-1, textInfo);  // 标志 column
        model.insertColumn(-1, textInfo);  // 名称 column
        model.insertColumn(-1, new BillFormColInfo("", "", EControlType.etNUMTEXTBOX, null, null));  // 值 column
        // The cast relies on the etNUMTEXTBOX column producing a UnitNumText column type.
        UnitNumText valueType = (UnitNumText)model.getColumnType(3);
        valueType.setScale(0);  // Set scale to 0 decimal places

        // Header cells that have no cell type yet get the empty label type. Every header cell is
        // then disabled, so the titles set below cannot be edited.
        for(int col = 0; col < grid.getModel().getColumnCount(); ++col) {
            if (grid.getCellInternalType(0, col) == null) {
                grid.setCellType(0, col, model.getEmptyLabelType());  // Set header row cells to labels
            }
            grid.setCellEnabled(0, col, false);  // Disable header row cells
        }

        // Keeping one fixed row holds the header in place, and no column is fixed.
        model.setFixedRowCount(1);
        model.setFixedColumnCount(0);
        model.setColumnWidth(0, 30);
        model.setColumnWidth(1, 80);
        model.setColumnWidth(2, 80);
        model.setColumnWidth(3, 60);
        grid.setCellValue(0, 0, "序号");
        grid.setCellValue(0, 1, "标志");
        grid.setCellValue(0, 2, "名称");
        grid.setCellValue(0, 3, "值");
        grid.setSelectMode(1);
        grid.setEnableEnterTraversal(false);
        this.grids[1] = grid;
    }

    /**
     * Initializes the option group grid tab (grids[2]).
     * Sets up header row with columns: 序号(index), 操作组标志(group key), 操作集合描述(set description), button.
     */
    private void initOpGroupGrid() {
        ControlGrid2 control = new NAControlGrid2(null, null, this, null);
        control.gridIndex = 2;
        BillFormGrid2 grid = control.getGrid();
        BillFormTableModel2 model = grid.getModel();

        model.insertRow(-1, true);  // Insert header row
        model.insertColumn(-1, new BillFormColInfo("", "", EControlType.etLABEL, null, null));  // 序号 column
        BillFormColInfo textInfo = new BillFormColInfo("", "", EControlType.etTEXTBOX, null, null);
        model.insertColumn(-1, textInfo);  // Group key column (TEXTBOX)
        // The same textInfo object that column 1 was inserted with is switched to multi-line and
        // inserted again for column 2, which is then made editable explicitly.
        textInfo.columnType = EControlType.etMULTITEXTBOX;
        model.insertColumn(-1, textInfo);  // Description column (MULTITEXTBOX)
        model.insertColumn(-1, new BillFormColInfo("", "", EControlType.etBUTTON, null, null));  // Button column
        model.getColumnByIndex(2).editable = true;
        model.setColumnWidth(0, 30);
        model.setColumnWidth(1, 150);
        model.setColumnWidth(2, 500);
        model.setColumnWidth(3, 100);

        for(int col = 0; col < grid.getModel().getColumnCount(); ++col) {
            if (grid.getCellInternalType(0, col) == null) {
                grid.setCellType(0, col, model.getEmptyLabelType());
            }
            grid.setCellEnabled(0, col, false);
        }

        model.setFixedRowCount(1);
        model.setFixedColumnCount(0);
        grid.setCellValue(0, 0, "序号");
        grid.setCellValue(0, 1, "操作组标志");
        grid.setCellValue(0, 2, "操作集合描述");
        // The button column header stays blank; each data row's button caption is written by
        // fillRowNumbers.
        grid.setCellValue(0, 3, "");
        grid.setSelectMode(1);
        grid.setEnableEnterTraversal(false);
        this.grids[2] = grid;
    }

    /**
     * Initializes the formula grid tab (grids[0]).
     * Sets up header row with columns: 序号(index), 公式标志(key), 参数(params), 公式(formula),
     * button, description.
     */
    private void initFormulaGrid() {
        ControlGrid2 control = new NAControlGrid2(null, null, this, null);
        control.gridIndex = 0;
        BillFormGrid2 grid = control.getGrid();
        BillFormTableModel2 model = grid.getModel();

        model.insertRow(-1, true);  // Insert header row
        model.insertColumn(-1, new BillFormColInfo("", "", EControlType.etLABEL, null, null));  // 序号 column
        BillFormColInfo textInfo = new BillFormColInfo("", "", EControlType.etTEXTBOX, null, null);
        model.insertColumn(-1, textInfo);  // 公式标志 column
        model.insertColumn(-1, textInfo);  // 参数 column
        // Here textInfo becomes multi-line after columns 1 and 2 were inserted with it, and it is
        // reused for the formula column 3 and the description column 5. Both are then made
        // editable.
        textInfo.columnType = EControlType.etMULTITEXTBOX;
        model.insertColumn(-1, textInfo);  // 公式 column
        model.getColumnByIndex(3).editable = true;
        model.insertColumn(-1, new BillFormColInfo("", "", EControlType.etBUTTON, null, null));  // 按钮 column
        model.insertColumn(-1, textInfo);  // 描述 column
        model.getColumnByIndex(5).editable = true;
        model.setColumnWidth(0, 30);
        model.setColumnWidth(1, 150);
        model.setColumnWidth(2, 150);
        model.setColumnWidth(3, 500);
        model.setColumnWidth(4, 60);
        model.setColumnWidth(5, 80);

        for(int col = 0; col < grid.getModel().getColumnCount(); ++col) {
            if (grid.getCellInternalType(0, col) == null) {
                grid.setCellType(0, col, model.getEmptyLabelType());
            }
            grid.setCellEnabled(0, col, false);
        }

        model.setFixedRowCount(1);
        model.setFixedColumnCount(0);
        grid.setCellValue(0, 0, "序号");
        grid.setCellValue(0, 1, "公式标志");
        grid.setCellValue(0, 2, "参数");
        grid.setCellValue(0, 3, "公式");
        // Column 4, the button column, gets no header title.
        grid.setCellValue(0, 5, "描述");
        grid.setSelectMode(1);
        grid.setEnableEnterTraversal(false);
        this.grids[0] = grid;
    }

    /**
     * Renumbers all three grids. Indexes follow the length of grids, so the loop covers every
     * grid.
     */
    public final void refreshAllGridRows() {
        for(int gridIndex = 0; gridIndex < this.grids.length; ++gridIndex) {
            this.fillRowNumbers(gridIndex);
        }
    }

    /**
     * Fills in row numbers and button captions for a given grid tab.
     * Sets row numbers to sequential values starting from 1,
     * and sets the button caption in the button column of the formula and option group grids.
     */
    private void fillRowNumbers(int gridIndex) {
        // Row 0 is the header, so numbering starts at 1. For example, three data rows show 1, 2
        // and 3. A null slot is skipped, which makes it harmless to call this before a grid is
        // initialised. The status grid has no button column, so it gets numbers only.
        BillFormGrid2 grid;
        if ((grid = this.grids[gridIndex]) != null) {
            int rowCount = grid.getRowCount();
            for(int row = 1; row < rowCount; ++row) {
                grid.setCellValue(row, 0, row);  // Set row number
                if (gridIndex == 0) {
                    grid.setCellValue(row, 4, "公式输入");  // Set caption of formula button
                } else if (gridIndex == 2) {
                    grid.setCellValue(row, 3, "界面操作输入");  // Set caption of operation button
                }
            }
        }
    }

    @Override
    public final HashMap getKeyMap(int gridIndex) {
        // The live map is returned, not a copy, so changes to it affect this controller's key
        // bookkeeping. Any index other than 0, 1 or 2 gives null.
        HashMap keyMap = null;
        switch(gridIndex) {
        case 0:
            keyMap = this.formulaKeys;
            break;
        case 1:
            keyMap = this.statusKeys;
            break;
        case 2:
            keyMap = this.groupKeys;
        }

        return keyMap;
    }

    /**
     * Pre-change notifications are ignored; only unitChanged, after the edit, records a command.
     */
    @Override
    public final void unitChanging(int gridIndex, int row, int col) {
    }

    @Override
    public final void activeRowChange(int gridIndex, int oldRow, int newRow) {
    }

    @Override
    public final Integer[] blurQuery(int gridIndex, int row, int col, IBlurQuery query, String text) {
        return null;
    }

    @Override
    public final Integer[] blurQuery(String key, IBlurQuery query, String text) {
        return null;
    }

    @Override
    public final void buttonClicked(String key) {
    }

    /**
     * Handles button clicks in grid cells.
     * Opens the formula editor dialog for the cell left of the button and applies changes to it.
     *
     * @param gridIndex grid tab index
     * @param row row index
     * @param col column index
     * @throws IOException if formula editor fails
     */
    @Override
    public final void buttonClicked(int gridIndex, int row, int col) throws IOException {
        // The edited cell is always the one left of the button. Column 4 in the formula grid edits
        // the formula in column 3, and column 3 in the option group grid edits the text in column
        // 2.
        String oldValue = VariantConvertor.toString(this.grids[gridIndex].getModel().getValueAt(row, col - 1));
        IFormulaEdit editor;
        (editor = CommonImplements.getFormulaEditor()).show(new JFrame(), "", null, null, null, oldValue);
        // If the user does not confirm, newValue keeps the old text, so the comparison below finds
        // no change.
        String newValue = oldValue;
        if (editor.isAffirm()) {
            newValue = editor.getFormula();
        }

        // Only a real change is written and reported. A cancelled or unchanged edit therefore puts
        // no command on the undo/redo manager.
        if (!oldValue.equals(newValue)) {
            this.grids[gridIndex].setCellValue(row, col - 1, newValue);
            // Reporting the change through unitChanged records the editor result as an undoable
            // command, just like a typed edit.
            this.unitChanged(gridIndex, row, col - 1);
        }

        // The repaint runs even when nothing changed, so the grid is redrawn after the dialog
        // closes.
        this.grids[gridIndex].repaint();
    }

    @Override
    public final void cellDblClick(int gridIndex, int row, int col) {
    }

    @Override
    public final void checkBoxClicked(int gridIndex, int row, int col, boolean checked, boolean shiftDown) {
    }

    @Override
    public final void cltDblClick(String key) {
    }

    @Override
    public final void cltRClick(String key) {
    }

    @Override
    public final void dicBrowseButtonClick(int gridIndex, int row, int col, RefParameter parameter) {
    }

    @Override
    public final void dicBrowseButtonClick(String key, RefParameter parameter) {
    }

    @Override
    public final void editButtonClick(int gridIndex, int row, int col) {
    }

    @Override
    public final void editButtonClick(String key) {
    }

    @Override
    public final void editPicButtonClick(int gridIndex, int row, int col) {
    }

    @Override
    public final void editPicButtonClick(String key) {
    }

    @Override
    public final void fireGridColumnResized(int gridIndex, int col, int width) {
    }

    @Override
    public final void fireGridResize(int gridIndex, int width, int height) {
    }

    @Override
    public final void fireGridRowResized(int gridIndex, int row, int height) {
    }

    @Override
    public final void fireNeedOwnerData(String key, Object data, RefParameter parameter) {
    }

    @Override
    public final void fireNeedOwnerData(int gridIndex, int row, int col, Object data, RefParameter parameter) {
    }

    @Override
    public final void fireRowCheckChanged(int gridIndex, int row, boolean checked) {
    }

    @Override
    public final void fireTabItemChanged(String key, String itemKey) {
    }

    @Override
    public final void fireTrigger(String key) {
    }

    @Override
    public final IExpEvaluate getExpEvaluate() {
        return null;
    }

    @Override
    public final JComponent getParentWnd() {
        return null;
    }

    @Override
    public final void gotoPage(int gridIndex, int pageIndex, int pageCount) {
    }

    @Override
    public final void gridRowExpand(int gridIndex, int row, int col, boolean expanded) {
    }

    @Override
    public final void isTransFocusCellAllowed(int gridIndex, int row, int col, RefParameter parameter) {
    }

    @Override
    public final void keyChar(int gridIndex, int row, int col, char ch) {
    }

    @Override
    public final void keyEnter(String key) {
    }

    @Override
    public final void needDicFilter(String key, RefParameter parameter) {
    }

    @Override
    public final void needDicFilter(int gridIndex, int row, int col, RefParameter parameter) {
    }

    @Override
    public final void needDynamicData(int gridIndex) {
    }

    @Override
    public final Object popupDicBrowse(int gridIndex, int row, int col, Integer[] selection, String filter, String text) {
        return null;
    }

    @Override
    public final Object popupDicBrowse(String key, Integer[] selection, String filter, String text) {
        return null;
    }

    @Override
    public final void transferFocus(String key) {
    }

    @Override
    public final void unitChanged(String key) {
    }

    @Override
    public final void unitChanging(String key) {
    }

    /**
     * Handles value changes in grid cells.
     * Creates a GridCellEditCommand for the value change and executes it through the dispatcher.
     *
     * @param gridIndex grid tab index
     * @param row row index
     * @param col column index
     */
    @Override
    public final void unitChanged(int gridIndex, int row, int col) {
        // Each reported change is wrapped in a command that knows the grid, its index and the
        // cell, and the dispatcher executes it with cmdCallback. buttonClicked also reaches this
        // path.
        GridCellEditCommand command = new GridCellEditCommand(this, this.grids[gridIndex], gridIndex, row, col);
        this.dispatcher.doCommand(command, this.cmdCallback);
    }

    @Override
    public final void refresh(int gridIndex) {
        // The row numbers are rewritten before the redraw, so row numbers and button captions stay
        // sequential after rows change.
        this.fillRowNumbers(gridIndex);
        this.grids[gridIndex].redraw();
    }

    @Override
    public final void fireGridRightClick(int gridIndex, int row, int col, int x, int y) {
    }

    @Override
    public final void fireInternalError(String key, int errorCode, String message) {
    }

    @Override
    public final void fireInternalError(int gridIndex, int row, int col, int errorCode, String message) {
    }

    @Override
    public final void removeInternalError(String key, int errorCode) {
    }

    @Override
    public final void removeInternalError(int gridIndex, int row, int col, int errorCode) {
    }

    @Override
    public final void fireGridColumnHide(int gridIndex, int col, boolean hidden) {
    }

    @Override
    public final void fireGridColumnSwap(int gridIndex, int fromCol, int toCol) {
    }

    @Override
    public final void needAllDynamicData(int gridIndex) {
    }

    @Override
    public final IDictionary needMultiDictionary(String key, RefParameter parameter) {
        return null;
    }

    @Override
    public final IDictionary needMultiDictionary(int gridIndex, int row, int col, RefParameter parameter) {
        return null;
    }

    @Override
    public final String fireNeedCustomToolTip(int gridIndex, int row, int col, BillFormCell2 cell, RefParameter parameter) {
        return null;
    }

    @Override
    public final String fireNeedCustomToolTip(IBillFormControl control, RefParameter parameter) {
        return null;
    }

    @Override
    public final String getBlurQueryPropKeys(String key) {
        return null;
    }

    @Override
    public final String getBlurQueryPropKeys(int gridIndex, int row, int col) {
        return null;
    }

    @Override
    public final void fireRestoreGridStatus(int gridIndex, int row) {
    }

    /**
     * Values reported here create no command; only unitChanged records undoable edits.
     */
    @Override
    public final void dataChanged(int gridIndex, int row, int col, Object value) {
    }

    @Override
    public final void fireNodeSelChanged(String key) {
    }

    @Override
    public final void fireTransitionSelChanged(String key) {
    }

    @Override
    public final void fireDiagramSelected(String key) {
    }

    @Override
    public final void fireDoPropertyAction(String key) {
    }

    @Override
    public final void fireCalcDropItems(String key, List items, List values, RefParameter parameter) {
    }

    @Override
    public final Object fireNeedDynamicContent(String key, Object data) {
        return null;
    }

    @Override
    public final IBillViewer getIBillViewer() {
        return null;
    }

    @Override
    public final void needDicWhereClause(String key, RefParameter parameter) {
    }

    @Override
    public final void needDicWhereClause(int gridIndex, int row, int col, RefParameter parameter) {
    }

    @Override
    public final void activeGridInPanel(int gridIndex) {
    }

    @Override
    public final IDictionary needDictionary(int gridIndex, int row, int col, RefParameter parameter, boolean processNullItem) {
        return null;
    }

    @Override
    public final IDictionary needDictionary(String key, RefParameter parameter, boolean processNullItem) {
        return null;
    }
}
