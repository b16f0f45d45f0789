/*
 * Sets the font chooser dialog's bold style to Font.BOLD or Font.PLAIN as the check box is
 * selected or cleared, then calls applyFont.
 */
package unnamed;

import java.awt.Font;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

final class OptionItemListener implements ItemListener {
   private FontChooserDialog model;

   OptionItemListener(FontChooserDialog dialog) {
      this.model = dialog;
   }

   @Override
   public final void itemStateChanged(ItemEvent event) {
      // Bold follows the box.
      if (ItemEvent.SELECTED == event.getStateChange()) {
         this.model.boldStyle = Integer.valueOf(Font.BOLD);
      } else {
         this.model.boldStyle = Integer.valueOf(Font.PLAIN);
      }

      // applyFont runs on both selection and deselection.
      this.model.applyFont();
   }
}
