/*
 * On each action, inserts a row into the owning SubOperationDialog's grid with position -1,
 * renumbers the rows, then redraws so the new row shows.
 */
package unnamed;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

final class AddRowActionListener implements ActionListener {
   private SubOperationDialog owner;

   AddRowActionListener(SubOperationDialog owner) {
      this.owner = owner;
   }

   @Override
   public final void actionPerformed(ActionEvent event) {
      this.owner.grid.insertRow(-1, true);
      this.owner.refreshRowNumbers();
      this.owner.grid.redraw();
   }
}
