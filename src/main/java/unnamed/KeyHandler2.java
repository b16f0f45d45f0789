/*
 * Reports an Enter key press to the owner's listener through keyEnter and skips it when no
 * listener is set; other keys and the typed and released events are ignored.
 */
package unnamed;

import com.vellelia.myerp.core.App;

import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;

final class KeyHandler2
implements KeyListener {
    private PasswordInplaceEditor owner;

    KeyHandler2(PasswordInplaceEditor owner) {
        this.owner = owner;
    }

    @Override
    public final void keyPressed(KeyEvent e) {
        try {
            if (e.getKeyCode() != KeyEvent.VK_ENTER) return;
            if (this.owner.listener == null) return;
            this.owner.listener.keyEnter();
            return;
        }
        catch (Throwable ex) {
            // Errors from the listener are shown in an error box rather than thrown.
            App.showErrorBox(ex);
        }
    }

    @Override
    public final void keyReleased(KeyEvent e) {
    }

    @Override
    public final void keyTyped(KeyEvent e) {
    }
}
