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
      // 1 is ItemEvent.SELECTED. 2 and 0 match Font.ITALIC and Font.PLAIN, so italic follows the
      // box.
      if (1 == event.getStateChange()) {
         this.model.italicStyle = Integer.valueOf(Font.ITALIC);
      } else {
         this.model.italicStyle = Integer.valueOf(Font.PLAIN);
      }

      this.model.applyFont();
   }
}
