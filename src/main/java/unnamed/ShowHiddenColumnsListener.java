package unnamed;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

final class ShowHiddenColumnsListener implements ActionListener {
   private BillFormEditorPanel owner;

   ShowHiddenColumnsListener(BillFormEditorPanel lb) {
      this.owner = lb;
   }

   @Override
   public final void actionPerformed(ActionEvent e) {
      BillFormEditorPanel lb;
      int cc = (lb = this.owner).grid.getModel().getColumnCount();

      // Column 0 is skipped. Only columns that are both flagged invisible and zero-width are
      // restored, at a width of 50.
      for(int i = 1; i < cc; ++i) {
         boolean visible = lb.grid.isColumnVisible(i);
         int colWidth = lb.grid.getColumnWidth(i);
         if (!visible && colWidth == 0) {
            lb.grid.setColumnWidth(i, 50, true);
            lb.grid.setColumnVisible(i, true, true);
         }
      }

   }
}
