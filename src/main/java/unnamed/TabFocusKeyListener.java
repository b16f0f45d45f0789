/*
 * Moves keyboard focus to the next component when Tab or Enter is pressed while modifier bits 2
 * and 8 are both clear; the constructor argument is ignored, and the release and typed events do
 * nothing.
 */
package unnamed;

import java.awt.Component;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;

/**
 * 触发焦点转移
 */
final class TabFocusKeyListener implements KeyListener {
	TabFocusKeyListener(HostTextArea lHostTextArea) {
	}

	@Override
	public final void keyPressed(KeyEvent event) {
		boolean modifierDown = false;
		int lModifier = event.getModifiers();
		modifierDown = ((lModifier & 2) != 0);
		modifierDown |= ((lModifier & 8) != 0);
		Component component = event.getComponent();
		char lChar = event.getKeyChar();
		if ((!modifierDown) && ((lChar == '\t') || (lChar == '\n'))) {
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
