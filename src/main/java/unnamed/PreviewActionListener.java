/*
 * Each action event, whatever it carries, calls the static BillMetaContext.moveColumnTo with the
 * context given at construction.
 */
package unnamed;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

final class PreviewActionListener implements ActionListener {
   private BillMetaContext owner;

   PreviewActionListener(BillMetaContext context) {
      this.owner = context;
   }

   @Override
   public final void actionPerformed(ActionEvent event) {
      BillMetaContext.moveColumnTo(this.owner);
   }
}
