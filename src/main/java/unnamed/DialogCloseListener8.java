/*
 * Closes a FieldSelectDialog4 by disposing it, without touching its selectedKeys field.
 */
package unnamed;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

final class DialogCloseListener8 implements ActionListener {
	private FieldSelectDialog4 dialog;

	DialogCloseListener8(FieldSelectDialog4 dialog) {
		this.dialog = dialog;
	}

	public final void actionPerformed(ActionEvent ev) {
		this.dialog.dispose();
	}
}
