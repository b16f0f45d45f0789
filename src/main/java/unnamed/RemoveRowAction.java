/*
 * Button handler that deletes the grid's selected row, then renumbers and redraws the remaining
 * rows.
 */
package unnamed;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

final class RemoveRowAction implements ActionListener {
   private SortFieldDialog2 dialog;

   RemoveRowAction(SortFieldDialog2 dialog) {
      this.dialog = dialog;
   }

   public final void actionPerformed(ActionEvent event) {
      int selectedRow = this.dialog.grid.getSelectedRow();
      // Both row 0 and no selection (-1) are ignored, so this action never removes the first grid
      // row.
      if (selectedRow > 0) {
         this.dialog.grid.removeRow(selectedRow);
         this.dialog.renumberRows();
         this.dialog.grid.redraw();
      }
   }
}
