/*
 * Deletes the selected row of the owning dialog's grid, then refills the dialog's default rows and
 * redraws the grid.
 */
package unnamed;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

final class DeleteRowAction implements ActionListener {
   private FilterConditionDialog owner;

   DeleteRowAction(FilterConditionDialog owner) {
      this.owner = owner;
   }

   @Override
   public final void actionPerformed(ActionEvent event) {
      int selectedRow = this.owner.grid.getSelectedRow();
      // Only a selected index above 0 passes, so row 0 is never removed.
      if (selectedRow > 0) {
         this.owner.grid.removeRow(selectedRow);
         this.owner.fillDefaultRows();
         this.owner.grid.redraw();
      }

   }
}
