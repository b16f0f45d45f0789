/*
 * Handles the dialog's close action: it clears the confirmed flag and disposes the dialog, so
 * callers reading confirmed afterwards see false.
 */
package unnamed;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

final class CloseButtonListener2 implements ActionListener
{
   private LinkedTableDialog dialog;

   CloseButtonListener2(LinkedTableDialog d)
   {
      this.dialog = d;
   }

   @Override
   public final void actionPerformed(ActionEvent event)
   {
      this.dialog.confirmed = false;
      this.dialog.dispose();
   }
}
