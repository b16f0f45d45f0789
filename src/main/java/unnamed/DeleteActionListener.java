package unnamed;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * Forwards each action to owner.deleteColumns; the event is ignored.
 */
final class DeleteActionListener implements ActionListener {
   private BillMetaContext owner;

   DeleteActionListener(BillMetaContext context) {
      this.owner = context;
   }

   @Override
   public final void actionPerformed(ActionEvent event) {
      this.owner.deleteColumns();
   }
}
