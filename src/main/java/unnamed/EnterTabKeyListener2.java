/*
 * Key listener that, outside grid mode, commits an edit on Tab or Enter when the popup is showing
 * or enterSelects is set, then moves focus on.
 */
package unnamed;

import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;

final class EnterTabKeyListener2 implements KeyListener {
	private ComboTextField owner;

	EnterTabKeyListener2(ComboTextField owner) {
		this.owner = owner;
	}

	public final void keyPressed(KeyEvent event) {
		if (this.owner.forGrid) {
			return;
		} else {
			// Breaking out of this block leads to the commit, and any other path returns. A
			// throwable from fireEditorChanged is printed, and focus still moves.
			label54: {
				char keyChar;
				if (this.owner.textCallback.isPopupVisible() || this.owner.enterSelects) {
					keyChar = event.getKeyChar();
					if (keyChar == '\t' || keyChar == '\n') {
						break label54;
					}
				}

				return;
			}

			try {
				this.owner.fireEditorChanged();
			} catch (Throwable e) {
				e.printStackTrace();
			}

			event.getComponent().transferFocus();
		}
	}

	public final void keyReleased(KeyEvent event) {
	}

	public final void keyTyped(KeyEvent event) {
	}
}
