package unnamed;

import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;

/**
 * Leaving the text unit reports its text to the unit listener, while editing is still going on.
 */
final class FocusLostHandler implements FocusListener {
   private InplaceTextComponent3 owner;

   FocusLostHandler(InplaceTextComponent3 owner) {
      this.owner = owner;
   }

   @Override
   public final void focusGained(FocusEvent e) {
   }

   @Override
   public final void focusLost(FocusEvent e) {
      if (this.owner.hostComponent != null) {
         this.owner.invokeUnitOnChanged();
      }
   }
}
