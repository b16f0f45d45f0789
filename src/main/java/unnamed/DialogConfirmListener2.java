/*
 * Confirms the field selection dialog. It copies getSelectedFieldKeys into selectedKeys before
 * disposing the dialog, so the keys stay readable after it closes.
 */
package unnamed;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

final class DialogConfirmListener2 implements ActionListener {
   private FieldSelectDialog2 dialog;

   DialogConfirmListener2(FieldSelectDialog2 dialog) {
      this.dialog = dialog;
   }

   public final void actionPerformed(ActionEvent event) {
      this.dialog.selectedKeys = this.dialog.getSelectedFieldKeys();
      this.dialog.dispose();
   }
}
