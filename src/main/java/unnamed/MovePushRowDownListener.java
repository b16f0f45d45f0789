package unnamed;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * Moves the selected mapping row of the push grid one row down.
 */
final class MovePushRowDownListener implements ActionListener {
	private PushPropertyDialog dialog;

	MovePushRowDownListener(PushPropertyDialog dialog) {
		this.dialog = dialog;
	}

	@Override
	public final void actionPerformed(ActionEvent e) {
		this.dialog.moveRowDown(0, this.dialog.pushGrid.getSelectedRow());
	}
}
