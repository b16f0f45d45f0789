/*
 * Copies the text pane's contents into the dialog's text field and then disposes the dialog, so
 * the edited text can still be read after it closes.
 */
package unnamed;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

final class TextEditDialogListener implements ActionListener {
   private TextViewDialog dialog;

   TextEditDialogListener(TextViewDialog dialog) {
      this.dialog = dialog;
   }

   public final void actionPerformed(ActionEvent event) {
      this.dialog.text = this.dialog.textPane.getText();
      this.dialog.dispose();
   }
}
