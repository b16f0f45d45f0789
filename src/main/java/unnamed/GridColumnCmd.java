/*
 * Undoable command that inserts a text column into a bill form grid and removes it again on undo.
 * The first doCmd records one column position in a GridChangeRecorder. Every later doCmd or
 * undoCmd replays the recorded positions, inserting or removing columns, and then resizes the grid
 * and repaints the form.
 */
package unnamed;

import com.vellelia.myerp.billform.BillForm;
import com.vellelia.myerp.billform.ControlGrid2;
import com.vellelia.myerp.billform.common.IBaseCmd;
import com.vellelia.myerp.billform.grid2.BillFormGrid2;
import com.vellelia.myerp.billform.grid2.BillFormTableModel2;
import com.vellelia.myerp.billmeta.BillMetaLinkedTable;

import java.util.ArrayList;

public final class GridColumnCmd implements IBaseCmd {
   private BillForm form = null;
   private BillFormGrid2 grid = null;
   private BillFormTableModel2 model = null;
   private int columnIndex = -1;
   private boolean reversed = true;
   private BillMetaLinkedTable linkedTable = null;
   private boolean pending = true;
   private GridChangeRecorder helper = null;

   public GridColumnCmd(BillForm form, ControlGrid2 grid, int columnIndex, boolean reversed, BillMetaLinkedTable linkedTable) {
      this.form = form;
      this.grid = grid.getGrid();
      this.model = grid.getGrid().getModel();
      this.columnIndex = columnIndex;
      this.reversed = reversed;
      this.helper = new GridChangeRecorder(grid);
      this.linkedTable = linkedTable;
   }

   @Override
   public final boolean doCmd() {
      // The position is recorded only once, so a redo after an undo reuses the same record instead
      // of adding another.
      if (this.pending) {
         // With columnIndex 4, the recorded index is 4 when not reversed; when reversed it is 5,
         // and the field ends back at 4.
         int index = this.columnIndex++;
         if (this.reversed) {
            index = this.columnIndex--;
         }
         this.helper.addColumnRecord(index, false);
         this.pending = false;
      }

      this.refreshColumns(false);
      return true;
   }

   @Override
   public final boolean undoCmd() {
      return this.refreshColumns(true);
   }

   private boolean refreshColumns(boolean undo) {
      // Undo removes each recorded column by its index. Do inserts a text column at that index
      // through the model's BillGridHelper2 and moves focus to the new column.
      for (ColumnGroup record : (ArrayList<ColumnGroup>) this.helper.columnRecords) {
         if (undo) {
            this.grid.removeColumn(record.index);
         } else {
            int column = BillGridHelper2.getInstanceForModel(this.model).insertTextColumn(record.index, this.linkedTable);
            int row;
            // With no selected row, focus goes to row 0 of the new column.
            if ((row = this.grid.getSelectedRow()) < 0) {
               row = 0;
            }

            this.grid.setFocusCell(row, column);
         }
      }

      this.grid.forceFireResize();
      this.form.repaint();
      return true;
   }
}
