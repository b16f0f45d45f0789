/*
 * Button handler that asks the owning field-order panel to move a row, passing false to moveRow.
 */
package unnamed;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

final class DisableListener implements ActionListener {
	DisableListener(FieldOrderPanel owner) {
		this.owner = owner;
	}

	public final void actionPerformed(ActionEvent event) {
		this.owner.moveRow(false);
	}

	private FieldOrderPanel owner;
}
