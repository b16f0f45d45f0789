package unnamed;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

final class ShowHiddenRowsListener implements ActionListener {
   private BillFormEditorPanel owner;

   ShowHiddenRowsListener(BillFormEditorPanel lb) {
      this.owner = lb;
   }

   @Override
   public final void actionPerformed(ActionEvent e) {
      BillFormEditorPanel lb;
      int rc = (lb = this.owner).grid.getModel().getRowCount();

      // Row 0 is skipped. Only rows that are both flagged invisible and zero-height are restored,
      // at a height of 20.
      for(int i = 1; i < rc; ++i) {
         boolean visible = lb.grid.isRowVisible(i);
         int rowHeight = lb.grid.getRowHeight(i);
         if (!visible && rowHeight == 0) {
            lb.grid.setRowHeight(i, 20);
            lb.grid.setRowVisible(i, true, true);
         }
      }

   }
}
