/*
 * Restores every grid column that is both invisible and of zero width, giving it a width of 50 and
 * making it visible.
 */
package unnamed;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

final class ShowHiddenColumnsListener implements ActionListener {
   private BillFormEditorPanel owner;

   ShowHiddenColumnsListener(BillFormEditorPanel owner) {
      this.owner = owner;
   }

   @Override
   public final void actionPerformed(ActionEvent e) {
      int cc = this.owner.grid.getModel().getColumnCount();

      // Starts at column 1, so column 0 is never changed.
      for(int i = 1; i < cc; ++i) {
         boolean visible = this.owner.grid.isColumnVisible(i);
         int colWidth = this.owner.grid.getColumnWidth(i);
         if (!visible && colWidth == 0) {
            this.owner.grid.setColumnWidth(i, 50, true);
            this.owner.grid.setColumnVisible(i, true, true);
         }
      }

   }
}
