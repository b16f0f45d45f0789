/*
 * Button handler that fills the dialog's sub-operations from the input field's text, then
 * renumbers the rows so numbering follows the refilled grid.
 */
package unnamed;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

final class BtSubmitListener implements ActionListener {
	private SubOpInputDialog owner;

	BtSubmitListener(SubOpInputDialog owner) {
		this.owner = owner;
	}

	@Override
	public void actionPerformed(ActionEvent e) {
		SubOpInputDialog.fillSubOps(this.owner, this.owner.inputField.getText());
		this.owner.numberRows();
	}
}
