/*
 * Runs the owning BillOptPanel's formula search when Enter is pressed. Typed and released events,
 * and all other keys, are ignored.
 */
package unnamed;

import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;

final class EnterKeyListener13 implements KeyListener {
    private BillOptPanel owner;

    EnterKeyListener13(BillOptPanel billOptPanel) {
        this.owner = billOptPanel;
    }

    @Override
    public final void keyTyped(KeyEvent event) {
    }

    @Override
    public final void keyPressed(KeyEvent event) {
        // The check is made in keyPressed because keyTyped events carry no key code.
        if (event.getKeyCode() == KeyEvent.VK_ENTER) {
            this.owner.searchFormula();
        }
    }

    @Override
    public final void keyReleased(KeyEvent event) {
    }
}
