/*
 * Collects snapshots of grid rows and columns by index. Each add call appends a holder for one
 * index. When withContent is true, the holder also stores a cloned row or column from the table
 * model plus row info or column cells from BillGridHelper. Both lists are created lazily and stay
 * null until the first add of their kind.
 */
package unnamed;

import com.vellelia.myerp.billform.ControlGrid2;
import com.vellelia.myerp.billform.grid2.BillFormColumn2;
import com.vellelia.myerp.billform.grid2.BillFormRow2;
import com.vellelia.myerp.billform.grid2.BillFormTableModel2;

import java.util.ArrayList;

public final class ColumnSelection {
   ControlGrid2 grid = null;
   BillFormTableModel2 model = null;
   ArrayList rows = null;
   ArrayList<ColumnInfo> columns = null;

   public ColumnSelection(ControlGrid2 grid) {
      this.grid = grid;
      this.model = grid.getGrid().getModel();
   }

   /**
    * Without content the holder records only the index; adding the same index twice appends two
    * holders rather than merging them.
    */
   public final void addRowHolder(int index, boolean withContent) {
      if (this.rows == null) {
         this.rows = new ArrayList();
      }

      RowHolder2 holder = new RowHolder2(index);
      if (withContent) {
         RowDefinition rowInfo = BillGridHelper.forGrid(this.grid).getRowInfo(index);
         holder.cell = rowInfo;
         BillFormRow2 row = this.model.getRowByIndex(index).cloneRow();
         holder.row = row;
      }

      this.rows.add(holder);
   }

   public final void addColumnHolder(int index, boolean withContent) {
      if (this.columns == null) {
         this.columns = new ArrayList<ColumnInfo>();
      }

      ColumnInfo info = new ColumnInfo(index);
      if (withContent) {
         BillGridHelper helper = BillGridHelper.forGrid(this.grid);
         BillFormColumn2 column = this.model.getColumnByIndex(index).cloneColumn();
         info.column = column;
         ArrayList cells = helper.getColumnCells(index);
         info.rows = cells;
      }

      this.columns.add(info);
   }
}
