/*
 * Button handler that asks the owning field-order panel to move a row, passing true to moveRow.
 */
package unnamed;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

final class EnableListener implements ActionListener {
	EnableListener(FieldOrderPanel owner) {
		this.owner = owner;
	}

	public final void actionPerformed(ActionEvent event) {
		this.owner.moveRow(true);
	}

	private FieldOrderPanel owner;
}
