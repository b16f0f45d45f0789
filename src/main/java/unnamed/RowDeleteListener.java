/*
 * Deletes the selected row of the filter dialog's grid, then renumbers the remaining rows and
 * redraws.
 */
package unnamed;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

final class RowDeleteListener implements ActionListener {
   private FilterDialog dialog;

   RowDeleteListener(FilterDialog dialog) {
      this.dialog = dialog;
   }

   @Override
   public final void actionPerformed(ActionEvent event) {
      int selectedRow;
      // Row 0 and a missing selection (-1) are ignored, so the first row can never be deleted
      // here.
      if ((selectedRow = this.dialog.grid.getSelectedRow()) > 0) {
         this.dialog.grid.removeRow(selectedRow);
         this.dialog.renumberRows();
         this.dialog.grid.redraw();
      }
   }
}
