/*
 * Button handler that only disposes the owning SortFieldDialog2; unlike the collect action, it
 * does not touch the dialog's sortFields.
 */
package unnamed;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

final class CloseDialogAction2 implements ActionListener {
   private SortFieldDialog2 dialog;

   CloseDialogAction2(SortFieldDialog2 dialog) {
      this.dialog = dialog;
   }

   public final void actionPerformed(ActionEvent event) {
      this.dialog.dispose();
   }
}
