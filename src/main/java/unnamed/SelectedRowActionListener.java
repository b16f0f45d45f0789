/*
 * Action listener that calls the owner's moveRowDown with 0 and the field grid's currently
 * selected row.
 */
package unnamed;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

final class SelectedRowActionListener implements ActionListener {
	private EdgeSettingDialog owner;

	SelectedRowActionListener(EdgeSettingDialog owner) {
		this.owner = owner;
	}

	@Override
	public final void actionPerformed(ActionEvent ex) {
		this.owner.moveRowDown(0,
				this.owner.fieldGrid.getSelectedRow());
	}
}
