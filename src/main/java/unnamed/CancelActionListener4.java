/*
 * Marks the font chooser dialog as not confirmed and then disposes it, so code that reads
 * confirmed afterwards sees false.
 */
package unnamed;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

final class CancelActionListener4 implements ActionListener {
   private FontChooserDialog model;

   CancelActionListener4(FontChooserDialog dialog) {
      this.model = dialog;
   }

   @Override
   public final void actionPerformed(ActionEvent event) {
      this.model.confirmed = false;
      this.model.dispose();
   }
}
