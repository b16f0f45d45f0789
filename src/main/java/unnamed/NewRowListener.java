/*
 * Adds a row through the dialog's createNewRow, then redraws the grid so the new row shows at
 * once.
 */
package unnamed;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

final class NewRowListener implements ActionListener {
   private FilterDialog dialog;

   NewRowListener(FilterDialog dialog) {
      this.dialog = dialog;
   }

   @Override
   public final void actionPerformed(ActionEvent event) {
      this.dialog.createNewRow();
      this.dialog.grid.redraw();
   }
}
