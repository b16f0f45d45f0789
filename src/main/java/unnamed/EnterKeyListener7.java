/*
 * Passes an Enter key press in the dictionary combo editor to the editor's listener, when one is
 * set.
 */
package unnamed;

import com.vellelia.myerp.core.App;

import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;

final class EnterKeyListener7 implements KeyListener {
	private DictComboEditor target;

	EnterKeyListener7(DictComboEditor target) {
		this.target = target;
	}

	public final void keyPressed(KeyEvent e) {
		try {
			if ((e.getKeyCode() == KeyEvent.VK_ENTER) && (this.target.listener != null)) {
				this.target.listener.keyEnter();
			}
		} catch (Throwable ex) {
			App.showErrorBox(ex);
		}
	}

	public final void keyReleased(KeyEvent e) {
	}

	public final void keyTyped(KeyEvent e) {
	}
}
