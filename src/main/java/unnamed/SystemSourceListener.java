package unnamed;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * The attribute's value now comes from a system variable: rebuilds the source lists and shows the matching
 * source controls.
 */
final class SystemSourceListener implements ActionListener {
   private AttributeEditDialog dialog;

   SystemSourceListener(AttributeEditDialog dialog) {
      this.dialog = dialog;
   }

   @Override
   public final void actionPerformed(ActionEvent e) {
      this.dialog.updateSourceControls();
   }
}
