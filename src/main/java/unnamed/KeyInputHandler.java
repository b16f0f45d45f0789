/*
 * Key listener for NumericInplaceComponent that forwards pressed key characters to the component's
 * unitListener.
 */
package unnamed;

import com.vellelia.myerp.core.App;

import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;

final class KeyInputHandler implements KeyListener {
   private NumericInplaceComponent target;

   KeyInputHandler(NumericInplaceComponent target) {
      this.target = target;
   }

   @Override
   public final void keyPressed(KeyEvent event) {
      try {
         // Enter is excluded, as are components in grid mode or without a listener. Anything the
         // listener throws is shown in an error box instead of leaving the AWT event handler.
         if (event.getKeyCode() != KeyEvent.VK_ENTER && !this.target.forGrid && this.target.unitListener != null) {
            this.target.unitListener.keyChar(event.getKeyChar());
         }
      } catch (Throwable e) {
         App.showErrorBox(e);
      }

   }

   @Override
   public final void keyReleased(KeyEvent event) {
   }

   @Override
   public final void keyTyped(KeyEvent event) {
   }
}
