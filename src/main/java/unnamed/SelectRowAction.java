/*
 * Passes the push grid's selected row to moveRowDown for group 0; unlike MoveRowUpAction, this
 * class does not itself move the selection or scroll.
 */
package unnamed;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

final class SelectRowAction implements ActionListener {

   private MapRelationDialog owner;


   @Override
   public final void actionPerformed(ActionEvent event) {
      MapRelationDialog dialog = this.owner;
      int row = this.owner.pushGrid.getSelectedRow();
      dialog.moveRowDown(0, row);
   }

   SelectRowAction(MapRelationDialog owner) {
      this.owner = owner;
   }
}
