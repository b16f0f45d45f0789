/*
 * Menu action that deletes the right-clicked row, using BillMetaContext's static right-click
 * panel, row and column. A panel with a single row gets a message instead, so at least one row
 * always remains.
 */
package unnamed;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JOptionPane;

final class DeleteRowListener implements ActionListener {
   private BillMetaContext panel = null;

   DeleteRowListener(BillMetaContext panel) {
      this.panel = panel;
   }

   public final void actionPerformed(ActionEvent event) {
      if (BillMetaContext.rightClickPanel.getRowCount() > 1) {
         BillMetaContext.deletePanelRow(this.panel, BillMetaContext.rightClickPanel, BillMetaContext.rightClickRow, BillMetaContext.rightClickColumn);
      } else {
         JOptionPane.showMessageDialog(null, "不能删除最后一行");
      }

   }
}
