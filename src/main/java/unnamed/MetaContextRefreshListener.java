package unnamed;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * Forwards each action to owner.onRefresh; the event is ignored.
 */
final class MetaContextRefreshListener implements ActionListener {
   private BillMetaContext owner;

   MetaContextRefreshListener(BillMetaContext context) {
      this.owner = context;
   }

   @Override
   public final void actionPerformed(ActionEvent event) {
      this.owner.refreshPropertyPane();
   }
}
