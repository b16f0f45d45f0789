/*
 * Asks its BillDesignPanel2 to fire a control-delete event for the panel stored in the static
 * rightClickPanel field, so it acts on whatever was right-clicked last.
 */
package unnamed;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

final class DeleteActionListener2 implements ActionListener {
   private BillDesignPanel2 owner;

   DeleteActionListener2(BillDesignPanel2 panel) {
      this.owner = panel;
   }

   public final void actionPerformed(ActionEvent event) {
      this.owner.firePanelControlDelete(BillDesignPanel2.rightClickPanel);
   }
}
