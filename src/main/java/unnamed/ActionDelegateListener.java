/*
 * Forwards every action event to SubOpInputDialog.confirmInput for the dialog given at
 * construction; the event itself is ignored.
 */
package unnamed;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

final class ActionDelegateListener implements ActionListener {
   private SubOpInputDialog owner;

   ActionDelegateListener(SubOpInputDialog bt) {
      this.owner = bt;
   }

   @Override
   public final void actionPerformed(ActionEvent e) {
      SubOpInputDialog.confirmInput(this.owner);
   }
}
