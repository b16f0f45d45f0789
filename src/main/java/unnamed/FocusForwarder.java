/*
 * Passes focus gained and lost events from the in-place check box component to the owner's
 * focusListener. The field is read at each event, so a listener set later takes effect, and
 * nothing happens while it is null.
 */
package unnamed;

import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;

final class FocusForwarder implements FocusListener {
   private CheckBoxInplaceComponent2 owner = null;

   FocusForwarder(CheckBoxInplaceComponent2 owner) {
      this.owner = owner;
   }

   public final void focusGained(FocusEvent event) {
      if (this.owner.focusListener != null) {
         this.owner.focusListener.focusGained(event);
      }

   }

   public final void focusLost(FocusEvent event) {
      if (this.owner.focusListener != null) {
         this.owner.focusListener.focusLost(event);
      }

   }
}
