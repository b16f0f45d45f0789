/*
 * Listens for key presses on the wrapped auto-search combo and, when the press yields a tab or
 * newline character, calls the combo class's refreshAndToggle; key releases and typed events are
 * ignored.
 */
package unnamed;

import com.vellelia.myerp.billform.autocombo.AutoSearchComboUI;

import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;

public final class AutoSearchComboKeyListener implements KeyListener {
    private AutoSearchComboUI combo;

    public AutoSearchComboKeyListener(AutoSearchComboUI autoSearchComboUI) {
        this.combo = autoSearchComboUI;
    }

    @Override
    public final void keyPressed(KeyEvent event) {
        char keyChar = event.getKeyChar();
        if (keyChar == '\t' || keyChar == '\n') {
            AutoSearchComboUI.refreshAndToggle(this.combo);
        }

    }

    @Override
    public final void keyReleased(KeyEvent event) {
    }

    @Override
    public final void keyTyped(KeyEvent event) {
    }
}
