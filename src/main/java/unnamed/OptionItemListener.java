package unnamed;

import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

final class OptionItemListener implements ItemListener {
   private FontChooserDialog model;

   OptionItemListener(FontChooserDialog dialog) {
      this.model = dialog;
   }

   @Override
   public final void itemStateChanged(ItemEvent event) {
      // 1 is ItemEvent.SELECTED. 1 and 0 match Font.BOLD and Font.PLAIN, so bold follows the box.
      if (1 == event.getStateChange()) {
         this.model.boldStyle = Integer.valueOf(1);
      } else {
         this.model.boldStyle = Integer.valueOf(0);
      }

      this.model.applyFont();
   }
}
