/*
 * Handles button clicks in the data map dialog's grid by dispatching on the clicked column. Column
 * 13 on the last row picks a map relation and inserts it as a new row, and column 13 on any other
 * row deletes that row. Columns 3, 5, 8 and 12 open an expression editor for the cell to their
 * left, and column 10 picks a workflow name for column 9. The grid selection is cleared before
 * each change to the model.
 */
package unnamed;

import com.vellelia.myerp.billui.itemui.ExpressionInput.ExpressionInputDialog;
import com.vellelia.myerp.common.DebugUtil;
import com.vellelia.myerp.datamap.meta.MapMetaData;
import com.vellelia.myerp.datamap.meta.MapMetaRelation;
import com.vellelia.myerp.workflow.model.enums.MapType;
import com.vellelia.myerp.workflow.uiclient.designer.BillFormUnitAdapter;

import java.io.IOException;
import java.util.HashMap;

final class DataMapButtonListener extends BillFormUnitAdapter {
    private DataMapDialog form;

    DataMapButtonListener(DataMapDialog dialog) {
        this.form = dialog;
    }

    @Override // com.vellelia.myerp.workflow.uiclient.designer.BillFormUnitAdapter
    public final void buttonClicked(int type, int row, int column) {
        // The last grid row acts as the add row.
        if (column == 13 && row == this.form.gridModel.getRowCount() - 1) {
            HashMap<String, String> map = new HashMap<>();
            MapMetaData md = MapRelationHelper.getMapMetaData();
            // Keys map to captions, so the dialog can show captions and hand back the chosen key.
            for (MapMetaRelation reln : md.getMapRelations().values()) {
                map.put(reln.Key, reln.Caption);
            }
            KeyNameSelectDialog keyselect = new KeyNameSelectDialog(this.form, map);
            int result = keyselect.showDialog();
            // A result of 0 is treated as confirmation, and the chosen value is turned into a
            // string.
            if (result == 0) {
                String key = keyselect.getValue().toString();
                this.form.grid.setSelectedRow(-1);
                int count = this.form.gridModel.getRowCount() - 1;
                // The duplicate check scans column 0 of rows 1 through rowCount-2, skipping row 0
                // and the add row; a key already present ends the click without inserting
                // anything.
                for (int i = 1; i < count; i++) {
                    if (key.equals(this.form.gridModel.getValueAt(i, 0))) {
                        return;
                    }
                }
                // Inserted after row count - 2, so the new row goes above the add row, e.g. with 5 rows
                // it lands at index 4.
                // "..." fills each editor-button column and column 13 gets the delete caption.
                int rowNo = this.form.gridModel.insertRow(this.form.gridModel.getRowCount() - 2, true);
                this.form.gridModel.setValueAt(key, rowNo, 0);
                // A new row starts with map type AllData.
                this.form.gridModel.setValueAt(MapType.AllData.toString(), rowNo, 1);
                this.form.gridModel.setValueAt("删除", rowNo, 13);
                this.form.gridModel.setValueAt("...", rowNo, 3);
                this.form.gridModel.setValueAt("...", rowNo, 5);
                this.form.gridModel.setValueAt("...", rowNo, 8);
                this.form.gridModel.setValueAt("...", rowNo, 10);
                this.form.gridModel.setValueAt("...", rowNo, 12);
            }
        } else if (column == 13 && row < this.form.gridModel.getRowCount() - 1) {
            // Any row above the add row is removed without a confirmation step.
            this.form.grid.setSelectedRow(-1);
            this.form.gridModel.removeRow(row);
        } else if (column == 3 || column == 5 || column == 8 || column == 12) {
            // Each button edits the cell to its left, so column - 1 is both read and written.
            String orignValue = this.form.gridModel.getValueAt(row, column - 1).toString();
            try {
                // An IOException while building the dialog is logged and leaves the cell
                // unchanged.
                ExpressionInputDialog input = BillExpressionDialogs.createExpressionDialog(this.form, orignValue);
                boolean confirm = input.isAffirm();
                if (confirm) {
                    this.form.grid.setSelectedRow(-1);
                    // The cell is written only when the dialog was confirmed.
                    this.form.gridModel.setValueAt(input.getExpression(), row, column - 1);
                }
            } catch (IOException e) {
                DebugUtil.error(e);
            }
        } else if (column == 10) {
            // loadWorkflowNames is called before workflowNames is handed to the selection dialog,
            // and a confirmed key goes into column 9.
            this.form.loadWorkflowNames();
            KeyNameSelectDialog keyselect = new KeyNameSelectDialog(this.form, this.form.workflowNames);
            int result = keyselect.showDialog();
            if (result == 0) {
                String key = keyselect.getValue().toString();
                this.form.grid.setSelectedRow(-1);
                this.form.gridModel.setValueAt(key, row, column - 1);
            }
        }
    }
}
