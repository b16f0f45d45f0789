/*
 * Closes the text view dialog by disposing it, without copying the text pane's contents back to
 * the dialog.
 */
package unnamed;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

final class DialogCloseListener3 implements ActionListener {
   private TextViewDialog dialog;

   DialogCloseListener3(TextViewDialog dialog) {
      this.dialog = dialog;
   }

   public final void actionPerformed(ActionEvent event) {
      this.dialog.dispose();
   }
}
