package unnamed;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * Forwards each action to owner.insertRowAbove; the event is ignored.
 */
final class MoveUpActionListener implements ActionListener {
   private BillMetaContext owner;

   MoveUpActionListener(BillMetaContext context) {
      this.owner = context;
   }

   @Override
   public final void actionPerformed(ActionEvent event) {
      this.owner.insertRowAbove();
   }
}
