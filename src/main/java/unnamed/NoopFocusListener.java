/*
 * Focus listener that holds an InplaceTextComponent2 and ignores both focus-gained and focus-lost
 * events.
 */
package unnamed;

import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;

final class NoopFocusListener implements FocusListener {
   private InplaceTextComponent2 owner;

   NoopFocusListener(InplaceTextComponent2 owner) {
      this.owner = owner;
   }

   @Override
   public final void focusGained(FocusEvent event) {
   }

   @Override
   public final void focusLost(FocusEvent event) {
   }
}
