/*
 * Button listener that closes its NodeAddDialog without reading or saving any of its input.
 */
package unnamed;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

final class DisposeListener4 implements ActionListener {
	private NodeAddDialog dialog;

	DisposeListener4(NodeAddDialog dialog) {
		this.dialog = dialog;
	}

	@Override
	public final void actionPerformed(ActionEvent e) {
		this.dialog.dispose();
	}
}
