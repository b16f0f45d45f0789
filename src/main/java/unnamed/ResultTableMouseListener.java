package unnamed;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

/**
 * A double click on a result row accepts it, as the OK button does.
 */
final class ResultTableMouseListener extends MouseAdapter {
	private FindNodeDialog dialog;

	ResultTableMouseListener(FindNodeDialog dialog) {
		this.dialog = dialog;
	}

	@Override
	public final void mouseClicked(MouseEvent e) {
		if (e.getClickCount() == 2) {
			FindNodeDialog.acceptSelection(this.dialog);
		}
	}
}
