package unnamed;

import com.vellelia.myerp.billform.grid2.CellSpan2;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

final class ShowHiddenSelectedColumnsListener implements ActionListener {
   private BillFormEditorPanel owner;

   ShowHiddenSelectedColumnsListener(BillFormEditorPanel lb) {
      this.owner = lb;
   }

   @Override
   public final void actionPerformed(ActionEvent e) {
      BillFormEditorPanel lb;
      CellSpan2 cs = (lb = this.owner).grid.getSelectedCellSpan();
      if (cs == null) {
         return;
      }

      // Walks the selected span from right to left, inclusive. Only columns that are both
      // invisible and zero-width get width 50 and are shown.
      for(int i = cs.right; i >= cs.left; --i) {
         boolean visible = lb.grid.isColumnVisible(i);
         int colWidth = lb.grid.getColumnWidth(i);
         if (!visible && colWidth == 0) {
            lb.grid.setColumnWidth(i, 50, true);
            lb.grid.setColumnVisible(i, true, true);
         }
      }

   }
}
