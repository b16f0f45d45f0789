/*
 * Forwards keyboard focus: when the host it was built for gains focus, focus is requested on that
 * host's editor instead. Losing focus does nothing.
 */
package unnamed;

import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;

final class FocusRequestListener implements FocusListener {
   private ScrollEditorHost target = null;

   FocusRequestListener(ScrollEditorHost target) {
      this.target = target;
   }

   public final void focusGained(FocusEvent e) {
      if(e.getSource() == this.target) {
         this.target.editor.requestFocus();
      }

   }

   public final void focusLost(FocusEvent e) {
   }
}
