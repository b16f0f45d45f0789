package unnamed;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * Adds a new option definition copied from the selected one in the owner's editor.
 */
final class TogglePanelListener implements ActionListener {
   private ButtonPanel owner;

   TogglePanelListener(ButtonPanel owner) {
      this.owner = owner;
   }

   @Override
   public final void actionPerformed(ActionEvent e) {
      this.owner.editor.addOpt(true);
   }
}
