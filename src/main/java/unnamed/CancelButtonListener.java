package unnamed;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

/**
 * Cancel closes the dialog with no node chosen (selectedId -1). Hiding releases the modal wait in
 * the constructor.
 */
final class CancelButtonListener extends MouseAdapter {
	private FindNodeDialog dialog;

	CancelButtonListener(FindNodeDialog dialog) {
		this.dialog = dialog;
	}

	@Override
	public final void mouseClicked(MouseEvent e) {
		this.dialog.selectedId = -1;
		this.dialog.setVisible(false);
	}
}
