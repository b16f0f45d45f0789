package unnamed;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * Adds a new, empty option definition in the owner's editor.
 */
final class AddOptAction implements ActionListener {
   private ButtonPanel owner;

   AddOptAction(ButtonPanel owner) {
      this.owner = owner;
   }

   @Override
   public final void actionPerformed(ActionEvent e) {
      this.owner.editor.addOpt(false);
   }
}
