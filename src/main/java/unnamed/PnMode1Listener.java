package unnamed;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

final class PnMode1Listener implements ActionListener {
   private BillMetaContext owner;

   PnMode1Listener(BillMetaContext context) {
      this.owner = context;
   }

   @Override
   public final void actionPerformed(ActionEvent e) {
      // Same as PnMode3Listener, but shows the properties of rightClickPanel, not rightClickParent.
      BillMetaContext.showPanelProperties(this.owner, BillMetaContext.rightClickPanel);
   }
}
