package unnamed;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * Forwards each action to owner.insertRowBelow; the event is ignored.
 */
final class MoveDownActionListener implements ActionListener {
   private BillMetaContext owner;

   MoveDownActionListener(BillMetaContext context) {
      this.owner = context;
   }

   @Override
   public final void actionPerformed(ActionEvent event) {
      this.owner.insertRowBelow();
   }
}
