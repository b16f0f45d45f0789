/*
 * Text field that can report Tab and Enter bindings as unhandled, even after its own binding ran,
 * so those keys go on to outer handlers.
 */
package unnamed;

import com.vellelia.myerp.ui.override.JYIGOTextField;

import java.awt.event.KeyEvent;

import javax.swing.KeyStroke;

public class TabConsumingTextField extends JYIGOTextField {

	/**
	 * Package-private switch; false keeps the normal Swing result.
	 */
	boolean consumeTabEnter = false;

	public TabConsumingTextField() {

	}

	protected boolean processKeyBinding(KeyStroke ks, KeyEvent e, int condition, boolean pressed) {
		boolean rest = super.processKeyBinding(ks, e, condition, pressed);
		int keyCode = ks.getKeyCode();
		if (keyCode==KeyEvent.VK_TAB || keyCode==KeyEvent.VK_ENTER) {
			if (this.consumeTabEnter) {
				rest = false;
			}
		}
		return rest;
	}
}
