/*
 * An undoable command that deletes the rows in the grid's current selection and can put them back.
 * The first doCmd records each selected row through a GridChangeRecorder, starting at row 1 or
 * lower in the selection. Every doCmd then removes the recorded rows from the bottom up, removes
 * their field keys from the form and clears the metadata of data rows. undoCmd reinserts the rows
 * from the top down, restores their contents and row info, and registers the keys again. Both
 * finish by updating the locked row count and repainting the form.
 */
package unnamed;

import com.vellelia.myerp.billform.BillForm;
import com.vellelia.myerp.billform.ControlGrid2;
import com.vellelia.myerp.billform.common.IBaseCmd;
import com.vellelia.myerp.billform.grid2.BillFormTableModel2;
import com.vellelia.myerp.billform.grid2.CellSpan2;
import com.vellelia.myerp.billmeta.BillMetaField;
import com.vellelia.myerp.common.StringUtil;

import java.util.ArrayList;

public final class RowOperationCmd implements IBaseCmd
{

    private BillForm form = null;
    private ControlGrid2 grid = null;
    private BillFormTableModel2 model = null;
    /**
     * Because the selection is read only once, a redo after an undo deletes the same rows even if
     * the selection has changed since.
     */
    private boolean firstRun = true;
    private GridChangeRecorder rowTracker = null;

    public RowOperationCmd(BillForm form, ControlGrid2 grid){
        this.form = form;
        this.grid = grid;
        this.model = grid.getGrid().getModel();
        this.rowTracker = new GridChangeRecorder(grid);
    }

    @Override
    public final boolean doCmd(){
        boolean executed = true;

        if(this.firstRun){
            CellSpan2 cs = grid.getGrid().getSoleCellSpan();
            // 当前没有选择区域，返回
            if(cs == null){
                return false;
            }
            // Row 0 is never recorded: a selection from row 0 to row 3 records rows 1, 2 and 3. If
            // bottom is above top, nothing is recorded.
            int rowIndex = cs.top > 0 ? cs.top : 1;
            int endRowIndex = cs.bottom;

            for(int i = rowIndex; i <= endRowIndex; i++){
                this.rowTracker.addRowRecord(i, true);
            }
            this.firstRun = false;
        }

        ArrayList<RowHolder> rowRecords = this.rowTracker.rowRecords;
        if(rowRecords != null && rowRecords.size() != 0){
            BillGridHelper2 helper = BillGridHelper2.getInstanceForModel(grid
                    .getModel());

            // Records are added in ascending order, so removing them from last to first keeps the
            // earlier indices valid; deleting row 5 does not move row 3.
            for(int i = rowRecords.size() - 1; i >= 0; i--){
                RowHolder backup = rowRecords.get(i);
                int rowIndex = backup.rowIndex;

                boolean dataRow = backup.cellInfo.isValueRow();

                // 0列即行标，不做操作
                for(int j = 1; j < this.model.getColumnCount(); j++){
                    BillMetaField mc = helper.getCellMetaField(rowIndex, j);

                    if(mc != null){
                        if(!StringUtil.isBlankOrNull(mc.Key)){
                            this.form.removeFieldName(mc.Key);
                        }
                    }

                    // Only a value row also clears each column's metadata and refreshes that
                    // column's caption.
                    if(dataRow == true){
                        helper.setCellMetaField(rowIndex, j, null);
                        helper.refreshColumnCaption(j);
                    }
                }

                this.grid.getGrid().removeRow(rowIndex);
            }

            BillGridHelper2.updateLockRowCount(this.grid);
            this.form.repaint();

            return executed;
        }

        // Reached when no rows were recorded, so nothing changed.
        return false;
    }

    @Override
    public final boolean undoCmd(){
        boolean executed = true;

        ArrayList<RowHolder> rowRecords = this.rowTracker.rowRecords;
        BillGridHelper2 helper = BillGridHelper2.getInstanceForModel(this.grid
                .getModel());

        // Rows go back in ascending order, the reverse of doCmd, so each one returns to its
        // original index after the rows above it are already in place.
        for(int i = 0; i < rowRecords.size(); i++){
            RowHolder backup = rowRecords.get(i);

            // The newly inserted row is then linked to the saved row data and row info from the
            // backup.
            BillGridHelper2
                    .getInstanceForModel(this.model).insertFixedRow(backup.rowIndex);

            this.rowTracker.model.getRowByIndex(backup.rowIndex)
                    .reference(backup.row);

            BillGridHelper2.getInstance(this.rowTracker.grid).setRowInfo(
                    backup.rowIndex, backup.cellInfo);

            // Looked up again for each restored row, since every insert can move the first data
            // row.
            int dataRowIndex = BillGridHelper2.getInstanceForModel(
                    this.grid.getModel()).findFirstDataRow();

            for(int j = 1; j < this.model.getColumnCount(); j++){
                BillMetaField mc = helper.getExtendedMetaField(backup.rowIndex, j);

                if(mc != null){
                    if(!StringUtil.isBlankOrStrNull(mc.Key)){
                        this.form.registerFieldName(mc.Key);
                    }
                }

                // Only the first data row gets the column metadata and captions back; other rows
                // only register their keys again.
                if(backup.rowIndex == dataRowIndex){
                    helper.setCellMetaField(dataRowIndex, j, mc);
                    helper.refreshColumnCaption(j);
                }
            }
        }

        BillGridHelper2.updateLockRowCount(this.grid);
        this.form.repaint();

        return executed;
    }
}
