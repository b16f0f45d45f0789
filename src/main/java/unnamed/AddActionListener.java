package unnamed;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * Forwards each action to owner.insertColumnAfter; the event is ignored.
 */
final class AddActionListener implements ActionListener {
   private BillMetaContext owner;

   AddActionListener(BillMetaContext context) {
      this.owner = context;
   }

   @Override
   public final void actionPerformed(ActionEvent event) {
      this.owner.insertColumnAfter();
   }
}
