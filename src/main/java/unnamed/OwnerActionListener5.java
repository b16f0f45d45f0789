package unnamed;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

final class OwnerActionListener5 implements ActionListener {
   private BillMetaContext owner;

   OwnerActionListener5(BillMetaContext owner) {
      this.owner = owner;
   }

   @Override
   public final void actionPerformed(ActionEvent event) {
      // The owner's static right-click panel, row and column are read when the action fires, not
      // when the listener is built.
      BillMetaContext.insertControl(this.owner, BillMetaContext.rightClickPanel, BillMetaContext.rightClickRow, BillMetaContext.rightClickColumn);
   }
}
