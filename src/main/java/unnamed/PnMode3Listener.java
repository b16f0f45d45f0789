package unnamed;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

final class PnMode3Listener implements ActionListener {
   private BillMetaContext owner;

   PnMode3Listener(BillMetaContext context) {
      this.owner = context;
   }

   @Override
   public final void actionPerformed(ActionEvent e) {
      // Same as PnMode1Listener, but shows the properties of rightClickParent, not rightClickPanel.
      BillMetaContext.showPanelProperties(this.owner, BillMetaContext.rightClickParent);
   }
}
