/*
 * Hands the grid's selected row index to the owner dialog's moveSubtree, then renumbers the rows
 * so the numbering follows whatever moveSubtree changed.
 */
package unnamed;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

final class RefreshRowActionListener implements ActionListener {
   private SubOperationDialog owner;

   RefreshRowActionListener(SubOperationDialog owner) {
      this.owner = owner;
   }

   @Override
   public final void actionPerformed(ActionEvent event) {
      int selectedRow = this.owner.grid.getSelectedRow();
      this.owner.moveSubtree(selectedRow);
      this.owner.refreshRowNumbers();
   }
}
