/*
 * Restores the selected columns that are both invisible and of zero width, giving each a width of
 * 50 and making it visible. Nothing happens when there is no selection.
 */
package unnamed;

import com.vellelia.myerp.billform.grid2.CellSpan2;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

final class ShowHiddenSelectedColumnsListener implements ActionListener {
   private BillFormEditorPanel owner;

   ShowHiddenSelectedColumnsListener(BillFormEditorPanel owner) {
      this.owner = owner;
   }

   @Override
   public final void actionPerformed(ActionEvent e) {
      CellSpan2 cs = this.owner.grid.getSelectedCellSpan();
      if (cs == null) {
         return;
      }

      // Walks the selection from right to left. Unlike the whole-grid version, column 0 is
      // included when it is selected.
      for(int i = cs.right; i >= cs.left; --i) {
         boolean visible = this.owner.grid.isColumnVisible(i);
         int colWidth = this.owner.grid.getColumnWidth(i);
         if (!visible && colWidth == 0) {
            this.owner.grid.setColumnWidth(i, 50, true);
            this.owner.grid.setColumnVisible(i, true, true);
         }
      }

   }
}
