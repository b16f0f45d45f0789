/*
 * Passes the grid's selected row index to the static SubOperationDialog.moveUp for the owner
 * dialog, then renumbers the rows. No range check is made here, so any index reaches moveUp
 * unchanged.
 */
package unnamed;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

final class InsertRowActionListener implements ActionListener {
   private SubOperationDialog owner;

   InsertRowActionListener(SubOperationDialog owner) {
      this.owner = owner;
   }

   @Override
   public final void actionPerformed(ActionEvent event) {
      int selectedRow = this.owner.grid.getSelectedRow();
      SubOperationDialog.moveUp(this.owner, selectedRow);
      this.owner.refreshRowNumbers();
   }
}
