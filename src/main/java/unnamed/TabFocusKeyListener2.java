package unnamed;

import java.awt.Component;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;

/**
 * Tab or Enter moves focus to the next field. With Ctrl or Alt held, both keys are left alone.
 */
final class TabFocusKeyListener2 implements KeyListener {
	TabFocusKeyListener2(DecimalTextField field) {
	}

	@Override
	public final void keyPressed(KeyEvent event) {
		int modifiers = event.getModifiers();
		boolean modifierDown = (modifiers & KeyEvent.CTRL_MASK) != 0 || (modifiers & KeyEvent.ALT_MASK) != 0;
		Component component = event.getComponent();
		char c = event.getKeyChar();
		if (!modifierDown && (c == '\t' || c == '\n')) {
			component.transferFocus();
		}
	}

	@Override
	public final void keyReleased(KeyEvent event) {
	}

	@Override
	public final void keyTyped(KeyEvent event) {
	}
}
