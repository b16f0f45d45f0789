/*
 * Key listener that flips the static ErrorDialog.showDetail flag on each key press and then refits
 * the owning dialog; key releases and typed keys do nothing.
 */
package unnamed;

import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;

final class ToggleKeyListener implements KeyListener {
    private ErrorDialog owner;

    ToggleKeyListener(ErrorDialog dialog) {
        this.owner = dialog;
    }

    @Override
    public final void keyPressed(KeyEvent e) {
        // showDetail is static, so the flip applies to every ErrorDialog, and any key press
        // triggers it, not just one particular key.
        ErrorDialog.showDetail = !ErrorDialog.showDetail;
        owner.fitSize();
    }

    @Override
    public final void keyReleased(KeyEvent e) {
    }

    @Override
    public final void keyTyped(KeyEvent e) {
    }
}
