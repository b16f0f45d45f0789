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
      // Same as PnMode3Listener, but applies ChangePn to primaryTarget, not secondaryTarget.
      BillMetaContext.ChangePn(this.owner, BillMetaContext.primaryTarget);
   }
}
