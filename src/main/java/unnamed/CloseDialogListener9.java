/*
 * Closes the dialog after clearing its changed flag, so code that reads the flag later sees no
 * pending changes.
 */
package unnamed;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

final class CloseDialogListener9 implements ActionListener {

   private MapRelationDialog owner;


   @Override
   public final void actionPerformed(ActionEvent event) {
      MapRelationDialog dialog = this.owner;
      dialog.changed = false;
      this.owner.dispose();
   }

   CloseDialogListener9(MapRelationDialog owner) {
      this.owner = owner;
   }
}
