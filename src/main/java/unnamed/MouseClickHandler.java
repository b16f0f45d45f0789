/*
 * Mouse listener for NumericInplaceComponent that forwards double clicks to
 * unitListener.cltDblClick and right-button clicks to cltRClick, and ignores all other mouse
 * events.
 */
package unnamed;

import java.awt.event.InputEvent;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;

final class MouseClickHandler implements MouseListener {
   private NumericInplaceComponent target;

   MouseClickHandler(NumericInplaceComponent target) {
      this.target = target;
   }

   @Override
   public final void mouseClicked(MouseEvent event) {
      int clickCount;
      if ((clickCount = event.getClickCount()) == 2 && this.target.unitListener != null) {
         this.target.unitListener.cltDblClick();
      }

      // The modifiers must equal BUTTON3_MASK exactly, so a right click with Shift or Ctrl held
      // does nothing. The two checks are independent, so a right-button double click fires both
      // callbacks.
      if (event.getModifiers() == InputEvent.BUTTON3_MASK && this.target.unitListener != null) {
         this.target.unitListener.cltRClick();
      }

   }

   @Override
   public final void mousePressed(MouseEvent event) {
   }

   @Override
   public final void mouseReleased(MouseEvent event) {
   }

   @Override
   public final void mouseEntered(MouseEvent event) {
   }

   @Override
   public final void mouseExited(MouseEvent event) {
   }
}
