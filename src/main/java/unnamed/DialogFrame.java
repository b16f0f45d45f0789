/*
 * Modal-capable JDialog whose root pane binds the Escape key to a DisposeAction built with this
 * dialog.
 */
package unnamed;

import java.awt.Dialog;
import java.awt.Window;

import javax.swing.InputMap;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JRootPane;
import javax.swing.KeyStroke;

public final class DialogFrame extends JDialog {
	public DialogFrame(Window win, Dialog.ModalityType mode) {
		super(win, mode);
	}
	@Override
	protected final JRootPane createRootPane() {
		JRootPane rootPane = new JRootPane();
		KeyStroke  key = KeyStroke .getKeyStroke("ESCAPE");
		DisposeAction h = new DisposeAction(this);
		// WHEN_IN_FOCUSED_WINDOW makes Escape fire even when a child component, not the root pane,
		// holds focus.
		InputMap inputMap = rootPane.getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW);
		inputMap.put(key, "ESCAPE");
		rootPane.getActionMap().put("ESCAPE", h);
		return rootPane;
	}
}
