/*
 * Sets the font chooser dialog's italic style to Font.ITALIC or Font.PLAIN as the check box is
 * selected or cleared, then calls applyFont.
 */
package unnamed;

import java.awt.Font;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

final class FlagItemListener implements ItemListener {
   private FontChooserDialog model;

   FlagItemListener(FontChooserDialog dialog) {
      this.model = dialog;
   }

   @Override
   public final void itemStateChanged(ItemEvent event) {
      // Italic follows the box.
      if (ItemEvent.SELECTED == event.getStateChange()) {
         this.model.italicStyle = Integer.valueOf(Font.ITALIC);
      } else {
         this.model.italicStyle = Integer.valueOf(Font.PLAIN);
      }

      // applyFont runs on both selection and deselection.
      this.model.applyFont();
   }
}
