/*
 * Removes the currently selected row from the owner dialog's grid, then renumbers and redraws.
 * Nothing happens when the selection index is 0 or negative, e.g. -1.
 */
package unnamed;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

final class DeleteRowActionListener implements ActionListener {
   private SubOperationDialog owner;

   DeleteRowActionListener(SubOperationDialog owner) {
      this.owner = owner;
   }

   @Override
   public final void actionPerformed(ActionEvent event) {
      int selectedRow = this.owner.grid.getSelectedRow();
      // row 0 is the header row
      if(selectedRow > 0) {
         this.owner.grid.removeRow(selectedRow);
         this.owner.refreshRowNumbers();
         this.owner.grid.redraw();
      }

   }
}
