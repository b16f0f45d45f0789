package unnamed;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * Action listener that forwards a click to the panel title view of the stored context; the panel
 * is read from a static field at click time.
 */
final class PnMode4Listener implements ActionListener {
   private BillMetaContext owner;

   PnMode4Listener(BillMetaContext context) {
      this.owner = context;
   }

   @Override
   public final void actionPerformed(ActionEvent e) {
      // Unlike PnMode2Listener, shows the title properties of rightClickPanel.
      BillMetaContext.showPanelTitleProperties(this.owner, BillMetaContext.rightClickPanel);
   }
}
