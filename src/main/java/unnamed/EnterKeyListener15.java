/*
 * Key handling for a check-box in-place editor. On Enter, and only when the editor has a
 * unitListener, it calls keyEnter and then moves focus off the check box. Any throwable is shown
 * in an error box, and other keys are ignored.
 */
package unnamed;

import com.vellelia.myerp.core.App;

import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;

final class EnterKeyListener15 implements KeyListener {

	private CheckBoxInplaceComponent editor;

	EnterKeyListener15(CheckBoxInplaceComponent editor) {
		this.editor = editor;
	}

	@Override
	public final void keyPressed(KeyEvent e) {
		try {
			if (e.getKeyCode() == KeyEvent.VK_ENTER && this.editor.unitListener != null) {
				this.editor.unitListener.keyEnter();
				this.editor.checkBox.transferFocus();
			}
		} catch (Throwable ex) {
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
