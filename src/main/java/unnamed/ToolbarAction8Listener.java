/*
 * Calls editFieldProperties(8) on the owning BillFormEditorPanel for each action event; the event
 * itself is ignored.
 */
package unnamed;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

final class ToolbarAction8Listener implements ActionListener {
   private BillFormEditorPanel owner;

   ToolbarAction8Listener(BillFormEditorPanel lb) {
      this.owner = lb;
   }

   @Override
   public final void actionPerformed(ActionEvent e) {
      this.owner.editFieldProperties(8);
   }
}
