/*
 * Swing action that hides the find-and-replace dialog it was built with, leaving the dialog alive
 * so it can be shown again.
 */
package unnamed;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

final class CloseTargetAction extends AbstractAction {
	private FindReplaceDialog target;

	CloseTargetAction(FindReplaceDialog dialog) {
		super();
		target = dialog;
	}

	@Override
	final public void actionPerformed(ActionEvent e) {
		FindReplaceDialog dialog = this.target;
		dialog.setVisible(false);
	}
}
