/*
 * Each action event, whatever it carries, calls the static BillMetaContext.moveColumnRight with
 * the context given at construction.
 */
package unnamed;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

final class ExportActionListener implements ActionListener {
   private BillMetaContext owner;

   ExportActionListener(BillMetaContext context) {
      this.owner = context;
   }

   @Override
   public final void actionPerformed(ActionEvent event) {
      BillMetaContext.moveColumnRight(this.owner);
   }
}
