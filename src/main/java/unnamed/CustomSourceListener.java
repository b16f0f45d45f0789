package unnamed;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * The attribute's value now comes from a constant or expression: rebuilds the source lists and shows the matching
 * source controls.
 */
final class CustomSourceListener implements ActionListener {
   private AttributeEditDialog dialog;

   CustomSourceListener(AttributeEditDialog dialog) {
      this.dialog = dialog;
   }

   @Override
   public final void actionPerformed(ActionEvent e) {
      this.dialog.updateSourceControls();
   }
}
