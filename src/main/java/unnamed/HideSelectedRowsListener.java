/*
 * Hides every selected row by setting its height to 0 and marking it invisible; the show listeners
 * restore rows in exactly this state.
 */
package unnamed;

import com.vellelia.myerp.billform.grid2.CellSpan2;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

final class HideSelectedRowsListener implements ActionListener {
   private BillFormEditorPanel owner;

   HideSelectedRowsListener(BillFormEditorPanel lb) {
      this.owner = lb;
   }

   @Override
   public final void actionPerformed(ActionEvent e) {
      BillFormEditorPanel lb;
      CellSpan2 cs = (lb = this.owner).grid.getSelectedCellSpan();
      if (cs == null) {
         return;
      }

      for(int i = cs.bottom; i >= cs.top; --i) {
         // Row 0 is never hidden, even when it is part of the selection.
         if (i != 0) {
            lb.grid.setRowHeight(i, 0);
            lb.grid.setRowVisible(i, false, true);
         }
      }

   }
}
