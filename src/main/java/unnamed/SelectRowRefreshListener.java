/*
 * Moves the group at the dialog grid's selected row down, then calls numberRows so the row numbers
 * follow the new order.
 */
package unnamed;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

final class SelectRowRefreshListener implements ActionListener {
   private SubOpInputDialog owner;

   SelectRowRefreshListener(SubOpInputDialog bt) {
      this.owner = bt;
   }

   @Override
   public final void actionPerformed(ActionEvent e) {
      this.owner.moveGroupDown(this.owner.grid.getSelectedRow());
      this.owner.numberRows();
   }
}
