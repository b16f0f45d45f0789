/*
 * Action that passes the stored context and the static right-click panel, row and column to
 * BillMetaContext.insertPanelRow.
 */
package unnamed;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

final class InsertColumnListener implements ActionListener {
   private BillMetaContext panel = null;

   InsertColumnListener(BillMetaContext panel) {
      this.panel = panel;
   }

   public final void actionPerformed(ActionEvent event) {
      BillMetaContext.insertPanelRow(this.panel, BillMetaContext.rightClickPanel, BillMetaContext.rightClickRow, BillMetaContext.rightClickColumn);
   }
}
