/*
 * Forwards mouse clicks on its checkbox owner to the owner's unitListener as double-click and
 * right-click callbacks, and ignores the other mouse events.
 */
package unnamed;

import java.awt.event.InputEvent;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;

final class ClickHandler implements MouseListener {
    private CheckBoxInplaceComponent target;

    ClickHandler(CheckBoxInplaceComponent owner) {
        this.target = owner;
    }

    public final void mouseClicked(MouseEvent e) {
        int value = e.getClickCount();
        // Only a click count of exactly 2 fires the double-click callback, so a third click in the
        // same burst, with count 3, fires nothing.
        if ((value) == 2 && (this.target.unitListener != null)) {
            this.target.unitListener.cltDblClick();
        }
        // The XOR is zero only when the modifiers equal the right-button mask exactly, so a right
        // click with Shift or Ctrl held is not reported.
        if ((e.getModifiers() ^ InputEvent.BUTTON3_MASK) == 0 && (this.target.unitListener != null)) {
            this.target.unitListener.cltRClick();
        }
    }

    public final void mousePressed(MouseEvent e) {
    }

    public final void mouseReleased(MouseEvent e) {
    }

    public final void mouseEntered(MouseEvent e) {
    }

    public final void mouseExited(MouseEvent e) {
    }
}
