/*
 * Button listener that asks the page size dialog to recompute which of its controls are enabled.
 */
package unnamed;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

final class DialogRefreshListener implements ActionListener {
   private PageSizeDialog dialog;

   DialogRefreshListener(PageSizeDialog dialog) {
      this.dialog = dialog;
   }

   @Override
   public final void actionPerformed(ActionEvent event) {
      this.dialog.updateEnabledState();
   }
}
