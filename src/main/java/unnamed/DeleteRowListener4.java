/*
 * Action listener that removes the selected grid row of the owning SortFieldDialog, renumbers the
 * remaining rows and redraws.
 */
package unnamed;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

final class DeleteRowListener4 implements ActionListener {
   private SortFieldDialog owner;

   DeleteRowListener4(SortFieldDialog dialog) {
      super();
      this.owner = dialog;
   }

   public final void actionPerformed(ActionEvent event) {
      int selectedRow;
      // A selected index of 0 or less is ignored, so row 0 is never removed.
      if ((selectedRow = this.owner.grid.getSelectedRow()) > 0) {
         this.owner.grid.removeRow(selectedRow);
         this.owner.renumberRows();
         this.owner.grid.redraw();
      }
   }
}
