package unnamed;

import com.vellelia.myerp.core.App;

import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;

final class EnterKeyListener7 implements KeyListener {
	private DictComboEditor target;

	EnterKeyListener7(DictComboEditor paramDictComboEditor) {
		this.target = paramDictComboEditor;
	}

	/**
	 * Enter (key code 10) calls keyEnter when a listener is set. Any error goes to an error box
	 * rather than the event thread.
	 */
	public final void keyPressed(KeyEvent paramKeyEvent) {
		try {
			if ((paramKeyEvent.getKeyCode() == 10) && (this.target.listener != null)) {
				this.target.listener.keyEnter();
			}
		} catch (Throwable localThrowable) {
			App.showErrorBox(localThrowable);
		}
	}

	public final void keyReleased(KeyEvent paramKeyEvent) {
	}

	public final void keyTyped(KeyEvent paramKeyEvent) {
	}
}
