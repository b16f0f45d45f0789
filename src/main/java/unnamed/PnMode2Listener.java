/*
 * Action listener that forwards a click to the panel template view of the stored context; the
 * panel comes from static state, so it must be set before the click.
 */
package unnamed;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

final class PnMode2Listener implements ActionListener {
   private BillMetaContext owner;

   PnMode2Listener(BillMetaContext context) {
      this.owner = context;
   }

   @Override
   public final void actionPerformed(ActionEvent e) {
      // Unlike PnMode1Listener, shows the template properties of rightClickPanel.
      BillMetaContext.showPanelTemplateProperties(this.owner, BillMetaContext.rightClickPanel);
   }
}
