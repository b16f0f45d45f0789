package unnamed;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

/**
 * OK accepts the selected result row; with no usable row the dialog stays open.
 */
final class OkButtonListener extends MouseAdapter {
	private FindNodeDialog dialog;

	OkButtonListener(FindNodeDialog dialog) {
		this.dialog = dialog;
	}

	@Override
	public final void mouseClicked(MouseEvent e) {
		FindNodeDialog.acceptSelection(this.dialog);
	}
}
