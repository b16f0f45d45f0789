/*
 * Closes the field selection dialog by disposing it, leaving its selectedKeys untouched.
 */
package unnamed;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

final class DialogCloseListener10 implements ActionListener {
   private FieldSelectDialog2 dialog;

   DialogCloseListener10(FieldSelectDialog2 dialog) {
      this.dialog = dialog;
   }

   public final void actionPerformed(ActionEvent event) {
      this.dialog.dispose();
   }
}
