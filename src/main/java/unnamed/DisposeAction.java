package unnamed;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

/**
 * Escape closes the dialog frame.
 */
final class DisposeAction extends AbstractAction {
	private DialogFrame dialog;

	DisposeAction(DialogFrame dialog) {
		this.dialog = dialog;
	}

	@Override
	public final void actionPerformed(ActionEvent e) {
		this.dialog.dispose();
	}
}
