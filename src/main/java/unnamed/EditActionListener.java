package unnamed;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * Forwards each action to owner.insertColumnBefore; the event is ignored.
 */
final class EditActionListener implements ActionListener {
   private BillMetaContext owner;

   EditActionListener(BillMetaContext context) {
      this.owner = context;
   }

   @Override
   public final void actionPerformed(ActionEvent event) {
      this.owner.insertColumnBefore();
   }
}
