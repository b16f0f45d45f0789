/*
 * Reports double clicks and right clicks on the owner PasswordInplaceEditor to its listener when
 * one is set; other mouse events are ignored.
 */
package unnamed;

import java.awt.event.InputEvent;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;

final class MouseHandler
implements MouseListener {
    private PasswordInplaceEditor owner;

    MouseHandler(PasswordInplaceEditor owner) {
        this.owner = owner;
    }

    @Override
    public final void mouseClicked(MouseEvent e) {
        int clickCount = e.getClickCount();
        if (clickCount == 2) {
            if (this.owner.listener != null) {
                this.owner.listener.cltDblClick();
            }
        }
        // The modifiers must equal BUTTON3_MASK exactly, so a right click with a modifier key held
        // is not reported, while a right double click fires both callbacks.
        if (e.getModifiers() != InputEvent.BUTTON3_MASK) return;
        if (this.owner.listener == null) return;
        this.owner.listener.cltRClick();
    }

    @Override
    public final void mousePressed(MouseEvent e) {
    }

    @Override
    public final void mouseReleased(MouseEvent e) {
    }

    @Override
    public final void mouseEntered(MouseEvent e) {
    }

    @Override
    public final void mouseExited(MouseEvent e) {
    }
}
