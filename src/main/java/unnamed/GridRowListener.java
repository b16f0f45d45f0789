/*
 * Grid data listener for a FormMetaBuilder. After each cell change, it appends an empty row when
 * the last row receives a non-blank value and rewrites column 0 with the row's position when the
 * two differ. It also marks the owner's design panel dirty and refreshes its command state, but
 * only when that panel exists and the owner's initialized flag is false.
 */
package unnamed;

import com.vellelia.myerp.billform.grid2.BillFormGrid2;
import com.vellelia.myerp.billform.grid2.IGridDataListener;
import com.vellelia.myerp.common.StringUtil;
import com.vellelia.myerp.common.datatype.VariantConvertor;

final class GridRowListener implements IGridDataListener {
   private FormMetaBuilder owner;
   private BillFormGrid2 grid;

   @Override
   public final void fireCellDataChanged(final int row, final int col) {
      Object value = this.grid.getModel().getValueAt(row, col);
      // a value entered in the last row appends a new empty row
      if (row == this.grid.getRowCount() - 1) {
         if (!StringUtil.isBlankOrNull(value)) {
            this.grid.insertRow(-1, true);
         }
      }

      int rowNumber;
      // Column 0 is kept equal to the row position; for example, a stored 3 found at row 4 is
      // overwritten with 4.
      if ((rowNumber = VariantConvertor.toInt(this.grid.getCellValue(row, 0))) != row) {
         this.grid.setCellValue(row, 0, row);
      }

      // Nothing is marked dirty while the owner has no design panel or its initialized flag is
      // true.
      if (this.owner.designPanel != null && !this.owner.initialized) {
         this.owner.designPanel.dirty = true;
         this.owner.designPanel.updateCmdStatus();
      }

   }

   GridRowListener(final FormMetaBuilder owner, final BillFormGrid2 grid) {
      this.owner = owner;
      this.grid = grid;
   }
}
