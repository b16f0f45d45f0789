/*
 * Menu action that deletes the right-clicked column, using BillMetaContext's static right-click
 * panel, row and column. A panel with a single column gets a message instead, so at least one
 * column always remains.
 */
package unnamed;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JOptionPane;

final class DeleteColumnListener implements ActionListener {
   private BillMetaContext panel = null;

   DeleteColumnListener(BillMetaContext panel) {
      this.panel = panel;
   }

   public final void actionPerformed(ActionEvent event) {
      if (BillMetaContext.rightClickPanel.getColumnCount() > 1) {
         BillMetaContext.deletePanelColumn(this.panel, BillMetaContext.rightClickPanel, BillMetaContext.rightClickRow, BillMetaContext.rightClickColumn);
      } else {
         JOptionPane.showMessageDialog(null, "不能删除最后一列");
      }

   }
}
