/*
 * When Enter or Tab is typed, commits the owner's value and then moves focus to the next
 * component.
 */
package unnamed;

import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;

final class EnterKeyListener9 implements KeyListener {
	private ComboBoxInplaceComponent owner;

	EnterKeyListener9(ComboBoxInplaceComponent b) {
		owner = b;
	}

	public final void keyPressed(KeyEvent e) {
	}

	public final void keyReleased(KeyEvent e) {
	}

	public final void keyTyped(KeyEvent e) {
		char C = e.getKeyChar();
		if (C == '\n' || C == '\t') {
			// A failing commit is swallowed, so focus still moves on.
			try {
				owner.commitValue();
			} catch (Throwable e1) {
			}
			e.getComponent().transferFocus();
		}
	}
}
