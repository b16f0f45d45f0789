package unnamed;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * The attribute's value now comes from another task node's bill: rebuilds the source lists and shows the matching
 * source controls.
 */
final class NodeSourceListener implements ActionListener {
   private AttributeEditDialog dialog;

   NodeSourceListener(AttributeEditDialog dialog) {
      this.dialog = dialog;
   }

   @Override
   public final void actionPerformed(ActionEvent e) {
      this.dialog.updateSourceControls();
   }
}
