/*
 * Button handler that asks the owning SortFieldDialog2 to append a new row, then redraws its grid
 * so the row shows up.
 */
package unnamed;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

final class AddRowAction implements ActionListener {
   private SortFieldDialog2 dialog;

   AddRowAction(SortFieldDialog2 dialog) {
      this.dialog = dialog;
   }

   public final void actionPerformed(ActionEvent event) {
      this.dialog.createNewRow();
      this.dialog.grid.redraw();
   }
}
