package unnamed;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

/**
 * Closes the dialog unconfirmed, leaving the dictionary's caption configuration unchanged.
 */
final class CancelClickListener extends MouseAdapter {
	private ExpressionInputDialog2 dialog;

	CancelClickListener(ExpressionInputDialog2 dialog) {
		this.dialog = dialog;
	}

	@Override
	public final void mouseClicked(MouseEvent e) {
		this.dialog.confirmed = false;
		this.dialog.dispose();
	}
}
