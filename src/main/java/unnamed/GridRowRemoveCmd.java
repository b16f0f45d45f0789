/*
 * Undoable command that deletes the rows of the grid's single selected cell span and restores them
 * on undo. The first doCmd records each row through ColumnSelection, and later runs reuse that
 * list, so redo removes the same rows. Removal drops field keys from the form and, for value rows,
 * clears the column field bindings. Undo reinserts the rows, reattaches the recorded row contents
 * and registers the keys again.
 */
package unnamed;

import com.vellelia.myerp.billform.BillForm;
import com.vellelia.myerp.billform.ControlGrid2;
import com.vellelia.myerp.billform.grid2.BillFormRow2;
import com.vellelia.myerp.billform.grid2.BillFormTableModel2;
import com.vellelia.myerp.billform.grid2.CellSpan2;
import com.vellelia.myerp.billmeta.BillMetaField;
import com.vellelia.myerp.common.StringUtil;
import com.vellelia.myerp.uicontroldesign.base.IBaseCmd;

import java.util.ArrayList;

public final class GridRowRemoveCmd implements IBaseCmd {
    private BillForm form = null;
    private ControlGrid2 grid = null;
    private BillFormTableModel2 model = null;
    /**
     * Stays true until the span's rows have been recorded, so only the first successful doCmd
     * reads the selection.
     */
    private boolean firstRun = true;
    private ColumnSelection helper = null;

    public GridRowRemoveCmd(BillForm form, ControlGrid2 grid) {
       this.form = form;
       this.grid = grid;
       this.model = grid.getGrid().getModel();
       this.helper = new ColumnSelection(grid);
    }

    public final boolean doCmd() {
       if (this.firstRun) {
          CellSpan2 span;
          // Without a single selected span nothing is recorded, and firstRun stays true so a later
          // call can try again.
          if ((span = this.grid.getGrid().getSoleCellSpan()) == null) {
             return false;
          }

          // Row 0 is never recorded: a span from 0 to 3 records rows 1, 2 and 3.
          int top = span.top > 0 ? span.top : 1;
          int bottom = span.bottom;

          for(int row = top; row <= bottom; ++row) {
             this.helper.addRowHolder(row, true);
          }

          this.firstRun = false;
       }

       ArrayList rows = this.helper.rows;
       if (rows != null && rows.size() != 0) {
          BillGridHelper gridHelper = BillGridHelper.forModel(this.grid.getModel());

          // Walks the list backward. When the list holds rows in the ascending order they were
          // added, removing later rows first keeps the earlier indices valid.
          for(int i = rows.size() - 1; i >= 0; --i) {
             RowHolder2 holder = (RowHolder2)rows.get(i);
             // Field bindings are cleared only for value rows; other rows keep them but still drop
             // their keys from the form.
             boolean clearFields = holder.cell.isValueRow();

             for(int col = 1; col < this.model.getColumnCount(); ++col) {
                BillMetaField field;
                if ((field = gridHelper.getFieldAt(holder.rowIndex, col)) != null && !StringUtil.isBlankOrNull(field.Key)) {
                   this.form.removeFieldName(field.Key);
                }

                if (clearFields) {
                   gridHelper.setFieldAt(holder.rowIndex, col, null);
                   gridHelper.refreshColumnHeader(col);
                }
             }

             this.grid.getGrid().removeRow(holder.rowIndex);
          }

          // Recomputes the grid's lock row count, since removed rows can change it.
          BillGridHelper.updateLockRowCount(this.grid);
          this.form.repaint();
          return true;
       } else {
          return false;
       }
    }

    public final boolean undoCmd() {
       ArrayList rows = this.helper.rows;
       BillGridHelper gridHelper = BillGridHelper.forModel(this.grid.getModel());

       int firstDataRow;
       // Reinserts rows in list order, the reverse of removal, so each row returns to its recorded
       // index.
       for(int i = 0; i < rows.size(); ++i) {
          RowHolder2 holder = (RowHolder2)rows.get(i);
          BillGridHelper.forModel(this.model).insertFixedRow(holder.rowIndex);
          BillFormRow2 row = this.helper.model.getRowByIndex(holder.rowIndex);
          row.reference(holder.row);
          BillGridHelper.forGrid(this.helper.grid).setRowInfo(holder.rowIndex, holder.cell);
          // The first data row is looked up again after each insertion, and fields are rebound to
          // column headers only for the row that is now first.
          firstDataRow = BillGridHelper.forModel(this.grid.getModel()).findFirstDataRow();

          for(int col = 1; col < this.model.getColumnCount(); ++col) {
             BillMetaField field;
             if ((field = gridHelper.getExtendedField(holder.rowIndex, col)) != null && !StringUtil.isBlankOrStrNull(field.Key)) {
                this.form.registerFieldName(field.Key);
             }

             if (holder.rowIndex == firstDataRow) {
                gridHelper.setFieldAt(firstDataRow, col, field);
                gridHelper.refreshColumnHeader(col);
             }
          }
       }

       BillGridHelper.updateLockRowCount(this.grid);
       this.form.repaint();
       return true;
    }
}
