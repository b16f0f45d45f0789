/*
 * Disposes the copy-form dialog when its button fires, without copying anything or setting any
 * result.
 */
package unnamed;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

final class CloseButtonListener implements ActionListener {
   private CopyFormDialog form;

   CloseButtonListener(CopyFormDialog form) {
      this.form = form;
   }

   public final void actionPerformed(ActionEvent event) {
      this.form.dispose();
   }
}
