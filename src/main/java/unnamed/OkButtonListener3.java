/*
 * Accepts the property dialog only when its property pane's check passes: it then sets the result
 * flag to true and disposes the dialog. Otherwise the dialog stays open with its result unchanged.
 */
package unnamed;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

final class OkButtonListener3 implements ActionListener {
   private PanelPropertyDialog dialog;

   OkButtonListener3(PanelPropertyDialog dialog) {
      this.dialog = dialog;
   }

   public final void actionPerformed(ActionEvent event) {
      if (this.dialog.propPane.checkProperties()) {
         this.dialog.result = true;
         this.dialog.dispose();
      }

   }
}
