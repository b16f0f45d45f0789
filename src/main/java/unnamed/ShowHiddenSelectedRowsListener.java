package unnamed;

import com.vellelia.myerp.billform.grid2.CellSpan2;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

final class ShowHiddenSelectedRowsListener implements ActionListener {
   private BillFormEditorPanel owner;

   ShowHiddenSelectedRowsListener(BillFormEditorPanel lb) {
      this.owner = lb;
   }

   @Override
   public final void actionPerformed(ActionEvent e) {
      BillFormEditorPanel lb;
      CellSpan2 cs = (lb = this.owner).grid.getSelectedCellSpan();
      if (cs == null) {
         return;
      }

      // Walks the selected rows from bottom to top, inclusive. Unlike the show-all action, row 0
      // is not skipped. Restored rows get height 20.
      for(int i = cs.bottom; i >= cs.top; --i) {
         boolean visible = lb.grid.isRowVisible(i);
         int rowHeight = lb.grid.getRowHeight(i);
         if (!visible && rowHeight == 0) {
            lb.grid.setRowHeight(i, 20);
            lb.grid.setRowVisible(i, true, true);
         }
      }

   }
}
