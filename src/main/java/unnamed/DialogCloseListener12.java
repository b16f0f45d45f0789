/*
 * Dismisses a DropDownItemDialog on an action event, clearing the dialog's source field before
 * disposing it.
 */
package unnamed;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

final class DialogCloseListener12 implements ActionListener {
   private DropDownItemDialog dialog;

   DialogCloseListener12(DropDownItemDialog dialog) {
      this.dialog = dialog;
   }

   public final void actionPerformed(ActionEvent event) {
      DropDownItemDialog target;
      (target = this.dialog).source = null;
      target.dispose();
   }
}
