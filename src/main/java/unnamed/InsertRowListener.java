/*
 * Action that passes the stored context and the static right-click panel, row and column to
 * BillMetaContext.insertPanelColumn.
 */
package unnamed;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

final class InsertRowListener implements ActionListener {
   private BillMetaContext panel = null;

   InsertRowListener(BillMetaContext panel) {
      this.panel = panel;
   }

   public final void actionPerformed(ActionEvent event) {
      BillMetaContext.insertPanelColumn(this.panel, BillMetaContext.rightClickPanel, BillMetaContext.rightClickRow, BillMetaContext.rightClickColumn);
   }
}
