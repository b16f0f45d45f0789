/*
 * Restores every grid row that is both invisible and of zero height, giving it a height of 20 and
 * making it visible.
 */
package unnamed;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

final class ShowHiddenRowsListener implements ActionListener {
   private BillFormEditorPanel owner;

   ShowHiddenRowsListener(BillFormEditorPanel owner) {
      this.owner = owner;
   }

   @Override
   public final void actionPerformed(ActionEvent e) {
      int rc = this.owner.grid.getModel().getRowCount();

      // Starts at row 1, so row 0 is never changed.
      for(int i = 1; i < rc; ++i) {
         boolean visible = this.owner.grid.isRowVisible(i);
         int rowHeight = this.owner.grid.getRowHeight(i);
         if (!visible && rowHeight == 0) {
            this.owner.grid.setRowHeight(i, 20);
            this.owner.grid.setRowVisible(i, true, true);
         }
      }

   }
}
