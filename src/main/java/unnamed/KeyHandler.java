/*
 * Handles key presses on the in-place check box component. Space reports the current selection to
 * the unit listener with the shift flag false, and Enter calls keyEnter and then moves focus on.
 * Any failure is shown in an error box instead of propagating.
 */
package unnamed;

import com.vellelia.myerp.core.App;

import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;

final class KeyHandler implements KeyListener {
   private CheckBoxInplaceComponent2 owner;

   KeyHandler(CheckBoxInplaceComponent2 owner) {
      this.owner = owner;
   }

   public final void keyPressed(KeyEvent event) {
      try {
         if (event.getKeyCode() != KeyEvent.VK_ENTER) {
            if (event.getKeyCode() == KeyEvent.VK_SPACE && this.owner.unitListener != null) {
               boolean selected = this.owner.checkBox.isSelected();
               this.owner.unitListener.checkBoxClicked(selected, false);
            }

            return;
         }

         if (this.owner.unitListener == null) {
            return;
         }

         this.owner.unitListener.keyEnter();
         // Focus moves on only when a listener exists, because the null check above returns first.
         this.owner.checkBox.transferFocus();
      } catch (Throwable e) {
         App.showErrorBox(e);
      }

   }

   public final void keyReleased(KeyEvent event) {
   }

   public final void keyTyped(KeyEvent event) {
   }
}
