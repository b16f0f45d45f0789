/*
 * Action listener that closes the font chooser dialog it was built with.
 */
package unnamed;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

final class InvokeActionListener implements ActionListener {
   private FontChooserDialog2 target;

   InvokeActionListener(FontChooserDialog2 dialog) {
      this.target = dialog;
   }

   @Override
   public final void actionPerformed(ActionEvent e) {
      this.target.close();
   }
}
