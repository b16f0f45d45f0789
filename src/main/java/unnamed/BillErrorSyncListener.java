/*
 * Mirrors error messages from hidden parts of a bill form onto a visible field so the user can
 * still see them. It listens to the viewer for head and grid error changes and for visibility
 * changes, and each handler decides whether a hidden field is involved before calling
 * refreshErrors. Head errors of hidden controls are joined onto one chosen head field, and a grid
 * row's hidden-column errors are joined onto that grid's row-number column. The updating flag,
 * shared by all handlers, keeps the write-back from reacting to its own error events.
 */
package unnamed;

import com.vellelia.myerp.billform.BillForm;
import com.vellelia.myerp.billform.ControlUnit;
import com.vellelia.myerp.billform.grid2.BillFormCell2;
import com.vellelia.myerp.billform.grid2.BillFormTableModel2;
import com.vellelia.myerp.billform.intf.IBillFormControl;
import com.vellelia.myerp.billmeta.BillMetaField;
import com.vellelia.myerp.billmeta.BillMetaFieldCollection;
import com.vellelia.myerp.billmeta.BillMetaLinkedTable;
import com.vellelia.myerp.billmeta.BillMetaUIGrid;
import com.vellelia.myerp.billmeta.BillMetaUIGridDataRow;
import com.vellelia.myerp.billmeta.BillMetaUIPanel;
import com.vellelia.myerp.billmeta.BillMetaUITab;
import com.vellelia.myerp.billmeta.EBillFieldLocation;
import com.vellelia.myerp.billui.BillFormHelp;
import com.vellelia.myerp.common.EBillFieldType;
import com.vellelia.myerp.dev.ui.IGridColumnVisibleChangedListener;
import com.vellelia.myerp.dev.ui.IGridFieldErrorInfoChangedListener;
import com.vellelia.myerp.dev.ui.IHeadFieldErrorInfoChangedListener;
import com.vellelia.myerp.dev.ui.IHeadFieldVisibleChangedListener;
import com.vellelia.myerp.dev.ui.IViewer;
import com.vellelia.myerp.dev.ui.Viewer;

import java.util.ArrayList;
import java.util.Iterator;

public final class BillErrorSyncListener implements IGridColumnVisibleChangedListener, IGridFieldErrorInfoChangedListener, IHeadFieldErrorInfoChangedListener, IHeadFieldVisibleChangedListener {

    private BillForm form;
    private BillMetaLinkedTable linkedTable;
    /**
     * Head field that receives the merged head errors; null when no head field qualifies, which
     * turns head merging off.
     */
    private BillMetaField topHeadField;
    /**
     * The chosen head field's own error, kept so it leads the merged text instead of being lost
     * when the merge overwrites that field.
     */
    private String headError;
    /**
     * Row-number column per grid index, or null when the grid has none; such grids get no merging.
     */
    private BillMetaField[] gridRowNoFields;
    // Set while errors are being written back, so the resulting change events are ignored
    private boolean updating = false;

    /**
     * Resolves every merge target before registering as a listener, so handlers never run before
     * the fields are known. The viewer must be a Viewer for the cast to succeed.
     */
    public BillErrorSyncListener(IViewer viewer) throws Throwable {
        Viewer componentViewer = (Viewer) viewer;
        this.form = componentViewer.getBillViewer().getBillForm();
        this.linkedTable = viewer.getDocument().getMetaTable();
        this.topHeadField = findFirstHeadField(linkedTable.HeadFields, linkedTable.Panel);
        this.headError = null;
        int gridCount = linkedTable.GetGridCount();
        this.gridRowNoFields = new BillMetaField[gridCount];
        for (int i = 0; i < gridCount; i++) {
            BillMetaUIGrid grid = this.linkedTable.getUIGrid(i);
            BillMetaField field = findRowNoField(grid);
            this.gridRowNoFields[i] = field;
        }

        viewer.addHeadFieldErrorInfoChangedListener(this);
        viewer.addGridFieldErrorInfoChangedListener(this);
        viewer.addHeadFieldVisibleChangedListener(this);
        viewer.addGridColumnVisibleChangedListener(this);
    }

    /**
     * A negative grid index selects the head target; any other index must lie within the grid
     * count read at construction.
     */
    private BillMetaField findErrorField(int gridIndex) {
        BillMetaField field;
        if (gridIndex < 0) {
            field = topHeadField;
        } else {
            field = gridRowNoFields[gridIndex];
        }
        return field;
    }

    /**
     * Rebuilds the whole merged text on each call instead of appending, so an error that was
     * cleared drops out. Messages are joined with a period and newline: head error "A" plus a
     * hidden control with "B" gives "A.\nB". Empty messages are skipped, and an empty result is
     * still written to the target.
     */
    private void refreshErrors(int gridIndex, int rowIndex) {
        BillMetaField field = findErrorField(gridIndex);
        if (field == null) {
            return;
        }
        StringBuilder builder = new StringBuilder(128);
        if (gridIndex < 0 && this.headError != null && this.headError.length() > 0) {
            builder.append(this.headError);
        }
        if (gridIndex < 0) {
            for (Iterator<IBillFormControl> controls = form.getElementContainer().controlIterator(); controls.hasNext(); ) {
                IBillFormControl tmpControl = controls.next();
                // Only controls the user cannot see are gathered; visible controls and
                // non-ControlUnit controls are passed over.
                if (tmpControl.isVisible() || !(tmpControl instanceof ControlUnit)) {
                    continue;
                }
                ControlUnit control = ControlUnit.class.cast(tmpControl);
                String error = control.getToolErr();
                if (error == null || error.length() <= 0) {
                    continue;
                }
                if (builder.length() > 0) {
                    builder.append(".\n");
                }
                builder.append(error);
            }
        } else {
            BillFormTableModel2 model = form.getGrid(gridIndex).getModel();
            int columnCount = model.getColumnCount();
            for (int i = 0; i < columnCount; i++) {
                if (model.isColumnVisible(i)) {
                    continue;
                }
                // A column may have no cell for this row, so null cells are skipped.
                BillFormCell2 cell = model.getCell(rowIndex, i);
                if (cell == null) {
                    continue;
                }
                String error = cell.getError();
                if (error == null || error.length() <= 0) {
                    continue;
                }
                if (builder.length() > 0) {
                    builder.append(".\n");
                }
                builder.append(error);
            }
        }
        String error = builder.toString();
        // The flag is set only around the write, so the error events it fires are ignored by the
        // handlers.
        updating = true;
        if (gridIndex < 0) {
            BillFormHelp.SetCtlHeadError(form, field.Key, error, 0);
        } else {
            BillFormHelp.SetCtlDtlError(form, gridIndex, rowIndex, field.getColIndexInExpandedGrid(), error, 0);
        }
        updating = false;
    }

    /**
     * Refreshes the head merge when the chosen field's own error changes, remembering it in
     * headError, or when the changed field's control is hidden. An error on any other visible
     * field leads to no refresh.
     */
    @Override
    public final void headFieldErrorInfoChanged(String fieldKey, String errorInfo) {
        if (updating) {
            return;
        }
        BillMetaField field = this.linkedTable.MetaFields.ItemNotNull(fieldKey);
        BillMetaField errorField = findErrorField(-1);
        if (errorField == null) {
            return;
        }
        boolean needRefreshErrors = false;
        if (field.equals(errorField)) {
            this.headError = errorInfo;
            needRefreshErrors = true;
        }
        ControlUnit control = form.getControl(fieldKey);
        if (!control.isVisible()) {
            needRefreshErrors = true;
        }
        if (needRefreshErrors) {
            refreshErrors(-1, -1);
        }
    }

    /**
     * Only an error in a hidden column of a grid that has a row-number field leads to a re-merge,
     * and only of that one row.
     */
    @Override
    public final void gridFieldErrorInfoChanged(int gridIndex, int rowIndex, int columnIndex, String errorInfo) {
        if (updating) {
            return;
        }
        BillMetaField field = findErrorField(gridIndex);
        if (field == null) {
            return;
        }
        BillFormTableModel2 model = form.getGrid(gridIndex).getModel();
        boolean needRefreshErrors = false;
        if (!model.isColumnVisible(columnIndex)) {
            needRefreshErrors = true;
        }
        if (needRefreshErrors) {
            refreshErrors(gridIndex, rowIndex);
        }
    }

    /**
     * A control carrying an error changes what the merge should hold when it is shown or hidden,
     * so the head text is rebuilt; the visible argument is not used, since visibility is read
     * again from the controls.
     */
    @Override
    public final void headFieldVisibleChanged(String fieldKey, boolean visible) {
        ControlUnit control = form.getControl(fieldKey);
        if (control.hasError()) {
            refreshErrors(-1, -1);
        }
    }

    /**
     * Runs even for grids without a row-number field; refreshErrors then returns at once for each
     * row.
     */
    @Override
    public final void gridColumnVisibleChanged(int gridIndex, int columnIndex, boolean visible) {
        BillFormTableModel2 model = form.getGrid(gridIndex).getModel();
        int rowCount = model.getRowCount();
        // Every row holding an error in this column is merged again for its new visibility.
        for (int row = 0; row < rowCount; row++) {
            BillFormCell2 cell = model.getCell(row, columnIndex);
            String error = cell.getError();
            if (error != null && error.length() > 0) {
                refreshErrors(gridIndex, row);
            }
        }
    }

    /**
     * Depth-first search of the panel tree for the head field that receives merged errors. A tab
     * panel yields the first tab, in the map's order, whose subtree has a match; a leaf panel
     * picks among its own head fields; a split panel tries its first son and otherwise loops on
     * with its second son rather than recursing.
     */
    private static BillMetaField findFirstHeadField(BillMetaFieldCollection metaFields, BillMetaUIPanel metaPanel) {
        BillMetaField targetField = null;
        while (true) {
            if (metaPanel.isTabs()) {
                for (BillMetaUITab metaTab : metaPanel.Tabs.values()) {
                    BillMetaUIPanel panel = metaTab.Panel;
                    BillMetaField field = findFirstHeadField(metaFields, panel);
                    if (field != null) {
                        targetField = field;
                        break;
                    }
                }
                break;
            }
            if (metaPanel.isLeaf()) {
                String panelKey = metaPanel.Key;
                for (BillMetaField currentField : metaFields.values()) {
                    if (currentField.getUILocation() != EBillFieldLocation.ebflHead) {
                        continue;
                    }
                    if (!panelKey.equalsIgnoreCase(currentField.getPanelKey())) {
                        continue;
                    }
                    // Fields whose visibility rule is anything but True, in any case, are not
                    // chosen.
                    if (!currentField.getVisibleWhen().equalsIgnoreCase("True")) {
                        continue;
                    }
                    if (targetField == null) {
                        targetField = currentField;
                    } else if (currentField.getUICommon().top < targetField.getUICommon().top) {
                        targetField = currentField;
                    } else if (currentField.getUICommon().top == targetField.getUICommon().top && currentField.getUICommon().left < targetField.getUICommon().left) {
                        targetField = currentField;
                    }
                }
                break;
            }
            BillMetaUIPanel panel = metaPanel.FirstSonPanel;
            BillMetaField firstSonField = findFirstHeadField(metaFields, panel);
            if (firstSonField != null) {
                targetField = firstSonField;
                break;
            }
            panel = metaPanel.SecondSonPanel;
            metaPanel = panel;
        }
        return targetField;
    }

    /**
     * Returns the first data-row column whose type is row number, or null when the grid has no
     * data row or no such column.
     */
    private static BillMetaField findRowNoField(BillMetaUIGrid grid) {
        BillMetaUIGridDataRow dataRow = grid.getDataRow();
        if (dataRow == null) {
            return null;
        }
        ArrayList<BillMetaField> fields = dataRow.getColFields();
        for (BillMetaField field : fields) {
            if (field.FieldType == EBillFieldType.ebftRowNo) {
                return field;
            }
        }
        return null;
    }
}
