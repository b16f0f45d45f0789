/*
 * Delegates the action to the static SubOperationDialog.confirm for the owning dialog, without
 * reading the event.
 */
package unnamed;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

final class RemoveRowActionListener implements ActionListener {
   private SubOperationDialog owner;

   RemoveRowActionListener(SubOperationDialog owner) {
      this.owner = owner;
   }

   @Override
   public final void actionPerformed(ActionEvent event) {
      SubOperationDialog.confirm(this.owner);
   }
}
