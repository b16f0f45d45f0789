/*
 * Adds a row to the field trigger dialog and then redraws its grid so the new row shows at once.
 */
package unnamed;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

final class NewRowListener2 implements ActionListener {
	private FieldTriggerDialog table;

	NewRowListener2(final FieldTriggerDialog whereEditTable) {
		this.table = whereEditTable;
	}

	@Override
	public final void actionPerformed(final ActionEvent e) {
		this.table.createNewRow();
		this.table.grid.redraw();
	}
}
