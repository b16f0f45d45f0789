/*
 * Moves focus to the next component when a key press carries Enter; the constructor ignores its
 * panel, and other key events do nothing.
 */
package unnamed;

import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;

final class EnterKeyFocusListener implements KeyListener {

	EnterKeyFocusListener(LiteGridPanel panel) { }

	public final void keyPressed(KeyEvent e) {
		char c = e.getKeyChar();

		if (c != '\n') {
			return;
		} else {
			e.getComponent().transferFocus();
		}
	}

	public final void keyReleased(KeyEvent e) {
	}

	public final void keyTyped(KeyEvent e) {
	}
}
