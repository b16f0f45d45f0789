/*
 * Maps mouse clicks on the in-place check box component to its unit listener. A double click and a
 * right click each call their own callback, and both are skipped while no listener is set.
 */
package unnamed;

import java.awt.event.InputEvent;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;

final class ClickListener2 implements MouseListener {
   private CheckBoxInplaceComponent2 owner;

   ClickListener2(CheckBoxInplaceComponent2 owner) {
      this.owner = owner;
   }

   public final void mouseClicked(MouseEvent event) {
      int clickCount = event.getClickCount();
      if (clickCount == 2 && this.owner.unitListener != null) {
         this.owner.unitListener.cltDblClick();
      }

      // The whole modifier mask is compared, so a right click held with Shift or Ctrl does not
      // match.
      if (event.getModifiers() == InputEvent.BUTTON3_MASK && this.owner.unitListener != null) {
         this.owner.unitListener.cltRClick();
      }

   }

   public final void mousePressed(MouseEvent event) {
   }

   public final void mouseReleased(MouseEvent event) {
   }

   public final void mouseEntered(MouseEvent event) {
   }

   public final void mouseExited(MouseEvent event) {
   }
}
