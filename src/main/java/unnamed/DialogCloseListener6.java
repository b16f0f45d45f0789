/*
 * Button listener that disposes the page size dialog without writing any settings back.
 */
package unnamed;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

final class DialogCloseListener6 implements ActionListener {
   private PageSizeDialog dialog;

   DialogCloseListener6(PageSizeDialog dialog) {
      this.dialog = dialog;
   }

   @Override
   public final void actionPerformed(ActionEvent event) {
      this.dialog.dispose();
   }
}
