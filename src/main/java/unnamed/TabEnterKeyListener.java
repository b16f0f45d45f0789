package unnamed;

import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;

/**
 * Enter or Tab commits the date and moves focus on; a failing commit is ignored so focus still
 * moves.
 */
final class TabEnterKeyListener implements KeyListener {
    private DateInplaceComponent owner;

    TabEnterKeyListener(DateInplaceComponent owner) {
        this.owner = owner;
    }

    @Override
    public final void keyPressed(KeyEvent e) {
    }

    @Override
    public final void keyReleased(KeyEvent e) {
    }

    @Override
    public final void keyTyped(KeyEvent e) {
        char c = e.getKeyChar();
        if (c == '\n' || c == '\t') {
            try {
                if (this.owner.editor != null) {
                    this.owner.notifyDataChanged();
                }
            } catch (Throwable ex) {
            }
            e.getComponent().transferFocus();
        }
    }
}
