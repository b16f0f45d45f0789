/*
 * Starts the panel's next search when Enter is pressed; the other key events are ignored.
 */
package unnamed;

import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;

final class EnterKeyHandler implements KeyListener {
	private SubOptPanel dialog;

	EnterKeyHandler(SubOptPanel dialog) {
		this.dialog = dialog;
	}

	public final void keyTyped(KeyEvent e) {
	}

	public final void keyPressed(KeyEvent e) {
		if (e.getKeyCode() == KeyEvent.VK_ENTER) {
			this.dialog.searchNext();
		}
	}

	public final void keyReleased(KeyEvent e) {
	}
}
