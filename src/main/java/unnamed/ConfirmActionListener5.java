/*
 * Marks the font chooser dialog as confirmed and then disposes it; the flag is set first, so it is
 * already in place once the dialog closes.
 */
package unnamed;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

final class ConfirmActionListener5 implements ActionListener {
   private FontChooserDialog model;

   ConfirmActionListener5(FontChooserDialog dialog) {
      this.model = dialog;
   }

   @Override
   public final void actionPerformed(ActionEvent event) {
      this.model.confirmed = true;
      this.model.dispose();
   }
}
