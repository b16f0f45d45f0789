/*
 * Cancels the filter dialog. filterConfig is cleared before dispose, so the dialog has no result,
 * whereas confirming always stores one.
 */
package unnamed;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

final class DialogCancelListener implements ActionListener {
   private FilterDialog dialog;

   DialogCancelListener(FilterDialog dialog) {
      this.dialog = dialog;
   }

   @Override
   public final void actionPerformed(ActionEvent event) {
      this.dialog.filterConfig = null;
      this.dialog.dispose();
   }
}
