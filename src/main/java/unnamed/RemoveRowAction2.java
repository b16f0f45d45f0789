/*
 * Removes the push grid's selected row, then calls renumberRows(0), the same renumbering that
 * adding a push row triggers.
 */
package unnamed;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

final class RemoveRowAction2 implements ActionListener {

   private MapRelationDialog owner;


   @Override
   public final void actionPerformed(ActionEvent event) {
      int row = this.owner.pushGrid.getSelectedRow();
      this.owner.pushGrid.removeRow(row);
      this.owner.renumberRows(0);
   }

   RemoveRowAction2(MapRelationDialog owner) {
      this.owner = owner;
   }
}
