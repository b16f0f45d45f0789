package unnamed;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

final class InsertRowListener implements ActionListener {
   private BillMetaContext panel = null;

   InsertRowListener(BillMetaContext panel) {
      this.panel = panel;
   }

   public final void actionPerformed(ActionEvent event) {
      BillMetaContext.insertRow(this.panel, BillMetaContext.grid, BillMetaContext.selectedRow, BillMetaContext.context);
   }
}
