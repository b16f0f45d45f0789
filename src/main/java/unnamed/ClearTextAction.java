/*
 * A text action captioned 清除 that empties the panel returned by
 * DebugConsolePanel.obtainInstance().
 */
package unnamed;

import java.awt.event.ActionEvent;

import javax.swing.text.TextAction;

final class ClearTextAction extends TextAction {
	public ClearTextAction() {
		super("清除");
	}

	public final void actionPerformed(ActionEvent e) {
		DebugConsolePanel.obtainInstance().clearText();
	}
}
