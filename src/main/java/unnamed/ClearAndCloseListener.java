/*
 * Handles a button action by setting the owning dialog's filterHolder to null and disposing the
 * dialog, so a later read of filterHolder finds no filter.
 */
package unnamed;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

final class ClearAndCloseListener implements ActionListener {
   private FilterConditionDialog dialog;

   ClearAndCloseListener(FilterConditionDialog dialog) {
      this.dialog = dialog;
   }

   @Override
   public final void actionPerformed(ActionEvent event) {
      FilterConditionDialog owner = this.dialog;
      owner.filterHolder = null;
      owner.dispose();
   }
}
