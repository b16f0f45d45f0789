/*
 * Passes the current text of the owner's subOpNameField to the static
 * SubOperationDialog.applySubOpText, then renumbers the dialog's rows so the grid matches the
 * change.
 */
package unnamed;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

final class ApplyTextActionListener implements ActionListener {
   private SubOperationDialog owner;

   ApplyTextActionListener(SubOperationDialog owner) {
      this.owner = owner;
   }

   @Override
   public final void actionPerformed(ActionEvent event) {
      SubOperationDialog.applySubOpText(this.owner, this.owner.subOpNameField.getText());
      this.owner.refreshRowNumbers();
   }
}
