/*
 * Hands the action to the static SubOperationDialog.cancel for the owning dialog; the event itself
 * is not read.
 */
package unnamed;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

final class EditorActionListener implements ActionListener {
   private SubOperationDialog owner;

   EditorActionListener(SubOperationDialog owner) {
      this.owner = owner;
   }

   @Override
   public final void actionPerformed(ActionEvent event) {
      SubOperationDialog.cancel(this.owner);
   }
}
