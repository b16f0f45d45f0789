/*
 * Restores the selected rows that are both invisible and of zero height, giving each a height of
 * 20 and making it visible. Nothing happens when there is no selection.
 */
package unnamed;

import com.vellelia.myerp.billform.grid2.CellSpan2;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

final class ShowHiddenSelectedRowsListener implements ActionListener {
   private BillFormEditorPanel owner;

   ShowHiddenSelectedRowsListener(BillFormEditorPanel owner) {
      this.owner = owner;
   }

   @Override
   public final void actionPerformed(ActionEvent e) {
      CellSpan2 cs = this.owner.grid.getSelectedCellSpan();
      if (cs == null) {
         return;
      }

      // Walks from the bottom of the selection up. Row 0 is included when it is selected, though
      // HideSelectedRowsListener never hides it.
      for(int i = cs.bottom; i >= cs.top; --i) {
         boolean visible = this.owner.grid.isRowVisible(i);
         int rowHeight = this.owner.grid.getRowHeight(i);
         if (!visible && rowHeight == 0) {
            this.owner.grid.setRowHeight(i, 20);
            this.owner.grid.setRowVisible(i, true, true);
         }
      }

   }
}
