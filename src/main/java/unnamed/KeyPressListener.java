/*
 * Passes each key press, with the panel given at construction, to BillFormGridPanel's static
 * handleGridKey; key releases and typed keys are ignored.
 */
package unnamed;

import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;

final class KeyPressListener implements KeyListener {
   private BillFormGridPanel panel;

   KeyPressListener(BillFormGridPanel panel) {
      this.panel = panel;
   }

   public final void keyPressed(KeyEvent e) {
      BillFormGridPanel.handleGridKey(this.panel, e);
   }

   public final void keyReleased(KeyEvent e) {}

   public final void keyTyped(KeyEvent e) {}
}
