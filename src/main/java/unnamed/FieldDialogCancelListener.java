package unnamed;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * Closes the dialog unconfirmed.
 */
final class FieldDialogCancelListener implements ActionListener {
   private ControlEditDialog dialog;

   FieldDialogCancelListener(ControlEditDialog dialog) {
      this.dialog = dialog;
   }

   @Override
   public final void actionPerformed(ActionEvent event) {
      this.dialog.confirmed = false;
      this.dialog.dispose();
   }
}
