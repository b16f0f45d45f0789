/*
 * Adds a row to the owning dialog through createNewRow, then redraws its grid.
 */
package unnamed;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

final class NewRowAction implements ActionListener {
   private FilterConditionDialog owner;

   NewRowAction(FilterConditionDialog owner) {
      this.owner = owner;
   }

   @Override
   public final void actionPerformed(ActionEvent event) {
      this.owner.createNewRow();
      this.owner.grid.redraw();
   }
}
